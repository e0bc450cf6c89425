/*
 * Describes one theme from JSON: a string ID, a name, a description, an image, an icon name and an
 * optional GIF image. EventFilter takes its title from the name and its image from mThemeImage.
 * Parceling writes and reads these six fields in one fixed order, and both ImageSets are read with
 * ImageSet's class loader.
 */
package com.pritarex.tmevent.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Theme implements Parcelable {
    /**
     * The ID is kept as a String, unlike EventTag's int ID.
     */
    @SerializedName("id")
    private String mThemeID;

    @SerializedName("name")
    private String mThemeName;

    @SerializedName("description")
    private String mThemeDescription;

    @SerializedName("image")
    private ImageSet mThemeImage;

    @SerializedName("themeIcon")
    private String mThemeIconName;

    @SerializedName("gifImage")
    private ImageSet mThemeGifImageSet;

    public String getThemeID() {
        return mThemeID;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public String getThemeDescription() {
        return mThemeDescription;
    }

    public String getThemeIconName() {
        return mThemeIconName;
    }

    public ImageSet getThemeImage() {
        return mThemeImage;
    }

    /**
     * Null when the JSON has no "gifImage" key.
     */
    @Nullable
    public ImageSet getThemeGifImageSet() {
        return mThemeGifImageSet;
    }

    /**
     * Must mirror writeToParcel: the three strings first, then the image, the icon name and the
     * GIF image last. Inserting a field in only one of the two places misaligns all later reads.
     */
    protected Theme(Parcel in) {
        mThemeID = in.readString();
        mThemeName = in.readString();
        mThemeDescription = in.readString();
        mThemeImage = in.readParcelable(ImageSet.class.getClassLoader());
        mThemeIconName = in.readString();
        mThemeGifImageSet = in.readParcelable(ImageSet.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mThemeID);
        dest.writeString(mThemeName);
        dest.writeString(mThemeDescription);
        dest.writeParcelable(mThemeImage, flags);
        dest.writeString(mThemeIconName);
        dest.writeParcelable(mThemeGifImageSet, flags);
    }

    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
