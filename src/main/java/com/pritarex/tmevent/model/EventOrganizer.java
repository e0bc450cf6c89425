package com.pritarex.tmevent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An organisation behind an event. Event keeps the list and parcels it, but nothing reads its
 * contents yet, so it carries no fields.
 */
public class EventOrganizer implements Parcelable {

    protected EventOrganizer(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<EventOrganizer> CREATOR = new Creator<EventOrganizer>() {
        @Override
        public EventOrganizer createFromParcel(Parcel in) {
            return new EventOrganizer(in);
        }

        @Override
        public EventOrganizer[] newArray(int size) {
            return new EventOrganizer[size];
        }
    };
}
