/*
 * Records a wicket during cricket innings scoring by turning a dismissal type and its details into
 * calls on the innings screen. The type and details arrive in the fragment arguments, and the
 * batsmen array is read from the InningsFragment hosted in match_container. The screen shows who
 * is out and proposes a next batsman, first by list order, else by a search that runs through the
 * request manager. The user can override that choice in a bottom-sheet list and, for some types,
 * choose whether the newcomer takes strike. Done then marks the dismissed player and hands the
 * collected values to the matching apply method. nextIndex and newBatsmanOnStrike are shared by
 * the defaulting code, the adapter's radio taps, the radio group and the Done handler, so
 * whichever writes last wins.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager.JsonCallback;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that gathers the out batsman, the incoming batsman and the strike choice, then passes
 * them to InningsFragment when Done is pressed.
 */
public class NextBatsmanFragment extends BaseFragment {

    /**
     * Kept as a field so the sheet's own OK and back handlers can cancel it.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * strikerIndex and runnerIndex are positions in players. fielderPosition is read only for
     * caught, fielderPosition2 only for run outs, and wicketKeeperPosition and wideRun only for
     * stumped.
     */
    int strikerIndex, runnerIndex, wicketKeeperPosition, fielderPosition, fielderPosition2, wideRun;
    /**
     * extraType stays "" for caught and stumped, because neither case reads an extra type
     * argument; submitDismissal does not read it for those two types.
     */
    String wicketKeeperName, fielderName, extraType = "", batsmanName, batmanType;
    /**
     * freeHit stays "no" unless the arguments supply it, as they do for every type except caught
     * and stumped. outType selects the branch in submitDismissal.
     */
    String freeHit = "no", outType = "";
    ListView playerList;
    /**
     * extra and runs stay 0 for any type whose case does not read them.
     */
    int extra = 0;
    int runs = 0;
    /**
     * Sent to submitDismissal as "yes" when true and "no" when false.
     */
    boolean newBatsmanOnStrike = false;
    LinearLayout strikerLayout;
    RadioGroup strikerRunnerGroup;
    /**
     * -1 means no incoming batsman is chosen. The argument defaults, the list-order rule,
     * checkNextBatsman and the picker's radio taps all write it, and the OK handler and
     * submitDismissal read it.
     */
    int nextIndex = -1;
    /**
     * Starts as an empty array, so when no InningsFragment is found every length check sees 0.
     */
    JSONArray players = new JSONArray();
    Button doneButton;
    CircleImageView nextPic;
    TextView nextName;
    /**
     * Stays "yes" for types whose case does not read run_status; only the runout, obstruction,
     * timedout and handled cases read it.
     */
    String runStatus = "yes";

