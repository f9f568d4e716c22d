// Stand-in for com.facebook.AccessToken (Facebook Android SDK 4.38): the token a Facebook login
// hands out, here for the test identity of GraphRequest.me. Setting the current token tells the
// AccessTokenTrackers that are tracking.
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = currentAccessToken;
        currentAccessToken = accessToken;
        AccessTokenTracker.notifyChanged(old, accessToken);
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " applicationId:" + applicationId + " userId:" + userId + "}";
    }
}
