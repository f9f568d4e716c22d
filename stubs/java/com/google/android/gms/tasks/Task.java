// Stand-in for com.google.android.gms.tasks.Task (Play services tasks): the result of a Firebase
// call whose stand-in, lacking Google servers, completes it at once and successfully. Success
// listeners run on the main thread after the call that adds them has returned, as with the real
// Task; failure listeners are kept by nobody, since these tasks never fail.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return this;
    }
}
