/*
 * Hosts the app backup screen: a toolbar with a navigation drawer, and a two-tab pager whose tabs
 * list installed apps and backed-up apps. onCreate builds the toolbar and drawer, then the pager,
 * and only then asks for external storage write access if it is missing; a granted answer reruns
 * both setup steps. The two fragments report changes through the listener callbacks, and the
 * activity relays them between tabs. The fragment fields are set in setupViewPager, so they exist
 * before any callback arrives.
 */
package com.bralevel.fullbackup.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.ads.AdView;
import com.bralevel.fullbackup.R;
import com.bralevel.fullbackup.adapter.ViewPagerAdapter;
import com.bralevel.fullbackup.fregment.BackedupAppFragment;
import com.bralevel.fullbackup.fregment.InstallAppFragment;
import com.bralevel.fullbackup.permission.AppPermission;
import com.bralevel.fullbackup.permission.PermissionUtils;

public class AppBackupActivity extends AppCompatActivity
        implements InstallAppFragment.OnListFragmentInteractionListener,
        BackedupAppFragment.OnFragmentInteractionListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Same tag string as the adapter's, so both log under one filter.
     */
    private static final String TAG = "AppBackup";

    private Toolbar mToolbar;
    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Created in onCreate before either is used, and used again by onRequestPermissionsResult.
     */
    protected PermissionUtils mPermissionUtils;
    protected AppPermission mAppPermission;
    private AdView mAdView;
    private ViewPager viewPager;

    /**
     * Kept so the interaction callbacks can reload the tabs directly; each call to setupViewPager
     * replaces both.
     */
    private InstallAppFragment installAppFragment;
    private BackedupAppFragment backedupAppFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appbackup);

        mPermissionUtils = new PermissionUtils();
        mAppPermission = new AppPermission();

        setupIntraction();
        setupView();

        // The screen is already built here, so it shows while the request is pending; the answer
        // arrives in onRequestPermissionsResult.
        if (!mPermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mAppPermission.requestExternalStoragePermission(this);
        }
    }


    private void setupView(){


        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        // Runs after setupViewPager has set the adapter, so the tabs are built from its pages.
        tabLayout.setupWithViewPager(viewPager);

    }

    protected void setupViewPager(ViewPager viewPager) {
        // Each call makes a new adapter and new fragments, so a rebuild after a permission grant
        // points the callbacks at the fresh instances.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        installAppFragment = new InstallAppFragment();
        backedupAppFragment = new BackedupAppFragment();

        // Pages keep the order of addFrag: "Installed" is position 0, "Backup" is position 1.
        adapter.addFrag(installAppFragment, "Installed");
        adapter.addFrag(backedupAppFragment, "Backup");
        viewPager.setAdapter(adapter);
    }

    /*
    Method to setup Apllication UI
     */
    private void setupIntraction() {
        mToolbar = (Toolbar) findViewById(R.id.appbar_toolbar);

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        setSupportActionBar(mToolbar);
        mToolbar.setTitle("App Backup");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawer.setDrawerListener(mDrawerToggle);
        // Matches the toolbar's drawer indicator to the drawer's current open or closed state.
        mDrawerToggle.syncState();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * The drawer opens the Apps, Contacts and Call logs screens.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_apps:
                // Starts a new instance of this same screen on top of the current one.
                startActivity(new Intent(this, AppBackupActivity.class));
                break;
            case R.id.nav_contacts:
                startActivity(new Intent(this, ContactBackupActivity.class));
                break;
            case R.id.nav_call_logs:
                startActivity(new Intent(this, CallLogBackupActivity.class));
                break;
        }
        // The drawer closes for any item, matched or not, and returning true marks the item as
        // selected.
        mDrawer.closeDrawers();
        return true;
    }

    @Override
    public void onFragmentInteraction(boolean dataChange) {
        Log.v(TAG, "AppBackupActivity : onFragmentInteraction");

        // A change in the backed-up list, such as a delete from the adapter, refreshes both tabs.
        installAppFragment.reloadTask();
        backedupAppFragment.reload();
    }

    @Override
    public void onListFragmentInteraction(boolean dataChange) {
        Log.v(TAG, "AppBackupActivity : onListFragmentInteraction");
        // A change reported by the installed list refreshes only the backup tab.
        backedupAppFragment.reload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // For the storage request the screen is rebuilt only when the first result is granted,
            // and a denial leaves it unchanged.
            case AppPermission.PERMISSIONS_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupIntraction();
                    setupView();
                }
                break;
            }
            // The contact and call log screens ask for these. A denial that can no longer be
            // asked sends the user to this app's settings page.
            case AppPermission.PERMISSIONS_READ_CONTACT:
            case AppPermission.PERMISSIONS_READ_CALLLOG: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && !mPermissionUtils.shouldShowRequestPermissionRationaleDialog(this, permissions[0])) {
                    mAppPermission.openAppInfoSetting(this, requestCode);
                }
            }
        }
    }

}
