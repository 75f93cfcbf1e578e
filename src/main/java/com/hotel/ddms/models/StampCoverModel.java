/*
 * Holds a stamp cover's title, template id, a local image path, two remote image URLs and a change
 * flag, and carries them through Android Parcels by writing and reading the six fields in one
 * fixed order.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @desc 邮票的封面
 */

public class StampCoverModel implements Parcelable {

    private String title; //标题

    private String templateId; //模板Id

    private String sdCardPath; //封面手动图片地址

    /**
     * A primitive flag that is false on a fresh instance; in this class only setHasChange and the
     * Parcel constructor change it.
     */
    private boolean isHasChange;

    private String realImageUrl;//手机旅程封面图地址
    private String realFullImageUrl;//手机旅程封面图大图地址


    public boolean isHasChange() {
        return isHasChange;
    }

    public void setHasChange(boolean hasChange) {
        isHasChange = hasChange;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getSdCardPath() {
        return sdCardPath;
    }

    public void setSdCardPath(String sdCardPath) {
        this.sdCardPath = sdCardPath;
    }

    public String getRealImageUrl() {
        return realImageUrl;
    }

    public void setRealImageUrl(String realImageUrl) {
        this.realImageUrl = realImageUrl;
    }

    public String getRealFullImageUrl() {
        return realFullImageUrl;
    }

    public void setRealFullImageUrl(String realFullImageUrl) {
        this.realFullImageUrl = realFullImageUrl;
    }

    public StampCoverModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five strings go first and the flag last; the Parcel constructor relies on this exact
        // order, so any new field must be added at the same position in both methods.
        dest.writeString(this.title);
        dest.writeString(this.templateId);
        dest.writeString(this.sdCardPath);
        dest.writeString(this.realImageUrl);
        dest.writeString(this.realFullImageUrl);
        dest.writeByte(this.isHasChange ? (byte) 1 : (byte) 0);
    }

    protected StampCoverModel(Parcel in) {
        this.title = in.readString();
        this.templateId = in.readString();
        this.sdCardPath = in.readString();
        this.realImageUrl = in.readString();
        this.realFullImageUrl = in.readString();
        // Reads back the byte written by writeToParcel: 1 becomes true, 0 becomes false, and any
        // other non-zero value would also become true.
        this.isHasChange = in.readByte() != 0;
    }

    /**
     * Looked up by name by the framework, including when a parent object reads this cover with
     * readParcelable, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<StampCoverModel> CREATOR = new Parcelable.Creator<StampCoverModel>() {
        @Override
        public StampCoverModel createFromParcel(Parcel source) {
            return new StampCoverModel(source);
        }

        @Override
        public StampCoverModel[] newArray(int size) {
            return new StampCoverModel[size];
        }
    };
}
