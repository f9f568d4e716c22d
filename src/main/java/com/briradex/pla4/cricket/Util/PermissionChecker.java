/*
 * Reports whether the app holds a given runtime permission, using ActivityCompat's check on API 23
 * and later.
 */
package com.briradex.pla4.cricket.Util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {
    Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public boolean isGranted(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only PERMISSION_GRANTED counts; any other result returns false.
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
                return true;
            else {
                return false;
            }
        } else { //permission is automatically granted on sdk<23
            return true;
        }
    }
}
