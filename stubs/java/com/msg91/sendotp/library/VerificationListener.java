// Stand-in for com.msg91.sendotp.library.VerificationListener (MSG91 SendOTP Android SDK): the
// outcome of initiate() and verify(code), delivered on the main thread.
package com.msg91.sendotp.library;

public interface VerificationListener {
    void onInitiated(String response);

    void onInitiationFailed(Exception exception);

    void onVerified(String response);

    void onVerificationFailed(Exception exception);
}
