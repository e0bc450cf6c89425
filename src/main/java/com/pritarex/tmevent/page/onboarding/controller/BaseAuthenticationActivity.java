/*
 * Base for the authentication screens: it starts email, Facebook and WeChat authentication and
 * reacts to results that come back through RxBus. onCreate subscribes to the bus, onEvent
 * dispatches AuthenticationResponse and FetchFacebookUserResponse, and onDestroy unsubscribes. The
 * Facebook path runs doFacebookLogin; onActivityResult then forwards to the callback manager,
 * whose success handler fetches the profile, and a successful profile response starts the
 * third-party sign-in. A successful authentication ends in onAuthenticationSuccessful, which
 * returns the user as a raw string with result code 100 and closes the sheet; LandingFragment
 * reads that string back through resultUser.
 */
package com.pritarex.tmevent.page.onboarding.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.common.app.ToMoreActivityWithDialog;
import com.pritarex.tmevent.common.views.imageview.TMDraweeView;
import com.pritarex.tmevent.model.AuthenticatedUser;
import com.pritarex.tmevent.model.ImageSet;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse;
import com.pritarex.tmevent.network.response.authentication.FetchFacebookUserResponse;
import com.pritarex.tmevent.push.installation.TMInstallation;
import com.pritarex.tmevent.tracking.TMTracker;
import com.pritarex.tmevent.wxapi.WXEntryActivity;
import com.pritarex.tmevent.wxapi.WechatSocialController;

import java.util.Arrays;
import java.util.HashMap;

import rx.Subscription;
import rx.functions.Action1;

public abstract class BaseAuthenticationActivity extends ToMoreActivityWithDialog {

    /**
     * Extra key under which onAuthenticationSuccessful writes the user string and resultUser reads
     * it back.
     */
    protected static String KEY_RESULT_USER = "com.pritarex.tmevent.baseauthenticationactivity.resultuser";

    private Subscription mSubscription;

    private CallbackManager mFacebookCallbackManager;
    /**
     * True from doFacebookLogin until one of the three Facebook callbacks fires. It is saved in
     * onSaveInstanceState so that a recreated activity registers the callback again before the
     * login result is delivered.
     */
    public boolean mIsFacebookAuthenticationInProgress;
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            mIsFacebookAuthenticationInProgress = false;

