/*
 * Represents one district in a user's city list: its code, name, level, whether it has been added,
 * a user-district id, and a selection flag. Gson's @Expose marks only isAdd and userDistrictId. A
 * Gson built with excludeFieldsWithoutExposeAnnotation therefore handles just those two, while a
 * default Gson ignores the annotation. The Parcel form carries all six fields.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class MyCityListModel implements Parcelable {

    private String districtCode;
    private String districtName;
    private String level;
    @Expose
    private boolean isAdd;
    @Expose
    private String userDistrictId;
    private boolean isSelected;

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public String getUserDistrictId() {
        return userDistrictId;
    }

    public void setUserDistrictId(String userDistrictId) {
        this.userDistrictId = userDistrictId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and flag bytes interleave in this order: code, name, level, the isAdd byte,
        // userDistrictId, then the isSelected byte. The constructor must follow the same order.
        dest.writeString(this.districtCode);
        dest.writeString(this.districtName);
        dest.writeString(this.level);
        dest.writeByte(this.isAdd ? (byte) 1 : (byte) 0);
        dest.writeString(this.userDistrictId);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public MyCityListModel() {
    }

    protected MyCityListModel(Parcel in) {
        this.districtCode = in.readString();
        this.districtName = in.readString();
        this.level = in.readString();
        // Byte values are read between string reads. Moving one read out of place would misalign
        // every value after it.
        this.isAdd = in.readByte() != 0;
        this.userDistrictId = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MyCityListModel> CREATOR = new Parcelable.Creator<MyCityListModel>() {
        @Override
        public MyCityListModel createFromParcel(Parcel source) {
            return new MyCityListModel(source);
        }

        @Override
        public MyCityListModel[] newArray(int size) {
            // Only allocates the array; the slots stay null until they are filled.
            return new MyCityListModel[size];
        }
    };
}
