/*
 * Draws an innings scorecard from JSON arrays and counters that come either from the fragment
 * arguments when the view is built or from a later updateScoreboard call. Both paths construct new
 * batting and bowling adapters over the current arrays and recompute the extras line. The adapters
 * read the outer fragment's fields directly: team1Balls with strikerIndex and runnerIndex mark the
 * batsman icons, and team2Balls with bowlerIndex marks the bowler. The fragment passes its tag to
 * the parent JScoreBoardFragment, and its button opens LiveScoreFragment for innings1 with the
 * parent's extras bundle.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightListView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one innings: team 1 batting, team 2 bowling, and the extras line. State comes from getArguments()
 * when the view is created, or later from updateScoreboard.
 */
public class ScoreboardFragment extends BaseFragment {

    ExpandableHeightListView battingList;
    ExpandableHeightListView bowlingList;
    TextView extrasText, totalText, team1NameText, team2NameText;
    /**
     * team1Balls and team2Balls are only looked up by index, to get the "_id" of the current
     * striker, runner or bowler.
     */
    JSONArray team1Players = null, team2Players = null, team1Balls, team2Balls;
    /**
     * These indices point into team1Balls (striker, runner) and team2Balls (bowler), not into the
     * player arrays. total holds the sum of the four extras.
     */
    int strikerIndex, runnerIndex, bowlerIndex, total;
    /**
     * Only the four extras counters affect what this fragment displays.
     */
    int score = 0, overs = 0, wickets = 0, balls = 0, wides = 0, noBalls = 0, byes = 0, legByes = 0;
    String team1Name = "", team2Name = "";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jinningsone, container, false);

        try {
            // Each team value is converted to a string and parsed into a new JSONArray. A
            // malformed one throws JSONException, which skips every remaining step of this try
            // block, including the adapter and text setup.
            if (getArguments() != null) {
                team1Players = new JSONArray(getArguments().get("team1").toString());
                team2Players = new JSONArray(getArguments().get("team2").toString());
                team1Balls = new JSONArray(getArguments().get("team1_thus").toString());
                team2Balls = new JSONArray(getArguments().get("team2_thus").toString());
                // The argument keys are the short forms sindex, rindex and bindex, matching the
                // three index fields.
                strikerIndex = getArguments().getInt("sindex");
                runnerIndex = getArguments().getInt("rindex");
                bowlerIndex = getArguments().getInt("bindex");
                team1Name = getArguments().getString("team1name");
                team2Name = getArguments().getString("team2name");
                score = getArguments().getInt("score");
                wickets = getArguments().getInt("wickets");
                balls = getArguments().getInt("balls");
                overs = getArguments().getInt("overs");
                wides = getArguments().getInt("wides");
                noBalls = getArguments().getInt("noballs");
                byes = getArguments().getInt("byes");
                legByes = getArguments().getInt("legbyes");
            }

            team1NameText = (TextView) view.findViewById(R.id.team1_name);
            team2NameText = (TextView) view.findViewById(R.id.team2_name);

            battingList = (ExpandableHeightListView) view.findViewById(R.id.batting_listview);
            bowlingList = (ExpandableHeightListView) view.findViewById(R.id.bowling_listview);

            // Each adapter holds the array reference it was given. Later changes are shown only by
            // building a new adapter, as updateScoreboard does.
            BattingAdapter battingAdapter = new BattingAdapter(getActivity(), team1Players);
            battingList.setAdapter(battingAdapter);
            battingList.setExpanded(true);

            BowlingAdapter bowlingAdapter = new BowlingAdapter(getActivity(), team2Players);
            bowlingList.setAdapter(bowlingAdapter);
            bowlingList.setExpanded(true);

            extrasText = (TextView) view.findViewById(R.id.extras);
            totalText = (TextView) view.findViewById(R.id.total);

            team1NameText.setText("(" + team1Name + ")");
            team2NameText.setText("(" + team2Name + ")");

            extrasText = (TextView) view.findViewById(R.id.extras);
            totalText = (TextView) view.findViewById(R.id.total);
            // Total of all extras conceded
            total = byes + legByes + wides + noBalls;
            totalText.setText(String.valueOf(total));
            // The extras are rendered as HTML so that &nbsp; keeps each label next to its number.
            // For example, byes 1, legByes 2, wides 3 and noBalls 0 show "(b 1,lb 2,wd 3,nb 0)"
            // with a total of 6.
            extrasText.setText(FormatUtil.fromHtml("<html>(b&nbsp;" + String.valueOf(byes) + ",lb&nbsp;" + String.valueOf(legByes) + ",wd&nbsp;" + String.valueOf(wides) + ",nb&nbsp;" + String.valueOf(noBalls) + ")</html>"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((JScoreBoardFragment) getParentFragment()).setInnings1Tag(getTag());
        Button gotoInnings = (Button) view.findViewById(R.id.gotoinnings);

        gotoInnings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bundle comes from the parent. Its "innings" entry is set to "innings1"
                // before it becomes LiveScoreFragment's arguments.
                Bundle b = ((JScoreBoardFragment)getParentFragment()).getExtras();

                Fragment nextScreen = new LiveScoreFragment();
                b.putString("innings", "innings1");
                nextScreen.setArguments(b);
                // The transaction goes through the parent's FragmentManager, so match_container is
                // replaced at the parent's level rather than inside this fragment.
                getParentFragment().getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.match_container, nextScreen)
                        .commit();
            }
        });
        return view;
    }

    /**
     * Uses the view fields set in onCreateView, so it needs the view to exist. wickets is not a
     * parameter, so it keeps the value from the arguments. The parameter order is score, balls,
     * overs, then wides, noballs, byes, legbyes.
     */
    public void updateScoreboard(JSONArray team1Players, JSONArray team2Players, JSONArray team1Balls, JSONArray team2Balls, int striker, int runner, int bowler, String team1Name, String team2Name, int score, int balls, int overs, int wides, int noballs, int byes, int legbyes) {

        this.team1Players = team1Players;
        this.team2Players = team2Players;
        this.team1Balls = team1Balls;
        this.team2Balls = team2Balls;
        strikerIndex = striker;
        runnerIndex = runner;
        bowlerIndex = bowler;
        this.team1Name = team1Name;
        this.team2Name = team2Name;
        this.score = score;
        this.balls = balls;
        this.overs = overs;
        this.wides = wides;
        this.noBalls = noballs;
        this.byes = byes;
        this.legByes = legbyes;

        // New adapters are created instead of notifying the old ones, because the old adapters
        // still point at the previous arrays.
        BattingAdapter battingAdapter = new BattingAdapter(getActivity(), team1Players);
        battingList.setAdapter(battingAdapter);
        battingList.setExpanded(true);

        BowlingAdapter bowlingAdapter = new BowlingAdapter(getActivity(), team2Players);
        bowlingList.setAdapter(bowlingAdapter);
        bowlingList.setExpanded(true);

        team1NameText.setText("(" + team1Name + ")");
        team2NameText.setText("(" + team2Name + ")");

        // Same sum as in onCreateView. For example, byes 0, legbyes 1, wides 2 and noballs 1 give
        // a total of 4.
        total = byes + legByes + wides + noBalls;
        totalText.setText(String.valueOf(total));
        extrasText.setText(FormatUtil.fromHtml("<html>(b&nbsp;"+String.valueOf(byes)+",lb&nbsp;"+String.valueOf(legByes)+",wd&nbsp;"+String.valueOf(wides)+",nb&nbsp;"+String.valueOf(noBalls)+")</html>"));

    }

    /**
     * Shows one row per batsman in team1Players, as its runs, balls, boundaries, strike rate and
     * dismissal text.
     */
    public class BattingAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        private JSONArray batsmen;

        public BattingAdapter(Context context, JSONArray players) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            batsmen = players;
        }

        @Override
        public int getCount() {
            // The row count is the array length, so the array must be set before the list asks for
            // rows.
            return batsmen.length();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BattingViewHolder holder = null;
            // A new row is inflated only when none is offered for reuse. Its holder is stored as
            // the view tag and read back on reuse.
            if (convertView == null) {
                holder = new BattingViewHolder();
                convertView = inflater.inflate(R.layout.scoreboard_batsman, null);
                convertView.setTag(holder);
                holder.photo = (CircleImageView) convertView.findViewById(R.id.profile_image);
                holder.name = (TextView) convertView.findViewById(R.id.batting);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
                holder.strikeIcon = (ImageView) convertView.findViewById(R.id.strike);
                holder.runs = (TextView) convertView.findViewById(R.id.runs);
                holder.balls = (TextView) convertView.findViewById(R.id.balls);
                holder.fours = (TextView) convertView.findViewById(R.id.fours);
                holder.dismissal = (TextView) convertView.findViewById(R.id.out_txt);
                holder.sixes = (TextView) convertView.findViewById(R.id.sixes);
                holder.strikeRate = (TextView) convertView.findViewById(R.id.strikerate);
            } else {
                holder = (BattingViewHolder) convertView.getTag();
            }
            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.photo, batsmen.getJSONObject(position).getString("p_pic"), R.drawable.male);
                holder.name.setText(batsmen.getJSONObject(position).getString("p_name"));
                try {
                // The striker icon needs both a match between p_id and the "_id" at strikerIndex
                // in team1Balls and an empty "scoreboard" (no dismissal text). The runner is
                // checked second, so a player matching both gets the striker icon. An index
                // outside team1Balls throws JSONException, and the inner catch only hides the
                // icon.
                if (team1Balls.getJSONObject(strikerIndex).get("_id").toString().equals(batsmen.getJSONObject(position).get("p_id").toString()) && batsmen.getJSONObject(position).getString("scoreboard").equals("")) {
                    holder.strikeIcon.setVisibility(View.VISIBLE);
                    holder.strikeIcon.setImageResource(R.drawable.ic_batsmen);
                } else if (team1Balls.getJSONObject(runnerIndex).get("_id").toString().equals(batsmen.getJSONObject(position).get("p_id").toString()) && batsmen.getJSONObject(position).getString("scoreboard").equals("")) {
                    holder.strikeIcon.setVisibility(View.VISIBLE);
                    holder.strikeIcon.setImageResource(R.drawable.pla4_icon_runner);
                } else {
                    holder.strikeIcon.setVisibility(View.GONE);
                }
                } catch (JSONException e) {
                    holder.strikeIcon.setVisibility(View.GONE);
                }
                // Values are shown exactly as stored in the JSON, with no reformatting.
                holder.runs.setText(batsmen.getJSONObject(position).getString("no_of_runs"));
                holder.balls.setText(batsmen.getJSONObject(position).getString("no_of_balls"));
                holder.fours.setText(batsmen.getJSONObject(position).getString("no_of_4s"));
                holder.sixes.setText(batsmen.getJSONObject(position).getString("no_of_6s"));
                {

                    // Strike rate is runs × 100 / balls. For example, 23 runs off 17 balls gives
                    // 135.29, and 0 balls shows 0.00.
                    double run = Double.parseDouble((batsmen.getJSONObject(position).getString("no_of_runs")));
                    double ball = Double.parseDouble((batsmen.getJSONObject(position).getString("no_of_balls")));
                    double strikeRate = 0;
                    if (ball != 0)
                        strikeRate = (run * 100) / ball;
                    holder.strikeRate.setText(String.format("%.2f", strikeRate));
                }

                // A non-empty "scoreboard" string is the dismissal text shown under the name.
                if (!batsmen.getJSONObject(position).getString("scoreboard").equals("")) {
                    holder.dismissal.setVisibility(View.VISIBLE);
                    holder.dismissal.setText(batsmen.getJSONObject(position).getString("scoreboard"));
                } else {
                    holder.dismissal.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // On a JSON failure, every stat and icon is cleared, so a reused row does not keep
                // the previous player's values.
                e.printStackTrace();
                holder.strikeIcon.setVisibility(View.GONE);
                holder.runs.setText("");
                holder.balls.setText("");
                holder.fours.setText("");
                holder.sixes.setText("");
                holder.strikeRate.setText("");
                holder.dismissal.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class BattingViewHolder {
            CircleImageView photo;
            TextView runs, strikeRate, balls, fours, sixes, dismissal, name;
            RelativeLayout layout;
            ImageView strikeIcon;
        }
    }

    /**
     * Shows one row per bowler in team2Players, as runs, wickets, economy, maidens, overs and
     * dismissal text.
     */
    public class BowlingAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        private JSONArray players;
        /**
         * Holds the balls-into-the-current-over value last computed in getView.
         */
        int ballRemainder;
        public BowlingAdapter(Context context, JSONArray players) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.players = players;
        }

        @Override
        public int getCount() {
            return players.length();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BowlingViewHolder holder = null;
            if (convertView == null) {
                holder = new BowlingViewHolder();
                convertView = inflater.inflate(R.layout.scoreboard_bowling, null);
                convertView.setTag(holder);
                holder.photo = (CircleImageView) convertView.findViewById(R.id.profile_image);
                holder.name = (TextView) convertView.findViewById(R.id.bowling);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
                holder.ballIcon = (ImageView) convertView.findViewById(R.id.ball);
                holder.runs = (TextView) convertView.findViewById(R.id.runs);
                holder.wickets = (TextView) convertView.findViewById(R.id.wickets);
                holder.dismissal = (TextView) convertView.findViewById(R.id.out_txt);
                holder.economy = (TextView) convertView.findViewById(R.id.econamy);
                holder.maidens = (TextView) convertView.findViewById(R.id.maidin);
                holder.overs = (TextView) convertView.findViewById(R.id.overs);
            } else {
                holder = (BowlingViewHolder) convertView.getTag();
            }
            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.photo, players.getJSONObject(position).getString("p_pic"), R.drawable.male);
                holder.name.setText(players.getJSONObject(position).getString("p_name"));
                // The ball icon marks the player whose p_id equals the "_id" at bowlerIndex in
                // team2Balls. Unlike the batting rows, a JSONException here falls to the outer
                // catch and clears the whole row.
                if (team2Balls.getJSONObject(bowlerIndex).get("_id").toString().equals(players.getJSONObject(position).get("p_id").toString())) {
                    holder.ballIcon.setVisibility(View.VISIBLE);
                    holder.ballIcon.setImageResource(R.drawable.icon_cricket_ball);
                } else {
                    holder.ballIcon.setVisibility(View.GONE);
                }

                holder.runs.setText(players.getJSONObject(position).get("no_of_runs").toString());
                holder.wickets.setText(players.getJSONObject(position).getString("no_of_wickets"));

                // Economy is runs divided by balls/6. For example, 30 runs off 20 balls gives 30 /
                // 3.333 = 9.00, and 0 balls shows 0.00.
                double run = Double.parseDouble((players.getJSONObject(position).getString("no_of_runs")));
                double overs1 = Double.parseDouble((players.getJSONObject(position).getString("no_of_balls")));
                overs1 = overs1 / 6;

                double erate = 0;

                if(overs1!=0)
                    erate = run / overs1;

                holder.economy.setText(String.format("%.2f", erate));

                holder.maidens.setText(players.getJSONObject(position).get("maiden").toString());

                // Overs shown as "<completed overs>.<balls of the current over>"
                ballRemainder = Integer.parseInt(players.getJSONObject(position).get("no_of_balls").toString()) %6;
                // The whole-overs part comes from "no_of_overs" and the remainder from
                // "no_of_balls". For example, no_of_overs 3 and no_of_balls 20 give 20 % 6 = 2 and
                // the text "3.2".
                holder.overs.setText(players.getJSONObject(position).get("no_of_overs").toString()+"."+String.valueOf(ballRemainder));

                if(!players.getJSONObject(position).getString("scoreboard").equals("")) {
                    holder.dismissal.setVisibility(View.VISIBLE);
                    holder.dismissal.setText(players.getJSONObject(position).getString("scoreboard"));
                }else{
                    holder.dismissal.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // As in the batting rows, every field is cleared so a reused row shows no stale
                // bowler data.
                e.printStackTrace();
                holder.ballIcon.setVisibility(View.GONE);
                holder.runs.setText("");
                holder.wickets.setText("");
                holder.economy.setText("");
                holder.maidens.setText("");
                holder.overs.setText("");
                holder.dismissal.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class BowlingViewHolder {
            CircleImageView photo;
            TextView runs, wickets, economy, maidens, overs,dismissal, name;
            RelativeLayout layout;
            ImageView ballIcon;
        }
    }
}
