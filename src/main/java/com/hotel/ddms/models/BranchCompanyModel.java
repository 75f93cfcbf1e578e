/*
 * Holds one branch company that can deliver a product, together with a selection flag for lists,
 * and carries it between screens as a Parcelable whose read and write orders must match.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A branch company that can deliver a product (company/listBranchCompanyByHotelId).
 */
public class BranchCompanyModel implements Parcelable {
    private String companyId;
    private String companyName;
    private boolean isSelected; // UI state only

    public BranchCompanyModel() {
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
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
        dest.writeString(this.companyId);
        dest.writeString(this.companyName);
        // The selection flag is written too, so a chosen company stays chosen after the trip
        // through a parcel.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Field order here must match writeToParcel: id, name, then the flag byte.
     */
    protected BranchCompanyModel(Parcel in) {
        this.companyId = in.readString();
        this.companyName = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild instances and typed arrays from a parcel.
     */
    public static final Parcelable.Creator<BranchCompanyModel> CREATOR = new Parcelable.Creator<BranchCompanyModel>() {
        @Override
        public BranchCompanyModel createFromParcel(Parcel source) {
            return new BranchCompanyModel(source);
        }

        @Override
        public BranchCompanyModel[] newArray(int size) {
            return new BranchCompanyModel[size];
        }
    };
}
