/*
 * Tests RemoteBackupActivity's SD card and Drive backup and restore. For the SD card, tests grant
 * the write permission, click backup and read the "Reminder/BackUp" folder under external storage.
 * An import first asks whether to back up, then lists the backups in a dialog's ListView; picking
 * item 0 restores the rows and schedules their alarms again. For Drive, tests store an account
 * through zzp, start CreateFileActivity or OpenFileActivity from the activity's IntentSender
 * requests with Robolectric, and return their results through callOnActivityResult. signOut()
 * clears the account after each test.
 */
package metu.mobi.aareminder.pro.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.drive.CreateFileActivity;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.OpenFileActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import metu.mobi.aareminder.pro.AppTestBase;
import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.alarm.ReminderManager;
import metu.mobi.aareminder.pro.database.ReminderEntry;

/**
 * Jobs 13 and 14: backup and restore through the SD card and through the Drive stand-in.
 */
public class RemoteBackupActivityTest extends AppTestBase {

    /**
     * JUnit makes a new test instance for each test method, so each test starts with a newly built
     * activity.
     */
    private final RemoteBackupActivity activity = Robolectric.buildActivity(RemoteBackupActivity.class).setup().get();

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static File backups() {
        // The folder where SD backups are written and from which they are listed.
        return new File(Environment.getExternalStorageDirectory(), "Reminder/BackUp");
    }

    private static String stamp() {
        // Minute-resolution stamp in the same form as a backup name; the zero-padded fields run
        // from year down to minute, so string order follows time order.
        return "AAReminder_" + new SimpleDateFormat("yyyy_MM_dd__HH_mm", Locale.getDefault()).format(new Date());
    }

    private static AlertDialog dialog() {
        // Cast to the support AlertDialog so its buttons can be fetched by id.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the SD import and answers its "Back up first?" question.
     */
    private void importFromSD(int answer) {
        click(R.id.btnImportSD);
        // The negative button backs up first and the positive button goes straight to the list of
        // backups.
        dialog().getButton(answer).performClick();
        idle();
    }

    private ScheduledAlarm alarmOf(int id) {
        // Matches each alarm's PendingIntent request code against the reminder id and returns null
        // if none matches.
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * The intent the activity's IntentSender would start.
     */
    private ShadowActivity.IntentSenderRequest request(ShadowActivity.IntentSenderRequest previous) {
        // Requests start asynchronously; passing the previous request makes the wait ignore a
        // stale one, and null waits for the first.
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != previous);
        return shadowOf(activity).getLastIntentSenderRequest();
    }

    private static Intent sent(ShadowActivity.IntentSenderRequest r) {
        // Unwraps the RoboIntentSender to its PendingIntent's saved intent, which shows the
        // activity it would start.
        return shadowOf(((RoboIntentSender) r.intentSender).getPendingIntent()).getSavedIntent();
    }

    @Test
    public void sdBackupThenRestoreBringsRemindersBackWithAlarms() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One hour ahead, so the restore schedules the reminder instead of treating it as passed.
        long at = System.currentTimeMillis() + 3600000;
        ReminderEntry kept = store("Dentist", "at 9", 1, 0, 1, at);
        String before = stamp();
        click(R.id.btnBackupSD);
        String[] files = backups().list();
        assertEquals(1, files.length);
        // The one file's name must fall between the stamps taken before and after the backup.
        assertTrue(files[0].compareTo(before) >= 0 && files[0].compareTo(stamp()) <= 0);

        // Removes the backed-up row and adds a new one with an alarm; after the restore the new
        // row and its alarm must be gone, so the restore replaces the current reminders.
        dao().deleteReminder(kept);
        ReminderEntry later = store("Later", "", 1, 0, 1, at);
        new ReminderManager().setReminder(later.getId(), Calendar.getInstance(), "Later", "", 0, 1);
        importFromSD(DialogInterface.BUTTON_POSITIVE);
        shadowOf((ListView) dialog().findViewById(R.id.lv_backup)).performItemClick(0);
        idle();

        assertEquals("Dentist", load(kept.getId()).getTitle());
        // The restored alarm fires exactly at the stored time.
        assertEquals(at, alarmOf(kept.getId()).triggerAtTime);
        assertNull(load(later.getId()));
        assertNull(alarmOf(later.getId()));
    }

    @Test
    public void sdWithoutPermissionRequestsItAndTheAnswerDecides() {
        store("Dentist", "at 9", 1, 0, 1, System.currentTimeMillis());
        click(R.id.btnBackupSD);
        // Without the permission, backup asks for it and writes nothing; list() is null because
        // the folder does not exist.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertNull(backups().list());
        // A denied answer still writes nothing; a granted answer, with the permission actually
        // held, makes the backup go ahead.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(backups().list());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, backups().list().length);
    }

