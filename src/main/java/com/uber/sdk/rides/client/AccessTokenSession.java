package com.uber.sdk.rides.client;

import com.uber.sdk.android.core.auth.AccessTokenManager;
import com.uber.sdk.core.auth.AccessTokenAuthenticator;

import javax.annotation.Nonnull;

public class AccessTokenSession extends Session<AccessTokenAuthenticator> {

    /**
     * Constructor
     *
     * @param sessionConfiguration Session configuration to use for requests with this session.
     * @param accessTokenManager   Access token storage object.
     */
    public AccessTokenSession(@Nonnull final SessionConfiguration sessionConfiguration,
                              @Nonnull final AccessTokenManager accessTokenManager) {
        // The token manager is wrapped so requests in this session are authorized with its stored
        // access token.
        super(new AccessTokenAuthenticator(sessionConfiguration, accessTokenManager));
    }
}
