// Stand-in for Answers' LevelEndEvent (com.crashlytics.android.answers).
package com.crashlytics.android.answers;

public class LevelEndEvent extends AnswersEvent {
}
