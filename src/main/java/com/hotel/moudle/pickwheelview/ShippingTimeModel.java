/*
 * Holds one time slot as text: the full date, its day, hour and minute parts, and the label shown
 * on a wheel through getPickerViewText. Nothing keeps the parts in step with date, and
 * Serializable lets a slot be put into an Intent or Bundle.
 */
package com.hotel.moudle.pickwheelview;

import java.io.Serializable;

/**
 * A time slot offered by a picker wheel; text is what the wheel shows.
 */
public class ShippingTimeModel implements Serializable, PickerWheelViewShowDataListener {
    private String date;   // yyyy-MM-dd HH:mm
    private String day;
    private String hour;
    private String minute;
    private String text;

    public ShippingTimeModel() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getPickerViewText() {
        // Same value as getText, so this returns null when no label was set.
        return text;
    }
}
