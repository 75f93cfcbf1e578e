/*
 * Holds one row of a room-charge table as three strings and carries it between Android components
 * through a Parcel. writeToParcel and the protected Parcel constructor must handle the fields in
 * the same order: checkinTime2, then paymentItem, then priceDes. A Parcel is read by position and
 * keeps no field names.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 入住费用表模块Bean
 */

public class RoomChargeModel implements Parcelable {

    private String checkinTime2;
    private String paymentItem;
    private String priceDes;

    public String getCheckinTime2() {
        return checkinTime2;
    }

    public void setCheckinTime2(String checkinTime2) {
        this.checkinTime2 = checkinTime2;
    }

    public String getPaymentItem() {
        return paymentItem;
    }

    public void setPaymentItem(String paymentItem) {
        this.paymentItem = paymentItem;
    }

    public String getPriceDes() {
        return priceDes;
    }

    public void setPriceDes(String priceDes) {
        this.priceDes = priceDes;
    }

    @Override
    public int describeContents() {
        // Zero tells the framework that the flattened data contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.checkinTime2);
        dest.writeString(this.paymentItem);
        dest.writeString(this.priceDes);
    }

    public RoomChargeModel() {
    }

    protected RoomChargeModel(Parcel in) {
        // Reads the values back in exactly the order writeToParcel wrote them. A field that was
        // null when written comes back as null.
        this.checkinTime2 = in.readString();
        this.paymentItem = in.readString();
        this.priceDes = in.readString();
    }

    /**
     * The framework finds this field by its name when it rebuilds instances. It has to stay
     * public, static and named CREATOR.
     */
    public static final Creator<RoomChargeModel> CREATOR = new Creator<RoomChargeModel>() {
        @Override
        public RoomChargeModel createFromParcel(Parcel source) {
            return new RoomChargeModel(source);
        }

        @Override
        public RoomChargeModel[] newArray(int size) {
            return new RoomChargeModel[size];
        }
    };
}
