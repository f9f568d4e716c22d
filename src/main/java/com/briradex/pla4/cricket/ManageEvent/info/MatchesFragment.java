/*
 * Shows the match-management menu for one event: complete event, scores, plan map, awards, match
 * list, leaderboard and ranking. It reads the cached event, plan, teams and matches JSON from the
 * data manager. Scores, awards and complete use the cached matches when there are more than one;
 * otherwise refreshAndOpen fetches the list from the server, stores it, and then opens the target.
 * Leaderboard and ranking always fetch team stats first and open only when at least one team
 * exists. The event's plan_type chooses which match-list and leaderboard fragments open and
 * whether the plan map row is shown.
 */
package com.briradex.pla4.cricket.ManageEvent.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briradex.pla4.cricket.ManageEvent.MatchCompleteFragment;
import com.briradex.pla4.cricket.ManageEvent.fragments.ManageScoresFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.ManageAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.bracket.tournament.PlanMapFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.BestOfCaseMatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.MatchListTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.StageOneMatchListFragment;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.CumulativeStageFragment;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.LeaderBoardTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.OneStageLeaderBoardFragment;
import com.briradex.pla4.cricket.ManageEvent.referee.AddOrganizerFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesFragment extends BaseFragment {
    JSONArray teams = new JSONArray();
    /**
     * Only eventInfo gets an initial empty object here; eventSettings starts as null until
     * onCreateView parses the plan.
     */
    JSONObject eventSettings, eventInfo = new JSONObject();
    int participants;
    JSONArray matches = new JSONArray();
    /**
     * Count of the matches parsed in onCreateView, compared with 1 by the scores, awards and
     * complete handlers. Only the "complete" branch of refreshAndOpen updates it afterwards.
     */
    int matchCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matches, container, false);

        setElevation(view.findViewById(R.id.topbar));

        EventData eventData = getDataManager().getMatch();

        // All setup, including every click listener below, sits in this one try. A parse failure
        // at any step leaves the remaining rows and the back button without handlers.
        try {
            teams = new JSONArray(eventData.getTeams());
            eventSettings = new JSONObject(eventData.getPlan());
            eventInfo = new JSONObject(eventData.getEventJson());
            matches = new JSONArray(eventData.getMatches());
            // Converting through toString accepts the count stored either as a number or as a
            // string, so 8 and "8" both give 8.
            participants = Integer.parseInt(eventSettings.get("participants").toString());
            matchCount = matches.length();


            RelativeLayout completeLayout = view.findViewById(R.id.complete_event);

            // With too few cached matches, the match list is refreshed from the server first
            completeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With 0 or 1 cached matches the list is fetched again before deciding; with 2
                    // or more, the cached last match decides.
                    if (matchCount > 1) {
                        try {
                            // Completion is judged by the last match only. With 5 matches, index 4
                            // must have status "COMPLETED" or "WALKOVER".
                            if (matches.getJSONObject(matchCount - 1).get("status").toString().matches("COMPLETED|WALKOVER")) {
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchCompleteFragment()).commit();
                            } else {
                                // The dialog's confirm callback is empty, so dismissing it leaves
                                // the user on this screen.
                                getSettings().showConfirmDialog(getActivity(), "Alert",
                                        "Please complete all matches before completing tournament",
                                        "OK", false, new AlertDialogHelper.ActionCallback() {
                                            @Override
                                            public void onConfirm() {

                                            }
                                        });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        refreshAndOpen("complete");
                    }
                }
            });

            RelativeLayout scoresLayout = view.findViewById(R.id.scores);
            scoresLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (matchCount > 1) {
                        getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageScoresFragment()).commit();
                    } else {
                        refreshAndOpen("scores");
                    }
                }
            });

            RelativeLayout planMap = view.findViewById(R.id.planmap);
            try {
                // bestofcase_stage events hide the plan map row. If plan_type is missing, the
                // exception also skips the completed check below.
                if(eventInfo.get("plan_type").toString().equals("bestofcase_stage")) {
                    view.findViewById(R.id.planmap).setVisibility(View.GONE);
                }

                // An event already marked COMPLETED hides the complete-event row, so it cannot be
                // completed twice from here.
                if(eventInfo.get("completed_status").toString().equals("COMPLETED")) {
                    completeLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            planMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new PlanMapFragment()).commit();
                }
            });

            RelativeLayout awardsLayout = view.findViewById(R.id.awards);
            awardsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (matchCount > 1) {
                        getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageAwardsFragment()).commit();
                    } else {
                        refreshAndOpen("awards");
                    }
                }
            });

            RelativeLayout matchLayout = view.findViewById(R.id.matches);
            matchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any plan_type other than bestofcase_stage or one_stage, including
                        // unknown ones, opens the tabbed match list.
                        switch (eventInfo.get("plan_type").toString()) {
                            case "bestofcase_stage":
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new BestOfCaseMatchesFragment()).commit();
                                break;
                            case "one_stage":
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new StageOneMatchListFragment()).commit();
                                break;
                            default:
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchListTabsFragment()).commit();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            RelativeLayout leaderboardLayout = view.findViewById(R.id.leader_bord);
            leaderboardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLeaderBoard();
                }
            });

            RelativeLayout rankingLayout = view.findViewById(R.id.ranking);
            rankingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRanking();
                }
            });

            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            // Reached only when all parsing above succeeded.
            getDataManager().setManageScreen("Matches");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * A new ManageTabsFragment rebuilds the tab bar and opens the tab stored in the data manager.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.manage_container,new ManageTabsFragment()).commit();
    }

    /**
     * In this class the key is always "complete", "scores" or "awards". The "matches" and
     * "add_org" branches serve other keys, and an unmatched key saves the list but opens nothing.
     * Offline, no request is made and only the no-internet error is shown.
     */
    private void refreshAndOpen(final String key) {
        if(isConnected()) {
            showProgressDialog();

            // The request asks for the matches of this event under the organiser's profile id.
            JSONObject jo = new JSONObject();
            try {
                jo.put("type","matches");
                jo.put("profile_id",getDataManager().getOrganizerId());
                jo.put("event_id",getDataManager().getEventId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getConnectionTracker().post("matches_refresh", jo, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // Both the stored copy and the matches field take the refreshed list.
                        getDataManager().saveMatches(result.getJSONObject("data").getJSONArray("matches").toString());
                        // The field is updated so later checks in this fragment see the refreshed
                        // list. matchCount is not recounted except in the "complete" branch.
                        matches = result.getJSONObject("data").getJSONArray("matches");
                        hideProgressDialog();

                        switch (key) {
                            case "scores":
                                getFragmentManager().beginTransaction().replace(R.id.manage_container,new ManageScoresFragment()).commit();
                                break;

                            case "matches":
                                // Same plan_type routing as the match row's click handler.
                                if (eventInfo.get("plan_type").toString().equals("bestofcase_stage")) {
                                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new BestOfCaseMatchesFragment()).commit();
                                } else if (eventInfo.get("plan_type").toString().equals("one_stage")) {
                                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new StageOneMatchListFragment()).commit();
                                } else {
                                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchListTabsFragment()).commit();
                                }

                                break;

                            case "complete":
                                try {
                                    // The count is recomputed from the response before indexing
                                    // its last element. An empty array gives index -1, which
                                    // throws a JSONException that is caught, so nothing opens.
                                    matchCount = result.getJSONObject("data").getJSONArray("matches").length();
                                    if (result.getJSONObject("data").getJSONArray("matches").getJSONObject(matchCount - 1).get("status").toString().matches("COMPLETED|WALKOVER")) {
                                        getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchCompleteFragment()).commit();
                                    } else {
                                        getSettings().showConfirmDialog(getActivity(), "Alert",
                                                "Please complete all matches before completing tournament",
                                                "OK", false, new AlertDialogHelper.ActionCallback() {
                                                    @Override
                                                    public void onConfirm() {

                                                    }
                                                });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case "awards":
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageAwardsFragment()).commit();
                                break;

                            case "add_org":
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new AddOrganizerFragment()).commit();
                                break;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    showGenericError();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Fetches the event's stats and opens the cumulative ranking only if the returned teams array
     * is non-empty. An empty array shows a toast instead.
     */
    private void openRanking() {
        if(isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("stats/", getDataManager().getEventId(), new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    hideProgressDialog();
                    try {
                        // The fetched teams are stored in the data manager before the check, even
                        // when the list is empty.
                        getDataManager().setMatchTeams(result.getJSONObject("data").getJSONArray("teams").toString());
                        teams = result.getJSONObject("data").getJSONArray("teams");
                        if (teams.length() != 0) {
                            getFragmentManager().beginTransaction().replace(R.id.manage_container, new CumulativeStageFragment()).commit();
                        } else {
                            showToast("Assign players to teams first");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    showGenericError();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Stores the fetched teams and keeps them in the teams field, which the emptiness check reads.
     */
    private void openLeaderBoard() {
        if(isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("stats/", getDataManager().getEventId(), new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    hideProgressDialog();
                    try {
                        getDataManager().setMatchTeams(result.getJSONObject("data").getJSONArray("teams").toString());
                        teams = result.getJSONObject("data").getJSONArray("teams");
                        try {

                            // An empty teams array, for example [], shows the toast instead of any
                            // leaderboard.
                            if (teams.length() != 0) {
                                // Single-stage and best-of plans share the one-stage leaderboard;
                                // every other plan type gets the tabbed, per-stage leaderboard.
                                if (eventInfo.get("plan_type").toString().equals("one_stage") || eventInfo.get("plan_type").toString().equals("bestofcase_stage")) {
                                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new OneStageLeaderBoardFragment()).commit();
                                } else {
                                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new LeaderBoardTabsFragment()).commit();
                                }

                            } else {
                                showToast("Assign players to teams first");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    showGenericError();
                }
            });
        } else {
            showNoInternetError();
        }
    }
}
