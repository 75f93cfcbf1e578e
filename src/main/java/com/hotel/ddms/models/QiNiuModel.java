/*
 * Carries a single upload token string between Android components as a Parcelable. writeToParcel
 * writes just that string, and the Parcel constructor, called through CREATOR, reads it back, so
 * any added field must join both at the same position.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

//七牛返回
public class QiNiuModel implements Parcelable {
        /**
         * A null token round-trips as null.
         */
        private String upload_token;

        public String getUpload_token() {
            return upload_token;
        }

        public void setUpload_token(String upload_token) {
            this.upload_token = upload_token;
        }

    public QiNiuModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.upload_token);
    }

    protected QiNiuModel(Parcel in) {
        this.upload_token = in.readString();
    }

    public static final Parcelable.Creator<QiNiuModel> CREATOR = new Parcelable.Creator<QiNiuModel>() {
        @Override
        public QiNiuModel createFromParcel(Parcel source) {
            return new QiNiuModel(source);
        }

        @Override
        public QiNiuModel[] newArray(int size) {
            return new QiNiuModel[size];
        }
    };
}
