/*
 * Robolectric tests that drive the app's activities against the stub server and read each outcome
 * from what they leave behind: the intents they start, the responses recorded on the event bus,
 * requests captured by the WX API class, shadow notifications, toasts and logs. Each test builds
 * its activities through ActivityController, so it picks the lifecycle steps (setup, pause,
 * resume, recreate, destroy). The private helpers at the end find dialogs, click items, pull
 * started intents and search the view tree; most of them idle the main looper so queued UI work
 * runs before anything is checked. setUp resets the shared state before every test: the bus
 * recorder, the captured WX requests and the static location-warning flag.
 */
package com.pritarex.tmevent.jobs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.StubServerSupport;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.common.app.ToMoreDialogActivity;
import com.pritarex.tmevent.common.app.ToMoreGenericActivity;
import com.pritarex.tmevent.common.app.fullimageactivity.TMFullImageActivity;
import com.pritarex.tmevent.core.ServerManager;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.EventFilter;
import com.pritarex.tmevent.model.ImageSet;
import com.pritarex.tmevent.model.busevent.LocationUpdatedEvent;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse;
import com.pritarex.tmevent.network.response.events.FetchEventResponse;
import com.pritarex.tmevent.page.MainActivity;
import com.pritarex.tmevent.page.eventdetail.EventDetailActivity;
import com.pritarex.tmevent.page.filteredtimeline.EventFilterTimelineActivity;
import com.pritarex.tmevent.page.main.MainFragment;
import com.pritarex.tmevent.page.onboarding.signup.SignUpActivity;
import com.pritarex.tmevent.page.settings.SettingsActivity;
import com.pritarex.tmevent.page.settings.privacy.PrivacyFragment;
import com.pritarex.tmevent.page.staging.StagingSelectionFragment;
import com.pritarex.tmevent.push.TMPushHandlingTransparentActivity;
import com.pritarex.tmevent.push.installation.TMInstallation;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImplV10;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing, full-screen images, settings, location, pushes, switching server, the installation and
 * tracking, each from where it starts, against the stub server.
 */
public class MoreJobsTest extends StubServerSupport {

    /**
     * Web page URL the tests expect for event 101, both in the WX webpage object and at the end of
     * the plain-text share.
     */
    private static final String WEB_101 = "http://www.product-site.example/events/101";

    /**
     * Application instance used to build intents, read strings and get system services.
     */
    private Context mApp;
    /**
     * Bus recorder created in setUp; take(mBus, type) reads the sign-up, fetch, authentication and
     * location results from it.
     */
    private List<Object> mBus;

    /**
     * Runs before every test; the two static fields live in the class, not the test object, so
     * they must be reset or one test's sent requests or shown warning would leak into the next.
     */
    @Before
    public void setUp() {
        mApp = ToMoreApplication.sInstance;
        mBus = recordBus();
        WXApiImplV10.sSentRequests.clear();
        MainFragment.sLocationDenyDisableWarningMessageShown = false;
    }

    /**
     * Opens event 101 and shares it three ways: option 0 is a WX chat, 1 is the WX timeline, 2 is
     * the system chooser; the last part checks that the share dialog still works after the
     * activity is recreated.
     */
    @Test
    public void shareAnEvent() {
        EventDetailActivity detail = openDetail(101);

        chooseShareDestination(detail, 0);
        // The request is sent after the thumbnail loads, so the test polls for it instead of
        // reading the list at once.
        waitFor(() -> WXApiImplV10.sSentRequests.size() == 1);
        SendMessageToWX.Req friend = (SendMessageToWX.Req) WXApiImplV10.sSentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals("Jazz on the Pier", friend.message.title);
        assertEquals("Live jazz by the lake", friend.message.description);
        assertEquals(WEB_101, ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
        // The thumbnail bytes must be set, which shows the image fetch finished before the request
        // went out.
        assertNotNull(friend.message.thumbData);
        // Waits for the progress fragment to be removed, so the second share starts from a screen
        // with no share still in progress.
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("tagProgress") == null);

        // Option 1 sends a second request, so it sits at index 1 of the captured list.
        chooseShareDestination(detail, 1);
        waitFor(() -> WXApiImplV10.sSentRequests.size() == 2);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXApiImplV10.sSentRequests.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(WEB_101, ((WXWebpageObject) moments.message.mediaObject).webpageUrl);

        // Option 2 starts a chooser instead of calling the WX API.
        chooseShareDestination(detail, 2);
        Intent send = chooser(next());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is title, description and page URL joined with newlines.
        assertEquals("Jazz on the Pier\nLive jazz by the lake\n" + WEB_101, send.getStringExtra(Intent.EXTRA_TEXT));
        // The count is still 2, so the chooser option sent no WX request.
        assertEquals(2, WXApiImplV10.sSentRequests.size());

        // the open dialog still works after the screen is recreated
        ActivityController<EventDetailActivity> turned = Robolectric.buildActivity(EventDetailActivity.class,
                EventDetailActivity.intent(mApp, fetchEvent(101))).setup();
        // A separate detail activity is used so the recreate below does not affect the screen
        // tested above.
        assertTrue(shadowOf(turned.get()).clickMenuItem(R.id.menu_event_detail_fragment_menuIemShare));
        turned.recreate();
        // After recreate, the owning fragment is looked up again in the new activity, so the click
        // reaches the restored dialog rather than one from the destroyed screen.
        dialogItem(turned.get().getSupportFragmentManager().findFragmentByTag("tagFragment"), "tagChooseShareDestinationDialog", 2);
        assertEquals(Intent.ACTION_SEND, chooser(next()).getAction());
    }

