/*
 * Builds the weather section of the settings screen. The activity creates a WeatherFragment and
 * gives it a permission requester and the shared preferences. The fragment loads the preferences
 * XML and binds each entry to baseSettingsData.mAppSettings: each change listener passes the new
 * value into mAppSettings and calls onAppSettingChanged, and updateUI rebuilds the summaries from
 * mAppSettings and the current location. The location entry opens a dialog that either searches a
 * bundled city list on a worker thread, with results handed back to the UI thread through a
 * Handler, or asks LocationProvider to detect the position, which answers through
 * locationResponse. Sub-screens open with request code SHOW_APP_SETTINGS, and onActivityResult
 * refreshes the summaries when they return.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ListenerNumberResult;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.Weather.City;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationProvider;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationResponse;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;
import com.gallatra.gentlewakeup.Weather.WeatherInfo;

import net.jayschwa.android.preference.SliderChangeListener;
import net.jayschwa.android.preference.SliderPreference;

/**
 * Hosts a single WeatherFragment. The fragment's onCreate reads the settings field, so the
 * activity must assign it before that callback runs.
 */
public class WeatherSettingsActivity extends BaseSettingsActivity {

    /**
     * Request code passed to openSubSettings for both sub-screens. The fragment's onActivityResult
     * refreshes the summaries without checking the code.
     */
    static final int SHOW_APP_SETTINGS = 0;

    /**
     * Kept in a field so the requester and settings can be handed to the fragment right after it
     * is added.
     */
    WeatherFragment prefFragment = null;

    final int PERMISSION_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefFragment = new WeatherFragment();
        this.addSettingsFragment(prefFragment, savedInstanceState);

