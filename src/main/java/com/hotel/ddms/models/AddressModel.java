/*
 * Holds one province's name and code, its list of CityListModel children, a level string and two
 * boolean flags, and carries them across Android's Parcel. The parceling constructor reads the
 * fields in exactly the order writeToParcel writes them, so the two must change together. The
 * nested city list is rebuilt through CityListModel.CREATOR.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AddressModel implements Parcelable {
    private String provinceName;
    private String provinceCode;
    private ArrayList<CityListModel> cityDtoList;

    private boolean isShow;

    private String level;

    private boolean isAdd;

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public ArrayList<CityListModel> getCityDtoList() {
        return cityDtoList;
    }

    public void setCityDtoList(ArrayList<CityListModel> cityDtoList) {
        this.cityDtoList = cityDtoList;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public AddressModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.provinceName);
        dest.writeString(this.provinceCode);
        // Booleans travel as a single byte, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        dest.writeByte(isShow ? (byte) 1 : (byte) 0);
        dest.writeString(this.level);
        dest.writeByte(isAdd ? (byte) 1 : (byte) 0);
        // The typed list is written last, and a null list is written as a marker that
        // createTypedArrayList reads back as null rather than as an empty list.
        dest.writeTypedList(this.cityDtoList);
    }

    protected AddressModel(Parcel in) {
        this.provinceName = in.readString();
        this.provinceCode = in.readString();
        this.isShow = in.readByte() != 0;
        this.level = in.readString();
        this.isAdd = in.readByte() != 0;
        this.cityDtoList = in.createTypedArrayList(CityListModel.CREATOR);
    }

    /**
     * Parcelable requires this static creator; Android uses it to rebuild single instances and
     * arrays when unparceling.
     */
    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel source) {
            return new AddressModel(source);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };

    public void setProvinceName(String provinceName) {
    }

    public void setProvinceCode(String provinceCode) {
    }
}
