/*
 * Hosts the app's root screen and shows one of two fragments in activity_main_layout: a landing
 * fragment for signed-out users or a main fragment for signed-in users. Both onCreate and
 * onNewIntent end in checkUserStoreAndContinue, which reads the login state from UserStore and
 * installs the matching fragment. For signed-in users it also hands any push notification found in
 * the current intent's extras to the transparent push-handling activity. The fragment tags stop a
 * fragment from being added again after recreation, and clearing the extras on recreation stops a
 * push from being opened twice. The staging-server notification is shown in onResume and removed
 * in onDestroy.
 */
package com.pritarex.tmevent.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.app.ToMoreActivityWithDialog;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.page.main.MainFragment;
import com.pritarex.tmevent.page.onboarding.LandingFragment;
import com.pritarex.tmevent.push.TMPushHandlingTransparentActivity;
import com.pritarex.tmevent.push.TMPushNotification;
import com.pritarex.tmevent.push.TMPushNotificationManager;

public class MainActivity extends ToMoreActivityWithDialog {
    /**
     * The fragment manager keeps these tags across recreation, so the flow methods use them to
     * find a fragment that is already showing before they create a new one.
     */
    private static final String TAG_LANDING_FRAGMENT = "tagLandingFragment";
    private static final String TAG_AUTHENTICATED_FRAGMENT = "tagAuthenticatedFragment";

    /**
     * Callers use this to return to the root screen; FLAG_ACTIVITY_CLEAR_TOP closes any activities
     * above an existing instance in the task.
     */
    public static Intent intent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept, so a push carried by this intent is the one read.
        setIntent(intent);
        checkUserStoreAndContinue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher tap (ACTION_MAIN with the launcher category) can put a second copy on top of
        // a running task; when this instance is not the task root it finishes, so the existing
        // task shows instead. The null check on the action comes before equals so a missing action
        // cannot throw.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
        } else {
            // Lays the content out behind the status bar while keeping the insets stable.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setContentView(R.layout.activity_main);
            // A recreated instance has already opened the push its intent carries.
            if (savedInstanceState != null) {
                getIntent().replaceExtras((Bundle) null);
            }
            checkUserStoreAndContinue();
        }
    }

    /**
     * Adds the landing fragment only when none is tagged yet, so calling this repeatedly does
     * nothing. The scale-and-fade animation is used only when it replaces the signed-in fragment,
     * which is the sign-out case; on a plain first launch it replaces without animation.
     */
    private void shouldLaunchUnAuthenticatedFlow() {
        Fragment authenticatedFragment =
                getSupportFragmentManager().findFragmentByTag(TAG_AUTHENTICATED_FRAGMENT);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_LANDING_FRAGMENT);

        if (fragment == null) {
            fragment = new LandingFragment();
            if (authenticatedFragment != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.scale_fade_in, R.anim.scale_fade_out)
                        .replace(R.id.activity_main_layout, fragment, TAG_LANDING_FRAGMENT)
                        .commit();

            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_main_layout, fragment, TAG_LANDING_FRAGMENT)
                        .commit();
            }
        }
    }

    /**
     * Mirror of the signed-out flow: it creates MainFragment only if none is tagged, and animates
     * only when a landing fragment is being replaced, which is the sign-in case.
     */
    private void shouldLaunchAuthenticatedFlow() {
        Fragment landingFragment = getSupportFragmentManager().findFragmentByTag(TAG_LANDING_FRAGMENT);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_AUTHENTICATED_FRAGMENT);
        if (fragment == null) {
            fragment = new MainFragment();

            if (landingFragment != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.scale_fade_in, R.anim.scale_fade_out)
                        .replace(R.id.activity_main_layout, fragment, TAG_AUTHENTICATED_FRAGMENT)
                        .commit();

            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_main_layout, fragment, TAG_AUTHENTICATED_FRAGMENT)
                        .commit();
            }
        }
    }

    /**
     * The ongoing notification is the way into the staging selection screen. It is shown each time
     * the main screen comes to the front, naming the server in use; onDestroy takes it away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TMPushNotificationManager.showStagingServerSwitchingNotification(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TMPushNotificationManager.dismissStagingServerSwitchingNotification(this);
    }

    /**
     * The fragment is installed before the push check, so a push opens over the signed-in screen.
     * Signed-out users never have their push extras read.
     */
    private void checkUserStoreAndContinue() {
        if (UserStore.sInstance.isLoggedIn()) {
            shouldLaunchAuthenticatedFlow();
            checkPushNotification();
        } else {
            shouldLaunchUnAuthenticatedFlow();
        }
    }

    /**
     * getExtras may be null, and loadFromIntentExtra may return null for an intent that is not a
     * push; either way nothing starts. A null intent from the push activity's factory is skipped
     * as well.
     */
    private void checkPushNotification() {
        TMPushNotification notification = null;
        if (getIntent().getExtras() != null) {
            notification = TMPushNotification.loadFromIntentExtra(getIntent().getExtras());
        }

        if (notification != null) {
            Intent intent = TMPushHandlingTransparentActivity.intent(this, notification);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
}
