/*
 * Edits the sound part of one alarm: whether sound plays, when it starts, its ramp, per-slot sound
 * category and sound, final and snooze volume, forcing the speaker and whether a separate final
 * sound is used. The activity creates the fragment and hands it a SoundManager. The fragment uses
 * it to preview sounds when a volume slider is clicked or dragged or a sound is picked. The
 * activity stops the preview on back and destroy, and the fragment stops it when a volume is
 * committed, a slider is aborted or a new sound is picked. Each slot i has a pair of preferences
 * keyed soundProvider i and soundCategory i, held in arrays parallel to soundProviderHandler. In
 * the separate-app build several entries are removed from the screen instead of being wired up.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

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

public class SoundSettingsActivity extends BaseAlarmSettingsActivity {
    final static int RESULT_SELECT = 1;

    /**
     * Kept so onBackPressed and onDestroy can reach the fragment's SoundManager.
     */
    SoundFragment prefFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefFragment = new SoundFragment();
        addAlarmSettingsFragment(prefFragment, savedInstanceState);

        // The fragment's onCreate does not touch soundManager; only its listeners and slider
        // callbacks do, so assigning it after the fragment is added is enough for them.
        prefFragment.soundManager = new SoundManager(this);
    }

    public static class SoundFragment extends BaseAlarmSettingsFragment implements SliderChangeListener {

        SwitchPreference soundActive;
        ListPreference soundStartMinutes;
        ListPreference soundRampDurationMinutes;
        /**
         * Indexed by sound slot, in parallel with soundProviderHandler and soundCategories.
         */
        ListPreference soundProviders[];
        ListPreference soundCategories[];
        SliderPreference soundFinalVolume;
        SliderPreference soundSnoozeVolume;
        SwitchPreference soundForceSpeakers;
        SwitchPreference soundChangeFinal;

        /**
         * Public so the hosting activity can inject it.
         */
        public SoundManager soundManager;

        int storedUserVolume = 0;
        int maxVolume = 0;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_sound);

            // Both arrays are sized from soundProviderHandler, so pref_sound must define
            // soundProvider0, soundCategory0 and so on for every slot.
            soundProviders = new ListPreference[baseAlarmSettingsData.mAlarmSettings.soundProviderHandler.length];
            soundCategories = new ListPreference[baseAlarmSettingsData.mAlarmSettings.soundProviderHandler.length];

            soundActive = (SwitchPreference)findPreference("soundActive");
            soundActive.setChecked(baseAlarmSettingsData.mAlarmSettings.soundActive);
            soundActive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.soundActive = (boolean)newValue;
                    onAlarmSettingChanged();
                    return true;
                }
            });


            soundStartMinutes = (ListPreference)findPreference("soundStartMinutes");
            soundStartMinutes.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.soundStartMinutes));
            Tools.lockPreference(soundStartMinutes, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.soundStartMinutes = Integer.valueOf((String)newValue);
                    onAlarmSettingChanged();
                    return true;
                }
            }, null);


            soundRampDurationMinutes = (ListPreference)findPreference("soundRampDurationMinutes");
            // When removed, the field still holds the preference object, which updateUI keeps
            // updating even though it is no longer on screen.
            if (Tools.isSeperateApp()) {
                Tools.removePreference(this, soundRampDurationMinutes);
            }
            else {
                soundRampDurationMinutes.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.soundRampDurationMinutes));
                soundRampDurationMinutes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        baseAlarmSettingsData.mAlarmSettings.soundRampDurationMinutes = Integer.valueOf((String) newValue);
                        onAlarmSettingChanged();
                        return true;
                    }
                });
            }

            for (int i = 0; i < baseAlarmSettingsData.mAlarmSettings.soundProviderHandler.length; i++) {
                soundProviders[i] = (ListPreference)findPreference("soundProvider" + String.valueOf(i));
                soundCategories[i] = (ListPreference)findPreference("soundCategory" + String.valueOf(i));

                if (Tools.isSeperateApp()) {
                    Tools.removePreference(this, soundProviders[i]);
                    Tools.removePreference(this, soundCategories[i]);
                }
                else {
                    soundCategories[i].setValue(baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[i].soundCategory);
                    soundCategories[i].setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // The listener receives only the preference, so it finds its slot by
                            // comparing it against each entry of soundCategories; the last match
                            // wins.
                            int index = -1;
                            for (int i = 0; i < baseAlarmSettingsData.mAlarmSettings.soundProviderHandler.length; i++) {
                                if (preference.equals(soundCategories[i])) {
                                    index = i;
                                }
                            }
                            baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[index].soundCategory = (String)newValue;
                            // A new category replaces the list of selectable sounds for this slot;
                            // this listener reports onAppSettingChanged, while the others report
                            // onAlarmSettingChanged.
                            updateSoundNameListView(index);
                            onAppSettingChanged();
                            return true;
                        }
                    });

                    // Fills the slot's sound list from its stored category and current sound
                    // before its listener is attached.
                    updateSoundNameListView(i);
                    setSoundNameOnPreferenceChangeListener(i);
                }
            }

            soundFinalVolume = (SliderPreference)findPreference("soundFinalVolume");
            soundFinalVolume.setValue( baseAlarmSettingsData.mAlarmSettings.soundFinalVolume);
            // Drags of the slider are reported back to this fragment through onProgressChanged and
            // onAbort, so a running preview follows the slider.
            soundFinalVolume.sliderChangeListener = SoundFragment.this;
            soundFinalVolume.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.soundFinalVolume = (float)newValue;
                    // Committing a volume ends the preview started by the click listener below.
                    soundManager.stop();
                    onAlarmSettingChanged();
                    return true;
                }
            });
            soundFinalVolume.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The preview always plays slot 0's sound at the stored final volume; the
                    // system-volume flag is passed for two parameters.
                    soundManager.startSound(context,
                            baseAlarmSettingsData.mAlarmSettings.soundFinalVolume, true,
                            baseSettingsData.mAppSettings.soundUseSystemVolume, baseSettingsData.mAppSettings.soundUseSystemVolume,
                            baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[0].getSoundProvider(), baseAlarmSettingsData.mAlarmSettings.getAudioStream(), true);
                    return true;
                }
            });


            soundSnoozeVolume = (SliderPreference)findPreference("soundSnoozeVolume");
            if (Tools.isSeperateApp()) {
                Tools.removePreference(this, soundSnoozeVolume);
            }
            else {
                soundSnoozeVolume.setValue(baseAlarmSettingsData.mAlarmSettings.soundSnoozeVolume);
                soundSnoozeVolume.sliderChangeListener = SoundFragment.this;
                soundSnoozeVolume.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        baseAlarmSettingsData.mAlarmSettings.soundSnoozeVolume = (float) newValue;
                        soundManager.stop();
                        onAlarmSettingChanged();
                        return true;
                    }
                });
                soundSnoozeVolume.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Like the final-volume preview, this one also plays slot 0's sound, at
                        // the stored snooze volume.
                        soundManager.startSound(context,
                                baseAlarmSettingsData.mAlarmSettings.soundSnoozeVolume, true,
                                baseSettingsData.mAppSettings.soundUseSystemVolume, baseSettingsData.mAppSettings.soundUseSystemVolume,
                                baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[0].getSoundProvider(), baseAlarmSettingsData.mAlarmSettings.getAudioStream(), true);
                        return true;
                    }
                });
            }

            soundForceSpeakers = (SwitchPreference)findPreference("soundForceSpeakers");
            if (Tools.isSeperateApp()) {
                Tools.removePreference(this, soundForceSpeakers);
            }
            else {
                soundForceSpeakers.setChecked(baseAlarmSettingsData.mAlarmSettings.soundForceSpeakers);
                soundForceSpeakers.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        baseAlarmSettingsData.mAlarmSettings.soundForceSpeakers = (boolean) newValue;
                        onAlarmSettingChanged();
                        return true;
                    }
                });
            }

            soundChangeFinal = (SwitchPreference)findPreference("soundChangeFinal");
            if (Tools.isSeperateApp()) {
                Tools.removePreference(this, soundChangeFinal);
            }
            else {
                soundChangeFinal.setChecked(baseAlarmSettingsData.mAlarmSettings.soundChangeFinal);
                Tools.lockPreference(soundChangeFinal, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        baseAlarmSettingsData.mAlarmSettings.soundChangeFinal = (boolean) newValue;
                        onAlarmSettingChanged();
                        return true;
                    }
                }, null);
            }

            updateUI();
        }

        /**
         * Attaches the listener for one slot's sound list; the chosen sound is stored only after
         * the provider's menu action reports back.
         */
        void setSoundNameOnPreferenceChangeListener(final int index) {
            soundProviders[index].setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Shadows the index parameter; the slot is looked up again by comparing the
                    // preference against each entry of soundProviders.
                    int index = -1;
                    for (int i = 0; i < baseAlarmSettingsData.mAlarmSettings.soundProviderHandler.length; i++) {
                        if (preference.equals(soundProviders[i])) {
                            index = i;
                        }
                    }

                    String newSoundName = (String)newValue;
                    soundManager.stop();

                    SoundProvider soundProvider = baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[index].getSoundProvider();
                    // A new provider is built only when the chosen value differs from the current
                    // one. The value "select" gives an empty SoundExternal, and any other value
                    // gives a SoundInternal named by its display entry. Choosing the current sound
                    // again keeps the existing provider and runs its menu action again.
                    if (!soundProvider.getEntryValue().equalsIgnoreCase(newSoundName)) {
                        if (newSoundName.equalsIgnoreCase("select")) {
                            soundProvider = new SoundExternal("", "");
                        } else {
                            soundProvider = new SoundInternal(newSoundName, Tools.entryForValue(newSoundName, soundProviders[index]));
                        }
                    }

                    // Final copies so the anonymous callback can use the slot and provider.
                    final int fIndex = index; final SoundProvider finalSoundProvider = soundProvider;
                    soundProvider.onMenuAction(activity, context, activity, new SoundProviderListener() {
                        @Override
                        public void onMenuActionFinished() {
                            // With soundChangeFinal off, slot 1 is not used on its own. Picking a
                            // sound for it then previews slot 0's sound, and any other case
                            // previews the new provider, both at volume 0.5.
                            if (!baseAlarmSettingsData.mAlarmSettings.soundChangeFinal && (fIndex == 1)) {
                                soundManager.startSound(context, 0.5f, false,
                                        baseSettingsData.mAppSettings.soundUseSystemVolume, baseSettingsData.mAppSettings.soundUseSystemVolume,
                                        baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[0].getSoundProvider(), baseAlarmSettingsData.mAlarmSettings.getAudioStream(), true);
                            } else {
                                soundManager.startSound(context, 0.5f, false,
                                        baseSettingsData.mAppSettings.soundUseSystemVolume, baseSettingsData.mAppSettings.soundUseSystemVolume,
                                        finalSoundProvider, baseAlarmSettingsData.mAlarmSettings.getAudioStream(), true);
                            }

                            // Without the unlock, a premium sound is not stored and the premium
                            // screen opens instead; every other choice is stored in the slot.
                            if (!baseSettingsData.mAppSettings.isUnlocked(baseSettingsData.mInAppInfo.productId, Tools.getSettings(context))) {
                                if (Tools.isPremiumMelody(finalSoundProvider.getEntryValue(), false)) {
                                    activity.mPrefFragment.openSubSettings(901, PremiumPreferenceActivity.class);
                                } else {
                                    baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[fIndex].setSoundProvider(finalSoundProvider);
                                }
                            } else {
                                baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[fIndex].setSoundProvider(finalSoundProvider);
                            }

                            // The list is refreshed from the stored provider, so a rejected
                            // premium choice falls back to the previous sound.
                            updateSoundNameListView(fIndex);
                            onAlarmSettingChanged();
                        }
                    });


                    // Returning false stops the ListPreference from taking the raw value itself;
                    // its shown value comes from updateSoundNameListView once the callback has
                    // run.
                    return false;
                }
            });
        }

        public void updateSoundNameListView(int index) {
            // The category "soundAll" builds the list through Tools.setAllSoundsForPreference; any
            // other category loads the array resources named after it, so category "soundCalm"
            // would use the arrays soundCalmValues and soundCalmEntries.
            if (baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[index].soundCategory.equals("soundAll")) {
                Tools.setAllSoundsForPreference(context, activity, soundProviders[index], false, "soundNaturalWakeup");
            }
            else {
                soundProviders[index].setEntryValues(activity.getResources().getIdentifier(baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[index].soundCategory + "Values", "array", activity.getPackageName()));
                soundProviders[index].setEntries(activity.getResources().getIdentifier(baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[index].soundCategory + "Entries", "array", activity.getPackageName()));
            }
            // Set after the entries are replaced, so the value is looked up in the new list.
            soundProviders[index].setValue(baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[index].getSoundProvider().getEntryValue());

            // Runs last so it works on the final list for the slot.
            Tools.addPremiumNoteToSoundNames(soundProviders[index], context, baseSettingsData, false);
        }

        @Override
        public void updateUI() {
            soundStartMinutes.setEnabled(baseAlarmSettingsData.mAlarmSettings.soundActive);
            // The summary wraps the relative start time in the increment_gently_time format
            // string.
            soundStartMinutes.setSummary(String.format(context.getString(R.string.increment_gently_time), Tools.formatRelWakeupTime(context, baseAlarmSettingsData.mAlarmSettings.soundStartMinutes)));

            soundRampDurationMinutes.setEnabled(baseAlarmSettingsData.mAlarmSettings.soundActive);
            soundRampDurationMinutes.setSummary(Tools.updateRiseDurationSummary(context, baseAlarmSettingsData.mAlarmSettings.soundStartMinutes, baseAlarmSettingsData.mAlarmSettings.soundRampDurationMinutes));

            // Only slots 0 and 1 are refreshed here.
            updateUISoundName(0);
            updateUISoundName(1);

            soundFinalVolume.setEnabled(baseAlarmSettingsData.mAlarmSettings.soundActive);
            // Volumes are stored as fractions, so 0.75 is shown as "75 %".
            soundFinalVolume.setSummary(String.format("%.0f %%", baseAlarmSettingsData.mAlarmSettings.soundFinalVolume*100.0));

            soundSnoozeVolume.setEnabled(baseAlarmSettingsData.mAlarmSettings.soundActive);
            soundSnoozeVolume.setSummary(String.format("%.0f %%", baseAlarmSettingsData.mAlarmSettings.soundSnoozeVolume*100.0));

            soundForceSpeakers.setEnabled(baseAlarmSettingsData.mAlarmSettings.soundActive);
            // Re-reads the stored flag into the switch on every refresh.
            soundForceSpeakers.setChecked(baseAlarmSettingsData.mAlarmSettings.soundForceSpeakers);
        }

        void updateUISoundName(int index) {
            ListPreference soundProvider = soundProviders[index];
            boolean valid_config = true;
            // Slot 1 is enabled only when soundChangeFinal is on; slot 0 depends on soundActive
            // alone.
            if ((index == 1) && !baseAlarmSettingsData.mAlarmSettings.soundChangeFinal) valid_config = false;
            soundProvider.setEnabled(baseAlarmSettingsData.mAlarmSettings.soundActive && valid_config);

            soundProvider.setSummary(baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[index].getSoundProvider().getDisplayName());

            soundCategories[index].setEnabled(baseAlarmSettingsData.mAlarmSettings.soundActive && valid_config);
            soundCategories[index].setSummary(Tools.entryForValue(baseAlarmSettingsData.mAlarmSettings.soundProviderHandler[index].soundCategory, soundCategories[index]));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float value, boolean fromTouch, View mView) {
            // While a slider is dragged, the running preview's volume follows it without waiting
            // for the value to be committed.
            soundManager.setVolume(value);
        }

        @Override
        public void onAbort() {
            // Called when a slider edit is abandoned, so no preview keeps playing.
            soundManager.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops any preview before the screen is left with back.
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
}
