// Stand-in for the Uber SDK's AccessTokenAuthenticator (com.uber.sdk.core.auth). The app never
// signs in to Uber, so there is no token to keep and nothing is ever refreshed.
package com.uber.sdk.core.auth;

import com.uber.sdk.android.core.auth.AccessTokenManager;
import com.uber.sdk.rides.client.SessionConfiguration;

import okhttp3.Request;
import okhttp3.Response;

public class AccessTokenAuthenticator implements Authenticator {
    public AccessTokenAuthenticator(SessionConfiguration sessionConfiguration, AccessTokenManager accessTokenManager) {
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public Request refresh(Response response) {
        return null;
    }
}
