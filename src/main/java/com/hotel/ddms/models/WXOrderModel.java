/*
 * Extends the payment library's WeChat order model with hotel phone numbers, a hotel name and a
 * success message. It parcels these after the parent's own data. The parent writes and reads its
 * part first, so the subclass fields always follow it in the Parcel.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cohen.paylib.model.WeChatOrderModel;

import java.util.List;

public class WXOrderModel extends WeChatOrderModel implements Parcelable {


    private List<String> hotelMobileArr;
    private String hotelName;
    private String successWords;

    public List<String> getHotelMobileArr() {
        return hotelMobileArr;
    }

    public void setHotelMobileArr(List<String> hotelMobileArr) {
        this.hotelMobileArr = hotelMobileArr;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getSuccessWords() {
        return successWords;
    }

    public void setSuccessWords(String successWords) {
        this.successWords = successWords;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the parent's fields first sets the layout that the Parcel constructor's
        // super(in) call expects to read first.
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.hotelMobileArr);
        dest.writeString(this.hotelName);
        dest.writeString(this.successWords);
    }

    public WXOrderModel() {
    }

    protected WXOrderModel(Parcel in) {
        // Consumes the parent's part of the Parcel, leaving the read position at hotelMobileArr.
        super(in);
        this.hotelMobileArr = in.createStringArrayList();
        this.hotelName = in.readString();
        this.successWords = in.readString();
    }

    /**
     * Rebuilds a WXOrderModel, not the parent type, so the three hotel fields are restored along
     * with the parent's data.
     */
    public static final Parcelable.Creator<WXOrderModel> CREATOR = new Parcelable.Creator<WXOrderModel>() {
        @Override
        public WXOrderModel createFromParcel(Parcel source) {
            return new WXOrderModel(source);
        }

        @Override
        public WXOrderModel[] newArray(int size) {
            return new WXOrderModel[size];
        }
    };
}
