/*
 * Shows a player's captaincy record as one row per match format, read from the performance JSON
 * held by the parent PlaymateProfileFragment. onCreateView takes the first element of the
 * "formats" array and copies whichever of its "custom", "test", "t20" and "odi" objects exist into
 * a new array, in that order. It also switches between the no-stats and stats views depending on
 * whether "formats" is empty. CaptaincyAdapter then binds each object's match type, wins and
 * losses, and derives the match total and win percentage from the last two.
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
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptaincyStatsFragment extends BaseFragment {
    public CaptaincyStatsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_cstatcaptncy, container, false);
        ExpandableHeightRecycleview recList = (ExpandableHeightRecycleview) fragView.findViewById(R.id.captancy_list);

        recList.setHasFixedSize(true);
        recList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recList.addItemDecoration(
                new DividerDecoration.Builder(requireActivity())
                        .setConstantMargins(30, 30)
                        .build());
        try {
            // The cast throws ClassCastException if the parent is any other fragment type, and a
            // null performance throws NullPointerException; the JSONException handler below
            // catches neither. A missing "formats" key does throw JSONException, which leaves the
            // adapter unset and both views at their layout defaults.
            JSONObject performance = ((PlaymateProfileFragment) getParentFragment()).performance;
            JSONArray data = new JSONArray();

            // Collect the stats of each match format present in the first entry
            if (performance.getJSONArray("formats").length() != 0) {
                // optJSONObject returns null when the key is absent or not an object, so only
                // formats that are present add a row, and getJSONObject then fetches that same
                // object.
                if(performance.getJSONArray("formats").getJSONObject(0).optJSONObject("custom") != null)
                    data.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("custom"));
                if(performance.getJSONArray("formats").getJSONObject(0).optJSONObject("test") != null)
                    data.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("test"));
                if(performance.getJSONArray("formats").getJSONObject(0).optJSONObject("t20") != null)
                    data.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("t20"));
                if(performance.getJSONArray("formats").getJSONObject(0).optJSONObject("odi") != null)
                    data.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("odi"));
                // A non-empty "formats" whose first entry has none of the four keys still reaches
                // here, so the stats view shows with an empty list.
                fragView.findViewById(R.id.no_stats).setVisibility(View.GONE);
                fragView.findViewById(R.id.stats).setVisibility(View.VISIBLE);
            }
            else
            {
                fragView.findViewById(R.id.no_stats).setVisibility(View.VISIBLE);
                fragView.findViewById(R.id.stats).setVisibility(View.GONE);
            }
            // In the empty case data has no elements, so the adapter is still attached and simply
            // shows zero rows.
            CaptaincyAdapter adapt = new CaptaincyAdapter(data);

            recList.setAdapter(adapt);
            recList.setExpanded(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fragView;
    }
    /**
     * Binds each per-format JSON object in data to one row, so adapter position i is
     * data.getJSONObject(i).
     */
    public class CaptaincyAdapter extends RecyclerView.Adapter<CaptaincyAdapter.CaptaincyViewHolder>{
        private JSONArray data;
        CaptaincyAdapter(JSONArray data){this.data=data;}
        @Override
        public CaptaincyAdapter.CaptaincyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.captancy_stat, viewGroup, false);
            return new CaptaincyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CaptaincyViewHolder holder, int i) {
            try {
                // get throws JSONException for a missing key, which skips the rest of this row's
                // binding through the catch below.
                holder.matchType.setText(data.getJSONObject(i).get("match_type").toString());
                holder.won.setText(String.valueOf(data.getJSONObject(i).get("won")));
                holder.lost.setText(String.valueOf(data.getJSONObject(i).get("lost")));

                // "won" and "lost" must hold integer values, or parseInt throws
                // NumberFormatException, which the catch below also handles.
                int won=Integer.parseInt(String.valueOf(data.getJSONObject(i).get("won")));
                int lost=Integer.parseInt(String.valueOf(data.getJSONObject(i).get("lost")));
                // The total counts only wins and losses, so won 3 and lost 1 display 4 matches.
                int tmatch=won+lost;
                int percentage=0;

                holder.matches.setText(String.valueOf(tmatch));
                // Integer division truncates, so won 2 and lost 1 gives 200 / 3 = 66; with zero
                // matches the guard skips the division and the percentage stays 0.
                if(tmatch!=0)percentage=(won*100)/tmatch;
                holder.winPercentage.setText(String.valueOf(percentage));

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Matches the number of formats collected in onCreateView, from 0 to 4.
            return data.length();
        }

        /**
         * Looks up the five TextViews once per inflated row so binding only sets their text.
         */
        class CaptaincyViewHolder extends RecyclerView.ViewHolder {
            TextView matchType, won, lost, matches, winPercentage;

            CaptaincyViewHolder(View v) {
                super(v);
                matchType = (TextView) v.findViewById(R.id.b_type);
                won = (TextView) v.findViewById(R.id.won);
                lost = (TextView) v.findViewById(R.id.lost);
                matches = (TextView) v.findViewById(R.id.matches);
                winPercentage = (TextView) v.findViewById(R.id.win_percentage99);
            }
        }
    }
}
