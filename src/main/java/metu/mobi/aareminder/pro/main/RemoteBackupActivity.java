/*
 * Backs up and restores the app's "AAReminder" database file, either to Google Drive or to a
 * folder on external storage, and schedules reminder alarms again after a restore. The button
 * handlers in onCreate start each flow. The Drive flows go through connectToDrive, which may
 * detour through sign-in and resume from onActivityResult; the SD flows check the storage
 * permission and, when it must be asked for, resume from onRequestPermissionsResult. Drive file
 * picking is turned into a Task through a TaskCompletionSource that onActivityResult completes.
 * Both restore paths cancel the old database's alarms before deleting it, copy the chosen file
 * into its place and then call setAlarmForNewDB, the Drive path only after a full copy.
 */
package metu.mobi.aareminder.pro.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.CreateFileActivityOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.alarm.ReminderManager;
import metu.mobi.aareminder.pro.common.ApplicationContextProvider;
import metu.mobi.aareminder.pro.database.AppDatabase;
import metu.mobi.aareminder.pro.database.ReminderEntry;
import metu.mobi.aareminder.pro.fragment.AddEditReminderFragment;

/**
 * RemoteBackupActivity is the main activity for backup and restore operations. User can
 * backup their database to the Google Drive or can create a local backup with SD file.
 */
public class RemoteBackupActivity extends AppCompatActivity {

    /**
     * Log tag for every Log call in this activity.
     */
    private static final String TAG = "Reminder_Remote_Backup";
    /**
     * Request codes for startActivityForResult and startIntentSenderForResult; onActivityResult
     * switches on them, so these three values must stay distinct from each other.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    private static final int REQUEST_CODE_CREATOR = 2;
    private static final int REQUEST_CODE_OPENING = 1;
    /**
     * Request codes for the storage permission. They come back in onRequestPermissionsResult, a
     * separate callback from onActivityResult, so reusing 0 and 1 does not clash with the activity
     * request codes.
     */
    private static final int PERMISSION_REQUEST_STORAGE_BACKUP = 0;
    private static final int PERMISSION_REQUEST_STORAGE_RESTORE = 1;
    /**
     * Folder that exportToSD writes backups into and that the restore list reads; the button
     * handlers build the same path separately before calling exportToSD or importFromSD.
     */
    private final String mBackupFolderSDPath = Environment.getExternalStorageDirectory() + "/Reminder/BackUp";
    /**
     * Created anew by each pickItem call and completed by onActivityResult under
     * REQUEST_CODE_OPENING, with the chosen DriveId or with an exception when the picker does not
     * return RESULT_OK.
     */
    private TaskCompletionSource<DriveId> mOpenItemTaskSource;
    /**
     * Set by connectToDrive once an account is signed in; pickItem and uploadDatabase use it to
     * get the picker and creator intent senders, so they can only run after connectToDrive has
     * found an account.
     */
    private DriveClient mDriveClient;
    /**
     * Set together with mDriveClient in connectToDrive and used to create, open and discard Drive
     * contents.
     */
    DriveResourceClient driveResourceClient;
    /**
     * Starts as the application context in onCreate; cancelAlarms and setAlarmForNewDB replace it
     * with ApplicationContextProvider.getContext(). It serves permission checks, database paths,
     * adapters and toasts.
     */
    Context context;
    /**
     * The toast currently showing; showToast cancels it before showing a new one, so messages
     * replace each other instead of queuing.
     */
    private Toast mToast;
    /**
     * Fetched again from AppDatabase.getInstance at the start of cancelAlarms and
     * setAlarmForNewDB, each time after a backup or restore may have destroyed the previous
     * instance.
     */
    private AppDatabase mDb;
    /**
     * Whether the Drive flow that waits for sign-in is a backup (true) or a restore.
     */
    private boolean mIsBackup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        // Up navigation is enabled only when the theme provides an action bar;
        // onOptionsItemSelected routes the home button to onBackPressed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        context = getApplicationContext();

