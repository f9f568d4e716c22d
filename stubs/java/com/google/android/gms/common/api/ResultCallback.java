// Stand-in for com.google.android.gms.common.api.ResultCallback (Play services base 16): receives
// the result of a PendingResult on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
