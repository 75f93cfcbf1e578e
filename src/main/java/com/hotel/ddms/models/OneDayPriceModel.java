/*
 * Pairs a price string with a time string for one day. It passes them between components as a
 * Parcel of two strings, with the price first.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OneDayPriceModel implements Parcelable {
    /**
     * Both values are kept as Strings, and this class never parses them as numbers or dates.
     */
    private String dayPrice;//每日价格
    private String dayTime;//每日时间

    public String getDayPrice() {
        return dayPrice;
    }

    public void setDayPrice(String dayPrice) {
        this.dayPrice = dayPrice;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public OneDayPriceModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The price is written before the time, and the reader depends on that order.
        dest.writeString(this.dayPrice);
        dest.writeString(this.dayTime);
    }

    /**
     * Both values are strings, so reading them in the wrong order would silently swap price and
     * time instead of failing.
     */
    protected OneDayPriceModel(Parcel in) {
        this.dayPrice = in.readString();
        this.dayTime = in.readString();
    }

    public static final Parcelable.Creator<OneDayPriceModel> CREATOR = new Parcelable.Creator<OneDayPriceModel>() {
        @Override
        public OneDayPriceModel createFromParcel(Parcel source) {
            return new OneDayPriceModel(source);
        }

        @Override
        public OneDayPriceModel[] newArray(int size) {
            return new OneDayPriceModel[size];
        }
    };
}
