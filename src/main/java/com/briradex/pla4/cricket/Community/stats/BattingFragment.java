/*
 * Shows one row per community member with batting figures: name, matches, innings, runs, and an
 * average and strike rate worked out while each row is bound. When inflated, it reports its
 * fragment tag to the parent CommunityStatsFragment, which later finds it by that tag and calls
 * updateStats with the flattened member array. Each updateStats call installs a new BattingAdapter
 * and shows either the list or, for an empty array, the message layout. Rows read profile_pic,
 * name, matches and the p_batting object's innings, no_of_runs, no_of_balls and out fields.
 */
package com.briradex.pla4.cricket.Community.stats;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class BattingFragment extends BaseFragment {

    /**
     * Shown in place of the list when updateStats gets an empty array. Both views are assigned
     * only in onCreateView, so updateStats must not run before it.
     */
    LinearLayout messageLayout;
    RecyclerView eventList;
    private RecyclerView.Adapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_batting, container, false);

        messageLayout = (LinearLayout) fragmentView.findViewById(R.id.msg);

        eventList = (RecyclerView) fragmentView.findViewById(R.id.events);
        // Lets the list skip re-measuring itself when the adapter's contents change.
        eventList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        eventList.setLayoutManager(layoutManager);

        // Let the parent stats screen find this page later by its tag
        CommunityStatsFragment parent = (CommunityStatsFragment) getParentFragment();
        parent.setBattingTag(getTag());

        return fragmentView;
    }

    /**
     * Takes the array built by the parent's buildBattingData, and each element must carry every
     * key that bindItem reads.
     */
    public void updateStats(JSONArray data){

        if (data.length() != 0) {
            messageLayout.setVisibility(View.GONE);
            eventList.setVisibility(View.VISIBLE);
            adapter = new BattingAdapter(data);
            eventList.setAdapter(adapter);
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            eventList.setVisibility(View.GONE);
            // An adapter over a new empty array is still set, so that rows from an earlier
            // non-empty update are cleared.
            adapter = new BattingAdapter(new JSONArray());
            eventList.setAdapter(adapter);
        }

    }

    private class BattingAdapter extends RecyclerView.Adapter<BattingAdapter.BattingViewHolder> {

        class BattingViewHolder extends RecyclerView.ViewHolder
        {
            ImageView profileImage;
            TextView nameText;
            TextView matchesText;
            TextView inningsText;
            TextView runsText;
            TextView averageText;
            TextView strikeRateText;

            BattingViewHolder(View itemView)
            {
                super(itemView);
                profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
                nameText = (TextView) itemView.findViewById(R.id.name);
                matchesText = (TextView) itemView.findViewById(R.id.matches);
                inningsText = (TextView) itemView.findViewById(R.id.innings);
                runsText = (TextView) itemView.findViewById(R.id.runs);
                averageText = (TextView) itemView.findViewById(R.id.average);
                strikeRateText = (TextView) itemView.findViewById(R.id.strikrate);
            }
        }
        private JSONArray data;
        BattingAdapter(JSONArray bdata){
            data = bdata;
        }

        @Override
        public BattingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup,viewType);
        }

        @Override
        public void onBindViewHolder(BattingViewHolder holder, int position) {
            bindItem(holder,position);
        }
        public BattingViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.community_stat_item, viewGroup, false);
            return new BattingViewHolder(view);
        }

        /**
         * Every value is re-read from data at this position. A missing key throws JSONException,
         * which stops the binding partway, so views not yet set keep whatever a recycled row last
         * showed.
         */
        public void bindItem(BattingViewHolder battingViewHolder, int position) {
            try {
                // Loads the member's picture into the row, with R.drawable.male as the fallback
                // image.
                ProfileImageLoader.loadImageWithFallback(
                        BattingFragment.this.getActivity(),
                        battingViewHolder.profileImage,
                        data.getJSONObject(position).getString("profile_pic"),
                        R.drawable.male
                );
                battingViewHolder.nameText.setText(data.getJSONObject(position).getString("name"));
                battingViewHolder.matchesText.setText(String.valueOf(data.getJSONObject(position).get("matches")));
                battingViewHolder.inningsText.setText(String.valueOf(data.getJSONObject(position).getJSONObject("p_batting").get("innings")));
                battingViewHolder.runsText.setText(String.valueOf(data.getJSONObject(position).getJSONObject("p_batting").get("no_of_runs").toString()));
                // Strike rate is runs per 100 balls: 45 runs off 30 balls gives 100*45/30 =
                // 150.00. With zero balls the division is skipped and it stays 0.
                double ns = Double.parseDouble(String.valueOf(data.getJSONObject(position).getJSONObject("p_batting").get("no_of_runs")));
                double nb = Double.parseDouble(String.valueOf(data.getJSONObject(position).getJSONObject("p_batting").get("no_of_balls")));
                double avtr = 0;
                if(nb != 0) avtr = (100*ns)/nb;
                ns = Double.parseDouble(String.valueOf(data.getJSONObject(position).getJSONObject("p_batting").get("no_of_runs")));
                // Average is runs divided by times out: 45 runs with out = 2 gives 22.50. A batter
                // never out shows 0.00, not the run total.
                double no = Double.parseDouble(String.valueOf(data.getJSONObject(position).getJSONObject("p_batting").get("out")));
                double avbt = 0;
                if(no != 0) avbt = ns/no;
                // Both figures use two decimal places and the default locale's number format.
                battingViewHolder.averageText.setText(String.format("%.2f",avbt));
                battingViewHolder.strikeRateText.setText(String.format("%.2f",avtr));
            } catch(JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the array directly, so an empty array gives an empty list.
            return data.length();
        }

    }
}
