/*
 * Provides the settings screen for the thresholds that control weather symbols: the feels-like
 * difference, the humidity temperature and relative-humidity limits, two pairs of wind limits, and
 * rain and snow intensity limits. The activity creates the fragment, adds it through the base
 * class and then gives it the app's SharedPreferences. The fragment inflates the preference XML,
 * finds each preference by key and hands Tools.lockPreference a click listener that opens a number
 * dialog filled with the current value. Each dialog result is written into the shared
 * baseSettingsData.mAppSettings object and followed by onAppSettingChanged, and updateUI turns
 * that same object into summary text with unit labels.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ListenerNumberResult;
import com.gallatra.gentlewakeup.Tools.Tools;

/**
 * Hosts a single WeatherSymbolsFragment; the layout and the handling of saved state are left to
 * BaseSettingsActivity through addSettingsFragment.
 */
public class WeatherSymbolsSettingsActivity extends BaseSettingsActivity
{
    /**
     * Kept as a field so the fragment instance that was passed to addSettingsFragment can be given
     * its settings afterwards.
     */
    WeatherSymbolsFragment prefFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A new fragment is built on every onCreate, including after a restart, and
        // savedInstanceState is passed on so that addSettingsFragment can decide how to attach it.
        prefFragment = new WeatherSymbolsFragment();
        addSettingsFragment(prefFragment,savedInstanceState);
        // settings is assigned only after addSettingsFragment returns, so any fragment code that
        // runs during that call still sees it as null.
        prefFragment.settings = Tools.getSettings(this);
    }

    /**
     * Every preference on this screen follows the same pattern: a key lookup, a listener passed to
     * Tools.lockPreference with the same arguments (901 and null), a number dialog, a write to
     * mAppSettings and then onAppSettingChanged.
     */
    public static class WeatherSymbolsFragment extends BaseSettingsFragment
    {
        /**
         * Public so that the enclosing activity can set it directly after the fragment is created.
         * Nothing else in this fragment reads it.
         */
        public SharedPreferences settings;
        /**
         * References to the inflated preferences, filled in onCreate and read by updateUI to set
         * their summaries. If updateUI ran before onCreate, these would still be null.
         */
        Preference humiditySymbolTempOrientation;
        Preference humiditySymbolTempOrientation2;
        Preference humiditySymbolTempStart;
        Preference humiditySymbol2TempStart;
        Preference humiditySymbolMinRH;
        Preference humiditySymbolMinRH2;
        Preference windySymbolMinSpeed;
        Preference windySymbolMinSpeed2;
        Preference feelsLikeMinDiff;
        Preference lightRainMaxIntensity;
        Preference heavyRainMinIntensity;
        Preference lightSnowMaxIntensity;
        Preference heavySnowMinIntensity;


        @Override
        public void onCreate(final Bundle savedInstanceState)
        {
            // The base onCreate has to run first, because context, activity and baseSettingsData,
            // which are inherited fields used in every listener below, come from the base class.
            super.onCreate(savedInstanceState);

            // The XML has to be inflated before any findPreference call. Each key string below
            // must match a key in pref_weather_symbols, because findPreference returns null for an
            // unknown key and updateUI would then fail on setSummary.
            addPreferencesFromResource(R.xml.pref_weather_symbols);

            feelsLikeMinDiff = findPreference("feelsLikeMinDiff");
            // The click listener is not set on the preference here but passed to
            // Tools.lockPreference together with the fragment, context, activity and shared
            // settings data, so whether and when it runs depends on that helper.
            Tools.lockPreference(feelsLikeMinDiff, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            // The dialog is filled with String.valueOf of the stored value, so a
                            // stored 2.5 appears as "2.5". The listeners for the two
                            // relative-humidity fields pass false as the last flag, and every
                            // other listener here passes true.
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseSettingsData.mAppSettings.feelsLikeMinDiff), false, true,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            // The dialog hands back a float, which is stored
                                            // unchanged. The following onAppSettingChanged call
                                            // reports the edit to the base class, and this happens
                                            // again for every accepted dialog result.
                                            baseSettingsData.mAppSettings.feelsLikeMinDiff = value;
                                            onAppSettingChanged();
                                        }
                                    });
                            // Returning false tells Android that the click was not consumed, so
                            // the preference's default click handling still goes ahead after the
                            // dialog is opened.
                            return false;
                        }
                    });

            // The first humidity temperature threshold follows the same dialog pattern as the
            // feels-like value and stores the entered float unchanged.
            humiditySymbolTempOrientation = findPreference("humiditySymbolTempOrientation");
            Tools.lockPreference(humiditySymbolTempOrientation, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseSettingsData.mAppSettings.humiditySymbolTempOrientation), false, true,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            baseSettingsData.mAppSettings.humiditySymbolTempOrientation = value;
                                            onAppSettingChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // The second humidity temperature threshold has its own field in mAppSettings but
            // shares the show_humid_temp summary text with the first one.
            humiditySymbolTempOrientation2 = findPreference("humiditySymbolTempOrientation2");
            Tools.lockPreference(humiditySymbolTempOrientation2, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseSettingsData.mAppSettings.humiditySymbolTempOrientation2), false, true,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            baseSettingsData.mAppSettings.humiditySymbolTempOrientation2 = value;
                                            onAppSettingChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // The start temperature for the first humidity symbol is edited the same way. Its
            // summary in updateUI uses the humid_start_temp pattern.
            humiditySymbolTempStart = findPreference("humiditySymbolTempStart");
            Tools.lockPreference(humiditySymbolTempStart, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseSettingsData.mAppSettings.humiditySymbolTempStart), false, true,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            baseSettingsData.mAppSettings.humiditySymbolTempStart = value;
                                            onAppSettingChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // The start temperature for the second humidity symbol is stored in
            // humiditySymbol2TempStart, a separate field from humiditySymbolTempStart above.
            humiditySymbol2TempStart = findPreference("humiditySymbol2TempStart");
            Tools.lockPreference(humiditySymbol2TempStart, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseSettingsData.mAppSettings.humiditySymbol2TempStart), false, true,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            baseSettingsData.mAppSettings.humiditySymbol2TempStart = value;
                                            onAppSettingChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // The first minimum relative humidity differs from the temperature fields in two ways:
            // the dialog gets false as its last flag, and the result is rounded before it is
            // stored.
            humiditySymbolMinRH = findPreference("humiditySymbolMinRH");
            Tools.lockPreference(humiditySymbolMinRH, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            //ask for humidity
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseSettingsData.mAppSettings.humiditySymbolMinRH), false, false,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            // Math.round turns the float into a whole number by
                                            // rounding half up: 54.6 becomes 55, 54.5 becomes 55,
                                            // and -2.5 becomes -2.
                                            baseSettingsData.mAppSettings.humiditySymbolMinRH = Math.round(value);
                                            onAppSettingChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // The second minimum relative humidity repeats the rounding pattern of the first,
            // writing to humiditySymbolMinRH2.
            humiditySymbolMinRH2 = findPreference("humiditySymbolMinRH2");
            Tools.lockPreference(humiditySymbolMinRH2, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            //ask for humidity
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseSettingsData.mAppSettings.humiditySymbolMinRH2), false, false,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            // The same Math.round rule applies here, so for
                                            // example an entry of 79.4 is stored as 79.
                                            baseSettingsData.mAppSettings.humiditySymbolMinRH2 = Math.round(value);
                                            onAppSettingChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // The first wind threshold chains two dialogs: it asks for the minimum speed first,
            // then for the minimum gust.
            windySymbolMinSpeed = findPreference("windySymbolMinSpeed");
            Tools.lockPreference(windySymbolMinSpeed, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            //ask for wind speed
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_wind_speed), String.valueOf(baseSettingsData.mAppSettings.windySymbolMinSpeed), false, true,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            // The speed is stored and reported before the gust
                                            // dialog opens, so it takes effect even if the second
                                            // dialog never returns a value. The gust dialog is
                                            // filled with the gust value as it was at that moment.
                                            baseSettingsData.mAppSettings.windySymbolMinSpeed = value;
                                            onAppSettingChanged();
                                            //ask for wind gust
                                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_wind_gust), String.valueOf(baseSettingsData.mAppSettings.windySymbolMinGust), false, true,
                                                    new ListenerNumberResult()
                                                    {
                                                        @Override
                                                        public void onNumberResult(float value)
                                                        {
                                                            // The gust is reported through its own
                                                            // onAppSettingChanged call, which makes two change
                                                            // notifications in total for one click when both
                                                            // dialogs are completed.
                                                            baseSettingsData.mAppSettings.windySymbolMinGust = value;
                                                            onAppSettingChanged();
                                                        }
                                                    });
                                        }
                                    });
                            return false;
                        }
                    });

            // The second wind threshold repeats the chained speed-then-gust dialogs, using
            // windySymbolMinSpeed2 and windySymbolMinGust2.
            windySymbolMinSpeed2 = findPreference("windySymbolMinSpeed2");
            Tools.lockPreference(windySymbolMinSpeed2, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            //ask for wind speed
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_wind_speed), String.valueOf(baseSettingsData.mAppSettings.windySymbolMinSpeed2), false, true,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            // As with the first pair, the speed is written and
                                            // reported before the second dialog for
                                            // windySymbolMinGust2 is shown.
                                            baseSettingsData.mAppSettings.windySymbolMinSpeed2 = value;
                                            onAppSettingChanged();
                                            //ask for wind gust
                                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_wind_gust), String.valueOf(baseSettingsData.mAppSettings.windySymbolMinGust2), false, true,
                                                    new ListenerNumberResult()
                                                    {
                                                        @Override
                                                        public void onNumberResult(float value)
                                                        {
                                                            // The second gust value lands in its own field. In
                                                            // updateUI both the speed and this gust are shown in
                                                            // the summary of windySymbolMinSpeed2.
                                                            baseSettingsData.mAppSettings.windySymbolMinGust2 = value;
                                                            onAppSettingChanged();
                                                        }
                                                    });
                                        }
                                    });
                            return false;
                        }
                    });

            // The light rain limit is an upper bound, and its summary uses the
            // show_symbol_below_intensity pattern.
            lightRainMaxIntensity = findPreference("lightRainMaxIntensity");
            Tools.lockPreference(lightRainMaxIntensity, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            //ask for rain intensity
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseSettingsData.mAppSettings.lightRainMaxIntensity), false, true,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            baseSettingsData.mAppSettings.lightRainMaxIntensity = value;
                                            onAppSettingChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // The heavy rain limit is a lower bound, and its summary uses the
            // show_symbol_above_intensity pattern. Nothing here checks it against
            // lightRainMaxIntensity.
            heavyRainMinIntensity = findPreference("heavyRainMinIntensity");
            Tools.lockPreference(heavyRainMinIntensity, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            //ask for rain intensity
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseSettingsData.mAppSettings.heavyRainMinIntensity), false, true,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            baseSettingsData.mAppSettings.heavyRainMinIntensity = value;
                                            onAppSettingChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // The light snow limit shares the below-intensity summary pattern and the rain/snow
            // unit label with light rain.
            lightSnowMaxIntensity = findPreference("lightSnowMaxIntensity");
            Tools.lockPreference(lightSnowMaxIntensity, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            //ask for snow intensity
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseSettingsData.mAppSettings.lightSnowMaxIntensity), false, true,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            baseSettingsData.mAppSettings.lightSnowMaxIntensity = value;
                                            onAppSettingChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // The heavy snow limit mirrors heavy rain, stored in heavySnowMinIntensity without any
            // comparison to the light snow limit.
            heavySnowMinIntensity = findPreference("heavySnowMinIntensity");
            Tools.lockPreference(heavySnowMinIntensity, this, context, activity, baseSettingsData,
                    901,
                    null, new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            //ask for snow intensity
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseSettingsData.mAppSettings.heavySnowMinIntensity), false, true,
                                    new ListenerNumberResult()
                                    {
                                        @Override
                                        public void onNumberResult(float value)
                                        {
                                            baseSettingsData.mAppSettings.heavySnowMinIntensity = value;
                                            onAppSettingChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // Sets all summaries once the listeners are attached, so the screen shows the current
            // values before any dialog is used.
            updateUI();
        }



        /**
         * Reads every displayed value from baseSettingsData.mAppSettings, so the summaries show
         * whatever the shared object holds at the time of the call. Because it overrides a base
         * method, the base class can also call it.
         */
        @Override
        public void updateUI()
        {
            // The unit labels are looked up from the stored unit settings on each call, so a
            // change to a unit is reflected the next time this method runs.
            String tempUnit = Tools.getTemperatureUnitText(baseSettingsData.mAppSettings.temperatureUnit);
            String windUnit = Tools.getWindUnitText(baseSettingsData.mAppSettings.windSpeedUnit);
            // A single label from rainVolumeUnit is used for both rain and snow intensity
            // summaries.
            String rainSnowUnit = Tools.getRainOrSnowIntensityUnitText(baseSettingsData.mAppSettings.rainVolumeUnit);

            // String.format uses the device's default locale, so a value of 2.5 may appear with a
            // comma as the decimal separator. The resource pattern has to accept the number first
            // and then the unit string.
            feelsLikeMinDiff.setSummary(String.format(context.getString(R.string.show_feels_like),baseSettingsData.mAppSettings.feelsLikeMinDiff,tempUnit));
            // show_windy receives four arguments in order: speed, unit, gust and unit again. Both
            // wind summaries therefore show speed and gust together, even though they belong to
            // one preference.
            windySymbolMinSpeed.setSummary(String.format(context.getString(R.string.show_windy),baseSettingsData.mAppSettings.windySymbolMinSpeed,windUnit,baseSettingsData.mAppSettings.windySymbolMinGust,windUnit));
            windySymbolMinSpeed2.setSummary(String.format(context.getString(R.string.show_windy),baseSettingsData.mAppSettings.windySymbolMinSpeed2,windUnit,baseSettingsData.mAppSettings.windySymbolMinGust2,windUnit));
            // Both humidity orientation preferences use the same pattern and the same temperature
            // unit and differ only in which stored value is passed.
            humiditySymbolTempOrientation.setSummary(String.format(context.getString(R.string.show_humid_temp), baseSettingsData.mAppSettings.humiditySymbolTempOrientation,tempUnit));
            humiditySymbolTempOrientation2.setSummary(String.format(context.getString(R.string.show_humid_temp), baseSettingsData.mAppSettings.humiditySymbolTempOrientation2,tempUnit));

            // The start-temperature summaries follow the same value-then-unit order, using the
            // humid_start_temp pattern.
            humiditySymbolTempStart.setSummary(String.format(context.getString(R.string.humid_start_temp), baseSettingsData.mAppSettings.humiditySymbolTempStart,tempUnit));
            humiditySymbol2TempStart.setSummary(String.format(context.getString(R.string.humid_start_temp), baseSettingsData.mAppSettings.humiditySymbol2TempStart,tempUnit));
            // Only the relative-humidity value is passed here, with no unit argument, so
            // show_humid_rh must contain a single specifier that accepts the rounded whole number.
            humiditySymbolMinRH.setSummary(String.format(context.getString(R.string.show_humid_rh), baseSettingsData.mAppSettings.humiditySymbolMinRH));
            humiditySymbolMinRH2.setSummary(String.format(context.getString(R.string.show_humid_rh), baseSettingsData.mAppSettings.humiditySymbolMinRH2));

            // The below and above patterns each take an intensity and the shared rain/snow unit.
            // The rain pair comes first and the snow pair follows.
            lightRainMaxIntensity.setSummary(String.format(context.getString(R.string.show_symbol_below_intensity),baseSettingsData.mAppSettings.lightRainMaxIntensity,rainSnowUnit));
            heavyRainMinIntensity.setSummary(String.format(context.getString(R.string.show_symbol_above_intensity),baseSettingsData.mAppSettings.heavyRainMinIntensity,rainSnowUnit));
            // The snow summaries reuse the rain patterns, so light and heavy snow read the same
            // way as light and heavy rain apart from their stored values.
            lightSnowMaxIntensity.setSummary(String.format(context.getString(R.string.show_symbol_below_intensity),baseSettingsData.mAppSettings.lightSnowMaxIntensity,rainSnowUnit));
            heavySnowMinIntensity.setSummary(String.format(context.getString(R.string.show_symbol_above_intensity),baseSettingsData.mAppSettings.heavySnowMinIntensity,rainSnowUnit));
        }

    }

}
