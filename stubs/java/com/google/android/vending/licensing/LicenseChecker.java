// Stand-in for com.google.android.vending.licensing.LicenseChecker (Google Play LVL). LVL is not
// served by Maven Central and a real check asks the Play Store app, which talks to Google's
// licence server. Neither exists here, so this checker ALWAYS refuses: checkAccess answers
// dontAllow(Policy.NOT_LICENSED), later and on the main thread, like an answer from the server.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /** Drops an answer that has not been delivered yet. */
    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
