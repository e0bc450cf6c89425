/*
 * Describes one event filter that wraps either a Theme or an EventTag and supplies a title and an
 * optional image for display. Identity rests only on mFilterHash, the creation time in
 * milliseconds, so equals and hashCode ignore the theme and the tag. The hash is parceled, so an
 * unparcelled copy stays equal to its source.
 */
package com.pritarex.tmevent.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class EventFilter implements Parcelable {
    public EventTag mTag;
    /**
     * Set from System.currentTimeMillis() at construction, so two filters created in the same
     * millisecond compare equal.
     */
    private long mFilterHash;

    private Theme mTheme;

    public EventFilter() {
        mFilterHash = System.currentTimeMillis();
    }

    public static EventFilter filterWithTheme(Theme theme) {
        EventFilter filter = new EventFilter();
        filter.mTheme = theme;
        return filter;
    }

    /**
     * The theme name wins when a theme is set. Otherwise the tag description gets a "#" prefix, so
     * tag "music" gives "#music".
     */
    @NonNull
    public String getTitle() {
        return mTheme != null? mTheme.getThemeName() : "#" + mTag.getTagDescription();
    }

    @Nullable
    public ImageSet getImageSet() {
        return mTheme != null? mTheme.getThemeImage() : null;
    }

    @Nullable
    public Theme getTheme() {
        return mTheme;
    }

    @Nullable
    public EventTag getTag() {
        return mTag;
    }

    @Override
    public boolean equals(Object o) {
        if(o != null && o instanceof  EventFilter) {
            EventFilter filter = (EventFilter) o;
            return mFilterHash == filter.mFilterHash;
        }
        return false;
    }

    /**
     * Folds the 64-bit value into 32 bits by XOR of its high and low halves, which keeps it
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        return (int) (mFilterHash ^ (mFilterHash >>> 32));
    }

    /**
     * The order theme, tag, hash must match writeToParcel.
     */
    protected EventFilter(Parcel in) {
        mTheme = in.readParcelable(Theme.class.getClassLoader());
        mTag = in.readParcelable(EventTag.class.getClassLoader());
        mFilterHash = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mTheme, flags);
        dest.writeParcelable(mTag, flags);
        dest.writeLong(mFilterHash);
    }

    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public static final Parcelable.Creator<EventFilter> CREATOR = new Parcelable.Creator<EventFilter>() {
        @Override
        public EventFilter createFromParcel(Parcel in) {
            return new EventFilter(in);
        }

        @Override
        public EventFilter[] newArray(int size) {
            return new EventFilter[size];
        }
    };
}
