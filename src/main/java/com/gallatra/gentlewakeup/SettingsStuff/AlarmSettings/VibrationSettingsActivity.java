/*
 * Shows the vibration part of an alarm's settings and writes every change straight into
 * baseAlarmSettingsData.mAlarmSettings, the alarm object shared through the base fragment. The
 * activity creates the fragment, hands it to addAlarmSettingsFragment and then gives it the system
 * Vibrator. The fragment uses that Vibrator only inside change listeners, to let the user feel a
 * new interval or pulse length. The fragment's onCreate loads the preference XML and copies each
 * stored value into its widget. It then attaches listeners that parse new values back into the
 * settings object and call onAlarmSettingChanged, and ends with updateUI, which enables or
 * disables the rows from the on/off switch and refreshes their summaries.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

public class VibrationSettingsActivity extends BaseAlarmSettingsActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VibrationFragment vibrationFragment = new VibrationFragment();
        addAlarmSettingsFragment (vibrationFragment, savedInstanceState);
        // The Vibrator is set after the fragment is handed over. The fragment reads it only when a
        // change listener fires, and that needs a user action on a fragment that is already shown.
        vibrationFragment.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Static nested class with a public no-argument constructor, which the platform needs to
     * recreate the fragment by itself after a configuration change or process restart.
     */
    public static class VibrationFragment extends BaseAlarmSettingsFragment {
        public VibrationFragment()
        {
        }

        /**
         * Filled in by the hosting activity, not by the fragment, and null until then.
         */
        public Vibrator vibrator;

        /**
         * One field per preference in pref_vibration. They are looked up by key in onCreate and
         * read again by updateUI, so updateUI must not run before onCreate has found them all.
         */
        SwitchPreference vibrationActive;
        ListPreference vibrationStartMinutes;
        ListPreference vibrationRampDurationMinutes;
        ListPreference vibrationStartIntervalSeconds;
        ListPreference vibrationFinalIntervalSeconds;
        ListPreference vibrationStartLengthMilliseconds;
        ListPreference vibrationFinalLengthMilliseconds;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_vibration);

            vibrationActive = (SwitchPreference) findPreference("vibrationActive");
            // Each widget is seeded from the stored alarm, so the screen opens showing the alarm's
            // current values rather than whatever the XML set.
            vibrationActive.setChecked(baseAlarmSettingsData.mAlarmSettings.vibrationActive);
            vibrationActive.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // The settings object is updated before onAlarmSettingChanged runs, so
                            // that call works on the new value. Returning true lets the preference
                            // keep the new value.
                            baseAlarmSettingsData.mAlarmSettings.vibrationActive = (Boolean) newValue;
                            onAlarmSettingChanged ();
                            return true;
                        }
                    });


            vibrationStartMinutes = (ListPreference) findPreference("vibrationStartMinutes");
            // ListPreference values are strings, so the int is stored as text here and parsed back
            // with Integer.valueOf in the listener. An entry that is not a plain integer would
            // make that parse throw NumberFormatException.
            vibrationStartMinutes.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.vibrationStartMinutes));
            // Unlike the other rows, this listener is not set directly. It is passed to
            // Tools.lockPreference together with the fragment, context, activity, base settings,
            // the code 901 and null, so that method decides whether and how the listener is
            // attached.
            Tools.lockPreference(vibrationStartMinutes, this, context, activity, baseSettingsData, 901,
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            baseAlarmSettingsData.mAlarmSettings.vibrationStartMinutes = Integer.valueOf((String) newValue);
                            onAlarmSettingChanged ();
                            return true;
                        }}, null);


            vibrationRampDurationMinutes = (ListPreference) findPreference("vibrationRampDurationMinutes");
            vibrationRampDurationMinutes.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.vibrationRampDurationMinutes));
            vibrationRampDurationMinutes.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            baseAlarmSettingsData.mAlarmSettings.vibrationRampDurationMinutes = Integer.valueOf((String) newValue);
                            onAlarmSettingChanged ();
                            return true;
                        }});


            vibrationStartIntervalSeconds = (ListPreference) findPreference("vibrationStartIntervalSeconds");
            vibrationStartIntervalSeconds.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.vibrationStartIntervalSeconds));
            vibrationStartIntervalSeconds.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener()
                    {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            baseAlarmSettingsData.mAlarmSettings.vibrationStartIntervalSeconds = Integer.valueOf((String) newValue);
                            onAlarmSettingChanged ();
                            // Preview only for intervals up to 5 seconds. The pattern is a 0 ms
                            // delay, one pulse, a pause of the interval in ms, and a second pulse,
                            // played once because -1 means no repeat. For an interval of 3 and a
                            // start length of 500, the phone buzzes 500 ms, waits 3000 ms and
                            // buzzes 500 ms again; an interval of 10 plays nothing.
                            if (baseAlarmSettingsData.mAlarmSettings.vibrationStartIntervalSeconds <= 5) {
                                long[] pattern = {0, baseAlarmSettingsData.mAlarmSettings.vibrationStartLengthMilliseconds,
                                        baseAlarmSettingsData.mAlarmSettings.vibrationStartIntervalSeconds*1000,
                                        baseAlarmSettingsData.mAlarmSettings.vibrationStartLengthMilliseconds};
                                vibrator.vibrate(pattern, -1);
                            }
                            return true;
                        }});


            vibrationFinalIntervalSeconds = (ListPreference) findPreference("vibrationFinalIntervalSeconds");
            vibrationFinalIntervalSeconds.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.vibrationFinalIntervalSeconds));
            vibrationFinalIntervalSeconds.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener()
                    {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            baseAlarmSettingsData.mAlarmSettings.vibrationFinalIntervalSeconds = Integer.valueOf((String) newValue);
                            onAlarmSettingChanged();
                            if (baseAlarmSettingsData.mAlarmSettings.vibrationFinalIntervalSeconds <= 5) {
                                // Same two-pulse preview as the start interval, but built from the
                                // final length and final interval values.
                                long[] pattern = {0, baseAlarmSettingsData.mAlarmSettings.vibrationFinalLengthMilliseconds,
                                        baseAlarmSettingsData.mAlarmSettings.vibrationFinalIntervalSeconds*1000,
                                        baseAlarmSettingsData.mAlarmSettings.vibrationFinalLengthMilliseconds};

                                vibrator.vibrate(pattern, -1);
                            }
                            return true;
                        }});


            vibrationStartLengthMilliseconds = (ListPreference) findPreference("vibrationStartLengthMilliseconds");
            vibrationStartLengthMilliseconds.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.vibrationStartLengthMilliseconds));
            vibrationStartLengthMilliseconds.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener()
                    {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            baseAlarmSettingsData.mAlarmSettings.vibrationStartLengthMilliseconds = Integer.valueOf((String) newValue);
                            onAlarmSettingChanged();
                            // A length change always buzzes once for exactly the new number of
                            // milliseconds, with no threshold.
                            vibrator.vibrate(baseAlarmSettingsData.mAlarmSettings.vibrationStartLengthMilliseconds);
                            return true;
                        }});


            vibrationFinalLengthMilliseconds = (ListPreference) findPreference("vibrationFinalLengthMilliseconds");
            vibrationFinalLengthMilliseconds.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.vibrationFinalLengthMilliseconds));
            vibrationFinalLengthMilliseconds.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener()
                    {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            baseAlarmSettingsData.mAlarmSettings.vibrationFinalLengthMilliseconds = Integer.valueOf((String) newValue);
                            onAlarmSettingChanged();
                            vibrator.vibrate(baseAlarmSettingsData.mAlarmSettings.vibrationFinalLengthMilliseconds);
                            return true;
                        }});


            // Runs last, after every preference field has been found, since updateUI dereferences
            // all six list preferences.
            updateUI ();
        }

        /**
         * Every list row is enabled only while vibrationActive is true. The switch itself is never
         * disabled here, so vibration can always be turned back on.
         */
        @Override
        public void updateUI()
        {
            vibrationStartMinutes.setEnabled (baseAlarmSettingsData.mAlarmSettings.vibrationActive);
            // The start-time summary fills the increment_gently_time string with
            // Tools.formatRelWakeupTime. The ramp row's summary below also depends on the start
            // minutes, so a change to either value shows up in both rows when updateUI runs.
            vibrationStartMinutes.setSummary(String.format(context.getString(R.string.increment_gently_time),
                    Tools.formatRelWakeupTime(context, baseAlarmSettingsData.mAlarmSettings.vibrationStartMinutes)));

            vibrationRampDurationMinutes.setEnabled (baseAlarmSettingsData.mAlarmSettings.vibrationActive);
            vibrationRampDurationMinutes.setSummary(Tools.updateRiseDurationSummary(context,
                    baseAlarmSettingsData.mAlarmSettings.vibrationStartMinutes,
                    baseAlarmSettingsData.mAlarmSettings.vibrationRampDurationMinutes));

            vibrationStartIntervalSeconds.setEnabled (baseAlarmSettingsData.mAlarmSettings.vibrationActive);
            // The four remaining summaries show the list's display entry for the stored number,
            // found via Tools.entryForValue, instead of the raw number.
            vibrationStartIntervalSeconds.setSummary(Tools.entryForValue(baseAlarmSettingsData.mAlarmSettings.vibrationStartIntervalSeconds, vibrationStartIntervalSeconds));

            vibrationFinalIntervalSeconds.setEnabled (baseAlarmSettingsData.mAlarmSettings.vibrationActive);
            vibrationFinalIntervalSeconds.setSummary(Tools.entryForValue(baseAlarmSettingsData.mAlarmSettings.vibrationFinalIntervalSeconds, vibrationFinalIntervalSeconds));

            vibrationStartLengthMilliseconds.setEnabled (baseAlarmSettingsData.mAlarmSettings.vibrationActive);
            vibrationStartLengthMilliseconds.setSummary(Tools.entryForValue(baseAlarmSettingsData.mAlarmSettings.vibrationStartLengthMilliseconds, vibrationStartLengthMilliseconds));

            vibrationFinalLengthMilliseconds.setEnabled (baseAlarmSettingsData.mAlarmSettings.vibrationActive);
            vibrationFinalLengthMilliseconds.setSummary(Tools.entryForValue(baseAlarmSettingsData.mAlarmSettings.vibrationFinalLengthMilliseconds, vibrationFinalLengthMilliseconds));
        }
    }
}
