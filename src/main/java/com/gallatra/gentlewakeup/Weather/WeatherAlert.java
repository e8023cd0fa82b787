/*
 * Plain holder of one weather alert's text, regions, uri and times.
 */
package com.gallatra.gentlewakeup.Weather;

class WeatherAlert {
    String description;
    String[] regions;
    public String title;
    String uri;
    public long time;
    public long expires;
}
