/*
 * Shows one team of a cricket event and lets the user rename it, add free players or move players
 * over from other teams, set each member's team role and player role, remove members, and submit
 * the result. onCreateView reads the team from its arguments and the event's plan, status, roster
 * and teams from the data manager. refreshPlayerList then derives the id lists that every later
 * step consults. Edits first change the in-memory JSON (teamObj's player_list, the shared
 * playersList and teamsArray) and those id lists. Renames are posted to "matches_teams" at once,
 * while membership and roles reach the server only when OK posts everything to "seedteamplayer".
 * Once completed_status is "STARTED", renaming, adding, role edits, removal and submitting are
 * hidden or refused.
 */
package com.briradex.pla4.cricket.ManageEvent.assignment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

/**
 * All working state lives in the fields below and the JSON objects they hold; onCreateView
 * rebuilds it from the arguments and the data manager each time the view is created.
 */
public class TeamDetailFragment extends BaseFragment
{
    /**
     * Array the TeammateAdapter renders. The adapter keeps no list of its own and reads this field
     * on every bind and count, so reassigning it changes what the team list shows at the next
     * refresh.
     */
    private JSONArray playersArray;
    /**
     * Replaced by a fresh TeammateAdapter whenever membership changes, which also repoints
     * playersArray through the adapter's constructor.
     */
    private RecyclerView.Adapter teamAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shows how many more players may join: totalPlayers minus selectedIds.size(), recomputed
     * after every add, move, removal and refresh.
     */
    TextView neededText;
    RelativeLayout teamLayout;
    /**
     * eventInfo is the event plan (players_per_team, substitutes_per_team), matchInfo the event
     * JSON (completed_status), and teamObj the team on screen, whose player_list is the roster
     * this screen edits.
     */
    JSONObject eventInfo, teamObj, matchInfo;
    /**
     * Team capacity: players per team plus substitutes per team, set in onCreateView.
     */
    int totalPlayers = 0;
    /**
     * playersList is every player in the event, each carrying team_pos, team_num, team_name,
     * team_role and player_role. teamsArray is every team, indexed by the team_pos values those
     * players carry.
     */
    JSONArray playersList,unusedList, teamsArray;
    /**
     * Ids currently on this team, rebuilt from teamObj by loadPlayerIds and kept in step by each
     * add, move and removal.
     */
    List selectedIds = new ArrayList<>();
    /**
     * Ids that sit on any team, this one included. A player counts as free only when their id is
     * absent here.
     */
    List otherTeamIds = new ArrayList<>();
    /**
     * Ids in playersList order, so indexOf(id) gives the player's index in playersList for
     * addPlayerToTeam and removePlayerFromTeam.
     */
    List allPlayerIds = new ArrayList<>();
    /**
     * This team's player_list as last read in refreshPlayerList or rebuilt after a removal.
     * removePlayerLocal indexes it by the tapped row.
     */
    JSONArray playerList=new JSONArray();
    /**
     * Index of this team within teamsArray. It is written into team_pos of every player added
     * here.
     */
    int teamPosition=0;
    /**
     * Ids added to this team or given a role on this screen. submitPlayerAssignment turns them
     * into the new_players entries of the payload.
     */
    JsonList selectedPlayers = new JsonList();
    /**
     * Working choices of the open role sheet, under the keys "team_role" and "player_role" with at
     * most one value each. The sheet seeds it, Save applies it, and Save or Back reset it.
     */
    HashMap<String, String> selectedRoles = new HashMap<>();
    LinearLayout noPlayersLayout;
    private RecyclerView teamDetailsRecycler;
    /**
     * Shared by the role sheet and the add-players sheet; each show method replaces it with a new
     * dialog.
     */
    private BottomSheetDialog bottomSheet;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View specifiedView = inflater.inflate(R.layout.fragment_view_team, container, false);
        FrameLayout backButton;
        TextView teamName, countText;
        FrameLayout okButton, editName;
        setElevation(specifiedView.findViewById(R.id.topbar));
        teamLayout = (RelativeLayout) specifiedView.findViewById(R.id.layout);
        noPlayersLayout = (LinearLayout) specifiedView.findViewById(R.id.no_playmtes);
        teamName = (TextView) specifiedView.findViewById(R.id.team_name);
        countText = specifiedView.findViewById(R.id.count);
        neededText = (TextView) specifiedView.findViewById(R.id.needed);
        okButton = (FrameLayout) specifiedView.findViewById(R.id.ok);
        editName = specifiedView.findViewById(R.id.edit_name);
        backButton = (FrameLayout) specifiedView.findViewById(R.id.back);
        teamDetailsRecycler = (RecyclerView)specifiedView.findViewById(R.id.team_details);
        // Rows are laid out in a vertical list in the host activity's context.
        layoutManager = new LinearLayoutManager(getHostActivity());
        teamDetailsRecycler.setLayoutManager(layoutManager);
        final Button addPlayers = (Button) specifiedView.findViewById(R.id.add_players);
        // Arguments carry team_position, the team's index in teamsArray as text, and team_obj, the
        // team's JSON as text. The teammate row click passes the same two keys on to the profile
        // screen. Without arguments teamPosition stays 0 and teamObj stays null.
        if(getArguments() != null)
        {
            teamPosition = Integer.parseInt(getArguments().get("team_position").toString());
            try
            {
                teamObj = new JSONObject(getArguments().get("team_obj").toString());
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Plan, event JSON, roster and teams are each parsed from strings held by the data
        // manager. A parse failure is only printed, and the fields it would have set stay null.
        EventData mEventData = getDataManager().getMatch();
        try
        {
            eventInfo=new JSONObject(mEventData.getPlan());
            matchInfo=new JSONObject(mEventData.getEventJson());
            playersList=new JSONArray(mEventData.getPlayers());
            unusedList=new JSONArray(mEventData.getPlayers());
            teamsArray=new JSONArray(mEventData.getTeams());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Rebuilds selectedIds, otherTeamIds and allPlayerIds, then fills the team list or shows
        // the empty-team layout.
        refreshPlayerList();
        try
        {
            String subsPerTeam = eventInfo.getString("substitutes_per_team");
            // Capacity sums the two plan values, with an empty substitutes value counting as 0.
            // For example "11" and "3" give 14, while "11" and "" give 11.
            totalPlayers = Integer.parseInt(eventInfo.getString("players_per_team")) + (subsPerTeam.equals("") ? 0 : Integer.parseInt(subsPerTeam));
            teamName.setText(FormatUtil.capitalizeWords(teamObj.get("team_name").toString()));
            countText.setText(String.valueOf(totalPlayers));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            // Once the event has started the team can no longer be renamed, so the rename control
            // is hidden.
            if (matchInfo.getString("completed_status").equals("STARTED"))
            {
                editName.setVisibility(View.GONE);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Opens a rename prompt whose confirm button shows the new name and posts it through
        // renameTeam.
        editName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LayoutInflater li = LayoutInflater.from(getHostActivity());
                View promptsView = li.inflate(R.layout.rename_group, null);
                final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getHostActivity());
                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder.setTitle("Rename");
                final EditText userInput = (EditText) promptsView.findViewById(R.id.groupname);
                userInput.setHint("Team Name");
                alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // An empty name changes nothing and only shows a toast; any other text
                        // becomes the new name.
                        if(!userInput.getText().toString().equals(""))
                        {
                            teamName.setText(FormatUtil.capitalizeWords(userInput.getText().toString()));
                            // The header label changes right away. renameTeam then writes the raw
                            // text into teamObj and posts the team to the server.
                            renameTeam(userInput.getText().toString());
                            dialog.cancel();
                        }
                        else
                        {
                            Toast.makeText(getHostActivity(), "Please enter a Valid Team Name", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        // Adding is refused with a toast when the event has no players at all or has started.
        // Otherwise it opens the picker sheet.
        addPlayers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // A nonempty roster opens the picker even if every player already sits on a
                    // team; the picker then offers only moves.
                    if (playersList.length() != 0)
                    {
                        if(matchInfo.getString("completed_status").equals("STARTED"))
                        {
                            Toast.makeText(getHostActivity(), "You can't edit as Event has Already Started!", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            showAddPlayersDialog();
                        }
                    }
                    else
                    {
                        showToast("You do not have enough players");
                    }
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        try
        {
            // Submitting is not offered once the event has started, so the OK button is hidden.
            if (matchInfo.getString("completed_status").equals("STARTED"))
            {
                okButton.setVisibility(View.GONE);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // OK posts the whole assignment and, on success, returns to the assignment screen.
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitPlayerAssignment();
            }
        });
        // Back leaves without posting anything. Only renames have already been sent; membership
        // and role edits exist only in this fragment's memory.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                navigateToMain();
            }
        });
        getDataManager().setManageScreen("viewteam");
        return specifiedView;
    }
    /************* Submit Player Assignment ****************/
    private void submitPlayerAssignment()
    {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                JSONObject submitPlayers = new JSONObject();
                try
                {
                    // Walks the whole roster in playersList order and keeps only the entries whose
                    // id is in selectedPlayers.
                    int size = playersList.length();
                    JSONArray selectedList=new JSONArray();
                    for(int i=0;i<size; i++)
                    {
                        // Example: with selectedPlayers holding "c" and "a" and a roster a, b, c,
                        // new_players is [{team_name, _id "a"}, {team_name, _id "c"}]. Order
                        // follows the roster, not the order of selection.
                        if(selectedPlayers.contains(playersList.getJSONObject(i).getString("_id")))
                        {
                            JSONObject singlePlayers=new JSONObject();
                            // team_name is whatever addPlayerToTeam or removePlayerFromTeam last
                            // wrote. A player removed after being selected still appears here,
                            // with an empty name.
                            singlePlayers.put("team_name", playersList.getJSONObject(i).getString("team_name"));
                            singlePlayers.put("_id", playersList.getJSONObject(i).getString("_id"));
                            selectedList.put(singlePlayers);
                        }
                    }
                    // players sends the full roster with every team_pos, team_num, team_name and
                    // role edit made on this screen, not just the new members. team sends teamObj
                    // with its current player_list.
                    submitPlayers.put("players", playersList);
                    submitPlayers.put("team", teamObj);
                    submitPlayers.put("new_players", selectedList);
                    submitPlayers.put("what", "assign_players");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                seedTeamPlayers(submitPlayers);
            }

            @Override
            public void onError(String message)
            {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable()
            {
                // Observable.defer builds the inner observable only at subscription time, so the
                // callable runs each time the request manager subscribes.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>()
                {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception
                    {
                        JSONObject response = new JSONObject();
                        return Observable.just(response);
                    }
                });
            }
        });
    }
    /*************** Rename team name **********************/
    private void renameTeam(final String value)
    {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                try
                {
                    // teamObj already holds the new name here, because applyTeamName ran inside
                    // the deferred call before onSuccess.
                    JSONObject updateTeam = new JSONObject();
                    updateTeam.put("team", teamObj);
                    updateMatchTeams(updateTeam);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message)
            {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable()
            {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>()
                {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception
                    {
                        // Runs at subscription, so the name is stored before the payload is built
                        // in onSuccess.
                        JSONObject response = applyTeamName(value);
                        return Observable.just(response);
                    }
                });
            }
        });
    }

    /**
     * Writes the new name into teamObj in place. The returned empty object only gives the
     * observable something to emit.
     */
    private JSONObject applyTeamName(String value)
    {
        try
        {
            teamObj.put("team_name", value);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Swaps this screen for a new assignment screen in the manage container. No back-stack entry
     * is added.
     */
    public void navigateToMain()
    {
        Fragment firstFragment = new AssignPlayersFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.manage_container, firstFragment)
                .commit();
    }
    /****************** Roles dialog ************************/
    public void showRoleDialog(final int pos, final HashMap<String,String> roles, final List present)
    {
        bottomSheet=new BottomSheetDialog(getHostActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getHostActivity()).inflate(R.layout.roles_item, null);
        FrameLayout roleSave;
        FrameLayout roleBack;
        roleSave=sheetView.findViewById(R.id.save);
        roleBack=sheetView.findViewById(R.id.back);
        final CardView batsman = (CardView) sheetView.findViewById(R.id.batsman);
        final CardView bowler = (CardView) sheetView.findViewById(R.id.bowler);
        final CardView allRounder = (CardView) sheetView.findViewById(R.id.all_rounder);
        final CardView captain = (CardView) sheetView.findViewById(R.id.captain);
        final CardView viceCaptain = (CardView)sheetView.findViewById(R.id.vice_captain);
        final CardView substitute = (CardView)sheetView.findViewById(R.id.substitute);
        // Save handles each role family on its own. A family with a selection stores that value; a
        // family with none stores "" and so clears any role the player had.
        roleSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selectedRoles.containsKey("team_role"))
                {
                    try
                    {
                        // pos indexes teamObj's player_list, which must match the row order of the
                        // adapter that supplied pos.
                        teamObj.getJSONArray("player_list").getJSONObject(pos).put("team_role",selectedRoles.get("team_role"));
                        // Any role save marks the player in selectedPlayers, so the submit payload
                        // lists them in new_players even if they were already on the team.
                        if (!selectedPlayers.contains(teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id")))
                        {
                            selectedPlayers.add(teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id"));
                        }
                        String args[] = new String[2];
                        args[0] = teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id");
                        args[1] =selectedRoles.get("team_role");
                        // args holds the player's id and the new team role. setTeamRole applies
                        // them to the matching playersList entry, which is the list the submit
                        // payload sends.
                        setTeamRole(args);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try
                    {
                        // No team role is selected, so the stored team role is cleared to "" in
                        // both teamObj and playersList.
                        teamObj.getJSONArray("player_list").getJSONObject(pos).put("team_role","");
                        if (!selectedPlayers.contains(teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id")))
                        {
                            selectedPlayers.add(teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id"));
                        }
                        String args[] = new String[2];
                        args[0] = teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id");
                        args[1] = "";
                        setTeamRole(args);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (selectedRoles.containsKey("player_role"))
                {
                    try
                    {
                        // Same steps for the player role, copied onto playersList through
                        // setPlayerRole.
                        teamObj.getJSONArray("player_list").getJSONObject(pos).put("player_role",selectedRoles.get("player_role"));
                        if (!selectedPlayers.contains(teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id")))
                        {
                            selectedPlayers.add(teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id"));
                        }
                        String args[] = new String[2];
                        args[0] = teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id");
                        args[1] =selectedRoles.get("player_role");
                        setPlayerRole(args);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try {
                        teamObj.getJSONArray("player_list").getJSONObject(pos).put("player_role","");
                        if (!selectedPlayers.contains(teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id")))
                        {
                            selectedPlayers.add(teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id"));
                        }
                        String args[] = new String[2];
                        args[0] = teamObj.getJSONArray("player_list").getJSONObject(pos).getString("_id");
                        args[1] = "";
                        setPlayerRole(args);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Redraws the team list so the role icons reflect the values just written.
                teamAdapter.notifyDataSetChanged();
                selectedRoles=new HashMap<>();
                try {
                    // Points the adapter's array back at teamObj's player_list, which the writes
                    // above changed, so later binds and removals read this same array.
                    playersArray=teamObj.getJSONArray("player_list");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                selectedRoles=new HashMap<>();
                bottomSheet.cancel();
            }
        });
        final CardView wicketKeeper = (CardView) sheetView.findViewById(R.id.wicket_keeper);
        // Seeds selectedRoles with the player's current roles and highlights their cards, so the
        // sheet opens showing them and a Save with no taps keeps them. A player with both roles ""
        // starts with nothing selected.
        if(roles.get("player_role").equals("wicket_Keeper"))
        {
            selectedRoles.put("player_role", "wicket_Keeper");
            wicketKeeper.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
        }
        if(roles.get("player_role").equals("batsman"))
        {
            selectedRoles.put("player_role", "batsman");
            batsman.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
        }
        if(roles.get("player_role").equals("bowler"))
        {
            selectedRoles.put("player_role", "bowler");
            bowler.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
        }
        if(roles.get("player_role").equals("all_Rounder"))
        {
            selectedRoles.put("player_role", "all_Rounder");
            allRounder.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
        }
        // Team roles are seeded the same way. Because the seeded value is already in
        // selectedRoles, tapping its card clears it rather than running the captain or substitute
        // limit checks.
        if(roles.get("team_role").equals("captain"))
        {
            selectedRoles.put("team_role", "captain");
            captain.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
        }
        if(roles.get("team_role").equals("vice_captain"))
        {
            selectedRoles.put("team_role", "vice_captain");
            viceCaptain.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
        }
        if(roles.get("team_role").equals("substitute"))
        {
            selectedRoles.put("team_role", "substitute");
            substitute.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
        }
        wicketKeeper.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap when no player role is held selects this card. A tap while a different
                // role is held only shows a toast. Otherwise the held player role is removed and
                // this card is reset.
                if (!selectedRoles.containsKey("player_role"))
                {
                    selectedRoles.put("player_role", "wicket_Keeper");
                    wicketKeeper.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
                }
                else if (!selectedRoles.get("player_role").equals("wicket_Keeper"))
                {
                    showToast("Only one Player role can be selected");
                }
                else
                {
                    selectedRoles.remove("player_role");
                    wicketKeeper.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.card_background));
                }
            }
        });
        // Batsman, bowler and all-rounder follow the same three-way toggle as the wicket-keeper
        // card, each storing its own value under "player_role".
        batsman.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!selectedRoles.containsKey("player_role"))
                {
                    selectedRoles.put("player_role", "batsman");
                    batsman.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
                }
                else if (!selectedRoles.get("player_role").equals("batsman"))
                {
                    showToast("Only one Player role can be selected");
                }
                else
                {
                    selectedRoles.remove("player_role");
                    batsman.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.card_background));
                }
            }
        });
        bowler.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!selectedRoles.containsKey("player_role"))
                {
                    selectedRoles.put("player_role", "bowler");
                    bowler.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
                }
                else if (!selectedRoles.get("player_role").equals("bowler"))
                {
                    showToast("Only one Player role can be selected");
                }
                else
                {
                    selectedRoles.remove("player_role");
                    bowler.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.card_background));
                }
            }
        });
        allRounder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!selectedRoles.containsKey("player_role"))
                {
                    selectedRoles.put("player_role", "all_Rounder");
                    allRounder.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
                }
                else if (!selectedRoles.get("player_role").equals("all_Rounder"))
                {
                    showToast("Only one Player role can be selected");
                }
                else
                {
                    selectedRoles.remove("player_role");
                    allRounder.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.card_background));
                }
            }
        });
        // Captain, vice captain and substitute share one "team_role" slot. Selecting any of them
        // also checks the rest of the team through present.
        captain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!selectedRoles.containsKey("team_role"))
                {
                    // present holds the roles of the other members only. If another member has
                    // team_role "captain" the list contains "captain" and the card refuses with a
                    // toast. Clearing this player's own captaincy is never blocked.
                    if(!present.contains("captain"))
                    {
                        selectedRoles.put("team_role", "captain");
                        captain.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
                    }
                    else
                    {
                        showToast("A captain has already been selected");
                    }
                }
                else if (!selectedRoles.get("team_role").equals("captain"))
                {
                    showToast("Only one Team role can be selected");
                }
                else
                {
                    selectedRoles.remove("team_role");
                    captain.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.card_background));
                }
            }
        });
        viceCaptain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!selectedRoles.containsKey("team_role"))
                {
                    // Same uniqueness check as the captain card, applied to "vice_captain".
                    if(!present.contains("vice_captain"))
                    {
                        selectedRoles.put("team_role", "vice_captain");
                        viceCaptain.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
                    }
                    else
                    {
                        showToast("A vice captain has already been selected");
                    }
                }
                else if (!selectedRoles.get("team_role").equals("vice_captain"))
                {
                    showToast("Only one Team role can be selected");
                }
                else
                {
                    selectedRoles.remove("team_role");
                    viceCaptain.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.card_background));
                }
            }
        });
        substitute.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!selectedRoles.containsKey("team_role"))
                {
                    try
                    {
                        // An empty substitutes_per_team leaves maxSubs at 0, so no player can be
                        // made a substitute.
                        int maxSubs = 0;
                        if(!eventInfo.get("substitutes_per_team").toString().equals(""))
                        {
                            maxSubs = Integer.parseInt(eventInfo.get("substitutes_per_team").toString());
                        }
                        // Counts the other members already marked as substitutes. Example: with a
                        // limit of "2" and two others already substitutes the count is 2, which is
                        // not below 2, so the card refuses; with one other it is 1 and the choice
                        // is allowed.
                        if (Collections.frequency(present, "substitute") < maxSubs)
                        {
                            selectedRoles.put("team_role", "substitute");
                            substitute.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.line));
                        }
                        else
                        {
                            showToast("Sufficient substitutes have been chosen");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (!selectedRoles.get("team_role").equals("substitute"))
                {
                    showToast("Only one Team role can be selected");
                }
                else
                {
                    selectedRoles.remove("team_role");
                    substitute.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), R.color.card_background));
                }
            }
        });
        // Back throws away the taps; nothing was written to teamObj or playersList before Save.
        roleBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectedRoles=new HashMap<>();
                bottomSheet.cancel();
            }
        });
        // The role sheet sizes to its content, whereas the add-players sheet fills the screen.
        bottomSheet.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomSheet.contentView(sheetView).show();
    }
    /***************** Remove player from team ************************/
    public void removePlayer(final int pos)
    {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // By now removePlayerLocal has swapped playersArray for the shortened array, so
                // the redraw shows one row fewer.
                teamAdapter.notifyDataSetChanged();
                neededText.setText(String.valueOf(totalPlayers-selectedIds.size()));
                hideProgressDialog();
            }

            @Override
            public void onError(String message)
            {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable()
            {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>()
                {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception
                    {
                        JSONObject response = removePlayerLocal(pos);
                        return Observable.just(response);
                    }
                });
            }
        });
    }

    /**
     * Frees the player at row pos. It drops their id from selectedIds and otherTeamIds so the
     * picker shows them as free, and resets their team fields in playersList. It then rebuilds
     * this team's list without that row and stores it in playerList, playersArray and teamObj.
     * selectedPlayers is left unchanged.
     */
    private JSONObject removePlayerLocal(int pos)
    {
        try
        {
                // indexOf guards each removal, so an id missing from a list is skipped rather than
                // failing.
                if (selectedIds.indexOf(playersArray.getJSONObject(pos).get("_id").toString()) != -1)
                {
                    int tempPosition = selectedIds.indexOf(playersArray.getJSONObject(pos).get("_id").toString());
                    selectedIds.remove(tempPosition);
                }
                if (otherTeamIds.indexOf(playersArray.getJSONObject(pos).get("_id").toString()) != -1)
                {
                    int tempPosition = otherTeamIds.indexOf(playersArray.getJSONObject(pos).get("_id").toString());
                    otherTeamIds.remove(tempPosition);
                }
                // The id is read from playersArray while the row is dropped from playerList below,
                // so both arrays must list the same players in the same order.
                removePlayerFromTeam(playersArray.getJSONObject(pos).get("_id").toString());
                // The list is parsed from its text form, has row pos removed and is parsed back,
                // giving a new JSONArray without that player.
                JsonList tempList = JsonParser.parse(playerList.toString());
                tempList.remove(pos);
                try
                {
                    playerList = new JSONArray(tempList.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // All three holders point at the same rebuilt array, so the adapter, later
                // removals and the submit payload agree.
                playersArray = playerList;
                teamObj.put("player_list", playerList);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return new JSONObject();
    }
    /********************* Team Roles ********************************/
    private void setTeamRole(final String args[])
    {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                hideProgressDialog();
            }

            @Override
            public void onError(String message)
            {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable()
            {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>()
                {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception
                    {
                        JSONObject response = applyTeamRole(args);
                        return Observable.just(response);
                    }
                });
            }
        });
    }

    /**
     * Scans playersList for the first entry whose _id equals args[0] and sets its team_role. An id
     * not in the roster changes nothing, and a JSON error stops the scan at that entry.
     */
    private JSONObject applyTeamRole(String[] args)
    {
        int size=playersList.length();
        for(int i=0; i<size;i++)
        {
            try
            {
                if(playersList.getJSONObject(i).getString("_id").equals(args[0]))
                {
                    playersList.getJSONObject(i).put("team_role",args[1]);
                    break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                break;
            }
        }
        return new JSONObject();
    }

    /****************** Player Roles ***************************/
    private void setPlayerRole(final String args[])
    {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                hideProgressDialog();
            }

            @Override
            public void onError(String message)
            {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable()
            {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>()
                {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception
                    {
                        JSONObject response = applyPlayerRole(args);
                        return Observable.just(response);
                    }
                });
            }
        });
    }

    /**
     * Same scan as applyTeamRole, writing player_role on the first matching entry.
     */
    private JSONObject applyPlayerRole(String[] args)
    {
        int size=playersList.length();
        for(int i=0; i<size;i++)
        {
            try
            {
                if(playersList.getJSONObject(i).getString("_id").equals(args[0]))
                {
                    playersList.getJSONObject(i).put("player_role",args[1]);
                    break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                break;
            }
        }
        return new JSONObject();
    }
    /******************** Add Players to team ********************/
    public void showAddPlayersDialog()
    {
        bottomSheet=new BottomSheetDialog(getHostActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getHostActivity()).inflate(R.layout.select_players_search, null);
        ViewCompat.setElevation(sheetView.findViewById(R.id.topbar), 5);
        TextView title;
        FrameLayout back;
        FrameLayout ok;
        title=sheetView.findViewById(R.id.title);
        setElevation(sheetView.findViewById(R.id.topbar));
        back=sheetView.findViewById(R.id.back);
        ok=sheetView.findViewById(R.id.ok);
        title.setText("Add Players");
        final RecyclerView selectPlayers = (RecyclerView)sheetView.findViewById(R.id.select_players);
        selectPlayers.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The adapter gets playersList itself, so it lists players on every team, not just free
        // ones, and its binds read the id lists held by this fragment.
        final RecyclerView.Adapter selectPlayersAdapter = new PlayerSelectAdapter(playersList);
        selectPlayers.setAdapter(selectPlayersAdapter);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rebuilds the id lists from teamObj and redraws the team list and needed count
                // before the sheet closes.
                refreshPlayerList();
                bottomSheet.cancel();
            }
        });
        final EditText search = sheetView.findViewById(R.id.search);
        final FrameLayout searchClear =sheetView.findViewById(R.id.search_clear);
        final RelativeLayout toolbar=sheetView.findViewById(R.id.toolbar);
        final LinearLayout searchCard = sheetView.findViewById(R.id.card_search);
        // The search bar starts hidden; the search icon swaps it in for the toolbar.
        searchCard.setVisibility(View.GONE);
        FrameLayout searchBack=sheetView.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchCard.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                search.setText("");
                searchClear.setVisibility(View.GONE);
            }
        });
        FrameLayout searchIcon = sheetView.findViewById(R.id.search_icon);
        // Shows the search bar, focuses it and raises the keyboard with SHOW_FORCED, hiding the
        // toolbar while searching.
        searchIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchCard.setVisibility(View.VISIBLE);
                search.requestFocus();
                InputMethodManager imgr = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                toolbar.setVisibility(View.GONE);
            }
        });
        // Every keystroke filters the picker, and the clear button shows only while there is text.
        search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if(s.length()!=0)
                {
                    searchClear.setVisibility(View.VISIBLE);
                }
                else
                {
                    searchClear.setVisibility(View.GONE);
                }
                // The adapter was created as a PlayerSelectAdapter above, so the cast to reach
                // filterPlayers holds.
                PlayerSelectAdapter adapter = (PlayerSelectAdapter) selectPlayersAdapter;
                adapter.filterPlayers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {}
        });
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bottomSheet.cancel();
            }
        });
        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(sheetView).show();
    }

    /**
     * Hides the soft keyboard using the window token of the host activity's decor view.
     */
    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getHostActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Marks a roster player as belonging to this team and appends their playersList entry to
     * teamObj's player_list. team_pos gets teamPosition, while team_num and team_name are copied
     * from teamObj.
     */
    private void addPlayerToTeam(String playerId)
    {
        try
        {
            // Refreshes append the same ids to allPlayerIds again in the same order, so the first
            // match still equals the playersList index. An unknown id gives -1, getJSONObject then
            // throws, and nothing is changed.
            int pos=allPlayerIds.indexOf(playerId);
            playersList.getJSONObject(pos).put("team_pos", teamPosition);
            playersList.getJSONObject(pos).put("team_num", teamObj.getString("team_num"));
            playersList.getJSONObject(pos).put("team_name", teamObj.getString("team_name"));
            // Appends the entry just updated, so the team row shows the same name, picture and
            // roles as the roster.
            teamObj.getJSONArray("player_list").put(playersList.getJSONObject(pos));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Marks a roster player as on no team: team_pos -1 with empty team_num and team_name. It does
     * not touch teamObj, so each caller removes the team row itself.
     */
    private void removePlayerFromTeam(String playerId)
    {
        try
        {
            int pos=allPlayerIds.indexOf(playerId);
            playersList.getJSONObject(pos).put("team_pos", -1);
            playersList.getJSONObject(pos).put("team_num", "");
            playersList.getJSONObject(pos).put("team_name", "");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
    /*********************** Update Teams ***********************/
    public void updateMatchTeams(JSONObject teams)
    {
        if(isConnected())
        {
            getConnectionTracker().post("matches_teams", teams, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        // Replacing the entry at teamPosition makes the saved teams carry the new
                        // name, without waiting for a full submit.
                        teamsArray.put(teamPosition,teamObj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getDataManager().setMatchTeams(teamsArray.toString());
                    hideProgressDialog();
                }

                @Override
                public void onError(String message) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }
        else
        {
            showNoInternetError();
            hideProgressDialog();
        }
    }
    /******************* Seed Team Players *******************************/
    public void seedTeamPlayers(JSONObject playersInfo)
    {
        if(isConnected())
        {
            getConnectionTracker().post("seedteamplayer", playersInfo, new ApiClient.ApiCallback()
            {
                @Override
                public void onSuccess(JSONObject response)
                {
                    try
                    {
                        // Reads data.teams and data.players.players from the response; if either
                        // is missing, the exception skips both the progress hide and the
                        // navigation.
                        teamsArray=response.getJSONObject("data").getJSONArray("teams");
                        getDataManager().setMatchTeams(response.getJSONObject("data").getJSONArray("teams").toString());
                        getDataManager().savePlayers(response.getJSONObject("data").getJSONObject("players").getJSONArray("players").toString());
                        hideProgressDialog();
                        Fragment firstFragment = new AssignPlayersFragment();
                        getFragmentManager().beginTransaction()
                                .replace(R.id.manage_container, firstFragment)
                                .commit();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(String message)
                {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }
        else
        {
            showNoInternetError();
            hideProgressDialog();
        }
    }
    /*********************** Refresh Player list************************/
    private void refreshPlayerList()
    {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {

                try
                {
                    playerList=teamObj.getJSONArray("player_list");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // A team with players gets a fresh adapter and hides the empty layout; an empty
                // team only shows the empty layout.
                if(playerList.length()!=0)
                {
                    noPlayersLayout.setVisibility(View.GONE);
                    teamAdapter=new TeammateAdapter(playerList);
                    teamDetailsRecycler.setAdapter(teamAdapter);
                }
                else
                {
                    noPlayersLayout.setVisibility(View.VISIBLE);
                }
                // Example: capacity 14 with 9 ids in selectedIds shows 5 still needed.
                neededText.setText(String.valueOf(totalPlayers-selectedIds.size()));
                hideProgressDialog();
            }
            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        JSONObject response = loadPlayerIds();
                        return Observable.just(response);
                    }
                });
            }
        });
    }

    /**
     * selectedIds and otherTeamIds are rebuilt from scratch on every call. allPlayerIds is only
     * appended to, so repeated refreshes add its ids again.
     */
    private JSONObject loadPlayerIds()
    {
        JSONObject players = new JSONObject();
        try
        {
            selectedIds = new ArrayList<>();
            int arraySize = teamsArray.length();
            int playerSize = teamObj.getJSONArray("player_list").length();
            for(int i=0; i<playerSize; i++)
            {
                selectedIds.add(teamObj.getJSONArray("player_list").getJSONObject(i).get("_id").toString());
            }
            // otherTeamIds collects this team's selectedIds and the ids of every other team in
            // teamsArray. Whether a player counts as "on a team" in PlayerSelectAdapter depends on
            // this list.
            otherTeamIds = new ArrayList<>(selectedIds);
            for(int i=0; i<arraySize;i++)
            {
                // This team is skipped because its ids were already copied from teamObj above, and
                // teamsArray's entry for it is not updated by adds and removals on this screen.
                if(i == teamPosition)
                {
                    continue;
                }
                int tempSize = teamsArray.getJSONObject(i).getJSONArray("player_list").length();
                for(int j=0; j<tempSize; j++)
                {
                    otherTeamIds.add(teamsArray.getJSONObject(i).getJSONArray("player_list").getJSONObject(j).get("_id").toString());
                }
            }
            // Filled in roster order so that indexOf an id gives its playersList index.
            int size=playersList.length();
            for(int i=0;i<size;i++)
            {
                allPlayerIds.add(playersList.getJSONObject(i).get("_id").toString());
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        // Returns an empty object only so the observable has something to emit; the results are
        // the rebuilt fields.
        return players;
    }

    /**
     * Lists this team's members with their role icons. Tapping a row opens the profile screen, and
     * tapping the roles area opens the role and removal menu.
     */
    class TeammateAdapter extends RecyclerView.Adapter<TeammateAdapter.TeammateViewHolder>
    {
        @Override
        public void onBindViewHolder(TeammateViewHolder holder, int position)
        {
            bindTeammate(holder,position);
        }

        @Override
        public TeammateViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createTeammateHolder(parent, viewType);
        }

        /**
         * Stores the array in the fragment's playersArray, not in the adapter, so later
         * reassignments of that field change what every bind and count reads.
         */
        TeammateAdapter(JSONArray teammates)
        {
            playersArray=teammates;
        }

        public TeammateViewHolder createTeammateHolder(ViewGroup parent, int viewType)
        {
            View itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.teammates,parent,false);
            return new TeammateViewHolder(itemView);
        }

        /**
         * Binds one member: picture with a fallback drawable, capitalised name, and a team role
         * icon and player role icon, each hidden when the stored role is "".
         */
        public void bindTeammate(final TeammateViewHolder holder, final int position)
        {
            try
            {
                ProfileImageLoader.loadImageWithFallback(getHostActivity(), holder.profileImage,
                        playersArray.getJSONObject(position).getString("profile_pic"),
                        R.drawable.male);
                holder.nameText.setText(FormatUtil.capitalizeWords(playersArray.getJSONObject(position).get("name").toString()));
                if(!playersArray.getJSONObject(position).getString("team_role").equals(""))
                {
                    holder.teamRoleIcon.setVisibility(View.VISIBLE);
                    switch (playersArray.getJSONObject(position).get("team_role").toString())
                    {
                        case "captain": holder.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":holder.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":holder.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                }
                else
                {
                    holder.teamRoleIcon.setVisibility(View.GONE);
                }
                if(!playersArray.getJSONObject(position).getString("player_role").equals(""))
                {
                    holder.playerRoleIcon.setVisibility(View.VISIBLE);
                    switch (playersArray.getJSONObject(position).get("player_role").toString())
                    {
                        case "wicket_Keeper": holder.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "batsman":holder.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":holder.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder": holder.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                }
                else
                {
                    holder.playerRoleIcon.setVisibility(View.GONE);

                }
                // The roles menu is refused once the event has started; otherwise it offers Assign
                // Role, Remove from team and Cancel.
                holder.rolesLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            if (matchInfo.getString("completed_status").equals("STARTED"))
                            {
                                Toast.makeText(getHostActivity(), "Match has already started.", Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                final CharSequence roles[] = new CharSequence[] {"Assign Role", "Remove from team", "Cancel"};
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getHostActivity());
                                builder.setItems(roles, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (roles[which].toString()) {
                                            case "Assign Role":
                                                try {


                                                    // present for the role sheet holds both roles of
                                                    // every other member. Example: others with
                                                    // captain/batsman and ""/bowler give ["captain",
                                                    // "batsman", "", "bowler"]. The role names differ
                                                    // between the two families, so mixing them never
                                                    // mistakes one for the other.
                                                    List existingRoles = new ArrayList();
                                                    HashMap<String,String> rolesMap = new HashMap<>();
                                                    rolesMap.put("team_role",playersArray.getJSONObject(position).getString("team_role"));
                                                    rolesMap.put("player_role",playersArray.getJSONObject(position).getString("player_role"));
                                                    // present holds the roles of every other player on
                                                    // this team.
                                                    int size = playersArray.length();
                                                    for(int i=0; i<size; i++)
                                                    {
                                                        if(i == position)
                                                        {
                                                            continue;
                                                        }
                                                        existingRoles.add(playersArray.getJSONObject(i).getString("team_role"));
                                                        existingRoles.add(playersArray.getJSONObject(i).getString("player_role"));
                                                    }
                                                    showRoleDialog(position,rolesMap,existingRoles);
                                                }
                                                catch(JSONException e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            // Removal works on the row index captured when this
                                            // row was bound.
                                            case "Remove from team": removePlayer(position);
                                                break;
                                            case "Cancel": dialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                builder.show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                // Stores the player's id and the source "ViewTeam" in the data manager, then opens
                // the profile screen with the same team_position and team_obj arguments this
                // fragment reads in onCreateView.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try {
                            getDataManager().setProfileId(playersArray.getJSONObject(position).getString("_id"));
                            getDataManager().setProfileSource("ViewTeam");
                            PlaymateProfileFragment PlaymateProfile = new PlaymateProfileFragment();
                            Bundle extras = new Bundle();
                            extras.putString("team_position", String.valueOf(teamPosition));
                            extras.putString("team_obj", teamObj.toString());
                            PlaymateProfile.setArguments(extras);
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.manage_container, PlaymateProfile)
                                    .commit();
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Counts the fragment's playersArray, the same array every bind reads.
         */
        @Override
        public int getItemCount() {
            return playersArray.length();
        }

        /**
         * Holds the picture, name, the two role icons, and the roles area that opens the menu.
         */
        class TeammateViewHolder extends RecyclerView.ViewHolder
        {
            CircleImageView profileImage;
            TextView nameText;
            ImageView teamRoleIcon;
            ImageView playerRoleIcon;
            RelativeLayout rolesLayout;

            TeammateViewHolder(View itemView)
            {
                super(itemView);
                profileImage=(CircleImageView)itemView.findViewById(R.id.profile_image);
                nameText=(TextView)itemView.findViewById(R.id.player_name);
                teamRoleIcon=(ImageView)itemView.findViewById(R.id.team_role);
                playerRoleIcon=(ImageView)itemView.findViewById(R.id.player_role);
                rolesLayout=(RelativeLayout)itemView.findViewById(R.id.roles);
            }
        }
    }
    //playersadapter
    class PlayerSelectAdapter extends RecyclerView.Adapter<PlayerSelectAdapter.PlayerSelectViewHolder>
    {
        /**
         * filteredPlayers is what the rows show; allPlayers is the full roster that searches
         * filter from.
         */
        private JSONArray filteredPlayers;
        private JSONArray allPlayers;
        /**
         * Badge backgrounds cycle through these three drawables by row position.
         */
        int circleColors[] = new int[]{R.drawable.green_circle,R.drawable.yellow_circle,R.drawable.purplr_circle};
        int colorIndex;
        @Override
        public void onBindViewHolder(PlayerSelectAdapter.PlayerSelectViewHolder holder, int position) {
            bindPlayer(holder, position);
        }

        @Override
        public PlayerSelectAdapter.PlayerSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPlayerHolder(parent, viewType);
        }

        /**
         * Both fields start as the same roster array; filterPlayers later replaces filteredPlayers
         * with a new array, or resets it to allPlayers.
         */
        PlayerSelectAdapter(JSONArray players)
        {
            filteredPlayers = players;
            allPlayers=filteredPlayers;
        }
        public PlayerSelectViewHolder createPlayerHolder(ViewGroup parent, int viewType)
        {
            View itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.player_assign,parent,false);
            return new PlayerSelectViewHolder(itemView);
        }
        public void bindPlayer(final PlayerSelectViewHolder holder, final int position)
        {
            try
            {
                ProfileImageLoader.loadImageWithFallback(getHostActivity(), holder.profileImage,
                        filteredPlayers.getJSONObject(position).getString("profile_pic"),
                        R.drawable.male);
                holder.nameText.setText(filteredPlayers.getJSONObject(position).get("name").toString());
                // On another team: listed in otherTeamIds but not in selectedIds. The checkbox is
                // hidden and a badge shows that team's initials instead.
                if(otherTeamIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString())!=-1&&selectedIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString())==-1)
                {
                    // Example: row 4 uses circleColors[4 % 3], which is circleColors[1].
                    colorIndex = position%circleColors.length;
                    holder.selectRoleText.setVisibility(View.VISIBLE);
                    holder.selectIcon.setVisibility(View.GONE);
                    // The team is found by the player's team_pos in teamsArray, so team_pos must
                    // be a valid index there.
                    holder.selectRoleText.setText(FormatUtil.initials(teamsArray.getJSONObject(filteredPlayers.getJSONObject(position).getInt("team_pos")).getString("team_name")));
                    holder.selectRoleText.setBackgroundResource(circleColors[colorIndex]);
                }
                else if(otherTeamIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString())!=-1&&selectedIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString())!=-1)
                {
                    holder.selectIcon.setImageResource(R.drawable.pla4_icon_checkbox_checked);
                    holder.selectRoleText.setVisibility(View.GONE);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.selectIcon.setTag("nawor");
                }
                else if(otherTeamIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString())==-1&&selectedIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString())==-1)
                {
                    holder.selectIcon.setImageResource(R.drawable.pla4_icon_checkbox);
                    holder.selectRoleText.setVisibility(View.GONE);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.selectIcon.setTag("rowan");
                }
                holder.cityText.setVisibility(View.GONE);
                holder.selectIcon.setAlpha(1.0f);
                // Tapping another team's badge asks for confirmation and, if there is room, moves
                // the player here.
                holder.selectRoleText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final Dialog dialog = new Dialog(getHostActivity());
                        LayoutInflater inflater = getHostActivity().getLayoutInflater();
                        View create_view = inflater.inflate(R.layout.cusom_dialog, null);
                        TextView title = (TextView)create_view.findViewById(R.id.title);
                        TextView msg = (TextView)create_view.findViewById(R.id.dialog_msg);
                        TextView cancel = (TextView)create_view.findViewById(R.id.cancel);
                        TextView set = (TextView)create_view.findViewById(R.id.yes);
                        title.setText("Alert");
                        try
                        {
                            // Names the old team from teamsArray by team_pos and the new one from
                            // teamObj.
                            msg.setText("Are you sure ? you want to move player from "+teamsArray.getJSONObject(filteredPlayers.getJSONObject(position).getInt("team_pos")).getString("team_name")+" to "+ teamObj.getString("team_name"));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        set.setText("OK");
                        cancel.setText("cancel");

                        set.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // Room remains while selectedIds is below capacity. Example:
                                    // capacity 14 with 14 members gives 0, so the move is refused
                                    // with a toast.
                                    if(totalPlayers-selectedIds.size()>0)
                                    {
                                        // The old team is found through team_pos, so this removal
                                        // must happen before team_pos is overwritten below. Only
                                        // the first row with this id is dropped from that team's
                                        // list.
                                        JSONArray tempArray = teamsArray.getJSONObject(filteredPlayers.getJSONObject(position).getInt("team_pos")).getJSONArray("player_list");
                                        JsonList newList = JsonParser.parse(tempArray.toString());
                                        int playerSize = tempArray.length();
                                        for(int i=0; i<playerSize; i++)
                                        {
                                            if(newList.getDocument(i).get("_id").toString().equals(filteredPlayers.getJSONObject(position).get("_id").toString()))
                                            {
                                                newList.remove(i);
                                                break;
                                            }
                                        }
                                        JSONArray tempPlayers = new JSONArray(newList.toString());
                                        teamsArray.getJSONObject(filteredPlayers.getJSONObject(position).getInt("team_pos")).put("player_list",tempPlayers);
                                        // From here the player belongs to this team.
                                        // addPlayerToTeam also sets team_pos, team_num and
                                        // team_name on the roster entry and appends it to teamObj.
                                        filteredPlayers.getJSONObject(position).put("team_pos", teamPosition);
                                        addPlayerToTeam(filteredPlayers.getJSONObject(position).getString("_id"));
                                        holder.selectIcon.setImageResource(R.drawable.ic_green_tick);
                                        holder.selectIcon.setTag("nawor");
                                        holder.selectRoleText.setVisibility(View.GONE);
                                        // The team list gets a fresh adapter over teamObj's
                                        // player_list so the new member appears at once.
                                        if (teamObj.getJSONArray("player_list").length()!= 0)
                                        {
                                            noPlayersLayout.setVisibility(View.GONE);
                                            teamAdapter = new TeammateAdapter(teamObj.getJSONArray("player_list"));
                                            teamDetailsRecycler.setAdapter(teamAdapter);
                                        }
                                        else
                                        {
                                            noPlayersLayout.setVisibility(View.VISIBLE);
                                        }
                                        // The id is already in otherTeamIds from the old team, so
                                        // the check below usually adds nothing; selectedIds now
                                        // counts the player toward capacity.
                                        selectedIds.add(filteredPlayers.getJSONObject(position).get("_id").toString());
                                        if (otherTeamIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString())==-1)
                                        {
                                            otherTeamIds.add(filteredPlayers.getJSONObject(position).get("_id").toString());
                                        }
                                        if (!selectedPlayers.contains(filteredPlayers.getJSONObject(position).getString("_id")))
                                        {
                                            selectedPlayers.add(filteredPlayers.getJSONObject(position).getString("_id"));
                                        }
                                        // Rebinding the row shows it in the "on this team" state.
                                        notifyItemChanged(position);
                                    }
                                    else
                                    {
                                        Toast.makeText(getHostActivity(), "You have already selected enough players", Toast.LENGTH_SHORT).show();
                                    }
                                    neededText.setText(String.valueOf(totalPlayers-selectedIds.size()));
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                dialog.cancel();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.cancel();
                            }
                        });
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(create_view);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.gravity= Gravity.CENTER;
                        dialog.getWindow().setAttributes(lp);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
                // The box's tag picks the action: "rowan" adds a free player if there is room, and
                // "nawor" removes a member of this team.
                holder.selectIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            if((holder.selectIcon.getTag()).equals("rowan"))
                            {
                                if(totalPlayers-selectedIds.size()>0)
                                {
                                    // Same add steps as a move, but there is no old team list to
                                    // edit.
                                    filteredPlayers.getJSONObject(position).put("team_pos", teamPosition);
                                    addPlayerToTeam(filteredPlayers.getJSONObject(position).getString("_id"));
                                    holder.selectIcon.setImageResource(R.drawable.pla4_icon_checkbox_checked);
                                    holder.selectIcon.setTag("nawor");
                                    holder.selectRoleText.setVisibility(View.GONE);
                                    if (teamObj.getJSONArray("player_list").length()!= 0)
                                    {
                                        noPlayersLayout.setVisibility(View.GONE);
                                        teamAdapter = new TeammateAdapter(teamObj.getJSONArray("player_list"));
                                        teamDetailsRecycler.setAdapter(teamAdapter);
                                    }
                                    else
                                    {
                                        noPlayersLayout.setVisibility(View.VISIBLE);
                                    }
                                    selectedIds.add(filteredPlayers.getJSONObject(position).get("_id").toString());
                                    if (otherTeamIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString())==-1)
                                    {
                                        otherTeamIds.add(filteredPlayers.getJSONObject(position).get("_id").toString());
                                    }
                                    // Unlike the move path, this adds the id without checking for
                                    // an existing entry.
                                    selectedPlayers.add(filteredPlayers.getJSONObject(position).getString("_id"));
                                    notifyItemChanged(position);
                                }
                                else
                                {
                                    Toast.makeText(getHostActivity(), "You have already selected enough players", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if((holder.selectIcon.getTag()).equals("nawor"))
                            {
                                // Removal drops the member from teamObj's player_list by
                                // rebuilding it from its text form without their row.
                                JsonList tempListObj = JsonParser.parse(teamObj.getJSONArray("player_list").toString());
                                int playerSize = teamObj.getJSONArray("player_list").length();
                                int tempPosition = 0;
                                // Finds the member's row in the team list; if several rows match,
                                // the last one wins.
                                for(int i=0; i<playerSize; i++)
                                {
                                    if(teamObj.getJSONArray("player_list").getJSONObject(i).get("_id").toString().equals(filteredPlayers.getJSONObject(position).get("_id").toString()))
                                    {
                                        tempPosition = i;
                                    }
                                }
                                // The id leaves selectedPlayers, selectedIds and otherTeamIds, so
                                // the submit payload no longer lists it as new and the picker
                                // shows the player as free.
                                if(selectedPlayers.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString())!=-1)
                                {
                                    selectedPlayers.remove(selectedPlayers.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString()));
                                }
                                if (selectedIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString())!=-1)
                                {
                                    int tempPos=selectedIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString());
                                    selectedIds.remove(tempPos);
                                }
                                if (otherTeamIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString())!=-1)
                                {
                                    int tempPos=otherTeamIds.indexOf(filteredPlayers.getJSONObject(position).get("_id").toString());
                                    otherTeamIds.remove(tempPos);
                                }
                                tempListObj.remove(tempPosition);
                                // Resets the roster entry to no team. A player who was moved here
                                // from another team becomes free and does not go back to the old
                                // team.
                                removePlayerFromTeam(filteredPlayers.getJSONObject(position).getString("_id"));
                                JSONArray changedObj = new JSONArray(tempListObj.toString());
                                teamObj.put("player_list", changedObj);
                                // playerList and teamObj share the rebuilt array, and the new
                                // adapter points playersArray at it too, keeping row indexes in
                                // step for later removals.
                                playerList = changedObj;
                                teamAdapter = new TeammateAdapter(playerList);
                                teamDetailsRecycler.setAdapter(teamAdapter);
                                holder.selectRoleText.setVisibility(View.GONE);
                                holder.selectIcon.setImageResource(R.drawable.pla4_icon_checkbox);
                                holder.selectIcon.setTag("rowan");
                                // Redraws the whole picker, since the freed player's row and state
                                // have changed.
                                notifyDataSetChanged();
                            }
                            // Both box actions end by refreshing the needed count, including when
                            // an add was refused.
                            neededText.setText(String.valueOf(totalPlayers-selectedIds.size()));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Counts the filtered rows; with an empty query this is the whole roster.
         */
        @Override
        public int getItemCount() {
            return filteredPlayers.length();
        }
        /**
         * Names and the query are lowercased in the default locale and stripped of all whitespace
         * before the contains check. "Ravi Kumar" becomes "ravikumar": the queries "vik" and
         * "vi k" both match it.
         */
        public void filterPlayers(String value)
        {
            // Row positions after filtering index filteredPlayers, not playersList. The tap
            // handlers look players up by _id, so they still reach the right roster entry.
            String charText = value.toLowerCase(Locale.getDefault()).replaceAll("\\s","");
            filteredPlayers=new JSONArray();
            if (charText.length() == 0)
            {
                // An empty or all-whitespace query shows the full roster again.
                filteredPlayers=allPlayers;
            }
            else
            {
                for(int i =0; i<allPlayers.length(); i++)
                {
                    try {
                        JSONObject temp = allPlayers.getJSONObject(i);
                        if (temp.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s","").contains(charText)) {
                            filteredPlayers.put(temp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Redraws every row against the new filtered list.
            notifyDataSetChanged();
        }
        /**
         * selectRoleText is the team-initials badge and selectIcon the checkbox whose tag drives
         * the tap action; cityText is always hidden in this picker.
         */
        class PlayerSelectViewHolder extends RecyclerView.ViewHolder
        {
            CircleImageView profileImage;
            TextView nameText;
            ImageView selectIcon;
            TextView selectRoleText;
            TextView cityText;
            PlayerSelectViewHolder(View itemView)
            {
                super(itemView);
                profileImage=(CircleImageView)itemView.findViewById(R.id.profile_image);
                nameText=(TextView) itemView.findViewById(R.id.player);
                cityText=(TextView)itemView.findViewById(R.id.city);
                selectIcon=(ImageView)itemView.findViewById(R.id.select);
                selectRoleText=(TextView) itemView.findViewById(R.id.icon);
            }
        }
    }

}
