package com.pritarex.tmevent.tracking;

import java.util.HashMap;

/**
 * Every callback builds a local message and returns. Nothing is printed, stored or sent, so using
 * this tracker has no side effects.
 */
public class TMDebugTracker implements TMTrackable {
    @Override
    public void logSignUp(String method, boolean success, HashMap<String, String> customAttributes) {
        String message = "TRACK sign up with method: " + method + " , success " + success;
    }

    @Override
    public void logSignin(String method, boolean success, HashMap<String, String> customAttributes) {
        String message = "TRACK sign in with method: " + method + " , success " + success;
    }

    @Override
    public void logContentView(String contentName, String type, String contentId, HashMap<String, String> customAttributes) {
        String message = "TRACK Content page " + contentName + " content type: " + type + " Content ID: "+ contentId;
    }

    @Override
    public void logLevelStart(String levelName, HashMap<String, String> customAttributes) {
        String message = "TRACK level start " + levelName;
    }

    @Override
    public void logLevelEnd(String levelName, int score, boolean success, HashMap<String, String> customAttributes) {
        String message = "TRACK level end " + levelName + " , " + customAttributes;
    }

    @Override
    public void logEvent(String name) {
        String message = "TRACK event " + name;
    }

    @Override
    public void logEvent(String name, HashMap<String, String> customAttributes) {
        String message = "TRACK event " + name + " with attributes " + customAttributes;
    }

    @Override
    public void logPageView(String name) {
        String message = "TRACK page view " + name;
    }

    @Override
    public void logPageView(String name, String subName) {
        String message = "TRACK page view " + name + " Sub: " + subName;
    }

    @Override
    public void logException(Throwable exception) {
        // A null exception throws NullPointerException here, because getMessage() is called on it
        // directly.
        String message = "TRACK exception " + exception.getMessage();
    }
}
