package metu.mobi.aareminder.pro.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.alarm.ReminderManager;
import metu.mobi.aareminder.pro.database.AppDatabase;
import metu.mobi.aareminder.pro.database.ReminderEntry;
import metu.mobi.aareminder.pro.main.AddReminderActivity;
import metu.mobi.aareminder.pro.main.AddReminderViewModel;
import metu.mobi.aareminder.pro.main.AddReminderViewModelFactory;
import metu.mobi.aareminder.pro.main.AppExecutors;
import metu.mobi.aareminder.pro.widget.ReminderWidgetProvider;

/**
 * The Detail Fragment shows the details of a reminder
 * in a large card view.
 */


public class ReminderDetailFragment extends Fragment {


    public static final String DEFAULT_FRAGMENT_TAG = "addEditReminderFragment";

    private static final String REMINDER_DATE_AND_TIME = "reminderDateAndTime";

    private static final String EXTRA_REMINDER_ID = "extraReminderId";
    private static final String INSTANCE_REMINDER_ID = "instanceReminderId";

    // ViewType
    // 1 => snooze alarm mode
    private static final String EXTRA_REMINDER_VIEW_TYPE_ID = "extraReminderViewTypeId";


    // Constants to store the format of the date and time, if one is chosen in Settings
    private static final String DATE_FORMAT_ONE = "MM-dd-yyyy";
    private static final String DATE_FORMAT_TWO = "dd-MM-yyyy";
    private static final String DATE_FORMAT_THREE = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "hh:mm a";
    private static final String TIME_FORMAT_Military = "HH:mm";

    private static final int DEFAULT_REMINDER_ID = -1;
    private static final int DEFAULT_REMINDER_VIEW_TYPE_ID = -1;
    private ImageView mBackdropImage;
    private int mReminderId = DEFAULT_REMINDER_ID;
    private int mReminderViewTypeId = DEFAULT_REMINDER_VIEW_TYPE_ID;
    private Context mContext;
    private TextView mTitleText;
    private TextView mBodyText;
    private CardView view_audiocapture_layout;
    private TextView mRepeatIntervalText;
    private String[] repeat_string_array;
    private TextView mDateTimeText;
    private String mTitle;
    private String mBody;
    private String mDateTime;
    private SeekBar progressSeekBar;
    private ToggleButton playPauseButton;
    // Media Player
    private MediaPlayer mediaPlayer;
    private Handler handler;
    // Int to hold snooze duration
    private int snooze_duration;
    // Calender to store snooze time
    private Calendar mCalendar;
    /*
        * A SeekBar.OnSeekBarChangeListener implementation that controls the
        * SeekBar in relation to the progress of the MediaPlayer
        */

