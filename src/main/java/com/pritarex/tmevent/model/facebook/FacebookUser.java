/*
 * Gson-mapped Facebook user profile whose SerializedName keys bind the JSON fields id, name,
 * first_name, last_name, link and picture. The picture is a nested object whose data member holds
 * the url. Most fields are private and read through getters, while the full name and picture are
 * public.
 */
package com.pritarex.tmevent.model.facebook;

import com.google.gson.annotations.SerializedName;

public class FacebookUser {

    @SerializedName("id")
    private String mFacebookID;

    @SerializedName("name")
    public String mFullname;

    @SerializedName("first_name")
    private String mFirstname;

    @SerializedName("last_name")
    private String mLastname;

    @SerializedName("link")
    private String mTimelineLink;

    @SerializedName("picture")
    public FacebookPicture mFacebookPicture;

    public String getFacebookID() {
        return mFacebookID;
    }

    @Override
    public String toString() {
        String res = "";
        // Reads the url through the picture and then its data object, so both must be set before
        // this is called.
        res += "name: " + mFullname + " url: " + mFacebookPicture.mData.mUrl;

        return res;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getTimelineLink() {
        return mTimelineLink;
    }

    public static class FacebookPicture {

        @SerializedName(value = "data")
        public FacebookPictureData mData;

        public static class FacebookPictureData {
            @SerializedName(value = "url")
            public String mUrl;
        }
    }
}
