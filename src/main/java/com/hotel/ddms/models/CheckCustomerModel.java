/*
 * Holds five string fields for a customer record and moves them through a Parcel. writeToParcel
 * and the parceling constructor both go through address, customer id, email, mobile and name in
 * declaration order. Keeping that one order in both places is what makes the round trip return
 * each value to its own field. No field is validated or parsed.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckCustomerModel implements Parcelable {
    /**<code>name='checkAddress'</code> */
    private String checkAddress;

    /**<code>name='checkCustomerId'</code> */
    private String checkCustomerId;

    /**<code>name='checkEmail'</code> */
    private String checkEmail;

    /**<code>name='checkMobile'</code> */
    private String checkMobile;

    /**<code>name='checkName'</code> */
    private String checkName;

    public String getCheckAddress() {
        return checkAddress;
    }

    public void setCheckAddress(String checkAddress) {
        this.checkAddress = checkAddress;
    }

    /**
     * The id is a string, so no numeric parsing or comparison happens in this class.
     */
    public String getCheckCustomerId() {
        return checkCustomerId;
    }

    public void setCheckCustomerId(String checkCustomerId) {
        this.checkCustomerId = checkCustomerId;
    }

    public String getCheckEmail() {
        return checkEmail;
    }

    public void setCheckEmail(String checkEmail) {
        this.checkEmail = checkEmail;
    }

    public String getCheckMobile() {
        return checkMobile;
    }

    public void setCheckMobile(String checkMobile) {
        this.checkMobile = checkMobile;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses only writeString, so null fields are allowed and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.checkAddress);
        dest.writeString(this.checkCustomerId);
        dest.writeString(this.checkEmail);
        dest.writeString(this.checkMobile);
        dest.writeString(this.checkName);
    }

    /**
     * Leaves all five fields null.
     */
    public CheckCustomerModel() {
    }

    /**
     * Reads the same five strings in the same order as writeToParcel; any change to one sequence
     * must be copied to the other.
     */
    protected CheckCustomerModel(Parcel in) {
        this.checkAddress = in.readString();
        this.checkCustomerId = in.readString();
        this.checkEmail = in.readString();
        this.checkMobile = in.readString();
        this.checkName = in.readString();
    }

    /**
     * Static creator Android uses to rebuild this model and arrays of it when unparceling.
     */
    public static final Creator<CheckCustomerModel> CREATOR = new Creator<CheckCustomerModel>() {
        @Override
        public CheckCustomerModel createFromParcel(Parcel source) {
            return new CheckCustomerModel(source);
        }

        @Override
        public CheckCustomerModel[] newArray(int size) {
            return new CheckCustomerModel[size];
        }
    };
}
