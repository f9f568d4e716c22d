/*
 * Shows the scoreboard header for a two-innings match and pages between per-innings scorecards.
 * onCreateView reads totals, extras, player indexes, innings statuses and ball arrays (as JSON
 * strings) from its argument bundle into fields. It fills in the team names, scores, overs,
 * current run rate and required rate, and shows the winner icon from the match JSON.
 * InningsPagerAdapter then reads those same fields to hand each innings' slice to
 * InningsOneFragment or InningsTwoFragment, so the pager is set up only after the arguments are
 * parsed. The "from" argument decides whether the back bar appears and where goBack returns to.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.charts;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreBoardFragment extends BaseFragment {

    ViewPager viewPager;

    TabLayout tabLayout;

    /**
     * Totals for each side, taken from the arguments. The overs fields count completed overs and
     * the balls fields count balls in the current over, where 6 means that over has just finished.
     */
    int team1Score, team2Score, team1Wickets, team2Wickets, team1Overs, team2Overs, team1Balls, team2Balls;

    TextView team1NameView,team2NameView,team1ScoreView,team1OversView,team2ScoreView,team2OversView,runRate1View,requiredRateView,team1IconView,
            team2IconView, team1DotView, team2DotView;

    ImageView team1WinnerIcon,team2WinnerIcon;

    /**
     * Extras for each innings, forwarded unchanged to the innings pages.
     */
    int inn1Wides, inn1Noballs, inn1Byes, inn1Legbyes, inn2Wides, inn2Noballs, inn2Byes, inn2Legbyes;

    /**
     * Ball arrays and "thus" arrays for each team and innings, parsed from argument strings. They
     * stay null when there are no arguments, and arrayArg turns null into "[]" for the pages.
     */
    JSONArray team1Inn1Balls=null, team1Inn2Balls=null, team2Inn1Balls=null, team2Inn2Balls=null,team1ThusInn1, team2ThusInn1,
            team1ThusInn2, team2ThusInn2;

    /**
     * Striker, runner and bowler indexes for each innings, passed straight through to the innings
     * pages.
     */
    int innings1StrikerIndex, innings1RunnerIndex, innings1BowlerIndex, innings2StrikerIndex, innings2RunnerIndex, innings2BowlerIndex;

    /**
     * currentInnings is "innings1", "innings2" or null. It picks which side's run rate shows,
     * which tab opens and which dot is visible.
     */
    String team1NameInn1, team1NameInn2, team2NameInn1, team2NameInn2, currentInnings, innings1Status, innings2Status;

    public ScoreBoardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_score_board, container, false);



        runRate1View = (TextView) fragmentView.findViewById(R.id.runrate1);
        requiredRateView = (TextView) fragmentView.findViewById(R.id.runrate_rr);

        team2WinnerIcon = (ImageView) fragmentView.findViewById(R.id.team2winner);
        team1WinnerIcon = (ImageView) fragmentView.findViewById(R.id.team1winner);

        try {
            JSONObject matchData = getDataManager().getScoreJson();
            JSONObject matchInfo = getDataManager().getMatchJson();


            // Everything that depends on arguments sits in this block. Without arguments, the
            // header views keep their layout values and the fields keep their defaults. A
            // JSONException from any parse jumps to the outer catch and skips the rest of the
            // header, but the pager and back wiring below still run.
            if(getArguments()!=null) {
                team1Inn1Balls = new JSONArray(getArguments().getString("team1_inn1"));
                team2Inn1Balls = new JSONArray(getArguments().getString("team2_inn1"));
                team1NameInn1 = getArguments().getString("team1name_inn1");
                team2NameInn1 = getArguments().getString("team2name_inn1");
                team1ThusInn1 = new JSONArray(getArguments().getString("team1_thus_inn1"));
                team2ThusInn1 = new JSONArray(getArguments().getString("team2_thus_inn1"));
                innings1StrikerIndex = getArguments().getInt("sindex_inn1");
                innings1RunnerIndex = getArguments().getInt("rindex_inn1");
                innings1BowlerIndex = getArguments().getInt("bindex_inn1");
                inn1Wides = getArguments().getInt("wides_inn1");
                inn1Noballs = getArguments().getInt("noballs_inn1");
                inn1Byes = getArguments().getInt("byes_inn1");
                inn1Legbyes = getArguments().getInt("legbyes_inn1");
                team1Score = getArguments().getInt("t1score");
                team1Wickets = getArguments().getInt("t1wickets");
                team1Overs= getArguments().getInt("t1overs");
                team1Balls = getArguments().getInt("t1balls");
                team2Score = getArguments().getInt("t2score");
                team2Wickets = getArguments().getInt("t2wickets");
                team2Overs = getArguments().getInt("t2overs");
                team2Balls = getArguments().getInt("t2balls");

                innings1Status = getArguments().getString("status_inn1");
                innings2Status = getArguments().getString("status_inn2");

                team1Inn2Balls = new JSONArray(getArguments().getString("team1_inn2"));
                team2Inn2Balls = new JSONArray(getArguments().getString("team2_inn2"));
                team1NameInn2 = getArguments().getString("team1name_inn2");
                team2NameInn2 = getArguments().getString("team2name_inn2");
                team1ThusInn2 = new JSONArray(getArguments().getString("team1_thus_inn2"));
                team2ThusInn2 = new JSONArray(getArguments().getString("team2_thus_inn2"));
                innings2StrikerIndex = getArguments().getInt("sindex_inn2");
                innings2RunnerIndex = getArguments().getInt("rindex_inn2");
                innings2BowlerIndex = getArguments().getInt("bindex_inn2");
                inn2Wides = getArguments().getInt("wides_inn2");
                inn2Noballs = getArguments().getInt("noballs_inn2");
                inn2Byes = getArguments().getInt("byes_inn2");
                inn2Legbyes = getArguments().getInt("legbyes_inn2");

                team1NameView = (TextView) fragmentView.findViewById(R.id.t1_name);
                team1IconView = (TextView) fragmentView.findViewById(R.id.t1_icon);
                team1ScoreView = (TextView) fragmentView.findViewById(R.id.t1_score);
                team1OversView = (TextView) fragmentView.findViewById(R.id.t1_overs);

                team2NameView = (TextView) fragmentView.findViewById(R.id.t2_name);
                team2IconView = (TextView) fragmentView.findViewById(R.id.t2_icon);
                team2ScoreView = (TextView) fragmentView.findViewById(R.id.t2_score);
                team2OversView = (TextView) fragmentView.findViewById(R.id.t2_overs);

                team1NameView.setText(team1NameInn1);
                // The icon views show FormatUtil.initials of the first-innings team names.
                team1IconView.setText(FormatUtil.initials(team1NameInn1));
                team2IconView.setText(FormatUtil.initials(team2NameInn1));
                team2NameView.setText(team2NameInn1);
                team1ScoreView.setText(String.valueOf(team1Score) + "/" + String.valueOf(team1Wickets));
                team2ScoreView.setText(String.valueOf(team2Score) + "/" + String.valueOf(team2Wickets));
                // six balls bowled: show it as a completed over
                if(team1Balls!=6) {
                    team1OversView.setText(FormatUtil.fromHtml("<html>" + String.valueOf(team1Overs) + "." + String.valueOf(team1Balls) + " Overs</html>"));
                } else {
                    // For example, 4 overs and 6 balls shows as "5.0 Overs", while 4 overs and 3
                    // balls shows as "4.3 Overs" in the branch above.
                    team1OversView.setText(FormatUtil.fromHtml("<html>" + String.valueOf(team1Overs + 1) + "." + String.valueOf(0) + " Overs</html>"));
                }

                if(team2Balls!=6) {
                    team2OversView.setText(FormatUtil.fromHtml("<html>" + String.valueOf(team2Overs) + "." + String.valueOf(team2Balls) + " Overs</html>"));
                } else {
                    team2OversView.setText(FormatUtil.fromHtml("<html>" + String.valueOf(team2Overs + 1) + "." + String.valueOf(0) + " Overs</html>"));
                }

                // Set RunRate
                currentInnings = getArguments().get("innings") != null ? getArguments().get("innings").toString() : null;

                // Overs are turned into a decimal for run rates. 4 overs and 3 balls becomes 4 +
                // 3/6 = 4.5, and a finished over of 6 balls becomes the next whole number, 5.
                double inn1_overs, inn2_overs;

                if (team1Balls != 6) {
                    inn1_overs = (team1Overs + (Double.parseDouble(String.valueOf(team1Balls))) /6) ;
                } else {
                    inn1_overs = (team1Overs + 1) ;
                }

                if (team2Balls != 6) {
                    inn2_overs = (team2Overs + (Double.parseDouble(String.valueOf(team2Balls))) /6) ;
                } else {
                    inn2_overs = (team2Overs + 1);
                }

                // Balls left in the chase come from innings2.innings_overs. With 20 overs that is
                // 120 balls, and 10 overs 2 balls played (62) leaves 58. Without an innings2
                // object, the total is taken as 0.
                double inn2_balls_played = (team2Overs*6) + Double.parseDouble(String.valueOf(team2Balls));
                double inn2_balls_remaining = (matchData.has("innings2") ? matchData.getJSONObject("innings2").getInt("innings_overs")*6 : 0) - inn2_balls_played;
                double run_rate_inned2=0, run_rate_inning1=0;
                // The chase target starts as the first-innings score. It is replaced by
                // innings2.new_target only when innings2 "started" is "yes" and duck_worth is
                // anything but "no". A missing key is caught by the inner catch, and the
                // first-innings score is kept.
                int new_target = team1Score;
                double runs_needed;
                double required_run_rate;

                // Check for duckworth target
                try {
                    if (matchData.getJSONObject("innings2").getString("started").equals("yes")) {
                        if (!matchData.getJSONObject("innings2").getString("duck_worth").equals("no")) {
                            new_target = matchData.getJSONObject("innings2").getInt("new_target");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runs_needed = new_target - team2Score;

                // Checking for zero balls left avoids dividing by zero. For example, 70 runs
                // needed from 58 balls gives 70 / 58 * 6 ≈ 7.24 per over.
                if (inn2_balls_remaining!=0) {
                    required_run_rate = (runs_needed / inn2_balls_remaining) * 6;
                } else {
                    required_run_rate = 0;
                }

                // The required rate shows only while the match status is not "COMPLETED", score
                // data exists and the innings1 status is "completed". A negative rate also hides
                // it, for example once team2Score exceeds the target.
                if (!matchInfo.getString("status").equals("COMPLETED")) {
                    if (matchData.length() == 0 || !matchData.getJSONObject("innings1").getString("status").equals("completed")) {
                        requiredRateView.setVisibility(View.GONE);
                    } else {
                        requiredRateView.setText(String.format("%.2f", required_run_rate));
                    }
                } else {
                    requiredRateView.setVisibility(View.GONE);
                }

                if(required_run_rate < 0) {
                    requiredRateView.setVisibility(View.GONE);
                }

                // Team 1's run rate shows only when currentInnings is "innings1"; any other value,
                // including null, shows team 2's. For example, 27 runs in 4.5 overs gives "6.00".
                // With zero overs, the view keeps its layout text.
                if("innings1".equals(currentInnings)) {
                    if (inn1_overs != 0) {
                        run_rate_inning1 = team1Score / inn1_overs;
                        runRate1View.setText(String.format("%.2f", run_rate_inning1));
                    }
                } else {
                    if (inn2_overs != 0) {
                        run_rate_inned2 = team2Score / inn2_overs;
                        runRate1View.setText(String.format("%.2f", run_rate_inned2));
                    }
                }

                try {
                    // The match JSON is read again here. winnerofmatch_id is compared with
                    // team1num and team2num as strings, so a numeric id and its string form still
                    // match. If neither matches, both icons keep their layout visibility. The
                    // inner catch keeps a missing key from skipping anything else.
                    matchInfo = getDataManager().getMatchJson();

                    if(matchInfo.get("winnerofmatch_id").toString().equals(matchInfo.get("team1num").toString())) {
                        team1WinnerIcon.setVisibility(View.VISIBLE);
                    } else if(matchInfo.get("winnerofmatch_id").toString().equals(matchInfo.get("team2num").toString())) {
                        team2WinnerIcon.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter reads the fields filled above, so it is attached only after argument
        // parsing.
        viewPager = (ViewPager) fragmentView.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) fragmentView.findViewById(R.id.tabs);

        // Linking the tabs to the pager is posted to the view's queue, so it runs after
        // onCreateView returns. It then opens the page for currentInnings; any other value leaves
        // the pager on its current page.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
                if("innings1".equals(currentInnings))
                    viewPager.setCurrentItem(0);
                else if("innings2".equals(currentInnings))
                    viewPager.setCurrentItem(1);
            }
        });

        team1DotView = (TextView) fragmentView.findViewById(R.id.team1_dot);
        team2DotView = (TextView) fragmentView.findViewById(R.id.team2_dot);


        // A dot marks the side whose innings is current and not yet "completed"; otherwise both
        // dots are hidden. Statuses and currentInnings come from arguments, so without arguments
        // both dots hide.
        if("innings1".equals(currentInnings) && !"completed".equals(innings1Status)) {
            team1DotView.setVisibility(View.VISIBLE);
            team2DotView.setVisibility(View.INVISIBLE);
        } else if("innings2".equals(currentInnings) && !"completed".equals(innings2Status)) {
            team2DotView.setVisibility(View.VISIBLE);
            team1DotView.setVisibility(View.INVISIBLE);
        } else {
            team2DotView.setVisibility(View.INVISIBLE);
            team1DotView.setVisibility(View.INVISIBLE);
        }

        // Only a "from" argument shows the top bar with its back button and records "ScoreBoard"
        // as the current fragment in the data manager.
        if(getArguments()!=null) {
            if (getArguments().containsKey("from")) {
                getDataManager().setCurrentFragment("ScoreBoard");
                RelativeLayout topbar = (RelativeLayout) fragmentView.findViewById(R.id.topbar);
                topbar.setVisibility(View.VISIBLE);

                FrameLayout back = (FrameLayout) fragmentView.findViewById(R.id.back);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                });
            }
        }

        return fragmentView;
    }

    /**
     * Returns to MatchStatsFragment, carrying over "from" and "innings", when this fragment was
     * opened with a "from" argument. Otherwise it goes to a new MatchManageFragment. In both cases
     * this fragment is replaced inside match_container.
     */
    public void goBack(){
        if(getArguments()!=null && getArguments().containsKey("from")) {
            Fragment matchStatsFragment = new MatchStatsFragment();
            Bundle args = new Bundle();
            args.putString("from", getArguments().getString("from"));
            args.putString("innings", getArguments().getString("innings"));
            matchStatsFragment.setArguments(args);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.match_container, matchStatsFragment)
                    .commit();
        } else {
            MatchManageFragment mmf = new MatchManageFragment();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.match_container, mmf)
                    .commit();
        }
    }

    /**
     * Serialises an array for a child bundle, substituting "[]" for null so each page always
     * receives a parseable JSON array string.
     */
    private String arrayArg(JSONArray array) {
        return array != null ? array.toString() : "[]";
    }

    /**
     * Uses the child fragment manager, so the innings pages belong to this fragment rather than to
     * the activity.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPager.setAdapter(new InningsPagerAdapter(getChildFragmentManager()));
    }

    /**
     * Two fixed pages. getItem builds each page with the same key set ("team1", "team2",
     * "team1name", "team2name", "team1_thus", "team2_thus", "sindex", "rindex", "bindex" and the
     * four extras), filled from the innings 1 or innings 2 fields.
     */
    class InningsPagerAdapter extends FragmentPagerAdapter {

        CharSequence[] pageTitles = {"Innings 1", "Innings 2"};

        public InningsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for a position, so each
         * bundle reflects the fields at that moment. Positions other than 0 and 1 return null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new InningsOneFragment();
                    Bundle args1 = new Bundle();
                    args1.putString("team1", arrayArg(team1Inn1Balls));
                    args1.putString("team2", arrayArg(team2Inn1Balls));
                    args1.putString("team1name", team1NameInn1);
                    args1.putString("team2name", team2NameInn1);
                    args1.putString("team1_thus", arrayArg(team1ThusInn1));
                    args1.putString("team2_thus", arrayArg(team2ThusInn1));
                    args1.putInt("sindex", innings1StrikerIndex);
                    args1.putInt("rindex", innings1RunnerIndex);
                    args1.putInt("bindex", innings1BowlerIndex);
                    args1.putInt("byes", inn1Byes);
                    args1.putInt("legbyes", inn1Legbyes);
                    args1.putInt("noballs", inn1Noballs);
                    args1.putInt("wides", inn1Wides);
                    fragment.setArguments(args1);
                    break;
                case 1:
                    fragment = new InningsTwoFragment();
                    Bundle args2 = new Bundle();
                    args2.putString("team1", arrayArg(team1Inn2Balls));
                    args2.putString("team2", arrayArg(team2Inn2Balls));
                    args2.putString("team1_thus", arrayArg(team1ThusInn2));
                    args2.putString("team2_thus", arrayArg(team2ThusInn2));
                    args2.putString("team1name", team1NameInn2);
                    args2.putString("team2name", team2NameInn2);
                    args2.putInt("sindex", innings2StrikerIndex);
                    args2.putInt("rindex", innings2RunnerIndex);
                    args2.putInt("bindex", innings2BowlerIndex);
                    args2.putInt("byes", inn2Byes);
                    args2.putInt("legbyes", inn2Legbyes);
                    args2.putInt("noballs", inn2Noballs);
                    args2.putInt("wides", inn2Wides);
                    fragment.setArguments(args2);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
