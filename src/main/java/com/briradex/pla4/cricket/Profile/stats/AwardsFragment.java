/*
 * Shows the profile's match awards as a list. onCreateView reads the "awards" array from the
 * parent fragment's performance JSON. When the array has entries, it passes the array to
 * AwardsAdapter, which binds one row per element. An empty array instead hides the awards
 * container and shows the no-stats message.
 */
package com.briradex.pla4.cricket.Profile.stats;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.DividerDecoration;

import org.json.JSONArray;
import org.json.JSONException;

public class AwardsFragment extends BaseFragment {

    public AwardsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cstat_awards, container, false);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.matchawards);

        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's items
        // change.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Keeps a constant margin of 30 on both sides of every divider between award rows.
        DividerDecoration dividerItemDecoration = new DividerDecoration.Builder(requireActivity())
                .setConstantMargins(30, 30)
                .build();
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter starts null and stays null on the empty branch and when a JSONException is
        // thrown. The setAdapter call below then attaches nothing and the list shows no rows.
        AwardsAdapter mAdapter = null;
        try {
            // The cast throws ClassCastException unless getParentFragment() returns a PlaymateProfileFragment. A
            // missing "awards" key jumps to the catch, leaving the adapter null and both views as
            // inflated.
            if(((PlaymateProfileFragment) getParentFragment()).performance.getJSONArray("awards").length() != 0) {
                // The adapter keeps the array returned here and reads from it on every bind. This
                // branch runs only when the array has at least one element.
                mAdapter = new AwardsAdapter(((PlaymateProfileFragment) getParentFragment()).performance.getJSONArray("awards"));
                // Shows the list container and hides the message. The else branch does the
                // reverse, so exactly one of the two is visible after either branch.
                view.findViewById(R.id.addedawards).setVisibility(View.VISIBLE);
                view.findViewById(R.id.nostat_msg).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.addedawards).setVisibility(View.GONE);
                view.findViewById(R.id.nostat_msg).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    public class AwardsAdapter extends RecyclerView.Adapter<AwardsAdapter.AwardViewHolder> {

        /**
         * Never reassigned after construction; getItemCount and onBindViewHolder both read it.
         */
        private JSONArray awards;

        AwardsAdapter(JSONArray awards) {
            this.awards = awards;
        }

        @Override
        public AwardsAdapter.AwardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds each row to the parent itself.
            return new AwardViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.awards_cstat, parent, false));
        }

        @Override
        public void onBindViewHolder(AwardViewHolder holder, int position) {
            // A JSONException on any field stops binding for this row. Fields set before it show
            // the new text, and later ones keep whatever the recycled holder last displayed.
            try {
                // "winningspot" is read with get().toString(), so a numeric value is shown as its
                // text. The other three fields use getString.
                holder.winningSpot.setText(awards.getJSONObject(position).get("winningspot").toString());
                holder.rewards.setText(awards.getJSONObject(position).getString("winner_reward"));
                holder.aliasTitle.setText(awards.getJSONObject(position).getString("alias_title"));
                holder.format.setText(awards.getJSONObject(position).getString("format"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Equals the number of award rows. This adapter is only created when the array is
            // non-empty.
            return awards.length();
        }

        /**
         * Looks up the four TextViews once per inflated row, so binding does not search the view
         * tree again.
         */
        class AwardViewHolder extends RecyclerView.ViewHolder {
            TextView winningSpot,rewards,aliasTitle,format;
            AwardViewHolder(View view) {
                super(view);
                winningSpot = (TextView) view.findViewById(R.id.winning_spot);
                rewards = (TextView) view.findViewById(R.id.rewards);
                aliasTitle = (TextView) view.findViewById(R.id.alias_title);
                format = (TextView) view.findViewById(R.id.format);
            }
        }
    }
}
