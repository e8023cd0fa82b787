package com.gallatra.gentlewakeup.Weather;

public interface WeatherClientResponse {
    /**
     * weatherForecast is null when no forecast could be got.
     */
    void weatherResponse(WeatherForecast weatherForecast);
}
