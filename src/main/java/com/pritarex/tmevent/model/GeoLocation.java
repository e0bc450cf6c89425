/*
 * Gson fills the two degree values from the "latitude" and "longitude" JSON keys, and the object
 * moves between components as a Parcelable. The parcel constructor reads the two doubles in the
 * order writeToParcel writes them, latitude then longitude, so a change to either must be made in
 * both.
 */
package com.pritarex.tmevent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Latitude and longitude of an Address, in degrees.
 */
public class GeoLocation implements Parcelable {

    /**
     * Gson matches JSON keys to these private fields through the SerializedName values, not
     * through the field names.
     */
    @SerializedName("latitude")
    private double mLatitude;

    @SerializedName("longitude")
    private double mLongitude;

    protected GeoLocation(Parcel in) {
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
    }

    public double getLaitutde() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
    }

    public static final Creator<GeoLocation> CREATOR = new Creator<GeoLocation>() {
        @Override
        public GeoLocation createFromParcel(Parcel in) {
            return new GeoLocation(in);
        }

        @Override
        public GeoLocation[] newArray(int size) {
            return new GeoLocation[size];
        }
    };
}
