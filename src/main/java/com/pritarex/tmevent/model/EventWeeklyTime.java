/*
 * Turns an event's per-weekday time text, read by Gson from keys "0" through "6", into a
 * SparseArrayCompat keyed by day number. getWeeklyTimes builds that map on the first call and
 * caches it. Days whose text is null or empty are left out, so the result can be an empty map but
 * is never null. Only the seven day strings are parceled; the cached map is not, so an unparcelled
 * copy rebuilds it on demand.
 */
package com.pritarex.tmevent.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.google.gson.annotations.SerializedName;
import com.velsavo.util.StringUtil;

public class EventWeeklyTime implements Parcelable {

    @SerializedName("0")
    @Nullable
    protected String mSundayTimeString;

    @SerializedName("1")
    @Nullable
    protected String mMondayTimeString;

    @SerializedName("2")
    @Nullable
    protected String mTuesdayTimeString;

    @SerializedName("3")
    @Nullable
    protected String mWednesdayTimeString;

    @SerializedName("4")
    @Nullable
    protected String mThursdayTimeString;

    @SerializedName("5")
    @Nullable
    protected String mFridayTimeString;

    @SerializedName("6")
    @Nullable
    protected String mSaturdayTimeString;

    /**
     * Lazy cache for getWeeklyTimes; once built it is never refreshed.
     */
    protected SparseArrayCompat<String> mWeeklyTime;

    // Keys run from 0 (Sunday) to 6 (Saturday); comma separated times become separate lines.
    public SparseArrayCompat<String> getWeeklyTimes() {
        // Example: Monday "9-12,14-18" with an empty Sunday gives one entry, key 1 mapped to
        // "9-12\n14-18". The put order does not matter, because SparseArrayCompat keeps its keys
        // sorted, so Sunday still comes first when iterating by index.
        if(mWeeklyTime == null) {
            mWeeklyTime = new SparseArrayCompat<>();
            if(!StringUtil.isEmpty(mMondayTimeString)) {
                // replaceAll treats its first argument as a regex, but a comma has no special
                // meaning there, so each comma is replaced literally.
                mWeeklyTime.put(1, mMondayTimeString.replaceAll(",", "\n"));
            }
            if(!StringUtil.isEmpty(mTuesdayTimeString)) {
                mWeeklyTime.put(2, mTuesdayTimeString.replaceAll(",", "\n"));
            }
            if(!StringUtil.isEmpty(mWednesdayTimeString)) {
                mWeeklyTime.put(3, mWednesdayTimeString.replaceAll(",", "\n"));
            }
            if(!StringUtil.isEmpty(mThursdayTimeString)) {
                mWeeklyTime.put(4, mThursdayTimeString.replaceAll(",", "\n"));
            }
            if(!StringUtil.isEmpty(mFridayTimeString)) {
                mWeeklyTime.put(5, mFridayTimeString.replaceAll(",", "\n"));
            }
            if(!StringUtil.isEmpty(mSaturdayTimeString)) {
                mWeeklyTime.put(6, mSaturdayTimeString.replaceAll(",", "\n"));
            }
            if(!StringUtil.isEmpty(mSundayTimeString)) {
                mWeeklyTime.put(0, mSundayTimeString.replaceAll(",", "\n"));
            }
        }
        return mWeeklyTime;
    }

    /**
     * Reads Sunday through Saturday, the order writeToParcel writes them.
     */
    protected EventWeeklyTime(Parcel in) {
        mSundayTimeString = in.readString();
        mMondayTimeString = in.readString();
        mTuesdayTimeString = in.readString();
        mWednesdayTimeString = in.readString();
        mThursdayTimeString = in.readString();
        mFridayTimeString = in.readString();
        mSaturdayTimeString = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSundayTimeString);
        dest.writeString(mMondayTimeString);
        dest.writeString(mTuesdayTimeString);
        dest.writeString(mWednesdayTimeString);
        dest.writeString(mThursdayTimeString);
        dest.writeString(mFridayTimeString);
        dest.writeString(mSaturdayTimeString);
    }

    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public static final Parcelable.Creator<EventWeeklyTime> CREATOR = new Parcelable.Creator<EventWeeklyTime>() {
        @Override
        public EventWeeklyTime createFromParcel(Parcel in) {
            return new EventWeeklyTime(in);
        }

        @Override
        public EventWeeklyTime[] newArray(int size) {
            return new EventWeeklyTime[size];
        }
    };
}
