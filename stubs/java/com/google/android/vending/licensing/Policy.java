// Stand-in for com.google.android.vending.licensing.Policy (Google Play Licensing Verification
// Library). LVL is a source library that Maven Central does not serve, and a real check needs the
// Play Store app and Google's licence server. Holds the reason code the stand-in checker reports.
package com.google.android.vending.licensing;

public interface Policy {

    /** The server said the user does not own the app (LVL's value). */
    int NOT_LICENSED = 0x0231;
}
