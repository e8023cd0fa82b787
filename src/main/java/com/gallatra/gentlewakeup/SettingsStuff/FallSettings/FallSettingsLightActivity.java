/*
 * Screen for the light part of the fall-asleep settings. The activity hosts a fragment that loads
 * the light preference layout and seeds each widget from the shared fall settings handler. On each
 * change the fragment writes the new value back into that handler and calls onFallSettingChanged.
 * updateUI enables the timing and brightness controls only while the light switch is on and fills
 * their summaries. Both brightness sliders preview their level as a grey tint, both while dragging
 * and on click.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

import net.jayschwa.android.preference.SliderChangeListener;
import net.jayschwa.android.preference.SliderPreference;

public class FallSettingsLightActivity extends BaseFallSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFallSettingsFragment(new FallLightFragment(), savedInstanceState);
    }


    /**
     * Implements SliderChangeListener so that both brightness sliders can report drags to the
     * single onProgressChanged below.
     */
    public static class FallLightFragment extends BaseFallSettingsFragment implements SliderChangeListener {

        SwitchPreference fallLightActive;
        SliderPreference fallLightStartAlpha;
        SliderPreference fallLightFinalAlpha;
        ListPreference fallLightStartMinutes, fallLightEndMinutesFromDuration;



        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_fall_light);

            fallLightActive = (SwitchPreference) findPreference("fallLightActive");
            fallLightActive.setChecked(baseFallSettingsData.fallSettingsHandler.fallLightActive);
            fallLightActive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Returning true lets the switch accept the new state; the handler field is
                    // updated first.
                    baseFallSettingsData.fallSettingsHandler.fallLightActive = (boolean)o;
                    onFallSettingChanged();
                    return true;
                }
            });

            fallLightStartMinutes = (ListPreference)findPreference("fallLightStartMinutes");
            // ListPreference values are strings, so the minutes are converted here and parsed back
            // with Integer.valueOf in the listener. An entry that is not a number would throw
            // NumberFormatException there.
            fallLightStartMinutes.setValue(String.valueOf(baseFallSettingsData.fallSettingsHandler.fallLightStartMinutes));
            // The change listener is handed to Tools.lockPreference rather than set directly.
            // Request code 901 is one that onActivityResult in the base fragment skips when
            // reading settings back.
            Tools.lockPreference(fallLightStartMinutes,FallLightFragment.this ,context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    baseFallSettingsData.fallSettingsHandler.fallLightStartMinutes = Integer.valueOf((String)o);
                    onFallSettingChanged();
                    return true;
                }
            }
            , null);

            fallLightEndMinutesFromDuration = (ListPreference)findPreference("fallLightEndMinutesFromDuration");
            fallLightEndMinutesFromDuration.setValue(String.valueOf(baseFallSettingsData.fallSettingsHandler.fallLightEndMinutesFromDuration));
            // Same wiring as the start-minutes entry, including request code 901.
            Tools.lockPreference(fallLightEndMinutesFromDuration,FallLightFragment.this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object o) {
                            baseFallSettingsData.fallSettingsHandler.fallLightEndMinutesFromDuration = Integer.valueOf((String)o);
                            onFallSettingChanged();
                            return true;
                        }
                    }
                    , null);





            fallLightFinalAlpha = (SliderPreference)findPreference("fallLightFinalAlpha");
            fallLightFinalAlpha.setValue(baseFallSettingsData.fallSettingsHandler.fallLightFinalAlpha);
            // Registering the fragment routes this slider's drags to onProgressChanged, which
            // tints the row as it moves.
            fallLightFinalAlpha.sliderChangeListener = FallLightFragment.this;
            fallLightFinalAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // preview the brightness as a grey level
                    int grey = (int)(baseFallSettingsData.fallSettingsHandler.fallLightFinalAlpha*255.0);
                    // The stored fraction is scaled to 0..255 and truncated. The default 0.1 gives
                    // 25.5, which becomes 25, so the row turns very dark grey.
                    fallLightFinalAlpha.view.setBackgroundColor(Color.rgb(grey,grey,grey));
                    return true;
                }
            });
            fallLightFinalAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // (float)o unboxes a Float, so the slider must deliver a Float; any other type
                    // throws ClassCastException.
                    baseFallSettingsData.fallSettingsHandler.fallLightFinalAlpha = (float)o;

                    onFallSettingChanged();
                    return true;
                }
            });

            fallLightStartAlpha = (SliderPreference)findPreference("fallLightStartAlpha");
            fallLightStartAlpha.setValue(baseFallSettingsData.fallSettingsHandler.fallLightStartAlpha);
            fallLightStartAlpha.sliderChangeListener = FallLightFragment.this;
            fallLightStartAlpha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int grey = (int)(baseFallSettingsData.fallSettingsHandler.fallLightStartAlpha*255.0);
                    // The default 0.2 gives 51.0, which becomes 51, a slightly lighter grey than
                    // the final level's preview.
                    fallLightStartAlpha.view.setBackgroundColor(Color.rgb(grey,grey,grey));
                    return true;
                }
            });
            fallLightStartAlpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    baseFallSettingsData.fallSettingsHandler.fallLightStartAlpha = (float)o;

                    onFallSettingChanged();
                    return true;
                }
            });

            // Called only after every widget field is assigned, because updateUI dereferences all
            // four and would throw NullPointerException earlier.
            updateUI();

        }

        @Override
        public void updateUI(){

            // The four controls follow the light switch: when it is off they stay visible but
            // cannot be edited.
            fallLightStartMinutes.setEnabled(baseFallSettingsData.fallSettingsHandler.fallLightActive);
            fallLightStartMinutes.setSummary(String.format(context.getString(R.string.decrement_gently_time),Tools.formatRelStartTime(context,baseFallSettingsData.fallSettingsHandler.fallLightStartMinutes)));

            fallLightEndMinutesFromDuration.setEnabled(baseFallSettingsData.fallSettingsHandler.fallLightActive);
            fallLightEndMinutesFromDuration.setSummary(String.format(context.getString(R.string.reach_final_time),Tools.formatRelEndTime(context, baseFallSettingsData.fallSettingsHandler.fallLightEndMinutesFromDuration)));

            fallLightFinalAlpha.setEnabled(baseFallSettingsData.fallSettingsHandler.fallLightActive);
            // %.0f rounds the fraction shown as a percent, so 0.1 displays as "10 %", and %%
            // prints a literal percent sign.
            fallLightFinalAlpha.setSummary(String.format("%.0f %%",baseFallSettingsData.fallSettingsHandler.fallLightFinalAlpha*100));


            fallLightStartAlpha.setEnabled(baseFallSettingsData.fallSettingsHandler.fallLightActive);
            fallLightStartAlpha.setSummary(String.format("%.0f %%",baseFallSettingsData.fallSettingsHandler.fallLightStartAlpha*100));
        }

        @Override
        public void onAbort() {

        }

        @Override
        public void onProgressChanged(final SeekBar view, float progress, boolean fromUser, View source) {
            // Treats progress as the same 0 to 1 fraction as the stored alpha; 0.5 gives
            // (int)127.5 = 127. Tinting the source view, not a fixed preference, lets one method
            // serve both sliders.
            int grey = (int)(progress*255.0);
            source.setBackgroundColor(Color.rgb(grey, grey, grey));
        }
    }

}
