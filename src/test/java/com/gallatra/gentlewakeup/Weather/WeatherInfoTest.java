package com.gallatra.gentlewakeup.Weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import forecastserver.ForecastServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherInfoTest {
    Context context = RuntimeEnvironment.getApplication();

    City[] search(String query) {
        return WeatherInfo.searchCity(query, context.getResources().openRawResource(R.raw.city), 300);
    }

    @Test
    public void searchOffersWholeWordMatchesFirst() {
        List<String> names = new ArrayList<>();
        for (City city : search("york"))
            names.add(city.toString());
        assertEquals(Arrays.asList("York, GB", "York, US", "York Beach, US", "East York, CA", "New York City, US",
                "New York Mills, US", "North York, CA", "West New York, US", "Yorkshire, US", "Yorkton, CA",
                "Yorkville, US", "Jefferson Valley-Yorktown, US"), names);
    }

    @Test
    public void searchWithoutMatchOffersNothing() {
        assertEquals(0, search("atlantis").length);
    }

    /** Fetches through WeatherInfo for the saved location, with the server setting at base. */
    WeatherForecast[] fetch(String base) throws InterruptedException {
        SharedPreferences settings = Tools.getSettings(context);
        settings.edit().putString("weatherServer", base).commit();
        LocationWithName saved = new LocationWithName("SampleProvider");
        saved.location.setLatitude(53.95763);
        saved.location.setLongitude(-1.08271);
        saved.saveLocation(settings, "Location");
        final WeatherForecast[] result = new WeatherForecast[1];
        final boolean[] answered = new boolean[1];
        new WeatherInfo(settings).getWeather(LocationWithName.loadLocation(settings, "Location"), new WeatherClientResponse() {
            @Override
            public void weatherResponse(WeatherForecast weatherForecast) {
                answered[0] = true;
                result[0] = weatherForecast;
            }
        });
        for (int i = 0; i < 500 && !answered[0]; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(answered[0]);
        return result;
    }

    @Test
    public void forecastComesFromTheConfiguredServer() throws Exception {
        ForecastServer.Scenario cold = new ForecastServer.Scenario(new String[] {"min=-4", "max=3", "precip=rain", "intensity=5"});
        HttpServer server = ForecastServer.start(0, cold);
        try {
            WeatherForecast forecast = fetch("http://127.0.0.1:" + server.getAddress().getPort())[0];
            assertEquals(3, forecast.periodDays[0].maxTemp, 0.001);
            assertEquals(-4, forecast.periodDays[0].minTemp, 0.001);
            assertTrue(forecast.now.maxTemp >= -4 && forecast.now.maxTemp <= 3);
            assertEquals("rain", forecast.periodTimeOfDay[0].iconName);
            assertEquals(5, forecast.periodTimeOfDay[0].precipIntensity, 0.001);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverDownGivesNoForecast() throws Exception {
        HttpServer server = ForecastServer.start(0, new ForecastServer.Scenario());
        int port = server.getAddress().getPort();
        server.stop(0);
        assertNull(fetch("http://127.0.0.1:" + port)[0]);
    }
}
