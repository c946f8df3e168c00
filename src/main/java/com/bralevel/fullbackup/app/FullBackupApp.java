/*
 * Fetches the FullBackupPrefrences instance once when the process starts, passing the application
 * context rather than any activity's.
 */
package com.bralevel.fullbackup.app;

import android.app.Application;

import com.bralevel.fullbackup.preferences.FullBackupPrefrences;

/**
 * Custom Application class to create shared preferance instance
 */

public class FullBackupApp extends Application {
    FullBackupPrefrences mFullBackupPrefrences;
    @Override
    public void onCreate(){
        super.onCreate();
        mFullBackupPrefrences = FullBackupPrefrences.getInstance(getApplicationContext());
    }
}
