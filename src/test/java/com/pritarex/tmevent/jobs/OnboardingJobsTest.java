/*
 * Robolectric tests for onboarding: launching MainActivity, the landing slideshow, and signing up
 * or in by e-mail, Facebook and WeChat against the stub server, including the failure paths. Most
 * tests start MainActivity from a launcher intent, open a sign-in or sign-up sheet from a landing
 * button, and hand the finished sheet's result back so MainActivity switches to its three-tab main
 * flow. The `sheet` and `joinMainFlow` helpers share `mSheetRequest`, so `sheet` must run before
 * `joinMainFlow` in the same test. The tests observe the app through `UserStore.sInstance` and
 * through responses recorded on `RxBus`.
 */
package com.pritarex.tmevent.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.StubServerSupport;
import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.model.AuthenticatedUser;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.ImageSet;
import com.pritarex.tmevent.model.facebook.FacebookUser;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse;
import com.pritarex.tmevent.network.response.authentication.FetchFacebookUserResponse;
import com.pritarex.tmevent.network.response.events.FetchFeatureEventsResponse;
import com.pritarex.tmevent.page.MainActivity;
import com.pritarex.tmevent.page.feature.FeatureEventsFragment;
import com.pritarex.tmevent.page.main.MainFragment;
import com.pritarex.tmevent.page.onboarding.LandingFragment;
import com.pritarex.tmevent.page.onboarding.signin.SignInActivity;
import com.pritarex.tmevent.page.onboarding.signup.SignUpActivity;
import com.pritarex.tmevent.page.theme.ThemesFragment;
import com.pritarex.tmevent.page.usercollection.UserCollectionFragment;
import com.pritarex.tmevent.push.installation.TMInstallation;
import com.pritarex.tmevent.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXApiImplV10;
import com.velsavo.widget.adapter.InfinitePagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, the landing slideshow and the four ways to sign in. */
public class OnboardingJobsTest extends StubServerSupport {

    /**
     * The landing page's start-for-result request for the open sheet, saved by `sheet` so that
     * `joinMainFlow` can return the result under the same request intent.
     */
    private IntentForResult mSheetRequest;

    @Test
    public void launch() {
        // With nobody stored on the device, a launcher start shows the landing page.
        Fragment landing = fragment(start(), "tagLandingFragment");
        assertTrue(landing instanceof LandingFragment);

        // a restart reads the stored user back and opens the main flow with its three tabs
        UserStore.sInstance.updateUserObject(signUpOnServer("launcher@example.com"));
        // Dropping the singleton and calling `init` again makes `UserStore` read the user back
        // from storage, like a process restart; keeping the old instance would only show the
        // in-memory object.
        UserStore.sInstance = null;
        UserStore.init(ToMoreApplication.sInstance, ToMoreApplication.sInstance.getGson());
        ActivityController<MainActivity> main = start();
        assertNull(fragment(main, "tagLandingFragment"));
        assertMainFlow(main.get());
    }

    @Test
    public void landingSlideshow() {
        // Recording starts before `start()` so the featured-events response fetched during launch
        // is captured.
        List<Object> bus = recordBus();
        ActivityController<MainActivity> main = start();
        LandingFragment landing = (LandingFragment) fragment(main, "tagLandingFragment");
        List<Event> featured = take(bus, FetchFeatureEventsResponse.class).mEvents;
        // The image sets fill in after the response arrives, so the test waits before comparing.
        waitFor(() -> landing.mImageSets != null);
        assertEquals(featured.size(), landing.mImageSets.size());
        for (int i = 0; i < featured.size(); i++) {
            // One image per featured event, in the same order as the events.
            assertEquals(featured.get(i).getEventDisplayImageSet().getFeedURL(), landing.mImageSets.get(i).getFeedURL());
        }
        assertEquals("V1.2.2 (10220051)", ((TextView) landing.getView().findViewById(R.id.version)).getText().toString());

        // the slideshow moves on by itself and loops past the last image
        InfinitePagerAdapter<?> adapter = (InfinitePagerAdapter<?>) landing.mViewPager.getAdapter();
        // The infinite adapter reports more pages than there are images, which is what lets paging
        // run past the last image.
        assertTrue(adapter.getCount() > featured.size());
        // Three seconds of idle time move the pager from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, landing.mViewPager.getCurrentItem());
        // While paused, the six idle seconds that would otherwise move the pager leave it on page
        // 1.
        main.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, landing.mViewPager.getCurrentItem());
        main.resume();
        // Page `featured.size() + 2` wraps to image 2: with 5 images, page 7 shows image 2, which
        // is the background checked below.
        landing.mViewPager.setCurrentItem(featured.size() + 2);

