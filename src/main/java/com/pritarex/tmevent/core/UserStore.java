/*
 * Keeps the signed-in user in memory and mirrors it as JSON in the "prefUserStore" preferences.
 * init must run first; it builds the single instance and decodes any stored user with the given
 * Gson. updateUserObject saves a new user, and signOut clears it. A null mUserObject means signed
 * out, and isLoggedIn and getAuthToken both test it.
 */
package com.pritarex.tmevent.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.velsavo.util.StringUtil;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.log.LOG;
import com.pritarex.tmevent.model.AuthenticatedUser;

public class UserStore {

    // instance member
    public static UserStore sInstance;

    public AuthenticatedUser mUserObject;

    /**
     * The user and the last user name go out in one commit. If the username is not a valid email,
     * the stored last user name is overwritten with "" rather than left as it was.
     */
    public void updateUserObject(AuthenticatedUser userObject) {
        mUserObject = userObject;

        // save user object to preference
        String rawData = userObject.toRawString();
        long time = System.currentTimeMillis();

        // save user name as lastUsedUserName if possible
        String lastUsedUserName = "";
        if (StringUtil.isValidEmail(mUserObject.mUsername)) {
            lastUsedUserName = mUserObject.mUsername;
        }
        ToMoreApplication.sInstance.getSharedPreferences("prefUserStore", Context.MODE_PRIVATE)
                .edit().putString("keyLastUserName", lastUsedUserName)
                .putString("keyUser", rawData)
                .commit();

        LOG.D("Serialize user object with length of " + rawData.length() + " cost " + (System.currentTimeMillis() - time) + "ms");
    }

    @Nullable public String getAuthToken() {

        // The result is also null when a logged-in user has no mAuthToken, so callers must check
        // for null either way.
        return isLoggedIn() ? mUserObject.mAuthToken : null;
    }

    /**
     * Only the first call reads preferences. Later calls return the existing instance and ignore
     * both arguments.
     */
    public static UserStore init(Context context, Gson gson) {

        if (sInstance == null) {

            sInstance = new UserStore();

            long startTime = System.currentTimeMillis();
            String rawData = context.getSharedPreferences("prefUserStore", Context.MODE_PRIVATE).getString("keyUser", "");
            // An empty string means signed out, because signOut writes "" under "keyUser".
            if (rawData.length() > 0) {
                sInstance.mUserObject = gson.fromJson(rawData, AuthenticatedUser.class);
            } else {
                sInstance.mUserObject = null;
            }
            LOG.D("Decode user object with length of " + rawData.length() + " cost " + (System.currentTimeMillis() - startTime) + "ms");
        }

        return sInstance;
    }

    public boolean isLoggedIn() {
        return mUserObject != null;
    }

    /**
     * The favorite cache is cleared so the next user does not see the previous user's favorites.
     * "keyLastUserName" is kept, so getLastUsedUserName still returns it.
     */
    public void signOut() {
        mUserObject = null;

        SharedPreferences preferences = ToMoreApplication.sInstance.getSharedPreferences("prefUserStore", Context.MODE_PRIVATE);
        preferences.edit().putString("keyUser", "")
                .commit();
        // reset the favorite event manager
        FavoriteEventManager.getInstance().reset();
    }

    public String getLastUsedUserName(Context context) {
        return context.getSharedPreferences("prefUserStore", Context.MODE_PRIVATE)
                .getString("keyLastUserName", "");
    }
}
