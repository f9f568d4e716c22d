/*
 * Saves and reads one token string under the key "token" in the private HelpPrefs preferences.
 * getToken returns an empty string when nothing was saved.
 */
package com.briradex.pla4.cricket.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {

    public static void saveToken(Context context, String token){
        SharedPreferences prefs = context.getSharedPreferences("HelpPrefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token",token);
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // getToken call made right after sees the new value.
        editor.apply();
    }

    public static String getToken(Context context){
        SharedPreferences prefs = context.getSharedPreferences("HelpPrefs",Context.MODE_PRIVATE);
        return prefs.getString("token","");
    }
}
