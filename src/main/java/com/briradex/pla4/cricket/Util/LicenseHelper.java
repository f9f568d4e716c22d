/*
 * Runs a Play licensing check with a strict policy and reports the outcome through a
 * LicenseCallback. Each checkLicense call builds a new checker from the given key. On approval the
 * checker is released and the callback gets true. On denial the callback gets false and a dialog
 * offers the store page or exit. On an application error the callback gets false and a toast is
 * shown. The dialog buttons finish the context as an Activity, so the context passed in must be
 * one.
 */
package com.briradex.pla4.cricket.Util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

public class LicenseHelper {

    Context context;
    public com.google.android.vending.licensing.LicenseChecker checker;
    boolean checking, licensed;

    public LicenseHelper(Context context){
        this.context = context;
    }

    public void checkLicense(String key, final LicenseCallback callback) {
        licensed = false;
        checking = true;
        // Each new checker replaces any earlier one in this field, so destroyChecker releases only
        // the most recent one.
        checker = new com.google.android.vending.licensing.LicenseChecker(context,
                new StrictPolicy(),
                key);

        // Google's license checking framework
        checker.checkAccess(new LicenseCheckerCallback() {


            @Override
            public void allow(int i) {
                Logger.logInfo("License", "Accepted!");
                destroyChecker();
                callback.onLicenseResult(true);
            }

            @Override
            public void dontAllow(int i) {
                // The callback runs before the dialog is shown. Both of that dialog's buttons
                // release the checker and finish the Activity.
                Log.i("License", "Denied!");
                callback.onLicenseResult(false);
                showUnlicensedDialog();
            }

            @Override
            public void applicationError(int i) {
                callback.onLicenseResult(false);
                Logger.logInfo("License", "Error!");
                Toast.makeText(context, "Something went wrong please try again later", Toast.LENGTH_LONG).show();
            }

        });
    }

    private void destroyChecker(){
        checker.onDestroy();
    }

    private void showUnlicensedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert");
        builder.setMessage("This application is not licenced. Get it from Google play");
        builder.setPositiveButton("Get it", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Opens the store listing for this app's own package name, then releases the
                // checker and finishes the Activity.
                Intent getitIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                context.startActivity(getitIntent);
                destroyChecker();
                ((Activity) context).finish();
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                destroyChecker();
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        builder.show();
    }

    /**
     * Receives true only from allow(), and false from both dontAllow() and applicationError().
     */
    public abstract static class LicenseCallback{
        public abstract void onLicenseResult(boolean licensed);
    }
}
