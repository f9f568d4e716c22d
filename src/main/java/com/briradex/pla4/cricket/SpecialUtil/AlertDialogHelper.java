/*
 * Builds and shows three kinds of modal dialog through AlertDialog.Builder: a one-button alert, a
 * one-button confirm that reports back, and a two-button choice that reports which button was
 * pressed. Callers pass in the abstract callback classes declared at the end. A callback runs only
 * from a button click, after the dialog has been closed.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class AlertDialogHelper {
    /**
     * Not cancelable, so only the OK button closes this alert, and nothing is reported back to the
     * caller.
     */
    public void showAlert(Context context, String errMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(errMsg)
                .setTitle("Alert")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.cancel();
                    }
                });

        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * When isCancelable is true, back or an outside touch closes the dialog without calling
     * onConfirm, because only the positive button's listener invokes the callback.
     */
    public void showConfirmDialog(Context context, String title, String msg, String YesInput, boolean isCancelable, final ActionCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setTitle(title)
                .setCancelable(isCancelable)
                .setPositiveButton(YesInput, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        // The dialog is closed before the callback runs. The callback is used
                        // without a null check, so it must not be null.
                        dialoginterface.cancel();
                        callback.onConfirm();
                    }
                });

        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();


    }

    /**
     * builder.show() creates and shows the dialog in one step. Exactly one of onPositive or
     * onNegative runs per button press, and neither runs if a cancelable dialog is dismissed
     * another way.
     */
    public void showTwoButtonDialog(Context context, String title, String msg, String Yesinput, String NoInput, boolean isCancelable, final DualActionCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(isCancelable);
        builder.setPositiveButton(Yesinput, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.cancel();
                callback.onPositive();
            }
        });
        builder.setNegativeButton(NoInput, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.cancel();
                callback.onNegative();
            }
        });
        builder.show();

    }


    /**
     * Callers subclass these abstract classes, usually anonymously, to receive the button results.
     */
    public static abstract class ActionCallback {
        public abstract void onConfirm();
    }

    public static abstract class DualActionCallback {
        public abstract void onPositive();

        public abstract void onNegative();
    }
}
