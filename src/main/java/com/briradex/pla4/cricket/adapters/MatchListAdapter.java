/*
 * Binds a tree of JSON nodes (groups, rounds and matches) into a RecyclerView in which every row
 * uses one layout, and opens a match card when a match row is tapped. The constructor reads the
 * current event's teams and plan from CricketRepository once. onBindViewHolder then uses node
 * depth and isOrganizerMode to choose which part of the shared layout each row shows. For match
 * rows it reads the plan's round count to label the last three rounds of a stage, and it reads
 * eventJson for plan_type. Each match row gets a listener from setMatchClickListener, which stores
 * the match in the EventManagement data manager and calls openMatchCard to start MatchCardActivity
 * and close the host, so the context has to be an EventManagement.
 */
package com.briradex.pla4.cricket.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.JsonTreeNode;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.TreeRecyclerAdapter;
import com.briradex.pla4.cricket.data.CricketRepository;
import com.briradex.pla4.cricket.data.model.EventData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from the superclass through getItem(position), each one a JsonTreeNode; this class
 * adds view creation, binding by depth and click routing for match rows.
 */
public class MatchListAdapter extends TreeRecyclerAdapter {

    private final Context context;
    private final View.OnClickListener clickListener;
    /**
     * Scratch reference reused by every bind. Each use first reads fresh params from the view it
     * is about to change, so no margin value carries over from an earlier row.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private List items2;
    /**
     * Parsed from EventData.getTeams() in the constructor; it stays null if that parse throws.
     */
    private JSONArray teamsArray;
    /**
     * Parsed from EventData.getPlan(); binding reads plan.stage_one to stage_four, then
     * nogroup.no_of_rounds from it. It stays null if this parse or the teams parse before it
     * throws.
     */
    private JSONObject planJson;
    private JSONArray groupsArray;
    /**
     * Must carry plan_type (read on each match bind) and organizer_id (read on each match click)
     * as strings, or the reading step falls into a JSONException catch.
     */
    private JSONObject eventJson;
    private JSONArray matchesArray;
    /**
     * Chooses the tree shape. Organizer mode puts groups at depth 0, rounds at odd depths and
     * matches at even depths above 0; otherwise rounds sit at depth 0 and matches at depth 1.
     */
    private boolean isOrganizerMode = false;
    /**
     * Configured with a fixed message. Because it is not cancelable, the back key does not dismiss
     * it while it is showing.
     */
    ProgressDialog progressDialog;
    /**
     * Read from the repository at construction; openMatchCard receives its event id from the data
     * manager instead of this field.
     */
    String eventId;
    FragmentManager fragmentManager;


