/*
 * Parcelable holder for a login result: a phone number, a bind flag kept as a String, an int
 * accessToken and a list of nested Integral entries. Each Integral holds a source and an amount as
 * strings. Parcel reads values back by position, so writeToParcel and the Parcel constructor must
 * keep the same order: accessToken, isBindMobilePhone, mobilePhone, integral. A new field must go
 * in the same position in both.
 */
package com.hotel.moudle.user_moudle.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 类目：登录model
 */

public class LoginModel implements Parcelable {
    //手机号
    private String mobilePhone;
    //是否绑定了手机号
    private String isBindMobilePhone;
    //accessToken
    private int accessToken;
    /**
     * The list may be null; writeTypedList writes a null marker and createTypedArrayList returns
     * null for it, so null survives a round trip.
     */
    private ArrayList<Integral> integral;

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getIsBindMobilePhone() {
        return isBindMobilePhone;
    }

    public void setIsBindMobilePhone(String isBindMobilePhone) {
        this.isBindMobilePhone = isBindMobilePhone;
    }

    public int getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(int accessToken) {
        this.accessToken = accessToken;
    }

    public ArrayList<Integral> getIntegral() {
        return integral;
    }

    public void setIntegral(ArrayList<Integral> integral) {
        this.integral = integral;
    }

    public LoginModel() {
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.accessToken);
        dest.writeString(this.isBindMobilePhone);
        dest.writeString(this.mobilePhone);
        dest.writeTypedList(this.integral);
    }

    /**
     * Reads in exactly the order writeToParcel writes; the list is rebuilt through
     * Integral.CREATOR.
     */
    protected LoginModel(Parcel in) {
        this.accessToken = in.readInt();
        this.isBindMobilePhone = in.readString();
        this.mobilePhone = in.readString();
        this.integral = in.createTypedArrayList(Integral.CREATOR);
    }

    /**
     * Android finds this static CREATOR to rebuild instances from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
        @Override
        public LoginModel createFromParcel(Parcel source) {
            return new LoginModel(source);
        }

        @Override
        public LoginModel[] newArray(int size) {
            return new LoginModel[size];
        }
    };

    /**
     * One entry of the integral list. Its two strings are written and read in the same order,
     * source first and then amount.
     */
    static class Integral implements Parcelable {
        //积分来源
        private String integralSources;
        //积分额度
        private String integrals;

        public String getIntegralSources() {
            return integralSources;
        }

        public void setIntegralSources(String integralSources) {
            this.integralSources = integralSources;
        }

        public String getIntegrals() {
            return integrals;
        }

        public void setIntegrals(String integrals) {
            this.integrals = integrals;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.integralSources);
            dest.writeString(this.integrals);
        }

        public Integral() {
        }

        protected Integral(Parcel in) {
            this.integralSources = in.readString();
            this.integrals = in.readString();
        }

        public static final Creator<Integral> CREATOR = new Creator<Integral>() {
            @Override
            public Integral createFromParcel(Parcel source) {
                return new Integral(source);
            }

            @Override
            public Integral[] newArray(int size) {
                return new Integral[size];
            }
        };
    }
}
