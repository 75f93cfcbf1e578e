/*
 * Bundles everything that makes up one stamp group: single nested objects for the cover, picture,
 * text, card and coupon, four lists of shapes, products, categories and activities, and two int
 * settings. It is a plain holder whose getters return the stored objects directly, and whose
 * setters store what they receive without checking it. Parceling writes the nested objects first,
 * then the lists, then the two ints, and the Parcel constructor reads them back in that order, so
 * every nested type and list element type must itself be Parcelable.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StampGroupModel implements Parcelable {
    private int isPublic; //是否公开 0 不公开  1  公开
    /**
     * Like isPublic, this is a primitive that the no-arg constructor leaves at 0 until a setter or
     * the Parcel constructor assigns it.
     */
    private int type; //0 无模板  1 自定义 2 套版
    private StampCoverModel stampCoverModel;
    private StampPicModel stampPicModel;
    private StampTextModel stampTextModel;
    private CardModel cardModel;
    private CouponInfoModel couponInfoModel;
    private List<ShapeInfoModel> shapeInfoModelList;
    private List<ProductInfoModel> photoGalleryProductInfos;

    private List<StampCategoryModel> stampCategoryModelList;
    //活动标签
    private List<ActivityModel> stampActivityModelList;


    public List<ProductInfoModel> getPhotoGalleryProductInfos() {
        return photoGalleryProductInfos;
    }

    public void setPhotoGalleryProductInfos(List<ProductInfoModel> photoGalleryProductInfos) {
        this.photoGalleryProductInfos = photoGalleryProductInfos;
    }

    public List<ActivityModel> getStampActivityModelList() {
        return stampActivityModelList;
    }

    public void setStampActivityModelList(List<ActivityModel> stampActivityModelList) {
        this.stampActivityModelList = stampActivityModelList;
    }

    public StampCoverModel getStampCoverModel() {
        return stampCoverModel;
    }

    public void setStampCoverModel(StampCoverModel stampCoverModel) {
        this.stampCoverModel = stampCoverModel;
    }

    public StampPicModel getStampPicModel() {
        return stampPicModel;
    }

    public void setStampPicModel(StampPicModel stampPicModel) {
        this.stampPicModel = stampPicModel;
    }

    public StampTextModel getStampTextModel() {
        return stampTextModel;
    }

    public void setStampTextModel(StampTextModel stampTextModel) {
        this.stampTextModel = stampTextModel;
    }

    public CardModel getCardModel() {
        return cardModel;
    }

    public void setCardModel(CardModel cardModel) {
        this.cardModel = cardModel;
    }

    public List<ShapeInfoModel> getShapeInfoModelList() {
        return shapeInfoModelList;
    }

    public void setShapeInfoModelList(List<ShapeInfoModel> shapeInfoModelList) {
        this.shapeInfoModelList = shapeInfoModelList;
    }

    public List<StampCategoryModel> getStampCategoryModelList() {
        return stampCategoryModelList;
    }

    public void setStampCategoryModelList(List<StampCategoryModel> stampCategoryModelList) {
        this.stampCategoryModelList = stampCategoryModelList;
    }

    public CouponInfoModel getCouponInfoModel() {
        return couponInfoModel;
    }

    public void setCouponInfoModel(CouponInfoModel couponInfoModel) {
        this.couponInfoModel = couponInfoModel;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public StampGroupModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each object's class name before its own fields, which is why the
        // reader passes a class loader; a null object is written as a null marker and read back as
        // null.
        dest.writeParcelable(this.stampCoverModel, flags);
        dest.writeParcelable(this.stampPicModel, flags);
        dest.writeParcelable(this.stampTextModel, flags);
        dest.writeParcelable(this.cardModel, flags);
        dest.writeParcelable(this.couponInfoModel, flags);
        // Typed lists write only the elements, not their class, so the reader must name the
        // matching CREATOR; a null list is written with a length of -1 and comes back as null,
        // while an empty list comes back empty.
        dest.writeTypedList(this.shapeInfoModelList);
        dest.writeTypedList(this.photoGalleryProductInfos);
        dest.writeTypedList(this.stampCategoryModelList);
        dest.writeTypedList(this.stampActivityModelList);
        // The two ints come last, so they can only be read after all nested objects and lists have
        // been consumed.
        dest.writeInt(this.isPublic);
        dest.writeInt(this.type);
    }

    protected StampGroupModel(Parcel in) {
        // The class loader of each expected type resolves the class name that writeParcelable
        // stored; these reads must follow the write order exactly.
        this.stampCoverModel = in.readParcelable(StampCoverModel.class.getClassLoader());
        this.stampPicModel = in.readParcelable(StampPicModel.class.getClassLoader());
        this.stampTextModel = in.readParcelable(StampTextModel.class.getClassLoader());
        this.cardModel = in.readParcelable(CardModel.class.getClassLoader());
        this.couponInfoModel = in.readParcelable(CouponInfoModel.class.getClassLoader());
        // For a non-null list, createTypedArrayList builds a new ArrayList, so whatever List
        // implementation the setter originally received, the unparceled list is an ArrayList.
        this.shapeInfoModelList = in.createTypedArrayList(ShapeInfoModel.CREATOR);
        this.photoGalleryProductInfos = in.createTypedArrayList(ProductInfoModel.CREATOR);
        this.stampCategoryModelList = in.createTypedArrayList(StampCategoryModel.CREATOR);
        this.stampActivityModelList = in.createTypedArrayList(ActivityModel.CREATOR);
        this.isPublic = in.readInt();
        this.type = in.readInt();
    }

    /**
     * Required under this exact name so Android can rebuild a group, and through it all of its
     * nested objects and lists, from a parcel.
     */
    public static final Parcelable.Creator<StampGroupModel> CREATOR = new Parcelable.Creator<StampGroupModel>() {
        @Override
        public StampGroupModel createFromParcel(Parcel source) {
            return new StampGroupModel(source);
        }

        @Override
        public StampGroupModel[] newArray(int size) {
            return new StampGroupModel[size];
        }
    };
}
