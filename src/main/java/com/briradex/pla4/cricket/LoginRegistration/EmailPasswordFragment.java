/*
 * Handles the email-and-password step of manual registration. The Next button validates in a fixed
 * order: email format, then a password of at least six characters, then that the repeated password
 * matches. Each failed check focuses the offending field and shows a toast. On success it writes a
 * mostly blank manual-login profile into RegistrationActivity's user data and asks the server
 * whether the email is already registered. Only a "new" answer advances to MobileNumberFragment
 * with from="email".
 */
package com.briradex.pla4.cricket.LoginRegistration;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailPasswordFragment extends BaseFragment {

    private EditText passwordEdit, repeatPasswordEdit;
    private EditText emailEdit;
    /**
     * Holds the profile built on Next; proceedToNextStep hands this same object back to the
     * activity.
     */
    JSONObject userProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_email_password, container, false);
        ((RegistrationActivity) getActivity()).setCurrentPage("EmailPassword");

        emailEdit = v.findViewById(R.id.email);
        passwordEdit = v.findViewById(R.id.password);
        repeatPasswordEdit = v.findViewById(R.id.rpassword);

        Button next = v.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEmailValid()) {
                    Toast.makeText(getActivity(), "Enter valid Email ID", Toast.LENGTH_LONG).show();
                } else if (!isPasswordValid()) {
                    Toast.makeText(getActivity(), "Enter minimum 6 digit password", Toast.LENGTH_LONG).show();
                } else if (!isPasswordMatching()) {
                    Toast.makeText(getActivity(), "Repeat Password does not match", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        userProfile = ((RegistrationActivity) getActivity()).getUserData();
                        // Every profile field is reset to blank except email, password, login
                        // method and terms acceptance; the later screens fill in the rest.
                        userProfile.put("social_id", "");
                        userProfile.put("email", emailEdit.getText().toString());
                        userProfile.put("password", passwordEdit.getText().toString());
                        userProfile.put("name", "");
                        userProfile.put("profile_pic", "");
                        userProfile.put("gender", "");
                        userProfile.put("dob", "");
                        userProfile.put("phone_number", "");
                        userProfile.put("city", "");
                        userProfile.put("country", "");
                        userProfile.put("loggedin_via", "manual");
                        userProfile.put("last_seen", "");
                        userProfile.put("loggedin_time", "");
                        userProfile.put("terms_conditions","yes");
                        ((RegistrationActivity) getActivity()).setUserData(userProfile);

                        checkEmailRegistered(emailEdit.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        FrameLayout back = v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToOptions();
            }
        });


        return v;
    }


    /**
     * Posts the bare email string to "email_verification" and branches on the response's "type":
     * "exists" blocks signup, "new" advances, and anything else shows a generic error.
     */
    public void checkEmailRegistered(String email) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("email_verification", email, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject responce) {
                    try {
                        Logger.logInfo("hai",responce.get("status").toString());
                        if (responce.get("type").toString().equals("exists")) {
                            Toast.makeText(getActivity(), "This email id is already registered", Toast.LENGTH_LONG).show();
                        } else if (responce.get("type").toString().equals("new")) {
                            proceedToNextStep();
                        }else{
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every branch, including a JSONException, so the progress dialog
                    // is always cleared.
                    hideProgressDialog();
                }

                @Override
                public void onError(String errorString) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Empty text fails before the platform email pattern is applied.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Forces the soft keyboard visible only when the field actually takes focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean isEmailValid() {

        String email = emailEdit.getText().toString().trim();
        if (email.isEmpty() || !isValidEmail(email)) {
            focusView(emailEdit);
            return false;
        }
        return true;
    }

    private boolean isPasswordValid() {
        // EditText.length() counts characters of any kind, so "abcdef" passes; five characters
        // fail.
        if (passwordEdit.length() < 6) {
            focusView(passwordEdit);
            return false;
        }
        return true;
    }

    private boolean isPasswordMatching() {
        // Exact, case-sensitive comparison with no trimming.
        if (!(passwordEdit.getText().toString()).equals(repeatPasswordEdit.getText().toString())) {
            focusView(repeatPasswordEdit);
            return false;
        }
        return true;
    }

    /**
     * Passes "from"="email" so the next screens can route Back to the email flow.
     */
    public void proceedToNextStep() {
        ((RegistrationActivity) getActivity()).setUserData(userProfile);
        Fragment fragment = new MobileNumberFragment();
        Bundle arguments = new Bundle();
        arguments.putString("from", "email");
        fragment.setArguments(arguments);
        getFragmentManager().beginTransaction().replace(R.id.register_container, fragment).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard when the view is destroyed, so it does not linger after
        // navigation.
        hideKeyboard();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void goToOptions() {
        // Back replaces this screen with the social login options inside the same container.
        getFragmentManager().beginTransaction().replace(R.id.register_container, new SocialLoginFragment()).commit();
    }
}