    /**
     * Opens the full-screen viewer at index 1 of two images with parallel title and subtitle
     * lists; the page label is index plus one over the count, so index 1 of 2 shows "2 / 2".
     */
    @Test
    public void fullScreenImages() {
        Event event = fetchEvent(101);
        Intent intent = TMFullImageActivity.intent(mApp, new ArrayList<>(event.getEventImages()),
                new ArrayList<>(Arrays.asList("Stage", "Crowd")), new ArrayList<>(Arrays.asList("Early", "Late")), 1);
        TMFullImageActivity activity = Robolectric.buildActivity(TMFullImageActivity.class, intent).setup().get();
        assertEquals("2 / 2", text(activity, R.id.imagePagerPageTextView));
        assertEquals("Crowd", text(activity, R.id.imagePagerTitleTextView));
        assertEquals("Late", text(activity, R.id.imagePagerSubtitleTextView));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Moves one page past the last image; the assertions that follow expect the first image
        // again, so the viewer treats its pages as a loop.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("1 / 2", text(activity, R.id.imagePagerPageTextView));
        assertEquals("Stage", text(activity, R.id.imagePagerTitleTextView));
        assertEquals("Early", text(activity, R.id.imagePagerSubtitleTextView));

        View overlay = activity.findViewById(R.id.imagePagerOverlay);
        // The overlay starts fully visible; each confirmed single tap on the current page flips
        // its alpha between 1 and 0.
        assertEquals(1f, overlay.getAlpha(), 0f);
        tap(currentPage(pager));
        assertEquals(0f, overlay.getAlpha(), 0f);
        tap(currentPage(pager));
        assertEquals(1f, overlay.getAlpha(), 0f);

        // The dismiss button is expected to finish the activity.
        activity.findViewById(R.id.imagePagerDismissButton).performClick();
        assertTrue(activity.isFinishing());

        // a single image is page 1 of 1 from the start, with its title
        TMFullImageActivity single = Robolectric.buildActivity(TMFullImageActivity.class, TMFullImageActivity.intent(mApp,
                new ArrayList<>(event.getEventImages().subList(0, 1)), new ArrayList<>(Arrays.asList("Stage")),
                new ArrayList<>(Arrays.asList("Early")), 0)).setup().get();
        // With one image and start index 0 the label is "1 / 1" from the start.
        assertEquals("1 / 1", text(single, R.id.imagePagerPageTextView));
        assertEquals("Stage", text(single, R.id.imagePagerTitleTextView));
    }