        // both sheets get the image on show as their background
        for (int button : new int[]{R.id.button_signin, R.id.button_signup}) {
            landing.getView().findViewById(button).performClick();
            // Each landing button starts its sheet for a result, and the sheet receives the image
            // on show as an extra.
            Intent sheet = shadowOf(main.get()).getNextStartedActivityForResult().intent;
            assertEquals(button == R.id.button_signin ? SignInActivity.class.getName() : SignUpActivity.class.getName(),
                    sheet.getComponent().getClassName());
            ImageSet background = sheet.getParcelableExtra("argBackgroundImageSet");
            assertEquals(landing.mImageSets.get(2).getFeedURL(), background.getFeedURL());
        }
    }

    @Test
    public void signInWithEmail() {
        signUpOnServer("reader@example.com");
        ActivityController<MainActivity> main = start();
        SignInActivity signIn = (SignInActivity) sheet(main, R.id.button_signin);
        // An empty e-mail field shows nothing was offered from a previous sign-in.
        assertEquals("", signIn.mEmailEditView.getText().toString());
        assertFalse(signIn.mSubmitButton.isEnabled());
        // The submit button stays disabled until the e-mail is filled and the password is not just
        // blanks; any non-blank password enables it, even a wrong one.
        signIn.mEmailEditView.setText(" Reader@Example.com");
        assertFalse(signIn.mSubmitButton.isEnabled());
        signIn.mPasswordEditView.setText("   ");
        assertFalse(signIn.mSubmitButton.isEnabled());
        signIn.mPasswordEditView.setText("wrong!");
        assertTrue(signIn.mSubmitButton.isEnabled());
        signIn.mSubmitButton.performClick();
        // A refused password shows a snackbar and leaves the sheet open for another try.
        waitForSnack(signIn, R.string.sign_in_failed);
        assertFalse(signIn.isFinishing());

        signIn.mPasswordEditView.setText("secret");
        signIn.mSubmitButton.performClick();
        joinMainFlow(main, signIn);
        assertEquals("reader@example.com", UserStore.sInstance.mUserObject.mUsername);

        UserStore.sInstance.signOut();
        // After signing out, a fresh sign-in sheet offers the last e-mail used.
        signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals("reader@example.com", signIn.mEmailEditView.getText().toString());
    }

    @Test
    public void signUpWithEmail() {
        ActivityController<MainActivity> main = start();
        SignUpActivity signUp = (SignUpActivity) sheet(main, R.id.button_signup);
        assertFalse(signUp.mSubmitButton.isEnabled());
        // each check speaks only when the ones before it pass
        String[][] tries = {{"new@example", "short", "other"}, {"new@example.com", " abc12 ", "other"},
                {"new@example.com", "secret", "secret2"}};
        // `messages[i]` is the snackbar expected for `tries[i]`.
        int[] messages = {R.string.signup_error_message_invalid_email, R.string.signup_error_message_invalid_password,
                R.string.signup_error_message_password_and_password_confirm_not_matching};
        for (int i = 0; i < tries.length; i++) {
            type(signUp, tries[i]);
            signUp.mSubmitButton.performClick();
            waitForSnack(signUp, messages[i]);
        }
        // Sign-up succeeds with a confirmation that differs only by surrounding spaces, and the
        // e-mail is stored lower-cased.
        type(signUp, "New@example.com", "secret", " secret ");
        signUp.mSubmitButton.performClick();
        joinMainFlow(main, signUp);
        assertEquals("new@example.com", UserStore.sInstance.mUserObject.mUsername);
    }

    @Test
    public void signInWithFacebook() {
        ActivityController<MainActivity> main = start();
        SignInActivity signIn = (SignInActivity) sheet(main, R.id.button_signin);
        // Facebook's own login screen opens; its answer cannot come here, so the profile does
        signIn.findViewById(R.id.button_facebook_signin).performClick();
        // The in-progress flag is set while the Facebook screen is open.
        assertTrue(signIn.mIsFacebookAuthenticationInProgress);
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(signIn).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The profile is built with the app's own Gson and posted as the response that would
        // follow a Facebook login.
        FacebookUser profile = ToMoreApplication.sInstance.getGson().fromJson("{\"id\":\"7001\",\"name\":\"Fay\"}", FacebookUser.class);
        RxBus.sInstance.send(new FetchFacebookUserResponse(profile, "7001"));
        joinMainFlow(main, signIn);
        // A Facebook user is stored under "facebook-" followed by the Facebook id.
        assertEquals("facebook-7001", UserStore.sInstance.mUserObject.mUsername);
    }

    @Test
    public void signInWithWechat() {
        ActivityController<MainActivity> main = start();
        SignInActivity signIn = (SignInActivity) sheet(main, R.id.button_signin);
        signIn.findViewById(R.id.button_wechat_signin).performClick();
        List<?> sent = WXApiImplV10.sSentRequests;
        // The last request sent through the WeChat API is the one this tap produced; its `state`
        // is what a genuine answer must echo.
        SendAuth.Req request = (SendAuth.Req) sent.get(sent.size() - 1);
        assertEquals("snsapi_userinfo", request.scope);

        // an answer to another request, and a cancel, end on the WeChat screen
        ActivityController<WXEntryActivity> entry = wechatAnswers(BaseResp.ErrCode.ERR_OK, "wei.1", "forged");
        waitForSnack(entry.get(), R.string.sign_in_error);
        assertTrue(entry.get().isFinishing());
        entry.destroy();
        // A cancel that echoes the right state closes the screen without signing anyone in.
        entry = wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null, request.state);
        assertTrue(entry.get().isFinishing());
        entry.destroy();
        assertFalse(UserStore.sInstance.isLoggedIn());

        // the code is traded for the openid "openid-wei", which signs in as that WeChat user
        entry = wechatAnswers(BaseResp.ErrCode.ERR_OK, "wei.1", request.state);
        waitFor(() -> UserStore.sInstance.isLoggedIn());
        assertEquals("wechat-openid-wei", UserStore.sInstance.mUserObject.mUsername);
        // Only the NEW_TASK and CLEAR_TASK bits are compared, so any other flags on the restart
        // intent do not matter.
        Intent restart = shadowOf(entry.get()).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The restart intent, started as MainActivity, opens the main flow directly.
        assertMainFlow(Robolectric.buildActivity(MainActivity.class, restart).setup().get());
    }

    @Test
    public void failedSignInsLeaveTheSheetOpenAndNobodySignedIn() {
        // The account exists on the server while the device is signed out, so signing up with the
        // same e-mail must fail.
        UserStore.sInstance.updateUserObject(signUpOnServer("taken@example.com"));
        UserStore.sInstance.signOut();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, "taken@example.com", "secret", "secret");
        signUp.mSubmitButton.performClick();
        waitForSnack(signUp, R.string.sign_up_failed);

        // Facebook: no profile, or a profile the server refuses
        RxBus.sInstance.send(new FetchFacebookUserResponse());
        waitForSnack(signUp, R.string.sign_in_failed_facebook);
        RxBus.sInstance.send(new FetchFacebookUserResponse(new FacebookUser(), ""));
        waitForSnack(signUp, R.string.sign_in_failed_facebook);
        assertFalse(signUp.isFinishing());
        assertFalse(UserStore.sInstance.isLoggedIn());

        // WeChat: a denied sign-in, and a code WeChat's server no longer takes, reaching the
        // screen WeChat already opened
        ActivityController<WXEntryActivity> entry = wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null,
                WXEntryActivity.getCheckSumString());
        assertTrue(entry.get().isFinishing());
        entry.destroy();
        entry = wechatAnswers(BaseResp.ErrCode.ERR_OK, "once.1", WXEntryActivity.getCheckSumString());
        waitFor(() -> UserStore.sInstance.isLoggedIn());
        // a WeChat name is no e-mail to offer next time
        assertEquals("", UserStore.sInstance.getLastUsedUserName(ToMoreApplication.sInstance));
        UserStore.sInstance.signOut();
        // The same code delivered again to the still-open WeChat screen is no longer accepted by
        // the stub server, so the screen reports an error, closes and signs nobody in.
        entry.newIntent(wechatAnswer(BaseResp.ErrCode.ERR_OK, "once.1", WXEntryActivity.getCheckSumString()));
        waitForSnack(entry.get(), R.string.process_wechat_response_error);
        assertTrue(entry.get().isFinishing());
        assertFalse(UserStore.sInstance.isLoggedIn());
    }

    @Test
    public void mainActivityPicksItsFlowEachTimeAndALateLauncherStartCloses() {
        // A launcher start for an activity that is not the task root closes at once and never adds
        // the landing page.
        ActivityController<MainActivity> extra = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(extra.get()).setIsTaskRoot(false);
        assertTrue(extra.setup().get().isFinishing());
        assertNull(fragment(extra, "tagLandingFragment"));

        UserStore.sInstance.updateUserObject(signUpOnServer("switcher@example.com"));
        // Started through `MainActivity.intent` rather than the launcher, a non-root activity
        // stays open and shows the main flow for the stored user.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.intent(ToMoreApplication.sInstance));
        shadowOf(main.get()).setIsTaskRoot(false);
        assertMainFlow(main.setup().get());
        UserStore.sInstance.signOut();
        // The flow is chosen again on each new intent: after sign-out, the landing page replaces
        // the main fragment.
        main.newIntent(MainActivity.intent(ToMoreApplication.sInstance));
        // Idling the main looper lets the fragment swap finish before the fragment manager is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main, "tagLandingFragment") instanceof LandingFragment);
        assertNull(fragment(main, "tagAuthenticatedFragment"));
    }

    @Test
    public void facebookLoginSurvivesRecreationAndCancels() {
        ActivityController<SignInActivity> sheet = Robolectric.buildActivity(SignInActivity.class).setup();
        sheet.get().findViewById(R.id.button_facebook_signin).performClick();
        Intent facebook = shadowOf(sheet.get()).getNextStartedActivityForResult().intent;
        // Recreating the sheet while Facebook is open keeps the in-progress flag.
        sheet.recreate();
        SignInActivity signIn = sheet.get();
        assertTrue(signIn.mIsFacebookAuthenticationInProgress);
        // A cancelled Facebook result clears the flag and leaves the sheet open.
        shadowOf(signIn).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertFalse(signIn.mIsFacebookAuthenticationInProgress);
        assertFalse(signIn.isFinishing());
    }

    private static ActivityController<MainActivity> start() {
        // The intent a home-screen launcher sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    private static Fragment fragment(ActivityController<MainActivity> main, String tag) {
        return main.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void assertMainFlow(MainActivity activity) {
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("tagAuthenticatedFragment");
        // The main fragment's pager has exactly three pages.
        assertEquals(3, main.mPagerAdapter.getCount());
        List<Class<?>> tabs = new ArrayList<>();
        for (Fragment tab : main.getChildFragmentManager().getFragments()) {
            tabs.add(tab.getClass());
        }
        // The three tab classes may be in any order; the class list is the failure message.
        assertTrue(tabs.toString(), tabs.contains(FeatureEventsFragment.class) && tabs.contains(ThemesFragment.class)
                && tabs.contains(UserCollectionFragment.class));
    }

    /** Registers a user on the stub server, as the test's data; nobody is signed in on the device. */
    private static AuthenticatedUser signUpOnServer(String name) {
        // Recording starts before the request is queued so that the AuthenticationResponse from
        // `SignUpCallback` is captured.
        List<Object> bus = recordBus();
        ToMoreAPI api = ToMoreAPI.sInstance;
        // The call goes straight through the API and its callback and leaves `UserStore` alone;
        // callers that want a stored user pass the result to `updateUserObject`.
        api.mAPI.doSignup(api.createMap("username", name, "password", "secret", "userInstallationDto",
                TMInstallation.sInstance.asDictionary())).enqueue(api.new SignUpCallback());
        AuthenticationResponse response = take(bus, AuthenticationResponse.class);
        assertTrue(response.mIsSuccess);
        return response.mAuthenticatedUser;
    }

    /** Taps a landing button and opens the sheet it asks for. */
    private Activity sheet(ActivityController<MainActivity> main, int button) {
        fragment(main, "tagLandingFragment").getView().findViewById(button).performClick();
        // Saved for `joinMainFlow`, which returns the result under this request's intent.
        mSheetRequest = shadowOf(main.get()).getNextStartedActivityForResult();
        // Any button other than sign-in is taken as the sign-up button.
        Class<? extends Activity> type = button == R.id.button_signin ? SignInActivity.class : SignUpActivity.class;
        // The sheet is built from the started intent, so it gets the extras the landing page put
        // in it.
        return Robolectric.buildActivity(type, mSheetRequest.intent).setup().get();
    }

    /** Hands the finished sheet's result to the landing page, which brings MainActivity back. */
    private void joinMainFlow(ActivityController<MainActivity> main, Activity sheet) {
        // The sheet finishes asynchronously after the server answers, so the test waits for it.
        waitFor(sheet::isFinishing);
        // Result code 100 is what the sheet sets on success, and it is passed to MainActivity
        // unchanged along with the sheet's result intent.
        assertEquals(100, shadowOf(sheet).getResultCode());
        shadowOf(main.get()).receiveResult(mSheetRequest.intent, 100, shadowOf(sheet).getResultIntent());
        // In response MainActivity starts itself again, and the test delivers that intent with
        // `newIntent`.
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        main.newIntent(again);
        // Idling lets the switch from the landing page to the main flow finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserStore.sInstance.isLoggedIn());
        assertMainFlow(main.get());
    }

    /** WeChat's answer to a sign-in request, as the intent WeChat sends to WXEntryActivity. */
    private static ActivityController<WXEntryActivity> wechatAnswers(int errCode, String code, String state) {
        // Runs the WeChat entry screen through setup with the built answer as its starting intent.
        return Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(errCode, code, state)).setup();
    }

    private static Intent wechatAnswer(int errCode, String code, String state) {
        // The response is written into a Bundle with the SDK's own `toBundle`, giving the extras
        // WeChat would deliver to the entry activity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return new Intent().putExtras(extras);
    }

    private static void type(SignUpActivity signUp, String... fields) {
        // The fields go in order e-mail, password, confirmation, so callers must pass at least
        // three values.
        EditText[] views = {signUp.mEmailEditView, signUp.mPasswordEditView1, signUp.mPasswordEditView2};
        for (int i = 0; i < views.length; i++) {
            views[i].setText(fields[i]);
        }
    }
}
