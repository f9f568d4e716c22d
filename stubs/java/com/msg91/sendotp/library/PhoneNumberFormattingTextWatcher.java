// Stand-in for com.msg91.sendotp.library.PhoneNumberFormattingTextWatcher (MSG91 SendOTP Android
// SDK): formats a phone number as it is typed for the given country, by handing the edits to
// Android's android.telephony.PhoneNumberFormattingTextWatcher as the real SDK does.
package com.msg91.sendotp.library;

import android.text.Editable;
import android.text.TextWatcher;

public class PhoneNumberFormattingTextWatcher implements TextWatcher {
    private final android.telephony.PhoneNumberFormattingTextWatcher delegate;

    public PhoneNumberFormattingTextWatcher(String countryIso) {
        delegate = new android.telephony.PhoneNumberFormattingTextWatcher(countryIso);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        delegate.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        delegate.onTextChanged(s, start, before, count);
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        delegate.afterTextChanged(s);
    }
}
