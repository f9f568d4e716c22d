package com.briradex.pla4.cricket.SpecialUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class AlertDialogHelper {
    public void showAlert(Context context, String errMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.b(errMsg)
                .a("Alert")
                .a(false)
                .a("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.cancel();
                    }
                });

        AlertDialog mAlertDialog = builder.b();
        mAlertDialog.show();
    }

    public void showConfirmDialog(Context context, String title, String msg, String YesInput, boolean isCancelable, final ActionCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.b(msg)
                .a(title)
                .a(isCancelable)
                .a(YesInput, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.cancel();
                        callback.onConfirm();
                    }
                });

        AlertDialog mAlertDialog = builder.b();
        mAlertDialog.show();


    }

    public void showTwoButtonDialog(Context context, String title, String msg, String Yesinput, String NoInput, boolean isCancelable, final DualActionCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.a(title);
        builder.b(msg);
        builder.a(isCancelable);
        builder.a(Yesinput, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.cancel();
                callback.onPositive();
            }
        });
        builder.b(NoInput, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.cancel();
                callback.onNegative();
            }
        });
        builder.c();

    }


    public static abstract class ActionCallback {
        public abstract void onConfirm();
    }

    public static abstract class DualActionCallback {
        public abstract void onPositive();

        public abstract void onNegative();
    }
}
