/*
 * Runs the phone-number verification step of registration and password recovery. It reads the
 * phone number and dial code from its arguments, starts an SMS code verification through the
 * sendotp library, and lets the user type the code and submit it. A 30-second countdown gates the
 * resend link, and each resend restarts both the countdown and the whole verification. When the
 * library reports success, the number is written into the user data held by RegistrationActivity,
 * and the fragment is replaced by the next screen chosen by the "from" argument. The back control
 * maps "from" to the matching phone-entry screen.
 */
package com.briradex.pla4.cricket.LoginRegistration;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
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
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpFragment extends BaseFragment{

    /**
     * Log tag taken from the simple name of the library's Verification class, so this fragment's
     * log lines appear under that class name.
     */
    private static final String TAG = com.msg91.sendotp.library.Verification.class.getSimpleName();
    TextView resendTimerText;
    TextView phoneNumberText;
    TextView messageText;
    ProgressBar progressBar;
    Button verifyButton;
    EditText otpInput;

    /**
     * Created by startOtpVerification on each send or resend. It stays null until the first send,
     * and the verify button checks for that before submitting.
     */
    private com.msg91.sendotp.library.Verification otpVerification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_otp, container, false);

        ((RegistrationActivity)getHostActivity()).setCurrentPage("VerifyOtp");

        setElevation(rootView.findViewById(R.id.topbar));

        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressIndicator);
        this.messageText = (TextView) rootView.findViewById(R.id.textView);
        this.phoneNumberText = (TextView) rootView.findViewById(R.id.numberText);
        this.resendTimerText = (TextView) rootView.findViewById(R.id.resend_timer);
        this.otpInput = (EditText) rootView.findViewById(R.id.enter_otp);
        this.verifyButton = (Button) rootView.findViewById(R.id.verify_otp);


        // An empty field only shows a toast. A non-empty code shows the spinner and is passed to
        // the current verification. If no verification exists yet, which happens when no arguments
        // were given, nothing happens. The verified or failed callback hides the spinner again.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otpCode = otpInput.getText().toString();

                if(!otpCode.isEmpty()) {
                    if (otpVerification != null) {
                        showProgressBar();
                        otpVerification.verify(otpCode);
                    }
                }
                else {
                    Toast.makeText(getHostActivity(),"Please Enter OTP",Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView title = (TextView) rootView.findViewById(R.id.title);

        // When arguments exist they must carry "from", because toString is called on it directly.
        // "email" and "social" give the registration title; any other value, such as
        // "forgot_password", gives the password-recovery title.
        if(getArguments() !=null) {

            if (getArguments().get("from").toString().equals("email") || getArguments().get("from").toString().equals("social")) {
                title.setText("SportsApp Registration");
            } else {
                title.setText("Forgot Password");
            }
        }

        FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        resendTimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResendClick();
            }
        });

        // The timer starts before the first send so the resend link is disabled from the moment
        // the screen appears. loadPhoneAndSendOtp needs the views above already bound, because it
        // writes phoneNumberText.
        startResendTimer();
        loadPhoneAndSendOtp();


        return rootView;
    }


    /**
     * Builds a verification for the dial code and number joined with no separator (code "1" and
     * number "5550100" give "15550100"), asks for a 4-digit code with the message shown, and
     * starts it with initiate. Each call replaces otpVerification, so the verify button always
     * submits against the most recent request.
     */
    void startOtpVerification(final String phoneNumber, final String code) {

        otpVerification = com.msg91.sendotp.library.SendOtpVerification.createSmsVerification(com.msg91.sendotp.library.SendOtpVerification.config(code + phoneNumber)
                .context(getHostActivity())
                .message("Your SportsApp verification code is ##OTP##")
                .senderId("SENDER")
                .otplength("4")
                .build(), new com.msg91.sendotp.library.VerificationListener() {

            @Override
            public void onInitiated(String response) {
                Logger.logInfo(TAG, "Initialized!" + response);
            }

            // A failed send is reported to Crashlytics, hides the spinner and shows the failed
            // text plus the generic error. The user can try again through the resend link once the
            // countdown ends.
            @Override
            public void onInitiationFailed(Exception e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Verification initialization failed: " + e.getMessage());
                showErrorMessage(R.string.failed);
                showGenericError();
            }

            // Runs only with a live host activity and a non-null response; otherwise it shows the
            // generic error. phone_number and dial_code go into the shared user data before the
            // screen switch, so the next fragment reads them from RegistrationActivity.
            // "forgot_password" leads to ChangePasswordFragment and passes the number along.
            // "email" and "social" lead to CityCountryFragment with the same "from". Any other
            // value leaves this screen in place.
            @Override
            public void onVerified(String response) {
                try {

                    if(getHostActivity()!=null && response != null) {
                        Logger.logInfo(TAG, "Verified!\n" + response);
                        hideProgressBar();

                        JSONObject userDataForSignUp = ((RegistrationActivity)getHostActivity()).getUserData();
                        userDataForSignUp.put("phone_number",phoneNumber);
                        userDataForSignUp.put("dial_code",code);

                        ((RegistrationActivity) getHostActivity()).setUserData(userDataForSignUp);

                        if (getArguments() != null) {
                            if (getArguments().getString("from").equals("forgot_password")) {
                                Fragment changePasswordFragment = new ChangePasswordFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "forgot_password");
                                bundle.putString("mobile_number", phoneNumber);

                                changePasswordFragment.setArguments(bundle);
                                getFragmentManager().beginTransaction().replace(R.id.register_container, changePasswordFragment).commit();
                            } else if (getArguments().getString("from").equals("email")) {
                                Fragment cityCountryFragment = new CityCountryFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "email");
                                cityCountryFragment.setArguments(bundle);
                                getFragmentManager().beginTransaction().replace(R.id.register_container, cityCountryFragment).commit();
                            } else if (getArguments().getString("from").equals("social")) {
                                Fragment cityCountryFragment = new CityCountryFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "social");
                                cityCountryFragment.setArguments(bundle);
                                getFragmentManager().beginTransaction().replace(R.id.register_container, cityCountryFragment).commit();
                            }
                        }
                    }
                  else{
                        showGenericError();
                    }

                } catch (JSONException e) {

                    // A JSONException from writing the user data is only logged. No navigation
                    // happens, and the spinner was already hidden before the writes.
                    Crashlytics.log(Log.ERROR, TAG, "JSON caught");

                    Crashlytics.logException(e);

                    e.printStackTrace();
                }

            }

            // A rejected code lands here. The toast is skipped when the fragment is detached, but
            // the error text is still set and the spinner hidden, so another code can be entered.
            @Override
            public void onVerificationFailed(Exception e) {
                Log.e(TAG, "Verification failed: " + e.getMessage());
                if(getHostActivity()!=null) {
                    Toast.makeText(getHostActivity(), "Invalid OTP.Please Recheck", Toast.LENGTH_LONG).show();
                }
                showErrorMessage(R.string.failed);
            }
        });

        otpVerification.initiate();
    }

    void resendOtp() {
        loadPhoneAndSendOtp();
    }

    /**
     * Reads "phonenumber" and "code", shows them as "+<code><number>", and starts a fresh
     * verification. With no arguments nothing is shown or sent.
     */
    void loadPhoneAndSendOtp() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String number = arguments.getString("phonenumber");
            String code = arguments.getString("code");
            phoneNumberText.setText("+" + code + "" + number);
            startOtpVerification(number,code);
        }
    }


    /**
     * Restarts the countdown before sending again, so the link is disabled at once. The link is
     * clickable only after the previous countdown has finished, so no earlier timer is still
     * running when a new one is created.
     */
    public void onResendClick() {
        startResendTimer();
        resendOtp();
    }

    void showErrorMessage(int message) {
        hideProgressBar();
        messageText.setText(message);
    }


    void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Requires arguments that carry "from", because getArguments() is used without a null check.
     * Each known value returns to MobileNumberFragment with the same "from"; an unknown value does
     * nothing.
     */
    public void navigateBack() {
        if (getArguments().getString("from").equals("forgot_password")) {
            Fragment forgotPasswordFragment = new MobileNumberFragment();
            Bundle bundle = new Bundle();
            bundle.putString("from", "forgot_password");
            forgotPasswordFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.register_container, forgotPasswordFragment).commit();
        }
        else if (getArguments().getString("from").equals("email")) {
            Fragment mobileNumberFragment = new MobileNumberFragment();
            Bundle bundle = new Bundle();
            bundle.putString("from", "email");
            mobileNumberFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.register_container, mobileNumberFragment).commit();
        }

        else if (getArguments().getString("from").equals("social")) {
            Fragment mobileNumberFragment = new MobileNumberFragment();
            Bundle bundle = new Bundle();
            bundle.putString("from", "social");
            mobileNumberFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.register_container, mobileNumberFragment).commit();
        }

    }


    //Resend OTP Timer


    CountDownTimer resendCountDownTimer;

    /**
     * Disables and greys the resend link, then counts down 30 seconds in 1-second ticks. onTick
     * rounds the remaining time to whole seconds and rewrites the text only when that number
     * changes: 29987 ms left gives 29.987, which rounds to 30 and shows "( 30 )"; a later tick at
     * 28990 ms shows "( 29 )". onFinish re-enables the link in the accent colour.
     */
    private void startResendTimer() {
        resendTimerText.setClickable(false);
        resendTimerText.setTextColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(),R.color.sendotp_grey));
        resendCountDownTimer = new CountDownTimer(30000, 1000) {

            int secondsRemaining = 0;

            public void onTick(long millisUntilFinished) {

                float secondsRemainingFloat = millisUntilFinished / 1000f;
                if (Math.round(secondsRemainingFloat) != secondsRemaining) {
                    secondsRemaining = Math.round(secondsRemainingFloat);
                    resendTimerText.setText("Resend via call" + " ( " + secondsRemaining + " )" );
                }

            }

            public void onFinish() {
                resendTimerText.setClickable(true);
                resendTimerText.setText("Resend via call");
                resendTimerText.setTextColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(),R.color.colorAccent));
            }

        }.start();

    }

    @Override
    public void onDestroy() {
        // The timer is created in onCreateView, so it is set here once the view has been built.
        // Cancelling stops ticks that would otherwise touch views and the host activity after the
        // fragment is gone.
        resendCountDownTimer.cancel();
        super.onDestroy();
    }
}
