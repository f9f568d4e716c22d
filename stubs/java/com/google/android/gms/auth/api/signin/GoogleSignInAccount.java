// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth 16):
// the Google account a sign-in returned; here the test identity of GoogleSignInApi.account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public final class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        // A null email makes Account throw here; Play services' class returns null instead.
        return new Account(email, "com.google");
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
