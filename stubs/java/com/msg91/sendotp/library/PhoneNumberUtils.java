// Stand-in for com.msg91.sendotp.library.PhoneNumberUtils (MSG91 SendOTP Android SDK): the device's
// country and a number check, done with libphonenumber as the real SDK does.
package com.msg91.sendotp.library;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class PhoneNumberUtils {

    /** The SIM's country when a SIM is ready, else the locale's country (ISO 3166 alpha-2). */
    public static String getDefaultCountryIso(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return telephony.getSimCountryIso().toUpperCase(Locale.ROOT);
        }
        return Locale.getDefault().getCountry();
    }

    public static boolean isPossibleNumber(String number, String countryIso) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.isPossibleNumber(util.parse(number, countryIso.toUpperCase(Locale.ROOT)));
        } catch (NumberParseException e) {
            return false;
        }
    }
}
