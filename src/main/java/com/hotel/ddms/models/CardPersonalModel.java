/*
 * Holds the personal card as it comes from and goes back to the server, and carries it between
 * screens as a Parcelable. Each field is mapped to a JSON key with the user prefix through
 * SerializedName, so the Java names can change freely while the wire keys stay fixed. For both
 * images there is a stored key and a full url. Only the key has a setter, so code changing an
 * image updates the key, and the full url keeps its old value until a new copy of the model is
 * read.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The personal business card. Like its sibling CardCompanyModel, the reply names each field as the
 * create request does (userName, userEmail, ...); the "Full" images are the complete urls of the
 * stored keys.
 */
public class CardPersonalModel implements Parcelable {
    /**
     * Gson reads and writes this field under userName, so renaming the Java field does not change
     * the JSON key.
     */
    @SerializedName("userName")
    private String name;
    @SerializedName("userPhoneNumber")
    private String phoneNumber;
    @SerializedName("userEmail")
    private String email;
    @SerializedName("userAddress")
    private String address;
    /**
     * Coordinates are kept as text, as sent and received; a caller needing numbers must parse them
     * and handle null or malformed text.
     */
    @SerializedName("userAddressLat")
    private String addressLat;
    @SerializedName("userAddressLng")
    private String addressLng;
    @SerializedName("userDescription")
    private String description;
    @SerializedName("userRemark")
    private String remark;
    @SerializedName("userHeadPhoto")
    private String headPhoto;
    /**
     * There is no setter for this one, so after setHeadPhoto the key and this url can refer to
     * different images.
     */
    @SerializedName("userHeadPhotoFull")
    private String headPhotoFull;
    @SerializedName("userWechatQrCode")
    private String wechatQrCode;
    /**
     * Same pairing as the head photo: setWechatQrCode changes only the key, never this url.
     */
    @SerializedName("userWechatQrCodeFull")
    private String wechatQrCodeFull;

    public CardPersonalModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressLat() {
        return addressLat;
    }

    public void setAddressLat(String addressLat) {
        this.addressLat = addressLat;
    }

    public String getAddressLng() {
        return addressLng;
    }

    public void setAddressLng(String addressLng) {
        this.addressLng = addressLng;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getHeadPhotoFull() {
        return headPhotoFull;
    }

    public String getWechatQrCode() {
        return wechatQrCode;
    }

    public void setWechatQrCode(String wechatQrCode) {
        this.wechatQrCode = wechatQrCode;
    }

    public String getWechatQrCodeFull() {
        return wechatQrCodeFull;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve strings in a fixed order; the Parcel constructor reads them back in the same
        // order, so both lists change together.
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.email);
        dest.writeString(this.address);
        dest.writeString(this.addressLat);
        dest.writeString(this.addressLng);
        dest.writeString(this.description);
        dest.writeString(this.remark);
        dest.writeString(this.headPhoto);
        dest.writeString(this.headPhotoFull);
        dest.writeString(this.wechatQrCode);
        dest.writeString(this.wechatQrCodeFull);
    }

    /**
     * Each readString must line up with the matching writeString above; a mismatch would silently
     * move values into the wrong fields.
     */
    protected CardPersonalModel(Parcel in) {
        this.name = in.readString();
        this.phoneNumber = in.readString();
        this.email = in.readString();
        this.address = in.readString();
        this.addressLat = in.readString();
        this.addressLng = in.readString();
        this.description = in.readString();
        this.remark = in.readString();
        this.headPhoto = in.readString();
        this.headPhotoFull = in.readString();
        this.wechatQrCode = in.readString();
        this.wechatQrCodeFull = in.readString();
    }

    /**
     * Used by Android to rebuild the card and typed arrays of it from a parcel.
     */
    public static final Parcelable.Creator<CardPersonalModel> CREATOR = new Parcelable.Creator<CardPersonalModel>() {
        @Override
        public CardPersonalModel createFromParcel(Parcel source) {
            return new CardPersonalModel(source);
        }

        @Override
        public CardPersonalModel[] newArray(int size) {
            return new CardPersonalModel[size];
        }
    };
}
