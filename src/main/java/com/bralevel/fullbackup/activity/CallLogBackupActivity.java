/*
 * Gives the call log screen its two pages through the setupViewPager hook of the base activity,
 * and adds a permission request to creation. Pages appear in the order addFrag is called: Backup
 * at index 0, Restore at index 1.
 */
package com.bralevel.fullbackup.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.bralevel.fullbackup.adapter.ViewPagerAdapter;
import com.bralevel.fullbackup.fregment.CallLogBackup;
import com.bralevel.fullbackup.fregment.CallLogRestore;

/**
 * The call logs screen: Backup and Restore tabs. It asks for READ_CALL_LOG when not granted.
 */
public class CallLogBackupActivity extends AppBackupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked after super.onCreate, so the base screen is built first, and checked on every
        // creation, so a screen made again after a denial asks once more.
        if (!mPermissionUtils.checkPermission(this, Manifest.permission.READ_CALL_LOG)) {
            mAppPermission.requestCallLogPermission(this);
        }
    }

    /**
     * Runs whenever the screen is built, after the toolbar, so the title is set here too.
     */
    @Override
    protected void setupViewPager(ViewPager viewPager) {
        setTitle("Call Log Backup");
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new CallLogBackup(), "Backup");
        adapter.addFrag(new CallLogRestore(), "Restore");
        viewPager.setAdapter(adapter);
    }
}
