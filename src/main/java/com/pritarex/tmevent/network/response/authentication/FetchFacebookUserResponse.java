/*
 * Result holding a Facebook user and access token; the no-argument constructor yields a failed
 * response and the two-argument one a successful one.
 */
package com.pritarex.tmevent.network.response.authentication;

import com.pritarex.tmevent.model.facebook.FacebookUser;
import com.pritarex.tmevent.network.response.BaseResponse;

public class FetchFacebookUserResponse extends BaseResponse {

    private FacebookUser mFacebookUser;
    public String mAccessToken;

    public FetchFacebookUserResponse() {
        super();
        // Overrides the true default set by BaseResponse.
        mIsSuccess = false;
    }

    public FetchFacebookUserResponse(FacebookUser facebookUser, String accessToken) {
        super();
        mFacebookUser = facebookUser;
        mAccessToken = accessToken;
    }

    public FacebookUser getFacebookUser() {
        return mFacebookUser;
    }
}
