// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID: absent
// from every version on Maven Central, and token refreshes come from Google's servers). The
// stand-in token never changes, so nothing calls onTokenRefresh here; starting the service does.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
