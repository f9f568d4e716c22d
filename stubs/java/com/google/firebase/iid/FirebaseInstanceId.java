// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID: tokens come from
// Google's servers; the versions on Maven Central, 19+, lack the API the app uses). The token is
// a random id made on first use and kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
