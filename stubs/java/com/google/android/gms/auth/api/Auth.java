// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth 16): entry point of Google
// sign-in. Sign-in needs the Play services app and Google's servers, so GoogleSignInApi here signs
// in a test identity (see GoogleSignInApi.account).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
