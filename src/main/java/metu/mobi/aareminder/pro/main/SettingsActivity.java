package metu.mobi.aareminder.pro.main;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import metu.mobi.aareminder.pro.R;

/**
 * Shows the preferences the app reads: picker styles, clock and date format, vibration, alarm
 * sound, snooze length and the keypad password.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);

        // The keypad compares exactly four digits, so only a four-digit password is stored.
        findPreference("matching_passwords").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return newValue.toString().matches("[0-9]{4}");
            }
        });
    }
}
