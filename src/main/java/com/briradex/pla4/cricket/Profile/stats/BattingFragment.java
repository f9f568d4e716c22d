/*
 * Shows batting statistics in two lists built from the same data. onCreateView reads the parent
 * fragment's performance JSON and takes only the first element of its "formats" array. It collects
 * that element's "custom", "test", "t20" and "odi" objects, in that order and skipping any that
 * are absent, into one JSONArray. BattingAdapter renders the counts per format, and
 * AveragesAdapter derives average and strike rate from the same entries' "p_batting" object. An
 * empty "formats" array swaps the stats container for the no-stats message.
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

public class BattingFragment extends BaseFragment {

    public BattingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cstatbatting, container, false);
        ExpandableHeightRecycleview mRecyclerView = (ExpandableHeightRecycleview) view.findViewById(R.id.batting_list);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's items
        // change.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Margins of 30 on both sides. This same decoration instance is also added to the averages
        // list below, so both lists draw identical dividers.
        DividerDecoration dividerItemDecoration = new DividerDecoration.Builder(requireActivity())
                .setConstantMargins(30, 30)
                .build();
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Second list, for averages, strike rates, hundreds, fifties and highest score; it is set
        // up the same way as the first.
        ExpandableHeightRecycleview heightRecycleview = (ExpandableHeightRecycleview) view.findViewById(R.id.avges_hights_list);
        heightRecycleview.setHasFixedSize(true);
        LinearLayoutManager avglayoutManager = new LinearLayoutManager(requireActivity());
        heightRecycleview.setLayoutManager(avglayoutManager);
        heightRecycleview.addItemDecoration(dividerItemDecoration);
        try {
            // The cast throws ClassCastException unless getParentFragment() returns a PlaymateProfileFragment. Any
            // JSONException below skips setting both adapters and leaves the visibility as
            // inflated.
            JSONObject performance = ((PlaymateProfileFragment) getParentFragment()).performance;
            // Starts empty. If "formats" has no elements it stays empty, and both adapters are
            // still created but report zero rows.
            JSONArray battingdata = new JSONArray();

            if(performance.getJSONArray("formats").length() != 0) {
                // Only formats[0] is read. A key is added only when it maps to a JSONObject, so
                // rows keep the order custom, test, t20, odi, and a missing format shifts the
                // later ones up. For example, an entry holding only "t20" and "odi" yields two
                // rows, t20 first.
                if (performance.getJSONArray("formats").getJSONObject(0).optJSONObject("custom") != null) {
                 battingdata.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("custom"));
             }
                if (performance.getJSONArray("formats").getJSONObject(0).optJSONObject("test") != null) {
                    battingdata.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("test"));
                }
                if (performance.getJSONArray("formats").getJSONObject(0).optJSONObject("t20") != null) {
                 battingdata.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("t20"));
             }
             if (performance.getJSONArray("formats").getJSONObject(0).optJSONObject("odi") != null) {
                 battingdata.put(performance.getJSONArray("formats").getJSONObject(0).getJSONObject("odi"));
             }
                // The stats container is shown even if none of the four keys matched; in that case
                // both lists are empty.
                view.findViewById(R.id.no_stats).setVisibility(View.GONE);
                view.findViewById(R.id.stats).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.no_stats).setVisibility(View.VISIBLE);
                view.findViewById(R.id.stats).setVisibility(View.GONE);
            }

            // Both adapters receive the same battingdata array, so row i in each list describes
            // the same format.
            BattingAdapter mAdapter = new BattingAdapter(battingdata);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setExpanded(true);

            AveragesAdapter averagesAdapter = new AveragesAdapter(battingdata);
            heightRecycleview.setAdapter(averagesAdapter);
            heightRecycleview.setExpanded(true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    public class BattingAdapter extends RecyclerView.Adapter<BattingAdapter.BattingViewHolder> {

        private JSONArray stats;

        BattingAdapter(JSONArray battingdata) {
            this.stats = battingdata;
        }

        @Override
        public BattingAdapter.BattingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BattingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.batting_stat, parent, false));
        }

        @Override
        public void onBindViewHolder(BattingViewHolder holder, int position) {
            try {
                // A JSONException on any field, including a missing "p_batting" object, ends
                // binding for this row. Fields set before it show new text, and later ones keep
                // what the recycled holder last displayed.
                holder.batType.setText(stats.getJSONObject(position).get("match_type").toString());
                holder.matches.setText(String.valueOf(stats.getJSONObject(position).get("matches")));
                holder.innings.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_batting").get("innings")));
                holder.runs.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_batting").get("no_of_runs").toString()));
                holder.notOuts.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_batting").get("notout").toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // At most four rows, one per collected format.
            return stats.length();
        }

        class BattingViewHolder extends RecyclerView.ViewHolder {
            TextView batType,matches,innings,runs,notOuts;
            BattingViewHolder(View view) {
                super(view);
                batType = (TextView) view.findViewById(R.id.bat_type);
                matches = (TextView) view.findViewById(R.id.matches);
                innings = (TextView) view.findViewById(R.id.innings);
                runs = (TextView) view.findViewById(R.id.runs);
                notOuts = (TextView) view.findViewById(R.id.notruns);
            }
        }
    }

    public class AveragesAdapter extends RecyclerView.Adapter<AveragesAdapter.AveragesViewHolder> {

        private JSONArray stats;

        AveragesAdapter(JSONArray stats) {
            this.stats = stats;
        }

        @Override
        public AveragesAdapter.AveragesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AveragesViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.averagesandhighest, parent, false));
        }

        @Override
        public void onBindViewHolder(AveragesViewHolder holder, int position) {

            try {
                // Both values are assigned on every path through the zero guards below before they
                // are formatted.
                double average,strikeRate;
                // Values may arrive as numbers or strings; String.valueOf then parseDouble handles
                // both, but non-numeric text throws NumberFormatException, which the catch below
                // also handles.
                double runs = Double.parseDouble(String.valueOf(stats.getJSONObject(position).getJSONObject("p_batting").get("no_of_runs")));
                double balls = Double.parseDouble(String.valueOf(stats.getJSONObject(position).getJSONObject("p_batting").get("no_of_balls")));
                // Strike rate is runs per 100 balls. For example, 150 runs off 120 balls gives
                // 150*100/120 = 125.00. Zero balls shows 0.00 instead of dividing by zero.
                if(balls != 0)
                    strikeRate = ((runs * 100)/balls);
                else
                    strikeRate = 0;

                // The average divides runs by the "out" count, not by innings. For example, 150
                // runs with out = 4 gives 37.50, and zero dismissals shows 0.00.
                double out = Double.parseDouble(String.valueOf(stats.getJSONObject(position).getJSONObject("p_batting").get("out")));
                if(out != 0)
                    average = (runs / out);
                else
                    average = 0;

                // Any exception in the parsing above skips every text update for this row,
                // including this one.
                holder.matchType.setText(stats.getJSONObject(position).get("match_type").toString());
                // %.2f rounds to two decimals using the device's default locale, so the decimal
                // separator may be a comma.
                holder.average.setText(String.format("%.2f",average));
                holder.strikeRate.setText(String.format("%.2f",strikeRate));
                holder.hundreds.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_batting").get("no_of_100s")));
                holder.fifties.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_batting").get("no_of_50s")));
                holder.highestScore.setText(String.valueOf(stats.getJSONObject(position).getJSONObject("p_batting").get("highscore")));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Same count as the batting list, since both adapters wrap the same array.
            return stats.length();
        }

        class AveragesViewHolder extends RecyclerView.ViewHolder {
            /**
             * Looks up the six TextViews once per inflated row, so binding does not search the
             * view tree again.
             */
            TextView matchType,average,strikeRate,hundreds,fifties,highestScore;
            AveragesViewHolder(View view) {
                super(view);
                matchType = (TextView) view.findViewById(R.id.b_type);
                average = (TextView) view.findViewById(R.id.avg);
                strikeRate = (TextView) view.findViewById(R.id.sr);
                hundreds = (TextView) view.findViewById(R.id.hundrer);
                fifties = (TextView) view.findViewById(R.id.fifty);
                highestScore = (TextView) view.findViewById(R.id.hs);
            }
        }
    }
}
