/*
 * Bundles a hotel name, its list of goods and a flag for whether those goods have specifications
 * into one Parcelable. The list is written with writeTypedList and rebuilt with
 * createTypedArrayList using GoodsInfoModel.CREATOR. Typed lists store no class names, so every
 * element comes back as a GoodsInfoModel.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 产品信息的Bean类
 */

public class SellInfoModel implements Parcelable {
    private List<GoodsInfoModel> goodsList; //卖货信息列表
    private String hotelName; //酒店名称
    private boolean isShape;//是否有规格的商品


    public List<GoodsInfoModel> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GoodsInfoModel> goodsList) {
        this.goodsList = goodsList;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public boolean isShape() {
        return isShape;
    }

    public void setShape(boolean shape) {
        isShape = shape;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(goodsList);
        dest.writeString(this.hotelName);
        // The boolean travels as a single byte, 1 for true and 0 for false. The constructor turns
        // any non-zero byte back into true.
        dest.writeByte(this.isShape ? (byte) 1 : (byte) 0);
    }

    public SellInfoModel() {
    }

    protected SellInfoModel(Parcel in) {
        // A null list is written as a count of -1 and reads back as null, not as an empty list.
        this.goodsList = in.createTypedArrayList(GoodsInfoModel.CREATOR);
        this.hotelName = in.readString();
        this.isShape = in.readByte() != 0;
    }

    public static final Creator<SellInfoModel> CREATOR = new Creator<SellInfoModel>() {
        @Override
        public SellInfoModel createFromParcel(Parcel source) {
            return new SellInfoModel(source);
        }

        @Override
        public SellInfoModel[] newArray(int size) {
            return new SellInfoModel[size];
        }
    };
}
