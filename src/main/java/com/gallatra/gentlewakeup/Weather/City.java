package com.gallatra.gentlewakeup.Weather;

/**
 * One entry of the bundled city list; the chosen one becomes the weather location.
 */
public class City {
    public int id;
    public String name;
    public String country;
    public double lat, lon;

    public City(int id, String name, String country, double lat, double lon) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * The text of the city choice, which is also kept as the location's display name.
     */
    @Override
    public String toString() {
        return name + ", " + country;
    }
}
