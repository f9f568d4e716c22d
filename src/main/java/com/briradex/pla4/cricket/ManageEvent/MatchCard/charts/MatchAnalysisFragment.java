/*
 * Shows a horizontal bar chart that compares eight counts for the two innings of the current
 * match: wides, no-balls, byes, leg-byes, fours, sixes, maidens and wickets. onCreateView reads
 * the score JSON and calls loadTallies, which fills the sixteen int fields through
 * tallySecondInnings and tallyFirstInnings. It then turns those fields into two bar sets indexed 0
 * to 7 and labelled through categoryLabels. The counts come from per-player totals in each
 * innings' player lists, not from ball-by-ball data. The back control calls goBack, which replaces
 * this fragment with a MatchStatsFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.charts;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchAnalysisFragment extends BaseFragment implements OnChartValueSelectedListener {
    /**
     * Score JSON assigned in onCreateView before loadTallies reads it. Calling loadTallies before
     * that assignment would throw a NullPointerException.
     */
    JSONObject matchData;
    JSONObject matchInfo;
    String matchKey;
    /**
     * These start at 0. Each call to loadTallies recounts the tallies of every started innings.
     */
    int wides1,byes1,legByes1,noBalls1,fours1,sixes1,maidens1,wickets1;
    /**
     * Second-innings counterparts of the fields above, written only by tallySecondInnings.
     */
    int wides2,byes2,legByes2,noBalls2,fours2,sixes2,maidens2,wickets2;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_analysis, container, false);
        HorizontalBarChart chart = (HorizontalBarChart) view.findViewById(R.id.chart);
        this.matchInfo = getDataManager().getMatchJson();
        setElevation(view.findViewById(R.id.topbar));
        chart.setOnChartValueSelectedListener(this);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
        // The label order must match the x indices used below: index 0 is Wides and index 7 is
        // Wickets.
        ArrayList<String> labels = categoryLabels();
        try {
            this.matchKey = getDataManager().getMatchId();
            this.matchData = getDataManager().getScoreJson();
            // Must run after matchData is assigned on the line above, because the tally methods
            // read that field.
            loadTallies();
            // Bar k in both sets takes categoryLabels().get(k) as its axis label. Any reordering
            // here must be mirrored in categoryLabels, or bars will sit under the wrong names.
            yVals1.add(new BarEntry((float) 0, wides1));
            yVals1.add(new BarEntry((float) 1, noBalls1));
            yVals1.add(new BarEntry((float) 2, byes1));
            yVals1.add(new BarEntry((float) 3, legByes1));
            yVals1.add(new BarEntry((float) 4, fours1));
            yVals1.add(new BarEntry((float) 5, sixes1));
            yVals1.add(new BarEntry((float) 6, maidens1));
            yVals1.add(new BarEntry((float) 7, wickets1));

            yVals2.add(new BarEntry((float) 0, wides2));
            yVals2.add(new BarEntry((float) 1, noBalls2));
            yVals2.add(new BarEntry((float) 2, byes2));
            yVals2.add(new BarEntry((float) 3, legByes2));
            yVals2.add(new BarEntry((float) 4, fours2));
            yVals2.add(new BarEntry((float) 5, sixes2));
            yVals2.add(new BarEntry((float) 6, maidens2));
            yVals2.add(new BarEntry((float) 7, wickets2));
            BarDataSet set1, set2;
            // A freshly inflated chart has no data, so the else branch builds the sets. The first
            // branch only replaces the entries of the two existing sets.
            if (chart.getData() != null &&
                    chart.getData().getDataSetCount() > 0) {
                set1 = (BarDataSet)chart.getData().getDataSetByIndex(0);
                set2 = (BarDataSet)chart.getData().getDataSetByIndex(1);
                set1.setValues(yVals1);
                set2.setValues(yVals2);
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
            } else {
                // Legend labels come from each innings' team1 "team_name". That is the same side
                // whose batting list feeds the fours and sixes counts.
                set1 = new BarDataSet(yVals1, this.matchData.getJSONObject("innings1").getJSONObject("team1").getString("team_name"));
                set1.setColor(Color.rgb(104, 241, 175));
                set2 = new BarDataSet(yVals2, this.matchData.getJSONObject("innings2").getJSONObject("team1").getString("team_name"));
                set2.setColor(Color.rgb(164, 228, 251));
                BarData data = new BarData(set1, set2);
                data.setValueFormatter(new MatchValueFormatter());
                chart.setData(data);
            }
            // Applied after either branch, so these colours override the rgb ones set in the else
            // branch.
            set1.setColor(Color.parseColor("#42b05c"));
            set2.setColor(Color.parseColor("#ecba16"));
            chart.getXAxis().setAxisMinimum(0f);
            // With two sets of width 0.5, and groupBars below using 0.01 group space and no bar
            // space, each category group spans 0.5 × 2 + 0.01 = 1.01 x units.
            chart.getBarData().setBarWidth(0.5f);
            XAxis xAxis = chart.getXAxis();
            // IndexAxisValueFormatter turns each whole x value into the label at that list index.
            // Granularity 1 keeps the axis from placing labels at fractional positions between
            // categories.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setAxisMinimum(0f);

            YAxis rightAxis = chart.getAxisRight();
            // Only the left value axis is drawn, starting at 0.
            rightAxis.setEnabled(false);

            chart.groupBars(0f, 0.01f, 0f);
            chart.animateY(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            chart.invalidate();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        getDataManager().setCurrentFragment("MatchAnalysis");
        return view;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Builds a new list on each call. Its order fixes which category each x index from 0 to 7
     * shows.
     */
    private ArrayList<String> categoryLabels() {
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("Wides");
        labels.add("NoBalls");
        labels.add("Byes");
        labels.add("LegByes");
        labels.add("4's");
        labels.add("6's");
        labels.add("Maiden");
        labels.add("Wickets");
        return labels;
    }

    /**
     * Each innings is tallied only when its "started" value is "yes". An innings that has not
     * started keeps whatever its fields already hold, which is 0 on a new fragment. In each
     * innings object, team1's player_list is passed as the batting list and team2's as the bowling
     * list, together with the striker, runner and bowler indices. The second innings is read
     * first, so a JSONException while reading its keys here also leaves the first innings
     * untallied.
     */
    public void loadTallies(){
        try {
            if (this.matchData.getJSONObject("innings2").getString("started").equals("yes")) {
                tallySecondInnings(this.matchData.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list"), this.matchData.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list"), this.matchData.getJSONObject("innings2").getInt("striker_index"),this.matchData.getJSONObject("innings2").getInt("runner_index"),this.matchData.getJSONObject("innings2").getInt("bowler_index"));
            }
            if (this.matchData.getJSONObject("innings1").getString("started").equals("yes")){
                tallyFirstInnings(this.matchData.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list"),this.matchData.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list"),this.matchData.getJSONObject("innings1").getInt("striker_index"),this.matchData.getJSONObject("innings1").getInt("runner_index"),this.matchData.getJSONObject("innings1").getInt("bowler_index"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums per-player totals for one innings into the first-innings fields. A batter counts when
     * their p_batting "innings" is "yes", or when their index equals striker or runner, whatever
     * the flag says. For example, with striker 3 and runner 4, players 3 and 4 always add their
     * no_of_4s and no_of_6s. A bowler counts on the same terms with the bowler index, and adds
     * wickets, maidens, wides, no-balls, byes and leg-byes. Values go through get().toString()
     * before parsing, so both JSON numbers and numeric strings are read.
     */
    public void tallyFirstInnings(JSONArray team1,JSONArray team2, int striker, int runner, int bowler){


        try {
            // all tallies are recounted
            wides1 = 0;
            byes1 = 0;
            legByes1 = 0;
            noBalls1 = 0;
            fours1 = 0;
            sixes1 = 0;
            maidens1 = 0;
            wickets1 = 0;

            for(int batterIndex = 0;batterIndex<team1.length();batterIndex++){
                if(team1.getJSONObject(batterIndex).getJSONObject("p_batting").get("innings").toString().equals("yes") || striker == batterIndex || runner == batterIndex){

                    fours1 += Integer.parseInt(team1.getJSONObject(batterIndex).getJSONObject("p_batting").get("no_of_4s").toString());
                    sixes1 += Integer.parseInt(team1.getJSONObject(batterIndex).getJSONObject("p_batting").get("no_of_6s").toString());
                }
            }

            // Wickets and every extra, byes and leg-byes included, are summed from the bowling
            // side's records, not from the batters.
            for(int bowlerIndex = 0;bowlerIndex<team2.length();bowlerIndex++){
                if(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("innings").toString().equals("yes") || bowler == bowlerIndex){
                    wickets1 += Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    maidens1 += Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("maiden").toString());
                    wides1 += Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("wides").toString());
                    noBalls1 += Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("noballs").toString());
                    byes1 +=  Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("byes").toString());
                    legByes1 += Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("legbyes").toString());
                }
            }

        } catch (JSONException e) {
            // A failure partway through leaves the fields holding partial sums from the players
            // read so far.
            e.printStackTrace();
        }
    }

    /**
     * Same counting as tallyFirstInnings, but written into the second-innings fields. loadTallies
     * passes innings2's team1 list as the batting list and its team2 list as the bowling list.
     */
    public void tallySecondInnings(JSONArray team1,JSONArray team2, int striker, int runner, int bowler){


        try {
            // All tallies are reset here before being recounted.
            wides2 = 0;
            byes2 = 0;
            legByes2 = 0;
            noBalls2 = 0;
            fours2 = 0;
            sixes2 = 0;
            maidens2 = 0;
            wickets2 = 0;

            for(int batterIndex = 0;batterIndex<team1.length();batterIndex++){
                if(team1.getJSONObject(batterIndex).getJSONObject("p_batting").get("innings").toString().equals("yes") || striker == batterIndex || runner == batterIndex){

                    fours2 += Integer.parseInt(team1.getJSONObject(batterIndex).getJSONObject("p_batting").get("no_of_4s").toString());
                    sixes2 += Integer.parseInt(team1.getJSONObject(batterIndex).getJSONObject("p_batting").get("no_of_6s").toString());
                }
            }

            for(int bowlerIndex = 0;bowlerIndex<team2.length();bowlerIndex++){
                if(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("innings").toString().equals("yes") || bowler == bowlerIndex){
                    wickets2 += Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    maidens2 += Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("maiden").toString());
                    wides2 += Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("wides").toString());
                    noBalls2 += Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("noballs").toString());
                    byes2 +=  Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("byes").toString());
                    legByes2 += Integer.parseInt(team2.getJSONObject(bowlerIndex).getJSONObject("p_bowling").get("legbyes").toString());
                }
            }

        } catch (JSONException e) {
            // As in tallyFirstInnings, a failure partway through leaves partial sums in the
            // second-innings fields.
            e.printStackTrace();
        }
    }
    /**
     * Replaces the fragment in R.id.match_container with a new MatchStatsFragment. The "from" and
     * "innings" strings from this fragment's arguments are copied into its bundle.
     */
    public void goBack(){
        Fragment fragment;
        fragment = new MatchStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", getArguments().getString("from"));
        bundle.putString("innings",getArguments().getString("innings"));
        fragment.setArguments(bundle);
        android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.match_container, fragment);
        transaction.commit();
    }
    /**
     * Draws each bar's value with two decimals and grouping commas, so a count of 3 shows as
     * "3.00". Counts of 0 get an empty label, so empty categories show no text.
     */
    private class MatchValueFormatter implements IValueFormatter {

        private DecimalFormat formatter;

        public MatchValueFormatter() {
            this.formatter = new DecimalFormat("###,###,##0.00");
        }

        @Override
        public String getFormattedValue(float value, Entry
                entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            if (value > 0.0f)
                return this.formatter.format(value);
            return "";
        }
    }
}
