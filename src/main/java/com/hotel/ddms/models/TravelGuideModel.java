/*
 * Describes one travel guide: cover image, id, name, place count and update time as strings, plus
 * a list of StampBlockModel entries. The record is moved between components as a Parcel.
 * writeToParcel writes the five strings and then the list. The protected constructor reads them
 * back in the same order and is invoked through CREATOR. The list reuses StampBlockModel, so that
 * type's Parcel format is part of this one.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TravelGuideModel implements Parcelable {

    private String tourismStrategyCoverImage;
    private String tourismStrategyId;
    private String tourismStrategyName;
    /**
     * The count is a String; callers must parse it and handle null or non-numeric text themselves.
     */
    private String tourismStrategyPlaceNumber;//景点数量
    private String tourismStrategyUpdateTime;

    /**
     * Reuses the same block type as StampModel's block list. After a Parcel round trip it is an
     * ArrayList built by StampBlockModel.CREATOR, and a null list stays null.
     */
    private List<StampBlockModel> photoGalleryBlockStrategyDtoList;//景点

    public String getTourismStrategyCoverImage() {
        return tourismStrategyCoverImage;
    }

    public void setTourismStrategyCoverImage(String tourismStrategyCoverImage) {
        this.tourismStrategyCoverImage = tourismStrategyCoverImage;
    }

    public String getTourismStrategyId() {
        return tourismStrategyId;
    }

    public void setTourismStrategyId(String tourismStrategyId) {
        this.tourismStrategyId = tourismStrategyId;
    }

    public String getTourismStrategyName() {
        return tourismStrategyName;
    }

    public void setTourismStrategyName(String tourismStrategyName) {
        this.tourismStrategyName = tourismStrategyName;
    }

    public String getTourismStrategyPlaceNumber() {
        return tourismStrategyPlaceNumber;
    }

    public void setTourismStrategyPlaceNumber(String tourismStrategyPlaceNumber) {
        this.tourismStrategyPlaceNumber = tourismStrategyPlaceNumber;
    }

    public String getTourismStrategyUpdateTime() {
        return tourismStrategyUpdateTime;
    }

    public void setTourismStrategyUpdateTime(String tourismStrategyUpdateTime) {
        this.tourismStrategyUpdateTime = tourismStrategyUpdateTime;
    }

    public TravelGuideModel() {

    }

    /**
     * Returns the stored list reference, so changes made through it show up in this model.
     */
    public List<StampBlockModel> getPhotoGalleryBlockStrategyDtoList() {
        return photoGalleryBlockStrategyDtoList;
    }

    public void setPhotoGalleryBlockStrategyDtoList(List<StampBlockModel> photoGalleryBlockStrategyDtoList) {
        this.photoGalleryBlockStrategyDtoList = photoGalleryBlockStrategyDtoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The list is written last. Any new string field must be added to both this method and the
     * Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tourismStrategyCoverImage);
        dest.writeString(this.tourismStrategyId);
        dest.writeString(this.tourismStrategyName);
        dest.writeString(this.tourismStrategyPlaceNumber);
        dest.writeString(this.tourismStrategyUpdateTime);
        dest.writeTypedList(this.photoGalleryBlockStrategyDtoList);
    }

    /**
     * Mirrors writeToParcel exactly: five readString calls and then createTypedArrayList. Reading
     * the list earlier would misread string data as the list length.
     */
    protected TravelGuideModel(Parcel in) {
        this.tourismStrategyCoverImage = in.readString();
        this.tourismStrategyId = in.readString();
        this.tourismStrategyName = in.readString();
        this.tourismStrategyPlaceNumber = in.readString();
        this.tourismStrategyUpdateTime = in.readString();
        this.photoGalleryBlockStrategyDtoList = in.createTypedArrayList(StampBlockModel.CREATOR);
    }

    /**
     * Android finds this field by its name, CREATOR, to rebuild the model, and calls newArray for
     * typed arrays.
     */
    public static final Creator<TravelGuideModel> CREATOR = new Creator<TravelGuideModel>() {
        @Override
        public TravelGuideModel createFromParcel(Parcel source) {
            return new TravelGuideModel(source);
        }

        @Override
        public TravelGuideModel[] newArray(int size) {
            return new TravelGuideModel[size];
        }
    };
}
