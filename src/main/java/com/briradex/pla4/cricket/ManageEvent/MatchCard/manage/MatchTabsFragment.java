/*
 * Shows one match's card inside a fragment: header details, both teams' scores and run rates,
 * status, schedule and officials. A bottom bar and buttons swap child fragments into
 * match_container, share the match, open innings commentary or leave for another screen. The
 * event, its match list, the match and its score are all loaded into fields in onCreateView, and
 * every handler reads those fields afterwards. loadMatchData then runs a deferred observable that
 * works out whether an earlier match is still unplayed, and fills the views through
 * bindMatchDetails only on success. The commentary dialog reads that pending flag, so a tap before
 * the load finishes sees its default of false.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.CommentsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.MatchStatsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.CommentaryFragment;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the parsed JSON in fields shared by the click listeners, the pending-match scan and the
 * view binding. The view fields are looked up once in onCreateView and given their text by
 * bindMatchDetails.
 */
public class MatchTabsFragment extends BaseFragment {


    /**
     * The match shown here, from the data manager. Its status gates the match, stats, comments and
     * commentary actions, and its team numbers and times drive the pending-match scan.
     */
    JSONObject matchJson;
    private TextView matchNumText;
    private TextView groupText;
    private TextView roundText;
    private TextView oversText;
    private ImageView winnerIcon1;
    private ImageView winnerIcon2;
    private LinearLayout groupLayout;
    private TextView team1NameText;
    private TextView team2NameText;
    private TextView matchStatusText;
    private RelativeLayout showoffLayout;
    private TextView remainingScoreText;
    private RelativeLayout scheduleLayout;
    private TextView team1IconText;
    private TextView score1Text;
    private TextView overs1Text;
    private TextView runRate1Text;
    private TextView team2IconText;
    private TextView score2Text;
    private TextView overs2Text;
    private TextView runRate2Text;
    private TextView dateTimeText;
    private TextView locationText;
    private LinearLayout topTextLayout;
    private LinearLayout locationLayout;
    private CircleImageView umpire1Image;
    private CircleImageView umpire2Image;
    private CircleImageView scorerImage;
    private TextView umpire1NameText;
    private TextView umpire2NameText;
    private TextView scorerNameText;
    private TextView scrollText;

    /**
     * Supplies start_date for the commentary gate, community_event for navigateBack and
     * practice_match_event for the schedule block.
     */
    JSONObject eventJson;
    /**
     * A length of 0 is treated as no score: bindMatchDetails and the commentary gate test the
     * length before reading innings1 or innings2.
     */
    JSONObject scoreJson;
    /**
     * Every match of the event, scanned by hasPendingPreviousMatch against this match's number and
     * time.
     */
    JSONArray matchList;

    BottomNavigationView bottomNav;
    ImageView team1Dot;
    ImageView team2Dot;

