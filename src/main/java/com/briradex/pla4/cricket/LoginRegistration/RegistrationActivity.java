/*
 * Hosts the login and registration screens as fragments in register_container, starting with
 * IntroFragment. Fragments report their current page name through setCurrentPage, and
 * onBackPressed switches on that name to call the matching fragment's back-navigation method. When
 * the device is online, onCreate asks FcmRegistrationManager for a push registration id and keeps
 * it in a field. initUserData writes a default profile into the shared userData object, using that
 * id as the device id. getDeviceIds instead reads an id stored in shared preferences and accepts
 * it only if it was saved under the current app version code.
 */
package com.briradex.pla4.cricket.LoginRegistration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.briradex.pla4.cricket.IntroFragment;
import com.briradex.pla4.cricket.Notifications.FcmRegistrationManager;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseActivity;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.Logger;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity {

    /**
     * One JSONObject shared by all the registration fragments through the getter and setter; the
     * getter returns the live object, so edits made by a fragment are seen by the others.
     */
    JSONObject userData = new JSONObject();
    /**
     * Must never be null, since a switch on a null String throws NullPointerException in
     * onBackPressed.
     */
    public String currentPage = "";

    /**
     * Stays "" until the FCM callback succeeds, and getDeviceIds overwrites it with the stored
     * preference value, which may also be "".
     */
    String registrationId = "";
    String TAG = "RegistrationActivity";

    public JSONObject getUserData() {
        return userData;
    }

    public void setUserData(JSONObject userData) {
        this.userData = userData;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registratin);

        // Without a connection no registration id is requested, but IntroFragment is still added
        // below.
        if (isConnected()) {
            new FcmRegistrationManager(this).register(new FcmRegistrationManager.RegistrationListener() {
                @Override
                public void onSuccess(String registrationId, boolean isNewRegistrationId) {
                    // Null or empty ids are ignored, so an earlier non-empty id is kept.
                    if (registrationId != null && !registrationId.equals("")) {
                        Logger.logInfo("id", registrationId);
                        RegistrationActivity.this.registrationId = registrationId;
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                }
            });
        } else {
            showNoInternetError();
        }
        // Uses add rather than replace, so the container is expected to be empty at this point;
        // later screens swap in with replace.
        getSupportFragmentManager().beginTransaction().add(R.id.register_container, new IntroFragment()).commit();
    }

    /**
     * Writes defaults into the existing userData, overwriting these keys and leaving any other
     * keys untouched. Each call generates a new device token and referral code.
     */
    public void initUserData(){
        try {

            userData.put("status","");
            userData.put("email","");
            userData.put("loggedin_time","");
            userData.put("social_id","");
            userData.put("facebook_id","");
            userData.put("phone_number","");
            userData.put("dial_code","");
            // A random UUID string, for example "3f2b...-..."; calling this again replaces the
            // previous token.
            UUID u = UUID.randomUUID();
            userData.put("device_token_cricket",String.valueOf(u));
            JSONObject referralobj = new JSONObject();
            // The referral code comes from FormatUtil.randomString(6), upper-cased, and starts
            // with a count of 0 and an unused friend-referral flag.
            referralobj.put("code", FormatUtil.randomString(6).toUpperCase());
            referralobj.put("count",0);
            referralobj.put("friend_referral_used",false);
            userData.put("referral",referralobj);
            JSONArray deviceIds = new JSONArray();
            // Captures registrationId as it is at call time; calling this before the FCM callback
            // stores [""] as the device list.
            deviceIds.put(registrationId);
            userData.put("device_ids_cricket",deviceIds);

            userData.put("wallet_points",0);
            JSONArray installedSports = new JSONArray();
            installedSports.put("cricket");
            userData.put("installed_sports",installedSports);
            JSONArray blockedList = new JSONArray();
            userData.put("blockedlist",blockedList);
            userData.put("name","");
            userData.put("loggedin_via","");

            userData.put("password","");
            userData.put("gender","");
            userData.put("dob","");
            userData.put("profile_pic","");
            // Ratings are stored as the string "0", while wallet_points is stored as the number 0.
            userData.put("organizerrating","0");
            userData.put("individualrating","0");

            userData.put("city","");
            userData.put("state","");
            userData.put("country","");
            userData.put("latitude","");
            userData.put("longitude","");
            userData.put("last_seen","");
            userData.put("terms_conditions","yes");
            JSONArray sponsorsObj = new JSONArray();

            userData.put("sponsors", sponsorsObj);
            JSONObject socialMediaObj = new JSONObject();
            socialMediaObj.put("facebook","https://www.facebook.com/");
            socialMediaObj.put("twitter","https://twitter.com/");
            socialMediaObj.put("instagram","https://www.instagram.com/");
            userData.put("social_media",socialMediaObj);



        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns a one-element array, [""] when no valid id is stored, and as a side effect replaces
     * the registrationId field with that value.
     */
    public JSONArray getDeviceIds() {

        JSONArray json_array = new JSONArray();
        registrationId = getStoredRegistrationId(this);
        json_array.put(registrationId);

        return json_array;
    }

    private String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = getPrefs(context);
        // Reads the preference file named after the package, in private mode; an absent key yields
        // "".
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Logger.logInfo(TAG, "Registration not found.");
            return "";
        }
        // A registration stored by another app version is treated as missing
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(context);
        // For example, an id saved under version code 3 and read under version code 4 is rejected
        // with "".
        if (registeredVersion != currentVersion) {
            Logger.logInfo(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package for this app itself is turned into an unchecked exception, which
            // propagates to the caller.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    private SharedPreferences getPrefs(Context context) {
        return getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public void onBackPressed() {
        // Page names that no case matches, including the initial "", do nothing, because
        // super.onBackPressed is never called; the back key is then swallowed.
        switch (getCurrentPage()){
            case "SocialRegisterLogin":{
                // On the first screen, back sends the user to the home launcher and finishes this
                // activity instead of popping fragments.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                finish();
                finish();
            }
                break;
            case "Login":{
                try {
                    // Each case trusts that currentPage names the fragment actually in
                    // register_container; if they disagree, the cast throws ClassCastException,
                    // which is caught and printed, and the back press does nothing.
                    LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.register_container);
                    if (null != fragment) {
                        fragment.showSignUp();
                    }
                }catch (ClassCastException e){
                    e.printStackTrace();
                }
            }
            break;
            case "EmailPassword":{
                try {
                    EmailPasswordFragment fragment = (EmailPasswordFragment) getSupportFragmentManager().findFragmentById(R.id.register_container);
                    if (null != fragment) {
                        fragment.goToOptions();
                    }
                }catch (ClassCastException e){
                    e.printStackTrace();
                }
            }
            break;
            case "SendOtp":{
                try {
                    MobileNumberFragment fragment = (MobileNumberFragment) getSupportFragmentManager().findFragmentById(R.id.register_container);
                    if (null != fragment) {
                        fragment.goBack();
                    }
                }catch (ClassCastException e){
                    e.printStackTrace();
                }
            }
            break;
            case "VerifyOtp":{
                try {
                    OtpFragment fragment = (OtpFragment) getSupportFragmentManager().findFragmentById(R.id.register_container);
                    if (null != fragment) {
                        fragment.navigateBack();
                    }
                }catch (ClassCastException e){
                    e.printStackTrace();
                }
            }
            break;
            case "CityCountry":{
                try {
                    CityCountryFragment fragment = (CityCountryFragment) getSupportFragmentManager().findFragmentById(R.id.register_container);
                    if (null != fragment) {
                        fragment.goBack();
                    }
                }catch (ClassCastException e){
                    e.printStackTrace();
                }
            }
            break;
            case "ReferralCode":{
                try {
                    ReferralCodeFragment fragment = (ReferralCodeFragment) getSupportFragmentManager().findFragmentById(R.id.register_container);
                    if (null != fragment) {
                        fragment.showRegistrationOptions();
                    }
                }catch (ClassCastException e){
                    e.printStackTrace();
                }
            }
            break;
            // The last case has no break; none is needed because no case follows it.
            case "ChangePassword":
            {
                try {
                    ChangePasswordFragment fragment = (ChangePasswordFragment) getSupportFragmentManager().findFragmentById(R.id.register_container);
                    if (null != fragment) {
                        fragment.goToLogin();
                    }
                }catch (ClassCastException e){
                    e.printStackTrace();
                }
            }
        }
    }
}
