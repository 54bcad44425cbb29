/*
 * Receives a fired reminder alarm and copies its six extras into a new intent. It hands that
 * intent to ReminderService as queued work, then shows a toast with the title, the body and the
 * current time.
 */
package metu.mobi.aareminder.pro.alarm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import java.util.Date;

/**
 * Bundle brocastReceiver class for ReminderService.
 */
public class OnAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // These keys must match the ones ReminderManager puts on the alarm intent. A missing key
        // reads as 0 or null.
        long id = intent.getExtras().getLong("id");
        String title = intent.getExtras().getString("title");
        String body = intent.getExtras().getString("body");
        long remindercalendarDateAndTime = intent.getExtras().getLong("remindercalendarDateAndTime");
        int repeat_position = intent.getExtras().getInt("repeat_position");
        int alarm_status = intent.getExtras().getInt("alarm_status");

        Intent i = new Intent(context, ReminderService.class);
        i.putExtra("id", id);
        i.putExtra("title", title);
        i.putExtra("body", body);
        i.putExtra("remindercalendarDateAndTime", remindercalendarDateAndTime);
        i.putExtra("repeat_position", repeat_position);
        i.putExtra("alarm_status", alarm_status);

        // ReminderService calls completeWakefulIntent on this intent when its work ends.
        ReminderService.enqueueWork(context, i);

        Toast.makeText(context, title + "\n" + body + "\n" + new Date(System.currentTimeMillis()), Toast.LENGTH_LONG).show();
    }
}
