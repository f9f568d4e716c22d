// Stand-in for com.google.android.gms.auth.GoogleAuthException (play-services-auth-base 16): a
// token request that Google refused; GoogleAuthUtil.getToken here always throws it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
