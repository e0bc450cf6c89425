/*
 * Holds whether the app talks to the production server, as one shared flag in a static instance.
 * The constructor reads the stored choice from "prefServer" but then always sets the flag to true.
 * switchServer flips the flag, saves it and re-initialises ToMoreAPI.
 */
package com.pritarex.tmevent.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritarex.tmevent.network.ToMoreAPI;

public class ServerManager {

    // instance member
    public static ServerManager sInstance;

    public boolean mIsProduction;

    public ServerManager(Context context) {
        mIsProduction = false;

        SharedPreferences preferences = context.getSharedPreferences("prefServer", Context.MODE_PRIVATE);
        mIsProduction = preferences.getBoolean("keyIsProduction", mIsProduction);

        // Override the server type to use production server
        mIsProduction = true;
    }

    /**
     * commit() writes synchronously, so the new flag is on disk before ToMoreAPI.init runs.
     */
    public void switchServer(Context context) {
        mIsProduction = !mIsProduction;

        // save the server status locally
        context.getSharedPreferences("prefServer", Context.MODE_PRIVATE).edit()
                .putBoolean("keyIsProduction", mIsProduction)
                .commit();

        ToMoreAPI.init(context);
    }
}
