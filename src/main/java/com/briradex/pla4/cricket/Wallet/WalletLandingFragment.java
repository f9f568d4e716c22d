/*
 * Main wallet screen: fetches the user's wallet from the server, shows the balance and a list of
 * past transactions, and links to PaymentOptionsFragment to add points and to SendPointsFragment
 * to send them. The user id comes from the hosting WalletActivity's userProfile. The get_wallet
 * reply updates the saved profile, the balance text and WalletActivity.pendingKey, which
 * PaymentOptionsFragment later shows as its balance. The back button leaves the wallet by opening
 * ProfileActivity and finishing the host.
 */
package com.briradex.pla4.cricket.Wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletLandingFragment extends BaseFragment
{
    TextView balanceText;
    RelativeLayout addPointsButton, sendPointsLayout;
    /**
     * Overlay made visible while the wallet request runs and hidden on both success and error.
     */
    FrameLayout loadingLayout;
    private ExpandableHeightRecycleview historyView;
    /**
     * Assigned only when a reply has a non-empty history, so until then the list has no adapter.
     */
    private RecyclerView.Adapter historyAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_landing_screen, container, false);
        setElevation(view.findViewById(R.id.app_bar));

        balanceText = (TextView) view.findViewById(R.id.available_balance);
        addPointsButton = (RelativeLayout) view.findViewById(R.id.add_points);
        sendPointsLayout = (RelativeLayout) view.findViewById(R.id.send_points);
        loadingLayout = (FrameLayout) view.findViewById(R.id.white_layout);

        addPointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Both buttons replace this fragment in the same wallet container; the landing
                // screen is rebuilt, and reloaded, when PaymentOptionsFragment calls
                // returnToWallet.
                getFragmentManager().beginTransaction().replace(R.id.waller_container, new PaymentOptionsFragment()).commit();
            }
        });

        sendPointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                getFragmentManager().beginTransaction().replace(R.id.waller_container, new SendPointsFragment()).commit();
            }
        });

        historyView = (ExpandableHeightRecycleview)view.findViewById(R.id.history);
        historyView.setHasFixedSize(true);
        final LinearLayoutManager mLayoutManager=new LinearLayoutManager(getActivity());
        // Reverse layout together with stack-from-end shows the history array in reverse order,
        // with its last entry at the top.
        mLayoutManager.setStackFromEnd(true);
        mLayoutManager.setReverseLayout(true);
        historyView.setLayoutManager(mLayoutManager);


        try
        {
            // If _id is missing from the shared profile, the JSONException is printed and no
            // wallet request is made.
            loadWallet(((WalletActivity)getActivity()).userProfile.get("_id").toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        ((WalletActivity)getActivity()).setBackTarget("LandingScreen");
        ((FrameLayout)view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                openProfile();
            }
        });


        return view;
    }

    /**
     * Starts ProfileActivity with the "fragment" extra set to "sportcenter" and finishes
     * WalletActivity, so going back from the profile does not return here.
     */
    public void openProfile()
    {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("fragment", "sportcenter");
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Loads the wallet when a connection exists; otherwise it only shows the no-internet error,
     * without touching the overlay or the progress.
     */
    public void loadWallet(String userId)
    {
        if(isConnected())
        {
            loadingLayout.setVisibility(View.VISIBLE);
            showProgressDialog();
            // The user id string is the request body for get_wallet; the reply is read as
            // data.profile and data.history.
            getConnectionTracker().post("get_wallet", userId, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response)
                {
                    try
                    {
                        // Saves the fresh profile before updating the views; a JSONException at
                        // any step skips the rest of the block, but the overlay and progress are
                        // still hidden below.
                        getDataManager().saveProfile(response.getJSONObject("data").getJSONObject("profile").toString());
                        balanceText.setText(response.getJSONObject("data").getJSONObject("profile").get("wallet_points").toString());
                        ((WalletActivity)getActivity()).pendingKey
                                = response.getJSONObject("data").getJSONObject("profile").get("wallet_points").toString();
                        // The adapter is replaced only when history has entries; an empty array
                        // keeps whatever the list showed before.
                        if(response.getJSONObject("data").getJSONArray("history").length()!=0)
                        {
                            historyAdapter=new PaymentHistoryAdapter(response.getJSONObject("data").getJSONArray("history"));
                            historyView.setAdapter(historyAdapter);
                            historyView.setExpanded(true);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Runs on every success path, including after a parse failure above.
                    loadingLayout.setVisibility(View.GONE);
                    hideProgressDialog();
                }
                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    loadingLayout.setVisibility(View.GONE);
                    hideProgressDialog();
                }
            });
        }
        else
        {
            showNoInternetError();
        }
    }

    /**
     * Binds each entry of the history JSONArray to a payment_history row; the item count is the
     * array length, and each bind reads its fields straight from the array.
     */
    class PaymentHistoryAdapter  extends RecyclerView.Adapter<PaymentHistoryAdapter.PaymentHistoryHolder>
    {
        JSONArray history;

        PaymentHistoryAdapter(JSONArray history)
        {
            this.history=history;
        }

        @Override
        public PaymentHistoryAdapter.PaymentHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new PaymentHistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_history, parent, false));
        }
        class PaymentHistoryHolder extends RecyclerView.ViewHolder
        {
            TextView orderIdText, typeText, dateText, amountText;
            ImageView iconView;
            PaymentHistoryHolder(View itemView)
            {
                super(itemView);
                orderIdText = (TextView)itemView.findViewById(R.id.order_id);
                typeText = (TextView)itemView.findViewById(R.id.payment_type);
                dateText = (TextView)itemView.findViewById(R.id.date);
                iconView = (ImageView)itemView.findViewById(R.id.payment_type_icon);
                amountText = (TextView)itemView.findViewById(R.id.amount);
            }
        }

        @Override
        public void onBindViewHolder(PaymentHistoryAdapter.PaymentHistoryHolder holder, int position)
        {
            try
            {
                // The order id comes from purchase_info.orderId; for video ad credits this is the
                // "demo." id built in PaymentOptionsFragment.
                holder.orderIdText.setText("Order Id: "+
                        history.getJSONObject(position).getJSONObject("purchase_info").get("orderId").toString());

                // Only a transaction_type of "credit" gets a plus sign and the event color; any
                // other type, for example "debit" with points_used 10, shows "-10" in the primary
                // color.
                if(history.getJSONObject(position).get("transaction_type").toString().equals("credit"))
                {
                    holder.amountText.setTextColor(ContextCompat.getColor(getActivity(),  R.color.event));
                    holder.amountText.setText("+" + history.getJSONObject(position).get("points_used").toString());
                }
                else
                {
                    holder.amountText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
                    holder.amountText.setText("-" + history.getJSONObject(position).get("points_used").toString());
                }

                holder.dateText.setText( history.getJSONObject(position).get("transaction_date").toString());

                // Picks the label and icon by transaction_via, and the three store pack keys share
                // one label. A value that matches no case leaves the text and icon as inflated, or
                // as set by an earlier bind of this recycled holder.
                switch (history.getJSONObject(position).get("transaction_via").toString())
                {
                    case "sku_one":
                    case "sku_two":
                    case "sku_three":
                        holder.typeText.setText("Points Credited from Google Play Purchase");
                        holder.iconView.setImageResource(R.drawable.pla4_icon_coin_points2);
                        break;
                    // Sharing uses one key for both sides, so the transaction type picks the
                    // label; the icon is the same either way.
                    case "sku_share_points":
                        if(history.getJSONObject(position).get("transaction_type").toString().equals("credit"))
                        {
                            holder.typeText.setText("Points Credited from Playmates");
                            holder.iconView.setImageResource(R.drawable.pla4_icon_coin_points2);
                        }
                        else
                        {
                            holder.typeText.setText("Points debited for Sharing to Playmates");
                            holder.iconView.setImageResource(R.drawable.pla4_icon_coin_points2);
                        }
                        break;
                    case "sku_new_registration":
                    case "sku_referral_new_registration":
                        holder.typeText.setText("Points Credited from New Registration");
                        holder.iconView.setImageResource(R.drawable.pla4_icon_refer);
                        break;
                    case "sku_refund":
                        holder.typeText.setText("Points Credited from Refund");
                        holder.iconView.setImageResource(R.drawable.pla4_icon_back_coin);
                        break;
                    case "sku_video_ad":
                        holder.typeText.setText("Points Credited from Video Ad");
                        holder.iconView.setImageResource(R.drawable.pla4_icon_video);
                        break;
                    case "sku_join_event":
                        holder.typeText.setText("Points Debited for Joining Event");
                        holder.iconView.setImageResource(R.drawable.pla4_icon_event_calender_evnt);
                        break;
                    case "sku_create_event":
                        holder.typeText.setText("Points Debited for Creating Event");
                        holder.iconView.setImageResource(R.drawable.pla4_icon_organiser_active);
                        break;
                    case "sku_referral":
                        holder.typeText.setText("Points Credited from Referral code");
                        holder.iconView.setImageResource(R.drawable.pla4_icon_refer);
                        break;
                }
            }
            catch (JSONException e)
            {
                // A bad entry is printed, and the row keeps whatever fields were set before the
                // failure.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return history.length();
        }
    }
}
