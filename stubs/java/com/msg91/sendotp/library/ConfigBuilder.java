// Stand-in for com.msg91.sendotp.library.ConfigBuilder (MSG91 SendOTP Android SDK): builds the
// Config of an OTP verification for one number (country code + phone number, no "+"). No SMS is
// sent, so the context, message and sender id are not kept.
package com.msg91.sendotp.library;

import android.content.Context;

public final class ConfigBuilder {
    private final String number;
    private int otpLength = 4;

    ConfigBuilder(String number) {
        this.number = number;
    }

    public ConfigBuilder context(Context context) {
        return this;
    }

    public ConfigBuilder message(String message) {
        return this;
    }

    public ConfigBuilder senderId(String senderId) {
        return this;
    }

    public ConfigBuilder otplength(String otpLength) {
        this.otpLength = Integer.parseInt(otpLength);
        return this;
    }

    public Config build() {
        return new Config(number, otpLength);
    }
}
