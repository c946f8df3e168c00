/*
 * Base for the Robolectric screen tests. Before each test AsyncTasks are set to run in line when
 * executed, and after it the executor is reset. The helpers start an activity and idle the main
 * looper. They reach a tab's fragment through the ViewPagerAdapter, lay out a RecyclerView so its
 * rows exist, and click popup-menu items. They also copy the built resource APK into a folder.
 */
package com.bralevel.fullbackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.bralevel.fullbackup.adapter.ViewPagerAdapter;
import com.bralevel.fullbackup.preferences.FullBackupPrefrences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app's screens under Robolectric with their AsyncTasks run in line, and reaches into
 * their tabs, lists and popups.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gives the backup folder paths the tests read exported files from.
     */
    protected final FullBackupPrefrences prefs = FullBackupPrefrences.getInstance(app);

    @Before
    public void runTasksInLine() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void resetTasks() {
        ShadowPausedAsyncTask.reset();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return startController(type).get();
    }

    protected <T extends Activity> ActivityController<T> startController(Class<T> type) {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // idle then runs work posted meanwhile, such as start-up toasts.
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        idle();
        return screen;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected static Fragment page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.tabanim_viewpager);
        // Returns the adapter's fragment for that position, whose view the tests then search.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(position);
    }

    protected static RecyclerView list(Activity activity, int position) {
        View root = page(activity, position).getView();
        // A tab's root view may itself be the list or contain one with the id recyclerView.
        return root instanceof RecyclerView ? (RecyclerView) root : (RecyclerView) root.findViewById(R.id.recyclerView);
    }

    protected static View row(RecyclerView list, int position) {
        // An unlaid-out RecyclerView binds no rows. Measuring and laying it out at 480 by 2000
        // pixels binds the visible ones, so rows beyond that height give a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's menu and picks the item with the given title. */
    protected void pickFromMenu(View row, String title) {
        row.findViewById(R.id.menu).performClick();
        idle();
        // The popup shows its items in a ListView, and the latest popup is taken to be the one the
        // click opened.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // Clicks every item whose title matches, not only the first, passing the position
                // as the id.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        idle();
    }

    /** A copy of the app's own resource APK, a real archive the package manager can parse. */
    protected static File apk(File folder, String name) throws Exception {
        folder.mkdirs();
        File apk = new File(folder, name);
        // The source path is relative to the working directory. REPLACE_EXISTING lets repeated
        // calls overwrite an earlier copy.
        Files.copy(new File("target/app.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return apk;
    }
}
