/*
 * Gathers what a share action needs into one Parcelable object: an image resource id, a share
 * type, a name and title, per-channel message texts for WeChat moments, WeChat friends, Sina Weibo
 * and Facebook, several image and page URLs, and activity and participant ids. Callers fill it
 * through setters and send it in a Parcel, and the receiving side rebuilds it through CREATOR.
 * writeToParcel writes the two ints first and then sixteen strings. The protected Parcel
 * constructor reads them back in that same sequence. toString prints all eighteen fields.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareModel implements Parcelable {
    /**
     * Parcelled as a plain int, so the id only has meaning inside the app that assigned it.
     */
    private int resourceId; //分享的图片
    /**
     * Left at 0 until setType is called, and 0 is then what gets parcelled and printed.
     */
    private int type ; //分享的类型 1=手机信息  2=酒店信息
    private String name;//名字
    private String shareTitle;//分享标题
    private String shareImageUrl;//分享连接地址
    private String appDownloadLink;//应用的下载地址
    private String shareH5Page;//分享的H5专题页面
    private String momentsContent;//分享的朋友圈
    private String wechatFriendContent;//分享到微信好友的消息
    private String microBlogSinaContent;//微博的内容
    private String facebookContent;//facebook的内容
    private String watermarkImageUrl;//水印图片的地址
    private String weiboShareImg;//微博的分享的图片

    private String facebookShareImg;//facebook的分享的图片

    private String activityId;//活动id

    private String participantId;//参与人id

    private String shareImg;//分享图片url

    private String shareDes;//分享描述

    public String getWeiboShareImg() {
        return weiboShareImg;
    }

    public void setWeiboShareImg(String weiboShareImg) {
        this.weiboShareImg = weiboShareImg;
    }

    public String getFacebookShareImg() {
        return facebookShareImg;
    }

    public void setFacebookShareImg(String facebookShareImg) {
        this.facebookShareImg = facebookShareImg;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getAppDownloadLink() {
        return appDownloadLink;
    }

    public void setAppDownloadLink(String appDownloadLink) {
        this.appDownloadLink = appDownloadLink;
    }

    public String getShareH5Page() {
        return shareH5Page;
    }

    public void setShareH5Page(String shareH5Page) {
        this.shareH5Page = shareH5Page;
    }

    public String getMomentsContent() {
        return momentsContent;
    }

    public void setMomentsContent(String momentsContent) {
        this.momentsContent = momentsContent;
    }

    public String getWechatFriendContent() {
        return wechatFriendContent;
    }

    public void setWechatFriendContent(String wechatFriendContent) {
        this.wechatFriendContent = wechatFriendContent;
    }

    public String getMicroBlogSinaContent() {
        return microBlogSinaContent;
    }

    public void setMicroBlogSinaContent(String microBlogSinaContent) {
        this.microBlogSinaContent = microBlogSinaContent;
    }

    public String getFacebookContent() {
        return facebookContent;
    }

    public void setFacebookContent(String facebookContent) {
        this.facebookContent = facebookContent;
    }

    public String getWatermarkImageUrl() {
        return watermarkImageUrl;
    }

    public void setWatermarkImageUrl(String watermarkImageUrl) {
        this.watermarkImageUrl = watermarkImageUrl;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getShareDes() {
        return shareDes;
    }

    public void setShareDes(String shareDes) {
        this.shareDes = shareDes;
    }

    /**
     * Empty constructor for building the model through setters. Unset strings stay null and unset
     * ints stay 0, and those defaults are parcelled as they are.
     */
    public ShareModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. A field added here must be read at the
        // same point in the Parcel constructor, or every later field shifts by one.
        dest.writeInt(this.resourceId);
        dest.writeInt(this.type);
        // Strings may be null. writeString marks null separately and readString returns null for
        // it, so unset fields survive the round trip.
        dest.writeString(this.name);
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareImageUrl);
        dest.writeString(this.appDownloadLink);
        dest.writeString(this.shareH5Page);
        dest.writeString(this.momentsContent);
        dest.writeString(this.wechatFriendContent);
        dest.writeString(this.microBlogSinaContent);
        dest.writeString(this.facebookContent);
        dest.writeString(this.watermarkImageUrl);
        // Written in field-declaration order even though their getters come first in the class.
        // The reader follows this write order, not the getter order.
        dest.writeString(this.weiboShareImg);
        dest.writeString(this.facebookShareImg);
        dest.writeString(this.activityId);
        dest.writeString(this.participantId);
        dest.writeString(this.shareImg);
        dest.writeString(this.shareDes);
    }

    protected ShareModel(Parcel in) {
        // Each read takes the next value of the matching type. A string read where an int was
        // written would misalign everything after it.
        this.resourceId = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.shareTitle = in.readString();
        this.shareImageUrl = in.readString();
        this.appDownloadLink = in.readString();
        this.shareH5Page = in.readString();
        this.momentsContent = in.readString();
        this.wechatFriendContent = in.readString();
        this.microBlogSinaContent = in.readString();
        this.facebookContent = in.readString();
        this.watermarkImageUrl = in.readString();
        this.weiboShareImg = in.readString();
        this.facebookShareImg = in.readString();
        this.activityId = in.readString();
        this.participantId = in.readString();
        this.shareImg = in.readString();
        this.shareDes = in.readString();
    }

    /**
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<ShareModel> CREATOR = new Creator<ShareModel>() {
        @Override
        public ShareModel createFromParcel(Parcel source) {
            return new ShareModel(source);
        }

        @Override
        public ShareModel[] newArray(int size) {
            // Only allocates an array of the requested size; every slot starts as null.
            return new ShareModel[size];
        }
    };

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the two ints print bare. For example, a
        // model with type 2 and no name starts "ShareModel{resourceId=0, type=2, name='null',
        // ...".
        return "ShareModel{" +
                "resourceId=" + resourceId +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareImageUrl='" + shareImageUrl + '\'' +
                ", appDownloadLink='" + appDownloadLink + '\'' +
                ", shareH5Page='" + shareH5Page + '\'' +
                ", momentsContent='" + momentsContent + '\'' +
                ", wechatFriendContent='" + wechatFriendContent + '\'' +
                ", microBlogSinaContent='" + microBlogSinaContent + '\'' +
                ", facebookContent='" + facebookContent + '\'' +
                ", watermarkImageUrl='" + watermarkImageUrl + '\'' +
                ", weiboShareImg='" + weiboShareImg + '\'' +
                ", facebookShareImg='" + facebookShareImg + '\'' +
                ", activityId='" + activityId + '\'' +
                ", participantId='" + participantId + '\'' +
                ", shareImg='" + shareImg + '\'' +
                ", shareDes='" + shareDes + '\'' +
                '}';
    }

}
