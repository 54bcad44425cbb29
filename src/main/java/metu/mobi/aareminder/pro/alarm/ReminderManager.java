/*
 * Schedules and cancels reminder alarms through AlarmManager, using one PendingIntent per reminder
 * with the reminder id as its request code. Each set call fills the shared OnAlarmReceiver intent
 * with the reminder's extras and wraps it with FLAG_UPDATE_CURRENT. So a later call for the same
 * id replaces both the earlier alarm and its extras. Ids must fit in an int.
 */
package metu.mobi.aareminder.pro.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import metu.mobi.aareminder.pro.common.ApplicationContextProvider;

/**
 * Sets, repeats and cancels reminder alarms through the AlarmManager.
 */
public class ReminderManager {
    /**
     * Narrows the id to an int request code. It throws IllegalArgumentException rather than
     * letting a large id wrap onto another reminder's code.
     */
    private static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    private PendingIntent alarmIntent;

    private final Context mContext = ApplicationContextProvider.getContext();
    private final AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    private final Intent intent = new Intent(mContext, OnAlarmReceiver.class);

    public void cancelTimeAlarm(long id) {
        int alarm_id = safeLongToInt(id);
        // PendingIntents match by component and request code, not by extras, so this finds the
        // alarm that was set for this id.
        alarmIntent = PendingIntent.getBroadcast(mContext, alarm_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmMgr != null)
            alarmMgr.cancel(alarmIntent);
    }

    public void setReminder(long id, Calendar calDateTime, String title, String body, int repeat_position, int alarm_status) {
        int alarm_id = safeLongToInt(id);
        long remindercalendarDateAndTime = calDateTime.getTimeInMillis();

        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("remindercalendarDateAndTime", remindercalendarDateAndTime);
        intent.putExtra("repeat_position", repeat_position);
        intent.putExtra("alarm_status", alarm_status);

        alarmIntent = PendingIntent.getBroadcast(mContext, alarm_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Sets a one-shot RTC_WAKEUP alarm at the wall-clock time. Monthly and yearly reminders
        // are set again this way after each firing.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, remindercalendarDateAndTime, alarmIntent);
    }

    public void setRepeating_Reminder(long id, Calendar calDateTime, String title, String body, long millsInterval, int repeat_position, int alarm_status) {
        int alarm_id = safeLongToInt(id);
        long remindercalendarDateAndTime = calDateTime.getTimeInMillis();

        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("remindercalendarDateAndTime", remindercalendarDateAndTime);
        intent.putExtra("repeat_position", repeat_position);
        intent.putExtra("alarm_status", alarm_status);

        alarmIntent = PendingIntent.getBroadcast(mContext, alarm_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Fires every millsInterval milliseconds from the first time. The extras keep that first
        // time, and ReminderService moves the stored date forward.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, remindercalendarDateAndTime, millsInterval, alarmIntent);
    }
}
