// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth 16).
// Google sign-in needs the Play services app and Google's servers. Here the sign-in intent carries
// the test identity in `account` (tests may replace it before sign-in starts); when the screen's
// result intent is read back, that identity is the signed-in account. A result without it (the
// screen cancelled, no data) is a failed sign-in with status 12501 (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** The identity the stand-in signs in. */
    public static GoogleSignInAccount account = new GoogleSignInAccount("100000000000000000001",
            "test.player@example.com", "Test Player", Uri.parse("https://example.com/test-player.png"));

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";
    private static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";
    private static final String EXTRA_PHOTO_URL = "googleSignInAccount.photoUrl";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_ID, account.getId());
        intent.putExtra(EXTRA_EMAIL, account.getEmail());
        intent.putExtra(EXTRA_DISPLAY_NAME, account.getDisplayName());
        intent.putExtra(EXTRA_PHOTO_URL, account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString());
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return new GoogleSignInResult(null, new Status(12501, "Sign in cancelled"));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount signedIn = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME),
                photoUrl == null ? null : Uri.parse(photoUrl));
        return new GoogleSignInResult(signedIn, new Status(0, null));
    }

    /** Nothing is remembered between sign-ins, so signing out always succeeds. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0, null));
    }
}
