/*
 * Shows a cricket innings scorecard: batting rows from team1Players, bowling rows from
 * team2Players, plus an extras breakdown and its sum. onCreateView reads the first state from the
 * fragment arguments, binds the views and adapters, and registers its tag with the parent
 * JScoreBoardFragment. updateInnings later replaces that state and rebinds, so it reads view
 * fields that exist only after onCreateView has run. Both adapters read the outer fragment's
 * team1Thus, team2Thus and index fields to mark the striker, runner and current bowler, so those
 * fields must be set before a list is bound. A button swaps the parent's container to a live
 * scoring screen.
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
import android.widget.LinearLayout;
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

public class FirstInningsFragment extends BaseFragment {

    ExpandableHeightListView battingListView;
    ExpandableHeightListView bowlingListView;
    JSONArray team1Players = null;
    JSONArray team2Players = null;
    /**
     * Arrays whose entries carry an "_id". strikerIndex and runnerIndex point into team1Thus and
     * bowlerIndex into team2Thus. A row gets an icon when that entry's _id equals the row's p_id.
     */
    JSONArray team1Thus;
    JSONArray team2Thus;
    /**
     * score, overs, wickets and balls are stored but never shown by this class; only the four
     * extras counts reach the screen.
     */
    int score = 0;
    int overs = 0;
    int wickets = 0;
    int balls = 0;
    int wides = 0;
    int noBalls = 0;
    int byes = 0;
    int legByes = 0;
    /**
     * Sum of the four extras, not the innings score: b 4, lb 0, wd 5 and nb 2 give 11.
     */
    int totalRuns;
    TextView team1NameText;
    TextView team2NameText;
    TextView totalText;
    TextView extrasText;
    TextView noInningsText;
    LinearLayout inningsLayout;
    /**
     * These are positions in team1Thus, not in team1Players; rows are matched to them by id, never
     * by list position.
     */
    int strikerIndex;
    int runnerIndex;
    int bowlerIndex;
    String team1Name = "";
    String team2Name = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jinningstwo, container, false);

        try {
            if (getArguments() != null){

                // Each list arrives as a string and is parsed here. A malformed one throws
                // JSONException, which skips the rest of the block, so no view is looked up, no
                // name is set and no adapter is bound.
                team1Players = new JSONArray(getArguments().get("team1").toString());
                team2Players = new JSONArray(getArguments().get("team2").toString());

                team1Thus = new JSONArray(getArguments().get("team1_thus").toString());
                team2Thus = new JSONArray(getArguments().get("team2_thus").toString());

                // Bundle.getInt returns 0 for an absent key, so a missing index points at the
                // first entry of its array.
                strikerIndex = getArguments().getInt("sindex");
                runnerIndex = getArguments().getInt("rindex");
                bowlerIndex = getArguments().getInt("bindex");
                score = getArguments().getInt("score");
                wickets = getArguments().getInt("wickets");
                balls = getArguments().getInt("balls");
                overs = getArguments().getInt("overs");
                wides = getArguments().getInt("wides");
                noBalls = getArguments().getInt("noballs");
                byes = getArguments().getInt("byes");
                legByes = getArguments().getInt("legbyes");
                // getString returns null for an absent key, and the string concatenation below
                // would then show "(null)".
                team1Name = getArguments().getString("team1name");
                team2Name = getArguments().getString("team2name");
            }

            extrasText = (TextView) view.findViewById(R.id.extras);
            totalText = (TextView) view.findViewById(R.id.total);
            inningsLayout = (LinearLayout) view.findViewById(R.id.inningsyes);
            battingListView = (ExpandableHeightListView) view.findViewById(R.id.batting_listview);
            bowlingListView = (ExpandableHeightListView) view.findViewById(R.id.bowling_listview);
            noInningsText = (TextView) view.findViewById(R.id.noinnings);

            team1NameText = (TextView) view.findViewById(R.id.team1_name);
            team2NameText = (TextView) view.findViewById(R.id.team2_name);

            team1NameText.setText( "(" + team1Name + ")");
            team2NameText.setText( "(" + team2Name + ")");

            inningsLayout = (LinearLayout) view.findViewById(R.id.inningsyes);

            // A list is bound only when it has players; an empty list leaves its ListView with no
            // adapter.
            if (team1Players.length()!=0){
                battingListView.setAdapter(new BatsmanAdapter(requireActivity(), team1Players));
                battingListView.setExpanded(true);
            }

            if (team2Players.length()!=0){
                bowlingListView.setAdapter(new BowlingAdapter(requireActivity(), team2Players));
                bowlingListView.setExpanded(true);
            }
            // The placeholder replaces the innings layout only when both lists are empty.
            if (team1Players.length()==0 && team2Players.length()==0){
                noInningsText.setVisibility(View.VISIBLE);
                inningsLayout.setVisibility(View.GONE);
            }

            totalRuns = byes+legByes+wides+noBalls;

            // The &nbsp; entities keep each label next to its count. With the values above this
            // renders "(b 2,lb 1,wd 3,nb 1)".
            extrasText.setText(FormatUtil.fromHtml("<html>" + "(b&nbsp;" + String.valueOf(byes) + "," + "lb&nbsp;" + String.valueOf(legByes) + "," + "wd&nbsp;" + String.valueOf(wides) + "," + "nb&nbsp;" + String.valueOf(noBalls)  + ")" + "</html>"));
            totalText.setText(String.valueOf(totalRuns));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((JScoreBoardFragment)getParentFragment()).setInnings2Tag(getTag());

        // This wiring and the parent registration sit outside the try block, so they run even when
        // parsing the arguments failed.
        Button goToInnings = (Button) view.findViewById(R.id.gotoinnings);
        goToInnings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent's extras bundle gets an "innings" entry of "innings2" and becomes the
                // arguments of a new LiveScoreFragment. That fragment then replaces the content of
                // match_container through the parent's fragment manager.
                Bundle bundle = ((JScoreBoardFragment)getParentFragment()).getExtras();
                Fragment fragment = new LiveScoreFragment();
                bundle.putString("innings","innings2");
                fragment.setArguments(bundle);
                getParentFragment().getFragmentManager().beginTransaction()
                        .replace(R.id.match_container,fragment)
                        .commit();
            }
        });

        return view;
    }



    /**
     * Replaces all scorecard state and rebinds, building new adapters on every call. It uses the
     * view fields set in onCreateView and calls requireActivity, so it only works while the
     * fragment is attached and its view exists. It has no wickets parameter, so wickets keeps the
     * value read from the arguments.
     */
    public void updateInnings(JSONArray team1Players,JSONArray team2Players,JSONArray team1Thus,JSONArray team2Thus,int sindex,int rindex,int bindex,String team1Name,String team2Name,int score,int balls,int overs,int wides,int noBalls,int byes,int legByes) {

        this.team1Players = team1Players;
        this.team2Players = team2Players;
        this.team1Thus = team1Thus;
        this.team2Thus = team2Thus;
        this.strikerIndex = sindex;
        this.runnerIndex = rindex;
        this.bowlerIndex = bindex;
        this.team1Name = team1Name;
        this.team2Name = team2Name;
        this.score = score;
        this.balls = balls;
        this.overs = overs;
        this.wides = wides;
        this.noBalls = noBalls;
        this.byes = byes;
        this.legByes = legByes;

        team1NameText.setText( "(" + team1Name + ")");
        team2NameText.setText( "(" + team2Name + ")");

        // Unlike onCreateView, a non-empty list here also shows the innings layout again, undoing
        // an earlier switch to the placeholder.
        if (team1Players.length()!=0){
            inningsLayout.setVisibility(View.VISIBLE);
            noInningsText.setVisibility(View.GONE);
            battingListView.setAdapter(new BatsmanAdapter(requireActivity(), team1Players));
            battingListView.setExpanded(true);
        }

        if (team2Players.length()!=0){
            inningsLayout.setVisibility(View.VISIBLE);
            noInningsText.setVisibility(View.GONE);
            bowlingListView.setAdapter(new BowlingAdapter(requireActivity(), team2Players));
            bowlingListView.setExpanded(true);
        }

        if (team1Players.length()==0 && team2Players.length()==0){
            noInningsText.setVisibility(View.VISIBLE);
            inningsLayout.setVisibility(View.GONE);
        }

        // Recomputed from the new extras only; score does not enter it.
        totalRuns = byes+legByes+wides+noBalls;

        extrasText.setText(FormatUtil.fromHtml("<html>" + "(b&nbsp;" + String.valueOf(byes) + "," + "lb&nbsp;" + String.valueOf(legByes) + "," + "wd&nbsp;" + String.valueOf(wides) + "," + "nb&nbsp;" + String.valueOf(noBalls)  + ")" + "</html>"));
        totalText.setText(String.valueOf(totalRuns));

    }

    /**
     * Builds one row per entry of players, reading p_pic, p_name, p_id, scoreboard, no_of_runs,
     * no_of_balls, no_of_4s and no_of_6s by key. An empty scoreboard string marks a batsman who is
     * not out.
     */
    public class BatsmanAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        private JSONArray players;


        public BatsmanAdapter(Context applicationContext, JSONArray players) {
            this.context = applicationContext;
            inflater = (LayoutInflater.from(context));
            this.players = players;

        }

        /**
         * The row count is the array length, so an empty array draws no rows.
         */
        @Override
        public int getCount() {
            return players.length();
        }

        /**
         * Returns 0 for every position; getView reads players directly and never uses the item or
         * the id.
         */
        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final BatsmanHolder holder;

            // Row views are recycled, so values left from a reused row's previous player must be
            // overwritten. The holder caches the child views on the first inflation only.
            if (view == null) {
                holder = new BatsmanHolder();
                view = inflater.inflate(R.layout.scoreboard_batsman, null);
                view.setTag(holder);
                holder.profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
                holder.nameText = (TextView) view.findViewById(R.id.batting);
                holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
                holder.strikeIcon = (ImageView) view.findViewById(R.id.strike);
                holder.runsText = (TextView) view.findViewById(R.id.runs);
                holder.ballsText = (TextView) view.findViewById(R.id.balls);
                holder.foursText = (TextView) view.findViewById(R.id.fours);
                holder.outText = (TextView) view.findViewById(R.id.out_txt);
                holder.sixesText = (TextView) view.findViewById(R.id.sixes);
                holder.strikeRateText = (TextView) view.findViewById(R.id.strikerate);

            } else {
                holder = (BatsmanHolder) view.getTag();
            }

            try {

                // A JSONException on any lookup in this block stops filling the row and clears its
                // figures. A strikerIndex or runnerIndex with no entry in team1Thus only hides the
                // icon.
                ProfileImageLoader.loadImageWithFallback(requireActivity(), holder.profileImage,players.getJSONObject(i).getString("p_pic"),  R.drawable.male);

                holder.nameText.setText(players.getJSONObject(i).getString("p_name"));

                // Striker and runner icons are shown only for batsmen who are not out
                try {
                // The striker is tested before the runner, so if both indices point at the same
                // player, the bat icon wins.
                if (team1Thus.getJSONObject(strikerIndex).get("_id").toString().equals(players.getJSONObject(i).get("p_id").toString()) && players.getJSONObject(i).getString("scoreboard").equals("")) {
                    holder.strikeIcon.setVisibility(View.VISIBLE);
                    holder.strikeIcon.setImageResource(R.drawable.ic_batsmen);
                } else if (team1Thus.getJSONObject(runnerIndex).get("_id").toString().equals(players.getJSONObject(i).get("p_id").toString()) && players.getJSONObject(i).getString("scoreboard").equals("")) {
                    holder.strikeIcon.setVisibility(View.VISIBLE);
                    holder.strikeIcon.setImageResource(R.drawable.pla4_icon_runner);
                } else {
                    holder.strikeIcon.setVisibility(View.GONE);
                }
                } catch (JSONException e) {
                    holder.strikeIcon.setVisibility(View.GONE);
                }

                holder.runsText.setText(players.getJSONObject(i).get("no_of_runs").toString());
                holder.ballsText.setText(players.getJSONObject(i).get("no_of_balls").toString());
                holder.foursText.setText(players.getJSONObject(i).get("no_of_4s").toString());
                holder.sixesText.setText(players.getJSONObject(i).get("no_of_6s").toString());

                // Strike rate is runs per 100 balls, so 45 runs off 30 balls shows 150.00. A
                // batsman who has faced no balls shows 0.00 instead of dividing by zero.
                double runs = Double.parseDouble(players.getJSONObject(i).get("no_of_runs").toString());
                double bbals= Double.parseDouble(players.getJSONObject(i).get("no_of_balls").toString());

                double strikerate = 0.0;
                if (bbals !=0)
                    strikerate = (runs * 100) / bbals;

                holder.strikeRateText.setText(String.format("%.2f",strikerate));

                // A non-empty scoreboard string is the dismissal text and is shown in outText.
                if (!players.getJSONObject(i).getString("scoreboard").equals("")){
                    holder.outText.setVisibility(View.VISIBLE);
                    holder.outText.setText(players.getJSONObject(i).getString("scoreboard"));
                }else{
                    holder.outText.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // Blanks the figures and hides the icon. The name and picture keep whatever was
                // set before the failing lookup.
                e.printStackTrace();
                holder.strikeIcon.setVisibility(View.GONE);
                holder.runsText.setText("");
                holder.ballsText.setText("");
                holder.foursText.setText("");
                holder.sixesText.setText("");
                holder.strikeRateText.setText("");
                holder.outText.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Caches a row's child views so that findViewById runs only when the row is first
         * inflated.
         */
        public class BatsmanHolder {
            CircleImageView profileImage;
            TextView nameText;
            RelativeLayout layout;
            ImageView strikeIcon;
            TextView runsText;
            TextView ballsText;
            TextView foursText;
            TextView sixesText;
            TextView strikeRateText;
            TextView outText;
        }
    }
    /**
     * Follows the same row pattern as BatsmanAdapter, for bowlers. It reads no_of_runs,
     * no_of_wickets, no_of_balls, no_of_overs and maiden, and marks the current bowler through
     * bowlerIndex into team2Thus.
     */
    public class BowlingAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        private JSONArray players;
        /**
         * Balls bowled beyond the last complete over. It is stored as a field but read only within
         * a single getView call.
         */
        int ballsInOver;

        public BowlingAdapter(Context applicationContext, JSONArray players) {
            this.context = applicationContext;
            inflater = (LayoutInflater.from(context));
            this.players = players;

        }

        @Override
        public int getCount() {
            return players.length();
        }

        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final BowlingHolder holder;

            if (view == null) {
                holder = new BowlingHolder();
                view = inflater.inflate(R.layout.scoreboard_bowling, null);
                view.setTag(holder);
                holder.profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
                holder.nameText = (TextView) view.findViewById(R.id.bowling);
                holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
                holder.ball = (ImageView) view.findViewById(R.id.ball);
                holder.runsText = (TextView) view.findViewById(R.id.runs);
                holder.wicketsText = (TextView) view.findViewById(R.id.wickets);
                holder.economyText = (TextView) view.findViewById(R.id.econamy);
                holder.maidensText = (TextView) view.findViewById(R.id.maidin);
                holder.outText = (TextView) view.findViewById(R.id.out_txt);
                holder.oversText = (TextView) view.findViewById(R.id.overs);


            } else {
                holder = (BowlingHolder) view.getTag();
            }

            try {
                ProfileImageLoader.loadImageWithFallback(requireActivity(), holder.profileImage,players.getJSONObject(i).getString("p_pic"),  R.drawable.male);
                holder.nameText.setText(players.getJSONObject(i).getString("p_name"));
                // This lookup has no inner try, unlike the batting adapter. A bowlerIndex with no
                // entry in team2Thus therefore sends control to the outer catch, which blanks the
                // row's figures.
                if (team2Thus.getJSONObject(bowlerIndex).get("_id").toString().equals(players.getJSONObject(i).get("p_id").toString())) {
                    holder.ball.setVisibility(View.VISIBLE);
                    holder.ball.setImageResource(R.drawable.icon_cricket_ball);
                } else {
                    holder.ball.setVisibility(View.GONE);
                }

                holder.runsText.setText(players.getJSONObject(i).get("no_of_runs").toString());
                holder.wicketsText.setText(players.getJSONObject(i).get("no_of_wickets").toString());

                double runs = Double.parseDouble(players.getJSONObject(i).get("no_of_runs").toString());
                // Economy is runs per over, with overs taken as balls / 6 including any partial
                // over. For example, 20 runs off 14 balls is 2.333 overs, which gives 8.57. Zero
                // balls leaves economy at 0.00.
                double overs = Double.parseDouble(players.getJSONObject(i).getString("no_of_balls"))/6;
                double economy = 0.0;
                if (overs !=0){
                    economy = (runs/overs);
                }
                holder.economyText.setText(String.format("%.2f",economy));
                holder.maidensText.setText(players.getJSONObject(i).get("maiden").toString());

                // The overs column joins the stored no_of_overs with balls mod 6. So no_of_overs 2
                // with 14 balls shows "2.2".
                ballsInOver = Integer.parseInt(players.getJSONObject(i).get("no_of_balls").toString())%6;
                holder.oversText.setText(players.getJSONObject(i).get("no_of_overs").toString() +"."+ String.valueOf(ballsInOver));

                if (!players.getJSONObject(i).getString("scoreboard").equals("")){
                    holder.outText.setVisibility(View.VISIBLE);
                    holder.outText.setText(players.getJSONObject(i).getString("scoreboard"));
                }else{
                    holder.outText.setVisibility(View.GONE);
                }
            } catch (JSONException  e) {
                // Hides the ball icon and blanks the figures; the name and picture keep what was
                // set before the failure.
                e.printStackTrace();
                holder.ball.setVisibility(View.GONE);
                holder.runsText.setText("");
                holder.wicketsText.setText("");
                holder.economyText.setText("");
                holder.maidensText.setText("");
                holder.oversText.setText("");
                holder.outText.setVisibility(View.GONE);
            }
            return view;

        }

        /**
         * Caches a bowling row's child views, filled once on first inflation and reused through
         * the view's tag.
         */
        public class BowlingHolder {
            CircleImageView profileImage;
            TextView nameText;
            RelativeLayout layout;
            ImageView ball;
            TextView runsText;
            TextView wicketsText;
            TextView economyText;
            TextView maidensText;
            TextView oversText;
            TextView outText;
        }

    }

}
