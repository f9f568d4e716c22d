/*
 * Thin static wrapper that writes info-level messages through Android's Log.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import android.util.Log;

public class Logger {



    public static void logInfo(String tag, String message){

        Log.i(tag,message);

    }

}
