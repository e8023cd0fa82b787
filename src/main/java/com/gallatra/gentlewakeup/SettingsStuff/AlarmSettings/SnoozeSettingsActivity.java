/*
 * Shows the snooze options of one alarm as a preference screen and writes each edit straight into
 * the alarm settings held by the base fragment. The activity only hosts the fragment. The fragment
 * loads the preference XML and copies the stored values into the widgets. It then attaches change
 * listeners that convert the new value, store it and call onAlarmSettingChanged. updateUI greys
 * out every dependent entry while snoozing is switched off and rebuilds their summaries from the
 * stored values.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

public class SnoozeSettingsActivity extends BaseAlarmSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addAlarmSettingsFragment(new SnoozeFragment(), savedInstanceState);
    }

    public static class SnoozeFragment extends BaseAlarmSettingsFragment {
        /**
         * Kept as fields because updateUI reaches all of them after onCreate; each is found by a
         * key that must exist in pref_snooze, otherwise findPreference yields null and the first
         * call on it fails.
         */
        SwitchPreference snoozePossible;
        ListPreference snoozePossibleMinutes;
        ListPreference snoozeLengthMinutes;
        ListPreference rampDurationMinutesAfterSnooze;
        EditTextPreference snoozeText;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must run before any findPreference call, because until the XML is loaded none of the
            // keys exist.
            addPreferencesFromResource(R.xml.pref_snooze);

            snoozePossible = (SwitchPreference)findPreference("snoozePossible");
            snoozePossible.setChecked(baseAlarmSettingsData.mAlarmSettings.snoozePossible);
            snoozePossible.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.snoozePossible = (boolean)newValue;
                    onAlarmSettingChanged();
                    // Returning true lets the switch keep the state the user chose.
                    return true;
                }
            });

            snoozeLengthMinutes = (ListPreference)findPreference("snoozeLengthMinutes");
            // ListPreference works with strings, so the int is written with String.valueOf and
            // read back with Integer.valueOf in the listener (10 becomes "10" and back to 10); the
            // entry values in the XML must therefore be integer strings.
            snoozeLengthMinutes.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.snoozeLengthMinutes));
            // Unlike the switch, the listener is not set directly but handed to
            // Tools.lockPreference together with 901, so whether and how it gets attached is
            // decided there.
            Tools.lockPreference(snoozeLengthMinutes, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.snoozeLengthMinutes = Integer.valueOf((String)newValue);
                    onAlarmSettingChanged();
                    return true;
                }
            }, null);

            snoozePossibleMinutes = (ListPreference)findPreference("snoozePossibleMinutes");
            snoozePossibleMinutes.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.snoozePossibleMinutes));
            snoozePossibleMinutes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.snoozePossibleMinutes = Integer.valueOf((String)newValue);
                    onAlarmSettingChanged();
                    return true;
                }
            });

            rampDurationMinutesAfterSnooze = (ListPreference)findPreference("rampDurationMinutesAfterSnooze");
            rampDurationMinutesAfterSnooze.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.rampDurationMinutesAfterSnooze));
            Tools.lockPreference(rampDurationMinutesAfterSnooze, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.rampDurationMinutesAfterSnooze = Integer.valueOf((String)newValue);
                    onAlarmSettingChanged();
                    return true;
                }
            }, null);

            snoozeText = (EditTextPreference)findPreference("snoozeText");
            snoozeText.setText(baseAlarmSettingsData.mAlarmSettings.snoozeText);
            snoozeText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.snoozeText = (String)newValue;
                    onAlarmSettingChanged();
                    return true;
                }
            });


            // Runs once after every field is assigned, so the enabled states and summaries match
            // the loaded values before the screen is first shown.
            updateUI();
        }

        @Override
        public void updateUI() {
            // All four dependent entries take their enabled state from snoozePossible, so
            // switching snooze off greys them out but keeps their stored values.
            snoozeLengthMinutes.setEnabled(baseAlarmSettingsData.mAlarmSettings.snoozePossible);
            // The summary shows the human-readable entry that matches the stored number rather
            // than the raw value.
            snoozeLengthMinutes.setSummary(Tools.entryForValue(baseAlarmSettingsData.mAlarmSettings.snoozeLengthMinutes, snoozeLengthMinutes));

            snoozePossibleMinutes.setEnabled(baseAlarmSettingsData.mAlarmSettings.snoozePossible);
            snoozePossibleMinutes.setSummary(Tools.entryForValue(baseAlarmSettingsData.mAlarmSettings.snoozePossibleMinutes, snoozePossibleMinutes));

            rampDurationMinutesAfterSnooze.setEnabled(baseAlarmSettingsData.mAlarmSettings.snoozePossible);
            // Passes 0 as the first argument, where the sound screen passes soundStartMinutes.
            rampDurationMinutesAfterSnooze.setSummary(Tools.updateRiseDurationSummary(context, 0, baseAlarmSettingsData.mAlarmSettings.rampDurationMinutesAfterSnooze));

            snoozeText.setEnabled(baseAlarmSettingsData.mAlarmSettings.snoozePossible);
            // The summary is simply the stored snooze text.
            snoozeText.setSummary(baseAlarmSettingsData.mAlarmSettings.snoozeText);
        }
    }
}
