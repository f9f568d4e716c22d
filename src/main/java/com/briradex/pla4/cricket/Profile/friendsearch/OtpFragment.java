/*
 * Runs the second step of changing the profile's mobile number. It reads the digits-only number
 * and dial code from the fragment arguments, asks the SMS verification library to send a
 * four-digit code, and checks what the user types against it. On a verified code it copies the
 * host ProfileActivity's profileJson, sets phone_number, posts it to update_profile, stores the
 * returned profile and swaps to EditProfileFragment. A 30-second countdown keeps the resend label
 * disabled; tapping it afterwards restarts both the countdown and verification. The fragment must
 * live inside ProfileActivity, since several callbacks cast getActivity() to it.
 */
package com.briradex.pla4.cricket.Profile.friendsearch;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies the OTP sent to the new mobile number and saves the number to the profile.
 */

public class OtpFragment extends BaseFragment {
    private static final String TAG = com.msg91.sendotp.library.Verification.class.getSimpleName();
    TextView infoText;
    TextView numberText;
    TextView resendTimer;
    EditText otpInput;
    Button verifyButton;
    ProgressBar progressBar;

    /**
     * Created anew by each startVerification call. It is null until loadPhoneNumber has found
     * arguments, and the verify button does nothing while it is null.
     */
    private com.msg91.sendotp.library.Verification verifier;
    /**
     * Digits-only national number from the arguments; the dial code is kept only in a local
     * variable of loadPhoneNumber.
     */
    String phoneNumber;
    /**
     * Latest countdown from startResendTimer; onDestroy cancels whichever one this field points
     * to.
     */
    CountDownTimer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otp, container, false);

        getDataManager().setCurrentScreen("VerifyOtp_changeM");

        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText("Verify Mobile Number");

        progressBar = (ProgressBar) view.findViewById(R.id.progressIndicator);
        infoText = (TextView) view.findViewById(R.id.textView);
        numberText = (TextView) view.findViewById(R.id.numberText);
        resendTimer = (TextView) view.findViewById(R.id.resend_timer);
        otpInput = (EditText) view.findViewById(R.id.enter_otp);
        verifyButton = (Button) view.findViewById(R.id.verify_otp);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = otpInput.getText().toString();
                // An empty field only shows a toast; any non-empty text is passed to the verifier
                // unchanged, so length checks are left to the library.
                if (!code.isEmpty()) {
                    if (verifier != null) {
                        // Progress is hidden again by onVerified or, through showError, by
                        // onVerificationFailed.
                        showProgress();
                        verifier.verify(code);
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Enter OTP", Toast.LENGTH_LONG).show();
                }
            }
        });

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        resendTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResendClicked();
            }
        });

        // The countdown starts before verification so the resend label is disabled from the start.
        // loadPhoneNumber writes to numberText, so it must run after the view lookups above.
        startResendTimer();
        loadPhoneNumber();

        return view;
    }

    /**
     * Builds a verifier for the country code joined directly in front of the number, so 44 and
     * 7700900000 give 447700900000, then starts sending the code. Results arrive on the listener
     * below; number is final because onVerified writes it into the profile.
     */
    void startVerification(final String number, String countryCode) {
        verifier = com.msg91.sendotp.library.SendOtpVerification.createSmsVerification(
                com.msg91.sendotp.library.SendOtpVerification.config(countryCode + number)
                        .context(getActivity())
                        .message("Your Wickety verification code is ##OTP##")
                        .senderId("YOUR_SENDER_ID")
                        .otplength("4")
                        .build(),
                new com.msg91.sendotp.library.VerificationListener() {
                    @Override
                    public void onInitiated(String message) {
                        Logger.logInfo(TAG, "Initialized!" + message);
                    }

                    @Override
                    public void onInitiationFailed(Exception e) {
                        Crashlytics.log(Log.ERROR, TAG, "JSON caught");
                        Crashlytics.logException(e);
                        Log.e(TAG, "Verification initialization failed: " + e.getMessage());
                        // The failure text goes into infoText and the progress bar is hidden; the
                        // user can retry only through the resend label once its countdown ends.
                        showError(R.string.failed);
                    }

                    // Writes the digits-only number, without the dial code, into a copy of the
                    // activity's profile JSON. The whole profile is then sent wrapped as {"profile":
                    // ...}.
                    @Override
                    public void onVerified(String message) {
                        try {
                            Logger.logInfo(TAG, "Verified!\n" + message);
                            hideProgress();
                            // Parsing the toString of the activity's profile gives an independent
                            // copy, so the activity's own profile changes only after the server
                            // accepts the update, in onProfileUpdated.
                            JSONObject updatedProfile = new JSONObject(((ProfileActivity) getActivity()).profileJson.toString());
                            updatedProfile.put("phone_number", number);

                            JSONObject obj = new JSONObject();
                            obj.put("profile", updatedProfile);
                            updateProfile(obj);
                        } catch (JSONException e) {
                            Crashlytics.log(Log.ERROR, TAG, "JSON caught");
                            Crashlytics.logException(e);
                            // A JSON failure here leaves progress hidden and the screen unchanged,
                            // with no message to the user.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVerificationFailed(Exception e) {
                        Crashlytics.log(Log.ERROR, TAG, "JSON caught");
                        Crashlytics.logException(e);
                        Log.e(TAG, "Verification failed: " + e.getMessage());
                        Toast.makeText(getActivity(), "Invalid OTP.Please Recheck", Toast.LENGTH_LONG).show();
                        showError(R.string.failed);
                    }
                }
        );
        verifier.initiate();
    }

    /**
     * Posts the wrapped profile and, on success, expects the reply to carry data.profile. That
     * object is both persisted through the data manager and handed to onProfileUpdated. A reply
     * without it is treated as a failure and shows the failed string.
     */
    public void updateProfile(JSONObject profileJson) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_profile", profileJson, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {

                    try {
                        // The same nested lookup runs twice; if either throws, the dialog is still
                        // hidden in the catch.
                        getDataManager().saveProfile(result.getJSONObject("data").getJSONObject("profile").toString());
                        onProfileUpdated(result.getJSONObject("data").getJSONObject("profile"));
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                        showError(R.string.failed);
                    }

                }

                @Override
                public void onError(String errorMsg) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            // Offline, no request is made and no progress dialog is opened, so there is nothing to
            // hide.
            showNoInternetError();
        }
    }


    /**
     * Re-reads the arguments, which replaces verifier with a fresh one and sends a new code.
     */
    void restartOtp() {

        loadPhoneNumber();
    }

    /**
     * Without arguments nothing is shown and verifier stays null. With them, the label shows a
     * plus, the dial code and the number, so code 44 and number 7700900000 read +447700900000.
     */
    void loadPhoneNumber() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = bundle.getString("phonenumber");
            String code = bundle.getString("code");
            numberText.setText("+" + code + phoneNumber);
            startVerification(phoneNumber, code);
        }
    }


    /**
     * The timer is started first, so the label is disabled again before the new code request goes
     * out.
     */
    public void onResendClicked() {
        startResendTimer();
        restartOtp();
    }

    void showError(int message) {
        hideProgress();
        infoText.setText(message);
    }

    void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces this screen with a new PhoneNumberFragment, so the number must be entered again;
     * the transaction is not added to the back stack.
     */
    public void goBack() {
        getFragmentManager().beginTransaction()
                .replace(R.id.profile_container, new PhoneNumberFragment())
                .commit();

    }

    /**
     * Makes the label unclickable and grey for 30 seconds, ticking every second; onFinish restores
     * clicks and the accent colour.
     */
    private void startResendTimer() {
        resendTimer.setClickable(false);
        resendTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.sendotp_grey));
        timer = new CountDownTimer(30000, 1000) {
            int lastSecond = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding to the nearest second rather than truncating makes the first tick read
                // 30, not 29: 29,996 ms gives 29.996, which rounds to 30. The label is rewritten
                // only when the rounded value changes, so repeated ticks within one second do not
                // redraw the same number.
                float secondsLeft = ((float) millisUntilFinished) / 1000;
                int current = Math.round(secondsLeft);
                if (current != lastSecond) {
                    lastSecond = current;
                    resendTimer.setText("Resend via call ( " + lastSecond + " )");
                }
            }

            @Override
            public void onFinish() {
                resendTimer.setClickable(true);
                resendTimer.setText("Resend via call");
                resendTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so its callbacks do not touch the label after the fragment is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Stores the server's profile on the activity as the new shared copy, then returns to
     * EditProfileFragment without a back-stack entry.
     */
    public void onProfileUpdated(JSONObject profileJson) {
        ((ProfileActivity) getActivity()).profileJson = profileJson;
        getFragmentManager().beginTransaction()
                .replace(R.id.profile_container, new EditProfileFragment())
                .commit();
    }

}
