/*
 * Obtains a Firebase messaging token for the app and caches it in the app's private shared
 * preferences, together with the installed version code. register first checks Google Play
 * Services on the activity. It then either hands the cached token to the listener at once or
 * fetches a new one through RequestManager's subscribeJsonInBackground. A fetched non-empty token
 * is stored before the listener hears of it, so a later register call on the same version code
 * skips the fetch.
 */
package com.briradex.pla4.cricket.Notifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmRegistrationManager {

    private Activity activity;
    /**
     * Starts empty; register overwrites it with the stored value, and a successful fetch
     * overwrites it with the new token.
     */
    private String registrationId = "";
    private RequestManager tokenRequester;


    public FcmRegistrationManager(Activity activity) {
        this.activity = activity;
        tokenRequester = new RequestManager();
    }


    public void register(RegistrationListener registrationListener) {

        // When Play Services is unavailable, the listener is called neither for success nor for
        // failure.
        if (checkPlayServices()) {
            registrationId = getStoredRegistrationId(getContext());

            // Empty covers both "nothing stored" and "stored under a different version code", so
            // either case triggers a fresh fetch.
            if (registrationId.isEmpty()) {
                requestNewToken(registrationListener);
            } else {
                Logger.logInfo("FCMClientManager", registrationId);
                registrationListener.onSuccess(registrationId, false);
            }

        } else {
            Logger.logInfo("FCMClientManager", "No valid Google Play Services APK found.");
        }
    }


    private void requestNewToken(final RegistrationListener listener) {
        tokenRequester.subscribeJsonInBackground(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                // defer builds the JSON only when the observable is subscribed, so getToken runs
                // at subscription time rather than when getObservable is called.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createSource();
                    }

                    public ObservableSource<? extends JSONObject> createSource() {
                        return Observable.just(buildTokenJson());
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject jsonResponse) {
                try {

                    // buildTokenJson always puts a "token" key, using an empty string when
                    // getToken returned null. An empty token is reported as a failure with a null
                    // message.
                    if (!jsonResponse.getString("token").equals("")) {
                        registrationId = jsonResponse.getString("token");
                        Logger.logInfo("regid", registrationId);
                        storeRegistrationId(getContext(), registrationId);
                        listener.onSuccess(registrationId, true);
                        tokenRequester.dispose();
                    } else {
                        listener.onFailure(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Logger.logInfo("FCMManager", error);
                listener.onFailure(error);
                tokenRequester.dispose();
            }
        });
    }

    /**
     * Wraps the token in JSON so it fits RequestManager's JSON callback; a JSONException leaves
     * the object without a "token" key.
     */
    private JSONObject buildTokenJson() {
        JSONObject tokenJson = new JSONObject();
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                Logger.logInfo("FCMClientManager", token);
                tokenJson.put("token", token);
            } else {
                tokenJson.put("token", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tokenJson;
    }

    private String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Logger.logInfo("FCMClientManager", "Registration not found.");
            return "";
        }
        // An id stored under another app version is treated as missing
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Logger.logInfo("FCMClientManager", "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package becomes an unchecked exception, so both the lookup and the
            // store path can throw here.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        Logger.logInfo("FCMClientManager", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        // The id and version go into one editor, so they are applied together; apply updates the
        // in-memory preferences at once and writes to disk asynchronously.
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    private SharedPreferences getPreferences(Context context) {
        // Uses a private preferences file named after the package.
        return getContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private boolean checkPlayServices() {
        int resultCode;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // Every non-success code returns false; user-resolvable codes also show Google's error
        // dialog with request code 9000.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(activity, resultCode, 9000).show();
            } else {
                return false;
            }
            return false;
        }
        return true;
    }

    private Context getContext() {
        return activity;
    }


    /**
     * In onSuccess, isNewRegistration is true only for a freshly fetched and stored token.
     * onFailure receives null for an empty token, or RequestManager's error text.
     */
    public static abstract class RegistrationListener {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public abstract void onFailure(String errorMsg);
    }
}
