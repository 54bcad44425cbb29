/*
 * Robolectric tests that drive AddReminderActivity's form through its views, as a user would. They
 * fill fields, pick a date and time through whichever picker dialogs the preferences select,
 * confirm, and read the saved row from the dao and its alarm by request code. Other tests cover
 * the voice note recorder and player, the permission request, the photo flow through PhotoActivity
 * and PhotoViewerActivity, and speech input. Each call to open replaces controller and form, so
 * every helper acts on the form opened last.
 */
package metu.mobi.aareminder.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import metu.mobi.aareminder.pro.AppTestBase;
import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.alarm.ReminderManager;
import metu.mobi.aareminder.pro.database.ReminderEntry;
import metu.mobi.aareminder.pro.main.AddReminderActivity;
import metu.mobi.aareminder.pro.photo.PhotoActivity;
import metu.mobi.aareminder.pro.photo.PhotoViewerActivity;

/**
 * The add/edit form as AddReminderActivity hosts it: saving, alarms, pickers, voice note, speech
 * and photo (with PhotoActivity and PhotoViewerActivity).
 */
public class AddEditReminderFragmentTest extends AppTestBase {

    /**
     * Replaced by each open, so pausing or recreating always affects the latest form.
     */
    private ActivityController<AddReminderActivity> controller;
    /**
     * Must be fetched again after the controller recreates the activity, since the old instance is
     * gone.
     */
    private Activity form;

    /** Opens the add form, or with an id the edit form, as the list or the detail starts it. */
    private void open(Integer id) {
        Intent intent = new Intent(app, AddReminderActivity.class);
        if (id != null) {
            // The cast makes the extra an int, not an Integer put as a boxed value.
            intent.putExtra("extraReminderId", (int) id);
        }
        controller = Robolectric.buildActivity(AddReminderActivity.class, intent).setup();
        form = controller.get();
        // The add form has nothing to wait for; the edit form fills its fields after loading the
        // row, so the wait lasts until the stored title shows.
        waitFor(() -> id == null || text(R.id.title).length() > 0);
    }

