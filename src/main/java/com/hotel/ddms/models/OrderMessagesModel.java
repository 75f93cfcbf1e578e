/*
 * Holds one remark on an order (its author description, creation time and text) and moves it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * three strings in the same fixed order. CREATOR is the entry point the platform uses to rebuild
 * single instances and arrays.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A remark on an order (orderRemarkList of the order details).
 */
public class OrderMessagesModel implements Parcelable {
    private String sourceDes; // who wrote it
    private String createTime;
    private String message;

    public OrderMessagesModel() {
    }

    public String getSourceDes() {
        return sourceDes;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sourceDes);
        dest.writeString(this.createTime);
        dest.writeString(this.message);
    }

    /**
     * Order must mirror writeToParcel: sourceDes, createTime, message. A null string written there
     * comes back as null.
     */
    protected OrderMessagesModel(Parcel in) {
        this.sourceDes = in.readString();
        this.createTime = in.readString();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<OrderMessagesModel> CREATOR = new Parcelable.Creator<OrderMessagesModel>() {
        @Override
        public OrderMessagesModel createFromParcel(Parcel source) {
            return new OrderMessagesModel(source);
        }

        @Override
        public OrderMessagesModel[] newArray(int size) {
            return new OrderMessagesModel[size];
        }
    };
}
