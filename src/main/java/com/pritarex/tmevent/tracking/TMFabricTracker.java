/*
 * Forwards each TMTrackable call to Crashlytics Answers as a typed event, and sends exceptions to
 * Crashlytics. Most methods follow one pattern: create the event, fill its predefined attributes
 * from the arguments, copy any custom attributes one by one, then hand the event to
 * Answers.getInstance(). The one-argument logEvent and both logPageView forms add no logic of
 * their own; they delegate to logEvent(name, attributes) or to logContentView with fixed values.
 * Every method that takes a customAttributes map also accepts null, which adds nothing.
 */
package com.pritarex.tmevent.tracking;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;

import java.util.HashMap;

public class TMFabricTracker implements TMTrackable {
    @Override
    public void logContentView(String contentName, String type, String contentId, HashMap<String, String> customAttributes) {
        ContentViewEvent event = new ContentViewEvent();
        event.predefinedAttributes.put("contentName", contentName);
        event.predefinedAttributes.put("contentType", type);
        event.predefinedAttributes.put("contentId", contentId);
        // The null check is needed because both logPageView forms pass null here; each key is
        // copied with its value under the same name.
        if (customAttributes != null) {
            for (String attr : customAttributes.keySet()) {
                event.putCustomAttribute(attr, customAttributes.get(attr));
            }
        }
        Answers.getInstance().logContentView(event);
    }


    @Override
    public void logSignUp(String method, boolean success, HashMap<String, String> customAttributes) {
        SignUpEvent signUpEvent = new SignUpEvent();

        signUpEvent.predefinedAttributes.put("method", method);
        // Boolean.toString gives "true" or "false", the same strings that logLevelEnd writes with
        // its ternary.
        signUpEvent.predefinedAttributes.put("success", Boolean.toString(success));
        if (customAttributes != null) {
            for (String attr : customAttributes.keySet()) {
                signUpEvent.putCustomAttribute(attr, customAttributes.get(attr));
            }
        }
        Answers.getInstance().logSignUp(signUpEvent);
    }

    @Override
    public void logLevelStart(String levelName, HashMap<String, String> customAttributes) {
        // Measure a level when it's started.
        LevelStartEvent levelStartEvent = new LevelStartEvent();
        levelStartEvent.predefinedAttributes.put("levelName", levelName);
        if (customAttributes != null) {
            for (String attr : customAttributes.keySet()) {
                levelStartEvent.putCustomAttribute(attr, customAttributes.get(attr));
            }
        }
        Answers.getInstance().logLevelStart(levelStartEvent);
    }

    @Override
    public void logSignin(String method, boolean success, HashMap<String, String> customAttributes) {
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.predefinedAttributes.put("method", method);
        loginEvent.predefinedAttributes.put("success", Boolean.toString(success));
        if (customAttributes != null) {
            for (String attr : customAttributes.keySet()) {
                loginEvent.putCustomAttribute(attr, customAttributes.get(attr));
            }
        }
        Answers.getInstance().logLogin(loginEvent);
    }

    @Override
    public void logLevelEnd(String levelName, int score, boolean success, HashMap<String, String> customAttributes) {
        // (trigger when a level is completed)
        LevelEndEvent levelEndEvent = new LevelEndEvent();
        levelEndEvent.predefinedAttributes.put("levelName", levelName);
        levelEndEvent.predefinedAttributes.put("success", success ? "true" : "false");
        // Unlike the other predefined values, score is stored as an int, not as a string.
        levelEndEvent.predefinedAttributes.put("score", score);
        if (customAttributes != null) {
            for (String attr : customAttributes.keySet()) {
                levelEndEvent.putCustomAttribute(attr, customAttributes.get(attr));
            }
        }
        Answers.getInstance().logLevelEnd(levelEndEvent);
    }

    @Override
    public void logEvent(String name) {
        // Delegates with no attributes, which the null check in the two-argument form handles.
        logEvent(name, null);
    }
    @Override
    public void logEvent(String name, HashMap<String, String> customAttributes) {
        CustomEvent event = new CustomEvent(name);
        if (customAttributes != null) {
            for (String attr : customAttributes.keySet()) {
                event.putCustomAttribute(attr, customAttributes.get(attr));
            }
        }
        Answers.getInstance().logCustom(event);
    }

    @Override
    public void logPageView(String pageName) {
        // Sent as a content view of type "PageView", with the literal "N/A" as the content id; for
        // example, logPageView("Home") sends contentName "Home", contentType "PageView" and
        // contentId "N/A".
        logContentView(pageName, "PageView", "N/A", null);
    }

    @Override
    public void logPageView(String pageName, String subName) {
        // The sub-page name fills the content-id slot, so two pages with the same name are told
        // apart only by contentId.
        logContentView(pageName, "PageView", subName, null);
    }

    @Override
    public void logException(Throwable exception) {
        Crashlytics.getInstance();
        // Exceptions go to Crashlytics itself, while every other method in this class goes through
        // Answers.
        Crashlytics.logException(exception);
    }
}
