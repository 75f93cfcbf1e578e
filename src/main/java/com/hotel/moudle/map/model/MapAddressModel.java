/*
 * Holds one picked address, its place names and a GCJ-02 point, and can be written to a Parcel to
 * travel in an Intent or Bundle. writeToParcel and the Parcel constructor handle the fields in one
 * fixed order, and CREATOR is how Android rebuilds an instance from a Parcel.
 */
package com.hotel.moudle.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

/**
 * An address picked on the map, from AMap or Mapbox results; the history list keeps it as JSON.
 */
public class MapAddressModel implements Parcelable {
    private String title;
    private String snippet;
    private String address;
    private String provinceName;
    private String cityName;
    private String direction;
    private LatLonPoint latLonPoint; // GCJ-02
    private boolean isSelected; // UI state only

    public MapAddressModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Province, city and direction have setters but no getters; the values still travel through
     * the Parcel.
     */
    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        this.isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the reads in the Parcel constructor exactly; a field
        // added to one and not the other shifts every value after it.
        dest.writeString(this.title);
        dest.writeString(this.snippet);
        dest.writeString(this.address);
        dest.writeString(this.provinceName);
        dest.writeString(this.cityName);
        dest.writeString(this.direction);
        // writeParcelable records the object's class name with it and writes a marker for null, so
        // a missing point is allowed.
        dest.writeParcelable(this.latLonPoint, flags);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected MapAddressModel(Parcel in) {
        this.title = in.readString();
        this.snippet = in.readString();
        this.address = in.readString();
        this.provinceName = in.readString();
        this.cityName = in.readString();
        this.direction = in.readString();
        // LatLonPoint's class loader lets the Parcel find that class when rebuilding the point.
        this.latLonPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Android looks this field up by the name CREATOR; without it the class cannot be unparcelled.
     */
    public static final Parcelable.Creator<MapAddressModel> CREATOR = new Parcelable.Creator<MapAddressModel>() {
        @Override
        public MapAddressModel createFromParcel(Parcel source) {
            return new MapAddressModel(source);
        }

        @Override
        public MapAddressModel[] newArray(int size) {
            return new MapAddressModel[size];
        }
    };
}
