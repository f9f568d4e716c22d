// Stand-in for com.msg91.sendotp.library.Config (MSG91 SendOTP Android SDK): the settings of one
// OTP verification, made by ConfigBuilder.
package com.msg91.sendotp.library;

public final class Config {
    final String number;
    final int otpLength;

    Config(String number, int otpLength) {
        this.number = number;
        this.otpLength = otpLength;
    }
}
