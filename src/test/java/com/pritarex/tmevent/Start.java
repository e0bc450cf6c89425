/*
 * Launches the main activity the way the launcher does, against the stub server. Once the landing
 * fragment's image sets have arrived, it prints every visible text view and the number of
 * slideshow images.
 */
package com.pritarex.tmevent;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritarex.tmevent.page.MainActivity;
import com.pritarex.tmevent.page.onboarding.LandingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches the app as the launcher does, against the stub server, and
 * prints what its first screen shows once the featured events have loaded.
 */
public class Start extends StubServerSupport {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the activity through create, start, resume and visible, so the landing
        // fragment is already added under its tag when it is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        LandingFragment landing = (LandingFragment)
                activity.getSupportFragmentManager().findFragmentByTag("tagLandingFragment");
        // The image sets arrive asynchronously; waitFor runs the main looper until the field is
        // set, or fails after its timeout.
        waitFor(() -> landing.mImageSets != null);
        print(activity.getWindow().getDecorView());
        System.out.println("slideshow images from " + sServer.url() + ": " + landing.mImageSets.size());
    }

    /**
     * Walks the view tree depth first and prints only text views that are shown; any other leaf is
     * skipped.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
