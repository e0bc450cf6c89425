/*
 * The signed-in user as parsed from JSON. UserStore reads mUsername and mAuthToken directly and
 * stores the whole object as JSON through toRawString.
 */
package com.pritarex.tmevent.model;

import com.google.gson.annotations.SerializedName;
import com.pritarex.tmevent.application.ToMoreApplication;

public class AuthenticatedUser {

    @SerializedName("username")
    public String mUsername;
    @SerializedName("displayName")
    private String mDisplayName;
    @SerializedName("userType")
    public String mUserType;
    @SerializedName("avatar")
    private ImageSet mAvartar;
    @SerializedName("authToken")
    public String mAuthToken;
    @SerializedName("userSource")
    private String mUserSource;
    @SerializedName("thirdPartyToken")
    private String mThirdpartyToken;

    public ImageSet getAvartar() {
        return mAvartar;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getUserSource() {
        return mUserSource;
    }

    public String getThirdpartyToken() {
        return mThirdpartyToken;
    }

    /**
     * Uses the application's Gson, so the output matches what UserStore.init parses back under
     * "keyUser".
     */
    public String toRawString() {
        return ToMoreApplication.sInstance.getGson().toJson(this);
    }
}
