/*
 * Shows ball-by-ball commentary for one innings of a cricket match, built locally from the score
 * JSON that the data manager holds. onCreateView picks the innings from its arguments and calls
 * loadCommentary, which defers buildBallList into an observable. buildBallList walks the innings
 * summary over by over. It turns each ball into a "ball" item through buildBallItem and adds an
 * over summary from buildOverHeader after any ball numbered 6, and CommentaryAdapter renders that
 * flat array. Score pushes reach handleScoreUpdate, which replaces matchData and, through
 * refreshMatch, runs checkInningsComplete; that may raise the innings-complete dialog and then
 * rebuilds the list.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseFragment for getDataManager, getRequestManager and the progress and error helpers
 * called below. The JSON fields are shared by the list build, the completion dialog logic and
 * incoming score updates.
 */
public class JCommentaryFragment extends BaseFragment {

  /**
   * Either "innings1" or "innings2", fixed in onCreateView from the arguments; any value other
   * than "innings1" selects "innings2". It chooses which summary buildBallList reads, which
   * completion rule checkInningsComplete applies, the dialog wording, and the innings handed back
   * to LiveScoreFragment in goBack.
   */
  private String inningsKey;
  private RecyclerView commentaryList;
  /**
   * Replaced by a new CommentaryAdapter on every successful load, so each refresh rebuilds the
   * whole list rather than updating single rows.
   */
  private RecyclerView.Adapter commentaryAdapter;
  JSONObject teamData;
  /**
   * The score JSON that every list build and completion check reads. It is replaced only by
   * handleScoreUpdate and refreshMatch, and each replacement is also saved back to the data
   * manager.
   */
  JSONObject matchData;
  String matchId;
  /**
   * Reassigned to a fresh object at the start of each buildBallItem call, so every list item is
   * its own object even though the field is shared.
   */
  JSONObject ballData;
  /**
   * The "over.ball" label of the most recently built ball, such as "2.4".
   */
  String currentOverBall;
  /**
   * Filled by buildBallList from the "team2" player_list of the selected innings.
   */
  JSONArray bowlingPlayers;
  /**
   * Each summary is an array of overs, and each over is an array of ball objects; buildBallList
   * reloads the matching one from matchData on every build.
   */
  JSONArray innings1Summary;
  /**
   * Made visible when the built list has no items, and hidden otherwise.
   */
  LinearLayout noPlayersView;
  JSONArray innings2Summary;
  /**
   * Consecutive wicket balls per bowler, keyed by b_index, for the list being built. It lives
   * across calls to buildBallItem, so the hat-trick check depends on balls arriving in innings
   * order; buildBallList walks overs and balls in their stored order. A bowler's entry is cleared
   * by any non-wicket ball from that bowler, so balls by the other bowler do not break it.
   */
  private JSONObject hatTrickCounts = new JSONObject();
  /**
   * Static, so the flag is shared by every instance of this fragment and outlives a recreated
   * fragment in the same process. It is set when a completed innings cannot raise its dialog and
   * cleared only by the dialog's button, so onResume keeps rechecking until that button is tapped.
   */
  private static boolean pendingInningsDialog;
  /**
   * Null until the first dialog is built; checkInningsComplete uses it to avoid stacking a second
   * dialog over one that is still showing.
   */
  Dialog inningsDialog = null;
  /**
   * Scratch text reused across buildBallItem calls. A ball that reaches none of the branches that
   * assign these, such as a wicket type outside the listed cases, keeps the text of the previous
   * ball built.
   */
  String commentaryText = "";
  String subcommentaryText = "";
  /**
   * The facing batsman's name for non-wicket, non-retired deliveries, picked from s_pos.
   */
  String batsmanName = "";


