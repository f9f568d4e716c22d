// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play services tasks). The
// Firebase APIs that hand out Tasks here need Google servers, so their stand-ins complete the
// tasks locally; these task types come with them.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
