/*
 * Converts the search result's LatLonPoints to map LatLngs up front. Each draw method then builds
 * one point list from start to end and hands it to addLine, which draws a polyline and records
 * both the polyline and its points. removeFromMap and zoomToSpan work only from those records.
 * After removeFromMap, zoomToSpan frames just the start and end.
 */
package com.hotel.ddms.views;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.hotel.ddms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one leg between two points on the map: along the driving route that AMap's route search
 * returned (addToMap), or as a straight line when there is none or the ends lie in different
 * provinces (addNotOneSameProvenceToMap).
 */
public class DrivingRouteOverLay {
    private static final float LINE_WIDTH = 12f;

    private Context context;
    private AMap aMap;
    private DrivePath drivePath;
    private LatLng startPoint;
    private LatLng endPoint;
    private List<LatLng> throughPoints = new ArrayList<>();
    /**
     * Every polyline this instance added, kept so removeFromMap can take them off again.
     */
    private List<Polyline> polylines = new ArrayList<>();
    /**
     * All points drawn so far, used by zoomToSpan to fit the camera; cleared together with the
     * lines.
     */
    private List<LatLng> linePoints = new ArrayList<>();

    /**
     * @param drivePath     the searched route; may be null or empty
     * @param throughPoints points the route passes; may be null
     */
    public DrivingRouteOverLay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPoints) {
        this.context = context;
        this.aMap = aMap;
        this.drivePath = drivePath;
        // toLatLng dereferences its argument, so start and end must not be null.
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
        if (throughPoints != null) {
            for (LatLonPoint point : throughPoints) {
                this.throughPoints.add(toLatLng(point));
            }
        }
    }

    /**
     * Draws the route from the start through every step of the path to the end.
     */
    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        points.add(startPoint);
        // A path with steps wins and the through points are then ignored; they are joined only
        // when there are no steps.
        if (drivePath != null && drivePath.getSteps() != null) {
            for (DriveStep step : drivePath.getSteps()) {
                // A step without a polyline adds no points, so the line runs straight from the
                // previous step's last point to the next step's first.
                if (step.getPolyline() != null) {
                    for (LatLonPoint point : step.getPolyline()) {
                        points.add(toLatLng(point));
                    }
                }
            }
        } else {
            points.addAll(throughPoints);
        }
        // For a path of two steps with 3 and 4 points, the line has 1 + 3 + 4 + 1 = 9 points.
        points.add(endPoint);
        addLine(points);
    }

    /**
     * Draws a straight line from the start through the through points to the end.
     */
    public void addNotOneSameProvenceToMap() {
        List<LatLng> points = new ArrayList<>();
        points.add(startPoint);
        points.addAll(throughPoints);
        points.add(endPoint);
        // Calling this and addToMap on one instance draws two lines; both are kept and removed
        // together.
        addLine(points);
    }

    /**
     * Takes the lines this overlay drew off the map.
     */
    public void removeFromMap() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        linePoints.clear();
    }

    /**
     * Moves the camera so that the whole leg is in view.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(startPoint);
        builder.include(endPoint);
        for (LatLng point : linePoints) {
            builder.include(point);
        }
        // The 50 is the padding left around the bounds.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    /**
     * Draws the line in the blue_sky colour, keeps its handle for removal and appends its points
     * for zoomToSpan.
     */
    private void addLine(List<LatLng> points) {
        polylines.add(aMap.addPolyline(new PolylineOptions()
                .addAll(points)
                .color(context.getResources().getColor(R.color.blue_sky))
                .width(LINE_WIDTH)));
        linePoints.addAll(points);
    }

    /**
     * Latitude comes first in both LatLonPoint and LatLng.
     */
    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
