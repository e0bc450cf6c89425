/*
 * D, N and E discard their message. Only logThrowable has an effect, reporting the throwable to
 * Crashlytics.
 */
package com.pritarex.tmevent.log;

import com.crashlytics.android.Crashlytics;

public class LOG {

    public static void D(String content) {
    }

    public static void N(String content) {
    }

    public static void E(String content) {
    }

    public static void logThrowable(Throwable throwable) {
        Crashlytics.getInstance();
        Crashlytics.logException(throwable);
    }

}
