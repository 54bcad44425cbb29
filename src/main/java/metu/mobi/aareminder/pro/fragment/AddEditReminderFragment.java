/*
 * Runs the screen that creates or edits a reminder. It gathers a title, body, priority, repeat
 * choice, date and time, an optional photo path and an optional voice recording, then stores the
 * entry and schedules its alarm. onCreate sets up the calendar and database and, when the
 * arguments carry an id, a one-shot observer that fills the form through populateUI; onCreateView
 * inflates the layout, reads preferences and wires the controls in initViews. Date and time
 * pickers all write into the shared Calendar reminderDateAndTime, which onSaveButtonClicked reads
 * when it inserts or updates on the disk executor, schedules through ReminderManager, refreshes
 * the widget and closes the activity. Recording and playback share mRecorder, mPlayer and two
 * Handler loops, one for the elapsed-time label and one for the seek bar.
 */
package metu.mobi.aareminder.pro.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.alarm.ReminderManager;
import metu.mobi.aareminder.pro.database.AppDatabase;
import metu.mobi.aareminder.pro.database.ReminderEntry;
import metu.mobi.aareminder.pro.main.AddReminderViewModel;
import metu.mobi.aareminder.pro.main.AddReminderViewModelFactory;
import metu.mobi.aareminder.pro.main.AppExecutors;
import metu.mobi.aareminder.pro.photo.PhotoActivity;
import metu.mobi.aareminder.pro.photo.PhotoViewerActivity;
import metu.mobi.aareminder.pro.widget.ReminderWidgetProvider;

/**
 * Implements the library picker listeners so the library-styled date and time dialogs report back
 * through onDateSet and onTimeSet; the platform dialogs use their own inline listeners that write
 * the same Calendar fields.
 */
