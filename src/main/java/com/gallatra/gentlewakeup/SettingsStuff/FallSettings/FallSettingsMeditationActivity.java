/*
 * Hosts the meditation fall-asleep settings screen: the activity builds one preference fragment,
 * gives it a SoundManager, and stops that player when the user backs out. The fragment loads
 * pref_meditation and fills each preference from the shared
 * baseFallSettingsData.fallSettingsHandler. Its listeners write each user change back into that
 * handler and then call onFallSettingChanged. The two volume sliders also act as live previews:
 * clicking one starts playback through the shared player, dragging changes its volume via
 * onProgressChanged, and committing or aborting stops it. updateUI rebuilds the summaries from the
 * handler's current values.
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
import com.gallatra.gentlewakeup.Tools.Tools;

import net.jayschwa.android.preference.SliderChangeListener;
import net.jayschwa.android.preference.SliderPreference;

public class FallSettingsMeditationActivity extends BaseFallSettingsActivity {


    /**
     * Kept so onBackPressed can reach the fragment's player; it is assigned once in onCreate.
     */
    fallMeditationFragment prefFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefFragment = new fallMeditationFragment();
        addFallSettingsFragment(prefFragment, savedInstanceState);
        // The player is attached after the fragment is added; the fragment's click handlers,
        // slider callbacks and onBackPressed all dereference soundManager, so it has to be set
        // before any of them run.
        prefFragment.soundManager = new SoundManager(this);
    }

    @Override
    public void onBackPressed() {
        // Stops any preview started from a volume slider before the activity is left.
        prefFragment.soundManager.stop();
        super.onBackPressed();
    }


    /**
     * Implements SliderChangeListener so both volume sliders report drag progress and aborts to
     * the same player.
     */
    public static class fallMeditationFragment extends BaseFallSettingsFragment
                                                implements SliderChangeListener {
        /**
         * Injected by the enclosing activity rather than created here, and shared by both volume
         * previews.
         */
        public SoundManager soundManager;
        ListPreference  fallMeditationStartMinutes;
        ListPreference  fallMeditationEndMinutesFromDuration;
        SliderPreference fallMeditationFinalVolume;
        SliderPreference fallMeditationStartVolume;
        SwitchPreference fallMeditationAutostart;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Preferences must be inflated before findPreference; each key looked up below has to
            // exist in pref_meditation, otherwise the result is null and the following calls fail.
            addPreferencesFromResource(R.xml.pref_meditation);

            fallMeditationStartMinutes = (ListPreference) findPreference("fallMeditationStartMinutes");
            // The list holds string values, so the handler's int is converted before selection.
            fallMeditationStartMinutes.setValue(String.valueOf(baseFallSettingsData.fallSettingsHandler.fallMeditationStartMinutes));
            // The change listener and the number 901 are handed to Tools.lockPreference instead of
            // being set directly; the listener parses the chosen entry with Integer.valueOf, so
            // every entry value in the resource must be a plain integer string such as "15" or a
            // NumberFormatException is thrown.
            Tools.lockPreference(fallMeditationStartMinutes, this, context, activity, baseSettingsData,
                    901,
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            baseFallSettingsData.fallSettingsHandler.fallMeditationStartMinutes = Integer.valueOf((String)newValue);
                            onFallSettingChanged();
                            return true;
                        }
                    },
                    null
            );

            fallMeditationEndMinutesFromDuration = (ListPreference) findPreference("fallMeditationEndMinutesFromDuration");
            fallMeditationEndMinutesFromDuration.setValue(String.valueOf(baseFallSettingsData.fallSettingsHandler.fallMeditationEndMinutesFromDuration));
            Tools.lockPreference(fallMeditationEndMinutesFromDuration, this, context, activity, baseSettingsData,
                    901,
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            baseFallSettingsData.fallSettingsHandler.fallMeditationEndMinutesFromDuration = Integer.valueOf((String)newValue);
                            onFallSettingChanged();
                            return true;
                        }
                    },
                    null
            );

            fallMeditationFinalVolume = (SliderPreference) findPreference("fallMeditationFinalVolume");
            // The slider value is a float fraction; updateUI multiplies it by 100 for display.
            fallMeditationFinalVolume.setValue(baseFallSettingsData.fallSettingsHandler.fallMeditationFinalVolume);
            // Routes drag progress to onProgressChanged so the preview volume follows the thumb.
            fallMeditationFinalVolume.sliderChangeListener = this;
            fallMeditationFinalVolume.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Previews at the stored final volume using the raw resource named
                            // sleep on the music stream, and passes the app-wide
                            // soundUseSystemVolume flag through; the remaining arguments are fixed
                            // constants.
                            soundManager.start(baseFallSettingsData.fallSettingsHandler.fallMeditationFinalVolume, true, baseSettingsData.mAppSettings.soundUseSystemVolume, false, Tools.getRawResource(context, "sleep"), null, Tools.getRawResource(context, "sleep"), AudioManager.STREAM_MUSIC, true);
                            return true;
                        }
                    });
            fallMeditationFinalVolume.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // The slider delivers a Float; the preview is stopped once the value
                            // is committed.
                            baseFallSettingsData.fallSettingsHandler.fallMeditationFinalVolume = (Float)newValue;
                            soundManager.stop();
                            onFallSettingChanged();
                            return true;
                        }
                    });


            fallMeditationStartVolume = (SliderPreference) findPreference("fallMeditationStartVolume");
            fallMeditationStartVolume.setValue(baseFallSettingsData.fallSettingsHandler.fallMeditationStartVolume);
            fallMeditationStartVolume.sliderChangeListener = this;
            fallMeditationStartVolume.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Same preview as the final-volume slider, but with the relax resource
                            // and the start volume.
                            soundManager.start(baseFallSettingsData.fallSettingsHandler.fallMeditationStartVolume, true, baseSettingsData.mAppSettings.soundUseSystemVolume, false, Tools.getRawResource(context, "relax"), null, Tools.getRawResource(context, "relax"), AudioManager.STREAM_MUSIC, true);
                            return true;
                        }
                    });
            fallMeditationStartVolume.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            baseFallSettingsData.fallSettingsHandler.fallMeditationStartVolume = (Float)newValue;
                            soundManager.stop();
                            onFallSettingChanged();
                            return true;
                        }
                    });

            fallMeditationAutostart = (SwitchPreference) findPreference("fallMeditationAutostart");
            fallMeditationAutostart.setChecked(baseFallSettingsData.fallSettingsHandler.fallMeditationAutostart);
            // In the separate-app build the switch is removed, so no listener is attached and the
            // stored flag keeps its value.
            if (Tools.isSeperateApp())
            {
                Tools.removePreference(this, fallMeditationAutostart);
            }
            else
            {
                fallMeditationAutostart.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                baseFallSettingsData.fallSettingsHandler.fallMeditationAutostart = (Boolean)newValue;
                                // Only one autostart mode may be on: enabling meditation clears
                                // the quick-sleep flag in the handler, and the quick screen reads
                                // that flag when it next builds its switch. Turning this switch
                                // off leaves the other flag untouched.
                                if (baseFallSettingsData.fallSettingsHandler.fallMeditationAutostart) baseFallSettingsData.fallSettingsHandler.fallQuickAutostart  = false;
                                onFallSettingChanged();
                                return true;
                            }
                        });
            }



            findPreference("article").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Logs the read under the "lull" tag before opening the article in
                            // whatever app handles ACTION_VIEW.
                            Tools.logReadArticle(context, "lull");
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sleepapp.example/articles/how-to-fall-asleep-faster")));
                            return true;
                        }
                    });



            // Runs only after every field above is assigned, because updateUI dereferences all
            // four preferences.
            updateUI();
        }



        @Override
        public void updateUI()
        {
            fallMeditationStartMinutes.setSummary(String.format(context.getString(R.string.decrement_gently_time), Tools.formatRelStartTime(context, baseFallSettingsData.fallSettingsHandler.fallMeditationStartMinutes)));
            fallMeditationEndMinutesFromDuration.setSummary(String.format(context.getString(R.string.reach_final_time), Tools.formatRelEndTime(context, baseFallSettingsData.fallSettingsHandler.fallMeditationEndMinutesFromDuration)));
            // Example: a stored volume of 0.35 becomes 35.0, formatted with no decimals as "35 %".
            fallMeditationFinalVolume.setSummary(String.format("%.0f %%", 100.0d * baseFallSettingsData.fallSettingsHandler.fallMeditationFinalVolume));
            fallMeditationStartVolume.setSummary(String.format("%.0f %%", 100.0d * baseFallSettingsData.fallSettingsHandler.fallMeditationStartVolume));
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
