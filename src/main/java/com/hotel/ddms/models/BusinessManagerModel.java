/*
 * Mutable bean bundling gallery, template, user profile and tag-group data, with Parcel support so
 * it can be passed between Android components. Its only logic is in writeToParcel and the
 * parceling constructor, which handle all 26 fields in one fixed sequence that mixes strings,
 * ints, a typed list of StampGroupModel, a single nested StampGroupModel and two trailing boolean
 * bytes. The reader has no field tags, so a field added, removed or moved on one side must be
 * mirrored on the other, or every later value shifts. Several fields have similar names (websit
 * and website, apgPhotogalleryid, photoGalleryId and photogalleryid), but each is stored and
 * parceled on its own.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * @Title: BusinessManagerModel.java
 * @Package com.hotel.ddms.models
 * @Description: 商务通模型
 */
public class BusinessManagerModel implements Parcelable {
    /**
     * Parceled as the very last byte, right after selected.
     */
    private boolean showShare;

    /**
     * Parceled as a byte just before showShare; when read back, a nonzero byte becomes true.
     */
    private boolean selected;
    private String apgCoverimagepath;
    private String apgCoverimagepathFull;
    private String apgCreatetime;// 创建时间
    private int apgPhotogalleryid;// photogallery
    private String apgPublishaddress;// 绑定发布地址
    private String apgPhotogalleryname;
    private int apgtTemplateid;// 模板id
    private String apgtTemplatepath;// 模板路径
    private String apgtTemplatetitle;// 模板名称
    /**
     * Parceled as the int right after apgtTemplatetitle.
     */
    private int ausUserId;
    private String websit;// 网址
    private String nickname;
    private String gender;
    private String profilePhoto;
    private String locaStampId;
    /**
     * 标签组
     */
    private List<StampGroupModel> stampGroupModelList;
    /**
     * 标签组（标签分组）
     */
    private StampGroupModel stampGroupModel;
    private String sdCardPath;
    private String photoGalleryName;
    private String website;
    private String coverImagePath;
    /**
     * userId, photoGalleryId and photogalleryid are the last three ints written, in this order,
     * just before the two boolean bytes.
     */
    private int userId;
    private int photoGalleryId;
    /**
     * Differs from photoGalleryId only in letter case; the two have separate accessors and
     * separate parcel slots, so setting one never updates the other.
     */
    private int photogalleryid;

    /**
     * A model built this way has ints at 0, booleans false and every reference null until setters
     * run.
     */
    public BusinessManagerModel() {
    }

    /**
     * Reads the all-lowercase field, not photoGalleryId.
     */
    public int getPhotogalleryid() {
        return photogalleryid;
    }

    public void setPhotogalleryid(int photogalleryid) {
        this.photogalleryid = photogalleryid;
    }

    public String getLocaStampId() {
        return locaStampId;
    }