  /**
   * Inflates the list, configures its layout manager, resolves the innings and match data, and
   * starts the first build. The list stays empty until loadCommentary's callback sets an adapter.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_commentary, container, false);
    noPlayersView = (LinearLayout) v.findViewById(R.id.no_playmtes);
    commentaryList = (RecyclerView) v.findViewById(R.id.commentary);
    commentaryList.setHasFixedSize(true);
    LinearLayoutManager layoutManager =  new LinearLayoutManager(getActivity());
    commentaryList.setLayoutManager(layoutManager);

    // Reverse layout puts item 0, the innings' first ball, at the bottom and later items above it.
    // Because buildOverHeader's item follows the over's sixth ball in the array, each over summary
    // appears above that over's balls.
    layoutManager.setReverseLayout(true);


    // The arguments bundle must carry an "innings" string; only an exact "innings1" keeps the
    // first innings.
    if(getArguments().getString("innings").equals("innings1")){
      this.inningsKey = "innings1";
    }else {
      this.inningsKey = "innings2";
    }
    // Read once here. matchData is later swapped by score updates, while matchId and teamData are
    // not refreshed by this class.
    matchId = getDataManager().getMatchId();
    teamData = getDataManager().getMatchJson();
    matchData = getDataManager().getScoreJson();


    FrameLayout back = (FrameLayout) v.findViewById(R.id.back);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        goBack();
      }
    });
    // Records this screen's name with the data manager before the first load.
    getDataManager().setCurrentJoinFragment("Commentary");
    loadCommentary();

    return v;

   }
  @Override
  public void onResume() {
    super.onResume();
    // A completion deferred while the app was in the background is checked again on return.
    if(pendingInningsDialog) {
      checkInningsComplete();
    }
  }
  /**
   * Accepts only a "score_update_sync" message whose status is "success" and whose data object has
   * the same _id as the match already on screen. Pushes for other matches, and other messages, are
   * ignored. A missing key raises JSONException, which is logged, and the update is dropped.
   */
  public void handleScoreUpdate(String message,JSONObject object){
    if(message.equals("score_update_sync")){
      try {
        String status = object.get("status").toString();
        if(status.equals("success")) {
          JSONObject match = object.getJSONObject("data");
          if(match.getString("_id").equals(matchData.getString("_id"))) {
            // The accepted match replaces matchData and is saved before refreshMatch, which stores
            // and saves it again and then checks for a completed innings.
            matchData = match;
            getDataManager().saveScoreJson(matchData);
            refreshMatch(match);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
  /**
   * Returns to the screen named by the "from" argument: "join_scoring" goes to LiveScoreFragment
   * for the same innings, and "join_landing" goes to JMatchTabsFragment. With no arguments, or any
   * other "from" value, nothing happens.
   */
  public void goBack(){
    if(getArguments()!=null) {
      if(getArguments().getString("from").equals("join_scoring")) {
        LiveScoreFragment liveScoreFragment = new LiveScoreFragment();
        Bundle args = new Bundle();
        args.putString("innings", inningsKey);
        liveScoreFragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.match_container, liveScoreFragment).commit();
      }
      else if(getArguments().getString("from").equals("join_landing")) {

        getFragmentManager().beginTransaction().replace(R.id.match_container,new JMatchTabsFragment()).commit();
      }
    }

  }


  /**
   * Summarises one over's ball array into a "header" item. Counts cover every entry of the array,
   * while the batsmen, bowler and score figures come from the last entry only. The array must not
   * be empty: with size 0 the read of entry -1 throws, and the caught exception leaves a header
   * without its "type" key. buildBallList calls this only after appending a ball numbered 6, so
   * the array then holds at least one ball.
   */
  public JSONObject buildOverHeader(JSONArray summary) {
    JSONObject header = new JSONObject();
    try {
      int size = summary.length();
      int runcount=0;
      int foursCount = 0;
      int sixesCount = 0;
      int byesCount = 0;
      int wideCount = 0;
      int nobCount = 0;
      int wickets = 0;
      // Ends as the overno of the last entry, since the loop overwrites it on each pass; it stays
      // 1 only for an empty array.
      int overno=1;
      for (int i = 0; i < size ; i++)
      {
        overno=Integer.parseInt(summary.getJSONObject(i).get("overno").toString());



        // A ball adds only b_runs when neither p1_runs nor p2_runs exceeds it, and otherwise adds
        // all three. For example, b_runs 4 with p1_runs 4 and p2_runs 0 adds 4, while b_runs 1
        // with p1_runs 2 and p2_runs 0 adds 3.
        if(Integer.parseInt(summary.getJSONObject(i).get("p1_runs").toString())<=(Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString())) && Integer.parseInt(summary.getJSONObject(i).get("p2_runs").toString())<=(Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString()))) {
          runcount = runcount+Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString());
        } else {
          runcount = runcount + Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString()) + Integer.parseInt(summary.getJSONObject(i).get("p1_runs").toString()) + Integer.parseInt(summary.getJSONObject(i).get("p2_runs").toString());
        }
        // Boundaries are counted only on balls with no extra type and no wicket: b_runs of 4 or 5
        // count as a four, and 6 or more count as a six.
        if(summary.getJSONObject(i).get("extra_type").toString().equals("") && summary.getJSONObject(i).get("wicket").toString().equals("no")) {
          if(Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString())>=4 && Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString())<6) {
            foursCount++;
          }
          if(Integer.parseInt(summary.getJSONObject(i).get("b_runs").toString())>=6) {
            sixesCount++;
          }
        }
        // Byes and leg byes share one count, and it counts balls rather than runs, as the wide and
        // no-ball counts do.
        if(summary.getJSONObject(i).get("extra_type").toString().equals("bye") || summary.getJSONObject(i).get("extra_type").toString().equals("legbye")) {
          byesCount++;
        }
        if(summary.getJSONObject(i).get("extra_type").toString().equals("wide")) {
          wideCount++;
        }
        if(summary.getJSONObject(i).get("extra_type").toString().equals("noball")) {
          nobCount++;
        }
        if(summary.getJSONObject(i).get("wicket").toString().equals("yes")) {
          wickets++;
        }

      }
      header.put("over", String.valueOf(overno));
      header.put("runs", String.valueOf(runcount));
      header.put("4s", String.valueOf(foursCount));
      header.put("6s", String.valueOf(sixesCount));
      header.put("byes", String.valueOf(byesCount));
      header.put("wides", String.valueOf(wideCount));
      header.put("noballs", String.valueOf(nobCount));
      header.put("wickets", String.valueOf(wickets));
      // Batsmen and bowler figures come from the final entry, so they show the state at the end of
      // the over.
      JSONObject lastBall = summary.getJSONObject(size-1);
      header.put("striker_runs", lastBall.get("p1_total_runs").toString());
      header.put("runner_runs", lastBall.get("p2_total_runs").toString());
      header.put("striker_balls", lastBall.get("p1_balls").toString());
      header.put("runner_balls", lastBall.get("p2_balls").toString());
      // s_pos is stored as an int; bindHolder compares its string form with "0" to decide which
      // batsman gets the striker icon.
      header.put("s_pos", lastBall.getInt("s_pos"));
      header.put("striker_name", lastBall.getString("p1_name"));
      header.put("striker_pic", lastBall.getString("p1_pic"));
      header.put("runner_name", lastBall.getString("p2_name"));
      header.put("runner_pic", lastBall.getString("p2_pic"));
      header.put("b_name", lastBall.getString("b_name"));
      header.put("b_pic", lastBall.getString("b_pic"));
      // Bowler figures are joined as overs-maidens-runs-wickets, for example "3-0-21-1", with HTML
      // markup that bindHolder passes through FormatUtil.fromHtml.
      header.put("b_text", "<html><b>" + lastBall.get("bowler_overs").toString() + "-" + lastBall.get("bowler_maiden").toString() + "-" + lastBall.get("bowler_runs") + "-" + lastBall.get("bowler_wickets").toString());
      // Innings score as runs over wickets, such as "54/2".
      header.put("score_text", lastBall.get("score").toString() + "/" + lastBall.get("wickets").toString());

