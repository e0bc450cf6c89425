/*
 * Gives a TMTrackable that accepts every event call and discards it. Callers typed against
 * TMTrackable can use it in place of TMFabricTracker with no other change.
 */
package com.pritarex.tmevent.tracking;

import java.util.HashMap;

/**
 * Every callback does nothing: nothing is printed, stored or sent, so using this tracker has no
 * side effects.
 */
public class TMDebugTracker implements TMTrackable {
    @Override
    public void logSignUp(String method, boolean success, HashMap<String, String> customAttributes) {
    }

    @Override
    public void logSignin(String method, boolean success, HashMap<String, String> customAttributes) {
    }

    @Override
    public void logContentView(String contentName, String type, String contentId, HashMap<String, String> customAttributes) {
    }

    @Override
    public void logLevelStart(String levelName, HashMap<String, String> customAttributes) {
    }

    @Override
    public void logLevelEnd(String levelName, int score, boolean success, HashMap<String, String> customAttributes) {
    }

    @Override
    public void logEvent(String name) {
    }

    @Override
    public void logEvent(String name, HashMap<String, String> customAttributes) {
    }

    @Override
    public void logPageView(String name) {
    }

    @Override
    public void logPageView(String name, String subName) {
    }

    @Override
    public void logException(Throwable exception) {
        String message = "TRACK exception " + exception.getMessage();
    }
}
