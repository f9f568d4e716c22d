/*
 * Presents the social sign-in screen and turns a Facebook or Google sign-in into a server check.
 * Either provider's profile is copied into the user data held by RegistrationActivity, the
 * provider session is signed out, and verifySocialLogin posts the social id, email and device
 * details to "social_verify". A "new" reply sends the user to phone-number entry. An "exists"
 * reply saves the token, seeds local storage with empty defaults and restarts at the splash
 * screen. loginMode records which provider was started, so onActivityResult knows where to deliver
 * the result; the screen also links to email sign-up, email sign-in and the terms and privacy
 * pages.
 */
package com.briradex.pla4.cricket.LoginRegistration;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SplashscreenActivity;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.SnackbarHelper;
import com.briradex.pla4.cricket.Util.TokenStore;
import com.briradex.pla4.cricket.network.ApiClient;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in activity. onActivityResult matches it only when
     * loginMode is 1.
     */
    private static final int RC_GOOGLE_SIGN_IN = 0;
    /**
     * Request code checked in onRequestPermissionsResult to resume Google sign-in once
     * GET_ACCOUNTS is granted.
     */
    private static final int PERMISSION_REQUEST_GET_ACCOUNTS = 1;

    RelativeLayout facebookButton;
    RelativeLayout signInButton;

    private GoogleApiClient googleApiClient;
    /**
     * 0 means Facebook and 1 means Google. The button handlers set it just before each flow
     * starts, and onActivityResult reads it to pick the result handler.
     */
    int loginMode = 0;
    /**
     * Set from getCurrentTime when provider data arrives. It is sent as loggedin_time in both the
     * stored user data and the verification request.
     */
    String loggedInTime;

    //facebook
    private CallbackManager callbackManager;

    /**
     * Only logs token changes; started in onCreate and stopped in onDestroy.
     */
    private AccessTokenTracker accessTokenTracker;

    /**
     * Only logs profile changes; started in onCreate and stopped in onDestroy.
     */
    private ProfileTracker profileTracker;

    /**
     * Checked by the Facebook success callback and stored as terms_conditions. Any value other
     * than "yes" stops the Facebook flow with a toast.
     */
    String termsAccepted = "yes";

    //google login
    private boolean isResolvingError;

    /**
     * Creates the Facebook callback manager, starts both trackers, and builds a GoogleApiClient
     * that asks for the email scope. enableAutoManage ties the client's connect and disconnect to
     * the host activity's lifecycle. That is why onDestroy calls stopAutoManage: an activity
     * auto-manages only one client per id, so a later instance of this fragment could not
     * otherwise register its own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        initAccessTokenTracker();
        initProfileTracker();
        accessTokenTracker.startTracking();
        profileTracker.startTracking();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        googleApiClient = new GoogleApiClient.Builder(getHostActivity()).enableAutoManage(getHostActivity(), this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).addOnConnectionFailedListener(this).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUserData runs each time the view is built, before either provider writes into the
        // user data.
        View rootView = inflater.inflate(R.layout.fragment_social_register_login, container, false);
        ((RegistrationActivity) getHostActivity()).initUserData();

        RelativeLayout signUpLayout = (RelativeLayout) rootView.findViewById(R.id.signup);
        RelativeLayout signInLayout = (RelativeLayout) rootView.findViewById(R.id.signin);

        ((RegistrationActivity) getHostActivity()).setCurrentPage("SocialRegisterLogin");
        signInButton = (RelativeLayout) rootView.findViewById(R.id.sign_in_button);
        facebookButton = (RelativeLayout) rootView.findViewById(R.id.authButton);

        setElevation(signInButton);
        setElevation(facebookButton);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginMode = 1;
                startGoogleSignIn();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginMode = 0;
                loginWithFacebook();
            }
        });


        signUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.register_container, new EmailPasswordFragment()).commit();
            }
        });

        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.register_container, new LoginFragment()).commit();
            }
        });


        TextView terms = (TextView) rootView.findViewById(R.id.termsandcondition);

        SpannableString spanString = new SpannableString("By continuing, I confirm that I have read and agree to the Terms & Conditions and Privacy Policy");

        // Underlining is turned off so the link keeps the sentence's plain look. A tap opens the
        // page through a view intent.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View textView) {
                Intent launcherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sportsapp.example/terms_and_conditions.html"));
                startActivity(launcherIntent);
            }
        };

        ClickableSpan privacypolicy = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View textView) {
                Intent launcherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sportsapp.example/privacy_policy.html"));
                startActivity(launcherIntent);
            }
        };

        // The offsets index into the sentence above. 59 to 77 covers "Terms & Conditions", and the
        // second span ends at 96, the sentence's length, over the Privacy Policy words. Changing
        // the text means recomputing both ranges.
        spanString.setSpan(clickableSpan, 59, 77, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(privacypolicy, 81, 96, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms.setText(spanString);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the spans
        // would only draw.
        terms.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Routes by loginMode, not by request code. In Facebook mode every result goes to the callback
     * manager, which fires facebookCallback. In Google mode only RC_GOOGLE_SIGN_IN is read, and
     * only a successful result continues; a cancelled or failed Google sign-in gets no response.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginMode == 0) {
            super.onActivityResult(requestCode, resultCode, data);

            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            if (requestCode == RC_GOOGLE_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                if (result.isSuccess()) {
                    onGoogleSignIn(result.getSignInAccount());
                }
            }
        }

    }

    private void initAccessTokenTracker() {
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Logger.logInfo("authdebug", "" + currentAccessToken);
            }
        };
    }

    private void initProfileTracker() {
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Logger.logInfo("authdebug", "" + currentProfile);
            }
        };
    }

    /**
     * Registers the callback just before each login so facebookCallback receives the result that
     * onActivityResult forwards. The login is started from this fragment so its result returns
     * here.
     */
    private void loginWithFacebook() {
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile, email, user_birthday, user_friends"));
    }

    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            if (termsAccepted.equals("yes")) {
                Logger.logInfo("authdebug", "onSuccess");

                // Asks the Graph API for the signed-in user's own profile. The reply arrives
                // asynchronously in onCompleted, and a null object shows the generic error.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            Logger.logInfo("data", object.toString());

                            try {
                                loggedInTime = getCurrentTime();

                                // Copies the Graph reply into the shared user data. social_id
                                // comes from token_for_business, and facebook_id and the picture
                                // address come from id; empty strings fill the fields this flow
                                // does not collect. optString yields "" when email is absent, so a
                                // missing email is stored as "". get throws for any other absent
                                // field, such as gender; that JSONException is only printed, and
                                // verifySocialLogin is then not reached.
                                JSONObject userDataForSignUp = ((RegistrationActivity) getHostActivity()).getUserData();
                                userDataForSignUp.put("social_id", object.get("token_for_business").toString());
                                userDataForSignUp.put("facebook_id", object.get("id").toString());
                                if (object.optString("email").equals("")) {
                                    userDataForSignUp.put("email", "");
                                } else {
                                    userDataForSignUp.put("email", object.get("email").toString());
                                }
                                userDataForSignUp.put("password", "");
                                userDataForSignUp.put("name", object.get("name").toString());
                                userDataForSignUp.put("profile_pic", "https://graph.facebook.com/" + object.get("id").toString() + "/picture?type=large");
                                userDataForSignUp.put("gender", object.get("gender").toString());
                                userDataForSignUp.put("phone_number", "");
                                userDataForSignUp.put("city", "");
                                userDataForSignUp.put("country", "");
                                userDataForSignUp.put("loggedin_via", "facebook");
                                userDataForSignUp.put("last_seen", "");
                                userDataForSignUp.put("loggedin_time", loggedInTime);
                                userDataForSignUp.put("terms_conditions", termsAccepted);

                                ((RegistrationActivity) getHostActivity()).setUserData(userDataForSignUp);

                                // The Facebook session is dropped once its data is copied, so the
                                // next tap starts a new login.
                                LoginManager.getInstance().logOut();

                                verifySocialLogin(userDataForSignUp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Log.v("authdebug", object.toString());
                        } else {
                            showGenericError();
                        }

                    }
                });

                // These fields decide which keys onCompleted can read; token_for_business, id,
                // name and gender must all be present there.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday,token_for_business");
                request.setParameters(parameters);
                request.executeAsync();
            } else {
                Toast.makeText(getHostActivity(), "Accept Terms&Conditions", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Logger.logInfo("authdebug", "onCancel");
        }

        @Override
        public void onError(FacebookException e) {
            Logger.logInfo("authdebug", "onError " + e);
        }
    };

    /**
     * Stops both trackers, logs out of Facebook and releases the Google client. stopAutoManage
     * runs even when the client is not connected, so the activity always stops managing it.
     */
    @Override
    public void onDestroy() {
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
        LoginManager.getInstance().logOut();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(getHostActivity());
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Logging out on every resume keeps a Facebook session from an earlier visit from being
        // reused.
        LoginManager.getInstance().logOut();
        super.onResume();
    }

    /**
     * When Play services offers a resolution and none is in progress, it is launched with request
     * code 0. If the intent cannot be sent, the flag is cleared and the client reconnects. A
     * failure with no resolution is only logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!isResolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    isResolvingError = true;
                    connectionResult.startResolutionForResult(getHostActivity(), 0);
                } catch (IntentSender.SendIntentException e) {
                    isResolvingError = false;
                    googleApiClient.connect();
                }
            }
        }
        Log.e("Authdebug", "User is onConnectionFailed!");
    }

    /**
     * Returns the current time in milliseconds as a string.
     */
    public String getCurrentTime() {

        // Reads the calendar's date and time fields and writes the same values back. The
        // millisecond field is left as read, so getTimeInMillis returns the current epoch time,
        // formatted as a decimal string.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);


        calendar.set(year, month, date, hour, min, sec);

        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * Fills the shared user data like the Facebook path, with loggedin_via "google+" and an empty
     * dob. profile_pic receives the account's Uri itself rather than a string. A null account
     * shows the generic error. The Google client is signed out only while it is connected, and
     * then the data goes to verifySocialLogin. The outer catch keeps any other exception from
     * escaping.
     */
    public void onGoogleSignIn(GoogleSignInAccount acc) {
        try {
            if (acc != null) {
                loggedInTime = getCurrentTime();
                Uri photoUrl = acc.getPhotoUrl();
                String email = acc.getEmail();

                try {
                    JSONObject userDataForSignUp = ((RegistrationActivity) getHostActivity()).getUserData();
                    userDataForSignUp.put("social_id", acc.getId());
                    userDataForSignUp.put("email", email);
                    userDataForSignUp.put("password", "");
                    userDataForSignUp.put("name", acc.getDisplayName());
                    userDataForSignUp.put("profile_pic", photoUrl);
                    userDataForSignUp.put("gender", "");
                    userDataForSignUp.put("dob", "");
                    userDataForSignUp.put("phone_number", "");
                    userDataForSignUp.put("city", "");
                    userDataForSignUp.put("country", "");
                    userDataForSignUp.put("loggedin_via", "google+");
                    userDataForSignUp.put("last_seen", "");
                    userDataForSignUp.put("loggedin_time", loggedInTime);
                    userDataForSignUp.put("terms_conditions", termsAccepted);

                    ((RegistrationActivity) getHostActivity()).setUserData(userDataForSignUp);

                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(googleApiClient);
                    }
                    verifySocialLogin(userDataForSignUp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showGenericError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body from the stored user data plus the device ids and the sport
     * "cricket". userData must carry device_token_cricket, because get throws otherwise; that
     * JSONException is printed and the partly filled body is still posted. Without a connection
     * only the no-internet error is shown.
     */
    public void verifySocialLogin(JSONObject userData) {

        JSONObject loginData = new JSONObject();

        try {
            loginData.put("social_id", userData.get("social_id").toString());
            loginData.put("email", userData.get("email").toString());
            loginData.put("device_ids_cricket", ((RegistrationActivity) getHostActivity()).getDeviceIds());
            loginData.put("device_token_cricket", userData.get("device_token_cricket").toString());
            loginData.put("sport", "cricket");
            loginData.put("loggedin_time", loggedInTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("social_verify", loginData, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        // Only "new" and "exists" are acted on. Any other type, or a
                        // JSONException, just hides the progress dialog and keeps this screen.
                        if (response.get("type").equals("new")) {

                            // A new account continues to phone-number entry, tagged "social" so
                            // later screens follow the social branch.
                            Fragment mobileNumberFragment = new MobileNumberFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "social");
                            mobileNumberFragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.register_container, mobileNumberFragment).commit();
                        } else if (response.get("type").equals("exists")) {

                            try {
                                JSONObject data = response.getJSONObject("data");

                                // Saves the profile's device_token_cricket through TokenStore
                                // before the local stores are seeded.
                                TokenStore.saveToken(getHostActivity(), data.getJSONObject("profile").get("device_token_cricket").toString());
                                String profile = data.get("profile").toString();

                                // Notification settings start with every switch on.
                                JSONObject notifications = new JSONObject();
                                try {
                                    notifications.put("status", "on");
                                    notifications.put("tone", "on");
                                    notifications.put("vibrate", "on");
                                    notifications.put("light", "on");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Local storage starts out with empty defaults for an existing user
                                JSONArray emptyArray = new JSONArray();
                                JSONObject emptyObject = new JSONObject();

                                // Seeds each local store with empty JSON objects, empty arrays,
                                // empty strings or the fixed values shown, so the app starts from
                                // a blank local state for this account. Argument order must match
                                // each saver's parameter list.
                                getDataManager().saveProfile(profile, emptyArray.toString(), emptyArray.toString(), notifications.toString());
                                getDataManager().addMatch(emptyObject.toString(), emptyObject.toString(), emptyArray.toString(), emptyArray.toString(), emptyObject.toString(), emptyArray.toString(), emptyArray.toString(), emptyArray.toString(), emptyObject.toString());
                                getDataManager().addPreference(new JSONArray().toString());
                                getDataManager().saveAppConfig(emptyObject.toString(), emptyArray.toString(), emptyObject.toString(), "", "", "org", "", "", emptyObject.toString(), emptyObject.toString(), emptyArray.toString(), emptyArray.toString(), "", "");
                                getDataManager().savePlayer("CommunityLanding", emptyObject.toString(), "", "", emptyObject.toString(), "", "info", emptyArray.toString(), false, emptyArray.toString(), emptyArray.toString());
                                getDataManager().saveScorecard(emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyArray, emptyArray, 0, "", "", false, false, false, "", "", "", "", emptyObject, false, emptyObject, "");
                                getDataManager().saveSquad("", "", "", "", "", "", "", "info", "", "", "", "", "", emptyObject.toString());
                                getDataManager().saveStats("", "", emptyObject.toString(), emptyArray.toString(), emptyArray.toString(), "", emptyObject.toString(), "", "", "", "", "", "");

                                // Restarting at the splash screen and finishing the host activity
                                // removes the registration flow from the back stack.
                                Intent intent = new Intent(getHostActivity(), SplashscreenActivity.class);
                                startActivity(intent);
                                getHostActivity().finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(String errorMsg) {
                    // On a request failure the generic error is shown, the dialog is hidden, and
                    // the user stays on this screen.
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Google sign-in needs GET_ACCOUNTS here. Without it the permission is requested and the flow
     * resumes in onRequestPermissionsResult. With it the sign-in activity starts at once, and its
     * result returns to onActivityResult.
     */
    public void startGoogleSignIn() {

        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getHostActivity(), Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {

            requestAccountPermission(new String[]{Manifest.permission.GET_ACCOUNTS},
                    PERMISSION_REQUEST_GET_ACCOUNTS);

        } else {

            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
        }
    }

    /**
     * Request GET_ACCOUNTS permission
     */
    private void requestAccountPermission(String[] permissions, int requestCode) {
        // Uses the fragment's own requestPermissions, so the answer reaches this fragment's
        // onRequestPermissionsResult.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_GET_ACCOUNTS) {

            // Continues only on exactly one granted result. A denial, or an empty result from an
            // interrupted request, shows a snackbar instead.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);

            } else {
                new SnackbarHelper(getView(), "you can't login with google+");
            }
        }
    }

}
