/*
 * Result of a login, signup, third-party sign-in or logout action, tagged with the action type.
 * Successful results come from the public constructor with the user, and failures come only from
 * obtainErrorResponse.
 */
package com.pritarex.tmevent.network.response.authentication;

import com.pritarex.tmevent.model.AuthenticatedUser;
import com.pritarex.tmevent.network.response.BaseResponse;

public class AuthenticationResponse extends BaseResponse {

    public enum AuthenticationType {
        LOGIN,
        SIGNUP,
        FACEBOOK,
        WECHAT,
        LOGOUT
    }

    public AuthenticatedUser mAuthenticatedUser;

    public AuthenticationType mAuthenticationType;

    public AuthenticationResponse(AuthenticationType type, AuthenticatedUser user) {
        super();
        mAuthenticatedUser = user;
        mAuthenticationType = type;
    }

    /**
     * Kept private so failures are built through obtainErrorResponse; it marks the response failed
     * with code UNKNOWN and no user.
     */
    private AuthenticationResponse(AuthenticationType type) {
        super(ResponseErrorCode.UNKNOWN);
        mAuthenticatedUser = null;
        mAuthenticationType = type;
    }

    public static AuthenticationResponse obtainErrorResponse(AuthenticationType type) {
        return new AuthenticationResponse(type);
    }
}
