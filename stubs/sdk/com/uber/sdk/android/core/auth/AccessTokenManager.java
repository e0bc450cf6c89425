// Stand-in for the Uber SDK's AccessTokenManager (com.uber.sdk.android.core.auth), the store of a
// user's Uber access token. The app only names the type (AccessTokenSession); it never signs in to
// Uber, so the stand-in holds nothing.
package com.uber.sdk.android.core.auth;

public class AccessTokenManager {
}
