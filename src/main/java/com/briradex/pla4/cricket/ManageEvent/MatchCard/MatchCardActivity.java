/*
 * Hosts one match screen in the R.id.match_container slot and decides which fragment fills it.
 * onCreate records the intent extras in the data manager, then loadMatchState either uploads
 * locally pending score updates first or fetches the match straight away through "event_match" or
 * "scores_match". A successful fetch stores the score, match and current user, and
 * loadLineupsAndOpen then merges any pending score for this event and match, sets both lineups and
 * opens a screen. Org users get MatchTabsFragment; other users start a socket listener that opens
 * JMatchTabsFragment on connect and forwards each socket event to whatever fragment is shown.
 * Connectivity changes, back presses and socket events all reach fragments by casting the
 * container's fragment and catching ClassCastException, and onPause and onResume stop and restart
 * the socket through the socketPaused flag.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.ManhattanFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.MatchAnalysisFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.MatchStatsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.RunRateFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.RunsWormFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.charts.ScoreBoardFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.duckworth.DuckworthLouisFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.duckworth.MatchDecideFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.AwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.CheckInFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.CommentaryFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.MatchCompleteFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.OverListFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.SetupScoreFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.TossCardFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.schedule.MatchManualScheduleFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JCheckInFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JCommentaryFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JCommentsFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JMatchManageFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JMatchTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JScoreBoardFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JSetupScoreFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JTossCardFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.LiveScoreFragment;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseActivity;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.SpecialUtil.SocketBroadcaster;
import com.briradex.pla4.cricket.Handlers.ConnectivityReceiver;
import com.briradex.pla4.cricket.Util.Pla4;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.data.model.InningsStore;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConnectivityListener so that onConnectivityChanged can react by role. onResume hands
 * this activity to Pla4.getInstance().setListener, and registerConnectivity owns the broadcast
 * receiver that is registered in onCreate and released in onDestroy.
 */
public class MatchCardActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityListener {

    /**
     * Intent extras, read once in onCreate. loadMatchState and the upload callback check for
     * "match_id" here to choose event_match, which needs event_id and match_id, over scores_match.
     * If the intent has no extras, the first getString in onCreate throws a NullPointerException.
     */
    Bundle extras;
    /**
     * Created anew by every registerConnectivity(true) call and released by
     * registerConnectivity(false). Only the latest instance is kept, so each true call needs
     * exactly one false call to match it.
     */
    ConnectivityReceiver connectivityReceiver;

    /**
     * Created only in startSocketListener, so it stays null for org users and whenever no match
     * was opened. onDestroy checks for null before stopping it.
     */
    SocketBroadcaster socketBroadcaster;
    /**
     * Set true by onConnect and false by onDisconnect, onTimeout and onPause. startSocketListener
     * starts the socket only while this is false, and onPause stops it only while this is true.
     */
    boolean socketConnected = false;
    /**
     * This is set when onPause stops a connected socket, so that onResume starts it again.
     */
    boolean socketPaused = false;

    // match details
    JSONObject matchObject;
    String sportType;
    /**
     * Filled from getMatchEventId after the match is saved. findMatchScore compares each pending
     * entry's event_id against it, so it has to be set before loadLineupsAndOpen runs. Both load
     * callbacks assign it first.
     */
    String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The stats are stored before loading because the later role
        // and "where" checks read back from the data manager. Connectivity is registered last,
        // after the load has been started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_card);

        extras = getIntent().getExtras();

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Passes the event_id, match, fromwhere, where and wheretogo extras through to the data
        // manager. The other slots receive either an empty array string "[]", an empty object
        // string "{}" or an empty string.
        getDataManager().updateStats(extras.getString("event_id"),
                extras.getString("match"),
                jsonArray.toString(),
                jsonArray.toString(),
                extras.getString("fromwhere"),
                jsonObject.toString(),
                "",
                extras.getString("where"),
                extras.getString("wheretogo"),
                "",
                "",
                jsonObject.toString(),
                "");

        /* load match state */
        loadMatchState();

