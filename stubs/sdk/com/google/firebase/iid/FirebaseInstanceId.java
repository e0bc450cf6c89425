// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): a push token made once per
// installation and kept in the application's SharedPreferences.
package com.google.firebase.iid;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    public static FirebaseInstanceId sInstance;

    private final SharedPreferences mPreferences;

    private FirebaseInstanceId(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    // The real SDK gets its context from a manifest provider; the running application serves here.
    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId(AppGlobals.getInitialApplication()
                    .getSharedPreferences("stub_firebase_iid", Context.MODE_PRIVATE));
        }
        return sInstance;
    }

    public synchronized String getToken() {
        String token = mPreferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPreferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
