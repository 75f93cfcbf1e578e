/*
 * Copies a search point's latitude and longitude into a map LatLng with no datum change; a null
 * point throws NullPointerException.
 */
package com.hotel.moudle.map.utils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Helpers between AMap's search and map types.
 */
public class AMapUtil {

    /**
     * A search result's point as a map position.
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }
}
