/*
 * Carries a delivery choice across Android components as one Parcelable: a shipping-time model, a
 * room number, a delivery-type option and a branch-company model. The two nested models go out
 * through writeParcelable and come back through readParcelable, so both of those types have to be
 * Parcelable themselves. The read order in the Parcel constructor mirrors writeToParcel exactly:
 * nested model, string, int, nested model.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择送货的时间段和分公司的实体类
 */

public class SelectBranchCompanyModel implements Parcelable {
    private ShippingTimeModel shippingTimeModel;//送货时间的实体类
    private String roomNum;//房间号
    /**
     * Stays 0 until setDeliveryTypeOption is called, and that 0 is what gets parcelled.
     */
    private int deliveryTypeOption;//配送类型的选项 1=立即配送 2=预约配送
    private BranchCompanyModel branchCompanyModel;//分公司的实体类

    public ShippingTimeModel getShippingTimeModel() {
        return shippingTimeModel;
    }

    public void setShippingTimeModel(ShippingTimeModel shippingTimeModel) {
        this.shippingTimeModel = shippingTimeModel;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public int getDeliveryTypeOption() {
        return deliveryTypeOption;
    }

    public void setDeliveryTypeOption(int deliveryTypeOption) {
        this.deliveryTypeOption = deliveryTypeOption;
    }

    public BranchCompanyModel getBranchCompanyModel() {
        return branchCompanyModel;
    }

    public void setBranchCompanyModel(BranchCompanyModel branchCompanyModel) {
        this.branchCompanyModel = branchCompanyModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the nested object's class name ahead of its contents. A null
        // field is written as a null marker and reads back as null.
        dest.writeParcelable(this.shippingTimeModel, flags);
        dest.writeString(this.roomNum);
        dest.writeInt(this.deliveryTypeOption);
        dest.writeParcelable(this.branchCompanyModel, flags);
    }

    public SelectBranchCompanyModel() {
    }

    protected SelectBranchCompanyModel(Parcel in) {
        // The class loader of the expected type lets readParcelable resolve the class name that
        // was stored in the parcel.
        this.shippingTimeModel = in.readParcelable(ShippingTimeModel.class.getClassLoader());
        this.roomNum = in.readString();
        this.deliveryTypeOption = in.readInt();
        this.branchCompanyModel = in.readParcelable(BranchCompanyModel.class.getClassLoader());
    }

    public static final Creator<SelectBranchCompanyModel> CREATOR = new Creator<SelectBranchCompanyModel>() {
        @Override
        public SelectBranchCompanyModel createFromParcel(Parcel source) {
            return new SelectBranchCompanyModel(source);
        }

        @Override
        public SelectBranchCompanyModel[] newArray(int size) {
            return new SelectBranchCompanyModel[size];
        }
    };
}
