/*
 * Parses a JSON weather response into a current period, hourly and daily period arrays and an
 * alert list, then folds the hourly periods into seven consecutive time-of-day buckets. init is
 * the entry point: it fills each period through getForecastData and, only after a complete parse,
 * calls groupWeatherResponseInTimeOfDay. That method uses getTimeOfDay to match hours to slots and
 * secondHasHigherRanking to keep the most severe icon per slot. getFeltTemp derives felt
 * temperatures per period from temperature, wind, humidity and UV index.
 */
package com.gallatra.gentlewakeup.Weather;

import android.content.Context;
import android.util.Log;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecast {
    public WeatherAlert[] weatherAlerts;
    public WeatherForecastPeriod now;
    public WeatherForecastPeriod[] period;
    public WeatherForecastPeriod[] periodDays;
    public WeatherForecastPeriod[] periodTimeOfDay;
    public TimeOfDay periodStart;
    public long time;
    public LocationWithName location;
    public long sunRiseTime, sunSetTime;

    /**
     * Raw JSON given to init, kept so the caller can persist and later reparse it; it is assigned
     * before parsing, so it holds the input even when init fails.
     */
    public String bufferS;

    public WeatherForecast(String buffer, LocationWithName location, long time) {
        init(buffer, location, time);
    }

    public WeatherForecast() {
    }

    /**
     * Returns false on any JSONException, such as a missing "currently" object or required key,
     * after logging the message with the whole buffer; fields assigned before the failure keep
     * their values and grouping is skipped. Hourly, daily and alerts are optional, and an empty
     * array leaves the field null.
     */
    public boolean init(String buffer, LocationWithName location, long time) {
        bufferS = buffer;
        try {
            JSONObject json = new JSONObject(buffer);
            this.time = time;
            this.location = location;

            JSONObject currently = json.getJSONObject("currently");
            now = new WeatherForecastPeriod();
            getForecastData(currently, now, false);

            if (json.has("hourly")) {
                JSONArray data = json.getJSONObject("hourly").getJSONArray("data");
                if (data.length() > 0) {
                    period = new WeatherForecastPeriod[data.length()];
                    for (int i = 0; i < data.length(); i++) {
                        period[i] = new WeatherForecastPeriod();
                        getForecastData(data.getJSONObject(i), period[i], false);
                    }
                }
            }

            if (json.has("daily")) {
                JSONArray data = json.getJSONObject("daily").getJSONArray("data");
                if (data.length() > 0) {
                    periodDays =  new WeatherForecastPeriod[data.length()];
                    for (int i = 0; i < data.length(); i++) {
                        periodDays[i] = new WeatherForecastPeriod();
                        getForecastData(data.getJSONObject(i), periodDays[i], true);
                    }
                }
            }

            if (json.has("alerts")) {
                JSONArray alerts = json.getJSONArray("alerts");
                if (alerts.length() > 0) {
                    weatherAlerts = new WeatherAlert[alerts.length()];
                    for (int i=0; i<alerts.length(); i++) {
                        weatherAlerts[i] = new WeatherAlert();
                        JSONObject alert = alerts.getJSONObject(i);
                        weatherAlerts[i].title = alert.getString("title");
                        // Alert timestamps arrive in seconds and are scaled to milliseconds:
                        // 1600000000 becomes 1600000000000.
                        weatherAlerts[i].time = 1000L * alert.getLong("time");
                        weatherAlerts[i].expires = 1000L * alert.getLong("expires");
                        weatherAlerts[i].description = alert.getString("description");
                        weatherAlerts[i].uri = alert.getString("uri");

                        if (alert.has("regions")) {
                            JSONArray regions = alert.getJSONArray("regions");
                            if (regions.length() > 0) {
                                weatherAlerts[i].regions = new String[regions.length()];
                                for (int j=0; j<regions.length(); j++) {
                                    weatherAlerts[i].regions[j] = regions.getString(j);
                                }
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            Tools.debugLogger.addLog("Exception WeatherForecast init", e.getMessage() + buffer);
            return false;
        }
        // Needs the hourly period array filled above.
        groupWeatherResponseInTimeOfDay();
        return true;
    }

    /**
     * With daily true the max/min keys are read; otherwise the single temperature serves as both
     * max and min. Gust falls back to wind speed, while precipAccumulation, windBearing and
     * uvIndex keep the period's defaults when absent.
     */
    private void getForecastData(JSONObject json, WeatherForecastPeriod period, boolean daily) throws JSONException {
        period.dt = json.getLong("time") * 1000L;

        period.iconName = json.getString("icon");
        period.precipProbability = json.getDouble("precipProbability");
        if (json.has("precipAccumulation"))
            period.precipVolume = json.getDouble("precipAccumulation");
        period.precipIntensity = daily ? json.getDouble("precipIntensityMax") : json.getDouble("precipIntensity");
        period.maxTemp = daily ? json.getDouble("temperatureMax") : json.getDouble("temperature");
        period.minTemp = daily ? json.getDouble("temperatureMin") : period.maxTemp;
        // Humidity arrives as a fraction and is stored as a truncated integer percent: 0.837
        // becomes 83.
        period.humidity = (int)(100 * json.getDouble("humidity"));
        period.windSpeed = json.getDouble("windSpeed");
        if (json.has("windGust"))
            period.windGust = json.getDouble("windGust");
        else
            period.windGust = period.windSpeed;
        if (json.has("windBearing"))
            period.windDirection = json.getInt("windBearing");

        if (json.has("uvIndex"))
            period.maxUvIndex = period.minUvIndex = json.getInt("uvIndex");

        // getFeltTemp's wind-chill threshold and formula use km/h, so the stored speed is
        // converted first.
        double windSpeedKmh = Tools.mpsToKmh(period.windSpeed);
        period.maxTempFelt = getFeltTemp(period.maxTemp, windSpeedKmh, period.humidity, period.maxUvIndex);
        period.minTempFelt = getFeltTemp(period.minTemp, windSpeedKmh, period.humidity, period.maxUvIndex);
    }

    /**
     * Seven slots of the four-slot cycle, almost two days.
     */
    public final int NUM_PERIODS = 7;

    /**
     * Exclusive end hours: night 0–5, morning 6–11, afternoon 12–17, evening 18–23.
     */
    public static final int MORNING_ENDS = 12;
    public static final int AFTERNOON_ENDS = 18;
    public static final int EVENING_ENDS = 24;
    public static final int NIGHT_ENDS = 6;

    public enum TimeOfDay {
        Morning,
        AfterNoon,
        Evening,
        Night
    }

    /**
     * Maps each slot to its localized label from the app's string resources.
     */
    public static String getTimeOfDayString(Context context, TimeOfDay timeOfDay) {
        String s = "";
        switch (timeOfDay) {
            case Morning: s = context.getString(R.string.morning); break;
            case AfterNoon: s = context.getString(R.string.noon_afternoon); break;
            case Evening: s = context.getString(R.string.evening); break;
            case Night: s = context.getString(R.string.night); break;
        }
        return s;
    }
    /**
     * Uses the device's default time zone. moreHour moves every boundary earlier: with moreHour 1,
     * 11:30 is hour 11, not below 11, so Afternoon is returned instead of Morning.
     */
    public TimeOfDay getTimeOfDay(long dt, int moreHour) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dt);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour < NIGHT_ENDS - moreHour) return TimeOfDay.Night;
        if (hour < MORNING_ENDS - moreHour) return TimeOfDay.Morning;
        if (hour < AFTERNOON_ENDS - moreHour) return TimeOfDay.AfterNoon;
        if (hour < EVENING_ENDS - moreHour) return TimeOfDay.Evening;
        return TimeOfDay.Night;
    }

    /**
     * Does nothing when there are no hourly periods. Each bucket consumes the run of consecutive
     * hourly periods in its slot; a bucket with no matching hours keeps the sentinel temperatures
     * and an empty icon name.
     */
    public void groupWeatherResponseInTimeOfDay() {
        if (period != null && period.length > 0) {
            periodTimeOfDay = new WeatherForecastPeriod[NUM_PERIODS];
            for (int j = 0; j < NUM_PERIODS; j++)
                periodTimeOfDay[j] = new WeatherForecastPeriod();

            long now = System.currentTimeMillis();
            // The one-hour lead makes the forecast start with the next slot near a slot's end.
            periodStart = getTimeOfDay(now, 1);
            TimeOfDay timeOfDay = periodStart;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(period[0].dt);
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(now);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
            Log.d("", "groupWeatherResponseInTimeOfDay: dt " + sdf.format(cal.getTime()));
            Log.d("", "groupWeatherResponseInTimeOfDay: now " + sdf.format(nowCal.getTime()));
            int i = 0;
            // Skips hours until the first one in the starting slot within 12 hours of now,
            // dropping past hours and avoiding the same slot on the next day. If none matches, i
            // reaches period.length and every bucket stays empty.
            for (; i < period.length; i++) {
                if (getTimeOfDay(period[i].dt, 0) == timeOfDay && Math.abs(period[i].dt - now) <= 12*60*60*1000)
                    break;
            }
            Log.d("", "groupWeatherResponseInTimeOfDay: skipped: " + String.valueOf(i));

            for (int j = 0; j < NUM_PERIODS; j++) {
                WeatherForecastPeriod p = periodTimeOfDay[j];
                double windDirectionX = 0, windDirectionY = 0;
                int averagedCount = 0, clear_countDay = 0, clear_countNight = 0;
                // Temperature, UV, wind, precipitation probability/intensity and humidity keep the
                // slot's extreme; precipitation volume is summed.
                while (i < period.length && getTimeOfDay(period[i].dt, 0) == timeOfDay) {
                    if (secondHasHigherRanking(p.iconName, period[i].iconName))
                        p.iconName = period[i].iconName;
                    // Day-style and night-style clear icons are counted so the chosen icon can be
                    // switched to the variant matching most hours.
                    if (period[i].iconName.compareToIgnoreCase("partly-cloudy-day") == 0 || period[i].iconName.compareToIgnoreCase("clear-day") == 0)
                        clear_countDay++;
                    if (period[i].iconName.compareToIgnoreCase("partly-cloudy-night") == 0 || period[i].iconName.compareToIgnoreCase("clear-night") == 0)
                        clear_countNight++;
                    p.maxTemp = Math.max(p.maxTemp, period[i].maxTemp);
                    p.minTemp = Math.min(p.minTemp, period[i].minTemp);
                    p.maxTempFelt = Math.max(p.maxTempFelt, period[i].maxTempFelt);
                    p.minTempFelt = Math.min(p.minTempFelt, period[i].minTempFelt);
                    p.maxUvIndex = Math.max(p.maxUvIndex, period[i].maxUvIndex);
                    p.minUvIndex = Math.min(p.minUvIndex, period[i].minUvIndex);

                    p.windSpeed = Math.max(p.windSpeed, period[i].windSpeed);
                    p.windGust = Math.max(p.windGust, period[i].windGust);
                    p.precipIntensity = Math.max(p.precipIntensity, period[i].precipIntensity);
                    p.precipProbability = Math.max(p.precipProbability, period[i].precipProbability);
                    p.precipVolume += period[i].precipVolume;
                    p.humidity = Math.max(p.humidity, period[i].humidity);

                    // Directions are averaged as unit vectors so 350° and 10° give 0° rather than
                    // 180°; atan2 yields -180 to 180, so 340° and 300° average to -40.
                    windDirectionX += Math.cos(Math.toRadians(period[i].windDirection));
                    windDirectionY += Math.sin(Math.toRadians(period[i].windDirection));
                    averagedCount++;

                    i++;
                }
                // Skipped for an empty slot, avoiding division by zero.
                if (averagedCount != 0) {
                    windDirectionX /= averagedCount;
                    windDirectionY /= averagedCount;
                    double angle = Math.atan2(windDirectionY, windDirectionX);
                    p.windDirection = Math.round(Math.toDegrees(angle));
                }
                // Ties keep the ranked icon; "clear-day" with 4 night-style and 2 day-style hours
                // becomes "clear-night".
                if (p.iconName.compareToIgnoreCase("partly-cloudy-day") == 0 && clear_countNight > clear_countDay) p.iconName = "partly-cloudy-night";
                if (p.iconName.compareToIgnoreCase("clear-day") == 0 && clear_countNight > clear_countDay) p.iconName = "clear-night";
                if (p.iconName.compareToIgnoreCase("partly-cloudy-night") == 0 && clear_countDay > clear_countNight) p.iconName = "partly-cloudy-day";
                if (p.iconName.compareToIgnoreCase("clear-night") == 0 && clear_countDay > clear_countNight) p.iconName = "clear-day";
                // Advances by enum ordinal with wraparound, so a run starting at Evening goes
                // Evening, Night, Morning, AfterNoon, Evening, Night, Morning.
                timeOfDay = TimeOfDay.values()[(timeOfDay.ordinal()+1) % TimeOfDay.values().length];
            }
        }
    }

    /**
     * Adds independent corrections to the air temperature. Wind chill applies at 20 °C or below
     * with wind above 4.8 km/h: 0 °C and 10 km/h give 10^0.16 ≈ 1.445 and 13.12 − 16.43 ≈ −3.3 °C.
     * The heat-index regression needs at least 80 °F (about 26.7 °C) and 40 % humidity.
     */
    double getFeltTemp(double temp, double windSpeed, double humPercent, int uvIndex) {
        double rettemp = temp;
        // wind chill
        if (temp <= 20 && windSpeed > 4.8) {
            windSpeed = Math.pow(windSpeed, 0.16);
            double windChill = 13.12 + 0.6215*temp - 11.37*windSpeed + 0.3965 * temp * windSpeed;
            rettemp += windChill - temp;
        }

        // heat index, computed in Fahrenheit
        double tempF = Tools.celsiusToFahrenheit(temp);
        if (tempF >= 80.0 && humPercent >= 40) {
            double heatIndex =
                          -42.379
                        + 2.04901523 * tempF
                        + 10.14333127 * humPercent
                        - 0.22475541 * tempF * humPercent
                        - 0.00683783 * tempF * tempF
                        - 5.481717e-2 * humPercent * humPercent
                        + 1.22874e-3 * tempF * tempF * humPercent
                        + 8.5282e-4 * tempF * humPercent * humPercent
                        - 1.99e-6 * tempF * tempF * humPercent * humPercent;
            rettemp += Tools.fahrenheitToCelsius(heatIndex) - temp;
        }

        // Integer arithmetic: UV index 5 adds 40/11 = 3 degrees; indices 0 and 1 add nothing.
        rettemp += uvIndex*8/11;

        return rettemp;
    }

    /**
     * A lower index means more severe. True only when s2 is known and s1 is unknown or ranks below
     * it, so the initial empty icon yields to the first known one and unknown names never win:
     * "cloudy" (7) against "rain" (4) returns true.
     */
    private boolean secondHasHigherRanking(String s1, String s2) {
        int id1 = -1, id2 = -1;
        for (int i=0; (id1 == -1 || id2 == -1) && i<weatherConditionsRanking.length; i++) {
            if (weatherConditionsRanking[i].compareToIgnoreCase(s1) == 0)
                id1 = i;
            if (weatherConditionsRanking[i].compareToIgnoreCase(s2) == 0)
                id2 = i;
        }
        if (id1 == -1 && id2 == -1)
            return false;
        if (id1 >= 0 && id2 == -1)
            return false;
        if (id1 == -1 && id2 >= 0)
            return true;
        return id2 < id1;
    }

    /**
     * Ordered from most to least severe; matched case-insensitively.
     */
    String[] weatherConditionsRanking = {"thunderstorm", "hail", "sleet", "snow", "rain", "fog", "wind", "cloudy", "partly-cloudy-day", "partly-cloudy-night", "clear-day", "clear-night"};
}
