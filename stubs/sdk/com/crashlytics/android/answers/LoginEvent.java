// Stand-in for Answers' LoginEvent (com.crashlytics.android.answers).
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent {
}
