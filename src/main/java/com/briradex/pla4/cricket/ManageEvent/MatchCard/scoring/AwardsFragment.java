/*
 * Lets the user assign a match's awards, then posts them to the server and moves on. onCreateView
 * reads the current match from the data manager, picks the awards array and binds it to
 * AwardsAdapter; before returning, it pushes any score updates still pending in the innings store.
 * Player awards are filled through showPlayerPicker, which lists both lineups with
 * PlayerListAdapter; the chosen list row is kept in selectedPlayer and the award row in
 * selectedAwardIndex. The done button sends the awards only once hasUnassignedAwards is false,
 * then reopens the match card or, for the "org" role on the last match, opens EventManagement.
 * Static flags shared by all instances track the resume state and whether an internet alert still
 * needs showing.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.InningsStore;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardsFragment extends BaseFragment {

    /**
     * Static, so every instance shares it. showInternetAlert sets it and the alert's button clears
     * it; while it stays set, onPause shows the alert again.
     */
    private static boolean dialogPending;
    /**
     * Index into awards of the row whose select button was last tapped; the picker's OK button
     * writes the chosen player into that row.
     */
    int selectedAwardIndex;
    BottomSheetDialog playerSheet;
    TextView message;
    CardView awardsCard;
    private ExpandableHeightRecycleview awardsList;
    private AwardsAdapter awardsAdapter;


    /**
     * Match JSON from the data manager, read once in onCreateView. It supplies the awards, both
     * lineups, the team numbers and names, and matchwisenum.
     */
    JSONObject matchObject;

    /**
     * The awards being edited. Each player pick replaces it with a new array, and on completion it
     * is sent as the match's "awards" value.
     */
    JSONArray awards;
    android.support.v7.app.AlertDialog noInternetDialog = null;
    android.support.v7.app.AlertDialog onlineDialog = null;
    /**
     * Static and shared. onResume() sets it and onPause() clears it.
     */
    private static boolean resumed = false;
    /**
     * Position of the chosen row in the picker list, or -1 when none is chosen; it is reset to -1
     * each time the picker is opened from a row.
     */
    int selectedPlayer = -1;

    public AwardsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_awards2, container, false);
        setElevation((RelativeLayout) view.findViewById(R.id.topbar));
        getDataManager().setCurrentFragment("Awards");
        awardsList = view.findViewById(R.id.awards_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        awardsList.setLayoutManager(mLayoutManager);
        awardsList.setHasFixedSize(true);
        awardsCard = view.findViewById(R.id.aw);
        message = view.findViewById(R.id.msg);
        final Button button = view.findViewById(R.id.done);
        saving = false;
        // matchDetails supplies the event, players, matches and extras JSON. If a parse fails, the
        // remaining parses are skipped and those fields keep their earlier values; if the first
        // one fails, matchResponse stays the empty object set just before it.
        matchDetails = getDataManager().getMatch();

        matchResponse = new JSONObject();
        try {
            matchResponse = new JSONObject(matchDetails.getEventJson());
            matchStats = new JSONObject(matchDetails.getEventJson());
            playerList = new JSONArray(matchDetails.getPlayers());
            matches = new JSONArray(matchDetails.getMatches());
            extras = new JSONArray(matchDetails.getExtras());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        eventId = getDataManager().getMatchEventId();
        // Both fields come from getMatchJson, and the winner check below tests winnerofmatch_id on
        // both of them.
        matchObject = getDataManager().getMatchJson();
        resultInfo = getDataManager().getMatchJson();
        FrameLayout backButton = view.findViewById(R.id.back);
        try {
            JSONObject arrayMatch = getDataManager().getMatchJson();
            // Button rules: awards already COMPLETED hides the button; otherwise a COMPLETED or
            // WALKOVER match shows it with the completion label; any other status leaves its
            // visibility as inflated.
            if (arrayMatch.getString("award_status").equals("COMPLETED")) {
                button.setVisibility(View.GONE);
            } else if (arrayMatch.getString("status").equals("COMPLETED") || arrayMatch.getString("status").equals("WALKOVER")) {
                button.setVisibility(View.VISIBLE);
                button.setText("complete assigning awards");
            }
            // The match's own non-empty "awards" array is used first; otherwise the event JSON's
            // match_awards is used. A missing key throws, the catch skips the rest of this block,
            // and awards is left unset.
            if (matchObject.getJSONArray("awards").length()!=0){
                awards = matchObject.getJSONArray("awards");
            }else{
                awards = matchResponse.getJSONArray("match_awards");
            }
            // With no awards, the card is hidden and the message view is shown in place of an
            // empty list.
            if (awards.length() != 0) {
                awardsAdapter = new AwardsAdapter(awards);
                awardsList.setAdapter(awardsAdapter);
                awardsList.setExpanded(true);
            } else {
                awardsCard.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
            }
            // When no winner is recorded in either object, completion is not offered, whatever the
            // status check above decided.
            if (matchObject.get("winnerofmatch_id").toString().equals("") && resultInfo.get("winnerofmatch_id").toString().equals("")) {
                button.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMatchCard();
            }



        });

        button.setOnClickListener(new View.OnClickListener() {






            @Override
            public void onClick(View view) {
                // Completion is held back while any player award has no player. Winner and Runner
                // rows count as filled because their team comes from the match result.
                if (!hasUnassignedAwards()) {

                    JSONObject matchObject = AwardsFragment.this.getDataManager().getMatchJson();
                    try {
                        // Puts the awards and award_status COMPLETED into the match JSON fetched
                        // here. The request body is {"match": ..., "match_type": ...}, with
                        // match_type taken from the event JSON.
                        matchObject.put("awards", awards);
                        matchObject.put("award_status", "COMPLETED");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("match", matchObject);
                        jsonObject.put("match_type", AwardsFragment.this.matchResponse.getString("match_type"));
                        AwardsFragment.this.updateMatchAwards(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                AwardsFragment.this.showToast("Please assign all awards");
            }
        });
        // Runs at the end of view creation, so each time this screen is entered, pending score
        // updates are sent, or the offline alert is shown.
        sendAllScoreUpdates();
        return view;
    }


    /**
     * Posts one pending score update while the "MatchComplete" progress dialog shows; on success,
     * the matching entry is removed from the stored pending list.
     */
    private void sendScoreUpdate(JSONObject score) {
        showProgressDialogWithMessage("MatchComplete");
        getConnectionTracker().post("score_update_single", score, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray updatedScores = new JSONArray();
                    // Reloads the pending list from the innings store, then drops the entry whose
                    // _id equals data.score._id in the response. For example, a response for "s2"
                    // against pending ids ["s1","s2"] saves ["s1"]; if no id matches, nothing is
                    // saved.
                    InningsStore updatedStore = AwardsFragment.this.getDataManager().getInningsStore();
                    try {
                        updatedScores = new JSONArray(updatedStore.getPendingUpdatesJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int sL = updatedScores.length();
                    for (int i = 0; i < sL; i++) {
                        if (response.getJSONObject("data").getJSONObject("score").getString("_id").equals(updatedScores.getJSONObject(i).getString("_id"))) {
                            updatedScores.remove(i);
                            AwardsFragment.this.getDataManager().saveScores(updatedScores.toString());
                            break;
                        }
                    }
                    AwardsFragment.this.hideProgressDialogWithMessage("MatchComplete");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On error, the dialog is only hidden and the update is left in the pending list.
                AwardsFragment.this.hideProgressDialogWithMessage("MatchComplete");
            }
        });
    }

    /**
     * Scans awards in order and returns true at the first row with an empty
     * player_data.player_name whose winner_spot is neither "Winner" nor "Runner". A row missing
     * these keys throws, is logged and is treated as filled; an empty awards array gives false.
     */
    private boolean hasUnassignedAwards() {
        int i = 0;
        int aw_len = awards.length();
        while (i < aw_len) {
            try {
                if (awards.getJSONObject(i).getJSONObject("player_data").get("player_name").toString().equals("") && !awards.getJSONObject(i).getString("winner_spot").equals("Winner") && !awards.getJSONObject(i).getString("winner_spot").equals("Runner")) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
        }
        return false;
    }

    /**
     * Online, posts the awards and routes on from the response; offline, it only shows the
     * no-internet error and sends nothing.
     */
    private void updateMatchAwards(JSONObject data) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_match_awards", data, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        // data holds the updated match. It replaces the entry with the same _id in
                        // the stored matches list, and it is saved as the current match JSON
                        // whether or not such an entry was found.
                        JSONObject cmObj = response.getJSONObject("data");
                        JSONArray matches = new JSONArray();
                        try {
                            matches = new JSONArray(AwardsFragment.this.matchDetails.getMatches());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int mL = matches.length();
                        for (int i = 0; i < mL; i++) {
                            if (matches.getJSONObject(i).getString("_id").equals(cmObj.getString("_id"))) {
                                matches.put(i, cmObj);
                                AwardsFragment.this.getDataManager().saveMatches(matches.toString());
                                break;
                            }
                        }
                        AwardsFragment.this.getDataManager().saveMatchJson(cmObj);
                        // For the "org" role, when matchwisenum equals the length of the matches
                        // field parsed in onCreateView, the user is told all matches are done and
                        // is sent to EventManagement; otherwise the match card is reopened.
                        if (AwardsFragment.this.getDataManager().getUserRole().equals("org") && AwardsFragment.this.matchObject.getInt("matchwisenum") == AwardsFragment.this.matches.length()) {
                            AwardsFragment.this.getSettings().showConfirmDialog(AwardsFragment.this.getActivity(), "Alert", "All the Matches have been Completed.Please Complete Event.", "CONTINUE", false, new AlertDialogHelper.ActionCallback() {
                                @Override
                                public void onConfirm() {
                                    // Starts EventManagement with extras that point it at awards
                                    // management for this event, then finishes the current
                                    // activity.
                                    Intent intent = new Intent(AwardsFragment.this.getActivity(), EventManagement.class);
                                    intent.putExtra("wheretogo", "ManageAwards");
                                    intent.putExtra("where", AwardsFragment.this.getDataManager().getWhere());
                                    intent.putExtra("fromwhere", AwardsFragment.this.getDataManager().getUserRole());
                                    intent.putExtra("id", AwardsFragment.this.getDataManager().getMatchEventId());
                                    intent.putExtra("tab", "manage");
                                    AwardsFragment.this.startActivity(intent);
                                    AwardsFragment.this.getActivity().finish();
                                }
                            });
                        } else {
                            AwardsFragment.this.openMatchCard();
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    // Placed after the catch, so the progress dialog is dismissed on success even
                    // when parsing the response fails.
                    AwardsFragment.this.hideProgressDialog();
                }

                @Override
                public void onError(String errorMessage) {
                    AwardsFragment.this.showRecheckInternetError();
                    AwardsFragment.this.hideProgressDialog();
                }
            });
            return;
        }
        showNoInternetError();
    }

    /**
     * Holds the views of one awards_layout row; the team name and colour views serve both team
     * awards and player awards.
     */
    private class AwardViewHolder extends RecyclerView.ViewHolder {
        TextView teamColor;
        TextView aliasTitle;
        Button selectButton;
        LinearLayout nameLayout;
        TextView winnerTitle;

        TextView rewardText;
        TextView teamName;

        AwardViewHolder(View itemView) {
            super(itemView);
            winnerTitle = itemView.findViewById(R.id.winner_title);
            teamName = itemView.findViewById(R.id.team1_name);
            rewardText = itemView.findViewById(R.id.reward);
            aliasTitle = itemView.findViewById(R.id.alias_title);
            selectButton = itemView.findViewById(R.id.select);
            nameLayout = itemView.findViewById(R.id.name_layout);
            teamColor = itemView.findViewById(R.id.t1_color);
        }
    }

    /**
     * Renders one row per award; a row's select button opens the player picker for that row.
     */
    class AwardsAdapter extends RecyclerView.Adapter<AwardViewHolder> {

        private JSONArray awardList;
        /**
         * Rebuilt on each select click as the lineup1 players followed by the lineup2 players, so
         * a picker index points into this combined order.
         */
        JsonList selectedPlayers;


        AwardsAdapter(JSONArray awards) {
            this.awardList = awards;
        }


        @Override
        public AwardViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new AwardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.awards_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final AwardViewHolder holder, final int position) {
            try {
                holder.winnerTitle.setText(awardList.getJSONObject(position).get("winner_spot").toString());
                holder.aliasTitle.setText(awardList.getJSONObject(position).get("alias_title").toString());
                holder.teamName.setText(awardList.getJSONObject(position).get("winner_name").toString());
                // An empty winner_reward is shown as "--".
                if (awardList.getJSONObject(position).get("winner_reward").toString().equals("")) {
                    holder.rewardText.setText("--");
                } else {
                    holder.rewardText.setText(awardList.getJSONObject(position).get("winner_reward").toString());
                }
                // A non-empty winner_name shows the name and hides the select button; the
                // spot-specific branches below can change this again.
                if (!awardList.getJSONObject(position).get("winner_name").toString().equals("")) {
                    holder.nameLayout.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                }
                holder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the adapter position captured at bind time; it is stored so
                        // the picker knows which award to fill.
                        selectedAwardIndex = position;
                        AwardsFragment.this.selectedPlayer = -1;
                        try {
                            selectedPlayers = JsonParser.parse(AwardsFragment.this.matchObject.getJSONObject("lineup1").getJSONArray("player_list").toString());
                            JSONArray players2 = AwardsFragment.this.matchObject.getJSONObject("lineup2").getJSONArray("player_list");
                            int pl_len = players2.length();
                            for (int i = 0; i < pl_len; i++) {
                                selectedPlayers.add(players2.getJSONObject(i));
                            }
                            // Round-trips through a string so showPlayerPicker receives the
                            // combined lineups as a plain JSONArray.
                            AwardsFragment.this.showPlayerPicker(new JSONArray(selectedPlayers.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                String teamName = "";
                // There are three kinds of row: "Winner" shows the winning team, "Runner" shows
                // the losing team, and any other spot is a player award that shows a select button
                // until a player is set.
                if (!awardList.getJSONObject(position).get("winner_spot").toString().equals("Winner")) {
                    if (awardList.getJSONObject(position).get("winner_spot").toString().equals("Runner")) {
                        holder.nameLayout.setVisibility(View.VISIBLE);
                        holder.selectButton.setVisibility(View.GONE);
                        // The team is found by matching looserofmatch_id against team1num, then
                        // team2num. For example, looserofmatch_id "7" with team2num "7" shows
                        // team2name; with no match, the row shows "--" and hides the colour badge.
                        if (AwardsFragment.this.resultInfo.get("looserofmatch_id").toString().equals(AwardsFragment.this.matchObject.getString("team1num"))) {
                            teamName = AwardsFragment.this.matchObject.getString("team1name");
                        } else if (AwardsFragment.this.resultInfo.get("looserofmatch_id").toString().equals(AwardsFragment.this.matchObject.getString("team2num"))) {
                            teamName = AwardsFragment.this.matchObject.getString("team2name");
                        }
                        if (!teamName.equals("")) {
                            holder.teamName.setText(teamName);
                            holder.teamColor.setText(FormatUtil.initials(teamName));
                            holder.teamColor.setBackgroundResource(R.drawable.yellow_circle);
                            holder.teamColor.setVisibility(View.VISIBLE);
                        } else {
                            holder.teamName.setText("--");
                            holder.teamColor.setVisibility(View.GONE);
                        }
                    } else {
                        holder.teamColor.setVisibility(View.GONE);
                        // A player award shows player_data.player_name once a player is picked;
                        // until then, the name layout is hidden and the select button shown so the
                        // row can be filled.
                        if (!awardList.getJSONObject(position).getJSONObject("player_data").get("player_name").toString().equals("")) {
                            holder.nameLayout.setVisibility(View.VISIBLE);
                            holder.selectButton.setVisibility(View.GONE);
                            holder.teamName.setText(awardList.getJSONObject(position).getJSONObject("player_data").get("player_name").toString());
                        } else {
                            holder.nameLayout.setVisibility(View.GONE);
                            holder.selectButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    holder.nameLayout.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                    // Same matching as the runner branch, but on winnerofmatch_id, and the badge
                    // with the team's initials is green instead of yellow.
                    if (AwardsFragment.this.resultInfo.get("winnerofmatch_id").toString().equals(AwardsFragment.this.matchObject.getString("team1num"))) {
                        teamName = AwardsFragment.this.matchObject.getString("team1name");
                    } else if (AwardsFragment.this.resultInfo.get("winnerofmatch_id").toString().equals(AwardsFragment.this.matchObject.getString("team2num"))) {
                        teamName = AwardsFragment.this.matchObject.getString("team2name");
                    }
                    if (!teamName.equals("")) {
                        holder.teamName.setText(teamName);
                        holder.teamColor.setText(FormatUtil.initials(teamName));
                        holder.teamColor.setBackgroundResource(R.drawable.green_circle);
                        holder.teamColor.setVisibility(View.VISIBLE);
                    } else {
                        holder.teamName.setText("--");
                        holder.teamColor.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return this.awardList.length();
        }
    }

    /**
     * Static, so all instances share it; onCreateView sets it to false.
     */
    private static boolean saving = false;


    JSONArray playerList = new JSONArray();
    String eventId = "";

    EventData matchDetails;
    JSONObject matchResponse;
    JSONObject resultInfo = new JSONObject();
    JSONArray matches = new JSONArray();
    JSONArray extras;
    JSONObject matchStats = new JSONObject();


    /**
     * Reads the innings store's pending updates and, when connected, sends each one as its own
     * request. When offline, nothing is sent and the offline alert is shown; an empty list sends
     * nothing.
     */
    private void sendAllScoreUpdates() {
        JSONArray scoreArray = new JSONArray();
        InningsStore scoreStore = getDataManager().getInningsStore();
        try {
            scoreArray = new JSONArray(scoreStore.getPendingUpdatesJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int scoreLen = scoreArray.length();
        if (isConnected()) {
            for (int i = 0; i < scoreLen; i++) {
                try {
                    sendScoreUpdate(scoreArray.getJSONObject(i));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            return;
        }
        // false selects the offline message in showInternetAlert.
        showInternetAlert(false);
    }

    /**
     * pending false shows the offline alert and true shows the "connection found" alert. Either
     * way, any open alert of both kinds is dismissed first, so at most one shows. Nothing appears
     * unless the app is in the foreground, but dialogPending is still set, so onPause() tries the alert
     * again.
     */
    public void showInternetAlert(boolean pending) {
        dialogPending = true;
        if (!pending) {
            if (isAppInForeground(getActivity(), getActivity().getPackageName())) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setMessage("You can't complete a match without an active internet connection").setTitle("Alert").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AwardsFragment.dialogPending = false;
                        dialog.cancel();
                    }
                });
                if (noInternetDialog != null && noInternetDialog.isShowing()) {
                    noInternetDialog.dismiss();
                }
                if (onlineDialog != null && onlineDialog.isShowing()) {
                    onlineDialog.dismiss();
                }
                noInternetDialog = builder.create();
                // The dialog is shown only while the activity is not finishing; it is still
                // stored, so a later call can check whether it is showing.
                if (!getActivity().isFinishing()) {
                    noInternetDialog.show();
                }
            }
        } else if (isAppInForeground(getActivity(), getActivity().getPackageName())) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setMessage("Internet connection found, please complete match").setTitle("Alert").setCancelable(false).setPositiveButton("Go Online", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AwardsFragment.dialogPending = false;
                    dialog.cancel();
                }
            });
            if (noInternetDialog != null && noInternetDialog.isShowing()) {
                noInternetDialog.dismiss();
            }
            if (onlineDialog != null && onlineDialog.isShowing()) {
                onlineDialog.dismiss();
            }
            onlineDialog = builder.create();
            if (!getActivity().isFinishing()) {
                onlineDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Only a fragment that went through onResume and still has an unanswered alert shows it
        // again, with offline or online text chosen from the current connection.
        if (resumed && dialogPending) {
            showInternetAlert(isConnected());
        }
        resumed = false;
        super.onPause();
    }

    /**
     * Returns true when a running process with this package name is at foreground importance; a
     * null process list gives false.
     */
    private boolean isAppInForeground(Context context, String packageName) {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                Log.e("app", packageName);
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a full-height bottom sheet that lists players. OK stores the chosen player's _id, name
     * and profile_pic as player_data of the award at selectedAwardIndex, or shows a toast if no
     * player is chosen.
     */
    public void showPlayerPicker(final JSONArray players) {
        playerSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.bowler_layout, null);
        ListView playerListView = dialogView.findViewById(R.id.player_list);
        playerListView.setAdapter(new PlayerListAdapter(getActivity(), players));
        ((TextView) dialogView.findViewById(R.id.title)).setText("Select Player");
        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (AwardsFragment.this.selectedPlayer != -1) {
                        JSONObject playerObject = new JSONObject();
                        playerObject.put("player_id", players.getJSONObject(AwardsFragment.this.selectedPlayer).get("_id").toString());
                        playerObject.put("player_name", players.getJSONObject(AwardsFragment.this.selectedPlayer).get("name").toString());
                        playerObject.put("player_pic", players.getJSONObject(AwardsFragment.this.selectedPlayer).get("profile_pic").toString());
                        // awards is rebuilt from a JsonList copy and a new adapter is set, so the
                        // list re-renders with the player's name in place of the select button.
                        JsonList list = JsonParser.parse(AwardsFragment.this.awards.toString());
                        list.getDocument(selectedAwardIndex).put("player_data", playerObject);
                        AwardsFragment.this.awards = new JSONArray(list.toString());
                        awardsAdapter = new AwardsAdapter(AwardsFragment.this.awards);
                        awardsList.setAdapter(awardsAdapter);
                        awardsList.setExpanded(true);
                        AwardsFragment.this.playerSheet.cancel();
                        return;
                    }
                    Toast.makeText(AwardsFragment.this.getActivity(), "Please choose a Player", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        playerSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        playerSheet.contentView(dialogView).show();
    }

    /**
     * Single-choice list: the choice is kept in the fragment's selectedPlayer, and a row shows as
     * checked only when it is at that position and isChecked is true.
     */
    public class PlayerListAdapter extends BaseAdapter {

        JSONArray players;
        LayoutInflater inflater;
        /**
         * Set when a row is checked and cleared when it is unchecked; together with
         * selectedPlayer, it decides which row binds as checked.
         */
        boolean isChecked = false;

        public class PlayerViewHolder {
            TextView playerName;
            ImageView selectIcon;
            CircleImageView profileImage;

        }

        PlayerListAdapter(Context context, JSONArray players) {
            this.players = players;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.players.length();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PlayerViewHolder holder;
            // New rows inflate checkin_layout and keep their holder as the view tag; recycled rows
            // read the holder back from that tag.
            if (convertView == null) {
                holder = new PlayerViewHolder();
                convertView = this.inflater.inflate(R.layout.checkin_layout, null);
                convertView.setTag(holder);
                holder.profileImage = convertView.findViewById(R.id.profile_image);
                holder.playerName = convertView.findViewById(R.id.player);
                holder.selectIcon = convertView.findViewById(R.id.select);
            } else {
                holder = (PlayerViewHolder) convertView.getTag();
            }
            final PlayerViewHolder clickHolder = holder;
            try {
                ProfileImageLoader.loadCircleImage(getActivity(), holder.profileImage, this.players.getJSONObject(position).getString("profile_pic"), "male");
                holder.playerName.setText(this.players.getJSONObject(position).get("name").toString());
                if (AwardsFragment.this.selectedPlayer == position && this.isChecked) {
                    holder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                    // The icon's tag, "checked" or "unchecked", records what the row shows, so the
                    // click handler knows whether to select the row or clear it.
                    holder.selectIcon.setTag("checked");
                } else {
                    holder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                    holder.selectIcon.setTag("unchecked");
                }
                clickHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping an unchecked icon selects this position, and tapping the checked
                        // one clears the choice. notifyDataSetChanged then rebinds every row; for
                        // example, with row 1 checked, tapping row 3 sets selectedPlayer to 3 and
                        // row 1 rebinds as unchecked.
                        if (clickHolder.selectIcon.getTag().equals("unchecked")) {
                            clickHolder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                            AwardsFragment.this.selectedPlayer = position;
                            PlayerListAdapter.this.isChecked = true;
                            clickHolder.selectIcon.setTag("checked");
                        } else {
                            clickHolder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                            AwardsFragment.this.selectedPlayer = -1;
                            clickHolder.selectIcon.setTag("unchecked");
                            PlayerListAdapter.this.isChecked = false;
                        }
                        PlayerListAdapter.this.notifyDataSetChanged();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Replaces the content of match_container with MatchManageFragment; the back button uses it,
     * and so does a successful award save unless the "org" last-match dialog is shown instead.
     */
    public void openMatchCard() {
        getFragmentManager().beginTransaction().replace(R.id.match_container, new MatchManageFragment()).commit();
    }


}
