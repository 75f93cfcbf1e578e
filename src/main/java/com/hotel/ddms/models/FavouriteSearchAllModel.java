/*
 * Bundles two lists for a favourites result, categories and albums, into one Parcelable. Each list
 * is written with writeTypedList and rebuilt through the element type's CREATOR. That requires
 * FavoriteTypeModel and StampBlockModel to be Parcelable and to expose CREATOR. The category list
 * always goes first.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FavouriteSearchAllModel implements Parcelable {

    private ArrayList<FavoriteTypeModel> favouriteCategoryList;//分类数据
    private ArrayList<StampBlockModel> favouriteImageList;//专辑数据

    public ArrayList<FavoriteTypeModel> getFavouriteCategoryList() {
        return favouriteCategoryList;
    }

    public void setFavouriteCategoryList(ArrayList<FavoriteTypeModel> favouriteCategoryList) {
        this.favouriteCategoryList = favouriteCategoryList;
    }

    public ArrayList<StampBlockModel> getFavouriteImageList() {
        return favouriteImageList;
    }

    public void setFavouriteImageList(ArrayList<StampBlockModel> favouriteImageList) {
        this.favouriteImageList = favouriteImageList;
    }

    public FavouriteSearchAllModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a count (-1 for a null list) and then each element without its
        // class name. That is why the reader must name the exact CREATOR for each list, in the
        // same order.
        dest.writeTypedList(this.favouriteCategoryList);
        dest.writeTypedList(this.favouriteImageList);
    }

    protected FavouriteSearchAllModel(Parcel in) {
        // createTypedArrayList returns null when a null list was written, so the getters can still
        // return null after unparcelling. Otherwise it returns a new ArrayList filled element by
        // element.
        this.favouriteCategoryList = in.createTypedArrayList(FavoriteTypeModel.CREATOR);
        this.favouriteImageList = in.createTypedArrayList(StampBlockModel.CREATOR);
    }

    public static final Parcelable.Creator<FavouriteSearchAllModel> CREATOR = new Parcelable.Creator<FavouriteSearchAllModel>() {
        @Override
        public FavouriteSearchAllModel createFromParcel(Parcel source) {
            return new FavouriteSearchAllModel(source);
        }

        @Override
        public FavouriteSearchAllModel[] newArray(int size) {
            return new FavouriteSearchAllModel[size];
        }
    };
}
