/*
 * Holds a set of boolean flags whose names refer to screen parts, a cancel flag and a list of
 * button strings, and moves them as a Parcel. All flags start false and buttons starts null until
 * the setters change them. writeToParcel sends each flag as a byte and the list in between. The
 * protected constructor reads them back in the same order when CREATOR rebuilds the object.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ViewControlModel implements Parcelable {

    private boolean isShowDeliveryPart;
    private boolean isShowMessagePart;
    private boolean isShowLogisticsPart;
    private boolean isShowServiceTipPart;
    private boolean isShowTipPart;
    /**
     * Unlike the other flags, this one has no isShow prefix; its getter is isCancelPart and its
     * setter is setCancelPart.
     */
    private boolean cancelPart;
    /**
     * Button labels or codes as plain strings; the getter returns the stored list, not a copy.
     */
    private List<String> buttons;

    /**
     * These four flags are declared after the button list and are also parcelled after it, so the
     * field order here matches the Parcel layout.
     */
    private boolean isShowPaidPart;//已付款
    private boolean isShowPayingPart;//支付中
    private boolean isShowRefundPart;//已退款
    private boolean isShowPostagePart;//加邮支付

    public boolean isShowDeliveryPart() {
        return isShowDeliveryPart;
    }

    public void setShowDeliveryPart(boolean showDeliveryPart) {
        isShowDeliveryPart = showDeliveryPart;
    }

    public boolean isShowMessagePart() {
        return isShowMessagePart;
    }

    public void setShowMessagePart(boolean showMessagePart) {
        isShowMessagePart = showMessagePart;
    }

    public boolean isShowLogisticsPart() {
        return isShowLogisticsPart;
    }

    public void setShowLogisticsPart(boolean showLogisticsPart) {
        isShowLogisticsPart = showLogisticsPart;
    }

    public boolean isShowServiceTipPart() {
        return isShowServiceTipPart;
    }

    public void setShowServiceTipPart(boolean showServiceTipPart) {
        isShowServiceTipPart = showServiceTipPart;
    }

    public boolean isShowTipPart() {
        return isShowTipPart;
    }

    public void setShowTipPart(boolean showTipPart) {
        isShowTipPart = showTipPart;
    }

    public boolean isCancelPart() {
        return cancelPart;
    }

    public void setCancelPart(boolean cancelPart) {
        this.cancelPart = cancelPart;
    }

    /**
     * Returns the live list reference, so a caller's edits to it change this model.
     */
    public List<String> getButtons() {
        return buttons;
    }

    public void setButtons(List<String> buttons) {
        this.buttons = buttons;
    }

    public boolean isShowPaidPart() {
        return isShowPaidPart;
    }

    public void setShowPaidPart(boolean showPaidPart) {
        isShowPaidPart = showPaidPart;
    }

    public boolean isShowPayingPart() {
        return isShowPayingPart;
    }

    public void setShowPayingPart(boolean showPayingPart) {
        isShowPayingPart = showPayingPart;
    }

    public boolean isShowRefundPart() {
        return isShowRefundPart;
    }

    public void setShowRefundPart(boolean showRefundPart) {
        isShowRefundPart = showRefundPart;
    }


    public boolean isShowPostagePart() {
        return isShowPostagePart;
    }

    public void setShowPostagePart(boolean showPostagePart) {
        isShowPostagePart = showPostagePart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is six flag bytes, then the string list, then four more flag bytes. Each flag is
     * written as 1 for true or 0 for false. For example, only delivery shown, buttons null and
     * refund shown gives bytes 1,0,0,0,0,0, a -1 list length, then 0,0,1,0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isShowDeliveryPart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowMessagePart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowLogisticsPart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowServiceTipPart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowTipPart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.cancelPart ? (byte) 1 : (byte) 0);
        // writeStringList writes -1 for a null list, which createStringArrayList reads back as
        // null; an empty list comes back empty.
        dest.writeStringList(this.buttons);
        dest.writeByte(this.isShowPaidPart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowPayingPart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowRefundPart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowPostagePart ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every flag false and buttons null, which writeToParcel handles.
     */
    public ViewControlModel() {
    }

    /**
     * Must read in writeToParcel's order. Reading the list before the sixth flag, for instance,
     * would treat that flag byte as part of the list length.
     */
    protected ViewControlModel(Parcel in) {
        this.isShowDeliveryPart = in.readByte() != 0;
        this.isShowMessagePart = in.readByte() != 0;
        this.isShowLogisticsPart = in.readByte() != 0;
        this.isShowServiceTipPart = in.readByte() != 0;
        this.isShowTipPart = in.readByte() != 0;
        this.cancelPart = in.readByte() != 0;
        this.buttons = in.createStringArrayList();
        this.isShowPaidPart = in.readByte() != 0;
        this.isShowPayingPart = in.readByte() != 0;
        this.isShowRefundPart = in.readByte() != 0;
        this.isShowPostagePart = in.readByte() != 0;
    }

    /**
     * The framework locates this field by the name CREATOR and uses it to rebuild instances and
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<ViewControlModel> CREATOR = new Parcelable.Creator<ViewControlModel>() {
        @Override
        public ViewControlModel createFromParcel(Parcel source) {
            return new ViewControlModel(source);
        }

        @Override
        public ViewControlModel[] newArray(int size) {
            return new ViewControlModel[size];
        }
    };
}
