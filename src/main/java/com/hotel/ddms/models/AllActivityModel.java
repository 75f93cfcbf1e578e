/*
 * Groups two ActivityModel lists, one named for finished activities and one for unfinished ones,
 * and moves them across a Parcel. writeToParcel writes the finished list and then the unfinished
 * list, and the parceling constructor reads them back in that same order. Swapping the order on
 * only one side would silently cross the two lists.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AllActivityModel implements Parcelable {
    private ArrayList<ActivityModel> alreadyOverActivityList;
    private ArrayList<ActivityModel> notOverActivityList;

    public ArrayList<ActivityModel> getAlreadyOverActivityList() {
        return alreadyOverActivityList;
    }

    public void setAlreadyOverActivityList(ArrayList<ActivityModel> alreadyOverActivityList) {
        this.alreadyOverActivityList = alreadyOverActivityList;
    }

    public ArrayList<ActivityModel> getNotOverActivityList() {
        return notOverActivityList;
    }

    public void setNotOverActivityList(ArrayList<ActivityModel> notOverActivityList) {
        this.notOverActivityList = notOverActivityList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.alreadyOverActivityList);
        dest.writeTypedList(this.notOverActivityList);
    }

    public AllActivityModel() {
    }

    protected AllActivityModel(Parcel in) {
        // Each list is rebuilt through ActivityModel.CREATOR, and a list written as null comes
        // back as null, not empty.
        this.alreadyOverActivityList = in.createTypedArrayList(ActivityModel.CREATOR);
        this.notOverActivityList = in.createTypedArrayList(ActivityModel.CREATOR);
    }

    /**
     * Static creator that Android looks up when unparceling this type, including inside typed
     * lists of it.
     */
    public static final Creator<AllActivityModel> CREATOR = new Creator<AllActivityModel>() {
        @Override
        public AllActivityModel createFromParcel(Parcel source) {
            return new AllActivityModel(source);
        }

        @Override
        public AllActivityModel[] newArray(int size) {
            return new AllActivityModel[size];
        }
    };
}
