/*
 * Shows a settings screen for the app's night mode. On it the user edits clock info, the opacity
 * of the info text and the moon, the screen saver, zoom, text wrapping, charging advices and a
 * night sound with its category and volume. All values live in baseSettingsData.mAppSettings. Each
 * preference is loaded from that object, and its change listener writes the new value back and
 * calls onAppSettingChanged. The sound preferences also drive a SoundManager: it plays a preview
 * when the volume item is clicked or a sound is picked, follows the volume slider while it is
 * dragged, and stops on abort, on a committed volume and on back press. Picking a sound runs
 * through SoundProvider.onMenuAction, and the choice is stored only in that callback.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.HardwareManager.BrightnessManager;
import com.gallatra.gentlewakeup.HardwareManager.SoundManager;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundExternal;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundInternal;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProvider;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProviderListener;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.util.HashSet;

import net.jayschwa.android.preference.SliderChangeListener;
import net.jayschwa.android.preference.SliderPreference;

public class NightModeSettingsActivity extends BaseSettingsActivity {

    BrightnessFragment prefFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's onCreate never reads brightnessManager or soundManager; soundManager is
        // read only from listeners. So assigning both fields after addSettingsFragment works as
        // long as no listener fires before this method returns.
        prefFragment=new BrightnessFragment();
        addSettingsFragment(prefFragment, savedInstanceState);
        prefFragment.brightnessManager=new BrightnessManager(getContentResolver(), this);
        prefFragment.soundManager=new SoundManager(this);
    }

    @Override
    public void onBackPressed() {
        // Previews started by the volume click or a sound choice would otherwise keep playing
        // after the screen closes.
        prefFragment.soundManager.stop();
        super.onBackPressed();
    }

    /**
     * Binds each preference found by key in R.xml.pref_night_mode to a field of mAppSettings. It
     * also acts as the slider listener for the sound volume, so dragging that slider changes the
     * playing preview's volume.
     */
    public static class BrightnessFragment extends BaseSettingsFragment implements SliderChangeListener {
        public BrightnessManager brightnessManager;
        public SoundManager soundManager;

        SliderPreference infoAlphaNightMode;
        SliderPreference infoAlphaNightModeMoon;
        SwitchPreference nightModeScreenSaver;
        SliderPreference nightModeZoom;
        SwitchPreference nightModeSoundActive;
        ListPreference nightModeSoundCategory;
        ListPreference nightModeSoundProvider;
        SliderPreference nightModeSoundVolume;
        SwitchPreference chargingAdvices;
        SwitchPreference nightModeWrapText;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_night_mode);

            //clockInfo
            MultiSelectListPreference clockInfoPreference=(MultiSelectListPreference) findPreference("clockInfo");
            // The selection starts from the handler's set, and every change replaces that whole
            // set.
            clockInfoPreference.setValues(baseSettingsData.mAppSettings.nightModeClockInfoHandler.getHashSet());
            clockInfoPreference.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new value is the full selected set of entry values, and the cast assumes
                    // it arrives as a HashSet.
                    HashSet<String> hashSet=(HashSet<String>) newValue;
                    baseSettingsData.mAppSettings.nightModeClockInfoHandler.setHashSet(hashSet);
                    onAppSettingChanged();
                    return true;
                }
            });

            //infoAlphaNightMode
            infoAlphaNightMode=(SliderPreference) findPreference("infoAlphaNightMode");
            infoAlphaNightMode.setMinDisplayPercent(0.01f);
            infoAlphaNightMode.setValue(baseSettingsData.mAppSettings.infoAlphaNightMode);
            // While the slider is dragged, the preference's own view is faded to the new value, so
            // the user sees the chosen opacity directly.
            infoAlphaNightMode.sliderChangeListener=new SliderChangeListener() {
                public void onProgressChanged(SeekBar seekBar, float newValue, boolean fromUser, View sampleView) {
                    infoAlphaNightMode.view.setAlpha(newValue);
                }

                public void onAbort() {
                }
            };
            infoAlphaNightMode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // On click, the view's alpha is first set back to the stored value, so the
                    // preview starts from what is saved and not from an earlier drag.
                    infoAlphaNightMode.view.setAlpha(baseSettingsData.mAppSettings.infoAlphaNightMode);
                    return true;
                }
            });
            // The write-back listener is not set directly but handed to Tools.lockPreference
            // together with code 901, the same code later passed to openSubSettings for
            // PremiumPreferenceActivity.
            Tools.lockPreference(infoAlphaNightMode, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The slider delivers a boxed Float in the range shown as a percentage by
                    // updateUI, e.g. 0.35 becomes "35 %".
                    baseSettingsData.mAppSettings.infoAlphaNightMode = (Float) newValue;
                    onAppSettingChanged();
                    return true;
                }
            }, null);

            //infoAlphaNightModeMoon
            infoAlphaNightModeMoon=(SliderPreference) findPreference("infoAlphaNightModeMoon");
            infoAlphaNightModeMoon.setMinDisplayPercent(0.05f);
            infoAlphaNightModeMoon.setValue(baseSettingsData.mAppSettings.infoAlphaNightModeMoon);
            infoAlphaNightModeMoon.sliderChangeListener=new SliderChangeListener() {
                public void onProgressChanged(SeekBar seekBar, float newValue, boolean fromUser, View sampleView) {
                    infoAlphaNightModeMoon.view.setAlpha(newValue);
                }

                public void onAbort() {
                }
            };
            infoAlphaNightModeMoon.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    infoAlphaNightModeMoon.view.setAlpha(baseSettingsData.mAppSettings.infoAlphaNightModeMoon);
                    return true;
                }
            });
            Tools.lockPreference(infoAlphaNightModeMoon, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseSettingsData.mAppSettings.infoAlphaNightModeMoon = (Float) newValue;
                    onAppSettingChanged();
                    return true;
                }
            }, null);

            //nightModeScreenSaver
            nightModeScreenSaver=(SwitchPreference) findPreference("nightModeScreenSaver");
            nightModeScreenSaver.setChecked(baseSettingsData.mAppSettings.nightModeScreenSaver);
            // ListPreference.OnPreferenceChangeListener is the listener interface inherited from
            // Preference, named here through the subclass; it works for a SwitchPreference as
            // well.
            nightModeScreenSaver.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseSettingsData.mAppSettings.nightModeScreenSaver=(boolean) newValue;
                    onAppSettingChanged();
                    return true;
                }
            });

            //nightModeZoom
            nightModeZoom=(SliderPreference) findPreference("nightModeZoom");
            nightModeZoom.setValue(baseSettingsData.mAppSettings.nightModeZoom);
            Tools.lockPreference(nightModeZoom, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseSettingsData.mAppSettings.nightModeZoom = (Float) newValue;
                    onAppSettingChanged();
                    return true;
                }
            }, null);

            //nightModeSoundActive
            nightModeSoundActive=(SwitchPreference) findPreference("nightModeSoundActive");
            nightModeSoundActive.setChecked(baseSettingsData.mAppSettings.nightModeSoundActive);
            nightModeSoundActive.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseSettingsData.mAppSettings.nightModeSoundActive=(boolean) newValue;
                    onAppSettingChanged();
                    return true;
                }
            });

            //nightModeSoundCategory
            nightModeSoundCategory=(ListPreference) findPreference("nightModeSoundCategory");
            // In the separate night clock app some categories are taken out of the list before the
            // stored value is selected.
            if (Tools.isSeperateApp()){
                Tools.removeSoundCategoriesForNightClockApp(nightModeSoundCategory);
            }
            // soundCategory is a String, and it also names the resource arrays that
            // updateSoundNameListView loads.
            nightModeSoundCategory.setValue(String.valueOf(baseSettingsData.mAppSettings.nightModeSoundProviderHandler.soundCategory));
            nightModeSoundCategory.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String newCategory=(String) newValue;
                    baseSettingsData.mAppSettings.nightModeSoundProviderHandler.soundCategory=newCategory;
                    // The sound list is rebuilt for the new category before the change is
                    // reported, so the stored provider is reselected in a list that matches the
                    // category.
                    updateSoundNameListView();
                    onAppSettingChanged();
                    return true;
                }
            });

            //nightModeSoundProvider
            nightModeSoundProvider=(ListPreference) findPreference("nightModeSoundProvider");
            // This must run after nightModeSoundProvider is assigned, because it fills that list's
            // entries and value.
            updateSoundNameListView();
            setSoundNameOnPreferenceChangeListener();

            //nightModeSoundVolume
            nightModeSoundVolume=(SliderPreference) findPreference("nightModeSoundVolume");
            nightModeSoundVolume.setValue(baseSettingsData.mAppSettings.nightModeSoundVolume);
            // Passing this fragment here routes drag events to onProgressChanged and onAbort
            // below, which adjust or stop the preview.
            nightModeSoundVolume.sliderChangeListener=this;
            nightModeSoundVolume.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Clicking plays the currently stored night sound at the stored volume on the
                    // music stream, so the slider has something audible to adjust.
                    soundManager.startSound(context, baseSettingsData.mAppSettings.nightModeSoundVolume, true, baseSettingsData.mAppSettings.soundUseSystemVolume, false, baseSettingsData.mAppSettings.nightModeSoundProviderHandler.getSoundProvider(), AudioManager.STREAM_MUSIC, true);
                    return true;
                }
            });
            nightModeSoundVolume.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseSettingsData.mAppSettings.nightModeSoundVolume=(float) newValue;
                    // The preview stops once a volume is committed; the setting itself is kept.
                    soundManager.stop();
                    onAppSettingChanged();
                    return true;
                }
            });

            //chargingAdvices
            chargingAdvices=(SwitchPreference) findPreference("chargingAdvices");
            chargingAdvices.setChecked(baseSettingsData.mAppSettings.chargingAdvices);
            chargingAdvices.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseSettingsData.mAppSettings.chargingAdvices=(boolean) newValue;
                    onAppSettingChanged();
                    return true;
                }
            });

            //nightModeWrapText
            nightModeWrapText=(SwitchPreference) findPreference("nightModeWrapText");
            nightModeWrapText.setChecked(baseSettingsData.mAppSettings.nightModeWrapText);
            nightModeWrapText.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseSettingsData.mAppSettings.nightModeWrapText=(boolean) newValue;
                    onAppSettingChanged();
                    return true;
                }
            });

            //article
            Preference articlePreference=findPreference("article");
            articlePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Tools.logReadArticle(context, "sleep");
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/articles/how-to-better-sleep-through-the-night/"));
                    startActivity(intent);
                    return true;
                }
            });

            updateUI();
        }

        void setSoundNameOnPreferenceChangeListener() {
            nightModeSoundProvider.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String value=(String) newValue;
                    soundManager.stop();
                    SoundProvider newSoundProvider=baseSettingsData.mAppSettings.nightModeSoundProviderHandler.getSoundProvider();
                    // If the chosen value matches the current provider's entry value, ignoring
                    // case, the existing provider object is reused. Otherwise a new one is built
                    // from the chosen value.
                    if (!newSoundProvider.getEntryValue().equalsIgnoreCase(value)){
                        //the provider changed
                        if (value.equalsIgnoreCase("select")){
                            // "select" stands for an external sound, so an empty SoundExternal is
                            // created and gets its content from its own onMenuAction.
                            newSoundProvider=new SoundExternal("", "");
                        } else {
                            // Any other value is an internal sound: its value plus the display
                            // entry looked up in the same list.
                            newSoundProvider=new SoundInternal(value, Tools.entryForValue(value, nightModeSoundProvider));

                        }
                    }

                    // newSoundProvider is reassigned above, so the anonymous listener needs this
                    // separate final copy to capture it.
                    final SoundProvider finalSoundProvider = newSoundProvider;
                    // Everything after the choice happens in this callback, once the provider has
                    // finished its menu action, and not in the change listener itself.
                    finalSoundProvider.onMenuAction(activity, context, activity, new SoundProviderListener() {
                        @Override
                        public void onMenuActionFinished() {
                            // The preview plays before the unlock check, so a premium melody can
                            // be heard even when it is then refused. The third argument is false
                            // here, while the volume click passes true.
                            soundManager.startSound(context, baseSettingsData.mAppSettings.nightModeSoundVolume, false, baseSettingsData.mAppSettings.soundUseSystemVolume, false, finalSoundProvider, AudioManager.STREAM_MUSIC, true);

                            // Without an unlock, a premium melody opens the premium screen and is
                            // not stored. In every other case the new provider is stored in the
                            // handler.
                            if (!baseSettingsData.mAppSettings.isUnlocked(baseSettingsData.mInAppInfo.productId, Tools.getSettings(context))){
                                if (Tools.isPremiumMelody(finalSoundProvider.getEntryValue(), true)){
                                    activity.mPrefFragment.openSubSettings(901, PremiumPreferenceActivity.class);
                                } else {
                                    baseSettingsData.mAppSettings.nightModeSoundProviderHandler.setSoundProvider(finalSoundProvider);
                                }
                            } else {
                                baseSettingsData.mAppSettings.nightModeSoundProviderHandler.setSoundProvider(finalSoundProvider);
                            }

                            // The list is reset to the handler's provider either way, so a refused
                            // premium pick jumps back to the previous sound.
                            updateSoundNameListView();
                            onAppSettingChanged();
                        }
                    });
                    // Returning false stops the ListPreference from saving the raw value itself;
                    // the value shown is set by updateSoundNameListView inside the callback.
                    return false;
                }
            });
        }

        public void updateSoundNameListView(){
            // "soundAll" has no pair of resource arrays, so its list is built by Tools, with
            // "soundNaturalSleep" passed along. Every other category is looked up by name.
            if (baseSettingsData.mAppSettings.nightModeSoundProviderHandler.soundCategory.equals("soundAll")){
                //Special case: all sound names must be set programmatically
                Tools.setAllSoundsForPreference(context, activity, nightModeSoundProvider, true, "soundNaturalSleep");
            }
            else {
                // Array names follow the pattern category + "Values" and category + "Entries",
                // e.g. category "soundNaturalSleep" gives soundNaturalSleepValues and
                // soundNaturalSleepEntries. getIdentifier returns 0 when no such array exists, so
                // each category value needs both arrays.
                nightModeSoundProvider.setEntryValues(activity.getResources().getIdentifier(baseSettingsData.mAppSettings.nightModeSoundProviderHandler.soundCategory + "Values", "array", activity.getPackageName()));
                nightModeSoundProvider.setEntries(activity.getResources().getIdentifier(baseSettingsData.mAppSettings.nightModeSoundProviderHandler.soundCategory + "Entries", "array", activity.getPackageName()));

            }

            //make sure a valid sound is set
            nightModeSoundProvider.setValue(baseSettingsData.mAppSettings.nightModeSoundProviderHandler.getSoundProvider().getEntryValue());
            // The premium note is added after the list and its value are set, so it sees the final
            // entries.
            Tools.addPremiumNoteToSoundNames(nightModeSoundProvider, context, baseSettingsData, true);

        }

        /**
         * Rebuilds summaries and enabled states from mAppSettings. For example, zoom 0.8 gives "80
         * %" for zoom and passes 20 (100 − 80) as the format argument of the screen saver text. It
         * dereferences every preference field, which is why onCreate calls it last.
         */
        @Override
        public void updateUI() {
            //infoAlphaNightMode
            infoAlphaNightMode.setSummary(String.format("%.0f %%", baseSettingsData.mAppSettings.infoAlphaNightMode*100));

            //infoAlphaNightModeMoon
            infoAlphaNightModeMoon.setSummary(String.format("%.0f %%", baseSettingsData.mAppSettings.infoAlphaNightModeMoon*100));

            //nightModeScreenSaver
            nightModeScreenSaver.setSummary(String.format(context.getString(R.string.move_clock_oled), 100f-100f*baseSettingsData.mAppSettings.nightModeZoom));

            //nightModeZoom
            nightModeZoom.setSummary(String.format("%.0f %%", baseSettingsData.mAppSettings.nightModeZoom*100));

            //nightModeSoundProvider
            nightModeSoundProvider.setEnabled(baseSettingsData.mAppSettings.nightModeSoundActive);
            // The category, sound and volume items are enabled only while nightModeSoundActive is
            // on; their summaries are updated even when they are disabled.
            nightModeSoundProvider.setSummary(baseSettingsData.mAppSettings.nightModeSoundProviderHandler.getSoundProvider().getDisplayName());

            //nightModeSoundCategory
            nightModeSoundCategory.setEnabled(baseSettingsData.mAppSettings.nightModeSoundActive);
            // The summary shows the category's display entry, looked up from its stored value.
            nightModeSoundCategory.setSummary(Tools.entryForValue(baseSettingsData.mAppSettings.nightModeSoundProviderHandler.soundCategory, nightModeSoundCategory));

            //nightModeSoundVolume
            nightModeSoundVolume.setEnabled(baseSettingsData.mAppSettings.nightModeSoundActive);
            // %.0f rounds, so a volume of 0.456 appears as "46 %".
            nightModeSoundVolume.setSummary(String.format("%.0f %%", baseSettingsData.mAppSettings.nightModeSoundVolume*100.0));

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float newValue, boolean fromUser, View sampleView) {

            // Only the preview volume changes while dragging; mAppSettings is written by the
            // change listener when the value is committed.
            soundManager.setVolume(newValue);
        }

        @Override
        public void onAbort() {
            // Stops the preview when dragging is aborted; the stored volume is left as it was.
            soundManager.stop();
        }
    }

}
