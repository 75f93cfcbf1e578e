/*
 * Holds an address with its latitude and longitude as strings; it has only getters, and nothing
 * here parses or checks them.
 */
package com.hotel.moudle.map.model;

/**
 * An address found for a coordinate (googleMapImpl/googleMapServlet).
 */
public class MapModel {
    private String address;
    private String lat;
    private String lng;

    public MapModel() {
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
