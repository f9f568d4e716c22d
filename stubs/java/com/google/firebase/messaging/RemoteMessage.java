// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging: needs
// Google's servers and a configured FirebaseApp; only 20.x is on Maven Central). Made, as by the
// real service, from the extras of the intent that delivers a message: "from" is the sender,
// every other extra is a data entry, except the transport's own "google."/"gcm." keys,
// "collapse_key" and "message_type".
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
