package metu.mobi.aareminder.pro.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.fragment.AddEditReminderFragment;

/**
 * Hosts AddEditReminderFragment for one reminder; an id of -1 means no existing reminder is being
 * edited.
 */
public class AddReminderActivity extends AppCompatActivity {
    // Extra for the reminder ID to be received in the intent
    private static final String EXTRA_REMINDER_ID = "extraReminderId";
    // Extra for the reminder ID to be received after rotation
    private static final String INSTANCE_REMINDER_ID = "instanceReminderId";
    // Constant for default reminder id to be used when not in update mode
    private static final int DEFAULT_REMINDER_ID = -1;

    // Fields for reminder ID
    private int mReminderId = DEFAULT_REMINDER_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder_edit);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A saved id takes precedence over the intent, so it survives rotation.
        if (savedInstanceState != null) {
            mReminderId = savedInstanceState.getInt(INSTANCE_REMINDER_ID, DEFAULT_REMINDER_ID);
        }

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_REMINDER_ID)) {
            // The intent extra is used only while no saved id has been restored.
            if (mReminderId == DEFAULT_REMINDER_ID) {
                mReminderId = intent.getIntExtra(EXTRA_REMINDER_ID, DEFAULT_REMINDER_ID);
            }
        }

        AddEditReminderFragment addEditReminderFragment = AddEditReminderFragment.newInstance(mReminderId);

        // If the activity has just launched, add the fragment
        if (savedInstanceState == null) {
            // Only on first launch; on recreation the fragment manager restores the earlier
            // fragment, so adding again would stack a second copy.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, addEditReminderFragment, "addEditReminderFragment")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Goes to the parent activity declared in the manifest, then still falls through
                // to super.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so the id is in the bundle the next onCreate receives.
        outState.putInt(INSTANCE_REMINDER_ID, mReminderId);
        super.onSaveInstanceState(outState);
    }
}
