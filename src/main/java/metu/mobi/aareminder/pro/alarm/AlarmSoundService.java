package metu.mobi.aareminder.pro.alarm;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;

import metu.mobi.aareminder.pro.R;

/**
 * Plays the alarm sound from Android O on, in the foreground, until AlarmSoundServiceStop or the
 * detail screen stops it.
 */
public class AlarmSoundService extends Service {
    private static final String TAG = "AlarmSoundService";
    /**
     * Reminder notifications use the reminder id, so this one keeps clear of them.
     */
    private static final int NOTIFICATION_ID = Integer.MAX_VALUE;

    private MediaPlayer mMediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService must call startForeground at once. The
        // channel is the one ReminderService creates.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "primary_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.alarm_sound_playing))
                .build());

        // "Silence" plays nothing; the channel's own notification sound still sounds.
        String notifier_sound_path = PreferenceManager.getDefaultSharedPreferences(this).getString("notifier_sound", "Silence");
        if (mMediaPlayer == null && !notifier_sound_path.equals("Silence")) {
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
                mMediaPlayer.setDataSource(this, Uri.parse(notifier_sound_path));
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException e) {
                Log.e(TAG, "Alarm sound could not be played", e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        stopForeground(true);
        super.onDestroy();
    }
}
