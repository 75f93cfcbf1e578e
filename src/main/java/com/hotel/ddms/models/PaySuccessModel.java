/*
 * Holds an order id, a hotel name, a list of strings under hotelMobile, a status text and an
 * integer delivery option, and passes them between Android components as a Parcelable. Callers
 * create it empty and fill it through setters, or receive it from CREATOR, whose Parcel
 * constructor reads back what writeToParcel wrote.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PaySuccessModel implements Parcelable {

    private String orderId;
    /**
     * Defaults to 0 until set, and that 0 is written and read back like any other value.
     */
    private int deliveryTypeOption;
    private String hotelName;
    private List<String> hotelMobile;
    private String statusDes;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getDeliveryTypeOption() {
        return deliveryTypeOption;
    }

    public void setDeliveryTypeOption(int deliveryTypeOption) {
        this.deliveryTypeOption = deliveryTypeOption;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public List<String> getHotelMobile() {
        return hotelMobile;
    }

    public void setHotelMobile(List<String> hotelMobile) {
        this.hotelMobile = hotelMobile;
    }

    public String getStatusDes() {
        return statusDes;
    }

    public void setStatusDes(String statusDes) {
        this.statusDes = statusDes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order field for field, because the
     * Parcel stores no names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeInt(this.deliveryTypeOption);
        dest.writeString(this.hotelName);
        // Pairs with createStringArrayList: a null list comes back as null, and the reader always
        // produces an ArrayList.
        dest.writeStringList(this.hotelMobile);
        dest.writeString(this.statusDes);
    }

    /**
     * Leaves every string and the list null, and the int at 0.
     */
    public PaySuccessModel() {
    }

    protected PaySuccessModel(Parcel in) {
        this.orderId = in.readString();
        this.deliveryTypeOption = in.readInt();
        this.hotelName = in.readString();
        this.hotelMobile = in.createStringArrayList();
        this.statusDes = in.readString();
    }

    public static final Parcelable.Creator<PaySuccessModel> CREATOR = new Parcelable.Creator<PaySuccessModel>() {
        @Override
        public PaySuccessModel createFromParcel(Parcel source) {
            return new PaySuccessModel(source);
        }

        @Override
        public PaySuccessModel[] newArray(int size) {
            return new PaySuccessModel[size];
        }
    };
}
