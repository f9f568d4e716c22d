/*
 * Swaps a content view for an error view and wires the error view's retry button, which must have
 * id R.id.retry and be a Button.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import android.view.View;
import android.widget.Button;

import com.briradex.pla4.cricket.R;

public class RetryHelper {


    public void showErrorWithRetry(View contentView, View errorView, RetryListener listener) {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        ((Button) errorView.findViewById(R.id.retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Views are restored before onRetry, so the listener can call showErrorWithRetry
                // again if the retry fails.
                contentView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                listener.onRetry();
            }
        });

    }


    public static abstract class RetryListener {
        public abstract void onRetry();

    }
}
