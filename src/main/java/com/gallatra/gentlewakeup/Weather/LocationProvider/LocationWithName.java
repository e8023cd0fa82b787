/*
 * Pairs an Android Location with a display name and stores it in SharedPreferences as five keys
 * under a caller-chosen prefix: Provider, Time, Latitude, Longitude and weatherLocationDisplay.
 * loadLocation treats an absent or empty Provider key as nothing saved and returns null.
 * Coordinates are kept as strings because SharedPreferences has no double type.
 */
package com.gallatra.gentlewakeup.Weather.LocationProvider;

import android.content.SharedPreferences;
import android.location.Location;

public class LocationWithName {
    public Location location;
    public String locationDisplayName; // by Geocoder

    /**
     * Creates a Location carrying only the provider name, with time and coordinates at 0;
     * loadLocation then fills in the stored fields.
     */
    public LocationWithName(String locationProvider) {
        location = new Location(locationProvider);
        locationDisplayName = "";
    }

    public LocationWithName(Location location, String locationDisplayName) {
        this.location = location;
        this.locationDisplayName = locationDisplayName;
    }

    public static LocationWithName loadLocation(SharedPreferences settings, String id) {
        LocationWithName location;
        if (!settings.getString(id + "Provider", "").isEmpty()) {
            location = new LocationWithName(settings.getString(id + "Provider", ""));
            // Each default is the fresh Location's own value, so a missing key leaves 0.
            // Double.parseDouble throws NumberFormatException on malformed stored text.
            location.location.setTime(settings.getLong(id + "Time", location.location.getTime()));
            location.location.setLatitude(Double.parseDouble(settings.getString(id + "Latitude", String.valueOf(location.location.getLatitude()))));
            location.location.setLongitude(Double.parseDouble(settings.getString(id + "Longitude", String.valueOf(location.location.getLongitude()))));
            location.locationDisplayName = settings.getString(id + "weatherLocationDisplay", "");
            return location;
        } else {
            return null;
        }
    }

    /**
     * Writes into the caller's editor without committing, so several objects can be batched. A
     * non-empty provider is what lets loadLocation find the entry again.
     */
    public void putLocation(SharedPreferences.Editor editor, String id) {
        editor.putString(id + "Provider", location.getProvider());
        editor.putLong(id + "Time", location.getTime());
        editor.putString(id + "Latitude", String.valueOf(location.getLatitude()));
        editor.putString(id + "Longitude", String.valueOf(location.getLongitude()));
        editor.putString(id + "weatherLocationDisplay", locationDisplayName);
    }

    public void saveLocation(SharedPreferences settings, String id) {
        SharedPreferences.Editor editor = settings.edit();
        putLocation(editor, id);
        // commit writes synchronously and blocks until the values are stored.
        editor.commit();
    }

    @Override
    public String toString() {
        return "locationDisplayName " + locationDisplayName + ", location" + location.toString();
    }
}
