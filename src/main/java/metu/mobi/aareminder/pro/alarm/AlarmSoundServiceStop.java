/*
 * Ends the alarm sound: any broadcast this receiver gets stops AlarmSoundService.
 */
package metu.mobi.aareminder.pro.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bundle brocastReceiver class for StopAction.
 */
public class AlarmSoundServiceStop extends BroadcastReceiver {
    public AlarmSoundServiceStop() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is reached from the notification's stop action, which is added from Android O on.
        context.stopService(new Intent(context, AlarmSoundService.class));
    }
}
