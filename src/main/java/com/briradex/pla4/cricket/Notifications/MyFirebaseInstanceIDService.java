package com.briradex.pla4.cricket.Notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Saves each refreshed token in the package-named preferences with the version code it was saved
 * under.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh()
    {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.logInfo(TAG, "Refreshed token: " + refreshedToken);
        Crashlytics.log("Refreshed token: " + refreshedToken);

        String registration = getStoredRegistrationId(this);
        // Both branches store the new token; the lookup only logs whether an id exists for this
        // version.
        if (registration.isEmpty())
        {
            storeRegistrationId(refreshedToken);
        }
        else
        {
            storeRegistrationId(refreshedToken);
        }
    }

    /**
     * Gets the stored registration id.
     *
     * @return registration id, or empty string if none is stored or it was
     * stored under another app version.
     */
    private String getStoredRegistrationId(Context context)
    {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");

        if (registrationId.isEmpty())
        {
            Logger.logInfo(TAG, "Registration not found.");
            return "";
        }

        // an id stored by another app version is treated as missing
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion)
        {
            Logger.logInfo(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the registration id and app versionCode in the
     * application's {@code SharedPreferences}.
     *
     * @param registrationId registration id to be Saved.
     */
    private void storeRegistrationId(String registrationId)
    {
        final SharedPreferences prefs = getPreferences(getApplicationContext());
        int appVersion = getAppVersion(getApplicationContext());

        Logger.logInfo(TAG, "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        editor.putInt("appVersion", appVersion);
        // apply writes in the background; commit would block this callback.
        editor.apply();
    }

    /**
     * @return the preferences named after the package.
     */
    private SharedPreferences getPreferences(Context context)
    {
        // Storage always uses the application context; the passed context only supplies the
        // package name.
        return getApplicationContext().getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Crashlytics.log(Log.ERROR, TAG, "NameNotFoundException caught");
            Crashlytics.logException(e);

            // Logged to Crashlytics, then rethrown unchecked, so a token refresh that hits this
            // stores nothing.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
