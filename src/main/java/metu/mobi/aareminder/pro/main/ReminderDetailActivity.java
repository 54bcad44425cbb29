package metu.mobi.aareminder.pro.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.alarm.AlarmSoundService;
import metu.mobi.aareminder.pro.fragment.ReminderDetailFragment;

/**
 * Shows one reminder through ReminderDetailFragment, using the same container layout as the edit
 * screen.
 */
public class ReminderDetailActivity extends AppCompatActivity {

    // Extra for the reminder ID to be received in the intent
    public static final String EXTRA_REMINDER_ID = "extraReminderId";
    // Extra for the reminder view type ID to be received in the intent
    public static final String EXTRA_REMINDER_VIEW_TYPE_ID = "extraReminderViewTypeId";
    // Extra for the reminder ID to be received after rotation
    private static final String INSTANCE_REMINDER_ID = "instanceReminderId";
    // Constant for default reminder id to be used when not in update mode
    private static final int DEFAULT_REMINDER_ID = -1;
    // Constant for default reminder view type id to be used when not in update mode
    private static final int DEFAULT_REMINDER_VIEW_TYPE_ID = -1;

    // Fields for reminder ID
    private int mReminderId = DEFAULT_REMINDER_ID;
    private int mReminderViewTypeId = DEFAULT_REMINDER_VIEW_TYPE_ID;

    /**
     * Checks the savedInstanceState and the Intent extras,
     * then adds the detail fragment on first launch
     * @param savedInstanceState the saved instance stage
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder_edit);

        // stop the alarm service.
        Intent alarmServiceIntent = new Intent(this, AlarmSoundService.class);
        // Opening the detail screen silences the alarm sound; stopping a service that is not
        // running has no effect.
        stopService(alarmServiceIntent);

        if (savedInstanceState != null) {
            // A saved id takes precedence over the intent.
            mReminderId = savedInstanceState.getInt(INSTANCE_REMINDER_ID, DEFAULT_REMINDER_ID);
        }

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_REMINDER_ID)) {
            if (mReminderId == DEFAULT_REMINDER_ID) {
                mReminderId = intent.getIntExtra(EXTRA_REMINDER_ID, DEFAULT_REMINDER_ID);
            }
        }

        // The view type is not saved in the bundle; after recreation it is read from the intent
        // again because the field starts at the default.
        if (intent != null && intent.hasExtra(EXTRA_REMINDER_VIEW_TYPE_ID)) {
            if (mReminderViewTypeId == DEFAULT_REMINDER_VIEW_TYPE_ID) {
                mReminderViewTypeId = intent.getIntExtra(EXTRA_REMINDER_VIEW_TYPE_ID, DEFAULT_REMINDER_VIEW_TYPE_ID);
            }
        }

        ReminderDetailFragment reminderDetailFragment = ReminderDetailFragment.newInstance(mReminderId, mReminderViewTypeId);

        // If the activity has just launched, add the fragment
        if (savedInstanceState == null) {
            // Only on first launch; the fragment manager restores the existing fragment on
            // recreation.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, reminderDetailFragment, "addEditReminderFragment")
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(INSTANCE_REMINDER_ID, mReminderId);
        super.onSaveInstanceState(outState);
    }
}
