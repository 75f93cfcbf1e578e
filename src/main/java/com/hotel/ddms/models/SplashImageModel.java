/*
 * Describes one splash-screen advertisement: how long it shows, whether it can be skipped, whether
 * it asks for an immediate refresh, and whether tapping it redirects. It also holds the image and
 * link URLs, plus a type id with the id and title of the target. In the Parcelable layout, typeId
 * comes after the two URL strings rather than in its declaration position. The Parcel constructor
 * reads the same layout, so any reordering must be done in both places.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Splash广告连接的Bean类
 */

public class SplashImageModel implements Parcelable {
    /**
     * duration : 3
     * isCanSkip : true
     * isInstantrefresh : true
     * isRedirect : true
     * typeId : 1-商品 2-酒店 3-专题  (点击图片跳转的id)
     * extraId ： 酒店或者商品的ID
     * extraTitle：酒店或者商品的名称
     */

    private int duration; //图片展示的时间
    private boolean isCanSkip; //是否可以跳过该图片
    private boolean isInstantrefresh;  //是否指示立即刷新广告
    private boolean isRedirect; //是否进行跳转操作
    private String itemimg; //图片的URL
    private String link; //跳转的URL下，或者是跳转的连接地址
    /**
     * Any int is accepted here. The setter and the parcel code do not limit it to the values
     * listed in the class comment.
     */
    private int typeId; //图片的类型
    private String extraId; //对应ID类型的跳转id
    private String extraTitle;//对应ID类型的标题

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getExtraId() {
        return extraId;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public String getExtraTitle() {
        return extraTitle;
    }

    public void setExtraTitle(String extraTitle) {
        this.extraTitle = extraTitle;
    }

    public boolean isCanSkip() {
        return isCanSkip;
    }

    public void setCanSkip(boolean canSkip) {
        isCanSkip = canSkip;
    }

    public boolean isInstantrefresh() {
        return isInstantrefresh;
    }

    public void setInstantrefresh(boolean instantrefresh) {
        isInstantrefresh = instantrefresh;
    }

    public boolean isRedirect() {
        return isRedirect;
    }

    public void setRedirect(boolean redirect) {
        isRedirect = redirect;
    }

    public String getItemimg() {
        return itemimg;
    }

    public void setItemimg(String itemimg) {
        this.itemimg = itemimg;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public SplashImageModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.duration);
        // Each boolean takes one byte, 1 or 0. For example, a skippable, non-refreshing,
        // redirecting ad writes the bytes 1, 0, 1 right after the duration int.
        dest.writeByte(this.isCanSkip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isInstantrefresh ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRedirect ? (byte) 1 : (byte) 0);
        dest.writeString(this.itemimg);
        dest.writeString(this.link);
        // Written after itemimg and link, and read back at that same point.
        dest.writeInt(this.typeId);
        dest.writeString(this.extraId);
        dest.writeString(this.extraTitle);
    }

    protected SplashImageModel(Parcel in) {
        this.duration = in.readInt();
        this.isCanSkip = in.readByte() != 0;
        this.isInstantrefresh = in.readByte() != 0;
        this.isRedirect = in.readByte() != 0;
        this.itemimg = in.readString();
        this.link = in.readString();
        // Mirrors the write order above. Moving this read before itemimg would read string data as
        // the type id.
        this.typeId=in.readInt();
        this.extraId=in.readString();
        this.extraTitle=in.readString();
    }

    /**
     * The framework rebuilds instances through this field by its name, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<SplashImageModel> CREATOR = new Creator<SplashImageModel>() {
        @Override
        public SplashImageModel createFromParcel(Parcel source) {
            return new SplashImageModel(source);
        }

        @Override
        public SplashImageModel[] newArray(int size) {
            return new SplashImageModel[size];
        }
    };
}
