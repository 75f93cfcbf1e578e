/*
 * Holds one consignee address: ids, contact, province and city with their ids and names, area,
 * street address and the default flag, plus a selection flag the list UI toggles. The editable
 * parts have setters so a form can fill or change an instance. customerConsigneeId, id and
 * areaName have only getters, so they keep whatever value the instance was built or parceled with.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A consignee address (consignee/listConsignee, consignee/getConsigneeInfo).
 */
public class ShippingAddressModel implements Parcelable {
    private String customerConsigneeId;
    private String id;
    private String contactName;
    private String contactMobile;
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String areaName;
    private String address;
    private String isDefault; // "1" for the default address
    private boolean isSelect; // UI state only

    public ShippingAddressModel() {
    }

    public String getCustomerConsigneeId() {
        return customerConsigneeId;
    }

    public String getId() {
        return id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getProvinceId() {
        return provinceId;
    }

    /**
     * Province id and name are set separately, so a caller changing the province must set both or
     * they disagree.
     */
    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    /**
     * The same pairing holds for the city id and name.
     */
    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Changes only this instance's UI state; nothing here ties it to isDefault.
     */
    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eleven strings in declaration order, then isSelect as a byte, 1 for true and 0
     * for false, so the selection survives a round trip through an Intent or saved state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.customerConsigneeId);
        dest.writeString(this.id);
        dest.writeString(this.contactName);
        dest.writeString(this.contactMobile);
        dest.writeString(this.provinceId);
        dest.writeString(this.provinceName);
        dest.writeString(this.cityId);
        dest.writeString(this.cityName);
        dest.writeString(this.areaName);
        dest.writeString(this.address);
        dest.writeString(this.isDefault);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. Inserting a field in one method
     * but not the other shifts every later value into the wrong field.
     */
    protected ShippingAddressModel(Parcel in) {
        this.customerConsigneeId = in.readString();
        this.id = in.readString();
        this.contactName = in.readString();
        this.contactMobile = in.readString();
        this.provinceId = in.readString();
        this.provinceName = in.readString();
        this.cityId = in.readString();
        this.cityName = in.readString();
        this.areaName = in.readString();
        this.address = in.readString();
        this.isDefault = in.readString();
        // Any non-zero byte reads back as true; this read is last because the byte was written
        // last.
        this.isSelect = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ShippingAddressModel> CREATOR = new Parcelable.Creator<ShippingAddressModel>() {
        @Override
        public ShippingAddressModel createFromParcel(Parcel source) {
            return new ShippingAddressModel(source);
        }

        @Override
        public ShippingAddressModel[] newArray(int size) {
            return new ShippingAddressModel[size];
        }
    };
}