    public void setLocaStampId(String locaStampId) {
        this.locaStampId = locaStampId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getPhotoGalleryName() {
        return photoGalleryName;
    }

    public void setPhotoGalleryName(String photoGalleryName) {
        this.photoGalleryName = photoGalleryName;
    }

    /**
     * Returns website, which is independent of websit; website is parceled near the end, while
     * websit comes right after ausUserId.
     */
    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Reads the camel-case gallery id; the lowercase variant has its own getter.
     */
    public int getPhotoGalleryId() {
        return photoGalleryId;
    }

    public void setPhotoGalleryId(int photoGalleryId) {
        this.photoGalleryId = photoGalleryId;
    }

    public String getSdCardPath() {
        return sdCardPath;
    }

    public void setSdCardPath(String sdCardPath) {
        this.sdCardPath = sdCardPath;
    }

    public StampGroupModel getStampGroupModel() {
        return stampGroupModel;
    }

    public void setStampGroupModel(StampGroupModel stampGroupModel) {
        this.stampGroupModel = stampGroupModel;
    }

    public boolean isShowShare() {
        return showShare;
    }

    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getApgCoverimagepath() {
        return apgCoverimagepath;
    }

    public void setApgCoverimagepath(String apgCoverimagepath) {
        this.apgCoverimagepath = apgCoverimagepath;
    }

    public String getApgCoverimagepathFull() {
        return apgCoverimagepathFull;
    }

    public void setApgCoverimagepathFull(String apgCoverimagepathFull) {
        this.apgCoverimagepathFull = apgCoverimagepathFull;
    }

    public String getApgCreatetime() {
        return apgCreatetime;
    }

    public void setApgCreatetime(String apgCreatetime) {
        this.apgCreatetime = apgCreatetime;
    }

    public int getApgPhotogalleryid() {
        return apgPhotogalleryid;
    }

    public void setApgPhotogalleryid(int apgPhotogalleryid) {
        this.apgPhotogalleryid = apgPhotogalleryid;
    }

    public String getApgPhotogalleryname() {
        return apgPhotogalleryname;
    }

    public void setApgPhotogalleryname(String apgPhotogalleryname) {
        this.apgPhotogalleryname = apgPhotogalleryname;
    }

    public String getApgPublishaddress() {
        return apgPublishaddress;
    }

    public void setApgPublishaddress(String apgPublishaddress) {
        this.apgPublishaddress = apgPublishaddress;
    }

    public int getApgtTemplateid() {
        return apgtTemplateid;
    }

    public void setApgtTemplateid(int apgtTemplateid) {
        this.apgtTemplateid = apgtTemplateid;
    }

    public String getApgtTemplatepath() {
        return apgtTemplatepath;
    }

    public void setApgtTemplatepath(String apgtTemplatepath) {
        this.apgtTemplatepath = apgtTemplatepath;
    }

    public String getApgtTemplatetitle() {
        return apgtTemplatetitle;
    }

    public void setApgtTemplatetitle(String apgtTemplatetitle) {
        this.apgtTemplatetitle = apgtTemplatetitle;
    }

    public int getAusUserId() {
        return ausUserId;
    }

    public void setAusUserId(int ausUserId) {
        this.ausUserId = ausUserId;
    }

    /**
     * Returns websit, which is not kept in step with website.
     */
    public String getWebsit() {
        return websit;
    }

    public void setWebsit(String websit) {
        this.websit = websit;
    }

    /**
     * Returns the stored list reference, so a caller that changes the list also changes this
     * model.
     */
    public List<StampGroupModel> getStampGroupModelList() {
        return stampGroupModelList;
    }

    /**
     * Stores the caller's list without copying it. Any List can be written, but a parcel round
     * trip always produces an ArrayList, because reading goes through createTypedArrayList.
     */
    public void setStampGroupModelList(List<StampGroupModel> stampGroupModelList) {
        this.stampGroupModelList = stampGroupModelList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the fixed order the parceling constructor replays; flags is passed on
     * to the nested StampGroupModel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apgCoverimagepath);
        dest.writeString(this.apgCoverimagepathFull);
        dest.writeString(this.apgCreatetime);
        dest.writeInt(this.apgPhotogalleryid);
        dest.writeString(this.apgPhotogalleryname);
        dest.writeString(this.apgPublishaddress);
        dest.writeInt(this.apgtTemplateid);
        dest.writeString(this.apgtTemplatepath);
        dest.writeString(this.apgtTemplatetitle);
        dest.writeInt(this.ausUserId);
        dest.writeString(this.websit);
        dest.writeString(this.locaStampId);
        // writeTypedList writes only element contents, so the reader must supply
        // StampGroupModel.CREATOR. A null list writes a marker that reads back as null.
        dest.writeTypedList(this.stampGroupModelList);
        // writeParcelable also records the class name, so the reader resolves the type with a
        // class loader instead of a CREATOR.
        dest.writeParcelable(this.stampGroupModel, flags);
        dest.writeString(this.sdCardPath);
        dest.writeString(this.nickname);
        dest.writeString(this.profilePhoto);
        dest.writeString(this.photoGalleryName);
        dest.writeString(this.website);
        dest.writeString(this.gender);
        dest.writeString(this.coverImagePath);
        dest.writeInt(this.userId);
        dest.writeInt(this.photoGalleryId);
        dest.writeInt(this.photogalleryid);
        // The two booleans close the stream as bytes, 1 or 0, with selected first and showShare
        // second.
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        dest.writeByte(showShare ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds an instance by reading in writeToParcel's order. For example, if a new string were
     * written after websit but not read here, locaStampId would receive it and every later read
     * would be off by one.
     */
    protected BusinessManagerModel(Parcel in) {
        this.apgCoverimagepath = in.readString();
        this.apgCoverimagepathFull = in.readString();
        this.apgCreatetime = in.readString();
        this.apgPhotogalleryid = in.readInt();
        this.apgPhotogalleryname = in.readString();
        this.apgPublishaddress = in.readString();
        this.apgtTemplateid = in.readInt();
        this.apgtTemplatepath = in.readString();
        this.apgtTemplatetitle = in.readString();
        this.ausUserId = in.readInt();
        this.websit = in.readString();
        this.locaStampId = in.readString();
        this.stampGroupModelList = in.createTypedArrayList(StampGroupModel.CREATOR);
        // Uses StampGroupModel's class loader to resolve the class name stored by writeParcelable.
        this.stampGroupModel = in.readParcelable(StampGroupModel.class.getClassLoader());
        this.sdCardPath = in.readString();
        this.nickname = in.readString();
        this.profilePhoto = in.readString();
        this.photoGalleryName = in.readString();
        this.website = in.readString();
        this.gender = in.readString();
        this.coverImagePath = in.readString();
        this.userId = in.readInt();
        this.photoGalleryId = in.readInt();
        this.photogalleryid = in.readInt();
        // Any nonzero byte is taken as true.
        this.selected = in.readByte() != 0;
        this.showShare = in.readByte() != 0;
    }

    /**
     * Static creator that Android uses to rebuild single instances and typed arrays of this model,
     * for example when it sits inside another model's typed list.
     */
    public static final Creator<BusinessManagerModel> CREATOR = new Creator<BusinessManagerModel>() {
        @Override
        public BusinessManagerModel createFromParcel(Parcel source) {
            return new BusinessManagerModel(source);
        }

        @Override
        public BusinessManagerModel[] newArray(int size) {
            return new BusinessManagerModel[size];
        }
    };
}
