/*
 * Describes one goods item in a list: its id, name, price description text, whether it is
 * selected, and a shape flag. The selection state lives on the model itself, so it travels with
 * the item when the item is parcelled. The Parcel layout is three strings followed by two boolean
 * bytes, and the constructor reads them back in that same order.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsInfoModel implements Parcelable {

    private String goodsId;
    private String goodsName;
    /**
     * The price is kept as descriptive text, and this class does no arithmetic on it.
     */
    private String goodsPriceDes;
    private boolean isSelected;
    /**
     * The field comment says this picks square or round. Which boolean value means which shape is
     * not fixed in this class.
     */
    private boolean isShape;//形状 方形还是圆形

    public boolean isShape() {
        return isShape;
    }

    public void setShape(boolean shape) {
        isShape = shape;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPriceDes() {
        return goodsPriceDes;
    }

    public void setGoodsPriceDes(String goodsPriceDes) {
        this.goodsPriceDes = goodsPriceDes;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public GoodsInfoModel() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.goodsId);
        dest.writeString(this.goodsName);
        dest.writeString(this.goodsPriceDes);
        // Each boolean takes one byte after the three strings. For example, isSelected true and
        // isShape false write 1 and then 0.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShape ? (byte) 1 : (byte) 0);
    }

    protected GoodsInfoModel(Parcel in) {
        this.goodsId = in.readString();
        this.goodsName = in.readString();
        this.goodsPriceDes = in.readString();
        // Reads the two flag bytes in the written order, isSelected before isShape. Swapping these
        // lines would swap the flags silently.
        this.isSelected = in.readByte() != 0;
        this.isShape = in.readByte() != 0;
    }

    public static final Creator<GoodsInfoModel> CREATOR = new Creator<GoodsInfoModel>() {
        @Override
        public GoodsInfoModel createFromParcel(Parcel source) {
            return new GoodsInfoModel(source);
        }

        @Override
        public GoodsInfoModel[] newArray(int size) {
            return new GoodsInfoModel[size];
        }
    };
}
