/*
 * Extends the picker module's time slot with the chosen year, month, Calendar and wheel indexes,
 * and passes the whole choice between components as a Parcelable. The superclass's date, day,
 * hour, minute and text travel through its getters and setters, followed by this class's own
 * fields. The Parcel constructor mirrors that fixed order exactly.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * A delivery or service time picked on the wheels: the picker module's time slot plus its year and
 * month, its Calendar and the wheel positions it was picked at. Built locally, never from JSON.
 */
public class ShippingTimeModel extends com.hotel.moudle.pickwheelview.ShippingTimeModel implements Parcelable {
    private String year;
    private String month;          // 0-based like Calendar.MONTH
    private Calendar calendar;
    private int optionsYear;       // wheel positions
    private int optionsMonth;
    private int optionsDay;
    private int optionsHour;
    private int optionsMinute;

    public ShippingTimeModel() {
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Expects the 0-based month text, for example "0" for January, to match Calendar.MONTH.
     */
    public void setMonth(String month) {
        this.month = month;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Stores the reference as given, so later changes to that Calendar object show here too.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setOptionsYear(int optionsYear) {
        this.optionsYear = optionsYear;
    }

    public void setOptionsMonth(int optionsMonth) {
        this.optionsMonth = optionsMonth;
    }

    public void setOptionsDay(int optionsDay) {
        this.optionsDay = optionsDay;
    }

    public int getOptionsHour() {
        return optionsHour;
    }

    public void setOptionsHour(int optionsHour) {
        this.optionsHour = optionsHour;
    }

    public int getOptionsMinute() {
        return optionsMinute;
    }

    public void setOptionsMinute(int optionsMinute) {
        this.optionsMinute = optionsMinute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited slot strings go first, taken through the superclass's getters; the Parcel
        // constructor restores them through the matching setters in the same order.
        dest.writeString(getDate());
        dest.writeString(getDay());
        dest.writeString(getHour());
        dest.writeString(getMinute());
        dest.writeString(getText());
        dest.writeString(this.year);
        dest.writeString(this.month);
        // The Calendar is written as a Serializable and rebuilt by Java serialization on the
        // reading side.
        dest.writeSerializable(this.calendar);
        dest.writeInt(this.optionsYear);
        dest.writeInt(this.optionsMonth);
        dest.writeInt(this.optionsDay);
        dest.writeInt(this.optionsHour);
        dest.writeInt(this.optionsMinute);
    }

    /**
     * Reads in the exact order of writeToParcel: five slot strings, year, month, the calendar,
     * then the five wheel ints.
     */
    protected ShippingTimeModel(Parcel in) {
        setDate(in.readString());
        setDay(in.readString());
        setHour(in.readString());
        setMinute(in.readString());
        setText(in.readString());
        this.year = in.readString();
        this.month = in.readString();
        // The cast holds because only a Calendar is written at this position.
        this.calendar = (Calendar) in.readSerializable();
        this.optionsYear = in.readInt();
        this.optionsMonth = in.readInt();
        this.optionsDay = in.readInt();
        this.optionsHour = in.readInt();
        this.optionsMinute = in.readInt();
    }

    public static final Parcelable.Creator<ShippingTimeModel> CREATOR = new Parcelable.Creator<ShippingTimeModel>() {
        @Override
        public ShippingTimeModel createFromParcel(Parcel source) {
            return new ShippingTimeModel(source);
        }

        @Override
        public ShippingTimeModel[] newArray(int size) {
            return new ShippingTimeModel[size];
        }
    };
}
