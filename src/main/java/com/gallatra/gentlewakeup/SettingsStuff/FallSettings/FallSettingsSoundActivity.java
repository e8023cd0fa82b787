/*
 * Builds the settings screen for the sound part of a fall setting: a switch, start and end times,
 * a sound category and sound, and start and final volumes. The activity hosts one
 * FallSoundFragment and owns the SoundManager it hands to it. The fragment copies each stored
 * value from baseFallSettingsData.fallSettingsHandler into its preference, writes user changes
 * back to that handler and calls onFallSettingChanged. Sound picks and clicks on a volume slider
 * play previews through the shared SoundManager. Slider drags adjust the preview volume live, and
 * back navigation, slider aborts and screen destruction stop it.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.media.AudioManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.HardwareManager.SoundManager;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundExternal;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundInternal;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProvider;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProviderListener;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.Tools.Tools;

import net.jayschwa.android.preference.SliderChangeListener;
import net.jayschwa.android.preference.SliderPreference;

public class FallSettingsSoundActivity extends BaseFallSettingsActivity {
    /**
     * Kept so the back and destroy handlers can reach the fragment's SoundManager.
     */
    FallSoundFragment prefFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefFragment = new FallSoundFragment();

        addFallSettingsFragment(prefFragment, savedInstanceState);

        // Assigning this after the fragment is added is enough, because the fragment's own
        // onCreate never uses soundManager; only its listeners and slider callbacks do.
        prefFragment.soundManager = new SoundManager(this);
    }

    @Override
    public void onBackPressed() {
        // Stops any running preview before leaving the screen.
        prefFragment.soundManager.stop();
        super.onBackPressed();
    }

    /**
     * A preview started by picking a sound has no dialog whose closing stops it, so it is stopped
     * and released with the screen.
     */
    @Override
    protected void onDestroy() {
        prefFragment.soundManager.stop();
        super.onDestroy();
    }

    /**
     * Implements SliderChangeListener so both volume sliders report drags and aborts to this
     * fragment, which forwards them to soundManager.
     */
    public static class FallSoundFragment extends BaseFallSettingsFragment
                                          implements SliderChangeListener {
        /**
         * Set by the hosting activity; it is null until the activity's onCreate has assigned it.
         */
        public SoundManager soundManager;

        ListPreference fallSoundStartMinutes;
        ListPreference fallSoundEndMinutesFromDuration;
        ListPreference fallSoundProvider;
        ListPreference fallSoundCategory;
        SwitchPreference fallSoundActive;
        SliderPreference fallSoundFinalVolume;
        SliderPreference fallSoundStartVolume;

        int storedUserVolume = 0;
        int maxVolume = 0;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must run before any findPreference call, since every preference looked up below
            // comes from this XML.
            addPreferencesFromResource(R.xml.pref_fall_sound);

            fallSoundProvider = new ListPreference(context);
            fallSoundCategory = new ListPreference(context);

            this.fallSoundActive = (SwitchPreference)findPreference("fallSoundActive");
            fallSoundActive.setChecked(baseFallSettingsData.fallSettingsHandler.fallSoundActive);
            fallSoundActive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseFallSettingsData.fallSettingsHandler.fallSoundActive = (boolean)newValue;
                    onFallSettingChanged();
                    return true;
                }
            });

            fallSoundStartMinutes = (ListPreference)findPreference("fallSoundStartMinutes");
            // ListPreference holds strings, so stored minutes are turned into text here and parsed
            // back with Integer.valueOf in the listener; for example, a stored 15 becomes "15" and
            // returns as 15.
            fallSoundStartMinutes.setValue(String.valueOf(baseFallSettingsData.fallSettingsHandler.fallSoundStartMinutes));
            // lockPreference receives the change listener and the code 901, the same code the
            // sound picker uses when it opens PremiumPreferenceActivity.
            Tools.lockPreference(fallSoundStartMinutes, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The XML entry values must all be integers, or Integer.valueOf throws
                    // NumberFormatException here.
                    baseFallSettingsData.fallSettingsHandler.fallSoundStartMinutes = Integer.valueOf((String) newValue);
                    onFallSettingChanged();
                    return true;
                }
            }, null);

            fallSoundEndMinutesFromDuration = (ListPreference)findPreference("fallSoundEndMinutesFromDuration");
            fallSoundEndMinutesFromDuration.setValue(String.valueOf(baseFallSettingsData.fallSettingsHandler.fallSoundEndMinutesFromDuration));
            Tools.lockPreference(fallSoundEndMinutesFromDuration, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseFallSettingsData.fallSettingsHandler.fallSoundEndMinutesFromDuration = Integer.valueOf((String) newValue);
                    onFallSettingChanged();
                    return true;
                }
            }, null);

            // Both fields are bound to the on-screen preferences before the branches below either
            // remove them or fill them.
            fallSoundProvider = (ListPreference)findPreference("fallSoundProvider");
            fallSoundCategory = (ListPreference)findPreference("fallSoundCategory");

            if (Tools.isSeperateApp()) {
                // Lösche Preference komplett
                Tools.removePreference(this, fallSoundCategory);
            } else {
                fallSoundCategory.setValue(baseFallSettingsData.fallSettingsHandler.soundProviderHandler.soundCategory);
                fallSoundCategory.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The category is written before updateSoundNameListView runs, because
                        // that method reads soundCategory to pick which sound arrays to load.
                        baseFallSettingsData.fallSettingsHandler.soundProviderHandler.soundCategory = (String)newValue;
                        updateSoundNameListView();
                        onFallSettingChanged();
                        return true;
                    }
                });
            }
            if (Tools.isSeperateApp()) {
                // Lösche Preference komplett
                Tools.removePreference(this, fallSoundProvider);
            } else {
                // The list is filled and its listener attached only when the preference stays on
                // screen.
                updateSoundNameListView();
                setSoundNameOnPreferenceChangeListener();
            }

            fallSoundFinalVolume = (SliderPreference) findPreference("fallSoundFinalVolume");
            fallSoundFinalVolume.setValue(baseFallSettingsData.fallSettingsHandler.fallSoundFinalVolume);
            // Registering this fragment makes slider drags call onProgressChanged, so the preview
            // volume follows the slider.
            fallSoundFinalVolume.sliderChangeListener = this;
            fallSoundFinalVolume.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseFallSettingsData.fallSettingsHandler.fallSoundFinalVolume = (float) newValue;
                    // Stops the preview started by the click listener once the new volume has been
                    // saved.
                    soundManager.stop();
                    onFallSettingChanged();
                    return true;
                }
            });
            fallSoundFinalVolume.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A click starts a preview of the current sound at the stored final volume,
                    // which onProgressChanged then changes while the user drags.
                    soundManager.startSound(context, baseFallSettingsData.fallSettingsHandler.fallSoundFinalVolume, true, baseSettingsData.mAppSettings.soundUseSystemVolume, false, baseFallSettingsData.fallSettingsHandler.soundProviderHandler.getSoundProvider(), AudioManager.STREAM_MUSIC, true);
                    return true;
                }
            });

            fallSoundStartVolume = (SliderPreference) findPreference("fallSoundStartVolume");
            fallSoundStartVolume.setValue(baseFallSettingsData.fallSettingsHandler.fallSoundStartVolume);
            fallSoundStartVolume.sliderChangeListener = this;
            fallSoundStartVolume.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseFallSettingsData.fallSettingsHandler.fallSoundStartVolume = (float) newValue;
                    soundManager.stop();
                    onFallSettingChanged();
                    return true;
                }
            });
            fallSoundStartVolume.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Same preview as for the final volume, but it starts at the stored start
                    // volume.
                    soundManager.startSound(context, baseFallSettingsData.fallSettingsHandler.fallSoundStartVolume, true, baseSettingsData.mAppSettings.soundUseSystemVolume, false, baseFallSettingsData.fallSettingsHandler.soundProviderHandler.getSoundProvider(), AudioManager.STREAM_MUSIC, true);
                    return true;
                }
            });

            updateUI();
        }

        /**
         * Attaches the handler for picking a sound, which defers all saving until the chosen
         * provider's menu action reports back.
         */
        void setSoundNameOnPreferenceChangeListener() {
            fallSoundProvider.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String entryValue = (String) newValue;

                    soundManager.stop();

                    SoundProvider soundProvider = baseFallSettingsData.fallSettingsHandler.soundProviderHandler.getSoundProvider();
                    // If the user picks the current entry again, the existing provider is reused;
                    // any other entry gets a fresh provider.
                    if (!soundProvider.getEntryValue().equalsIgnoreCase(entryValue)) {
                        // Es wurde zuvor nicht dieser Sound gewählt
                        if (entryValue.equalsIgnoreCase("select")) {
                            // The "select" entry becomes an empty SoundExternal instead of a
                            // SoundInternal.
                            soundProvider = new SoundExternal("", "");
                        } else {
                            String entry = Tools.entryForValue(entryValue, fallSoundProvider);
                            soundProvider = new SoundInternal(entryValue, entry);
                        }
                    }

                    // Copied into a final local because soundProvider is reassigned above and the
                    // anonymous listener below can only capture effectively final variables.
                    final SoundProvider finalSoundProvider = soundProvider;

                    // The listener runs when the provider finishes its menu action; only then is
                    // the choice previewed at half volume, checked against the unlock state and
                    // stored.
                    soundProvider.onMenuAction(activity, context, activity, new SoundProviderListener() {
                        @Override
                        public void onMenuActionFinished() {
                            // Spiele Sound ab
                            soundManager.startSound(context, 0.5f, false, baseSettingsData.mAppSettings.soundUseSystemVolume, false, finalSoundProvider, AudioManager.STREAM_MUSIC, true);

                            boolean isUnlocked = baseSettingsData.mAppSettings.isUnlocked(baseSettingsData.mInAppInfo.productId, Tools.getSettings(context));

                            // A premium melody on a locked app is not stored; the premium screen
                            // opens instead and the handler keeps its previous sound.
                            if (!isUnlocked && Tools.isPremiumMelody(finalSoundProvider.getEntryValue(), false)) {
                                activity.mPrefFragment.openSubSettings(901, PremiumPreferenceActivity.class);
                            } else {
                                baseFallSettingsData.fallSettingsHandler.soundProviderHandler.setSoundProvider(finalSoundProvider);
                            }
                            // Runs in both branches, so the list value is reset to whatever
                            // provider the handler now holds, such as the old sound after a locked
                            // pick.
                            updateSoundNameListView();
                            onFallSettingChanged();
                        }
                    });
                    // Returning false stops the ListPreference from saving the picked value
                    // itself; the shown value changes only through updateSoundNameListView after
                    // the menu action.
                    return false;
                }
            });
        }

        /**
         * Fills the sound list for the current category, marks the handler's provider as selected,
         * then lets Tools tag premium sounds.
         */
        public void updateSoundNameListView() {
            if (baseFallSettingsData.fallSettingsHandler.soundProviderHandler.soundCategory.equals("soundAll")) {
                Tools.setAllSoundsForPreference(context, activity, fallSoundProvider, false, "soundNaturalSleep");
            } else {

                // Other categories map to array resources by name: a category C resolves arrays
                // "CValues" and "CEntries", so each such category needs both arrays, and
                // getIdentifier returns 0 when one is missing.
                int rid = activity.getResources().getIdentifier(baseFallSettingsData.fallSettingsHandler.soundProviderHandler.soundCategory + "Values", "array", activity.getPackageName());
                fallSoundProvider.setEntryValues(rid);
                rid = activity.getResources().getIdentifier(baseFallSettingsData.fallSettingsHandler.soundProviderHandler.soundCategory + "Entries", "array", activity.getPackageName());
                fallSoundProvider.setEntries(rid);
            }
            // Selecting the provider's entry value keeps the list in step with the handler, even
            // after the change listener has returned false.
            fallSoundProvider.setValue(baseFallSettingsData.fallSettingsHandler.soundProviderHandler.getSoundProvider().getEntryValue());
            Tools.addPremiumNoteToSoundNames(fallSoundProvider, context, baseSettingsData, false);
        }

        @Override
        public void updateUI() {
            // Each preference below is enabled only while the sound switch is on, so turning it
            // off disables all of them but the switch.
            fallSoundStartMinutes.setEnabled(baseFallSettingsData.fallSettingsHandler.fallSoundActive);
            fallSoundStartMinutes.setSummary(String.format(context.getString(R.string.decrement_gently_time), Tools.formatRelStartTime(context, baseFallSettingsData.fallSettingsHandler.fallSoundStartMinutes)));

            fallSoundEndMinutesFromDuration.setEnabled(baseFallSettingsData.fallSettingsHandler.fallSoundActive);
            fallSoundEndMinutesFromDuration.setSummary(String.format(context.getString(R.string.reach_final_time), Tools.formatRelEndTime(context, baseFallSettingsData.fallSettingsHandler.fallSoundEndMinutesFromDuration)));

            fallSoundProvider.setEnabled(baseFallSettingsData.fallSettingsHandler.fallSoundActive);
            fallSoundProvider.setSummary(baseFallSettingsData.fallSettingsHandler.soundProviderHandler.getSoundProvider().getDisplayName());

            fallSoundCategory.setEnabled(baseFallSettingsData.fallSettingsHandler.fallSoundActive);
            fallSoundCategory.setSummary(Tools.entryForValue(baseFallSettingsData.fallSettingsHandler.soundProviderHandler.soundCategory, fallSoundCategory));

            fallSoundFinalVolume.setEnabled(baseFallSettingsData.fallSettingsHandler.fallSoundActive);
            // Volumes are stored as fractions and shown as whole percentages: 0.5 times 100.0
            // gives 50.0, which %.0f prints as "50 %".
            fallSoundFinalVolume.setSummary(String.format("%.0f %%", baseFallSettingsData.fallSettingsHandler.fallSoundFinalVolume * 100.0));

            fallSoundStartVolume.setEnabled(baseFallSettingsData.fallSettingsHandler.fallSoundActive);
            fallSoundStartVolume.setSummary(String.format("%.0f %%", baseFallSettingsData.fallSettingsHandler.fallSoundStartVolume * 100.0));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float newValue, boolean fromUser, View view) {
            // Changes the volume of a running preview during a drag; the value itself is saved
            // only by the slider's change listener.
            soundManager.setVolume(newValue);
        }

        @Override
        public void onAbort() {
            // An aborted slider edit stops the preview started by the click listener.
            soundManager.stop();
        }
    }
}
