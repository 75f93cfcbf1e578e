/*
 * Pairs a user's company card and personal card with the flag that allows showing the company
 * card, and carries all three between screens as one Parcelable. Each card is written as a nested
 * Parcelable, so either card may be null and still make the trip.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's business cards: the company card and the personal card (users/namecards/details).
 */
public class CardModel implements Parcelable {
    private CardCompanyModel companyNameCardDto;
    private CardPersonalModel userNameCardDto;
    private boolean isMaster; // the user may show the company card

    public CardModel() {
    }

    public CardCompanyModel getCompanyNameCardDto() {
        return companyNameCardDto;
    }

    public void setCompanyNameCardDto(CardCompanyModel companyNameCardDto) {
        this.companyNameCardDto = companyNameCardDto;
    }

    public CardPersonalModel getUserNameCardDto() {
        return userNameCardDto;
    }

    public void setUserNameCardDto(CardPersonalModel userNameCardDto) {
        this.userNameCardDto = userNameCardDto;
    }

    public boolean isMaster() {
        return isMaster;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the nested class name before its data and writes a null marker
        // for a missing card, so readParcelable can return null for it.
        dest.writeParcelable(this.companyNameCardDto, flags);
        dest.writeParcelable(this.userNameCardDto, flags);
        // The flag comes last in both methods; moving it in only one method would misread the
        // cards.
        dest.writeByte(this.isMaster ? (byte) 1 : (byte) 0);
    }

    protected CardModel(Parcel in) {
        // The card class's own loader is passed so the nested class named in the parcel can be
        // found when it is read.
        this.companyNameCardDto = in.readParcelable(CardCompanyModel.class.getClassLoader());
        this.userNameCardDto = in.readParcelable(CardPersonalModel.class.getClassLoader());
        this.isMaster = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CardModel> CREATOR = new Parcelable.Creator<CardModel>() {
        @Override
        public CardModel createFromParcel(Parcel source) {
            return new CardModel(source);
        }

        @Override
        public CardModel[] newArray(int size) {
            return new CardModel[size];
        }
    };
}
