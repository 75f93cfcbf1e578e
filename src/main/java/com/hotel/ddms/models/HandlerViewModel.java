/*
 * Holds five yes/no permissions for actions on an order: buy again, cancel, delete, pay and take
 * delivery. Each is parcelled as one byte, in declaration order. A freshly constructed instance
 * has all five set to false, so every action stays off until a setter turns it on.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HandlerViewModel implements Parcelable {
    private boolean canBuyAgain; //是否可以重新购买
    private boolean canCancel; //是否可以取消订单
    private boolean canDelete; //是否可以删除订单
    private boolean canPay; //是否可以支付订单
    private boolean canTaken; //是否可以提货订单

    public boolean isCanBuyAgain() {
        return canBuyAgain;
    }

    public void setCanBuyAgain(boolean canBuyAgain) {
        this.canBuyAgain = canBuyAgain;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public boolean isCanPay() {
        return canPay;
    }

    public void setCanPay(boolean canPay) {
        this.canPay = canPay;
    }

    public boolean isCanTaken() {
        return canTaken;
    }

    public void setCanTaken(boolean canTaken) {
        this.canTaken = canTaken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five bytes always follow this fixed order. For example, if only canCancel and canPay
        // are true, the bytes written are 0, 1, 0, 1, 0.
        dest.writeByte(this.canBuyAgain ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canCancel ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canPay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canTaken ? (byte) 1 : (byte) 0);
    }

    public HandlerViewModel() {
    }

    protected HandlerViewModel(Parcel in) {
        // Reads the five bytes back in the same order. Swapping two lines here would silently swap
        // those permissions, because every value is a plain byte.
        this.canBuyAgain = in.readByte() != 0;
        this.canCancel = in.readByte() != 0;
        this.canDelete = in.readByte() != 0;
        this.canPay = in.readByte() != 0;
        this.canTaken = in.readByte() != 0;
    }

    public static final Creator<HandlerViewModel> CREATOR = new Creator<HandlerViewModel>() {
        @Override
        public HandlerViewModel createFromParcel(Parcel source) {
            return new HandlerViewModel(source);
        }

        @Override
        public HandlerViewModel[] newArray(int size) {
            // Only allocates the array; the slots stay null until they are filled.
            return new HandlerViewModel[size];
        }
    };
}
