/*
 * Robolectric tests of the launcher screen, built on the inherited app, prefs and helpers: each
 * test registers fake packages with the shadow package manager, puts files in the app backup
 * folder, starts the activity and checks the Installed tab (index 0) and the Backup tab (index 1)
 * through their lists, row menus and action mode.
 */
package com.bralevel.fullbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.bralevel.fullbackup.activity.AppBackupActivity;
import com.bralevel.fullbackup.app.FullBackupApp;
import com.bralevel.fullbackup.fregment.BackedupAppFragment;
import com.bralevel.fullbackup.fregment.InstallAppFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** The Installed and Backup tabs of the launcher screen. */
public class AppBackupActivityTest extends ScreenTest {
    /**
     * Read from the preferences in setUp, so the tests and the adapters use the same folder.
     */
    private File appFolder;

    @Before
    public void setUp() {
        appFolder = new File(prefs.getAppPath());
        // This app also shows in the Installed list, as the "App Backup" row, so it gets an icon
        // like the fake packages.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.RED));
    }

    /**
     * Registers a fake user or system package, by flags, with version 2.0, the given label and a
     * source APK that backup copies.
     */
    private void install(String packageName, String label, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Each package has its own cache folder, so every source can be named base.apk.
        info.applicationInfo.sourceDir = apk(new File(app.getCacheDir(), packageName), "base.apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
    }

    /**
     * Grants storage before starting; the two tests of the permission request start without it
     * instead.
     */
    private AppBackupActivity startGranted() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(AppBackupActivity.class);
    }

    /**
     * Idles first so pending UI work has run, then returns the appcompat action mode bar only
     * while it is visible, null otherwise.
     */
    private static ActionBarContextView actionMode(AppBackupActivity activity) {
        idle();
        ActionBarContextView bar = activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
        return bar.getVisibility() == View.VISIBLE ? bar : null;
    }

    /**
     * Looks through the bar's children for ActionMenuView and performs the item with the given id
     * on its menu.
     */
    private static void pickFromActionMode(AppBackupActivity activity, int id) {
        ViewGroup bar = actionMode(activity);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                ((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(id, 0);
            }
        }
        idle();
    }

    private static void assertDetails(View row, String name, String version) {
        assertEquals(name, text(row, R.id.appName));
        assertEquals(version, text(row, R.id.appVersion));
        // The install date must have the form dd/MM/yyyy HH:mm, with two-digit day, month, hour
        // and minute and a four-digit year.
        assertTrue(text(row, R.id.appInstalledDateTime).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        // Only the KB suffix of the size is checked.
        assertTrue(text(row, R.id.appSize).endsWith("KB"));
    }

    @Test
    public void launcherStartsAppBackupWithItsTabsAndAsksForStorage() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppBackupActivity.class.getName(), launch.getComponent().getClassName());
        AppBackupActivity activity = Robolectric.buildActivity(AppBackupActivity.class, launch).setup().get();
        idle();

        assertTrue(activity.getApplication() instanceof FullBackupApp);
        assertEquals("App Backup", ((Toolbar) activity.findViewById(R.id.appbar_toolbar)).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabanim_tabs);
        assertEquals("Installed", tabs.getTabAt(0).getText().toString());
        assertEquals("Backup", tabs.getTabAt(1).getText().toString());
        // Started without the grant, the screen must request a permission with request code 100,
        // the code the next test answers.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aGrantRebuildsTheTabsAndABackupStillReloadsTheBackupTab() throws Exception {
        install("com.example.zeta", "Zeta", 0);
        AppBackupActivity activity = start(AppBackupActivity.class);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Simulates the user granting storage for request code 100 after the screen started
        // without it.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        // Row 1 is Zeta, since "App Backup" sorts before it; backing it up must still reach the
        // rebuilt Backup tab.
        pickFromMenu(row(list(activity, 0), 1), "Backup");

