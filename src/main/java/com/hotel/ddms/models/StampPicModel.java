/*
 * Holds what is known about one stamp picture: the file on the device, the key and full URL after
 * upload, the capture address and coordinates as text, the time values and the pixel size. Fields
 * have setters, so the object can be filled in piece by piece. It is Parcelable, so that state can
 * move between components.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The picture block of a stamp: the local file, its uploaded key and where and when it was taken.
 */
public class StampPicModel implements Parcelable {
    private String sdCardPath; // local file
    private String realPath; // uploaded key
    private String realFullPath; // full url of the uploaded image
    private String address;
    private String picX; // latitude
    private String picY; // longitude
    private String takeTime;
    private String time;
    private int whith; // width in px
    private int height;

    public StampPicModel() {
    }

    public String getSdCardPath() {
        return sdCardPath;
    }

    public void setSdCardPath(String sdCardPath) {
        this.sdCardPath = sdCardPath;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getRealFullPath() {
        return realFullPath;
    }

    public void setRealFullPath(String realFullPath) {
        this.realFullPath = realFullPath;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Latitude is stored as text, so a caller needing a number parses it and must handle null or a
     * malformed value.
     */
    public String getPicX() {
        return picX;
    }

    public void setPicX(String picX) {
        this.picX = picX;
    }

    public String getPicY() {
        return picY;
    }

    public void setPicY(String picY) {
        this.picY = picY;
    }

    public String getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Width in pixels; it is 0 when never set, since the no-argument constructor leaves ints at
     * zero.
     */
    public int getWhith() {
        return whith;
    }

    public void setWhith(int whith) {
        this.whith = whith;
    }

    /**
     * Height in pixels, also 0 until set.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the eight strings in declaration order, then width and height as ints. The Parcel
        // constructor reads the same sequence, so a new field must be added at the same position
        // in both.
        dest.writeString(this.sdCardPath);
        dest.writeString(this.realPath);
        dest.writeString(this.realFullPath);
        dest.writeString(this.address);
        dest.writeString(this.picX);
        dest.writeString(this.picY);
        dest.writeString(this.takeTime);
        dest.writeString(this.time);
        dest.writeInt(this.whith);
        dest.writeInt(this.height);
    }

    protected StampPicModel(Parcel in) {
        this.sdCardPath = in.readString();
        this.realPath = in.readString();
        this.realFullPath = in.readString();
        this.address = in.readString();
        this.picX = in.readString();
        this.picY = in.readString();
        this.takeTime = in.readString();
        this.time = in.readString();
        // The ints follow the strings here too; an unset width or height comes back as 0.
        this.whith = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<StampPicModel> CREATOR = new Parcelable.Creator<StampPicModel>() {
        @Override
        public StampPicModel createFromParcel(Parcel source) {
            return new StampPicModel(source);
        }

        @Override
        public StampPicModel[] newArray(int size) {
            return new StampPicModel[size];
        }
    };
}
