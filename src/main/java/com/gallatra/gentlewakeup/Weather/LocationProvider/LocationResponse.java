package com.gallatra.gentlewakeup.Weather.LocationProvider;

public interface LocationResponse {
    /**
     * location is null when no location could be found.
     */
    void locationResponse(LocationWithName location);
}