        // The activity serves as the PermissionRequester that the location detector receives when
        // Detect is pressed.
        prefFragment.permissionRequester = this;
        // The fragment loads its saved location from these settings in onCreate and saves chosen
        // cities back into them, so this must be set before the fragment's onCreate runs.
        prefFragment.settings = Tools.getSettings(this);
    }

    /**
     * Implements LocationResponse so LocationProvider can report a detected location back through
     * locationResponse.
     */
    public static class WeatherFragment extends BaseSettingsFragment implements LocationResponse {

        ListPreference temperatureUnit;
        ListPreference windSpeedUnit;
        ListPreference rainVolumeUnit;
        SwitchPreference selectWeatherActivity;
        SwitchPreference showClothesSymbols;

        Preference weatherLocation;
        public PermissionRequester permissionRequester;
        public SharedPreferences settings;
        /**
         * Current weather location. It may be null, and updateUI then shows an empty location
         * summary.
         */
        public LocationWithName weatherLoc;

        /**
         * One instance is reused for every Detect press; its result arrives in locationResponse.
         */
        public LocationProvider locationProvider = new LocationProvider();
        Preference weatherSlideDuration;
        Preference weatherPresentDuration;

        SwitchPreference weatherShowCurrent;
        SwitchPreference weatherNextDayOnEvening;
        SwitchPreference weatherStartWeek;
        ListPreference clothesProfile;
        Preference clothesSymbols;
        Preference weatherSymbols;

        SliderPreference infoAlphaWakeupShow;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_weather);

            // Loaded under the same "Location" key that a picked city is saved under, so the last
            // choice shows again on the next visit.
            weatherLoc = LocationWithName.loadLocation(settings, "Location");

            temperatureUnit = (ListPreference) findPreference("temperatureUnit");
            // The stored unit is turned into a string so it matches the list's string entry
            // values, and setValue selects the matching entry.
            temperatureUnit.setValue(String.valueOf(baseSettingsData.mAppSettings.temperatureUnit));
            temperatureUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // mAppSettings receives the raw entry value string. Returning true lets the
                    // ListPreference keep the new selection.
                    baseSettingsData.mAppSettings.changeUnitTemperature((String) value);
                    onAppSettingChanged();
                    return true;
                }
            });

            windSpeedUnit = (ListPreference) findPreference("windSpeedUnit");
            // Same binding as the temperature unit: show the stored unit, then forward a new entry
            // value to mAppSettings.
            windSpeedUnit.setValue(String.valueOf(baseSettingsData.mAppSettings.windSpeedUnit));
            windSpeedUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    baseSettingsData.mAppSettings.changeUnitWindSpeed((String) value);
                    onAppSettingChanged();
                    return true;
                }
            });

            rainVolumeUnit = (ListPreference) findPreference("rainVolumeUnit");
            // Same binding again, for the rain volume unit.
            rainVolumeUnit.setValue(String.valueOf(baseSettingsData.mAppSettings.rainVolumeUnit));
            rainVolumeUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    baseSettingsData.mAppSettings.changeUnitRainVolume((String) value);
                    onAppSettingChanged();
                    return true;
                }
            });


            weatherLocation = findPreference("weatherLocation");
            weatherLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A fresh text field is made on each click to hold the typed city name; the
                    // search runnable reads it after OK is pressed.
                    final EditText txt = new EditText(context);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // Cleared at the start of each search so a cancel from an earlier
                            // search does not stop this one; the wait dialog's Cancel button sets
                            // it again.
                            cancelCitySearch = false;
                            // Not cancellable by Back or by an outside touch, so its Cancel button
                            // is the only way to leave while the search runs.
                            final AlertDialog pleaseWait = (new AlertDialog.Builder(context))
                                    .setCancelable(false)
                                    .setMessage(R.string.seraching_wait)
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            cancelCitySearch = true;
                                        }
                                    }).show();

                            // Created inside a click callback on the UI thread, so it is bound to
                            // the UI looper; runnables posted to it run where dialogs may be
                            // shown.
                            final Handler handler = new Handler( );
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    final City[] cities;
                                    // Runs on the worker thread started below, searching the raw
                                    // resource named city for the typed text, so the UI stays
                                    // responsive while the wait dialog is up.
                                    cities = WeatherInfo.searchCity(
                                            txt.getText().toString(),
                                            getResources().openRawResource(Tools.getRawResource(context, "city")),
                                            300);

                                    // Once Cancel has been pressed nothing is posted, so no result
                                    // dialog appears for this search.
                                    if (cancelCitySearch) return;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A search whose own wait dialog was cancelled shows
                                            // nothing, even after a newer search cleared the flag.
                                            if (!pleaseWait.isShowing()) return;
                                            pleaseWait.dismiss();
                                            // An empty result only shows a message, because the
                                            // wait dialog has already been dismissed.
                                            if (cities.length == 0) {
                                                Tools.showMessage(context.getString(R.string.no_city_found), context);
                                            } else {
                                                // Create an array to describe the dialog items
                                                final CharSequence[] cidStrings;
                                                cidStrings = new CharSequence[cities.length];

                                                // Item labels keep the order of cities, so the index
                                                // id clicked below picks the matching City.
                                                for (int i = 0; i < cities.length; i++) {
                                                    cidStrings[i] = cities[i].toString();
                                                }
                                                AlertDialog.Builder cidSelection = new AlertDialog.Builder(context);
                                                cidSelection.setTitle(R.string.make_selection);
                                                cidSelection.setItems(cidStrings, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id)
                                                    {
                                                        // Builds a new location from the chosen city's
                                                        // coordinates and label, then saves it under
                                                        // "Location" so onCreate loads it next time.
                                                        weatherLoc = new LocationWithName("SampleProvider");
                                                        weatherLoc.location.setLatitude(cities[id].lat);
                                                        weatherLoc.location.setLongitude(cities[id].lon);
                                                        weatherLoc.locationDisplayName = cities[id].toString();
                                                        weatherLoc.saveLocation(settings,"Location");
                                                        onAppSettingChanged();
                                                    }
                                                });

                                                AlertDialog alert = cidSelection.create();
                                                alert.show();
                                            }
                                        }
                                    });
                                }
                            };
                            // Starts the search off the UI thread. The thread ends after posting
                            // its result, or earlier if the search was cancelled.
                            new Thread(runnable).start();
                        }
                    };

                    (new AlertDialog.Builder(context))
                            .setCancelable(false)
                            .setMessage(R.string.enter_city)
                            .setView(txt)
                            .setPositiveButton(R.string.ok, listener)
                            .setNeutralButton(R.string.detect, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Passes this fragment as the callback, along with the
                                    // activity's permission requester and the settings; the answer
                                    // comes back through locationResponse.
                                    locationProvider.getLocation(
                                            WeatherFragment.this, activity, context,
                                            permissionRequester, settings, true);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                // Empty handler: the button only closes the dialog and leaves the
                                // location unchanged.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();

                    // Returning true marks the click as handled by this listener.
                    return true;
                }
            });

            weatherSymbols = findPreference("weatherSymbols");
            if ("quickSleepFree".equals("weatherproofFree")) {
                Tools.removePreference(this, weatherSymbols);
            } else {
                // Opens the weather symbol sub-screen with SHOW_APP_SETTINGS, so onActivityResult
                // refreshes the summaries on return.
                weatherSymbols.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        openSubSettings(SHOW_APP_SETTINGS, WeatherSymbolsSettingsActivity.class);
                        return true;
                    }
                });
            }

            clothesProfile = (ListPreference) findPreference("clothesProfile");
            // clothIndex is also the index into clothSettingsHandler that updateUI reads, so every
            // list value must be a valid index there.
            clothesProfile.setValue(String.valueOf(baseSettingsData.mAppSettings.clothIndex));
            if ("quickSleepFree".equals("weatherproofFree")) {
                Tools.removePreference(this, clothesProfile);
            } else {
                clothesProfile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        // Integer.valueOf throws NumberFormatException if an entry value is not a
                        // whole number; the parsed value becomes the profile index.
                        baseSettingsData.mAppSettings.clothIndex = Integer.valueOf((String) value);
                        onAppSettingChanged();
                        return true;
                    }
                });
            }

            clothesSymbols = findPreference("clothesSymbols");
            if ("quickSleepFree".equals("weatherproofFree")) {
                Tools.removePreference(this, clothesSymbols);
            } else {
                clothesSymbols.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Opens the clothes symbol sub-screen the same way as the weather symbols,
                        // with the same request code.
                        openSubSettings(SHOW_APP_SETTINGS, WeatherClothesSettingsActivity.class);
                        return true;
                    }
                });
            }

            showClothesSymbols = (SwitchPreference) findPreference("showClothesSymbols");
            showClothesSymbols.setChecked(baseSettingsData.mAppSettings.showClothesSymbols);
            if ("quickSleepFree".equals("weatherproofFree")) {
                Tools.removePreference(this, showClothesSymbols);
            } else {
                showClothesSymbols.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        // SwitchPreference delivers a Boolean, which is unboxed here.
                        baseSettingsData.mAppSettings.showClothesSymbols = (boolean)value;
                        onAppSettingChanged();
                        return true;
                    }
                });
            }

            selectWeatherActivity = (SwitchPreference) findPreference("selectWeatherActivity");
            selectWeatherActivity.setChecked(baseSettingsData.mAppSettings.selectWeatherActivity);
            if ("quickSleepFree".equals("weatherproofFree")) {
                Tools.removePreference(this, selectWeatherActivity);
            } else {
                selectWeatherActivity.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        baseSettingsData.mAppSettings.selectWeatherActivity = (boolean) value;
                        onAppSettingChanged();
                        return true;
                    }
                });
            }

            if ("quickSleepFree".equals("weatherproofFree")) {
                Tools.removePreference(this, findPreference("clothesCategory"));
            }

            // "weatherSlideDuration"
            weatherSlideDuration = findPreference("weatherSlideDuration");
            // The click handler goes to Tools.lockPreference instead of being set directly, with
            // null for the change listener this entry does not use.
            Tools.lockPreference(weatherSlideDuration,
                    WeatherFragment.this, context, activity, baseSettingsData, 901,
                    null, new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number),
                                    String.valueOf(baseSettingsData.mAppSettings.weatherSlideDuration),
                                    false, false, new ListenerNumberResult() {
                                        @Override
                                        public void onNumberResult(float result) {
                                            // The dialog yields a float, which is rounded to a
                                            // whole number: 7.6 becomes 8 and 7.4 becomes 7.
                                            baseSettingsData.mAppSettings.weatherSlideDuration = Math.round(result);
                                            onAppSettingChanged();
                                        }
                                    });
                            // Returns false, reporting the click as not handled by this listener.
                            return false;
                        }
                    });

            // "weatherPresentDuration"
            weatherPresentDuration = findPreference("weatherPresentDuration");
            // Same wiring as the slide duration, but it writes weatherPresentDuration.
            Tools.lockPreference(weatherPresentDuration,
                    WeatherFragment.this, context, activity, baseSettingsData, 901,
                    null, new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Tools.showGetNumberDialog(context, context.getString(R.string.enter_number),
                                    String.valueOf(baseSettingsData.mAppSettings.weatherPresentDuration),
                                    false, false, new ListenerNumberResult() {
                                        @Override
                                        public void onNumberResult(float result) {
                                            baseSettingsData.mAppSettings.weatherPresentDuration = Math.round(result);
                                            onAppSettingChanged();
                                        }
                                    });
                            return false;
                        }
                    });

            // "infoAlphaWakeupShow"
            infoAlphaWakeupShow = (SliderPreference) findPreference("infoAlphaWakeupShow");
            infoAlphaWakeupShow.setMinDisplayPercent(0.1f);
            infoAlphaWakeupShow.setValue(baseSettingsData.mAppSettings.infoAlphaWakeupShow);
            // While the slider is dragged, the preference view's alpha follows it so the opacity
            // can be previewed before it is stored. onAbort leaves the preview as it is.
            infoAlphaWakeupShow.sliderChangeListener = new SliderChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, float value, boolean fromUser, View view) {
                    infoAlphaWakeupShow.view.setAlpha(value);
                }

                @Override
                public void onAbort() {
                }
            };
            infoAlphaWakeupShow.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // The slider reports a Float, which is stored as the fraction that updateUI
                    // multiplies by 100 for the summary.
                    baseSettingsData.mAppSettings.infoAlphaWakeupShow = (float)value;
                    onAppSettingChanged();
                    return true;
                }
            });
            // A click sets the preview back to the stored alpha, so the view starts from the saved
            // opacity and not a leftover dragged value.
            infoAlphaWakeupShow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // reset the preview alpha to the stored value
                    infoAlphaWakeupShow.view.setAlpha(baseSettingsData.mAppSettings.infoAlphaWakeupShow);
                    return true;
                }
            });

            // "weatherShowCurrent"
            weatherShowCurrent = (SwitchPreference) findPreference("weatherShowCurrent");
            // Shows the stored flag; the listener below writes any toggle back into mAppSettings.
            weatherShowCurrent.setChecked(baseSettingsData.mAppSettings.weatherShowCurrent);
            weatherShowCurrent.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    baseSettingsData.mAppSettings.weatherShowCurrent = (boolean)value;
                    onAppSettingChanged();
                    return true;
                }
            });

            // "weatherNextDayOnEvening"
            weatherNextDayOnEvening = (SwitchPreference) findPreference("weatherNextDayOnEvening");
            weatherNextDayOnEvening.setChecked(baseSettingsData.mAppSettings.weatherNextDayOnEvening);
            weatherNextDayOnEvening.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    baseSettingsData.mAppSettings.weatherNextDayOnEvening = (boolean)value;
                    onAppSettingChanged();
                    return true;
                }
            });

            // "weatherStartWeek"
            weatherStartWeek = (SwitchPreference) findPreference("weatherStartWeek");
            weatherStartWeek.setChecked(baseSettingsData.mAppSettings.weatherStartWeek);
            // Here the change listener goes to lockPreference and the click listener is null, the
            // reverse of the two duration entries.
            Tools.lockPreference(weatherStartWeek,
                    WeatherFragment.this, context, activity, baseSettingsData, 901,
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object value) {
                            baseSettingsData.mAppSettings.weatherStartWeek = (boolean)value;
                            onAppSettingChanged();
                            return true;
                        }
                    }, null);

            // Fills all summaries once every field above is assigned, because updateUI
            // dereferences each of them.
            updateUI();
        }

        @Override
        public void updateUI() {
            // Refreshes the clothes profile list from mAppSettings before its summary is built
            // below.
            Tools.updateClothesProfiles(clothesProfile, baseSettingsData.mAppSettings);

            // entryForValue maps the stored unit to its display label using the list's parallel
            // entry and value arrays.
            temperatureUnit.setSummary(
                    Tools.entryForValue(
                            baseSettingsData.mAppSettings.temperatureUnit,
                            temperatureUnit.getEntries(),
                            temperatureUnit.getEntryValues()));

            windSpeedUnit.setSummary(
                    Tools.entryForValue(
                            baseSettingsData.mAppSettings.windSpeedUnit,
                            windSpeedUnit.getEntries(),
                            windSpeedUnit.getEntryValues()));

            rainVolumeUnit.setSummary(
                    Tools.entryForValue(
                            baseSettingsData.mAppSettings.rainVolumeUnit,
                            rainVolumeUnit.getEntries(),
                            rainVolumeUnit.getEntryValues()));
            // clothIndex must lie within clothSettingsHandler, or the lookup throws
            // ArrayIndexOutOfBoundsException. The summary names the weatherActivity of the
            // selected profile.
            String recom = context.getString(R.string.recommendations_activity) +
                    " " + baseSettingsData.mAppSettings.clothSettingsHandler[baseSettingsData.mAppSettings.clothIndex].
                    weatherActivity;
            clothesProfile.setSummary(recom);

            String tmp;
            // A null location gives an empty summary instead of a NullPointerException.
            if (weatherLoc != null) {
                tmp = weatherLoc.locationDisplayName;
            } else tmp = "";
            weatherLocation.setSummary(tmp);

            // The stored duration goes through Tools.round before it fills the x_seconds pattern.
            weatherSlideDuration.setSummary(String.format(
                    context.getString(R.string.x_seconds),
                    Tools.round(baseSettingsData.mAppSettings.weatherSlideDuration)));

            weatherPresentDuration.setSummary(String.format(
                    context.getString(R.string.x_seconds),
                    Tools.round(baseSettingsData.mAppSettings.weatherPresentDuration)));

            // The alpha fraction becomes a whole percent: 0.4 gives "40 %", and the doubled
            // percent sign prints a single literal sign.
            infoAlphaWakeupShow.setSummary(String.format("%.0f %%",
                    100 * baseSettingsData.mAppSettings.infoAlphaWakeupShow));
        }

        @Override
        public void locationResponse(LocationWithName response) {
            // A null response means detection failed. The message adds the gps_only hint and
            // leaves weatherLoc untouched.
            if (response == null) {
                Tools.showMessage(
                        getString(R.string.could_not_detect) + "\n\n" +
                        getString(R.string.gps_only), context);
            } else {
                // The detected location replaces weatherLoc in memory, and onAppSettingChanged
                // then propagates the change.
                weatherLoc = response;
                onAppSettingChanged();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            updateUI();
        }

        /**
         * Shared between the wait dialog's Cancel button, which sets it, and the search thread,
         * which checks it after searching. Each new search resets it to false.
         */
        boolean cancelCitySearch;
    }
}