    /**
     * Signs up first, because the feedback mail and the log-out below need a signed-in user.
     */
    @Test
    public void settings() {
        signUp(mBus, "settings@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.intent(mApp)).setup().get();
        // The version label is checked as the exact string the settings screen builds.
        assertEquals("V1.2.2 (10220051)", text(settings, R.id.textview_version_no));

        click(settings, R.id.textview_rate_btn);
        // Rating opens a store URI for the app's package.
        assertEquals("market://details?id=com.pritarex.tmevent", next().getDataString());

        click(settings, R.id.ibtn_feedback);
        // Feedback goes through a chooser; the mail text carries the signed-in email so replies
        // can be matched to the account.
        Intent mail = chooser(next());
        assertEquals("support@exampleco.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("settings@example.com"));

        click(settings, R.id.textview_share_btn);
        // Option 0 of the app share dialog sends a WX chat request pointing at the product page.
        dialogItem(settings.getSupportFragmentManager().findFragmentByTag("tagFragment"), "tagChooseShareDestinationDialog", 0);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImplV10.sSentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://www.product-site.example/product", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        click(settings, R.id.ibtn_follow_instagram);
        assertEquals("http://instagram.com/_u/exampleco", next().getDataString());
        click(settings, R.id.ibtn_follow_facebook);
        assertEquals("https://www.facebook.com/exampleco", next().getDataString());
        click(settings, R.id.ibtn_follow_linkedin);
        assertEquals("http://www.linkedin.com/company/exampleco.example", next().getDataString());

        click(settings, R.id.ibtn_privacy_policies);
        Intent privacy = next();
        // The privacy page is not an activity of its own: the intent names the fragment class, and
        // the generic activity adds that fragment under the tag "fragment".
        assertEquals(PrivacyFragment.class, privacy.getSerializableExtra("fragmentClass"));
        ToMoreGenericActivity page = Robolectric.buildActivity(ToMoreGenericActivity.class, privacy).setup().get();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("fragment") instanceof PrivacyFragment);
        // The policy text must be visible in the window, not only present in a view that is
        // hidden.
        assertTrue(shows(page.getWindow().getDecorView(), mApp.getString(R.string.fragment_privacy_policy_text)));

        click(settings, R.id.textview_logout_btn);
        // Log-out asks first; the positive button confirms it.
        AlertDialog confirm = dialog(settings.getSupportFragmentManager().findFragmentByTag("tagFragment"), "tagLogOutConfirmDialog");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The LOGOUT response succeeds, the user store is signed out, the main activity is started
        // and settings finishes.
        AuthenticationResponse logout = take(mBus, AuthenticationResponse.class);
        assertEquals(AuthenticationResponse.AuthenticationType.LOGOUT, logout.mAuthenticationType);
        assertTrue(logout.mIsSuccess);
        assertFalse(UserStore.sInstance.isLoggedIn());
        next(MainActivity.class);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void location() {
        // The permission request is made when the main activity is set up while signed in.
        signUp(mBus, "where@example.com");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        // the user allows it in the system dialog and comes back
        shadowOf(ToMoreApplication.sInstance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        main.pause().resume();
        waitFor(() -> shows(main.get().getWindow().getDecorView(), "Jazz on the Pier"));

        // about 1.1 km north of event 101
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.6487);
        here.setLongitude(-79.3817);
        here.setTime(System.currentTimeMillis());
        // The shadow location manager delivers the fix, and the app posts a LocationUpdatedEvent
        // holding that same Location.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        assertEquals(here, take(mBus, LocationUpdatedEvent.class).location);
        // The distance label is rounded to one decimal in km, so the fix placed about 1.1 km away
        // shows "1.1km".
        waitFor(() -> shows(main.get().getWindow().getDecorView(), "1.1km"));

        EventDetailActivity detail = openDetail(101);
        // A detail screen opened afterwards shows the same distance, so the last fix is known
        // outside the main screen.
        assertTrue(shows(detail.getWindow().getDecorView(), "1.1km"));
    }

    @Test
    public void openAPushNotification() {
        signUp(mBus, "push@example.com");
        // A push intent given to the main activity makes it start the transparent handling
        // activity, which the test then builds from that started intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, push("event", "104")).setup();
        TMPushHandlingTransparentActivity handling = Robolectric.buildActivity(
                TMPushHandlingTransparentActivity.class, next(TMPushHandlingTransparentActivity.class)).setup().get();
        // The handler fetches the event and finishes; the detail intent it starts carries the
        // fetched event under "argEvent".
        waitFor(handling::isFinishing);
        Intent detail = next(EventDetailActivity.class);
        assertEquals(104, ((Event) detail.getParcelableExtra("argEvent")).getEventID());
        // turned, the main screen does not open the same push again
        main.recreate();
        // started() also drains the queue of started intents, so this checks that the recreate
        // starts no handler at all.
        assertFalse(started(TMPushHandlingTransparentActivity.class));

        // a push tapped while the main screen is open reaches it as a new intent
        main.newIntent(push("event", "101"));
        // The new-intent path starts the handler in the same way as a fresh launch.
        handling = Robolectric.buildActivity(TMPushHandlingTransparentActivity.class, next(TMPushHandlingTransparentActivity.class)).setup().get();
        waitFor(handling::isFinishing);
        assertEquals(101, ((Event) next(EventDetailActivity.class).getParcelableExtra("argEvent")).getEventID());

        // A push of type "Theme" with id 2 opens the filtered timeline; the test expects the
        // filter for that id to be titled "Food and Drink".
        Robolectric.buildActivity(MainActivity.class, push("Theme", "2")).setup();
        handling = Robolectric.buildActivity(TMPushHandlingTransparentActivity.class, next(TMPushHandlingTransparentActivity.class)).setup().get();
        waitFor(handling::isFinishing);
        Intent timeline = next(EventFilterTimelineActivity.class);
        assertEquals("Food and Drink", ((EventFilter) timeline.getParcelableExtra("keyEventFilter")).getTitle());
    }

    /**
     * The main activity posts a status notification with id -1 naming the current server; its
     * content intent opens the server dialog, and switching signs out first, then restarts the
     * main activity on the other server.
     */
    @Test
    public void switchServer() {
        signUp(mBus, "staging@example.com");
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // backed out of, then opened again from the launcher in the same process
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // A destroyed main activity leaves no status notification behind.
        assertNull(shadowOf(notifications).getNotification(-1));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Notification status = shadowOf(notifications).getNotification(-1);
        assertEquals("Currently on Production", status.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ToMoreDialogActivity dialog = Robolectric.buildActivity(ToMoreDialogActivity.class,
                shadowOf(status.contentIntent).getSavedIntent()).setup().get();
        assertEquals("You are currently using Production server", text(dialog, R.id.server_info_txt_view));
        dialog.findViewById(R.id.switch_btn).performClick();
        // still signed in and on production until the server's answer comes
        assertTrue(UserStore.sInstance.isLoggedIn());
        assertTrue(ServerManager.sInstance.mIsProduction);
        AuthenticationResponse logout = take(mBus, AuthenticationResponse.class);
        assertEquals(AuthenticationResponse.AuthenticationType.LOGOUT, logout.mAuthenticationType);
        // After the LOGOUT response the user is signed out and the server flag has flipped to
        // staging.
        assertFalse(UserStore.sInstance.isLoggedIn());
        assertFalse(ServerManager.sInstance.mIsProduction);
        Intent restart = next(MainActivity.class);
        // The restart intent must carry FLAG_ACTIVITY_CLEAR_TASK so no screen from the old server
        // stays in the back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(dialog.isFinishing());
        assertEquals("Server switched!", ShadowToast.getTextOfLatestToast());

        // CLEAR_TASK destroys the old main screen only once the new one shows, which takes the
        // notification away until the main screen next comes to the front
        ActivityController<MainActivity> restarted = Robolectric.buildActivity(MainActivity.class, restart).setup();
        // The new activity is set up before the old one is destroyed, the order CLEAR_TASK leads
        // to, and the resume then posts the notification again.
        main.pause().stop().destroy();
        restarted.pause().resume();
        status = shadowOf(notifications).getNotification(-1);
        // The reposted notification names the staging server.
        assertEquals("Currently on Staging", status.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void registerTheInstallation() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.button_signup);
        Intent toSignUp = next();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, toSignUp).setup().get();
        signUp.mEmailEditView.setText("device@example.com");
        signUp.mPasswordEditView1.setText("secret1");
        signUp.mPasswordEditView2.setText("secret1");
        signUp.mSubmitButton.performClick();
        waitFor(signUp::isFinishing);
        String deviceId = TMInstallation.sInstance.mDeviceID;
        // Right after sign-up the installation exists on the server but has no push token yet.
        assertFalse(sServer.installation(deviceId).has("pushToken"));

        // The push token is sent only once the sign-up result reaches the main activity, which
        // receiveResult delivers.
        shadowOf(main.get()).receiveResult(toSignUp, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        waitFor(() -> sServer.installation(deviceId).has("pushToken"));
        JsonObject installation = sServer.installation(deviceId);
        // The stored token must be the one Firebase hands the app, with the platform and the
        // signed-in username beside it.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), installation.get("pushToken").getAsString());
        assertEquals("Android", installation.get("platform").getAsString());
        assertEquals("device@example.com", installation.get("username").getAsString());
        // Consumes the main activity restart that the result causes.
        next(MainActivity.class);
    }

    @Test
    public void trackingAndCrashLogs() throws Exception {
        EventDetailActivity detail = openDetail(101);
        // Viewing a detail page writes a content-view entry with the event id and a custom event,
        // both under the "Answers" log tag.
        assertTrue(logged("Answers", "ContentViewEvent {contentName=Event Detail Page, contentType=PageView, contentId=101}"));
        assertTrue(logged("Answers", "View Event Detail CustomEvent"));

        // sharing while the server is down: the thumbnail cannot load
        int port = serverDown();
        try {
            chooseShareDestination(detail, 0);
            // The WX request is still sent when the thumbnail fails, and the failure is logged
            // under "Crashlytics" with the exception's stack trace.
            waitFor(() -> WXApiImplV10.sSentRequests.size() == 1);
            waitFor(() -> logged("Crashlytics", "Fail to load thumbnail image for wechat sharing"));
            assertTrue(logged("Crashlytics", "java.net.ConnectException"));
        } finally {
            restartServer(port);
        }
    }

    // --- rules, branches and error paths of the flows above ---

    @Test
    public void locationExplainsAsksAgainAndWarnsWhenDeniedOrDisabled() throws Exception {
        // The first location request is refused so the next resume decides between an explanation
        // and a warning.
        signUp(mBus, "status@example.com");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // refused once: explained first (no way past but OK), then asked again
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        main.pause().resume();
        Fragment mainFragment = main.get().getSupportFragmentManager().findFragmentByTag("tagAuthenticatedFragment");
        AlertDialog explain = dialog(mainFragment, "tagExplainLocationPermission");
        assertEquals(mApp.getString(R.string.str_location_permission_explain_message), shadowOf(explain).getMessage().toString());
        assertFalse(shadowOf(explain).isCancelable());
        // coming back, or recreated, it stays the one dialog, and its OK still asks
        main.pause().resume();
        // Resuming and recreating must not stack a second explanation, so the child fragments
        // holding the tag are counted after the recreate.
        main.recreate();
        mainFragment = main.get().getSupportFragmentManager().findFragmentByTag("tagAuthenticatedFragment");
        explain = dialog(mainFragment, "tagExplainLocationPermission");
        int explanations = 0;
        for (Fragment child : mainFragment.getChildFragmentManager().getFragments()) {
            if (child != null && "tagExplainLocationPermission".equals(child.getTag())) explanations++;
        }
        assertEquals(1, explanations);
        // OK on the explanation asks again; idling runs the request, and the new request is a
        // different object from the first.
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main.get()).getLastRequestedPermission() != asked);

        // refused for good: one warning, no more asking
        asked = shadowOf(main.get()).getLastRequestedPermission();
        // With the rationale flag off, a refusal is treated as final: the denied warning shows and
        // no new request is made, which the reference check on the last request shows.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        main.pause().resume();
        assertTrue(showsSoon(main.get(), mApp.getString(R.string.str_location_warning_denied)));
        assertTrue(asked == shadowOf(main.get()).getLastRequestedPermission());

        // location switched off on the device, in a new process
        main.pause().stop().destroy();
        // The warning flag is static and the warning was shown above, so it is reset to stand for
        // a fresh process; otherwise the disabled warning would not show.
        MainFragment.sLocationDenyDisableWarningMessageShown = false;
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(showsSoon(again, mApp.getString(R.string.str_location_warning_disabled)));
        // With the GPS provider off, the activity warns without making any permission request.
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void pushesOpenOnlyWhenSignedInUnderstoodAndFound() {
        // signed out the landing page shows and the push is dropped
        Robolectric.buildActivity(MainActivity.class, push("event", "104")).setup();
        assertFalse(started(TMPushHandlingTransparentActivity.class));

        signUp(mBus, "pushrules@example.com");
        // Each of these intents is rejected: push_version 2, the unknown types "broadcast" and
        // "news", and the non-numeric id "x".
        for (Intent push : new Intent[]{push("event", "104").putExtra("push_version", "2"),
                push("broadcast", "1"), push("news", "1"), push("event", "x")}) {
            Robolectric.buildActivity(MainActivity.class, push).setup();
            assertFalse(started(TMPushHandlingTransparentActivity.class));
        }

        // an event the server does not have: the handler closes and opens nothing
        Robolectric.buildActivity(MainActivity.class, push("event", "999")).setup();
        TMPushHandlingTransparentActivity handling = Robolectric.buildActivity(
                TMPushHandlingTransparentActivity.class, next(TMPushHandlingTransparentActivity.class)).setup().get();
        // An unknown id makes the fetch fail; the handler finishes and starts no detail screen.
        assertFalse(take(mBus, FetchEventResponse.class).mIsSuccess);
        assertTrue(handling.isFinishing());
        assertFalse(started(EventDetailActivity.class));
    }

    @Test
    public void switchingServerSignedOutIsImmediateAndAFailedSignOutKeepsIt() throws Exception {
        ToMoreDialogActivity dialog = Robolectric.buildActivity(ToMoreDialogActivity.class,
                ToMoreDialogActivity.intent(mApp, StagingSelectionFragment.class)).setup().get();
        // Signed out, the switch needs no server call: the flag flips, the dialog finishes and the
        // main activity restarts at once.
        click(dialog, R.id.switch_btn);
        assertFalse(ServerManager.sInstance.mIsProduction);
        assertTrue(dialog.isFinishing());
        assertNotNull(next(MainActivity.class));
        // the API keeps working after the switch
        assertEquals(101, fetchEvent(101).getEventID());

        signUp(mBus, "stuck@example.com");
        dialog = Robolectric.buildActivity(ToMoreDialogActivity.class,
                ToMoreDialogActivity.intent(mApp, StagingSelectionFragment.class)).setup().get();
        // The dialog now reports staging, because the earlier switch left mIsProduction false.
        assertEquals("You are currently using Staging server", text(dialog, R.id.server_info_txt_view));
        int port = serverDown();
        try {
            // With the server down the log-out fails, so the switch is abandoned: the toast shows,
            // the user stays signed in, the flag stays on staging and the dialog stays open.
            click(dialog, R.id.switch_btn);
            assertFalse(take(mBus, AuthenticationResponse.class).mIsSuccess);
        } finally {
            restartServer(port);
        }
        assertEquals("Failed to sign out, try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(UserStore.sInstance.isLoggedIn());
        assertFalse(ServerManager.sInstance.mIsProduction);
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void logOutWaitsForOkAndSignsOutEvenWhenTheServerFails() throws Exception {
        signUp(mBus, "leaving@example.com");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.intent(mApp)).setup();
        SettingsActivity settings = controller.get();
        Fragment main = settings.getSupportFragmentManager().findFragmentByTag("tagFragment");
        click(settings, R.id.textview_logout_btn);
        // The negative button cancels: after idling the user is still signed in and settings stays
        // open.
        dialog(main, "tagLogOutConfirmDialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserStore.sInstance.isLoggedIn());
        assertFalse(settings.isFinishing());

        // "other apps" for the app itself: the chooser with the product page, also when the
        // screen was recreated with the dialog open
        click(settings, R.id.textview_share_btn);
        // The screen is recreated while the share dialog is open, so the settings activity and its
        // fragment must be fetched again.
        controller.recreate();
        settings = controller.get();
        main = settings.getSupportFragmentManager().findFragmentByTag("tagFragment");
        dialogItem(main, "tagChooseShareDestinationDialog", 2);
        // Option 2 starts a chooser whose text ends with a blank line and the product page, and no
        // WX request is sent.
        assertTrue(chooser(next()).getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nhttp://www.exampleco.example/product"));
        assertTrue(WXApiImplV10.sSentRequests.isEmpty());

        int port = serverDown();
        try {
            // Log-out with the server down still signs out locally, logs "Logout failed" under
            // "Crashlytics", starts the main activity and finishes settings.
            click(settings, R.id.textview_logout_btn);
            dialog(main, "tagLogOutConfirmDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertFalse(take(mBus, AuthenticationResponse.class).mIsSuccess);
        } finally {
            restartServer(port);
        }
        assertFalse(UserStore.sInstance.isLoggedIn());
        assertTrue(logged("Crashlytics", "Logout failed"));
        assertNotNull(next(MainActivity.class));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void fullScreenImagesWithoutTitlesHideTheText() {
        // Event 102 is shown through the intent overload without titles, so the text container is
        // GONE while the page label still reads "1 / 2".
        Event event = fetchEvent(102);
        TMFullImageActivity activity = Robolectric.buildActivity(TMFullImageActivity.class,
                TMFullImageActivity.intent(mApp, new ArrayList<>(event.getEventImages()), 0)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.imagePagerTextContainer).getVisibility());
        assertEquals("1 / 2", text(activity, R.id.imagePagerPageTextView));
    }

    // --- helpers ---

    private static boolean logged(String tag, String part) {
        // Joins each log message with its stack trace, so part can match either, for example an
        // exception class name that appears only in the trace.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            String line = item.msg + (item.throwable == null ? "" : " " + android.util.Log.getStackTraceString(item.throwable));
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the extras a push carries; for push("event", "104") they are message id "m-104",
     * push_type "event", id "104" and push_version "1".
     */
    private Intent push(String type, String id) {
        return new Intent(mApp, MainActivity.class).putExtra("google.message_id", "m-" + id)
                .putExtra("push_type", type).putExtra("id", id).putExtra("push_version", "1");
    }

    private EventDetailActivity openDetail(int id) {
        // Fetches the event through the API first, because the detail intent needs the fetched
        // Event object.
        return Robolectric.buildActivity(EventDetailActivity.class, EventDetailActivity.intent(mApp, fetchEvent(id))).setup().get();
    }

    private void chooseShareDestination(EventDetailActivity detail, int option) {
        // Fails at once if the share menu item cannot be clicked, instead of later at the dialog
        // lookup.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_event_detail_fragment_menuIemShare));
        dialogItem(detail.getSupportFragmentManager().findFragmentByTag("tagFragment"), "tagChooseShareDestinationDialog", option);
    }

    private static AlertDialog dialog(Fragment owner, String tag) {
        // Idles first so pending fragment transactions commit before the dialog fragment is looked
        // up in the owner's child fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((android.support.v4.app.DialogFragment) owner.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void dialogItem(Fragment owner, String tag, int index) {
        // Clicks a list item of the dialog, then idles so the work the click posts runs before the
        // caller checks anything.
        shadowOf(dialog(owner, tag)).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Event fetchEvent(int id) {
        // Fetching goes through the bus: the API call posts a FetchEventResponse, which take reads
        // back.
        ToMoreAPI.sInstance.doFetchEventByID(id);
        return take(mBus, FetchEventResponse.class).mEvent;
    }

    private Intent next() {
        // Pops the next started activity intent from the shadow application, or null when the
        // queue is empty.
        return shadowOf(ToMoreApplication.sInstance).getNextStartedActivity();
    }

    /** The next activity started of that class, past others (such as the permission request). */
    private Intent next(Class<?> activity) {
        // Discards every intent before the match, so a missed match drains the whole queue before
        // the AssertionError.
        for (Intent intent = next(); intent != null; intent = next()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        throw new AssertionError(activity.getSimpleName() + " not started");
    }

    private boolean started(Class<?> activity) {
        // Turns the AssertionError from next(Class) into false; the intents it searched through
        // are consumed either way.
        try {
            next(activity);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static Intent chooser(Intent intent) {
        // Unwraps the intent the chooser wraps, after checking that the action is ACTION_CHOOSER.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        return intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void click(android.app.Activity activity, int id) {
        // Idles after the click so posted work such as dialogs or intents has run before the next
        // step.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String part) {
        // Depth-first search of the view tree for a shown TextView whose text contains part; views
        // hidden themselves or by a parent do not count.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(part)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the activity shows the text within the next few seconds of the main looper's clock. */
    private static boolean showsSoon(android.app.Activity activity, String part) {
        // Up to 50 checks 100 ms apart on the main looper's clock, so the text has about 5 seconds
        // to appear.
        for (int i = 0; i < 50; i++) {
            if (shows(activity.getWindow().getDecorView(), part)) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The visible page is the child whose left edge equals the pager's scroll offset.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    private static void tap(View view) {
        // Sends down and up 10 ms apart at (5, 5), then lets a second pass so the gesture detector
        // no longer waits for a second tap and treats this as a single tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
