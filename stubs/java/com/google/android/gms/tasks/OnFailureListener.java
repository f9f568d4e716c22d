// Stand-in for com.google.android.gms.tasks.OnFailureListener (Play services tasks), for the
// locally completed Tasks of the Firebase stand-ins.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
