package metu.mobi.aareminder.pro.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.sql.Date;
import java.util.Calendar;

import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.database.AppDatabase;
import metu.mobi.aareminder.pro.fragment.AddEditReminderFragment;
import metu.mobi.aareminder.pro.main.ReminderDetailActivity;
import metu.mobi.aareminder.pro.main.ReminderMainActivity;
import metu.mobi.aareminder.pro.widget.ReminderWidgetProvider;

/**
 * A Job intent service entry point from OnAlarmReceiver class.
 */

public class ReminderService extends JobIntentService {

    /**
     * All reminders share this job id, so JobIntentService queues them and handles them one after
     * another.
     */
    private static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ReminderService.class, JOB_ID, work);
    }

    @Override
    protected final void onHandleWork(@NonNull Intent intent) {
        String CHANNEL_NAME = getResources().getString(R.string.notification_channel_name);
        String CHANNEL_DESCRIPTION = getResources().getString(R.string.notification_channel_description);
        String STOP_SOUND = getResources().getString(R.string.stop_sound_action);


        AppDatabase db = AppDatabase.getInstance(getApplicationContext());


        // These defaults apply when the intent has no extras: id 0, with null title and body.
        long id = 0;
        String title = null, body = null;
        long remindercalendarDateAndTime = 0;
        int repeat_position = 0, alarm_status = 0;

        //Creating a bundle to hold extra data from the intent
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            id = bundle.getLong("id");
            title = bundle.getString("title");
            body = bundle.getString("body");
            remindercalendarDateAndTime = bundle.getLong("remindercalendarDateAndTime");
            repeat_position = bundle.getInt("repeat_position");
            alarm_status = bundle.getInt("alarm_status");
        }

        // Request code 0 and an intent without extras, so every notification shares the same stop
        // PendingIntent.
        PendingIntent stopSoundIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmSoundServiceStop.class), 0);

        //Preferences for vibration and notification sound
        final SharedPreferences vibrationPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean vibration_status = vibrationPreferences.getBoolean("vibration_status", false);//false is default value

        // "Silence" is both the default and a marker. Below O it selects the default notification
        // sound instead of a parsed URI.
        String notifier_sound_path = vibrationPreferences.getString("notifier_sound", "Silence");
        Uri uri = Uri.parse(notifier_sound_path);


        NotificationManager notifMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //PRIMARY Channel Notification id
        String CHANNEL_ID = "primary_channel";

        //Android O(or Oreo, v26), if your targetSdkVersion is 26 or higher,
        //The class NotificationCompat.Builder constructor will need to get Context and a String.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //When Oreo runs foreground service,
            //It exectues startForegroundService(intent) and then later it has to call
            //a startForeground(). Or an ANR exception pops up
            NotificationChannel notificationChannel = notifMgr != null ? notifMgr.getNotificationChannel(CHANNEL_ID) : null;

            // A channel's vibration and light settings are fixed once it exists. So the vibration
            // preference is applied only when the channel is first created, and later changes do
            // not reach it.
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                notificationChannel.setDescription(CHANNEL_DESCRIPTION);
                //Set whether notification should be visible on lock screen or not.
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setLightColor(Color.GREEN);
                if (vibration_status) {
                    notificationChannel.enableVibration(true);
                    // The values are durations in ms that alternate off and on, starting with a
                    // 100 ms delay.
                    long[] vibrationPattern = {100, 200, 300, 400, 500, 400, 300, 200, 400}; //JUST as we did for notification
                    notificationChannel.setVibrationPattern(vibrationPattern);
                } else {
                    notificationChannel.enableVibration(false);
                    // All-zero durations, so nothing vibrates.
                    long[] mutedIt = new long[]{0L, 0L, 0L, 0L};
                    notificationChannel.setVibrationPattern(mutedIt);//JUST as we did for notification
                }

                if (notifMgr != null)
                    notifMgr.createNotificationChannel(notificationChannel);
            }

            Intent alarmSoundServiceIntent = new Intent(getApplicationContext(), AlarmSoundService.class);
            startForegroundService(alarmSoundServiceIntent);
        }
        // From O on, the channel id selects the settings above. Below O it is ignored.
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        notifBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // Priority matters only below O. From O on, the channel importance decides.
        notifBuilder.setPriority(Notification.PRIORITY_HIGH);//PRIORITY HIGH on OS under O

        PendingIntent pendingIntentPlus;
        /* Tapping the notification opens the reminder details above the main activity. */
        Intent intentCall = new Intent(this, ReminderMainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(ReminderMainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intentCall);

        Intent intentPlus = new Intent(this, ReminderDetailActivity.class);
        intentPlus.putExtra("extraReminderId", (int) id);
        intentPlus.putExtra("extraReminderViewTypeId", 1);
        stackBuilder.addNextIntent(intentPlus);

        // The request code is the reminder id, so each notification opens its own reminder.
        pendingIntentPlus = stackBuilder.getPendingIntent((int) id, PendingIntent.FLAG_UPDATE_CURRENT);
        notifBuilder.setContentIntent(pendingIntentPlus);

        long[] notif_vibrate_pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
        long[] mute_vibrate_pattern = {0L, 0L, 0L, 0L};
        //If the app's target SDK is 26 or higher, notification sound will be neglected


        notifBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_alarm_clock));
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText(body);

        notifBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));    //expandable notif text
        notifBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
        notifBuilder.setAutoCancel(true);
        notifBuilder.setWhen(System.currentTimeMillis());
        //LED indication for background reminder alarm
        notifBuilder.setLights(Color.WHITE, 1500, 1500); //ARGB color, ON MS, OFF MS


        //From O on, a stop action ends AlarmSoundService; below O, sound and vibration are set on the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only from O on is AlarmSoundService started, so only then does the notification need
            // a stop action.
            notifBuilder.addAction(R.drawable.ic_stop, STOP_SOUND, stopSoundIntent);
        } else {
            if (notifier_sound_path.equals("Silence"))
                notifBuilder.setDefaults(Notification.DEFAULT_SOUND);
            else
                notifBuilder.setSound(uri);
            if (vibration_status)
                notifBuilder.setVibrate(notif_vibrate_pattern);
            else
                notifBuilder.setVibrate(mute_vibrate_pattern);
        }

        // The notification id is the reminder id, so a reminder that fires again replaces its own
        // earlier notification.
        if (notifMgr != null)
            notifMgr.notify((int) id, notifBuilder.build());

        // For status 2, AlarmManager keeps repeating the alarm itself. Only the stored date is
        // advanced by whole intervals until it is not before now.
        if ((alarm_status == 1) || (alarm_status == 4)) {
            // After firing, a one-time alarm status is set OFF
            db.reminderDao().updateReminder_AlarmStatus((int) id, 0);

        } else if (alarm_status == 2) {
            // For example, a daily reminder due at 09:00 that runs at 09:00:05 is stored as 09:00
            // the next day.
            Calendar calendarNotIncl = Calendar.getInstance();
            long currentTimeMilis = calendarNotIncl.getTimeInMillis();
            int repeatInMills = AddEditReminderFragment.convertPosToMillis(repeat_position);

            while (remindercalendarDateAndTime < currentTimeMilis)
                remindercalendarDateAndTime = remindercalendarDateAndTime + repeatInMills;

            //Now updating reminder schedule to its next repeat date
            db.reminderDao().updateReminder_DateTime((int) id, remindercalendarDateAndTime);
        }


        /*
         * Now repeating reminder action part for MONTHLY (14) and YEARLY (15) reminders.
         */
        if (repeat_position == 14) { // rmndr currentRepeat Interval is "MONTHLY"
            //Setting calendar time to the reminder schedule date, i.e.
            //the remindercalendarDateAndTime will be used
            Calendar cal = Calendar.getInstance();
            // Monthly and yearly reminders are set as single alarms, so each firing must schedule
            // the next one here.
            cal.setTime(new Date(remindercalendarDateAndTime));

            //Moves a monthly repeatable alarm one month ahead,
            //at the same day of a month, the same hour and minute
            int rmndrAlrmMonth = cal.get(Calendar.MONTH);
            if (rmndrAlrmMonth == 12) {
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
                rmndrAlrmMonth = 1;
            } else
                rmndrAlrmMonth = rmndrAlrmMonth + 1;

            //add() keeps the day within the new month: January 31 moves to February 28 (29 in a
            //leap year), where set() would run on into March
            cal.add(Calendar.MONTH, rmndrAlrmMonth - cal.get(Calendar.MONTH));
            //Updating DB with the next repeating date
            remindercalendarDateAndTime = cal.getTimeInMillis();

            // Written before scheduling, so the database and the alarm hold the same date.
            db.reminderDao().updateReminder_DateTime((int) id, remindercalendarDateAndTime);

            ReminderManager reminderManager = new ReminderManager();
            reminderManager.setReminder(id, cal, title, body, repeat_position, alarm_status);
        } else if (repeat_position == 15) { // rmndr currentRepeat Interval is "YEARLY"
            //Setting calendar time to the reminder schedule date, i.e.
            //the remindercalendarDateAndTime will be used
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(remindercalendarDateAndTime));

            //Moves a yearly repeatable alarm one year ahead,
            //at the same month and the same date

            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
            // set() does not clamp the day, so February 29 becomes March 1 in a non-leap year.
            remindercalendarDateAndTime = cal.getTimeInMillis();
            db.reminderDao().updateReminder_DateTime((int) id, remindercalendarDateAndTime);

            ReminderManager reminderManager = new ReminderManager();
            reminderManager.setReminder(id, cal, title, body, repeat_position, alarm_status);
        }

        // refresh the widget.
        ReminderWidgetProvider.sendRefreshBroadcast(getApplicationContext());

        OnAlarmReceiver.completeWakefulIntent(intent);
    }

}
