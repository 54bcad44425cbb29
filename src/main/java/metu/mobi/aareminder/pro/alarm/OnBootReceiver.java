package metu.mobi.aareminder.pro.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import metu.mobi.aareminder.pro.common.ApplicationContextProvider;
import metu.mobi.aareminder.pro.database.AppDatabase;
import metu.mobi.aareminder.pro.database.ReminderEntry;
import metu.mobi.aareminder.pro.fragment.AddEditReminderFragment;

/**
 * BroadcastReceiver that sets the reminders again after rebooting your Android device.
 */
public class OnBootReceiver extends BroadcastReceiver {
    private static final String TAG = "ReminderBootReceive";

    /**
     * AlarmManager alarms do not survive a reboot, so every stored reminder is read back and
     * scheduled again here. Passed dates are first moved forward and written back to the database.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Context mContext = ApplicationContextProvider.getContext();
        // This one Calendar is reused for every reminder, and each branch sets its time before
        // scheduling. Only the monthly and yearly catch-up branches replace it with a new
        // instance.
        Calendar cal = Calendar.getInstance();
        // "Now" is taken once, before the loop, so every reminder is compared against the same
        // instant.
        long currentTimeMilis = cal.getTimeInMillis();
        long id;
        String title;
        String body;
        int repeat_interval;
        int alarm_status;
        long reminderCalDateAndTime;

        AppDatabase db = AppDatabase.getInstance(mContext);
        List<ReminderEntry> reminderArray = db.reminderDao().loadReminders();

        for (int c = 0; c < reminderArray.size(); c++) {
            id = reminderArray.get(c).getId();
            title = reminderArray.get(c).getTitle();
            body = reminderArray.get(c).getBody();
            repeat_interval = reminderArray.get(c).getRepeat_interval();
            alarm_status = reminderArray.get(c).getAlarm_status();
            reminderCalDateAndTime = reminderArray.get(c).getReminderDateAndTime();

            //Reminder repeatInterval meaning conversion.
            int repeatInMills = AddEditReminderFragment.convertPosToMillis(repeat_interval);

            // Statuses 1 and 4 are one-time alarms. They are set again only while still ahead;
            // otherwise they are switched off (0).
            if ((alarm_status == 1) || (alarm_status == 4)) {    //Checks if a reminder should be displayed
                if (reminderCalDateAndTime > currentTimeMilis) {   //Checks if a reminder date hasn't passed
                    //Setting calendar time to the reminder schedule date
                    cal.setTime(new Date(reminderCalDateAndTime));

                    // This sets one exact-time alarm keyed by the reminder id, so it replaces any
                    // pending alarm with the same id.
                    new ReminderManager().setReminder(id, cal, title, body, repeat_interval, alarm_status);
                    Log.d(TAG, "Normal reminder is set. " + title);
                } else {
                    //A passed one-time reminder only gets its alarm status switched off.
                    db.reminderDao().updateReminder_AlarmStatus((int) id, 0);
                }
            } else if (alarm_status == 2) {    // rmndr's status is "ON"
                // Status 2 is a fixed-interval repeat. A future date is scheduled as it stands,
                // and the alarm repeats every repeatInMills.
                if (reminderCalDateAndTime > currentTimeMilis) {
                    //Setting calendar time to the reminder schedule date
                    cal.setTime(new Date(reminderCalDateAndTime));

                    //In repeat reminder, alarmStatus remains, even when the date has passed.
                    ReminderManager reminderManager = new ReminderManager();
                    reminderManager.setRepeating_Reminder(id, cal, title, body, repeatInMills, repeat_interval, alarm_status);
                    Log.d(TAG, "Repeatable reminder is set. : " + title + ", repeating millis: " + repeatInMills);
                } else {
                    //Advances a repeatable reminder by its repeat interval
                    //until there is a Next Repeat Interval Date in the future
                    while (reminderCalDateAndTime < currentTimeMilis)
                        reminderCalDateAndTime = reminderCalDateAndTime + repeatInMills;
                    //Setting calendar time to the reminder schedule date, repeatable
                    cal.setTime(new Date(reminderCalDateAndTime));
                    //Updating DB reminder schedule date
                    db.reminderDao().updateReminder_DateTime((int) id, reminderCalDateAndTime);

                    // The loop stopped at the first step not before now, and the database already
                    // holds that date. For example, with a daily interval of 86,400,000 ms, a
                    // reminder due yesterday at 08:00 and a boot today at 10:00 moves to 08:00
                    // tomorrow.
                    ReminderManager reminderManager = new ReminderManager();
                    reminderManager.setRepeating_Reminder(id, cal, title, body, repeatInMills, repeat_interval, alarm_status);
                    Log.d(TAG, "Passed repeatable reminder is set.: " + title + ", repeating millis: " + repeatInMills);
                }
            }

            //Monthly (14) and yearly (15) reminders are set again here while their status (3) is on;
            //one switched off, or snoozed and cleared above, stays off.
            if (alarm_status == 3 && repeat_interval == 14) { // rmndr's repeating day is "MONTHLY"
                if (reminderCalDateAndTime > currentTimeMilis) {
                    //Setting calendar time to the reminder schedule date, i.e.
                    //the remindercalendarDateAndTime will be used
                    cal.setTime(new Date(reminderCalDateAndTime));
                    ReminderManager reminderManager = new ReminderManager();
                    reminderManager.setReminder(id, cal, title, body, repeat_interval, alarm_status);
                    Log.d(TAG, "Montly repeatable reminder is set. " + title);
                } else {
                    //Repeats a monthly repeatable alarm every month at the same day of a month,
                    //the same hour and minute until there is a Next Repeat Interval Date in the future
                    cal = Calendar.getInstance();
                    // Steps one calendar month per pass, keeping the day and time of day, until
                    // the date is no longer before now.
                    while (reminderCalDateAndTime < currentTimeMilis) {
                        cal.setTime(new java.sql.Date(reminderCalDateAndTime));
                        // MONTH is zero-based, so 0 (January) + 1 gives 1 (February). add() keeps
                        // the day within that month: January 31 becomes February 28 (29 in a leap
                        // year), and later steps start from there.
                        int rmndrAlrmMonth = cal.get(Calendar.MONTH) + 1;
                        if (rmndrAlrmMonth == 13) {
                            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
                            rmndrAlrmMonth = 1;
                            cal.set(Calendar.MONTH, rmndrAlrmMonth);
                        } else {
                            //add() rolls a month past December into the next year
                            cal.add(Calendar.MONTH, 1);
                        }
                        reminderCalDateAndTime = cal.getTimeInMillis();
                    }
                    // Stores the advanced date so that the next firing or the next boot starts
                    // from it.
                    db.reminderDao().updateReminder_DateTime((int) id, reminderCalDateAndTime);

                    ReminderManager reminderManager = new ReminderManager();
                    // Here cal holds the date computed by the last loop pass, so that is the alarm
                    // time.
                    reminderManager.setReminder(id, cal, title, body, repeat_interval, alarm_status);
                }
            } else if (alarm_status == 3 && repeat_interval == 15) { // rmndr's repeating day is "YEARLY"
                if (reminderCalDateAndTime > currentTimeMilis) {
                    //Setting calendar time to the reminder schedule date, i.e.
                    //the remindercalendarDateAndTime will be used
                    cal.setTime(new Date(reminderCalDateAndTime));
                    //In repeat reminder, alarmStatus remains, even when the date has passed.
                    ReminderManager reminderManager = new ReminderManager();
                    reminderManager.setReminder(id, cal, title, body, repeat_interval, alarm_status);
                    Log.d(TAG, "Yearly repeatable reminder is set. " + title);
                } else {
                    //Repeats a yearly repeatable alarm every year at the same month and
                    //the same date until there is a Next Repeat Interval Date in the future
                    cal = Calendar.getInstance();
                    // Adds one calendar year per pass. Because set() does not clamp the day,
                    // February 29 becomes March 1 in a non-leap year.
                    while (reminderCalDateAndTime < currentTimeMilis) {
                        cal.setTime(new java.sql.Date(reminderCalDateAndTime));
                        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
                        reminderCalDateAndTime = cal.getTimeInMillis();
                    }
                    // Written before the alarm is set, as in the monthly branch.
                    db.reminderDao().updateReminder_DateTime((int) id, reminderCalDateAndTime);

                    ReminderManager reminderManager = new ReminderManager();
                    reminderManager.setReminder(id, cal, title, body, repeat_interval, alarm_status);
                }
            }
        }
    }
}
