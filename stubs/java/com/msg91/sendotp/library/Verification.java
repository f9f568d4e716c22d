// Stand-in for com.msg91.sendotp.library.Verification (MSG91 SendOTP Android SDK): one phone
// number verification; initiate() issues a code, verify(code) checks what the user typed.
package com.msg91.sendotp.library;

public interface Verification {
    void initiate();

    void verify(String code);
}
