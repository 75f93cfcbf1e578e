/*
 * Wraps one photo gallery number string so it can travel in a Parcel. writeToParcel writes that
 * single string, and the protected constructor, reached through CREATOR, reads it back.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class StampNumsModel implements Parcelable {

    /**
     * Kept as a String, so a null value survives a Parcel round trip as null and no numeric
     * parsing happens here.
     */
    private String photoGalleryNumber;

    public String getPhotoGalleryNumber() {
        return photoGalleryNumber;
    }

    public void setPhotoGalleryNumber(String photoGalleryNumber) {
        this.photoGalleryNumber = photoGalleryNumber;
    }

    public StampNumsModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.photoGalleryNumber);
    }

    protected StampNumsModel(Parcel in) {
        this.photoGalleryNumber = in.readString();
    }

    public static final Creator<StampNumsModel> CREATOR = new Creator<StampNumsModel>() {
        @Override
        public StampNumsModel createFromParcel(Parcel source) {
            return new StampNumsModel(source);
        }

        @Override
        public StampNumsModel[] newArray(int size) {
            return new StampNumsModel[size];
        }
    };
}