    private View view(int id) {
        return form.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void repeat(int position) {
        ((Spinner) view(R.id.add_reminder_spinner1)).setSelection(position);
        // Lets the spinner's selection listener run before the next step.
        idle();
    }

    /** Tomorrow at the given time, seconds cleared as the time pickers do. */
    private static Calendar tomorrow(int hour, int minute) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    /**
     * Sets date and time through whichever picker dialogs the form shows, as the user would, and
     * tells which ones those were.
     */
    private String pick(Calendar when) {
        // The values are read before any click, so the caller's Calendar is the only source.
        int y = when.get(Calendar.YEAR), m = when.get(Calendar.MONTH), d = when.get(Calendar.DAY_OF_MONTH);
        int hour = when.get(Calendar.HOUR_OF_DAY), minute = when.get(Calendar.MINUTE);
        click(R.id.reminder_date);
        Dialog date = ShadowDialog.getLatestDialog();
        // A platform picker shows as an AlertDialog; otherwise the material picker is a fragment
        // tagged "Datepickerdialog".
        if (date instanceof AlertDialog) {
            ((android.app.DatePickerDialog) date).updateDate(y, m, d);
            ((AlertDialog) date).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((DatePickerDialog) form.getFragmentManager().findFragmentByTag("Datepickerdialog")).onDayOfMonthSelected(y, m, d);
            // The selection takes effect only when OK is pressed.
            date.findViewById(R.id.mdtp_ok).performClick();
        }
        click(R.id.reminder_time);
        Dialog time = ShadowDialog.getLatestDialog();
        if (time instanceof AlertDialog) {
            ((android.app.TimePickerDialog) time).updateTime(hour, minute);
            ((AlertDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((RadialPickerLayout) time.findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
            time.findViewById(R.id.mdtp_ok).performClick();
        }
        idle();
        // With default preferences this gives "material date, platform time"; tests assert it to
        // prove the theme preferences were read.
        return (date instanceof AlertDialog ? "platform" : "material") + " date, "
                + (time instanceof AlertDialog ? "platform" : "material") + " time";
    }

    /** Confirms the form and waits for the save on the disk thread to close it. */
    private ReminderEntry confirm() {
        click(R.id.confirm);
        waitFor(form::isFinishing);
        // Assumes the saved or edited row comes last in loadReminders' order.
        return dao().loadReminders().get(dao().loadReminders().size() - 1);
    }

    private ScheduledAlarm alarmOf(int id) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                // Fails if two alarms carry the same reminder id, so an edit must replace the old
                // alarm, not add another.
                assertNull("one alarm per reminder", found);
                found = alarm;
            }
        }
        return found;
    }

    @Test
    public void addStoresTheReminderAndSetsItsRepeatingAlarm() {
        open(null);
        ((EditText) view(R.id.title)).setText("Dentist");
        ((EditText) view(R.id.body)).setText("Bring the card");
        // The second radio button stores priority 2.
        click(R.id.radButton2);
        // Position 9 is 60 minutes, so the saved alarm repeats every 3600000 ms with status 2.
        repeat(9);
        Calendar when = tomorrow(9, 30);
        assertEquals("material date, platform time", pick(when));
        // By default the date reads month-day-year and the time is 24-hour.
        assertEquals(String.format("%tm-%<td-%<tY", when), text(R.id.reminder_date));
        assertEquals("09:30", text(R.id.reminder_time));

        ReminderEntry row = confirm();
        assertEquals("Dentist", row.getTitle());
        assertEquals("Bring the card", row.getBody());
        assertEquals(2, row.getPriority());
        assertEquals(9, row.getRepeat_interval());
        assertEquals(2, row.getAlarm_status());
        // Compared to the second, so differences under one second between the picked and stored
        // time do not fail it.
        assertEquals(when.getTimeInMillis() / 1000, row.getReminderDateAndTime() / 1000);
        ScheduledAlarm alarm = alarmOf(row.getId());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(row.getReminderDateAndTime(), alarm.triggerAtTime);
        assertEquals(3600000, alarm.interval);
    }

    @Test
    public void onceMonthlyAndYearlyGetOneShotAlarmsWithTheirStatus() {
        // Pairs of repeat position and the status saved for it; all three get an interval of 0,
        // which is a one-shot alarm.
        int[][] positionAndStatus = {{0, 1}, {14, 3}, {15, 3}};
        for (int[] expected : positionAndStatus) {
            open(null);
            repeat(expected[0]);
            pick(tomorrow(7, 0));
            ReminderEntry row = confirm();
            assertEquals(expected[0], row.getRepeat_interval());
            assertEquals(expected[1], row.getAlarm_status());
            assertEquals(0, alarmOf(row.getId()).interval);
        }
    }

    @Test
    public void repeatPositionsMapToTheirIntervals() {
        // Minutes for each spinner position. Position 11 gives 1440 minutes, or 86400000 ms.
        // Positions 14 to 16 give 0, and 14 and 15 are the monthly and yearly ones the alarm tests
        // use.
        long[] minutes = {0, 1, 2, 3, 4, 5, 10, 15, 30, 60, 120, 1440, 10080, 20160, 0, 0, 0};
        for (int position = 0; position < minutes.length; position++) {
            assertEquals("position " + position, minutes[position] * 60000,
                    AddEditReminderFragment.convertPosToMillis(position));
        }
    }

    @Test
    public void dateAndTimeFollowTheFormatAndPickerPreferences() {
        // Date format "2" reads day-month-year, time_format false gives a 12-hour clock, and
        // date_theme "3" with time_theme "1" flips the default pickers.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("date_format", "2")
                .putBoolean("time_format", false).putString("date_theme", "3").putString("time_theme", "1").commit();
        open(null);
        Calendar when = tomorrow(21, 5);
        assertEquals("platform date, material time", pick(when));
        assertEquals(String.format("%td-%<tm-%<tY", when), text(R.id.reminder_date));
        assertEquals("09:05 PM", text(R.id.reminder_time));

        // Only the date format changes here; "3" reads year-month-day.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("date_format", "3").commit();
        open(null);
        pick(when);
        assertEquals(String.format("%tY-%<tm-%<td", when), text(R.id.reminder_date));
    }

    @Test
    public void editFillsTheFormAndReplacesTheAlarm() {
        Calendar before = tomorrow(8, 0);
        ReminderEntry stored = store("Gym", "Legs", 3, 11, 2, before.getTimeInMillis());
        // Sets the daily alarm the add form would have set, so the edit must replace it rather
        // than leave a second one.
        new ReminderManager().setRepeating_Reminder(stored.getId(), before, "Gym", "Legs", 86400000, 11, 2);

        open(stored.getId());
        assertEquals("Gym", text(R.id.title));
        assertEquals("Legs", text(R.id.body));
        // Priority 3 checks the third radio button.
        assertEquals(R.id.radButton3, ((RadioGroup) view(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals(11, ((Spinner) view(R.id.add_reminder_spinner1)).getSelectedItemPosition());
        assertEquals(String.format("%tm-%<td-%<tY", before), text(R.id.reminder_date));
        // In edit mode the confirm button shows the update label.
        assertEquals(app.getString(R.string.update_button), text(R.id.confirm));

        ((EditText) view(R.id.title)).setText("Swim");
        // Position 0 makes the edited reminder one-shot, so its status becomes 1 and its interval
        // 0.
        repeat(0);
        Calendar after = tomorrow(10, 15);
        pick(after);
        ReminderEntry row = confirm();
        // Still one row: the edit updates the stored row under the same id.
        assertEquals(1, dao().loadReminders().size());
        assertEquals(stored.getId(), row.getId());
        assertEquals("Swim", row.getTitle());
        assertEquals(1, row.getAlarm_status());
        ScheduledAlarm alarm = alarmOf(row.getId());
        assertEquals(after.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        assertEquals(0, alarm.interval);
    }

    /** Record and stop; the timer re-posts itself while recording, so nothing idles between. */
    private void record() {
        view(R.id.recordButton).performClick();
        // The stop button shows only while recording.
        assertEquals(View.VISIBLE, view(R.id.stopButton).getVisibility());
        click(R.id.stopButton);
        assertEquals(app.getString(R.string.record_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.linearLayoutPlay).getVisibility());
    }

    @Test
    public void voiceNoteIsRecordedPlayedSavedAndDeleted() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device has the recorded file: three seconds of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Keeps every player the form creates, so the one made last can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        open(null);
        ((EditText) view(R.id.title)).setText("Call");
        pick(tomorrow(12, 0));
        record();
        click(R.id.imageViewPlay);
        // The seek bar's maximum is the 3000 ms duration the media provider gives.
        assertEquals(3000, ((SeekBar) view(R.id.seekBar)).getMax());
        // A second recording, a moment later, replaces the first; play then plays it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        record();
        click(R.id.imageViewPlay);
        String path = confirm().getRecorded_sound_path();
        // The voice note is saved under Reminder/Audios on external storage.
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/Reminder/Audios/"));
        // The player made last plays the saved file, which is the second recording.
        assertEquals(DataSource.toDataSource(path), shadowOf(players.get(players.size() - 1)).getDataSource());

        // The only row, since just one reminder was saved.
        int id = dao().loadReminders().get(0).getId();
        open(id);
        assertEquals(View.VISIBLE, view(R.id.linearLayoutPlay).getVisibility());
        record();
        // After a new recording in the edit form, delete is enabled.
        assertTrue(view(R.id.deleteButton).isEnabled());
        click(R.id.deleteButton);
        // Delete asks first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, view(R.id.linearLayoutPlay).getVisibility());
        // Deleting the note clears the stored path on save.
        assertNull(confirm().getRecorded_sound_path());
    }

    @Test
    public void recordingWithoutPermissionsRequestsThemAndTheGrantStartsIt() {
        open(null);
        click(R.id.recordButton);
        assertEquals(View.GONE, view(R.id.stopButton).getVisibility());
        Intent request = shadowOf(form).getNextStartedActivity();
        // The permission request shows up as a started activity whose extra lists the permissions
        // it asks for.
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked));
        // The user allows both.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[2]));
        assertEquals(View.VISIBLE, view(R.id.stopButton).getVisibility());
        // Ends the recording so its timer stops posting.
        view(R.id.stopButton).performClick();
    }

    /** The device's recorder when stop comes too soon after start: it throws. */
    @Implements(MediaRecorder.class)
    public static class TooSoonToStop extends ShadowMediaRecorder {
        /**
         * Static so the test can read the state of the shadow whose stop threw.
         */
        static ShadowMediaRecorder stopped;

        @Implementation
        @Override
        protected void stop() {
            stopped = this;
            // Throws on every call, as a recorder does when stopped too soon after start.
            throw new RuntimeException("stop failed.");
        }
    }

    /** Runs what the main looper has due; false while the voice timer still re-posts itself. */
    private static boolean timerStopped() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A timer that re-posts itself keeps the looper busy forever; the cap of 100 tasks ends
        // the loop, and the method then returns false.
        for (int i = 0; i < 100 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        return main.isIdle();
    }

    /** A failed stop says so and ends the timer and the recorder; closing the form ends the timer. */
    @Test
    @Config(shadows = TooSoonToStop.class)
    public void failedStopOrClosedFormEndsTheRecordingTimer() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(null);
        view(R.id.recordButton).performClick();
        view(R.id.stopButton).performClick();
        assertEquals(app.getString(R.string.error_sth_went_wrong), ShadowToast.getTextOfLatestToast());
        // After the failed stop, the form still released the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, TooSoonToStop.stopped.getState());
        assertTrue(timerStopped());

        open(null);
        view(R.id.recordButton).performClick();
        // Closing the form through pause, stop and destroy while it records.
        controller.pause().stop().destroy();
        assertTrue(timerStopped());
    }

    @Test
    public void pickedPhotoIsSavedWithTheReminderAndShownByTheViewer() throws Exception {
        open(null);
        pick(tomorrow(18, 0));
        click(R.id.addphoto_Button);
        Intent toPhoto = shadowOf(form).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), toPhoto.getComponent().getClassName());
        assertTrue(toPhoto.hasExtra("filePath"));
        // Built from the exact intent the form sent, with its filePath extra.
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, toPhoto).setup().get();
        photo.findViewById(R.id.pick_photo_button).performClick();
        Intent picker = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The host's picker hands back a 6x4 picture.
        File picked = new File(app.getCacheDir(), "picked.png");
        // A real 6x4 PNG, so decoding and the viewer's width check work on actual image data.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(photo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        photo.findViewById(R.id.confirm_photo_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        Intent back = shadowOf(photo).getResultIntent();
        String path = back.getStringExtra("returnkey");
        // The copy is named with digits and a .jpg extension under Reminder/Images.
        assertTrue(path, path.matches(Environment.getExternalStorageDirectory() + "/Reminder/Images/\\d+\\.jpg"));
        // The saved file has the same size as the picked one.
        assertEquals(picked.length(), new File(path).length());

        // Hands PhotoActivity's result back to the form, which keeps the returned path for saving.
        shadowOf(form).receiveResult(toPhoto, Activity.RESULT_OK, back);
        click(R.id.viewphoto_Button);
        Intent toViewer = shadowOf(form).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), toViewer.getComponent().getClassName());
        ImageView shown = Robolectric.buildActivity(PhotoViewerActivity.class, toViewer).setup().get()
                .findViewById(R.id.photo_viewer_image);
        // Picasso's dispatcher thread holds results 200 ms, and time here moves only when told.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // A width of 6 shows the picked picture was decoded and shown at its own size.
            return shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() == 6;
        });
        assertEquals(path, confirm().getPhoto_path());
    }

    /** A cancelled pick, and turning the device, keep the stored photo and voice note. */
    @Test
    public void cancelledPhotoPickAndRotationKeepTheStoredAttachments() {
        // An existing row that already has a photo path and a voice note path.
        ReminderEntry stored = new ReminderEntry("Trip", "", 1, 0, 1, tomorrow(6, 0).getTimeInMillis(), "/sdcard/old.jpg", "/sdcard/old.mp3", "", 0);
        // insertReminder returns the new id as a long; the form takes it as an int.
        open((int) dao().insertReminder(stored));
        click(R.id.addphoto_Button);
        Intent toPhoto = shadowOf(form).getNextStartedActivity();
        assertEquals("/sdcard/old.jpg", toPhoto.getStringExtra("filePath"));
        // A cancelled pick with null data must not clear the stored photo path.
        shadowOf(form).receiveResult(toPhoto, Activity.RESULT_CANCELED, null);
        // Recreating the activity stands for turning the device; the attachments must survive it.
        controller.recreate();
        form = controller.get();
        ReminderEntry row = confirm();
        assertEquals("Trip", row.getTitle());
        assertEquals("/sdcard/old.jpg", row.getPhoto_path());
        assertEquals("/sdcard/old.mp3", row.getRecorded_sound_path());
    }

    /** Taps a mic button and answers the recognizer the form starts, as the host's would. */
    private void speak(int mic, String words) {
        click(mic);
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
        // The recognizer returns two guesses; the form is expected to use the first.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(words, "other guess")));
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void speechFillsTitleAndBody() {
        open(null);
        speak(R.id.btnMic, "Buy milk");
        speak(R.id.btnMicro, "Two litres");
        assertEquals("Buy milk", text(R.id.title));
        assertEquals("Two litres", text(R.id.body));
    }

    @Test
    public void withoutARecognizerAToastShows() {
        // Like a device with no speech app: starting an activity nothing resolves fails.
        shadowOf(app).checkActivities(true);
        open(null);
        click(R.id.btnMic);
        // The failure is shown to the user as a toast rather than a crash.
        assertEquals(app.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
