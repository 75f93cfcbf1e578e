/*
 * Holds one favourite category: its id, name, type, cover image, image count and a list selection
 * flag, carried between screens as a Parcelable. The parcel order is five strings and then the
 * flag byte, and the read and write methods must change together.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A favourite category (favourite/category/list).
 */
public class FavoriteTypeModel implements Parcelable {
    private String categoryId;
    private String categoryName;
    /**
     * Has a setter but no getter; it is only carried, in the parcel and in anything that
     * serializes this object.
     */
    private String categoryType;
    private String coverImage;
    /**
     * Kept as text, as received; a caller needing the count as a number must parse it and handle
     * null.
     */
    private String total; // number of images
    private boolean isSelected; // UI state only

    public FavoriteTypeModel() {
    }

    /**
     * There is no setter for the id, cover image or count, so code here can rename a category but
     * cannot change what it points at.
     */
    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getTotal() {
        return total;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeString(this.categoryType);
        dest.writeString(this.coverImage);
        dest.writeString(this.total);
        // The selection flag is written too, so a highlighted category stays highlighted on the
        // receiving screen.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel's order exactly; a mismatch would move values into the wrong fields
     * without any error.
     */
    protected FavoriteTypeModel(Parcel in) {
        this.categoryId = in.readString();
        this.categoryName = in.readString();
        this.categoryType = in.readString();
        this.coverImage = in.readString();
        this.total = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild the category and typed arrays of it from a parcel.
     */
    public static final Parcelable.Creator<FavoriteTypeModel> CREATOR = new Parcelable.Creator<FavoriteTypeModel>() {
        @Override
        public FavoriteTypeModel createFromParcel(Parcel source) {
            return new FavoriteTypeModel(source);
        }

        @Override
        public FavoriteTypeModel[] newArray(int size) {
            return new FavoriteTypeModel[size];
        }
    };
}
