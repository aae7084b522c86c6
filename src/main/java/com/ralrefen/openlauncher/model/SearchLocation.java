package com.ralrefen.openlauncher.model;

/** A place the weather service found for a search: its name, address and position. */
public class SearchLocation {

    private String name;
    private String address;
    private double lat;
    private double lon;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
