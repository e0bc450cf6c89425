// Stand-in for BlurPostprocessor (jp.wasabeef.fresco.processors): a Fresco postprocessor that
// blurs the decoded bitmap with a box blur of the given radius, once across and once down.
package jp.wasabeef.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostprocessor extends BasePostprocessor {
    private static final int DEFAULT_RADIUS = 25;

    private final int mRadius;

    public BlurPostprocessor(Context context) {
        this(context, DEFAULT_RADIUS);
    }

    public BlurPostprocessor(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    public String getName() {
        return "BlurPostprocessor(radius=" + mRadius + ")";
    }

    @Override
    public void process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blur(pixels, width, height, 1, width);
        blur(pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // Averages each pixel with up to mRadius neighbours on each side along `lines` lines of
    // `length` pixels; pixels of a line lie `step` apart, lines start `lineStep` apart.
    private void blur(int[] pixels, int length, int lines, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) line[i] = pixels[start + i * step];
            // Running sums of the window's four channels (A, R, G, B) and its pixel count.
            long[] sums = new long[4];
            int count = 0;
            for (int i = 0; i < Math.min(mRadius, length); i++, count++) add(sums, line[i], 1);
            for (int i = 0; i < length; i++) {
                if (i + mRadius < length) {
                    add(sums, line[i + mRadius], 1);
                    count++;
                }
                if (i - mRadius - 1 >= 0) {
                    add(sums, line[i - mRadius - 1], -1);
                    count--;
                }
                pixels[start + i * step] = (int) (sums[0] / count) << 24 | (int) (sums[1] / count) << 16
                        | (int) (sums[2] / count) << 8 | (int) (sums[3] / count);
            }
        }
    }

    private static void add(long[] sums, int color, int sign) {
        for (int c = 0; c < 4; c++) sums[c] += sign * ((color >>> (24 - 8 * c)) & 0xFF);
    }
}
