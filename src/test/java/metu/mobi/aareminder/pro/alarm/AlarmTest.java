/*
 * Robolectric tests that set reminders' alarms through ReminderManager and fire them by sending
 * each scheduled PendingIntent. The work the receivers enqueue is caught by JobHost and run
 * through ReminderService by hand. They check the notification, the alarm sound service, and where
 * each reminder's stored time and next alarm move to. Boot tests send ACTION_BOOT_COMPLETED and
 * check that future alarms are set again, passed repeating ones are caught up, and passed
 * one-shots are turned off. JobHost.WORK is static and shared by all instances, and only
 * fireAlarms drains it. The player field is filled only by the create listener that startSound
 * installs.
 */
package metu.mobi.aareminder.pro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import metu.mobi.aareminder.pro.AppTestBase;
import metu.mobi.aareminder.pro.database.ReminderEntry;
import metu.mobi.aareminder.pro.fragment.AddEditReminderFragment;
import metu.mobi.aareminder.pro.main.ReminderDetailActivity;
import metu.mobi.aareminder.pro.widget.ReminderWidgetProvider;

/**
 * Jobs 9, 10 and 12: an alarm fires, its sound is stopped, and a boot sets the alarms again.
 */
@Config(shadows = AlarmTest.JobHost.class)
public class AlarmTest extends AppTestBase {

