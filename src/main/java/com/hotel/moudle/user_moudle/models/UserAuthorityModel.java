/*
 * Parcelable set of user permission values: isMaster and isHotel as booleans, plus isBd kept as a
 * String. Each boolean is written as one byte, 1 or 0.
 */
package com.hotel.moudle.user_moudle.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类目：返回用户权限
 */

public class UserAuthorityModel implements Parcelable {

    //总负责人
    private boolean isMaster;
    //是否有酒店管理权限
    private boolean isHotel;

    public String getIsBd() {
        return isBd;
    }

    public void setIsBd(String isBd) {
        this.isBd = isBd;
    }

    //是否是Bd
    private String isBd;

    public boolean isMaster() {
        return isMaster;
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public void setHotel(boolean hotel) {
        isHotel = hotel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte order here, isMaster, isHotel, then the isBd string, must match the Parcel
        // constructor.
        dest.writeByte(this.isMaster ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHotel ? (byte) 1 : (byte) 0);
        dest.writeString(this.isBd);
    }

    public UserAuthorityModel() {
    }

    protected UserAuthorityModel(Parcel in) {
        // Any nonzero byte reads back as true, so the 1/0 encoding round-trips the booleans.
        this.isMaster = in.readByte() != 0;
        this.isHotel = in.readByte() != 0;
        this.isBd = in.readString();
    }

    public static final Creator<UserAuthorityModel> CREATOR = new Creator<UserAuthorityModel>() {
        @Override
        public UserAuthorityModel createFromParcel(Parcel source) {
            return new UserAuthorityModel(source);
        }

        @Override
        public UserAuthorityModel[] newArray(int size) {
            return new UserAuthorityModel[size];
        }
    };
}
