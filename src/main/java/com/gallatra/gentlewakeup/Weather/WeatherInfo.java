/*
 * Supplies forecasts to a WeatherClientResponse callback, serving a cached JSON response from
 * SharedPreferences when it is recent and nearby, otherwise requesting one over HTTP. getWeather
 * checks the cache; getWeatherFromServer starts an asynchronous request answered in
 * onHttpResponse, which parses it, stores the raw text, time and location, and calls the delegate.
 * searchCity separately ranks city entries from a JSON stream against a query.
 */
package com.gallatra.gentlewakeup.Weather;

import android.content.SharedPreferences;
import android.util.JsonReader;

import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.Tools.httpClient.HttpClient;
import com.gallatra.gentlewakeup.Tools.httpClient.HttpClientResponse;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationProvider;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

public class WeatherInfo implements HttpClientResponse {
    final boolean forceServer = false;
    final int locationMaxAge = 1000 * 60 * 30;
    LocationWithName location;
    SharedPreferences settings;
    WeatherClientResponse mWeatherDelegate;
    LocationProvider locationProvider = new LocationProvider();
    City[] city;

    public WeatherInfo(SharedPreferences settings) {
        this.settings = settings;
    }

    /**
     * The cache is reused only when it is under 10 minutes old and its saved location lies within
     * 50 km (distanceTo returns metres) of the requested one; otherwise the delegate is answered
     * later from onHttpResponse.
     */
    public void getWeather(LocationWithName location, WeatherClientResponse weatherDelegate) {
        this.mWeatherDelegate = weatherDelegate;
        String bufferS = settings.getString("WeatherForecast", "");
        WeatherForecast weatherForecast = null;
        // An empty string means nothing is cached yet.
        if (bufferS.isEmpty() == false) {
            LocationWithName savedLocation = LocationWithName.loadLocation(settings, "WeatherForecastLocation");
            weatherForecast = new WeatherForecast(bufferS, savedLocation, settings.getLong("WeatherForecastTime", 0));
        }
        boolean overTime = (weatherForecast == null || cacheTimeOver(weatherForecast) || location.location.distanceTo(weatherForecast.location.location) > 50000);
        if ((weatherForecast != null) && overTime == false) {
            weatherDelegate.weatherResponse(weatherForecast);
            return;
        }
        getWeatherFromServer(location, weatherDelegate);
    }

    /**
     * Absolute difference, so a time more than 10 minutes (600000 ms) in the future also counts as
     * expired.
     */
    public boolean cacheTimeOver(WeatherForecast weatherForecast) {
        return (Math.abs(System.currentTimeMillis() - weatherForecast.time) > 1000 * 60 * 10);
    }

