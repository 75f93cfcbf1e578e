/*
 * Holds one fee entry, made of a consumption number, fee, name, type and singleTotalFee, all as
 * strings, and parcels them. Nothing here computes singleTotalFee from consumptionNum and fee, so
 * the three can disagree unless the code that sets them keeps them consistent. For example, a
 * count of "2" and a fee of "15" can sit beside any total string. The fields are written and read
 * back in declaration order.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckOtherFeeModel implements Parcelable {
    /**
     * <code>name='consumptionNum'</code>
     */
    private String consumptionNum;

    /**
     * <code>name='fee'</code>
     */
    private String fee;

    /**
     * <code>name='feeName'</code>
     */
    private String feeName;

    /**
     * <code>name='feeType'</code>
     */
    private String feeType;

    /**
     * <code>name='singleTotalFee'</code>
     */
    private String singleTotalFee;

    public String getConsumptionNum() {
        return consumptionNum;
    }

    public void setConsumptionNum(String consumptionNum) {
        this.consumptionNum = consumptionNum;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    /**
     * Returned exactly as stored; no arithmetic is done on it here.
     */
    public String getSingleTotalFee() {
        return singleTotalFee;
    }

    public void setSingleTotalFee(String singleTotalFee) {
        this.singleTotalFee = singleTotalFee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Five writeString calls in declaration order; nulls are accepted and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.consumptionNum);
        dest.writeString(this.fee);
        dest.writeString(this.feeName);
        dest.writeString(this.feeType);
        dest.writeString(this.singleTotalFee);
    }

    /**
     * Leaves all five fields null.
     */
    public CheckOtherFeeModel() {
    }

    /**
     * Reads in the same order writeToParcel writes, so reordering either side shifts the values
     * into the wrong fields.
     */
    protected CheckOtherFeeModel(Parcel in) {
        this.consumptionNum = in.readString();
        this.fee = in.readString();
        this.feeName = in.readString();
        this.feeType = in.readString();
        this.singleTotalFee = in.readString();
    }

    /**
     * Static creator Android uses to rebuild this model and arrays of it from a Parcel.
     */
    public static final Creator<CheckOtherFeeModel> CREATOR = new Creator<CheckOtherFeeModel>() {
        @Override
        public CheckOtherFeeModel createFromParcel(Parcel source) {
            return new CheckOtherFeeModel(source);
        }

        @Override
        public CheckOtherFeeModel[] newArray(int size) {
            return new CheckOtherFeeModel[size];
        }
    };
}
