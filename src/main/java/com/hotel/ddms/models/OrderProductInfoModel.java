/*
 * Describes one product line inside a product order (image, name and price text) and is
 * Parcelable, so instances can be put in an Intent or Bundle. The price is display text, not a
 * number, so nothing here computes with it.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product line of a product order (shopOrderInfoProductList).
 */
public class OrderProductInfoModel implements Parcelable {
    private String productImage;
    private String productName;
    private String actualPriceDes;

    public OrderProductInfoModel() {
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public String getActualPriceDes() {
        return actualPriceDes;
    }

    /**
     * Zero because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productImage);
        dest.writeString(this.productName);
        dest.writeString(this.actualPriceDes);
    }

    /**
     * Reads productImage, productName, actualPriceDes in the order writeToParcel wrote them; a new
     * field must be added at the same position in both methods.
     */
    protected OrderProductInfoModel(Parcel in) {
        this.productImage = in.readString();
        this.productName = in.readString();
        this.actualPriceDes = in.readString();
    }

    public static final Parcelable.Creator<OrderProductInfoModel> CREATOR = new Parcelable.Creator<OrderProductInfoModel>() {
        @Override
        public OrderProductInfoModel createFromParcel(Parcel source) {
            return new OrderProductInfoModel(source);
        }

        @Override
        public OrderProductInfoModel[] newArray(int size) {
            return new OrderProductInfoModel[size];
        }
    };
}
