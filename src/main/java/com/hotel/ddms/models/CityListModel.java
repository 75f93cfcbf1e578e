/*
 * Holds one city of a province and whether the user picked it, and carries it between screens as a
 * Parcelable. The picked cities are also sent back as JSON with all their fields. The parcel order
 * is fixed at code, name, level, the picked flag and category id, and the read and the write must
 * follow it.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city of a province (AddressModel.cityDtoList); also sent back as JSON with the picked ones.
 */
public class CityListModel implements Parcelable {
    private String cityCode;
    private String cityName;
    /**
     * Has a setter but no getter; it is only carried along, in the parcel and in the JSON that is
     * sent back.
     */
    private String level;
    private boolean isAdd; // picked by the user
    /**
     * Like level, set by callers and only carried along, never read inside this class.
     */
    private String categoryId;

    public CityListModel() {
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        this.isAdd = add;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cityCode);
        dest.writeString(this.cityName);
        dest.writeString(this.level);
        // The picked flag is stored as one byte, so a selection made on one screen survives the
        // parcel.
        dest.writeByte(this.isAdd ? (byte) 1 : (byte) 0);
        dest.writeString(this.categoryId);
    }

    /**
     * Reads back in writeToParcel's order; the flag byte sits between two strings, so a shift
     * would swap level and categoryId data.
     */
    protected CityListModel(Parcel in) {
        this.cityCode = in.readString();
        this.cityName = in.readString();
        this.level = in.readString();
        // Any non-zero byte means picked.
        this.isAdd = in.readByte() != 0;
        this.categoryId = in.readString();
    }

    /**
     * Used by Android to rebuild instances and typed arrays from a parcel.
     */
    public static final Parcelable.Creator<CityListModel> CREATOR = new Parcelable.Creator<CityListModel>() {
        @Override
        public CityListModel createFromParcel(Parcel source) {
            return new CityListModel(source);
        }

        @Override
        public CityListModel[] newArray(int size) {
            return new CityListModel[size];
        }
    };
}
