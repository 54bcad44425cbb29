/*
 * Tests ReminderDetailActivity, which is opened with an intent that carries the reminder id and,
 * for alarm mode, a view type extra. Reminders are stored through the test base. Where a scheduled
 * alarm matters, they are also registered with ReminderManager, so the alarm list can be checked
 * after a delete, a snooze or a cancel. open() waits for the title text before any view is read,
 * because the title is filled in only after the reminder has loaded. Alarm-mode tests answer the
 * latest AlertDialog by its button and then wait for the stored status to change.
 */
package metu.mobi.aareminder.pro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import metu.mobi.aareminder.pro.AppTestBase;
import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.alarm.ReminderManager;
import metu.mobi.aareminder.pro.database.ReminderEntry;

/**
 * The detail screen of a reminder, and its alarm mode that the notification opens.
 */
public class ReminderDetailActivityTest extends AppTestBase {

    /** 2031-03-14 21:05. */
    private static Calendar at() {
        // set() leaves the milliseconds at their current value, so two calls can differ below the
        // second; the tests only compare text to the minute.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2031, Calendar.MARCH, 14, 21, 5, 0);
        return calendar;
    }

    /** Stores a reminder with an alarm set as the app sets it. */
    private ReminderEntry storeWithAlarm(String title, int repeat, int status) {
        // Priority 1, the given repeat and status, and the fixed time; the entry's id comes from
        // the insert.
        ReminderEntry entry = store(title, "Bring the card", 1, repeat, status, at().getTimeInMillis());
        // Registers the alarm under the entry's id, which later shows up as the request code of
        // the alarm's PendingIntent.
        new ReminderManager().setReminder(entry.getId(), at(), title, entry.getBody(), repeat, status);
        return entry;
    }

    /**
     * Holds the most recently opened screen, so a test can pause and resume it.
     */
    private ActivityController<ReminderDetailActivity> controller;

