// Stand-in for the Uber SDK's Authenticator (com.uber.sdk.core.auth): what the app's Session and
// RefreshAuthenticator ask of a session's credentials.
package com.uber.sdk.core.auth;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface Authenticator {
    boolean isRefreshable();

    /** The request to retry with fresh credentials after the given 401, or null to give up. */
    Request refresh(Response response) throws IOException;
}
