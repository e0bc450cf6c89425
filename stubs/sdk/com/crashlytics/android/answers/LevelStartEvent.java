// Stand-in for Answers' LevelStartEvent (com.crashlytics.android.answers).
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent {
}
