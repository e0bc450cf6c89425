/*
 * Checks two helpers. ColorUtility.getTransitionColor blends two colours by a fraction.
 * VelsaVoKeyedThreadPoolExecutor runs jobs that share a key one after another on worker threads
 * and delivers each job's onFinish through the main looper, in submission order. The executor test
 * waits on a latch for the runs, then idles the paused main looper until the three finishes
 * arrive.
 */
package com.velsavo;

import android.graphics.Color;
import android.os.Looper;

import com.velsavo.util.color.ColorUtility;
import com.velsavo.util.concurrency.SimpleJob;
import com.velsavo.util.concurrency.VelsaVoKeyedThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VelsaVoUtilTest {

    @Test
    public void transitionFractionWeighsTheFirstColour() {
        // A fraction of 1 gives the first colour and 0 gives the second.
        assertEquals(Color.RED, ColorUtility.getTransitionColor(Color.RED, Color.BLUE, 1f));
        assertEquals(Color.BLUE, ColorUtility.getTransitionColor(Color.RED, Color.BLUE, 0f));
        // At 0.25, red gets 255 × 0.25 = 63.75, which becomes 64, and blue gets 255 × 0.75 =
        // 191.25, which becomes 191.
        assertEquals(Color.rgb(64, 0, 191), ColorUtility.getTransitionColor(Color.RED, Color.BLUE, 0.25f));
    }

    @Test
    public void jobsOfOneKeyRunInTurnAndFinishOnTheMainThread() throws Exception {
        // Worker threads append to steps, so it is synchronised; finishes is filled from onFinish.
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final List<String> finishes = new ArrayList<>();
        final CountDownLatch ran = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            // All three jobs share one key on the pool named TEST, which is what forces them to
            // run in turn.
            VelsaVoKeyedThreadPoolExecutor.getInstance("TEST").execute("KEY", new SimpleJob() {
                @Override
                public void run() {
                    steps.add("start" + n);
                    try {
                        // The 30 ms pause leaves time for another job to start, and that would
                        // show up as interleaved entries in steps.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    steps.add("end" + n);
                    ran.countDown();
                }

                @Override
                public void onFinish() {
                    finishes.add(n + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));
                }
            });
        }
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Strict start and end pairs in submission order prove that no two jobs overlapped.
        assertEquals(Arrays.asList("start0", "end0", "start1", "end1", "start2", "end2"), steps);
        // The main looper has not been idled yet, so no onFinish has run even though every run is
        // done.
        assertTrue(finishes.isEmpty());
        // The last job's onFinish is posted just after its run has counted down.
        for (int i = 0; i < 100 && finishes.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("0main", "1main", "2main"), finishes);
    }
}
