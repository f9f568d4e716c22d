/*
 * Shows the result screen after a match ends and drives the final upload of its score.
 * onCreateView reads the stored event and match JSON from the data manager and fills two award
 * rows plus the winner and loser team rows. It then calls sendScoreUpdates, which posts each
 * pending score update through sendSingleScore; each confirmed update is removed from the stored
 * pending list. Tapping skip runs completeMatch, which posts match_complete, saves the returned
 * match, teams and basic data, and then moves to the match tabs or to event completion. The static
 * flags dialogShown and visible link the connection alert to onResume and onPause.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.InningsStore;
import com.briradex.pla4.cricket.network.ApiClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchCompleteFragment extends BaseFragment {

    /**
     * matchData and matchInfo are parsed from the same event JSON; matchData supplies the fallback
     * match_awards array.
     */
    JSONObject matchData;
    JSONArray teamList = new JSONArray();
    JSONArray awards = new JSONArray();
    JSONObject matchInfo = new JSONObject();
    JSONObject matchScore = new JSONObject();
    JSONObject matchObject = new JSONObject();
    /**
     * Holds the event's matches as loaded when the view is created; its length is later compared
     * with the server's matchwisenum.
     */
    JSONArray completedMatches = new JSONArray();
    String eventId = "";
    /**
     * Static, so the value is shared by every instance; it is set false in onCreateView and true
     * in onDestroy.
     */
    private static boolean paused = false;
    /**
     * True from the moment a connection alert is requested until one of that alert's buttons is
     * pressed; static, so shared across instances.
     */
    private static boolean dialogShown = false;
    /**
     * True between onResume and onPause; onPause reads it before clearing it.
     */
    private static boolean visible = false;
    /**
     * Keep the last shown alerts so that a newer alert can dismiss whichever one is still on
     * screen.
     */
    AlertDialog internetDialog = null;
    AlertDialog completeDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View match_complete = inflater.inflate(R.layout.fragment_match_complete, container, false);
        View topbar = match_complete.findViewById(R.id.topbar);
        setElevation(topbar);
        TextView winnerTitle, aliasTitle, winnerTitle1, aliasTitle1, color1, color2,
                teamName1, teamName2, reward1, reward2;

        winnerTitle = (TextView) match_complete.findViewById(R.id.winner_title);
        aliasTitle = (TextView) match_complete.findViewById(R.id.alias_title);
        winnerTitle1 = (TextView) match_complete.findViewById(R.id.winner_title1);
        aliasTitle1 = (TextView) match_complete.findViewById(R.id.alias_title1);
        color1 = (TextView) match_complete.findViewById(R.id.t1_color);
        color2 = (TextView) match_complete.findViewById(R.id.t1_color1);
        teamName1 = (TextView) match_complete.findViewById(R.id.team1_name);
        teamName2 = (TextView) match_complete.findViewById(R.id.team1_name1);
        reward1 = (TextView) match_complete.findViewById(R.id.reward);
        reward2 = (TextView) match_complete.findViewById(R.id.reward1);

        // One failed parse skips the rest of this block. For example, if the event JSON is
        // invalid, matchData stays an empty object, and completedMatches and teamList stay empty
        // arrays.
        EventData eventData = getDataManager().getMatch();
        matchData = new JSONObject();
        paused = false;
        try {
            matchData = new JSONObject(eventData.getEventJson());
            matchInfo = new JSONObject(eventData.getEventJson());
            completedMatches = new JSONArray(eventData.getMatches());
            teamList = new JSONArray(eventData.getTeams());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // matchScore must carry winnerofmatch_id and looserofmatch_id, and matchObject must carry
        // team1num, team2num and the team names, or the team rows below are skipped.
        matchObject = getDataManager().getMatchJson();
        eventId = getDataManager().getMatchEventId();
        matchScore = getDataManager().getScoreJson();
        try {
            // Awards come from the match object when it has any, otherwise from the event-level
            // match_awards. At least two entries are read. With fewer, the JSONException skips
            // the remaining award and team fields in this block.
            if (matchObject.getJSONArray("awards").length() != 0) {
                awards = matchObject.getJSONArray("awards");
            } else {
                awards = matchData.getJSONArray("match_awards");
            }
            winnerTitle.setText(awards.getJSONObject(0).get("winner_spot").toString());
            aliasTitle.setText(awards.getJSONObject(0).get("alias_title").toString());
            winnerTitle1.setText(awards.getJSONObject(1).get("winner_spot").toString());
            aliasTitle1.setText(awards.getJSONObject(1).get("alias_title").toString());
            // An empty winner_reward is shown as "--" rather than left blank.
            if (awards.getJSONObject(0).get("winner_reward").toString().equals("")) {

                reward1.setText("--");

            } else {
                reward1.setText(awards.getJSONObject(0).get("winner_reward").toString());
            }
            if (awards.getJSONObject(1).get("winner_reward").toString().equals("")) {
                reward2.setText("--");
            } else {
                reward2.setText(awards.getJSONObject(1).get("winner_reward").toString());
            }
            String winnerTeam = "";
            // The winner id is compared as a string with team1num first, then team2num. For
            // example, winnerofmatch_id "7" with team2num "7" shows team2name with its initials on
            // a green circle. If neither matches, the row shows "--" and the circle is hidden.
            if (matchScore.get("winnerofmatch_id").toString().equals(matchObject.getString("team1num"))) {
                winnerTeam = matchObject.getString("team1name");
            } else if (matchScore.get("winnerofmatch_id").toString().equals(matchObject.getString("team2num"))) {
                winnerTeam = matchObject.getString("team2name");
            }

            if (!winnerTeam.equals("")) {
                teamName1.setText(winnerTeam);
                color1.setText(FormatUtil.initials(winnerTeam));
                color1.setBackgroundResource(R.drawable.green_circle);
            } else {
                teamName1.setText("--");
                color1.setVisibility(View.GONE);
            }

            // The same variable is reused for the loser, matched against looserofmatch_id in the
            // same way and marked with a yellow circle.
            winnerTeam = "";
            if (matchScore.get("looserofmatch_id").toString().equals(matchObject.getString("team1num"))) {
                winnerTeam = matchObject.getString("team1name");
            } else if (matchScore.get("looserofmatch_id").toString().equals(matchObject.getString("team2num"))) {
                winnerTeam = matchObject.getString("team2name");
            }

            if (!winnerTeam.equals("")) {
                teamName2.setText(winnerTeam);
                color2.setText(FormatUtil.initials(winnerTeam));
                color2.setBackgroundResource(R.drawable.yellow_circle);
            } else {
                teamName2.setText("--");
                color2.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Skip is the only trigger shown here for completeMatch and the match_complete post.
        RelativeLayout skip=(RelativeLayout)match_complete.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeMatch();
            }
        });


        // This runs whether or not the award and team fields above parsed without error.
        sendScoreUpdates();

        return match_complete;
    }

    @Override
    public void onDestroy() {
        paused = true;
        super.onDestroy();
    }

    /**
     * Shows one of two alerts. When offline (condition false), it offers to stay or to complete
     * later. When online, it prompts to complete now. dialogShown is set before the foreground
     * check, so a dialog skipped while in the background is still marked pending and is shown
     * again from onPause().
     */
    public void showConnectionAlert(boolean condition) {
        dialogShown = true;
        if (!condition) {
            // The foreground test compares running process names with the host's package name;
            // when it fails, no dialog is built, but dialogShown stays true.
            if (isProcessForeground(getHostActivity(), getHostActivity().getPackageName())) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getHostActivity());

                alert.setMessage("You can't complete a match without an active internet connection\n" +
                        "OR\nYou can complete match later from Matchcard View.")
                        .setTitle("Alert")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialogShown = false;
                                dialog.cancel();

                            }
                        })
                        .setNegativeButton("COMPLETE LATER", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialogShown = false;
                                dialog.cancel();
                                // This leaves the match uncompleted and swaps in MatchTabsFragment
                                // in match_container.
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.match_container, new MatchTabsFragment())
                                        .commit();
                            }
                        });

                // Any alert from this fragment still showing is dismissed first, so the two alerts
                // do not stack.
                if (completeDialog != null && completeDialog.isShowing()) {
                    completeDialog.dismiss();
                }
                if (internetDialog != null && internetDialog.isShowing()) {
                    internetDialog.dismiss();
                }
                completeDialog = alert.create();
                completeDialog.show();


            }
        } else {
            if (isProcessForeground(getHostActivity(), getHostActivity().getPackageName())) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getHostActivity());

                alert.setMessage("Internet connection found, please complete match")
                        .setTitle("Alert")
                        .setCancelable(false)
                        .setPositiveButton("Go Online", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialogShown = false;
                                dialog.cancel();

                            }
                        });

                if (completeDialog != null && completeDialog.isShowing()) {
                    completeDialog.dismiss();
                }
                if (internetDialog != null && internetDialog.isShowing()) {
                    internetDialog.dismiss();
                }
                internetDialog = alert.create();
                internetDialog.show();


            }
        }
    }

    @Override
    public void onResume() {
        // Marks the resume/pause window that onPause checks before re-raising a pending alert.
        visible = true;

        super.onResume();
    }

    @Override
    public void onPause() {
        
        // A pending connection alert is re-shown here only if onResume() ran since the last call. It uses
        // the connectivity at this moment, not the state when it was first raised.
        if (visible) {
            if (dialogShown) {
                showConnectionAlert(isConnected());

            }
        }
        visible = false;
        super.onPause();
    }

    /**
     * Returns true only when some running process with this exact name has foreground importance;
     * a null process list counts as not in the foreground.
     */
    private boolean isProcessForeground(Context context,String packageName){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null){
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)){
                Log.e("app",packageName);
                return true;
            }
        }

        return false;
    }

    //sends match_complete request to server and, on success, updates the locally stored match data
    private void submitMatchComplete(JSONObject requestData) {

        // The progress dialog opens before the connectivity check, so the offline branch has to
        // hide it again before showing its error.
        showProgressDialogWithMessage("MatchComplete");
        if (isConnected() && isConnectionStrong()) {//inorder to check weather internet connection is available

            getConnectionTracker().post("match_complete",requestData,  new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The field is replaced as well as saved, so the matchwisenum check below
                        // reads the server's copy.
                        matchObject = response.getJSONObject("data").getJSONObject("match_object");
                        getDataManager().saveMatchJson(matchObject);
                        JSONObject basicData = response.getJSONObject("data").getJSONObject("basicdata");
                        JSONArray score_updates = new JSONArray();
                        InningsStore inningsStore = getDataManager().getInningsStore();
                        try {
                            score_updates = new JSONArray(inningsStore.getPendingUpdatesJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only the first pending entry whose _id equals matchScore's _id is
                        // removed; the remaining entries are saved back unchanged.
                        int count = score_updates.length();
                        for (int i = 0; i < count; i++) {
                            if (score_updates.getJSONObject(i).get("_id").toString().equals(matchScore.get("_id").toString())) {
                                score_updates.remove(i);
                                break;
                            }
                        }
                        getDataManager().savePendingUpdates(score_updates.toString());
                        getDataManager().setMatchTeams(response.getJSONObject("data").getJSONArray("teams").toString());
                        getDataManager().saveBasicData(basicData.toString());
                        hideProgressDialogWithMessage("MatchComplete");
                        // Only the "org" role can be sent to event completion, and only when
                        // matchwisenum equals the number of loaded matches, for example 5 with 5
                        // entries. Every other case returns to the match tabs.
                        if(getDataManager().getUserRole().equals("org")) {
                            if (matchObject.getInt("matchwisenum") == completedMatches.length()) {
                                getSettings().showConfirmDialog(getHostActivity(),"Alert", "All the Matches have been Completed.Please Complete Event.", "CONTINUE", false,
                                        new AlertDialogHelper.ActionCallback() {
                                            @Override
                                            public void onConfirm() {
                                                // CONTINUE opens EventManagement at its
                                                // EventComplete step with the stored where, role and
                                                // event id, then finishes the host activity.
                                                Intent i = new Intent(getHostActivity(), EventManagement.class);
                                                i.putExtra("wheretogo", "EventComplete");
                                                i.putExtra("where", getDataManager().getWhere());
                                                i.putExtra("fromwhere", getDataManager().getUserRole());
                                                i.putExtra("id", getDataManager().getMatchEventId());
                                                i.putExtra("tab", "manage");

                                                startActivity(i);
                                                getHostActivity().finish();

                                            }
                                        });



                            } else {
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.match_container, new MatchTabsFragment())
                                        .commit();


                            }
                        }
                        else
                        {
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.match_container, new MatchTabsFragment())
                                    .commit();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // On failure nothing stored is changed, so tapping skip again resends the same
                    // request.
                    showRecheckInternetError();
                    hideProgressDialogWithMessage("MatchComplete");
                }
            });
        } else {
            hideProgressDialogWithMessage("MatchComplete");
            showNoInternetError();
        }

    }

    //sends each score update from local store
    private void sendScoreUpdates() {
        // If the stored JSON fails to parse, the list stays empty and nothing is posted, but the
        // offline alert can still appear.
        JSONArray score_updates = new JSONArray();
        InningsStore inningsStore = getDataManager().getInningsStore();
        try {
            score_updates = new JSONArray(inningsStore.getPendingUpdatesJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int num_updates = score_updates.length();
        if (isConnected() && isConnectionStrong()) {//inorder to check weather internet connection is available

            // Each update is posted without waiting for the previous one. Each success rereads the
            // stored list instead of this snapshot, so earlier removals are kept.
            for (int i = 0; i < num_updates; i++) {
                try {
                    sendSingleScore(score_updates.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            // Offline, this raises the alert that offers OK or COMPLETE LATER.
            showConnectionAlert(false);
        }
    }

    //uploads one score update and removes it from the local store once the server confirms it
    private void sendSingleScore(final JSONObject updateData) {
        showProgressDialogWithMessage("MatchComplete");
        getConnectionTracker().post("score_update_single",updateData,  new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray score_updates = new JSONArray();
                    InningsStore inningsStore = getDataManager().getInningsStore();
                    try {
                        score_updates = new JSONArray(inningsStore.getPendingUpdatesJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The entry is matched by the _id in the response's data.score, and the list
                    // is saved only when a match is found; otherwise the store is left untouched.
                    int count = score_updates.length();
                    for (int i = 0; i < count; i++) {
                        if (response.getJSONObject("data").getJSONObject("score").getString("_id").equals(score_updates.getJSONObject(i).getString("_id"))) {
                            score_updates.remove(i);
                            getDataManager().savePendingUpdates(score_updates.toString());
                            break;
                        }
                    }
                    hideProgressDialogWithMessage("MatchComplete");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A failed upload stays in the pending list, so the next call to sendScoreUpdates
                // posts it again.
                hideProgressDialogWithMessage("MatchComplete");
            }
        });
    }

    //completes match. ie, post request
    private void completeMatch(){
        // The score is stored locally before the request, so it is kept even when the post is
        // refused offline or fails.
        getDataManager().saveScoreJson(matchScore);
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("score",matchScore);
            requestData.put("match_object",matchObject);
            submitMatchComplete(requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
