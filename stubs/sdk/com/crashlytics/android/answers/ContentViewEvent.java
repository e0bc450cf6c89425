// Stand-in for Answers' ContentViewEvent (com.crashlytics.android.answers).
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent {
}
