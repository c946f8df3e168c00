/*
 * Shows the user-installed apps as a list sorted by name, each with its icon, label, package name,
 * version, APK time and size, and whether a file in the backup folder already names it. onAttach
 * stores the context and preferences and requires the host to implement
 * OnListFragmentInteractionListener. onCreateView inflates the list and a banner ad and starts a
 * GetInstallAppTask. The task shows a progress dialog, builds the list and its adapter off the UI
 * thread, then attaches the adapter and dismisses the dialog. The listener is handed to the
 * adapter and cleared on detach.
 */
package com.bralevel.fullbackup.fregment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bralevel.fullbackup.R;
import com.bralevel.fullbackup.adapter.InstalledAppAdapter;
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

public class InstallAppFragment extends Fragment {

    private static final String TAG = "AppBackup";
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;

    private FullBackupPrefrences mFullBackupPrefrences;

    private OnListFragmentInteractionListener mListener;
    RecyclerView recyclerView;

    @SuppressWarnings("unused")
    public static InstallAppFragment newInstance(int columnCount) {

        // Stores the column count in the arguments bundle, which onCreate reads back into
        // mColumnCount.
        InstallAppFragment fragment = new InstallAppFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public InstallAppFragment() {
    }
    private Context mContext;
    InstalledAppAdapter mAllAppListAdaptor;
    /**
     * Replaced with a fresh list at the start of each task run in doInBackground, before any entry
     * is added.
     */
    private List<InstalledAppDataClass> mAllInstalledAppInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAllInstalledAppInfo = new ArrayList<InstalledAppDataClass>();
        getInstallAppTask = new GetInstallAppTask();
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }
    GetInstallAppTask getInstallAppTask;
    private AdView mAdView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from the XML are not resolved
        // against the container.
        View root = inflater.inflate(R.layout.fragment_item_list,null);

        recyclerView = (RecyclerView)root.findViewById(R.id.recyclerView);
        // Uses mContext from onAttach, which the framework calls before onCreateView.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdView = (AdView)root.findViewById(R.id.adView);