    @Test
    public void importAnsweredYesBacksUpFirstAndAnEmptyFolderSaysSo() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store("Dentist", "at 9", 1, 0, 1, System.currentTimeMillis());
        importFromSD(DialogInterface.BUTTON_NEGATIVE);
        // With one reminder and this answer, the folder gets exactly one backup while the dialog
        // shows the backup_empty text.
        assertEquals(activity.getString(R.string.backup_empty),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, backups().list().length);
    }

    @Test
    public void restoreCatchesUpPassedReminders() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long now = System.currentTimeMillis();
        // One month back, day 10, then one year back: about 13 months ago, and two years later
        // lies about 11 months ahead, the first future yearly repeat.
        Calendar year = Calendar.getInstance();
        year.add(Calendar.MONTH, -1);
        year.set(Calendar.DAY_OF_MONTH, 10);
        year.add(Calendar.YEAR, -1);
        // A passed reminder with status 1 and no repeat is expected to be set to status 0 with no
        // alarm.
        ReminderEntry passed = store("Passed", "", 1, 0, 1, now - 3600000);
        // Repeat 6, 25 minutes (1500000 ms) in the past with a 600000 ms interval: steps from the
        // stored time fall at -15, -5 and +5 minutes, so the next time is now + 300000.
        ReminderEntry every = store("Every", "", 1, 6, 2, now - 1500000);
        // A daily repeat (11) still ahead keeps its time, with an interval of 86400000 ms.
        ReminderEntry ahead = store("Ahead", "", 1, 11, 2, now + 3600000);
        ReminderEntry monthly = store("Rent", "", 1, 14, 3, now + 7200000);
        ReminderEntry yearly = store("Ann", "", 1, 15, 3, year.getTimeInMillis());
        // Same monthly repeat as Rent but with status 0, so it gets no alarm.
        ReminderEntry offMonthly = store("Off", "", 1, 14, 0, now + 7200000);
        Calendar january = lastJanuary31();
        // A monthly repeat that was set on January 31 must move on to the last day of February.
        ReminderEntry bills = store("Bills", "", 1, 14, 3, january.getTimeInMillis());
        click(R.id.btnBackupSD);
        importFromSD(DialogInterface.BUTTON_POSITIVE);
        shadowOf((ListView) dialog().findViewById(R.id.lv_backup)).performItemClick(0);
        idle();

        assertEquals(0, load(passed.getId()).getAlarm_status());
        assertNull(alarmOf(passed.getId()));
        // Exact equality holds because the next time is stepped from the stored time, not from the
        // clock at restore time.
        assertEquals(now + 300000, load(every.getId()).getReminderDateAndTime());
        assertEquals(600000, alarmOf(every.getId()).interval);
        assertEquals(now + 3600000, alarmOf(ahead.getId()).triggerAtTime);
        assertEquals(86400000, alarmOf(ahead.getId()).interval);
        assertEquals(now + 7200000, alarmOf(monthly.getId()).triggerAtTime);
        year.add(Calendar.YEAR, 2);
        assertEquals(year.getTimeInMillis(), load(yearly.getId()).getReminderDateAndTime());
        assertEquals(year.getTimeInMillis(), alarmOf(yearly.getId()).triggerAtTime);
        assertNull(alarmOf(offMonthly.getId()));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(load(bills.getId()).getReminderDateAndTime());
        assertEquals(lastOfFebruary(january), next.get(Calendar.DAY_OF_MONTH));
        assertEquals(next.getTimeInMillis(), alarmOf(bills.getId()).triggerAtTime);
    }

    /**
     * The sign-in service's part: it keeps the signed-in account, with the Drive scope, where
     * GoogleSignIn reads it, as it does when a sign-in ends.
     */
    private void signIn() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE).build();
        zzp.zzd(app).zzc(options, GoogleSignInAccount.createDefault());
    }

    /** The sign-in service outlives a test; each test starts signed out. */
    @After
    public void signOut() {
        zzp.zzd(app).clear();
    }

    /** Without an account, the Drive import signs in first and then goes on to the restore. */
    @Test
    public void driveImportSignsInThenRestores() {
        click(R.id.btnImportDrive);
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        signIn();
        // The result comes back after the account is stored, and the activity goes on to open the
        // file picker; null because no request was made before.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals(OpenFileActivity.class.getName(), sent(request(null)).getComponent().getClassName());
    }

    @Test
    public void driveBackupThenRestoreBringsRemindersBack() {
        signIn();
        long at = System.currentTimeMillis() + 3600000;
        ReminderEntry kept = store("Dentist", "at 9", 1, 0, 1, at);

        click(R.id.btnBackupDrive);
        ShadowActivity.IntentSenderRequest create = request(null);
        // create() alone lets the file creator set its result code, which is then passed back with
        // no data.
        CreateFileActivity creator = Robolectric.buildActivity(CreateFileActivity.class, sent(create)).create().get();
        shadowOf(activity).callOnActivityResult(create.requestCode, shadowOf(creator).getResultCode(), null);

        dao().deleteReminder(kept);
        click(R.id.btnImportDrive);
        // Passing the create request makes the wait last until the import's new request appears.
        ShadowActivity.IntentSenderRequest open = request(create);
        OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class, sent(open)).setup().get();
        // Picks the first file; the picker's result intent carries that choice back to the
        // activity.
        shadowOf(picker.getListView()).performItemClick(0);
        shadowOf(activity).callOnActivityResult(open.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The restore runs off the main thread, so the test waits until the alarm exists.
        waitFor(() -> alarmOf(kept.getId()) != null);

        assertEquals("Dentist", load(kept.getId()).getTitle());
        assertEquals(at, alarmOf(kept.getId()).triggerAtTime);

        // A picked file that can no longer be opened leaves the reminders as they are.
        click(R.id.btnImportDrive);
        ShadowActivity.IntentSenderRequest again = request(open);
        picker = Robolectric.buildActivity(OpenFileActivity.class, sent(again)).setup().get();
        shadowOf(picker.getListView()).performItemClick(0);
        // After the pick, the stored Drive files are deleted, so opening the chosen file fails.
        for (File stored : new File(app.getFilesDir(), "Drive").listFiles()) {
            stored.delete();
        }
        // The toast count taken first lets the wait detect the new error toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).callOnActivityResult(again.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(app.getString(R.string.error_sth_went_wrong),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertEquals("Dentist", load(kept.getId()).getTitle());
        assertEquals(at, alarmOf(kept.getId()).triggerAtTime);
    }
}
