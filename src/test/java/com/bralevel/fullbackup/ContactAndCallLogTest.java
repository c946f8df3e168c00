/*
 * Robolectric tests for the drawer and for the contact and call-log screens. The contacts() and
 * calls() helpers register a recording ContentProvider under the contacts or call-log authority
 * and fill its rows before a screen starts. screen() grants the permissions and starts the
 * activity. tap() clicks a card on the first tab and waits for its loaders. exported() then reads
 * the single file written and checks the toast, and email() unwraps the mail chooser. Restore
 * tests read back the provider's recorded inserts, and the permission tests start screens without
 * the read permission.
 */
package com.bralevel.fullbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.bralevel.fullbackup.activity.AppBackupActivity;
import com.bralevel.fullbackup.activity.CallLogBackupActivity;
import com.bralevel.fullbackup.activity.ContactBackupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The drawer, and the contact and call log screens. */
public class ContactAndCallLogTest extends ScreenTest {

    /**
     * Gives the rows of one table and records what is inserted. Each query gets a cursor of its
     * own that, like a provider's, hears of changes to the table and cannot be read once closed.
     */
    public static class Table extends ContentProvider {
        /**
         * Must be set before the first query, since MatrixCursor needs its column names. Each row
         * must have exactly this many values or addRow throws.
         */
        String[] columns;
        final List<Object[]> rows = new ArrayList<Object[]>();
        /**
         * Every insert on any URI of this authority lands here in call order. For contacts that
         * means raw contacts and data rows alike.
         */
        final List<ContentValues> inserted = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored, so every query returns all rows in
            // insertion order.
            MatrixCursor cursor = new MatrixCursor(columns) {
                @Override
                public String getString(int column) {
                    // Makes code that reads a cursor after closing it fail the test instead of
                    // reading stale rows.
                    if (isClosed()) {
                        throw new StaleDataException("closed");
                    }
                    return super.getString(column);
                }
            };
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            // Ties the cursor to the queried URI so notifyChange on that URI reaches open cursors,
            // as aChangeToTheCallLogAfterAnExportStartsNoOtherExport relies on.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The id is the count after adding. The first insert gets 1 and the fourth gets 4,
            // which is the raw contact id the contact restore test expects on the sixth insert.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted or updated; both report zero rows touched.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Takes names and numbers in alternating pairs; an odd count throws on the missing number.
     */
    private Table contacts(String... nameNumbers) {
        Table table = Robolectric.setupContentProvider(Table.class, ContactsContract.AUTHORITY);
        table.columns = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};
        for (int i = 0; i < nameNumbers.length; i += 2) {
            table.rows.add(new Object[]{nameNumbers[i], nameNumbers[i + 1]});
        }
        return table;
    }

