// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, served only by Fabric's
// repository, not Maven Central; it uploads reports to Fabric's servers). Everything it is given
// goes to android.util.Log under the tag "Crashlytics" (or the caller's tag).
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
