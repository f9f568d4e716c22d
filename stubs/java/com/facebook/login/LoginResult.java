// Stand-in for com.facebook.login.LoginResult (Facebook Android SDK 4.38): what a successful
// Facebook login hands to its FacebookCallback.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
