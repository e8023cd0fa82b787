/*
 * Builds the power-nap settings screen by binding each preference to fields of the shared
 * baseSettingsData.mAppSettings, mainly its powerNapFallSettingsHandler and
 * powerNapWakeupSettings. The duration, fall text and info-switch preferences write their new
 * value straight into that object and then call onAppSettingChanged. The light, sound, quick,
 * meditation and wakeup entries instead open separate screens, each with a request code.
 * onActivityResult decodes the edited copy from the returned intent and swaps it in whole,
 * branching on that code, while updateUI rebuilds the summaries from the current values.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.BaseAlarmSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.BaseAlarmSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsHandler;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsLightActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsMeditationActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsQuickActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsSoundActivity;
import com.gallatra.gentlewakeup.Tools.Tools;

public class PowerNapSettingsActivity extends BaseSettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment reaches app state only through baseSettingsData, which it gets from its
        // base classes, so every edit made here lands in the activity's shared settings object.
        addSettingsFragment(new PowerNapFragment(), savedInstanceState);
    }

    /**
     * These request codes go out with each sub-screen launch, and onActivityResult branches on
     * them to choose which part of mAppSettings to replace, so the two values must stay distinct.
     */
    static final int SHOW_FALL_SETTINGS = 0;
    static final int SHOW_ALARM_SETTINGS = 1;

    public static class PowerNapFragment extends BaseSettingsFragment {
        /**
         * These are kept as fields because updateUI rewrites their summaries after every change,
         * not only during onCreate.
         */
        ListPreference powerNapDuration;
        Preference powerNapSoundSettings;
        Preference powerNapLightSettings;
        Preference powerNapQuickSettings;
        Preference powerNapMeditationSettings;
        Preference powerNapWakeupSettings;
        EditTextPreference fallText;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This must run before any findPreference call, because the keys are looked up in the
            // hierarchy this XML inflates; a key missing from the XML returns null, and the casts
            // and listener calls below then fail.
            addPreferencesFromResource(R.xml.pref_power_nap);

            powerNapDuration = (ListPreference) findPreference("powerNapDuration");
            // The list stores its values as strings, so the int duration is converted, for example
            // 20 becomes "20", to select the matching entry.
            powerNapDuration.setValue(String.valueOf(baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallDuration));
            // The listener that writes the duration back is not set directly; it is handed to
            // Tools.lockPreference together with this fragment, the context, the activity and the
            // shared data.
            Tools.lockPreference(powerNapDuration, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Parses the selected string back to an int, for example "20" becomes 20; an
                    // entry value that is not a number would throw NumberFormatException here.
                    baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallDuration = Integer.valueOf((String)newValue);
                    onAppSettingChanged();
                    // Returning true lets the preference keep the new value as well.
                    return true;
                }
            }, null);


            //LIGHT SETTINGS
            powerNapLightSettings = findPreference("powerNapLightSettings");
            powerNapLightSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the light screen on the power-nap fall handler, and its result comes
                    // back under SHOW_FALL_SETTINGS.
                    Tools.showSettingsForFall(PowerNapFragment.this, baseSettingsData, baseSettingsData.mAppSettings.powerNapFallSettingsHandler, SHOW_FALL_SETTINGS, FallSettingsLightActivity.class);
                    return true;
                }
            });

            //SOUND SETTINGS
            powerNapSoundSettings = findPreference("powerNapSoundSettings");
            // The two literals differ, so the negated comparison is true and the sound entry gets
            // its click listener; the else branch that removes it is not reached.
            if (!"quickSleepFree".equals("powerMeditationFree"))
                powerNapSoundSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.showSettingsForFall(PowerNapFragment.this, baseSettingsData, baseSettingsData.mAppSettings.powerNapFallSettingsHandler, SHOW_FALL_SETTINGS, FallSettingsSoundActivity.class);
                        return true;
                    }
                });
            else  {
                Tools.removePreference(this, powerNapSoundSettings);
            }


            /*quick settings */
            powerNapQuickSettings = findPreference("powerNapQuickSettings");
            // When Tools.isSeperateApp() returns true the quick entry is taken off the screen;
            // otherwise a click opens the quick fall screen on the same handler.
            if (Tools.isSeperateApp())
                getPreferenceScreen().removePreference(powerNapQuickSettings);
            else  /* BREATH SETTINGS */
                powerNapQuickSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.showSettingsForFall(PowerNapFragment.this, baseSettingsData, baseSettingsData.mAppSettings.powerNapFallSettingsHandler, SHOW_FALL_SETTINGS, FallSettingsQuickActivity.class);
                        return true;
                    }
                });

            /* MEDITATION SETTINGS */
            powerNapMeditationSettings = findPreference("powerNapMeditationSettings");
            // The literal comparison is false, so its negation is true and the condition reduces
            // to Tools.isSeperateApp(): the meditation entry is removed exactly when that call
            // returns true.
            if (Tools.isSeperateApp() && !"quickSleepFree".equals("powerMeditationFree"))
                getPreferenceScreen().removePreference(powerNapMeditationSettings);
            else
                powerNapMeditationSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.showSettingsForFall(PowerNapFragment.this, baseSettingsData, baseSettingsData.mAppSettings.powerNapFallSettingsHandler, SHOW_FALL_SETTINGS, FallSettingsMeditationActivity.class);
                        return true;
                    }
                });

            /*fall text */
            fallText = (EditTextPreference) findPreference("fallText");
            // The stored text is loaded into the editor before the listener is attached, so the
            // dialog opens on the current value.
            fallText.setText(baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallText);
            fallText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The dialog string is stored exactly as entered, including an empty one.
                    baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallText = (String)newValue;
                    onAppSettingChanged();
                    return true;
                }
            });


            //WAKEUP SETTINGS
            powerNapWakeupSettings = findPreference("powerNapWakeupSettings");
            powerNapWakeupSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // A fresh bundle wraps the power-nap wakeup settings so the shared alarm
                    // settings screen can edit them; for this entry powerNapAlarm is true and the
                    // index is -1.
                    BaseAlarmSettingsData settingsData = new BaseAlarmSettingsData();
                    settingsData.mAlarmSettings = baseSettingsData.mAppSettings.powerNapWakeupSettings;
                    settingsData.powerNapAlarm = true;
                    settingsData.mAlarmSettingsIndex = -1;
                    // The result returns under SHOW_ALARM_SETTINGS and is applied in the second
                    // branch of onActivityResult.
                    BaseAlarmSettingsFragment.openAlarmSubSettings(PowerNapFragment.this, baseSettingsData, settingsData, SHOW_ALARM_SETTINGS, AlarmSettingsActivity.class);
                    return true;
                }
            });


            // This is a local rather than a field because updateUI never touches it; its checked
            // state comes from the handler, and each toggle is written back to it.
            SwitchPreference fallShowInfo = (SwitchPreference) findPreference("fallShowInfo");
            fallShowInfo.setChecked(baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallShowInfo);
            fallShowInfo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallShowInfo = (Boolean) newValue;
                    onAppSettingChanged();
                    return true;
                }
            });



            // Called last so that every preference field updateUI reads has already been assigned.
            updateUI();
        }

        @Override
        public void updateUI() {
            // Shows the list's display entry for the stored duration rather than the raw number.
            powerNapDuration.setSummary(Tools.entryForValue(baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallDuration, powerNapDuration));
            // Fills the increment_gently_time format with a relative time built from the wakeup
            // settings' minimum start minutes.
            powerNapWakeupSettings.setSummary(String.format(context.getString(R.string.increment_gently_time), Tools.formatRelWakeupTime(context, baseSettingsData.mAppSettings.powerNapWakeupSettings.getMinStartMinutes())));

            // The sound and light summaries each combine an active flag with that feature's start
            // minutes from the same handler.
            Tools.updateFallSummary(context, powerNapSoundSettings, baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallSoundActive, baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallSoundStartMinutes);
            Tools.updateFallSummary(context, powerNapLightSettings, baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallLightActive, baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallLightStartMinutes);
            // The quick summary is built from the whole handler, not from single fields.
            Tools.updateBreathSummary(context, powerNapQuickSettings, baseSettingsData.mAppSettings.powerNapFallSettingsHandler);
            fallText.setSummary(baseSettingsData.mAppSettings.powerNapFallSettingsHandler.fallText);
                }


        /**
         * Wraps the given handler in a BaseFallSettingsData and opens settingsActivityClass under
         * SHOW_FALL_SETTINGS, so its result is handled by the first branch of onActivityResult.
         */
        public void showSettingsForFall(FallSettingsHandler fallSettingsHandler, Class<?> settingsActivityClass) {
            BaseFallSettingsData settingsData = new BaseFallSettingsData();
            settingsData.fallSettingsHandler        = fallSettingsHandler;
            BaseFallSettingsFragment.openFallSettings(this, baseSettingsData, settingsData, SHOW_FALL_SETTINGS, settingsActivityClass);
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Each branch rebuilds a data object from the returned intent, replaces a reference in
            // mAppSettings and then calls onAppSettingChanged.
            if (requestCode==SHOW_FALL_SETTINGS) {
                BaseFallSettingsData settingsData = new BaseFallSettingsData();
                settingsData.fromIntent(data);
                // All four fall screens share this request code, so whichever one returned, the
                // full handler from the intent replaces the current one.
                baseSettingsData.mAppSettings.powerNapFallSettingsHandler = settingsData.fallSettingsHandler;
                onAppSettingChanged();
            }else if (requestCode==SHOW_ALARM_SETTINGS) {
                BaseAlarmSettingsData settingsData = new BaseAlarmSettingsData();
                settingsData.fromIntent(data);
                // The alarm settings object from the intent replaces the previous power-nap wakeup
                // settings.
                baseSettingsData.mAppSettings.powerNapWakeupSettings = settingsData.mAlarmSettings;
                onAppSettingChanged();
            }

        }


    }

}
