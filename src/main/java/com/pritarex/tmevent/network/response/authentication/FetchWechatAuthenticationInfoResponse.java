/*
 * Gson target for a WeChat token reply, binding the access_token and openid keys; its success
 * state comes from the BaseResponse defaults.
 */
package com.pritarex.tmevent.network.response.authentication;

import com.google.gson.annotations.SerializedName;
import com.pritarex.tmevent.network.response.BaseResponse;

public class FetchWechatAuthenticationInfoResponse extends BaseResponse {

    @SerializedName("access_token")
    private String mAccessToken;

    @SerializedName("openid")
    public String mUserToken;

    public String getAccessToken() {
        return mAccessToken;
    }
}
