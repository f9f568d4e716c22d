// Stand-in for com.google.android.vending.licensing.LicenseCheckerCallback (Google Play LVL, not
// served by Maven Central): the answer of LicenseChecker.checkAccess.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
