/*
 * Defines the set of analytics calls, so that TMFabricTracker, which reports to Crashlytics, and
 * TMDebugTracker, which does nothing, can stand in for each other. In both of those
 * implementations, any method with a customAttributes parameter accepts null.
 */
package com.pritarex.tmevent.tracking;

import java.util.HashMap;

public interface TMTrackable {
    void logSignUp(String method, boolean success, HashMap<String, String> customAttributes);
    void logSignin(String method, boolean success, HashMap<String, String> customAttributes);
    void logContentView(String contentName, String type, String contentId, HashMap<String, String> customAttributes);
    void logLevelStart(String levelName, HashMap<String, String> customAttributes);
    void logLevelEnd(String levelName, int score, boolean success,  HashMap<String, String> customAttributes);
    void logEvent(String name);
    void logEvent(String name,  HashMap<String, String> customAttributes);
    void logPageView(String name);
    void logPageView(String name, String subName);
    void logException(Throwable exception);
}
