/*
 * Describes one specification of a product: its id, a full name and a short name, a price, the
 * remaining stock, and whether it is currently selected. It can be passed through a Parcel. Price
 * and stock are kept as strings, so any arithmetic on them needs parsing first. writeToParcel and
 * the Parcel constructor both walk the five strings and then the selection flag in the same order.
 * A new field has to be added at the matching position in both.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ShapeInfoModel implements Parcelable {
    /**
     * remainRoomNum : 12398123
     * shapeId : 2321321
     * shapeName : 8MB
     * shapePrice : 21.80
     * shapeShortName : 8MB
     */

    private String remainRoomNum; //商品的剩余库存数目
    private String shapeId; //规格的id
    private String shapeName; //规格名字
    private String shapePrice; //商品规格的价格
    private String shapeShortName; //规格的简短名字(主要用于顾客填写购物车数目界面显示)
    /**
     * Parcelled along with the data, so the selected state survives a trip through a Parcel.
     */
    private boolean isSelected; //该商品是否选中

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getRemainRoomNum() {
        return remainRoomNum;
    }

    public void setRemainRoomNum(String remainRoomNum) {
        this.remainRoomNum = remainRoomNum;
    }

    public String getShapeId() {
        return shapeId;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public String getShapeName() {
        return shapeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public String getShapePrice() {
        return shapePrice;
    }

    public void setShapePrice(String shapePrice) {
        this.shapePrice = shapePrice;
    }

    public String getShapeShortName() {
        return shapeShortName;
    }

    public void setShapeShortName(String shapeShortName) {
        this.shapeShortName = shapeShortName;
    }

    public ShapeInfoModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.remainRoomNum);
        dest.writeString(this.shapeId);
        dest.writeString(this.shapeName);
        dest.writeString(this.shapePrice);
        dest.writeString(this.shapeShortName);
        // Stored as byte 1 or 0. When reading, any non-zero byte counts as selected.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected ShapeInfoModel(Parcel in) {
        this.remainRoomNum = in.readString();
        this.shapeId = in.readString();
        this.shapeName = in.readString();
        this.shapePrice = in.readString();
        this.shapeShortName = in.readString();
        // Read last because it was written last. Reading it before the strings would take part of
        // the first string as the flag and shift everything after it.
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ShapeInfoModel> CREATOR = new Parcelable.Creator<ShapeInfoModel>() {
        @Override
        public ShapeInfoModel createFromParcel(Parcel source) {
            return new ShapeInfoModel(source);
        }

        @Override
        public ShapeInfoModel[] newArray(int size) {
            return new ShapeInfoModel[size];
        }
    };
}
