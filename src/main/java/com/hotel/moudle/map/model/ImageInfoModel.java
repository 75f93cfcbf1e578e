/*
 * Mutable holder for photo metadata, with every value as text except the rotation in degrees;
 * nothing here reads EXIF or checks values. The hemisphere is kept apart from the value: lat pairs
 * with latitude and lon with longitude, and under EXIF an S or W ref makes the coordinate
 * negative.
 */
package com.hotel.moudle.map.model;

/**
 * What a photo's EXIF data says: the raw GPS values and their N/S, E/W refs, the time and the
 * rotation.
 */
public class ImageInfoModel {
    /**
     * Kept as given, not converted to decimal degrees here.
     */
    private String lat;
    private String lon;
    private String latitude; // ref, N or S
    private String longitude; // ref, E or W
    private String data; // EXIF date time
    private int orientation; // 0, 90, 180 or 270

    public ImageInfoModel() {
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
