/*
 * Carries a company's address, coordinates, description, home page, logo, WeChat QR code, name,
 * phones and remark, all as strings, and parcels them. Twelve string fields are written and read
 * back in one matching order. Because Parcel strings carry no field names, reordering either side
 * breaks every value after the change. Nothing in this class parses, validates or links the
 * fields; each getter returns exactly what was set or unparceled.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CardCompanyModel implements Parcelable {
    private String companyAddress;

    /**
     * Latitude and longitude stay strings with no range or format check; a null or empty value
     * survives parceling unchanged.
     */
    private String companyAddressLat;

    private String companyAddressLng;
    private String companyDescription;
    private String companyHomePageUrl;
    private String companyLogo;
    /**
     * companyLogo and companyLogoFull are independent; setting one never updates the other.
     */
    private String companyLogoFull;

    /**
     * Like the logo pair, the two QR code fields are independent. Unlike the logo pair, the Full
     * variant is parceled before the plain one.
     */
    private String companyWechatQrCodeFull;
    private String companyWechatQrCode;

    private String companyName;
    /**
     * Held as a single string; nothing here splits it or checks it.
     */
    private String companyPhones;

    private String companyRemark;

    public String getCompanyHomePageUrl() {
        return companyHomePageUrl;
    }

    public void setCompanyHomePageUrl(String companyHomePageUrl) {
        this.companyHomePageUrl = companyHomePageUrl;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyAddressLat() {
        return companyAddressLat;
    }

    public void setCompanyAddressLat(String companyAddressLat) {
        this.companyAddressLat = companyAddressLat;
    }

    public String getCompanyAddressLng() {
        return companyAddressLng;
    }

    public void setCompanyAddressLng(String companyAddressLng) {
        this.companyAddressLng = companyAddressLng;
    }

    public String getCompanyWechatQrCodeFull() {
        return companyWechatQrCodeFull;
    }

    public void setCompanyWechatQrCodeFull(String companyWechatQrCodeFull) {
        this.companyWechatQrCodeFull = companyWechatQrCodeFull;
    }

    public String getCompanyWechatQrCode() {
        return companyWechatQrCode;
    }

    public void setCompanyWechatQrCode(String companyWechatQrCode) {
        this.companyWechatQrCode = companyWechatQrCode;
    }

    public String getCompanyDescription() {
        return companyDescription;
    }

    public void setCompanyDescription(String companyDescription) {
        this.companyDescription = companyDescription;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getCompanyLogoFull() {
        return companyLogoFull;
    }

    public void setCompanyLogoFull(String companyLogoFull) {
        this.companyLogoFull = companyLogoFull;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyPhones() {
        return companyPhones;
    }

    public void setCompanyPhones(String companyPhones) {
        this.companyPhones = companyPhones;
    }

    public String getCompanyRemark() {
        return companyRemark;
    }

    public void setCompanyRemark(String companyRemark) {
        this.companyRemark = companyRemark;
    }

    /**
     * All twelve fields start as null until setters or the parcel constructor fill them.
     */
    public CardCompanyModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses only writeString, so null fields are accepted and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.companyAddress);
        dest.writeString(this.companyAddressLat);
        dest.writeString(this.companyAddressLng);
        dest.writeString(this.companyDescription);
        dest.writeString(this.companyHomePageUrl);
        dest.writeString(this.companyLogo);
        dest.writeString(this.companyLogoFull);
        // The Full QR value goes before the plain one here, and the constructor mirrors that
        // order.
        dest.writeString(this.companyWechatQrCodeFull);
        dest.writeString(this.companyWechatQrCode);
        dest.writeString(this.companyName);
        dest.writeString(this.companyPhones);
        dest.writeString(this.companyRemark);
    }

    /**
     * Must stay in lockstep with writeToParcel; swapping the two QR reads only here would put the
     * Full value into companyWechatQrCode and the other way round.
     */
    protected CardCompanyModel(Parcel in) {
        this.companyAddress = in.readString();
        this.companyAddressLat = in.readString();
        this.companyAddressLng = in.readString();
        this.companyDescription = in.readString();
        this.companyHomePageUrl = in.readString();
        this.companyLogo = in.readString();
        this.companyLogoFull = in.readString();
        this.companyWechatQrCodeFull = in.readString();
        this.companyWechatQrCode = in.readString();
        this.companyName = in.readString();
        this.companyPhones = in.readString();
        this.companyRemark = in.readString();
    }

    /**
     * Static creator Android uses to rebuild this model and arrays of it from a Parcel.
     */
    public static final Creator<CardCompanyModel> CREATOR = new Creator<CardCompanyModel>() {
        @Override
        public CardCompanyModel createFromParcel(Parcel source) {
            return new CardCompanyModel(source);
        }

        @Override
        public CardCompanyModel[] newArray(int size) {
            return new CardCompanyModel[size];
        }
    };
}
