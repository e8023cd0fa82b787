/*
 * Hosts the quick fall-asleep settings screen: the activity builds one preference fragment, gives
 * it a SoundManager, and stops that player on back. The fragment loads pref_quicksleep and
 * initialises each preference from the shared baseFallSettingsData.fallSettingsHandler. Its
 * listeners write each change back into that handler and then notify the base class. The
 * play-sound switch decides, in updateUI, whether the timing and volume entries are enabled. The
 * two breath-rate entries are edited through a number dialog, and both volume sliders play a live
 * preview through the shared player. In the separate-app build the autostart and setup switches
 * are removed from the screen.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.HardwareManager.SoundManager;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ListenerNumberResult;
import com.gallatra.gentlewakeup.Tools.Tools;

import net.jayschwa.android.preference.SliderChangeListener;
import net.jayschwa.android.preference.SliderPreference;

public class FallSettingsQuickActivity extends BaseFallSettingsActivity {

    /**
     * Kept so onBackPressed can reach the fragment's player; it is assigned once in onCreate.
     */
    FallQuickFragment prefFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefFragment = new FallQuickFragment();
        addFallSettingsFragment(prefFragment, savedInstanceState);
        // Attached after the fragment is added; the slider callbacks, click handlers and
        // onBackPressed all dereference it, so it has to be set before any of them run.
        prefFragment.soundManager = new SoundManager(this);
    }


    @Override
    public void onBackPressed() {
        // Stops any volume preview before the activity is left.
        prefFragment.soundManager.stop();
        super.onBackPressed();
    }





    /**
     * Implements SliderChangeListener so both volume sliders route drag progress and aborts to one
     * player.
     */
    public static class FallQuickFragment extends BaseFallSettingsFragment
                                            implements SliderChangeListener
    {
        /**
         * Injected by the enclosing activity and shared by both volume previews.
         */
        public SoundManager soundManager;
        SwitchPreference fallQuickPlaySound;
        ListPreference fallQuickStartMinutes;
        ListPreference fallQuickEndMinutesFromDuration;
        SliderPreference fallQuickFinalVolume;
        SliderPreference fallQuickStartVolume;
        Preference fallQuickStartBreathsPerMinute;
        Preference fallQuickEndBreathsPerMinute;
        SwitchPreference fallQuickSetup;
        SwitchPreference fallQuickAutostart;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Preferences must be inflated before findPreference; every key looked up below has to
            // exist in pref_quicksleep, otherwise the lookup yields null and the next call fails.
            addPreferencesFromResource(R.xml.pref_quicksleep);

            fallQuickPlaySound = (SwitchPreference) findPreference("fallQuickPlaySound");
            // This flag also drives the enabled state of the timing and volume entries in
            // updateUI.
            fallQuickPlaySound.setChecked(baseFallSettingsData.fallSettingsHandler.fallQuickPlaySound);
            fallQuickPlaySound.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            baseFallSettingsData.fallSettingsHandler.fallQuickPlaySound = (Boolean)newValue;
                            onFallSettingChanged();
                            return true;
                        }
                    });


            fallQuickStartMinutes = (ListPreference) findPreference("fallQuickStartMinutes");
            // The list stores strings, so the handler's int is converted to select the matching
            // entry.
            fallQuickStartMinutes.setValue(String.valueOf(baseFallSettingsData.fallSettingsHandler.fallQuickStartMinutes));
            // The listener and the number 901 are handed to Tools.lockPreference instead of being
            // set directly; entry values are parsed with Integer.valueOf, so each must be a plain
            // integer string or a NumberFormatException is thrown.
            Tools.lockPreference(fallQuickStartMinutes, this, context, activity, baseSettingsData,
                    901,
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            baseFallSettingsData.fallSettingsHandler.fallQuickStartMinutes = Integer.valueOf((String)newValue);
                            onFallSettingChanged();
                            return true;
                        }
                    },
                    null
            );


            fallQuickEndMinutesFromDuration = (ListPreference) findPreference("fallQuickEndMinutesFromDuration");
            // Same conversion and parsing rules as the start-minutes list.
            fallQuickEndMinutesFromDuration.setValue(String.valueOf(baseFallSettingsData.fallSettingsHandler.fallQuickEndMinutesFromDuration));
            Tools.lockPreference(fallQuickEndMinutesFromDuration, this, context, activity, baseSettingsData,
                    901,
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            baseFallSettingsData.fallSettingsHandler.fallQuickEndMinutesFromDuration = Integer.valueOf((String)newValue);
                            onFallSettingChanged();
                            return true;
                        }
                    },
                    null
            );

            fallQuickFinalVolume = (SliderPreference) findPreference("fallQuickFinalVolume");
            // The slider value is a float fraction that updateUI multiplies by 100 for display.
            fallQuickFinalVolume.setValue(baseFallSettingsData.fallSettingsHandler.fallQuickFinalVolume);
            // Routes drag progress to onProgressChanged so the preview volume follows the thumb.
            fallQuickFinalVolume.sliderChangeListener = this;
            fallQuickFinalVolume.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Previews at the stored final volume with the raw resource named
                            // breathin on the music stream, passing the app-wide
                            // soundUseSystemVolume flag through; the other arguments are fixed
                            // constants.
                            soundManager.start(baseFallSettingsData.fallSettingsHandler.fallQuickFinalVolume, true, baseSettingsData.mAppSettings.soundUseSystemVolume, false, Tools.getRawResource(context, "breathin"), null, Tools.getRawResource(context, "breathin"), AudioManager.STREAM_MUSIC, true);
                            return true;
                        }
                    });
            fallQuickFinalVolume.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // The slider delivers a Float; the preview is stopped once the value
                            // is committed.
                            baseFallSettingsData.fallSettingsHandler.fallQuickFinalVolume = (Float)newValue;
                            soundManager.stop();
                            onFallSettingChanged();
                            return true;
                        }
                    });


            fallQuickStartVolume = (SliderPreference) findPreference("fallQuickStartVolume");
            fallQuickStartVolume.setValue(baseFallSettingsData.fallSettingsHandler.fallQuickStartVolume);
            fallQuickStartVolume.sliderChangeListener = this;
            fallQuickStartVolume.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Both volume sliders preview the same breathin resource and differ
                            // only in which stored volume they start from.
                            soundManager.start(baseFallSettingsData.fallSettingsHandler.fallQuickStartVolume, true, baseSettingsData.mAppSettings.soundUseSystemVolume, false, Tools.getRawResource(context, "breathin"), null, Tools.getRawResource(context, "breathin"), AudioManager.STREAM_MUSIC, true);
                            return true;
                        }
                    });
            fallQuickStartVolume.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            baseFallSettingsData.fallSettingsHandler.fallQuickStartVolume = (Float)newValue;
                            soundManager.stop();
                            onFallSettingChanged();
                            return true;
                        }
                    });





            // Plain Preference with no stored value of its own; the rate lives only in the handler
            // and is shown through the summary.
            fallQuickStartBreathsPerMinute = findPreference("fallQuickStartBreathsPerMinute");
            fallQuickStartBreathsPerMinute.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Opens a number dialog pre-filled with the current rate; the two
                            // false flags are passed as they stand and the entered value arrives
                            // later through onNumberResult.
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseFallSettingsData.fallSettingsHandler.fallQuickStartBreathsPerMinute), false, false, new ListenerNumberResult() {
                                @Override
                                public void onNumberResult(float number) {
                                    // Rounds to the nearest whole rate with a floor of 1: 0.3
                                    // becomes 1, 6.5 becomes 7 and 12.2 becomes 12.
                                    baseFallSettingsData.fallSettingsHandler.fallQuickStartBreathsPerMinute = Math.round(Math.max(1, number));
                                    onAppSettingChanged();
                                }
                            });
                            // The click handler returns before the dialog is answered; the new
                            // rate is applied only inside the callback.
                            return false;
                        }
                    });


            fallQuickEndBreathsPerMinute = findPreference("fallQuickEndBreathsPerMinute");
            fallQuickEndBreathsPerMinute.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseFallSettingsData.fallSettingsHandler.fallQuickEndBreathsPerMinute), false, false, new ListenerNumberResult() {
                                @Override
                                public void onNumberResult(float number) {
                                    // Same clamping as the start rate: any entry below 1 is stored
                                    // as 1.
                                    baseFallSettingsData.fallSettingsHandler.fallQuickEndBreathsPerMinute = Math.round(Math.max(1, number));
                                    onAppSettingChanged();
                                }
                            });
                            return false;
                        }
                    });

            fallQuickAutostart = (SwitchPreference) findPreference("fallQuickAutostart");
            fallQuickAutostart.setChecked(baseFallSettingsData.fallSettingsHandler.fallQuickAutostart);
            // In the separate-app build the switch is removed and no listener is attached, so the
            // stored flag keeps its value.
            if (Tools.isSeperateApp())
            {
                Tools.removePreference(this, fallQuickAutostart);
            }
            else
            {
                fallQuickAutostart.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                baseFallSettingsData.fallSettingsHandler.fallQuickAutostart = (Boolean)newValue;
                                // Only one autostart mode may be on: enabling quick sleep clears
                                // the meditation flag in the handler, which the meditation screen
                                // reads when it next builds its switch; switching this off leaves
                                // the other flag as it is.
                                if (baseFallSettingsData.fallSettingsHandler.fallQuickAutostart) baseFallSettingsData.fallSettingsHandler.fallMeditationAutostart  = false;
                                onFallSettingChanged();
                                return true;
                            }
                        });
            }

            fallQuickSetup = (SwitchPreference) findPreference("fallQuickSetup");
            fallQuickSetup.setChecked(baseFallSettingsData.fallSettingsHandler.fallQuickSetup);
            // Removed under the same separate-app condition as the autostart switch.
            if (Tools.isSeperateApp())
            {
                Tools.removePreference(this, fallQuickSetup);
            }
            else
            {
                fallQuickSetup.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                baseFallSettingsData.fallSettingsHandler.fallQuickSetup = (Boolean)newValue;
                                onFallSettingChanged();
                                return true;
                            }
                        });
            }



            findPreference("article").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Logs the read under the "sleepaid" tag before opening the article in
                            // whatever app handles ACTION_VIEW.
                            Tools.logReadArticle(context, "sleepaid");
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sleepapp.example/articles/sleep-aid")));
                            return true;
                        }
                    });


            // Runs only after every field above is assigned, because updateUI dereferences them
            // all.
            updateUI();
        }



        @Override
        public void updateUI()
        {
            // The timing and volume entries are greyed out whenever play-sound is off; the
            // breath-rate entries stay enabled either way.
            fallQuickStartMinutes.setEnabled(baseFallSettingsData.fallSettingsHandler.fallQuickPlaySound);
            fallQuickStartMinutes.setSummary(String.format(context.getString(R.string.decrement_gently_time), Tools.formatRelStartTime(context, baseFallSettingsData.fallSettingsHandler.fallQuickStartMinutes)));
            fallQuickEndMinutesFromDuration.setEnabled(baseFallSettingsData.fallSettingsHandler.fallQuickPlaySound);
            fallQuickEndMinutesFromDuration.setSummary(String.format(context.getString(R.string.reach_final_time), Tools.formatRelEndTime(context, baseFallSettingsData.fallSettingsHandler.fallQuickEndMinutesFromDuration)));
            // Example: a stored rate of 6 is shown as "6 " followed by the localized
            // breaths-per-minute text.
            fallQuickStartBreathsPerMinute.setSummary(String.format("%d %s", baseFallSettingsData.fallSettingsHandler.fallQuickStartBreathsPerMinute, context.getString(R.string.breaths_per_minute)));
            fallQuickEndBreathsPerMinute.setSummary(String.format("%d %s", baseFallSettingsData.fallSettingsHandler.fallQuickEndBreathsPerMinute, context.getString(R.string.breaths_per_minute)));
            fallQuickFinalVolume.setEnabled(baseFallSettingsData.fallSettingsHandler.fallQuickPlaySound);
            // Example: a stored volume of 0.5 becomes 50.0, formatted with no decimals as "50 %".
            fallQuickFinalVolume.setSummary(String.format("%.0f %%", 100.0d * baseFallSettingsData.fallSettingsHandler.fallQuickFinalVolume));
            fallQuickStartVolume.setEnabled(baseFallSettingsData.fallSettingsHandler.fallQuickPlaySound);
            fallQuickStartVolume.setSummary(String.format("%.0f %%", 100.0d * baseFallSettingsData.fallSettingsHandler.fallQuickStartVolume));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float progress, boolean fromUser, View detail) {
            // The float progress from the slider is passed straight to the player while the user
            // drags.
            soundManager.setVolume(progress);
        }

        @Override
        public void onAbort() {
            // Called when a slider interaction is aborted; silences the running preview.
            soundManager.stop();
        }
    }









}
