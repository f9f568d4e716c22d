/*
 * Shows the first-innings scorecard: a batting list built from the "team1" player array, a bowling
 * list from "team2", the two team names and an extras line. onCreateView reads everything from the
 * fragment arguments. It stores the two "thus" arrays and the striker, runner and bowler indexes
 * in fields, and only then attaches the two adapters. Both adapters are inner classes, so each
 * getView reads those fields to decide which row gets the on-strike, runner or current-bowler
 * icon. Every bind also recomputes the row's derived figures (strike rate, or economy and overs)
 * from the row's JSON.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.charts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class InningsOneFragment extends BaseFragment {

    ExpandableHeightListView battingListView, bowlingListView;
    /**
     * Parsed from the "team1_thus" and "team2_thus" arguments; each entry's "_id" is compared with
     * a row's "p_id" to mark the batsmen at the crease and the current bowler.
     */
    JSONArray team1Thus, team2Thus;
    /**
     * Positions into team1Thus (striker, runner) and team2Thus (bowler); Bundle.getInt yields 0
     * for a missing key, so an absent index points at the first entry.
     */
    int strikerIndex, runnerIndex, bowlerIndex;
        public InningsOneFragment() {
        // Required empty public constructor
        }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_inningsone_score, container, false);

        // These stay null unless arguments exist; when set they become the adapters' row data.
        JSONArray team1players = null, team2players = null;
        // Extras default to 0, so without arguments the total reads 0.
        int wides = 0, noballs = 0, byes = 0, legbyes = 0;
        String team1name="", team2name = "";
        try {
            if(getArguments()!=null){

                // Each argument's toString must be JSON array text. A parse failure jumps to the
                // catch below and skips all view setup after it, so the lists get no adapter and
                // the layout keeps its default texts.
                team1players = new JSONArray(getArguments().get("team1").toString());
                team2players = new JSONArray(getArguments().get("team2").toString());

                team1Thus = new JSONArray(getArguments().get("team1_thus").toString());
                team2Thus = new JSONArray(getArguments().get("team2_thus").toString());

                strikerIndex = getArguments().getInt("sindex");
                runnerIndex = getArguments().getInt("rindex");
                bowlerIndex = getArguments().getInt("bindex");

                // getString returns null for a missing name, and the concatenation below then
                // shows "(null)".
                team1name = getArguments().getString("team1name");
                team2name = getArguments().getString("team2name");

                wides = getArguments().getInt("wides");
                noballs = getArguments().getInt("noballs");
                byes = getArguments().getInt("byes");
                legbyes = getArguments().getInt("legbyes");

            }
            battingListView = (ExpandableHeightListView)view.findViewById(R.id.batting_listview);
            bowlingListView = (ExpandableHeightListView)view.findViewById(R.id.bowling_listview);


            // The fields above must already be set when rows bind, because getView reads
            // team1Thus, team2Thus and the three indexes from this fragment.
            BattingAdapter battingAdapter = new BattingAdapter(getActivity(), team1players);
            battingListView.setAdapter(battingAdapter );


            battingListView.setExpanded(true);
            BowlingAdapter bowlingAdapter = new BowlingAdapter(getActivity(), team2players);
            bowlingListView.setAdapter(bowlingAdapter);
            bowlingListView.setExpanded(true);

            TextView team1Name = (TextView) view.findViewById(R.id.team1_name);
            TextView team2Name = (TextView) view.findViewById(R.id.team2_name);

            team1Name.setText("("+team1name+")");
            team2Name.setText("("+team2name+")");

            TextView extras = (TextView) view.findViewById(R.id.extras);
            TextView total = (TextView) view.findViewById(R.id.total);


            // Total extras is the plain sum of the four counts, e.g. byes 2, leg byes 1, wides 3
            // and no-balls 0 give 6.
            total.setText(String.valueOf(byes+legbyes+wides+noballs));
            // &nbsp; keeps each label on the same line as its count. With the counts above this
            // renders "(b 2,lb 1,wd 3,nb 0)".
            String data = "<html>(b&nbsp;"+String.valueOf(byes)+",lb&nbsp;"+String.valueOf(legbyes)+",wd&nbsp;"+String.valueOf(wides)+",nb&nbsp;"+String.valueOf(noballs)+")</html>";
            extras.setText(FormatUtil.fromHtml(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;

    }





    /**
     * Binds one row per entry of the batting array. getItem and getItemId return 0 for every
     * position, and nothing in this file calls them.
     */
    public class BattingAdapter extends BaseAdapter {

        Context context;
        private JSONArray batsmen;
        LayoutInflater inflater;
        public BattingAdapter(Context context, JSONArray data) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.batsmen = data;


        }


        @Override
        public int getCount() {
            // The row count follows the array passed to the constructor, which is kept by
            // reference.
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
        public View getView(final int position, View view, ViewGroup parent) {

            final BattingHolder holder;

            // The list reuses row views. A holder is attached only when a row is inflated, and
            // every field is set again on each call; a JSONException partway clears the figures.
            if (view == null) {
                holder = new BattingHolder();
                view = inflater.inflate(R.layout.scoreboard_batsman, null);
                view.setTag(holder);
                holder.profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
                holder.nameView = (TextView) view.findViewById(R.id.batting);
                holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
                holder.strikeImage = (ImageView) view.findViewById(R.id.strike);
                holder.runsView = (TextView) view.findViewById(R.id.runs);
                holder.ballsView = (TextView) view.findViewById(R.id.balls);
                holder.outView = (TextView) view.findViewById(R.id.out_txt);
                holder.foursView = (TextView) view.findViewById(R.id.fours);
                holder.outView = (TextView) view.findViewById(R.id.out_txt);
                holder.sixesView = (TextView) view.findViewById(R.id.sixes);
                holder.strikeRateView = (TextView) view.findViewById(R.id.strikerate);

            } else {
                holder = (BattingHolder) view.getTag();
            }

            try {
                // The picture URL comes from "p_pic"; R.drawable.male is the fallback image handed
                // to the loader.
                ProfileImageLoader.loadImageWithFallback(getActivity(),holder.profileImage, batsmen.getJSONObject(position).getString("p_pic"), R.drawable.male);
                holder.nameView.setText(batsmen.getJSONObject(position).getString("p_name"));


                // This inner try limits a missing or out-of-range thus entry to hiding the icon,
                // so runs, balls and the other figures are still filled in.
                try {
                // A row gets the batsman icon when the thus entry at strikerIndex has this row's
                // id and the row has no dismissal text. The striker test runs first, so if both
                // indexes name the same player the batsman icon wins over the runner icon.
                if(team1Thus.getJSONObject(strikerIndex).get("_id").toString().equals(batsmen.getJSONObject(position).get("p_id").toString())
                        && batsmen.getJSONObject(position).getString("scoreboard").equals(""))
                {
                    holder.strikeImage.setVisibility(View.VISIBLE);
                    holder.strikeImage.setImageResource(R.drawable.ic_batsmen);
                }
                else if(team1Thus.getJSONObject(runnerIndex).get("_id").toString().equals(batsmen.getJSONObject(position).get("p_id").toString())
                        && batsmen.getJSONObject(position).getString("scoreboard").equals(""))
                {
                    holder.strikeImage.setVisibility(View.VISIBLE);
                    holder.strikeImage.setImageResource(R.drawable.pla4_icon_runner);
                }
                else
                {
                    holder.strikeImage.setVisibility(View.GONE);
                }
                } catch (JSONException e) {
                    holder.strikeImage.setVisibility(View.GONE);
                }

                holder.runsView.setText(batsmen.getJSONObject(position).getString("no_of_runs"));
                holder.ballsView.setText(batsmen.getJSONObject(position).getString("no_of_balls"));
                holder.foursView.setText(batsmen.getJSONObject(position).getString("no_of_4s"));
                holder.sixesView.setText(batsmen.getJSONObject(position).getString("no_of_6s"));

                // Strike rate is runs per 100 balls, e.g. 45 runs off 30 balls gives 150.00. With
                // 0 balls it stays 0 and shows 0.00. Both fields must hold numeric text, since
                // only JSONException is caught here.
                double runs = Double.parseDouble(batsmen.getJSONObject(position).getString("no_of_runs"));
                double balls = Double.parseDouble(batsmen.getJSONObject(position).getString("no_of_balls"));
                double strikerate = 0;
                if(balls!=0)
                    strikerate = (runs*100)/balls;
                // %.2f formats with the default locale, so the decimal separator follows the
                // device setting.
                holder.strikeRateView.setText(String.format("%.2f",strikerate));
                // Non-empty "scoreboard" text marks the batsman as out; the same test keeps
                // out-of-batsmen from getting a crease icon above.
                if(!batsmen.getJSONObject(position).getString("scoreboard").equals(""))
                {
                    holder.outView.setVisibility(View.VISIBLE);
                   holder.outView.setText(batsmen.getJSONObject(position).getString("scoreboard"));
                }
                else
                {
                    holder.outView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                holder.strikeImage.setVisibility(View.GONE);
                holder.runsView.setText("");
                holder.ballsView.setText("");
                holder.foursView.setText("");
                holder.sixesView.setText("");
                holder.strikeRateView.setText("");
                holder.outView.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Caches the row's child views so recycled rows skip the findViewById lookups.
         */
        public class BattingHolder {
            CircleImageView profileImage;
            TextView nameView;
            RelativeLayout layout;
            ImageView strikeImage;
            TextView runsView, outView, ballsView, foursView, sixesView, strikeRateView;
        }
    }










    /**
     * Binds one row per entry of the bowling array; only the current bowler's row shows the ball
     * icon.
     */
    public class BowlingAdapter extends BaseAdapter {

        Context context;
        private JSONArray bowlers;
        LayoutInflater inflater;
        public BowlingAdapter(Context context, JSONArray data) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.bowlers = data;


        }


        @Override
        public int getCount() {
            return bowlers.length();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Scratch value that is rewritten in every getView call before it is read; it carries
         * nothing between rows.
         */
        int ballsInOver;
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final BowlingHolder holder;
            if (view == null) {

                holder = new BowlingHolder();
                view = inflater.inflate(R.layout.scoreboard_bowling, null);
                view.setTag(holder);
                holder.profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
                holder.nameView = (TextView) view.findViewById(R.id.bowling);
                holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
                holder.ballImage = (ImageView) view.findViewById(R.id.ball);
                holder.runsView = (TextView) view.findViewById(R.id.runs);
                holder.outView = (TextView) view.findViewById(R.id.out_txt);
                holder.wicketsView = (TextView) view.findViewById(R.id.wickets);
                holder.economyView = (TextView) view.findViewById(R.id.econamy);
                holder.maidenView = (TextView) view.findViewById(R.id.maidin);
                holder.oversView = (TextView) view.findViewById(R.id.overs);

            } else {
                holder = (BowlingHolder) view.getTag();
            }



            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profileImage, bowlers.getJSONObject(position).getString("p_pic"), R.drawable.male);
                holder.nameView.setText(bowlers.getJSONObject(position).getString("p_name"));

                // Unlike the batting rows there is no inner try here, so a missing entry at
                // bowlerIndex sends the whole row to the catch below with blank figures.
                if(team2Thus.getJSONObject(bowlerIndex).get("_id").toString().equals(bowlers.getJSONObject(position).get("p_id").toString())) {
                    holder.ballImage.setVisibility(View.VISIBLE);
                    holder.ballImage.setImageResource(R.drawable.icon_cricket_ball);
                }
                else
                {
                    holder.ballImage.setVisibility(View.GONE);
                }

                holder.runsView.setText(bowlers.getJSONObject(position).get("no_of_runs").toString());
                holder.wicketsView.setText(bowlers.getJSONObject(position).getString("no_of_wickets"));


                // Economy is runs per six-ball over using fractional overs. For example, 25 runs
                // off 20 balls gives 20/6 = 3.33 overs and 25/3.33 = 7.50. With zero balls,
                // economy stays 0 and shows 0.00.
                double runs = Double.parseDouble(bowlers.getJSONObject(position).getString("no_of_runs"));
                double balls = Double.parseDouble(bowlers.getJSONObject(position).getString("no_of_balls"));
                double overs = balls / 6;
                double economy = 0;
                if(overs!=0)
                    economy = runs / overs;


                holder.economyView.setText(String.format("%.2f",economy));
                holder.maidenView.setText(bowlers.getJSONObject(position).get("maiden").toString());

                // The overs text is the whole-over count from "no_of_overs" plus the leftover
                // balls, e.g. no_of_overs 3 and 20 balls give "3.2". Integer.parseInt needs
                // integer text in "no_of_balls", although it was parsed as a double above.
                ballsInOver = Integer.parseInt(bowlers.getJSONObject(position).get("no_of_balls").toString()) % 6;
                holder.oversView.setText(bowlers.getJSONObject(position).get("no_of_overs").toString()+"."+String.valueOf(ballsInOver));


                // Non-empty "scoreboard" text is shown under the bowler; otherwise the line is
                // hidden so a recycled row drops any earlier text.
                if(!bowlers.getJSONObject(position).getString("scoreboard").equals(""))
                {
                    holder.outView.setVisibility(View.VISIBLE);
                    holder.outView.setText(bowlers.getJSONObject(position).getString("scoreboard"));
                } else {
                    holder.outView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // Any missing field blanks all figures and hides the ball icon and the text line,
                // leaving the name and picture as they were.
                e.printStackTrace();
                holder.ballImage.setVisibility(View.GONE);
                holder.runsView.setText("");
                holder.wicketsView.setText("");
                holder.economyView.setText("");
                holder.maidenView.setText("");
                holder.oversView.setText("");
                holder.outView.setVisibility(View.GONE);
            }


            return view;
        }

        /**
         * Holds the bowling row's child views, looked up once when the row is inflated.
         */
        public class BowlingHolder {
            CircleImageView profileImage;
            TextView nameView;
            RelativeLayout layout;
            ImageView ballImage;
            TextView runsView, wicketsView, economyView, maidenView, oversView, outView;
        }
    }
}
