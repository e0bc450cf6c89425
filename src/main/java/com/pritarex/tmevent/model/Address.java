/*
 * A postal address that Gson fills from JSON keys named in the annotations and that passes between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel handle the same
 * eight fields in the same order. getAddressLong joins the non-empty text parts into one display
 * line and leaves out intersection and geolocation.
 */
package com.pritarex.tmevent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.velsavo.util.StringUtil;

public class Address implements Parcelable {
    @SerializedName("name")
    private String mAddressName;
    @SerializedName("mainLine")
    private String mAddressMainLine;
    @SerializedName("secondLine")
    private String mAddressSecondLine;
    @SerializedName("thirdLine")
    private String mAddressThirdLine;
    @SerializedName("city")
    private String mAddressCity;
    @SerializedName("postCode")
    private String mAddressPostCode;
    @SerializedName("intersection")
    private String mAddressIntersection;
    @SerializedName("geoLocation")
    private GeoLocation mAddressGeoLocation;

    /**
     * The read order must match writeToParcel field for field. Reordering one without the other
     * shifts every later value.
     */
    protected Address(Parcel in) {
        mAddressName = in.readString();
        mAddressMainLine = in.readString();
        mAddressSecondLine = in.readString();
        mAddressThirdLine = in.readString();
        mAddressCity = in.readString();
        mAddressPostCode = in.readString();
        mAddressIntersection = in.readString();
        // Uses GeoLocation's class loader so the nested Parcelable can be rebuilt. A null written
        // by writeParcelable reads back as null.
        mAddressGeoLocation = in.readParcelable(GeoLocation.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddressName);
        dest.writeString(mAddressMainLine);
        dest.writeString(mAddressSecondLine);
        dest.writeString(mAddressThirdLine);
        dest.writeString(mAddressCity);
        dest.writeString(mAddressPostCode);
        dest.writeString(mAddressIntersection);
        dest.writeParcelable(mAddressGeoLocation, flags);
    }

    public String getAddressName() {
        return mAddressName;
    }

    public String getAddressMainLine() {
        return mAddressMainLine;
    }

    public String getAddressSecondLine() {
        return mAddressSecondLine;
    }

    public String getAddressThirdLine() {
        return mAddressThirdLine;
    }

    public String getAddressCity() {
        return mAddressCity;
    }

    public String getAddressPostCode() {
        return mAddressPostCode;
    }

    public String getAddressIntersection() {
        return mAddressIntersection;
    }

    public GeoLocation getAddressGeoLocation() {
        return mAddressGeoLocation;
    }

    /**
     * Android uses this to rebuild Address objects and arrays from a Parcel.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Name has no separator, city follows ", " and the post code follows a space. For example, a
     * missing name with mainLine "1 Main St", city "Town" and postCode "A1" builds ", 1 Main St,
     * Town A1", which the regex trims to "1 Main St, Town A1". With every part empty the result is
     * "".
     */
    public String getAddressLong() {
        StringBuilder builder = new StringBuilder();

        if (!StringUtil.isEmpty(mAddressName)) {
            builder.append(mAddressName);
        }
        if (!StringUtil.isEmpty(mAddressMainLine)) {
            builder.append(", ").append(mAddressMainLine);
        }
        if (!StringUtil.isEmpty(mAddressSecondLine)) {
            builder.append(", ").append(mAddressSecondLine);
        }
        if (!StringUtil.isEmpty(mAddressThirdLine)) {
            builder.append(", ").append(mAddressThirdLine);
        }
        if (!StringUtil.isEmpty(mAddressCity)) {
            builder.append(", ").append(mAddressCity);
        }
        if (!StringUtil.isEmpty(mAddressPostCode)) {
            builder.append(" ").append(mAddressPostCode);
        }

        // Without a name, the first part present would start with its separator.
        return builder.toString().replaceFirst("^(, | )", "");
    }
}
