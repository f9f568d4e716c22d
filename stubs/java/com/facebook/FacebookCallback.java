// Stand-in for com.facebook.FacebookCallback (Facebook Android SDK 4.38): the outcome of a Facebook
// login, delivered by the CallbackManager it was registered on.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
