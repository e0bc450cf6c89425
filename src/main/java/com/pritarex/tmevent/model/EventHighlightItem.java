/*
 * Carries one highlight entry of an event: a title, a description and an image, filled by Gson
 * from the "title", "description" and "image" keys; any of the three may be null. Event parcels a
 * list of these items, and each item writes and reads its fields in one order: title, description,
 * then the nested ImageSet.
 */
package com.pritarex.tmevent.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class EventHighlightItem implements Parcelable {

    @SerializedName("title")
    private String mItemTitle;

    @SerializedName("description")
    private String mItemDescription;

    @SerializedName("image")
    private ImageSet mImageSet;

    @Nullable
    public String getItemTitle() {
        return mItemTitle;
    }

    @Nullable
    public String getItemDescription() {
        return mItemDescription;
    }

    @Nullable
    public ImageSet getImageSet() {
        return mImageSet;
    }

    /**
     * Must read in writeToParcel's order; the ImageSet is read with its own class loader.
     */
    protected EventHighlightItem(Parcel in) {
        mItemTitle = in.readString();
        mItemDescription = in.readString();
        mImageSet = in.readParcelable(ImageSet.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mItemTitle);
        dest.writeString(mItemDescription);
        dest.writeParcelable(mImageSet, flags);
    }

    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public static final Parcelable.Creator<EventHighlightItem> CREATOR = new Parcelable.Creator<EventHighlightItem>() {
        @Override
        public EventHighlightItem createFromParcel(Parcel in) {
            return new EventHighlightItem(in);
        }

        @Override
        public EventHighlightItem[] newArray(int size) {
            return new EventHighlightItem[size];
        }
    };
}
