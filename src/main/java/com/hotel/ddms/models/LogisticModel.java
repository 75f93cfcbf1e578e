/*
 * Holds the text and time of one tracking step and passes them between Android components as a
 * Parcelable. No method here sets the fields except the Parcel constructor, so an instance made
 * with the no-argument constructor stays all null.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One courier tracking record of a product order.
 */
public class LogisticModel implements Parcelable {
    private String context; // what happened
    private String ftime; // formatted time

    public LogisticModel() {
    }

    public String getContext() {
        return context;
    }

    public String getFtime() {
        return ftime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.context);
        dest.writeString(this.ftime);
    }

    /**
     * Reads in the order writeToParcel writes; swapping the two reads would exchange the text and
     * the time.
     */
    protected LogisticModel(Parcel in) {
        this.context = in.readString();
        this.ftime = in.readString();
    }

    public static final Parcelable.Creator<LogisticModel> CREATOR = new Parcelable.Creator<LogisticModel>() {
        @Override
        public LogisticModel createFromParcel(Parcel source) {
            return new LogisticModel(source);
        }

        @Override
        public LogisticModel[] newArray(int size) {
            return new LogisticModel[size];
        }
    };
}
