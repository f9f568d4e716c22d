/*
 * Binds a tree of tournament JSON nodes to RecyclerView rows. Each row is one inflated layout that
 * holds a group header, a round header and a match card, and onBindViewHolder shows just one of
 * them, chosen by the node's depth. In group mode depth 0 is a group, odd depths are rounds and
 * the other even depths are matches; otherwise depth 0 is a round and depth 1 a match. A match
 * card is filled from the node's JSON: number, overs, status badge, winner icons, team labels and
 * schedule, plus a quarter, semi or final label worked out from the config and tournament objects
 * given to the constructor. Headers get the shared click listener, and nodes at position 0 get
 * different backgrounds and margins from the rest.
 */
package com.briradex.pla4.cricket.match;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.JsonTreeNode;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.TreeRecyclerAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends TreeRecyclerAdapter, whose getItem(position) result is cast here to JsonTreeNode; every
 * position uses view type 0 and the one MatchViewHolder class.
 */
public class MatchAdapter extends TreeRecyclerAdapter {

    /**
     * Built and configured in the constructor; package-private, so other classes in this package
     * can reach it through the adapter.
     */
    ProgressDialog progressDialog;

    /**
     * Set only in the constructor; it picks which depth-to-row mapping onBindViewHolder applies,
     * so switching modes means building a new adapter.
     */
    private boolean groupMode = false;
    private final Context context;
    /**
     * Attached to group and round header rows when they are bound; the match-card branches do not
     * set a listener themselves.
     */
    private final View.OnClickListener clickListener;

    /**
     * Read at bind time for plan.stage_one through plan.stage_four, each .nogroup.no_of_rounds,
     * the round count used to label the last three rounds of a stage.
     */
    private JSONObject config;
    /**
     * Its plan_type string must equal the stage key of the match's stage (stage_one for stage "1",
     * and so on) for a round label to be shown.
     */
    private JSONObject tournament;

    private List matches;
    FragmentManager fragmentManager;

    /**
     * Scratch field reused by binds: each use reads a view's current params, edits the margins and
     * writes them back, so no value carries from one bind to the next.
     */
    private RelativeLayout.LayoutParams layoutParams;


