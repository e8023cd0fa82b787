/*
 * Holds one forecast period; the ±99999 temperature defaults are sentinels, so the first Math.max
 * or Math.min during grouping takes the real reading.
 */
package com.gallatra.gentlewakeup.Weather;

public class WeatherForecastPeriod {
    public long dt;
    public double maxTemp = -99999;
    public double maxTempFelt = -99999;
    public double minTemp = +99999;
    public double minTempFelt = +99999;
    public int humidity;
    public double windDirection;
    public double windSpeed, windGust;
    public String iconName = "";
    public double precipIntensity;
    public double precipProbability;
    public double precipVolume;
    public int maxUvIndex = 0;
    public int minUvIndex = 0;
}
