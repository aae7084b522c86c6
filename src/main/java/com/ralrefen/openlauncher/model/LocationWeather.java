package com.ralrefen.openlauncher.model;

import java.io.Serializable;

/** A place the weather screen shows a page for: its stored id (the weather cache's key), name and position. */
public class LocationWeather implements Serializable {

    private final long id;
    private final String name;
    private final double lat;
    private final double lon;

    public LocationWeather(long id, String name, double lat, double lon) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