    /**
     * Keeps references to every argument as given; the JSON objects are assigned, not copied, so
     * later changes to them show up on the next bind.
     */
    public MatchAdapter(List matches, JSONObject tournament, JSONObject config, Context context, boolean groupMode, FragmentManager fragmentManager, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.groupMode = groupMode;
        this.tournament = tournament;
        this.config = config;
        this.matches = matches;
        this.fragmentManager = fragmentManager;

        // The dialog is only configured here; setCancelable(false) means the back key cannot
        // dismiss it once it is shown.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Only view type 0 exists, matching getItemViewType. It inflates the combined
     * group/round/match layout with attachToRoot false because RecyclerView attaches the view
     * itself; any other type throws, so a new type needs a case here and a value in
     * getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.match_adapter_item, parent, false);
                return new MatchViewHolder(view);
            }
            default:
                throw new IllegalStateException("unknown viewType");
        }
    }

    /**
     * Chooses one section of the layout from the node depth and fills it. Two catches apply: the
     * inner one around a match card stops filling that card at the first bad key but still runs
     * the styling step below it, and the outer one covers header name lookups and the styling.
     * Only JSONException is caught, so number parsing and substring failures leave this method.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever returns MatchViewHolder.
        MatchViewHolder matchViewHolder = (MatchViewHolder) holder;
        // node.json is the object shown in this row and getDepth its level in the tree;
        // getPosition is read at the end for styling.
        JsonTreeNode node = (JsonTreeNode) getItem(position);
        try {

            // Group mode alternates levels: depth 0 group, depths 1, 3, ... round, depths 2, 4,
            // ... match. For a group > round > match tree the match sits at depth 2 and takes the
            // third branch.
            if(groupMode)
            {
                // Group header: only groupRow is shown and its title comes from the node's name;
                // the other two rows are hidden because the holder may be recycled from a round or
                // match.
                if (node.getDepth() == 0) {

                    matchViewHolder.groupRow.setVisibility(View.VISIBLE);
                    matchViewHolder.groupTitleText.setText(node.json.getString("name"));
                    matchViewHolder.roundRow.setVisibility(View.GONE);
                    matchViewHolder.matchRow.setVisibility(View.GONE);
                    // Header rows get the click listener so a tap reaches the code that owns the
                    // tree.
                    matchViewHolder.itemView.setOnClickListener(clickListener);

                } else if (node.getDepth() % 2 != 0) {

                    matchViewHolder.groupRow.setVisibility(View.GONE);
                    matchViewHolder.roundRow.setVisibility(View.VISIBLE);
                    matchViewHolder.roundTitleText.setText(node.json.getString("name"));
                    matchViewHolder.matchRow.setVisibility(View.GONE);
                    matchViewHolder.itemView.setOnClickListener(clickListener);

                } else if (node.getDepth() % 2 == 0) {

                    matchViewHolder.groupRow.setVisibility(View.GONE);
                    matchViewHolder.roundRow.setVisibility(View.GONE);
                    matchViewHolder.matchRow.setVisibility(View.VISIBLE);

                    JSONObject matchJson = null;
                    try {

                        matchJson = node.json;
                        final String team1Name;
                        final String team2Name;

                        // editClickLayout is hidden at the start of every match card, and nothing
                        // in this method shows it again, so the later GONE calls keep it hidden.
                        matchViewHolder.editClickLayout.setVisibility(View.GONE);
                        // A loser_bracket of exactly optional adds a suffix: matchwisenum "7"
                        // shows as Match-7 (OPTIONAL), anything else as Match-7.
                        if(matchJson.getString("loser_bracket").equals("optional")){
                            matchViewHolder.matchNumText.setText("Match-" + matchJson.getString("matchwisenum") + " (OPTIONAL)");
                        }
                        else{
                            matchViewHolder.matchNumText.setText("Match-" + matchJson.getString("matchwisenum"));
                        }
                        // overs is shown as text with a suffix, so "20" becomes 20 Overs; no
                        // number parsing happens here.
                        matchViewHolder.formatText.setText(matchJson.getString("overs") + " Overs");
                        // Team numbers stay strings: they are compared with winnerofmatch_id and,
                        // when they contain '-', give the WM label.
                        final String team1Num = matchJson.getString("team1num");
                        final String team2Num = matchJson.getString("team2num");
                        team1Name = matchJson.getString("team1name");
                        team2Name = matchJson.getString("team2name");

                        // status drives the badge, the suspend line, the walkover icons and the
                        // no-result note, each checked by exact match or contains.
                        String status = matchJson.getString("status");

                        // Finished means exactly COMPLETED, exactly WALKOVER, or any status
                        // containing D/L. A D/L status shows COMPLETED on the badge while its full
                        // text goes to the suspend line below; WALKOVER is shown as is.
                        if(status.equals("COMPLETED") || status.equals("WALKOVER") || status.contains("D/L")){

                            matchViewHolder.editClickLayout.setVisibility(View.GONE);
                            if(status.contains("D/L")) {
                                matchViewHolder.matchStatusText.setText("COMPLETED");
                            }
                            else{
                                matchViewHolder.matchStatusText.setText(status);
                            }
                            matchViewHolder.matchStatusText.setBackgroundResource(R.drawable.completed);
                        }
                        else{

                            // Unfinished match: any toss value other than not_started counts as
                            // LIVE, and only not_started gives UPCOMING.
                            if(!matchJson.getString("toss").equals("not_started")) {
                                matchViewHolder.editClickLayout.setVisibility(View.GONE);
                                matchViewHolder.matchStatusText.setText("LIVE");
                                matchViewHolder.matchStatusText.setBackgroundResource(R.drawable.live);
                            }
                            else if(matchJson.getString("toss").equals("not_started")) {
                                matchViewHolder.matchStatusText.setText("UPCOMING");
                                matchViewHolder.matchStatusText.setBackgroundResource(R.drawable.upcoming);
                            }
                        }

                        // A status containing Innings or D/L is echoed word for word under the
                        // card; any other status hides that line, which has to be reset because a
                        // recycled card may have shown one.
                        if(status.contains("Innings") || status.contains("D/L")){
                            matchViewHolder.suspendText.setText(status);
                            matchViewHolder.suspendText.setVisibility(View.VISIBLE);
                        }
                        else{
                            matchViewHolder.suspendText.setVisibility(View.GONE);
                        }

                        // Score and overs views are hidden on every match card; this adapter never
                        // fills them.
                        matchViewHolder.scoreWickets1Text.setVisibility(View.GONE);
                        matchViewHolder.overs1Text.setVisibility(View.GONE);
                        matchViewHolder.scoreWickets2Text.setVisibility(View.GONE);
                        matchViewHolder.overs2Text.setVisibility(View.GONE);

                        // winnerofmatch_id is compared as a string with each team number. Example:
                        // team1num "12" and winner "12" show the winner cup on team 1 and hide
                        // winner2Image; with status WALKOVER both icons show, the walkover picture
                        // on team 1 and the loser cup on team 2.
                        String winnerId = matchJson.getString("winnerofmatch_id");
                        if (winnerId.equals(team1Num)){
                            matchViewHolder.winner1Image.setVisibility(View.VISIBLE);
                            if(status.equals("WALKOVER")) {
                                matchViewHolder.winner2Image.setVisibility(View.VISIBLE);
                                matchViewHolder.winner2Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                                matchViewHolder.winner1Image.setImageResource(R.drawable.walkover);
                            }
                            else{
                                matchViewHolder.winner1Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                                matchViewHolder.winner2Image.setVisibility(View.GONE);
                            }
                        }
                        else if (winnerId.equals(team2Num)){
                            matchViewHolder.winner2Image.setVisibility(View.VISIBLE);
                            if(status.equals("WALKOVER")) {
                                matchViewHolder.winner1Image.setVisibility(View.VISIBLE);
                                matchViewHolder.winner1Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                                matchViewHolder.winner2Image.setImageResource(R.drawable.walkover);
                            }
                            else{
                                matchViewHolder.winner2Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                                matchViewHolder.winner1Image.setVisibility(View.GONE);
                            }
                        }
                        else {
                            if(status.equals("COMPLETED")) {
                                matchViewHolder.suspendText.setText("MATCH DECLARED AS NO RESULT");
                                matchViewHolder.suspendText.setVisibility(View.VISIBLE);
                            }
                            matchViewHolder.winner2Image.setVisibility(View.GONE);
                            matchViewHolder.winner1Image.setVisibility(View.GONE);
                        }

                        // Team numbers containing '-' are shown as "WM" followed by their trailing digits
                        if(team1Num.contains("-")) {
                            // The label depends on where the last '-' sits: "T-5" gives WM 5,
                            // "T-12" gives WM 12, and anything longer gives the last three
                            // characters, so "T-123" gives WM 123 and "T-1234" gives WM 234. A
                            // one-character value, or a two-character value whose first character
                            // is not '-', makes charAt get a negative index and throw
                            // StringIndexOutOfBoundsException, which neither catch handles.
                            if (String.valueOf(team1Num.charAt(team1Num.length() - 2)).equals("-")) {
                                matchViewHolder.team1Text.setText("WM " + team1Num.charAt(team1Num.length() - 1));
                            } else if (String.valueOf(team1Num.charAt(team1Num.length() - 3)).equals("-")) {
                                matchViewHolder.team1Text.setText("WM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                            } else {
                                matchViewHolder.team1Text.setText("WM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                            }
                            // The initials badge is built from the WM label just set, read back
                            // from team1Text, so it follows whichever of the three cases ran.
                            matchViewHolder.team1ColorText.setText(FormatUtil.initials(matchViewHolder.team1Text.getText().toString()));
                            matchViewHolder.team1ColorText.setVisibility(View.VISIBLE);
                        }
                        else{
                            // A team number without '-' uses team1name for both the label and the
                            // initials badge.
                            matchViewHolder.team1Text.setText(team1Name);
                            matchViewHolder.team1ColorText.setText(FormatUtil.initials(team1Name));
                            matchViewHolder.team1ColorText.setVisibility(View.VISIBLE);
                        }

                        // Team 2 follows the same trailing-character rules as team 1, with the
                        // same length requirements.
                        if(team2Num.contains("-")) {
                            if (String.valueOf(team2Num.charAt(team2Num.length() - 2)).equals("-")) {
                                matchViewHolder.team2Text.setText("WM " + team2Num.charAt(team2Num.length() - 1));
                            } else if (String.valueOf(team2Num.charAt(team2Num.length() - 3)).equals("-")) {
                                matchViewHolder.team2Text.setText("WM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                            } else {
                                matchViewHolder.team2Text.setText("WM " + team2Num.charAt(team2Num.length() - 3) +team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                            }
                            matchViewHolder.team2ColorText.setText(FormatUtil.initials(matchViewHolder.team2Text.getText().toString()));
                            matchViewHolder.team2ColorText.setVisibility(View.VISIBLE);
                        }
                        else{
                            matchViewHolder.team2Text.setText(team2Name);
                            matchViewHolder.team2ColorText.setText(FormatUtil.initials(team2Name));
                            matchViewHolder.team2ColorText.setVisibility(View.VISIBLE);
                        }

                        // A non-empty day means the match is scheduled: the placeholder is hidden,
                        // the date, time and location blocks and their divider lines are shown,
                        // and the button text becomes Edit Schedule.
                        if(!matchJson.getString("day").equals("")){

                            matchViewHolder.scheduleText.setVisibility(View.GONE);
                            matchViewHolder.editText.setText("Edit Schedule");
                            matchViewHolder.dateLine.setVisibility(View.VISIBLE);
                            matchViewHolder.locLine.setVisibility(View.VISIBLE);
                            matchViewHolder.timeDateLayout.setVisibility(View.VISIBLE);
                            matchViewHolder.locationLayout.setVisibility(View.VISIBLE);
                            matchViewHolder.dateText.setVisibility(View.VISIBLE);
                            // table_name fills the location line; it is shown as stored, with no
                            // fallback for an empty value.
                            matchViewHolder.locationText.setText(matchJson.getString("table_name"));
                            // Only the first ten characters of day are shown. A shorter day throws
                            // StringIndexOutOfBoundsException, which is not a JSONException and so
                            // leaves the method.
                            matchViewHolder.dateText.setText((matchJson.getString("day")).substring(0, 10));
                            String time = matchJson.getString("time");
                            // time is split on '-' and only the part before the first dash is
                            // parsed as a long and formatted. For "540-600", 540 is passed to
                            // formatTime12. A time with no dash is parsed whole, and an empty time
                            // (no time slot) shows nothing. A non-numeric first part throws
                            // NumberFormatException, which the JSONException catch does not handle.
                            String[] time1 = time.split("-");
                            matchViewHolder.timeText.setText(time.equals("") ? "" : FormatUtil.formatTime12(Long.parseLong(time1[0])));

                        }
                        else{
                            // An empty day gives the (UNSCHEDULED) placeholder and N/A for
                            // location; the stage switch below may then replace the placeholder
                            // with a round label.
                            matchViewHolder.editText.setText("Click here to Schedule");
                            matchViewHolder.dateLine.setVisibility(View.GONE);
                            matchViewHolder.locLine.setVisibility(View.GONE);
                            matchViewHolder.timeDateLayout.setVisibility(View.GONE);
                            matchViewHolder.locationLayout.setVisibility(View.GONE);
                            matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                            matchViewHolder.scheduleText.setText("(UNSCHEDULED)");
                            matchViewHolder.dateText.setVisibility(View.GONE);
                            matchViewHolder.locationText.setText("N/A");

                        }

                        // Runs after the schedule block, so a round label replaces (UNSCHEDULED)
                        // and also shows scheduleText again on a scheduled card where it was
                        // hidden. Stage values other than "1" to "4" add no label.
                        switch(matchJson.getString("stage")){

                            case "1": {
                                // no_of_rounds is read before plan_type is checked, so a config
                                // without plan.stage_one.nogroup throws JSONException here even
                                // when the tournament uses another plan, and the inner catch logs
                                // it. Example: no_of_rounds "5" labels round 3 QUARTER FINALS,
                                // round 4 SEMI FINALS and round 5 FINALS, and leaves rounds 1 and
                                // 2 unlabeled.
                                int num = Integer.parseInt(config.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("nogroup").getString("no_of_rounds"));
                                // The label is applied only when plan_type names this same stage;
                                // otherwise the schedule text set above stays.
                                if(tournament.getString("plan_type").equals("stage_one")) {

                                    if(Integer.parseInt(matchJson.getString("round")) == num-2) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("QUARTER FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num-1) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("SEMI FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("FINALS");
                                    }
                                }
                                break;
                            }

                            // Stage 2 uses the same rule, reading stage_two from the config and
                            // comparing plan_type with stage_two.
                            case "2": {
                                int num = Integer.parseInt(config.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("nogroup").getString("no_of_rounds"));
                                if(tournament.getString("plan_type").equals("stage_two")) {

                                    if(Integer.parseInt(matchJson.getString("round")) == num-2) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("QUARTER FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num-1) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("SEMI FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("FINALS");
                                    }
                                }
                                break;
                            }

                            // Stage 3 uses the same rule with the stage_three keys.
                            case "3": {
                                int num = Integer.parseInt(config.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("nogroup").getString("no_of_rounds"));
                                if(tournament.getString("plan_type").equals("stage_three")) {

                                    if(Integer.parseInt(matchJson.getString("round")) == num-2) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("QUARTER FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num-1) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("SEMI FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("FINALS");
                                    }
                                }
                                break;
                            }

                            // Stage 4 uses the same rule with the stage_four keys; a round number
                            // that is not an integer throws NumberFormatException, which no catch
                            // here handles.
                            case "4": {
                                int num = Integer.parseInt(config.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("nogroup").getString("no_of_rounds"));
                                if(tournament.getString("plan_type").equals("stage_four")) {

                                    if(Integer.parseInt(matchJson.getString("round")) == num-2) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("QUARTER FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num-1) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("SEMI FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("FINALS");
                                    }
                                }
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // In group mode styling runs for every node, whatever branch ran above. At
                // position 0 a depth-0 group gets the top-rounded background and a 40 px top
                // margin, and an odd-depth round gets the line background with zero margins; an
                // even-depth match at position 0 gets no change here.
                if (node.getPosition() == 0) {
                    if (node.getDepth() == 0) {
                        // The cast requires groupLayout's parent in match_adapter_item to be a
                        // RelativeLayout; any other parent type throws ClassCastException, which
                        // is not caught.
                        layoutParams = (RelativeLayout.LayoutParams) matchViewHolder.groupLayout.getLayoutParams();
                        matchViewHolder.groupLayout.setBackgroundResource(R.drawable.left_right_top_light);
                        layoutParams.topMargin = 40;
                        matchViewHolder.groupLayout.setLayoutParams(layoutParams);
                    } else if (node.getDepth() % 2 != 0) {
                        // Same cast rule for roundLayout; its top and bottom margins are cleared
                        // so the first round sits flush against its group header.
                        layoutParams = (RelativeLayout.LayoutParams) matchViewHolder.roundLayout.getLayoutParams();
                        matchViewHolder.roundLayout.setBackgroundResource(R.drawable.right_left_line);
                        layoutParams.topMargin = 0;
                        layoutParams.bottomMargin = 0;
                        matchViewHolder.roundLayout.setLayoutParams(layoutParams);
                    }
                } else {
                    // At any other position both layouts are restyled: the round gets the line
                    // background, and the group gets the plain white background with the same 40
                    // px top margin.
                    matchViewHolder.roundLayout.setBackgroundResource(R.drawable.right_left_line);
                    matchViewHolder.groupLayout.setBackgroundResource(R.drawable.rectangle_white_background);
                    layoutParams = (RelativeLayout.LayoutParams) matchViewHolder.groupLayout.getLayoutParams();
                    layoutParams.topMargin = 40;
                    matchViewHolder.groupLayout.setLayoutParams(layoutParams);
                }

            }
            else
            {
                // Without groups, depth 0 is a round header and depth 1 a match card; deeper nodes
                // skip both branches and only get the styling at the end.
                if (node.getDepth() == 0) {

                    matchViewHolder.groupRow.setVisibility(View.GONE);
                    matchViewHolder.roundRow.setVisibility(View.VISIBLE);
                    matchViewHolder.roundTitleText.setText(node.json.getString("name"));
                    matchViewHolder.matchRow.setVisibility(View.GONE);
                    // As in group mode, only the header row receives the click listener.
                    matchViewHolder.itemView.setOnClickListener(clickListener);

                } else if (node.getDepth() == 1) {

                    // The match card here follows the same field rules as the group-mode card;
                    // both fill the same views, so a change to one copy must also be made in the
                    // other for the two modes to show a match alike.
                    matchViewHolder.groupRow.setVisibility(View.GONE);
                    matchViewHolder.roundRow.setVisibility(View.GONE);
                    matchViewHolder.matchRow.setVisibility(View.VISIBLE);

                    JSONObject matchJson = null;
                    try {

                        matchJson = node.json;
                        final String team1Name;
                        final String team2Name;

                        matchViewHolder.editClickLayout.setVisibility(View.GONE);
                        if(matchJson.getString("loser_bracket").equals("optional")){
                            matchViewHolder.matchNumText.setText("Match-" + matchJson.getString("matchwisenum") + " (OPTIONAL)");
                        }
                        else{
                            matchViewHolder.matchNumText.setText("Match-" + matchJson.getString("matchwisenum"));
                        }
                        matchViewHolder.formatText.setText(matchJson.getString("overs") + " Overs");
                        final String team1Num = matchJson.getString("team1num");
                        final String team2Num = matchJson.getString("team2num");
                        team1Name = matchJson.getString("team1name");
                        team2Name = matchJson.getString("team2name");

                        String status = matchJson.getString("status");

                        // The same finished-status test decides the badge: for example a status of
                        // "Team won by D/L" shows COMPLETED on the badge and its full text in the
                        // suspend line.
                        if(status.equals("COMPLETED") || status.equals("WALKOVER") || status.contains("D/L")){

                            matchViewHolder.editClickLayout.setVisibility(View.GONE);
                            if(status.contains("D/L")) {
                                matchViewHolder.matchStatusText.setText("COMPLETED");
                            }
                            else{
                                matchViewHolder.matchStatusText.setText(status);
                            }
                            matchViewHolder.matchStatusText.setBackgroundResource(R.drawable.completed);
                        }
                        else{

                            if(!matchJson.getString("toss").equals("not_started")) {
                                matchViewHolder.editClickLayout.setVisibility(View.GONE);
                                matchViewHolder.matchStatusText.setText("LIVE");
                                matchViewHolder.matchStatusText.setBackgroundResource(R.drawable.live);
                            }
                            else if(matchJson.getString("toss").equals("not_started")) {
                                matchViewHolder.matchStatusText.setText("UPCOMING");
                                matchViewHolder.matchStatusText.setBackgroundResource(R.drawable.upcoming);
                            }
                        }

                        if(status.contains("Innings") || status.contains("D/L")){
                            matchViewHolder.suspendText.setText(status);
                            matchViewHolder.suspendText.setVisibility(View.VISIBLE);
                        }
                        else{
                            matchViewHolder.suspendText.setVisibility(View.GONE);
                        }

                        matchViewHolder.scoreWickets1Text.setVisibility(View.GONE);
                        matchViewHolder.overs1Text.setVisibility(View.GONE);
                        matchViewHolder.scoreWickets2Text.setVisibility(View.GONE);
                        matchViewHolder.overs2Text.setVisibility(View.GONE);

                        // Comparison is exact string equality, so a winner id "05" does not match
                        // team number "5" and the card falls to the no-result branch.
                        String winnerId = matchJson.getString("winnerofmatch_id");
                        if (winnerId.equals(team1Num)){
                            matchViewHolder.winner1Image.setVisibility(View.VISIBLE);
                            if(status.equals("WALKOVER")) {
                                matchViewHolder.winner2Image.setVisibility(View.VISIBLE);
                                matchViewHolder.winner2Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                                matchViewHolder.winner1Image.setImageResource(R.drawable.walkover);
                            }
                            else{
                                matchViewHolder.winner1Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                                matchViewHolder.winner2Image.setVisibility(View.GONE);
                            }
                        }
                        else if (winnerId.equals(team2Num)){
                            matchViewHolder.winner2Image.setVisibility(View.VISIBLE);
                            if(status.equals("WALKOVER")) {
                                matchViewHolder.winner1Image.setVisibility(View.VISIBLE);
                                matchViewHolder.winner1Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                                matchViewHolder.winner2Image.setImageResource(R.drawable.walkover);
                            }
                            else{
                                matchViewHolder.winner2Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                                matchViewHolder.winner1Image.setVisibility(View.GONE);
                            }
                        }
                        else {
                            // Only an exact COMPLETED status produces the no-result note; a D/L
                            // status without a matching winner keeps its own text in the suspend
                            // line.
                            if(status.equals("COMPLETED")) {
                                matchViewHolder.suspendText.setText("MATCH DECLARED AS NO RESULT");
                                matchViewHolder.suspendText.setVisibility(View.VISIBLE);
                            }
                            matchViewHolder.winner2Image.setVisibility(View.GONE);
                            matchViewHolder.winner1Image.setVisibility(View.GONE);
                        }

                        // Team numbers containing '-' are shown as "WM" followed by their trailing digits
                        if(team1Num.contains("-")) {
                            // Only up to three characters after the last dash are kept, so the
                            // label never shows what comes before the '-'.
                            if (String.valueOf(team1Num.charAt(team1Num.length() - 2)).equals("-")) {
                                matchViewHolder.team1Text.setText("WM " + team1Num.charAt(team1Num.length() - 1));
                            } else if (String.valueOf(team1Num.charAt(team1Num.length() - 3)).equals("-")) {
                                matchViewHolder.team1Text.setText("WM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                            } else {
                                matchViewHolder.team1Text.setText("WM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                            }
                            matchViewHolder.team1ColorText.setText(FormatUtil.initials(matchViewHolder.team1Text.getText().toString()));
                            matchViewHolder.team1ColorText.setVisibility(View.VISIBLE);
                        }
                        else{
                            matchViewHolder.team1Text.setText(team1Name);
                            matchViewHolder.team1ColorText.setText(FormatUtil.initials(team1Name));
                            matchViewHolder.team1ColorText.setVisibility(View.VISIBLE);
                        }

                        if(team2Num.contains("-")) {
                            if (String.valueOf(team2Num.charAt(team2Num.length() - 2)).equals("-")) {
                                matchViewHolder.team2Text.setText("WM " + team2Num.charAt(team2Num.length() - 1));
                            } else if (String.valueOf(team2Num.charAt(team2Num.length() - 3)).equals("-")) {
                                matchViewHolder.team2Text.setText("WM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                            } else {
                                matchViewHolder.team2Text.setText("WM " + team2Num.charAt(team2Num.length() - 3) +team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                            }
                            // The badge initials come from the WM label text, not from team2name,
                            // when the number contains '-'.
                            matchViewHolder.team2ColorText.setText(FormatUtil.initials(matchViewHolder.team2Text.getText().toString()));
                            matchViewHolder.team2ColorText.setVisibility(View.VISIBLE);
                        }
                        else{
                            matchViewHolder.team2Text.setText(team2Name);
                            matchViewHolder.team2ColorText.setText(FormatUtil.initials(team2Name));
                            matchViewHolder.team2ColorText.setVisibility(View.VISIBLE);
                        }

                        // day is tested against the empty string only; a missing day key throws
                        // JSONException and skips both the schedule block and the stage label.
                        if(!matchJson.getString("day").equals("")){

                            matchViewHolder.editText.setText("Edit Schedule");
                            matchViewHolder.scheduleText.setVisibility(View.GONE);
                            matchViewHolder.dateLine.setVisibility(View.VISIBLE);
                            matchViewHolder.locLine.setVisibility(View.VISIBLE);
                            matchViewHolder.timeDateLayout.setVisibility(View.VISIBLE);
                            matchViewHolder.locationLayout.setVisibility(View.VISIBLE);
                            matchViewHolder.dateText.setVisibility(View.VISIBLE);
                            matchViewHolder.locationText.setText(matchJson.getString("table_name"));
                            // The date shown is day's first ten characters, with the same length
                            // requirement as in group mode.
                            matchViewHolder.dateText.setText((matchJson.getString("day")).substring(0, 10));
                            String time = matchJson.getString("time");
                            String[] time1 = time.split("-");
                            matchViewHolder.timeText.setText(time.equals("") ? "" : FormatUtil.formatTime12(Long.parseLong(time1[0])));

                        }
                        else{
                            // The unscheduled button text here begins with a lower-case click,
                            // unlike the group-mode text.
                            matchViewHolder.editText.setText("click here to Schedule");
                            matchViewHolder.dateLine.setVisibility(View.GONE);
                            matchViewHolder.locLine.setVisibility(View.GONE);
                            matchViewHolder.timeDateLayout.setVisibility(View.GONE);
                            matchViewHolder.locationLayout.setVisibility(View.GONE);
                            matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                            matchViewHolder.scheduleText.setText("(UNSCHEDULED)");
                            matchViewHolder.dateText.setVisibility(View.GONE);
                            matchViewHolder.locationText.setText("N/A");

                        }

                        // As in group mode, the label comes from each stage's nogroup entry in the
                        // config and shows only when plan_type names that stage.
                        switch(matchJson.getString("stage")){

                            case "1": {
                                // Example: no_of_rounds "3" gives round 1 QUARTER FINALS, round 2
                                // SEMI FINALS and round 3 FINALS; with "2" the quarter-final test
                                // compares against round 0.
                                int num = Integer.parseInt(config.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("nogroup").getString("no_of_rounds"));
                                if(tournament.getString("plan_type").equals("stage_one")) {

                                    if(Integer.parseInt(matchJson.getString("round")) == num-2) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("QUARTER FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num-1) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("SEMI FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("FINALS");
                                    }
                                }
                                break;
                            }

                            case "2": {
                                int num = Integer.parseInt(config.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("nogroup").getString("no_of_rounds"));
                                if(tournament.getString("plan_type").equals("stage_two")) {

                                    if(Integer.parseInt(matchJson.getString("round")) == num-2) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("QUARTER FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num-1) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("SEMI FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("FINALS");
                                    }
                                }
                                break;
                            }

                            case "3": {
                                int num = Integer.parseInt(config.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("nogroup").getString("no_of_rounds"));
                                if(tournament.getString("plan_type").equals("stage_three")) {

                                    if(Integer.parseInt(matchJson.getString("round")) == num-2) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("QUARTER FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num-1) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("SEMI FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("FINALS");
                                    }
                                }
                                break;
                            }

                            case "4": {
                                int num = Integer.parseInt(config.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("nogroup").getString("no_of_rounds"));
                                if(tournament.getString("plan_type").equals("stage_four")) {

                                    if(Integer.parseInt(matchJson.getString("round")) == num-2) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("QUARTER FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num-1) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("SEMI FINALS");
                                    }
                                    else if(Integer.parseInt(matchJson.getString("round")) == num) {
                                        matchViewHolder.scheduleText.setVisibility(View.VISIBLE);
                                        matchViewHolder.scheduleText.setText("FINALS");
                                    }
                                }
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // In this mode only roundLayout is styled: position 0 gets the top-rounded
                // background and other positions the white one, both with a 40 px top margin;
                // groupLayout's margins are not touched.
                if (node.getPosition() == 0) {
                    layoutParams = (RelativeLayout.LayoutParams) matchViewHolder.roundLayout.getLayoutParams();
                    matchViewHolder.roundLayout.setBackgroundResource(R.drawable.left_right_top_light);
                    layoutParams.topMargin = 40;
                    matchViewHolder.roundLayout.setLayoutParams(layoutParams);
                } else {
                    layoutParams = (RelativeLayout.LayoutParams) matchViewHolder.roundLayout.getLayoutParams();
                    matchViewHolder.roundLayout.setBackgroundResource(R.drawable.rectangle_white_background);
                    layoutParams.topMargin = 40;
                    matchViewHolder.roundLayout.setLayoutParams(layoutParams);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every position reports type 0, the only type onCreateViewHolder accepts.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Looks up each child of match_adapter_item once, when the row is inflated, so binding only
     * sets properties. Each cast must match the view class in the layout, or construction throws
     * ClassCastException.
     */
    private static class MatchViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout groupRow;
        RelativeLayout roundRow;
        RelativeLayout matchRow;
        RelativeLayout roundTitleLayout;
        LinearLayout roundLayout;
        LinearLayout groupLayout;
        LinearLayout matchLayout;
        RelativeLayout locationLayout;
        LinearLayout timeDateLayout;
        TextView matchNumText;
        TextView roundTitleText;
        TextView groupTitleText;
        TextView formatText;

        ImageView winner1Image;
        ImageView winner2Image;
        TextView team1ColorText;
        TextView team2ColorText;
        TextView team1Text;
        TextView team2Text;

        TextView locationText;
        TextView dateText;
        TextView timeText;
        TextView editText;
        TextView scheduleText;
        TextView suspendText;
        TextView matchStatusText;

        TextView scoreWickets1Text;
        TextView overs1Text;
        TextView scoreWickets2Text;
        TextView overs2Text;

        LinearLayout editClickLayout;
        CircleImageView team2Image;
        CircleImageView team1Image;
        View locLine;
        View dateLine;

        MatchViewHolder(View itemView) {
            super(itemView);
            // The two divider lines are held as plain View because only their visibility changes.
            locLine = itemView.findViewById(R.id.loc_line);
            dateLine = itemView.findViewById(R.id.date_line);
            // The suspend line is shared by the Innings and D/L status text and the no-result
            // note, whichever was written last.
            suspendText = (TextView) itemView.findViewById(R.id.suspend);
            groupRow = (RelativeLayout) itemView.findViewById(R.id.group);
            roundRow = (RelativeLayout) itemView.findViewById(R.id.round);
            matchRow = (RelativeLayout) itemView.findViewById(R.id.match);
            locationLayout = (RelativeLayout) itemView.findViewById(R.id.location_layout);
            roundTitleLayout = (RelativeLayout) itemView.findViewById(R.id.round_title);
            roundLayout = (LinearLayout) itemView.findViewById(R.id.round_layout);
            groupLayout = (LinearLayout) itemView.findViewById(R.id.group_layout);
            matchLayout = (LinearLayout) itemView.findViewById(R.id.match_layout);
            timeDateLayout = (LinearLayout) itemView.findViewById(R.id.time_date);
            dateText = (TextView) itemView.findViewById(R.id.date);
            scheduleText = (TextView) itemView.findViewById(R.id.schedule);
            matchNumText = (TextView) itemView.findViewById(R.id.match_num);
            roundTitleText = (TextView) itemView.findViewById(R.id.roundtext_title);
            groupTitleText = (TextView) itemView.findViewById(R.id.grouptext_title);
            team1Text = (TextView) itemView.findViewById(R.id.t1);
            team2Text = (TextView) itemView.findViewById(R.id.t2);
            editClickLayout = (LinearLayout) itemView.findViewById(R.id.edit_click);
            team1ColorText = (TextView) itemView.findViewById(R.id.t1_color);
            team2ColorText = (TextView) itemView.findViewById(R.id.t2_color);
            winner2Image = (ImageView) itemView.findViewById(R.id.winner2);
            winner1Image = (ImageView) itemView.findViewById(R.id.winner1);
            matchStatusText = (TextView) itemView.findViewById(R.id.match_status);
            locationText = (TextView) itemView.findViewById(R.id.location);
            timeText = (TextView) itemView.findViewById(R.id.time);
            formatText = (TextView) itemView.findViewById(R.id.format);
            editText = (TextView) itemView.findViewById(R.id.edit);

            // Score and overs views are held so each match bind can hide them.
            scoreWickets1Text = (TextView) itemView.findViewById(R.id.score_wickets1);
            overs1Text = (TextView) itemView.findViewById(R.id.overs1);
            scoreWickets2Text = (TextView) itemView.findViewById(R.id.score_wickets2);
            overs2Text = (TextView) itemView.findViewById(R.id.overs2);

            // Team images are cast to the app's CircleImageView, so the layout must declare that
            // class for these ids.
            team2Image = (CircleImageView) itemView.findViewById(R.id.t2_image);
            team1Image = (CircleImageView) itemView.findViewById(R.id.t1_image);
        }
    }


}