        // Manage internet connectivity alerts
        registerConnectivity(true);
    }

    /* Load match state */
    private void loadMatchState() {
        // Any JSONException here, whether from parsing the pending list or from building a request
        // body, only prints a stack trace. No request is made and the container stays empty.
        try {
            InningsStore inningsStore = getDataManager().getInningsStore();
            // Pending score updates are stored as one JSON array string. If the stored text is not
            // a valid array, the catch below skips the whole load.
            JSONArray jsonArray = new JSONArray(inningsStore.getPendingUpdatesJson());
            int length = jsonArray.length();

            // do we have any locally saved scores?
            if (length == 0) {
                // load data
                if (extras.containsKey("match_id")) {
                    // event_match needs both ids and takes them from the intent extras.
                    // loadEventMatch saves the match object that the server returns.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("event_id", extras.getString("event_id"));
                    jsonObject.put("match_id", extras.getString("match_id"));

                    loadEventMatch(jsonObject);
                } else {
                    // Without match_id in the extras, the id comes from the stored match JSON's
                    // "_id". A stored match without "_id" makes get throw, and the load is
                    // skipped.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("match_id", getDataManager().getMatchJson().get("_id").toString());

                    loadScoresMatch(jsonObject);
                }
            } else {
                // Pending updates are uploaded only when the connection is both present and
                // strong. Otherwise the match loads directly and the pending entries stay stored,
                // so findMatchScore can still merge the matching one later. Example: with 2
                // pending entries on a strong connection, two uploads start; with a weak one, the
                // load begins immediately.
                if (isConnected() && isConnectionStrong()) {
                    /* we have local score, update them to server */
                    showProgressDialog();
                    // Starts one score_update_single request per pending entry without waiting for
                    // earlier responses. The responses can come back in any order, and each one
                    // removes its own entry from the store.
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject scoreObject = jsonArray.getJSONObject(i);
                            // The try sits around each entry, so a single entry that is not an
                            // object does not stop the other uploads.
                            handleSingleScoreUpdate(scoreObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // load data
                    if (extras.containsKey("match_id")) {
                        // This is the same branch as the empty-list case above. It runs when
                        // pending data exists but cannot be uploaded now.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("event_id", extras.getString("event_id"));
                        jsonObject.put("match_id", extras.getString("match_id"));

                        loadEventMatch(jsonObject);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("match_id", getDataManager().getMatchJson().get("_id").toString());

                        loadScoresMatch(jsonObject);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // update a non-uploaded score to server
    private void handleSingleScoreUpdate(JSONObject data) {
        // The connection is checked again for each entry. On failure the progress dialog is hidden
        // and an error shown, and the match is not loaded from this path.
        if (isConnectionStrong() && isConnected()) {
            // Sends the stored entry unchanged. A successful response is expected to carry
            // data.score._id.
            getConnectionTracker().post("score_update_single", data, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    try {
                        // Starts as an empty array, so if the stored text fails to parse, the loop
                        // removes nothing and the empty-list check below triggers the match load.
                        JSONArray jsonArray = new JSONArray();
                        InningsStore inningsStore = getDataManager().getInningsStore();

                        try {
                            // Reads the store again instead of using the caller's copy, so
                            // removals made by earlier responses are visible. Example: with 3
                            // pending, the first success saves 2 entries, the second reads 2 and
                            // saves 1, and the third reads 1, saves 0 and triggers the load.
                            jsonArray = new JSONArray(inningsStore.getPendingUpdatesJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            // Matches the server's data.score._id against each entry's "_id". If
                            // the response lacks that path, or an entry lacks "_id", a
                            // JSONException ends the loop and the empty-list check is skipped for
                            // this response.
                            if (jsonResponse.getJSONObject("data").getJSONObject("score").getString("_id").equals(jsonArray.getJSONObject(i).getString("_id"))) {
                                jsonArray.remove(i);
                                // Saved straight after the removal, so the next response to arrive
                                // reads the shorter list.
                                getDataManager().savePendingUpdates(jsonArray.toString());

                                // Only the first entry with the matching _id is removed per
                                // response.
                                break;
                            }
                        }

                        // Only the response that leaves the list empty hides the progress dialog
                        // and starts the match load. Earlier responses leave the dialog showing.
                        if (jsonArray.length() == 0) {
                            hideProgressDialog();

                            // load data
                            if (extras.containsKey("match_id")) {
                                // Chooses between event_match and scores_match in the same way as
                                // loadMatchState.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("event_id", extras.getString("event_id"));
                                jsonObject.put("match_id", extras.getString("match_id"));

                                loadEventMatch(jsonObject);
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("match_id", getDataManager().getMatchJson().get("_id").toString());

                                loadScoresMatch(jsonObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    // A failure of any single upload hides the dialog and shows an error.
                    // Responses to the other uploads still arrive and can empty the list later,
                    // which then starts the load.
                    hideProgressDialog();

                    showGenericError();
                }
            });
        } else {
            // Reached when the connection dropped or weakened between entries. No upload is made
            // for this entry.
            hideProgressDialog();

            showGenericError();
        }
    }

    // get match details
    public void loadEventMatch(JSONObject jsonObject) {
        // Offline, this shows a generic error and sends no request. Online, it shows the progress
        // dialog, which the success path hides twice and the error path hides once.
        if (isConnected()) {
            showProgressDialog();
            // On success this stores the match data, the first score, the current user and the
            // match object, then either opens the match or reports that it changed.
            getConnectionTracker().post("event_match", jsonObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    try {
                        // The response must carry data.basicdata, plangame, teams, players, matches, scores
                        // and match. A missing key throws and skips everything after it, leaving
                        // only the final hideProgressDialog.
                        String basic_data = jsonResponse.getJSONObject("data").get("basicdata").toString();
                        // These four fields are stored as raw JSON text through updateMatch below.
                        String plangame = jsonResponse.getJSONObject("data").get("plangame").toString();
                        String teams = jsonResponse.getJSONObject("data").get("teams").toString();
                        String players = jsonResponse.getJSONObject("data").get("players").toString();

                        sportType = "snooker";

                        // One empty array is turned into "[]" for each of the four derived fields
                        // below. Inside this callback the local String named extras hides the
                        // activity's Bundle field, so reading the Bundle here needs
                        // MatchCardActivity.this.extras.
                        JSONArray jsonArray = new JSONArray();

                        String complete_data = jsonArray.toString();
                        String cutData = jsonArray.toString();
                        String fow = jsonArray.toString();
                        String extras = jsonArray.toString();

                        // Only the first element of data.scores is kept. An empty array stores an
                        // empty object instead, so a stored score always exists afterwards.
                        if (jsonResponse.getJSONObject("data").getJSONArray("scores").length() > 0) {
                            getDataManager().saveScoreJson(jsonResponse.getJSONObject("data").getJSONArray("scores").getJSONObject(0));
                        } else {
                            getDataManager().saveScoreJson(new JSONObject());
                        }

                        // Argument order matters: players is passed before teams, and the matches
                        // text comes straight from data.matches.
                        getDataManager().updateMatch(basic_data, plangame, players, teams, complete_data, jsonResponse.getJSONObject("data").get("matches").toString(), fow, cutData, extras);

                        // Read here so the pending list can be handed to loadLineupsAndOpen.
                        InningsStore inningsStore = getDataManager().getInningsStore();
                        JSONArray pendingScores = new JSONArray();

                        try {
                            // If parsing fails, pendingScores stays an empty array, and
                            // findMatchScore then finds no local score to merge.
                            pendingScores = new JSONArray(inningsStore.getPendingUpdatesJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The profile's user JSON must hold "_id". Without it, the JSONException
                        // skips saving the match and opening any screen.
                        UserSession userSession = getDataManager().getProfile();
                        JSONObject currentUser = new JSONObject(userSession.getUserJson());
                        getDataManager().setCurrentUser(currentUser);
                        getDataManager().setUserId(currentUser.getString("_id"));
                        // Saved before matchObject and eventId are read back, so both reflect the
                        // stored match that findMatchScore compares against.
                        getDataManager().saveMatchJson(jsonResponse.getJSONObject("data").getJSONObject("match"));

                        matchObject = getDataManager().getMatchJson();
                        eventId = getDataManager().getMatchEventId();

                        hideProgressDialog();

                        // An empty match object means there is nothing to open. The user sees the
                        // updated dialog instead of a screen.
                        if (getDataManager().getMatchJson().length() == 0) {
                            showUpdatedDialog();
                        } else {
                            // loadLineupsAndOpen shows its own progress dialog while it merges the
                            // pending score.
                            loadLineupsAndOpen(pendingScores);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after the try/catch, so the dialog is hidden even when parsing threw
                    // part way through.
                    hideProgressDialog();
                }

                @Override
                public void onError(String message) {
                    // On failure, the screen backs out through whichever tabs fragment suits the
                    // role. A null container does nothing, and a fragment of another type raises a
                    // ClassCastException that is caught and printed.
                    showNetworkError();
                    hideProgressDialog();

                    // Org users back out through MatchTabsFragment.navigateBack, and all other
                    // roles through JMatchTabsFragment.goBack.
                    if (getDataManager().getUserRole().equals("org")) {
                        try {
                            MatchTabsFragment f = (MatchTabsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                            if (f != null) {
                                f.navigateBack();
                            }
                        } catch (ClassCastException ignore) {
                            ignore.printStackTrace();
                        }
                    } else {
                        try {
                            JMatchTabsFragment f = (JMatchTabsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                            if (f != null) {
                                f.goBack();
                            }
                        } catch (ClassCastException ignore) {
                            ignore.printStackTrace();
                        }
                    }
                }
            });
        } else {
            showGenericError();
        }
    }

    // get match details
    public void loadScoresMatch(JSONObject jsonObject) {
        // Works like loadEventMatch but posts only match_id to "scores_match". It does not call
        // updateMatch, and on error it does not navigate back.
        if (isConnected()) {
            // show progress dialog
            showProgressDialog();

            // On success this saves the first score, the user and the match, then opens the match
            // or shows the updated dialog.
            getConnectionTracker().post("scores_match", jsonObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    try {
                            // An empty scores array stores an empty object, the same as in
                            // loadEventMatch.
                            if (jsonResponse.getJSONObject("data").getJSONArray("scores").length() > 0) {
                                getDataManager().saveScoreJson(jsonResponse.getJSONObject("data").getJSONArray("scores").getJSONObject(0));
                            } else {
                                getDataManager().saveScoreJson(new JSONObject());
                            }
                            InningsStore inningsStore = getDataManager().getInningsStore();
                            JSONArray pendingScores = new JSONArray();

                            try {
                                // A parse failure leaves this empty, so no local score is merged.
                                pendingScores = new JSONArray(inningsStore.getPendingUpdatesJson());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            sportType = "snooker";
                        UserSession userSession = getDataManager().getProfile();
                        // A missing "_id" in the profile JSON throws and skips the match save and
                        // navigation.
                        JSONObject currentUser = new JSONObject(userSession.getUserJson());
                        getDataManager().setCurrentUser(currentUser);
                        getDataManager().setUserId(currentUser.getString("_id"));

                        // This must happen before matchObject and eventId are read back below.
                        getDataManager().saveMatchJson(jsonResponse.getJSONObject("data").getJSONObject("match"));

                        matchObject = getDataManager().getMatchJson();
                        eventId = getDataManager().getMatchEventId();

                        hideProgressDialog();

                        // An empty stored match leads to the updated dialog instead of opening a
                        // screen.
                        if (getDataManager().getMatchJson().length() == 0) {
                            showUpdatedDialog();
                        } else {
                            loadLineupsAndOpen(pendingScores);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    // Shows an error and leaves the current screen as it is.
                    showNetworkError();
                    hideProgressDialog();
                }
            });
        } else {
            showGenericError();
        }
    }

    /**
     * true registers a new receiver for CONNECTIVITY_ACTION. false unregisters the most recent
     * one, so a false call has to follow a true call, or unregisterReceiver has no registered
     * receiver to release.
     */
    public void registerConnectivity(boolean flag) {
        if (flag) {
            connectivityReceiver = new ConnectivityReceiver();
            registerReceiver(
                    connectivityReceiver, new IntentFilter(
                            ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * Called through the ConnectivityListener interface. Org users get their status passed to
     * InningsFragment, or a reconnection alert in MatchCompleteFragment. Other users only get a
     * foreground alert when the connection is lost.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (getDataManager().getUserRole().equals("org")) {
            try {
                // findFragmentById returns whatever fragment is in the container. Casting it
                // serves as the type test: a fragment of another type raises a ClassCastException,
                // which is caught, and a null passes the cast, so the null check is needed too.
                InningsFragment f = (InningsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                if (f != null) {
                    // Passed on for both true and false, so the innings screen can follow online
                    // and offline changes.
                    f.setOnlineStatus(isConnected);
                }
            } catch (ClassCastException ignore) {
                Logger.logInfo("class_cast_exception", "ignore");
                ignore.printStackTrace();
            }

            try {
                MatchCompleteFragment f = (MatchCompleteFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                // Fires only when the connection comes back. A loss of connection shows nothing on
                // the match-complete screen.
                if (f != null && isConnected) {
                    f.showConnectionAlert(true);
                }
            } catch (ClassCastException ignore) {
                Logger.logInfo("class_cast_exception", "ignore");
                ignore.printStackTrace();
            }
        } else {
            // show the internet disconnected notification
            if (!isConnected) {
                // The alert is shown only when this package's process is in the foreground,
                // checked through isAppInForeground.
                if (isAppInForeground(this, getPackageName())) {
                    getSettings().showConfirmDialog(this, "Alert", "Please Check your internet connection.", "OK", false, new AlertDialogHelper.ActionCallback() {
                        @Override
                        public void onConfirm() {
                            try {
                                // When the user confirms, a live score screen is swapped for a new
                                // JTossCardFragment.
                                LiveScoreFragment f = (LiveScoreFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                                if (f != null) {
                                    getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.match_container, new JTossCardFragment())
                                            .commit();
                                }
                            } catch (ClassCastException ignore) {
                                Logger.logInfo("class_cast_exception", "ignore");
                                ignore.printStackTrace();
                            }

                            try {
                                // Looks up the container again for the scoreboard case. commit()
                                // runs asynchronously, so straight after the replace above, this
                                // lookup still returns the old fragment and the cast fails
                                // harmlessly.
                                JScoreBoardFragment f = (JScoreBoardFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                                if (f != null) {
                                    getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.match_container, new JTossCardFragment())
                                            .commit();
                                }
                            } catch (ClassCastException ignore) {
                                Logger.logInfo("class_cast_exception", "ignore");
                                ignore.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    // tells the user that the match or event has changed
    private void showUpdatedDialog() {
        // Builds a dialog from the shared custom layout. The cancel button is hidden and the
        // dialog is not cancelable, so Ok is the only way to close it.
        final Dialog dialog = new Dialog(this);
        // Inflated with a null parent. The layout is attached to the dialog by setContentView
        // below.
        View content = getLayoutInflater().inflate(R.layout.cusom_dialog, null);

        TextView title, message, cancel, yes;
        title = (TextView) content.findViewById(R.id.title);
        message = (TextView) content.findViewById(R.id.dialog_msg);
        cancel = (TextView) content.findViewById(R.id.cancel);
        yes = (TextView) content.findViewById(R.id.yes);

        title.setText("Alert");
        message.setText("This Match/Event has been updated");
        // GONE removes the cancel view from the layout, leaving only Ok.
        cancel.setVisibility(View.GONE);
        yes.setText("Ok");

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog for every role. Only the "notifications" role then moves on,
                // while other roles stay on this activity with whatever the container holds.
                dialog.cancel();

                if(getDataManager().getUserRole().equals("notifications")) {
                    // Opens ProfileActivity on its notifications fragment, and finish removes this
                    // activity from the back stack.
                    Intent intent = new Intent(MatchCardActivity.this, ProfileActivity.class);
                    intent.putExtra("fragment", "notifications");
                    startActivity(intent);

                    MatchCardActivity.this.finish();
                }
            }
        });

        // Must be called before setContentView, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Copies the dialog's current window attributes, then overrides the size and gravity so
        // the dialog spans the full width, wraps its height and sits centered.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // Back presses and outside touches cannot dismiss the dialog. Only the Ok button's cancel
        // call closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    // applies the locally saved score of this match and opens the match screen
    private void loadLineupsAndOpen(final JSONArray pendingScores) {
        // The dialog is hidden in onSuccess once the merge and the lineups are done, and hidden by
        // onError on failure.
        this.showProgressDialog();

        // The work passed to the request manager is the deferred observable from getObservable,
        // which yields one JSONObject: the pending score for this match, or an empty object.
        this.getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                try {
                    // Reads the stored match again; its lineups feed both team lineups below.
                    JSONObject matchObject = getDataManager().getMatchJson();
                    // An empty result means no pending score exists for this event and match, so
                    // the server score saved by the load callback is kept. Otherwise the local
                    // score replaces it.
                    if (jsonResponse.length() != 0) {
                        getDataManager().saveScoreJson(jsonResponse);
                    }

                    // Both lineup1.player_list and lineup2.player_list must exist. A missing
                    // lineup1 skips setting both lineups, but navigation below still runs.
                    getDataManager().setTeam1Lineup(matchObject.getJSONObject("lineup1").getJSONArray("player_list"));
                    getDataManager().setTeam2Lineup(matchObject.getJSONObject("lineup2").getJSONArray("player_list"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MatchCardActivity.this.hideProgressDialog();

                // A user arriving from notifications (fromwhere, kept as the role) becomes org when the
                // event's organizer_id equals their user id. This has to run before the role check below,
                // which picks between the scoring tabs and the socket viewer.
                if(MatchCardActivity.this.getDataManager().getUserRole().equals("notifications")) {
                    try {
                        // The stored match's event JSON must contain organizer_id. It is compared
                        // with the user id saved from the profile in the load callbacks.
                        JSONObject eventData = new JSONObject(MatchCardActivity.this.getDataManager().getMatch().getEventJson());

                        if (eventData.getString("organizer_id").equals(getDataManager().getUserId())) {
                            // Promotes the user to the org role, which also changes later
                            // back-press and connectivity handling.
                            getDataManager().setUserRole("org");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Org users get MatchTabsFragment right away: "org" as the entry point, or as the
                // role ("where") that the practice lists, calendar, scorer lists and notifications
                // send. Everyone else gets their screen only after the socket connects, or straight
                // away when offline.
                if (!getDataManager().getUserRole().equals("org") && !getDataManager().getWhere().equals("org")) {
                    // Non-org users see a progress dialog until the socket connects, and only then
                    // get JMatchTabsFragment.
                    startSocketListener();
                } else {
                    // Org users get the scoring tabs at once, with no socket.
                    getSupportFragmentManager().beginTransaction().replace(R.id.match_container, new MatchTabsFragment()).commit();
                }
            }

            @Override
            public void onError(String message) {
                // Shows an error and hides the dialog. No fragment is opened.
                MatchCardActivity.this.showNetworkError();
                MatchCardActivity.this.hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Observable.defer postpones findMatchScore until subscription, so the scan runs
                // when the request manager subscribes rather than when getObservable is called.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createSource();
                    }

                    public ObservableSource<? extends JSONObject> createSource() {
                        // Observable.just wraps the single result, which may be an empty object
                        // but never null.
                        return Observable.just(MatchCardActivity.this.findMatchScore(pendingScores));
                    }
                });
            }
        });
    }

    /**
     * Scans pendingScores in order and returns the first entry whose event_id equals eventId and
     * whose match_id equals the stored match's "_id"; otherwise it returns an empty object.
     * Example: with eventId E1, match M1 and entries [{E1,M2},{E1,M1}], the second entry is
     * returned.
     */
    private JSONObject findMatchScore(JSONArray scoreArray) {
        int matchesArrayLength = scoreArray.length();

        JSONObject emptyScore = new JSONObject();
        // An empty array skips the loop and returns the empty object.
        if (matchesArrayLength != 0) {
            int length = scoreArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    // An entry missing event_id or match_id throws, is caught below and skipped,
                    // and the scan continues with the next entry.
                    if ((scoreArray.getJSONObject(i).getString("event_id").equals(eventId)) && (scoreArray.getJSONObject(i).getString("match_id").equals(matchObject.getString("_id")))) {
                        return scoreArray.getJSONObject(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return emptyScore;
    }

    /**
     * Online, this builds a new broadcaster, attaches the listener and starts the socket. Offline,
     * it shows an error and opens JMatchTabsFragment with no socket. It is called from
     * loadLineupsAndOpen and from onResume.
     */
    private void startSocketListener() {
        // check internet connection
        if (isConnected()) {
            // Hidden again by onConnect, onDisconnect or onTimeout, whichever the broadcaster
            // reports first.
            showProgressDialog();

            // start socket connection
            socketBroadcaster = new SocketBroadcaster(this);
            // Stop and unregister are called before register, so the listener below is attached to
            // a broadcaster that was stopped first.
            socketBroadcaster.stopSocket();
            socketBroadcaster.unregister();
            socketBroadcaster.register(this, new SocketBroadcaster.SocketListener() {
                @Override
                public void onConnect() {
                    // Each callback sets the flag directly and then uses runOnUiThread, so
                    // dialogs, toasts and fragment transactions run on the main thread whichever
                    // thread the broadcaster calls from.
                    socketConnected = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();

                            // Every connect, including a reconnect after onResume, replaces the
                            // container with a new JMatchTabsFragment.
                            getSupportFragmentManager().beginTransaction().replace(R.id.match_container, new JMatchTabsFragment()).commit();
                        }
                    });
                }

                @Override
                public void onDisconnect() {
                    // Clearing the flag lets a later startSocketListener call start the socket
                    // again.
                    socketConnected = false;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();

                            // show an error
                            showNetworkError();
                        }
                    });
                }

                @Override
                public void onTimeout() {
                    // A timeout shows a toast rather than the network error dialog used for a
                    // disconnect.
                    socketConnected = false;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();

                            // show a timeout message
                            showToast("Connection Timeout");
                        }
                    });
                }

                @Override
                public void onReceive(final String event, final JSONObject jsonObject) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // handle score update events
                            try {
                                // Only one cast can succeed for a given fragment. The others fail
                                // with a ClassCastException that is caught and printed.
                                JMatchTabsFragment f = (JMatchTabsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                                if (f != null) {
                                    f.onSocketEvent(event, jsonObject);
                                }
                            }
                            catch (ClassCastException e) {
                                e.printStackTrace();
                            }

                            try
                            {
                                JTossCardFragment f = (JTossCardFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                                if (f != null)
                                {
                                    f.onScoreUpdate(event, jsonObject);
                                }
                            } catch (ClassCastException ex) {
                                ex.printStackTrace();
                            }

                            try {
                                JCommentaryFragment f = (JCommentaryFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                                if (f != null) {
                                    f.handleScoreUpdate(event, jsonObject);
                                }
                            }
                            catch (ClassCastException ignore) {
                                ignore.printStackTrace();
                            }

                            try {
                                LiveScoreFragment f = (LiveScoreFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                                if (f != null) {
                                    f.onScoreUpdate(event, jsonObject);
                                }
                            }
                            catch (ClassCastException ignore) {
                                ignore.printStackTrace();
                            }

                            try {
                                JScoreBoardFragment f = (JScoreBoardFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                                if (f != null) {
                                    // The scoreboard receives events through setResult, unlike the
                                    // onScoreUpdate or handleScoreUpdate used by the others.
                                    f.setResult(event, jsonObject);
                                }
                            }
                            catch (ClassCastException ignore) {
                                ignore.printStackTrace();
                            }

                            try {
                                JSetupScoreFragment f = (JSetupScoreFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                                if (f != null) {
                                    f.onScoreUpdate(event, jsonObject);
                                }
                            }
                            catch (ClassCastException ignore) {
                                ignore.printStackTrace();
                            }
                        }
                    });
                }
            });

            // start socket connection
            if (!socketConnected) {
                // The socket starts only while no connection is recorded as open; the flag is
                // cleared in onPause and by the disconnect and timeout callbacks.
                socketBroadcaster.startSocket();
            }
        } else {
            // show a generic error
            showGenericError();

            // Offline viewers still get the tabs screen, just without live updates.
            getSupportFragmentManager().beginTransaction().replace(R.id.match_container, new JMatchTabsFragment()).commit();
        }
    }

    @Override
    public void onPause() {
        // The socket is stopped only once it has connected. A socket still connecting at pause is
        // left running, and socketPaused stays false.
        if (socketConnected) {
            socketBroadcaster.stopSocket();
            socketBroadcaster.unregister();
            socketConnected = false;
            // Tells onResume to call startSocketListener again.
            socketPaused = true;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so this activity is the registered listener once resumed.
        Pla4.getInstance().setListener(this);

        super.onResume();

        // restart the socket stopped in onPause
        if (socketPaused) {
            // Cleared first, so a later resume does not restart the socket again unless another
            // pause sets the flag.
            socketPaused = false;
            // Shows a progress dialog again and, on connect, replaces the container with a new
            // JMatchTabsFragment.
            startSocketListener();
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registerConnectivity(true) call made in onCreate.
        registerConnectivity(false);

        // the socket only exists once the match has been loaded
        if (!getDataManager().getUserRole().equals("org") && socketBroadcaster != null) {
            socketBroadcaster.stopSocket();
            socketBroadcaster.unregister();
        }

        super.onDestroy();
    }

    private boolean isAppInForeground(Context context, String packageName) {
        // Only processes reported with IMPORTANCE_FOREGROUND and a name equal to the package
        // count. A null process list counts as not in the foreground.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        for (final ActivityManager.RunningAppProcessInfo runningProcess : runningAppProcesses) {
            if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningProcess.processName.equals(packageName)) {
                // Logs the package name at error level whenever the app is found to be in the
                // foreground.
                Log.e("app", packageName);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Org users are routed by getCurrentFragment and other users by getCurrentJoinFragment.
        // super.onBackPressed is never called, so back never finishes the activity here; only the
        // chosen fragment's method acts on it.
        if (getDataManager().getUserRole().equals("org")) {
            // A switch on a null String throws a NullPointerException, so a current fragment name
            // must always be stored. The stored name must also match the fragment actually in the
            // container, or the cast fails and back does nothing.
            switch (getDataManager().getCurrentFragment()) {
                case "MatchTabs":
                    try {
                        MatchTabsFragment f = (MatchTabsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.navigateBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                case "MatchManage":
                    try {
                        MatchManageFragment f = (MatchManageFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                case "MatchManualSchedule":
                    try {
                        MatchManualScheduleFragment f = (MatchManualScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                case "CheckInCard":
                    try {
                        CheckInFragment f = (CheckInFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.navigateBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                // The key must match the stored name exactly, spelling included, or this case is
                // skipped and the default applies.
                case "TosseCard":
                    try {
                        TossCardFragment f = (TossCardFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "SetupScore":
                    try {
                        SetupScoreFragment f = (SetupScoreFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                // Back on the scoring screen calls openNextScreen instead of a back method.
                case "Scoring":
                    try {
                        InningsFragment f = (InningsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.openNextScreen();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                // Back on the awards screen reopens the match card through openMatchCard.
                case "Awards":
                    try {
                        AwardsFragment f = (AwardsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.openMatchCard();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                // Back from the comments screen returns to the match card through showMatchCard.
                case "MatchComments":
                    try {
                        CommentsFragment f = (CommentsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.showMatchCard();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "ScoreBoard":
                    try {
                        ScoreBoardFragment f = (ScoreBoardFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                case "MatchDecide":
                    try {
                        MatchDecideFragment f = (MatchDecideFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                case "Commentary":
                    try {
                        CommentaryFragment f = (CommentaryFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                case "Stats":
                    try {
                        MatchStatsFragment f = (MatchStatsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                case "Manhattan":
                    try {
                        ManhattanFragment f = (ManhattanFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "MatchAnalysis":
                    try {
                        MatchAnalysisFragment f = (MatchAnalysisFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "RunRate":
                    try {
                        RunRateFragment f = (RunRateFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "RunsWorm":
                    try {
                        RunsWormFragment f = (RunsWormFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "DuckworthLouis":
                    try {
                        DuckworthLouisFragment f = (DuckworthLouisFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "OverList":
                    try {
                        OverListFragment f = (OverListFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                // For a name that matches no case, back falls back to the tabs fragment that fits
                // the role.
                default:
                    if (getDataManager().getUserRole().equals("org")) {
                        try {
                            MatchTabsFragment f = (MatchTabsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                            if (f != null) {
                                f.navigateBack();
                            }
                        } catch (ClassCastException ignore) {
                            ignore.printStackTrace();
                        }
                    } else {
                        try {
                            JMatchTabsFragment f = (JMatchTabsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                            if (f != null) {
                                f.goBack();
                            }
                        } catch (ClassCastException ignore) {
                            ignore.printStackTrace();
                        }
                    }
                    break;
            }
        } else {
            // Viewer screens have their own set of names, read from getCurrentJoinFragment.
            switch (getDataManager().getCurrentJoinFragment()) {
                case "JMatchTabs":
                    try {
                        JMatchTabsFragment f = (JMatchTabsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                case "JMatchManage":
                    try {
                        JMatchManageFragment f = (JMatchManageFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                case "JCheckin":
                    try {
                        JCheckInFragment f = (JCheckInFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "JComments":
                    try {
                        JCommentsFragment f = (JCommentsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            // The comments and awards screens use navigateBack, while most viewer
                            // screens use goBack.
                            f.navigateBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                case "JAwards":
                    try {
                        JAwardsFragment f = (JAwardsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.navigateBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                // Back on the live score screen returns to scoring home through openScoringHome.
                case "Jscore":
                    try {
                        LiveScoreFragment f = (LiveScoreFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.openScoringHome();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                // The key must match the stored name exactly, spelling included, or this case is
                // skipped and the default applies.
                case "JScoreBaord":
                    try {
                        JScoreBoardFragment f = (JScoreBoardFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "JSetupScore":
                    try {
                        JSetupScoreFragment f = (JSetupScoreFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;
                // Back on the viewer toss card opens the match screen through openMatchScreen.
                case "JTosseCard":
                    try {
                        JTossCardFragment f = (JTossCardFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.openMatchScreen();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "Manhattan":
                    try {
                        ManhattanFragment f = (ManhattanFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "MatchAnalysis":
                    try {
                        MatchAnalysisFragment f = (MatchAnalysisFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "RunRate":
                    try {
                        RunRateFragment f = (RunRateFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "RunsWorm":
                    try {
                        RunsWormFragment f = (RunsWormFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                case "OverList":
                    try {
                        OverListFragment f = (OverListFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                        if (f != null) {
                            f.goBack();
                        }
                    } catch (ClassCastException ignore) {
                        ignore.printStackTrace();
                    }
                    break;

                // A name that matches no viewer case falls back to the tabs fragment that fits the
                // current role.
                default:
                    if (getDataManager().getUserRole().equals("org")) {
                        try {
                            MatchTabsFragment f = (MatchTabsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                            if (f != null) {
                                f.navigateBack();
                            }
                        } catch (ClassCastException ignore) {
                            ignore.printStackTrace();
                        }
                    } else {
                        try {
                            JMatchTabsFragment f = (JMatchTabsFragment) getSupportFragmentManager().findFragmentById(R.id.match_container);
                            if (f != null) {
                                f.goBack();
                            }
                        } catch (ClassCastException ignore) {
                            ignore.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
}
