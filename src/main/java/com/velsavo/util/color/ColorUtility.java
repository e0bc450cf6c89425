package com.velsavo.util.color;

import android.graphics.Color;

public class ColorUtility {

    /**
     * Blends each channel, alpha included. fraction is the weight of colorA: 1 gives colorA, 0
     * gives colorB.
     */
    public static int getTransitionColor(int colorA, int colorB, float fraction) {
        return Color.argb(
                blend(Color.alpha(colorA), Color.alpha(colorB), fraction),
                blend(Color.red(colorA), Color.red(colorB), fraction),
                blend(Color.green(colorA), Color.green(colorB), fraction),
                blend(Color.blue(colorA), Color.blue(colorB), fraction));
    }

    private static int blend(int a, int b, float fraction) {
        return Math.round(a * fraction + b * (1f - fraction));
    }
}
