/*
 * Shows and edits the list of awards for a cricket event held by the data manager, in one of three
 * modes chosen by the "what" argument. In "edit" mode, AwardsAdapter lists the awards and lets the
 * user add, edit or delete them. In "manage" and "view" modes, WinnersAdapter lists them, and
 * manage also lets a player be picked for each player award through a bottom sheet. The awards
 * JSONArray field is shared: both adapters hold it, and the dialogs and the picker change it in
 * place or replace it, then rebuild the adapter. The complete button writes the array back into
 * the event JSON and posts it as an update_event request; success and the back button both swap
 * this screen for ManageAwardsFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.awards;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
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
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventAwardsFragment extends BaseFragment {
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView awardsList;
    TextView emptyText;
    CardView awardsCard;
    /**
     * Award objects from the event's event_awards key. Each holds winner_spot, alias_title,
     * winner_name, winner_reward and a player_data object with player_id and player_name, plus
     * player_pic once a player is picked. Every adapter, dialog and the submit button work on this
     * array.
     */
    JSONArray awards;
    TextView titleText;
    String eventId;
    JSONObject eventDetails = new JSONObject();
    /**
     * Event JSON from the data manager. Its winnerofevent and looserofevent keys give the team
     * numbers shown on the Winner and Runner rows, and it is what gets sent as basic_data on
     * submit.
     */
    JSONObject eventData;
    JSONArray squads = new JSONArray();
    JSONArray players = new JSONArray();
    /**
     * Team objects with team_num and team_name, searched by findTeamName to label the Winner and
     * Runner rows.
     */
    JSONArray teams;
    BottomSheetDialog playerDialog;
    /**
     * Index into awards of the row whose select button opened the player picker; the picker's done
     * button writes the chosen player to this index.
     */
    int awardPosition;
    /**
     * Index into the players array of the checked row in the picker, or -1 for none. It is reset
     * to -1 each time the picker opens and is set by PlayerListAdapter's radio icons.
     */
    int selectedPlayer = -1;
    AwardsAdapter awardsAdapter;
    private WinnersAdapter winnersAdapter;

    /**
     * Filled with six default award names in onCreateView; because the list belongs to the
     * fragment instance, each new view creation appends the names again.
     */
    List<String> awardNames = new ArrayList<>();

    public EventAwardsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.event_awards, container, false);
        ViewCompat.setElevation(v.findViewById(R.id.topbar), 5);
        setElevation((RelativeLayout) v.findViewById(R.id.topbar));
        awardNames.add("Man of the series");
        awardNames.add("Best Batsman");
        awardNames.add("Best Bowler");
        awardNames.add("Best Fielding");
        awardNames.add("Runner");
        awardNames.add("Winner");
        awardsList = (RecyclerView) v.findViewById(R.id.awards_list);
        awardsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getHostActivity());
        awardsList.setLayoutManager(layoutManager);
        titleText = (TextView) v.findViewById(R.id.tochange);
        awardsCard = (CardView) v.findViewById(R.id.aw);
        emptyText = (TextView) v.findViewById(R.id.msg);


        // Each string from EventData is parsed in turn. A JSONException stops the remaining
        // parses, so the later fields keep their initial values.
        EventData eventInfo = getDataManager().getMatch();
        eventData = new JSONObject();
        try {
            eventData = new JSONObject(eventInfo.getEventJson());
            eventDetails = new JSONObject(eventInfo.getPlan());
            players = new JSONArray(eventInfo.getPlayers());
            squads = new JSONArray(eventInfo.getTeams());
            // teams is parsed from the same string as squads but as its own array, so findTeamName
            // reads a separate copy.
            teams = new JSONArray(eventInfo.getTeams());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        eventId = getDataManager().getEventId();
        FrameLayout backButton = (FrameLayout) v.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManageScreen();
            }
        });

        final FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab_e);

        final Button completedButton = (Button) v.findViewById(R.id.complted_Event);

        // Mode setup: manage shows only the complete button, edit shows it and the add button, and
        // view hides both. Any other value leaves both as the layout declares them.
        if (getArguments().getString("what").equals("manage")) {
            completedButton.setVisibility(View.VISIBLE);
            completedButton.setText("complete assigning event awards");
            fab.setVisibility(View.GONE);
        } else if (getArguments().getString("what").equals("edit")) {
            completedButton.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            completedButton.setText("update changes");
        } else if (getArguments().getString("what").equals("view")) {
            completedButton.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        }

        // In manage mode, submits only when no player award is left unassigned. The whole awards array
        // is written back into basic_data and sent as a "basicgame" update.
        completedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Outside manage mode the unassigned check is skipped, so edit mode can save
                    // awards whose player slots are still empty. For example, in manage mode with
                    // spots Winner, Runner and Best Bowler, an empty player_name on Best Bowler
                    // blocks the submit and shows the toast.
                    if (!getArguments().getString("what").equals("manage") || !hasUnassignedAwards()) {
                        // put replaces the existing event_awards key with the current array, so
                        // adds, edits and deletions made on this screen all go out in one request.
                        eventData.put("event_awards", awards);
                        JSONObject gameData = new JSONObject();

                        gameData.put("type", "basicgame");
                        gameData.put("basic_data", eventData);

                        submitUpdate(gameData);
                    } else {
                        showToast("Please assign all awards");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // manage and view both list the awards with WinnersAdapter; edit, or any other value,
        // falls to AwardsAdapter. An empty array hides the card and shows the message view
        // instead.
        if (getArguments().getString("what").equals("manage") || getArguments().getString("what").equals("view")) {
            try {
                titleText.setText("winner");
                awards = eventData.getJSONArray("event_awards");
                if (awards.length() != 0) {
                    winnersAdapter = new WinnersAdapter(awards);
                    awardsList.setAdapter(winnersAdapter);
                } else {
                    awardsCard.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                titleText.setText("alias name");
                awards = eventData.getJSONArray("event_awards");
                if (awards.length() != 0) {
                    awardsAdapter = new AwardsAdapter(awards);
                    awardsList.setAdapter(awardsAdapter);
                } else {
                    awardsCard.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The add button is only visible in edit mode, so new awards can only be appended there.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddAwardDialog();
            }
        });

        getDataManager().setManageScreen("EventAwards");
        getDataManager().setManageScreen("EventAwards");

        return v;
    }

    /**
     * Posts the given payload as update_event when a connection is available. Without one, no
     * request is made and a no-internet error is shown. The parameter shadows the eventData field,
     * which is only replaced from the server's response.
     */
    private void submitUpdate(JSONObject eventData) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_event", eventData, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject jresp = response.getJSONObject("data");
                        // The server's copy of basic_data replaces the field and is saved through
                        // the data manager, so the next screen reads the updated event.
                        EventAwardsFragment.this.eventData = jresp.getJSONObject("basic_data");
                        getDataManager().saveBasicData(jresp.getJSONObject("basic_data").toString());
                        openManageScreen();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs after the try block, so the progress dialog is hidden on success
                    // whether or not the response parsed.
                    hideProgressDialog();

                }

                @Override
                public void onError(String error) {
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Opens a dialog that appends a new award to awards. Alias and reward must both be non-empty,
     * and the spot must not equal an existing winner_spot. If the spot is taken, the dialog stays
     * open with no message. A new award starts with empty winner_name and player_data, so in
     * manage mode it counts as unassigned until a player is picked.
     */
    public void showAddAwardDialog() {
        final Dialog dialog = new Dialog(getHostActivity());
        final View addAwardDialog;
        addAwardDialog = getHostActivity().getLayoutInflater().inflate(
                R.layout.add_awards, null);
        final EditText awardSpotInput = (EditText) addAwardDialog.findViewById(R.id.award);
        final EditText aliasInput = (EditText) addAwardDialog.findViewById(R.id.alias_title);
        final EditText rewardsInput = (EditText) addAwardDialog.findViewById(R.id.rewards);
        TextView cancelButton = (TextView) addAwardDialog.findViewById(R.id.cancel);
        TextView doneButton = (TextView) addAwardDialog.findViewById(R.id.done);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aliasInput.length() != 0 && rewardsInput.length() != 0) {
                    try {
                        if (isSpotFree(awardSpotInput.getText().toString())) {
                            JSONObject award = new JSONObject();
                            award.put("winner_spot", awardSpotInput.getText().toString());
                            award.put("alias_title", aliasInput.getText().toString());
                            award.put("winner_name", "");
                            award.put("winner_reward", rewardsInput.getText().toString());
                            JSONObject playerData = new JSONObject();
                            playerData.put("player_id", "");
                            playerData.put("player_name", "");
                            award.put("player_data", playerData);
                            awards.put(award);
                            // The adapter is rebuilt rather than notified, which also covers a
                            // list that started empty and so had no AwardsAdapter yet. For that
                            // same case the card is shown again and the empty message hidden.
                            awardsAdapter = new AwardsAdapter(awards);
                            awardsList.setAdapter(awardsAdapter);
                            awardsCard.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getHostActivity(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                }

            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(addAwardDialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // -2 is the value of WRAP_CONTENT, so the dialog spans the window's width and takes the
        // height of its content.
        lp.height = -2;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

    }

    /**
     * Compares spot to each award's winner_spot exactly and case-sensitively. For example, with
     * spots Winner and Runner, "Winner" returns false and "winner" returns true. An entry without
     * winner_spot is logged and skipped, so it never blocks a spot.
     */
    public boolean isSpotFree(String spot) {
        int len = awards.length();

        for (int i = 0; i < len; i++) {
            try {
                if (awards.getJSONObject(i).get("winner_spot").toString().equals(spot)) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Replaces whatever is in manage_container with a new ManageAwardsFragment. No back-stack
     * entry is added, so back does not return to this screen.
     */
    public void openManageScreen() {
        ManageAwardsFragment manageAwardsFragment = new ManageAwardsFragment();
        getFragmentManager().beginTransaction().replace(R.id.manage_container, manageAwardsFragment).commit();
    }


    /**
     * Returns true at the first award whose player_data has an empty player_name, unless its spot
     * is exactly Winner or Runner; those rows show teams, not players. For example, spots Winner,
     * Runner and Best Batsman, all with empty names, give true because of Best Batsman. An award
     * missing player_data is logged and skipped.
     */
    private boolean hasUnassignedAwards() {
        boolean answer = false;
        int len = awards.length();

        for (int i = 0; i < len; i++) {
            try {
                if (awards.getJSONObject(i).getJSONObject("player_data").get("player_name").toString().equals("") && !awards.getJSONObject(i).getString("winner_spot").equals("Winner") && !awards.getJSONObject(i).getString("winner_spot").equals("Runner")) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return answer;
    }

    /**
     * Searches teams linearly by the team_num string and returns the last matching team_name, or
     * an empty string when none matches; callers show the empty case as "--". For example, num "2"
     * with teams numbered "1" and "2" gives the second team's name.
     */
    private String findTeamName(String num) {

        String name = "";

        int len = teams.length();

        for (int i = 0; i < len; i++) {
            try {
                if (teams.getJSONObject(i).getString("team_num").equals(num)) {
                    name = teams.getJSONObject(i).getString("team_name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return name;

    }

    /**
     * Opens the same layout as the add dialog, pre-filled from the award at position. Done builds
     * a fresh award object, so winner_name and player_data are cleared even if a player had been
     * picked before. Alias and reward must be non-empty, as when adding.
     */
    public void showEditAwardDialog(final int position) {
        try {
            final Dialog dialog = new Dialog(getHostActivity());
            final View editAwardDialog;
            editAwardDialog = getHostActivity().getLayoutInflater().inflate(
                    R.layout.add_awards, null);

            final EditText awardSpotInput = (EditText) editAwardDialog.findViewById(R.id.award);
            awardSpotInput.setText(awards.getJSONObject(position).get("winner_spot").toString());
            final EditText aliasInput = (EditText) editAwardDialog.findViewById(R.id.alias_title);
            aliasInput.setText(awards.getJSONObject(position).get("alias_title").toString());
            final EditText rewardsInput = (EditText) editAwardDialog.findViewById(R.id.rewards);
            rewardsInput.setText(awards.getJSONObject(position).get("winner_reward").toString());
            TextView doneButton = (TextView) editAwardDialog.findViewById(R.id.done);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aliasInput.length() != 0 && rewardsInput.length() != 0) {
                        try {
                            JSONObject award = new JSONObject();
                            award.put("winner_spot", awardSpotInput.getText().toString());
                            award.put("alias_title", aliasInput.getText().toString());
                            award.put("winner_name", "");
                            award.put("winner_reward", rewardsInput.getText().toString());
                            JSONObject playerData = new JSONObject();
                            playerData.put("player_id", "");
                            playerData.put("player_name", "");
                            award.put("player_data", playerData);
                            // put at an index overwrites that element, so the edited award keeps
                            // its place in the list.
                            awards.put(position, award);
                            awardsAdapter = new AwardsAdapter(awards);
                            awardsList.setAdapter(awardsAdapter);
                            dialog.cancel();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getHostActivity(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            TextView cancelButton = (TextView) editAwardDialog.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(editAwardDialog);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = -2;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            // With setCancelable(false), only the cancel and done buttons close the dialog; back
            // and taps outside it do not.
            dialog.setCancelable(false);
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Edit-mode list of awards. Each row shows spot, alias and reward, and most rows have an
     * options menu to edit or delete the award.
     */
    class AwardsAdapter extends RecyclerView.Adapter {

        /**
         * Starts as the fragment's array. A delete replaces both this field and the fragment's
         * field with the same new array, so the two keep pointing at one object.
         */
        private JSONArray awards;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AwardViewHolder) holder, position);
        }

        class AwardViewHolder extends RecyclerView.ViewHolder {
            TextView winningSpot, aliasTitle, rewards;
            FrameLayout moreButton;

            AwardViewHolder(View v) {
                super(v);
                winningSpot = (TextView) v.findViewById(R.id.winning_spot);
                aliasTitle = (TextView) v.findViewById(R.id.alias_title);
                rewards = (TextView) v.findViewById(R.id.rewards);
                moreButton = (FrameLayout) v.findViewById(R.id.more);
            }
        }

        AwardsAdapter(JSONArray awards) {
            this.awards = awards;
        }

        public AwardViewHolder createHolder(
                ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.awards, viewGroup, false);
            return new AwardViewHolder(view);
        }

        public void bindHolder(final AwardViewHolder holder, final int position) {
            try {
                holder.winningSpot.setText(awards.getJSONObject(position).get("winner_spot").toString());
                holder.aliasTitle.setText(awards.getJSONObject(position).get("alias_title").toString());
                // An empty reward is shown as "--".
                if (!awards.getJSONObject(position).get("winner_reward").toString().equals("")) {
                    holder.rewards.setText(awards.getJSONObject(position).get("winner_reward").toString());
                } else {
                    holder.rewards.setText("--");
                }
                // The first two rows get no options menu, so they can be neither edited nor
                // deleted from this list.
                if (position == 0 || position == 1) {
                    holder.moreButton.setVisibility(View.GONE);
                } else {
                    holder.moreButton.setVisibility(View.VISIBLE);
                }
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final PopupMenu popup = new PopupMenu(getHostActivity(), holder.moreButton);
                        popup.getMenuInflater().inflate(R.menu.awards_options, popup.getMenu());
                        popup.setGravity(Gravity.FILL_HORIZONTAL);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                int id = item.getItemId();

                                if (id == R.id.delete) {
                                    // The array is round-tripped through JsonList to drop one
                                    // element, then parsed back into a new JSONArray. position is
                                    // the value captured at bind time, and notifyDataSetChanged
                                    // rebinds every row, so later rows get their shifted positions
                                    // before the next tap.
                                    JsonList list = JsonParser.parse(awards.toString());
                                    try {
                                        list.remove(position);
                                        awards = new JSONArray(list.toString());
                                        EventAwardsFragment.this.awards = awards;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    notifyDataSetChanged();
                                    popup.dismiss();
                                } else if (id == R.id.edit) {
                                    // The edit dialog writes through awards.put on the fragment's
                                    // array and then installs a new AwardsAdapter.
                                    showEditAwardDialog(position);
                                    popup.dismiss();
                                }
                                return true;
                            }
                        });
                        popup.show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return awards.length();
        }
    }

    /**
     * Manage and view list of awards. Each row shows spot, alias, reward and a winner name with an
     * icon, or a select button when a player award has no player yet.
     */
    class WinnersAdapter extends RecyclerView.Adapter {
        private JSONArray awards;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((WinnerViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class WinnerViewHolder extends RecyclerView.ViewHolder {
            TextView winnerTitle, teamName, reward, aliasTitle;
            Button selectButton;
            LinearLayout nameLayout;
            ImageView winIcon;
            TextView teamColor;

            WinnerViewHolder(View v) {
                super(v);
                winnerTitle = (TextView) v.findViewById(R.id.winner_title);
                teamName = (TextView) v.findViewById(R.id.team1_name);
                reward = (TextView) v.findViewById(R.id.reward);
                aliasTitle = (TextView) v.findViewById(R.id.alias_title);
                selectButton = (Button) v.findViewById(R.id.select);
                nameLayout = (LinearLayout) v.findViewById(R.id.name_layout);
                winIcon = (ImageView) v.findViewById(R.id.win_icon);
                teamColor = (TextView) v.findViewById(R.id.t1_color);
            }
        }

        WinnersAdapter(JSONArray awards) {
            this.awards = awards;
        }

        public WinnerViewHolder createHolder(
                ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.awards_layout, viewGroup, false);
            return new WinnerViewHolder(view);
        }

        public void bindHolder(WinnerViewHolder holder, final int position) {
            try {
                holder.winnerTitle.setText(awards.getJSONObject(position).get("winner_spot").toString());
                holder.aliasTitle.setText(awards.getJSONObject(position).get("alias_title").toString());
                // teamName first shows winner_name; the Winner, Runner and player branches below
                // may overwrite it.
                holder.teamName.setText(awards.getJSONObject(position).get("winner_name").toString());
                // The initials badge appears only when FormatUtil.initials returns a non-empty
                // string for winner_name.
                if (!FormatUtil.initials(awards.getJSONObject(position).get("winner_name").toString()).equals("")) {
                    holder.teamColor.setText(FormatUtil.initials(awards.getJSONObject(position).get("winner_name").toString()));
                    holder.teamColor.setVisibility(View.VISIBLE);
                } else {
                    holder.teamColor.setVisibility(View.GONE);
                }

                if (awards.getJSONObject(position).get("winner_reward").toString().equals("")) {
                    holder.reward.setText("--");
                } else {

                    holder.reward.setText(awards.getJSONObject(position).get("winner_reward").toString());
                }
                // A non-empty winner_name shows the name row here, but every branch below sets the
                // name row and the select button again, so those branches decide the final
                // visibility.
                if (!awards.getJSONObject(position).get("winner_name").toString().equals("")) {
                    holder.nameLayout.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                }
                // The icon is chosen from the text teamName holds at this point, which is
                // winner_name, before any team or player name is filled in below. An empty text
                // hides the icon. Otherwise a title containing "winner" gets the winner cup, one
                // containing "runner" the runner-up cup, and any other title the winner cup, all
                // matched case-insensitively.
                holder.winIcon.setVisibility(View.VISIBLE);
                if (holder.teamName.getText().toString().equals("")) {
                    holder.winIcon.setVisibility(View.GONE);
                } else if (holder.winnerTitle.getText().toString().toLowerCase().contains("winner")) {
                    holder.winIcon.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                } else if (holder.winnerTitle.getText().toString().toLowerCase().contains("runner")) {
                    holder.winIcon.setImageResource(R.drawable.pla4_icon_loser_cup);
                } else {
                    holder.winIcon.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                }
                holder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records which award the picker should fill and clears any earlier
                        // choice, so done refuses to save until a row is checked again.
                        awardPosition = position;
                        selectedPlayer = -1;
                        showPlayerPicker(players);
                    }
                });
                // Winner and Runner rows show a team looked up from the event's winnerofevent or
                // looserofevent number instead of a player, so they never offer the select button.
                // If that key is absent, get throws and the rest of the bind is skipped.
                if (awards.getJSONObject(position).get("winner_spot").toString().equals("Winner")) {
                    holder.nameLayout.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                    String teamName = findTeamName(eventData.get("winnerofevent").toString());
                    if (!teamName.equals("")) {
                        holder.teamName.setText(teamName);
                    } else {
                        holder.teamName.setText("--");
                    }
                } else if (awards.getJSONObject(position).get("winner_spot").toString().equals("Runner")) {
                    holder.nameLayout.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                    String teamName = findTeamName(eventData.get("looserofevent").toString());
                    if (!teamName.equals("")) {
                        holder.teamName.setText(teamName);
                    } else {
                        holder.teamName.setText("--");
                    }

                } else if (!awards.getJSONObject(position).getJSONObject("player_data").get("player_name").toString().equals("")) {
                    holder.nameLayout.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                    holder.teamName.setText(awards.getJSONObject(position).getJSONObject("player_data").get("player_name").toString());
                } else {
                    holder.nameLayout.setVisibility(View.GONE);
                    holder.selectButton.setVisibility(View.VISIBLE);
                }
                // View mode never offers selection, and any row left without a name shows "--".
                if (getArguments().getString("what").equals("view")) {
                    holder.selectButton.setVisibility(View.GONE);
                    if (holder.teamName.getText().toString().equals("")) {
                        holder.teamName.setText("--");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return awards.length();
        }
    }

    /**
     * Shows the given players in a bottom-sheet list. The checked row is tracked in selectedPlayer
     * by PlayerListAdapter. Done copies that player into the award at awardPosition; with nothing
     * checked it shows a toast and keeps the sheet open.
     */
    public void showPlayerPicker(final JSONArray players) {

        playerDialog = new BottomSheetDialog(getHostActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getHostActivity()).inflate(R.layout.bowler_layout, null);
        ListView selectBowler = (ListView) sheetView.findViewById(R.id.player_list);
        PlayerListAdapter playerListAdapter = new PlayerListAdapter(getHostActivity(), players);
        selectBowler.setAdapter(playerListAdapter);

        TextView title = (TextView) sheetView.findViewById(R.id.title);
        title.setText("Select Player");
        FrameLayout done = (FrameLayout) sheetView.findViewById(R.id.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (selectedPlayer == -1) {
                        Toast.makeText(getHostActivity(), "Please choose a Player", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject playerData = new JSONObject();
                        // The chosen player must have _id, name and profile_pic. If any is
                        // missing, the exception is logged, the award is left unchanged and the
                        // sheet stays open.
                        playerData.put("player_id", players.getJSONObject(selectedPlayer).get("_id").toString());
                        playerData.put("player_name", players.getJSONObject(selectedPlayer).get("name").toString());
                        playerData.put("player_pic", players.getJSONObject(selectedPlayer).get("profile_pic").toString());
                        // player_data is replaced on the shared award object in place. The new
                        // adapter then shows the player's name on that row and hides its select
                        // button.
                        awards.getJSONObject(awardPosition).put("player_data", playerData);
                        winnersAdapter = new WinnersAdapter(awards);
                        awardsList.setAdapter(winnersAdapter);
                        playerDialog.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        playerDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        playerDialog.contentView(sheetView).show();


    }


    /**
     * Radio-style player list for the picker. Rows are read by index from players, and the checked
     * state comes from the fragment's selectedPlayer together with this adapter's playerChosen
     * flag.
     */
    public class PlayerListAdapter extends BaseAdapter {

        JSONArray players;
        LayoutInflater inflater;
        /**
         * False until a radio icon is tapped in this adapter, so a selectedPlayer left over from
         * an earlier picker cannot show as checked when the list first draws. Each picker builds a
         * new adapter, so the flag starts false each time.
         */
        boolean playerChosen = false;

        PlayerListAdapter(Context context, JSONArray players) {
            this.players = players;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return this.players.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final PlayerViewHolder viewHolder;
            // A recycled row already carries its PlayerViewHolder in its tag; only a new row is
            // inflated and has its child views looked up.
            if (view == null) {
                viewHolder = new PlayerViewHolder();
                view = inflater.inflate(R.layout.checkin_layout,
                        null);
                view.setTag(viewHolder);


                viewHolder.avatar = (CircleImageView) view.findViewById(R.id.profile_image);
                viewHolder.nameText = (TextView) view.findViewById(R.id.player);
                viewHolder.selectIcon = (ImageView) view.findViewById(R.id.select);
            } else {
                viewHolder = (PlayerViewHolder) view.getTag();

            }
            try {
                // Loads the player's picture into the avatar, falling back to the male drawable.
                ProfileImageLoader.loadImageWithFallback(getHostActivity(), viewHolder.avatar, players.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                viewHolder.nameText.setText(players.getJSONObject(position).get("name").toString());

                // the tag records whether this row's radio icon is currently checked
                if (selectedPlayer == position && playerChosen) {
                    viewHolder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                    viewHolder.selectIcon.setTag("anrol");
                } else {
                    viewHolder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                    viewHolder.selectIcon.setTag("lorna");

                }
                viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon's tag records whether this row is checked. Tapping an unchecked
                        // icon makes this row the selection and redraws the list, so the
                        // previously checked row turns unchecked. Tapping the checked icon sets
                        // selectedPlayer to -1 without a redraw; playerChosen stays true, but -1
                        // matches no row.
                        if (viewHolder.selectIcon.getTag().equals("lorna")) {
                            viewHolder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                            selectedPlayer = position;
                            playerChosen = true;
                            viewHolder.selectIcon.setTag("anrol");
                            notifyDataSetChanged();
                        } else {
                            viewHolder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                            selectedPlayer = -1;
                            viewHolder.selectIcon.setTag("lorna");
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Caches one row's views so a recycled row can be rebound without looking them up again.
         */
        public class PlayerViewHolder {
            ImageView selectIcon;
            TextView nameText;
            CircleImageView avatar;
        }
    }


}
