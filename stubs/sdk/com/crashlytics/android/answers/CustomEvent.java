// Stand-in for Answers' CustomEvent (com.crashlytics.android.answers): an event known by its name.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent {
    private final String mEventName;

    public CustomEvent(String eventName) {
        mEventName = eventName;
    }

    @Override
    public String toString() {
        return mEventName + " " + super.toString();
    }
}
