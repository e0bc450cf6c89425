// Stand-in for the Answers event base class (com.crashlytics.android.answers): the attributes an
// event carries into its log line.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent {
    /**
     * Public because TMFabricTracker fills the predefined keys itself; values are strings or
     * numbers.
     */
    public final Map<String, Object> predefinedAttributes = new LinkedHashMap<>();
    private final Map<String, String> mCustomAttributes = new LinkedHashMap<>();

    public void putCustomAttribute(String key, String value) {
        mCustomAttributes.put(key, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + predefinedAttributes + " " + mCustomAttributes;
    }
}
