// Stand-in for the WeChat SDK's API object (com.tencent.mm.sdk.openapi), public here because the
// app declares its fields with this type. It acts as a device with WeChat installed: requests are
// kept in sSentRequests, and handleIntent reads WeChat's answer from the extras that
// BaseResp.toBundle writes (key BaseResp.KEY_RESP_TYPE and the per-type keys in SendAuth).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXApiImplV10 {
    /** Every request handed to WeChat, oldest first. */
    public static final List<BaseReq> sSentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

    private final String mAppId;

    WXApiImplV10(String appId) {
        mAppId = appId;
    }

    public boolean registerApp(String appId) {
        return mAppId.equals(appId);
    }

    public boolean isWXAppInstalled() {
        return true;
    }

    public boolean isWXAppSupportAPI() {
        return true;
    }

    public boolean sendReq(BaseReq req) {
        Log.i("WeChat", "sendReq type " + req.getType() + " from " + mAppId);
        sSentRequests.add(req);
        return true;
    }

    /** Returns false when the intent carries no response. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent.getExtras();
        if (extras == null) return false;
        int respType = extras.getInt(BaseResp.KEY_RESP_TYPE);
        BaseResp resp = respType == SendAuth.TYPE ? new SendAuth.Resp()
                : respType == SendMessageToWX.TYPE ? new SendMessageToWX.Resp() : null;
        if (resp != null) {
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
        return false;
    }
}