    private final SeekBar.OnSeekBarChangeListener progressChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {

                    // setProgress from the updater also triggers this callback. Seeking only on
                    // user drags keeps playback from being re-seeked on every tick.
                    if (fromUser) {
                        mediaPlayer.seekTo(seekBar.getProgress());
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            };
    // Define a View
    private View v;
    // Define a new Toolbar
    private CollapsingToolbarLayout collapsingToolbarLayout;
    // Create boolean for User Time Format Preference
    private boolean mTimeFormat;
    private String mDateFormat;
    private AppDatabase mDb;

    // Create a reminder for the Room Database (global) so it can be used to delete
    // in the deleteReminder method (it's needed because actions within the room database
    // that delete things have to happen in a new thread)

    private ReminderEntry reminderforDelete;

    /**
     * Cancel Reminder Alarm.
     */

    private void cancelReminder() {
        new ReminderManager().cancelTimeAlarm(mReminderId);

        Toast.makeText(mContext,
                getResources().getString(R.string.alarm_status_info),
                Toast.LENGTH_LONG).show();
    }

    // Declare an alertDialog
    private AlertDialog alert;

    private void deleteReminder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.confirmTitle);
        builder.setMessage(R.string.confirmMessage);
        builder.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The alarm is cancelled by id before the row is removed. Deleting the row alone
                // would leave a scheduled alarm behind.
                cancelReminder();
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // reminderforDelete is the entry delivered to the observer, so deletion
                        // needs the reminder to have loaded first.
                        mDb.reminderDao().deleteReminder(reminderforDelete);
                        ReminderWidgetProvider.sendRefreshBroadcast(mContext);
                        getActivity().finish();
                    }
                });
            }
        });

        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });
        alert = builder.create();
        alert.show();
    }

    private void initViews() {
        mTitleText = v.findViewById(R.id.title_txt);
        mBodyText = v.findViewById(R.id.body_txt);
        mDateTimeText = v.findViewById(R.id.reminder_date_time_txt);
        mRepeatIntervalText = v.findViewById(R.id.mRepeatInterval_txt);
        mBackdropImage = v.findViewById(R.id.backdrop);
        view_audiocapture_layout = v.findViewById(R.id.view_audiocapture_layout);

        // Audio playback controls
        handler = new Handler();
        progressSeekBar = v.findViewById(R.id.progressSeekBar);
        progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);
        playPauseButton = v.findViewById(R.id.playPauseButton);
        playPauseButton.setOnCheckedChangeListener(playPauseButtonListener);

        // Attach an OnClickListener to the FAB that launches a delete method
        FloatingActionButton deleteButton = v.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReminder();
            }
        });

        FloatingActionButton editButton = v.findViewById(R.id.edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch AddReminderActivity adding the ReminderId as an extra in the intent
                // This relates to the FAB (floatingActionButton - edit - for Detail mode)
                Intent addReminderIntent = new Intent(getActivity(), AddReminderActivity.class);
                addReminderIntent.putExtra(EXTRA_REMINDER_ID, mReminderId);
                startActivity(addReminderIntent);
                // Finishing here means Back from the editor does not return to this detail screen.
                getActivity().finish();

            }
        });

        // Attach an OnClickListener to the FAB that launches a share chooser

        FloatingActionButton shareButton = v.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share the reminder's text

                String reminderText = mTitle + "\n" + mBody + "\n" + mDateTime;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT, reminderText);
                sendIntent.setType("text/plain");
                // Try to invoke the intent.
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.reminder_send_to)));
            }
        });


    }

    /**
     * Pass DEFAULT_REMINDER_VIEW_TYPE_ID for ordinary detail mode. A value of 1 enables the snooze
     * alarm dialogs.
     */
    public static ReminderDetailFragment newInstance(int reminderId, int ReminderViewTypeId) {

        ReminderDetailFragment fragment = new ReminderDetailFragment();
        // Supply parameter input
        Bundle args = new Bundle();
        args.putInt(EXTRA_REMINDER_ID, reminderId);
        args.putInt(EXTRA_REMINDER_VIEW_TYPE_ID, ReminderViewTypeId);
        fragment.setArguments(args);
        return fragment;

    }

    private void populateUI(final ReminderEntry reminder) {

        if (reminder == null) {
            return;
        }

        mTitle = reminder.getTitle();
        mBody = reminder.getBody();

        mTitleText.setText(mTitle);
        mBodyText.setText(mBody);

        int mInterval = reminder.getRepeat_interval();
        // repeat_interval is used directly as an index into the repeat_intervals array, so it must
        // lie within that array's bounds.
        String mRepeatIntervalString = repeat_string_array[mInterval];

        mRepeatIntervalText.setText(mRepeatIntervalString);

        // Load the image if the reminder has a photo
        RequestCreator creator;

        // A null or empty path loads the default drawable. That same drawable is the placeholder
        // and error image, so a missing file shows it too.
        if (reminder.getPhoto_path() != null && reminder.getPhoto_path().length() > 0) {

            File imageFile = new File(reminder.getPhoto_path());

            creator = Picasso.get().load(imageFile).
                    placeholder(R.drawable.ic_reminder_6).
                    error(R.drawable.ic_reminder_6);
        } else {
            creator = Picasso.get().load(R.drawable.ic_reminder_6);
        }

        creator.into(mBackdropImage);

        // Calculate the date and time of the reminder
        Calendar reminderCalendar = Calendar.getInstance();
        // This value is unboxed for the Date constructor, so a null date throws here.
        Long mReminderDateAndTime = reminder.getReminderDateAndTime();
        reminderCalendar.setTime(new Date(mReminderDateAndTime));

        // Get Calendar Time to setText for Time TextView
        String mReminderTime;

        // true is the default and selects 24-hour HH:mm, where hours run 0 to 23, so midnight
        // shows as 00:00. Otherwise hh:mm a gives 12-hour time, for example 09:05 PM.
        if (mTimeFormat) {
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_Military, Locale.getDefault());
            mReminderTime = sdf.format(reminderCalendar.getTime());
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
            mReminderTime = sdf.format(reminderCalendar.getTime());
        }

        SimpleDateFormat sdf;
        // Based on user "Date Format Preference" setting appropriate format is applied
        switch (mDateFormat) {
            case "1":
                sdf = new SimpleDateFormat(DATE_FORMAT_ONE, Locale.getDefault());
                break;
            case "2":
                sdf = new SimpleDateFormat(DATE_FORMAT_TWO, Locale.getDefault());
                break;
            case "3":
                sdf = new SimpleDateFormat(DATE_FORMAT_THREE, Locale.getDefault());
                break;
            default:
                sdf = new SimpleDateFormat(DATE_FORMAT_ONE, Locale.getDefault());
                break;
        }
        String mReminderDate = sdf.format(reminderCalendar.getTime());

        // Date and time are joined by two spaces, for example 05-31-2024  14:30.
        mDateTime = mReminderDate + "  " + mReminderTime;

        mDateTimeText.setText(mDateTime);

        // Recorded Sound
        final String recorded_sound_path = reminder.getRecorded_sound_path();
        if (recorded_sound_path != null && recorded_sound_path.length() > 0) {
            // Set the card layout view to visible in case it is invisible
            view_audiocapture_layout.setVisibility(View.VISIBLE);
            try {
                // reset returns the player to its idle state, the only state in which
                // setDataSource is allowed. prepare must finish before getDuration is valid.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(recorded_sound_path);
                mediaPlayer.prepare();

                // The SeekBar range is the duration in milliseconds. Progress values are therefore
                // playback positions that seekTo and getCurrentPosition use without conversion.
                progressSeekBar.setMax(mediaPlayer.getDuration());
                progressSeekBar.setProgress(0);

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // Unchecking the toggle runs the pause branch of its listener. Seeking to
                        // 0 lets the next press replay from the start.
                        playPauseButton.setChecked(false);
                        mp.seekTo(0);
                    }
                });


            } catch (Exception e) {
                // No playback without a prepared player; onResume prepares one that was not made
                // yet.
                view_audiocapture_layout.setVisibility(View.GONE);
            }
        }

        int alarm_status;

        alarm_status = reminder.getAlarm_status();
        // Only in snooze alarm mode does the alarm status open a dialog. Status 0 offers snooze,
        // delete or edit. Statuses 2 and 3 ask to cancel the alarm. Any other status shows
        // nothing.
        if (mReminderViewTypeId == 1) {
            switch (alarm_status) {
                case 0:
                    final long snoozetime;
                    Calendar current_date = Calendar.getInstance();
                    //Set Calendar For Snooze Time
                    mCalendar = Calendar.getInstance();
                    // The product is computed in int milliseconds: 5 minutes gives 300000, added
                    // to the current time. Durations above 35791 minutes would wrap before the
                    // addition.
                    snoozetime = current_date.getTimeInMillis() + snooze_duration * 60000;
                    mCalendar.setTime(new Date(snoozetime));
                    // Seconds are dropped so the alarm fires on the minute shown in the dialog,
                    // which has no seconds field. The stored snoozetime keeps its seconds.
                    mCalendar.set(Calendar.SECOND, 0);

                    String mSnoozeTime;

                    if (mTimeFormat) {
                        SimpleDateFormat sdf2 = new SimpleDateFormat(TIME_FORMAT_Military, Locale.getDefault());
                        mSnoozeTime = sdf2.format(mCalendar.getTime());
                    } else {
                        SimpleDateFormat sdf2 = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
                        mSnoozeTime = sdf2.format(mCalendar.getTime());
                    }

                    String mSnooze = getResources().getString(R.string.snooze_time);
                    String snoozeString = reminder.getTitle() + "\n" + mSnooze + ": " + mSnoozeTime;
                    AlertDialog.Builder builderThree = new AlertDialog.Builder(mContext);
                    builderThree.setTitle(R.string.snooze_question);
                    builderThree.setMessage(snoozeString);
                    builderThree.setIcon(R.drawable.ic_alarm_clock);
                    builderThree.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Delete opens the confirmation dialog and closes this one, so removal
                            // still needs a second confirmation.
                            deleteReminder();
                            dialog.cancel();
                        }
                    });

                    builderThree.setNegativeButton(R.string.snooze_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Snooze functionality has to happen in a new thread for the Room Database
                            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The row is updated off the main thread, while the alarm
                                    // below is scheduled right away for the same snoozetime.
                                    mDb.reminderDao().updateReminder_DateTime_AlarmStatus(mReminderId, snoozetime, 4);
                                    // Update the widget - the reminder's alarm status has changed so the status
                                    // displayed in the widget needs to be changed
                                    ReminderWidgetProvider.sendRefreshBroadcast(mContext);
                                }
                            });
                            new ReminderManager().setReminder(mReminderId, mCalendar, reminder.getTitle(), reminder.getBody(), reminder.getRepeat_interval(), 4);
                            getActivity().finish();
                        }
                    });

                    builderThree.setNeutralButton(R.string.edit_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Launch AddReminderActivity adding the ReminderId as an extra in the intent
                            Intent addReminderIntent = new Intent(getActivity(), AddReminderActivity.class);
                            addReminderIntent.putExtra(EXTRA_REMINDER_ID, mReminderId);
                            startActivity(addReminderIntent);
                            getActivity().finish();
                        }
                    });

                    alert_three = builderThree.create();
                    alert_three.show();

                    break;

                case 2:
                case 3:
                    AlertDialog.Builder builderTwo = new AlertDialog.Builder(mContext);
                    builderTwo.setTitle(R.string.confirm_Title);
                    builderTwo.setMessage(R.string.confirm_Message);
                    builderTwo.setIcon(R.drawable.ic_alarm_clock);
                    builderTwo.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The alarm is cancelled and the status reset to 0, so the reminder
                            // stays stored but no longer fires.
                            cancelReminder();
                            // Reset the alarm status in a background thread
                            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Update Alarm Status on a background thread
                                    mDb.reminderDao().updateReminder_AlarmStatus(mReminderId, 0);
                                }
                            });
                            ReminderWidgetProvider.sendRefreshBroadcast(mContext);
                        }
                    });
                    builderTwo.setNegativeButton(R.string.no_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alert_two = builderTwo.create();
                    alert_two.show();
                    break;

            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mContext is the host activity, so it is only valid while the fragment is attached.
        mContext = getActivity();
        mDb = AppDatabase.getInstance(mContext);

        if (savedInstanceState != null) {
            //This is where we recover the state when there has been a screen rotation / change of layout mode
            mReminderId = savedInstanceState.getInt(INSTANCE_REMINDER_ID, DEFAULT_REMINDER_ID);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {

            // An id restored from saved state takes precedence over the argument, so only a fresh
            // fragment reads it from the arguments.
            if (mReminderId == DEFAULT_REMINDER_ID) {
                mReminderId = getArguments().getInt(EXTRA_REMINDER_ID, DEFAULT_REMINDER_ID);
            }

            // Use a factory to pass the extra into the ViewModel (and as a result into the database query method)
            AddReminderViewModelFactory factory = new AddReminderViewModelFactory(mDb, mReminderId);

            // Use ViewModelProviders to construct AddReminderViewModel
            final AddReminderViewModel viewModel
                    = ViewModelProviders.of((FragmentActivity) getActivity(), factory).get(AddReminderViewModel.class);

            viewModel.getReminder().observe((LifecycleOwner) getActivity(), new Observer<ReminderEntry>() {
                @Override
                public void onChanged(@Nullable ReminderEntry reminder) {
                    // The observer removes itself on the first value, so populateUI and its
                    // dialogs run only once. Later database writes, such as the snooze update, do
                    // not redraw the screen or reopen a dialog.
                    viewModel.getReminder().removeObserver(this);
                    populateUI(reminder);
                    reminderforDelete = reminder;
                }
            });

            if (mReminderViewTypeId == DEFAULT_REMINDER_VIEW_TYPE_ID) {

                mReminderViewTypeId = getArguments().getInt(EXTRA_REMINDER_VIEW_TYPE_ID, DEFAULT_REMINDER_VIEW_TYPE_ID);
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_reminder_detail, container, false);
        // Find the toolbar view inside the activity layout
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // Set click listener for up button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigate back using activity's onBackPressed method
                getActivity().onBackPressed();
            }
        });

        int slideTransitionDuration = getResources().getInteger(R.integer.detail_desc_slide_duration);
        // On API 21 or higher the details slide in from the bottom
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slideTransition = new Slide(Gravity.BOTTOM);
            slideTransition.addTarget(R.id.reminder_details);
            slideTransition.setInterpolator(AnimationUtils.loadInterpolator(getActivity(),
                    android.R.interpolator.linear_out_slow_in));
            slideTransition.setDuration(slideTransitionDuration);
            // The transition is set on the host activity's window, so it applies to that
            // activity's entry.
            getActivity().getWindow().setEnterTransition(slideTransition);
        }

        // Set title as collapsing toolbar text
        collapsingToolbarLayout = v.findViewById(R.id.collapsing_toolbar);
        // Set the Collapsing Toolbar state
        AppBarLayout appBarLayout = v.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean expanded = true;
            int totalScrollRange = -1;
            private final String mTitle = getString(R.string.reminder_detail_activity_name);

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read once on the first callback and then reused.
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset equals minus the scroll range only when the bar is fully collapsed.
                // The title shows then and is blanked otherwise. The flag keeps every scroll step
                // from resetting the title.
                if (totalScrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(mTitle);
                    expanded = true;
                } else if (expanded) {
                    collapsingToolbarLayout.setTitle(" ");
                    expanded = false;
                }
            }
        });

        // Get the user's preferences from the default shared preference manager
        SharedPreferences alarmManagerSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        mTimeFormat = alarmManagerSharedPreferences.getBoolean("time_format", true);
        mDateFormat = alarmManagerSharedPreferences.getString("date_format", "");
        String mSnoozeTime = alarmManagerSharedPreferences.getString("snooze_duration", "5");
        // The preference is read as a string of minutes. A non-numeric value throws
        // NumberFormatException here.
        snooze_duration = Integer.parseInt(mSnoozeTime);


        // Get the array for the repeat intervals
        repeat_string_array = getResources().getStringArray(R.array.repeat_intervals);

        // Setup the views for the detail Fragment
        initViews();

        return v;

    }

    @Override
    public void onPause() {

        if (mediaPlayer != null) {
            // Pending updater callbacks are removed before release, so none runs against a
            // released or null player.
            handler.removeCallbacks(updater);
            // The toggle goes back to play, which pauses running playback, as the next player
            // starts from the beginning. stop would fail on a player that never played.
            playPauseButton.setChecked(false);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Dialogs are dismissed when the fragment pauses so none outlives the activity window.
        if (alert != null) {
            //to prevent memory leak
            alert.dismiss();
        }
        if (alert_two != null) {
            //to prevent memory leak
            alert_two.dismiss();
        }
        if (alert_three != null) {
            //to prevent memory leak
            alert_three.dismiss();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new player is created on every resume to pair with the release in onPause. Once the
        // reminder has loaded, populateUI has prepared only the first one, so a later player is
        // given the recording here.
        mediaPlayer = new MediaPlayer();
        String recorded_sound_path = reminderforDelete == null ? null : reminderforDelete.getRecorded_sound_path();
        if (recorded_sound_path != null && recorded_sound_path.length() > 0) {
            try {
                mediaPlayer.setDataSource(recorded_sound_path);
                mediaPlayer.prepare();
                view_audiocapture_layout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                view_audiocapture_layout.setVisibility(View.GONE);
            }
        }
    }

    // Keeps the SeekBar in step with playback while the MediaPlayer is playing
    private final Runnable updater = new Runnable() {
        public void run() {
            // The loop reschedules itself every 100 ms only while playing, so a pause or
            // completion ends it without an explicit removal.
            if (mediaPlayer.isPlaying()) {
                progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, 100); // continue Runnable
            }
        }
    };

    // for playPauseButton
    private final ToggleButton.OnCheckedChangeListener playPauseButtonListener =
            new ToggleButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton toggleButton,
                                             boolean isChecked) {

                    if (isChecked) {
                        mediaPlayer.start();
                        // Running the updater once right away updates the bar immediately and
                        // starts the 100 ms loop.
                        updater.run();

                    } else {
                        mediaPlayer.pause();
                    }
                }
            };
    private AlertDialog alert_two;
    private AlertDialog alert_three;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The id is saved under its own key so that a recreated fragment restores it in onCreate
        // ahead of the arguments.
        outState.putInt(INSTANCE_REMINDER_ID, mReminderId);
        super.onSaveInstanceState(outState);
    }
}
