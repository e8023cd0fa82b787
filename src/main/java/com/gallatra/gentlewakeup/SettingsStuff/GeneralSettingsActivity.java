/*
 * Builds the general settings screen, where an activity hosts one preference fragment that loads
 * the general preference XML. The fragment seeds each widget from baseSettingsData.mAppSettings
 * and installs listeners that write the edited value back and call onAppSettingChanged. Some
 * preferences are removed depending on Tools flavor checks, the number of flash-capable cameras
 * and the no-ads unlock. Two opacity sliders preview their value live, and the off-screen one can
 * also drive real screen brightness through the BrightnessManager the activity supplies. updateUI
 * recomputes summaries from mAppSettings and runs once at the end of onCreate.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.HardwareManager.BrightnessManager;
import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLight;
import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLightInfo;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.util.ArrayList;
import java.util.HashSet;

import net.jayschwa.android.preference.SliderChangeListener;
import net.jayschwa.android.preference.SliderPreference;

public class GeneralSettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BrightnessFragment brightnessFragment = new BrightnessFragment();
        addSettingsFragment(brightnessFragment, savedInstanceState);
        // The manager is assigned after the fragment is added; inside the fragment it is read only
        // from the off-opacity slider callbacks, which fire once the user drags or cancels.
        brightnessFragment.brightnessManager = new BrightnessManager(getContentResolver(), this);
    }

    public static class BrightnessFragment extends BaseSettingsFragment {

        /**
         * Set by the owning activity from outside, so it is null until that assignment runs.
         */
        public BrightnessManager brightnessManager;
        SliderPreference infoAlpha;
        SliderPreference offAlpha;
        SwitchPreference show24hours;
        SwitchPreference osNotification;
        SwitchPreference osNotificationSticky;
        SwitchPreference autoHideButtons;
        SwitchPreference lightUseBrightness;
        SwitchPreference soundUseSystemVolume;
        ListPreference flashLightCameraId;
        Preference removeAds;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            // The stored selection is copied in from clockInfoHandler before any change listener
            // is attached.
            MultiSelectListPreference singleClickUse = (MultiSelectListPreference)findPreference("clockInfo");
            singleClickUse.setValues(baseSettingsData.mAppSettings.clockInfoHandler.getHashSet());
            if ("quickSleepFree".equals("weatherproofFree")) {
                Tools.removePreference(this, singleClickUse);
            } else {
                singleClickUse.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        HashSet<String> newValues = (HashSet<String>) o;
                        // The chosen set replaces the handler's set as a whole rather than being
                        // merged into it.
                        baseSettingsData.mAppSettings.clockInfoHandler.setHashSet(newValues);
                        onAppSettingChanged();
                        return true;
                    }
                });
            }

            show24hours = (SwitchPreference)findPreference("show24hours");
            show24hours.setChecked(baseSettingsData.mAppSettings.show24hours);
            if ("quickSleepFree".equals("weatherproofFree")) {
                Tools.removePreference(this, show24hours);
            } else {
                show24hours.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        baseSettingsData.mAppSettings.show24hours = (boolean) o;
                        onAppSettingChanged();
                        return true;
                    }
                });
            }

            infoAlpha = (SliderPreference) findPreference("infoAlpha");
            infoAlpha.setMinDisplayPercent(0.1f);
            infoAlpha.setValue(baseSettingsData.mAppSettings.infoAlpha);
            // Assigned as a plain field, so the slider calls it while the user drags; progress is
            // treated here as a 0 to 1 fraction.
            infoAlpha.sliderChangeListener = new SliderChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, float progress, boolean fromUser, View sampleView) {
                    // The preview goes on the preference's own view, not sampleView, and
                    // mAppSettings is left untouched until the change listener fires.
                    infoAlpha.view.setAlpha(progress);
                }
                @Override
                public void onAbort() {
                }
            };
            infoAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    baseSettingsData.mAppSettings.infoAlpha = (float) o;
                    onAppSettingChanged();
                    return true;
                }
            });
            // Each click resets the preview to the saved opacity, so a preview left over from an
            // earlier drag is not shown.
            infoAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    infoAlpha.view.setAlpha(baseSettingsData.mAppSettings.infoAlpha);
                    return true;
                }
            });

            offAlpha = (SliderPreference) findPreference("offAlpha");
            offAlpha.setMinDisplayPercent(0.1f);
            offAlpha.setValue(baseSettingsData.mAppSettings.offAlpha);
            offAlpha.sliderChangeListener = new SliderChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, float progress, boolean fromUser, View sampleView) {
                    // Maps the fraction to a grey level and, when device brightness is used,
                    // drives the screen with the same number: progress 0.5 gives (int)127.5 = 127,
                    // so the sample turns rgb(127,127,127) and setBrightness(127) runs.
                    int color = (int)(progress * 255.0);
                    sampleView.setBackgroundColor(Color.rgb(color, color, color));
                    if (baseSettingsData.mAppSettings.lightUseBrightness) { brightnessManager.setBrightness(color); }
                }
                @Override
                public void onAbort() {
                    // On cancel the screen returns to the stored brightness and control is handed
                    // back, but only when brightness was being driven during the drag.
                    if (baseSettingsData.mAppSettings.lightUseBrightness) {
                        brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                        brightnessManager.uncontrolBrightness(); }
                }
            };
            offAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    baseSettingsData.mAppSettings.offAlpha = (float) o;
                    // offBrightness rounds while the preview truncates: 0.5 gives
                    // Math.round(127.5) = 128 here but 127 in the preview.
                    baseSettingsData.mAppSettings.offBrightness = (int) Math.round((float)o * 255.0);
                    onAppSettingChanged();
                    return true;
                }
            });
            offAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int color = (int)(baseSettingsData.mAppSettings.offAlpha * 255.0);
                    offAlpha.view.setBackgroundColor(Color.rgb(color, color, color));
                    return true;
                }
            });

            flashLightCameraId = (ListPreference) findPreference("flashLightCameraId");
            FlashLight flashLight = FlashLight.getFlashLightInstance(context);
            // With zero or one flash-capable camera there is nothing to choose, so the list is
            // removed and the field nulled, which updateUI checks before using it.
            if (flashLight.flashSupportingCameras.size() <= 1) {
                getPreferenceScreen().removePreference(flashLightCameraId);
                flashLightCameraId = null;
            } else {
                ArrayList<CharSequence> entries = new ArrayList<>();
                ArrayList<CharSequence> entryValues = new ArrayList<>();
                // Names and ids are appended in the same loop, so index i of entries always labels
                // index i of entryValues.
                for (FlashLightInfo item: flashLight.flashSupportingCameras) {
                    entries.add(item.cameraName);
                    entryValues.add(item.cameraId);
                }
                flashLightCameraId.setEntries(entries.toArray(new CharSequence[entries.size()]));
                flashLightCameraId.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
                flashLightCameraId.setValue(baseSettingsData.mAppSettings.flashLightCameraId);
                flashLightCameraId.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        baseSettingsData.mAppSettings.flashLightCameraId = (String)o;
                        onAppSettingChanged();
                        return true;
                    }
                });
            }

            // The sticky option below depends on this switch, since updateUI enables it only while
            // osNotification is on.
            osNotification = (SwitchPreference)findPreference("osNotification");
            osNotification.setChecked(baseSettingsData.mAppSettings.osNotification);
            osNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    baseSettingsData.mAppSettings.osNotification = (boolean)o;
                    onAppSettingChanged();
                    return true;
                }
            });

            osNotificationSticky = (SwitchPreference)findPreference("osNotificationSticky");
            osNotificationSticky.setChecked(baseSettingsData.mAppSettings.osNotificationSticky);
            osNotificationSticky.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    baseSettingsData.mAppSettings.osNotificationSticky = (boolean)o;
                    onAppSettingChanged();
                    return true;
                }
            });

            autoHideButtons = (SwitchPreference)findPreference("autoHideButtons");
            autoHideButtons.setChecked(baseSettingsData.mAppSettings.autoHideButtons);
            autoHideButtons.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                baseSettingsData.mAppSettings.autoHideButtons = (boolean)o;
                onAppSettingChanged();
                return true;
                }
            });

            lightUseBrightness = (SwitchPreference)findPreference("lightUseBrightness");
            // In a separate-app build this switch is removed and not seeded from mAppSettings.
            if (Tools.isSeperateApp()) {
                Tools.removePreference(this, lightUseBrightness);
            } else {
                lightUseBrightness.setChecked(baseSettingsData.mAppSettings.lightUseBrightness);
            }
            lightUseBrightness.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                baseSettingsData.mAppSettings.lightUseBrightness = (boolean)o;
                onAppSettingChanged();
                return true;
                }
            });


            soundUseSystemVolume = (SwitchPreference)findPreference("soundUseSystemVolume");
            if (Tools.flavorWithoutSystemVolume()) {
                Tools.removePreference(this, soundUseSystemVolume);
            } else {
                soundUseSystemVolume.setChecked(baseSettingsData.mAppSettings.soundUseSystemVolume);
                soundUseSystemVolume.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        baseSettingsData.mAppSettings.soundUseSystemVolume = (boolean) o;
                        onAppSettingChanged();
                        return true;
                    }
                });
            }

            PreferenceCategory advancedCategory = (PreferenceCategory) findPreference("expertSettings");
            // The advanced category goes only when both checks hold, which are the same two
            // conditions that remove the brightness switch and the system-volume switch above.
            if (Tools.isSeperateApp() && Tools.flavorWithoutSystemVolume()) { Tools.removePreference(this, advancedCategory); }

            if (Tools.isSeperateApp()) {
                // The notification category is removed in a separate-app build, as the brightness
                // switch is.
                Tools.removePreference(this, findPreference("notification"));
            }

            removeAds = findPreference("removeAds");


            // The ad category is removed once the no-ads product is unlocked or in a separate-app
            // build; otherwise the remove-ads entry is passed to Tools.lockPreference.
            if (baseSettingsData.mAppSettings.isUnlocked(baseSettingsData.mAppSettings.PRODUCT_NOADS.productId, Tools.getSettings(context)) || Tools.isSeperateApp()) {
                getPreferenceScreen().removePreference(findPreference("adCategory"));
            } else {
                Tools.lockPreference(removeAds, this, context, activity, baseSettingsData, 901, null, null);
            }

            // Runs last so every field it reads has already been looked up; flashLightCameraId may
            // be null here.
            updateUI();
        }

        @Override
        public void updateUI() {
            // The summary shows the fraction as a whole percent: 0.35 becomes 35.0, formatted as
            // "35 %".
            infoAlpha.setSummary(String.format("%.0f %%", baseSettingsData.mAppSettings.infoAlpha * 100f));
            offAlpha.setSummary(String.format("%.0f %%", baseSettingsData.mAppSettings.offAlpha * 100f));
            // The summary has two lines: the fixed label, then a line chosen by whether
            // lightUseBrightness is on.
            String useDeviceBrightness = context.getString(R.string.useDeviceBrightness) + ".\n";
            if (baseSettingsData.mAppSettings.lightUseBrightness) {
                useDeviceBrightness += context.getString(R.string.max_brightness_possible);
            } else {
                useDeviceBrightness += context.getString(R.string.only_current_brightness);
            }
            lightUseBrightness.setSummary(useDeviceBrightness);
            if (flashLightCameraId != null) {
                // The summary comes from the stored camera id together with the list's entries and
                // values.
                flashLightCameraId.setSummary(Tools.entryForValue(baseSettingsData.mAppSettings.flashLightCameraId, flashLightCameraId.getEntries(), flashLightCameraId.getEntryValues()));
            }
            // The sticky option is greyed out whenever OS notifications are off, and this is
            // refreshed each time updateUI runs.
            osNotificationSticky.setEnabled(baseSettingsData.mAppSettings.osNotification);

            // Built like the brightness summary: the label, then a line chosen by
            // soundUseSystemVolume.
            String useSystemVolume = context.getString(R.string.useSystemVolume) + ".\n";
            if (baseSettingsData.mAppSettings.soundUseSystemVolume) {
                useSystemVolume += context.getString(R.string.max_sound_possible);
            } else {
                useSystemVolume += context.getString(R.string.only_current_sound_possible);
            }
            soundUseSystemVolume.setSummary(useSystemVolume);
        }
    }
}