public class AddEditReminderFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Keeps the spinner index and its interval in step: the index later picks the alarm type in
     * onSaveButtonClicked and the scheduling call in setTimeAlarm, while repeat_interval is the
     * period handed to the repeating call.
     */
    class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            spinner_position = pos;
            repeat_interval = convertPosToMillis(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    public static final String ALARM_STATUS = "alarm_status";
    public static final String BODY = "body";

    public static final String CALENDAR_DATE_TIME = "remindercalendarDateAndTime";
    /**
     * Priority values stored in the entry; getPriorityFromViews and setPriorityInViews map them to
     * and from the three radio buttons.
     */
    private static final int PRIORITY_HIGH = 1;
    private static final int PRIORITY_MEDIUM = 2;
    private static final int PRIORITY_LOW = 3;
    /**
     * Twelve-hour pattern with an AM/PM marker, used when the 24-hour preference is off.
     */
    private static final String TIME_FORMAT = "hh:mm a";

    private static final String TIME_FORMAT_Military = "HH:mm";
    public static final String ID = "id";

    public static final String TITLE = "title";
    /**
     * Argument key under which newInstance passes the reminder id for onCreate to read.
     */
    private static final String EXTRA_REMINDER_ID = "extraReminderId";

    public static final String REPEAT_POSITION = "repeat_position";
    /**
     * Request code for the photo screen; its result returns the chosen path under the returnkey
     * extra.
     */
    private static final int REQUEST_CODE = 10;
    /**
     * Request code shared by checkAndRequestPermissions and onRequestPermissionsResult, which
     * matches on it.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Two distinct codes let onActivityResult tell whether dictated text goes into the title
     * (1234) or the body (67).
     */
    private static final int REQUEST_CODE_SPEECH_RECOG = 1234;      //Constant for speech recognition results
    private static final int REQUEST_CODE_SPEECH_INPUT = 67;    //Constant for speech recognition results

    /**
     * Maps a repeat-spinner position to an interval in milliseconds. Position 9 gives 3600000, one
     * hour, and position 13 gives 1209600000, fourteen days, which still fits below the int
     * maximum of 2147483647. Positions 0, 14 and 15 return 0.
     */
    public static int convertPosToMillis(int position) {
        switch (position) {
            case 0:
            case 14:
            case 15:
                return 0;
            case 1:
                return 60000;
            case 2:
                return 120000;
            case 3:
                return 180000;
            case 4:
                return 240000;
            case 5:
                return 300000;
            case 6:
                return 600000;
            case 7:
                return 900000;
            case 8:
                return 1800000;
            case 9:
                return 3600000;
            case 10:
                return 7200000;
            case 11:
                return 86400000;
            case 12:
                return 604800000;
            case 13:
                return 1209600000;
        }
        // Positions outside 0 to 15 also return 0.
        return 0;
    }

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String INSTANCE_REMINDER_ID = "instanceReminderId";
    private static final String REMINDER_DATE_AND_TIME = "reminderDateAndTime";
    private static final String INSTANCE_PHOTO_PATH = "instancePhotoPath";
    private static final String INSTANCE_SOUND_PATH = "instanceSoundPath";
    /**
     * Marks a new reminder; any other value means the form edits the row with that id.
     */
    private static final int DEFAULT_REMINDER_ID = -1;
    public static final String DEFAULT_FRAGMENT_TAG = "addEditReminderFragment";
    /**
     * Index last reported by the spinner listener; onSaveButtonClicked and setTimeAlarm both
     * branch on it.
     */
    private int spinner_position = 0;


    /**
     * Date patterns chosen in updateDateButton by the date-format preference: value 2 puts the day
     * first, 3 the year first, and 1 or any other value the month first.
     */
    private static final String DATE_FORMAT_ONE = "MM-dd-yyyy";
    private static final String DATE_FORMAT_TWO = "dd-MM-yyyy";
    private static final String DATE_FORMAT_THREE = "yyyy-MM-dd";
    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * Period for the repeating alarm, taken from convertPosToMillis; read only in the repeating
     * branch of setTimeAlarm.
     */
    private int repeat_interval;
    /**
     * Row id filled on the disk thread, from the insert for a new reminder or from mReminderId
     * when editing, and used at once to schedule the alarm.
     */
    private long mInserted_ID;
    private Context mContext;
    private Button mDateButton;
    private Button mTimeButton;
    private EditText mTitleText;
    private EditText mBodyText;

    private Spinner mRepeatIntervalSpinner;
    /**
     * Holds the chosen date and time; pickers write into it, the two buttons format it, and its
     * millisecond value is stored on save.
     */
    private Calendar reminderDateAndTime;
    private View rootView;
    /**
     * Theme preferences read at click time: 1 opens the library dialog, 2 the holo-light platform
     * dialog, and any other value the default platform dialog.
     */
    private String mDateTheme;
    private String mTimeTheme;
    private TextView record_voice_timer;
    private Button mRecordButton;
    private Button mStopButton;
    private Button mDeleteButton;
    /**
     * True shows 24-hour time on the time button and in every time picker.
     */
    private boolean mtimeformat;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private String recorded_sound_path = null;
    /**
     * Date-format preference value that updateDateButton switches on; it must be set before that
     * method runs.
     */
    private String mdateformat;
    /**
     * Tracks whether the play icon shows pause; the play click, the completion listener and
     * stopPlaying all change it.
     */
    private boolean isPlaying = false;
    private ImageView imageViewPlay;
    private SeekBar seekBar;
    /**
     * Runs the updater loop that moves the seek bar during playback.
     */
    private Handler mHandler;
    private LinearLayout linearLayoutPlay;

    /**
     * Runs updateTimerThread, which refreshes the recording-time label.
     */
    private final Handler customHandler = new Handler();

    /**
     * startTime is the uptime when the current take began, timeInMilliseconds that take's length
     * so far, and timeSwapBuff the sum of earlier takes; the label shows the total, so 65000 ms in
     * all reads 01:05.
     */
    private long startTime = 0L;
    private long timeInMilliseconds = 0L;
    private long timeSwapBuff = 0L;
    /**
     * Photo path returned by the photo screen; passed to both photo screens and saved with the
     * entry.
     */
    private String resultPhotoPath;
    /**
     * DEFAULT_REMINDER_ID for a new reminder, otherwise the row being edited; saved state is
     * consulted before the arguments.
     */
    private int mReminderId = DEFAULT_REMINDER_ID;
    private AppDatabase mDb;
    private void addListenerOnSpinnerItemSelection() {
        mRepeatIntervalSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
    }

    /**
     * Cancels the alarm already scheduled for the reminder being edited so the update can schedule
     * a fresh one; it runs on the disk thread just before the row is overwritten.
     */
    private void cancelReminder(){
        ReminderManager mReminderManager = new ReminderManager();
        mReminderManager.cancelTimeAlarm(mReminderId);
    }

    /**
     * Returns true only when recording audio and writing external storage are both granted.
     * Otherwise it requests just the missing ones and returns false, and recording then starts
     * from onRequestPermissionsResult once both are granted.
     */
    private boolean checkAndRequestPermissions() {
        int permissionRecordAudio = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        int permissionWriteExternal = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();


        if (permissionRecordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permissionWriteExternal != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // From API 23 the fragment requests directly; older versions go through the compat
            // helper, and both report to onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            else
                FragmentCompat.requestPermissions(AddEditReminderFragment.this, listPermissionsNeeded.
                        toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Reads the checked radio button into a priority; with nothing checked or an unknown id the
     * result stays PRIORITY_HIGH.
     */
    private int getPriorityFromViews() {
        RadioGroup serviceTypeRadioGroup = rootView.findViewById(R.id.radioGroup);
        int priority = PRIORITY_HIGH;
        switch (serviceTypeRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radButton1:
                priority = PRIORITY_HIGH;
                break;
            case R.id.radButton2:
                priority = PRIORITY_MEDIUM;
                break;
            case R.id.radButton3:
                priority = PRIORITY_LOW;
                break;
        }
        return priority;
    }

    /**
     * Finds the views and attaches their listeners. It runs after setupSharedPreferences because
     * the date and time click handlers switch on the theme strings loaded there, and a switch on a
     * null string would throw.
     */
    private void initViews() {
        mTitleText = rootView.findViewById(R.id.title);
        mBodyText = rootView.findViewById(R.id.body);
        record_voice_timer = rootView.findViewById(R.id.record_voice_timer);
        mDateButton = rootView.findViewById(R.id.reminder_date);
        mDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Theme 1 opens the library dialog, which reports to this fragment's onDateSet;
                // the other branches build a platform dialog whose inline listener writes the same
                // year, month and day fields.
                switch (mDateTheme) {
                    case "1":
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                                AddEditReminderFragment.this,
                                reminderDateAndTime.get(Calendar.YEAR),
                                reminderDateAndTime.get(Calendar.MONTH),
                                reminderDateAndTime.get(Calendar.DAY_OF_MONTH)
                        );
                        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1);
                        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                        break;
                    case "2":
                        android.app.DatePickerDialog.OnDateSetListener dateSetListener_one_Dot_zero = new android.app.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                reminderDateAndTime.set(Calendar.YEAR, year);
                                reminderDateAndTime.set(Calendar.MONTH, month);
                                reminderDateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                updateDateButton();
                            }
                        };
                        // Holo-light variant of the platform dialog, opened at the date currently
                        // held in the calendar.
                        android.app.DatePickerDialog mDatePickerDialog = new android.app.DatePickerDialog(getActivity(), android.app.DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener_one_Dot_zero,
                                reminderDateAndTime.get(Calendar.YEAR),
                                reminderDateAndTime.get(Calendar.MONTH),
                                reminderDateAndTime.get(Calendar.DAY_OF_MONTH)
                        );
                        mDatePickerDialog.show();
                        break;
                    default:
                        android.app.DatePickerDialog.OnDateSetListener dateSetListener_two_Dot_zero = new android.app.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                reminderDateAndTime.set(Calendar.YEAR, year);
                                reminderDateAndTime.set(Calendar.MONTH, month);
                                reminderDateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                updateDateButton();
                            }
                        };
                        // Default-themed platform dialog for any theme value other than 1 or 2.
                        android.app.DatePickerDialog mDatePickerDialog_Nougat = new android.app.DatePickerDialog(getActivity(), dateSetListener_two_Dot_zero,
                                reminderDateAndTime.get(Calendar.YEAR),
                                reminderDateAndTime.get(Calendar.MONTH),
                                reminderDateAndTime.get(Calendar.DAY_OF_MONTH)
                        );
                        mDatePickerDialog_Nougat.show();
                        break;
                }
            }
        });
        mTimeButton = rootView.findViewById(R.id.reminder_time);
        mTimeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same three-way choice as the date button; mtimeformat decides whether each
                // picker shows 24-hour time.
                switch (mTimeTheme) {
                    case "1":
                        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                                AddEditReminderFragment.this,
                                reminderDateAndTime.get(Calendar.HOUR_OF_DAY),
                                reminderDateAndTime.get(Calendar.MINUTE),
                                mtimeformat
                        );
                        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_1);
                        timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
                        break;
                    case "2":
                        android.app.TimePickerDialog.OnTimeSetListener timeSetListener_one_Dot_zero = new android.app.TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                reminderDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                reminderDateAndTime.set(Calendar.MINUTE, minute);
                                // Seconds are zeroed so the stored time lands exactly on the
                                // chosen minute.
                                reminderDateAndTime.set(Calendar.SECOND, 0);
                                updateTimeButton();
                            }
                        };
                        android.app.TimePickerDialog customTimePickerDialog = new android.app.TimePickerDialog(getActivity(), android.app.TimePickerDialog.THEME_HOLO_LIGHT, timeSetListener_one_Dot_zero,
                                reminderDateAndTime.get(Calendar.HOUR_OF_DAY),
                                reminderDateAndTime.get(Calendar.MINUTE),
                                mtimeformat
                        );
                        customTimePickerDialog.show();
                        break;
                    default:
                        android.app.TimePickerDialog.OnTimeSetListener timeSetListener_two_Dot_zero = new android.app.TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                reminderDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                reminderDateAndTime.set(Calendar.MINUTE, minute);
                                reminderDateAndTime.set(Calendar.SECOND, 0);
                                updateTimeButton();
                            }
                        };
                        android.app.TimePickerDialog customTimePickerDialog_Nougat = new android.app.TimePickerDialog(getActivity(), timeSetListener_two_Dot_zero,
                                reminderDateAndTime.get(Calendar.HOUR_OF_DAY),
                                reminderDateAndTime.get(Calendar.MINUTE),
                                mtimeformat
                        );
                        customTimePickerDialog_Nougat.show();
                        break;

                }
            }
        });

        Button mconfirm = rootView.findViewById(R.id.confirm);
        mconfirm.setOnClickListener(new View.OnClickListener() { 

            @Override
            public void onClick(View v) {
                    onSaveButtonClicked();
            }
        });
        // Any id other than the default means editing, so the confirm button shows the update
        // label.
        if (mReminderId != DEFAULT_REMINDER_ID) {
            mconfirm.setText(R.string.update_button);
        }
        Button mcancel = rootView.findViewById(R.id.cancel_back);
        mcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole activity without writing anything.
                getActivity().finish();
            }
        });
        Button mAddPhotoButton = rootView.findViewById(R.id.addphoto_Button);
        mAddPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoActivity.class);
                // The current photo path goes along under filePath; a new path comes back in
                // onActivityResult under REQUEST_CODE.
                intent.putExtra("filePath", resultPhotoPath);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        Button mViewPhotoButton = rootView.findViewById(R.id.viewphoto_Button);
        mViewPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
                // Passes the same path, which is null when no photo has been chosen or loaded.
                intent.putExtra("filePath", resultPhotoPath);
                startActivity(intent);
            }
        });
        //Handle the mic button click event
        ImageButton btnMic = rootView.findViewById(R.id.btnMic);
        btnMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Asks for free-form dictation in the device's default locale; onActivityResult
                // puts the first match into the title.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

                try {
                    // On a device with no speech recognizer, starting the intent throws
                    // ActivityNotFoundException, which is turned into a toast.
                    startActivityForResult(intent, REQUEST_CODE_SPEECH_RECOG);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
                }
            }
        });
        //Handle the mic button click event
        ImageButton btnMic_Micro = rootView.findViewById(R.id.btnMicro);
        btnMic_Micro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

                try {
                    // Same dictation request, but its result code routes the text into the body
                    // field.
                    startActivityForResult(intent, REQUEST_CODE_SPEECH_INPUT);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRepeatIntervalSpinner = rootView.findViewById(R.id.add_reminder_spinner1);
        addListenerOnSpinnerItemSelection();

        mHandler = new Handler();
        linearLayoutPlay = rootView.findViewById(R.id.linearLayoutPlay);
        seekBar = rootView.findViewById(R.id.seekBar);
        // progressChangeListener is a field built when the fragment was constructed, so it already
        // exists here even though it is declared further down.
        seekBar.setOnSeekBarChangeListener(progressChangeListener);
        imageViewPlay = rootView.findViewById(R.id.imageViewPlay); 
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback starts only when nothing is playing and a recording path exists; any
                // other tap pauses through stopPlaying, which does nothing when no player has been
                // made.
                if (!isPlaying && recorded_sound_path != null) {
                    isPlaying = true;
                    startPlaying();
                } else {
                    isPlaying = false;
                    stopPlaying();
                }
            }
        });

        mRecordButton = rootView.findViewById(R.id.recordButton);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before API 23 permissions are granted at install, so recording starts at once;
                // from API 23 it starts here only if both grants are already held, else after the
                // grant result.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { 
                    prepareforRecording();
                    startRecording();
                } else {
                    if (checkAndRequestPermissions()) {
                        prepareforRecording();
                        startRecording();
                    }
                }
            }
        });
        mStopButton = rootView.findViewById(R.id.stopButton);
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the record button and shows the player row, then stops and releases the
                // recorder.
                prepareforStop();
                stopRecording();
            }
        });
        mDeleteButton = rootView.findViewById(R.id.deleteButton);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.confirmTitle);
                builder.setMessage(R.string.dialog_confirm_message);
                builder.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming clears the path so a save stores no sound, hides the player,
                        // disables delete and zeroes timeSwapBuff so the next take counts from
                        // 00:00.
                        recorded_sound_path = null;
                        linearLayoutPlay.setVisibility(View.GONE);
                        mDeleteButton.setEnabled(false);
                        record_voice_timer.setText("00:00");
                        timeSwapBuff = 0L;
                        // A recorder still held, for example while a take is running, is released
                        // and cleared.
                        if (mRecorder != null) {
                            mRecorder.release();
                            mRecorder = null;
                        }
                    }

                });
                builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Creates the fragment with the reminder id in its arguments, where onCreate reads it.
     */
    public static AddEditReminderFragment newInstance(int reminderId) {

        AddEditReminderFragment fragment = new AddEditReminderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_REMINDER_ID, reminderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the form and builds the entry on the UI thread, then performs the database write,
     * alarm scheduling, widget refresh and activity finish on the disk executor.
     */
    private void onSaveButtonClicked() {

        final String title = mTitleText.getText().toString();
        final String body = mBodyText.getText().toString();
        final int priority = getPriorityFromViews();
        int alarmtype = 1;

        // The spinner position picks the alarm type: 0 gives 1, 14 and 15 give 3, and any other
        // position gives 2, so position 9 (3600000 ms) becomes type 2.
        switch (spinner_position) {
            case 0:
                alarmtype = 1;
                break;
            case 14:
            case 15:
                alarmtype = 3;
                break;
            default:
                alarmtype = 2;
                break;
        }
        // The repeat field stores the spinner position rather than milliseconds, which lets
        // populateUI select it back; the last two constructor arguments are fixed at an empty
        // string and 0.
        final ReminderEntry entry = new ReminderEntry(title, body, priority, spinner_position, alarmtype, reminderDateAndTime.getTimeInMillis(), resultPhotoPath, recorded_sound_path, "", 0);
        // Final copy so the runnable below can capture the type.
        final int finalalarmtype = alarmtype;
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // A new reminder takes the id returned by the insert, so the alarm refers to the
                // stored row.
                if (mReminderId == DEFAULT_REMINDER_ID) {
                    mInserted_ID = mDb.reminderDao().insertReminder(entry);
                }else {
                    // Editing cancels the old alarm first, then overwrites the row under the same
                    // id.
                    cancelReminder();
                    entry.setId(mReminderId);
                    mDb.reminderDao().updateReminder(entry);
                    mInserted_ID = mReminderId;
                }
                // Scheduling follows the write so the alarm carries the final id; spinner_position
                // is read here on the disk thread.
                setTimeAlarm(mInserted_ID, reminderDateAndTime, title, body, spinner_position, finalalarmtype);
                ReminderWidgetProvider.sendRefreshBroadcast(mContext);
                getActivity().finish();

            }
        });
    }

    /**
     * Adds the take just timed into timeSwapBuff and stops the label loop. The total is cleared
     * only by the delete dialog, so after a 65-second take a second take without deleting starts
     * its label at 01:05.
     */
    private void pause_time() {
        timeSwapBuff += timeInMilliseconds;
        customHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * Copies a stored entry into the form; a null entry leaves the form unchanged.
     */
    private void populateUI(ReminderEntry reminder) {
        if (reminder == null) {
            return;
        }
        mTitleText.setText(reminder.getTitle());
        mBodyText.setText(reminder.getBody());
        setPriorityInViews(reminder.getPriority());
        // The stored value is a spinner position; when the spinner reports the selection, its
        // listener updates spinner_position and repeat_interval.
        mRepeatIntervalSpinner.setSelection(reminder.getRepeat_interval());
        resultPhotoPath = reminder.getPhoto_path();
        recorded_sound_path = reminder.getRecorded_sound_path();
        Long reminderDateAndTimeMilliSeconds = reminder.getReminderDateAndTime();
        Date date = new Date(reminderDateAndTimeMilliSeconds);
        // Restores the stored milliseconds into the shared calendar before both buttons are
        // reformatted from it.
        reminderDateAndTime.setTime(date);
        updateDateButton();
        updateTimeButton();
        // The player row appears only when editing a reminder that has a recording path.
        if(mReminderId==DEFAULT_REMINDER_ID || recorded_sound_path==null)
        return;
        else
            linearLayoutPlay.setVisibility(View.VISIBLE);


    }

    /**
     * Recording mode: only the stop button shows and the player row hides.
     */
    private void prepareforRecording() {
        mRecordButton.setVisibility(View.GONE);
        mStopButton.setVisibility(View.VISIBLE);
        linearLayoutPlay.setVisibility(View.GONE);

    }

    /**
     * Leaves recording mode and shows the player for the new take.
     */
    private void prepareforStop() {
        mRecordButton.setVisibility(View.VISIBLE);
        mStopButton.setVisibility(View.GONE);
        linearLayoutPlay.setVisibility(View.VISIBLE);

    }

    /**
     * Checks the radio button for a stored priority; values other than 1, 2 and 3 leave the group
     * as it is.
     */
    private void setPriorityInViews(int priority) {
        switch (priority) {
            case PRIORITY_HIGH:
                RadioGroup serviceTypeRadioGroup = rootView.findViewById(R.id.radioGroup);
                serviceTypeRadioGroup.check(R.id.radButton1);
                break;
            case PRIORITY_MEDIUM:
                serviceTypeRadioGroup =  rootView.findViewById(R.id.radioGroup);
                serviceTypeRadioGroup.check(R.id.radButton2);
                break;
            case PRIORITY_LOW:
                serviceTypeRadioGroup =  rootView.findViewById(R.id.radioGroup);
                serviceTypeRadioGroup.check(R.id.radButton3);
                break;
        }
    }

    /**
     * Branches on the field spinner_position rather than the spinner_position_request argument:
     * positions 0, 14 and 15 go to setReminder, and any other goes to setRepeating_Reminder with
     * repeat_interval, for example 600000 ms at position 6.
     */
    private void setTimeAlarm(long id, Calendar reminderCalendarDateAndTime, String title, String body, int spinner_position_request, int alarm_type) {
        ReminderManager mReminderManager = new ReminderManager();

        switch (spinner_position) {
            case 0:
            case 14:
            case 15:
                mReminderManager.setReminder(id, reminderCalendarDateAndTime, title, body, spinner_position_request, alarm_type);
                break;
            default:
                mReminderManager.setRepeating_Reminder(id, reminderCalendarDateAndTime, title, body, repeat_interval, spinner_position_request, alarm_type);
                break;
        }
    }

    /**
     * Loads the picker themes, the 24-hour flag and the date format; defaults come from resources
     * except the date format, which falls back to 1.
     */
    private void setupSharedPreferences() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mDateTheme = sharedPreferences.getString(getString(R.string.pref_date_theme_key), getString(R.string.pref_date_theme_default_value));
        mTimeTheme = sharedPreferences.getString(getString(R.string.pref_time_theme_key), getString(R.string.pref_time_theme_spinner_value));
        mtimeformat = sharedPreferences.getBoolean(getString(R.string.pref_time_format_key), getResources().getBoolean(R.bool.pref_time_format_default));
        mdateformat = sharedPreferences.getString(getString(R.string.pref_date_format_key), "1");

    }
 
    /**
     * One listener serves both buttons and tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(getString(R.string.errorButton), okListener)
                .setNegativeButton(getString(R.string.cancel_btn), okListener)
                .create()
                .show();
    }

    private void startPlaying() {

        // The player is created and prepared only once and then reused, so pause and resume keep
        // the position. onStop and a new recording release it and set it to null, so the next
        // play prepares again.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        try {
            // Reads the current recorded_sound_path; prepare runs synchronously so the duration is
            // known for the seek bar maximum.
            mPlayer.setDataSource(recorded_sound_path);
            mPlayer.prepare();
            seekBar.setMax(mPlayer.getDuration());
            seekBar.setProgress(0);
            // On completion the icon and flag reset and the player rewinds to 0, so the next tap
            // replays the same prepared player from the start.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer player) {
                    imageViewPlay.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);
                    isPlaying = false;
                    player.seekTo(0);
                }
            });
        } catch (IOException e) {
            Log.e("LOG_TAG", "prepare() failed");
            // Nothing starts, and the next tap prepares a new player.
            mPlayer.release();
            mPlayer = null;
            isPlaying = false;
            return;
        }
        }
        imageViewPlay.setImageResource(R.drawable.ic_pause_circle_filled_white_48dp);
        mPlayer.start();
        // Starts the seek bar loop, which reposts itself every 100 ms while a player exists.
        updater.run();

    }

    /**
     * Builds a timestamped file under Reminder/Audios on external storage, configures the recorder
     * and starts capture along with the label timer. MediaRecorder requires this order: audio
     * source, then output format, then file and encoder, then prepare and start.
     */
    private void startRecording() {
        mDeleteButton.setEnabled(false);

        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
        }
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        File parentDirectory = Environment.getExternalStorageDirectory();
        File imageDir = new File(parentDirectory.getAbsolutePath() + "/Reminder/Audios");
        if (!imageDir.exists())
            imageDir.mkdirs();
        // The file name is the current time in milliseconds, so each take gets its own path.
        recorded_sound_path = parentDirectory.getAbsolutePath() + "/Reminder/Audios/" + System.currentTimeMillis() + ".mp3";
        Log.d("filename", recorded_sound_path);
        mRecorder.setOutputFile(recorded_sound_path);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mDeleteButton.setTag(imageDir);
        try {
            mRecorder.prepare();
            mRecorder.start();
            start_time();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "prepare() failed");
            // Nothing is recorded: the form leaves recording mode and keeps no path to a file that
            // was not made.
            recorded_sound_path = null;
            mRecordButton.setVisibility(View.VISIBLE);
            mStopButton.setVisibility(View.GONE);
        }
        // Pauses any playback of the earlier take and resets the seek bar before that player is
        // dropped below.
        seekBar.setProgress(0);
        stopPlaying();
        // The player holds the earlier recording, so the next play prepares a new one.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Marks the start of a take and posts the label loop with no delay.
     */
    private void start_time() {
        startTime = SystemClock.uptimeMillis();
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Pausing rather than stopping keeps the player prepared, so the next play resumes from its
     * position; any exception is printed and ignored.
     */
    private void stopPlaying() {
        try {
            if (mPlayer != null) {
                    mPlayer.pause();
                    imageViewPlay.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);
                    isPlaying = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when called on a recorder that was never
     * started or captured no data. The catch absorbs it and tells of the failure. The timer stops
     * and the recorder is released and cleared either way, so the next recording builds a fresh
     * recorder.
     */
    private void stopRecording() {
        try {
            if (mRecorder != null) {
                // The timer stops before the recorder, so the label keeps the recorded length.
                pause_time();
                mRecorder.stop();
                mDeleteButton.setEnabled(true);
            }
            Toast.makeText(mContext, getString(R.string.record_save_success), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.error_sth_went_wrong), Toast.LENGTH_SHORT).show();
        } finally {
            if (mRecorder != null) {
                mRecorder.release();
            }
        }
        mRecorder = null;
    }

    /**
     * Formats the calendar's date for the date button with the pattern chosen by mdateformat, in
     * the default locale.
     */
    private void updateDateButton() {
        SimpleDateFormat sdf;
        switch (mdateformat) {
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
        String dateString = sdf.format(reminderDateAndTime.getTime());
        mDateButton.setText(dateString);
    }

    /**
     * Formats the calendar's time for the time button; a time of 14:05 shows as 14:05 in 24-hour
     * mode or as 02:05 with the afternoon marker otherwise.
     */
    private void updateTimeButton() {
        SimpleDateFormat sdf;
        // "HH" is the 0–23 hour, so midnight shows as 00:00. "hh:mm a" is the 12-hour clock with
        // an AM/PM marker.
        if (mtimeformat)
            sdf = new SimpleDateFormat(TIME_FORMAT_Military, Locale.getDefault());
        else
            sdf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        String timeString = sdf.format(reminderDateAndTime.getTime());
        mTimeButton.setText(timeString);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Routes each result by request code: the two dictation codes put the first match into the
        // title or the body, and the photo code stores the returned path.
        switch (requestCode) {
            case REQUEST_CODE_SPEECH_RECOG:
                if (resultCode == Activity.RESULT_OK && null != intent) {        //Success Set the text view
                    ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    mTitleText.setText(result.get(0));
                }
                break;
            case REQUEST_CODE_SPEECH_INPUT:
                if (resultCode == Activity.RESULT_OK && null != intent) {        //Success Set the text view
                    ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    mBodyText.setText(result.get(0));
                }
                break;
            case REQUEST_CODE:
                // A cancelled photo result fails the first test, so the extra is never read; an
                // accepted one must carry the returnkey extra.
                if (resultCode == Activity.RESULT_OK && intent.hasExtra("returnkey")) {        //Success: keep the photo path
                    resultPhotoPath = intent.getExtras().getString("returnkey");
                }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        // The activity serves as the context for the database, preferences, toasts and dialogs.
        mContext = getActivity();
        // Starts at the current time; saved state or the loaded reminder replaces it below.
        if (reminderDateAndTime == null) {
            reminderDateAndTime = Calendar.getInstance();
        }
        mDb = AppDatabase.getInstance(mContext);
        // Restored state takes priority, so after rotation the id, the unsaved date and time and
        // the photo and sound paths are kept instead of being reloaded.
        if (savedInstanceState != null) {
            mReminderId = savedInstanceState.getInt(INSTANCE_REMINDER_ID, DEFAULT_REMINDER_ID);
            reminderDateAndTime = (Calendar) savedInstanceState.getSerializable(REMINDER_DATE_AND_TIME);
            resultPhotoPath = savedInstanceState.getString(INSTANCE_PHOTO_PATH);
            recorded_sound_path = savedInstanceState.getString(INSTANCE_SOUND_PATH);
        }
        Bundle bundle = getArguments();

        //Load the reminder whose id is passed in the arguments
        if (bundle != null && mReminderId == DEFAULT_REMINDER_ID) {
            mReminderId = bundle.getInt(EXTRA_REMINDER_ID, DEFAULT_REMINDER_ID);
            AddReminderViewModelFactory factory = new AddReminderViewModelFactory(mDb, mReminderId);
            final AddReminderViewModel viewModel = ViewModelProviders.of((FragmentActivity) getActivity(), factory).get(AddReminderViewModel.class);
            viewModel.getReminder().observe((LifecycleOwner) getActivity(), new Observer<ReminderEntry>() {
                @Override
                public void onChanged(@Nullable ReminderEntry reminder) {
                    // The observer removes itself on the first delivery, so later database changes
                    // cannot overwrite edits in progress.
                    viewModel.getReminder().removeObserver(this);
                    populateUI(reminder);
                }
            });
        }
    }

    /**
     * Order matters: preferences are read first, then the listeners are attached, then both labels
     * are formatted, since the formatting switches on mdateformat and mtimeformat.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_reminder, container, false);

        setupSharedPreferences();

        initViews();
        updateDateButton();
        updateTimeButton();
        return rootView;
    }

    /**
     * Callback from the library date dialog; the month uses the zero-based numbering it was opened
     * with from Calendar.MONTH.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        reminderDateAndTime.set(Calendar.YEAR, year);
        reminderDateAndTime.set(Calendar.MONTH, month);
        reminderDateAndTime.set(Calendar.DAY_OF_MONTH, day);
        updateDateButton();
    }

    /**
     * The spinner reports through CustomOnItemSelectedListener, so these interface methods do
     * nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Pausing keeps the player prepared at its position; onStop releases it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            mPlayer.pause();
        }


    }


    /**
     * Handles the microphone and storage request: with both granted recording starts, when a
     * rationale can be shown a dialog offers to ask again, and otherwise a toast appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Both permissions start as granted, so one missing from the results because it
                // was already held still passes the check below.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // An empty result array, as when the request is interrupted, leaves everything
                // unchanged.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(mContext, getString(R.string.microphone_permission_granted), Toast.LENGTH_LONG).show();
                        prepareforRecording();
                        startRecording();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showDialogOK(getText(R.string.microphone_access_required).toString(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                checkAndRequestPermissions();
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(mContext, getString(R.string.errorPhotoPermission), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves exactly what onCreate restores: the id, the calendar as a Serializable and both
        // file paths.
        outState.putInt(INSTANCE_REMINDER_ID, mReminderId);
        outState.putSerializable(REMINDER_DATE_AND_TIME, reminderDateAndTime);
        outState.putString(INSTANCE_PHOTO_PATH, resultPhotoPath);
        outState.putString(INSTANCE_SOUND_PATH, recorded_sound_path);
        //call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Leaving the screen releases the recorder and player; a take in progress ends here
        // without going through stopRecording.
        super.onStop();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            // The seek bar loop is removed before release so it never reads a released player.
            mHandler.removeCallbacks(updater);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recording that onStop cut off leaves its timer re-posting itself; it ends with the
        // screen.
        customHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * Callback from the library time dialog; its seconds argument is ignored and the seconds are
     * zeroed.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        reminderDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        reminderDateAndTime.set(Calendar.MINUTE, minute);
        reminderDateAndTime.set(Calendar.SECOND, 0);
        updateTimeButton();
    }

    /**
     * Recomputes the label from the current take plus earlier ones: 125000 ms gives 125 seconds,
     * that is 2 minutes and 5 seconds, shown as 02:05. It then reposts itself with no delay until
     * pause_time or onDestroy removes it.
     */
    private final Runnable updateTimerThread = new Runnable() { 
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            int secs = (int) ((timeSwapBuff + timeInMilliseconds) / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            String mTime = String.format(Locale.getDefault(), "%02d", mins) + ":" + String.format(Locale.getDefault(), "%02d", secs);
            record_voice_timer.setText(mTime);
            customHandler.postDelayed(this, 0);
        }
    };

    /**
     * Seeks only on user drags; progress set by the updater loop arrives with fromUser false and
     * is ignored.
     */
    private final SeekBar.OnSeekBarChangeListener progressChangeListener
            = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mPlayer != null && fromUser) {
                mPlayer.seekTo(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }; 
    /**
     * Moves the seek bar to the player position every 100 ms, including while paused, and stops
     * rescheduling once mPlayer is null.
     */
    private final Runnable updater = new Runnable() { 
        public void run() {
            if (mPlayer != null) {
                seekBar.setProgress(mPlayer.getCurrentPosition());
                mHandler.postDelayed(this, 100); //run again in 100 mili seconds
            }
        }
    };
}
