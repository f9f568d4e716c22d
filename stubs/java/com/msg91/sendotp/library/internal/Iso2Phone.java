// Stand-in for com.msg91.sendotp.library.internal.Iso2Phone (MSG91 SendOTP Android SDK): the dial
// code of a country, taken from libphonenumber's metadata.
package com.msg91.sendotp.library.internal;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class Iso2Phone {

    /** The dial code without "+" (e.g. "91" for "IN"), or null for an unknown country. */
    public static String getPhone(String countryIso) {
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryIso.toUpperCase(Locale.ROOT));
        return code == 0 ? null : String.valueOf(code);
    }
}
