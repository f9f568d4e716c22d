/*
 * Shows a snackbar as soon as it is constructed, and it stays until its OK action dismisses it.
 * The click handler reads the snackbar field, which is assigned before any click can happen.
 */
package com.briradex.pla4.cricket.Util;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarHelper {
    Snackbar snackbar;

    public SnackbarHelper(View view, String message){
        snackbar = Snackbar
                .make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });

        snackbar.setActionTextColor(Color.parseColor("#E98821"));

        snackbar.show();
    }


}
