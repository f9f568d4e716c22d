/*
 * Shows a two-innings cricket scoreboard: a header with each innings' batting side, score, overs,
 * run rates, winner mark and a dot on the live side, plus a two-page pager whose child fragments
 * list the batting and bowling figures of each innings. All data comes from the score JSON held by
 * the data manager. onCreateView starts fetchScoreData, while setResult and updateMatchData
 * replace that JSON and start refreshScore. Both paths run assignIntialData and then
 * splitScoreData to fill the many shared fields, and updateScoreViews then paints them; the
 * refresh path also pushes the new figures into the child pages found by the tags stored through
 * setInnings1Tag and setInnings2Tag. When a refresh finds the current innings finished, a
 * completion dialog leads to the toss card screen, and the static completionDialogPending flag
 * defers that dialog to a later onResume when it cannot be shown at once.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.MatchStatsFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JScoreBoardFragment extends BaseFragment {
    /**
     * Root view inflated in onCreateView; updateScoreViews looks up the two live dots in it, so it
     * must be set before any load or refresh completes.
     */
    View view;

    /**
     * Static, so a deferred completion dialog outlives this fragment instance and is shown by
     * whichever instance next runs onResume(). It is set when the dialog cannot be shown and cleared only
     * by the dialog button.
     */
    private static boolean completionDialogPending = false;

    ViewPager viewPager;
    TabLayout tabLayout;
    ImageView team2winner, team1winner;
    LinearLayout rrlayout;
    TextView team1dot, team2dot, t1_score, t2_score, t1_overs, t2_overs, rr, reqrr;
    /**
     * Header totals derived in splitScoreData: the team1_ group holds innings 1 and the team2_
     * group holds innings 2, with overs as whole overs and balls as the balls bowled in the
     * current over.
     */
    int team1_score, team1_wickets, team1_overs, team1_balls = 0, team2_score, team2_wickets, team2_overs, team2_balls = 0;


    EventData evdata;
    JSONObject score_obj = new JSONObject(), eve_data;
    /**
     * Batting and bowling rows per innings, built by secondaryTabScore. They stay null until
     * splitScoreData fills them, and the pager adapter calls toString on them.
     */
    JSONArray team1_bat = null, team2_bat = null, team1_bowl = null, team2_bowl = null;
    /**
     * Extras per innings (byes, no-balls, leg byes and wides), i1 for innings 1 and i2 for innings
     * 2, copied from the counters that secondaryTabScore leaves behind.
     */
    int i1b = 0, i2b = 0, i1nb = 0, i2nb = 0, i1lb = 0, i2lb = 0, i1w = 0, i2w = 0;
    /**
     * Striker, runner and bowler positions into each innings' player list, passed on to the child
     * pages.
     */
    int innings1_batIndex, innings1_runnerIndex, innings1_bowlIndex, innings2_batIndex, innings2_runnerIndex, innings2_bowlIndex;
    String inningsI_team1Name, inningsI_team2Name, inningsII_team1Name, inningsII_team2Name;
    JSONArray inningI_team1Players, inningI_team2Players, inningII_team1Players, inningII_team2Players;
    /**
     * Fragment tags of the two child pages, which refreshScore uses to find them in the child
     * fragment manager; they are only stored here and start as null.
     */
    String INNINGS1_TAG, INNINGS2_TAG;

    /**
     * Positions read for the live innings by assignIntialData; the defaults of 0 and 1 apply only
     * until the first successful read.
     */
    int strikerIndex = 0, runnerIndex = 1, bowlIndex, inningsOver = 0, strikePos = 0;

    String inningsStarted;

    /**
     * Status of each innings. splitScoreData sets only the one for the current innings, and
     * updateScoreViews reads each one only when its innings is current.
     */
    String innings1_status, innings2_status;

    String match_id = "";

    /**
     * Player lists of the live innings, read by assignIntialData, along with the summary arrays of
     * both innings.
     */
    JSONArray team1_list, team2_list, team1a, team2a, innings1_history = new JSONArray(), innings2_history = new JSONArray();

    JSONArray batList, bowlList;

    /**
     * current_innings holds innings1 or innings2 and selects which half of the score JSON is live.
     * It starts from the fragment's innings argument and is overwritten by assignIntialData.
     */
    String current_innings = "", inningsStatus = "";

    /**
     * Scratch counters filled by secondaryTabScore. splitScoreData copies them out right after
     * each call, before the next call resets them.
     */
    int wide1 = 0, noball = 0, byes = 0, legbyes = 0;

    /**
     * Raw innings totals read straight from the score JSON; overs stay strings and are parsed
     * where they are needed.
     */
    int innings1_score = 0, innings1_wickets = 0, innings2_score = 0, innings2_wickets = 0, innings1_balls = 0, innings2_balls = 0;

    String innings1_overs = "", innings2_overs = "";

    /**
     * Intermediate copies taken in splitScoreData, from which the team1_ and team2_ header fields
     * are then set.
     */
    int score1, score2, wickets1, wickets2, balls1, balls2;

    String overs1 = "0", overs2 = "0";

    Bundle bundle = new Bundle();

    /**
     * The single completion dialog. onResume and refreshScore check it so that a second dialog is
     * not stacked on one already showing.
     */
    Dialog baldialog = null;

    /**
     * Installs a fresh two-page adapter. updateScoreViews calls this, so every repaint rebuilds
     * the pages from the current fields.
     */
    private void setupPager(ViewPager viewPager) {
        viewPager.setAdapter(new InningsPagerAdapter(getChildFragmentManager()));
    }

    /**
     * Team names of the live innings, set by assignIntialData and copied by splitScoreData into
     * the innings-specific name fields.
     */
    String t1, t2;


    TextView t1_nameView, t1_iconView, t2_nameView, t2_iconView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound first and fetchScoreData is started only at the end, because its
        // success callback writes to these views.
        view = inflater.inflate(R.layout.fragment_jscore_baord, container, false);
        setElevation(view.findViewById(R.id.topbar));
        rr = (TextView) view.findViewById(R.id.runrate1);
        reqrr = (TextView) view.findViewById(R.id.runrate_rr);
        t1_nameView = (TextView) view.findViewById(R.id.t1_name);
        t1_iconView = (TextView) view.findViewById(R.id.t1_icon);
        t1_score = (TextView) view.findViewById(R.id.t1_score);
        t1_overs = (TextView) view.findViewById(R.id.t1_overs);
        t2_nameView = (TextView) view.findViewById(R.id.t2_name);
        t2_iconView = (TextView) view.findViewById(R.id.t2_icon);
        t2_score = (TextView) view.findViewById(R.id.t2_score);
        t2_overs = (TextView) view.findViewById(R.id.t2_overs);
        team2winner = (ImageView) view.findViewById(R.id.team2winner);
        team1winner = (ImageView) view.findViewById(R.id.team1winner);
        rrlayout = (LinearLayout) view.findViewById(R.id.rr_layout);
        getDataManager().setCurrentJoinFragment("JScoreBaord");
        // The starting innings comes from the arguments, so this fragment needs an innings
        // argument; assignIntialData may replace the value once the score JSON is read.
        current_innings = getArguments().getString("innings");

        evdata = getDataManager().getMatch();
        match_id = getDataManager().getMatchId();
        eve_data = getDataManager().getMatchJson();
        // Score JSON cached by the data manager; every derived field below comes from this object.
        score_obj = getDataManager().getScoreJson();

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        ((FrameLayout) view.findViewById(R.id.back)).setOnClickListener(v -> {
            goBack();
        });

        fetchScoreData();
        return view;
    }

    /**
     * Handles pushed server events. Only score_update_sync with status success is used, and its
     * data replaces the score JSON only when its _id equals the one already held, so an update for
     * another score record is ignored. A missing key throws JSONException, which is printed, and
     * the current data stays as it is.
     */
    public void setResult(String event, JSONObject obj) {
        if (event.equals("score_update_sync")) {
            try {
                if (obj.get("status").toString().equals("success")) {
                    // Validation Success
                    obj = obj.getJSONObject("data");
                    if (obj.getString("_id").equals(score_obj.getString("_id"))) {
                        score_obj = obj;
                        getDataManager().saveScoreJson(score_obj);
                        // Saves again and goes through updateMatchData, which starts the full
                        // re-derive and repaint in refreshScore.
                        updateMatchData(obj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows a completion dialog that refreshScore deferred, unless one is already on screen.
        // The message is built from the innings name, for example innings2 has completed!
        if (completionDialogPending && (baldialog == null || !baldialog.isShowing())) {
            showInningsCompleteDialog(current_innings + " has completed!");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds a non-cancelable dialog as wide as the screen. For innings 1 it sets the title,
     * labels the button for innings 2 and hides the winner block. For any other innings the button
     * reads OK and the winner block shows the winnerofmatch name with its initials. If
     * winnerofmatch is missing, the JSONException is printed and the block keeps its inflated
     * content.
     */
    public void showInningsCompleteDialog(String message) {
        baldialog = new Dialog(getActivity());
        View dial = getActivity().getLayoutInflater().inflate(R.layout.iniingscompleted, null);
        ((TextView) dial.findViewById(R.id.dialog_msg)).setText(message);
        TextView yes = (TextView) dial.findViewById(R.id.yes), title = (TextView) dial.findViewById(R.id.title);

        if (current_innings.equals("innings1")) {
            title.setText("Innings Complete");
            yes.setText("GO TO INNINGS 2");
        } else {
            yes.setText("OK");
        }

        try {
            LinearLayout innings2layout = (LinearLayout) dial.findViewById(R.id.innings2l);
            if (current_innings.equals("innings2")) {
                String winner_detail = score_obj.getString("winnerofmatch");
                TextView icon = (TextView) dial.findViewById(R.id.t1_icon);
                TextView name = (TextView) dial.findViewById(R.id.t1_name);
                icon.setText(FormatUtil.initials(winner_detail));
                name.setText(winner_detail);
            } else {
                innings2layout.setVisibility(View.GONE);
            }
        } catch (JSONException ee) {
            ee.printStackTrace();
        }

        yes.setOnClickListener(vlick -> {
            // Clearing the flag here keeps onResume from showing the dialog again once the user
            // has acted on it.
            baldialog.cancel();
            completionDialogPending = false;
            // The button leads to the toss card fragment whichever innings just ended.
            getFragmentManager().beginTransaction().replace(R.id.match_container, new JTossCardFragment()).commit();
        });

        baldialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        baldialog.setContentView(dial);

        // The window's current attributes are copied first, so only width, height and gravity
        // change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(baldialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        baldialog.getWindow().setAttributes(lp);
        // Because the dialog is not cancelable, the user can leave it only through the button, and
        // that button is the only place that clears completionDialogPending.
        baldialog.setCancelable(false);
        baldialog.show();
    }

    /**
     * First load: shows progress, runs prepareScoreJson inside the request manager's observable,
     * then paints the header and pager on success, or shows a generic error on failure. The
     * emitted object is empty and the callback ignores it; the real output is the set of fields
     * filled as a side effect.
     */
    private void fetchScoreData() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                updateScoreViews();
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer makes prepareScoreJson run when the observable is subscribed, not when
                // getObservable is called.
                return Observable.defer(() -> Observable.just(prepareScoreJson()));
            }
        });
    }

    /**
     * The order matters, because splitScoreData relies on the current_innings value, player lists,
     * indexes and totals that assignIntialData sets.
     */
    private JSONObject prepareScoreJson() {
        assignIntialData();
        splitScoreData();
        return new JSONObject();
    }

    /**
     * Paints the header from the derived fields and rebuilds the pager. The left side shows the
     * innings 1 batting team and the right side the innings 2 batting team, each as score slash
     * wickets.
     */
    private void updateScoreViews() {
        t1_nameView.setText(inningsI_team1Name);
        t1_iconView.setText(FormatUtil.initials(inningsI_team1Name));
        t2_iconView.setText(FormatUtil.initials(inningsII_team1Name));

        t2_nameView.setText(inningsII_team1Name);
        t1_score.setText(String.valueOf(team1_score) + "/" + String.valueOf(team1_wickets));
        t2_score.setText(String.valueOf(team2_score) + "/" + String.valueOf(team2_wickets));

        try {
            // The winner mark goes on team1winner when the event's winnerofmatch_id equals the
            // team_num of innings 1 team1, or on team2winner when it equals that of innings 1
            // team2. When neither matches, both marks keep their current visibility.
            if (eve_data.get("winnerofmatch_id").toString().equals(score_obj.getJSONObject("innings1").getJSONObject("team1").get("team_num").toString())) {
                team1winner.setVisibility(View.VISIBLE);
            } else if (eve_data.get("winnerofmatch_id").toString().equals(score_obj.getJSONObject("innings1").getJSONObject("team2").get("team_num").toString())) {
                team2winner.setVisibility(View.VISIBLE);
            }
        } catch (JSONException ee) {
            ee.printStackTrace();
        }

        // a finished over of six balls is shown as the next whole over
        if (team1_balls == 6) {
            // For example, 4 overs with balls at 6 shows 5.0 Overs, while 4 overs and 3 balls
            // shows 4.3 Overs.
            int nextOver = team1_overs + 1;
            t1_overs.setText(FormatUtil.fromHtml("<html>" + String.valueOf(nextOver) + "." + String.valueOf(0) + " Overs</html>"));
        } else {
            t1_overs.setText(FormatUtil.fromHtml("<html>" + String.valueOf(team1_overs) + "." + String.valueOf(team1_balls) + " Overs</html>"));
        }

        if (team2_balls == 6) {
            int nextOver = team2_overs + 1;
            t2_overs.setText(FormatUtil.fromHtml("<html>" + String.valueOf(nextOver) + "." + String.valueOf(0) + " Overs</html>"));
        } else {
            t2_overs.setText(FormatUtil.fromHtml("<html>" + String.valueOf(team2_overs) + "." + String.valueOf(team2_balls) + " Overs</html>"));
        }

        // Converts overs to a decimal for the run rate: whole overs plus balls divided by six, or
        // the next whole over when balls is 6. With overs 10 and balls 3 this gives 10.5, so 84
        // runs shows 8.00. In the balls-6 case the overs string goes through Integer.parseInt, so
        // it must hold a whole number.
        double max_over1 = 0, max_over2 = 0;
        if (innings1_balls == 6) {
            max_over1 = Integer.parseInt(innings1_overs) + 1;
        } else {
            max_over1 = Double.parseDouble(innings1_overs) + Double.parseDouble(String.valueOf(innings1_balls)) / 6;
        }

        if (innings2_balls == 6) {
            max_over2 = Integer.parseInt(innings2_overs) + 1;
        } else {
            max_over2 = Double.parseDouble(innings2_overs) + Double.parseDouble(String.valueOf(innings2_balls)) / 6;
        }

        // Only the current innings' run rate is shown. At zero overs the text is left unchanged
        // instead of dividing by zero.
        if (current_innings.equals("innings1")) {
            if (max_over1 != 0) {
                double runrate = (((double) innings1_score) / max_over1);
                rr.setText(String.format("%.2f", runrate));
            }
        } else {
            if (max_over2 != 0) {
                double runrate = (((double) innings2_score) / max_over2);
                rr.setText(String.format("%.2f", runrate));
            }
        }

        try {
            double requiredRuns, ballMax, ballsleft, crr;
            // Balls left in the chase. With innings_overs 20 (120 balls) and innings 2 at 10.2,
            // ballMax is 62 and ballsleft is 58. Chasing 150 from 90 leaves 61 runs to win, so crr
            // is 61 / 58 * 6, shown as 6.31.
            ballMax = team2_overs * 6 + Double.parseDouble(String.valueOf(team2_balls));
            ballsleft = (score_obj.getJSONObject("innings2").getInt("innings_overs") * 6) - ballMax;
            // a Duckworth-Lewis revised target replaces the first innings score
            int duckworth_target = team1_score;
            // A missing key here is caught locally, so the target falls back to the first innings
            // score and the rest of the calculation still runs.
            try {
                if (score_obj.getJSONObject("innings2").getString("started").equals("yes")) {
                    if (!score_obj.getJSONObject("innings2").getString("duck_worth").equals("no")) {
                        duckworth_target = score_obj.getJSONObject("innings2").getInt("new_target");
                    }
                }
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
            requiredRuns = duckworth_target - team2_score + 1;
            crr = 0.0;
            // When no balls are left, crr stays 0.0 and the check further down hides the panel.
            if (ballsleft != 0) {
                crr = (requiredRuns / ballsleft) * 6;
            }

            // The required-rate panel appears only when the event is not COMPLETED, the score JSON
            // is not empty and innings 1 is completed.
            if (eve_data.getString("status").equals("COMPLETED") || score_obj.length() == 0 || !score_obj.getJSONObject("innings1").getString("status").equals("completed")) {
                rrlayout.setVisibility(View.GONE);
            } else {
                reqrr.setText(String.format("%.2f", crr));
                rrlayout.setVisibility(View.VISIBLE);
            }

            // A rate of zero or less means innings 2 has already passed the target, so the panel
            // is hidden.
            if (crr <= 0) {
                rrlayout.setVisibility(View.GONE);
            }
        } catch (JSONException ee) {
            ee.printStackTrace();
        }

        // The live dot marks the batting side of the current innings while that innings is not
        // completed. Both dots are hidden otherwise, including when current_innings holds neither
        // value. Each status field is read only after its innings name matches, so the one that
        // was never set is not dereferenced.
        team1dot = (TextView) view.findViewById(R.id.team1_dot);
        team2dot = (TextView) view.findViewById(R.id.team2_dot);
        if ((current_innings.equals("innings1") && !innings1_status.equals("completed"))) {
            team1dot.setVisibility(View.VISIBLE);
            team2dot.setVisibility(View.INVISIBLE);
        } else if (current_innings.equals("innings2") && !innings2_status.equals("completed")) {
            team2dot.setVisibility(View.VISIBLE);
            team1dot.setVisibility(View.INVISIBLE);
        } else {
            team2dot.setVisibility(View.INVISIBLE);
            team1dot.setVisibility(View.INVISIBLE);
        }

        // Innings 2 opens on the second page.
        setupPager(viewPager);
        if (current_innings.equals("innings2")) {
            viewPager.setCurrentItem(1);
        }

        // Linking the tabs is posted to the tab layout's message queue, so it runs after the new
        // adapter is in place and the current call has returned.
        tabLayout.post(new Runnable() {

            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }

        });
    }

    /**
     * When getArguments() holds a "from" key, goes to MatchStatsFragment and passes "from" and "innings" on
     * to it. Otherwise goes to JMatchTabsFragment.
     */
    public void goBack() {
        if (getArguments() != null && getArguments().containsKey("from")) {
            Fragment fragment = new MatchStatsFragment();
            Bundle bun = new Bundle();
            bun.putString("from", getArguments().getString("from"));
            bun.putString("innings", getArguments().getString("innings"));
            fragment.setArguments(bun);
            getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.match_container, new JMatchTabsFragment()).commit();
        }
    }

    /**
     * Two fixed pages: page 0 is a ScoreboardFragment for innings 1 and page 1 a
     * FirstInningsFragment for innings 2. Each gets the same argument keys, carrying that innings'
     * rows, names, player lists, indexes, totals and extras.
     */
    class InningsPagerAdapter extends FragmentPagerAdapter {
        CharSequence[] Titles = {"Innings 1", "Innings 2"};

        public InningsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int p) {// this method will be invoked when a page is requested to create
            // The row and player arrays are turned into strings, so splitScoreData must have
            // filled them before a page is created; a null array throws NullPointerException.
            // Positions other than 0 and 1 return null, and getCount of 2 keeps the pager from
            // asking for them.
            Fragment fragment = null;
            switch (p) {
                case 0:
                    fragment = new ScoreboardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("team1", team1_bat.toString());
                    bundle.putString("team2", team1_bowl.toString());
                    bundle.putString("team1name", inningsI_team1Name);
                    bundle.putString("team2name", inningsI_team2Name);
                    bundle.putString("team1_thus", inningI_team1Players.toString());
                    bundle.putString("team2_thus", inningI_team2Players.toString());
                    bundle.putInt("sindex", innings1_batIndex);
                    bundle.putInt("rindex", innings1_runnerIndex);
                    bundle.putInt("bindex", innings1_bowlIndex);
                    bundle.putInt("score", team1_score);
                    bundle.putInt("wickets", team1_wickets);
                    bundle.putInt("overs", team1_overs);
                    bundle.putInt("balls", team1_balls);
                    bundle.putInt("byes", i1b);
                    bundle.putInt("legbyes", i1lb);
                    bundle.putInt("noballs", i1nb);
                    bundle.putInt("wides", i1w);

                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new FirstInningsFragment();
                    Bundle bd = new Bundle();
                    bd.putString("team1", team2_bat.toString());
                    bd.putString("team2", team2_bowl.toString());
                    bd.putString("team1_thus", inningII_team1Players.toString());
                    bd.putString("team2_thus", inningII_team2Players.toString());
                    bd.putString("team1name", inningsII_team1Name);
                    bd.putString("team2name", inningsII_team2Name);
                    bd.putInt("sindex", innings2_batIndex);
                    bd.putInt("rindex", innings2_runnerIndex);
                    bd.putInt("bindex", innings2_bowlIndex);
                    bd.putInt("score", team2_score);
                    bd.putInt("wickets", team2_wickets);
                    bd.putInt("overs", team2_overs);
                    bd.putInt("balls", team2_balls);
                    bd.putInt("byes", i2b);
                    bd.putInt("legbyes", i2lb);
                    bd.putInt("noballs", i2nb);
                    bd.putInt("wides", i2w);

                    fragment.setArguments(bd);
                    break;

            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the two titles; the pager only asks for positions within getCount.
            return Titles[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    public String getInnings1Tag() {
        return INNINGS1_TAG;
    }

    public void setInnings1Tag(String tag) {
        this.INNINGS1_TAG = tag;
    }

    public String getInnings2Tag() {
        return INNINGS2_TAG;
    }

    public void setInnings2Tag(String tag) {
        this.INNINGS2_TAG = tag;
    }

    /**
     * Replaces and saves the score JSON, then re-derives and repaints through refreshScore.
     */
    public void updateMatchData(JSONObject update) {
        score_obj = update;
        getDataManager().saveScoreJson(score_obj);
        refreshScore();
    }

    /**
     * Like fetchScoreData, this re-derives all fields inside the observable. On success it also
     * pushes the new figures into both child pages, recalculates the rates and decides whether the
     * innings-complete dialog is due.
     */
    private void refreshScore() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // When the fragment is no longer attached to an activity, all UI work is
                    // skipped, but the progress dialog is still hidden.
                    if (getActivity() != null) {
                        try {
                            // Re-reads the raw totals. A JSONException here skips
                            // updateScoreViews, but the child pages and rates below are still
                            // updated.
                            innings2_score = score_obj.getJSONObject("innings2").getInt("score");
                            innings2_wickets = score_obj.getJSONObject("innings2").getInt("wickets");
                            innings2_overs = score_obj.getJSONObject("innings2").get("overs").toString();

                            innings1_score = score_obj.getJSONObject("innings1").getInt("score");
                            innings1_wickets = score_obj.getJSONObject("innings1").getInt("wickets");
                            innings1_overs = score_obj.getJSONObject("innings1").get("overs").toString();

                            innings1_balls = score_obj.getJSONObject("innings1").getInt("balls");
                            innings2_balls = score_obj.getJSONObject("innings2").getInt("balls");

                            updateScoreViews();
                        } catch (JSONException ee) {
                            ee.printStackTrace();
                        }

                        // Child pages are found by the stored tags, and a page not created yet
                        // comes back null and is skipped. A fragment of another type under a tag
                        // ends in the ClassCastException caught at the end of this callback, in
                        // which case the remaining steps, hiding the progress dialog included, do
                        // not run.
                        ScoreboardFragment fragmentI = (ScoreboardFragment) getChildFragmentManager().findFragmentByTag(getInnings1Tag());
                        if (fragmentI != null) {
                            fragmentI.updateScoreboard(team1_bat, team1_bowl, inningI_team1Players,
                                    inningI_team2Players, innings1_batIndex, innings1_runnerIndex, innings1_bowlIndex, inningsI_team1Name, inningsI_team2Name, team1_score,
                                    team1_balls, team1_overs, i1w, i1nb, i1b, i1lb);
                        }

                        FirstInningsFragment fragmentII = (FirstInningsFragment) getChildFragmentManager()
                                .findFragmentByTag(getInnings2Tag());
                        if (fragmentII != null) {
                            fragmentII.updateInnings(team2_bat, team2_bowl, inningII_team1Players,
                                    inningII_team2Players, innings2_batIndex, innings2_runnerIndex, innings2_bowlIndex, inningsII_team1Name, inningsII_team2Name, team2_score,
                                    team2_balls, team2_overs, i2w, i2nb, i2b, i2lb);
                        }


                        // Same overs-to-decimal rule as in updateScoreViews: balls at 6 counts as
                        // the next whole over.
                        double max_over1 = 0, max_over2 = 0;
                        if (innings1_balls == 6) {
                            max_over1 = Integer.parseInt(innings1_overs) + 1;
                        } else {
                            max_over1 = Double.parseDouble(innings1_overs) + Double.parseDouble(String.valueOf(innings1_balls)) / 6;
                        }

                        if (innings2_balls == 6) {
                            max_over2 = Integer.parseInt(innings2_overs) + 1;
                        } else {
                            max_over2 = Double.parseDouble(innings2_overs) + Double.parseDouble(String.valueOf(innings2_balls)) / 6;
                        }

                        // Repeats the required-rate calculation from updateScoreViews, but here it
                        // shows or hides only the rate text, not the whole panel.
                        try {
                            double requiredRuns, ballMax, ballsleft, crr;
                            ballMax = team2_overs * 6 + Double.parseDouble(String.valueOf(team2_balls));
                            ballsleft = (score_obj.getJSONObject("innings2").getInt("innings_overs") * 6) - ballMax;
                            int duckworth_target = team1_score;
                            try {
                                if (score_obj.getJSONObject("innings2").getString("started").equals("yes")) {
                                    if (!score_obj.getJSONObject("innings2").getString("duck_worth").equals("no")) {
                                        duckworth_target = score_obj.getJSONObject("innings2").getInt("new_target");
                                    }
                                }
                            } catch (JSONException ee) {
                                ee.printStackTrace();
                            }
                            requiredRuns = duckworth_target - team2_score + 1;
                            crr = 0.0;
                            if (ballsleft != 0) {
                                crr = (requiredRuns / ballsleft) * 6;
                            }

                            if (eve_data.getString("status").equals("COMPLETED") || score_obj.length() == 0 || !score_obj.getJSONObject("innings1").getString("status").equals("completed")) {
                                reqrr.setVisibility(View.GONE);
                            } else {
                                reqrr.setText(String.format("%.2f", crr));
                                reqrr.setVisibility(View.VISIBLE);
                            }

                            if (crr <= 0) {
                                reqrr.setVisibility(View.GONE);
                            }

                        } catch (JSONException ee) {
                            ee.printStackTrace();
                        }

                        if (current_innings.equals("innings1")) {
                            if (max_over1 != 0) {
                                double runrate = (((double) innings1_score) / max_over1);
                                rr.setText(String.format("%.2f", runrate));
                            }
                        } else {
                            if (max_over2 != 0) {
                                double runrate = (((double) innings2_score) / max_over2);
                                rr.setText(String.format("%.2f", runrate));
                            }
                        }

                        try {
                            // The dialog is due when scoring is not marked COMPLETED and one of
                            // two cases holds: innings 1 is current and completed, or innings 2 is
                            // current, completed and a winner name is set.
                            if (!score_obj.getString("scoring_status").equals("COMPLETED") &&
                                    ((current_innings.equals("innings1") && score_obj.getJSONObject("innings1").getString("status").equals("completed")) ||
                                            (current_innings.equals("innings2") && !score_obj.getString("winnerofmatch").equals("") && score_obj.getJSONObject("innings2").getString("status").equals("completed")))) {

                                // the dialog is only shown while the app is in the foreground, otherwise it waits for resume
                                if ((baldialog == null && isAppInForeground(getActivity(), getActivity().getPackageName())) || (isAppInForeground(getActivity(), getActivity().getPackageName()) && baldialog != null && !baldialog.isShowing())) {
                                    showInningsCompleteDialog(current_innings + " has completed!");
                                } else {
                                    // onResume() picks this up later. The dialog is also deferred while
                                    // one is already showing, so a second copy is not stacked on
                                    // it.
                                    completionDialogPending = true;
                                }


                            }

                        } catch (JSONException ee) {
                            ee.printStackTrace();
                        }
                    }

                    hideProgressDialog();


                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(() -> Observable.just(prepareScoreJsonForRefresh()));
            }
        });
    }

    /**
     * Runs the same two steps in the same order as prepareScoreJson, so the fields match the newly
     * saved score JSON.
     */
    private JSONObject prepareScoreJsonForRefresh() {
        assignIntialData();
        splitScoreData();
        return new JSONObject();
    }

    /**
     * Scans the running processes for one at foreground importance whose process name equals the
     * package name. A null process list, a differently named process, or one at any other
     * importance all give false.
     */
    private boolean isAppInForeground(Context ctx, String appPackageName) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> services = am.getRunningAppProcesses();
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : services) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcess.processName.equals(appPackageName)) {
                    Log.e("app", appPackageName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks the live innings and reads its positions, status, player lists and team names, then
     * reads both innings' totals, summaries and balls. Innings 1 is live when it has started and
     * innings 2 has not; innings 2 is live whenever it has started; if neither has started,
     * current_innings keeps its earlier value. Everything sits in one try, so a missing key stops
     * the rest and leaves later fields with their previous values.
     */
    public void assignIntialData() {
        try {
            if (score_obj.getJSONObject("innings1").getString("started").equals("yes") && !score_obj.getJSONObject("innings2").getString("started").equals("yes")) {
                current_innings = "innings1";
            } else if (score_obj.getJSONObject("innings2").getString("started").equals("yes")) {
                current_innings = "innings2";
            }

            if (current_innings.equals("innings1")) {
                strikerIndex = score_obj.getJSONObject("innings1").getInt("striker_index");
                runnerIndex = score_obj.getJSONObject("innings1").getInt("runner_index");
                bowlIndex = score_obj.getJSONObject("innings1").getInt("bowler_index");
                inningsOver = score_obj.getJSONObject("innings1").getInt("over_index");
                inningsStarted = score_obj.getJSONObject("innings1").getString("started");
                strikePos = score_obj.getJSONObject("innings1").getInt("strikepos");
                inningsStatus = score_obj.getJSONObject("innings1").getString("status");

                team1_list = score_obj.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list");
                team2_list = score_obj.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list");
                t1 = score_obj.getJSONObject("innings1").getJSONObject("team1").getString("team_name");
                t2 = score_obj.getJSONObject("innings1").getJSONObject("team2").getString("team_name");

            } else if (current_innings.equals("innings2")) {
                strikerIndex = score_obj.getJSONObject("innings2").getInt("striker_index");
                runnerIndex = score_obj.getJSONObject("innings2").getInt("runner_index");
                bowlIndex = score_obj.getJSONObject("innings2").getInt("bowler_index");
                inningsOver = score_obj.getJSONObject("innings2").getInt("over_index");
                strikePos = score_obj.getJSONObject("innings2").getInt("strikepos");
                inningsStarted = score_obj.getJSONObject("innings2").getString("started");
                inningsStatus = score_obj.getJSONObject("innings2").getString("status");

                team1_list = score_obj.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list");
                team2_list = score_obj.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list");
                t1 = score_obj.getJSONObject("innings2").getJSONObject("team1").getString("team_name");
                t2 = score_obj.getJSONObject("innings2").getJSONObject("team2").getString("team_name");

            }
            innings1_score = score_obj.getJSONObject("innings1").getInt("score");
            innings1_wickets = score_obj.getJSONObject("innings1").getInt("wickets");
            innings1_overs = score_obj.getJSONObject("innings1").get("overs").toString();
            innings1_history = score_obj.getJSONObject("innings1").getJSONArray("summary");
            innings2_history = score_obj.getJSONObject("innings2").getJSONArray("summary");

            innings2_score = score_obj.getJSONObject("innings2").getInt("score");
            innings2_wickets = score_obj.getJSONObject("innings2").getInt("wickets");
            innings2_overs = score_obj.getJSONObject("innings2").get("overs").toString();

            // team1a and team2a refer to the same arrays as the live lists, not to copies.
            team1a = team1_list;
            team2a = team2_list;

            innings1_balls = score_obj.getJSONObject("innings1").getInt("balls");
            innings2_balls = score_obj.getJSONObject("innings2").getInt("balls");
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Builds batting and bowling rows and extras for both innings. The live innings uses the lists
     * and indexes from assignIntialData. The other innings is read directly from the score JSON
     * when it has started, and otherwise gets empty rows and zero extras. The shared outputs are
     * copied straight after each secondaryTabScore call, because the next call overwrites them.
     */
    public void splitScoreData() {
        try {
            if (current_innings.equals("innings1")) {
                secondaryTabScore(team1_list, team2_list, strikerIndex, runnerIndex, bowlIndex);
                team1_bat = batList;
                team1_bowl = bowlList;
                i1b = byes;
                i1lb = legbyes;
                i1nb = noball;
                i1w = wide1;
                innings1_status = score_obj.getJSONObject("innings1").getString("status");

                if (score_obj.getJSONObject("innings2").getString("started").equals("yes")) {
                    secondaryTabScore(score_obj.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list"), score_obj.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list"), score_obj.getJSONObject("innings2").getInt("striker_index"), score_obj.getJSONObject("innings2").getInt("runner_index"), score_obj.getJSONObject("innings2").getInt("bowler_index"));
                    team2_bat = batList;
                    team2_bowl = bowlList;
                    i2b = byes;
                    i2lb = legbyes;
                    i2nb = noball;
                    i2w = wide1;

                } else {
                    team2_bat = new JSONArray();
                    team2_bowl = new JSONArray();
                    i2b = 0;
                    i2lb = 0;
                    i2nb = 0;
                    i2w = 0;
                }
            } else if (current_innings.equals("innings2")) {
                secondaryTabScore(team1_list, team2_list, strikerIndex, runnerIndex, bowlIndex);
                team2_bat = batList;
                team2_bowl = bowlList;
                i2b = byes;
                i2lb = legbyes;
                i2nb = noball;
                i2w = wide1;
                innings2_status = score_obj.getJSONObject("innings2").getString("status");

                if (score_obj.getJSONObject("innings1").getString("started").equals("yes")) {
                    secondaryTabScore(score_obj.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list"), score_obj.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list"), score_obj.getJSONObject("innings1").getInt("striker_index"), score_obj.getJSONObject("innings1").getInt("runner_index"), score_obj.getJSONObject("innings1").getInt("bowler_index"));
                    team1_bat = batList;
                    team1_bowl = bowlList;
                    i1b = byes;
                    i1lb = legbyes;
                    i1nb = noball;
                    i1w = wide1;
                } else {
                    i1b = 0;
                    i1lb = 0;
                    i1nb = 0;
                    i1w = 0;
                    team1_bat = new JSONArray();
                    team1_bowl = new JSONArray();
                }
            }
            // Copies the totals and the live innings' names, lists and indexes into the
            // per-innings fields that the pager and header read.
            score1 = innings1_score;
            balls1 = innings1_balls;
            score2 = innings2_score;
            balls2 = innings2_balls;
            wickets1 = innings1_wickets;
            wickets2 = innings2_wickets;
            overs2 = innings2_overs;
            overs1 = innings1_overs;

            if (current_innings.equals("innings1")) {
                innings1_batIndex = strikerIndex;
                innings1_runnerIndex = runnerIndex;
                innings1_bowlIndex = bowlIndex;
                inningsI_team1Name = t1;
                inningsI_team2Name = t2;
                innings2_batIndex = score_obj.getJSONObject("innings2").getInt("striker_index");
                innings2_runnerIndex = score_obj.getJSONObject("innings2").getInt("runner_index");
                innings2_bowlIndex = score_obj.getJSONObject("innings2").getInt("bowler_index");
                inningsII_team1Name = score_obj.getJSONObject("innings2").getJSONObject("team1").getString("team_name");
                inningsII_team2Name = score_obj.getJSONObject("innings2").getJSONObject("team2").getString("team_name");
                inningII_team1Players = score_obj.getJSONObject("innings2").getJSONObject("team1").getJSONArray("player_list");
                inningII_team2Players = score_obj.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list");
                inningI_team1Players = team1_list;
                inningI_team2Players = team2_list;
            } else if (current_innings.equals("innings2")) {
                innings2_batIndex = strikerIndex;
                innings2_runnerIndex = runnerIndex;
                innings2_bowlIndex = bowlIndex;
                inningsII_team1Name = t1;
                inningsII_team2Name = t2;
                inningII_team1Players = team1_list;
                inningII_team2Players = team2_list;
                innings1_batIndex = score_obj.getJSONObject("innings1").getInt("striker_index");
                innings1_runnerIndex = score_obj.getJSONObject("innings1").getInt("runner_index");
                innings1_bowlIndex = score_obj.getJSONObject("innings1").getInt("bowler_index");
                inningsI_team1Name = score_obj.getJSONObject("innings1").getJSONObject("team1").getString("team_name");
                inningsI_team2Name = score_obj.getJSONObject("innings1").getJSONObject("team2").getString("team_name");
                inningI_team1Players = score_obj.getJSONObject("innings1").getJSONObject("team1").getJSONArray("player_list");
                inningI_team2Players = score_obj.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list");
            }

            // The overs strings must hold whole numbers, because Integer.parseInt throws
            // NumberFormatException and the handler below catches only JSONException.
            team1_score = score1;
            team1_wickets = wickets1;
            team1_overs = Integer.parseInt(overs1);
            team1_balls = balls1;

            team2_score = score2;
            team2_wickets = wickets2;
            team2_overs = Integer.parseInt(overs2);
            team2_balls = balls2;

        } catch (JSONException ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Fills batList with each player of t1 who batted or who sits at the striker or runner
     * position, and bowlList with each player of t2 who bowled or who sits at the bowler position.
     * Extras are summed only over the listed bowlers, so a t2 player left out adds none; two
     * listed bowlers with 3 and 2 wides give wide1 of 5. The counters and lists are reset at the
     * start, so each call reflects only its own arguments.
     */
    public void secondaryTabScore(JSONArray t1, JSONArray t2, int sind, int rind, int bind) {
        try {
            wide1 = 0;
            byes = 0;
            legbyes = 0;
            noball = 0;
            batList = new JSONArray();
            for (int i = 0; i < t1.length(); i++) {
                JSONObject pts = new JSONObject();
                // A position match is enough, so a striker or runner not yet marked as batting
                // still gets a row.
                if (t1.getJSONObject(i).getJSONObject("p_batting").get("innings").toString().equals("yes") || ((sind == i || rind == i))) {
                    pts.put("innings", t1.getJSONObject(i).getJSONObject("p_batting").get("innings").toString());
                    pts.put("p_pic", t1.getJSONObject(i).get("profile_pic").toString());
                    pts.put("p_name", t1.getJSONObject(i).get("name").toString());
                    pts.put("p_id", t1.getJSONObject(i).get("_id").toString());
                    pts.put("no_of_runs", t1.getJSONObject(i).getJSONObject("p_batting").get("no_of_runs").toString());
                    pts.put("no_of_balls", t1.getJSONObject(i).getJSONObject("p_batting").get("no_of_balls").toString());
                    pts.put("no_of_4s", t1.getJSONObject(i).getJSONObject("p_batting").get("no_of_4s").toString());
                    pts.put("no_of_6s", t1.getJSONObject(i).getJSONObject("p_batting").get("no_of_6s").toString());
                    pts.put("scoreboard", t1.getJSONObject(i).getJSONObject("p_batting").get("scoreboard").toString());
                    batList.put(pts);
                }
            }
            bowlList = new JSONArray();
            for (int i = 0; i < t2.length(); i++) {
                JSONObject ptw = new JSONObject();
                if (t2.getJSONObject(i).getJSONObject("p_bowling").get("innings").toString().equals("yes") || (bind == i)) {
                    ptw.put("innings", t2.getJSONObject(i).getJSONObject("p_bowling").get("innings").toString());
                    ptw.put("p_pic", t2.getJSONObject(i).get("profile_pic").toString());
                    ptw.put("p_name", t2.getJSONObject(i).get("name").toString());
                    ptw.put("p_id", t2.getJSONObject(i).get("_id").toString());
                    ptw.put("no_of_runs", t2.getJSONObject(i).getJSONObject("p_bowling").get("no_of_runs").toString());
                    ptw.put("no_of_balls", t2.getJSONObject(i).getJSONObject("p_bowling").get("no_of_balls").toString());
                    ptw.put("no_of_wickets", t2.getJSONObject(i).getJSONObject("p_bowling").get("no_of_wickets").toString());
                    ptw.put("maiden", t2.getJSONObject(i).getJSONObject("p_bowling").get("maiden").toString());
                    ptw.put("no_of_overs", t2.getJSONObject(i).getJSONObject("p_bowling").get("no_of_overs").toString());
                    ptw.put("scoreboard", t2.getJSONObject(i).getJSONObject("p_bowling").get("scoreboard").toString());
                    bowlList.put(ptw);
                    // The extras values are parsed from their text form, so each must be a whole
                    // number for the sum to be built.
                    wide1 += Integer.parseInt(t2.getJSONObject(i).getJSONObject("p_bowling").get("wides").toString());
                    noball += Integer.parseInt(t2.getJSONObject(i).getJSONObject("p_bowling").get("noballs").toString());
                    byes += Integer.parseInt(t2.getJSONObject(i).getJSONObject("p_bowling").get("byes").toString());
                    legbyes += Integer.parseInt(t2.getJSONObject(i).getJSONObject("p_bowling").get("legbyes").toString());

                }
            }
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
    }

    public Bundle getExtras() {
        return bundle;
    }
}