    /** Opens the detail of the reminder, in alarm mode for view type 1, once it has loaded. */
    private Activity open(ReminderEntry entry, int viewType) {
        Intent intent = new Intent(app, ReminderDetailActivity.class).putExtra("extraReminderId", entry.getId());
        // A view type of 0 leaves the extra out, which gives the plain detail view; any other
        // value is passed through.
        if (viewType != 0) {
            intent.putExtra("extraReminderViewTypeId", viewType);
        }
        // visible() attaches the window, so clicks and dialogs work as on a device.
        controller = Robolectric.buildActivity(ReminderDetailActivity.class, intent).setup().visible();
        Activity activity = controller.get();
        waitFor(() -> text(activity, R.id.title_txt).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(int button) {
        // Clicks a button of the newest dialog; idle() then lets the work its handler posted run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void detailShowsSharesAndDeletes() {
        // Repeat code 11 is expected to be shown as "Daily"; status 1 with an alarm set.
        ReminderEntry entry = storeWithAlarm("Dentist", 11, 1);
        Activity activity = open(entry, 0);
        assertEquals("Dentist", text(activity, R.id.title_txt));
        assertEquals("Bring the card", text(activity, R.id.body_txt));
        assertEquals("Daily", text(activity, R.id.mRepeatInterval_txt));
        // Default format is month-day-year, two spaces, then 24-hour time.
        assertEquals("03-14-2031  21:05", text(activity, R.id.reminder_date_time_txt));

        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, the body and the formatted time, one per line.
        assertEquals("Dentist\nBring the card\n03-14-2031  21:05", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.delete_button).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // The delete completes off the main thread, so the test waits for the row to disappear;
        // after that the alarm must be gone as well.
        waitFor(() -> load(entry.getId()) == null);
        assertTrue(alarms().isEmpty());
        assertTrue(activity.isFinishing());
    }

    /** The date and time formats of the settings. */
    @Test
    public void detailFormatsDateAndTimeBySettings() {
        // date_format "3" gives year-month-day and time_format false gives 12-hour time; commit()
        // writes synchronously, so the next open reads these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("date_format", "3").putBoolean("time_format", false).commit();
        ReminderEntry entry = store("Dentist", "", 1, 0, 1, at().getTimeInMillis());
        assertEquals("2031-03-14  09:05 PM", text(open(entry, 0), R.id.reminder_date_time_txt));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("date_format", "2").commit();
        // "2" gives day-month-year, which shows that the format is read again on each open.
        assertEquals("14-03-2031  09:05 PM", text(open(entry, 0), R.id.reminder_date_time_txt));
    }

    /**
     * The recording plays, also after the screen was left and shown again, and leaving a screen
     * with no recording is safe. The host's player fails on a call its state does not allow, as a
     * device's does.
     */
    @Test
    public void recordingPlaysAlsoAfterTheScreenReturns() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every player the screen creates; the ASSERT behaviour makes any call that the
        // player's state forbids fail the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        // Every source reports a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        String sound = "/sdcard/Reminder/Audios/1.mp3";
        ReminderEntry entry = new ReminderEntry("Call", "Mum", 1, 0, 1, at().getTimeInMillis(), null, sound, "", 0);
        // insertReminder returns the new row id as a long; it is copied into the entry so that
        // open() passes the right id.
        entry.setId((int) dao().insertReminder(entry));
        Activity activity = open(entry, 0);
        activity.findViewById(R.id.playPauseButton).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // After pause and resume, play must still start; the newest player is checked because the
        // screen may have made a new one.
        controller.pause().resume();
        activity.findViewById(R.id.playPauseButton).performClick();
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
        assertEquals(DataSource.toDataSource(sound), last.getDataSource());

        // A reminder without a recording, then a pause: under ASSERT, any invalid call on a player
        // would fail here.
        open(store("Plain", "", 1, 0, 1, at().getTimeInMillis()), 0);
        controller.pause();
    }

    /** Cancelling the delete confirmation keeps the row and its alarm. */
    @Test
    public void cancelledDeleteKeepsTheReminder() {
        ReminderEntry entry = storeWithAlarm("Dentist", 0, 1);
        Activity activity = open(entry, 0);
        activity.findViewById(R.id.delete_button).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        // Lets queued disk work finish, so a missing delete cannot just be a pending one.
        drainDiskIO();
        assertNotNull(load(entry.getId()));
        assertEquals(1, alarms().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void alarmModeSnoozesAnOffReminder() {
        // Status 0 (off) with no alarm set, so the only alarm afterwards is the snooze's.
        ReminderEntry entry = store("Call", "Mum", 1, 0, 0, at().getTimeInMillis());
        // from and to bracket the snooze: five minutes (300000 ms) after the clock just before the
        // screen opens and just after the click.
        long from = Calendar.getInstance().getTimeInMillis() + 5 * 60000;
        Activity activity = open(entry, 1);
        click(DialogInterface.BUTTON_NEGATIVE);
        long to = Calendar.getInstance().getTimeInMillis() + 5 * 60000;
        // Status 4 is the stored status after a snooze; the reminder's time moves to the snooze
        // time.
        waitFor(() -> load(entry.getId()).getAlarm_status() == 4);
        long stored = load(entry.getId()).getReminderDateAndTime();
        assertTrue(stored >= from && stored <= to);

        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(entry.getId(), shadowOf(alarm.operation).getRequestCode());
        // The alarm rings on the minute shown in the dialog.
        assertTrue(alarm.triggerAtTime > from - 60000 && alarm.triggerAtTime <= to);
        String shown = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(alarm.triggerAtTime));
        // The message is the title, a newline, then "Snooze until: " and the trigger as HH:mm in
        // the default locale.
        assertEquals("Call\nSnooze until: " + shown, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmModeCancelsARingingAlarm() {
        // Repeat code 9 with status 2 and a live alarm.
        ReminderEntry entry = storeWithAlarm("Pills", 9, 2);
        open(entry, 1);
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button cancels: status drops to 0, the alarm is removed and a toast
        // confirms.
        waitFor(() -> load(entry.getId()).getAlarm_status() == 0);
        assertTrue(alarms().isEmpty());
        assertEquals("Reminder alarm cancelled", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only alarm mode asks, and only for statuses 0, 2 and 3: status 3 is offered the cancel too.
     */
    @Test
    public void alarmModeAsksOnlyForItsStatuses() {
        // Status 1 in alarm mode and status 0 in plain mode both open without a dialog, so the
        // single null check covers both.
        open(store("On", "", 1, 0, 1, at().getTimeInMillis()), 1);
        open(store("Off", "", 1, 0, 0, at().getTimeInMillis()), 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Status 3 with repeat 9 in alarm mode gets the dialog titled "Cancel alarm".
        open(store("Repeating", "", 1, 9, 3, at().getTimeInMillis()), 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel alarm", shadowOf(dialog).getTitle());
    }
}
