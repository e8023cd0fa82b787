/*
 * Builds a settings screen that edits one set of weather thresholds for clothing: rain and snow
 * intensity, wind speed and gust, temperatures and UV index values, plus a free-text
 * weatherActivity string. The activity creates the fragment, and the fragment loads its entries
 * from pref_weather_clothes and picks the handler at mAppSettings.clothIndex as its shared,
 * directly edited state. Each numeric entry opens a number dialog through Tools and writes the
 * result into that handler, then calls onAppSettingChanged. updateUI rebuilds every entry summary
 * from the handler and the app's current unit settings, and onCreate calls it once after all
 * entries are wired.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ListenerNumberResult;
import com.gallatra.gentlewakeup.Tools.Tools;

/**
 * Hosts WeatherClothesFragment inside the shared settings activity frame supplied by
 * BaseSettingsActivity.
 */
public class WeatherClothesSettingsActivity extends BaseSettingsActivity {
    /**
     * Kept so onCreate can set the fragment's settings field right after the fragment is created.
     */
    WeatherClothesFragment prefFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs before the fragment is added, so whatever BaseSettingsActivity
        // prepares for addSettingsFragment is already in place.
        super.onCreate(savedInstanceState);

        prefFragment = new WeatherClothesFragment();
        addSettingsFragment(prefFragment, savedInstanceState);
        // settings is assigned after addSettingsFragment has been given the fragment, and nothing
        // in this fragment's shown code reads it.
        prefFragment.settings = Tools.getSettings(this);
    }

    /**
     * Edits the handler chosen by clothIndex in place, so a change made here reaches every other
     * holder of the same mAppSettings object without any copy step.
     */
    public static class WeatherClothesFragment extends BaseSettingsFragment  {
        /**
         * Public so the hosting activity can assign it. Tools.getSettings(this) fills it in
         * onCreate.
         */
        public SharedPreferences settings;
        /**
         * Set in onCreate and read by every click callback and by updateUI. Each dialog result is
         * written straight into this object.
         */
        WeatherClothesSettingsHandler cs;

        /**
         * The only entry edited as text. All other entries are plain Preference objects driven by
         * click listeners and number dialogs.
         */
        EditTextPreference weatherActivity;
        Preference umbrella;
        Preference raincoat;
        Preference winterJacketMaxTemp, jacketMaxTemp;
        Preference sweaterMaxTemp;
        Preference winterPantsMaxTemp, pantsMaxTemp;
        Preference rubberboots, snowbootsSnowMinIntensity, bootsMaxTemp, shoesMaxTemp;
        Preference wintercapMaxTemp, capMaxTemp;
        Preference sunCreamLowMinUVIndex, sunCreamMediumMinUVIndex, sunCreamHighMinUVIndex;
        Preference scarfMaxTemp;
        Preference winterglovesMaxTemp, glovesMaxTemp, glovesthinMaxTemp;
        Preference sunglassesMinUVIndex;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // baseSettingsData, context and activity are inherited, and everything below
            // dereferences them, so they must be available once super.onCreate returns.
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_weather_clothes);
            // The index is read once here. If clothIndex changes while this screen is open, the
            // fragment keeps editing the handler it picked at creation.
            cs = baseSettingsData.mAppSettings.clothSettingsHandler[baseSettingsData.mAppSettings.clothIndex];

            // The cast needs the "weatherActivity" key in pref_weather_clothes to be an
            // EditTextPreference. Any other type throws ClassCastException here.
            weatherActivity = (EditTextPreference) findPreference("weatherActivity");
            // Seeds the edit box from the handler, so the dialog opens with the stored text and
            // not some other saved value.
            weatherActivity.setText(cs.weatherActivity);
            weatherActivity.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    cs.weatherActivity = (String) newValue;
                    onAppSettingChanged();
                    // Returning true accepts the change, so the preference keeps the new text as
                    // well as the handler.
                    return true;
                }
            });

            umbrella = findPreference("umbrella");
            // The click listener is passed to Tools.lockPreference and not set on the preference
            // directly. Every numeric entry here uses the same 901 and null arguments.
            Tools.lockPreference(umbrella, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    // Opens a chain of three dialogs: rain intensity, then wind speed, then wind
                    // gust. Each later dialog is opened only from the previous result callback,
                    // and each value is saved as soon as it arrives. If a later dialog yields no
                    // result, the values already entered stay.
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.umbrellaRainMinIntensity), false, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.umbrellaRainMinIntensity = result;
                            onAppSettingChanged();
                            // The umbrella entry edits the raincoatWindMinSpeed and
                            // raincoatWindMinGust fields. updateUI shows these same two fields in
                            // the umbrella summary, not the raincoat one.
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_wind_speed), String.valueOf(cs.raincoatWindMinSpeed), false, true, new ListenerNumberResult() {
                                @Override public void onNumberResult(float result) {
                                    cs.raincoatWindMinSpeed = result;
                                    onAppSettingChanged();
                                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_wind_gust), String.valueOf(cs.raincoatWindMinGust), false, true, new ListenerNumberResult() {
                                        @Override public void onNumberResult(float result) {
                                            cs.raincoatWindMinGust = result;
                                            onAppSettingChanged();
                                        }
                                    });
                                }
                            });
                        }
                    });
                    // Returning false reports the click as not consumed. The dialog is already
                    // open at this point because showGetNumberDialog was called above.
                    return false;
                }
            });

            raincoat = findPreference("raincoat");
            Tools.lockPreference(raincoat, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    // Unlike the umbrella entry, this edits only raincoatRainMinIntensity, in a
                    // single dialog.
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.raincoatRainMinIntensity), false, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.raincoatRainMinIntensity = result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            winterJacketMaxTemp = findPreference("winterJacketMaxTemp");
            Tools.lockPreference(winterJacketMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    // Every temperature entry passes true, true as the two flags. Rain and wind
                    // entries pass false, true, and UV entries pass false, false. Keep that
                    // pairing when adding a field of the same kind.
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.winterJacketMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.winterJacketMaxTemp = result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            // The temperature entries from here down follow one pattern: String.valueOf of the
            // stored float as the starting text (12.5 becomes "12.5"), the result written back as
            // entered, then onAppSettingChanged.
            jacketMaxTemp = findPreference("jacketMaxTemp");
            Tools.lockPreference(jacketMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.jacketMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.jacketMaxTemp = result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            sweaterMaxTemp = findPreference("sweaterMaxTemp");
            Tools.lockPreference(sweaterMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.sweaterMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.sweaterMaxTemp = result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            winterPantsMaxTemp = findPreference("winterPantsMaxTemp");
            Tools.lockPreference(winterPantsMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.winterPantsMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.winterPantsMaxTemp = result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            pantsMaxTemp = findPreference("pantsMaxTemp");
            Tools.lockPreference(pantsMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.pantsMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.pantsMaxTemp = result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            rubberboots = findPreference("rubberboots");
            Tools.lockPreference(rubberboots, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    // This rain intensity dialog passes true, true, the same flags as the
                    // temperature dialogs, while the umbrella and raincoat intensity dialogs pass
                    // false, true.
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.rubberbootsRainMinIntensity), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.rubberbootsRainMinIntensity = result;
                            onAppSettingChanged();

                            // The second step of a two-dialog chain. rubberBootsMaxTemp is asked
                            // for only after the intensity result arrives, and both dialogs use
                            // the same enter_number title.
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.rubberBootsMaxTemp), true, true, new ListenerNumberResult() {
                                @Override public void onNumberResult(float result) {
                                    cs.rubberBootsMaxTemp = result;
                                    onAppSettingChanged();
                                }
                            });
                        }
                    });
                    return false;
                }
            });

            snowbootsSnowMinIntensity = findPreference("snowbootsSnowMinIntensity");
            Tools.lockPreference(snowbootsSnowMinIntensity, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    // A single snow intensity value. updateUI shows it with the same rain-or-snow
                    // unit text as the rain thresholds.
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.snowbootsSnowMinIntensity), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.snowbootsSnowMinIntensity = result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            bootsMaxTemp = findPreference("bootsMaxTemp");
            Tools.lockPreference(bootsMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.bootsMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.bootsMaxTemp = result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            shoesMaxTemp = findPreference("shoesMaxTemp");
            Tools.lockPreference(shoesMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.shoesMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.shoesMaxTemp = result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            wintercapMaxTemp = findPreference("wintercapMaxTemp");
            Tools.lockPreference(wintercapMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.wintercapMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.wintercapMaxTemp = result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            capMaxTemp = findPreference("capMaxTemp");
            Tools.lockPreference(capMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.capMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.capMaxTemp= result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            sunCreamLowMinUVIndex = findPreference("sunCreamLowMinUVIndex");
            Tools.lockPreference(sunCreamLowMinUVIndex, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    // UV entries pass false, false and show the stored whole number as text, so a
                    // stored 6 opens as "6".
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.sunCreamLowMinUVIndex), false, false, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            // Math.round(float) returns an int rounded half up: 6.5 becomes 7, 6.4
                            // becomes 6, and -0.5 becomes 0. So a fraction typed in the dialog is
                            // never stored.
                            cs.sunCreamLowMinUVIndex = Math.round(result);
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            sunCreamMediumMinUVIndex = findPreference("sunCreamMediumMinUVIndex");
            Tools.lockPreference(sunCreamMediumMinUVIndex, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.sunCreamMediumMinUVIndex), false, false, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.sunCreamMediumMinUVIndex = Math.round(result);
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            sunCreamHighMinUVIndex = findPreference("sunCreamHighMinUVIndex");
            Tools.lockPreference(sunCreamHighMinUVIndex, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.sunCreamHighMinUVIndex), false, false, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.sunCreamHighMinUVIndex = Math.round(result);
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            // Declared last among the fields but wired here, between the sun cream entries and the
            // scarf. The order of these blocks affects nothing because each one only attaches a
            // listener.
            sunglassesMinUVIndex = findPreference("sunglassesMinUVIndex");
            Tools.lockPreference(sunglassesMinUVIndex, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.sunglassesMinUVIndex), false, false, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.sunglassesMinUVIndex = Math.round(result);
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            // Scarf and the three glove entries below return to the temperature pattern, with
            // true, true flags and the float stored unrounded.
            scarfMaxTemp = findPreference("scarfMaxTemp");
            Tools.lockPreference(scarfMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.scarfMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.scarfMaxTemp= result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            winterglovesMaxTemp = findPreference("winterglovesMaxTemp");
            Tools.lockPreference(winterglovesMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.winterglovesMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.winterglovesMaxTemp= result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            glovesMaxTemp = findPreference("glovesMaxTemp");
            Tools.lockPreference(glovesMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.glovesMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.glovesMaxTemp= result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            glovesthinMaxTemp = findPreference("glovesthinMaxTemp");
            Tools.lockPreference(glovesthinMaxTemp, this, context, activity, baseSettingsData, 901, null, new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(cs.glovesthinMaxTemp), true, true, new ListenerNumberResult() {
                        @Override public void onNumberResult(float result) {
                            cs.glovesthinMaxTemp= result;
                            onAppSettingChanged();
                        }
                    });
                    return false;
                }
            });

            // Runs last so every preference field is assigned before updateUI dereferences it. A
            // key missing from pref_weather_clothes would leave its field null and make updateUI
            // throw.
            updateUI();
        }

        @Override
        public void updateUI() {
            // Unit texts are looked up fresh on each call, so a changed unit setting appears the
            // next time updateUI runs. The stored numbers are shown as they are, with no
            // conversion in this method.
            String temperatureUnitText = Tools.getTemperatureUnitText(baseSettingsData.mAppSettings.temperatureUnit);
            String windUnitText = Tools.getWindUnitText(baseSettingsData.mAppSettings.windSpeedUnit);
            String rainOrSnowIntensityUnitText = Tools.getRainOrSnowIntensityUnitText(baseSettingsData.mAppSettings.rainVolumeUnit);
            // The summary shows the handler's value. After a text edit it stays old until updateUI
            // runs again, because the change listener does not set it.
            weatherActivity.setSummary(cs.weatherActivity);
            // One format string is shared by every temperature summary. Its placeholders take the
            // threshold first and the unit text second.
            String til = context.getString(R.string.until_felt_temp_of);
            // The argument order must match the placeholders in use_umbrella_condition: intensity,
            // intensity unit, wind speed, wind unit, gust, wind unit. String.format throws
            // MissingFormatArgumentException if the resource asks for more arguments than are
            // passed, and ignores any extra.
            umbrella.setSummary(String.format(context.getString(R.string.use_umbrella_condition), cs.umbrellaRainMinIntensity, rainOrSnowIntensityUnitText, cs.raincoatWindMinSpeed, windUnitText, cs.raincoatWindMinGust, windUnitText));
            raincoat.setSummary(String.format(context.getString(R.string.use_raincoat_condition), cs.raincoatRainMinIntensity, rainOrSnowIntensityUnitText));
            // For example, with winterJacketMaxTemp at 5.0, String.format(til, 5.0f,
            // temperatureUnitText) fills til's two placeholders in that order. A %d placeholder in
            // til would throw here because the value is a float.
            winterJacketMaxTemp.setSummary(String.format(til, cs.winterJacketMaxTemp, temperatureUnitText));
            jacketMaxTemp.setSummary(String.format(til, cs.jacketMaxTemp, temperatureUnitText));
            sweaterMaxTemp.setSummary(String.format(til, cs.sweaterMaxTemp, temperatureUnitText));
            winterPantsMaxTemp.setSummary(String.format(til, cs.winterPantsMaxTemp, temperatureUnitText));
            pantsMaxTemp.setSummary(String.format(til, cs.pantsMaxTemp, temperatureUnitText));
            // Four arguments in the order of the two dialogs: the intensity with its unit, then
            // the maximum temperature with its unit.
            rubberboots.setSummary(String.format(context.getString(R.string.rubberboots_condition), cs.rubberbootsRainMinIntensity, rainOrSnowIntensityUnitText,
                    cs.rubberBootsMaxTemp, temperatureUnitText));
            snowbootsSnowMinIntensity.setSummary(String.format(context.getString(R.string.show_symbol_above_intensity), cs.snowbootsSnowMinIntensity, rainOrSnowIntensityUnitText));
            bootsMaxTemp.setSummary(String.format(til, cs.bootsMaxTemp, temperatureUnitText));
            shoesMaxTemp.setSummary(String.format(til, cs.shoesMaxTemp, temperatureUnitText));
            wintercapMaxTemp.setSummary(String.format(til, cs.wintercapMaxTemp, temperatureUnitText));
            capMaxTemp.setSummary(String.format(til, cs.capMaxTemp, temperatureUnitText));
            // UV summaries pass only the rounded index, with no unit text, so each of these format
            // resources must take exactly one value.
            sunCreamLowMinUVIndex.setSummary(String.format(context.getString(R.string.sun_cream_low_condition), cs.sunCreamLowMinUVIndex));
            sunCreamMediumMinUVIndex.setSummary(String.format(context.getString(R.string.sun_cream_medium_condition), cs.sunCreamMediumMinUVIndex));
            // The resource name is spelled sund_cream_high_condition, and this line must keep that
            // spelling to compile against R.
            sunCreamHighMinUVIndex.setSummary(String.format(context.getString(R.string.sund_cream_high_condition), cs.sunCreamHighMinUVIndex));
            sunglassesMinUVIndex.setSummary(String.format(context.getString(R.string.sunglasses_condition), cs.sunglassesMinUVIndex));
            scarfMaxTemp.setSummary(String.format(til, cs.scarfMaxTemp, temperatureUnitText));
            winterglovesMaxTemp.setSummary(String.format(til, cs.winterglovesMaxTemp, temperatureUnitText));
            glovesMaxTemp.setSummary(String.format(til, cs.glovesMaxTemp, temperatureUnitText));
            // Every entry looked up in onCreate gets a summary here, weatherActivity included. A
            // new entry needs a line in both places, or its summary keeps whatever the XML gave
            // it.
            glovesthinMaxTemp.setSummary(String.format(til, cs.glovesthinMaxTemp, temperatureUnitText));
        }
    }
}