      // This key makes bindHolder show the over-summary section instead of the ball section.
      header.put("type", "header");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return header;
  }


  /**
   * Shows the progress dialog and hands RequestManager an observable that produces the built list.
   * Observable.defer postpones buildBallList until subscription, so the list reflects matchData as
   * it stands when RequestManager subscribes, not when this method is called.
   */
  private void loadCommentary() {
    showProgressDialog();
    getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
      @Override
      public void onSuccess(JSONObject jsonObject) {
        try {
          // If the result has no "data" array, which buildBallList returns when a read fails, the
          // exception is logged and the previous adapter, or null on the first load, is set again.
          commentaryAdapter = new CommentaryAdapter(jsonObject.getJSONArray("data"));
        } catch (JSONException e) {
          e.printStackTrace();
        }

        commentaryList.setAdapter(commentaryAdapter);
        try {
          // An empty array shows the placeholder view; the list still gets its empty adapter.
          if(jsonObject.getJSONArray("data").length() == 0) {
            noPlayersView.setVisibility(LinearLayout.VISIBLE);
          }
          else {
            noPlayersView.setVisibility(LinearLayout.GONE);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        hideProgressDialog();
      }

      @Override
      public void onError(String errorMsg) {
        hideProgressDialog();
        showGenericError();
      }

      @Override
      public Observable<JSONObject> getObservable() {

        return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
          @Override
          public ObservableSource<? extends JSONObject> call() {

            return Observable.just(buildBallList(inningsKey));
          }
        });
      }
    });
  }

  /**
   * Stores and saves the new score, then lets checkInningsComplete decide on the dialog; that
   * method also reloads the list.
   */
  public void refreshMatch(JSONObject match){
    matchData = match;
    getDataManager().saveScoreJson(matchData);
    checkInningsComplete();

  }
  /**
   * Returns true only when a running process with foreground importance has exactly the given
   * name, and the package name is the app's default process name. A null process list counts as
   * background.
   */
  private boolean isAppInForeground(Context context,String myPackageName) {
    ActivityManager am = (ActivityManager)context. getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo>runningProcesses = am.getRunningAppProcesses();
    if (runningProcesses == null) {
      return false;
    }
    for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
      if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        if(process.processName.equals(myPackageName)){
          Log.e("app",myPackageName);
          return true;
        }
      }
    }
    return false;
  }
  /**
   * Builds and shows a full-width dialog that closes through its button. For the first innings it
   * reads "Innings Complete" with a button to move on and hides the winner row. For the second it
   * fills the winner row with the name and initials from winnerofmatch. The button, in both cases,
   * clears pendingInningsDialog and replaces the match container with JTossCardFragment.
   */
  public void showInningsDialog(String message){
    inningsDialog = new Dialog(getActivity());
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.iniingscompleted, null);

    TextView msg = (TextView) dialogView.findViewById(R.id.dialog_msg);
    TextView ok = (TextView) dialogView.findViewById(R.id.yes);
    TextView title = (TextView) dialogView.findViewById(R.id.title);
    msg.setText(message);
    if(inningsKey.equals("innings1")) {
      title.setText("Innings Complete");
      ok.setText("GO TO INNINGS 2");

    }
    else {
      ok.setText("OK");

    }
    // A missing winnerofmatch key is logged, and the winner row keeps its layout defaults while
    // the dialog is still shown.
    try {
      LinearLayout innings2l = (LinearLayout) dialogView.findViewById(R.id.innings2l);

      if(inningsKey.equals("innings2")) {
        String wname = matchData.getString("winnerofmatch");
        TextView t1_icon = (TextView) dialogView.findViewById(R.id.t1_icon);
        TextView t1_name = (TextView) dialogView.findViewById(R.id.t1_name);

        t1_icon.setText(FormatUtil.initials(wname));
        t1_name.setText(wname);
      }else {
        innings2l.setVisibility(LinearLayout.GONE);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }



    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        inningsDialog.cancel();
        pendingInningsDialog = false;
        JTossCardFragment fragment = new JTossCardFragment();
        getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();

      }
    });
    // The no-title feature must be requested before setContentView, because Android rejects
    // feature requests once content has been set.
    inningsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    inningsDialog.setContentView(dialogView);
    // Copying the current window attributes first keeps everything except the width, height and
    // gravity set below.
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    layoutParams.copyFrom(inningsDialog.getWindow().getAttributes());
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER;
    inningsDialog.getWindow().setAttributes(layoutParams);
    // Back presses and outside taps cannot dismiss it, so leaving goes through the button and its
    // navigation.
    inningsDialog.setCancelable(false);
    inningsDialog.show();
  }
  /**
   * Acts only while scoring_status is not "COMPLETED". For the first innings it needs innings1's
   * status to be "completed"; for the second it also needs a non-empty winnerofmatch besides
   * innings2's status. When the rule holds, the dialog is shown if the app is in the foreground
   * and no dialog is currently showing; otherwise pendingInningsDialog is set so onResume tries
   * again. The list is then reloaded whenever the JSON reads succeed.
   */
  private void checkInningsComplete() {


    try {

      if(!matchData.getString("scoring_status").equals("COMPLETED")) {
        if (inningsKey.equals("innings1") && matchData.getJSONObject("innings1").getString("status").equals("completed")) {

          // Both halves require the foreground; together they mean no dialog exists yet or the
          // previous one is closed. An update arriving while the dialog is up fails both, so only
          // the flag is set and no second dialog stacks.
          if((inningsDialog == null && isAppInForeground(getActivity(),getActivity().getPackageName()))
                  || (isAppInForeground(getActivity(),getActivity().getPackageName()) && inningsDialog != null && !inningsDialog.isShowing())){
            showInningsDialog(this.inningsKey + " has completed!");
          } else {
            pendingInningsDialog = true;
          }
        }else { if (inningsKey.equals("innings2") && !matchData.getString("winnerofmatch").equals("") && matchData.getJSONObject("innings2").getString("status").equals("completed")) {

          if((inningsDialog == null && isAppInForeground(getActivity(),getActivity().getPackageName()))
                  || (isAppInForeground(getActivity(),getActivity().getPackageName()) && inningsDialog != null && !inningsDialog.isShowing())){
            showInningsDialog(this.inningsKey + " has completed!");
          } else {
            pendingInningsDialog = true;
          }
        }
        }
      }

      // Runs whether or not a dialog was raised, so the commentary follows the new score.
      loadCommentary();
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }



  /**
   * Flattens the selected innings into the adapter's array in the summary's stored order. Each
   * ball becomes an item from buildBallItem. Each entry whose ballno is exactly "6" is followed by
   * a header built from its whole over array, including any entries after it. An over with no ball
   * numbered 6, such as one still in progress, gets no header, and anything other than "innings1"
   * reads the second innings.
   */
  private JSONObject buildBallList(String innings) {
    JSONObject inningsObj = new JSONObject();
    JSONArray inningsList = new JSONArray();
    // Cleared per build so counts from an earlier build cannot leak in; buildBallItem recomputes
    // b_landmark from these counts on each build.
    hatTrickCounts = new JSONObject();
    try {
      if(innings.equals("innings1")) {
        bowlingPlayers = matchData.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list");
      }else if(innings.equals("innings2")) {
        bowlingPlayers = matchData.getJSONObject("innings2").getJSONObject("team2").getJSONArray("player_list");
      }
      if(innings.equals("innings1")) {
        innings1Summary = matchData.getJSONObject("innings1").getJSONArray("summary");
        int summarySize = innings1Summary.length();
        int ballsSize=0;
        for (int i=0;i<summarySize;i++) {
          ballsSize = innings1Summary.getJSONArray(i).length();
          for(int k=0;k<ballsSize;k++) {
            if(innings1Summary.getJSONArray(i).getJSONObject(k).getString("ballno").equals("6")) {
              inningsList.put(buildBallItem(innings1Summary.getJSONArray(i).getJSONObject(k)));
              inningsList.put(buildOverHeader(innings1Summary.getJSONArray(i)));
            }else {
              inningsList.put(buildBallItem(innings1Summary.getJSONArray(i).getJSONObject(k)));
            }
          }
        }
      }else {
        innings2Summary = matchData.getJSONObject("innings2").getJSONArray("summary");
        int summarySize = innings2Summary.length();
        int ballsSize=0;
        for (int i=0;i<summarySize;i++) {
          ballsSize = innings2Summary.getJSONArray(i).length();
          for(int k=0;k<ballsSize;k++) {
            if(innings2Summary.getJSONArray(i).getJSONObject(k).getString("ballno").equals("6")) {
              inningsList.put(buildBallItem(innings2Summary.getJSONArray(i).getJSONObject(k)));
              inningsList.put(buildOverHeader(innings2Summary.getJSONArray(i)));
            }else {
              inningsList.put(buildBallItem(innings2Summary.getJSONArray(i).getJSONObject(k)));
            }
          }
        }
      }
      // If a read fails midway, the exception is caught before this line and the returned object
      // has no "data" key, which loadCommentary's callback then fails to read.
      inningsObj.put("data", inningsList);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return inningsObj;
  }

  /**
   * Turns one ball object into a "ball" item with its over label, wicket and extra flags,
   * landmarks and two HTML lines of commentary. The ball object comes straight from matchData's
   * summary, so the b_landmark written back below changes the stored score JSON too. A
   * JSONException is logged and the partly filled item is still returned.
   */
  public JSONObject buildBallItem(JSONObject ball) {
    ballData = new JSONObject();
    try {
      ballData.put("type", "ball");
      // overno counts from 1 while the label counts completed overs, so overno "3" with ballno "4"
      // gives "2.4".
      currentOverBall = String.valueOf(Integer.parseInt(ball.getString("overno")) - 1) + "." + ball.getString("ballno");
      ballData.put("over_ball", currentOverBall);
      ballData.put("wicket_status", ball.getString("wicket"));
      // ballname is stored as ball_type_run, the text the adapter puts in the wicket or extra
      // badge and tests for a free hit.
      ballData.put("ball_type_run", ball.getString("ballname"));
      ballData.put("runs", ball.getString("runs"));
      ballData.put("freehit",ball.getBoolean("freehit"));
      // Defaults to "no"; only the extras branch below sets it to "yes".
      ballData.put("extra_status", "no");
      // bindHolder reads these copies to choose the landmark text; for wicket balls b_landmark is
      // overwritten below with the computed hat-trick value.
      ballData.put("b_landmark", ball.getString("b_landmark"));
      ballData.put("p1_landmark", ball.getString("p1_landmark"));
      ballData.put("p2_landmark", ball.getString("p2_landmark"));


      if(ball.getString("wicket").equals("yes")){
        // the third wicket in a row of the same bowler's balls marks a hat-trick
        int hatTrickCount = hatTrickCounts.optInt(String.valueOf(ball.getInt("b_index"))) + 1;
        Log.d("bowler_landmarks", String.valueOf(hatTrickCount));
        // A hat-trick is marked when this bowler's count has just reached three.
        if(hatTrickCount == 3) {
          ball.put("b_landmark", hatTrickCount);
        }
        else {
          ball.put("b_landmark", 0);
        }
        // Resetting after the third keeps a fourth straight wicket from marking again: wickets
        // four and five count 1 and 2, and the sixth marks the next hat-trick.
        if(hatTrickCount >= 3) {
          hatTrickCount = 0;
        }
        // Keyed by the bowler's b_index as a string, matching the key the non-wicket branch
        // removes.
        hatTrickCounts.put(String.valueOf(ball.getInt("b_index")), hatTrickCount);
        // The computed value replaces the copy put before the wicket check, so for wicket balls
        // the item carries 3 or 0 whatever the stored ball held before.
        ballData.put("b_landmark", ball.getString("b_landmark"));
        // The dismissed batsman is found by p1_out first and then p2_out. If neither is "yes", no
        // branch assigns the commentary, and the previous ball's text is kept.
        if(ball.getString("p1_out").equals("yes")){

          // Every case builds a headline of bowler to batsman with the mode of dismissal, adds a
          // hat-trick line when b_landmark is not "0", and builds a second line naming batsman and
          // bowler. Run outs, catches and stumpings add t_name tagged (R), (C) or (St); the other
          // modes leave it out.
          switch (ball.getString("wicket_type")) {
            case  "runout":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", RUN OUT</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + " (R) " + ball.getString("t_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", RUN OUT</b></html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + " (R) " + ball.getString("t_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              break;
            }
            case  "caught":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", CATCH OUT</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + " (C) " + ball.getString("t_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", CATCH OUT</b></html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + " (C) " + ball.getString("t_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              break;
            }
            case  "stumped":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", STUMP OUT</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + " (St) " + ball.getString("t_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", STUMP OUT</b></html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + " (St) " + ball.getString("t_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              break;
            }
            case  "LBW":
            {

              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", LBW</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", LBW</b></html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              break;
            }
            case  "Bowled":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", BOWLED</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", BOWLED</b></html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "Hit Wicket":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") + ", HIT WICKET</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") + ", HIT WICKET</b></html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              break;
            }
            case  "Timedout":
            {

              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", TIMED OUT</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", TIMED OUT</b></html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "Handled Ball":
            {

              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", HANDLED BALL</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", HANDLED BALL</b></html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "Obstructing the Field":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", OBSTRUCTED THE FIELD</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", OBSTRUCTED THE FIELD</b></html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "Hit ball Twice":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", HIT BALL TWICE</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p1_name") +", HIT BALL TWICE</b></html>";
                subcommentaryText = "<html>" + ball.getString("p1_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";
              }

              break;
            }
          }
        }else if(ball.getString("p2_out").equals("yes")){

          // Same cases and wording as the p1 side above, using the p2 name and totals instead.
          switch (ball.getString("wicket_type")) {
            case  "runout":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", RUN OUT</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + " (R) " + ball.getString("t_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", RUN OUT</b></html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + " (R) " + ball.getString("t_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "caught":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", CATCH OUT</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + " (C) " + ball.getString("t_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", CATCH OUT</b></html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + " (C) " + ball.getString("t_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "stumped":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", STUMP OUT</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + " (St) " + ball.getString("t_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", STUMP OUT</b></html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + " (St) " + ball.getString("t_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "LBW":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", LBW</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", LBW</b></html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "Bowled":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", BOWLED</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", BOWLED</b></html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "Hit Wicket":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", HIT WICKET</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", HIT WICKET</b></html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "Timedout":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", TIMED OUT</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", TIMED OUT</b></html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "Handled Ball":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", HANDLED BALL</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", HANDLED BALL</b></html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "Obstructing the Field":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", OBSTRUCTED THE FIELD</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", OBSTRUCTED THE FIELD</b></html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }

              break;
            }
            case  "Hit ball Twice":
            {
              if(!ball.getString("b_landmark").equals("0")) {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", HIT BALL TWICE</b><br>" + "<b>" + ball.getString("b_name") + " has done a Hat-Trick!</html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }
              else {
                commentaryText = "<html><b>" + ball.getString("b_name") + " to " + ball.getString("p2_name") +", HIT BALL TWICE</b></html>";
                subcommentaryText = "<html>" + ball.getString("p2_name") + " (B) " + ball.getString("b_name") + "<br>" + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";
              }

              break;
            }
          }
        }
      } else {
        // Any ball without a wicket breaks its bowler's hat-trick run.
        hatTrickCounts.remove(String.valueOf(ball.optInt("b_index", -1)));
        // Retirement is checked before extras, so a retired-hurt ball shows only that line and
        // keeps extra_status "no".
        if(ball.getString("p1_out").equals("retired")){
          commentaryText = "<html><b>" + ball.getString("p1_name") +" got RETIRED HURT</b></html>";
          subcommentaryText = "<html>" + ball.getString("p1_name") +" - " + ball.getString("p1_total_runs") +  " (" +ball.getString("p1_total_runs") + "b "+ ball.getString("p1_total_4's")  + "x4 "+ ball.getString("p1_total_6's") +"x6)</html>";

        }
        else if(ball.getString("p2_out").equals("retired")){
          commentaryText = "<html><b>" + ball.getString("p2_name") +" got RETIRED HURT</b></html>";
          subcommentaryText = "<html>" + ball.getString("p2_name") +" - " + ball.getString("p2_total_runs") +  " (" +ball.getString("p2_total_runs") + "b "+ ball.getString("p2_total_4's")  + "x4 "+ ball.getString("p2_total_6's") +"x6)</html>";

        }
        else {
          // s_pos 0 means p1 faced the ball; any other value means p2.
          if (ball.getInt("s_pos") == 0) {
            batsmanName = ball.getString("p1_name");
          } else {
            batsmanName = ball.getString("p2_name");
          }
          // Any non-empty extra_type marks the item as an extra for the badge. wide, noball, bye
          // and legbye have their own text, and any other type keeps the previous ball's text.
          if (!ball.getString("extra_type").equals("")) {

            ballData.put("extra_status", "yes");

            switch (ball.getString("extra_type")) {
              case "wide":
                commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b>" + ball.get("b_runs").toString() + " WIDE(s)</b></html>";
                // Empty subcommentary makes bindHolder hide the second line.
                subcommentaryText = "";
                break;
              case "noball": {
                // When runstatus is "yes", the no-ball text reports b_runs as runs scored and adds
                // the facing batsman's landmark if it is not "0". Otherwise b_runs is reported as
                // the number of no-balls.
                if (ball.getString("runstatus").equals("yes")) {
                  if (ball.getInt("s_pos") == 0) {
                    if (!ball.getString("p1_landmark").equals("0")) {
                      commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b> NOBALL , " + ball.get("b_runs").toString() + " RUN(s)</b><br><b>" + batsmanName + " has scored " + ball.getString("p1_landmark") + " runs</b></html>";
                      subcommentaryText = "";
                    } else {
                      commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b> NOBALL , " + ball.get("b_runs").toString() + " RUN(s)</b></html>";
                      subcommentaryText = "";
                    }
                  } else {
                    if (!ball.getString("p2_landmark").equals("0")) {
                      commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b> NOBALL , " + ball.get("b_runs").toString() + " RUN(s)</b><br><b>" + batsmanName + " has scored " + ball.getString("p2_landmark") + " runs</b></html>";
                      subcommentaryText = "";
                    } else {
                      commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b> NOBALL , " + ball.get("b_runs").toString() + " RUN(s)</b></html>";
                      subcommentaryText = "";
                    }
                  }
                } else {
                  commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b>" + ball.get("b_runs").toString() + " NOBALL(s)</b></html>";
                  subcommentaryText = "";
                }

                break;
              }
              case "bye":
                commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b>" + ball.get("b_runs").toString() + " BYES(s)</b></html>";
                subcommentaryText = "";
                break;
              case "legbye":
                commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b>" + ball.get("b_runs").toString() + " LEG BYES(s)</b></html>";
                subcommentaryText = "";
                break;
            }
          }
          else {
            ballData.put("extra_status", "no");
            // For a legal ball, the facing batsman's landmark, chosen by s_pos, adds a second bold
            // line such as "has scored 50 runs" when it is not "0".
            if (ball.getInt("s_pos") == 0) {
              if (!ball.getString("p1_landmark").equals("0")) {
                commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b>" + ball.get("b_runs").toString() + " RUN(s)</b><br><b>" + batsmanName + " has scored " + ball.getString("p1_landmark") + " runs</b></html>";
                subcommentaryText = "";
              } else {
                commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b>" + ball.get("b_runs").toString() + " RUN(s)</b></html>";
                subcommentaryText = "";
              }
            } else {
              if (!ball.getString("p2_landmark").equals("0")) {
                commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b>" + ball.get("b_runs").toString() + " RUN(s)</b><br><b>" + batsmanName + " has scored " + ball.getString("p2_landmark") + " runs</b></html>";
                subcommentaryText = "";
              } else {
                commentaryText = "<html>" + ball.getString("b_name") + " to " + batsmanName + " , <b>" + ball.get("b_runs").toString() + " RUN(s)</b></html>";
                subcommentaryText = "";
              }
            }
          }
        }
      }
      // Because the texts are fields, these are the values this ball set or, if no branch ran,
      // those left from an earlier ball.
      ballData.put("commentary", commentaryText);
      ballData.put("subcommentary", subcommentaryText);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return ballData;
  }



  /**
   * Renders the flattened list with one row layout holding both a ball section and an over-summary
   * section, one of which is hidden per item. Since holders are recycled, every bind sets both
   * sections' visibility before applying this item's content.
   */
  private class CommentaryAdapter extends RecyclerView.Adapter {

    private JSONArray items;
    public String logTag = "ChatAdapter";

    public CommentaryAdapter(JSONArray items) {
      this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
      return createHolder(parent, type);
    }

    public CommentaryHolder createHolder(ViewGroup parent, int type) {
      View v = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.commentary_item, parent, false);
      return new CommentaryHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
      bindHolder((CommentaryHolder) holder, position);
    }

    /**
     * Set at the start of each bindHolder and read only within it.
     */
    JSONObject currentItem;

    /**
     * Chooses the section by the item's "type", then fills it. For balls, the styling checks run
     * in a fixed order, and later matches override earlier ones: plain, boundary, wicket, extra
     * and free hit. A no-ball whose runs are "4", for example, is first styled green and then
     * restyled as an extra.
     */
    public void bindHolder(CommentaryHolder holder, int position) {
      try {
        currentItem = items.getJSONObject(position);
        if (currentItem.get("type").equals("header")) {
          holder.ballLayout.setVisibility(LinearLayout.GONE);
          holder.overHeaderLayout.setVisibility(LinearLayout.VISIBLE);

          holder.overText.setText("End of Over : " + currentItem.get("over").toString());
          holder.runsText.setText(currentItem.get("runs").toString());
          holder.foursText.setText(currentItem.get("4s").toString());
          holder.sixesText.setText(currentItem.get("6s").toString());
          holder.byesText.setText(currentItem.get("byes").toString() + " Bye(s)");
          holder.wideText.setText(currentItem.get("wides").toString() + " WD");
          holder.noBallText.setText(currentItem.get("noballs").toString() + " NB");
          holder.wicketsText.setText(currentItem.get("wickets").toString());

          // s_pos "0" gives p1 the batsman icon and p2 the runner icon; any other value swaps
          // them.
          if(currentItem.get("s_pos").toString().equals("0")) {
            holder.p1StrikeImage.setImageResource(R.drawable.ic_batsmen);
            holder.p2StrikeImage.setImageResource(R.drawable.pla4_icon_runner);
          }else {
            holder.p1StrikeImage.setImageResource(R.drawable.pla4_icon_runner);
            holder.p2StrikeImage.setImageResource(R.drawable.ic_batsmen);
          }

           // Pictures load through ProfileImageLoader with the male drawable as the fallback.
           ProfileImageLoader.loadImageWithFallback(getActivity(), holder.p1Image, currentItem.getString("striker_pic"), R.drawable.male);
           ProfileImageLoader.loadImageWithFallback(getActivity(), holder.p2Image, currentItem.getString("runner_pic"), R.drawable.male);
           ProfileImageLoader.loadImageWithFallback(getActivity(), holder.bImage, currentItem.getString("b_pic"), R.drawable.male);
          holder.p1NameText.setText(currentItem.getString("striker_name"));
          holder.p2NameText.setText(currentItem.getString("runner_name"));
          holder.bNameText.setText(currentItem.getString("b_name"));
          holder.p1ScoreText.setText(currentItem.getString("striker_runs"));
          holder.p2ScoreText.setText(currentItem.getString("runner_runs"));
          holder.bScoreText.setText(FormatUtil.fromHtml(currentItem.getString("b_text")));
          holder.p1BallsText.setText("("+currentItem.getString("striker_balls")+")");
          holder.p2BallsText.setText("("+currentItem.getString("runner_balls")+")");
          holder.matchScoreText.setText("Score : "+currentItem.getString("score_text"));


        }else {
          holder.ballLayout.setVisibility(LinearLayout.VISIBLE);
          holder.overHeaderLayout.setVisibility(LinearLayout.GONE);
          // The badge starts hidden on every ball bind so a recycled row does not keep an earlier
          // item's badge.
          holder.extraBadge.setVisibility(LinearLayout.GONE);
          // Runs below 4, exactly 5, or above 6 get the plain style; only "4" and "6" get the
          // green boundary style next. The runs string must parse as an integer here.
          if ((Integer.parseInt(currentItem.getString("runs")) < 4 || Integer.parseInt(currentItem.getString("runs")) > 6) || currentItem.getString("runs").equals("5")) {
            holder.ballRunText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
            holder.ballRunText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.scoring_balls));
            holder.lineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.base_text));
          }
            if (currentItem.getString("runs").equals("4") || currentItem.getString("runs").equals("6")) {
            holder.ballRunText.setTextColor(ContextCompat.getColor(getActivity(), R.color.card_background));
            holder.ballRunText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.scoring_green));
            holder.lineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
          }
          // A wicket shows ball_type_run in a red badge and resets the run circle to plain, even
          // on a boundary value.
          if (currentItem.getString("wicket_status").equals("yes")) {
            holder.extraBadge.setVisibility(LinearLayout.VISIBLE);
            holder.extraBadge.setTextColor(ContextCompat.getColor(getActivity(), R.color.card_background));
            holder.extraBadge.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.red_circle));
            holder.extraBadge.setText(currentItem.getString("ball_type_run"));
            holder.ballRunText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
            holder.ballRunText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.scoring_balls));
            holder.lineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
          }
          if (currentItem.getString("extra_status").equals("yes")) {
            holder.extraBadge.setVisibility(LinearLayout.VISIBLE);
            holder.extraBadge.setTextColor(ContextCompat.getColor(getActivity(), R.color.card_background));
            holder.extraBadge.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.extra_c_circle));
            holder.extraBadge.setText(currentItem.getString("ball_type_run"));
            holder.lineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.extra_c));
            holder.ballRunText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
            holder.ballRunText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.scoring_balls));
          }
          // A free hit is detected by ballname "FH", not by the freehit flag the item also
          // carries, and takes the extra colouring with its own badge text.
          if (currentItem.getString("ball_type_run").equals("FH")) {
            holder.extraBadge.setVisibility(LinearLayout.VISIBLE);
            holder.extraBadge.setTextColor(ContextCompat.getColor(getActivity(), R.color.card_background));
            holder.extraBadge.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.extra_c_circle));
            holder.extraBadge.setText("FH");
            holder.lineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.extra_c));
            holder.ballRunText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
            holder.ballRunText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.scoring_balls));
          }
          holder.overBallText.setText(currentItem.getString("over_ball"));
          holder.ballRunText.setText(currentItem.getString("runs"));
          holder.commentaryText.setText(FormatUtil.fromHtml(currentItem.getString("commentary")));

          // Empty subcommentary, as on extras and plain deliveries, hides the second line.
          if(currentItem.getString("subcommentary").equals("")) {
            holder.subcommentaryText.setVisibility(LinearLayout.GONE);
          }
          else {
            holder.subcommentaryText.setVisibility(LinearLayout.VISIBLE);
            holder.subcommentaryText.setText(FormatUtil.fromHtml(currentItem.getString("subcommentary")));
          }

          // The landmark line shows only when some landmark is not "0". When several are set, the
          // last match wins, p2_landmark over p1_landmark over b_landmark, so a hat-trick value 3
          // would be replaced by a batsman's 50 on the same ball.
          if(currentItem.getString("b_landmark").equals("0") && currentItem.getString("p1_landmark").equals("0") && currentItem.getString("p2_landmark").equals("0")) {
            holder.landmarkText.setVisibility(LinearLayout.GONE);
          }
          else {
            holder.landmarkText.setVisibility(LinearLayout.VISIBLE );
            if(!currentItem.getString("b_landmark").equals("0")) {
              holder.landmarkText.setText(currentItem.getString("b_landmark"));
            }
            if(!currentItem.getString("p1_landmark").equals("0")) {
              holder.landmarkText.setText(currentItem.getString("p1_landmark"));
            }
            if(!currentItem.getString("p2_landmark").equals("0")) {
              holder.landmarkText.setText(currentItem.getString("p2_landmark"));
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }


    }




    @Override
    public int getItemCount() {
      // Headers and balls are counted together, since both live in the one flattened array.
      return items.length();
    }

    /**
     * Looks up every view of both sections once per holder, so each bind only sets values.
     */
    public class CommentaryHolder extends RecyclerView.ViewHolder {

      TextView overBallText, ballRunText, commentaryText, extraBadge;
      RelativeLayout lineView;
      LinearLayout ballLayout,  overHeaderLayout;
      TextView overText;TextView landmarkText;
      TextView runsText;
      TextView foursText;
      TextView sixesText;
      TextView byesText;
      TextView wideText;
      TextView noBallText;
      TextView wicketsText;
      TextView matchScoreText;
      TextView subcommentaryText;
      TextView p1NameText;
      TextView p2NameText;
      TextView bNameText;
      TextView p1ScoreText;
      TextView p2ScoreText;
      TextView bScoreText;
      TextView p1BallsText;
      TextView p2BallsText;
      ImageView p1StrikeImage;
      ImageView p2StrikeImage;
      ImageView bStrikeImage;
      ImageView p1Image;
      ImageView p2Image;
      ImageView bImage;

      public CommentaryHolder(View v) {
        super(v);
        overBallText = (TextView) v.findViewById(R.id.over_ball);
        ballRunText = (TextView) v.findViewById(R.id.ball_type_run);
        ballLayout = (LinearLayout) v.findViewById(R.id.ball_layout);
        overHeaderLayout = (LinearLayout) v.findViewById(R.id.over_header);
        commentaryText = (TextView) v.findViewById(R.id.commentary);
        lineView = (RelativeLayout) v.findViewById(R.id.line);
        extraBadge = (TextView) v.findViewById(R.id.extra_one);
        overText = (TextView) v.findViewById(R.id.over);
        runsText = (TextView) v.findViewById(R.id.runs);
        foursText = (TextView) v.findViewById(R.id.fours);
        sixesText = (TextView) v.findViewById(R.id.sixes);
        byesText = (TextView) v.findViewById(R.id.byes);
        subcommentaryText = (TextView) v.findViewById(R.id.subcommentary);
        wideText = (TextView) v.findViewById(R.id.wide);
        noBallText = (TextView) v.findViewById(R.id.nb);
        wicketsText = (TextView) v.findViewById(R.id.wickets);
        landmarkText = (TextView) v.findViewById(R.id.landmark);
        matchScoreText = (TextView) v.findViewById(R.id.match_score);
        p2NameText = (TextView) v.findViewById(R.id.p2_name);
        p1NameText = (TextView) v.findViewById(R.id.p1_name);
        bNameText = (TextView) v.findViewById(R.id.b_name);
        p1ScoreText = (TextView) v.findViewById(R.id.p1_score);
        p2ScoreText = (TextView) v.findViewById(R.id.p2_score);
        bScoreText = (TextView) v.findViewById(R.id.b_score);
        p1BallsText = (TextView) v.findViewById(R.id.p1_balls);
        p2BallsText = (TextView) v.findViewById(R.id.p2_balls);
        p1StrikeImage = (ImageView) v.findViewById(R.id.p1_strike);
        p2StrikeImage = (ImageView) v.findViewById(R.id.p2_strike);
        bStrikeImage = (ImageView) v.findViewById(R.id.b_strike);
        p1Image = (ImageView) v.findViewById(R.id.p1_image);
        p2Image = (ImageView) v.findViewById(R.id.p2_image);
        bImage = (ImageView) v.findViewById(R.id.b_image);

      }
    }
  }
}
