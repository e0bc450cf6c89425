// Stand-in for Fabric's Crashlytics (com.crashlytics.android.Crashlytics): reported exceptions go
// to the Android log instead of a crash-reporting service.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static Crashlytics sInstance = new Crashlytics();

    public static Crashlytics getInstance() {
        return sInstance;
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception", throwable);
    }
}
