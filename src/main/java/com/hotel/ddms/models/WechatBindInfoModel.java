/*
 * A plain holder for one nullable string, the WeChat app id, which Android can pass between
 * components as a Parcel.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WechatBindInfoModel implements Parcelable {
    private String wechatAppId;

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public WechatBindInfoModel() {

    }


    /**
     * Reads the field back in the same position writeToParcel wrote it. Any new field must be
     * written and read in the same order in both places.
     */
    protected WechatBindInfoModel(Parcel in) {
        wechatAppId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wechatAppId);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<WechatBindInfoModel> CREATOR = new Creator<WechatBindInfoModel>() {
        @Override
        public WechatBindInfoModel createFromParcel(Parcel in) {
            return new WechatBindInfoModel(in);
        }

        @Override
        public WechatBindInfoModel[] newArray(int size) {
            return new WechatBindInfoModel[size];
        }
    };
}
