// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging:
// needs Google's servers; only 20.x is on Maven Central, with a changed API). As with the real
// service, a message arrives as an intent started at the service; its extras become the
// RemoteMessage given to onMessageReceived, here on the thread that started the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
