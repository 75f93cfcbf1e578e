/*
 * Both public methods return points outside a fixed latitude/longitude box unchanged and otherwise
 * shift the point by the offset from delta, adding it one way and subtracting it the other. delta
 * feeds the point, taken relative to 105°E 35°N, into two fixed series of polynomial and sine
 * terms. It then turns their results into degrees with the Krasovsky radii of curvature at that
 * latitude.
 */
package com.hotel.moudle.map.utils;

import com.amap.api.services.core.LatLonPoint;

/**
 * Converts between WGS-84 (GPS, Mapbox) and GCJ-02 (AMap) coordinates. Points outside China are
 * the same in both and pass unchanged.
 */
public class GPSUtils {
    private static final double A = 6378245.0;                 // semi-major axis of the Krasovsky ellipsoid
    private static final double EE = 0.00669342162296594323;   // its eccentricity squared

    /**
     * WGS-84 to GCJ-02.
     */
    public static LatLonPoint toGCJ02Point(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new LatLonPoint(lat, lng);
        }
        double[] delta = delta(lat, lng);
        return new LatLonPoint(lat + delta[0], lng + delta[1]);
    }

    /**
     * GCJ-02 to WGS-84: takes off the offset found at the given point, which is within a few
     * metres of the exact inverse.
     */
    public static LatLonPoint toWGS84Point(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new LatLonPoint(lat, lng);
        }
        double[] delta = delta(lat, lng);
        return new LatLonPoint(lat - delta[0], lng - delta[1]);
    }

    private static boolean outOfChina(double lat, double lng) {
        // A plain rectangle, not a border, so some points just outside China still count as
        // inside.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * The GCJ-02 offset (latitude, longitude in degrees) of a WGS-84 point.
     */
    private static double[] delta(double lat, double lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        // magic becomes 1 − EE·sin²(lat); the next lines divide by the meridian radius
        // A(1−EE)/magic^1.5 and by the parallel radius A·cos(lat)/√magic.
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // With lat 0, magic is 1 and the divisor is A(1−EE)·π, about 1.99e7, so one unit of dLat
        // is about 9.04e-6 degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    /**
     * x is longitude − 105 and y is latitude − 35; the larger sine terms of transformLat follow y,
     * while those of transformLng follow x.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
