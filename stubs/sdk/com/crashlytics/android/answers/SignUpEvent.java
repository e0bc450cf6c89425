// Stand-in for Answers' SignUpEvent (com.crashlytics.android.answers).
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent {
}
