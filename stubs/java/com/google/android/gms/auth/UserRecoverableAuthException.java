// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException (play-services-auth-base
// 16): a refusal the user could lift on the screen its intent opens. google-api-client-android
// catches it and hands out its intent; the stand-in GoogleAuthUtil never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