    /**
     * The host's JobScheduler; it also keeps the work JobIntentService enqueues, to run it as the
     * system would.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Holds the intent of each enqueued work item in enqueue order. It is static so it
         * outlives any one shadow instance, and fireAlarms empties it after running it.
         */
        static final List<Intent> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // Recorded before delegating, so the normal shadow bookkeeping of the job still
            // happens.
            WORK.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }

    /**
     * Saved as the notifier_sound preference by setSound, which also registers media info for it
     * so the shadow player can take it as a data source.
     */
    private static final Uri SOUND = Uri.parse("content://media/external/audio/media/7");
    /**
     * Stays null unless AlarmSoundService creates a MediaPlayer after startSound installs the
     * listener; the silence test relies on that.
     */
    private MediaPlayer player;

    /**
     * Sets the reminder's alarm as the add form does: one-shot for 0, 14, 15, else repeating.
     */
    private void schedule(ReminderEntry e) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(e.getReminderDateAndTime());
        // Position 6 gives 10 minutes, or 600000 ms, so it takes the repeating branch; positions
        // 0, 14 and 15 give 0 and take the one-shot branch.
        int every = AddEditReminderFragment.convertPosToMillis(e.getRepeat_interval());
        if (every == 0) {
            new ReminderManager().setReminder(e.getId(), at, e.getTitle(), e.getBody(), e.getRepeat_interval(), e.getAlarm_status());
        } else {
            new ReminderManager().setRepeating_Reminder(e.getId(), at, e.getTitle(), e.getBody(), every, e.getRepeat_interval(), e.getAlarm_status());
        }
    }

    /**
     * Sends every scheduled alarm as AlarmManager would, then runs the enqueued work through
     * ReminderService as JobScheduler would.
     */
    private void fireAlarms() throws Exception {
        // Iterates a copy because the receivers set alarms again while the loop runs; the monthly
        // and yearly reminders get their next alarm during this call.
        for (ScheduledAlarm alarm : new ArrayList<>(alarms())) {
            alarm.operation.send();
        }
        // Lets the broadcast receivers run, so they enqueue their work through JobHost before the
        // queue is read.
        idle();
        // A created service whose onHandleWork is called directly for each queued intent, in the
        // order the system would hand them over.
        ReminderService service = Robolectric.buildService(ReminderService.class).create().get();
        for (Intent work : JobHost.WORK) {
            service.onHandleWork(work);
        }
        // Without this, a later fireAlarms would handle the same work a second time.
        JobHost.WORK.clear();
        // Runs whatever the handled work posted to the main looper, such as starting the sound
        // service.
        idle();
    }

    /**
     * Starts the service ReminderService asked for, as Android would.
     */
    private ServiceController<AlarmSoundService> startSound() {
        // Consumes the next started service, so a second call needs a second start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmSoundService.class.getName(), started.getComponent().getClassName());
        // Must be installed before create and startCommand, or the player the service makes would
        // not be captured.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
        return Robolectric.buildService(AlarmSoundService.class, started).create().startCommand(0, 1);
    }

    private void setSound() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notifier_sound", SOUND.toString()).commit();
        // Gives the shadow a 1000 ms duration and no preparation delay for this source, so it can
        // be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOUND), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private ScheduledAlarm alarmOf(int id) {
        for (ScheduledAlarm alarm : alarms()) {
            // Alarms are matched by request code, which equals the reminder id for every alarm
            // these tests look up; the first match is returned, or null if none.
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Shifts one field from now, then sets day 10, which every month has, so no month-end clamping
     * happens. For example, from the 25th of a month, day10(MONTH, 1) gives the 10th of the next
     * month at the current time of day.
     */
    private static Calendar day10(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        c.set(Calendar.DAY_OF_MONTH, 10);
        return c;
    }

    private void boot() {
        // Goes through the app's boot receiver; the idle lets it finish its catch-up and
        // rescheduling before asserting.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    @Test
    public void firedAlarmNotifiesPlaysAndMovesTheReminderOn() throws Exception {
        setSound();
        long now = System.currentTimeMillis();
        Calendar due = day10(Calendar.MONTH, 1);
        ReminderEntry once = store("Dentist", "at 9", 1, 0, 1, now);
        // Repeat position 6, which is every 10 minutes, with status 2 and due 25 minutes ago.
        ReminderEntry every = store("Water", "drink", 2, 6, 2, now - 1500000);
        ReminderEntry monthly = store("Rent", "pay", 1, 14, 3, due.getTimeInMillis());
        ReminderEntry yearly = store("Ann", "birthday", 1, 15, 3, due.getTimeInMillis());
        for (ReminderEntry e : new ReminderEntry[]{once, every, monthly, yearly}) {
            schedule(e);
        }
        fireAlarms();

        Notification n = notification(once.getId());
        assertEquals("Dentist", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("at 9", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Stop sound", n.actions[0].title.toString());
        // The tap intent may hold a stack of intents; the last one is the screen that opens.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        Intent detail = tap[tap.length - 1];
        assertEquals(ReminderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(once.getId(), detail.getIntExtra("extraReminderId", -1));
        assertEquals(1, detail.getIntExtra("extraReminderViewTypeId", -1));
        // The firing also sends an explicit broadcast to the widget provider.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(ReminderWidgetProvider.class.getName())));

        ServiceController<AlarmSoundService> sound = startSound();
        assertNotNull(shadowOf(sound.get()).getLastForegroundNotification());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(app, SOUND), shadowOf(player).getDataSource());

        // Status 1 drops to 0 once a one-shot reminder has fired.
        assertEquals(0, load(once.getId()).getAlarm_status());
        // Due 25 minutes ago with 10-minute steps: -25 + 10 + 10 + 10 = +5 minutes, the first step
        // past now, so 300000 ms ahead.
        assertEquals(now + 300000, load(every.getId()).getReminderDateAndTime());
        Calendar next = (Calendar) due.clone();
        next.add(Calendar.MONTH, 1);
        // The monthly reminder moves one calendar month on, and its new alarm is set for that same
        // time.
        assertEquals(next.getTimeInMillis(), load(monthly.getId()).getReminderDateAndTime());
        assertEquals(next.getTimeInMillis(), alarmOf(monthly.getId()).triggerAtTime);
        next = (Calendar) due.clone();
        next.add(Calendar.YEAR, 1);
        assertEquals(next.getTimeInMillis(), load(yearly.getId()).getReminderDateAndTime());
        assertEquals(next.getTimeInMillis(), alarmOf(yearly.getId()).triggerAtTime);
    }

    /**
     * A monthly step into a shorter month stays in it, when the alarm fires and when a boot
     * catches up.
     */
    @Test
    public void monthlyStepKeepsTheDayWithinAShorterMonth() throws Exception {
        Calendar due = Calendar.getInstance();
        // January 31 plus one month has no 31st; in 2030 (not a leap year) the step lands on
        // February 28.
        due.set(2030, Calendar.JANUARY, 31, 9, 0, 0);
        ReminderEntry fired = store("Rent", "pay", 1, 14, 3, due.getTimeInMillis());
        schedule(fired);
        fireAlarms();
        // The same Calendar is reused so its milliseconds match the stored time exactly.
        due.set(2030, Calendar.FEBRUARY, 28, 9, 0, 0);
        assertEquals(due.getTimeInMillis(), load(fired.getId()).getReminderDateAndTime());
        assertEquals(due.getTimeInMillis(), alarmOf(fired.getId()).triggerAtTime);

        Calendar passed = lastJanuary31();
        ReminderEntry bills = store("Bills", "", 1, 14, 3, passed.getTimeInMillis());
        // The stored time is already passed at boot, so boot must step it forward itself.
        boot();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(load(bills.getId()).getReminderDateAndTime());
        assertEquals(lastOfFebruary(passed), next.get(Calendar.DAY_OF_MONTH));
        assertEquals(next.getTimeInMillis(), alarmOf(bills.getId()).triggerAtTime);
    }

    @Test
    public void silenceStartsTheSoundServiceButPlaysNothing() throws Exception {
        schedule(store("Dentist", "at 9", 1, 0, 1, System.currentTimeMillis()));
        fireAlarms();
        ServiceController<AlarmSoundService> sound = startSound();
        assertNotNull(shadowOf(sound.get()).getLastForegroundNotification());
        // With no sound preference set, the service still goes to the foreground but never creates
        // a player.
        assertNull(player);
    }

    @Test
    public void stopActionStopsTheAlarmSound() throws Exception {
        setSound();
        ReminderEntry once = store("Dentist", "at 9", 1, 0, 1, System.currentTimeMillis());
        schedule(once);
        fireAlarms();
        ServiceController<AlarmSoundService> sound = startSound();

        // The first action is the Stop sound action; sending its intent must stop
        // AlarmSoundService.
        notification(once.getId()).actions[0].actionIntent.send();
        idle();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(AlarmSoundService.class.getName(), stopped.getComponent().getClassName());
        // Android destroys the stopped service.
        sound.destroy();
        // END means the player was released when the service was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(sound.get()).isForegroundStopped());
    }

    @Test
    public void bootSetsFutureAlarmsAndCatchesUpPassedOnes() {
        long now = System.currentTimeMillis();
        // Two months back, on day 10.
        Calendar month = day10(Calendar.MONTH, -2);
        // One month back and, after the next line, a year earlier than that.
        Calendar year = day10(Calendar.MONTH, -1);
        year.add(Calendar.YEAR, -1);
        ReminderEntry ahead = store("Ahead", "", 1, 0, 1, now + 3600000);
        // A one-shot reminder with status 4 that passed an hour ago; boot must turn it off and set
        // no alarm.
        ReminderEntry passed = store("Passed", "", 1, 0, 4, now - 3600000);
        ReminderEntry every = store("Every", "", 1, 6, 2, now - 1500000);
        ReminderEntry monthly = store("Rent", "", 1, 14, 3, month.getTimeInMillis());
        ReminderEntry yearly = store("Ann", "", 1, 15, 3, year.getTimeInMillis());
        boot();

        assertEquals(now + 3600000, alarmOf(ahead.getId()).triggerAtTime);
        assertEquals(0, load(passed.getId()).getAlarm_status());
        assertNull(alarmOf(passed.getId()));
        assertEquals(now + 300000, load(every.getId()).getReminderDateAndTime());
        assertEquals(now + 300000, alarmOf(every.getId()).triggerAtTime);
        // The repeating alarm keeps the 10-minute interval of position 6.
        assertEquals(600000, alarmOf(every.getId()).interval);
        month.setTimeInMillis(load(monthly.getId()).getReminderDateAndTime());
        // After catching up, the monthly time must lie within the next 31 days and keep day 10.
        assertTrue(month.getTimeInMillis() >= now && month.getTimeInMillis() < now + 31L * 86400000);
        assertEquals(10, month.get(Calendar.DAY_OF_MONTH));
        assertEquals(month.getTimeInMillis(), alarmOf(monthly.getId()).triggerAtTime);
        // From a year and a month ago, one yearly step is still a month in the past; two steps
        // give 11 months ahead.
        year.add(Calendar.YEAR, 2);
        assertEquals(year.getTimeInMillis(), load(yearly.getId()).getReminderDateAndTime());
        assertEquals(year.getTimeInMillis(), alarmOf(yearly.getId()).triggerAtTime);
    }

    @Test
    public void bootKeepsFutureRepeatsAsTheyAreAndSkipsOffReminders() {
        long now = System.currentTimeMillis();
        // Position 11 is 1440 minutes, so the alarm repeats every 86400000 ms.
        ReminderEntry every = store("Every", "", 1, 11, 2, now + 3600000);
        ReminderEntry monthly = store("Rent", "", 1, 14, 3, now + 7200000);
        ReminderEntry yearly = store("Ann", "", 1, 15, 3, now + 10800000);
        // Status 0 marks a reminder that is off; boot sets no alarm and leaves its stored time as
        // it is.
        ReminderEntry off = store("Off", "", 1, 0, 0, now - 3600000);
        ReminderEntry offMonthly = store("Off monthly", "", 1, 14, 0, now + 3600000);
        // A passed yearly reminder with status 4 is turned off rather than stepped a year on.
        ReminderEntry snoozedYearly = store("Snoozed yearly", "", 1, 15, 4, now - 3600000);
        boot();

        assertEquals(now + 3600000, alarmOf(every.getId()).triggerAtTime);
        assertEquals(86400000, alarmOf(every.getId()).interval);
        assertEquals(now + 7200000, alarmOf(monthly.getId()).triggerAtTime);
        assertEquals(now + 10800000, alarmOf(yearly.getId()).triggerAtTime);
        assertEquals(now + 7200000, load(monthly.getId()).getReminderDateAndTime());
        assertNull(alarmOf(off.getId()));
        assertEquals(now - 3600000, load(off.getId()).getReminderDateAndTime());
        assertNull(alarmOf(offMonthly.getId()));
        assertEquals(0, load(snoozedYearly.getId()).getAlarm_status());
        assertNull(alarmOf(snoozedYearly.getId()));
    }
}