        //BANNER AD LOAD
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //LOAD LIST OF INSTALL APP, with a new task, as the view can be made again without onCreate
        reloadTask();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // isAppBackedup later reads the backup folder path from this instance.
        mFullBackupPrefrences = FullBackupPrefrences.getInstance(mContext);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            // Attaching to a host that lacks the listener fails here, so hosting this fragment
            // requires that interface.
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A task still running after this point builds its adapter with a null listener.
        mListener = null;
    }

    public void reloadTask() {
        // An AsyncTask instance can run only once, and a second execute on it throws
        // IllegalStateException, so each reload makes a new instance.
        getInstallAppTask = new GetInstallAppTask();
        getInstallAppTask.execute(null,null,null);
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(boolean dataChange);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * the fields carry the package manager and the dialog between those steps.
     */
    private class GetInstallAppTask extends AsyncTask<Void,Void,Void>{
        ProgressDialog progressDialog;
        List<ApplicationInfo> installedApplications;
        PackageInfo packageInfo;
        PackageManager packageManager;
        private Intent intent;
        InstalledAppDataClass mInstalledAppDataClass;
        int i =0;
        String [] apkName = new String[1000];
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            // Taken here on the UI thread and used later by doInBackground.
            packageManager = mContext.getPackageManager();
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle("Install App Loading");
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new list each run, so a reload replaces the list and leaves the one on screen alone.
            mAllInstalledAppInfo = new ArrayList<InstalledAppDataClass>();
            // GET_META_DATA asks the platform to include each app's meta-data bundle in the
            // returned ApplicationInfo.
            installedApplications=packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            try {
                for(ApplicationInfo appInfo : installedApplications)
                {
                    // Keeps apps whose system bit is not set.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)
                    {
                        File apkFile = new File(appInfo.sourceDir);
                        mInstalledAppDataClass = new InstalledAppDataClass();
                        // Package name and version come from parsing the APK file at sourceDir,
                        // not from the ApplicationInfo.
                        packageInfo = packageManager.getPackageArchiveInfo(appInfo.sourceDir, 0);
                        // getApplicationIcon is the call that can throw NameNotFoundException; the
                        // catch below then ends the whole loop, so apps not yet visited are left
                        // out, while the entries already added are still sorted and shown.
                        mInstalledAppDataClass.setIcon(packageManager.getApplicationIcon(appInfo.packageName));
                        // get apk name
                        mInstalledAppDataClass.setAppName(appInfo.loadLabel(packageManager).toString());
                        // get apk package name
                        mInstalledAppDataClass.setPackageName(packageInfo.packageName);
                        //get apk version name
                        mInstalledAppDataClass.setAppVersion(packageInfo.versionName);
                        // The install time is the APK file's modification time, on a 24-hour clock.
                        mInstalledAppDataClass.setAppInstalledDateTime(getDate(apkFile.lastModified(),"dd/MM/yyyy HH:mm"));
                        mInstalledAppDataClass.setAppSize(readableFileSize(apkFile.length()));
                        // The label is loaded a second time for the backup check; isAppBackedup
                        // matches it against file names.
                        boolean isBackup = isAppBackedup(appInfo.loadLabel(packageManager).toString());
                        mInstalledAppDataClass.setAppBackuped(isBackup);
                        mInstalledAppDataClass.setSourceDir(appInfo.sourceDir);
                        mAllInstalledAppInfo.add(mInstalledAppDataClass);
                    }

                }
            } catch (PackageManager.NameNotFoundException e) {

            }
            // Case-insensitive by label: "alpha" sorts before "Beta", while a plain compareTo
            // would put it after, since 'B' (66) is below 'a' (97).
            Collections.sort(mAllInstalledAppInfo, new Comparator<InstalledAppDataClass>() {
                @Override
                public int compare(InstalledAppDataClass app1, InstalledAppDataClass app2) {
                    return app1.getAppName().compareToIgnoreCase(app2.getAppName());
                }
            });

            // Built here on the worker thread, but attached to the RecyclerView only in
            // onPostExecute on the UI thread.
            mAllAppListAdaptor = new InstalledAppAdapter(mContext, mAllInstalledAppInfo,mListener);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            recyclerView.setAdapter(mAllAppListAdaptor);
            // Dismissed after the adapter is set, so the dialog covers the list until it has its
            // rows.
            progressDialog.dismiss();
        }
        /**
         * Lists the backup folder from the preferences and returns true when any file name
         * contains the app label as a substring, so a short label also matches a file named for a
         * longer label that contains it. A folder that is missing or cannot be listed gives null
         * from listFiles, and so false.
         */
        public boolean isAppBackedup(String appName)
        {
            File folder = new File(mFullBackupPrefrences.getAppPath());
            boolean isAppBackedup = false;
            File[] files = folder.listFiles();
            if (files != null)
            {
                for (File apkFile : files)
                {
                    if (apkFile.getName().contains(appName))
                    {
                        isAppBackedup = true;
                        break;
                    }
                }
            }else {
                return false;
            }
            return isAppBackedup;
        }
        /**
         * Formats in the default locale and in the default time zone of Calendar.getInstance();
         * the Calendar step only turns the milliseconds into a Date.
         */
        public String getDate(long milliSeconds, String dateFormat)
        {
            // Create a DateFormatter object for displaying date in specified format.
            DateFormat formatter = new SimpleDateFormat(dateFormat);

            // Create a calendar object that will convert the date and time value in milliseconds to date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            return formatter.format(calendar.getTime());
        }
        /**
         * Picks the largest power of 1024 not above size through a base-1024 logarithm and prints
         * at most one decimal: 1536 gives digitGroups 1 and "1.5 KB", 500 gives 0 and "500 B", and
         * 5,000,000 gives 2, so 4.768 rounds to "4.8 MB". Zero and negative sizes print "0" with
         * no unit.
         */
        public String readableFileSize(long size) {
            if(size <= 0) return "0";
            final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
            int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
    }
}
