/*
 * Forwards every tracking call unchanged to one TMTrackable, a TMFabricTracker made when the
 * shared TMTracker is first requested. Callers reach it through getInstance, so they never hold
 * the sink themselves. createMap builds the attribute maps that the log methods take.
 */
package com.pritarex.tmevent.tracking;

import java.util.HashMap;

/**
 * The one place screens report to. Every call goes to the TMTrackable chosen here, so the sink can
 * change without touching a caller.
 */
public class TMTracker {

    // instance member
    public static TMTracker sInstance;

    /**
     * Fixed when the tracker is constructed, so every call through the shared instance reaches
     * this same sink.
     */
    private final TMTrackable mTrackable = new TMFabricTracker();

    public static TMTracker getInstance() {
        // Created on the first call; every later call returns that same object.
        if (sInstance == null) {
            sInstance = new TMTracker();
        }
        return sInstance;
    }

    /**
     * Pairs the arguments as key, value, key, value.
     */
    public static HashMap<String, String> createMap(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        // Stepping two at a time with i + 1 < length drops a trailing unpaired key: ("a", "1",
        // "b") gives {a=1}. No arguments give an empty map, and a repeated key keeps its last
        // value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public void logSignUp(String method, boolean success, HashMap<String, String> customAttributes) {
        mTrackable.logSignUp(method, success, customAttributes);
    }

    public void logSignin(String method, boolean success, HashMap<String, String> customAttributes) {
        mTrackable.logSignin(method, success, customAttributes);
    }

    public void logLevelStart(String levelName, HashMap<String, String> customAttributes) {
        mTrackable.logLevelStart(levelName, customAttributes);
    }

    public void logLevelEnd(String levelName, int score, boolean success, HashMap<String, String> customAttributes) {
        mTrackable.logLevelEnd(levelName, score, success, customAttributes);
    }

    public void logEvent(String name) {
        mTrackable.logEvent(name);
    }

    public void logEvent(String name, HashMap<String, String> customAttributes) {
        mTrackable.logEvent(name, customAttributes);
    }

    public void logPageView(String name) {
        mTrackable.logPageView(name);
    }

    public void logPageView(String name, String subName) {
        mTrackable.logPageView(name, subName);
    }

    public void logException(Throwable exception) {
        mTrackable.logException(exception);
    }
}
