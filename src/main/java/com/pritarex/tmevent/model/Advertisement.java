/*
 * An advertisement record that Gson fills from JSON and that passes between Android components as
 * a Parcelable. The ID is a primitive int, so it defaults to 0 when the JSON lacks "id". The image
 * is a nested ImageSet Parcelable, and the getters expose each field read-only.
 */
package com.pritarex.tmevent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Advertisement implements Parcelable {

    /**
     * The annotation names are the JSON keys. Renaming a field is safe, but changing a key breaks
     * parsing of server data.
     */
    @SerializedName("id")
    private int mAdvertisementID;
    @SerializedName("name")
    private String mAdvertisementName;
    @SerializedName("description")
    private String mAdvertisementDescription;
    @SerializedName("image")
    private ImageSet mAdvertisementImage;
    @SerializedName("website")
    private String mAdvertisementWebsite;
    @SerializedName("phone")
    private String mAdvertisementPhoneNumber;
    @SerializedName("email")
    private String mAdvertisementEmail;

    public int getAdvertisementID() {
        return mAdvertisementID;
    }

    public String getAdvertisementName() {
        return mAdvertisementName;
    }

    public String getAdvertisementDescription() {
        return mAdvertisementDescription;
    }

    public ImageSet getAdvertisementImage() {
        return mAdvertisementImage;
    }

    public String getAdvertisementWebsite() {
        return mAdvertisementWebsite;
    }

    public String getAdvertisementPhoneNumber() {
        return mAdvertisementPhoneNumber;
    }

    public String getAdvertisementEmail() {
        return mAdvertisementEmail;
    }


    /**
     * Read order must match writeToParcel: int ID, name, description, image, website, phone, email.
     * Change both together.
     */
    protected Advertisement(Parcel in) {
        mAdvertisementID = in.readInt();
        mAdvertisementName = in.readString();
        mAdvertisementDescription = in.readString();
        // ImageSet's class loader lets the nested Parcelable be rebuilt. A null image written by
        // writeParcelable reads back as null.
        mAdvertisementImage = in.readParcelable(ImageSet.class.getClassLoader());
        mAdvertisementWebsite = in.readString();
        mAdvertisementPhoneNumber = in.readString();
        mAdvertisementEmail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads: the int first, then the strings with the
     * image between description and website.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAdvertisementID);
        dest.writeString(mAdvertisementName);
        dest.writeString(mAdvertisementDescription);
        dest.writeParcelable(mAdvertisementImage, flags);
        dest.writeString(mAdvertisementWebsite);
        dest.writeString(mAdvertisementPhoneNumber);
        dest.writeString(mAdvertisementEmail);
    }

    /**
     * Android uses this to rebuild Advertisement objects and arrays from a Parcel.
     */
    public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel in) {
            return new Advertisement(in);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };
}
