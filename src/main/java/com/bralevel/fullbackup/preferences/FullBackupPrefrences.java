/*
 * Gives every backup folder as a path string: each getter passes its own preference key and a
 * default relative to the base folder to getPath, which returns the stored value or builds the
 * default. Callers share one instance through getInstance.
 */
package com.bralevel.fullbackup.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Wraps the app's shared preferences, which hold the backup folders. A folder that is not set
 * there defaults to one under a single base folder on external storage.
 */
public class FullBackupPrefrences {

    private static final String PREFERENCES_NAME = "FullBackupPrefrences";
    private static final String BASE_FOLDER = "FullBackup";

    /**
     * Created on the first getInstance call and then reused for the process.
     */
    private static FullBackupPrefrences sInstance;
    private final SharedPreferences mPreferences;

    public FullBackupPrefrences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two first calls can't each create an instance.
     */
    public static synchronized FullBackupPrefrences getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context, so an activity passed in is not held by the static
            // field.
            sInstance = new FullBackupPrefrences(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The default is worked out on each call, so it follows the current external storage.
     */
    private String getPath(String key, String folder) {
        // Example: with no stored "calllog_csv_path", the result is the external storage root
        // followed by "/FullBackup/CallLogs/CSV", File.separator being "/" on Android.
        return mPreferences.getString(key, Environment.getExternalStorageDirectory() + File.separator
                + BASE_FOLDER + File.separator + folder);
    }

    public String getAppPath() {
        return getPath("app_path", "Apps");
    }

    public String getContactVcfPath() {
        return getPath("contact_vcf_path", "Contacts" + File.separator + "VCF");
    }

    public String getContactCsvPath() {
        return getPath("contact_csv_path", "Contacts" + File.separator + "CSV");
    }

    public String getContactTextPath() {
        return getPath("contact_text_path", "Contacts" + File.separator + "Text");
    }

    public String getCallLogCsvPath() {
        return getPath("calllog_csv_path", "CallLogs" + File.separator + "CSV");
    }

    public String getCallLogTextPath() {
        return getPath("calllog_text_path", "CallLogs" + File.separator + "Text");
    }
}
