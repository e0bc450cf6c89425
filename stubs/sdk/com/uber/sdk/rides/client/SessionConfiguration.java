// Stand-in for the Uber SDK's SessionConfiguration (com.uber.sdk.rides.client): the app's Uber
// client id and server token.
package com.uber.sdk.rides.client;

public class SessionConfiguration {
    private final String mClientId;
    private final String mServerToken;

    SessionConfiguration(String clientId, String serverToken) {
        mClientId = clientId;
        mServerToken = serverToken;
    }

    public String getClientId() {
        return mClientId;
    }

    public static class Builder {
        private String mClientId;
        private String mServerToken;

        public Builder setClientId(String clientId) {
            mClientId = clientId;
            return this;
        }

        public Builder setServerToken(String serverToken) {
            mServerToken = serverToken;
            return this;
        }

        /**
         * Builds even when no client id was set, and getClientId then gives null; the real builder
         * rejects a missing client id.
         */
        public SessionConfiguration build() {
            return new SessionConfiguration(mClientId, mServerToken);
        }
    }
}
