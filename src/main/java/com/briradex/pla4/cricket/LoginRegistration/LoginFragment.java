/*
 * Runs the login screen: it reads an email or mobile number and a password, checks them locally,
 * and posts a sign-in request when a network connection is present. A click on the login button
 * goes through validateInput, which also sets loginType, then builds the request body and hands it
 * to signIn. A "correct" reply stores the returned token, saves the profile plus empty default
 * records through the data manager, then opens the splash screen and finishes this activity. Two
 * other controls swap the shared register_container to the forgot-password flow or to the social
 * sign-up screen.
 */
package com.briradex.pla4.cricket.LoginRegistration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SplashscreenActivity;
import com.briradex.pla4.cricket.Util.TokenStore;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    private EditText emailField, passwordField;
    /**
     * Set only by validateInput, to "email" or "number". An empty identifier fails validation
     * without touching it.
     */
    private String loginType;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        ((RegistrationActivity) getActivity()).setCurrentPage("Login");
        emailField = (EditText) root.findViewById(R.id.email);
        passwordField = (EditText) root.findViewById(R.id.password);
        Button loginButton = (Button) root.findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The identifier is checked before the password, so an empty form reports the
                // identifier error first and leaves focus on that field.
                if (!validateInput()) {
                    Toast.makeText(getActivity(), "Enter valid Email ID or Mobile Number", Toast.LENGTH_LONG).show();
                } else if (passwordField.length() == 0) {
                    Toast.makeText(getActivity(), "Enter valid password", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject signInKey = new JSONObject();
                    try {
                        signInKey.put("email", emailField.getText().toString());
                        // loginType is read only after validateInput has returned true in this
                        // same click, so it matches the text being sent.
                        signInKey.put("type", loginType);
                        signInKey.put("password", passwordField.getText().toString());
                        // loggedin_time is sent as a decimal string of epoch milliseconds, not as
                        // a number.
                        signInKey.put("loggedin_time", currentTimestamp());
                        signInKey.put("device_ids_cricket", ((RegistrationActivity) getActivity()).getDeviceIds());
                        // The device token comes from the activity's user data, not from the token
                        // this fragment saves after a successful login.
                        signInKey.put("device_token_cricket", ((RegistrationActivity) getActivity()).getUserData().get("device_token_cricket").toString());
                        signInKey.put("sport", "cricket");
                        signIn(signInKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        TextView forgotPassword = (TextView) root.findViewById(R.id.forgotpassword);
        RelativeLayout forgotPasswordLayout = (RelativeLayout) root.findViewById(R.id.forgotpassword_layout);
        //makes text underlined
        SpannableString content = new SpannableString("Forgot Password ?");
        // The span runs from 0 to the full text length, 17 characters, so the whole label is
        // underlined.
        content.setSpan(new UnderlineSpan(), 0, "Forgot Password ?".length(), 0);
        forgotPassword.setText(content);
        // Clicks are taken on the surrounding layout, not on the text view, so taps anywhere in
        // that area open the flow.
        forgotPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new MobileNumberFragment();
                Bundle arguments = new Bundle();
                arguments.putString("from", "forgot_password");
                fragment.setArguments(arguments);

                // The transaction is not added to the back stack, so going back does not return to
                // this login screen.
                getFragmentManager().beginTransaction().replace(R.id.register_container,
                        fragment).commit();
            }
        });

        FrameLayout button = (FrameLayout) root.findViewById(R.id.back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSignUp();
            }
        });


        return root;
    }


    public void signIn(JSONObject signInKey) {
        // With no connection, no request is made and no progress dialog is shown.
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("sign_in", signInKey, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {

                        // Replies whose type is not one of the three cases fall through silently;
                        // the progress dialog is still hidden below.
                        switch (jsonObject.get("type").toString()) {
                            case "wrong_password":
                                showToast("Wrong password");
                                break;
                            case "email_does_not_exist":
                                showToast("Email or Mobile Number does not exists");
                                break;
                            case "correct":

                                JSONObject data = jsonObject.getJSONObject("data");
                                // The token is read from data.profile, so a "correct" reply
                                // lacking either object throws JSONException, skips all saves
                                // below and only hides the dialog.
                                TokenStore.saveToken(getActivity(), data.getJSONObject("profile").get("device_token_cricket").toString());
                                String userProfile = data.get("profile").toString();
                                JSONArray photos = new JSONArray();
                                // issues refers to the same array as photos, so both arguments
                                // passed to saveProfile serialise to "[]".
                                JSONArray issues = photos;
                                JSONObject newsFeedMenu = new JSONObject();
                                JSONObject userPrivacies = new JSONObject();
                                JSONObject profilePrivacy = new JSONObject();
                                JSONArray blockedPrivacies = new JSONArray();
                                JSONArray followers = new JSONArray();
                                JSONObject panelViewed = new JSONObject();
                                JSONArray newUserGuideNotificationCount = new JSONArray();
                                // one shared empty object and array, passed to several setters below
                                JSONObject emptyObject = new JSONObject();
                                JSONArray emptyArray = new JSONArray();
                                JSONObject notificationSettings = new JSONObject();
                                // All four notification settings start as "on" for a freshly
                                // logged-in user.
                                try {
                                    notificationSettings.put("status", "on");
                                    notificationSettings.put("tone", "on");
                                    notificationSettings.put("vibrate", "on");
                                    notificationSettings.put("light", "on");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The calls from here to saveStats seed local storage with the
                                // profile and empty placeholders before the splash screen starts.
                                getDataManager().saveProfile(userProfile, photos.toString(), issues.toString(), notificationSettings.toString());
                                getDataManager().addMatch(newsFeedMenu.toString(), userPrivacies.toString(), blockedPrivacies.toString(), followers.toString(), profilePrivacy.toString(), emptyArray.toString(), emptyArray.toString(), emptyArray.toString(), emptyObject.toString());
                                getDataManager().addPreference(new JSONArray().toString());
                                // The string arguments are positional; keep this order unchanged,
                                // because a swapped empty value gives no error here.
                                getDataManager().saveAppConfig(emptyObject.toString(), new JSONArray().toString(), new JSONObject().toString(), "", "", "org", "", "",
                                        panelViewed.toString(), new JSONObject().toString(), newUserGuideNotificationCount.toString(), newUserGuideNotificationCount.toString(), "",
                                        "");
                                getDataManager().savePlayer("CommunityLanding", new JSONObject().toString(), "", "", new JSONObject().toString(), "",
                                        "info", new JSONArray().toString(), false, new JSONArray().toString(), newUserGuideNotificationCount.toString()
                                );
                                getDataManager().saveScorecard(emptyObject, emptyObject,
                                        emptyObject, emptyObject, emptyObject,
                                        emptyObject, emptyObject, emptyObject,
                                        emptyObject, emptyObject, emptyArray,
                                        emptyArray, 0, "",
                                        "", false, false, false,
                                        "", "", "",
                                        "",  emptyObject, false, emptyObject, ""
                                );
                                getDataManager().saveSquad("", "",
                                        "", "",
                                        "", "",
                                        "", "info",
                                        "", "",
                                        "", "",
                                        "", new JSONObject().toString());
                                getDataManager().saveStats("", "",
                                        new JSONObject().toString(), new JSONArray().toString(),
                                        new JSONArray().toString(), "", new JSONObject().toString(), "",
                                        "", "",
                                        "", "", "");


                                // The splash screen is started before this activity finishes, so
                                // the user lands there rather than on the previous screen.
                                Intent registrationSuccess = new Intent(getActivity(), SplashscreenActivity.class);
                                LoginFragment.this.startActivity(registrationSuccess);
                                getActivity().finish();
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every handled reply, including the "correct" case where the
                    // activity has already been asked to finish.
                    hideProgressDialog();
                }

                @Override
                public void onError(String error) {
                    // Any transport error shows the same recheck-internet message; the error text
                    // is not shown.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Returns true only for a well-formed email or a possible phone number, and on each failure
     * moves focus to the identifier field.
     */
    private boolean validateInput() {
        String email = emailField.getText().toString().trim();

        if (!email.isEmpty()) {
            if (!email.matches("[0-9]+") || email.length() <= 2) {
                if (isValidEmail(email)) {
                    loginType = "email";
                } else {
                    focusField(emailField);
                    return false;
                }
            } else {
                if (isValidPhoneNumber(email)) {
                    loginType = "number";
                } else {
                    focusField(emailField);
                    return false;
                }
            }
        } else {
            focusField(emailField);
            return false;
        }
        return true;
    }

    private boolean isValidPhoneNumber(String phoneNumber) {
        // Possibility is judged against the device's default country, so a local number without a
        // country code can pass.
        return com.msg91.sendotp.library.PhoneNumberUtils.isPossibleNumber(phoneNumber, com.msg91.sendotp.library.PhoneNumberUtils.getDefaultCountryIso(getActivity()));
    }

    private static boolean isValidEmail(String email) {
        // The empty check is redundant for callers here, since validateInput already rejects empty
        // input before calling.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus.
     */
    private void focusField(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Rebuilds the calendar from its own date and time fields and returns getTimeInMillis as a
     * string; milliseconds are not cleared by set, so the value is the current instant in epoch
     * milliseconds.
     */
    public String currentTimestamp() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int second = calendar.get(Calendar.SECOND);
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(year, month, day, hour, minute, second);
        return String.valueOf(calendar.getTimeInMillis());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any keyboard left open, including one forced visible by focusField, once the
        // views are gone.
        hideKeyboard();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token is used so the keyboard closes no matter which field holds
        // focus.
        View view = getActivity().getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Used by the back control; like the forgot-password transaction, it replaces the container
     * without a back-stack entry.
     */
    public void showSignUp() {
        getFragmentManager().beginTransaction().replace(R.id.register_container,
                new SocialLoginFragment()).commit();
    }


}
