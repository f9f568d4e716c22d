/*
 * Shows the signed-in user's playmates so they can pick one and send them 20, 60 or 100 wallet
 * points. onCreateView wires the amount radio group, the send and back buttons, then calls
 * loadPlaymates, which fetches the list and installs a PlaymateAdapter. Tapping a row's select
 * button writes selectedIndex and selectedPlaymate on the fragment, and the send handler reads
 * both. The send handler checks the balance in WalletActivity.userProfile and builds one request
 * holding a debit record for the sender and a credit record for the playmate. sharePoints posts
 * it, stores the returned profile back on the activity and returns to the wallet landing screen.
 */
package com.briradex.pla4.cricket.Wallet;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPointsFragment extends BaseFragment {
    RecyclerView playmatesView;
    LinearLayout noPlaymatesLayout;
    JSONArray playmates;
    RecyclerView.Adapter playmatesAdapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Kept as a string because it goes into the request unchanged and is parsed only for the
     * balance check. "20" is what gets sent if the radio group never reports a change.
     */
    String pointsToShare = "20";
    /**
     * -1 means no playmate has been chosen. Only the adapter's select click changes it, always
     * together with selectedPlaymate.
     */
    int selectedIndex = -1;
    /**
     * The element of the playmates array at selectedIndex; its _id, name and profile_pic fill both
     * transaction records.
     */
    JSONObject selectedPlaymate;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_send_points, container, false);
        setElevation(rootView.findViewById(R.id.app_bar));
        playmatesView = (RecyclerView) rootView.findViewById(R.id.playmates);
        noPlaymatesLayout = (LinearLayout) rootView.findViewById(R.id.no_playmtes);
        // LinearLayoutManager with only a context lays the playmates out as a vertical list.
        layoutManager = new LinearLayoutManager(getActivity());
        playmatesView.setLayoutManager(layoutManager);
        RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.points_share);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id that matches none of the three cases leaves the previous amount in
                // place.
                switch (checkedId){
                    case R.id.p20 :
                        pointsToShare = "20";
                        break;
                    case R.id.p60:
                        pointsToShare = "60";
                        break;
                    case R.id.p100 :
                        pointsToShare = "100";
                        break;
                }
            }
        });
        Button sendButton = (Button) rootView.findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // selectedPlaymate is read below, so the index check must come first; while it
                    // is -1, selectedPlaymate has never been set.
                    if (selectedIndex == -1) {
                        // no playmate is selected
                        Toast.makeText(getActivity(), "Please select playmate", Toast.LENGTH_LONG).show();
                    } else {
                        // The balance comes from the profile cached on the activity, which
                        // sharePoints refreshes after each transfer. For example, a balance of 50
                        // with 60 selected shows this toast and sends nothing.
                        if (Integer.parseInt(((WalletActivity) getActivity()).userProfile.get("wallet_points").toString()) < Integer.parseInt(pointsToShare)) {
                            Toast.makeText(getActivity(), "You don't have enough points", Toast.LENGTH_LONG).show();
                        } else {
                        // It is declared outside the inner try, so sharePoints still receives it
                        // after a JSONException, holding only the fields put before the failure.
                        JSONObject requestObject = new JSONObject();
                            try {
                                String user =  ((WalletActivity) getActivity()).userProfile.get("_id").toString();
                                // One UUID builds both the token (uuid + "-" + sender id) and the
                                // order id ("pla4." + uuid), so the two values in the sender's
                                // record share it.
                                UUID uuid1 = UUID.randomUUID();
                                String authorizationKey = uuid1.toString()+ "-" + user;
                                String orderId = "pla4."+ uuid1.toString();
                                JSONObject pinfo = new JSONObject();
                                pinfo.put("user_id",user);
                                // The sender's side is recorded as a debit of the selected amount.
                                pinfo.put("transaction_type", "debit");
                                pinfo.put("points_used", pointsToShare);
                                // One Calendar snapshot supplies tdate and purchaseTime for both
                                // records, so sender and playmate entries carry the same time.
                                Calendar calendar =  Calendar.getInstance();
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH);
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                int min = calendar.get(Calendar.MINUTE);
                                // Calendar.MONTH counts from zero, hence month + 1. Fields are not
                                // zero-padded, so day 5, month index 2, hour 9, minute 7 give
                                // "5/3/<year> 9:7". The ' ' and ':' chars are appended as
                                // characters because the left side is already a String.
                                String tdate = String.valueOf(day) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year) + ' ' + String.valueOf(hour) + ':' + String.valueOf(min);
                                pinfo.put("transaction_date",tdate);
                                pinfo.put("transaction_via", "sku_share_points");
                                // credited_to names the selected playmate as the receiver of the
                                // debit.
                                JSONObject credid_to = new JSONObject();
                                credid_to.put("id",selectedPlaymate.get("_id").toString());
                                credid_to.put("name",selectedPlaymate.get("name").toString());
                                credid_to.put("profile_pic",selectedPlaymate.get("profile_pic").toString());
                                pinfo.put("credited_to",credid_to);
                                // purchase_info holds a purchase-style record with a fixed product
                                // id, purchaseState "0", the time in milliseconds as a string, and
                                // the sender's id as payload.
                                JSONObject p2info = new JSONObject();
                                p2info.put("orderId",orderId);
                                p2info.put("packageName", getActivity().getPackageName());
                                p2info.put("productId","sku_share_points");
                                p2info.put("purchaseTime",String.valueOf(calendar.getTimeInMillis()));
                                p2info.put("purchaseState","0");
                                p2info.put("developerPayload",user);
                                p2info.put("purchaseToken",authorizationKey);
                                pinfo.put("purchase_info",p2info);
                                // transaction details for the other use
                                String ouser =  selectedPlaymate.get("_id").toString();
                                // A second, separate UUID gives the playmate's record its own
                                // order id and token, distinct from the sender's.
                                UUID uuid2 = UUID.randomUUID();
                                String oauthorizationKey = uuid2.toString()+ "-" + ouser;
                                String oorderId = "pla4."+ uuid2.toString();
                                JSONObject oinfo = new JSONObject();
                                oinfo.put("user_id",ouser);
                                // The playmate's record is a credit of the same amount, with the
                                // same date and transaction_via as the debit.
                                oinfo.put("transaction_type", "credit");
                                oinfo.put("points_used", pointsToShare);
                                oinfo.put("transaction_date",tdate);
                                oinfo.put("transaction_via", "sku_share_points");
                                // Built from selectedPlaymate exactly as in the sender's record,
                                // so both records name the playmate in credited_to.
                                JSONObject ocredid_to = new JSONObject();
                                ocredid_to.put("id",selectedPlaymate.get("_id").toString());
                                ocredid_to.put("name",selectedPlaymate.get("name").toString());
                                ocredid_to.put("profile_pic",selectedPlaymate.get("profile_pic").toString());
                                oinfo.put("credited_to",ocredid_to);
                                JSONObject op2info = new JSONObject();
                                op2info.put("orderId",oorderId);
                                op2info.put("packageName", getActivity().getPackageName());
                                op2info.put("productId","sku_share_points");
                                op2info.put("purchaseTime",String.valueOf(calendar.getTimeInMillis()));
                                op2info.put("purchaseState","0");
                                op2info.put("developerPayload",ouser);
                                op2info.put("purchaseToken",oauthorizationKey);
                                oinfo.put("purchase_info",op2info);
                                // The top-level request carries both ids and the amount, plus the
                                // two records under transaction_details and
                                // transaction_details_friend.
                                requestObject.put("user_id",((WalletActivity) getActivity()).userProfile.get("_id").toString());
                                requestObject.put("playmate_id",selectedPlaymate.get("_id").toString());
                                requestObject.put("points",pointsToShare);
                                requestObject.put("transaction_details",pinfo);
                                requestObject.put("transaction_details_friend",oinfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sharePoints(requestObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // handling the back button pressed
        FrameLayout goBack = (FrameLayout) rootView.findViewById(R.id.back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ((WalletActivity) getActivity()).setBackTarget("SendPoints");
        // Called last, after playmatesView and noPlaymatesLayout are assigned, because its
        // callback writes to both.
        loadPlaymates();
        return rootView;
    }

    /**
     * Swaps this fragment out of the activity's container for a new WalletLandingFragment.
     * commit() schedules the change rather than running it at once.
     */
    public void goBack(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.waller_container, new WalletLandingFragment());
        fragmentTransaction.commit();
    }

    public void sharePoints(JSONObject data){
        // When offline, nothing is posted and no progress dialog is shown.
        if(isConnected()){

            showProgressDialog();
            getConnectionTracker().post("share_points", data, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try{
                        ((WalletActivity) getActivity()).userProfile = response.getJSONObject("data").getJSONObject("profile");
                        getDataManager().saveProfile((response.getJSONObject("data").getJSONObject("profile")).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                    Toast.makeText(getActivity(), "Points transfer completed successfully", Toast.LENGTH_LONG).show();
                    goBack();
                }

                @Override
                public void onError(String error) {
                    // The screen and the current selection are kept, so the user can press send
                    // again.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }else{
            showNoInternetError();
        }
    }

    public void loadPlaymates(){
        try{
            if(isConnected()){

                showProgressDialog();
                // The user id comes from the cached profile. If _id is absent, getString throws,
                // the outer catch takes it, and no request or dialog starts.
                getConnectionTracker().get("playmates/",((WalletActivity) getActivity()).userProfile.getString("_id"), new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            playmates = response.getJSONObject("data").getJSONArray("playmates");
                            // An empty list shows the placeholder, and the adapter is still set
                            // with zero rows. Nothing here hides the placeholder again.
                            if(playmates.length() == 0){
                                noPlaymatesLayout.setVisibility(View.VISIBLE);
                            }
                            // The adapter gets the same JSONArray reference that is stored in
                            // playmates.
                            playmatesAdapter = new PlaymateAdapter(playmates);
                            playmatesView.setAdapter(playmatesAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(String error) {
                        showGenericError();
                        hideProgressDialog();
                    }
                });
            }else{
                showNoInternetError();
            }
        }catch(JSONException je){je.printStackTrace();}
    }

    /**
     * An inner (non-static) class, so row clicks can write the fragment's selectedIndex and
     * selectedPlaymate directly.
     */
    class PlaymateAdapter extends RecyclerView.Adapter<PlaymateAdapter.PlaymateHolder> {
        private JSONArray pmates;
        PlaymateAdapter(JSONArray data){
            pmates = data;
        }
        @Override
        public SendPointsFragment.PlaymateAdapter.PlaymateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.player_assign, parent, false);

            return new PlaymateHolder(v);
        }

        @Override
        public void onBindViewHolder(PlaymateHolder holder, int position) {
            try{
                // optString returns an empty string for a missing key, so a playmate without a
                // picture, gender or name still binds. getJSONObject throws only if the element is
                // not an object.
                ProfileImageLoader.loadCircleImage(getActivity(), holder.profileImage, pmates.getJSONObject(position).optString("profile_pic"), pmates.getJSONObject(position).optString("gender"));
                holder.playerName.setText(pmates.getJSONObject(position).optString("name"));
                // Every bind sets the image explicitly, so a recycled row never keeps the radio
                // image of the row it showed before.
                if (selectedIndex == position) {
                    holder.selectButton.setImageResource(R.drawable.radi_button_checked);
                } else {
                    holder.selectButton.setImageResource(R.drawable.radio_button_unchecked);
                }
                holder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Both fields are set together so the send handler reads the playmate
                            // that matches the index.
                            selectedIndex = position;
                            selectedPlaymate = pmates.getJSONObject(position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The tick shows only until notifyDataSetChanged rebinds every row. The
                        // rebind unchecks the previous choice and gives this row the checked radio
                        // image.
                        holder.selectButton.setImageResource(R.drawable.ic_green_tick);
                        holder.selectButton.setTag("uhteeg");
                        notifyDataSetChanged();
                    }
                });

            }catch(JSONException je){je.printStackTrace();}
        }

        @Override
        public int getItemCount() {
            return pmates.length();
        }

        /**
         * Caches the row's views once per inflated row so binding does no lookups.
         */
        class PlaymateHolder extends RecyclerView.ViewHolder{
            ImageView selectButton;
            TextView playerName, iconText;
            CircleImageView profileImage;
            PlaymateHolder(View itemView){
                super(itemView);
                profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
                playerName = (TextView) itemView.findViewById(R.id.player);
                selectButton = (ImageView) itemView.findViewById(R.id.select);
                iconText = (TextView) itemView.findViewById(R.id.icon);
            }
        }
    }
}
