// Stand-in for com.facebook.internal.CallbackManagerImpl (Facebook Android SDK 4.38): the
// CallbackManager that CallbackManager.Factory.create() returns; keeps one callback per request
// code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        // A request code with no registered callback gives false here, while the SDK class next
        // tries its static callbacks.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
