/*
 * Shows the second-innings scorecard the same way as the first-innings view: batting rows from
 * "team1", bowling rows from "team2", the team names and an extras line. onCreateView fills the
 * fields from the arguments, then attaches each adapter only when its player array is non-empty.
 * When both arrays are empty, it shows the no-innings message and hides the scorecard block. The
 * inner adapters read team1Thus, team2Thus and the three indexes from this fragment to place the
 * striker, runner and bowler icons. They also derive strike rate, economy and overs for each row.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.charts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class InningsTwoFragment extends BaseFragment {

    ExpandableHeightListView battingListView, bowlingListView;
    /**
     * Positions into team1Thus (striker, runner) and team2Thus (bowler); a missing key reads as 0,
     * the first entry.
     */
    int strikerIndex, runnerIndex, bowlerIndex;
    /**
     * Parsed from "team1_thus" and "team2_thus"; each entry's "_id" is matched against a row's
     * "p_id".
     */
    JSONArray team1Thus, team2Thus;
    /**
     * These stay empty when the fragment has no arguments.
     */
    JSONArray team1Players=new JSONArray(), team2Players=new JSONArray();
    public InningsTwoFragment() {
        // Required empty public constructor
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_inningstwo_score, container, false);



        // Without arguments the extras stay 0, so the total shows 0 and each count in the extras
        // line is 0.
        int wides = 0, noballs = 0, byes = 0, legbyes = 0;
        String team1name="", team2name="";
        try {
            if(getArguments()!=null){

                // The player arrays are parsed before the thus arrays. If a later argument fails
                // to parse, these fields keep their new values, but the catch skips all view setup
                // below.
                team1Players = new JSONArray(getArguments().get("team1").toString());
                team2Players = new JSONArray(getArguments().get("team2").toString());

                team1Thus = new JSONArray(getArguments().get("team1_thus").toString());
                team2Thus = new JSONArray(getArguments().get("team2_thus").toString());

                strikerIndex = getArguments().getInt("sindex");
                runnerIndex = getArguments().getInt("rindex");
                bowlerIndex = getArguments().getInt("bindex");

                wides = getArguments().getInt("wides");
                noballs = getArguments().getInt("noballs");
                byes = getArguments().getInt("byes");
                legbyes = getArguments().getInt("legbyes");
                // A missing name is null and shows as "(null)" after the concatenation below.
                team1name = getArguments().getString("team1name");
                team2name = getArguments().getString("team2name");
            }

            battingListView = (ExpandableHeightListView)view.findViewById(R.id.batting_listview);
            bowlingListView = (ExpandableHeightListView)view.findViewById(R.id.bowling_listview);


            // The "noinnings" text and the "inningsyes" block are the layout's two states; only
            // the both-empty case below switches between them.
            TextView text = (TextView) view.findViewById(R.id.noinnings);
            TextView team1Name = (TextView) view.findViewById(R.id.team1_name);
            TextView team2Name = (TextView) view.findViewById(R.id.team2_name);

            team1Name.setText("("+team1name+")");
            team2Name.setText("("+team2name+")");
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.inningsyes);


            // Each list is filled on its own, so when just one array is empty that list stays
            // without an adapter while the block remains visible.
            if(team1Players.length()!=0) {

                BattingAdapter battingAdapter = new BattingAdapter(getActivity(), team1Players);
                battingListView.setAdapter(battingAdapter);
                battingListView.setExpanded(true);
            }
            if(team2Players.length()!=0) {
                BowlingAdapter bowlingAdapter = new BowlingAdapter(getActivity(), team2Players);
                bowlingListView.setAdapter(bowlingAdapter);
                bowlingListView.setExpanded(true);
            }
            // With no arguments both arrays keep their empty defaults, so this branch runs and the
            // message replaces the scorecard.
            if(team1Players.length()== 0 && team2Players.length() == 0)
            {
                text.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
            }
            TextView extras = (TextView) view.findViewById(R.id.extras);
            TextView total = (TextView) view.findViewById(R.id.total);

            // The label and the total use the same four counts; with byes 1, leg byes 0, wides 4
            // and no-balls 2 the total is 7.
            String data = "<html>(b&nbsp;"+String.valueOf(byes)+",lb&nbsp;"+String.valueOf(legbyes)+",wd&nbsp;"+String.valueOf(wides)+",nb&nbsp;"+String.valueOf(noballs)+")</html>";

            extras.setText(FormatUtil.fromHtml(data));
            total.setText(String.valueOf(byes+legbyes+wides+noballs));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;

    }





    /**
     * Binds one row per entry of the batting array. getItem and getItemId return 0 for every
     * position, and nothing here calls them.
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
            // A holder is made only for a freshly inflated row; recycled rows get it back from the
            // tag, and every field below is set again on each bind.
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
                holder.foursView = (TextView) view.findViewById(R.id.fours);
                holder.outView = (TextView) view.findViewById(R.id.out_txt);
                holder.sixesView = (TextView) view.findViewById(R.id.sixes);
                holder.strikeRateView = (TextView) view.findViewById(R.id.strikerate);

            } else {
                holder = (BattingHolder) view.getTag();
            }


            try {
                // The picture URL comes from "p_pic", with R.drawable.male as the fallback image
                // passed to the loader.
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profileImage, batsmen.getJSONObject(position).getString("p_pic"), R.drawable.male);
                holder.nameView.setText(batsmen.getJSONObject(position).getString("p_name"));



                // This inner try keeps a missing or out-of-range thus entry from blanking the row:
                // only the icon is hidden and the figures are still filled.
                try {
                // The batsman icon needs both the striker entry's id to match this row and an
                // empty dismissal text. The striker test runs before the runner test, so the
                // striker wins if both match.
                if(team1Thus.getJSONObject(strikerIndex).get("_id").toString().equals(batsmen.getJSONObject(position).get("p_id").toString())
                        && batsmen.getJSONObject(position).getString("scoreboard").equals(""))
                {
                    holder.strikeImage.setVisibility(View.VISIBLE);
                    holder.strikeImage.setImageResource(R.drawable.ic_batsmen);
                }
                else if (team1Thus.getJSONObject(runnerIndex).get("_id").toString().equals(batsmen.getJSONObject(position).get("p_id").toString())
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
                // get(...).toString() shows the counts whether the JSON holds them as numbers or
                // as strings.
                holder.runsView.setText(batsmen.getJSONObject(position).get("no_of_runs").toString());
                holder.ballsView.setText(batsmen.getJSONObject(position).get("no_of_balls").toString());
                holder.foursView.setText(batsmen.getJSONObject(position).get("no_of_4s").toString());
                holder.sixesView.setText(batsmen.getJSONObject(position).get("no_of_6s").toString());

                // Strike rate is runs per 100 balls, e.g. 7 runs off 12 balls gives 700/12 =
                // 58.33. Zero balls leaves it at 0.00, and both values must parse as numbers.
                double runs = Double.parseDouble(batsmen.getJSONObject(position).get("no_of_runs").toString());
                double balls = Double.parseDouble(batsmen.getJSONObject(position).get("no_of_balls").toString());
                double strikerate = 0;
                if(balls!=0)
                    strikerate = (runs*100)/balls;
                holder.strikeRateView.setText(String.format("%.2f",strikerate));
                // Non-empty "scoreboard" text means the batsman is out and is shown; otherwise the
                // line is hidden so a recycled row loses old text.
                if(!batsmen.getJSONObject(position).getString("scoreboard").equals(""))
                {
                    holder.outView.setText(batsmen.getJSONObject(position).getString("scoreboard"));
                    holder.outView.setVisibility(View.VISIBLE);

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
         * Caches the batting row's child views for reuse on recycled rows.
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
     * Binds one row per entry of the bowling array; only the row matching the bowler index shows
     * the ball icon.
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
         * Scratch value rewritten in every getView call before it is read.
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
                holder.wicketsView = (TextView) view.findViewById(R.id.wickets);
                holder.economyView = (TextView) view.findViewById(R.id.econamy);
                holder.maidenView = (TextView) view.findViewById(R.id.maidin);
                holder.oversView = (TextView) view.findViewById(R.id.overs);
                holder.outView = (TextView) view.findViewById(R.id.out_txt);

            } else {
                holder = (BowlingHolder) view.getTag();
            }

            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profileImage, bowlers.getJSONObject(position).getString("p_pic"), R.drawable.male);
                holder.nameView.setText(bowlers.getJSONObject(position).getString("p_name"));

                // There is no inner try, so a missing entry at bowlerIndex drops the whole row
                // into the catch below with blank figures.
                if(team2Thus.getJSONObject(bowlerIndex).get("_id").toString().equals(bowlers.getJSONObject(position).get("p_id").toString())) {
                    holder.ballImage.setVisibility(View.VISIBLE);
                    holder.ballImage.setImageResource(R.drawable.icon_cricket_ball);
                }
                else {
                    holder.ballImage.setVisibility(View.GONE);
                }

                holder.runsView.setText(bowlers.getJSONObject(position).get("no_of_runs").toString());
                holder.wicketsView.setText(bowlers.getJSONObject(position).get("no_of_wickets").toString());

                // Economy divides runs by fractional overs, e.g. 30 runs off 24 balls gives 24/6 =
                // 4 overs and 7.50. Zero balls keeps 0.00.
                double runs = Double.parseDouble(bowlers.getJSONObject(position).get("no_of_runs").toString());
                double balls = Double.parseDouble(bowlers.getJSONObject(position).getString("no_of_balls"));
                double overs = balls/6;

                double economy = 0;
                if(overs!=0)
                    economy = runs/overs;


                holder.economyView.setText(String.format("%.2f",economy));
                holder.maidenView.setText(bowlers.getJSONObject(position).get("maiden").toString());

                // The overs text joins "no_of_overs" with the leftover balls, e.g. 3 overs and 20
                // balls give "3.2". parseInt needs integer text in "no_of_balls".
                ballsInOver = Integer.parseInt(bowlers.getJSONObject(position).get("no_of_balls").toString())%6;
                holder.oversView.setText(bowlers.getJSONObject(position).get("no_of_overs").toString()+"."+String.valueOf(ballsInOver));

                // Dismissal-style text under the bowler is shown only when "scoreboard" is
                // non-empty, and is hidden otherwise so recycled rows drop it.
                if(!bowlers.getJSONObject(position).getString("scoreboard").equals("")) {
                    holder.outView.setVisibility(View.VISIBLE);
                    holder.outView.setText(bowlers.getJSONObject(position).getString("scoreboard"));
                } else {
                    holder.outView.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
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
         * Holds the bowling row's child views, looked up once at inflation.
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
