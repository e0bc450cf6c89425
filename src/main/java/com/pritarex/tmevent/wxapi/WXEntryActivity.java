/*
 * Runs the WeChat sign-in flow and receives the WeChat SDK's callbacks. onCreate subscribes to the
 * app-wide RxBus, registers the WeChat API and hands it the launch intent, and the SDK then calls
 * onReq or onResp. A successful auth response whose state matches the shared checksum starts a
 * background job. That job's response, arriving on the bus, triggers a third-party sign-in. A
 * WECHAT AuthenticationResponse from the bus then stores the user and opens MainActivity, while
 * share callbacks and failures just close the screen.
 */
package com.pritarex.tmevent.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.velsavo.util.animator.AnimationGenerator;
import com.velsavo.util.concurrency.VelsaVoKeyedThreadPoolExecutor;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXApiImplV10;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.common.app.ToMoreActivity;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.model.AuthenticatedUser;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.job.FetchWechatAuthenticationInfoJob;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse;
import com.pritarex.tmevent.network.response.authentication.FetchWechatAuthenticationInfoResponse;
import com.pritarex.tmevent.page.MainActivity;

import java.security.SecureRandom;

import rx.Subscription;
import rx.functions.Action1;

public class WXEntryActivity extends ToMoreActivity implements IWXAPIEventHandler {
    private WXApiImplV10 mAPI;
    private TextView mWechatLogo;
    private TextView mTextView;
    private Subscription mSubscription;
    /**
     * Created once on first use and then reused while the class stays loaded, so every caller of
     * getCheckSumString sees the same value compared against the auth response state.
     */
    private static String sCheckSum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in_with_wechat);

        mWechatLogo = (TextView) findViewById(R.id.logo);
        mTextView = (TextView) findViewById(R.id.prompt);
        AnimationGenerator.startInfinitePopAnimationWithDegree(mWechatLogo,1.5f, 1.2f, 500);

        // Every object posted on the shared bus goes to onEvent; the subscription is kept so
        // onDestroy can stop delivery once the activity is gone.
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


        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mAPI = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
        mAPI.registerApp("WECHAT_APP_ID_PLACEHOLDER");

        // The SDK parses the intent and calls onReq or onResp on this handler; mTextView must
        // already be bound because onResp writes to it.
        mAPI.handleIntent(getIntent(), this);
    }

    /**
     * The bus is shared, so only WECHAT-type responses are acted on. On success the user is stored
     * and MainActivity starts with NEW_TASK and CLEAR_TASK, which clears the existing task
     * including this screen.
     */
    private void handleAuthenticationResponse(final AuthenticationResponse response) {
        if (response.mAuthenticationType == AuthenticationResponse.AuthenticationType.WECHAT) {
            if (response.mIsSuccess) {
                AuthenticatedUser user = response.mAuthenticatedUser;
                UserStore.sInstance.updateUserObject(user);

                Intent intent = MainActivity.intent(this);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                makeToast(R.string.sign_in_error);
                finish();
            }
        }
    }

    /**
     * The user token from the fetch job is passed to doThirdPartySignIn; a later
     * AuthenticationResponse on the bus completes the flow in handleAuthenticationResponse.
     */
    private void handleFetchWechatAuthenticationInfoResponse(final FetchWechatAuthenticationInfoResponse response) {
        if (response.mIsSuccess) {
            mTextView.setText(R.string.creating_account_prompt);
            ToMoreAPI.sInstance.doThirdPartySignIn(response.mUserToken, ToMoreAPI.ThirdParty.WECHAT);
        } else {
            makeToast(R.string.process_wechat_response_error);
            finish();
        }
    }

    /**
     * Builds the decimal string form of a SecureRandom double in [0, 1) on the first call and
     * returns that same string on later calls.
     */
    public static String getCheckSumString() {
        if (sCheckSum == null) {
            sCheckSum = String.valueOf(new SecureRandom().nextDouble());
        }

        return sCheckSum;
    }

    @Override
    public void onReq(BaseReq req) {
        // do not handle share request for now.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops bus events from reaching a destroyed activity and touching its
        // views.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Share responses close the screen whatever their errCode; only auth responses branch on
        // the result code.
        if (resp instanceof SendMessageToWX.Resp) {
            //shared
            finish();

        } else if (resp instanceof SendAuth.Resp) {
            //login
            SendAuth.Resp response =(SendAuth.Resp) resp;
            if (response.errCode == BaseResp.ErrCode.ERR_OK) {
                String checkSum = response.state;
                // Only a response whose state equals this process's checksum proceeds; any other
                // state is treated as a sign-in error.
                if (checkSum.equals(getCheckSumString())) {
                    String tempCode = response.code;
                    // Fetch UI updates
                    mTextView.setText(R.string.completing_sign_in_prompt);
                    // The temporary code is exchanged off the main thread on the "MISC" pool under
                    // key "FetchWechat"; the result comes back later through the bus to onEvent.
                    VelsaVoKeyedThreadPoolExecutor.getInstance("MISC")
                            .execute("FetchWechat", new FetchWechatAuthenticationInfoJob(tempCode));
                } else {
                    this.makeToast(R.string.sign_in_error);
                    finish();
                }
            } else if (response.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                // User canceled.
                finish();
            } else if (response.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                // A denied authorization closes silently like a cancel; any other non-OK code
                // shows the error toast first.
                finish();
            } else {
                this.makeToast(R.string.sign_in_error);
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this existing instance goes to the SDK just as in onCreate, so
        // its callback still reaches onReq or onResp.
        mAPI.handleIntent(intent, this);
    }

   /**
    * Objects of any other type on the bus are ignored.
    */
   protected void onEvent(Object event) {
        if (event instanceof AuthenticationResponse) {
            handleAuthenticationResponse((AuthenticationResponse) event);

        } else if (event instanceof FetchWechatAuthenticationInfoResponse) {
            handleFetchWechatAuthenticationInfoResponse((FetchWechatAuthenticationInfoResponse) event);
        }
    }

    /**
     * Every finish call in this class, including the error paths, closes the screen through the
     * base class's sheet-style dismissal.
     */
    @Override
    public void finish() {
        finishActivityAsSheet();
    }
}
