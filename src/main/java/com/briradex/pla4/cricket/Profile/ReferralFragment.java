/*
 * Shows the signed-in user's referral code and accepted-referral count, taken from the profile
 * JSON in the stored session. It lets the user share that code through a plain-text send intent
 * and submit a friend's code. The profile field is parsed once when the view is built and replaced
 * by the server's profile after a successful submission. Both click handlers read it when clicked,
 * so they always use the latest copy. Submitting builds a request body containing a credit
 * transaction shaped like a purchase and posts it to "use_referral"; a "valid" reply refreshes the
 * stored profile and can hide the code-entry card.
 */
package com.briradex.pla4.cricket.Profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.UserSession;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralFragment extends BaseFragment {
    TextView referralAcceptedText;
    /**
     * Parsed user profile; expected to contain a "referral" object with "count", "code" and
     * "friend_referral_used", plus an "_id" used when submitting.
     */
    JSONObject profile;
    CardView enterReferralCard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral,container,false);
        setElevation(view.findViewById(R.id.topbar));
        final UserSession userSession = getDataManager().getProfile();

        try {
            // If the stored user JSON fails to parse, the exception is only printed and profile
            // keeps its previous value.
            profile = new JSONObject(userSession.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView infoText = (TextView) view.findViewById(R.id.info);
        // One JSONException anywhere in this block skips every later step, so a missing referral
        // key leaves the listeners after it, including the back button, unattached.
        try {
            infoText.setText("20 points");

            // The count is rendered with toString, so a count of 3 becomes "3 referrals" and
            // "accepted" on two lines.
            String accepted = profile.getJSONObject("referral").get("count").toString()+" referrals\naccepted";
            referralAcceptedText = (TextView) view.findViewById(R.id.referral_accepted);
            referralAcceptedText.setText(accepted);
            TextView referralCode = (TextView) view.findViewById(R.id.referral_code);
            referralCode.setText(profile.getJSONObject("referral").get("code").toString());
            TextView shareReferral = (TextView) view.findViewById(R.id.refer);

            shareReferral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The code is read when the share button is clicked, so the shared text
                        // carries the latest profile's code.
                        String shareText = "Get Pla4 cricket from Google Play" + "\n" + "https://link.example/invite" + "\n" + "Use "+profile.getJSONObject("referral").get("code").toString() + " Referral Code to get 20 points.";
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_TEXT, shareText);
                        i.setType("text/plain");
                        // The prepared intent is handed to the app's share dialog helper rather
                        // than started directly.
                        ExcelShareHelper excelShareHelper = new ExcelShareHelper(getActivity());
                        excelShareHelper.showShareDialog(i,"text");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            //Enter Referral Code

            enterReferralCard = (CardView)view.findViewById(R.id.enter_referral);
            // The entry card is hidden when the profile says a friend's code has already been
            // used; it is otherwise left as the layout defines it.
            if(profile.getJSONObject("referral").getBoolean("friend_referral_used"))
                enterReferralCard.setVisibility(View.GONE);

            final EditText friendCode = (EditText)view.findViewById(R.id.friend_referral_code);
            TextView applyCode = (TextView)view.findViewById(R.id.apply_code);

            applyCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Rejects an empty field and an exact match with the user's own code, then
                        // returns before any request is built.
                        if(friendCode.getText().length() == 0 || profile.getJSONObject("referral").get("code").toString().equals(friendCode.getText().toString()))
                        {
                            Toast.makeText(getActivity(),"Enter Valid Referral code",Toast.LENGTH_LONG).show();
                            return;
                        }
                        else
                        {
                            JSONObject referralCodeObject = new JSONObject();

                            try {
                                // The referral credit is sent as a purchase-style transaction
                                UUID uuid = UUID.randomUUID();
                                // The same random UUID serves as the order id, with a prefix, and
                                // as the bare purchase token, so both identify one submission.
                                String orderId    = "pla4."+uuid;
                                String purchaseToken = String.valueOf(uuid);
                                JSONObject transaction = new JSONObject();
                                transaction.put("user_id", "");
                                transaction.put("transaction_type","credit");
                                transaction.put("points_used","20");

                                Calendar c = Calendar.getInstance();
                                int day = c.get(Calendar.DATE);
                                // Calendar.MONTH counts from zero, hence the +1 below; fields are
                                // not zero-padded, so 5 March at 09:05 gives "5/3/<year> 9:5".
                                int month = c.get(Calendar.MONTH);
                                int year = c.get(Calendar.YEAR);
                                int hour = c.get(Calendar.HOUR_OF_DAY);
                                int minute = c.get(Calendar.MINUTE);
                                transaction.put("transaction_date", String.valueOf(day) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year) + " " + String.valueOf(hour) + ":" + String.valueOf(minute));
                                transaction.put("transaction_via","sku_referral");
                                JSONObject purchaseInfo = new JSONObject();
                                purchaseInfo.put("orderId", orderId);
                                purchaseInfo.put("packageName", getActivity().getPackageName());
                                purchaseInfo.put("productId", "sku_referral");
                                // Epoch milliseconds of the same instant used for
                                // transaction_date, sent as a string.
                                purchaseInfo.put("purchaseTime", String.valueOf(c.getTimeInMillis()));
                                purchaseInfo.put("purchaseState", "0");
                                purchaseInfo.put("developerPayload", "");
                                purchaseInfo.put("purchaseToken", purchaseToken);
                                transaction.put("purchase_info", purchaseInfo);
                                referralCodeObject.put("user_id", profile.get("_id").toString());
                                // The friend's code is sent uppercased, so "ab12" is submitted as
                                // "AB12".
                                referralCodeObject.put("referral_code", friendCode.getText().toString().toUpperCase());
                                referralCodeObject.put("transaction_details", transaction);
                                submitReferralCode(referralCodeObject);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile();
                }
            });
            getDataManager().setCurrentScreen("ReferalStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
    /**
     * Posts the referral body when isConnected() reports a connection; otherwise it shows the
     * no-internet error and sends nothing.
     */
    public void submitReferralCode(JSONObject referralCodeObject)
    {
        if(isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("use_referral", referralCodeObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // Only a "type" of "valid" updates state; any other type shows the
                        // invalid-code toast.
                        if(result.get("type").toString().equals("valid"))
                        {
                            ((ProfileActivity)getActivity()).profileJson = result.getJSONObject("data").getJSONObject("profile");
                            getDataManager().saveProfile(result.getJSONObject("data").getJSONObject("profile").toString());
                            profile = result.getJSONObject("data").getJSONObject("profile");
                            // Re-checks the refreshed profile so the entry card disappears once
                            // the server marks the friend code as used.
                            if(profile.getJSONObject("referral").getBoolean("friend_referral_used"))
                                enterReferralCard.setVisibility(View.GONE);
                        } else {
                            showToast("Invalid Referral Code");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block, so the progress dialog closes even when the reply
                    // is missing expected keys.
                    hideProgressDialog();
                }

                @Override
                public void onError(String reason) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }
    /**
     * Back navigation swaps the profile container's fragment for AppLandingFragment without adding
     * to the back stack.
     */
    public void openProfile()
    {
        AppLandingFragment appLandingFragment = new AppLandingFragment();
        getFragmentManager().beginTransaction().replace(R.id.profile_container,appLandingFragment).commit();
    }
}
