/*
 * Offers the signed-in user two exits: back to registration, or a server logout followed by a full
 * local reset. onCreate reads the user id from the stored profile JSON, and logout later sends it.
 * When the logout succeeds, every cached store in the data manager and the saved registration keys
 * are wiped before the app restarts at the splash screen.
 */
package com.briradex.pla4.cricket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.LoginRegistration.RegistrationActivity;
import com.briradex.pla4.cricket.SpecialUtil.BaseActivity;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDeviceWarning extends BaseActivity {
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device_warning);


        //Raise the top bar above the content
        ViewCompat.setElevation(findViewById(R.id.topbar), 5);



        // If the stored JSON cannot be parsed, the trace is printed and userId stays null, which
        // is then what logout posts.
        UserSession userSession = getDataManager().getProfile();

        try {
            JSONObject jsonObject = new JSONObject(userSession.getUserJson());
            userId = jsonObject.get("_id").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //On press the back button
        FrameLayout back = (FrameLayout) findViewById(R.id.back);
        // finish drops this screen, so going back from registration does not land here again.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registrationIntent = new Intent(NewDeviceWarning.this, RegistrationActivity.class);
                startActivity(registrationIntent);
                finish();

            }
        });

        //On press the login button
        Button loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();

            }
        });


    }


    public void logout(){
        showProgressDialog();
        // The request is asynchronous and local data is cleared only in onSuccess. On error the
        // stored session is kept and the user stays on this screen with a network error shown.
        getConnectionTracker().post("logout", userId, new ApiClient.ApiCallback(){
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();

                getDataManager().clearProfile();
                getDataManager().clearMatches();
                getDataManager().clearPreferences();
                getDataManager().clearAppConfig();
                getDataManager().clearPlayer();
                getDataManager().clearScorecard();
                getDataManager().clearSquad();
                getDataManager().clearStats();
                clearPreferences();

                // Launching the splash screen and then finishing keeps this activity off the back
                // stack.
                Intent splashscreen =  new Intent(NewDeviceWarning.this,SplashscreenActivity.class);
                startActivity(splashscreen);
                finish();

            }

            @Override
            public void onError(String error) {
                showNetworkError();
            }
        });
    }
    /**
     * Removes the stored push registration id and the app version saved with it. The version code
     * read here is used only for the log line.
     */
    private void clearPreferences(){
        final SharedPreferences prefs = getPreferences(getApplicationContext());
        int appVersion = getVersionCode(getApplicationContext());
        Logger.logInfo("MyFirebaseIIDService", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("registration_id");
        editor.remove("appVersion");
        editor.apply();
    }
    /**
     * Opens a private preferences file named after the package. The context argument only supplies
     * that name.
     */
    private SharedPreferences getPreferences(Context context) {
        return getApplicationContext().getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
    }

    /**
     * A missing package is treated as fatal: it is logged to Crashlytics and rethrown as an
     * unchecked exception.
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.log(Log.ERROR, "MyFirebaseIIDService","NameNotFoundException caught");
            Crashlytics.logException(e);
            throw new RuntimeException("Could not get package name: " + e);
        }
    }



}