        assertEquals(1, list(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void installedListShowsUserAppsSortedByLabelWithTheirDetails() throws Exception {
        install("com.example.zeta", "Zeta", 0);
        install("com.example.alpha", "alpha", 0);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        // An APK in the backup folder named after the label marks Zeta as backed up.
        apk(appFolder, "Zeta.apk");

        RecyclerView list = list(startGranted(), 0);

        // The system-flagged package is left out: the three rows are the two user apps plus this
        // app.
        assertEquals(3, list.getAdapter().getItemCount());
        // alpha before "App Backup" shows the order ignores case, since "al" sorts before "ap"; a
        // case-sensitive order would put "App Backup" first.
        assertEquals("alpha", text(row(list, 0), R.id.appName));
        assertEquals("App Backup", text(row(list, 1), R.id.appName));
        View zeta = row(list, 2);
        assertDetails(zeta, "Zeta", "2.0");
        assertEquals(View.VISIBLE, zeta.findViewById(R.id.appBackuped).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.appBackuped).getVisibility());
    }

    @Test
    public void backupCopiesTheApkMarksTheRowAndReloadsTheBackupTab() throws Exception {
        install("com.example.zeta", "Zeta", 0);
        AppBackupActivity activity = startGranted();
        RecyclerView installed = list(activity, 0);

        pickFromMenu(row(installed, 1), "Backup");

        File copy = new File(appFolder, "Zeta.apk");
        // The copy must have the source's length.
        assertEquals(new File(app.getCacheDir(), "com.example.zeta/base.apk").length(), copy.length());
        assertEquals("App Backed Up", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(installed, 1).findViewById(R.id.appBackuped).getVisibility());
        // The Backup tab's first row shows the new copy by its file name without ".apk".
        assertEquals("Zeta", text(row(list(activity, 1), 0), R.id.appName));
    }

    @Test
    public void backupListShowsTheApkFilesSortedWithTheirDetails() throws Exception {
        apk(appFolder, "b.apk");
        apk(appFolder, "A.apk");
        new File(appFolder, "notes.txt").createNewFile();

        RecyclerView list = list(startGranted(), 1);

        // notes.txt is not counted; only the two .apk files are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("A", text(row(list, 0), R.id.appName));
        // Backup rows are expected to show version 1.0, not the 2.0 given to installed packages.
        assertDetails(row(list, 1), "b", "1.0");
    }

    @Test
    public void installStartsOnePackageViewerPerSelectedRow() throws Exception {
        apk(appFolder, "A.apk");
        apk(appFolder, "b.apk");
        AppBackupActivity activity = startGranted();
        RecyclerView list = list(activity, 1);

        row(list, 0).performLongClick();
        row(list, 1).performClick();
        // Row 0 is selected by the long click and row 1 by the click, so install acts on both.
        pickFromActionMode(activity, R.id.install);

        // One viewer per selected row, expected in the order b then A.
        for (String name : new String[]{"b", "A"}) {
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The data must be a file URI of the backup itself, with the package archive MIME type
            // below.
            assertEquals("file://" + appFolder + "/" + name + ".apk", install.getData().toString());
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }

    @Test
    public void deleteRemovesTheBackupAndReloadsBothTabs() throws Exception {
        install("com.example.zeta", "Zeta", 0);
        apk(appFolder, "Zeta.apk");
        AppBackupActivity activity = startGranted();

        pickFromMenu(row(list(activity, 1), 0), "Delete");

        assertFalse(new File(appFolder, "Zeta.apk").exists());
        assertEquals("App Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity, 1).getAdapter().getItemCount());
        // Deleting must also clear the badge on Zeta's Installed row, row 1 after "App Backup", so
        // both tabs are reloaded.
        assertEquals(View.INVISIBLE, row(list(activity, 0), 1).findViewById(R.id.appBackuped).getVisibility());
    }

    @Test
    public void uninstallAsksToRemoveTheRowsPackage() throws Exception {
        apk(appFolder, "A.apk");
        AppBackupActivity activity = startGranted();

        pickFromMenu(row(list(activity, 1), 0), "Uninstall");

        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        // The expected package is this app's own.
        assertEquals("package:" + app.getPackageName(), uninstall.getData().toString());
    }

    @Test
    public void selectionCountsRowsAndEndsWithTheLastUnselectedRow() throws Exception {
        apk(appFolder, "A.apk");
        apk(appFolder, "b.apk");
        AppBackupActivity activity = startGranted();
        RecyclerView list = list(activity, 1);

        assertTrue(row(list, 0).performLongClick());
        // The action mode title counts the selected rows.
        assertEquals("1 selected", actionMode(activity).getTitle());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.checked).getVisibility());
        pickFromActionMode(activity, R.id.selectAll);
        assertEquals("2 selected", actionMode(activity).getTitle());
        row(list, 0).performClick();
        assertEquals("1 selected", actionMode(activity).getTitle());
        // Row 0 was deselected above, so unselecting row 1 leaves none and must end the action
        // mode.
        row(list, 1).performClick();

        assertNull(actionMode(activity));
        // Ending the mode must also hide the check on the last row.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.checked).getVisibility());
    }

    @Test
    public void aBackupFileThatIsNoArchiveIsListedByItsName() throws Exception {
        apk(appFolder, "A.apk");
        FileWriter broken = new FileWriter(new File(appFolder, "Broken.apk"));
        broken.write("not an archive");
        broken.close();

        RecyclerView list = list(startGranted(), 1);

        assertEquals(2, list.getAdapter().getItemCount());
        // The text file named .apk is still listed, after A, by its file name.
        assertEquals("Broken", text(row(list, 1), R.id.appName));
    }

    @Test
    public void tabsWhoseViewsAreMadeAgainLoadTheirListsAgain() throws Exception {
        install("com.example.zeta", "Zeta", 0);
        apk(appFolder, "Zeta.apk");
        AppBackupActivity activity = startGranted();
        FragmentManager fragments = activity.getSupportFragmentManager();

        for (int tab = 0; tab < 2; tab++) {
            Fragment page = page(activity, tab);
            // Detaching and attaching a page destroys and remakes its view, which must load the
            // list again.
            fragments.beginTransaction().detach(page).commitNow();
            fragments.beginTransaction().attach(page).commitNow();
            idle();
            // Zeta is row 1 in Installed, after "App Backup", and row 0 in Backup.
            assertEquals("Zeta", text(row(list(activity, tab), tab == 0 ? 1 : 0), R.id.appName));
        }
    }

    @Test
    public void aReloadLeavesTheListsOnScreenAsTheyAreUntilItsOwnAreShown() throws Exception {
        AppBackupActivity activity = startGranted();
        RecyclerView.Adapter installed = list(activity, 0).getAdapter();
        RecyclerView.Adapter backups = list(activity, 1).getAdapter();
        install("com.example.zeta", "Zeta", 0);
        apk(appFolder, "Zeta.apk");

        ((InstallAppFragment) page(activity, 0)).reloadTask();
        ((BackedupAppFragment) page(activity, 1)).reload();

        // The old adapters keep their counts right after the reload calls.
        assertEquals(1, installed.getItemCount());
        assertEquals(0, backups.getItemCount());
        idle();
        // Only after idle do the lists show the new contents: this app plus Zeta installed, and
        // one backup.
        assertEquals(2, list(activity, 0).getAdapter().getItemCount());
        assertEquals(1, list(activity, 1).getAdapter().getItemCount());
    }
}