            ToMoreAPI.sInstance.fetchFacebookUserProfile(loginResult.getAccessToken());
            // The progress view shown here stays up through the profile fetch and the third-party
            // sign-in; onEvent dismisses it on a failed profile fetch or on any
            // AuthenticationResponse.
            showProgressView(R.string.sign_in_text);
        }

        @Override
        public void onCancel() {
            // Cancel and error only clear the flag; no progress view has been shown at that point
            // in this flow, so none needs dismissing.
            mIsFacebookAuthenticationInProgress = false;
        }

        @Override
        public void onError(FacebookException e) {
            e.printStackTrace();
            mIsFacebookAuthenticationInProgress = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the flag lets the block at the end of onCreate create a new
            // CallbackManager and register the Facebook callback, so a login result delivered to
            // the recreated activity still reaches mFacebookCallback.
            mIsFacebookAuthenticationInProgress = savedInstanceState.getBoolean("stateFacebookAuth", false);
        }

        mSubscription = RxBus.sInstance.toObserverable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                onEvent(o);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();

                Crashlytics.logException(throwable);
            }
        });

        // The SDK is initialised before any CallbackManager is created, here or in
        // doFacebookLogin.
        FacebookSdk.sdkInitialize(getApplicationContext());

        if (mIsFacebookAuthenticationInProgress) {
            mFacebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mFacebookCallbackManager, mFacebookCallback);
        }
    }

    protected void onEvent(Object event) {

        if (event instanceof AuthenticationResponse) {

            AuthenticationResponse response = (AuthenticationResponse) event;

            // Dismissed for every AuthenticationResponse, successful or not, before the outcome is
            // handled.
            dismissProgressView();

            if (response.mIsSuccess) {
                // onAuthenticationSuccessful calls finish, but the tracking below still runs in
                // this same call.
                onAuthenticationSuccessful(response.mAuthenticatedUser);
            } else if (response.mAuthenticationType == AuthenticationResponse.AuthenticationType.LOGIN) {
                makeToast(R.string.sign_in_failed);
            } else if (response.mAuthenticationType == AuthenticationResponse.AuthenticationType.SIGNUP) {
                makeToast(R.string.sign_up_failed);
            } else if (response.mAuthenticationType == AuthenticationResponse.AuthenticationType.WECHAT) {
                // no toast for a failed WeChat sign in
            } else if (response.mAuthenticationType == AuthenticationResponse.AuthenticationType.FACEBOOK) {
                makeToast(R.string.sign_in_failed_facebook);
            }

            // log sign in / sign up
            if (response.mAuthenticationType == AuthenticationResponse.AuthenticationType.LOGIN) {
                TMTracker.getInstance().logSignin("Email", response.mIsSuccess, null);
            } else if (response.mAuthenticationType == AuthenticationResponse.AuthenticationType.SIGNUP) {
                TMTracker.getInstance().logSignUp("Email", response.mIsSuccess, null);
            } else if (response.mAuthenticationType == AuthenticationResponse.AuthenticationType.WECHAT) {
                TMTracker.getInstance().logSignin("Wechat", response.mIsSuccess, null);
            } else if (response.mAuthenticationType == AuthenticationResponse.AuthenticationType.FACEBOOK) {
                TMTracker.getInstance().logSignin("Facebook", response.mIsSuccess, null);
            }

        } else if (event instanceof FetchFacebookUserResponse) {
            FetchFacebookUserResponse response = (FetchFacebookUserResponse) event;

            if (response.mIsSuccess) {
                String accessToken = response.mAccessToken;
                // On success the progress view is left showing until a later
                // AuthenticationResponse reaches onEvent; on failure it is dismissed here with a
                // toast.
                ToMoreAPI.sInstance.doThirdPartySignIn(accessToken, ToMoreAPI.ThirdParty.FACEBOOK);
            } else {
                dismissProgressView();
                makeToast(R.string.sign_in_failed_facebook);
            }
        }
    }

    protected void doWechatLogin() {
        WechatSocialController controller = WechatSocialController.sInstance;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = WXEntryActivity.getCheckSumString();
        controller.mAPI.sendReq(req);
    }

    /**
     * Reads the user stored by {@link BaseAuthenticationActivity#onAuthenticationSuccessful(AuthenticatedUser)}.
     */
    public static AuthenticatedUser resultUser(Intent intent) {
        // getExtras() is dereferenced directly, so the intent must carry extras; Gson turns the
        // string stored under KEY_RESULT_USER back into an AuthenticatedUser, and a missing string
        // yields null.
        String rawString = intent.getExtras().getString(KEY_RESULT_USER);
        Gson gson = ToMoreApplication.sInstance.getGson();
        return gson.fromJson(rawString, AuthenticatedUser.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Set only once a Facebook login was started here or restored in onCreate, so other
        // activity results are not forwarded to Facebook.
        if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void doEmailAndPasswordLogin(String email, String password) {
        showProgressView(R.string.sign_in_text);
        ToMoreAPI api = ToMoreAPI.sInstance;
        // The body pairs the username and password with the installation's dictionary under
        // userInstallationDto; the progress view shown first is dismissed by onEvent when an
        // AuthenticationResponse arrives.
        HashMap<Object, Object> map = api.createMap("username", email, "password", password, "userInstallationDto",
                TMInstallation.sInstance.asDictionary());
        api.mAPI.doSignin(map).enqueue(api.new SignInCallback());
    }

    protected void doEmailAndPasswordSignup(String email, String password) {
        showProgressView(R.string.sign_up_text);
        ToMoreAPI api = ToMoreAPI.sInstance;
        HashMap<Object, Object> map = api.createMap("username", email, "password", password, "userInstallationDto",
                TMInstallation.sInstance.asDictionary());
        // Same body as the sign-in request, but sent to the sign-up call with its own callback and
        // progress text.
        api.mAPI.doSignup(map).enqueue(api.new SignUpCallback());
    }

    protected void renderBackgroundImage() {
        // Returns without change when the launching intent has no extras or no
        // argBackgroundImageSet, leaving the layout's own background.
        if (getIntent() == null || getIntent().getExtras() == null) {return ;};
        if (getIntent().getExtras().getParcelable("argBackgroundImageSet") == null) { return; }
        TMDraweeView view = (TMDraweeView) findViewById(R.id.image_background);;
        ImageSet imageSet = getIntent().getExtras().getParcelable("argBackgroundImageSet");
        view.renderBlur(imageSet.getFeedURL(), R.dimen.blurred_background_image_size);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends bus delivery to onEvent for this destroyed activity.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("stateFacebookAuth", mIsFacebookAuthenticationInProgress);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home behaves like back, and the item is still passed on to super, whose return value
            // is returned.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void onAuthenticationSuccessful(AuthenticatedUser user) {
        Intent intent = new Intent();

        // The user travels as its raw string, which resultUser parses with Gson.
        intent.putExtra(KEY_RESULT_USER, user.toRawString());
        // 100 marks a successful authentication for the caller
        setResult(100, intent);
        finish();
    }

    protected void doFacebookLogin() {
        mIsFacebookAuthenticationInProgress = true;
        // A fresh CallbackManager replaces any earlier one; onActivityResult forwards the Facebook
        // login result to it.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, mFacebookCallback);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
    }

    @Override
    public void finish() {
        // Every finish, including the one in onAuthenticationSuccessful, closes through
        // finishActivityAsSheet instead of the plain Activity finish.
        super.finishActivityAsSheet();
    }
}
