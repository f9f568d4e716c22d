// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth-base 16): OAuth2
// tokens for a Google account, which google-api-client-android's GoogleAccountCredential asks for
// before each request. Tokens come from Google's servers, which are not here, so getToken refuses
// and the credential's request fails with an IOException before anything is sent.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("No token for " + accountName + ": Google's token service is not reachable here");
    }

    /** No token was ever handed out, so there is none to forget. */
    public static void invalidateToken(Context context, String token) {
    }
}
