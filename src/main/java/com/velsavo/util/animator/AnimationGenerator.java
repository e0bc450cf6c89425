package com.velsavo.util.animator;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

public class AnimationGenerator {

    /**
     * Scales the view back and forth between minScale and maxScale for as long as it lives, one
     * way taking durationMs, so it pulses like a heartbeat.
     */
    public static void startInfinitePopAnimationWithDegree(View view, float maxScale, float minScale, int durationMs) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, minScale, maxScale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, minScale, maxScale));
        animator.setDuration(durationMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }
}
