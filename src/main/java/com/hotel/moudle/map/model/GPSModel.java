/*
 * Carries a latitude, longitude and address as unparsed strings; with only getters and a
 * no-argument constructor, its fields can be filled only by direct field access.
 */
package com.hotel.moudle.map.model;

/**
 * A position handed over by a web page's script as JSON.
 */
public class GPSModel {
    private String positionx; // latitude
    private String positiony; // longitude
    private String address;

    public GPSModel() {
    }

    public String getPositionx() {
        return positionx;
    }

    public String getPositiony() {
        return positiony;
    }

    public String getAddress() {
        return address;
    }
}
