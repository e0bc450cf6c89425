/*
 * Holds up to four URLs for one picture at different sizes, read by Gson. Getters fill gaps along
 * a chain: thumb falls back to large, large to feed, and feed to original. A set with only the
 * original URL therefore returns it from every getter. The raw fields, nulls included, are
 * parceled, so the fallbacks behave the same after a round trip.
 */
package com.pritarex.tmevent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageSet implements Parcelable {

    @SerializedName("original")
    protected String mOriginalURL;

    @SerializedName("thumb")
    protected String mThumbURL;

    @SerializedName("feed")
    protected String mFeedURL;

    @SerializedName("large")
    protected String mLargeURL;

    /**
     * The order original, thumb, feed, large matches writeToParcel.
     */
    protected ImageSet(Parcel in) {
        mOriginalURL = in.readString();
        mThumbURL = in.readString();
        mFeedURL = in.readString();
        mLargeURL = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOriginalURL);
        dest.writeString(mThumbURL);
        dest.writeString(mFeedURL);
        dest.writeString(mLargeURL);
    }

    /**
     * End of the fallback chain; it has no fallback of its own and may be null.
     */
    public String getOriginalURL() {
        return mOriginalURL;
    }

    public String getThumbURL() {
        return mThumbURL == null? getLargeURL() : mThumbURL;
    }

    public String getFeedURL() {
        return mFeedURL == null? mOriginalURL : mFeedURL;
    }

    public String getLargeURL() {
        return mLargeURL == null? getFeedURL() : mLargeURL;
    }

    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public static final Parcelable.Creator<ImageSet> CREATOR = new Parcelable.Creator<ImageSet>() {
        @Override
        public ImageSet createFromParcel(Parcel in) {
            return new ImageSet(in);
        }

        @Override
        public ImageSet[] newArray(int size) {
            return new ImageSet[size];
        }
    };
}
