/*
 * Holds one photo gallery record so it can be passed between Android components as a Parcel. The
 * record has a local id, cover image paths, location and publish strings, counters, three flags,
 * an owner and nested group, activity, block and category lists. Plain accessors set and read the
 * fields. writeToParcel and the protected Parcel constructor must visit the fields in exactly the
 * same order, because a Parcel stores values by position, not by name. CREATOR is how the
 * framework reaches that constructor. Nested models travel through their own CREATOR objects or
 * class loaders, so each of those types must itself be Parcelable.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StampModel implements Parcelable {

    private String localStampId;
    /**
     * After a Parcel round trip this is the ArrayList built by StampGroupModel.CREATOR, whatever
     * List type was set before; a null list comes back as null.
     */
    private List<StampGroupModel> stampGroupModelList;

    private String sdCardPath;
    private CouponInfoModel couponInfo;

    /**
     * Latitude and longitude are kept and parcelled as strings, so this class does no parsing or
     * rounding of coordinates; callers must convert them.
     */
    private String photoGalleryLat;
    private String photoGalleryLng;
    private String photoGalleryCoverImagePath;
    private String photoGalleryCoverImagePathFull;

    private String photoGalleryId;
    private String photoGalleryLink;
    private String photoGalleryName;
    private String photoGalleryPublishAddress;
    private String photoGalleryPublishTime;
    private String photoGalleryNameCards;
    /**
     * The public flag is a String rather than a boolean, so it goes through writeString and keeps
     * null, unlike isTop, isParticipate and isAutoShowShare.
     */
    private String photoGalleryIsPublic;

    private String photoGalleryShapeInfos;
    private String photoGalleryProductInfos;
    private String photoGalleryTemplateId;

    /**
     * Declared as ArrayList, unlike the other lists, which matches what createTypedArrayList
     * returns in the Parcel constructor.
     */
    private ArrayList<ActivityModel> activityDtoList;
    /**
     * These three booleans default to false and are the only fields sent as single bytes.
     */
    private boolean isTop;
    private boolean isParticipate;
    /**
     * Read and like counts are Strings, so any arithmetic on them must parse them first and handle
     * null.
     */
    private String photoGalleryReadCount;

    private String photoGalleryLikeCount;
    private String photoGalleryStatus;
    private UserModel userInfo;
    private String userId;
    private boolean isAutoShowShare;

    /**
     * Block and category lists are the last two values in the Parcel, written and read with their
     * element types' CREATOR objects.
     */
    private List<StampBlockModel> photoGalleryBlockList;
    private List<StampCategoryModel> photoGalleryCategoryList;

    public String getPhotoGalleryNameCards() {
        return photoGalleryNameCards;
    }

    public void setPhotoGalleryNameCards(String photoGalleryNameCards) {
        this.photoGalleryNameCards = photoGalleryNameCards;
    }

    public String getPhotoGalleryIsPublic() {
        return photoGalleryIsPublic;
    }

    public void setPhotoGalleryIsPublic(String photoGalleryIsPublic) {
        this.photoGalleryIsPublic = photoGalleryIsPublic;
    }

    /**
     * Returns the stored reference, not a copy, so a caller that changes the list changes this
     * model too.
     */
    public ArrayList<ActivityModel> getActivityDtoList() {
        return activityDtoList;
    }

    public void setActivityDtoList(ArrayList<ActivityModel> activityDtoList) {
        this.activityDtoList = activityDtoList;
    }

    public boolean isParticipate() {
        return isParticipate;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public void setParticipate(boolean participate) {
        isParticipate = participate;
    }

    public String getPhotoGalleryReadCount() {
        return photoGalleryReadCount;
    }

    public void setPhotoGalleryReadCount(String photoGalleryReadCount) {
        this.photoGalleryReadCount = photoGalleryReadCount;
    }

    public String getPhotoGalleryLikeCount() {
        return photoGalleryLikeCount;
    }

    public void setPhotoGalleryLikeCount(String photoGalleryLikeCount) {
        this.photoGalleryLikeCount = photoGalleryLikeCount;
    }

    public List<StampBlockModel> getPhotoGalleryBlockList() {
        return photoGalleryBlockList;
    }

    public void setPhotoGalleryBlockList(List<StampBlockModel> photoGalleryBlockModelList) {
        this.photoGalleryBlockList = photoGalleryBlockModelList;
    }

    public boolean isAutoShowShare() {
        return isAutoShowShare;
    }

    public CouponInfoModel getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(CouponInfoModel couponInfo) {
        this.couponInfo = couponInfo;
    }

    public void setAutoShowShare(boolean autoShowShare) {
        isAutoShowShare = autoShowShare;
    }

    public UserModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserModel userInfo) {
        this.userInfo = userInfo;
    }

    public List<StampCategoryModel> getPhotoGalleryCategoryList() {
        return photoGalleryCategoryList;
    }

    public void setPhotoGalleryCategoryList(List<StampCategoryModel> photoGalleryCategoryList) {
        this.photoGalleryCategoryList = photoGalleryCategoryList;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocalStampId() {
        return localStampId;
    }

    public void setLocalStampId(String localStampId) {
        this.localStampId = localStampId;
    }

    public List<StampGroupModel> getStampGroupModelList() {
        return stampGroupModelList;
    }

    public void setStampGroupModelList(List<StampGroupModel> stampGroupModelList) {
        this.stampGroupModelList = stampGroupModelList;
    }

    public String getPhotoGalleryShapeInfos() {
        return photoGalleryShapeInfos;
    }

    public void setPhotoGalleryShapeInfos(String photoGalleryShapeInfos) {
        this.photoGalleryShapeInfos = photoGalleryShapeInfos;
    }

    public String getPhotoGalleryProductInfos() {
        return photoGalleryProductInfos;
    }

    public void setPhotoGalleryProductInfos(String photoGalleryProductInfos) {
        this.photoGalleryProductInfos = photoGalleryProductInfos;
    }

    public String getPhotoGalleryTemplateId() {
        return photoGalleryTemplateId;
    }

    public void setPhotoGalleryTemplateId(String photoGalleryTemplateId) {
        this.photoGalleryTemplateId = photoGalleryTemplateId;
    }

    public String getSdCardPath() {
        return sdCardPath;
    }

    public void setSdCardPath(String sdCardPath) {
        this.sdCardPath = sdCardPath;
    }

    public String getPhotoGalleryLat() {
        return photoGalleryLat;
    }

    public void setPhotoGalleryLat(String photoGalleryLat) {
        this.photoGalleryLat = photoGalleryLat;
    }

    public String getPhotoGalleryLng() {
        return photoGalleryLng;
    }

    public void setPhotoGalleryLng(String photoGalleryLng) {
        this.photoGalleryLng = photoGalleryLng;
    }

    public String getPhotoGalleryCoverImagePath() {
        return photoGalleryCoverImagePath;
    }

    public void setPhotoGalleryCoverImagePath(String photoGalleryCoverImagePath) {
        this.photoGalleryCoverImagePath = photoGalleryCoverImagePath;
    }

    public String getPhotoGalleryCoverImagePathFull() {
        return photoGalleryCoverImagePathFull;
    }

    public void setPhotoGalleryCoverImagePathFull(String photoGalleryCoverImagePathFull) {
        this.photoGalleryCoverImagePathFull = photoGalleryCoverImagePathFull;
    }

    public String getPhotoGalleryId() {
        return photoGalleryId;
    }

    public void setPhotoGalleryId(String photoGalleryId) {
        this.photoGalleryId = photoGalleryId;
    }

    public String getPhotoGalleryLink() {
        return photoGalleryLink;
    }

    public void setPhotoGalleryLink(String photoGalleryLink) {
        this.photoGalleryLink = photoGalleryLink;
    }

    public String getPhotoGalleryName() {
        return photoGalleryName;
    }

    public void setPhotoGalleryName(String photoGalleryName) {
        this.photoGalleryName = photoGalleryName;
    }

    public String getPhotoGalleryPublishAddress() {
        return photoGalleryPublishAddress;
    }

    public void setPhotoGalleryPublishAddress(String photoGalleryPublishAddress) {
        this.photoGalleryPublishAddress = photoGalleryPublishAddress;
    }

    public String getPhotoGalleryPublishTime() {
        return photoGalleryPublishTime;
    }

    public void setPhotoGalleryPublishTime(String photoGalleryPublishTime) {
        this.photoGalleryPublishTime = photoGalleryPublishTime;
    }

    public String getPhotoGalleryStatus() {
        return photoGalleryStatus;
    }

    public void setPhotoGalleryStatus(String photoGalleryStatus) {
        this.photoGalleryStatus = photoGalleryStatus;
    }

    /**
     * Leaves every reference field null and every boolean false; writeToParcel accepts that state,
     * since each write call used there handles null.
     */
    public StampModel() {

    }

    /**
     * Zero means the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be written here and read in the Parcel constructor at the same position.
     * For example, inserting a string after sdCardPath here but not there would make couponInfo's
     * read consume the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.localStampId);
        // writeTypedList writes a -1 length for a null list, which createTypedArrayList reads back
        // as null rather than as an empty list.
        dest.writeTypedList(this.stampGroupModelList);
        dest.writeString(this.sdCardPath);
        // writeParcelable writes the class name before the object's own data; a null object writes
        // a null name, so readParcelable returns null.
        dest.writeParcelable(this.couponInfo, flags);
        dest.writeString(this.photoGalleryLat);
        dest.writeString(this.photoGalleryLng);
        dest.writeString(this.photoGalleryCoverImagePath);
        dest.writeString(this.photoGalleryCoverImagePathFull);
        dest.writeString(this.photoGalleryId);
        dest.writeString(this.photoGalleryLink);
        dest.writeString(this.photoGalleryName);
        dest.writeString(this.photoGalleryPublishAddress);
        dest.writeString(this.photoGalleryPublishTime);
        dest.writeString(this.photoGalleryNameCards);
        dest.writeString(this.photoGalleryIsPublic);
        dest.writeString(this.photoGalleryShapeInfos);
        dest.writeString(this.photoGalleryProductInfos);
        dest.writeString(this.photoGalleryTemplateId);
        dest.writeTypedList(this.activityDtoList);
        // Each boolean becomes byte 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isTop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isParticipate ? (byte) 1 : (byte) 0);
        dest.writeString(this.photoGalleryReadCount);
        dest.writeString(this.photoGalleryLikeCount);
        dest.writeString(this.photoGalleryStatus);
        dest.writeParcelable(this.userInfo, flags);
        dest.writeString(this.userId);
        dest.writeByte(this.isAutoShowShare ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.photoGalleryBlockList);
        dest.writeTypedList(this.photoGalleryCategoryList);
    }

    /**
     * Reads in the order writeToParcel wrote. Swapping two string reads, such as latitude and
     * longitude, would silently exchange their values, because both are plain strings.
     */
    protected StampModel(Parcel in) {
        this.localStampId = in.readString();
        this.stampGroupModelList = in.createTypedArrayList(StampGroupModel.CREATOR);
        this.sdCardPath = in.readString();
        // The CouponInfoModel class loader resolves the class name that writeParcelable stored;
        // UserModel below is read the same way.
        this.couponInfo = in.readParcelable(CouponInfoModel.class.getClassLoader());
        this.photoGalleryLat = in.readString();
        this.photoGalleryLng = in.readString();
        this.photoGalleryCoverImagePath = in.readString();
        this.photoGalleryCoverImagePathFull = in.readString();
        this.photoGalleryId = in.readString();
        this.photoGalleryLink = in.readString();
        this.photoGalleryName = in.readString();
        this.photoGalleryPublishAddress = in.readString();
        this.photoGalleryPublishTime = in.readString();
        this.photoGalleryNameCards = in.readString();
        this.photoGalleryIsPublic = in.readString();
        this.photoGalleryShapeInfos = in.readString();
        this.photoGalleryProductInfos = in.readString();
        this.photoGalleryTemplateId = in.readString();
        this.activityDtoList = in.createTypedArrayList(ActivityModel.CREATOR);
        this.isTop = in.readByte() != 0;
        this.isParticipate = in.readByte() != 0;
        this.photoGalleryReadCount = in.readString();
        this.photoGalleryLikeCount = in.readString();
        this.photoGalleryStatus = in.readString();
        this.userInfo = in.readParcelable(UserModel.class.getClassLoader());
        this.userId = in.readString();
        this.isAutoShowShare = in.readByte() != 0;
        this.photoGalleryBlockList = in.createTypedArrayList(StampBlockModel.CREATOR);
        this.photoGalleryCategoryList = in.createTypedArrayList(StampCategoryModel.CREATOR);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild the object.
     * newArray lets the framework allocate typed arrays when unparcelling arrays of this model.
     */
    public static final Creator<StampModel> CREATOR = new Creator<StampModel>() {
        @Override
        public StampModel createFromParcel(Parcel source) {
            return new StampModel(source);
        }

        @Override
        public StampModel[] newArray(int size) {
            return new StampModel[size];
        }
    };
}
