// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK 4.38): the SDK's application context.
// The real SDK is initialised by its content provider; this stand-in answers with the running
// application.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
