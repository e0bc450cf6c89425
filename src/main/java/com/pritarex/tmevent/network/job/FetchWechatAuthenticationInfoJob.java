package com.pritarex.tmevent.network.job;

import com.google.gson.JsonParseException;
import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.network.response.BaseResponse;
import com.pritarex.tmevent.network.response.authentication.FetchWechatAuthenticationInfoResponse;
import com.velsavo.util.concurrency.SimpleJob;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Trades the one-time code of a WeChat sign-in for the user's openid at WeChat's OAuth server and
 * posts the outcome as a FetchWechatAuthenticationInfoResponse. The tmevent.wechat.server property
 * points it at another server, such as a local stand-in.
 */
public class FetchWechatAuthenticationInfoJob extends SimpleJob {

    private final String mCode;
    private FetchWechatAuthenticationInfoResponse mResponse;

    public FetchWechatAuthenticationInfoJob(String code) {
        mCode = code;
    }

    @Override
    public void run() {
        HttpUrl url = HttpUrl.get(System.getProperty("tmevent.wechat.server", "https://api.weixin.qq.com/"))
                .newBuilder("sns/oauth2/access_token")
                .addQueryParameter("appid", "WECHAT_APP_ID_PLACEHOLDER")
                .addQueryParameter("secret", "WECHAT_APP_SECRET_PLACEHOLDER")
                .addQueryParameter("code", mCode)
                .addQueryParameter("grant_type", "authorization_code")
                .build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            mResponse = ToMoreApplication.sInstance.getGson()
                    .fromJson(response.body().string(), FetchWechatAuthenticationInfoResponse.class);
            // WeChat may also report a bad code as an errcode body without an openid.
            if (!response.isSuccessful() || mResponse.mUserToken == null) {
                mResponse.setErrorCode(BaseResponse.ResponseErrorCode.UNKNOWN);
            }
        } catch (IOException | JsonParseException e) {
            mResponse = new FetchWechatAuthenticationInfoResponse();
            mResponse.setErrorCode(BaseResponse.ResponseErrorCode.NETOWRK);
        }
    }

    @Override
    public void onFinish() {
        RxBus.sInstance.send(mResponse);
    }
}
