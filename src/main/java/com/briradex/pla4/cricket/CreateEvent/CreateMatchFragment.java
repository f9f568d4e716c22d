/*
 * Lets an organizer set up a single two-team cricket match, fill both rosters by hand, pay for it
 * from wallet points and send it to the server. onCreateView wires the form: the overs buttons, a
 * duration seek bar, player and substitute counts whose watchers keep the totals current, and
 * rename dialogs for both teams. The add-player sheet and the role sheet both edit the shared
 * team1Players and team2Players arrays, and redraw the list through the playerAdapter field.
 * Pressing create runs validateMatch, then confirmPayment checks the wallet, then createMatch
 * builds the request from the form, both rosters and the charge record and posts it to one of two
 * endpoints before opening the match card screen.
 */
package com.briradex.pla4.cricket.CreateEvent;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.CreateEvent.tournamentSetup.TemplateFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives in fields shared by the listeners, sheets and builders below, so each
 * builder reads whatever the widgets and team arrays hold when it runs rather than a snapshot
 * taken earlier.
 */
public class CreateMatchFragment extends BaseFragment {

    TextView twentyOversButton, odiButton, customOversButton;
    SeekBar timeSeekBar;
    TextView timeShowText;
    /**
     * organizerProfile is parsed from the session's user JSON and supplies the wallet points and
     * organizer fields. basicData and planGame come from the data manager and are written into by
     * buildCreateRequest before they are sent.
     */
    JSONObject organizerProfile, basicData, planGame;
    ExpandableHeightRecycleview playersRecycler;
    EditText playersPerTeamEdit, substitutesEdit;
    TextView participantsText, totalPerTeamText, totalPlayersText, matchesCountText;
    private BottomSheetDialog roleDialog;
    TextView team1NameText, team2NameText, team1CountText, team2CountText, oversText;
    /**
     * One JSONObject per added player. The add sheet appends to these, the role sheet edits
     * entries by index and the adapter removes entries, so an index is only valid until the next
     * removal.
     */
    private JSONArray team1Players = new JSONArray();
    private JSONArray team2Players = new JSONArray();
    /**
     * These defaults match the "20 Overs" label and the T20 button. The overs listener and
     * showOversDialog overwrite both fields, and buildCreateRequest sends them as the overs and
     * match type.
     */
    String oversValue = "20";
    String oversType = "t20";
    /**
     * showOversDialog matches the tapped item by its exact text, so a label changed here must also
     * change in that switch, or the choice does nothing.
     */
    final CharSequence[] oversOptions = {
            "5 Overs",
            "10 Overs",
            "15 Overs",
            "20 Overs",
            "25 Overs",
            "30 Overs",
            "35 Overs",
            "40 Overs",
            "45 Overs",
            "50 Overs",
            "55 Overs",
            "60 Overs",
            "65 Overs",
            "70 Overs",
            "75 Overs",
            "80 Overs",
            "85 Overs",
            "90 Overs",
            "Cancel"
    };
    /**
     * Holds the roles picked in the open role sheet under the keys "player_role" and "team_role",
     * at most one value per key. It is replaced by a fresh map when the sheet opens, after save
     * and on back.
     */
    HashMap<String, String> selectedRoles = new HashMap<>();
    /**
     * Points to the adapter of the most recently opened add-player sheet. Both the add button and
     * role saving cast it to PlayerListAdapter and push the edited team array into it.
     */
    RecyclerView.Adapter playerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_create_match, container, false);
        View topBar = rootView.findViewById(R.id.app_bar);
        setElevation(topBar);
        final UserSession session = getDataManager().getProfile();
        // If the session JSON does not parse, only the stack trace is printed and organizerProfile
        // keeps its previous value, which is null on first creation.
        try {
            organizerProfile = new JSONObject(session.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        basicData = getDataManager().getScorecardBasicData();
        planGame = getDataManager().getScorecardPlanGame();
        // Resetting here keeps the stored overs in step with the "20 Overs" label set further down
        // whenever the view is rebuilt.
        oversValue = "20";
        oversType = "t20";

        team1CountText = rootView.findViewById(R.id.no_of_player_t1);
        team2CountText = rootView.findViewById(R.id.no_of_player_t2);
        // Both team arrays are empty on first creation, so this call only hides the two count
        // labels. It never reaches the players-per-team field, which has not been looked up yet at
        // this point.
        updatePlayerCounts();
        team1NameText = rootView.findViewById(R.id.team1_txt);
        team2NameText = rootView.findViewById(R.id.team2_txt);
        oversText = rootView.findViewById(R.id.over_txt);
        participantsText = rootView.findViewById(R.id.participants);
        playersPerTeamEdit = rootView.findViewById(R.id.players_per_team);
        substitutesEdit = rootView.findViewById(R.id.substitutes_per_team);
        totalPerTeamText = rootView.findViewById(R.id.total_players_per_team);
        totalPlayersText = rootView.findViewById(R.id.total_players);
        matchesCountText = rootView.findViewById(R.id.noof_matches);
        // Either watcher recomputes the per-team total and the overall total whenever its field is
        // edited, each reading the other field's current text.
        playersPerTeamEdit.addTextChangedListener(playersWatcher);
        substitutesEdit.addTextChangedListener(substitutesWatcher);

        twentyOversButton = rootView.findViewById(R.id.twenty_twenty);
        // All three overs buttons share one listener, which tells them apart by view id.
        twentyOversButton.setOnClickListener(oversClickListener);
        odiButton = rootView.findViewById(R.id.odi);
        odiButton.setOnClickListener(oversClickListener);
        customOversButton = rootView.findViewById(R.id.custom);
        customOversButton.setOnClickListener(oversClickListener);

        timeSeekBar = rootView.findViewById(R.id.time);
        timeShowText = rootView.findViewById(R.id.time_show);
        // 96 steps of 15 minutes give a range of 0 to 24 hours.
        timeSeekBar.setMax(96);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw step is kept so buildCreateRequest can store it in string_data next to
                // the formatted text.
                seekProgress = progress;
                // each seek step is 15 minutes
                int hours = progress / 4;
                // minutes is the quarter-hour index 0 to 3, not a minute count. It is multiplied
                // by 15 below.
                int minutes = (progress % 4);
                String _minutes;
                _minutes = String.valueOf(minutes * 15);
                // A zero quarter becomes "00" so that whole hours show two minute digits. For
                // example, progress 4 gives hours 1 and quarter 0, which becomes "01:00".
                if (Integer.parseInt(_minutes) == 0) {
                    _minutes = "00";
                }

                // Hours below 10 get a leading zero. Progress 6 gives hours 1 and quarter 2, which
                // is "30" minutes, so durationText becomes "01:30". Progress 41 gives hours 10 and
                // "15", so it becomes "10:15".
                if (String.valueOf(hours).length() == 1) {
                    if (String.valueOf(_minutes).length() == 1) {
                        durationText = "0" + hours + ":" + "0" + _minutes;
                    } else {
                        durationText = "0" + hours + ":" + _minutes;
                    }
                } else {
                    if (String.valueOf(_minutes).length() == 1) {
                        durationText = hours + ":" + "0" + _minutes;
                    } else {
                        durationText = hours + ":" + _minutes;
                    }
                }
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    // The label shows the unpadded hours with an "h" and "m" suffix, for example
                    // "1h:30m" for progress 6.
                    timeShowText.setText(FormatUtil.fromHtml("<html>" + hours + "h:" + _minutes + "m</html>"));
                }
                else{
                    timeShowText.setText(FormatUtil.fromHtml("<html>" + hours + "h:" + _minutes + "m</html>"));
                }
                // For progress 6: 1 hour is 3,600,000 ms, plus 30 minutes is 1,800,000 ms, which
                // totals 5,400,000. validateMatch rejects a value of 0, so the bar must be moved
                // off step 0 before a match can be created.
                durationMillis=(hours*TimeUnit.HOURS.toMillis(1))+((minutes*15)*TimeUnit.MINUTES.toMillis(1));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        oversText.setText("20 Overs");
        // Back does not pop the fragment stack. It swaps the template chooser into the create
        // container through openEventTypes.
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEventTypes();
            }
        });

        // showAddPlayerSheet parses both count fields to size the roster. These checks catch the
        // empty and zero cases before it runs and show a toast instead.
        rootView.findViewById(R.id.team1_players).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playersPerTeamEdit.getText().toString().length() == 0 || playersPerTeamEdit.getText().toString().equals("0")) {
                    showToast("Please Enter Players");
                } else {
                    if (substitutesEdit.getText().toString().length() == 0) {
                        showToast("Please Enter Substitutes");
                    } else {
                        showAddPlayerSheet("team1");
                    }
                }
            }
        });

        // This is the same guard as for team 1, and it opens the sheet for the second roster.
        rootView.findViewById(R.id.team2_players).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playersPerTeamEdit.getText().toString().length() == 0 || playersPerTeamEdit.getText().toString().equals("0")) {
                    showToast("Please Enter Players");
                } else {
                    if (substitutesEdit.getText().toString().length() == 0) {
                        showToast("Please Enter Substitutes");
                    } else {
                        showAddPlayerSheet("team2");
                    }
                }
            }
        });

        // Payment is offered only after validateMatch passes. The charge itself is checked and
        // recorded later, in confirmPayment and buildCreateRequest.
        rootView.findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateMatch()) {
                    confirmPayment();
                }
            }
        });

        // The rename dialog changes only the label. The match and team JSON read the label's text
        // when the request is built.
        rootView.findViewById(R.id.team1_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                final LayoutInflater inflater1 = LayoutInflater.from(getActivity());
                View dialogView = inflater1.inflate(R.layout.rename_group, null);
                builder2.setView(dialogView);
                builder2.setTitle("Rename Team");
                final EditText groupName = dialogView.findViewById(R.id.groupname);
                groupName.setHint("Enter Team Name");
                builder2.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty entry keeps the current name. Players already added keep the
                        // team_name they were given when they were added, because this updates
                        // only the label.
                        if (groupName.length() != 0) {
                            team1NameText.setText(groupName.getText().toString());
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert11 = builder2.create();
                alert11.show();
            }
        });

        rootView.findViewById(R.id.team2_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                final LayoutInflater inflater1 = LayoutInflater.from(getActivity());
                View dialogView = inflater1.inflate(R.layout.rename_group, null);
                builder2.setView(dialogView);
                builder2.setTitle("Rename Team");
                final EditText groupName = dialogView.findViewById(R.id.groupname);
                groupName.setHint("Enter Team Name");
                builder2.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This mirrors the team 1 rename. An empty input leaves the second team's
                        // label unchanged.
                        if (groupName.length() != 0) {
                            team2NameText.setText(groupName.getText().toString());
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert11 = builder2.create();
                alert11.show();
            }
        });
        // Records this screen as the current page in the data manager.
        getDataManager().setCurrentPage("CreateMatch");
        return rootView;
    }

    /**
     * Each branch sets the overs value and type, then gives the chosen button the filled orange
     * background and white text and resets the other two to the outlined grey style.
     */
    public View.OnClickListener oversClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.twenty_twenty:
                    oversValue = "20";
                    oversText.setText("20 Overs");
                    oversType = "t20";

                    twentyOversButton.setBackgroundResource(R.drawable.rectangle_orange_filled);
                    odiButton.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    customOversButton.setBackgroundResource(R.drawable.rectangle_roundcurve);

                    twentyOversButton.setTextColor(Color.WHITE);
                    odiButton.setTextColor(Color.parseColor("#727272"));
                    customOversButton.setTextColor(Color.parseColor("#727272"));
                    break;

                case R.id.odi:
                    oversValue = "50";
                    oversText.setText("50 Overs");
                    oversType = "odi";
                    twentyOversButton.setTextColor(Color.parseColor("#727272"));
                    odiButton.setTextColor(Color.WHITE);
                    customOversButton.setTextColor(Color.parseColor("#727272"));

                    twentyOversButton.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    odiButton.setBackgroundResource(R.drawable.rectangle_orange_filled);
                    customOversButton.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    break;

                // Custom only restyles the buttons here. The overs value and type change once an
                // item is picked in showOversDialog.
                case R.id.custom:
                    twentyOversButton.setTextColor(Color.parseColor("#727272"));
                    odiButton.setTextColor(Color.parseColor("#727272"));
                    customOversButton.setTextColor(Color.WHITE);

                    twentyOversButton.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    odiButton.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    customOversButton.setBackgroundResource(R.drawable.rectangle_orange_filled);
                    showOversDialog();
                    break;
            }
        }
    };

    /**
     * Shows each team's count, splitting it into players and substitutes once it passes the
     * players-per-team value. For example, with 11 per team, 13 entries show "11 Players, 2
     * Substitutes" and 9 entries show "9 Players". It runs after every add and removal, and a team
     * with no entries hides its label.
     */
    private void updatePlayerCounts() {
        int team1Count = team1Players.length();
        int team2Count = team2Players.length();
        if (team1Count == 0) {
            team1CountText.setVisibility(View.GONE);
        } else {
            // The players-per-team field is parsed only when the team has entries. By then the
            // sheet's guard has already required the field to be non-empty.
            if (team1Count > Integer.parseInt(playersPerTeamEdit.getText().toString())) {
                String cntTxt = playersPerTeamEdit.getText().toString() + " Players, " + String.valueOf(team1Count - Integer.parseInt(playersPerTeamEdit.getText().toString())) + " Substitutes";
                team1CountText.setText(cntTxt);
                team1CountText.setVisibility(View.VISIBLE);
            } else {
                team1CountText.setText(String.valueOf(team1Count) + " Players");
                team1CountText.setVisibility(View.VISIBLE);
            }
        }
        if (team2Count == 0) {
            team2CountText.setVisibility(View.GONE);
        } else {
            if (team2Count > Integer.parseInt(playersPerTeamEdit.getText().toString())) {
                String cntTxt = playersPerTeamEdit.getText().toString() + " Players, " + String.valueOf(team2Count - Integer.parseInt(playersPerTeamEdit.getText().toString())) + " Substitutes";
                team2CountText.setText(cntTxt);
                team2CountText.setVisibility(View.VISIBLE);
            } else {
                team2CountText.setText(String.valueOf(team2Count) + " Players");
                team2CountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens a full-height sheet for one team, chosen by teamKey ("team1" or anything else for team
     * 2). It holds the entry form and the current roster. Each add builds a player object with
     * server-side defaults and appends it to the matching team array.
     */
    private void showAddPlayerSheet(final String teamKey) {
        final BottomSheetDialog sheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.add_player, null);
        View topBar = v.findViewById(R.id.topbar);
        setElevation(topBar);
        final EditText nameEditText = v.findViewById(R.id.name);
        final EditText cityEditTest = v.findViewById(R.id.city);
        final EditText countryEditText = v.findViewById(R.id.country);
        final RadioGroup genderGroup = v.findViewById(R.id.gander);
        TextView infoTxt = v.findViewById(R.id.info);

        // The capacity is players plus substitutes, read once when the sheet opens. For example,
        // 11 plus 2 allows 13 entries. Editing the counts while the sheet is open does not change
        // this limit.
        final int total_players = Integer.parseInt(playersPerTeamEdit.getText().toString()) + Integer.parseInt(substitutesEdit.getText().toString());

        v.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, city and country are all required, and they are checked in that order, so
                // only the first missing field is reported.
                if (nameEditText.getText().toString().length() == 0) {
                    showToast("Please Enter Name of Player");
                } else if (cityEditTest.getText().toString().length() == 0) {
                    showToast("Please Enter City of Player");
                } else if (countryEditText.getText().toString().length() == 0) {
                    showToast("Please Enter Country of Player");
                } else {
                    // A full roster shows a toast and adds no entry. The rest of the handler still
                    // runs afterwards.
                    try {
                        JSONObject userObj = new JSONObject();
                        if (teamKey.equals("team1")) {
                            if (team1Players.length() < total_players) {
                                userObj.put("fee_status", "not_paid");
                                userObj.put("check_in_status", "Waiting");
                                userObj.put("player_role", "");
                                // A random UUID has 32 hex digits once the dashes are stripped,
                                // and the first 24 of these become the local player id.
                                userObj.put("_id", String.valueOf(UUID.randomUUID()).replaceAll("-", "").substring(0, 24));
                                userObj.put("name", nameEditText.getText().toString());
                                userObj.put("team_name", team1NameText.getText().toString());
                                userObj.put("individualrating", "0");
                                userObj.put("profile_pic", "");
                                userObj.put("team_role", "");
                                // Team 1 players get team_pos 0 and team_num "1", while team 2
                                // players get 1 and "2". The role and status fields start empty or
                                // at their waiting defaults until the role sheet fills them.
                                userObj.put("team_pos", 0);
                                userObj.put("team_num", "1");
                                userObj.put("city", cityEditTest.getText().toString());
                                userObj.put("country", countryEditText.getText().toString());
                                // If no gender button is checked, the switch matches no case and
                                // the object has no profile_gender key.
                                switch (genderGroup.getCheckedRadioButtonId()) {
                                    case R.id.male:
                                        userObj.put("profile_gender", "male");
                                        break;
                                    case R.id.female:
                                        userObj.put("profile_gender", "female");
                                        break;
                                    case R.id.other:
                                        userObj.put("profile_gender", "other");
                                        break;
                                }
                                // The entry is appended in place, and setPlayers then notifies the
                                // list so the new row appears.
                                team1Players.put(userObj);
                                ((PlayerListAdapter) playerAdapter).setPlayers(team1Players);
                            } else {
                                showToast("you have added sufficient players");
                            }
                        } else {
                            if (team2Players.length() < total_players) {
                                userObj.put("fee_status", "not_paid");
                                userObj.put("check_in_status", "Waiting");
                                userObj.put("player_role", "");
                                userObj.put("_id", String.valueOf(UUID.randomUUID()).replaceAll("-", "").substring(0, 24));
                                userObj.put("name", nameEditText.getText().toString());
                                userObj.put("team_name", team2NameText.getText().toString());
                                userObj.put("individualrating", "0");
                                userObj.put("profile_pic", "");
                                userObj.put("team_role", "");
                                userObj.put("team_pos", 1);
                                userObj.put("team_num", "2");
                                userObj.put("city", cityEditTest.getText().toString());
                                userObj.put("country", countryEditText.getText().toString());
                                switch (genderGroup.getCheckedRadioButtonId()) {
                                    case R.id.male:
                                        userObj.put("profile_gender", "male");
                                        break;
                                    case R.id.female:
                                        userObj.put("profile_gender", "female");
                                        break;
                                    case R.id.other:
                                        userObj.put("profile_gender", "other");
                                        break;
                                }
                                team2Players.put(userObj);
                                ((PlayerListAdapter) playerAdapter).setPlayers(team2Players);
                            } else {
                                showToast("you have added sufficient players");
                            }
                        }
                        // Name and city are cleared for the next entry, but country is kept so
                        // several players from one country can be added in a row. The count labels
                        // refresh even when nothing was added.
                        nameEditText.setText("");
                        cityEditTest.setText("");
                        updatePlayerCounts();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The list has no fixed height and grows to show every row, and each row is separated by a
        // divider with 30-pixel margins on both sides.
        playersRecycler = v.findViewById(R.id.playerslist);
        playersRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        playersRecycler.setLayoutManager(layoutManager);
        final DividerDecoration dividerDecoration = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(30, 30)
                .build();
        playersRecycler.addItemDecoration(dividerDecoration);
        // A new adapter is created for every sheet and replaces the field. Edits made while this
        // sheet is open therefore reach this team's list.
        if (teamKey.equals("team1")) {
            infoTxt.setText("Please Add Players to " + team1NameText.getText().toString());
            playerAdapter = new PlayerListAdapter(team1Players, teamKey);
            playersRecycler.setAdapter(playerAdapter);
            playersRecycler.setExpanded(true);
        } else {
            infoTxt.setText("Please Add Players to " + team2NameText.getText().toString());
            playerAdapter = new PlayerListAdapter(team2Players, teamKey);
            playersRecycler.setAdapter(playerAdapter);
            playersRecycler.setExpanded(true);
        }
        v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.cancel();
            }
        });
        // The add-player sheet fills the screen height, unlike the role sheet, which wraps its
        // content.
        sheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        sheet.contentView(v).show();
    }

    /**
     * Recomputes totals when the substitutes count changes. Clearing the field resets both totals
     * to "0".
     */
    private TextWatcher substitutesWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // The per-team total is substitutes plus players, and the overall total is that times the
        // participants text. For example, 2 + 11 = 13, and with 2 participants the overall total
        // is 26. If the participants text is empty, the overall total keeps its last value.
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 0) {
                totalPerTeamText.setText("0");
                totalPlayersText.setText("0");
            } else {
                if (playersPerTeamEdit.length() != 0) {
                    int total = Integer.parseInt(s.toString()) + Integer.parseInt(playersPerTeamEdit.getText().toString());
                    totalPerTeamText.setText(String.valueOf(total));
                    if (participantsText.length() != 0) {
                        int total_players = total * Integer.parseInt(participantsText.getText().toString());
                        totalPlayersText.setText(String.valueOf(total_players));
                    }
                } else {
                    // Entering substitutes before players only raises an alert and leaves the
                    // totals unchanged.
                    getSettings().showConfirmDialog(getActivity(), "Alert", "Please enter players before substitutes", "OK", false, new AlertDialogHelper.ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }
                    });
                }
            }
        }
    };

    /**
     * This mirrors the substitutes watcher, but it is driven by the players field and adds a
     * minimum of two players.
     */
    private TextWatcher playersWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 0) {
                totalPerTeamText.setText("0");
                totalPlayersText.setText("0");
            } else {
                // A value of 0 or 1 raises an alert and leaves both totals as they were. It does
                // not clear the field, so validateMatch still sees the entered number.
                if (Integer.parseInt(s.toString()) < 2) {
                    getSettings().showConfirmDialog(getActivity(), "Alert", "Players should be minimum 2", "OK", false, new AlertDialogHelper.ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }
                    });
                } else {
                    // The totals are computed only when substitutes are already entered. Otherwise
                    // they stay as they were until the substitutes watcher fires.
                    if (substitutesEdit.length() != 0) {
                        int total = Integer.parseInt(s.toString()) + Integer.parseInt(substitutesEdit.getText().toString());
                        totalPerTeamText.setText(String.valueOf(total));
                        if (participantsText.length() != 0) {
                            int total_players = total * Integer.parseInt(participantsText.getText().toString());
                            totalPlayersText.setText(String.valueOf(total_players));
                        }
                    }
                }
            }
        }
    };

    /**
     * Opens the role sheet for the player at position in teamKey's roster. curRole holds that
     * player's current roles to preselect. checkRole lists the team_role and player_role of every
     * player in the team, the edited player included, and is used to enforce one captain, one vice
     * captain and the substitute quota.
     */
    public void showRoleSheet(final int position, final HashMap<String, String> curRole, final List checkRole, final String teamKey) {

        // A fresh map per sheet keeps selections from a previous player from leaking into this
        // one.
        selectedRoles = new HashMap<>();
        roleDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.roles_item, null);
        final CardView wicket_keeper = (CardView) v.findViewById(R.id.wicket_keeper);
        final CardView batsman = (CardView) v.findViewById(R.id.batsman);
        final CardView bowler = (CardView) v.findViewById(R.id.bowler);
        final CardView all_rounder = (CardView) v.findViewById(R.id.all_rounder);
        final CardView captain = (CardView) v.findViewById(R.id.captain);
        final CardView vice_captain = (CardView) v.findViewById(R.id.vice_captain);
        final CardView substitute = (CardView) v.findViewById(R.id.substitute);

        FrameLayout addRole = v.findViewById(R.id.save);
        // Saving writes both role keys and stores an empty string for any key not selected, so a
        // deselected role is cleared rather than left over. The position must still index the same
        // player, which holds as long as no removal happened while the sheet was open.
        addRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (teamKey.equals("team1")) {
                        if (selectedRoles.containsKey("team_role")) {
                            team1Players.getJSONObject(position).put("team_role", selectedRoles.get("team_role"));
                        } else {
                            team1Players.getJSONObject(position).put("team_role", "");
                        }
                        if (selectedRoles.containsKey("player_role")) {
                            team1Players.getJSONObject(position).put("player_role", selectedRoles.get("player_role"));
                        } else {
                            team1Players.getJSONObject(position).put("player_role", "");
                        }
                        ((PlayerListAdapter) playerAdapter).setPlayers(team1Players);
                    } else {
                        if (selectedRoles.containsKey("team_role")) {
                            team2Players.getJSONObject(position).put("team_role", selectedRoles.get("team_role"));
                        } else {
                            team2Players.getJSONObject(position).put("team_role", "");
                        }
                        if (selectedRoles.containsKey("player_role")) {
                            team2Players.getJSONObject(position).put("player_role", selectedRoles.get("player_role"));
                        } else {
                            team2Players.getJSONObject(position).put("player_role", "");
                        }
                        ((PlayerListAdapter) playerAdapter).setPlayers(team2Players);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The map is cleared before the sheet closes, so the next sheet starts empty even
                // if it is opened without going through the reset at the start of the method.
                selectedRoles = new HashMap<>();
                roleDialog.cancel();
            }
        });

        // Preselects the player's stored roles by copying them into selectedRoles and shading
        // their cards. The values must match the exact strings used by the card handlers, such as
        // "wicket_Keeper", for a stored role to be recognised.
        if (curRole.get("player_role").equals("wicket_Keeper")) {
            selectedRoles.put("player_role", "wicket_Keeper");
            wicket_keeper.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
        }
        if (curRole.get("player_role").equals("batsman")) {
            selectedRoles.put("player_role", "batsman");
            batsman.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
        }
        if (curRole.get("player_role").equals("bowler")) {
            selectedRoles.put("player_role", "bowler");
            bowler.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
        }
        if (curRole.get("player_role").equals("all_Rounder")) {
            selectedRoles.put("player_role", "all_Rounder");
            all_rounder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
        }
        if (curRole.get("team_role").equals("captain")) {
            selectedRoles.put("team_role", "captain");
            captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
        }
        if (curRole.get("team_role").equals("vice_captain")) {
            selectedRoles.put("team_role", "vice_captain");
            vice_captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
        }
        if (curRole.get("team_role").equals("substitute")) {
            selectedRoles.put("team_role", "substitute");
            substitute.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
        }

        // Each player-role card works as a toggle. A free slot takes this role, tapping the same
        // role again clears it, and tapping while another player role is held only shows a toast,
        // so the old role must be cleared first.
        wicket_keeper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("player_role")) {
                    selectedRoles.put("player_role", "wicket_Keeper");
                    wicket_keeper.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                } else {
                    if (selectedRoles.containsKey("player_role") && !selectedRoles.get("player_role").equals("wicket_Keeper")) {
                        showToast("Only one Player role can be selected");
                    } else {
                        selectedRoles.remove("player_role");
                        wicket_keeper.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    }
                }
            }
        });

        batsman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("player_role")) {
                    selectedRoles.put("player_role", "batsman");
                    batsman.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                } else {
                    if (selectedRoles.containsKey("player_role") && !selectedRoles.get("player_role").equals("batsman")) {
                        showToast("Only one Player role can be selected");
                    } else {
                        selectedRoles.remove("player_role");
                        batsman.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    }
                }
            }
        });

        bowler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("player_role")) {
                    selectedRoles.put("player_role", "bowler");
                    bowler.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                } else {
                    if (selectedRoles.containsKey("player_role") && !selectedRoles.get("player_role").equals("bowler")) {
                        showToast("Only one Player role can be selected");
                    } else {
                        selectedRoles.remove("player_role");
                        bowler.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    }
                }
            }
        });

        all_rounder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("player_role")) {
                    selectedRoles.put("player_role", "all_Rounder");
                    all_rounder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                } else {
                    if (selectedRoles.containsKey("player_role") && !selectedRoles.get("player_role").equals("all_Rounder")) {
                        showToast("Only one Player role can be selected");
                    } else {
                        selectedRoles.remove("player_role");
                        all_rounder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    }
                }
            }
        });

        // Team roles use the same toggle, but captain is refused when any player in checkRole
        // already holds it. A player who is already captain arrives preselected, so tapping clears
        // the role rather than hitting this check.
        captain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("team_role")) {
                    if (!checkRole.contains("captain")) {
                        selectedRoles.put("team_role", "captain");
                        captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                    } else {
                        showToast("A captain has already been selected");
                    }
                } else {
                    if (selectedRoles.containsKey("team_role") && !selectedRoles.get("team_role").equals("captain")) {
                        showToast("Only one Team role can be selected");
                    } else {
                        selectedRoles.remove("team_role");
                        captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    }
                }
            }
        });

        // Vice captain follows the same rule as captain, and only one vice captain is allowed per
        // team according to the checkRole list.
        vice_captain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedRoles.containsKey("team_role")) {
                    if (!checkRole.contains("vice_captain")) {
                        selectedRoles.put("team_role", "vice_captain");
                        vice_captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                    } else {
                        showToast("A vice captain has already been selected");
                    }
                } else {
                    if (selectedRoles.containsKey("team_role") && !selectedRoles.get("team_role").equals("vice_captain")) {
                        showToast("Only one Team role can be selected");
                    } else {
                        selectedRoles.remove("team_role");
                        vice_captain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    }
                }
            }
        });

        substitute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Substitutes are capped by the substitutes field. For example, with 2 substitutes
                // and two "substitute" entries already in checkRole, frequency 2 is not below 2,
                // so the pick is refused. An empty field gives a cap of 0, so every substitute
                // pick is refused.
                if (!selectedRoles.containsKey("team_role")) {
                    try {
                        int subs_num = 0;
                        if (substitutesEdit.length() != 0) {
                            subs_num = Integer.parseInt(substitutesEdit.getText().toString());
                        }
                        if (Collections.frequency(checkRole, "substitute") < subs_num) {
                            selectedRoles.put("team_role", "substitute");
                            substitute.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line));
                        } else {
                            showToast("Sufficient substitutes have been chosen");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (selectedRoles.containsKey("team_role") && !selectedRoles.get("team_role").equals("substitute")) {
                        showToast("Only one Team role can be selected");
                    } else {
                        selectedRoles.remove("team_role");
                        substitute.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_background));
                    }
                }
            }
        });

        // Back discards the selection without writing anything to the team array.
        FrameLayout back = (FrameLayout) v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRoles = new HashMap<>();
                roleDialog.cancel();
            }
        });

        // The role sheet wraps its content, unlike the full-height add-player sheet.
        roleDialog.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
        roleDialog.contentView(v).show();
    }

    /**
     * Adapter over one team's JSONArray. It shows each player's picture, name, city and role
     * icons, and offers a menu to assign roles or remove the player. The teamKey tells it which
     * team field to update after a removal.
     */
    class PlayerListAdapter extends RecyclerView.Adapter<PlayerViewHolder> {

        private JSONArray players;
        private String teamKey;

        PlayerListAdapter(JSONArray players, String teamKey) {
            this.players = players;
            this.teamKey = teamKey;
        }

        @Override
        public int getItemCount() {
            // The row count follows the array length directly, so any change to the array must be
            // followed by a notify call.
            return players.length();
        }

        @Override
        public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlayerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_practice_item, parent, false));
        }

        /**
         * Every row reads its fields from the JSON at bind time. A missing key throws
         * JSONException, and the catch then leaves the rest of that row unbound, including its
         * click listener.
         */
        @Override
        public void onBindViewHolder(PlayerViewHolder holder, final int position) {
            try {
                // Locally added players have an empty profile_pic, so the loader's fallback
                // drawable is what normally shows here.
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profileImage,
                        players.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.nameText.setText(FormatUtil.capitalizeWords(players.getJSONObject(position).get("name").toString()));
                holder.cityText.setText(players.getJSONObject(position).get("city").toString());
                // An empty team_role hides the icon. A value outside the three known roles leaves
                // the icon visible with whatever image the recycled view held before.
                if (!players.getJSONObject(position).getString("team_role").equals("")) {
                    holder.teamRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("team_role").toString()) {
                        case "captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            holder.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else {
                    holder.teamRoleIcon.setVisibility(View.GONE);
                }

                // The player-role icon follows the same rule, with four known values mapped to
                // their drawables.
                if (!players.getJSONObject(position).getString("player_role").equals("")) {
                    holder.playerRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("player_role").toString()) {
                        case "wicket_Keeper":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "batsman":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            holder.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                } else {
                    holder.playerRoleIcon.setVisibility(View.GONE);
                }

                // The menu actions are matched by their label text in the switch below, so labels
                // and cases must change together.
                holder.rolesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CharSequence[] options = {"Assign Role", "Remove from team", "Cancel"};
                        AlertDialog.Builder builderPOC1 = new AlertDialog.Builder(getActivity());
                        builderPOC1.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (options[which].toString()) {
                                    case "Assign Role":
                                        dialog.dismiss();
                                        try {
                                            // The list flattens both role keys of every player,
                                            // the one being edited included. The role sheet counts
                                            // "captain", "vice_captain" and "substitute" in it,
                                            // and player-role strings in it never match those
                                            // values.
                                            List curRole = new ArrayList<>();
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("team_role", players.getJSONObject(position).getString("team_role"));
                                            map.put("player_role", players.getJSONObject(position).getString("player_role"));
                                            for (int a = 0; a < players.length(); a++) {
                                                curRole.add(players.getJSONObject(a).getString("team_role"));
                                                curRole.add(players.getJSONObject(a).getString("player_role"));
                                            }
                                            showRoleSheet(position, map, curRole, teamKey);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "Remove from team":
                                        dialog.dismiss();
                                        getSettings().showTwoButtonDialog(getActivity(), "Alert",
                                                "Are you sure, do you want to remove player ?", "YES", "NO", false, new AlertDialogHelper.DualActionCallback() {
                                                    @Override
                                                    public void onPositive() {
                                                        // The entry is removed in place and every row is
                                                        // rebound, so positions captured by earlier bindings
                                                        // are refreshed. The team field is pointed at this
                                                        // array so that counts and the request builders see
                                                        // the shortened roster.
                                                        players.remove(position);
                                                        notifyDataSetChanged();
                                                        if (teamKey.equals("team1")) {
                                                            team1Players = players;
                                                        } else {
                                                            team2Players = players;
                                                        }
                                                        updatePlayerCounts();
                                                    }

                                                    @Override
                                                    public void onNegative() {
                                                    }
                                                });
                                        break;
                                    case "Cancel":
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                        builderPOC1.show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void setPlayers(JSONArray players) {
            this.players = players;
            notifyDataSetChanged();
        }

    }

    /**
     * Caches the row views so binding does not look them up again. rolesLayout is the tap target
     * that opens the row menu.
     */
    class PlayerViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profileImage;
        TextView nameText, cityText;
        ImageView teamRoleIcon, playerRoleIcon;
        RelativeLayout rolesLayout;

        PlayerViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            nameText = itemView.findViewById(R.id.player_name);
            cityText = itemView.findViewById(R.id.city);
            teamRoleIcon = itemView.findViewById(R.id.team_role);
            playerRoleIcon = itemView.findViewById(R.id.player_role);
            rolesLayout = itemView.findViewById(R.id.roles);
        }
    }

    /**
     * Returns true only when players per team is non-empty and not "0", substitutes are entered,
     * the match count is non-empty and not "0", a non-zero duration is chosen and each team has
     * exactly players plus substitutes entries. Each failed check shows a toast naming the first
     * problem found.
     */
    private boolean validateMatch() {
        boolean status = false;
        if (playersPerTeamEdit.getText().toString().length() == 0 || playersPerTeamEdit.getText().toString().equals("0")) {
            showToast("Please Enter Players");
        } else if (substitutesEdit.getText().toString().length() == 0) {
            showToast("Please Enter Substitutes");
        } else {
            if (matchesCountText.getText().toString().length() == 0 || matchesCountText.getText().toString().equals("0")) {
                showToast("Please Enter matches");
            } else {
                if(durationMillis==0){
                    showToast("Please give match duration");
                }
                else {
                    // For example, 11 players and 2 substitutes require 13 entries in each team.
                    // Team 1 is checked first, so a short team 1 is reported even when team 2 is
                    // also short.
                    if (Integer.parseInt(playersPerTeamEdit.getText().toString()) + Integer.parseInt(substitutesEdit.getText().toString()) == team1Players.length()) {
                        if (Integer.parseInt(playersPerTeamEdit.getText().toString()) + Integer.parseInt(substitutesEdit.getText().toString()) == team2Players.length()) {
                            status = true;
                        } else {
                            showToast("Please add required players to " + team2NameText.getText().toString());
                        }
                    } else {
                        showToast("Please add required players to " + team1NameText.getText().toString());
                    }
                }
            }
        }
        return status;
    }

    /**
     * Lists fixed overs counts from 5 to 90 in steps of 5. A pick sets the stored value, the label
     * and a "custom" type.
     */
    private void showOversDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Overs");
        builder.setItems(oversOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Even picking 20 or 50 here records the type as "custom", not "t20" or "odi".
                // Only the quick buttons set those two types.
                switch (oversOptions[which].toString()) {
                    case "5 Overs":
                        oversValue = "5";
                        oversText.setText("5 Overs");
                        oversType = "custom";
                        break;
                    case "10 Overs":
                        oversValue = "10";
                        oversText.setText("10 Overs");
                        oversType = "custom";
                        break;
                    case "15 Overs":
                        oversValue = "15";
                        oversText.setText("15 Overs");
                        oversType = "custom";
                        break;
                    case "20 Overs":
                        oversValue = "20";
                        oversText.setText("20 Overs");
                        oversType = "custom";
                        break;
                    case "25 Overs":
                        oversValue = "25";
                        oversText.setText("25 Overs");
                        oversType = "custom";
                        break;
                    case "30 Overs":
                        oversValue = "30";
                        oversText.setText("30 Overs");
                        oversType = "custom";
                        break;
                    case "35 Overs":
                        oversValue = "35";
                        oversText.setText("35 Overs");
                        oversType = "custom";
                        break;
                    case "40 Overs":
                        oversValue = "40";
                        oversText.setText("40 Overs");
                        oversType = "custom";
                        break;
                    case "45 Overs":
                        oversValue = "45";
                        oversText.setText("45 Overs");
                        oversType = "custom";
                        break;
                    case "50 Overs":
                        oversValue = "50";
                        oversText.setText("50 Overs");
                        oversType = "custom";
                        break;
                    case "55 Overs":
                        oversValue = "55";
                        oversText.setText("55 Overs");
                        oversType = "custom";
                        break;
                    case "60 Overs":
                        oversValue = "60";
                        oversText.setText("60 Overs");
                        oversType = "custom";
                        break;
                    case "65 Overs":
                        oversValue = "65";
                        oversText.setText("65 Overs");
                        oversType = "custom";
                        break;
                    case "70 Overs":
                        oversValue = "70";
                        oversText.setText("70 Overs");
                        oversType = "custom";
                        break;
                    case "75 Overs":
                        oversValue = "75";
                        oversText.setText("75 Overs");
                        oversType = "custom";
                        break;
                    case "80 Overs":
                        oversValue = "80";
                        oversText.setText("80 Overs");
                        oversType = "custom";
                        break;
                    case "85 Overs":
                        oversValue = "85";
                        oversText.setText("85 Overs");
                        oversType = "custom";
                        break;
                    case "90 Overs":
                        oversValue = "90";
                        oversText.setText("90 Overs");
                        oversType = "custom";
                        break;
                    // Cancel only closes the list. The stored overs value and type keep whatever
                    // was set before.
                    case "Cancel":
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Replaces this fragment in the create container with the template chooser, without adding the
     * change to the back stack.
     */
    public void openEventTypes() {
        getFragmentManager().beginTransaction().replace(R.id.create_container, new TemplateFragment()).commit();
    }

    /**
     * These three fields are written by the seek bar listener. durationMillis also gates
     * validateMatch, and all three are copied into basicData by buildCreateRequest.
     */
    String durationText = "";
    long durationMillis=0;
    int seekProgress = 0;

    /**
     * Shows the charge from basicData's "charges" and checks the wallet only after the user
     * continues. If "charges" is missing, the catch below skips the dialog entirely.
     */
    private void confirmPayment() {
        try {
            getSettings().showTwoButtonDialog(getActivity(), "Payment Alert",
                    "You will be charged " + basicData.getString("charges") + " points from your wallet, press continue to proceed", "Continue", "Cancel", false, new AlertDialogHelper.DualActionCallback() {
                        @Override
                        public void onPositive() {
                            try {
                                // Both values are parsed as integers. For example, a wallet of 40
                                // points against a charge of 50 gives an alert and no request,
                                // while 50 against 50 goes ahead to createMatch.
                                if (Integer.parseInt(organizerProfile.get("wallet_points").toString()) < Integer.parseInt(basicData.getString("charges"))) {
                                    getSettings().showConfirmDialog(getActivity(), "Alert", "You don't have enough points to create match.", "OK", false, new AlertDialogHelper.ActionCallback() {
                                        @Override
                                        public void onConfirm() {
                                        }
                                    });
                                } else {
                                    createMatch();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the single match entry with fresh-match defaults such as no toss, no winner, round 1
     * and stage 1. The team names are taken from the labels and both rosters are attached as
     * lineups.
     */
    private JSONObject buildMatchJson() {
        JSONObject matchObj = new JSONObject();
        try {
            // Duration and overs are read from basicData, so buildCreateRequest must write them
            // there before calling this. It does so just above its call.
            matchObj.put("match_duration", basicData.get("match_duration").toString());
            matchObj.put("overs", basicData.get("overs").toString());
            matchObj.put("looserofmatch_id", "");
            matchObj.put("winnerofmatch_id", "");
            matchObj.put("lose_elect", "");
            matchObj.put("win_elect", "");
            matchObj.put("toss", "not_started");
            matchObj.put("team_seed", 0);
            matchObj.put("day", "");
            matchObj.put("award_status", "");
            matchObj.put("status", "YET TO SCORE");
            matchObj.put("location", "");
            matchObj.put("walkover_reason", "");
            matchObj.put("time", "");
            matchObj.put("stage", "1");
            matchObj.put("eliminationmethod", "");
            matchObj.put("round", "1");
            matchObj.put("group", "0");
            matchObj.put("team2num", "2");
            matchObj.put("sport", "cricket");
            matchObj.put("state", "");
            matchObj.put("area", "");
            matchObj.put("city", "");
            matchObj.put("team2name", team2NameText.getText().toString());
            matchObj.put("team1name", team1NameText.getText().toString());
            matchObj.put("team1num", "1");

            // The lineups hold the team arrays themselves, so team_limit equals the roster size at
            // the time the request is built.
            JSONObject lineup1Obj = new JSONObject();
            lineup1Obj.put("player_list", team1Players);
            lineup1Obj.put("group_num", "");
            lineup1Obj.put("team_seed", 0);
            lineup1Obj.put("team_limit", team1Players.length());
            lineup1Obj.put("team_num", 1);
            lineup1Obj.put("team_name", team1NameText.getText().toString());
            lineup1Obj.put("event_id", "");

            JSONObject lineup2Obj = new JSONObject();
            lineup2Obj.put("player_list", team2Players);
            lineup2Obj.put("group_num", "");
            lineup2Obj.put("team_seed", 0);
            lineup2Obj.put("team_limit", team2Players.length());
            lineup2Obj.put("team_num", 2);
            lineup2Obj.put("team_name", team2NameText.getText().toString());
            lineup2Obj.put("event_id", "");


            matchObj.put("lineup1", lineup1Obj);
            matchObj.put("lineup2", lineup2Obj);

            // Adds two award slots with every field empty.
            JSONArray awardsArr = new JSONArray();
            for (int a = 0; a < 2; a++) {
                JSONObject awardObj = new JSONObject();
                JSONObject playerDataObj = new JSONObject();
                playerDataObj.put("player_name", "");
                playerDataObj.put("player_id", "");
                awardObj.put("player_data", playerDataObj);
                awardObj.put("winner_spot", "");
                awardObj.put("winner_reward", "");
                awardObj.put("alias_title", "");
                awardObj.put("winner_name", "");
                awardsArr.put(awardObj);
            }
            matchObj.put("awards", awardsArr);

            matchObj.put("team2index", "");
            matchObj.put("team1index", "");
            matchObj.put("bye1", "no");
            matchObj.put("bye2", "no");
            matchObj.put("umpire2_name", "");
            matchObj.put("umpire2_pic", "");
            matchObj.put("umpire2_id", "");
            matchObj.put("umpire1_name", "");
            matchObj.put("umpire1_pic", "");
            matchObj.put("umpire1_id", "");
            matchObj.put("matchwisenum", "1");
            matchObj.put("scorer_name", "");
            matchObj.put("scorer_pic", "");
            matchObj.put("alarm_number", -1);
            matchObj.put("tempindex", "");
            matchObj.put("scorer_id", "");
            matchObj.put("event_id", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return matchObj;
    }

    /**
     * Builds a two-entry array of team standings, both starting at zero points, wins and losses.
     * Each entry carries its roster and the match count read from the matches label.
     */
    private JSONArray buildTeamsJson() {
        JSONArray waterfallArr = new JSONArray();
        JSONObject team1Obj = new JSONObject();
        JSONObject team2Obj = new JSONObject();
        try {
            team1Obj.put("player_list", team1Players);
            team1Obj.put("runrate", "0");
            team1Obj.put("group_num_main", "");
            team1Obj.put("group_num", "0");
            team1Obj.put("team_seed_four", 0);
            team1Obj.put("team_seed_three", 0);
            team1Obj.put("team_seed_two", 0);
            team1Obj.put("team_seed_one", 0);
            team1Obj.put("team_limit", team1Players.length());
            // The match count is sent as the label's text, while the numeric counters in the same
            // object are sent as integers.
            team1Obj.put("matches", matchesCountText.getText().toString());
            team1Obj.put("bye_points", 0);
            team1Obj.put("main_matches", 0);
            team1Obj.put("main_lost", 0);
            team1Obj.put("main_won", 0);
            team1Obj.put("main_runrate", 0);
            team1Obj.put("main_points", 0);
            team1Obj.put("points", 0);
            team1Obj.put("lost", 0);
            team1Obj.put("won", 0);
            team1Obj.put("team_num", 1);
            team1Obj.put("team_name", team1NameText.getText().toString());
            team1Obj.put("event_id", "");

            team2Obj.put("player_list", team2Players);
            team2Obj.put("runrate", "0");
            team2Obj.put("group_num_main", "");
            team2Obj.put("group_num", "0");
            team2Obj.put("team_seed_four", 0);
            team2Obj.put("team_seed_three", 0);
            team2Obj.put("team_seed_two", 0);
            team2Obj.put("team_seed_one", 0);
            team2Obj.put("team_limit", team2Players.length());
            team2Obj.put("matches", matchesCountText.getText().toString());
            team2Obj.put("bye_points", 0);
            team2Obj.put("main_matches", 0);
            team2Obj.put("main_lost", 0);
            team2Obj.put("main_won", 0);
            team2Obj.put("main_runrate", 0);
            team2Obj.put("main_points", 0);
            team2Obj.put("points", 0);
            team2Obj.put("lost", 0);
            team2Obj.put("won", 0);
            team2Obj.put("team_num", 2);
            team2Obj.put("team_name", team2NameText.getText().toString());
            team2Obj.put("event_id", "");

            waterfallArr.put(team1Obj);
            waterfallArr.put(team2Obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return waterfallArr;
    }

    /**
     * Assembles the create payload. It first writes the form values, organizer fields, overs and
     * duration into planGame and basicData, then adds a wallet debit record, the match, the teams,
     * the combined player list and the organizer id. A JSONException anywhere returns the object
     * as far as it was filled.
     */
    private JSONObject buildCreateRequest(final String eventType) {
        JSONObject requestObj = new JSONObject();
        try {
            // The counts are sent as the raw text of their fields, not as parsed numbers.
            planGame.put("participants", participantsText.getText().toString());
            planGame.put("players_per_team", playersPerTeamEdit.getText().toString());
            planGame.put("substitutes_per_team", substitutesEdit.getText().toString());
            planGame.put("total_players", totalPlayersText.getText().toString());

            basicData.put("name", "Practice Match");
            basicData.put("organizer_id", organizerProfile.get("_id").toString());
            basicData.put("organizer_name", organizerProfile.get("name").toString());
            basicData.put("organizer_pic", organizerProfile.get("profile_pic").toString());
            basicData.put("organizer_rating", organizerProfile.get("individualrating").toString());
            basicData.put("organizer_gender", organizerProfile.get("gender").toString());
            basicData.put("totalnumofplayers", "2");
            // Both "community" and "draft_community" mark the event as a community event here.
            // Only the exact "community" value later selects the community endpoint.
            if (eventType.equals("community") || eventType.equals("draft_community")) {
                basicData.put("community_event", "yes");
            } else {
                basicData.put("community_event", "no");
            }
            basicData.put("practice_match_event", "yes");
            basicData.put("overs", oversValue);
            basicData.put("match_type", oversType);
            planGame.put("overs_type", oversType);
            // basicData must already contain a "string_data" object. Without it, getJSONObject
            // throws here and everything after this point, including the matches, teams, players
            // and transaction details, is left out of the request.
            basicData.getJSONObject("string_data").put("match_duration",durationText);
            basicData.getJSONObject("string_data").put("seekbar_progress",String.valueOf(seekProgress));
            basicData.put("match_duration",String.valueOf(durationMillis));
            // wallet debit record for the match creation charge
            String userId = organizerProfile.get("_id").toString();
            // A single UUID feeds both the order id and the purchase token, so the two can be
            // matched to each other. The token appends the organizer id to it.
            UUID uuid = UUID.randomUUID();
            String orderId = "pla4." + uuid;
            String purchaseToken = uuid + "-" + userId;
            JSONObject walletObj = new JSONObject();
            walletObj.put("user_id", userId);
            walletObj.put("transaction_type", "debit");
            walletObj.put("points_used", basicData.getString("charges"));
            Calendar c = Calendar.getInstance();
            int date = c.get(Calendar.DATE);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);
            // Calendar.MONTH counts from zero, hence the +1. No part is zero-padded, so day 5,
            // month index 2 and 9:07 become "5/3/<year> 9:7".
            String transactionDate = String.valueOf(date) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year) + " " + String.valueOf(hour) + ":" + String.valueOf(minutes);
            walletObj.put("transaction_date", transactionDate);
            walletObj.put("transaction_via", "sku_create_event");
            JSONObject creditedToObj = new JSONObject();
            creditedToObj.put("id", "pla4_cricket");
            creditedToObj.put("name", "Pla4 cricket");
            creditedToObj.put("profile_pic", "n/a");
            walletObj.put("credited_to", creditedToObj);
            JSONObject purchaseObj = new JSONObject();
            purchaseObj.put("orderId", orderId);
            purchaseObj.put("packageName", getActivity().getPackageName());
            purchaseObj.put("productId", "sku_create_event");
            purchaseObj.put("purchaseTime", String.valueOf(c.getTimeInMillis()));
            purchaseObj.put("purchaseState", "0");
            purchaseObj.put("developerPayload", userId);
            purchaseObj.put("purchaseToken", purchaseToken);
            walletObj.put("purchase_info", purchaseObj);

            // No invites are sent for a match set up this way.
            JSONArray invitesArr = new JSONArray();
            requestObj.put("basic_data", basicData);
            requestObj.put("plan_game", planGame);
            JSONArray matchesArr = new JSONArray();
            JSONObject matchObj = buildMatchJson();
            matchesArr.put(matchObj);
            requestObj.put("matches", matchesArr);
            requestObj.put("invites", invitesArr);
            requestObj.put("teams", buildTeamsJson());
            // Team 1's players come first, then team 2's, so a player's index in this array is
            // their team offset plus their position in the team.
            JSONArray playersArr = new JSONArray();
            int team1Length = team1Players.length();
            int team2Length = team2Players.length();
            for (int a = 0; a < team1Length; a++) {
                playersArr.put(team1Players.getJSONObject(a));
            }
            for (int b = 0; b < team2Length; b++) {
                playersArr.put(team2Players.getJSONObject(b));
            }
            requestObj.put("players", playersArr);

            requestObj.put("organizer_id", organizerProfile.get("_id").toString());
            requestObj.put("millliseconds", System.currentTimeMillis());
            requestObj.put("transaction_details", walletObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestObj;
    }

    /**
     * Shows progress, then lets the request manager subscribe to a deferred build of the payload.
     * On success the manager's result goes to one of the two create calls. On failure the progress
     * is hidden after a generic error is shown.
     */
    private void createMatch() {
        showProgressDialog();
        final String eventType = getDataManager().getScorecardNotes();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                // With defer, the payload is built when the request manager subscribes, not when
                // getObservable is called, so it reflects the form state at that moment.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        Logger.logInfo("ContentValues", "observe");
                        return Observable.just(buildCreateRequest(eventType));
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject value) {
                // The notes value is read again here instead of using eventType. Only "community"
                // adds the community id and takes the community endpoint, and every other value,
                // "draft_community" included, goes to create_match.
                if (getDataManager().getScorecardNotes().equals("community")) {
                    JSONObject communityObj = getDataManager().getCommunity();
                    try {
                        value.put("community_id", communityObj.get("_id").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    createCommunityMatch(value);
                } else {
                    createPracticeMatch(value);
                }
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }

    /**
     * Posts to the community create endpoint. On success it saves the returned profile, adopts the
     * returned basic data and opens the match card for the new event and match. Unlike the
     * practice path, it leaves this activity open.
     */
    private void createCommunityMatch(JSONObject data) {
        getConnectionTracker().post("create_match_community", data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONObject dataObj = object.getJSONObject("data");
                    String profile = dataObj.get("profile").toString();
                    getDataManager().saveProfile(profile);
                    basicData = dataObj.getJSONObject("basicdata");
                    JSONObject matchObj = dataObj.getJSONObject("match");
                    hideProgressDialog();
                    // The match card is told the match came from practice matches and is opened
                    // from the organizer side, using the server-assigned event and match ids.
                    Intent matchCard = new Intent(getActivity(), MatchCardActivity.class);
                    matchCard.putExtra("event_id", basicData.getString("_id"));
                    matchCard.putExtra("match_id", matchObj.getString("_id"));
                    matchCard.putExtra("fromwhere", "practice_matches");
                    matchCard.putExtra("wheretogo", "");
                    matchCard.putExtra("where", "org");
                    getActivity().startActivity(matchCard);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    showGenericError();
                }
            }

            @Override
            public void onError(String message) {
                showRecheckInternetError();
                hideProgressDialog();
            }
        });
    }

    /**
     * This is the same flow as the community call but posts to create_match. It also finishes the
     * hosting activity after starting the match card, so back does not return to this form.
     */
    private void createPracticeMatch(JSONObject data) {
        getConnectionTracker().post("create_match", data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONObject dataObj = object.getJSONObject("data");
                    String profile = dataObj.get("profile").toString();
                    getDataManager().saveProfile(profile);
                    basicData = dataObj.getJSONObject("basicdata");
                    JSONObject matchObj = dataObj.getJSONObject("match");
                    hideProgressDialog();
                    Intent next = new Intent(getActivity(), MatchCardActivity.class);
                    next.putExtra("event_id", basicData.getString("_id"));
                    next.putExtra("match_id", matchObj.getString("_id"));
                    next.putExtra("fromwhere", "practice_matches");
                    next.putExtra("wheretogo", "");
                    next.putExtra("where", "org");
                    getActivity().startActivity(next);
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    showGenericError();
                }
            }

            // A failed post is reported as a connection problem, and the form keeps its values so
            // the user can try again.
            @Override
            public void onError(String message) {
                showRecheckInternetError();
                hideProgressDialog();
            }
        });
    }

}