    void getWeatherFromServer(LocationWithName location, WeatherClientResponse weatherClientResponse) {
        // Remembered so onHttpResponse can attach it to the parsed forecast and persist it.
        this.location = location;
        try {
            // Locale.US keeps "." as the decimal separator; %f prints six decimals, so latitude
            // 48.1 becomes 48.100000. Units are si, minutely and flags are excluded, and the base
            // server comes from the weatherServer setting.
            URL url = new URL(String.format(Locale.US, "%s/%s/%f,%f?units=%s&exclude=minutely,flags&lang=%s",
                    settings.getString("weatherServer", "https://api.darksky.net/forecast"),
                    "YOUR_DARKSKY_API_KEY",
                    location.location.getLatitude(),
                    location.location.getLongitude(),
                    "si",
                    Locale.getDefault().getLanguage()));
            Tools.debugLogger.addLog("ShowWeather", "getWeatherFromServer: " + String.valueOf(location.location.getLatitude()) + " " + String.valueOf(location.location.getLongitude()) + " si " + Locale.getDefault().getLanguage());
            HttpClient httpClient = new HttpClient();
            httpClient.delegate = this;
            // The result arrives through onHttpResponse because this object is the delegate.
            httpClient.execute(new URL[] {url});
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null response or failed parse gives the delegate null; only a successful parse is cached,
     * and commit writes synchronously.
     */
    @Override
    public void onHttpResponse(String response) {
        Tools.debugLogger.addLog("ShowWeather", "onHttpResponse response is empty: " + String.valueOf(response == null || response.isEmpty()));
        WeatherForecast weatherForecast = null;
        if (response != null) {
            weatherForecast = new WeatherForecast();
            boolean initSuccess = weatherForecast.init(response, location, System.currentTimeMillis());
            Tools.debugLogger.addLog("ShowWeather", "onHttpResponse initSuccess: " + String.valueOf(initSuccess));
            if (initSuccess) {
                SharedPreferences.Editor e = settings.edit();
                e.putString("WeatherForecast", weatherForecast.bufferS);
                e.putLong("WeatherForecastTime", weatherForecast.time);
                weatherForecast.location.putLocation(e, "WeatherForecastLocation");
                e.commit();
            } else
                weatherForecast = null;
        }
        // mWeatherDelegate is assigned only in getWeather.
        if (mWeatherDelegate != null)
            mWeatherDelegate.weatherResponse(weatherForecast);
    }

    /**
     * Reads objects whose keys come in the fixed order id, name, country, coord{lat, lon}, taken
     * by position. Lowercased names fall into four tiers: equal to the query or starting with it
     * plus space or hyphen; other names starting with it; the query as a whole word inside; any
     * other substring. Results come in tier order 1, 3, 2, 4, at most limit.
     */
    public static City[] searchCity(String query, InputStream stream, int limit) {
        query = query.trim().toLowerCase();
        InputStreamReader ir = new InputStreamReader(stream);
        JsonReader jsonreader = new JsonReader(ir);
        int count = 0, count2 = 0, count3 = 0, count4 = 0;
        // Each tier has its own limit-sized buffer; later tiers are appended into city until it is
        // full.
        City[] city = new City[limit];
        City[] city2 = new City[limit];
        City[] city3 = new City[limit];
        City[] city4 = new City[limit];
        try {
            jsonreader.beginArray();
            if (jsonreader.hasNext() && count < limit) {
                while (jsonreader.hasNext() && count < limit) {
                    jsonreader.beginObject();
                    jsonreader.nextName();  // id
                    int id = jsonreader.nextInt();
                    jsonreader.nextName();  // name
                    String name = jsonreader.nextString();
                    jsonreader.nextName(); // country
                    String country = jsonreader.nextString();
                    jsonreader.nextName(); // coord
                    jsonreader.beginObject();
                    jsonreader.nextName(); // lat
                    double lat = jsonreader.nextDouble();
                    jsonreader.nextName(); // lon
                    double lon = jsonreader.nextDouble();
                    String name_lowercase = name.toLowerCase();
                    int index = name_lowercase.indexOf(query);
                    // For query "san": "San Jose" is tier one, "Sandy" tier two, "Puerto San Juan"
                    // tier three, "Busan" tier four.
                    if (index == 0) {
                        // The length test comes first, so charAt never reads past the end of a
                        // name equal to the query.
                        if ((name_lowercase.length() == query.length())
                                || (name_lowercase.charAt(query.length()) == ' ')
                                || (name_lowercase.charAt(query.length()) == '-')) {
                            city[count++] = new City(id, name, country, lat, lon);
                        } else {
                            if (count2 < limit) {
                                city2[count2++] = new City(id, name, country, lat, lon);
                            }
                        }
                    } else {
                        if (index > 0) {
                            if (((name_lowercase.charAt(index - 1) == ' ')
                                    || (name_lowercase.charAt(index - 1) == '-'))
                                    && ((name_lowercase.length() == (index + query.length()))
                                    || (name_lowercase.charAt(index + query.length()) == ' ')
                                    || (name_lowercase.charAt(index + query.length()) == '-'))) {
                                if (count3 < limit) {
                                    city3[count3++] = new City(id, name, country, lat, lon);
                                }
                            } else {
                                if (count4 < limit) {
                                    city4[count4++] = new City(id, name, country, lat, lon);
                                }
                            }
                        }
                    }
                    // Once tier one holds limit entries the loop ends and the rest of the stream
                    // is left unread, so the closing calls are skipped.
                    if (count < limit) {
                        jsonreader.endObject();
                        jsonreader.endObject();
                    }
                }
                if (count < limit)
                    jsonreader.endArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i=0; (count < limit) && (i < count3); i++)
            city[count++] = city3[i];

        for (int i=0; (count < limit) && (i < count2); i++)
            city[count++] = city2[i];

        for (int i=0; (count < limit) && (i < count4); i++)
            city[count++] = city4[i];

        // Trims to the number of matches, possibly zero.
        return Arrays.copyOf(city, count);
    }
}
