/*
 * Builds the sleep-timer settings screen over the shared baseSettingsData.mAppSettings, binding
 * the finish behaviour and the fields of sleepTimerFallSettingsHandler. The inline list, text and
 * switch preferences write each change back and call onAppSettingChanged. The fall screens open
 * with SHOW_FALL_SETTINGS, and onActivityResult replaces the handler with the one decoded from the
 * returned intent. An article entry logs the read and opens a web page, and updateUI refreshes the
 * summaries at the end of onCreate.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsLightActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsMeditationActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsQuickActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsSoundActivity;
import com.gallatra.gentlewakeup.Tools.Tools;

public class SleepTimerSettingsActivity extends BaseSettingsActivity {
    /**
     * This is the only request code the screen issues, and onActivityResult acts on it alone.
     */
    static final int SHOW_FALL_SETTINGS = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment works on the activity's shared baseSettingsData, which it gets through
        // BaseSettingsFragment.
        addSettingsFragment(new SleepTimerFragment(), savedInstanceState);
    }

    public static class SleepTimerFragment extends BaseSettingsFragment {
        ListPreference sleepTimerDuration;
        ListPreference sleepTimerWhenFinished;
        Preference sleepTimerSoundSettings;
        Preference sleepTimerLightSettings;
        Preference sleepTimerQuickSettings;
        Preference sleepTimerMeditationSettings;
        EditTextPreference fallText;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before the findPreference calls below, which look keys up in this inflated
            // XML.
            addPreferencesFromResource(R.xml.pref_sleep_timer);

            /* WHEN FINISHED BEHAVIOR */
            sleepTimerWhenFinished = (ListPreference) findPreference("sleepTimerWhenFinished");
            // When Tools.isSeperateApp() is true the list is removed and its stored value is never
            // loaded; the listener below is still attached to the preference object in both cases.
            if (Tools.isSeperateApp())
                getPreferenceScreen().removePreference(sleepTimerWhenFinished);
            else
                sleepTimerWhenFinished.setValue(String.valueOf(baseSettingsData.mAppSettings.sleepTimerWhenFinished));
            sleepTimerWhenFinished.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Stored as the list's raw string value, unlike the duration below, which is
                    // parsed to an int.
                    baseSettingsData.mAppSettings.sleepTimerWhenFinished = (String)newValue;
                    onAppSettingChanged();
                    return true;
                }
            });

            sleepTimerDuration = (ListPreference) findPreference("sleepTimerDuration");
            // The int duration becomes its string form, for example 15 becomes "15", so the list
            // can select the matching entry.
            sleepTimerDuration.setValue(String.valueOf(baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallDuration));
            // The listener that writes the duration back is handed to Tools.lockPreference along
            // with the fragment, context, activity and shared data.
            Tools.lockPreference(sleepTimerDuration, this, context, activity,  baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Parses the selected entry, for example "15" becomes 15; a non-numeric value
                    // would throw NumberFormatException.
                    baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallDuration = Integer.valueOf((String)newValue);
                    onAppSettingChanged();
                    return true;
                }
            }, null);


            //LIGHT SETTINGS
            sleepTimerLightSettings = findPreference("sleepTimerLightSettings");
            // A literal compared with itself is true, so the light entry is always removed and its
            // listener branch is never reached.
            if ("quickSleepFree".equals("quickSleepFree"))
                Tools.removePreference(this, sleepTimerLightSettings);
            else {
                sleepTimerLightSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.showSettingsForFall(SleepTimerFragment.this, baseSettingsData, baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler, SHOW_FALL_SETTINGS, FallSettingsLightActivity.class);
                        return true;
                    }
                });
            }


            //SOUND SETTINGS
            sleepTimerSoundSettings = findPreference("sleepTimerSoundSettings");
            // The same equal literals make this true every time, so the sound entry is always
            // removed as well.
            if ("quickSleepFree".equals("quickSleepFree"))
                Tools.removePreference(this, sleepTimerSoundSettings);
            else {
                sleepTimerSoundSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.showSettingsForFall(SleepTimerFragment.this, baseSettingsData, baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler, SHOW_FALL_SETTINGS, FallSettingsSoundActivity.class);
                        return true;
                    }
                });
            }

            /* QUICK SETTINGS */
            sleepTimerQuickSettings = findPreference("sleepTimerQuickSettings");
            // The second operand negates an equal comparison and is always false, so the quick
            // entry is never removed and always gets its listener.
            if (Tools.isSeperateApp()  && !"quickSleepFree".equals("quickSleepFree"))
                getPreferenceScreen().removePreference(sleepTimerQuickSettings);
            else
                sleepTimerQuickSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.showSettingsForFall(SleepTimerFragment.this, baseSettingsData, baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler, SHOW_FALL_SETTINGS, FallSettingsQuickActivity.class);
                        return true;
                    }
                });

            /* MEDITATION SETTINGS */
            sleepTimerMeditationSettings = findPreference("sleepTimerMeditationSettings");
            // Both literal comparisons are false and their negations true, so removal depends only
            // on Tools.isSeperateApp().
            if (Tools.isSeperateApp() && !"quickSleepFree".equals("powerMeditationFree") && !"quickSleepFree".equals("sleepMeditationFree")) {
                getPreferenceScreen().removePreference(sleepTimerMeditationSettings);
            }
            else
                sleepTimerMeditationSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.showSettingsForFall(SleepTimerFragment.this, baseSettingsData, baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler, SHOW_FALL_SETTINGS, FallSettingsMeditationActivity.class);
                        return true;
                    }
                });


            /* FALL TEXT */
            fallText = (EditTextPreference) findPreference("fallText");
            // The current text is loaded before the listener is attached, so the editor opens on
            // the stored value.
            fallText.setText(baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallText);
            fallText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The string is stored exactly as entered, including an empty one.
                    baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallText = (String)newValue;
                    onAppSettingChanged();
                    return true;
                }
            });


            // This switch is not refreshed by updateUI, so it is a local; it starts from the
            // handler's flag, and each toggle is written back to it.
            SwitchPreference fallShowInfo = (SwitchPreference) findPreference("fallShowInfo");
            fallShowInfo.setChecked(baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallShowInfo);
            fallShowInfo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallShowInfo = (Boolean) newValue;
                    onAppSettingChanged();
                    return true;
                }
            });


            Preference article = findPreference("article");
            article.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Records the read through Tools.logReadArticle under "lull" and then starts
                    // an ACTION_VIEW intent for the article address; startActivity throws
                    // ActivityNotFoundException if no app can handle it.
                    Tools.logReadArticle(context, "lull");
                    SleepTimerFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/articles/how-to-fall-asleep-faster")));
                    return true;
                }
            });


            // Runs last so every field updateUI dereferences has been assigned.
            updateUI();
        }

        @Override
        public void updateUI() {
            sleepTimerDuration.setSummary(Tools.entryForValue(baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallDuration, sleepTimerDuration));
            // Looks up the display entry for the stored string value, for the same list whose
            // value is loaded only when it stays on the screen.
            sleepTimerWhenFinished.setSummary(Tools.entryForValue(baseSettingsData.mAppSettings.sleepTimerWhenFinished, sleepTimerWhenFinished));

            // The sound and light fields still hold their preference objects after removal from
            // the screen, so these summary updates run without error even though neither entry is
            // shown.
            Tools.updateFallSummary(context, sleepTimerSoundSettings, baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallSoundActive, baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallSoundStartMinutes);
            Tools.updateFallSummary(context, sleepTimerLightSettings, baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallLightActive, baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallLightStartMinutes);
            // The quick summary is derived from the whole handler.
            Tools.updateBreathSummary(context, sleepTimerQuickSettings, baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler);
            fallText.setSummary(baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallText);


        }
        

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode==SHOW_FALL_SETTINGS) {
                BaseFallSettingsData settingsData = new BaseFallSettingsData();
                settingsData.fromIntent(data);
                // The handler from the intent replaces the current one whole, whichever fall
                // screen returned, and onAppSettingChanged then follows as for the inline edits.
                baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler = settingsData.fallSettingsHandler;
                onAppSettingChanged();
            }
        }


    }

}
