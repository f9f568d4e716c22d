// Stand-in for com.google.android.gms.appinvite.AppInviteInvitation (App Invites,
// play-services-appinvite). Google's invite screen and invite service are gone (and need the Play
// services app); here the IntentBuilder builds a plain ACTION_SEND intent: subject = the email
// subject, text = the message followed by the deep link, title = the invitation title. Such a share
// returns no invitation ids.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {
    private static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    public static String[] getInvitationIds(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK && result != null && result.hasExtra(EXTRA_INVITATION_IDS)) {
            return result.getStringArrayExtra(EXTRA_INVITATION_IDS);
        }
        return new String[0];
    }

    public static final class IntentBuilder {
        private final CharSequence title;
        private CharSequence message;
        private String emailSubject;
        private Uri deepLink;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setEmailSubject(String subject) {
            emailSubject = subject;
            return this;
        }

        /** The share text is plain, so the HTML body is not used. */
        public IntentBuilder setEmailHtmlContent(String htmlContent) {
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            intent.putExtra(Intent.EXTRA_TEXT, message + (deepLink == null ? "" : "\n" + deepLink));
            return intent;
        }
    }
}
