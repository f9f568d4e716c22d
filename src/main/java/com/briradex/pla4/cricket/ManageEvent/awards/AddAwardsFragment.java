/*
 * Shows the awards for an event or for one match and lets them be edited, keeping every award
 * entry as a JSON object in one shared array that the two list adapters, the dialogs and the save
 * calls all read and write. onCreateView loads the event, teams and matches from the data manager.
 * It then uses the "what" argument (manage, edit or view) and the user role to choose which
 * adapter fills the list and which buttons show. In edit mode, AwardsAdapter and the add and edit
 * dialogs change the event's award templates, and the done button posts them to update_event. In
 * the other modes, WinnerAdapter and the player picker sheet attach a player to each award, and
 * the awards are posted to update_match_awards. After a successful save, the returned data is
 * stored through the data manager and navigateBack picks the next screen from the arguments.
 */
package com.briradex.pla4.cricket.ManageEvent.awards;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAwardsFragment extends BaseFragment {
    private RecyclerView awardsList;
    /**
     * Adapter installed first in onCreateView; it is replaced by editAdapter or winnersAdapter
     * once the mode is known.
     */
    private RecyclerView.Adapter awardsAdapter;
    /**
     * The award entries currently shown and later posted. Each entry holds winner_spot,
     * alias_title, winner_reward, winner_name and a player_data object. It is reassigned from the
     * event's match_awards or the match's awards, and replaced again when an award is deleted.
     */
    JSONArray awards = new JSONArray();
    WinnerAdapter winnersAdapter;
    AwardsAdapter editAdapter;
    /**
     * Parsed from the stored event JSON in onCreateView; supplies match_awards and match_type and
     * receives the edited awards before update_event.
     */
    JSONObject basicEvent = null;
    JSONArray matches = new JSONArray();
    JSONArray teams = new JSONArray();
    TextView messageView,changeLabel;
    List<String> awardTypes = new ArrayList<>();
    /**
     * Stored event data from the data manager; completeAwards reads its match list again after a
     * save.
     */
    EventData matchStore;
    /**
     * Parsed from the "match" argument; stays an empty object when that argument is absent.
     */
    JSONObject match = new JSONObject();
    BottomSheetDialog bottomSheet;
    /**
     * Index into the merged player array shown by the picker, with -1 meaning no choice. It is
     * reset when a select button opens the picker and set by PlayerPickerAdapter's icon clicks.
     */
    int selectedPlayer = -1;
    CardView awardsCard;
    /**
     * Index of the award row whose select button opened the picker; the picker's ok button writes
     * player_data into the award at this index.
     */
    int selectedPosition;
    RelativeLayout mainLayout;
    /**
     * Event mode from the data manager; only "org" keeps the done button visible.
     */
    String userRole;
    /**
     * Builds the screen in a fixed order: match header and buttons from the match argument, then
     * stored event data, then the button setup for "what", then the adapter choice, and last the
     * role check. Later steps override earlier visibility. For example, a match whose award_status
     * is COMPLETED hides both buttons first, but edit mode then shows them again. The arguments
     * must contain a "what" string, because equals is called on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_awards, container, false);
        setElevation(view.findViewById(R.id.topbar));

        mainLayout = view.findViewById(R.id.layout);
        LinearLayout matchLayout = view.findViewById(R.id.matchlayout);
        awardsList = view.findViewById(R.id.awards_list);
        awardsList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        awardsList.setLayoutManager(llm);
        awardsCard = view.findViewById(R.id.aw);
        messageView = view.findViewById(R.id.msg);
        changeLabel = view.findViewById(R.id.tochange);

        awardTypes.add("Man of the match");
        awardTypes.add("Best Batsman");
        awardTypes.add("Best Bowler");
        awardTypes.add("Best Fielding");
        FrameLayout back = view.findViewById(R.id.back);
        Bundle bundle = getArguments();

        FloatingActionButton addButton = view.findViewById(R.id.fab_e);
        Button done = view.findViewById(R.id.done);
       // A "match" argument means the awards of one match; without it the match header row is
       // hidden.
       if(bundle!=null && bundle.containsKey("match")){
           try {
               // If parsing fails, match stays an empty object, so the header lookups below throw
               // and are caught with the header left unfilled.
               match = new JSONObject(getArguments().getString("match"));
           }catch (JSONException e){
               e.printStackTrace();
           }
           try {

               matchLayout.setVisibility(View.VISIBLE);
               TextView matchNum = view.findViewById(R.id.match_num);
               TextView group = view.findViewById(R.id.group_num);
               TextView round = view.findViewById(R.id.round_num);
               RelativeLayout layout_group = view.findViewById(R.id.group_l);

               matchNum.setText("Match "+match.get("matchwisenum").toString());


               // A group value of "0" means the match has no group, so the group row is removed
               // instead of showing "Group 0".
               if(match.get("group").toString().equals("0")){
                   layout_group.setVisibility(View.GONE);
               }else {
                   group.setText("Group "+match.get("group").toString());
               }
               round.setText("Round "+match.get("round").toString());

           }catch (JSONException e){
               e.printStackTrace();
           }
           try {
               // An award_status of COMPLETED hides both buttons. Otherwise a COMPLETED or
               // WALKOVER match gets the "complete assigning awards" label, which is the exact
               // text the done listener checks to take the completion path.
               if(match.getString("award_status").equals("COMPLETED")){
                   done.setVisibility(View.GONE);
                   addButton.setVisibility(View.GONE);
               }else {
                if(match.getString("status").equals("COMPLETED") || match.getString("status").equals("WALKOVER")){
                    done.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    done.setText("complete assigning awards");
                }
               }
           }catch (JSONException e){
               e.printStackTrace();
           }
       }else {
           matchLayout.setVisibility(View.GONE);
       }

        matchStore = getDataManager().getMatch();

        // basicEvent is parsed first. If it fails, teams and matches are not parsed and keep their
        // empty arrays.
        try {
            basicEvent = new JSONObject(matchStore.getEventJson());
            teams = new JSONArray(matchStore.getTeams());
            matches = new JSONArray(matchStore.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Starts from the event's award templates; the mode branch below may replace this
            // array.
            awards = basicEvent.getJSONArray("match_awards");
        }catch (JSONException e){
            e.printStackTrace();
        }
        userRole = getDataManager().getEventMode();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        // Temporary list contents until the branch below picks the adapter for the mode.
        awardsAdapter = new AwardsAdapter(awards);
        awardsList.setAdapter(awardsAdapter);

        // Both screen names are recorded as MatchAwards.
        getDataManager().setManageScreen("MatchAwards");
        getDataManager().setJoineeScreen("MatchAwards");

        // manage leads to award completion, edit to template editing with the add button, and view
        // to read-only display; any other value leaves the buttons as set above.
        if(getArguments().getString("what").equals("manage")){
            done.setVisibility(View.VISIBLE);
            done.setText("complete assigning awards");
            addButton.setVisibility(View.GONE);
        }else if(getArguments().getString("what").equals("edit")){
            done.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            done.setText("update changes");
        }else if(getArguments().getString("what").equals("view")){
            done.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        }

        // Any mode other than manage or view lists the event's templates with AwardsAdapter. An
        // empty template array hides the card and shows the message view instead.
        if(!getArguments().getString("what").equals("manage") && !getArguments().getString("what").equals("view")){
            try {
                changeLabel.setText("alias name");
                awards = basicEvent.getJSONArray("match_awards");
                if (awards.length() != 0) {
                    editAdapter = new AwardsAdapter(awards);
                    awardsList.setAdapter(editAdapter);
                } else {
                    awardsCard.setVisibility(View.GONE);
                    messageView.setVisibility(View.VISIBLE);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else {
            try {
                // Manage and view use the match's own awards and fall back to the event templates
                // when that array is empty. If the match has no awards key, the exception skips
                // this whole block, so the list keeps the AwardsAdapter set earlier.
                awards = match.getJSONArray("awards");
                if(awards.length()==0){
                    awards = basicEvent.getJSONArray("match_awards");
                }
                // The column heading reads "winner" here and "alias name" in the template branch.
                changeLabel.setText("winner");
                if (awards.length() != 0) {
                    winnersAdapter = new WinnerAdapter(awards);
                    awardsList.setAdapter(winnersAdapter);
                } else {
                    awardsCard.setVisibility(View.GONE);
                    messageView.setVisibility(View.VISIBLE);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Runs last, so it can only hide the done button: any non-org role, and view mode, never
        // get it.
        if(!userRole.equals("org") || getArguments().getString("what").equals("view")){
            done.setVisibility(View.GONE);
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddAwardDialog();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The button label selects the action. "complete assigning awards" posts the
                    // whole match with award_status COMPLETED, once every player award is filled.
                    // Otherwise, edit mode posts the event with its templates, and the remaining
                    // case posts the match's awards without changing its status.
                    if (done.getText().toString().equals("complete assigning awards")) {

                        if(!hasUnassignedAwards()) {
                            // The match now holds the same array object as awards, so later
                            // changes to awards would also show in match.
                            match.put("awards", awards);
                            match.put("award_status","COMPLETED");

                            JSONObject completeData = new JSONObject();
                            completeData.put("match", match);
                            // Sent together with the match in one payload; a missing match_type
                            // throws and nothing is posted.
                            completeData.put("match_type", basicEvent.getString("match_type"));
                            completeAwards(completeData);
                        }else {
                            showToast("Please assign all awards");
                        }

                    } else {

                        if (getArguments().getString("what").equals("edit")) {

                            // The edited templates go back into the event object, and it is sent
                            // wrapped with type "basicgame" under basic_data.
                            basicEvent.put("match_awards", awards);
                            JSONObject eventData = new JSONObject();
                            eventData.put("type", "basicgame");

                            eventData.put("basic_data", basicEvent);

                            updateBasicEvent(eventData);
                        }else {

                            match.put("awards", awards);
                            saveAwards(match);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    // Winner and Runner come from the match result, so only the other awards need a player.
    private boolean hasUnassignedAwards() {
        // Stops at the first entry whose player_data.player_name is empty and whose winner_spot is
        // neither Winner nor Runner. For example, [Winner with no name, Best Bowler with no name]
        // returns true at index 1. An entry missing player_data or winner_spot throws, is logged
        // and is skipped, so it never counts as unassigned.
        int length = awards.length();
        boolean found = false;
        for(int i=0;i<length;i++){
            try {
                if(awards.getJSONObject(i).getJSONObject("player_data").get("player_name").toString().equals("") && (!awards.getJSONObject(i).getString("winner_spot").equals("Winner") && !awards.getJSONObject(i).getString("winner_spot").equals("Runner"))){
                    found = true;
                    break;
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return found;
    }

    /**
     * Posts the completed match to update_match_awards when connected. On success, data is parsed
     * as a single match object. It replaces the stored match with the same _id, is saved as the
     * current match, and the screen navigates back. If no stored match has that _id, the match
     * list is not saved again, but the match itself still is. A status other than success changes
     * nothing and only hides the progress dialog.
     */
    private void completeAwards(JSONObject data) {
        if (isConnected()) {
            showProgressDialog();

            getConnectionTracker().post("update_match_awards", data, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        if (data.get("status").toString().equals("success")) {

                            JSONObject updatedMatch = new JSONObject(data.get("data").toString());
                            JSONArray matchesList = new JSONArray();
                            try {
                                // matchesList starts empty, so a parse failure makes the loop
                                // below do nothing instead of throwing.
                                matchesList = new JSONArray(matchStore.getMatches());
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            int length = matchesList.length();
                            for (int i = 0; i < length; i++) {
                                if (matchesList.getJSONObject(i).getString("_id").equals(updatedMatch.getString("_id"))) {

                                    // Replaces the entry in place, keeping the match's position in
                                    // the saved list.
                                    matchesList.put(i, updatedMatch);
                                    getDataManager().saveMatches(matchesList.toString());
                                    break;
                                }
                            }
                            getDataManager().saveMatchJson(updatedMatch);
                            navigateBack();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();                    }
                    // Runs after success and after a caught JSON failure alike, so the progress
                    // dialog never stays up on a bad response.
                    hideProgressDialog();
                }

                @Override
                public void onError(String message) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Posts the match with its current awards to the same endpoint as completeAwards, but without
     * setting award_status. Here a successful response is read as an array under data and stored
     * as the whole match list.
     */
    private void saveAwards(JSONObject data) {
        if (isConnected()) {
            showProgressDialog();

            getConnectionTracker().post("update_match_awards", data, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        if (data.get("status").toString().equals("success")) {
                            getDataManager().saveMatches(data.getJSONArray("data").toString());
                            navigateBack();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(String message) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Posts the event update when connected. Unlike the two award calls, it does not check a
     * status field: it reads data.basic_data straight away, keeps it in basicEvent, stores it and
     * navigates back. A response without that object throws, and only the progress dialog is
     * hidden.
     */
    private void updateBasicEvent(JSONObject data) {
        if (isConnected()) {
            showProgressDialog();

            getConnectionTracker().post("update_event", data, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                            JSONObject result = data.getJSONObject("data");
                            basicEvent = result.getJSONObject("basic_data");
                            getDataManager().saveBasicData(result.getJSONObject("basic_data").toString());
                            navigateBack();

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(String message) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }
    /**
     * Opens the add_awards layout prefilled from the award at position. A non-empty alias and
     * reward are required, and any gap shows a toast and keeps the dialog open. Saving builds a
     * fresh entry with empty winner_name and player_data, so editing an award also clears any
     * player assigned to it. The entry replaces the one at the same index and the list is rebuilt.
     */
    public void showEditAwardDialog(final int position){

        try {

            Dialog dialog = new Dialog(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.add_awards, null);
            final EditText title = view.findViewById(R.id.award);
            // A missing winner_spot, alias_title or winner_reward throws here, and the dialog is
            // never shown.
            title.setText(awards.getJSONObject(position).get("winner_spot").toString());
            final EditText aliasTitle = view.findViewById(R.id.alias_title);
            aliasTitle.setText(awards.getJSONObject(position).get("alias_title").toString());
            final EditText rewards = view.findViewById(R.id.rewards);
            rewards.setText(awards.getJSONObject(position).get("winner_reward").toString());
            TextView done = view.findViewById(R.id.done);

            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (aliasTitle.length() == 0 || rewards.length() == 0) {
                        Toast.makeText(getActivity(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                    }else {
                        try {

                            JSONObject newAward = new JSONObject();
                            newAward.put("winner_spot",title.getText().toString());
                            newAward.put("alias_title",aliasTitle.getText().toString());
                            newAward.put("winner_name","");
                            newAward.put("winner_reward",rewards.getText().toString());

                            JSONObject playerData = new JSONObject();
                            playerData.put("player_id","");
                            playerData.put("player_name","");

                            newAward.put("player_data",playerData);
                            // put at an existing index overwrites it, so the list length stays the
                            // same.
                            awards.put(position, newAward);
                            editAdapter = new AwardsAdapter(awards);
                            awardsList.setAdapter(editAdapter);
                            dialog.cancel();


                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            TextView cancel = view.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            // The window feature must be requested before setContentView. The dialog is full
            // width, vertically centered and not cancelable, so only done or cancel close it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.setCancelable(false);
            dialog.show();
        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * Edit mode returns to ManageAwardsFragment with no arguments. Otherwise, a "back" argument of
     * "tabs" leads to AwardsListFragment and anything else to OneStageAwardsFragment; both receive
     * the current tabs and what values. Either way the new fragment replaces the content of
     * manage_container.
     */
    public void navigateBack(){
        if (getArguments().getString("what").equals("edit")) {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageAwardsFragment()).commit();
        }else {
            Fragment fragment;
            Bundle bundle = new Bundle();
            if(getArguments().containsKey("back") && getArguments().get("back").toString().equals("tabs")){
                fragment = new AwardsListFragment();
            }else {
                fragment = new OneStageAwardsFragment();
            }
            bundle.putString("tabs",getArguments().getString("tabs"));
            bundle.putString("what", getArguments().getString("what"));
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.manage_container,fragment).commit();
        }
    }
    /**
     * Collects a title, alias and reward for a new template. Alias and reward must be non-empty,
     * and the title must differ from every existing winner_spot. The new entry gets empty
     * winner_name and player_data. Unlike the edit dialog, this one stays cancelable, so the back
     * key also closes it.
     */
    public void showAddAwardDialog(){

       final Dialog dialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.add_awards, null);
       final EditText title = view.findViewById(R.id.award);
       final EditText aliasTitle = view.findViewById(R.id.alias_title);
       final EditText rewards = view.findViewById(R.id.rewards);

        ((TextView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView done = view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

              if(aliasTitle.length() == 0 || rewards.length() == 0){
                  Toast.makeText(getActivity(), "Fill all Fields", Toast.LENGTH_SHORT).show();
              }else {
                  try {
                      if (isAwardUnique(title.getText().toString())) {
                          JSONObject newAward = new JSONObject();
                          newAward.put("winner_spot",title.getText().toString());
                          newAward.put("alias_title",aliasTitle.getText().toString());
                          newAward.put("winner_reward",rewards.getText().toString());
                          newAward.put("winner_name","");

                          JSONObject playerData = new JSONObject();
                          playerData.put("player_id","");
                          playerData.put("player_name","");

                          newAward.put("player_data",playerData);

                          // Appends at the end. With four entries, the new one sits at index 4 and
                          // gets the options menu, which is hidden only on indexes 0 and 1.
                          awards.put(newAward);
                          // A new adapter over the same array makes the list redraw with the added
                          // row.
                          editAdapter = new AwardsAdapter(awards);
                          awardsList.setAdapter(editAdapter);
                          dialog.dismiss();

                      } else {
                          Toast.makeText(getActivity(), "This Award is already added", Toast.LENGTH_LONG).show();
                      }
                  }catch (JSONException e){
                      e.printStackTrace();
                  }
              }
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }
    /**
     * Returns false at the first entry whose winner_spot equals title exactly. The comparison is
     * case-sensitive, so "best bowler" counts as unique next to "Best Bowler". Entries without
     * winner_spot throw, are logged and are skipped.
     */
    public boolean isAwardUnique(String title){

        int length = awards.length();
        boolean isAdded = true;
        for(int i=0;i<length;i++){
            try {
                if(awards.getJSONObject(i).get("winner_spot").toString().equals(title)){
                    isAdded = false;
                    break;
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return isAdded;
    }
    /**
     * Shows the given players in a bottom sheet through PlayerPickerAdapter. The ok button builds
     * player_data from the chosen player's _id, name and profile_pic and stores it on the award at
     * selectedPosition. It then rebuilds the winner list so that row shows the name, and closes
     * the sheet. With no choice it shows a toast and the sheet stays open.
     */
    public void showPlayerPicker(final JSONArray players){
        bottomSheet =
                new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);

        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.bowler_layout, null);

        ListView list = sheetView.findViewById(R.id.player_list);
        PlayerPickerAdapter adapter = new PlayerPickerAdapter(getActivity(),players);
        list.setAdapter(adapter);
        TextView title = sheetView.findViewById(R.id.title);
        title.setText("Select Player");

        FrameLayout ok = sheetView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if(selectedPlayer!=-1){
                        JSONObject playerData = new JSONObject();
                        // If the chosen player lacks _id, name or profile_pic, this throws before
                        // the award is touched, and the sheet stays open.
                        playerData.put("player_id",players.getJSONObject(selectedPlayer).get("_id").toString());
                        playerData.put("player_name",players.getJSONObject(selectedPlayer).get("name").toString());
                        playerData.put("player_pic",players.getJSONObject(selectedPlayer).get("profile_pic").toString());

                        awards.getJSONObject(selectedPosition).put("player_data",playerData);

                        winnersAdapter = new WinnerAdapter(awards);
                        awardsList.setAdapter(winnersAdapter);
                        bottomSheet.cancel();
                    }else {

                        Toast.makeText(getActivity(),"Please choose a Player",Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        bottomSheet.heightParam(-1);
        bottomSheet.contentView(sheetView).show();
    }
    /**
     * Lists awards for assignment. Winner and Runner rows show the team named by the match result,
     * other rows show the assigned player or a select button, and view mode adds placeholders.
     */
    class WinnerAdapter extends RecyclerView.Adapter<WinnerAdapter.WinnerViewHolder> {

        private JSONArray winners;

        WinnerAdapter(JSONArray mwinners){
            // Keeps the array it is given rather than a copy, so changes made through the
            // fragment's awards field appear here.
            winners = mwinners;
        }
        @Override
        public int getItemCount() {
            return winners.length();
        }
        @NonNull
        @Override
        public WinnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.awards_layout, parent, false);
            return new WinnerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final WinnerViewHolder holder, final int position) {
            try{
                holder.winnerTitle.setText(winners.getJSONObject(position).get("winner_spot").toString());
                holder.aliasTitle.setText(winners.getJSONObject(position).get("alias_title").toString());
                holder.teamName.setText(winners.getJSONObject(position).get("winner_name").toString());

                // An empty reward shows "--".
                if(winners.getJSONObject(position).get("winner_reward").toString().equals("")){
                    holder.reward.setText("--");
                }else {
                    holder.reward.setText(winners.getJSONObject(position).get("winner_reward").toString());

                }
                if(!winners.getJSONObject(position).get("winner_name").toString().equals("")){
                    holder.nameLayout.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                }

                holder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Remembers which award row opened the picker, and clears any earlier
                        // player choice so ok cannot reuse it.
                        selectedPosition = position;
                        selectedPlayer = -1;
                        try {
                            // Players of both lineups are offered for the award.
                            scionoftech.json.JsonList playersList = scionoftech.json.JsonParser.parse(match.getJSONObject("lineup1").getJSONArray("player_list").toString());
                            JSONArray list2 = match.getJSONObject("lineup2").getJSONArray("player_list");
                            int length = list2.length();
                            for(int i=0;i<length;i++){
                                playersList.add(list2.getJSONObject(i));
                            }
                            showPlayerPicker(new JSONArray(playersList.toString()));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                });

                    // The Winner row compares winnerofmatch_id as a string with team1num, then
                    // team2num. A match shows that team's name with initials on a green circle; no
                    // match shows "--" and hides the circle.
                    if (winners.getJSONObject(position).get("winner_spot").toString().equals("Winner")){

                        holder.nameLayout.setVisibility(View.VISIBLE);
                        holder.selectButton.setVisibility(View.GONE);

                        String winner = "";
                        if(match.get("winnerofmatch_id").toString().equals(match.getString("team1num"))){
                            winner = match.getString("team1name");
                        }else  if(match.get("winnerofmatch_id").toString().equals(match.getString("team2num"))){
                            winner = match.getString("team2name");
                        }

                        if(!winner.equals("")) {
                            holder.teamName.setText(winner);
                            holder.teamColor.setText(FormatUtil.initials(winner));
                            holder.teamColor.setBackgroundResource(R.drawable.green_circle);
                            holder.teamColor.setVisibility(View.VISIBLE);
                        }else {
                            holder.teamName.setText("--");
                            holder.teamColor.setVisibility(View.GONE);
                        }

                } else if(winners.getJSONObject(position).get("winner_spot").toString().equals("Runner")){

                    holder.nameLayout.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);

                    String winner = "";
                    // The Runner row uses looserofmatch_id the same way but with a yellow circle.
                    // When neither team number matches, only the name is set to "--".
                    if(match.get("looserofmatch_id").toString().equals(match.getString("team1num"))){
                        winner = match.getString("team1name");
                    }else  if(match.get("looserofmatch_id").toString().equals(match.getString("team2num"))){
                        winner = match.getString("team2name");
                    }
                    if(!winner.equals("")) {

                        holder.teamName.setText(winner);
                        holder.teamColor.setText(FormatUtil.initials(winner));
                        holder.teamColor.setBackgroundResource(R.drawable.yellow_circle);
                        holder.teamColor.setVisibility(View.VISIBLE);

                    }else {
                        holder.teamName.setText("--");
                    }
                }else {

                    // Player awards never show a team circle. An assigned player's name replaces
                    // the select button, and an empty name shows the button instead.
                    holder.teamColor.setVisibility(View.GONE);
                    if(!winners.getJSONObject(position).getJSONObject("player_data").get("player_name").toString().equals("")){
                        holder.nameLayout.setVisibility(View.VISIBLE);
                        holder.selectButton.setVisibility(View.GONE);
                        holder.teamName.setText(winners.getJSONObject(position).getJSONObject("player_data").get("player_name").toString());
                    }else {
                        holder.nameLayout.setVisibility(View.GONE);
                        holder.selectButton.setVisibility(View.VISIBLE);
                    }
                }

                // View mode never offers selection. An empty name becomes "--", and a player award
                // with no player shows "NOT ASSIGNED".
                if(getArguments().getString("what").equals("view")){
                    holder.selectButton.setVisibility(View.GONE);
                    if(holder.teamName.getText().toString().equals("")){
                        holder.teamName.setText("--");
                    }
                    if(!winners.getJSONObject(position).get("winner_spot").toString().equals("Runner") && !winners.getJSONObject(position).get("winner_spot").toString().equals("Winner")){
                        if(winners.getJSONObject(position).getJSONObject("player_data").get("player_name").toString().equals("")){
                            holder.nameLayout.setVisibility(View.VISIBLE);
                            holder.teamName.setText("NOT ASSIGNED");
                        }
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        /**
         * Holds the row's views. teamName shows either a team or a player name, and teamColor is
         * the initials circle for Winner and Runner rows.
         */
        class WinnerViewHolder extends RecyclerView.ViewHolder{

            TextView winnerTitle;
            TextView teamName;
            TextView reward;
            TextView aliasTitle;
            TextView teamColor;
            Button selectButton;
            LinearLayout nameLayout;
            WinnerViewHolder(View itemView) {
                super(itemView);

                winnerTitle = itemView.findViewById(R.id.winner_title);
                teamName = itemView.findViewById(R.id.team1_name);
                reward = itemView.findViewById(R.id.reward);
                aliasTitle = itemView.findViewById(R.id.alias_title);
                selectButton = itemView.findViewById(R.id.select);
                nameLayout = itemView.findViewById(R.id.name_layout);
                teamColor = itemView.findViewById(R.id.t1_color);
            }
        }
    }
    /**
     * Lists award templates for editing, with an options menu to edit or delete every row after
     * the first two.
     */
    class AwardsAdapter extends RecyclerView.Adapter<AwardsAdapter.AwardViewHolder> {

        /**
         * Shadows the fragment's awards field; the delete action sets both, so the adapter and the
         * fragment keep pointing at the same array.
         */
        private JSONArray awards;

        AwardsAdapter(JSONArray awards){
            this.awards = awards;
        }
        @Override
        public int getItemCount() {
            return awards.length();
        }

        @NonNull
        @Override
        public AwardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.awards, parent, false);
            return new AwardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final AwardViewHolder holder, final int position) {
            try {
                holder.winningSpot.setText(awards.getJSONObject(position).get("winner_spot").toString());
                holder.aliasTitle.setText(awards.getJSONObject(position).get("alias_title").toString());
                // An empty reward shows "-".
                if(!awards.getJSONObject(position).get("winner_reward").toString().equals("")){
                    holder.rewards.setText(awards.getJSONObject(position).get("winner_reward").toString());
                }else {
                    holder.rewards.setText("-");
                }

                // The first two awards have no options menu.
                if(position ==0 || position ==1){
                    holder.moreButton.setVisibility(View.GONE);
                }else {
                    holder.moreButton.setVisibility(View.VISIBLE);
                }
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final PopupMenu popup = new PopupMenu(getActivity(), holder.moreButton);
                        popup.getMenuInflater().inflate(R.menu.awards_options, popup.getMenu());
                        popup.setGravity(Gravity.FILL_HORIZONTAL);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {

                                switch (menuItem.getItemId()) {

                                    case R.id.delete:
                                        try {

                                            // The array is copied into a list so one index can be
                                            // removed, and the result is parsed back into a new
                                            // JSONArray. position is the index captured at bind
                                            // time. notifyDataSetChanged rebinds every row, so
                                            // later clicks use updated indexes: deleting index 2
                                            // of 5 leaves 4 rows, and the old index 3 rebinds as
                                            // 2.
                                            scionoftech.json.JsonList list = scionoftech.json.JsonParser.parse(awards.toString());
                                            list.remove(position);
                                            JSONArray Jlist= new JSONArray(list.toString());
                                            awards = Jlist;
                                            AddAwardsFragment.this.awards = awards;
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                        notifyDataSetChanged();
                                        popup.dismiss();
                                        return true;
                                    case R.id.edit:
                                        // The edit dialog installs a new adapter when saved, so
                                        // this adapter does not need refreshing here.
                                        showEditAwardDialog(position);
                                        popup.dismiss();
                                        return true;

                                    // Other menu ids are still reported as handled.
                                    default:
                                        return true;

                                }
                            }
                        });
                        popup.show();

                    }
                });

            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        class AwardViewHolder extends RecyclerView.ViewHolder{

            TextView winningSpot;
            TextView aliasTitle;
            TextView rewards;
            FrameLayout moreButton;

            AwardViewHolder(View itemView) {
                super(itemView);

               winningSpot = itemView.findViewById(R.id.winning_spot);
               aliasTitle = itemView.findViewById(R.id.alias_title);
               rewards = itemView.findViewById(R.id.rewards);
               moreButton = itemView.findViewById(R.id.more);
            }
        }
    }
    /**
     * Backs the picker's ListView. The selected row is kept in the fragment's selectedPlayer,
     * while hasSelection only tells whether this adapter has seen a click yet.
     */
    public class PlayerPickerAdapter extends BaseAdapter {
        JSONArray players;
        /**
         * Each picker gets a new adapter, so this starts false every time and no row appears
         * checked when the sheet opens.
         */
        boolean hasSelection = false;
        LayoutInflater inflater;
        PlayerPickerAdapter(Context context, JSONArray data) {

            this.players = data;
            inflater = LayoutInflater.from(context);

        }
        @Override
        public int getCount() {
            return players.length();
        }

        /**
         * Rows read straight from players by position, so getItem and getItemId are not used for
         * lookup.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup viewGroup) {
            PlayerViewHolder holder;
            // A new row inflates the layout and stores its holder in the tag; a recycled row gets
            // its holder back from the tag.
            if (convertView == null) {
                holder = new PlayerViewHolder();
                convertView = inflater.inflate(R.layout.checkin_layout, null);
                convertView.setTag(holder);

                holder.profileImage = convertView.findViewById(R.id.profile_image);
                holder.playerName = convertView.findViewById(R.id.player);
                holder.selectIcon = convertView.findViewById(R.id.select);
            } else {
                holder = (PlayerViewHolder) convertView.getTag();
            }
            try {
                // A player without profile_pic throws before the name and click listener are set,
                // so that row stays blank and cannot be selected.
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profileImage,players.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.playerName.setText(players.getJSONObject(position).get("name").toString());

                // The icon's tag tells whether this row is currently selected.
                if(selectedPlayer == position && hasSelection){
                    holder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                    holder.selectIcon.setTag("asset");
                }else {
                    holder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                    holder.selectIcon.setTag("tessa");
                }

                holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking an unchecked icon makes this row the selection, and clicking a
                        // checked one sets selectedPlayer to -1. The redraw below unchecks any
                        // other row, so only one stays checked. For example, choosing row 3 after
                        // row 1 sets selectedPlayer to 3, and the rebind clears row 1.
                        // hasSelection stays true after an uncheck, but -1 never equals a
                        // position.
                        if(holder.selectIcon.getTag().equals("tessa")){
                            holder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                                selectedPlayer = position;
                            hasSelection = true;
                            holder.selectIcon.setTag("asset");
                        }else {
                            holder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                                selectedPlayer = -1;
                            holder.selectIcon.setTag("tessa");
                        }
                        notifyDataSetChanged();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * View references cached per recycled picker row.
         */
        public class PlayerViewHolder {
            CircleImageView profileImage;
            TextView playerName;
            ImageView selectIcon;
        }
    }
}
