package com.bralevel.fullbackup.fregment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bralevel.fullbackup.R;
import com.bralevel.fullbackup.adapter.BackedupAppAdapter;
import com.bralevel.fullbackup.dataclasses.InstalledAppDataClass;
import com.bralevel.fullbackup.preferences.FullBackupPrefrences;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the archive files found in the backup folder named in preferences, sorted by name ignoring
 * case. The hosting context must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class BackedupAppFragment extends Fragment {

    private static final String TAG = "AppBackup";
    private String mParam1;
    private String mParam2;
    private FullBackupPrefrences mFullBackupPrefrences;
    private OnFragmentInteractionListener mListener;
    private AdView mAdView;
    public List<InstalledAppDataClass> mAllBackupedAppInfo = null;
    public BackedupAppFragment() {
        // Required empty public constructor
    }

    BackedupAppAdapter mBackedupAppAdapter;
    RecyclerView recyclerView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate : ");
        // The list is created here, before the task below; every run of the task then fills a new
        // list of its own.
        mAllBackupedAppInfo = new ArrayList<InstalledAppDataClass>();

        // The task is created here, and reload, which does nothing before this, starts a new one
        // in onCreateView. Its onPreExecute needs mContext from onAttach, and its onPostExecute
        // needs the RecyclerView.
        getBackedUpAppTask = new GetBackedUpAppTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.item_list_backup, null);

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mAdView = (AdView) root.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // An AsyncTask instance runs only once, and the view can be made again without onCreate
        // (e.g. from the back stack), so reload builds a new task for each view and refresh.
        reload();

        return root;
    }

    private Context mContext;

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mFullBackupPrefrences = FullBackupPrefrences.getInstance(mContext);
        // The listener is passed to the adapter, so the host is told about item interactions.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(boolean dataChange);
    }

    PackageManager packageManager;
    PackageInfo packageInfo;


    String[] apkName = new String[1000];

    List<ApplicationInfo> installedApplications;

    private Intent intent;
    InstalledAppDataClass mInstalledAppDataClass;
    GetBackedUpAppTask getBackedUpAppTask;

    private class GetBackedUpAppTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v(TAG, "onPreExecute : ");

            packageManager = mContext.getPackageManager();

            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle("Backup App Loading");
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.v(TAG, "doInBackground : ");


            // Each run fills a new list, so a reload shows only the files present at that moment
            // and leaves the list of the adapter on screen alone.
            mAllBackupedAppInfo = new ArrayList<InstalledAppDataClass>();
            File folder = new File(mFullBackupPrefrences.getAppPath());
            File[] arrApkFiles = folder.listFiles();
            // Folder may not exist yet when nothing has been backed up
            if (arrApkFiles == null) {
                arrApkFiles = new File[0];
            }

            int noOfApk = arrApkFiles.length;

            Log.v(TAG, "noOfApk : " + noOfApk);
            for (int i = 0; i < arrApkFiles.length; i++) {

                File fileEntry = arrApkFiles[i];

                // Only names ending in ".apk" are read, and other files in the folder are skipped.
                if (fileEntry.getPath().endsWith(".apk")) {
                    String filePath = fileEntry.getPath();
                    File apkFile = new File(filePath);
                    //Path of mobile apk
                    Log.v(TAG, "File Path : " + filePath);

                    // Metadata is read from the archive without installing it, so versionName
                    // comes from the archive's own manifest.
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
                            arrApkFiles[i].toString(), PackageManager.GET_META_DATA);
                    mInstalledAppDataClass = new InstalledAppDataClass();
                    mInstalledAppDataClass.setIcon(getApkIcon(arrApkFiles[i].toString()));
                    // The display name is the file name without its extension, not the app label.
                    // This name is the sort key used below.
                    mInstalledAppDataClass.setAppName(apkFile.getName().replaceAll("\\.apk$", ""));
                    // packageInfo is null for a file that cannot be parsed; it is listed by name.
                    if (packageInfo != null) {
                        mInstalledAppDataClass.setPackageName(packageInfo.packageName);
                        mInstalledAppDataClass.setAppVersion(packageInfo.versionName);
                    }
                    // This is the file's last modified time, which is when the backup was written.
                    // "HH" is a 24-hour hour, so 14:05 shows as 14:05.
                    mInstalledAppDataClass.setAppInstalledDateTime(getDate(apkFile.lastModified(), "dd/MM/yyyy HH:mm"));
                    mInstalledAppDataClass.setAppSize(readableFileSize(apkFile.length()));
                    mInstalledAppDataClass.setSourceDir(filePath);

                    Log.v(TAG, "App Name : " + apkFile.getName().replaceAll("\\.apk$", ""));
                    mAllBackupedAppInfo.add(mInstalledAppDataClass);
                }
            }


            // The sort ignores case, so "alpha" and "Beta" both come before "gamma".
            Collections.sort(mAllBackupedAppInfo, new Comparator<InstalledAppDataClass>() {
                @Override
                public int compare(InstalledAppDataClass app1, InstalledAppDataClass app2) {

                    return app1.getAppName().compareToIgnoreCase(app2.getAppName());

                }
            });

            // The adapter is built here, but it is attached in onPostExecute because views may
            // only be touched on the UI thread.
            mBackedupAppAdapter = new BackedupAppAdapter(mContext, mAllBackupedAppInfo, mListener);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            recyclerView.setAdapter(mBackedupAppAdapter);
            Log.v(TAG, "onPostExecute : ");
        }

        public String getDate(long milliSeconds, String dateFormat) {
            // Create a DateFormatter object for displaying date in specified format.
            DateFormat formatter = new SimpleDateFormat(dateFormat);

            // Create a calendar object that will convert the date and time value in milliseconds to date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            return formatter.format(calendar.getTime());
        }

        /**
         * Each unit is 1024 times the one before it. Sizes of 0 or less give "0" with no unit. For
         * example, 1,572,864 bytes gives digitGroups 2 and prints "1.5 MB", and 1023 bytes prints
         * "1,023 B".
         */
        public String readableFileSize(long size) {
            if (size <= 0) return "0";
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // digitGroups is floor(log base 1024 of size) and is used as an index into units.
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }

        public Drawable getApkIcon(String path) {

            // Returns null when the file cannot be parsed as a package.
            PackageInfo info = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // sourceDir and publicSourceDir must point at the archive itself, or loadIcon
                // cannot reach the archive's resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                }
                return appInfo.loadIcon(packageManager);

            }

            return null;

        }

    }

    /**
     * This does nothing until onCreate has made the first task. After that, each call starts a
     * fresh scan.
     */
    public void reload() {
        if (getBackedUpAppTask != null) {
            Log.v(TAG, "BackedupAppFragment : reload");
            getBackedUpAppTask = new GetBackedUpAppTask();
            getBackedUpAppTask.execute(null, null, null);
        }
    }

}
