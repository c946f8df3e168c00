package com.bralevel.fullbackup.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.bralevel.fullbackup.R;
import com.bralevel.fullbackup.adapter.ViewPagerAdapter;
import com.bralevel.fullbackup.fregment.BackedupAppFragment;
import com.bralevel.fullbackup.fregment.InstallAppFragment;
import com.bralevel.fullbackup.permission.AppPermission;
import com.bralevel.fullbackup.permission.PermissionUtils;

/**
 * Hosts the Installed and Backup tabs and relays each fragment's change callback so the lists can
 * be reloaded.
 */
public class AppBackupActivity extends AppCompatActivity
        implements InstallAppFragment.OnListFragmentInteractionListener,
        BackedupAppFragment.OnFragmentInteractionListener {

    private static final String TAG = "AppBackup";

    private Toolbar mToolbar;
    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;
    private ActionBarDrawerToggle mDrawerToggle;
    private PermissionUtils mPermissionUtils;
    private AppPermission mAppPermission;
    private AdView mAdView;
    private ViewPager viewPager;

    private InstallAppFragment installAppFragment;
    private BackedupAppFragment backedupAppFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appbackup);

        mPermissionUtils = new PermissionUtils();
        mAppPermission = new AppPermission();

        // The toolbar is set up before the tabs. Both steps run again when the permission request
        // succeeds.
        setupIntraction();
        setupView();

    }


    private void setupView(){


        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    protected void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Both fragments are kept in fields so the change callbacks below can reload them
        // directly.
        installAppFragment = new InstallAppFragment();
        backedupAppFragment = new BackedupAppFragment();

        // Tabs appear in the order they are added, Installed first, and these strings are their
        // titles.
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
        // getSupportActionBar() returns the toolbar set just above, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * A change reported by the Backup tab reloads both lists.
     */
    @Override
    public void onFragmentInteraction(boolean dataChange) {
        Log.v(TAG, "AppBackupActivity : onFragmentInteraction");

        installAppFragment.reloadTask();
        backedupAppFragment.reload();
    }

    /**
     * A change reported by the Installed tab reloads only the backup list.
     */
    @Override
    public void onListFragmentInteraction(boolean dataChange) {
        Log.v(TAG, "AppBackupActivity : onListFragmentInteraction");
        backedupAppFragment.reload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 100 is handled. The screen is rebuilt only when the first result
            // is granted, and a denial leaves it unchanged.
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupIntraction();
                    setupView();
                }
            }
        }
    }

}