    /**
     * With any set, gives two calls: an incoming one whose cached name holds a comma to test CSV
     * quoting, and a missed one with a null name that exports as an empty field.
     */
    private Table calls(boolean any) {
        Table table = Robolectric.setupContentProvider(Table.class, CallLog.AUTHORITY);
        table.columns = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION};
        if (any) {
            table.rows.add(new Object[]{"555", "Ann, Lee", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 61});
            table.rows.add(new Object[]{"777", null, CallLog.Calls.MISSED_TYPE, 1700000100000L, 0});
        }
        return table;
    }

    private <T extends Activity> ActivityController<T> screenController(Class<T> type) {
        // All three permissions are granted up front so no permission dialog interrupts the
        // screen.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG);
        return startController(type);
    }

    private <T extends Activity> T screen(Class<T> type) {
        return screenController(type).get();
    }

    /** Taps the card, then leaves the screen before the task that the tap started runs. */
    private static void tapThenLeave(ActivityController<?> screen, int card) {
        // Collecting tasks here replaces the in-line executor from ScreenTest for the rest of the
        // test, so the tap only queues its AsyncTask work. ScreenTest resets it after the test.
        List<Runnable> tasks = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        tap(screen.get(), card);
        // The activity is destroyed before any queued work runs, so the tests show the export
        // finishes without a live screen.
        screen.pause().stop().destroy();
        for (Runnable task : tasks) {
            task.run();
        }
        // Delivers what the tasks posted to the main looper, such as their post-execute callbacks
        // and toasts.
        idle();
    }

    private static void tap(Activity activity, int card) {
        // Page 0 is the backup tab holding the export cards.
        Fragment backup = page(activity, 0);
        backup.getView().findViewById(card).performClick();
        // Polls for at most 500 rounds of 10 ms, about five seconds, while the fragment's loaders
        // run. Each round idles the main looper so loader results can be delivered.
        for (int i = 0; i < 500 && backup.getLoaderManager().hasRunningLoaders(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure rather than carrying on with a
                // half-finished export.
                throw new AssertionError(e);
            }
        }
        // Runs anything posted after the last loader finished, such as the toast that exported()
        // reads.
        idle();
    }

    /** The one file in the folder, after the toast that gives its path. */
    private static String exported(String folder) throws Exception {
        // listFiles gives null when the folder was never created, so the next line fails with a
        // null pointer rather than a count mismatch.
        File[] files = new File(folder).listFiles();
        assertEquals(1, files.length);
        // The export must announce the exact path of the file it wrote.
        assertEquals("Backup saved to " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    private static Intent email(Activity activity) {
        // Consumes the started intent, so a second call would see the next one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getData().toString());
        return email;
    }

    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.appbar_toolbar)).getTitle().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void drawerOpensTheAppsContactsAndCallLogScreens() throws Exception {
        AppBackupActivity apps = screen(AppBackupActivity.class);
        NavigationView drawer = apps.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_apps, R.id.nav_contacts, R.id.nav_call_logs};
        String[][] screens = {{"App Backup", "Installed"}, {"Contact Backup", "Backup"}, {"Call Log Backup", "Backup"}};

        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            Intent intent = shadowOf(apps).getNextStartedActivity();
            // Builds the screen from the class named in the drawer's intent, so the test checks
            // where each item actually leads. The unchecked cast is what SuppressWarnings covers.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            idle();
            assertEquals(screens[i][0], title(screen));
            // The first tab is "Installed" on the apps screen and "Backup" on the other two.
            assertEquals(screens[i][1], ((TabLayout) screen.findViewById(R.id.tabanim_tabs)).getTabAt(0).getText());
        }
    }

    @Test
    public void vcfCardWritesOneVCardPerContactRow() throws Exception {
        contacts("Ann, Lee", "111", "Bob", "222");
        tap(screen(ContactBackupActivity.class), R.id.vcf_container);

        // The comma in "Ann, Lee" is written into FN unchanged.
        assertEquals("BEGIN:VCARD\nVERSION:3.0\nFN:Ann, Lee\nTEL:111\nEND:VCARD\n"
                + "BEGIN:VCARD\nVERSION:3.0\nFN:Bob\nTEL:222\nEND:VCARD\n", exported(prefs.getContactVcfPath()));
    }

    @Test
    public void csvCardWritesAHeaderThenNameAndNumberPerRow() throws Exception {
        contacts("Ann, Lee", "111", "Bob \"B\"", "222");
        tap(screen(ContactBackupActivity.class), R.id.csv_container);

        // Every field is quoted and inner quotes are doubled: Bob "B" becomes "Bob ""B""".
        assertEquals("\"Name\",\"Number\"\n\"Ann, Lee\",\"111\"\n\"Bob \"\"B\"\"\",\"222\"\n",
                exported(prefs.getContactCsvPath()));
    }

    @Test
    public void textCardWritesOneLinePerContactRow() throws Exception {
        contacts("Ann", "111", "Bob", "222");
        tap(screen(ContactBackupActivity.class), R.id.text_container);

        assertEquals("Name: Ann, Number: 111\nName: Bob, Number: 222\n", exported(prefs.getContactTextPath()));
    }

    @Test
    public void emailCardOpensAMailChooserListingTheContacts() {
        contacts("Ann", "111");
        ContactBackupActivity activity = screen(ContactBackupActivity.class);
        tap(activity, R.id.email_container);

        Intent email = email(activity);
        // Only the subject's prefix is checked.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("My android mobile Contact Backup on "));
        assertEquals("Name: Ann, Number: 111\n", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingTheScreenBeforeTheContactEmailIsReadyStillOpensTheMailChooser() {
        contacts("Ann", "111");
        ActivityController<ContactBackupActivity> screen = screenController(ContactBackupActivity.class);
        tapThenLeave(screen, R.id.email_container);

        // The chooser is still recorded as started on the destroyed activity once the queued task
        // runs.
        assertEquals("Name: Ann, Number: 111\n", email(screen.get()).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactRestoreListsTheCsvBackupsAndInsertsATappedOnesContacts() throws Exception {
        Table table = contacts("Ann, Lee", "111", "Bob \"B\"", "222");
        tap(screen(ContactBackupActivity.class), R.id.csv_container);
        // The CSV export writes the backup that the restore tab then lists.
        String file = new File(prefs.getContactCsvPath()).listFiles()[0].getName();

        // A second screen instance is started so its restore tab (page 1) lists the file written
        // above.
        RecyclerView backups = list(screen(ContactBackupActivity.class), 1);
        assertEquals(file, text(row(backups, 0), R.id.fileName));
        assertTrue(text(row(backups, 0), R.id.backupDateTime).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        row(backups, 0).performClick();

        assertEquals("2 Restored", ShadowToast.getTextOfLatestToast());
        // Three inserts per contact: a raw contact, then its name, then its phone number. For Bob
        // these are inserts 4, 5 and 6, so the phone row points at raw contact id 4.
        assertEquals(6, table.inserted.size());
        assertEquals("Bob \"B\"", table.inserted.get(4).getAsString(StructuredName.DISPLAY_NAME));
        assertEquals(Phone.CONTENT_ITEM_TYPE, table.inserted.get(5).getAsString(ContactsContract.Data.MIMETYPE));
        assertEquals("222", table.inserted.get(5).getAsString(Phone.NUMBER));
        assertEquals(Long.valueOf(4), table.inserted.get(5).getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
    }

    @Test
    public void callLogCsvCardWritesEveryCallEachTimeItIsTapped() throws Exception {
        calls(true);
        CallLogBackupActivity activity = screen(CallLogBackupActivity.class);

        // Tapping twice checks that the second export writes both calls again rather than an empty
        // file.
        for (int time = 0; time < 2; time++) {
            tap(activity, R.id.csv_container);
            assertEquals("\"Number\",\"Name\",\"Type\",\"Date\",\"Duration\"\n"
                    + "\"555\",\"Ann, Lee\",\"1\",\"1700000000000\",\"61\"\n"
                    + "\"777\",\"\",\"3\",\"1700000100000\",\"0\"\n", exported(prefs.getCallLogCsvPath()));
            // Removed so exported() finds exactly one file on the next round.
            new File(prefs.getCallLogCsvPath()).listFiles()[0].delete();
        }
    }

    @Test
    public void callLogTextCardWritesOneLinePerCall() throws Exception {
        calls(true);
        tap(screen(CallLogBackupActivity.class), R.id.text_container);

        String[] lines = exported(prefs.getCallLogTextPath()).split("\n");
        assertEquals(2, lines.length);
        // 1700000000000 ms is 14 November 2023 22:13:20 UTC, which is 14 or 15 November in any
        // time zone. That is why only the month and year are fixed and the day and time are left
        // open.
        assertTrue(lines[0], lines[0].matches("Number: 555, Name: Ann, Lee, Type: Incoming, Date: \\d\\d/11/2023 .*, Duration: 61 sec"));
        // The null cached name prints as nothing after "Name: ".
        assertTrue(lines[1], lines[1].startsWith("Number: 777, Name: , Type: Missed, "));
    }

    @Test
    public void callLogEmailCardOpensAMailChooserListingTheCalls() {
        calls(true);
        CallLogBackupActivity activity = screen(CallLogBackupActivity.class);
        tap(activity, R.id.email_container);

        String body = email(activity).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Number: 555, Name: Ann, Lee, Type: Incoming"));
        assertTrue(body, body.contains("Number: 777"));
    }

    @Test
    public void aChangeToTheCallLogAfterAnExportStartsNoOtherExport() throws Exception {
        Table table = calls(true);
        CallLogBackupActivity activity = screen(CallLogBackupActivity.class);
        tap(activity, R.id.text_container);
        // Clears the export's own toast so any toast counted below can only come from a reload.
        ShadowToast.reset();

        table.rows.add(new Object[]{"999", "New", CallLog.Calls.OUTGOING_TYPE, 1700000200000L, 5});
        // Reaches the export's cursor only if its query URI is this URI or under it, as set by
        // setNotificationUri in Table.
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        // A reload does not count as a running loader, so it is given a second to export, if it does.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            idle();
            Thread.sleep(10);
        }

        // No toast means the change started no second export.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingTheScreenDuringACallLogExportStillWritesEveryCall() throws Exception {
        calls(true);
        tapThenLeave(screenController(CallLogBackupActivity.class), R.id.csv_container);

        // A header line plus one line for each of the two calls.
        assertEquals(3, exported(prefs.getCallLogCsvPath()).split("\n").length);
    }

    @Test
    public void callLogRestoreInsertsATappedBackupsCalls() throws Exception {
        Table table = calls(true);
        tap(screen(CallLogBackupActivity.class), R.id.csv_container);

        RecyclerView backups = list(screen(CallLogBackupActivity.class), 1);
        assertEquals(1, backups.getAdapter().getItemCount());
        row(backups, 0).performClick();

        assertEquals("2 Restored", ShadowToast.getTextOfLatestToast());
        // One insert per call; the restored values come back typed as integers and longs, not
        // strings.
        assertEquals(2, table.inserted.size());
        ContentValues call = table.inserted.get(0);
        assertEquals("555", call.getAsString(CallLog.Calls.NUMBER));
        assertEquals("Ann, Lee", call.getAsString(CallLog.Calls.CACHED_NAME));
        assertEquals(Integer.valueOf(CallLog.Calls.INCOMING_TYPE), call.getAsInteger(CallLog.Calls.TYPE));
        assertEquals(Long.valueOf(1700000000000L), call.getAsLong(CallLog.Calls.DATE));
        assertEquals(Long.valueOf(61), call.getAsLong(CallLog.Calls.DURATION));
    }

    @Test
    public void emptyBackupFoldersSayNoBackupFileFound() {
        screen(ContactBackupActivity.class);
        // Each screen toasts this on start when its backup folder holds no file.
        assertEquals("No Backup File Found", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion can only see the call-log screen's toast.
        ShadowToast.reset();
        screen(CallLogBackupActivity.class);
        assertEquals("No Backup File Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyCallLogStartsNoTask() {
        calls(false);
        CallLogBackupActivity activity = screen(CallLogBackupActivity.class);
        // Drops the start-up "No Backup File Found" toast so the null check below concerns only
        // the tap.
        ShadowToast.reset();
        tap(activity, R.id.csv_container);

        // No folder was created at all, so listFiles gives null.
        assertNull(new File(prefs.getCallLogCsvPath()).listFiles());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsScreenAsksForContactsAndSendsADenialThatCannotBeAskedToSettings() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContactBackupActivity activity = start(ContactBackupActivity.class);
        // Only storage is granted, so starting asks for contacts with request code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    @Test
    public void callLogScreenExplainsFirstWhenDueAndLeavesADenialThatCanBeAskedAlone() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Rationale stays due for the whole test, so the screen explains before asking and the
        // denial stays one that can be asked again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG, true);
        CallLogBackupActivity activity = start(CallLogBackupActivity.class);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is requested until the rationale is accepted.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(103, new String[]{Manifest.permission.READ_CALL_LOG},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        // The denial opens no new dialog; the latest one is still the rationale.
        assertSame(rationale, ShadowDialog.getLatestDialog());
    }
}
