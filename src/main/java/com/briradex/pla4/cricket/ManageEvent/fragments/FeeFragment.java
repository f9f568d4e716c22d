/*
 * Lets the organiser mark each player's fee as paid or not paid and submit the list. onCreateView
 * parses the current match's event JSON, players and extras, shows the fee line, and binds the
 * players JSONArray to PlayerFeeAdapter. Radio changes write "fee_status" straight into that same
 * array. The confirm button then posts the edited array with the event id to "players". On success
 * the returned players are saved and the manage tabs come back.
 */
package com.briradex.pla4.cricket.ManageEvent.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.EventData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeFragment extends BaseFragment {

    private ExpandableHeightRecycleview playerList;
    private RecyclerView.LayoutManager layoutManager;
    JSONObject eventData = null;
    /**
     * The same array object is edited by the adapter's toggles and sent by confirm.
     */
    JSONArray players = null;
    JSONArray eventLocations;
    RelativeLayout contentLayout;
    LinearLayout emptyMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_free, container, false);
        setElevation(root.findViewById(R.id.topbar));
        contentLayout = root.findViewById(R.id.layout);
        emptyMessage = root.findViewById(R.id.msg);
        TextView feeView = root.findViewById(R.id.fee);
        playerList = root.findViewById(R.id.player_list);
        playerList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getHostActivity());
        playerList.setLayoutManager(layoutManager);
        DividerDecoration itemDecoration = new DividerDecoration.Builder(getHostActivity())
                .setConstantMargins(30,30)
                .build();
        playerList.addItemDecoration(itemDecoration);
        FrameLayout confirm = root.findViewById(R.id.confirm);
        EventData event = getDataManager().getMatch();
        try {
            // Parsed in order; if the event JSON fails, players and extras stay null.
            eventData = new JSONObject(event.getEventJson());
            players = new JSONArray(event.getPlayers());
            eventLocations = new JSONArray( event.getExtras() );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // &nbsp; keeps the parts on one line; currency "INR", amount 200 and per "player" show
            // as " INR 200 per player". A missing key here skips the rest of this block, including
            // setting the adapter.
            feeView.setText(Html.fromHtml("<html>&nbsp;"+eventData.getJSONObject("fee").get("currency").toString()+"&nbsp;"+eventData.getJSONObject("fee").get("amount").toString()+"&nbsp;per&nbsp;"+eventData.getJSONObject("fee").get("per").toString()));
            // Confirm is hidden once the event has "STARTED", and also when there are no players;
            // in that case the empty message is shown instead.
            if (eventData.getString("completed_status").equals("STARTED")) {
                confirm.setVisibility(View.GONE);
            }
            if (players.length() == 0) {
                emptyMessage.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);
            }
            // The adapter gets this array by reference, not a copy of it.
            playerList.setAdapter(new PlayerFeeAdapter(players));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FrameLayout back = root.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries the players array with every toggle edit made so far.
                JSONObject postData = new JSONObject();
                try {
                    postData.put("event_id", getDataManager().getEventId());
                    postData.put("players", players);
                    submitFees(postData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        getDataManager().setManageScreen("fee");
        return root;
    }

    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageTabsFragment()).commit();
    }

    /**
     * Shows the dialog and posts only when connected. On success the response's "data" array is
     * saved as a string and the manage tabs replace this screen. A missing "data" key still
     * navigates. On failure an error is shown and the dialog is hidden.
     */
    public void submitFees(JSONObject data) {
            if (isConnected()) {
                showProgressDialog();
                ApiClient connectionTracker = getConnectionTracker();
                connectionTracker.post("players", data, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        hideProgressDialog();
                        try {
                            getDataManager().savePlayers( result.getJSONArray("data").toString() );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageTabsFragment()).commit();
                    }

                    @Override
                    public void onError(String e) {
                        showRecheckInternetError();
                        hideProgressDialog();
                    }
                });
            }
            else {
                showNoInternetError();
            }
    }

    /**
     * Binds one row per player, with a photo, a name and a paid/not-paid radio pair.
     */
    class PlayerFeeAdapter extends RecyclerView.Adapter<PlayerFeeAdapter.PlayerFeeViewHolder> {
        private JSONArray players;

        @Override
        public int getItemCount() {
            return players.length();
        }

        PlayerFeeAdapter(JSONArray players) {
            this.players = players;
        }

        @Override
        public PlayerFeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.fee_item, parent, false);
            return new PlayerFeeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PlayerFeeViewHolder holder, int position) {
            try {
                // The old listener is cleared before check() so that checking a recycled row does
                // not fire the previous binding's listener. Otherwise that listener would
                // overwrite another player's fee_status.
                holder.feeToggle.setOnCheckedChangeListener(null);
                // Falls back to the male drawable when the picture cannot be loaded.
                ProfileImageLoader.loadImageWithFallback(getHostActivity(), holder.profileImage, players.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.nameView.setText(players.getJSONObject(position).get("name").toString());
                // Any value other than "not_paid", such as "paid" or "partial", checks the paid
                // button. A missing key throws and skips attaching the listener.
                if (players.getJSONObject(position).get("fee_status").toString().equals("not_paid"))
                    holder.feeToggle.check(R.id.notpaid);
                else
                    holder.feeToggle.check(R.id.paid);
                holder.feeToggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.paid) {
                            try {
                                // The position captured at bind time picks the player. It writes
                                // to the same array the adapter holds.
                                FeeFragment.this.players.getJSONObject(position).put("fee_status", "paid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            try {
                                FeeFragment.this.players.getJSONObject(position).put("fee_status", "not_paid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        class PlayerFeeViewHolder extends RecyclerView.ViewHolder {
            CircleImageView profileImage;
            TextView nameView;
            RadioGroup feeToggle;

            PlayerFeeViewHolder(View itemView) {
                super(itemView);
                profileImage = itemView.findViewById(R.id.profile_image);
                nameView = itemView.findViewById(R.id.player_invite_name);
                feeToggle = itemView.findViewById(R.id.fee);
            }
        }
    }
}
