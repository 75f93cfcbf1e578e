/*
 * Holds one stamp category (id, name, icon, type and whether it is an activity category) plus a
 * selection flag for the UI, and passes it between components as a Parcelable. Both booleans are
 * parceled as single bytes after the four strings. The Parcel constructor reads them back in that
 * order.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stamp category (photogallerys/category); activity categories have isActivity set.
 */
public class StampCategoryModel implements Parcelable {
    private String categoryId;
    private String categoryName;
    private String categoryIcon;
    private String type; // "2" for full-set stamps
    private boolean isActivity;
    private boolean isSelected; // UI state only

    public StampCategoryModel() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    /**
     * Returns the raw type text. Compare it as a string, for example "2".equals(getType()), so a
     * null type does not throw.
     */
    public String getType() {
        return type;
    }

    public boolean isActivity() {
        return isActivity;
    }

    public void setActivity(boolean activity) {
        this.isActivity = activity;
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
        dest.writeString(this.categoryIcon);
        dest.writeString(this.type);
        // isActivity goes first, then isSelected, each as 1 or 0. The constructor must read them
        // in this order or the two flags swap.
        dest.writeByte(this.isActivity ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected StampCategoryModel(Parcel in) {
        this.categoryId = in.readString();
        this.categoryName = in.readString();
        this.categoryIcon = in.readString();
        this.type = in.readString();
        // Any non-zero byte counts as true.
        this.isActivity = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<StampCategoryModel> CREATOR = new Parcelable.Creator<StampCategoryModel>() {
        @Override
        public StampCategoryModel createFromParcel(Parcel source) {
            return new StampCategoryModel(source);
        }

        @Override
        public StampCategoryModel[] newArray(int size) {
            return new StampCategoryModel[size];
        }
    };
}
