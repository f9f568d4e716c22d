// Stand-in for com.google.android.vending.licensing.StrictPolicy (Google Play LVL, not served by
// Maven Central). The real one allows access only after a LICENSED answer from the server; the
// stand-in checker never gets one, so there is nothing for this policy to keep.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {

    public StrictPolicy() {
    }
}
