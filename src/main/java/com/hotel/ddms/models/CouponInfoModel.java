/*
 * Holds the display strings for one coupon: the company logo references, title, applicable-time
 * text, use condition, usage method and background colour. It moves them between Android
 * components as a Parcel. Callers fill the seven String fields through setters after using the
 * no-argument constructor. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, because a Parcel stores values by position rather than by name. CREATOR is the
 * static field Android looks up to rebuild instances.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponInfoModel implements Parcelable {

    /**
     * The short logo value and the full logo path are stored and parcelled separately, and this
     * class never derives one from the other.
     */
    private String companyLogo;
    private String companyLogoPathFull;
    private String couponTitle;
    private String couponApplicableTimeDescription;
    private String couponUseCondition;
    private String couponUsageMethod;
    /**
     * The colour stays a raw String, because this class does not parse or validate it.
     */
    private String couponBackgroundColor;

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getCompanyLogoPathFull() {
        return companyLogoPathFull;
    }

    public void setCompanyLogoPathFull(String companyLogoPathFull) {
        this.companyLogoPathFull = companyLogoPathFull;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public String getCouponApplicableTimeDescription() {
        return couponApplicableTimeDescription;
    }

    public void setCouponApplicableTimeDescription(String couponApplicableTimeDescription) {
        this.couponApplicableTimeDescription = couponApplicableTimeDescription;
    }

    public String getCouponUseCondition() {
        return couponUseCondition;
    }

    public void setCouponUseCondition(String couponUseCondition) {
        this.couponUseCondition = couponUseCondition;
    }

    public String getCouponUsageMethod() {
        return couponUsageMethod;
    }

    public void setCouponUsageMethod(String couponUsageMethod) {
        this.couponUsageMethod = couponUsageMethod;
    }

    public String getCouponBackgroundColor() {
        return couponBackgroundColor;
    }

    public void setCouponBackgroundColor(String couponBackgroundColor) {
        this.couponBackgroundColor = couponBackgroundColor;
    }

    public CouponInfoModel() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the encoding. writeString accepts null, and the matching
        // readString returns null, so unset fields survive the round trip. A new field must go at
        // the same position here and in the Parcel constructor.
        dest.writeString(this.companyLogo);
        dest.writeString(this.companyLogoPathFull);
        dest.writeString(this.couponTitle);
        dest.writeString(this.couponApplicableTimeDescription);
        dest.writeString(this.couponUseCondition);
        dest.writeString(this.couponUsageMethod);
        dest.writeString(this.couponBackgroundColor);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A mismatch would not throw; it would shift
     * values into the wrong fields, since every value is a String.
     */
    protected CouponInfoModel(Parcel in) {
        this.companyLogo = in.readString();
        this.companyLogoPathFull = in.readString();
        this.couponTitle = in.readString();
        this.couponApplicableTimeDescription = in.readString();
        this.couponUseCondition = in.readString();
        this.couponUsageMethod = in.readString();
        this.couponBackgroundColor = in.readString();
    }

    public static final Creator<CouponInfoModel> CREATOR = new Creator<CouponInfoModel>() {
        @Override
        public CouponInfoModel createFromParcel(Parcel source) {
            return new CouponInfoModel(source);
        }

        @Override
        public CouponInfoModel[] newArray(int size) {
            // Only allocates the array; every slot is null until it is filled.
            return new CouponInfoModel[size];
        }
    };
}
