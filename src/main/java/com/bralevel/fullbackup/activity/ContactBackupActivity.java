/*
 * Gives the contacts screen its two pages through the same setupViewPager hook of the base
 * activity, and adds a permission request to creation. Tab order follows the addFrag calls, so
 * Backup is index 0 and Restore index 1.
 */
package com.bralevel.fullbackup.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.bralevel.fullbackup.adapter.ViewPagerAdapter;
import com.bralevel.fullbackup.fregment.ContactBackup;
import com.bralevel.fullbackup.fregment.ContactRestore;

/**
 * The contacts screen: Backup and Restore tabs. It asks for READ_CONTACTS when not granted.
 */
public class ContactBackupActivity extends AppBackupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate on every creation, so the base screen exists first and a
        // screen rebuilt after a denial asks again.
        if (!mPermissionUtils.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
            mAppPermission.requestReadContactPermission(this);
        }
    }

    /**
     * Runs whenever the screen is built, after the toolbar, so the title is set here too.
     */
    @Override
    protected void setupViewPager(ViewPager viewPager) {
        setTitle("Contact Backup");
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new ContactBackup(), "Backup");
        adapter.addFrag(new ContactRestore(), "Restore");
        viewPager.setAdapter(adapter);
    }
}
