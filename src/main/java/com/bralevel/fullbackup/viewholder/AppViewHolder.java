package com.bralevel.fullbackup.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevel.fullbackup.R;
import com.bralevel.fullbackup.dataclasses.InstalledAppDataClass;

/**
 * Caches the child views of one list row so they are looked up once per row.
 */
public class AppViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    public final ImageView mAppIcon;
    public final TextView mAppName;
    public final TextView mAppInstallDate;
    public final ImageView mAppBackedup;
    public final TextView mAppVersion;
    public final TextView mAppSize;
    public final ImageView mChecked;
    public final ImageView mMenu;
    /**
     * The only non-final field, and the constructor never sets it, so it stays null until
     * something assigns it.
     */
    public InstalledAppDataClass mItem;

    /**
     * A layout missing one of these ids leaves that field null, and a view of another type makes
     * its cast throw ClassCastException.
     */
    public AppViewHolder(View view) {
        super(view);
        mView = view;
        /*
         * Image View for icon of the app
         */
        mAppIcon = (ImageView) view.findViewById(R.id.appIcon);
        /*
         * Text View for the name of the app
         */
        mAppName = (TextView) view.findViewById(R.id.appName);
        /*
         * Text View for the app version name
         */
        mAppVersion = (TextView) view.findViewById(R.id.appVersion);
        /*
         * Text View for the install date and time of the app
         */
        mAppInstallDate = (TextView) view.findViewById(R.id.appInstalledDateTime);
        /*
         * Image View to visually represent that the app is backed up or not
         */
        mAppBackedup = (ImageView) view.findViewById(R.id.appBackuped);
        /*
         * Text View for the size of the app
         */
        mAppSize = (TextView) view.findViewById(R.id.appSize);
        /*
         * Image View to visually represent whether the app is selected or not
         */
        mChecked = (ImageView) view.findViewById(R.id.checked);
        /*
         * Image View for the menu option
         */
        mMenu = (ImageView) view.findViewById(R.id.menu);
    }
}
