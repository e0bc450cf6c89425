/*
 * Holds a tag's numeric ID and its description from JSON; EventFilter uses the description for its
 * "#" title.
 */
package com.pritarex.tmevent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventTag implements Parcelable {

    @SerializedName("id")
    protected int mTagID;

    @SerializedName("description")
    protected String mTagDescription;

    /**
     * Reads the int ID and then the description, the order writeToParcel writes them; a mismatch
     * would misread every later value in the Parcel.
     */
    protected EventTag(Parcel in) {
        mTagID = in.readInt();
        mTagDescription = in.readString();
    }

    public int getTagID() {
        return mTagID;
    }

    public String getTagDescription() {
        return mTagDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTagID);
        dest.writeString(mTagDescription);
    }

    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public static final Parcelable.Creator<EventTag> CREATOR = new Parcelable.Creator<EventTag>() {
        @Override
        public EventTag createFromParcel(Parcel in) {
            return new EventTag(in);
        }

        @Override
        public EventTag[] newArray(int size) {
            return new EventTag[size];
        }
    };
}
