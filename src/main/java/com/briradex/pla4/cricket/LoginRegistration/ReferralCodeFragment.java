/*
 * Last step of registration: the user either enters a referral code or skips, and either way a
 * "registration" request is built from the user data that RegistrationActivity has collected. Both
 * buttons add the device ids to that profile and build a credit transaction record stamped with a
 * fresh random UUID and the current time. The referral path also sets a login time and adds a
 * second, smaller credit record for the friend who referred the user. submitReferral posts the
 * request, and on a "validreferral" reply it stores the returned token, seeds the data manager
 * with the profile plus empty defaults, opens ProfileActivity and finishes the registration
 * activity.
 */
package com.briradex.pla4.cricket.LoginRegistration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.TokenStore;
import com.briradex.pla4.cricket.network.ApiClient;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralCodeFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral_code, container, false);
        ((RegistrationActivity) getActivity()).setCurrentPage("ReferralCode");

        // Final so the click listener below can read it.
        final EditText referralInput = (EditText) view.findViewById(R.id.referral);
        Button submitButton = (Button) view.findViewById(R.id.end);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked. Any non-empty text is sent as typed, untrimmed, and
                // the server's reply decides whether it is valid.
                if (referralInput.getText().length() != 0) {
                    try {
                        JSONObject userData = ((RegistrationActivity) getActivity()).getUserData();
                        // Device ids and loggedin_time are written into the activity's profile
                        // object. The skip path sets device ids but no login time.
                        userData.put("device_ids_cricket", ((RegistrationActivity) getActivity()).getDeviceIds());
                        userData.put("loggedin_time", getLoginTime());

                        // One UUID serves as both the purchase token and, with the "pla4." prefix,
                        // the order id, so the two always share the same random part.
                        UUID userUuid = UUID.randomUUID();
                        String userOrderId = "pla4." + userUuid;
                        String userPurchaseToken = String.valueOf(userUuid);
                        JSONObject userTransaction = new JSONObject();
                        userTransaction.put("user_id", "");
                        userTransaction.put("transaction_type", "credit");
                        // This path credits "120" to the new user, the skip path credits "100",
                        // and the friend's record credits "20". All of these are sent as strings.
                        userTransaction.put("points_used", "120");
                        Calendar userCalendar = Calendar.getInstance();
                        int userDay = userCalendar.get(5);
                        int userMonth = userCalendar.get(2);
                        int userYear = userCalendar.get(1);
                        int userHour = userCalendar.get(11);
                        int userMinute = userCalendar.get(12);
                        // Built as day/month/year hour:minute with no zero padding, so a time of
                        // 9:07 is written as "9:7". Calendar months count from zero, which is why
                        // the month value gets +1.
                        userTransaction.put("transaction_date", (((String.valueOf(userDay) + "/") + String.valueOf(userMonth + 1)) + "/" + String.valueOf(userYear)) + " " + String.valueOf(userHour) + ":" + String.valueOf(userMinute));
                        userTransaction.put("transaction_via", "sku_referral_new_registration");
                        JSONObject userCreditedTo = new JSONObject();
                        userCreditedTo.put("id", "pla4_cricket");
                        userCreditedTo.put("name", "Pla4 cricket");
                        userCreditedTo.put("profile_pic", "n/a");
                        userTransaction.put("credited_to", userCreditedTo);
                        JSONObject userPurchaseInfo = new JSONObject();
                        userPurchaseInfo.put("orderId", userOrderId);
                        userPurchaseInfo.put("packageName", ReferralCodeFragment.this.getActivity().getPackageName());
                        userPurchaseInfo.put("productId", "sku_referral_new_registration");
                        // Taken from the same Calendar as the transaction date, so both fields
                        // describe one instant.
                        userPurchaseInfo.put("purchaseTime", String.valueOf(userCalendar.getTimeInMillis()));
                        userPurchaseInfo.put("purchaseState", "0");
                        userPurchaseInfo.put("developerPayload", "");
                        userPurchaseInfo.put("purchaseToken", userPurchaseToken);
                        userTransaction.put("purchase_info", userPurchaseInfo);

                        JSONObject params = new JSONObject();
                        params.put("profile", userData);
                        params.put("referral", referralInput.getText().toString());
                        // Under this path the new user's record goes under
                        // "transaction_details_user" and the friend's under
                        // "transaction_details_friend". The skip path uses "transaction_details"
                        // instead.
                        params.put("transaction_details_user", userTransaction);

                        // A separate UUID gives the friend's record its own order id and token.
                        UUID friendUuid = UUID.randomUUID();
                        String friendOrderId = "pla4." + friendUuid;
                        String friendPurchaseToken = String.valueOf(friendUuid);
                        JSONObject friendTransaction = new JSONObject();
                        friendTransaction.put("user_id", "");
                        friendTransaction.put("transaction_type", "credit");
                        friendTransaction.put("points_used", "20");
                        // A second Calendar is read, so its time can differ slightly from the
                        // user's record.
                        Calendar friendCalendar = Calendar.getInstance();
                        int friendDay = friendCalendar.get(5);
                        int friendMonth = friendCalendar.get(2);
                        int friendYear = friendCalendar.get(1);
                        int friendHour = friendCalendar.get(11);
                        int friendMinute = friendCalendar.get(12);
                        friendTransaction.put("transaction_date", (((String.valueOf(friendDay) + "/") + String.valueOf(friendMonth + 1)) + "/" + String.valueOf(friendYear)) + " " + String.valueOf(friendHour) + ":" + String.valueOf(friendMinute));
                        friendTransaction.put("transaction_via", "sku_referral");
                        JSONObject friendCreditedTo = new JSONObject();
                        friendCreditedTo.put("id", "pla4_cricket");
                        friendCreditedTo.put("name", "Pla4 cricket");
                        friendCreditedTo.put("profile_pic", "n/a");
                        friendTransaction.put("credited_to", friendCreditedTo);
                        JSONObject friendPurchaseInfo = new JSONObject();
                        friendPurchaseInfo.put("orderId", friendOrderId);
                        friendPurchaseInfo.put("packageName", ReferralCodeFragment.this.getActivity().getPackageName());
                        friendPurchaseInfo.put("productId", "sku_referral");
                        friendPurchaseInfo.put("purchaseTime", String.valueOf(friendCalendar.getTimeInMillis()));
                        friendPurchaseInfo.put("purchaseState", "0");
                        friendPurchaseInfo.put("developerPayload", "");
                        friendPurchaseInfo.put("purchaseToken", friendPurchaseToken);
                        friendTransaction.put("purchase_info", friendPurchaseInfo);

                        params.put("transaction_details_friend", friendTransaction);
                        params.put("sport", "cricket");
                        ReferralCodeFragment.this.submitReferral(params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ReferralCodeFragment.this.getActivity(), "Enter Valid Referral Code", Toast.LENGTH_LONG).show();
                }
            }
        });
        ((Button) view.findViewById(R.id.skip)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The skip path sends the same profile with an empty "referral" and only one
                    // transaction.
                    JSONObject userData = ((RegistrationActivity) ReferralCodeFragment.this.getActivity()).getUserData();
                    userData.put("device_ids_cricket", ((RegistrationActivity) ReferralCodeFragment.this.getActivity()).getDeviceIds());
                    UUID userUuid = UUID.randomUUID();
                    String userOrderId = "pla4." + userUuid;
                    String userPurchaseToken = String.valueOf(userUuid);
                    JSONObject userTransaction = new JSONObject();
                    userTransaction.put("user_id", "");
                    userTransaction.put("transaction_type", "credit");
                    // Skipping credits "100", which is less than the "120" given on the referral
                    // path.
                    userTransaction.put("points_used", "100");

                    Calendar userCalendar = Calendar.getInstance();

                    int userDay = userCalendar.get(5);
                    int userMonth = userCalendar.get(2);
                    int userYear = userCalendar.get(1);
                    int userHour = userCalendar.get(11);
                    int userMinute = userCalendar.get(12);

                    userTransaction.put("transaction_date", (((String.valueOf(userDay) + "/") + String.valueOf(userMonth + 1)) + "/" + String.valueOf(userYear)) + " " + String.valueOf(userHour) + ":" + String.valueOf(userMinute));
                    userTransaction.put("transaction_via", "sku_new_registration");

                    JSONObject userCreditedTo = new JSONObject();
                    userCreditedTo.put("id", "pla4_cricket");
                    userCreditedTo.put("name", "Pla4 cricket");
                    userCreditedTo.put("profile_pic", "n/a");

                    userTransaction.put("credited_to", userCreditedTo);

                    JSONObject userPurchaseInfo = new JSONObject();

                    userPurchaseInfo.put("orderId", userOrderId);
                    userPurchaseInfo.put("packageName", ReferralCodeFragment.this.getActivity().getPackageName());
                    userPurchaseInfo.put("productId", "sku_new_registration");
                    userPurchaseInfo.put("purchaseTime", String.valueOf(userCalendar.getTimeInMillis()));
                    userPurchaseInfo.put("purchaseState", "0");
                    userPurchaseInfo.put("developerPayload", "");
                    userPurchaseInfo.put("purchaseToken", userPurchaseToken);
                    userTransaction.put("purchase_info", userPurchaseInfo);

                    JSONObject params = new JSONObject();
                    params.put("profile", userData);
                    params.put("referral", "");
                    params.put("transaction_details", userTransaction);
                    params.put("sport", "cricket");

                    ReferralCodeFragment.this.submitReferral(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ((FrameLayout) view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Goes back to CityCountryFragment.
                ReferralCodeFragment.this.showRegistrationOptions();
            }
        });
        return view;
    }

    /**
     * Shared by both buttons. Offline, it shows the no-internet error and sends nothing.
     */
    public void submitReferral(JSONObject params) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("registration", params, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONObject data;
                    try {
                        // Only a "validreferral" reply logs the user in, so the skip request also
                        // needs the server to answer with that type in order to move on.
                        if (jsonObject.get("type").toString().equals("validreferral")) {
                            // "data" is parsed again from its string form, which works whether the
                            // server sent an object or a JSON string.
                            data = new JSONObject(jsonObject.get("data").toString());
                            // The token is taken from the returned profile's device_token_cricket
                            // and stored before anything else, so a failure on a later key still
                            // leaves it saved.
                            TokenStore.saveToken(getActivity(), data.getJSONObject("profile").get("device_token_cricket").toString());
                            String profile = data.get("profile").toString();
                            JSONArray emptyArray = new JSONArray();
                            // New accounts start with status, tone, vibrate and light all set to
                            // "on".
                            JSONObject notificationSettings = new JSONObject();
                            try {
                                notificationSettings.put("status", "on");
                                notificationSettings.put("tone", "on");
                                notificationSettings.put("vibrate", "on");
                                notificationSettings.put("light", "on");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The returned profile is saved with two empty JSON arrays for the
                            // other list fields.
                            getDataManager().saveProfile(profile, emptyArray.toString(), emptyArray.toString(), notificationSettings.toString());
                            JSONObject emptyObject = new JSONObject();
                            // These calls write empty JSON, blank strings and false or 0 into each
                            // store, apart from a few fixed values such as "org",
                            // "CommunityLanding" and "info".
                            getDataManager().addMatch(emptyObject.toString(), emptyObject.toString(), emptyObject.toString(), emptyObject.toString(), emptyObject.toString(), emptyObject.toString(), emptyObject.toString(), emptyObject.toString(), emptyObject.toString());
                            getDataManager().addPreference(new JSONArray().toString());
                            getDataManager().saveAppConfig(emptyObject.toString(), emptyArray.toString(), emptyObject.toString(), "", "", "org", "", "", emptyObject.toString(), emptyObject.toString(), emptyArray.toString(), emptyArray.toString(), "", "");
                            getDataManager().savePlayer("CommunityLanding", emptyObject.toString(), "", "", emptyObject.toString(), "", "info", emptyArray.toString(), false, emptyArray.toString(), emptyArray.toString());
                            getDataManager().saveScorecard(emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyObject, emptyArray, emptyArray, 0, "", "", false, false, false, "", "", "", "", emptyObject, false, emptyObject, "");
                            getDataManager().saveSquad("", "", "", "", "", "", "", "info", "", "", "", "", "", emptyObject.toString());
                            getDataManager().saveStats("", "", emptyObject.toString(), emptyArray.toString(), emptyArray.toString(), "", emptyObject.toString(), "", "", "", "", "", "");
                            // The extras ask ProfileActivity for its profile view and the
                            // sportcenter fragment.
                            Intent userintent = new Intent(ReferralCodeFragment.this.getActivity(), ProfileActivity.class);
                            userintent.putExtra("frag", "profile");
                            userintent.putExtra("fragment", "sportcenter");
                            startActivity(userintent);
                            // Finishing the activity keeps Back from returning to registration.
                            getActivity().finish();
                        } else if (jsonObject.get("type").toString().equals("invalidreferral")) {
                            Toast.makeText(ReferralCodeFragment.this.getActivity(), "Invalid referral code", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    // Runs after both branches and after a parse failure, so the dialog always
                    // closes once a reply arrives.
                    ReferralCodeFragment.this.hideProgressDialog();
                }

                @Override
                public void onError(String string) {
                    ReferralCodeFragment.this.showRecheckInternetError();
                    ReferralCodeFragment.this.hideProgressDialog();
                }
            });
            return;
        }
        showNoInternetError();
    }

    /**
     * Reads the current date and time fields and sets them back. Calendar.set leaves the
     * millisecond field as it was, so the result is the current time in epoch milliseconds.
     */
    public Long getLoginTime() {
        Calendar calendarEvent = Calendar.getInstance();

        int year = calendarEvent.get(Calendar.YEAR);
        int month = calendarEvent.get(Calendar.MONTH);
        int day = calendarEvent.get(Calendar.DAY_OF_MONTH);
        int hour = calendarEvent.get(Calendar.HOUR_OF_DAY);
        int minute = calendarEvent.get(Calendar.MINUTE);
        int second = calendarEvent.get(Calendar.SECOND);

        calendarEvent.set(year, month, day, hour, minute, second);

        return calendarEvent.getTimeInMillis();
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden when the view goes away so it does not stay open over the next
        // screen.
        super.onDestroyView();
        hideKeyboard();
    }

    public void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showRegistrationOptions() {
        getFragmentManager().beginTransaction().replace(R.id.register_container, new CityCountryFragment()).commit();
    }
}
