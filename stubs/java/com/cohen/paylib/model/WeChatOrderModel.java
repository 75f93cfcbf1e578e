package com.cohen.paylib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the pay library's WeChat order (not served): the fields of a WeChat app-pay
 * request as the server's pay parameters give them. Subclasses add their own fields after these
 * in the Parcel.
 */
public class WeChatOrderModel implements Parcelable {

    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public WeChatOrderModel() {
    }

    protected WeChatOrderModel(Parcel in) {
        this.appid = in.readString();
        this.partnerid = in.readString();
        this.prepayid = in.readString();
        this.packageValue = in.readString();
        this.noncestr = in.readString();
        this.timestamp = in.readString();
        this.sign = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appid);
        dest.writeString(this.partnerid);
        dest.writeString(this.prepayid);
        dest.writeString(this.packageValue);
        dest.writeString(this.noncestr);
        dest.writeString(this.timestamp);
        dest.writeString(this.sign);
    }

    public static final Creator<WeChatOrderModel> CREATOR = new Creator<WeChatOrderModel>() {
        @Override
        public WeChatOrderModel createFromParcel(Parcel source) {
            return new WeChatOrderModel(source);
        }

        @Override
        public WeChatOrderModel[] newArray(int size) {
            return new WeChatOrderModel[size];
        }
    };
}