    /*
     * get the list of player
     * find out who is striker and who is runner
     * find whether any is out or not.
     * find next player and display
     *
     * The fragment to get the striker and runner position, type of out and extra and run.
     *
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_show_nextplayer, container, false);
        playerList = (ListView) view.findViewById(R.id.playerlist);
        strikerLayout = (LinearLayout) view.findViewById(R.id.striker_layout);
        // If match_container holds a fragment of another class, the cast fails and is only logged,
        // so wicket mode is not set and players stays empty.
        try {
            // Get instance of innings fragment
            InningsFragment fragment = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
            if (fragment != null) {
                // Set the wicket mode
                fragment.setWicketMode(true);
                // get the batsmen array list
                players = fragment.getBatsmen();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        // The switch below is the only place these fields get their per-type values, and each case
        // reads only the keys its type needs.
        if (getArguments() != null) {
            // Get all the parameters from the arguments
            strikerIndex = getArguments().getInt("striker_index");
            runnerIndex = getArguments().getInt("runner_index");
            // The radio group is found only when arguments exist, yet its listener is attached
            // after this block regardless.
            strikerRunnerGroup = (RadioGroup) view.findViewById(R.id.striker_runner);

            // Select the mode of dismissal
            switch (getArguments().get("type").toString()) {
                // The four cases where either batsman can be out (runout, obstruction, timedout,
                // handled) read the extra type from "extrtype" and show the striker choice. The
                // bowled-style cases read it from "extra_type" instead.
                case "runout":
                    // This nextIndex is provisional: the list-order rule or a successful
                    // checkNextBatsman search below replaces it, so it survives only when neither
                    // finds anyone.
                    nextIndex = getArguments().getInt("batmanposition");
                    batmanType = getArguments().get("batmantype").toString();
                    batsmanName = getArguments().get("batmanname").toString();
                    fielderName = getArguments().get("fieldername").toString();
                    fielderPosition2 = getArguments().getInt("fielderposition");
                    extraType = getArguments().get("extrtype").toString();
                    extra = getArguments().getInt("extra");
                    runs = getArguments().getInt("runs");
                    freeHit = getArguments().get("freehit").toString();
                    outType = "runout";
                    runStatus = getArguments().get("run_status").toString();
                    strikerLayout.setVisibility(View.VISIBLE);
                    break;
                case "obstruction":
                    nextIndex = getArguments().getInt("batmanposition");
                    batmanType = getArguments().get("batmantype").toString();
                    batsmanName = getArguments().get("batmanname").toString();
                    extraType = getArguments().get("extrtype").toString();
                    extra = getArguments().getInt("extra");
                    runs = getArguments().getInt("runs");
                    freeHit = getArguments().get("freehit").toString();
                    outType = "obstruction";
                    runStatus = getArguments().get("run_status").toString();
                    strikerLayout.setVisibility(View.VISIBLE);
                    break;
                // freeHit is read twice here with the same key, so the second read leaves the
                // value unchanged.
                case "timedout":
                    freeHit = getArguments().get("freehit").toString();
                    nextIndex = getArguments().getInt("batmanposition");
                    batmanType = getArguments().get("batmantype").toString();
                    batsmanName = getArguments().get("batmanname").toString();
                    extraType = getArguments().get("extrtype").toString();
                    extra = getArguments().getInt("extra");
                    runs = getArguments().getInt("runs");
                    freeHit = getArguments().get("freehit").toString();
                    outType = "timedout";
                    runStatus = getArguments().get("run_status").toString();
                    strikerLayout.setVisibility(View.VISIBLE);
                    break;
                case "hitballdead":
                    extra = getArguments().getInt("extra");
                    extraType = getArguments().get("extra_type").toString();
                    freeHit = getArguments().get("freehit").toString();
                    outType = "hitballdead";
                    // Types that hide the striker choice preset newBatsmanOnStrike to true, so Done
                    // sends "yes" for them unless a radio change clears it.
                    newBatsmanOnStrike = true;
                    strikerLayout.setVisibility(View.GONE);
                    break;
                case "hitball":
                    extra = getArguments().getInt("extra");
                    extraType = getArguments().get("extra_type").toString();
                    outType = "hitball";
                    freeHit = getArguments().get("freehit").toString();
                    newBatsmanOnStrike = true;
                    strikerLayout.setVisibility(View.GONE);
                    break;
                case "hitwicket":
                    extra = getArguments().getInt("extra");
                    extraType = getArguments().get("extra_type").toString();
                    outType = "hitwicket";
                    freeHit = getArguments().get("freehit").toString();
                    newBatsmanOnStrike = true;
                    strikerLayout.setVisibility(View.GONE);
                    break;
                // The argument type is "handled" but outType is stored as "handledball", and
                // submitDismissal switches on outType.
                case "handled":
                    freeHit = getArguments().get("freehit").toString();
                    nextIndex = getArguments().getInt("batmanposition");
                    batmanType = getArguments().get("batmantype").toString();
                    batsmanName = getArguments().get("batmanname").toString();
                    extraType = getArguments().get("extrtype").toString();
                    extra = getArguments().getInt("extra");
                    runs = getArguments().getInt("runs");
                    freeHit = getArguments().get("freehit").toString();
                    outType = "handledball";
                    runStatus = getArguments().get("run_status").toString();
                    strikerLayout.setVisibility(View.VISIBLE);
                    break;
                case "lbw":
                    extra = getArguments().getInt("extra");
                    extraType = getArguments().get("extra_type").toString();
                    outType = "lbw";
                    freeHit = getArguments().get("freehit").toString();
                    newBatsmanOnStrike = true;
                    strikerLayout.setVisibility(View.GONE);
                    break;
                case "bowled":
                    extra = getArguments().getInt("extra");
                    extraType = getArguments().get("extra_type").toString();
                    outType = "bowled";
                    freeHit = getArguments().get("freehit").toString();
                    newBatsmanOnStrike = true;
                    strikerLayout.setVisibility(View.GONE);
                    break;
                // Caught keeps the striker choice visible while newBatsmanOnStrike stays false, so
                // Done will not proceed until a radio option is picked.
                case "caught":
                    fielderName = getArguments().get("fieldername").toString();
                    fielderPosition = getArguments().getInt("position");
                    outType = "caught";
                    strikerLayout.setVisibility(View.VISIBLE);
                    break;
                // Stumped hides the striker choice and presets strike to the new batsman, and it
                // carries wideRun instead of extra and extraType.
                case "stumped":
                    wicketKeeperName = getArguments().get("wicketkeepername").toString();
                    wicketKeeperPosition = getArguments().getInt("wickerkeeperposition");
                    wideRun = getArguments().getInt("widerun");
                    outType = "stumped";
                    newBatsmanOnStrike = true;
                    strikerLayout.setVisibility(View.GONE);
                    break;
            }

        }

        try {
            //Get the out player image and name and display it on the screen
            CircleImageView outPic = (CircleImageView) view.findViewById(R.id.out_pic);
            TextView outName = (TextView) view.findViewById(R.id.out_name);
            // For the four types that read batmantype, a batmanType of "striker" shows the striker
            // as out and any other value shows the runner. Every other type shows the striker.
            if (getArguments().get("type").toString().equals("runout") || getArguments().get("type").toString().equals("handled") || getArguments().get("type").toString().equals("obstruction") || getArguments().get("type").toString().equals("timedout")) {
                if (batmanType.equals("striker")) {
                    outName.setText(players.getJSONObject(strikerIndex).get("name").toString());
                    ProfileImageLoader.loadImageWithFallback(getActivity(), outPic, players.getJSONObject(strikerIndex).get("profile_pic").toString(), R.drawable.male);
                } else {
                    outName.setText(players.getJSONObject(runnerIndex).get("name").toString());
                    ProfileImageLoader.loadImageWithFallback(getActivity(), outPic, players.getJSONObject(runnerIndex).get("profile_pic").toString(), R.drawable.male);
                }
            } else {
                outName.setText(players.getJSONObject(strikerIndex).get("name").toString());
                ProfileImageLoader.loadImageWithFallback(getActivity(), outPic, players.getJSONObject(strikerIndex).get("profile_pic").toString(), R.drawable.male);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both views are kept in fields because loadNextPlayer's callback and the picker's OK
        // handler update them later.
        try {
            // Get the next player image and name and display it on the screen
            nextPic = (CircleImageView) view.findViewById(R.id.next_pic);
            nextName = (TextView) view.findViewById(R.id.next_name);
            // The next batsman defaults to the player listed right after the higher of the two
            // current indices, if that player has not batted yet. With striker 3 and runner 1 among 11
            // players, that gives index 4. With striker 10, runner 9 and 11 players, 11 is not
            // below 11, so loadNextPlayer searches instead. It also searches when both indices are
            // equal, or when the player after them has already batted.
            if (strikerIndex > runnerIndex && strikerIndex + 1 < players.length() && notBattedYet(strikerIndex + 1)) {
                nextIndex = strikerIndex + 1;
                ProfileImageLoader.loadImageWithFallback(getActivity(), nextPic, players.getJSONObject(strikerIndex + 1).get("profile_pic").toString(), R.drawable.male);
                nextName.setText(players.getJSONObject(strikerIndex + 1).get("name").toString());
            } else if (runnerIndex > strikerIndex && runnerIndex + 1 < players.length() && notBattedYet(runnerIndex + 1)) {
                nextIndex = runnerIndex + 1;
                ProfileImageLoader.loadImageWithFallback(getActivity(), nextPic, players.getJSONObject(runnerIndex + 1).get("profile_pic").toString(), R.drawable.male);
                nextName.setText(players.getJSONObject(runnerIndex + 1).get("name").toString());
            } else {
                loadNextPlayer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        doneButton = (Button) view.findViewById(R.id.done);

        //On clicking the done button, make call to methods responsible for calculation
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is required only while the striker layout is visible, which here
                // means runout, obstruction, timedout, handled and caught.
                if (strikerLayout.getVisibility() == View.VISIBLE && strikerRunnerGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getActivity(), "Please choose whether next player is a striker or a runner", Toast.LENGTH_SHORT).show();
                    return;
                }
                // nextIndex is passed as it stands, so it can still be -1 when no one was found or
                // the picker selection was cleared.
                if (newBatsmanOnStrike)
                    submitDismissal(outType, "yes", nextIndex);
                else
                    submitDismissal(outType, "no", nextIndex);
            }
        });

        //On clicking the change player, display the bottom sheet dialog to choose the next batsman
        ((Button) view.findViewById(R.id.change_player)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayerPicker();
            }
        });

        // Track whether the next player takes the strike
        strikerRunnerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // newBatsmanOnStrike is true only while the striker option is checked, and it becomes
                // the "yes"/"no" second argument of submitDismissal. Picking the runner option
                // sets it to false, even for types that preset it to true.
                newBatsmanOnStrike = i == R.id.striker;
            }
        });
        return view;
    }

    /**
     * Searches the batsmen in the background flow of the request manager. The progress dialog
     * stays up until one of the two callbacks hides it.
     */
    private void loadNextPlayer() {
        showProgressDialog();
        // Using the request manager class send the request to the subscribeJson
        getRequestManager().subscribeJson(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // checkNextBatsman has already stored the found index in nextIndex, so the
                    // views are filled only when the search reports a hit. If nothing is found,
                    // the next-player views keep their layout defaults.
                    if (jsonObject.getBoolean("result") && nextIndex != -1) {
                        ProfileImageLoader.loadImageWithFallback(getActivity(), nextPic, players.getJSONObject(nextIndex).get("profile_pic").toString(), R.drawable.male);
                        nextName.setText(players.getJSONObject(nextIndex).get("name").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
                // On error, nextIndex keeps whatever the search or the arguments left in it.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer makes checkNextBatsman run only when the request manager subscribes, not
                // when this Observable is built.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return buildSource();
                    }

                    public ObservableSource<? extends JSONObject> buildSource() {
                        // Checks whether any player is still available to bat
                        return Observable.just(checkNextBatsman());
                    }
                });
            }
        });
    }

    // A player without batting details counts as not batted yet
    private boolean notBattedYet(int i) {
        // optJSONObject returns null for a missing index or a missing "p_batting", so either case
        // counts as not batted. An "innings" value other than "no" counts as batted.
        JSONObject player = players.optJSONObject(i);
        JSONObject batting = player == null ? null : player.optJSONObject("p_batting");
        return batting == null || batting.optString("innings").equals("no");
    }

    // Finds the first player who has not batted yet in this innings and stores the index
    private JSONObject checkNextBatsman() {
        // Example: with striker 0, runner 1 and "innings" equal to "yes" for players 0 to 2, the
        // loop stops at i = 3, sets nextIndex to 3 and returns result true.
        boolean result = false;
        try {
            int length = players.length();
            for (int i = 0; i < length; i++) {
                // Unlike notBattedYet, getJSONObject and getString throw when "p_batting" or
                // "innings" is missing. The catch below then ends the scan with result as it stood
                // before that player.
                if (players.getJSONObject(i).getJSONObject("p_batting").getString("innings").equals("no") && i != strikerIndex && runnerIndex != i) {
                    result = true;
                    nextIndex = i;
                    break;
                } else {
                    // Each non-matching player resets result, so it ends true only through the
                    // break.
                    result = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The outcome is wrapped in a JSONObject so it fits the JsonCallback's Observable of
        // JSONObject.
        JSONObject object = new JSONObject();
        try {
            object.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the innings screen's status text is set again whenever this
        // fragment comes back into view.
        try {
            InningsFragment fragment = (InningsFragment)getFragmentManager().findFragmentById(R.id.match_container);
            if(fragment!=null){
                fragment.setStatusText("Next Batsman");
            }
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * f is the "yes"/"no" strike flag and m the incoming batsman's index. Each branch calls
     * markBatting and then markOut on the dismissed player before the matching apply call on
     * InningsFragment. Nothing happens if no InningsFragment is found or outType matches no case.
     */
    public void submitDismissal(String outType, String f, int m) {
        try{
            InningsFragment fragment = (InningsFragment)getFragmentManager().findFragmentById(R.id.match_container);
            if(fragment!=null){
                switch (outType){
                    // For the four types that can dismiss either batsman, batmanType picks whose
                    // index is marked. A value other than "striker" or "runner" marks nobody, yet
                    // the apply call still runs.
                    case "runout": if(batmanType.equals("striker")){
                        fragment.markBatting(strikerIndex);
                        fragment.markOut(strikerIndex);
                    }
                        if(batmanType.equals("runner")){
                            fragment.markBatting(runnerIndex);
                            fragment.markOut(runnerIndex);
                        }
                        // The field nextIndex and the parameter m carry the same value when called
                        // from the Done button, and both are passed.
                        fragment.applyRunOut(nextIndex,batmanType,batsmanName,fielderName,fielderPosition2,extraType,extra,runs,f,m,freeHit,runStatus);
                        break;
                    // The bowled-style types re-read "striker_index" from the arguments; this is
                    // the same value that onCreateView stored in strikerIndex.
                    case "caught":
                        fragment.markBatting(getArguments().getInt("striker_index"));
                        fragment.markOut(getArguments().getInt("striker_index"));
                        fragment.applyCaught(fielderName,fielderPosition,f,m);
                        break;
                    case "stumped":
                        fragment.markBatting(getArguments().getInt("striker_index"));
                        fragment.markOut(getArguments().getInt("striker_index"));
                        fragment.applyStumped(wicketKeeperName,wicketKeeperPosition,wideRun,f,m);
                        break;
                    case "hitball":
                        fragment.markBatting(getArguments().getInt("striker_index"));
                        fragment.markOut(getArguments().getInt("striker_index"));
                        // Off a no-ball, freeHit is forced to "no" and the sixth argument is
                        // "yes". On a no-ball, confirmFreeHit asks the user instead and passes
                        // "no" as that argument.
                        if(!extraType.equals("noball"))
                        {
                            freeHit="no";
                            fragment.applyBowledOut("Hit ball Twice",f,m,extra,extraType,"yes",freeHit);
                        }
                        else {
                            confirmFreeHit(f,m,extra,extraType,"no");
                        }
                        break;
                    // Matches the "handledball" stored for the "handled" argument type, and
                    // records it with the label "Handled Ball".
                    case "handledball":
                        if(batmanType.equals("striker")){
                            fragment.markBatting(strikerIndex);
                            fragment.markOut(strikerIndex);
                        }
                        if(batmanType.equals("runner")){
                            fragment.markBatting(runnerIndex);
                            fragment.markOut(runnerIndex);
                        }
                        fragment.applyDismissal(nextIndex,batmanType,batsmanName,extraType,extra,runs,f,m,freeHit,"Handled Ball",runStatus);
                        break;
                    case "bowled":
                        fragment.markBatting(getArguments().getInt("striker_index"));
                        fragment.markOut(getArguments().getInt("striker_index"));
                        fragment.applyBowledOut("Bowled",f,m,extra,extraType,"yes",freeHit);
                        break;
                    // Same flow as hitball, with the same "Hit ball Twice" label, except the
                    // non-no-ball path passes "no" as the sixth argument rather than "yes".
                    case "hitballdead":
                        fragment.markBatting(getArguments().getInt("striker_index"));
                        fragment.markOut(getArguments().getInt("striker_index"));
                        if(!extraType.equals("noball"))
                        {
                            freeHit="no";
                            fragment.applyBowledOut("Hit ball Twice",f,m,extra,extraType,"no",freeHit);
                        }
                        else{
                            confirmFreeHit(f,m,extra,extraType,"no");
                        }
                        break;
                    case "lbw":
                        fragment.markBatting(getArguments().getInt("striker_index"));
                        fragment.markOut(getArguments().getInt("striker_index"));
                        fragment.applyBowledOut("LBW",f,m,extra,extraType,"yes",freeHit);
                        break;
                    case "hitwicket":
                        fragment.markBatting(getArguments().getInt("striker_index"));
                        fragment.markOut(getArguments().getInt("striker_index"));
                        // A wide changes only the sixth argument, to "no". Every other extra type
                        // passes "yes".
                        if(!extraType.equals("wide")) {
                            fragment.applyBowledOut("Hit Wicket",f,m,extra,extraType,"yes",freeHit);
                        }
                        else{
                            fragment.applyBowledOut("Hit Wicket",f,m,extra,extraType,"no",freeHit);
                        }
                        break;
                    // Same marking rule as runout, but it goes through applyDismissal with its own
                    // label instead of applyRunOut.
                    case "obstruction":
                        if(batmanType.equals("striker")){
                            fragment.markBatting(strikerIndex);
                            fragment.markOut(strikerIndex);
                        }
                        if(batmanType.equals("runner")){
                            fragment.markBatting(runnerIndex);
                            fragment.markOut(runnerIndex);
                        }
                        fragment.applyDismissal(nextIndex,batmanType,batsmanName,extraType,extra,runs,f,m,freeHit,"Obstructing the Field",runStatus);
                        break;
                    // Same flow as obstruction, with the label "Timedout".
                    case "timedout": if(batmanType.equals("striker")){
                        fragment.markBatting(strikerIndex);
                        fragment.markOut(strikerIndex);
                    }
                        if(batmanType.equals("runner")){
                            fragment.markBatting(runnerIndex);
                            fragment.markOut(runnerIndex);
                        }
                        fragment.applyDismissal(nextIndex,batmanType,batsmanName,extraType,extra,runs,f,m,freeHit,"Timedout",runStatus);
                        break;
                }
            }
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * Called only on a no-ball for the two hit-ball types. The scoring call is held back until the
     * user answers the dialog.
     */
    public void confirmFreeHit(String f,int m, int extra, String extraType,String b) {
        try{
            // The parameters are copied into finals so the anonymous button listeners can capture
            // them.
            final String fr=f;
            final int mr=m;
            final String out_status=b;
            final String err=extraType;
            final int err_status=extra;
            // Also final for the listeners. If it is null, no dialog is shown and the dismissal is
            // not applied.
            final InningsFragment fragment = (InningsFragment)getFragmentManager().findFragmentById(R.id.match_container);
            if(fragment!=null){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Confirmation");
                // set dialog message
                alertDialogBuilder.setMessage("will next ball be a free hit?");
                // Both buttons record the answer in the freeHit field and then make the same
                // applyBowledOut call, so the answer changes only the last argument.
                alertDialogBuilder
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                freeHit="yes";
                                dialog.cancel();
                                fragment.applyBowledOut("Hit ball Twice",fr,mr,err_status,err,out_status,freeHit);
                            }
                        })

                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                freeHit="no";
                                dialog.cancel();
                                fragment.applyBowledOut("Hit ball Twice",fr,mr,err_status,err,out_status,freeHit);
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // Not cancelable, so the dialog can only be dismissed through Yes or No, and one
                // of the two scoring calls always follows.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a bottom sheet listing every batsman. The adapter writes the selection straight into
     * nextIndex, so a pick made in the sheet still holds after the back button closes it, even
     * though the displayed next player is refreshed only on OK.
     */
    private void showPlayerPicker(){
        bottomSheet = new BottomSheetDialog(getActivity(),R.style.Material_App_BottomSheetDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_players,null);
        setElevation(view.findViewById(R.id.topbar));
        TextView placeholder = (TextView)view.findViewById(R.id.whichmatch);
        TextView title = (TextView)view.findViewById(R.id.title);

        placeholder.setVisibility(View.GONE);
        title.setText("Select Next Batsman");

        RecyclerView playerPickerList = (RecyclerView)view.findViewById(R.id.select_players);
        playerPickerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets this fragment's players array, so the rows reflect the same data as the
        // rest of the screen.
        playerPickerList.setAdapter(new PlayerListAdapter(players));



        ((FrameLayout)view.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the selection was cleared, nextIndex is -1 and getJSONObject throws. The
                // exception is logged, the displayed next player stays unchanged and the sheet
                // still closes.
                try{
                    nextName.setText(players.getJSONObject(nextIndex).get("name").toString());
                    ProfileImageLoader.loadImageWithFallback(getActivity(), nextPic, players.getJSONObject(nextIndex).get("profile_pic").toString(), R.drawable.male);

                }catch (JSONException e){
                    e.printStackTrace();
                }
                bottomSheet.cancel();
            }
        });

        ((FrameLayout)view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without touching the displayed next player; any change to nextIndex made
                // in the sheet is not undone.
                bottomSheet.cancel();
            }
        });

        // Full height lets the whole player list fit in the sheet.
        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(view).show();
    }

    /**
     * Lists every batsman with a status label or a selectable radio image. Tapping a radio image
     * writes nextIndex in the enclosing fragment.
     */
    class PlayerListAdapter extends RecyclerView.Adapter<PlayerListAdapter.PlayerViewHolder>{
        private JSONArray players;

        PlayerListAdapter(JSONArray players){
            this.players = players;
        }

        @Override
        public PlayerListAdapter.PlayerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Reuses the check-in row layout for each player.
            return new PlayerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.checkin_layout,viewGroup,false));
        }

        @Override
        public void onBindViewHolder(final PlayerListAdapter.PlayerViewHolder holder, final int position) {

            try {
                // Every branch below then sets both the radio and the label visibility, since
                // recycled rows carry over state from earlier binds.
                holder.outLabel.setVisibility(View.VISIBLE);
                ProfileImageLoader.loadImageWithFallback(getActivity(),holder.profileImage,players.getJSONObject(position).getString("profile_pic"),R.drawable.male);
                holder.playerName.setText(players.getJSONObject(position).get("name").toString());

                // Retired players come first and cannot be picked, whatever their "innings" value.
                if(players.getJSONObject(position).getJSONObject("p_batting").get("out").toString().equals("retired")){
                    holder.selectRadio.setVisibility(View.GONE);
                    holder.outLabel.setVisibility(View.VISIBLE);
                    holder.outLabel.setText("RETIRED HURT");
                }else {
                    // A player who has batted shows NOT OUT when at the current striker or runner
                    // position and OUT otherwise. Players whose "out" is "yes" but who have not
                    // batted also show OUT. Only the remaining players get a selectable radio.
                    if(players.getJSONObject(position).getJSONObject("p_batting").get("innings").toString().equals("yes")){
                        holder.selectRadio.setVisibility(View.GONE);
                        holder.outLabel.setVisibility(View.VISIBLE);
                        if(position==strikerIndex||position==runnerIndex)
                        holder.outLabel.setText("NOT OUT");
                        else
                            holder.outLabel.setText("OUT");
                    }else if(players.getJSONObject(position).getJSONObject("p_batting").get("out").toString().equals("yes")){
                        holder.selectRadio.setVisibility(View.GONE);
                        holder.outLabel.setVisibility(View.VISIBLE);
                        holder.outLabel.setText("OUT");
                    }
                    else{
                        holder.selectRadio.setVisibility(View.VISIBLE);
                        holder.outLabel.setVisibility(View.GONE);
                    }
                }

                // An empty role hides the icon. A role outside the three listed values shows the
                // icon with whatever image the recycled view last had.
                if(!players.getJSONObject(position).getString("team_role").equals("")){
                    holder.teamRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("team_role").toString()){

                        case "substitute":
                            holder.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                        case "vice_captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                    }
                }else{
                    holder.teamRoleIcon.setVisibility(View.GONE);
                }

                // Same rule as the team role: empty hides the icon, and an unlisted value keeps
                // the previous image.
                if(!players.getJSONObject(position).getString("player_role").equals("")){
                    holder.playerRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("player_role").toString()){
                        case "all_Rounder":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                        case "batsman":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "wicket_Keeper":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "bowler":
                            holder.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                    }
                }else{
                    holder.playerRoleIcon.setVisibility(View.GONE);
                }

                // The tag records the radio image's state, "nilro" for checked and "orlin" for
                // unchecked, and the click handler reads it back to decide whether to toggle.
                // Exactly one row is checked when nextIndex holds its position.
                if(nextIndex==position){
                    holder.selectRadio.setTag("nilro");
                    holder.selectRadio.setImageResource(R.drawable.radi_button_checked);
                }else{
                    holder.selectRadio.setTag("orlin");
                    holder.selectRadio.setImageResource(R.drawable.radio_button_unchecked);
                }

                holder.selectRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping an unchecked radio makes this row the incoming batsman. Tapping
                        // the checked one clears the choice to -1.
                        if(holder.selectRadio.getTag().equals("orlin")){
                            holder.selectRadio.setTag("nilro");
                            holder.selectRadio.setImageResource(R.drawable.radi_button_checked);
                            nextIndex=position;
                            // Rebinding all rows unchecks the previously selected row, because
                            // each bind compares its position with the new nextIndex.
                            notifyDataSetChanged();
                        }else if(holder.selectRadio.getTag().equals("nilro")){
                            holder.selectRadio.setTag("orlin");
                            holder.selectRadio.setImageResource(R.drawable.radio_button_unchecked);
                            // No rebind is needed here; only this row's image changes, and no
                            // other row was checked.
                            nextIndex=-1;
                        }
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Counts every batsman, including those who have batted or retired; those rows simply
            // hide the radio.
            return players.length();
        }

        /**
         * Holds the views of one check-in row so binding does not look them up again.
         */
        class PlayerViewHolder extends RecyclerView.ViewHolder{
            CircleImageView profileImage;
            TextView playerName, outLabel;
            ImageView teamRoleIcon,playerRoleIcon,selectRadio;

            PlayerViewHolder(View v){
                super(v);
                profileImage = (CircleImageView)v.findViewById(R.id.profile_image);
                playerName = (TextView)v.findViewById(R.id.player);
                teamRoleIcon = (ImageView)v.findViewById(R.id.team_role);
                playerRoleIcon = (ImageView) v.findViewById(R.id.player_role);
                selectRadio = (ImageView) v.findViewById(R.id.select);
                outLabel = (TextView)v.findViewById(R.id.out);
            }
        }
    }
}
