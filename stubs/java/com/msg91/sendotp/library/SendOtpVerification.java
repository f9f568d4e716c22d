// Stand-in for com.msg91.sendotp.library.SendOtpVerification (MSG91 SendOTP Android SDK). The real
// SDK asks MSG91's servers to text a code to the number. Here initiate() issues a random code of the
// configured length and sends nothing (tests read it with getIssuedCode(number)); verify(code)
// succeeds only for the code issued last for that verification. Listeners hear back on the main
// thread, with MSG91's JSON answers.
package com.msg91.sendotp.library;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class SendOtpVerification {
    private static final Map<String, String> issuedCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private SendOtpVerification() {
    }

    /** number: country code followed by the phone number, e.g. "919876543210". */
    public static ConfigBuilder config(String number) {
        return new ConfigBuilder(number);
    }

    public static Verification createSmsVerification(final Config config, final VerificationListener listener) {
        return new Verification() {
            private final Handler mainThread = new Handler(Looper.getMainLooper());
            private String issued;

            @Override
            public void initiate() {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < config.otpLength; i++) {
                    code.append(random.nextInt(10));
                }
                issued = code.toString();
                issuedCodes.put(config.number, issued);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitiated("{\"type\":\"success\",\"message\":\"otp_sent_successfully\"}");
                    }
                });
            }

            @Override
            public void verify(final String code) {
                final boolean verified = issued != null && issued.equals(code);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (verified) {
                            listener.onVerified("{\"type\":\"success\",\"message\":\"number_verified_successfully\"}");
                        } else {
                            listener.onVerificationFailed(new Exception("otp_not_verified"));
                        }
                    }
                });
            }
        };
    }

    /** The code issued last for number (what the SMS would have carried), or null. */
    public static String getIssuedCode(String number) {
        return issuedCodes.get(number);
    }
}