    /**
     * Written only by prepareMatchData once the load subscribes. Until then it stays false, so the
     * commentary gate does not block on earlier matches.
     */
    boolean  hasPendingPrevious = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_match_tabs, container, false);

        bottomNav = view.findViewById(R.id.bottom_navigation);

        try {
            // A parse failure is only logged and leaves eventJson null until the second parse
            // below.
            eventJson = new JSONObject(getDataManager().getMatch().getEventJson());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The info branch does nothing. The match and stats branches replace match_container's
        // content unless the match is a walkover, and stats passes from=org_landing. Every branch
        // returns true, so the tapped item is shown as selected.
        bottomNav.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.info:
                                break;

                            case R.id.match:
                                try {
                                    // matchJson is read at tap time, after onCreateView has
                                    // assigned it below.
                                    if (matchJson.getString("status").equals("WALKOVER")){
                                        showToast("This Match is a Walkover");
                                    }else {
                                        // replace swaps out whichever child fragment
                                        // match_container holds, and commit schedules the change
                                        // rather than running it at once.
                                        getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchManageFragment()).commit();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;

                            case R.id.stats:

                                try {
                                    if (matchJson.getString("status").equals("WALKOVER")){
                                        showToast("This Match is a Walkover");
                                    }else {
                                        Fragment fragment = new MatchStatsFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("from", "org_landing");
                                        fragment.setArguments(bundle);

                                        getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        return true;
                    }
                });


        // Selecting info runs the listener's info branch, which does nothing, so it never touches
        // matchJson, which is still unassigned here.
        bottomNav.setSelectedItemId(R.id.info);

        setElevation(view.findViewById(R.id.topbar));

        // matchJson and scoreJson come ready-made from the data manager, while the event and its
        // match list are parsed from the EventData.
        matchJson = getDataManager().getMatchJson();

        EventData _event = getDataManager().getMatch();

        try {
            eventJson = new JSONObject(_event.getEventJson());

            // If the event parse above throws, this line and the score assignment are skipped,
            // leaving matchList and scoreJson unassigned.
            matchList = new JSONArray(_event.getMatches());

            scoreJson = getDataManager().getScoreJson();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        matchNumText = view.findViewById(R.id.match_num);
        groupText = view.findViewById(R.id.group);
        roundText = view.findViewById(R.id.round);
        oversText = view.findViewById(R.id.overs);
        winnerIcon1 = view.findViewById(R.id.img);
        winnerIcon2 = view.findViewById(R.id.img1);
        groupLayout = view.findViewById(R.id.group_layout);
        team1NameText = view.findViewById(R.id.team_name1);
        team2NameText = view.findViewById(R.id.team_name2);
        team1Dot = view.findViewById(R.id.team1_dot);
        team2Dot = view.findViewById(R.id.team2_dot);
        matchStatusText = view.findViewById(R.id.match_status);
        showoffLayout = view.findViewById(R.id.showoff);
        remainingScoreText = view.findViewById(R.id.remaining_score);
        scheduleLayout = view.findViewById(R.id.schedule_layout);
        team1IconText = view.findViewById(R.id.team1_icon);
        score1Text = view.findViewById(R.id.score1);
        overs1Text = view.findViewById(R.id.overs1);
        runRate1Text = view.findViewById(R.id.runrate1);
        team2IconText = view.findViewById(R.id.team2_icon);
        score2Text = view.findViewById(R.id.score2);
        overs2Text = view.findViewById(R.id.overs2);
        runRate2Text = view.findViewById(R.id.runrate2);
        dateTimeText = view.findViewById(R.id.date_time);
        locationText = view.findViewById(R.id.location);
        topTextLayout = view.findViewById(R.id.top_text);
        locationLayout = view.findViewById(R.id.location_layout);
        umpire1Image = view.findViewById(R.id.umpiree1_image);
        umpire2Image = view.findViewById(R.id.umpiree2_image);
        scorerImage = view.findViewById(R.id.scorer_image);
        umpire1NameText = view.findViewById(R.id.umpire1_name);
        umpire2NameText = view.findViewById(R.id.umpire2_name);
        scorerNameText = view.findViewById(R.id.scorer_name);
        scrollText = view.findViewById(R.id.scroll_txt);

        // Opens CommentsFragment in match_container unless the match is a walkover, which only
        // shows a toast.
        view.findViewById(R.id.comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (matchJson.getString("status").equals("WALKOVER")){
                        showToast("This Match is a Walkover");
                    }else {
                        getFragmentManager().beginTransaction().replace(R.id.match_container,new CommentsFragment()).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        view.findViewById(R.id.share_match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    String sharedata;

                     // The text is the match number plus the match's _id appended to a fixed view
                     // address. ExcelShareHelper then shows its share dialog for this ACTION_SEND
                     // intent with the type "text".
                     sharedata = "Check out Match "+matchJson.getString("matchwisenum")+" Score at https://www.sportsapp.example/snooker_login/frames_view.html?id="+
                            matchJson.get("_id").toString();

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, sharedata);
                    share.setType("text/plain");

                    ExcelShareHelper shareHelper = new ExcelShareHelper(getActivity());
                    shareHelper.showShareDialog(share,"text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The destination depends on the user role stored in the data manager; see
               // navigateBack.
               navigateBack();
            }
        });

        view.findViewById(R.id.commentary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tapped label picks the innings in the switch below, so these labels and the
                // case strings must stay identical.
                final CharSequence[] options = {"Innings 1","Innings 2"};

                android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setTitle("Select Overs");


                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (options[which].toString()) {
                            case "Innings 1":

                                try {
                                    // The gate runs in the same order for either innings.
                                    // FormatUtil.isAfterCutoff must accept the event's start_date
                                    // read as a long. Then neither team number may contain "-" and
                                    // no earlier match may be pending. Then the score must be
                                    // ball-by-ball with innings 1 started. Each failed step shows
                                    // its own toast, and JSON errors are only logged.
                                    if (FormatUtil.isAfterCutoff(Long.parseLong(eventJson.get("start_date").toString()))) {

                                        // hasPendingPrevious comes from loadMatchData. A "-" in
                                        // either team number also leads to the previous-matches
                                        // toast, whose wording depends on whether the role is
                                        // "org".
                                        if (!matchJson.get("team2num").toString().contains("-") && !matchJson.get("team1num").toString().contains("-") && !hasPendingPrevious) {

                                            // The length test comes first so an empty score never
                                            // reaches the innings lookups. Any other scoring_type,
                                            // or innings 1 not started, falls through to "Match is
                                            // not yet started".
                                            if (scoreJson.length() != 0 && scoreJson.get("scoring_type").equals("ballbyball") && scoreJson.getJSONObject("innings1").getString("started").equals("yes")) {
                                                Fragment commentaryFragment = new CommentaryFragment();
                                                Bundle b = new Bundle();

                                                if (scoreJson.getJSONObject("innings1").get("started").toString().equals("yes")) {

                                                    // CommentaryFragment receives the caller tag and the
                                                    // innings key to show.
                                                    b.putString("from", "org_landing");
                                                    b.putString("innings", "innings1");

                                                    commentaryFragment.setArguments(b);
                                                    getFragmentManager().beginTransaction()
                                                            .replace(R.id.match_container, commentaryFragment).commit();
                                                } else {
                                                    showToast("Innings 1 not yet Started");

                                                }

                                            } else if (scoreJson.length() != 0 && scoreJson.get("scoring_type").equals("scoredirectly")) {
                                                Toast.makeText(getActivity(), "This match was scored directly", Toast.LENGTH_SHORT).show();
                                            } else {

                                                Toast.makeText(getActivity(), "Match is not yet started", Toast.LENGTH_SHORT).show();


                                            }

                                        } else {

                                            // Only the organizer can complete the previous matches
                                            if (getDataManager().getUserRole().equals("org")) {
                                                Toast.makeText(getActivity(), "Previous matches need to be completed before proceeding to this match", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity(), "Previous matches need to be completed by organizer", Toast.LENGTH_LONG).show();
                                            }


                                        }

                                    } else {
                                        showToast("Commentary is not available");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                break;

                            case "Innings 2":

                                try {
                                    if (FormatUtil.isAfterCutoff(Long.parseLong(eventJson.get("start_date").toString()))) {

                                        if (!matchJson.get("team2num").toString().contains("-") && !matchJson.get("team1num").toString().contains("-") && !hasPendingPrevious) {

                                            // This test still checks innings 1's started flag, and
                                            // innings 2's own flag is checked just below. So when
                                            // innings 1 has begun but innings 2 has not, the
                                            // "Innings 2 not yet Started" toast shows.
                                            if (scoreJson.length() != 0 && scoreJson.get("scoring_type").equals("ballbyball") && scoreJson.getJSONObject("innings1").getString("started").equals("yes")) {
                                                Fragment commentaryFragment = new CommentaryFragment();
                                                Bundle b = new Bundle();

                                                if (scoreJson.getJSONObject("innings2").get("started").toString().equals("yes")) {

                                                    b.putString("from", "org_landing");
                                                    b.putString("innings", "innings2");

                                                    commentaryFragment.setArguments(b);
                                                    getFragmentManager().beginTransaction()
                                                            .replace(R.id.match_container, commentaryFragment).commit();
                                                } else {
                                                    showToast("Innings 2 not yet Started");

                                                }

                                            } else if (scoreJson.length() != 0 && scoreJson.get("scoring_type").equals("scoredirectly")) {
                                                Toast.makeText(getActivity(), "This match was scored directly", Toast.LENGTH_SHORT).show();
                                            } else {

                                                Toast.makeText(getActivity(), "Match is not yet started", Toast.LENGTH_SHORT).show();


                                            }

                                        } else {

                                            // Only the organizer can complete the previous matches
                                            if (getDataManager().getUserRole().equals("org")) {
                                                Toast.makeText(getActivity(), "Previous matches need to be completed before proceeding to this match", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity(), "Previous matches need to be completed by organizer", Toast.LENGTH_LONG).show();
                                            }


                                        }

                                    } else {
                                        showToast("Commentary is not available");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }



                                break;

                        }

                    }
                });


                builder.show();
            }
        });

        loadMatchData();

        getDataManager().setCurrentFragment("MatchTabs");

        return view;
    }

    /**
     * Leaves this screen by starting another activity and finishing the current one, with the user
     * role string picking the target. notifications and calendar reopen ProfileActivity on that
     * fragment. practice_matches picks CommunityActivity or ProfileActivity by the event's
     * community_event flag. Any other role returns to EventManagement.
     */
    public void navigateBack(){

        switch (getDataManager().getUserRole()) {

            case "notifications":
                Intent i = new Intent(getActivity(), ProfileActivity.class);
                i.putExtra("fragment", "notifications");
                startActivity(i);
                getActivity().finish();
                break;

            case "calendar":
                Intent in = new Intent(getActivity(), ProfileActivity.class);
                in.putExtra("fragment", "calendar");
                startActivity(in);
                getActivity().finish();
                break;

            case "practice_matches": {

                try {
                    // If community_event is missing, the JSONException is logged and no navigation
                    // happens at all.
                    if (eventJson.getString("community_event").equals("yes")){
                        Intent intent = new Intent(getActivity(), CommunityActivity.class);
                        intent.putExtra("fragment", "practice_matches");
                        startActivity(intent);
                        getActivity().finish();
                    }else {
                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                        intent.putExtra("fragment", "practice_matches");
                        startActivity(intent);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            default: {
                // Passes the data manager's saved wheretogo, where and event id values, plus the
                // role as fromwhere, and opens on the manage tab.
                Intent intent = new Intent(getActivity(), EventManagement.class);
                intent.putExtra("wheretogo", getDataManager().getMatchWhereToGo());
                intent.putExtra("where", getDataManager().getWhere());
                intent.putExtra("fromwhere", getDataManager().getUserRole());
                intent.putExtra("id", getDataManager().getMatchEventId());
                intent.putExtra("tab", "manage");
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Shows the progress dialog, then lets RequestManager subscribe to the observable from
     * getObservable. On success the views are filled; on error a generic error shows and the views
     * keep their layout values. The dialog is hidden in both cases.
     */
    private void loadMatchData() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                bindMatchDetails();
                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones prepareMatchData until subscription, so the pending-match scan
                // runs when RequestManager subscribes, not when this observable is built.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return prepareObservable();
                    }

                    public ObservableSource<? extends JSONObject> prepareObservable() {
                        // The empty JSONObject only signals completion; onSuccess ignores it and
                        // reads the fields instead.
                        JSONObject response = prepareMatchData();
                        return Observable.just(response);
                    }
                });
            }
        });
    }

    /**
     * Stores the scan result in the shared field; the returned object carries no data.
     */
    private JSONObject prepareMatchData() {
        hasPendingPrevious =  hasPendingPreviousMatch();
        return new JSONObject();
    }



    /**
     * Reports whether any match with a lower matchwisenum is still YET TO SCORE or LIVE. An
     * unscheduled match (empty time) is blocked by any such earlier match; a scheduled one only by
     * earlier scheduled matches whose slot does not contain its start. The local variable shadows
     * the field. Both loops stop as soon as it turns true, so a JSONException or ParseException
     * can only occur while it is false, and the method then returns false.
     */
    private boolean hasPendingPreviousMatch() {
        boolean hasPendingPrevious = false;
        try {
            int length = matchList.length();
            // Integer.parseInt requires matchwisenum to be numeric text; each list entry's number
            // is parsed the same way.
            int matchNum = Integer.parseInt(matchJson.getString("matchwisenum"));
            boolean flag = true;

            // An empty time marks this match unscheduled, and the list entries' own times are then
            // ignored.
            if (matchJson.getString("time").equals("")) {

                int j = 0;

                // flag turns false once j reaches length, so an empty list ends after one pass and
                // returns false. For example, with matchNum 5, a match 3 that is still LIVE sets
                // true at that entry and stops the loop. Entries with the same number, including
                // this match if it is listed, never count.
                do {
                    if (j < length) {
                        if (Integer.parseInt(matchList.getJSONObject(j).get("matchwisenum").toString()) < matchNum) {
                            if ((matchList.getJSONObject(j).getString("status").equals("YET TO SCORE") || matchList.getJSONObject(j).getString("status").equals("LIVE"))) {
                                hasPendingPrevious = true;
                                break;
                            }
                        }

                        j++;

                    } else {
                        flag = false;
                    }

                } while (flag);

            } else {

                // Start is the part of time before "-" read as a long, added to the day parsed as
                // a date in milliseconds. Each other scheduled match gets its start and end the
                // same way, from the parts before and after "-".
                long startTime = Long.parseLong(matchJson.getString("time").split("-")[0]);
                // Parsing uses English, so the weekday and month names in "day" must be in
                // English or ParseException is thrown.
                SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);

                try {
                    startTime = startTime + format.parse(matchJson.getString("day")).getTime();

                    int i = 0;

                    while (i < length) {

                        // List entries with an empty time are skipped, so an unscheduled earlier
                        // match never blocks a scheduled one.
                        if (!matchList.getJSONObject(i).getString("time").equals("")) {

                            long _startTime = Long.parseLong(matchList.getJSONObject(i).get("time").toString().split("-")[0]) + format.parse(matchList.getJSONObject(i).getString("day")).getTime();


                            long endTime = Long.parseLong(matchList.getJSONObject(i).get("time").toString().split("-")[1]) + format.parse(matchList.getJSONObject(i).getString("day")).getTime();

                            // For example, an earlier match whose sums give a slot of 1000 to 2000
                            // does not block a start of 1500, which lies inside. A start of 2500
                            // is outside and blocks if that match is YET TO SCORE or LIVE. Both
                            // ends of the slot count as inside.
                            if (Integer.parseInt(matchList.getJSONObject(i).get("matchwisenum").toString()) < matchNum) {

                                // An earlier match only blocks when this match does not start within its time slot
                                if ((startTime < _startTime) || (startTime > endTime)) {
                                    if ((matchList.getJSONObject(i).getString("status").equals("YET TO SCORE") || matchList.getJSONObject(i).getString("status").equals("LIVE"))) {
                                        hasPendingPrevious = true;
                                        break;
                                    }

                                }
                            }

                            i++;

                        } else {
                            i++;
                        }
                    }

                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return hasPendingPrevious;
    }

    /**
     * Fills the header views from matchJson, scoreJson and eventJson in one pass. The order is
     * names, then scores mapped to rows by which team batted first, overs, the runs-needed line,
     * run rates, status and winner icon, schedule and officials. Any JSONException stops the pass
     * where it happens and leaves the remaining views at their layout values.
     */
    private void bindMatchDetails() {
        try {

            matchNumText.setText("Match " + matchJson.getString("matchwisenum"));
            roundText.setText("Round " + matchJson.getString("round"));

            // A group value of "0" hides the whole group row instead of showing "Group 0".
            if (!matchJson.getString("group").equals("0")) {
                groupText.setText("Group " + matchJson.getString("group"));
            } else {
                groupLayout.setVisibility(View.GONE);
            }

            oversText.setText(matchJson.getString("overs") + " Overs");

            String team1name = matchJson.get("team1name").toString();
            String team1namenew = matchJson.get("team1name").toString();
            String team2name = matchJson.get("team2name").toString();
            String team2namenew = matchJson.get("team2name").toString();

            // A name containing "-" is shown as "WM " plus the characters after a dash in its last
            // three positions. So "x-5" gives "WM 5", "x-12" gives "WM 12", and otherwise the last
            // three characters are used, as in "x-123" giving "WM 123". The initials are then
            // taken from the shown text.
            if (team1namenew.contains("-")) {

                if (String.valueOf(team1namenew.charAt(team1namenew.length() - 2)).equals("-")) {
                    team1NameText.setText("WM " + team1namenew.charAt(team1namenew.length() - 1));
                } else if (String.valueOf(team1namenew.charAt(team1namenew.length() - 3)).equals("-")) {
                    team1NameText.setText("WM " + team1namenew.charAt(team1namenew.length() - 2) + team1namenew.charAt(team1namenew.length() - 1));
                } else {
                    team1NameText.setText("WM " + team1namenew.charAt(team1namenew.length() - 3) + team1namenew.charAt(team1namenew.length() - 2) + team1namenew.charAt(team1namenew.length() - 1));
                }

                team1IconText.setText(FormatUtil.initials(team1NameText.getText().toString()));

                team1IconText.setVisibility(View.VISIBLE);


            } else {
                team1NameText.setText(team1name);

                team1IconText.setText(FormatUtil.initials(team1name));
            }

            // Team 2's name follows the same "WM" rule as team 1's.
            if (team2namenew.contains("-")) {

                if (String.valueOf(team2namenew.charAt(team2namenew.length() - 2)).equals("-")) {
                    team2NameText.setText("WM " + team2namenew.charAt(team2namenew.length() - 1));
                } else if (String.valueOf(team2namenew.charAt(team2namenew.length() - 3)).equals("-")) {
                    team2NameText.setText("WM " + team2namenew.charAt(team2namenew.length() - 2) + team2namenew.charAt(team2namenew.length() - 1));
                } else {
                    team2NameText.setText("WM " + team2namenew.charAt(team2namenew.length() - 3) + team2namenew.charAt(team2namenew.length() - 2) + team2namenew.charAt(team2namenew.length() - 1));
                }

                team2IconText.setText(FormatUtil.initials(team2NameText.getText().toString()));

                team2IconText.setVisibility(View.VISIBLE);


            } else {
                team2NameText.setText(team2name);

                team2IconText.setText(FormatUtil.initials(team2name));
            }

            // These defaults remain when scoreJson is empty, so both rows read "0/0" and "(0.0
            // Overs)".
            int runs1=0,wickets1=0,runs2=0,wickets2=0;
            String overs1="0",overs2="0";
            int inn1Balls=0,inn2Balls=0,target=0;
            int chaseRuns=0,chaseBalls=0;
            String chaseOvers="0";
            boolean team1BattedFirst=true;
            double totalBalls=0;


            if (scoreJson.length()!=0) {

                // If innings 1's team1 entry carries team 1's number, team 1's row takes innings
                // 1, team 2's row takes innings 2, and the target is innings 1's score. Otherwise
                // the rows swap, and the chase figures come from team 1's row.
                if (scoreJson.getJSONObject("innings1").getJSONObject("team1").get("team_num").toString().equals(matchJson.getString("team1num"))) {

                    runs1 = scoreJson.getJSONObject("innings1").getInt("score");
                    wickets1 = scoreJson.getJSONObject("innings1").getInt("wickets");
                    overs1 = scoreJson.getJSONObject("innings1").get("overs").toString();
                    runs2 = scoreJson.getJSONObject("innings2").getInt("score");
                    wickets2 = scoreJson.getJSONObject("innings2").getInt("wickets");
                    overs2 = scoreJson.getJSONObject("innings2").get("overs").toString();

                    inn1Balls = scoreJson.getJSONObject("innings1").getInt("balls");
                    inn2Balls = scoreJson.getJSONObject("innings2").getInt("balls");
                    target = runs1;
                    chaseRuns = runs2;
                    chaseOvers = overs2;
                    chaseBalls = inn2Balls;

                } else {
                    runs1 = scoreJson.getJSONObject("innings2").getInt("score");
                    wickets1 = scoreJson.getJSONObject("innings2").getInt("wickets");
                    overs1 = scoreJson.getJSONObject("innings2").get("overs").toString();
                    runs2 = scoreJson.getJSONObject("innings1").getInt("score");
                    wickets2 = scoreJson.getJSONObject("innings1").getInt("wickets");
                    overs2 = scoreJson.getJSONObject("innings1").get("overs").toString();

                    inn1Balls = scoreJson.getJSONObject("innings2").getInt("balls");
                    inn2Balls = scoreJson.getJSONObject("innings1").getInt("balls");
                    target = runs2;
                    chaseRuns = runs1;
                    chaseOvers = overs1;
                    chaseBalls = inn1Balls;
                    // false once team 2 is known to bat first; before the toss no team bats yet
                    team1BattedFirst = !scoreJson.getJSONObject("innings1").getJSONObject("team1").get("team_num").toString().equals(matchJson.getString("team2num"));
                }

                // Revised target when Duckworth-Lewis applies to the second innings
                try {
                    // This has its own try block, so a missing duck_worth or new_target key leaves
                    // the target as the first innings score without stopping the rest.
                    if (scoreJson.getJSONObject("innings2").getString("started").equals("yes") && !scoreJson.getJSONObject("innings2").getString("duck_worth").equals("no")) {
                        target = scoreJson.getJSONObject("innings2").getInt("new_target");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The innings 2 overs limit sets the chase length: 20 overs gives 120 balls. With
                // no score it stays 0.
                totalBalls = scoreJson.getJSONObject("innings2").getInt("innings_overs") * 6;

                String i1Status = scoreJson.getJSONObject("innings1").getString("status");
                String i2Status = scoreJson.getJSONObject("innings2").getString("status");

                // The dot marks the batting side: it is hidden on both teams when both innings are
                // complete, shown on the team batting first while innings 1 goes on, and on the
                // chasing team once innings 1 is complete.
                if (i1Status.equals("completed") && i2Status.equals("completed")) {
                    team1Dot.setVisibility(View.GONE);
                    team2Dot.setVisibility(View.GONE);
                } else if (i1Status.equals("completed")) {
                    team2Dot.setVisibility(team1BattedFirst ? View.VISIBLE : View.INVISIBLE);
                    team1Dot.setVisibility(team1BattedFirst ? View.INVISIBLE : View.VISIBLE);
                } else {
                    team1Dot.setVisibility(team1BattedFirst ? View.VISIBLE : View.INVISIBLE);
                    team2Dot.setVisibility(team1BattedFirst ? View.INVISIBLE : View.VISIBLE);
                }
            }else {
                team1Dot.setVisibility(View.GONE);
                team2Dot.setVisibility(View.GONE);
            }

            score1Text.setText(String.valueOf(runs1) + "/" + String.valueOf(wickets1));
            score2Text.setText(String.valueOf(runs2) + "/" + String.valueOf(wickets2));

            // balls counts deliveries in the current over, and 6 means the over is done. Overs "4"
            // with 6 balls shows "(5.0 Overs)"; with 3 balls it shows "(4.3 Overs)". The 6 case
            // needs overs to parse as an integer.
            if (inn1Balls == 6) {
                int o = Integer.parseInt(overs1) + 1;
                overs1Text.setText("(" + String.valueOf(o) + "." + String.valueOf(0) + " Overs)");
            } else {
                overs1Text.setText("(" + overs1 + "." + String.valueOf(inn1Balls) + " Overs)");
            }

            if (inn2Balls == 6) {
                int o1 = Integer.parseInt(overs2) + 1;
                overs2Text.setText("(" + String.valueOf(o1) + "." + String.valueOf(0) + " Overs)");
            } else {
                overs2Text.setText("(" + overs2 + "." + String.valueOf(inn2Balls) + " Overs)");
            }

            // For example, 120 balls with the chase at overs "15" and 3 balls leaves 120 - (90 +
            // 3) = 27. A full over counted as 6 balls gives the same as the next over at 0 balls:
            // "15" with 6 uses 96 and leaves 24.
            double remainingBalls = totalBalls - ((Double.parseDouble(chaseOvers) * 6) + Double.parseDouble(String.valueOf(chaseBalls)));

            // A walkover is as finished as a completed match: its score has both innings completed.
            if (!matchJson.getString("status").equals("COMPLETED") && !matchJson.getString("status").equals("WALKOVER")) {
                if (scoreJson.length()!=0 && scoreJson.getJSONObject("innings1").getString("status").equals("completed")) {
                    // The ball count prints as a double, so a target of 150 with 120 scored reads
                    // "31 runs needed in 27.0 balls".
                    remainingScoreText.setText(String.valueOf(target - chaseRuns + 1) + " runs needed in " + String.valueOf(remainingBalls) + " balls");
                    showoffLayout.setVisibility(View.VISIBLE);
                } else {
                    showoffLayout.setVisibility(View.GONE);
                }
            } else {
                showoffLayout.setVisibility(View.GONE);
            }

            double reqRate = 0;

            // With no balls left, or no score, reqRate stays 0 rather than a division by zero
            // giving Infinity or NaN.
            if (remainingBalls != 0) {
                // This is the required runs per over, counting the winning run as the runs-needed
                // line does. For example, (150 - 120 + 1) / 27 * 6 ≈ 6.89.
                reqRate = ((target - chaseRuns + 1) / remainingBalls) * 6;
            }

            double inn1o;

            // Converts overs and balls to decimal overs for the run rate: "4" with 3 balls is 4.5,
            // and with 6 balls it is 5.
            if (inn1Balls == 6) {
                inn1o = Integer.parseInt(overs1) + 1;
            } else {
                inn1o = Double.parseDouble(overs1) + (Double.parseDouble(String.valueOf(inn1Balls)) / 6);
            }

            double inn2o;

            if (inn2Balls == 6) {
                inn2o = Integer.parseInt(overs2) + 1;
            } else {
                inn2o = Double.parseDouble(overs2) + (Double.parseDouble(String.valueOf(inn2Balls)) / 6);
            }

            // The first innings' rate goes on the row of the team that batted first, the chase's
            // on the other row.
            TextView firstRateText = team1BattedFirst ? runRate1Text : runRate2Text;
            TextView chaseRateText = team1BattedFirst ? runRate2Text : runRate1Text;
            double firstO = team1BattedFirst ? inn1o : inn2o;
            double chaseO = team1BattedFirst ? inn2o : inn1o;

            // With no score both decimal overs are 0, so the rate is hidden before scoreJson's
            // innings are read. For example, 30 runs over 4.5 overs shows "CRR:6.67".
            if (firstO == 0) {
                firstRateText.setVisibility(View.GONE);
            } else {
                double runRate1 = (team1BattedFirst ? runs1 : runs2) / firstO;

                // Current rate of the first innings is shown only while the match is live and
                // innings 1 is still in progress.
                if (matchJson.getString("status").equals("YET TO SCORE")||matchJson.getString("status").equals("COMPLETED")||scoreJson.getJSONObject("innings1").getString("status").equals("completed")) {
                    firstRateText.setVisibility(View.GONE);

                } else {
                    firstRateText.setText("CRR:" + String.format("%.2f", runRate1));
                }
            }

            if (chaseO == 0) {
                chaseRateText.setVisibility(View.GONE);
            } else {
                // For example, 120 runs over 15.5 overs (15 overs and 3 balls) gives 7.74, and
                // with the numbers above the line reads "CRR:7.74 REQ:6.89".
                double runRate2 = chaseRuns / chaseO;

                // The chasing row shows current and required rates only during the chase of an
                // unfinished match.
                if (!matchJson.getString("status").equals("COMPLETED") && scoreJson.length()!=0 && scoreJson.getJSONObject("innings1").getString("status").equals("completed")) {
                    chaseRateText.setText("CRR:" + String.format("%.2f", runRate2) + " REQ:" + String.format("%.2f", reqRate));

                } else {
                    chaseRateText.setVisibility(View.GONE);
                }
            }

            // Java matches cases by value regardless of their order, so default, written first,
            // handles every status other than LIVE, COMPLETED and WALKOVER and labels it YET TO
            // SCORE. In default and COMPLETED, a non-empty winner id other than team1num marks
            // team 2. WALKOVER has no empty check, so any id other than team1num, even an empty
            // one, puts the walkover icon on team 2.
            switch (matchJson.getString("status")) {
                default:
                    matchStatusText.setText("YET TO SCORE");
                    matchStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
                    if (!matchJson.getString("winnerofmatch_id").equals("")) {
                        if (matchJson.getString("winnerofmatch_id").equals(matchJson.getString("team1num"))) {
                            winnerIcon1.setVisibility(View.VISIBLE);
                            winnerIcon1.setImageResource(R.drawable.pla4_icon_winner_cup);
                        } else {
                            winnerIcon2.setImageResource(R.drawable.pla4_icon_winner_cup);
                            winnerIcon2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case "LIVE":
                    matchStatusText.setText("LIVE");
                    matchStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.event));
                    break;

                case "COMPLETED":
                    matchStatusText.setText("COMPLETED");
                    matchStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                    if (!matchJson.getString("winnerofmatch_id").equals("")) {
                        if (matchJson.getString("winnerofmatch_id").equals(matchJson.getString("team1num"))) {
                            winnerIcon1.setVisibility(View.VISIBLE);
                            winnerIcon1.setImageResource(R.drawable.pla4_icon_winner_cup);
                        } else {
                                winnerIcon2.setImageResource(R.drawable.pla4_icon_winner_cup);
                                winnerIcon2.setVisibility(View.VISIBLE);
                            }
                    }
                    break;

                case "WALKOVER":
                    matchStatusText.setText("WALKOVER");
                    matchStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

                    if (matchJson.getString("winnerofmatch_id").equals(matchJson.getString("team1num"))) {
                        winnerIcon1.setVisibility(View.VISIBLE);
                        winnerIcon1.setImageResource(R.drawable.walkover);
                    } else {
                        winnerIcon2.setImageResource(R.drawable.walkover);
                        winnerIcon2.setVisibility(View.VISIBLE);
                    }

                    break;
            }


            // Practice-match events hide the schedule block. findViewById on a view returns the
            // view itself when its id matches, so the second call hides topTextLayout itself.
            if (eventJson.get("practice_match_event").toString().equals("yes")) {
                scheduleLayout.setVisibility(View.GONE);
                topTextLayout.findViewById(R.id.top_text).setVisibility(View.GONE);
            } else {
                // A non-empty day counts as scheduled, and time must then start with a number
                // before "-" for formatTime12. An empty day instead hides the location row and
                // shows "(Un Scheduled)" in red.
                if (!matchJson.getString("day").equals("")) {
                    String[] timeStr = matchJson.getString("time").split("-");

                    String day = matchJson.getString("day");
                    // The date text is cut from the Date.toString() form of "day": the first 10
                    // characters are the weekday, month and day, the last four the year.
                    String date_String = matchJson.getString("day").substring(0, 10) + " " + day.substring(day.length() - 4, day.length()) + ", " + (FormatUtil.formatTime12(Long.parseLong(timeStr[0])));
                    dateTimeText.setText(date_String);
                    locationText.setText(matchJson.getString("location"));
                } else {
                    locationLayout.setVisibility(View.GONE);
                    dateTimeText.setText("(Un Scheduled)");
                    dateTimeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                }
            }

            // Each official's picture loads only when its value is non-empty, with the male
            // drawable as fallback. An empty name shows "Un-assigned" and hides the picture even
            // if one was loaded.
            if (!matchJson.get("umpire1_pic").toString().equals("")) {
                ProfileImageLoader.loadImageWithFallback(getActivity(), umpire1Image, matchJson.get("umpire1_pic").toString(), R.drawable.male);
            }

            if (!matchJson.get("umpire1_name").toString().equals("")) {
                umpire1NameText.setText(matchJson.get("umpire1_name").toString());
            } else {
                umpire1NameText.setText("Un-assigned");
                umpire1Image.setVisibility(View.GONE);
            }

            if (!matchJson.get("umpire2_pic").toString().equals("")) {
                ProfileImageLoader.loadImageWithFallback(getActivity(), umpire2Image, matchJson.get("umpire2_pic").toString(), R.drawable.male);
            }

            if (!matchJson.get("umpire2_name").toString().equals("")) {
                umpire2NameText.setText(matchJson.get("umpire2_name").toString());
            } else {
                umpire2NameText.setText("Un-assigned");
                umpire2Image.setVisibility(View.GONE);
            }

            if (!matchJson.get("scorer_pic").toString().equals("")) {
                ProfileImageLoader.loadImageWithFallback(getActivity(), scorerImage, matchJson.get("scorer_pic").toString(), R.drawable.male);
            }

            if (!matchJson.get("scorer_name").toString().equals("")) {
                scorerNameText.setText(matchJson.get("scorer_name").toString());
            } else {
                scorerNameText.setText("Un-assigned");
                scorerImage.setVisibility(View.GONE);
            }

            scrollText.setText("* Find out your Events, Matches and Scores at www.sportsapp.example ");
            // A TextView marquee scrolls only while the view is selected or focused, so selecting
            // it starts the scrolling when the layout sets marquee ellipsizing.
            scrollText.setSelected(true);

        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }

    }

}