        Button backupBtn = findViewById(R.id.btnBackupDrive);
        Button importBtn = findViewById(R.id.btnImportDrive);
        Button backupBtnSD = findViewById(R.id.btnBackupSD);
        Button importBtnSD = findViewById(R.id.btnImportSD);

        // Both Drive buttons share connectToDrive; the flag picks backup or restore and is
        // remembered across a sign-in when one is needed.
        backupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectToDrive(true);
            }
        });

        importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectToDrive(false);
            }
        });


        // With the permission already held, the backup folder is made and the copy runs at once;
        // otherwise the copy waits for onRequestPermissionsResult with
        // PERMISSION_REQUEST_STORAGE_BACKUP.
        backupBtnSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File folder;

                // Check if we have the permission in advance
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // We already have permission, export Database could be performed
                    folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Reminder/BackUp");
                    boolean folderExists = folder.exists();
                    if (!folderExists) {
                        folder.mkdirs();
                    }
                    exportToSD();
                } else {
                    // Prompt user for permission
                    requestStoragePermission(PERMISSION_REQUEST_STORAGE_BACKUP);
                }
            }
        });

        // Same permission gate as the backup button, checking WRITE_EXTERNAL_STORAGE for the
        // import as well.
        importBtnSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File folder;
                // Check if we have the permission in advance
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // We already have permission, import Database could be performed
                    folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Reminder/BackUp");
                    boolean folderExists = folder.exists();
                    if (!folderExists) {
                        folder.mkdirs();
                    }
                    // The database file that the chosen backup replaces; the same name is later
                    // passed to deleteDatabase before the copy.
                    String databasePath = context.getDatabasePath("AAReminder").getAbsolutePath();
                    importFromSD(databasePath);
                } else {
                    // Prompt user for permission
                    requestStoragePermission(PERMISSION_REQUEST_STORAGE_RESTORE);
                }
            }
        });

    }

    /**
     * The toolbar Up arrow (android.R.id.home) acts like Back, which also opens
     * ReminderMainActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed finishes this activity, and ReminderMainActivity is then started so that
     * Back lands on the main screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(context, ReminderMainActivity.class));
    }

    /**
     * Requests the default sign-in plus Drive.SCOPE_FILE, the scope the Drive clients below need
     * to create and open files.
     */
    private GoogleSignInClient buildGoogleSignInClient() {
        GoogleSignInOptions signInrequest = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .build();
        return GoogleSignIn.getClient(this, signInrequest);
    }

    /**
     * The result comes back to onActivityResult under REQUEST_CODE_SIGN_IN.
     */
    private void signIn() {
        Log.i(TAG, "Start sign in");
        GoogleSignInClient mGoogleSignInClient = buildGoogleSignInClient();
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Entry point for both Drive buttons. With a signed-in account, both Drive clients are built
     * for it and the chosen flow starts right away.
     */
    private void connectToDrive(boolean isBackup) {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(RemoteBackupActivity.this);
        // No account yet: the flag is stored because onActivityResult calls
        // connectToDrive(mIsBackup) after a successful sign-in, and that call then takes the else
        // branch. A cancelled sign-in ends the flow with no message.
        if (signInAccount == null) {
            mIsBackup = isBackup;
            signIn();
        } else {
            mDriveClient = Drive.getDriveClient(RemoteBackupActivity.this, signInAccount);
            driveResourceClient = Drive.getDriveResourceClient(RemoteBackupActivity.this, signInAccount);
            if (isBackup) {
                startDriveBackup();
            } else {
                startDriveRestore();
            }
        }
    }

    /**
     * createContents yields empty Drive contents, and uploadDatabase fills them and opens the
     * creator. If createContents fails, task.getResult throws inside continueWithTask, the chained
     * task fails and the failure listener logs it; a failed task returned by uploadDatabase is
     * logged the same way.
     */
    private void startDriveBackup() {
        driveResourceClient.createContents().continueWithTask(task -> uploadDatabase(task.getResult()))
                .addOnFailureListener(e -> Log.w(TAG, "Failed to create new contents.", e));
    }

    /**
     * The picked DriveId is opened read-only and the opened contents go to restoreDatabase. A
     * cancelled picker fails the pickFile task and is only logged, while a failed open or restore
     * also shows an error toast.
     */
    private void startDriveRestore() {
        pickFile().addOnSuccessListener(RemoteBackupActivity.this, driveId -> {
            DriveFile file = driveId.asDriveFile();
            // The local database file that restoreDatabase overwrites.
            String databasePath = getDatabasePath("AAReminder").getAbsolutePath();
            driveResourceClient.openFile(file, DriveFile.MODE_READ_ONLY).continueWithTask(task -> restoreDatabase(databasePath, task))
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "Unable to read contents", e);
                        showToast(getString(R.string.error_sth_went_wrong));
                    });
        })
                .addOnFailureListener(RemoteBackupActivity.this, e -> Log.e(TAG, "No file selected", e));
    }

    /**
     * Copies the local database file into driveContents, then opens Drive's file-creator screen
     * with those contents and a timestamped title. The returned task completes once the creator
     * has been launched; whether the user saved the file arrives later in onActivityResult under
     * REQUEST_CODE_CREATOR.
     */
    final Task<Void> uploadDatabase(final DriveContents driveContents) {

        // AppDatabase.destroyInstance runs before the file is read, as exportToSD also does before
        // its copy.
        AppDatabase.destroyInstance();
        // Title of the backup file: "AAReminder_" and the local date and time.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy_MM_dd__HH_mm", Locale.getDefault());
        Date now = new Date();
        // Minute precision: a backup taken in the same minute as an earlier one gets the same
        // title.
        String dbTitle = "AAReminder_" + sdfDate.format(now);

        // Copy the current database file into the new contents.
        try {
            String mCurrentDBPath = getDatabasePath("AAReminder").getAbsolutePath();
            File database = new File(mCurrentDBPath);
            FileInputStream fileInputStream = new FileInputStream(database);

            Log.i(TAG, "New contents created.");
            // Get an output stream for the contents.
            OutputStream outputStream = driveContents.getOutputStream();
            int mVal = 1;
            byte[] mBuff = new byte[1024];
            // read returns the byte count, or -1 at the end, and only that many bytes of the
            // buffer are written. A 5000-byte file takes five reads: four of 1024 bytes and one of
            // 904.
            while ((mVal = fileInputStream.read(mBuff)) > 0) {
                outputStream.write(mBuff, 0, mVal);
            }
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // No creator opens for an empty or cut-off copy.
            showToast(getString(R.string.error_sth_went_wrong));
            return Tasks.forException(e);
        }

        // Create the initial metadata - MIME type and title.
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(dbTitle)
                .setMimeType("application/db")
                .build();
        // Create an intent for the file chooser, and start it.
        CreateFileActivityOptions options = new CreateFileActivityOptions.Builder()
                .setInitialMetadata(changeSet)
                .setInitialDriveContents(driveContents)
                .build();
        // Starting the intent sender needs the activity, so it happens in the continuation;
        // task.getResult throws there if no intent sender could be made, and the returned task
        // then fails.
        return mDriveClient.newCreateFileActivityIntentSender(options)
                .continueWith(task -> {
                    startIntentSenderForResult(task.getResult(), REQUEST_CODE_CREATOR, null, 0, 0, 0);
                    return null;
                });
    }

    /**
     * Replaces the local database with the opened Drive contents and schedules alarms from them.
     * Both return paths hand back discardContents, which releases the opened contents;
     * startDriveRestore only logs a failure of that task.
     */
    final Task restoreDatabase(String databasePath, Task<DriveContents> task) {
        // getResult throws when the file could not be opened, and the current database stays.
        DriveContents driveContents = task.getResult();
        // cancelAlarms reads the old reminders to know which alarms to cancel, so it has to run
        // before the database is destroyed and deleted below.
        cancelAlarms();
        AppDatabase.destroyInstance();
        // Removes the old file; FileOutputStream below then creates the new one at databasePath.
        context.deleteDatabase("AAReminder");
        // The contents were opened MODE_READ_ONLY, so they are read through their file descriptor.
        ParcelFileDescriptor parcelFileDescriptor = driveContents.getParcelFileDescriptor();
        try (FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
             OutputStream outputStream = new FileOutputStream(databasePath)) {
            byte[] buffer = new byte[1024];
            int len;
            // Same copy loop as in uploadDatabase; the flush comes before try-with-resources
            // closes both streams.
            while ((len = fileInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.error_sth_went_wrong));
            // No alarms are set from a partial copy, and no success is shown.
            return driveResourceClient.discardContents(driveContents);
        }

        // Reached only after a full copy, so the reminders are read from the newly restored file.
        setAlarmForNewDB();
        showToast(getString(R.string.import_success));

        // Release the opened contents
        return driveResourceClient.discardContents(driveContents);
    }

    /**
     * Resumes the SD backup or restore that requestStoragePermission put on hold; requestCode is
     * the requestType passed there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_STORAGE_BACKUP) {
            // Exactly one permission was requested, so one result is expected; an empty array, as
            // from an interrupted request, counts as denied.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Start the backup.
                showToast(getString(R.string.storege_permission_granted));

                exportToSD();
            } else {
                // Permission request was denied.
                showToast(getString(R.string.storage_permission_denied));
            }
        } else if (requestCode == PERMISSION_REQUEST_STORAGE_RESTORE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Start the import.
                showToast(getString(R.string.storege_permission_granted));

                String databasePath = context.getDatabasePath("AAReminder").getAbsolutePath();
                importFromSD(databasePath);
            } else {
                // Permission request was denied.
                showToast(getString(R.string.storage_permission_denied));
            }
        }
    }

    /**
     * Requests the {@link Manifest.permission#WRITE_EXTERNAL_STORAGE} permission.
     * If an additional rationale should be displayed, a toast with that information is shown
     * before the request.
     */
    private void requestStoragePermission(final int requestType) {
        // Permission has not been granted and must be requested.
        String[] permission;
        // Display a toast with rationale.
        if (ActivityCompat.shouldShowRequestPermissionRationale(RemoteBackupActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Both branches request the same single permission, and only the toast text differs,
            // depending on whether Android says a rationale should be shown because the user
            // denied it before.
            showToast(getString(R.string.storage_access_required));

            permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            showToast(getString(R.string.storage_permission_request));

            permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        // Request the permission.
        // The callback method gets the result of the request.
        ActivityCompat.requestPermissions(RemoteBackupActivity.this, permission, requestType);
    }

    /**
     * Copies the live database file into the SD backup folder under a timestamped name and shows
     * one toast: success when toastText stays null, otherwise the error text set along the way.
     */
    private void exportToSD() {

        // Same step as in uploadDatabase, taken before the database file is copied.
        AppDatabase.destroyInstance();
        String toastText = null;
        try {
            createFolder();

            File folder = new File(mBackupFolderSDPath);

            // canWrite is false when the folder is missing or not writable, which gives the
            // "Folder could not be created" toast.
            if (folder.canWrite()) {
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy_MM_dd__HH_mm", Locale.getDefault());
                Date now = new Date();
                // Only a file name. Two exports within one minute get the same name, and
                // FileOutputStream then replaces the earlier file.
                String currentDBPath = "AAReminder_" + sdfDate.format(now);
                String mCurrentDBPath = context.getDatabasePath("AAReminder").getAbsolutePath();
                File currentDB = new File(mCurrentDBPath);
                File backupDB = new File(folder, currentDBPath);
                if (currentDB.exists()) {
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        // transferFrom copies src.size() bytes from position 0 into the new file;
                        // both channels close at the end of the try block.
                        dst.transferFrom(src, 0, src.size());
                    }
                } else {
                    Log.e(TAG, "Database is not exist");
                    toastText = "Error backup";
                }
            } else {
                toastText = "Error backup. Folder could not be created";
            }
        } catch (Exception e) {
            e.printStackTrace();
            toastText = "Error backup";
        }
        // Each failure branch sets toastText, so null here means the copy ran through.
        showToast(toastText == null ? getString(R.string.backup_success) : toastText);
    }

    /**
     * Asks whether to back up the current database before the restore, then shows the list of
     * backups in the SD folder; databasePath is the file that the chosen backup replaces.
     */
    private void importFromSD(final String databasePath) {
        // Before import, it will be asked about the user whether save DB in their device
        AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        ad.setTitle(R.string.backup_data)
                .setIcon(R.mipmap.ic_launcher);

        ad.setMessage(R.string.backup_before_import);

        // The positive button carries the "no" label and goes straight to the file list.
        ad.setPositiveButton(R.string.no_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDialogListFile(mBackupFolderSDPath, databasePath);
            }
        });

        // The negative button carries the "yes" label. The list dialog is built first and
        // exportToSD then runs at once while the list is open, so the backup holds the database as
        // it was before any restore, and the new backup file is not in the list that was already
        // built.
        ad.setNegativeButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDialogListFile(mBackupFolderSDPath, databasePath);

                exportToSD();
            }
        });

        ad.show();

    }

    /**
     * After importing from SDCard or downloading file from Drive
     * all alarms should be gotten again from new DB and should be set according to that data.
     */
    private void setAlarmForNewDB() {

        // Replaces the context field with ApplicationContextProvider's context, which
        // AppDatabase.getInstance below uses.
        context = ApplicationContextProvider.getContext();

        Calendar calendar = Calendar.getInstance();
        ReminderManager reminderManager;

        // Current time, to tell passed reminders from upcoming ones.
        Long currentSystemDateMillis = calendar.getTimeInMillis();

        // Fetched again because the restore paths destroyed the previous instance before replacing
        // the file.
        mDb = AppDatabase.getInstance(context);

        // Walks every reminder once. Each status picks one of the branches below, and a status
        // that matches none of them is left unscheduled.
        List<ReminderEntry> reminderEntryList = mDb.reminderDao().loadReminders();
        int dbSize = reminderEntryList.size();
        for (int i = 0; i < dbSize; i++) {
            ReminderEntry reminderEntry = reminderEntryList.get(i);
            long reminderId = reminderEntry.getId();
            String reminder_title = reminderEntry.getTitle();
            String reminder_body = reminderEntry.getBody();
            int repeat_interval = reminderEntry.getRepeat_interval();
            int alarm_status = reminderEntry.getAlarm_status();
            // Reminder time in milliseconds, kept as long.
            Long reminderDateMillis = reminderEntry.getReminderDateAndTime();
            // Interval in milliseconds, used only by the status 2 branches.
            int mRepeatingMillis = AddEditReminderFragment.convertPosToMillis(repeat_interval);

            // Statuses 1 and 4 get a one-shot alarm at the stored time if it is still ahead; a
            // time already passed sets the status to 0, which cancelAlarms later skips.
            if ((alarm_status == 1) || (alarm_status == 4)) {
                if (reminderDateMillis > currentSystemDateMillis) {
                    calendar.setTime(new Date(reminderDateMillis));
                    reminderManager = new ReminderManager();
                    reminderManager.setReminder(reminderId, calendar, reminder_title, reminder_body, repeat_interval, alarm_status);

                    Log.d(TAG, "Normal reminder is set. " + reminder_title);
                } else {
                    mDb.reminderDao().updateReminder_AlarmStatus((int) reminderId, 0);
                }
            } else if (alarm_status == 2) {
                // Status 2 repeats at a fixed interval; a first time still in the future is
                // scheduled as stored.
                if (reminderDateMillis > currentSystemDateMillis) {
                    calendar.setTime(new Date(reminderDateMillis));
                    reminderManager = new ReminderManager();
                    reminderManager.setRepeating_Reminder(reminderId, calendar, reminder_title, reminder_body, mRepeatingMillis, repeat_interval, alarm_status);

                    Log.d(TAG, "Repeatable reminder is set. : " + reminder_title + ", repeating millis: " + mRepeatingMillis);
                } else {
                    // A passed start moves forward by whole intervals until it is no earlier than
                    // now. Example: stored 10:00, interval 3,600,000 ms (one hour), now 12:30; the
                    // passes give 11:00, 12:00, 13:00, so 13:00 is saved and scheduled.
                    Long futureTime = reminderDateMillis;
                    while (futureTime < currentSystemDateMillis) {
                        futureTime += mRepeatingMillis;
                    }
                    reminderDateMillis = futureTime;
                    // When it updates DB, also should update reminderDate and calendar item
                    calendar.setTime(new Date(futureTime));
                    // The caught-up time is written back so that the database matches the
                    // scheduled alarm.
                    mDb.reminderDao().updateReminder_DateTime((int) reminderId, futureTime);
                    reminderManager = new ReminderManager();
                    reminderManager.setRepeating_Reminder(reminderId, calendar, reminder_title, reminder_body, mRepeatingMillis, repeat_interval, alarm_status);

                    Log.d(TAG, "Passed repeatable reminder is set.: " + reminder_title + ", repeating millis: " + mRepeatingMillis);
                }
            }

            // Only a monthly or yearly entry whose status (3) is on is set again here; one switched
            // off, or snoozed and cleared above, stays off.
            if (alarm_status == 3 && repeat_interval == 14) {
                // Monthly alarm
                if (reminderDateMillis > currentSystemDateMillis) {
                    calendar.setTime(new Date(reminderDateMillis));
                    reminderManager = new ReminderManager();
                    reminderManager.setReminder(reminderId, calendar, reminder_title, reminder_body, repeat_interval, alarm_status);

                    Log.d(TAG, "Montly repeatable reminder is set. " + reminder_title);
                } else {
                    // oldCalendar ends up holding the caught-up time and is the calendar passed to
                    // setReminder below.
                    Calendar oldCalendar = Calendar.getInstance();
                    Long reminderDateTime = reminderDateMillis;
                    // Each pass reloads the calendar from the latest time and moves it by one
                    // month. Example: a reminder three and a half months past takes four passes
                    // and ends about half a month ahead.
                    while (reminderDateTime < currentSystemDateMillis) {
                        oldCalendar.setTime(new java.sql.Date(reminderDateTime));
                        int month = oldCalendar.get(Calendar.MONTH);
                        if (month == 12) {
                            oldCalendar.set(Calendar.YEAR, oldCalendar.get(Calendar.YEAR) + 1);
                            oldCalendar.set(Calendar.MONTH, 1);
                        } else {
                            // Calendar.MONTH is zero-based (0–11). add() rolls December into
                            // January of the next year, and keeps a day that the next month lacks
                            // within it, so day 31 moved into a 30-day month becomes day 30.
                            oldCalendar.add(Calendar.MONTH, 1);
                        }

                        reminderDateTime = oldCalendar.getTimeInMillis();
                    }
                    // The moved time is saved so that the stored date and the alarm agree.
                    mDb.reminderDao().updateReminder_DateTime((int) reminderId, reminderDateTime);
                    reminderManager = new ReminderManager();
                    reminderManager.setReminder(reminderId, oldCalendar, reminder_title, reminder_body, repeat_interval, alarm_status);
                }
            } else if (alarm_status == 3 && repeat_interval == 15) {
                // Yearly alarm
                if (reminderDateMillis > currentSystemDateMillis) {
                    calendar.setTime(new Date(reminderDateMillis));
                    reminderManager = new ReminderManager();
                    reminderManager.setReminder(reminderId, calendar, reminder_title, reminder_body, repeat_interval, alarm_status);

                    Log.d(TAG, "Yearly repeatable reminder is set. " + reminder_title);
                } else {
                    Calendar oldCalendar = Calendar.getInstance();
                    Long reminderDateTime = reminderDateMillis;
                    // Adds one year per pass while the time is still before now; a reminder two
                    // and a half years past takes three passes and ends about half a year ahead.
                    while (reminderDateTime < currentSystemDateMillis) {
                        oldCalendar.setTime(new java.sql.Date(reminderDateTime));
                        int year = oldCalendar.get(Calendar.YEAR);
                        oldCalendar.set(Calendar.YEAR, ++year);
                        reminderDateTime = oldCalendar.getTimeInMillis();
                    }
                    mDb.reminderDao().updateReminder_DateTime((int) reminderId, reminderDateTime);
                    reminderManager = new ReminderManager();
                    reminderManager.setReminder(reminderId, oldCalendar, reminder_title, reminder_body, repeat_interval, alarm_status);
                }
            }
        }
    }

    /**
     * Shared by exportToSD and showDialogListFile. The mkdirs result is not used, so each caller
     * checks the folder itself afterwards, with canWrite or exists.
     */
    private void createFolder() {
        File folder = new File(mBackupFolderSDPath);
        if (!folder.exists()) {
            // The permission-result path reaches here without the button handlers' mkdirs, so
            // the Reminder parent is made too.
            folder.mkdirs();
        }
    }

    /**
     * Lists the backup files in a dialog; tapping one replaces the local database with it and
     * schedules alarms again. The parameter shadows the field of the same name, and importFromSD
     * passes that field.
     */
    private void showDialogListFile(String mBackupFolderSDPath, final String databasePath) {

        createFolder();

        File folder;
        folder = new File(mBackupFolderSDPath);
        if (folder.exists()) {
            // listFiles returns the entries in whatever order the file system gives; the loop
            // below reverses that order.
            File[] listFile = folder.listFiles();
            final String[] mFiles = new String[listFile.length];
            // File names in reverse order
            for (int i = listFile.length - 1, j = 0; i >= 0; i--, j++) {
                // i runs from the end while j runs from the start, so the files [a, b, c] become
                // [c, b, a].
                mFiles[i] = listFile[j].getName();
            }
            // An empty folder shows a dialog with the backup_empty message in place of the list.
            if (mFiles.length > 0) {
                // If file is exist, then it is shown.
                View view = getLayoutInflater().inflate(R.layout.reminder_list_backup_file, null);

                // Build dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setView(view);
                builder.setTitle(R.string.select_file)
                        .setIcon(R.mipmap.ic_launcher);
                final AlertDialog dialog = builder.create();

                ListView listViewDialog = view.findViewById(R.id.lv_backup);
                // mFiles backs the adapter and is also read by the click listener, so the rows
                // shown and the file chosen come from one array.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                        android.R.layout.simple_list_item_1,
                        mFiles);
                listViewDialog.setAdapter(adapter);
                listViewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Stays "Error import" when the copy fails with an IOException other than
                        // FileNotFoundException; a missing file sets "Error load file", and a full
                        // copy clears it to null for the success toast.
                        String toastText = "Error import";

                        // Cancelling alarms which is active
                        cancelAlarms();

                        // cancelAlarms above has to read the old database, so it comes before
                        // destroyInstance and the deleteDatabase call below.
                        AppDatabase.destroyInstance();

                        // Deleting old DB file and creating new one with new backup file
                        dialog.dismiss();
                        context.deleteDatabase("AAReminder");

                        // position indexes the reversed mFiles array, so it picks the file shown at
                        // that row.
                        String restoredFileName = mFiles[position];
                        // The source is resolved against the folder that was listed and is written
                        // to databasePath, which the deleteDatabase call above has just cleared.
                        File source = new File(mBackupFolderSDPath, restoredFileName);
                        File newDb = new File(databasePath);

                        try (InputStream in = new FileInputStream(source);
                             OutputStream out = new FileOutputStream(newDb)) {
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            // Reached only when the whole loop finishes without an exception.
                            toastText = null;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            toastText = "Error load file";
                        } catch (IOException i) {

                        }

                        // Create new alarms
                        setAlarmForNewDB();

                        showToast(toastText == null ? getString(R.string.import_success) : toastText);

                    }
                });
                // Show dialog
                dialog.show();

            } else {
                AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                ad.setTitle(R.string.delete_btn)
                        .setIcon(R.mipmap.ic_launcher);

                ad.setMessage(R.string.backup_empty);

                ad.show();
            }
        } else {
            // Shown when the folder is still missing after createFolder.
            showToast(getString(R.string.file_not_exists));
        }

    }

    /**
     * Opens Drive's picker showing only files with the MIME type "application/db", the type that
     * uploadDatabase gives its backups.
     */
    private Task<DriveId> pickFile() {
        OpenFileActivityOptions openOptions =
                new OpenFileActivityOptions.Builder()
                        .setSelectionFilter(Filters.eq(SearchableField.MIME_TYPE, "application/db"))
                        .setActivityTitle("Select DB File")
                        .build();
        return pickItem(openOptions);
    }

    /**
     * Returns a task that onActivityResult completes under REQUEST_CODE_OPENING. Each call
     * replaces the source, so onActivityResult completes the task of the latest call only.
     */
    private Task<DriveId> pickItem(OpenFileActivityOptions openOptions) {
        mOpenItemTaskSource = new TaskCompletionSource<>();
        // The intent sender is built asynchronously, and the picker starts in the continuation,
        // which the Tasks API runs on the main thread.
        mDriveClient
                .newOpenFileActivityIntentSender(openOptions)
                .continueWith(task -> {
                    startIntentSenderForResult(
                            task.getResult(), REQUEST_CODE_OPENING, null, 0, 0, 0);
                    return null;
                });
        return mOpenItemTaskSource.getTask();
    }

    /**
     * Cancels the alarm of each reminder whose status is not 0, reading from the database file
     * currently in place; both restore paths call it before deleting that file.
     */
    final void cancelAlarms() {
        context = ApplicationContextProvider.getContext();

        mDb = AppDatabase.getInstance(context);

        List<ReminderEntry> reminderEntryList = mDb.reminderDao().loadReminders();
        int dbSize = reminderEntryList.size();
        for (int i = 0; i < dbSize; i++) {
            ReminderEntry reminderEntry = reminderEntryList.get(i);
            long reminderId = reminderEntry.getId();
            int alarm_status = reminderEntry.getAlarm_status();

            if (alarm_status != 0) {
                ReminderManager reminderManager = new ReminderManager();
                reminderManager.cancelTimeAlarm(reminderId);
            }
        }
    }

    final void showToast(String toastText) {

        if (mToast != null) {
            mToast.cancel();
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.text);
        text.setText(toastText);

        // Built with the context field, and the layout inflated from toast_layout replaces the
        // default toast view.
        mToast = new Toast(context);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);
        mToast.show();
    }

    /**
     * Resumes each flow that was started with startActivityForResult or
     * startIntentSenderForResult, chosen by the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                Log.i(TAG, "Sign in request code");
                // Called after user is signed in.
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "Signed in successfully.");
                    // Use the last signed in account here since it already have a Drive scope, and
                    // go on with the flow that asked for sign-in.
                    connectToDrive(mIsBackup);
                }
                break;
            case REQUEST_CODE_OPENING:
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen file's DriveId in this extra; completing the
                    // source lets startDriveRestore open it.
                    DriveId driveId = data.getParcelableExtra(
                            OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID);
                    mOpenItemTaskSource.setResult(driveId);
                } else {
                    // Any other result, such as a cancelled picker, fails the pickFile task, which
                    // startDriveRestore logs as "No file selected".
                    mOpenItemTaskSource.setException(new RuntimeException("Unable to open file"));
                }
                break;
            // The creator result only reports success; a cancelled save shows nothing.
            case REQUEST_CODE_CREATOR:
                Log.i(TAG, "creator request code");

                // Called after a file is saved to Drive.
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "Backup successfully saved.");
                    showToast(getString(R.string.backup_success));
                }
                break;
        }
    }

}
