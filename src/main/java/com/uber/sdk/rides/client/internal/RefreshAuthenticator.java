package com.uber.sdk.rides.client.internal;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * An OkHttp Authenticator that refreshes user tokens if necessary and retries requests if a 401 is
 * received.
 */
public class RefreshAuthenticator implements Authenticator {

    public final com.uber.sdk.core.auth.Authenticator authenticator;

    /**
     * Constructor
     *
     * @param authenticator the authenticator to use for refreshing user tokens.
     */
    public RefreshAuthenticator(com.uber.sdk.core.auth.Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // A 401 naming missing scopes is not retried, and neither is one past the retry limit.
        if (authenticator.isRefreshable()
                && response.header("X-Uber-Missing-Scopes") == null
                && canRetry(response)) {
            // Do not infinite loop, just bail on the 3rd try
            return authenticator.refresh(response);
        } else {
            // Returning null tells OkHttp to stop and hand the 401 to the caller.
            return null;
        }
    }

    boolean canRetry(Response response) {
        // Counts this response plus each prior one: none prior gives 1 and two prior gives 3, so
        // at most two refreshes follow the first request.
        int numAttempts = 1;
        while ((response = response.priorResponse()) != null) {
            numAttempts++;
        }

        return numAttempts < 3;
    }
}
