/*
 * Builds the lamp settings screen, whose one slider sets the lamp level kept in
 * baseSettingsData.mAppSettings as lightAlpha and lightBrightness. When lightUseBrightness is on,
 * clicking the slider records the current screen brightness and takes control of it. Dragging then
 * drives brightness live, and both cancelling and saving restore the recorded brightness and
 * release control. The change listener is handed to Tools.lockPreference rather than set directly
 * on the slider.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.HardwareManager.BrightnessManager;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

import net.jayschwa.android.preference.SliderChangeListener;
import net.jayschwa.android.preference.SliderPreference;

public class LampSettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LampFragment lampFragment = new LampFragment();
        addSettingsFragment(lampFragment, savedInstanceState);
        // Assigned after the fragment is added; the fragment reads it only from slider callbacks
        // and the click and change listeners.
        lampFragment.brightnessManager = new BrightnessManager(getContentResolver(), this);
    }

    public static class LampFragment extends BaseSettingsFragment {

        public BrightnessManager brightnessManager;
        SliderPreference lightAlpha;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_lamp);

            lightAlpha = (SliderPreference) findPreference("lightAlpha");
            lightAlpha.setMinDisplayPercent(0.1f);
            lightAlpha.setValue(baseSettingsData.mAppSettings.lightAlpha);
            lightAlpha.sliderChangeListener = new SliderChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, float progress, boolean fromUser, View sampleView) {
                    // Same mapping as the preview: progress 0.4 gives (int)102.0 = 102, so the
                    // sample turns rgb(102,102,102) and, with device brightness in use,
                    // setBrightness(102) runs.
                    int color = (int)(progress * 255.0);
                    sampleView.setBackgroundColor(Color.rgb(color, color, color));
                    if (baseSettingsData.mAppSettings.lightUseBrightness) { brightnessManager.setBrightness(color); }
                }
                @Override
                public void onAbort() {
                    if (baseSettingsData.mAppSettings.lightUseBrightness) {
                        brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                        brightnessManager.uncontrolBrightness();
                    }
                }
            };
            lightAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int color = (int)(baseSettingsData.mAppSettings.lightAlpha * 255.0);
                    lightAlpha.view.setBackgroundColor(Color.rgb(color, color, color));

                    if (baseSettingsData.mAppSettings.lightUseBrightness) {
                        // storeAndControlBrightness runs before the lamp level is applied, so the
                        // brightness it records is the one in effect before the preview, which
                        // abort and save later restore.
                        brightnessManager.storeAndControlBrightness();
                        brightnessManager.setBrightness(baseSettingsData.mAppSettings.lightBrightness);
                    }

                    return true;
                }
            });

            // The save listener is passed to lockPreference instead of being set on the slider
            // directly.
            Tools.lockPreference(lightAlpha, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    baseSettingsData.mAppSettings.lightAlpha = (float) o;
                    // lightBrightness rounds while the preview truncates: 0.3 gives
                    // Math.round(76.5) = 77 here but 76 in the preview.
                    baseSettingsData.mAppSettings.lightBrightness = (int) Math.round((float)o * 255.0);
                    if (baseSettingsData.mAppSettings.lightUseBrightness) {
                        // After saving, the screen returns to the brightness stored when the
                        // slider was clicked, and control is handed back as on abort.
                        brightnessManager.setBrightness(brightnessManager.getStoredBrightness());
                        brightnessManager.uncontrolBrightness(); }
                    onAppSettingChanged();
                    return true;
                }
            }, null);

            updateUI();
        }

        @Override
        public void updateUI() {
            // The summary shows the lamp fraction as a whole percent, so 0.5 becomes "50 %".
            lightAlpha.setSummary(String.format("%.0f %%", baseSettingsData.mAppSettings.lightAlpha * 100f));
        }
    }
}