    /**
     * Keeps the passed JSON and listener, then loads event data from the repository synchronously.
     * If any parse fails, the stack trace is printed and construction still finishes.
     */
    public MatchListAdapter(List items, JSONObject eventJson,JSONArray matchesArray, Context context, boolean isOrganizerMode, FragmentManager fragmentManager,
                            View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.isOrganizerMode = isOrganizerMode;
        this.fragmentManager =fragmentManager;
        this.eventJson = eventJson;
        this.matchesArray = matchesArray;
        this.items2 = items;


        // A repository used only inside this constructor and closed before it returns, so the
        // adapter keeps only the parsed copies.
        CricketRepository cricketRepository = new CricketRepository();

        EventData eventData = cricketRepository.getMatch();

        // The three parses run in order, so a failure on the first leaves all three fields null,
        // and a failure on the plan leaves planJson and groupsArray null. A null planJson makes
        // stage lookups in onBindViewHolder throw NullPointerException, which the JSONException
        // catches there do not handle.
        try
        {
            teamsArray = new JSONArray( eventData.getTeams());
            planJson = new JSONObject( eventData.getPlan() );
            groupsArray = new JSONArray(eventData.getTeams());
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        // Read before close() on the next line, since the repository is not touched after it is
        // closed.
        eventId = cricketRepository.getEventId();
        cricketRepository.close();

        // Built with the adapter's context, so that context must be able to host a dialog once the
        // dialog is shown.
        progressDialog =new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

    }

    /**
     * getItemViewType always returns 0, so the default branch is reached only if that method
     * starts returning other values without a matching case here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        final View v;
        switch (viewType) {
            case 0:
                // attachToRoot is false because RecyclerView attaches the row view itself;
                // inflating with the parent still applies the layout's LayoutParams.
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.match_adapter_item, parent, false);
                holder = new MatchViewHolder(v);
                break;
            default:
                throw new IllegalStateException("unknown viewType");
        }
        return holder;
    }
    /**
     * Holders are recycled, so every branch here sets the visibility of the header, round and
     * match sections explicitly, so a reused row shows none of its previous node's sections.
     * Values that one branch never touches, such as the group title on a match row, keep whatever
     * the last bind left.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MatchViewHolder instances.
        final MatchViewHolder vh = (MatchViewHolder) holder;

        // getItem comes from TreeRecyclerAdapter; node.json is the raw object whose keys the
        // branches below read.
        final JsonTreeNode node = (JsonTreeNode) getItem(position);

        // A JSONException from header names or from eventJson ends binding early, leaving the row
        // partly updated; match rows have their own inner catch.
        try {
            // Organizer mode has three depth rules. Depth 0 is checked first, so the even-depth
            // branch only sees depths 2, 4 and so on.
            if (isOrganizerMode)
            {

                // A depth-0 group row shows only the group header, with its "name".
                if(node.getDepth() == 0)
                {
                    vh.groupHeader.setVisibility(View.VISIBLE);
                    vh.groupTitleText.setText(node.json.getString("name"));
                    vh.roundHeader.setVisibility(View.GONE);
                    vh.matchContainer.setVisibility(View.GONE);

                    // Header rows use the constructor's listener. This also replaces any match
                    // listener left on a recycled holder.
                    vh.itemView.setOnClickListener(clickListener);


                }
                else if (node.getDepth() % 2 !=0)
                {
                    // Odd depths (1, 3, ...) are round rows showing the round header with its
                    // "name".
                    vh.groupHeader.setVisibility(View.GONE);
                    vh.roundHeader.setVisibility(View.VISIBLE);
                    vh.roundTitleText.setText(node.json.getString("name"));
                    vh.matchContainer.setVisibility(View.GONE);

                    vh.itemView.setOnClickListener(clickListener);
                }
                else if (node.getDepth() % 2 ==0)
                {
                    // Even depths above 0 are match rows, for example a depth-2 match under a
                    // depth-1 round.
                    vh.groupHeader.setVisibility(View.GONE);
                    vh.roundHeader.setVisibility(View.GONE);
                    vh.matchContainer.setVisibility(View.VISIBLE);



                    try {
                        // Same object as node.json; the catch below passes node.json so the
                        // listener still gets this match.
                        JSONObject match = node.json;

                        // The edit area is hidden on every path through match binding, in both
                        // modes.
                        vh.editClickLayout.setVisibility(View.GONE);

                        // Only the exact value "optional" adds the suffix. For example,
                        // matchwisenum "7" gives "Match-7 (OPTIONAL)", and any other loser_bracket
                        // value gives "Match-7".
                        if(match.getString("loser_bracket").equals("optional"))
                            vh.matchNumText.setText("Match-" + match.getString("matchwisenum")+" (OPTIONAL)");

                        else vh.matchNumText.setText("Match-" + match.getString("matchwisenum"));
                        // "overs" is shown as text, so "20" becomes "20 Overs" and is never
                        // parsed.
                        vh.formatText.setText(match.getString("overs")+" Overs");

                        // The team numbers are compared with winnerofmatch_id below and also drive
                        // the "WM" labels when they contain a dash.
                        String team1num = match.getString("team1num");
                        String team2num = match.getString("team2num");
                        String team1name = match.getString("team1name");
                        String team2name = match.getString("team2name");

                        // Status drives three outputs: the badge text and drawable, the suspend
                        // line, and whether a no-winner COMPLETED match is labelled as no result.
                        String status = match.getString("status");
                        // A status that is not COMPLETED, not WALKOVER and contains no "D/L"
                        // counts as not finished. Then the toss value alone picks the badge:
                        // "not_started" gives UPCOMING, and any other value gives LIVE.
                        if (!status.equals("COMPLETED") && !status.equals("WALKOVER") && !status.contains("D/L")) {

                            if (!match.getString("toss").equals("not_started")) {
                                vh.editClickLayout.setVisibility(View.GONE);
                                vh.statusText.setText("LIVE");
                                vh.statusText.setBackgroundResource(R.drawable.live);
                            }else if(match.getString("toss").equals("not_started")){
                                vh.statusText.setText("UPCOMING");
                                vh.statusText.setBackgroundResource(R.drawable.upcoming);
                            }
                        } else {
                            // Finished matches use the completed drawable. A status containing
                            // "D/L" is shown as COMPLETED, and COMPLETED or WALKOVER is shown as
                            // it is.
                            vh.editClickLayout.setVisibility(View.GONE);
                            if(status.contains("D/L"))
                                vh.statusText.setText("COMPLETED");
                            else vh.statusText.setText( status);

                            vh.statusText.setBackgroundResource(R.drawable.completed);
                        }

                        // A status containing "Innings" or "D/L" is also printed in full on the
                        // suspend line. Any other status hides that line here, though the
                        // no-result case below can show it again.
                        if(status.contains("Innings") || status.contains("D/L")){
                            vh.suspendText.setText(status);
                            vh.suspendText.setVisibility(View.VISIBLE);
                        }else
                            vh.suspendText.setVisibility(View.GONE);

                        // Score and overs views are hidden on every match row; nothing in this
                        // adapter fills them.
                        vh.score1Text.setVisibility(View.GONE);
                        vh.overs1Text.setVisibility(View.GONE);
                        vh.score2Text.setVisibility(View.GONE);
                        vh.overs2Text.setVisibility(View.GONE);


                        // The winner is found by string equality of winnerofmatch_id with team1num
                        // or team2num, so a value matching neither, such as an empty string, falls
                        // to the no-winner branch.
                        if (match.getString("winnerofmatch_id").equals(team1num)) {
                            vh.winner1Image.setVisibility(View.VISIBLE);

                            // In a walkover both images show: the winner gets the walkover icon
                            // and the other side the loser cup. In a normal win only the winner's
                            // cup shows.
                            if (status.equals("WALKOVER")) {
                                vh.winner2Image.setVisibility(View.VISIBLE);
                                vh.winner2Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                                vh.winner1Image.setImageResource(R.drawable.walkover);
                            } else {
                                vh.winner1Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                                vh.winner2Image.setVisibility(View.GONE);
                            }
                        } else if (match.getString("winnerofmatch_id").equals(team2num)) {
                            // Mirror of the team-1 case with the two images swapped.
                            vh.winner2Image.setVisibility(View.VISIBLE);
                            if (status.equals("WALKOVER")) {
                                vh.winner1Image.setVisibility(View.VISIBLE);
                                vh.winner1Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                                vh.winner2Image.setImageResource(R.drawable.walkover);
                            } else {
                                vh.winner2Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                                vh.winner1Image.setVisibility(View.GONE);
                            }
                        } else{

                            // Only exactly "COMPLETED" with no matching winner is labelled as no
                            // result. This overwrites the suspend line set above.
                            if(status.equals("COMPLETED"))
                            {
                                vh.suspendText.setText("MATCH DECLARED AS NO RESULT");
                                vh.suspendText.setVisibility(View.VISIBLE);
                            }

                            vh.winner2Image.setVisibility(View.GONE);
                            vh.winner1Image.setVisibility(View.GONE);
                        }


                        // A team number with a dash becomes a "WM" label made of at most the last
                        // three characters after the dash: "2-5" gives "WM 5", "1-12" gives "WM
                        // 12", and "1-123" gives "WM 123". The third branch does not look for the
                        // dash, so "1-1234" gives "WM 234". A string too short for the charAt
                        // index, such as "5-", throws StringIndexOutOfBoundsException, which no
                        // catch here handles.
                        if (team1num.contains("-")) {
                            if(String.valueOf(team1num.charAt(team1num.length() - 2)).equals("-"))
                                vh.team1Text.setText("WM "+team1num.charAt(team1num.length() - 1));
                            else if(String.valueOf(team1num.charAt(team1num.length() - 3)).equals("-"))
                                vh.team1Text.setText("WM "+team1num.charAt(team1num.length() - 2)+team1num.charAt(team1num.length() - 1));
                            else vh.team1Text.setText("WM "+team1num.charAt(team1num.length() - 3)+team1num.charAt(team1num.length() - 2)+team1num.charAt(team1num.length() - 1));

                            // The coloured badge is built by FormatUtil.initials from the derived
                            // "WM" label, not from the team name.
                            vh.team1ColorText.setText(FormatUtil.initials(vh.team1Text.getText().toString()));
                            vh.team1ColorText.setVisibility(View.VISIBLE);
                        }  else {
                            // Without a dash the plain team name is shown, and its initials fill
                            // the badge.
                            vh.team1Text.setText(team1name);
                            vh.team1ColorText.setText(FormatUtil.initials(team1name));
                            vh.team1ColorText.setVisibility(View.VISIBLE);
                        }

                        // Same derivation as for team 1, applied to team2num.
                        if (team2num.contains("-")) {


                            if(String.valueOf(team2num.charAt(team2num.length() - 2)).equals("-"))
                                vh.team2Text.setText("WM "+team2num.charAt(team2num.length() - 1));
                            else if(String.valueOf(team2num.charAt(team2num.length() - 3)).equals("-"))
                                vh.team2Text.setText("WM "+team2num.charAt(team2num.length() - 2)+team2num.charAt(team2num.length() - 1));
                            else vh.team2Text.setText("WM "+team2num.charAt(team2num.length() - 3)+team2num.charAt(team2num.length() - 2)+team2num.charAt(team2num.length() - 1));

                            vh.team2ColorText.setText(FormatUtil.initials(vh.team2Text.getText().toString()));
                            vh.team2ColorText.setVisibility(View.VISIBLE);


                        }  else {
                            vh.team2Text.setText(team2name);
                            vh.team2ColorText.setText(FormatUtil.initials(team2name));
                            vh.team2ColorText.setVisibility(View.VISIBLE);
                        }

                        // A non-empty "day" counts as scheduled; an empty string takes the
                        // unscheduled branch.
                        if(!match.getString("day").equals(""))
                        {
                            vh.editText.setText("Edit Schedule");
                            vh.scheduleText.setVisibility(View.GONE);
                            vh.dateLine.setVisibility(View.VISIBLE);
                            vh.dateText.setVisibility(View.VISIBLE);
                            vh.locationLine.setVisibility(View.VISIBLE);
                            vh.timeDateLayout.setVisibility(View.VISIBLE);
                            vh.locationLayout.setVisibility(View.VISIBLE);
                            // Organizer rows show the "location" key, while the viewer branch
                            // shows "table_name".
                            vh.locationText.setText(match.getString("location"));

                            // substring(0, 10) needs "day" to be at least 10 characters long; a
                            // shorter value throws StringIndexOutOfBoundsException.
                            String dateString = match.getString("day");
                            // The label keeps the first 10 characters ("EEE MMM dd"), a space,
                            // then the last 4 (the year).
                            String dat = dateString.substring(0,10);
                            String year = dateString.substring(dateString.length() - 4, dateString.length());

                            vh.dateText.setText(dat+" "+year);
                            // "time" is split on "-". Only the part before the first dash is used,
                            // so "600-900" passes 600 to FormatUtil.formatTime12.
                            String timeString = match.getString("time");
                            String[] timeParts = timeString.split("-");

                            // A non-numeric first part throws NumberFormatException, which the
                            // JSONException catch does not handle.
                            vh.timeText.setText(FormatUtil.formatTime12(Long.parseLong(timeParts[0])));
                        }else{
                            // Unscheduled rows hide the date and location views and show
                            // "(UNSCHEDULED)". The stage labels below can still overwrite that
                            // text.
                            vh.editText.setText("click here to Schedule");
                            vh.dateLine.setVisibility(View.GONE);
                            vh.locationLine.setVisibility(View.GONE);
                            vh.timeDateLayout.setVisibility(View.GONE);
                            vh.locationLayout.setVisibility(View.GONE);


                            vh.scheduleText.setVisibility(View.VISIBLE);
                            vh.scheduleText.setText("(UNSCHEDULED)");
                            vh.dateText.setVisibility(View.GONE);
                            vh.locationText.setText("N/A");
                        }


                        // Stages "1" to "4" map to plan keys stage_one to stage_four. Any other
                        // stage value leaves the schedule text as set above.
                        switch (match.getString("stage"))
                        {
                            case "1":
                                // no_of_rounds is read before plan_type is checked, so a plan
                                // missing this path throws JSONException even when no label would
                                // be shown.
                                int numberOfRoundsfirst = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("nogroup").getString("no_of_rounds"));

                                // Round labels are shown only when the event's plan_type names
                                // this same stage.
                                if (eventJson.getString("plan_type").equals("stage_one")) {

                                    // The last three rounds are labelled. With no_of_rounds 5,
                                    // round 3 is QUARTER FINALS, round 4 is SEMI FINALS and round
                                    // 5 is FINALS, while rounds 1 and 2 keep their schedule text.
                                    // These labels overwrite both "(UNSCHEDULED)" and the hidden
                                    // state set for scheduled matches.
                                    if (Integer.parseInt(match.getString("round")) == numberOfRoundsfirst - 2) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("QUARTER FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsfirst - 1) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("SEMI FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsfirst) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("FINALS");
                                    }
                                }
                                break;

                            case "2":

                                // Same rule as stage 1, using the stage_two plan entry and
                                // plan_type.
                                int numberOfRounds = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("nogroup").getString("no_of_rounds"));

                                if (eventJson.getString("plan_type").equals("stage_two")) {

                                    if (Integer.parseInt(match.getString("round")) == numberOfRounds - 2) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("QUARTER FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRounds - 1) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("SEMI FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRounds) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("FINALS");
                                    }
                                }
                                break;

                            case "3":

                                // Same rule, using the stage_three plan entry and plan_type.
                                int numberOfRoundsthird = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("nogroup").getString("no_of_rounds"));

                                if (eventJson.getString("plan_type").equals("stage_three")) {

                                    if (Integer.parseInt(match.getString("round")) == numberOfRoundsthird - 2) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("QUARTER FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsthird - 1) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("SEMI FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsthird) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("FINALS");
                                    }
                                }
                                break;

                            case "4":

                                // Same rule, using the stage_four plan entry and plan_type.
                                int numberOfRoundsfour = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("nogroup").getString("no_of_rounds"));

                                if (eventJson.getString("plan_type").equals("stage_four")) {

                                    if (Integer.parseInt(match.getString("round")) == numberOfRoundsfour - 2) {

                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("QUARTER FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsfour - 1) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("SEMI FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsfour) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("FINALS");
                                    }
                                }
                                break;

                        }

                        // This is set last. If any JSONException occurs earlier in this block, the
                        // catch below sets it for this row's match instead.
                        setMatchClickListener(match, vh.itemView);
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        // The match listener is set even when binding fails part way, so a
                        // malformed row can still open its match card.
                        setMatchClickListener(node.json, vh.itemView);
                    }


                }

                // Background and top margin depend on node.getPosition() and depth. Even-depth
                // match rows at position 0 are not restyled, so a recycled holder keeps its
                // earlier styling there.
                if (node.getPosition() == 0) {

                    // Group rows at position 0 get the top-rounded background and a 40-pixel top
                    // margin, since LayoutParams margins are in pixels.
                    if (node.getDepth() == 0) {


                        layoutParams = (RelativeLayout.LayoutParams) vh.groupLayout.getLayoutParams();
                        vh.groupLayout.setBackgroundResource(R.drawable.left_right_top_light);
                        layoutParams.topMargin = 40;
                        vh.groupLayout.setLayoutParams(layoutParams);
                    } else if (node.getDepth() % 2 != 0) {

                        // Round rows at position 0 get the side-lines background and have both
                        // vertical margins set to 0.
                        layoutParams = (RelativeLayout.LayoutParams) vh.roundLayout.getLayoutParams();
                        vh.roundLayout.setBackgroundResource(R.drawable.right_left_line);
                        layoutParams.topMargin = 0;
                        layoutParams.bottomMargin = 0;
                        vh.roundLayout.setLayoutParams(layoutParams);
                    }
                } else {

                    // Every other position resets the round background to side lines, the group
                    // background to plain white, and the group top margin to 40 pixels.
                    vh.roundLayout.setBackgroundResource(R.drawable.right_left_line);
                    vh.groupLayout.setBackgroundResource(R.drawable.rectangle_white_background);
                    layoutParams = (RelativeLayout.LayoutParams) vh.groupLayout.getLayoutParams();
                    layoutParams.topMargin = 40;
                    vh.groupLayout.setLayoutParams(layoutParams);
                }
            }
            else {
                // Viewer mode has no group level: depth 0 is a round header with its "name".
                if(node.getDepth() == 0)
                {

                    vh.groupHeader.setVisibility(View.GONE);
                    vh.roundHeader.setVisibility(View.VISIBLE);
                    vh.roundTitleText.setText(node.json.getString("name"));
                    vh.matchContainer.setVisibility(View.GONE);

                    // Round headers use the constructor's listener, which also replaces a match
                    // listener left on a recycled holder.
                    vh.itemView.setOnClickListener(clickListener);
                }

                else if (node.getDepth() == 1)
                {
                    // Depth 1 is a match row. Depths above 1 match neither branch, so they only
                    // receive the layout styling below.
                    vh.groupHeader.setVisibility(View.GONE);
                    vh.roundHeader.setVisibility(View.GONE);
                    vh.matchContainer.setVisibility(View.VISIBLE);



                    try {
                        // Binding below matches the organizer match block key for key, except that
                        // location text comes from "table_name".
                        JSONObject match = node.json;

                        vh.editClickLayout.setVisibility(View.GONE);

                        if(match.getString("loser_bracket").equals("optional"))
                            vh.matchNumText.setText("Match-" + match.getString("matchwisenum")+" (OPTIONAL)");

                        else vh.matchNumText.setText("Match-" + match.getString("matchwisenum"));
                        vh.formatText.setText(match.getString("overs")+" Overs");

                        String team1num = match.getString("team1num");
                        String team2num = match.getString("team2num");
                        String team1name = match.getString("team1name");
                        String team2name = match.getString("team2name");

                        String status = match.getString("status");
                        // Same badge rule as in organizer mode: a non-finished status shows
                        // UPCOMING when the toss is "not_started" and LIVE for any other toss
                        // value.
                        if (!status.equals("COMPLETED") && !status.equals("WALKOVER") && !status.contains("D/L")) {

                            if (!match.getString("toss").equals("not_started")) {
                                vh.editClickLayout.setVisibility(View.GONE);
                                vh.statusText.setText("LIVE");
                                vh.statusText.setBackgroundResource(R.drawable.live);
                            }else if(match.getString("toss").equals("not_started")){
                                vh.statusText.setText("UPCOMING");
                                vh.statusText.setBackgroundResource(R.drawable.upcoming);
                            }
                        } else {
                            vh.editClickLayout.setVisibility(View.GONE);
                            if(status.contains("D/L"))
                                vh.statusText.setText("COMPLETED");
                            else vh.statusText.setText( status);

                            vh.statusText.setBackgroundResource(R.drawable.completed);
                        }

                        if(status.contains("Innings") || status.contains("D/L")){
                            vh.suspendText.setText(status);
                            vh.suspendText.setVisibility(View.VISIBLE);
                        }else
                            vh.suspendText.setVisibility(View.GONE);

                        vh.score1Text.setVisibility(View.GONE);
                        vh.overs1Text.setVisibility(View.GONE);
                        vh.score2Text.setVisibility(View.GONE);
                        vh.overs2Text.setVisibility(View.GONE);


                        // Same winner and walkover image rule as in organizer mode.
                        if (match.getString("winnerofmatch_id").equals(team1num)) {
                            vh.winner1Image.setVisibility(View.VISIBLE);

                            if (status.equals("WALKOVER")) {
                                vh.winner2Image.setVisibility(View.VISIBLE);
                                vh.winner2Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                                vh.winner1Image.setImageResource(R.drawable.walkover);
                            } else {
                                vh.winner1Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                                vh.winner2Image.setVisibility(View.GONE);
                            }
                        } else if (match.getString("winnerofmatch_id").equals(team2num)) {
                            vh.winner2Image.setVisibility(View.VISIBLE);
                            if (status.equals("WALKOVER")) {
                                vh.winner1Image.setVisibility(View.VISIBLE);
                                vh.winner1Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                                vh.winner2Image.setImageResource(R.drawable.walkover);
                            } else {
                                vh.winner2Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                                vh.winner1Image.setVisibility(View.GONE);
                            }
                        } else{

                            if(status.equals("COMPLETED"))
                            {
                                vh.suspendText.setText("MATCH DECLARED AS NO RESULT");
                                vh.suspendText.setVisibility(View.VISIBLE);
                            }

                            vh.winner2Image.setVisibility(View.GONE);
                            vh.winner1Image.setVisibility(View.GONE);
                        }


                        // Same "WM" label derivation as above, with the same short-string limit on
                        // charAt.
                        if (team1num.contains("-")) {
                            if(String.valueOf(team1num.charAt(team1num.length() - 2)).equals("-"))
                                vh.team1Text.setText("WM "+team1num.charAt(team1num.length() - 1));
                            else if(String.valueOf(team1num.charAt(team1num.length() - 3)).equals("-"))
                                vh.team1Text.setText("WM "+team1num.charAt(team1num.length() - 2)+team1num.charAt(team1num.length() - 1));
                            else vh.team1Text.setText("WM "+team1num.charAt(team1num.length() - 3)+team1num.charAt(team1num.length() - 2)+team1num.charAt(team1num.length() - 1));

                            vh.team1ColorText.setText(FormatUtil.initials(vh.team1Text.getText().toString()));
                            vh.team1ColorText.setVisibility(View.VISIBLE);
                        }  else {
                            vh.team1Text.setText(team1name);
                            vh.team1ColorText.setText(FormatUtil.initials(team1name));
                            vh.team1ColorText.setVisibility(View.VISIBLE);
                        }

                        if (team2num.contains("-")) {

                            if(String.valueOf(team2num.charAt(team2num.length() - 2)).equals("-"))
                                vh.team2Text.setText("WM "+team2num.charAt(team2num.length() - 1));
                            else if(String.valueOf(team2num.charAt(team2num.length() - 3)).equals("-"))
                                vh.team2Text.setText("WM "+team2num.charAt(team2num.length() - 2)+team2num.charAt(team2num.length() - 1));
                            else vh.team2Text.setText("WM "+team2num.charAt(team2num.length() - 3)+team2num.charAt(team2num.length() - 2)+team2num.charAt(team2num.length() - 1));

                            vh.team2ColorText.setText(FormatUtil.initials(vh.team2Text.getText().toString()));
                            vh.team2ColorText.setVisibility(View.VISIBLE);

                                              }  else {
                            vh.team2Text.setText(team2name);
                            vh.team2ColorText.setText(FormatUtil.initials(team2name));
                            vh.team2ColorText.setVisibility(View.VISIBLE);
                        }



                        // A non-empty "day" shows the schedule, and an empty one shows
                        // "(UNSCHEDULED)".
                        if(!match.getString("day").equals(""))
                        {
                            vh.editText.setText("Edit Schedule");
                            vh.scheduleText.setVisibility(View.GONE);
                            vh.dateLine.setVisibility(View.VISIBLE);
                            vh.dateText.setVisibility(View.VISIBLE);
                            vh.locationLine.setVisibility(View.VISIBLE);
                            vh.timeDateLayout.setVisibility(View.VISIBLE);
                            vh.locationLayout.setVisibility(View.VISIBLE);
                            // Viewer rows show "table_name" where organizer rows show "location".
                            vh.locationText.setText(match.getString("table_name"));


                            String dateString = match.getString("day");
                            // Needs at least 10 characters, as in organizer mode.
                            String dat = dateString.substring(0,10);
                            // The last four characters of "day" are the year.
                            String year = dateString.substring(dateString.length() - 4, dateString.length());

                            vh.dateText.setText(dat+" "+year);

                            String timeString = match.getString("time");
                            // Only the part before the first "-" is parsed and passed to
                            // FormatUtil.formatTime12.
                            String[] timeParts = timeString.split("-");

                            vh.timeText.setText(FormatUtil.formatTime12(Long.parseLong(timeParts[0])));
                        }else{

                            vh.editText.setText("click here to Schedule");
                            vh.dateLine.setVisibility(View.GONE);
                            vh.locationLine.setVisibility(View.GONE);
                            vh.timeDateLayout.setVisibility(View.GONE);
                            vh.locationLayout.setVisibility(View.GONE);


                            vh.scheduleText.setVisibility(View.VISIBLE);
                            vh.scheduleText.setText("(UNSCHEDULED)");
                            vh.dateText.setVisibility(View.GONE);
                            vh.locationText.setText("N/A");
                        }


                        // Same stage-to-plan lookup and last-three-rounds labelling as in
                        // organizer mode.
                        switch (match.getString("stage"))
                        {
                            case "1":
                                int numberOfRoundsfirst = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("nogroup").getString("no_of_rounds"));

                                if (eventJson.getString("plan_type").equals("stage_one")) {

                                    if (Integer.parseInt(match.getString("round")) == numberOfRoundsfirst - 2) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("QUARTER FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsfirst - 1) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("SEMI FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsfirst) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("FINALS");
                                    }
                                }
                                break;

                            case "2":

                                int numberOfRounds = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("nogroup").getString("no_of_rounds"));

                                if (eventJson.getString("plan_type").equals("stage_two")) {

                                    if (Integer.parseInt(match.getString("round")) == numberOfRounds - 2) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("QUARTER FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRounds - 1) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("SEMI FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRounds) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("FINALS");
                                    }
                                }
                                break;

                            case "3":

                                int numberOfRoundsthird = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("nogroup").getString("no_of_rounds"));

                                if (eventJson.getString("plan_type").equals("stage_three")) {

                                    if (Integer.parseInt(match.getString("round")) == numberOfRoundsthird - 2) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("QUARTER FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsthird - 1) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("SEMI FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsthird) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("FINALS");
                                    }
                                }
                                break;

                            case "4":

                                int numberOfRoundsfour = Integer.parseInt(planJson.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("nogroup").getString("no_of_rounds"));

                                if (eventJson.getString("plan_type").equals("stage_four")) {

                                    if (Integer.parseInt(match.getString("round")) == numberOfRoundsfour - 2) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("QUARTER FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsfour - 1) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("SEMI FINALS");
                                    } else if (Integer.parseInt(match.getString("round")) == numberOfRoundsfour) {
                                        vh.scheduleText.setVisibility(View.VISIBLE);
                                        vh.scheduleText.setText("FINALS");
                                    }
                                }
                                break;

                        }

                        // Set last, so it runs only when the whole block succeeds; the catch
                        // covers the failure path.
                        setMatchClickListener(match, vh.itemView);
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        // Keeps the row tappable after a partial bind.
                        setMatchClickListener(node.json, vh.itemView);
                    }





                }


                // Viewer mode styles the round layout by position only: position 0 gets the
                // top-rounded background, and every other position gets plain white. Both get a
                // 40-pixel top margin.
                if (node.getPosition() == 0) {

                    layoutParams = (RelativeLayout.LayoutParams) vh.roundLayout.getLayoutParams();
                    vh.roundLayout.setBackgroundResource(R.drawable.left_right_top_light);
                    layoutParams.topMargin = 40;
                    vh.roundLayout.setLayoutParams(layoutParams);

                } else {

                    layoutParams = (RelativeLayout.LayoutParams) vh.roundLayout.getLayoutParams();
                    vh.roundLayout.setBackgroundResource(R.drawable.rectangle_white_background);
                    layoutParams.topMargin = 40;
                    vh.roundLayout.setLayoutParams(layoutParams);


                }

            }
        } catch (final JSONException e) {
            // Reached when a header's "name" is missing; the row keeps the visibility already set
            // in this call.
            e.printStackTrace();
        }
    }



    /**
     * The listener captures this row's match object. On click, it is stored as the selected match
     * in the data manager (saveMatchJson) before the card opens. context must be an EventManagement,
     * or the click throws ClassCastException.
     */
    private void setMatchClickListener(final JSONObject match, View view) {
        // Replaces any listener the recycled view had, including the constructor's header
        // listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((EventManagement)context).getDataManager().saveMatchJson(match);
                // The event id, origin and event mode all come from the host's data manager at
                // click time rather than from this adapter's fields.
                openMatchCard(match,((EventManagement)context).getDataManager().getEventId(),((EventManagement)context).getDataManager().getFromWhere(),((EventManagement)context).getDataManager().getEventMode());
            }
        });
    }

    /**
     * Always sends event_id and the match JSON as a string. The scorer check then picks the
     * extras, and every route closes the host after starting the card. A JSONException while
     * reading scorer_id or organizer_id starts nothing.
     */
    private void openMatchCard(JSONObject object,String eventId,String fromWhere,String where) {
        try {

            Intent i = new Intent(context, MatchCardActivity.class);
            i.putExtra("event_id", eventId);
            // The match travels as its toString() text, so the card receives a copy and has to
            // parse it again.
            i.putExtra("match", object.toString()); // match json object
            // An empty scorer_id, or one equal to the event's organizer_id, routes to "matchlist"
            // with the caller's where value.
            if (object.getString("scorer_id").equals("") || object.getString("scorer_id").equals(eventJson.getString("organizer_id"))) {
                i.putExtra("fromwhere", fromWhere);
                i.putExtra("wheretogo", "matchlist");
                i.putExtra("where", where);

                // closeActivity is called after startActivity on every route.
                context.startActivity(i);
                ((EventManagement)context).closeActivity();



            } else if (((EventManagement)context).organizerId.equals(eventJson.getString("organizer_id")))
            {
                // When another user is the scorer but the host's organizerId equals the event's
                // organizer_id, the card gets "orgmatchlist" and where is fixed to "join".
                i.putExtra("fromwhere", fromWhere);
                i.putExtra("wheretogo", "orgmatchlist");
                i.putExtra("where", "join");

                context.startActivity(i);
                ((EventManagement)context).closeActivity();


            }else
            {
                // Any other viewer gets the same extras as the first route.
                i.putExtra("fromwhere", fromWhere);
                i.putExtra("wheretogo", "matchlist");
                i.putExtra("where", where);

                context.startActivity(i);
                ((EventManagement)context).closeActivity();

            }



        } catch (final JSONException e) {
            // The JSONException is printed and the card is not opened, so the tap does nothing
            // visible.
            e.printStackTrace();
        }
    }
    /**
     * Every row uses the same layout, and the kind of node is handled by visibility in
     * onBindViewHolder. A new type needs its own case in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {

        return 0;
    }


    /**
     * Caches every view of match_adapter_item once per inflated row, so binding does not search
     * the view tree again. Every row type uses this one holder.
     */
    private static class MatchViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout groupHeader;
        RelativeLayout roundHeader;
        RelativeLayout matchContainer;
        RelativeLayout roundTitleLayout;
        LinearLayout roundLayout;
        LinearLayout groupLayout;
        LinearLayout matchLayout;
        RelativeLayout locationLayout;
        LinearLayout timeDateLayout;

        TextView score1Text;
        TextView overs1Text;
        TextView score2Text;
        TextView overs2Text;


        TextView timeText;
        TextView dateText;
        TextView locationText;

        TextView matchNumText;
        TextView statusText;
        TextView groupTitleText;
        TextView scheduleText;
        TextView suspendText;
        TextView formatText;

        TextView roundTitleText;

        CircleImageView team1Image;
        CircleImageView team2Image;
        ImageView winner1Image;
        ImageView winner2Image;
        TextView team1Text;
        TextView team2Text;
        TextView team1ColorText;
        TextView team2ColorText;
        TextView editText;


        View locationLine,dateLine;
        LinearLayout editClickLayout;

        /**
         * Each id must exist in match_adapter_item. A missing one leaves its field null, and
         * binding throws NullPointerException when it uses that field.
         */
        MatchViewHolder(View itemView) {
            super(itemView);
            locationLine =itemView.findViewById(R.id.loc_line);
            dateLine =itemView.findViewById(R.id.date_line);
            suspendText =(TextView)itemView.findViewById(R.id.suspend);
            groupHeader = itemView.findViewById(R.id.group);
            roundHeader = itemView.findViewById(R.id.round);
            matchContainer = itemView.findViewById(R.id.match);
            locationLayout =itemView.findViewById(R.id.location_layout);

            roundTitleLayout =itemView.findViewById(R.id.round_title);
            roundLayout = itemView.findViewById(R.id.round_layout);
            groupLayout = itemView.findViewById(R.id.group_layout);
            matchLayout = itemView.findViewById(R.id.match_layout);
            timeDateLayout =itemView.findViewById(R.id.time_date);
            dateText =itemView.findViewById(R.id.date);
            scheduleText =itemView.findViewById(R.id.schedule);


            matchNumText =itemView.findViewById(R.id.match_num);
            roundTitleText =itemView.findViewById(R.id.roundtext_title);
            groupTitleText =itemView.findViewById(R.id.grouptext_title);

            team1Text =itemView.findViewById(R.id.t1);
            team2Text =itemView.findViewById(R.id.t2);
            editClickLayout=itemView.findViewById(R.id.edit_click);
            team1ColorText =itemView.findViewById(R.id.t1_color);
            team2ColorText =itemView.findViewById(R.id.t2_color);
            winner2Image =itemView.findViewById(R.id.winner2);
            winner1Image =itemView.findViewById(R.id.winner1);
            statusText =itemView.findViewById(R.id.match_status);
            locationText =itemView.findViewById(R.id.location);
            timeText =itemView.findViewById(R.id.time);

            formatText=itemView.findViewById(R.id.format);
            editText =itemView.findViewById(R.id.edit);

            score1Text =itemView.findViewById(R.id.score_wickets1);
            overs1Text=itemView.findViewById(R.id.overs1);
            score2Text =itemView.findViewById(R.id.score_wickets2);
            overs2Text=itemView.findViewById(R.id.overs2);

            team2Image =itemView.findViewById(R.id.t2_image);
            team1Image =itemView.findViewById(R.id.t1_image);

        }
    }
}
