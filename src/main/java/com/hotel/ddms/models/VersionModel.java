/*
 * Describes the newest published app version as text fields. It is Parcelable so the download
 * service and the receiver of its broadcast can pass it in Intent extras under "VERSION_MODEL".
 * The four strings are written and read in declaration order.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The newest app version (android/version/new); the file is downloaded from versionUrl.
 */
public class VersionModel implements Parcelable {
    private String versionCode;
    private String versionAppName;
    private String versionLog; // HTML
    private String versionUrl; // where the apk is downloaded from

    public VersionModel() {
    }

    /**
     * Returns the version code as text. Compare it with the installed code only after parsing,
     * since string order ranks "10" below "9".
     */
    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionAppName() {
        return versionAppName;
    }

    public String getVersionLog() {
        return versionLog;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.versionCode);
        dest.writeString(this.versionAppName);
        dest.writeString(this.versionLog);
        dest.writeString(this.versionUrl);
    }

    /**
     * Mirrors writeToParcel's order exactly.
     */
    protected VersionModel(Parcel in) {
        this.versionCode = in.readString();
        this.versionAppName = in.readString();
        this.versionLog = in.readString();
        this.versionUrl = in.readString();
    }

    public static final Parcelable.Creator<VersionModel> CREATOR = new Parcelable.Creator<VersionModel>() {
        @Override
        public VersionModel createFromParcel(Parcel source) {
            return new VersionModel(source);
        }

        @Override
        public VersionModel[] newArray(int size) {
            return new VersionModel[size];
        }
    };
}
