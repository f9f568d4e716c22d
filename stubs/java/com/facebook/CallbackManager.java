// Stand-in for com.facebook.CallbackManager (Facebook Android SDK 4.38): routes the result of the
// Facebook login screen (request code 64206) to the callback LoginManager registered.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
