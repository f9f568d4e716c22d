/*
 * Builds the event home screen: two horizontal card carousels, one for all matches and one for the
 * user's matches, plus a menu of tiles for brackets, standings, matches, my matches, awards and
 * organiser. onCreateView reads the event and summary JSON from the data manager once and caches
 * the summary's key count and its matches_count in fields. The menu listener and the loadMatches
 * callbacks test those fields later. Some taps replace R.id.manage_container at once, while others
 * first fetch fresh data, store it in the data manager, and only then swap in the next fragment.
 * Tapping a card passes that match's JSON to MatchCardActivity and closes the host activity.
 */
package com.briradex.pla4.cricket.ManageEvent.additionalmatches;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.ManageEvent.organizer.OrgMatchListFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.ManageAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.bracket.tournament.PlanMapFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.BestOfCaseMatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.MatchListTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.StageOneMatchListFragment;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.CumulativeStageFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every screen this fragment opens replaces R.id.manage_container in the host layout. The data
 * manager, connection tracker, progress dialog, toasts and error messages all come from
 * BaseFragment.
 */
public class EventHomeFragment extends BaseFragment {

    /**
     * summaryKeyCount is the number of top-level keys in the summary, not a match count.
     * matchesCount is the parsed matches_count and gates every navigation in loadMatches.
     * matchesCount stays 0 unless matches_count parses.
     */
    int summaryKeyCount, matchesCount = 0;
    /**
     * event is read again on later taps (plan_type, organizer_id), so it must be assigned before
     * any tile or card is clicked. eventExtras is only fetched.
     */
    JSONObject event, eventExtras, summary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_joinee, container, false);

        // All the setup below shares one try block. A missing key stops it at that step and the
        // exception is only logged. The inflated view is still returned, and views after that step
        // keep no text or listeners.
        try
        {
            event = getDataManager().getEvent();
            eventExtras = getDataManager().getEventExtras();
            summary = getDataManager().getEventSummary();
            // JSONObject.length() counts keys. The menu treats 0 keys as "not planned" for
            // brackets, and more than 10 keys as enough to open awards and organiser without a
            // refresh.
            summaryKeyCount = summary.length();

            TextView allMatchesCount = (TextView) rootView.findViewById(R.id.allmatches_count);

            // Going through toString lets matches_count arrive as a number or as a string, for
            // example 12 or "12" both give 12. Text that is not a plain integer throws
            // NumberFormatException, which the JSONException catch below does not handle.
            matchesCount = Integer.parseInt(summary.get("matches_count").toString());
            allMatchesCount.setText("All Matches (" + summary.get("matches_count") + ")");

            TextView myMatchesCount = (TextView) rootView.findViewById(R.id.my_match_count);
            myMatchesCount.setText("My Matches (" + summary.get("mymatches_count") + ")");


            // The comparison is on text, so only exactly "0" hides the row. The my-matches adapter
            // is still built from the mymatches array below.
            if(summary.get("mymatches_count").toString().equals("0"))
            {
                View layoutMyMatchList = rootView.findViewById(R.id.my_match_list_layout);
                layoutMyMatchList.setVisibility(View.GONE);
            }


            // All matches recycler view
            RecyclerView matchList = (RecyclerView) rootView.findViewById(R.id.match_list);

            matchList.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false);
            matchList.setLayoutManager(layoutManager);
            // With a horizontal LinearLayoutManager, PagerSnapHelper makes each fling settle on a
            // single card. Together with the card width set in the adapter, this gives a
            // one-card-per-page carousel.
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(matchList);

            // getJSONArray throws if matches is absent. That also skips the my-matches list and
            // every tile listener set below.
            MatchesAdapter mAdapter = new MatchesAdapter(summary.getJSONArray("matches"));
            matchList.setAdapter(mAdapter);


            // My matches recycler view
            RecyclerView myMatchList = (RecyclerView) rootView.findViewById(R.id.playing_match_list);

            myMatchList.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false);
            myMatchList.setLayoutManager(layoutManager1);
            PagerSnapHelper snapHelper1 = new PagerSnapHelper();
            snapHelper1.attachToRecyclerView(myMatchList);

            // The same carousel setup, bound to the summary's mymatches array. Its cards open
            // through openMatchDetail instead of openMatchScorecard.
            MyMatchesAdapter mAdapter1 = new MyMatchesAdapter(summary.getJSONArray("mymatches"));
            myMatchList.setAdapter(mAdapter1);


            RelativeLayout matches = (RelativeLayout) rootView.findViewById(R.id.matches);
            RelativeLayout myMatches = (RelativeLayout) rootView.findViewById(R.id.my_matches);

            // All tiles share menuClickListener, which branches on the clicked view's id.
            matches.setOnClickListener(menuClickListener);
            myMatches.setOnClickListener(menuClickListener);

            RelativeLayout brackets = (RelativeLayout) rootView.findViewById(R.id.brackets);

            // For bestofcase_stage plans the brackets tile is hidden. It still gets the listener
            // on the next line.
            if(event.get("plan_type").toString().equals("bestofcase_stage"))
                brackets.setVisibility(View.GONE);

            brackets.setOnClickListener(menuClickListener);
            RelativeLayout stats = (RelativeLayout) rootView.findViewById(R.id.ranking);
            stats.setOnClickListener(menuClickListener);
            RelativeLayout awards = (RelativeLayout) rootView.findViewById(R.id.awards);
            awards.setOnClickListener(menuClickListener);
            RelativeLayout organizer = (RelativeLayout) rootView.findViewById(R.id.organiser);
            organizer.setOnClickListener(menuClickListener);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * The listener is created as a field initialiser, so it already exists when onCreateView
     * attaches it. Ids that match no case are ignored.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.brackets:

                    // An empty summary counts as an unplanned event. A summary with any key at all
                    // opens the bracket map without fetching anything.
                    if(summaryKeyCount != 0)
                    {
                        getFragmentManager().beginTransaction().replace(R.id.manage_container, new PlanMapFragment()).commit();
                    }
                    else
                    {
                        showToast("Event is not yet planned by Organizer!");
                    }

                    break;

                case R.id.ranking:

                    // Standings are always fetched fresh. The fragment opens only after the stats
                    // response has been stored.
                    loadStandings();
                    break;
                case R.id.matches:

                    // The first argument is the type sent to matches_refresh/. The second picks
                    // the branch taken after the response. "my_matches" matches none of the named
                    // branches and lands in the final else.
                    loadMatches("matches", "matches");
                    break;
                case R.id.my_matches:

                    loadMatches("my_matches", "my_matches");
                    break;
                case R.id.awards:

                    // With more than 10 summary keys, the awards screen opens at once from data
                    // already stored. Otherwise the match list is refreshed first, and awards open
                    // only if matchesCount is non-zero. For example, a summary with 8 keys runs
                    // loadMatches("matches", "awards").
                    if(summaryKeyCount > 10)
                    {
                        getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageAwardsFragment()).commit();
                    }
                    else
                    {
                        loadMatches("matches", "awards");
                    }

                    break;
                case R.id.organiser:

                    // The same threshold rule as awards: more than 10 keys opens
                    // OrgMatchListFragment directly. Otherwise a matches refresh runs first and is
                    // gated on matchesCount.
                    if(summaryKeyCount > 10)
                    {
                        getFragmentManager().beginTransaction().replace(R.id.manage_container, new OrgMatchListFragment()).commit();
                    }
                    else
                    {
                        loadMatches("matches", "organiser");
                    }

                    break;
            }
        }
    };

    /**
     * Posts type, the organizer's profile id and the event id to matches_refresh/. On success it
     * stores data.matches and replaces the container with the screen named by screen. The progress
     * dialog is shown before posting and hidden in both callbacks. Without a connection nothing is
     * sent and the no-internet error is shown instead.
     */
    private void loadMatches(String type, final String screen) {
        if (isConnected()) {
            showProgressDialog();
            JSONObject params = new JSONObject();
            try {
                params.put("type", type);
                params.put("profile_id", getDataManager().getOrganizerId());
                params.put("event_id", getDataManager().getEventId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getConnectionTracker().post("matches_refresh/", params, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Hiding the dialog comes first, so a response missing data or matches
                        // still closes it. The JSONException is then only logged and no screen
                        // opens.
                        hideProgressDialog();

                        // screen decides both where the refreshed list is stored and which screen
                        // opens. "matches", "awards" and "organiser" store it with saveMatches. Any
                        // other value, such as "my_matches", falls to the last branch and stores
                        // it with setMyMatches.
                        if(screen.equals("matches"))
                        {
                            // The list is stored before the fragment transaction, so it is already
                            // in the data manager when the new screen is created.
                            getDataManager().saveMatches(response.getJSONObject("data")
                                    .getJSONArray("matches").toString());

                            // The gate uses matchesCount from the summary read in onCreateView,
                            // not the size of the fresh list. If that count was 0, the toast shows
                            // even when the refresh returned matches.
                            if(matchesCount != 0)
                            {
                                // plan_type picks the list screen. bestofcase_stage opens
                                // BestOfCaseMatchesFragment, one_stage opens
                                // StageOneMatchListFragment, and any other value opens
                                // MatchListTabsFragment. A missing plan_type throws and only logs.
                                if(event.get("plan_type").toString().equals("bestofcase_stage"))
                                {
                                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new BestOfCaseMatchesFragment()).commit();
                                }
                                else if(event.get("plan_type").toString().equals("one_stage"))
                                {
                                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new StageOneMatchListFragment()).commit();
                                }
                                else
                                {
                                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchListTabsFragment()).commit();
                                }
                            }
                            else
                            {
                                showToast("Event is not yet planned by Organizer!");
                            }

                        }
                        else if(screen.equals("awards"))
                        {
                            // Awards refreshes the same all-matches store as the matches branch
                            // before opening ManageAwardsFragment.
                            getDataManager().saveMatches(response.getJSONObject("data")
                                    .getJSONArray("matches").toString());

                            if(matchesCount != 0)
                            {
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageAwardsFragment()).commit();
                            }
                            else
                            {
                                showToast("Event is not yet planned by Organizer!");
                            }
                        }
                        else if(screen.equals("organiser"))
                        {
                            // Organiser also refreshes the all-matches store before opening
                            // OrgMatchListFragment.
                            getDataManager().saveMatches(response.getJSONObject("data")
                                    .getJSONArray("matches").toString());

                            if(matchesCount != 0)
                            {
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new OrgMatchListFragment()).commit();
                            }
                            else
                            {
                                showToast("Event is not yet planned by Organizer!");
                            }
                        }
                        else
                        {
                            getDataManager().setMyMatches(response.getJSONObject("data")
                                    .getJSONArray("matches").toString());

                            // This branch opens AdditionalMatchesFragment from this package. Like
                            // the others, it is gated on the all-matches count, not on
                            // mymatches_count.
                            if(matchesCount != 0)
                            {
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new AdditionalMatchesFragment()).commit();
                            }
                            else
                            {
                                showToast("Event is not yet planned by Organizer!");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String responseMessage) {
                    // Every request failure shows the same generic error. The server's message is
                    // not displayed.
                    hideProgressDialog();
                    showGenericError();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * GETs stats/ for the current event id, stores data.teams through setMatchTeams, then opens
     * CumulativeStageFragment. The dialog is hidden before parsing, so a response without
     * data.teams is only logged and the home screen stays. Without a connection nothing is sent.
     */
    private void loadStandings() {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("stats/",
                    getDataManager().getEventId(), new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            hideProgressDialog();
                            try {
                                getDataManager().setMatchTeams(response.getJSONObject("data").getJSONArray("teams").toString());
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new CumulativeStageFragment()).commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String responseMessage) {
                            hideProgressDialog();
                            showGenericError();
                        }
                    });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Used by the all-matches cards. It saves the tapped match in the data manager and launches
     * MatchCardActivity with the event id, the match JSON and the fromwhere, wheretogo and where
     * extras. Then it closes the host through EventManagement.closeActivity, so the host must be
     * an EventManagement. A missing scorer_id or organizer_id throws before startActivity, so
     * nothing opens.
     */
    private void openMatchScorecard(JSONObject jsonObject, String eventid, String fromWhere, String where)
    {
        try
        {
            getDataManager().saveMatchJson(jsonObject);
            Intent matchIntent = new Intent(getHostActivity(), MatchCardActivity.class);
            matchIntent.putExtra("event_id", eventid);
            matchIntent.putExtra("match", jsonObject.toString());

            // where becomes "join" only when all three hold: the match has a scorer, that scorer
            // is not the event organizer, and the host's organizerId equals the event organizer.
            // For example, scorer "7", organizer "3" and host "3" give "join". An empty scorer, or
            // scorer "3", passes the caller's where through.
            if((!jsonObject.getString("scorer_id").equals(""))  &&
                    !(jsonObject.getString("scorer_id").equals(event.getString("organizer_id"))) &&
                    ((EventManagement) getHostActivity()).organizerId.equals(event.getString("organizer_id")))
            {
                matchIntent.putExtra("fromwhere", fromWhere);
                matchIntent.putExtra("wheretogo", "tabs");
                matchIntent.putExtra("where", "join");
                getHostActivity().startActivity(matchIntent);
                ((EventManagement) getHostActivity()).closeActivity();
            }
            else
            {
                // The fallback keeps the same fromwhere and wheretogo as the join branch; only
                // where differs.
                matchIntent.putExtra("fromwhere", fromWhere);
                matchIntent.putExtra("wheretogo", "tabs");
                matchIntent.putExtra("where", where);
                getHostActivity().startActivity(matchIntent);
                ((EventManagement) getHostActivity()).closeActivity();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Used by the my-matches cards. Unlike openMatchScorecard, it reads event id, fromwhere and
     * where straight from the data manager. It neither saves the match JSON nor applies the scorer
     * check. It ends the host with finish(), so it needs no EventManagement cast.
     */
    private void openMatchDetail(JSONObject match)
    {
        Intent matchIntent = new Intent(getHostActivity(), MatchCardActivity.class);
        matchIntent.putExtra("event_id", getDataManager().getEventId());
        matchIntent.putExtra("wheretogo", "tabs");
        matchIntent.putExtra("match", match.toString());
        matchIntent.putExtra("fromwhere", getDataManager().getFromWhere());
        matchIntent.putExtra("where", getDataManager().getEventMode());
        // The activity is started from the fragment, and the host is finished right after.
        EventHomeFragment.this.startActivity(matchIntent);
        getHostActivity().finish();
    }


    /**
     * Binds the summary's matches array into fixed-width, snapping cards. A tap opens that match
     * through openMatchScorecard.
     */
    class MatchesAdapter extends RecyclerView.Adapter<MatchesAdapter.MatchViewHolder> {

        private JSONArray matches;
        /**
         * The field is only scratch space. Each bind overwrites it with the current card's params.
         */
        ViewGroup.LayoutParams cardLayoutParams;
        int cardWidth;

        /**
         * Caches the views of one inflated all_match_list card, so binding does no lookups.
         * draftLayout and the two team images are looked up but never set in this fragment.
         */
        class MatchViewHolder extends RecyclerView.ViewHolder {
            TextView team1Label, team2Label, matchNumber, team1Color, team2Color,
                    matchStatus, dateText, locationText, timeText, scheduleText, formatText;
            ImageView winner2Image, winner1Image;
            CircleImageView team1Image, team2Image;
            RelativeLayout locationLayout, draftLayout;
            LinearLayout timeDateLayout;
            View dateLine, locationLine;

            MatchViewHolder(View itemView) {
                super(itemView);
                timeDateLayout = (LinearLayout) itemView.findViewById(R.id.time_date);
                locationLine = itemView.findViewById(R.id.loc_line);
                dateLine = itemView.findViewById(R.id.date_line);
                locationLayout = (RelativeLayout) itemView.findViewById(R.id.location_layout);
                team1Label = (TextView) itemView.findViewById(R.id.t1);
                team2Label = (TextView) itemView.findViewById(R.id.t2);

                matchNumber = (TextView) itemView.findViewById(R.id.match_num);
                team1Color = (TextView) itemView.findViewById(R.id.t1_color);
                draftLayout = (RelativeLayout) itemView.findViewById(R.id.draftlayout);
                team2Color = (TextView) itemView.findViewById(R.id.t2_color);
                matchStatus = (TextView) itemView.findViewById(R.id.match_status);
                dateText = (TextView) itemView.findViewById(R.id.date);
                locationText = (TextView) itemView.findViewById(R.id.location);
                timeText = (TextView) itemView.findViewById(R.id.time);
                scheduleText = (TextView) itemView.findViewById(R.id.schedule);
                winner2Image = (ImageView) itemView.findViewById(R.id.winner2);
                winner1Image = (ImageView) itemView.findViewById(R.id.winner1);
                team1Image = (CircleImageView) itemView.findViewById(R.id.t1_image);
                team2Image = (CircleImageView) itemView.findViewById(R.id.t2_image);
                formatText = (TextView) itemView.findViewById(R.id.format);
            }
        }

        /**
         * The display is measured once, in the constructor. Every card bound by this adapter uses
         * that width.
         */
        MatchesAdapter(JSONArray matches)
        {
            this.matches = matches;

            Display display = getHostActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Card width is the display width in pixels minus 40. For example, a 1080-pixel-wide
            // display gives 1040-pixel cards.
            cardWidth = size.x - 40;
        }

        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MatchViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_match_list, parent, false));
        }

        @Override
        public void onBindViewHolder(MatchViewHolder holder, final int position) {

            try
            {
                // Card Width
                cardLayoutParams = holder.itemView.getLayoutParams();
                // This overrides the width from all_match_list on every bind, so freshly inflated
                // and recycled cards get the same size.
                cardLayoutParams.width = cardWidth;
                holder.itemView.setLayoutParams(cardLayoutParams);

                final String t1Num, t2Num, team1Name, team2Name, status;
                // Each key read in this method must exist. A missing one throws, the catch only
                // logs, and the card keeps whatever a recycled view last showed.
                t1Num = matches.getJSONObject(position).getString("team1num");
                t2Num = matches.getJSONObject(position).getString("team2num");
                team1Name = matches.getJSONObject(position).getString("team1name");
                team2Name = matches.getJSONObject(position).getString("team2name");
                holder.matchNumber.setText("Match " + matches.getJSONObject(position).getString("matchwisenum"));
                status = matches.getJSONObject(position).getString("status");
                holder.formatText.setText(matches.getJSONObject(position).getString("overs") + " Overs");

                // COMPLETED and WALKOVER show their own text. Otherwise a toss other than
                // "not_started" means LIVE, and a not-started toss means UPCOMING.
                if (status.equals("COMPLETED") ||
                        status.equals("WALKOVER")) {
                    holder.matchStatus.setText(status);
                    holder.matchStatus.setBackgroundResource(R.drawable.completed);
                }
                else if ((!matches.getJSONObject(position).getString("toss").equals("not_started"))) {
                    holder.matchStatus.setText("LIVE");
                    holder.matchStatus.setBackgroundResource(R.drawable.live);
                }
                else if (matches.getJSONObject(position).getString("toss").equals("not_started")) {
                    holder.matchStatus.setText("UPCOMING");
                    holder.matchStatus.setBackgroundResource(R.drawable.upcoming);
                }

                // Winner ids are compared with the team number strings. A winner id matching
                // neither team, for example an empty one, hides both icons.
                if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(t1Num)) {
                    holder.winner1Image.setVisibility(View.VISIBLE);

                    // A walkover win shows the walkover icon instead of the cup. Both images are
                    // set on every bind because holders are reused.
                    if(status.equals("WALKOVER"))
                        holder.winner1Image.setImageResource(R.drawable.walkover);
                    else
                        holder.winner1Image.setImageResource(R.drawable.pla4_icon_winner_cup);

                    holder.winner2Image.setVisibility(View.GONE);
                } else if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(t2Num)) {
                    holder.winner2Image.setVisibility(View.VISIBLE);

                    if(status.equals("WALKOVER"))
                        holder.winner2Image.setImageResource(R.drawable.walkover);
                    else
                        holder.winner2Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                    holder.winner1Image.setVisibility(View.GONE);
                } else {
                    holder.winner2Image.setVisibility(View.GONE);
                    holder.winner1Image.setVisibility(View.GONE);
                }

                // A team number with a dash is labelled "WM" plus the digits after the dash
                if (t1Num.contains("-")) {
                    // The dash's position from the end decides how many trailing characters are
                    // shown. "W-5" gives "WM 5", "W-12" gives "WM 12", and a dash further back
                    // keeps the last three, so "W-1234" gives "WM 234". At least one character
                    // must follow the dash, or the length-3 index falls below zero.
                    if (String.valueOf(t1Num.charAt(t1Num.length() - 2)).equals("-")) {
                        holder.team1Label.setText("WM " + t1Num.charAt(t1Num.length() - 1));
                    } else if (String.valueOf(t1Num.charAt(t1Num.length() - 3)).equals("-")) {
                        holder.team1Label.setText("WM " +
                                t1Num.charAt(t1Num.length() - 2) +
                                t1Num.charAt(t1Num.length() - 1));
                    } else {
                        holder.team1Label.setText("WM " +
                                t1Num.charAt(t1Num.length() - 3) +
                                t1Num.charAt(t1Num.length() - 2) +
                                t1Num.charAt(t1Num.length() - 1));
                    }
                    // Initials are taken from the generated WM label, not from team1name.
                    holder.team1Color.setText(FormatUtil.initials(holder.team1Label.getText().toString()));
                    holder.team1Color.setVisibility(View.VISIBLE);

                } else {
                    holder.team1Label.setText(team1Name);
                    holder.team1Color.setText(FormatUtil.initials(team1Name));
                    holder.team1Color.setVisibility(View.VISIBLE);
                }

                // Team 2 follows the same dash rule. For example, "L-7" gives "WM 7".
                if (t2Num.contains("-")) {
                    if (String.valueOf(t2Num.charAt(t2Num.length() - 2)).equals("-")) {
                        holder.team2Label.setText("WM " + t2Num.charAt(t2Num.length() - 1));
                    } else if (String.valueOf(t2Num.charAt(t2Num.length() - 3)).equals("-")) {

                        holder.team2Label.setText("WM " +
                                t2Num.charAt(t2Num.length() - 2) +
                                t2Num.charAt(t2Num.length() - 1));
                    } else {

                        holder.team2Label.setText("WM " +
                                t2Num.charAt(t2Num.length() - 3) +
                                t2Num.charAt(t2Num.length() - 2) +
                                t2Num.charAt(t2Num.length() - 1));
                    }
                    holder.team2Color.setText(FormatUtil.initials(holder.team2Label.getText().toString()));
                    holder.team2Color.setVisibility(View.VISIBLE);

                } else {
                    holder.team2Label.setText(team2Name);
                    holder.team2Color.setText(FormatUtil.initials(team2Name));
                    holder.team2Color.setVisibility(View.VISIBLE);
                }

                // A non-empty day shows the date, time and location rows and hides the schedule
                // placeholder. An empty day does the reverse. Both branches set every view because
                // holders are recycled.
                if (!matches.getJSONObject(position).getString("day").equals("")) {
                    holder.scheduleText.setVisibility(View.GONE);
                    holder.dateLine.setVisibility(View.VISIBLE);
                    holder.locationLine.setVisibility(View.VISIBLE);
                    holder.timeDateLayout.setVisibility(View.VISIBLE);
                    holder.locationLayout.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.locationText.setText(matches.getJSONObject(position).getString("location"));
                    // Only the first ten characters of day are shown, so day must be at least ten
                    // characters long.
                    holder.dateText.setText(matches.getJSONObject(position).getString("day").substring(0, 10));

                    // time is split on dashes and only the first part is parsed as a long for
                    // formatTime12. For "A-B" only A is used, and a non-numeric A throws
                    // NumberFormatException.
                    String[] matchSplit = matches.getJSONObject(position).getString("time").split("-");
                    long timeInMillis = Long.parseLong(matchSplit[0]);
                    holder.timeText.setText(FormatUtil.formatTime12(timeInMillis));
                } else {
                    holder.dateLine.setVisibility(View.GONE);
                    holder.locationLine.setVisibility(View.GONE);
                    holder.timeDateLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.scheduleText.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.GONE);
                }

                // The listener captures the bound position and reads that index of the
                // constructor's array when tapped.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            openMatchScorecard(matches.getJSONObject(position), getDataManager().getEventId(),
                                    getDataManager().getFromWhere(),
                                    getDataManager().getEventMode());
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The count is the array length. An empty array shows an empty carousel.
            return matches.length();
        }
    }

    /**
     * The same card binding as MatchesAdapter with two differences. The location row shows
     * table_name, and a tap calls openMatchDetail.
     */
    class MyMatchesAdapter extends RecyclerView.Adapter<MyMatchesAdapter.MyMatchViewHolder> {

        private JSONArray matches;
        ViewGroup.LayoutParams cardLayoutParams;
        int cardWidth;

        class MyMatchViewHolder extends RecyclerView.ViewHolder {
            TextView team1Label, team2Label, matchNumber, team1Color, team2Color,
                    matchStatus, dateText, locationText, timeText, scheduleText, formatText;
            ImageView winner2Image, winner1Image;
            CircleImageView team1Image, team2Image;
            RelativeLayout locationLayout, draftLayout;
            LinearLayout timeDateLayout;
            View dateLine, locationLine;

            MyMatchViewHolder(View itemView) {
                super(itemView);
                timeDateLayout = (LinearLayout) itemView.findViewById(R.id.time_date);
                locationLine = itemView.findViewById(R.id.loc_line);
                dateLine = itemView.findViewById(R.id.date_line);
                locationLayout = (RelativeLayout) itemView.findViewById(R.id.location_layout);
                team1Label = (TextView) itemView.findViewById(R.id.t1);
                team2Label = (TextView) itemView.findViewById(R.id.t2);

                matchNumber = (TextView) itemView.findViewById(R.id.match_num);
                team1Color = (TextView) itemView.findViewById(R.id.t1_color);
                draftLayout = (RelativeLayout) itemView.findViewById(R.id.draftlayout);
                team2Color = (TextView) itemView.findViewById(R.id.t2_color);
                matchStatus = (TextView) itemView.findViewById(R.id.match_status);
                dateText = (TextView) itemView.findViewById(R.id.date);
                locationText = (TextView) itemView.findViewById(R.id.location);
                timeText = (TextView) itemView.findViewById(R.id.time);
                scheduleText = (TextView) itemView.findViewById(R.id.schedule);
                winner2Image = (ImageView) itemView.findViewById(R.id.winner2);
                winner1Image = (ImageView) itemView.findViewById(R.id.winner1);
                team1Image = (CircleImageView) itemView.findViewById(R.id.t1_image);
                team2Image = (CircleImageView) itemView.findViewById(R.id.t2_image);
                formatText = (TextView) itemView.findViewById(R.id.format);
            }
        }

        /**
         * Sized exactly like MatchesAdapter: the display width minus 40 pixels, measured once.
         */
        MyMatchesAdapter(JSONArray matches)
        {
            this.matches = matches;

            Display display = getHostActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            cardWidth = size.x - 40;
        }

        @Override
        public MyMatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyMatchViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_match_list, parent, false));
        }

        @Override
        public void onBindViewHolder(MyMatchViewHolder holder, final int position) {

            try
            {
                // Card Width
                cardLayoutParams = holder.itemView.getLayoutParams();
                // Width is forced on every bind, as in the all-matches adapter.
                cardLayoutParams.width = cardWidth;
                holder.itemView.setLayoutParams(cardLayoutParams);

                final String t1Num, t2Num, team1Name, team2Name, status;
                // All keys must exist here too. A missing one leaves the card partly bound and
                // only logs.
                t1Num = matches.getJSONObject(position).getString("team1num");
                t2Num = matches.getJSONObject(position).getString("team2num");
                team1Name = matches.getJSONObject(position).getString("team1name");
                team2Name = matches.getJSONObject(position).getString("team2name");
                holder.matchNumber.setText("Match " + matches.getJSONObject(position).getString("matchwisenum"));
                status = matches.getJSONObject(position).getString("status");
                holder.formatText.setText(matches.getJSONObject(position).getString("overs") + " Overs");

                // Status rules match the all-matches cards: finished states first, then a started
                // toss means LIVE.
                if (status.equals("COMPLETED") ||
                        status.equals("WALKOVER")) {
                    holder.matchStatus.setText(status);
                    holder.matchStatus.setBackgroundResource(R.drawable.completed);
                }
                else if ((!matches.getJSONObject(position).getString("toss").equals("not_started"))) {
                    holder.matchStatus.setText("LIVE");
                    holder.matchStatus.setBackgroundResource(R.drawable.live);
                }
                else if (matches.getJSONObject(position).getString("toss").equals("not_started")) {
                    holder.matchStatus.setText("UPCOMING");
                    holder.matchStatus.setBackgroundResource(R.drawable.upcoming);
                }

                // The winner icon rule is identical. Both images are set on every path because
                // holders are recycled.
                if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(t1Num)) {
                    holder.winner1Image.setVisibility(View.VISIBLE);

                    if(status.equals("WALKOVER"))
                        holder.winner1Image.setImageResource(R.drawable.walkover);
                    else
                        holder.winner1Image.setImageResource(R.drawable.pla4_icon_winner_cup);

                    holder.winner2Image.setVisibility(View.GONE);
                } else if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(t2Num)) {
                    holder.winner2Image.setVisibility(View.VISIBLE);

                    if(status.equals("WALKOVER"))
                        holder.winner2Image.setImageResource(R.drawable.walkover);
                    else
                        holder.winner2Image.setImageResource(R.drawable.pla4_icon_winner_cup);
                    holder.winner1Image.setVisibility(View.GONE);
                } else {
                    holder.winner2Image.setVisibility(View.GONE);
                    holder.winner1Image.setVisibility(View.GONE);
                }

                // A team number with a dash is labelled "WM" plus the digits after the dash
                if (t1Num.contains("-")) {
                    if (String.valueOf(t1Num.charAt(t1Num.length() - 2)).equals("-")) {
                        holder.team1Label.setText("WM " + t1Num.charAt(t1Num.length() - 1));
                    } else if (String.valueOf(t1Num.charAt(t1Num.length() - 3)).equals("-")) {
                        holder.team1Label.setText("WM " +
                                t1Num.charAt(t1Num.length() - 2) +
                                t1Num.charAt(t1Num.length() - 1));
                    } else {
                        holder.team1Label.setText("WM " +
                                t1Num.charAt(t1Num.length() - 3) +
                                t1Num.charAt(t1Num.length() - 2) +
                                t1Num.charAt(t1Num.length() - 1));
                    }
                    holder.team1Color.setText(FormatUtil.initials(holder.team1Label.getText().toString()));
                    holder.team1Color.setVisibility(View.VISIBLE);

                } else {
                    holder.team1Label.setText(team1Name);
                    holder.team1Color.setText(FormatUtil.initials(team1Name));
                    holder.team1Color.setVisibility(View.VISIBLE);
                }

                // The dash rule for team 2 is the same as for team 1.
                if (t2Num.contains("-")) {
                    if (String.valueOf(t2Num.charAt(t2Num.length() - 2)).equals("-")) {
                        holder.team2Label.setText("WM " + t2Num.charAt(t2Num.length() - 1));
                    } else if (String.valueOf(t2Num.charAt(t2Num.length() - 3)).equals("-")) {

                        holder.team2Label.setText("WM " +
                                t2Num.charAt(t2Num.length() - 2) +
                                t2Num.charAt(t2Num.length() - 1));
                    } else {

                        holder.team2Label.setText("WM " +
                                t2Num.charAt(t2Num.length() - 3) +
                                t2Num.charAt(t2Num.length() - 2) +
                                t2Num.charAt(t2Num.length() - 1));
                    }
                    holder.team2Color.setText(FormatUtil.initials(holder.team2Label.getText().toString()));
                    holder.team2Color.setVisibility(View.VISIBLE);

                } else {
                    holder.team2Label.setText(team2Name);
                    holder.team2Color.setText(FormatUtil.initials(team2Name));
                    holder.team2Color.setVisibility(View.VISIBLE);
                }

                // With a day set, the location row is filled from table_name rather than location.
                if (!matches.getJSONObject(position).getString("day").equals("")) {
                    holder.scheduleText.setVisibility(View.GONE);
                    holder.dateLine.setVisibility(View.VISIBLE);
                    holder.locationLine.setVisibility(View.VISIBLE);
                    holder.timeDateLayout.setVisibility(View.VISIBLE);
                    holder.locationLayout.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.locationText.setText(matches.getJSONObject(position).getString("table_name"));
                    holder.dateText.setText(matches.getJSONObject(position).getString("day").substring(0, 10));

                    // Only the part before the first dash is parsed as the time. It must be
                    // numeric.
                    String[] matchSplit = matches.getJSONObject(position).getString("time").split("-");
                    long timeInMillis = Long.parseLong(matchSplit[0]);
                    holder.timeText.setText(FormatUtil.formatTime12(timeInMillis));
                } else {
                    holder.dateLine.setVisibility(View.GONE);
                    holder.locationLine.setVisibility(View.GONE);
                    holder.timeDateLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.scheduleText.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // my-matches cards open through openMatchDetail, which skips the
                            // scorer check and the saving of the match JSON.
                            openMatchDetail(matches.getJSONObject(position));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The count is the length of the mymatches array. If mymatches_count was "0", the row
            // holding this list is hidden in onCreateView.
            return matches.length();
        }
    }

}
