// Stand-in for the Uber SDK's ServerTokenSession (com.uber.sdk.rides.client): the app-level session
// a RideRequestButton works with.
package com.uber.sdk.rides.client;

public class ServerTokenSession {
    private final SessionConfiguration mConfiguration;

    public ServerTokenSession(SessionConfiguration configuration) {
        mConfiguration = configuration;
    }

    public SessionConfiguration getConfiguration() {
        return mConfiguration;
    }
}
