/*
 * Binds installed-app records to AppViewHolder rows and gives each row a popup menu whose one
 * handled item runs backup. backup copies the APK in the click handler itself, then updates the
 * record, redraws the row and calls the listener with true. copy is a plain chunked stream loop
 * that closes both files whatever happens.
 */
package com.bralevel.fullbackup.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralevel.fullbackup.R;
import com.bralevel.fullbackup.dataclasses.InstalledAppDataClass;
import com.bralevel.fullbackup.fregment.InstallAppFragment;
import com.bralevel.fullbackup.preferences.FullBackupPrefrences;
import com.bralevel.fullbackup.viewholder.AppViewHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Lists installed apps. The row menu backs an app up by copying its APK into the app backup folder
 * under the app's name, the name BackedupAppAdapter and the backed-up check look for.
 */
public class InstalledAppAdapter extends RecyclerView.Adapter<AppViewHolder> {
    private final List<InstalledAppDataClass> mValues;
    private final InstallAppFragment.OnListFragmentInteractionListener mListener;
    private Context mContext;
    private FullBackupPrefrences mFullBackupPrefrences;

    public InstalledAppAdapter(Context context, List<InstalledAppDataClass> items, InstallAppFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mContext = context;
        mFullBackupPrefrences = FullBackupPrefrences.getInstance(mContext);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        // The holder keeps the record it shows, so anything holding the holder can reach the bound
        // item.
        holder.mItem = mValues.get(position);
        holder.mAppIcon.setImageDrawable(holder.mItem.getIcon());
        holder.mAppName.setText(holder.mItem.getAppName());
        holder.mAppVersion.setText(holder.mItem.getAppVersion());
        holder.mAppInstallDate.setText(holder.mItem.getAppInstalledDateTime());
        holder.mAppSize.setText(holder.mItem.getAppSize());
        // INVISIBLE rather than GONE keeps every row's layout the same whether or not the badge
        // shows.
        holder.mAppBackedup.setVisibility(holder.mItem.getAppBackuped() ? View.VISIBLE : View.INVISIBLE);
        // This list never shows the selection check, so it is hidden on every bind.
        holder.mChecked.setVisibility(View.INVISIBLE);

        holder.mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchor) {
                PopupMenu popup = new PopupMenu(mContext, anchor);
                popup.getMenuInflater().inflate(R.menu.popup_menu_installed, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Any other item returns false, leaving it unhandled by this listener.
                        if (item.getItemId() != R.id.backup) {
                            return false;
                        }
                        // Uses the position captured when the row was bound.
                        backup(position);
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Copies the app's APK to the app folder as "name.apk", making the folder when missing, then
     * marks the row and tells the host so the backup list is reloaded.
     */
    private void backup(int position) {
        InstalledAppDataClass app = mValues.get(position);
        File folder = new File(mFullBackupPrefrences.getAppPath());
        // The result is not checked: an existing folder returns false, and a folder that can't be
        // made shows up as the copy's IOException, since FileOutputStream can't open the target.
        folder.mkdirs();
        try {
            // The target name is the app name plus ".apk", e.g. "Zeta" gives "Zeta.apk"; an
            // existing file of that name is overwritten by FileOutputStream.
            copy(new File(app.getSourceDir()), new File(folder, app.getAppName() + ".apk"));
        } catch (IOException e) {
            Toast.makeText(mContext, "Backup Failed", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(mContext, "App Backed Up", Toast.LENGTH_SHORT).show();
        // The record is updated before notifyItemChanged, so the rebind shows the backed-up badge.
        app.setAppBackuped(true);
        notifyItemChanged(position);
        // Reached only after a successful copy; the failure path returned above.
        mListener.onListFragmentInteraction(true);
    }

    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                // Copies in 8 KB chunks, so the APK is never held whole in memory.
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                // The nested finally blocks close the output before the input, and close the input
                // even when opening the output throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
