/*
 * Lets the user edit an alarm's light wake-up: the activity adds a LightFragment and gives it a
 * BrightnessManager, and the fragment binds each preference to one field of the alarm's
 * AlarmSettings. Each change handler writes the new value into those settings and then calls
 * onAlarmSettingChanged, which re-runs updateUI and saves an alarm already in the setup. When the
 * app setting lightUseBrightness is on, the three alpha sliders preview their level on the screen:
 * a click stores the current brightness and takes control, onProgressChanged applies every slider
 * step, and a commit or onAbort puts the stored brightness back and releases control. Preferences
 * the device or the separate app does not support are removed from the screen.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.HardwareManager.BrightnessManager;
import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLight;
import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLightInfo;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.util.ArrayList;

import net.jayschwa.android.preference.SliderChangeListener;
import net.jayschwa.android.preference.SliderPreference;

public class LightSettingsActivity extends BaseAlarmSettingsActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LightFragment lightFragment = new LightFragment();
        addAlarmSettingsFragment(lightFragment,savedInstanceState);

        // The fragment only reads brightnessManager inside click, change and slider callbacks,
        // never in onCreate or updateUI. Assigning it after the fragment is added is therefore
        // enough for those callbacks.
        lightFragment.brightnessManager = new BrightnessManager(getContentResolver(),this);
    }


    /**
     * Serves as the SliderChangeListener of all three alpha sliders, so onProgressChanged and
     * onAbort handle whichever slider is open.
     */
    public static class LightFragment extends BaseAlarmSettingsFragment implements SliderChangeListener {
        SwitchPreference lightActive;
        ListPreference lightStartMinutes;
        ListPreference lightRampDurationMinutes;
        SliderPreference snoozeAlpha;
        SwitchPreference lightUseFlashlight;
        ListPreference flashLightCameraId;
        SliderPreference lightStartAlpha;
        SliderPreference lightFinalAlpha;
        SwitchPreference lightFinalPulse;
        /**
         * Public so the hosting activity can set it. It is null until then.
         */
        public BrightnessManager brightnessManager;


        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML must be inflated before any findPreference call below can find its keys.
            addPreferencesFromResource(R.xml.pref_light);

            lightActive = (SwitchPreference)findPreference("lightActive");
            // Each preference first shows the stored value, and its listener writes changes back
            // into mAlarmSettings.
            lightActive.setChecked(baseAlarmSettingsData.mAlarmSettings.lightActive);
            lightActive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.lightActive = (boolean) newValue;
                    onAlarmSettingChanged();
                    return true;
                }
            });

            lightStartMinutes = (ListPreference)findPreference("lightStartMinutes");
            lightStartMinutes.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.lightStartMinutes));
            // Instead of being set directly, the change listener is handed to Tools.lockPreference
            // together with request code 901.
            Tools.lockPreference(lightStartMinutes,this,context,activity,baseSettingsData,901,new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.lightStartMinutes = Integer.valueOf((String)newValue);
                    onAlarmSettingChanged();
                    return true;
                }
            },null);

            lightRampDurationMinutes = (ListPreference)findPreference("lightRampDurationMinutes");
            // In the separate app the ramp duration is not offered, so its preference is taken off
            // the screen.
            if(Tools.isSeperateApp())
            {
                Tools.removePreference(this,lightRampDurationMinutes);
            }
            else {
                lightRampDurationMinutes.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.lightRampDurationMinutes));
                Tools.lockPreference(lightRampDurationMinutes, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        baseAlarmSettingsData.mAlarmSettings.lightRampDurationMinutes = Integer.valueOf((String)newValue);
                        onAlarmSettingChanged();
                        return true;
                    }
                },null);
            }


            lightFinalAlpha = (SliderPreference)findPreference("lightFinalAlpha");
            lightFinalAlpha.setValue(baseAlarmSettingsData.mAlarmSettings.lightFinalAlpha);
            lightFinalAlpha.sliderChangeListener = this;
            lightFinalAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.lightFinalAlpha = (float) newValue;
                    // The alpha is kept as a fraction and also as a 0–255 brightness. For example,
                    // 0.5 gives Math.round(127.5) = 128.
                    baseAlarmSettingsData.mAlarmSettings.lightFinalBrightness = (int) Math.round(255.0 * (float) newValue);
                    if(baseSettingsData.mAppSettings.lightUseBrightness)
                    {
                        // Once the value is committed, this restores the brightness saved when the
                        // slider was opened, ending the preview, and hands control back.
                        brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                        brightnessManager.uncontrolBrightness();
                    }
                    onAlarmSettingChanged();
                    return true;
                }
            });
            lightFinalAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The cast truncates, so an alpha of 0.5 paints grey 127 while the stored
                    // brightness is 128.
                    int grey = (int)(255.0*baseAlarmSettingsData.mAlarmSettings.lightFinalAlpha);
                    lightFinalAlpha.view.setBackgroundColor(Color.rgb(grey, grey, grey));
                    if(baseSettingsData.mAppSettings.lightUseBrightness)
                    {
                        // The current level is stored before the preview changes it, so a commit
                        // or onAbort can restore it.
                        brightnessManager.storeAndControlBrightness();
                        brightnessManager.setBrightness(baseAlarmSettingsData.mAlarmSettings.lightFinalBrightness);
                    }
                    return true;
                }
            });


            // The device's flash-capable cameras decide which flashlight preferences stay on the
            // screen.
            FlashLight flashLight = FlashLight.getFlashLightInstance(context);


            lightUseFlashlight = (SwitchPreference)findPreference("lightUseFlashlight");
            // With no flash camera the switch is removed and the field set to null, which tells
            // updateUI to skip it.
            if(flashLight.flashSupportingCameras.size() <= 0)
            {
                getPreferenceScreen().removePreference(lightUseFlashlight);
                lightUseFlashlight = null;
            }
            else
            {
                lightUseFlashlight.setChecked(baseAlarmSettingsData.mAlarmSettings.lightUseFlashlight);
                lightUseFlashlight.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        baseAlarmSettingsData.mAlarmSettings.lightUseFlashlight = (boolean) newValue;
                        onAlarmSettingChanged();
                        return true;
                    }
                });
            }
            flashLightCameraId = (ListPreference)findPreference("flashLightCameraId");
            // The camera picker needs at least two flash cameras; with a single one there is no
            // choice to offer.
            if(flashLight.flashSupportingCameras.size() <= 1)
            {
                getPreferenceScreen().removePreference(flashLightCameraId);
                flashLightCameraId = null;
            }
            else
            {
                // Camera names become the visible entries and camera ids the stored values. Both
                // lists are filled in one loop, so the entry at index i matches the value at index
                // i.
                ArrayList<CharSequence> cameraNames = new ArrayList<>();
                ArrayList<CharSequence> cameraIds = new ArrayList<>();
                for(FlashLightInfo flashLightInfo : flashLight.flashSupportingCameras)
                {
                    cameraNames.add(flashLightInfo.cameraName);
                    cameraIds.add(flashLightInfo.cameraId);
                }

                flashLightCameraId.setEntries( cameraNames.toArray(new CharSequence[cameraNames.size()]));
                flashLightCameraId.setEntryValues( cameraIds.toArray(new CharSequence[cameraIds.size()]));
                flashLightCameraId.setValue(baseAlarmSettingsData.mAlarmSettings.flashLightCameraId);

                flashLightCameraId.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        baseAlarmSettingsData.mAlarmSettings.flashLightCameraId = (String)newValue;
                        onAlarmSettingChanged();
                        return true;
                    }
                });
            }

            snoozeAlpha = (SliderPreference)findPreference("snoozeAlpha");
            if(Tools.isSeperateApp())
            {
                // The snooze brightness is not offered in the separate app.
                Tools.removePreference(this,snoozeAlpha);
            }
            else
            {
                snoozeAlpha.setValue(baseAlarmSettingsData.mAlarmSettings.snoozeAlpha);
                snoozeAlpha.sliderChangeListener = this;
                snoozeAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        baseAlarmSettingsData.mAlarmSettings.snoozeAlpha = (float) newValue;
                        // Same conversion as the final alpha: a snooze alpha of 0.2 gives
                        // Math.round(51.0) = 51.
                        baseAlarmSettingsData.mAlarmSettings.snoozeBrightness = (int) Math.round(255.0 * (float) newValue);
                        if(baseSettingsData.mAppSettings.lightUseBrightness) {
                            brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                            brightnessManager.uncontrolBrightness(); }
                        onAlarmSettingChanged();
                        return true;
                    }
                });
                snoozeAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Gives an immediate preview of the stored snooze level before the slider
                        // is moved.
                        int grey = (int)(255.0*baseAlarmSettingsData.mAlarmSettings.snoozeAlpha);
                        snoozeAlpha.view.setBackgroundColor(Color.rgb(grey, grey, grey));
                        if(baseSettingsData.mAppSettings.lightUseBrightness)
                        {
                            brightnessManager.storeAndControlBrightness();
                            brightnessManager.setBrightness(baseAlarmSettingsData.mAlarmSettings.snoozeBrightness);
                        }
                        return true;
                    }
                });
            }

            lightStartAlpha = (SliderPreference)findPreference("lightStartAlpha");
            lightStartAlpha.setValue(baseAlarmSettingsData.mAlarmSettings.lightStartAlpha);
            lightStartAlpha.sliderChangeListener = this;
            lightStartAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.lightStartAlpha = (float) newValue;
                    // A start alpha of 0.1 gives Math.round(25.5) = 26.
                    baseAlarmSettingsData.mAlarmSettings.lightStartBrightness = (int) Math.round(255.0 * (float) newValue);
                    if(baseSettingsData.mAppSettings.lightUseBrightness) {
                        brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                        brightnessManager.uncontrolBrightness(); }
                    onAlarmSettingChanged();
                    return true;
                }
            });
            lightStartAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int grey = (int)(255.0*baseAlarmSettingsData.mAlarmSettings.lightStartAlpha);
                    lightStartAlpha.view.setBackgroundColor(Color.rgb(grey, grey, grey));
                    if(baseSettingsData.mAppSettings.lightUseBrightness)
                    {
                        brightnessManager.storeAndControlBrightness();
                        brightnessManager.setBrightness(baseAlarmSettingsData.mAlarmSettings.lightStartBrightness);
                    }
                    return true;
                }
            });


            lightFinalPulse = (SwitchPreference)findPreference("lightFinalPulse");
            lightFinalPulse.setChecked(baseAlarmSettingsData.mAlarmSettings.lightFinalPulse);
            // Routed through Tools.lockPreference with the same request code as the start and ramp
            // preferences.
            Tools.lockPreference(lightFinalPulse,this,context,activity,baseSettingsData,901,new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.lightFinalPulse = (boolean) newValue;
                    onAlarmSettingChanged();
                    return true;
                }
            },null);

            // Sets the first enabled states and summaries once every preference is bound.
            updateUI();
        }


        /**
         * Every preference except the master switch follows lightActive. The camera picker also
         * needs lightUseFlashlight. Alpha summaries show whole percent, so 0.35 reads "35 %", with
         * %% giving the literal sign.
         */
        public void updateUI()
        {
            lightStartMinutes.setEnabled(baseAlarmSettingsData.mAlarmSettings.lightActive);
            lightStartMinutes.setSummary(String.format(context.getString(R.string.increment_gently_time), Tools.formatRelWakeupTime(context, baseAlarmSettingsData.mAlarmSettings.lightStartMinutes)));

            lightRampDurationMinutes.setEnabled(baseAlarmSettingsData.mAlarmSettings.lightActive);
            // The ramp summary is built from both the start offset and the duration, so a change
            // to the start minutes also refreshes this text.
            lightRampDurationMinutes.setSummary(Tools.updateRiseDurationSummary(context,baseAlarmSettingsData.mAlarmSettings.lightStartMinutes,baseAlarmSettingsData.mAlarmSettings.lightRampDurationMinutes));

            lightFinalAlpha.setEnabled(baseAlarmSettingsData.mAlarmSettings.lightActive);
            lightFinalAlpha.setSummary(String.format("%.0f %%",100*baseAlarmSettingsData.mAlarmSettings.lightFinalAlpha));

            snoozeAlpha.setEnabled(baseAlarmSettingsData.mAlarmSettings.lightActive);
            snoozeAlpha.setSummary(String.format("%.0f %%",100*baseAlarmSettingsData.mAlarmSettings.snoozeAlpha));

            if(lightUseFlashlight != null) {
                lightUseFlashlight.setEnabled(baseAlarmSettingsData.mAlarmSettings.lightActive);
            }

            if(flashLightCameraId != null)
            {
                flashLightCameraId.setEnabled(baseAlarmSettingsData.mAlarmSettings.lightActive && baseAlarmSettingsData.mAlarmSettings.lightUseFlashlight);
                // The summary shows the camera name matching the stored id, looked up through the
                // parallel entry and value arrays.
                flashLightCameraId.setSummary(Tools.entryForValue(baseAlarmSettingsData.mAlarmSettings.flashLightCameraId,flashLightCameraId.getEntries(),flashLightCameraId.getEntryValues()));
            }

            lightStartAlpha.setEnabled(baseAlarmSettingsData.mAlarmSettings.lightActive);
            lightStartAlpha.setSummary(String.format("%.0f %%",100*baseAlarmSettingsData.mAlarmSettings.lightStartAlpha));

            lightFinalPulse.setEnabled(baseAlarmSettingsData.mAlarmSettings.lightActive);
        }

        /**
         * Called for each slider move. A value of 0.4 gives grey 102, which tints the slider view
         * and, when brightness control is on, sets the screen to the same level.
         */
        public void onProgressChanged(SeekBar seekBar, float value, boolean fromUser, View sliderView)
        {
            int grey = (int)(255.0*value);
            sliderView.setBackgroundColor(Color.rgb(grey, grey, grey));
            if(baseSettingsData.mAppSettings.lightUseBrightness) {
                brightnessManager.setBrightness(grey);
            }
        }

        @Override
        public void onAbort() {
            if(baseSettingsData.mAppSettings.lightUseBrightness) {
                brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                brightnessManager.uncontrolBrightness();
            }
        }

    }

}
