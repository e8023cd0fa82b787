/*
 * Drives the weather settings screen under a British English locale. It covers searching a city
 * and saving the picked one, a search with no match, and unit changes that rewrite stored
 * thresholds. searchCity() types into the city dialog and polls the main looper until the wait
 * dialog closes, so later assertions see the search's answer. The unit tests read converted values
 * straight from the preferences. The last test also reads the summaries of the clothes and symbols
 * screens that the main screen opens.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.EditText;

import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.choose;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.click;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.press;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class WeatherSettingsTest {

    Context context = RuntimeEnvironment.getApplication();
    AppSettings appSettings = new AppSettings(context);
    SharedPreferences settings = Tools.getSettings(context);

    WeatherSettingsActivity startWeather() {
        return start(WeatherSettingsActivity.class, appSettings, appSettings.PRODUCT_WEATHER, null);
    }

    /** Types the query into the city dialog, presses OK and waits for the search to answer. */
    AlertDialog searchCity(WeatherSettingsActivity activity, String query) throws InterruptedException {
        // Opens the city dialog, which becomes the latest alert dialog.
        click(activity, "weatherLocation");
        AlertDialog cityDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(cityDialog).getView()).setText(query);
        press(cityDialog, DialogInterface.BUTTON_POSITIVE);
        // After OK the wait dialog is the latest one. The loop sleeps 10 ms and idles the looper
        // for at most 500 rounds, about 5 s, until it closes, because the search answers in real
        // time.
        AlertDialog pleaseWait = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 500 && pleaseWait.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Either the city list or a message, whichever the search opened last.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void cityChosenFromTheSearchIsSavedAsLocation() throws Exception {
        WeatherSettingsActivity activity = startWeather();

        ShadowAlertDialog choice = shadowOf(searchCity(activity, "york"));
        // Only the first three results are compared, in order.
        assertEquals(Arrays.asList("York, GB", "York, US", "York Beach, US"),
                Arrays.asList(choice.getItems()).subList(0, 3));
        // Index 1 is the second entry, York, US.
        choice.clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Stored under the key Location; the preference summary must show the same name.
        LocationWithName saved = LocationWithName.loadLocation(settings, "Location");
        assertEquals("York, US", saved.locationDisplayName);
        assertEquals("York, US", activity.mPrefFragment.findPreference("weatherLocation").getSummary());
    }

    @Test
    public void searchWithoutMatchOnlySaysSo() throws Exception {
        WeatherSettingsActivity activity = startWeather();

        AlertDialog answer = searchCity(activity, "atlantis");

        assertEquals("No city was found.", shadowOf(answer).getMessage().toString());
        // Null means nothing was saved under Location.
        assertNull(LocationWithName.loadLocation(settings, "Location"));
    }

    @Test
    public void changedTemperatureUnitConvertsTheThresholds() {
        WeatherSettingsActivity activity = startWeather();

        ListPreference unit = (ListPreference) click(activity, "temperatureUnit");
        ((AlertDialog) unit.getDialog()).getListView().performItemClick(null, unit.findIndexOfValue("fahrenheit"), 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fahrenheit", settings.getString("temperatureUnit", ""));
        // 50 °F is 10 °C (10 × 1.8 + 32) and 66.2 °F is 19 °C. 5.4 is a difference of 3 degrees,
        // scaled by 1.8 with no offset.
        assertEquals(50, settings.getFloat("jacketMaxTempv3_0", 0), 0.01);
        assertEquals(66.2, settings.getFloat("humiditySymbolTempStart", 0), 0.01);
        assertEquals(5.4, settings.getFloat("feelsLikeMinDiff", 0), 0.01);
        assertEquals("Fahrenheit (°F)", unit.getSummary());
    }

    @Test
    public void changedWindAndRainUnitsConvertEveryClothesProfile() {
        WeatherSettingsActivity activity = startWeather();

        choose(activity, (ListPreference) activity.mPrefFragment.findPreference("windSpeedUnit"), "kmh");
        choose(activity, (ListPreference) activity.mPrefFragment.findPreference("rainVolumeUnit"), "inch");

        // Both clothes profiles, v3_0 and v3_1, must be converted.
        for (String profile : new String[]{"v3_0", "v3_1"}) {
            // 25.2 and 32.4 km/h equal 7 and 9 m/s. 0.1 mm of rain is 0.1 / 25.4 inch.
            assertEquals(25.2, settings.getFloat("raincoatWindMinSpeed" + profile, 0), 0.01);
            assertEquals(32.4, settings.getFloat("raincoatWindMinGust" + profile, 0), 0.01);
            assertEquals(0.1 / 25.4, settings.getFloat("umbrellaRainMinIntensity" + profile, 0), 0.0001);
        }
    }

    @Test
    public void subScreensShowTheThresholdsInTheChosenUnits() {
        // The unit is set before the start, so the screens open with km/h.
        appSettings.changeUnitWindSpeed("kmh");
        WeatherSettingsActivity activity = startWeather();

        click(activity, "clothesSymbols");
        // Each subscreen is built from the intent the main screen launched for it.
        Intent clothesIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        BaseSettingsActivity clothes = Robolectric.buildActivity(WeatherClothesSettingsActivity.class, clothesIntent).setup().get();
        click(activity, "weatherSymbols");
        Intent symbolsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        BaseSettingsActivity symbols = Robolectric.buildActivity(WeatherSymbolsSettingsActivity.class, symbolsIntent).setup().get();

        // Temperature stays in °C while wind is shown in km/h.
        assertEquals("Up to a felt temperature of 10.0 °C", clothes.mPrefFragment.findPreference("jacketMaxTemp").getSummary());
        assertEquals("Show above 25.2 km/h wind or 32.4 km/h gusts", symbols.mPrefFragment.findPreference("windySymbolMinSpeed").getSummary());
    }
}
