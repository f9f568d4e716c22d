/*
 * Runs the set-new-password step of the login flow. It takes a mobile number from the fragment
 * arguments and checks that the new password is at least six characters long and that the repeat
 * matches it. It then posts the number and password to the "forgot_password" endpoint. A "full"
 * reply moves to SocialLoginFragment; the back control goes to LoginFragment. On creation it
 * records "ChangePassword" as the host RegistrationActivity's current page, so the activity's
 * back-key handling calls goToLogin here; any other host activity fails that cast.
 */
package com.briradex.pla4.cricket.LoginRegistration;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment {

    /**
     * View references are bound in onCreateView and read by the click handler and validators, so
     * those must not run before the view is inflated.
     */
    EditText password,repeatPassword;
    TextInputLayout passwordLayout,repeatPasswordLayout;
    /**
     * Stays "" only when no arguments were passed; a bundle without the "mobile_number" key makes
     * getString return null, and org.json's put then drops the "phone_number" key from the
     * request.
     */
    String mobileNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        ((RegistrationActivity)getActivity()).setCurrentPage("ChangePassword");

        if(getArguments() != null)
        {
            mobileNumber = getArguments().getString("mobile_number");
        }

        password = (EditText)view.findViewById(R.id.password);
        repeatPassword = (EditText)view.findViewById(R.id.rpassword);
        passwordLayout = (TextInputLayout)view.findViewById(R.id.passwordlayout);
        repeatPasswordLayout = (TextInputLayout)view.findViewById(R.id.rpasswordlayout);
        Button change = (Button) view.findViewById(R.id.change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length is checked before matching, so a short password shows only the length
                // toast and passwordsMatch is never reached.
                if (isPasswordValid()) {
                    if (passwordsMatch()) {
                        JSONObject toSubmit = new JSONObject();
                        try {
                            // Request body, for example
                            // {"phone_number":"9876543210","password":"secret1"}; a JSONException
                            // here skips the network call and only prints the stack trace.
                            toSubmit.put("phone_number", mobileNumber);
                            toSubmit.put("password", password.getText().toString());
                            submitPasswordChange(toSubmit);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Repeat Password does not match", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Enter minimum 6 digit password", Toast.LENGTH_LONG).show();
                }
            }
        });

        FrameLayout back = (FrameLayout)view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLogin();
            }
        });

        return view;
    }

    public void submitPasswordChange(JSONObject toSubmit)
    {
        if (isConnected()) {
            showProgressDialog();
            // The progress dialog is shown only when a request is actually sent; the no-internet
            // branch never shows it, so it has nothing to hide.
            getConnectionTracker().post("forgot_password", toSubmit, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // Only two reply types act: "full" shows success and swaps in
                        // SocialLoginFragment, and "empty" shows an error toast. Any other value
                        // leaves the page as it is, and a missing "type" throws JSONException,
                        // which is caught.
                        if (result.get("type").toString().equals("full")) {
                            Toast.makeText(getActivity(),"Password Changed Successfully",Toast.LENGTH_LONG).show();

                            getFragmentManager().beginTransaction().replace(R.id.register_container, new SocialLoginFragment()).commit();
                        }
                        else if(result.get("type").toString().equals("empty"))
                        {
                            Toast.makeText(getActivity(),"Invalid Email",Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sits after the try/catch, so the dialog is dismissed even when reading
                    // "type" fails.
                    hideProgressDialog();
                }

                @Override
                public void onError(String oops) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    private boolean isPasswordValid() {
        // Counts every character typed, not just digits: "abc12" has length 5 and fails, "abc123"
        // passes.
        if (password.length() < 6) {
            focusAndShowKeyboard(password);
            return false;
        }
        return true;
    }

    private boolean passwordsMatch() {
        if (!repeatPassword.getText().toString().equals(password.getText().toString())) {
            focusAndShowKeyboard(repeatPassword);
            return false;
        }
        return true;
    }

    private void focusAndShowKeyboard(View view) {
        // The keyboard mode is set only when the field actually took focus; the ALWAYS_VISIBLE
        // mode stays on the activity window after this fragment is replaced.
        if(view.requestFocus())
        {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void goToLogin()
    {
        // Shared by the back control and RegistrationActivity.onBackPressed; it replaces whatever
        // fragment is in register_container.
        getFragmentManager().beginTransaction().replace(R.id.register_container, new LoginFragment()).commit();
    }

}
