/*
 * Tests how the settings screen's choices reach the screens that read them. openSettings starts
 * the settings from the list's menu. tap and choose then work the preference rows and their
 * dialogs. Each test stores a reminder or picks settings, then builds a fresh activity and checks
 * what that activity shows or schedules. Settings must be chosen before the reading activity is
 * built, so that it reads the stored values.
 */
package metu.mobi.aareminder.pro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import metu.mobi.aareminder.pro.AppTestBase;
import metu.mobi.aareminder.pro.R;

/**
 * Job 16: the settings screen, and the screens that read what it stores.
 */
public class SettingsTest extends AppTestBase {

    /**
     * Opens the settings from the list's menu, as the user does.
     */
    private PreferenceActivity openSettings() {
        // The list is fully set up before the menu click, so the menu is in place when clicked.
        ReminderMainActivity list = Robolectric.buildActivity(ReminderMainActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        // The settings are built from the intent the menu actually started, so the test depends on
        // the menu item launching SettingsActivity with whatever extras it sets.
        Intent started = shadowOf(list).getNextStartedActivity();
        return (PreferenceActivity) Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    /**
     * Taps the preference's row; a list or text preference opens its dialog.
     */
    private static AlertDialog tap(PreferenceActivity settings, String key) {
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by identity against the Preference object, because the adapter's
            // items are the preferences themselves.
            if (rows.getAdapter().getItem(i) == settings.findPreference(key)) {
                rows.performItemClick(null, i, i);
            }
        }
        // Lets the click's posted work run so that a dialog, if any, is created before it is
        // fetched.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(PreferenceActivity settings, String key, int entry) {
        // Picks the entry at the given index in the list preference's dialog; idling afterwards
        // lets the change be saved before the next step.
        shadowOf(tap(settings, key)).clickOnItem(entry);
        idle();
    }

    @Test
    public void dateFormatAndClockReachTheListRows() {
        // The reminder is set for tomorrow at 13:00, an afternoon hour that shows whether the
        // clock uses 12 or 24 hours.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 13);
        store("Dentist", "Check-up", 1, 0, 1, time.getTimeInMillis());

        PreferenceActivity settings = openSettings();
        // Entry 2 of the date format is expected to give year-month-day, as the assertion below
        // checks.
        choose(settings, "date_format", 2);
        // This tap only toggles the clock preference; no dialog is used.
        tap(settings, "time_format");

        ReminderMainActivity list = Robolectric.buildActivity(ReminderMainActivity.class).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewReminders);
        // The rows fill in asynchronously, so the test waits for the single stored reminder to
        // appear.
        waitFor(() -> rows.getChildCount() == 1);
        String date = ((TextView) rows.getChildAt(0).findViewById(R.id.txt_date_time)).getText().toString();
        String clock = ((TextView) rows.getChildAt(0).findViewById(R.id.txt_day)).getText().toString();
        assertTrue(date, date.contains(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time.getTime())));
        // With the 12-hour clock, 13:00 shows as "01:" followed by the locale's PM marker, for
        // example "01:00 PM".
        assertTrue(clock, clock.startsWith("01:") && clock.endsWith(new SimpleDateFormat("a", Locale.getDefault()).format(time.getTime())));
    }

    @Test
    public void snoozeLengthReachesTheAlarmMode() {
        // The reminder is already one second overdue, so opening it in alarm mode shows the alarm
        // dialog at once.
        int id = store("Call", "Mum", 1, 0, 0, System.currentTimeMillis() - 1000).getId();
        // Entry 1 of the snooze length is expected to give ten minutes.
        choose(openSettings(), "snooze_duration", 1);

        Intent alarm = new Intent(app, ReminderDetailActivity.class)
                .putExtra(ReminderDetailActivity.EXTRA_REMINDER_ID, id)
                .putExtra(ReminderDetailActivity.EXTRA_REMINDER_VIEW_TYPE_ID, 1);
        // Taken before the alarm opens, so that rounding to the minute is the only thing that can
        // pull the trigger time below ten minutes. For example, before = 12:00:30 gives 12:10:00,
        // which is still above 12:09:30.
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(ReminderDetailActivity.class, alarm).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Status 4 is the value the code is expected to store once the reminder is snoozed.
        waitFor(() -> load(id).getAlarm_status() == 4);
        long at = alarms().get(0).triggerAtTime;
        // Now plus ten minutes, on the minute.
        assertTrue(at + " " + before, at > before + 9 * 60000 && at <= System.currentTimeMillis() + 10 * 60000);
    }

    @Test
    public void onlyAFourDigitPasswordIsStoredAndItOpensTheKeypad() {
        PreferenceActivity settings = openSettings();
        // "123" comes first, so the keypad is still on its own code when the refused entry is
        // checked; "4321" then has to replace it.
        for (String password : new String[]{"123", "4321"}) {
            AlertDialog dialog = tap(settings, "matching_passwords");
            ((EditTextPreference) settings.findPreference("matching_passwords")).getEditText().setText(password);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Opening the settings and a refused entry leave the keypad's own "0000".
            Activity keypad = Robolectric.buildActivity(PasswordEnterActivity.class).setup().get();
            // Typing the code the keypad should now accept must lead on to the reminder list.
            PasswordEnterActivityTest.type(keypad, password.length() == 4 ? password : "0000");
            assertEquals(ReminderMainActivity.class.getName(), shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
