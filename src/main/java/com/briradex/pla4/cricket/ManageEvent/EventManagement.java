/*
 * Hosts a family of event-management screens in the single container R.id.manage_container and
 * routes both navigation into it and the back key. onCreate parses the cached plan, teams and
 * profile, writes a squad record and copies the launch extras into the data manager. It then
 * either places the fragment named by the stored "wheretogo" value or fetches the event through
 * joinEvent or loadEvent, depending on the event mode. Both fetches cache the response, compute
 * remainingSlots and show joinee tabs, invite or manage tabs. onBackPressed relies on fragments
 * keeping the stored manage-screen or joinee-screen name in step with the fragment actually shown.
 */
package com.briradex.pla4.cricket.ManageEvent;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.additionalmatches.AdditionalMatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.PlayerListFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.TeamListFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.GroupsFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.EventCommentsFragment;
import com.briradex.pla4.cricket.ManageEvent.fragments.LocationListFragment;
import com.briradex.pla4.cricket.ManageEvent.fragments.ManageScoresFragment;
import com.briradex.pla4.cricket.ManageEvent.fragments.FeeFragment;
import com.briradex.pla4.cricket.ManageEvent.fragments.CommentsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.SocialMediaFragment;
import com.briradex.pla4.cricket.ManageEvent.info.EventMoreFragment;
import com.briradex.pla4.cricket.ManageEvent.info.AddSponsorsFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.StageOneMatchListFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.schedule.MatchManualScheduleFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.BestOfCaseMatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.MatchListTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.InviteFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.InviteTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.JoineeFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.OrganizersFragment;
import com.briradex.pla4.cricket.ManageEvent.invite.DummyPlayersFragment;
import com.briradex.pla4.cricket.ManageEvent.organizer.OrgMatchListFragment;
import com.briradex.pla4.cricket.ManageEvent.organizer.AdditionalOrganizerFragment;
import com.briradex.pla4.cricket.ManageEvent.gamekit.GameKitFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.ManageAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.AwardsListFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.EventAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.AddAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.awards.OneStageAwardsFragment;
import com.briradex.pla4.cricket.ManageEvent.referee.AddOrganizerFragment;
import com.briradex.pla4.cricket.ManageEvent.referee.AssignScorerFragment;
import com.briradex.pla4.cricket.ManageEvent.referee.RefereeAssignFragment;
import com.briradex.pla4.cricket.ManageEvent.assignteams.AssignGroupCardFragment;
import com.briradex.pla4.cricket.ManageEvent.assignteams.AssignTeamsFragment;
import com.briradex.pla4.cricket.ManageEvent.assignteams.GroupMatesFragment;
import com.briradex.pla4.cricket.ManageEvent.assignment.AssignPlayersFragment;
import com.briradex.pla4.cricket.ManageEvent.assignment.AssignTeamCardFragment;
import com.briradex.pla4.cricket.ManageEvent.assignment.TeamDetailFragment;
import com.briradex.pla4.cricket.ManageEvent.seeding.SeedTeamsFragment;
import com.briradex.pla4.cricket.ManageEvent.seeding.StageSeedingFragment;
import com.briradex.pla4.cricket.ManageEvent.kit.KitTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.LeaderBoardTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.OneStageLeaderBoardFragment;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.CumulativeStageFragment;
import com.briradex.pla4.cricket.ManageEvent.bracket.tournament.BracketsFragment;
import com.briradex.pla4.cricket.ManageEvent.bracket.tournament.PlanMapFragment;
import com.briradex.pla4.cricket.ManageEvent.bracket.tournament.RoundRobinFragment;
import com.briradex.pla4.cricket.ManageEvent.bracket.tournament.SingleEliminationFragment;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.SpecialUtil.BaseActivity;
import com.briradex.pla4.cricket.SpecialUtil.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose helpers (getDataManager, getConnectionTracker, isConnected, and the progress and
 * error dialogs) come from BaseActivity. Its public fields can be read or changed by any code
 * holding a reference to the activity. Within this class, organizerId is set once in onCreate, and
 * remainingSlots is rewritten after each successful fetch.
 */
public class EventManagement extends BaseActivity {
    /**
     * Root view of the layout. Every named wheretogo route makes it visible. On the default route
     * it becomes visible only after a successful response has been cached, so a failed or pending
     * fetch leaves whatever visibility the layout declares.
     */
    RelativeLayout rootLayout;
    /**
     * Starts as an empty object, so if the cached plan string fails to parse, later
     * plan.get("plan_type") calls throw a caught JSONException rather than dereferencing null.
     * onCreate reads it to pick a match list fragment, and onBackPressed reads it to pick the
     * leaderboard fragment class. This class assigns it only in onCreate, so a later fetch does
     * not change it.
     */
    JSONObject plan=new JSONObject();
    public boolean isReady=true;
    /**
     * Id of the signed-in user, taken from the "_id" field of the cached profile JSON. It is the
     * first argument to updateSquad, and it is compared with the event's organizer_id when the
     * screen was opened from notifications. If the profile fails to parse, it stays null;
     * String.equals(null) returns false, so that comparison then selects "join" mode.
     */
    public String organizerId;
    /**
     * Open participant places as a decimal string: participants minus current players, floored at
     * zero, set after each successful loadEvent or joinEvent. For example, 16 participants and 12
     * players give "4", while 16 participants and 18 players give -2, which is stored as "0". It
     * reads "0" until a fetch completes.
     */
    public String remainingSlots ="0";
    /**
     * Runs in a fixed order: parse cached event and profile data, write the squad record, copy the
     * launch extras into the data manager, then route on wheretogo. The routing step reads values
     * the earlier steps just stored, so moving it above the extras handling would route on stale
     * data-manager values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView has to come first, because findViewById searches the inflated layout and
        // returns null before inflation.
        setContentView(R.layout.activity_event_management);
        rootLayout=(RelativeLayout)findViewById(R.id.layout);

        // Defaults are empty JSON, so a parse failure below still leaves valid values to
        // serialise: team_data.toString() yields "[]" and user_data.toString() yields "{}".
        JSONArray team_data=new JSONArray();
        JSONObject user_data=new JSONObject();
        // Event snapshot already cached by the data manager; its plan, teams and event JSON feed
        // the squad record below.
        EventData eventData=getDataManager().getMatch();
        // Plan and teams parse in one try block. A malformed plan string skips the teams parse
        // too, so both keep their empty defaults. A malformed teams string after a good plan
        // leaves plan set and teams empty.
        try {
            plan=new JSONObject(eventData.getPlan());
            team_data=new JSONArray(eventData.getTeams());
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The profile's user JSON supplies organizerId. If parsing fails, or "_id" is missing, the
        // exception is printed and organizerId stays null. user_data then keeps whatever was
        // parsed, which is an empty object when parsing itself failed.
        UserSession userSession=getDataManager().getProfile();
        try {
            user_data=new JSONObject(userSession.getUserJson());
            organizerId=user_data.get("_id").toString();
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The activity expects to be launched with extras. The "id" extra is the event id written
        // into the squad record. The other keys read below are optional, except "fromwhere", which
        // is stored on every launch.
        Bundle extras = getIntent().getExtras();
        // Never filled here, so the squad record receives "{}" for this slot.
        JSONObject event_access=new JSONObject();
        // Writes the squad record before any launch extra is copied into the data manager. The
        // literals ("info" and the empty strings) are the same on every launch; only the organizer
        // id, event id, teams, plan, event JSON and user JSON vary.
        getDataManager().updateSquad(organizerId,extras.getString("id"),
                "",team_data.toString(),plan.toString(),
                eventData.getEventJson(),event_access.toString(),"info","","",
                user_data.toString(),"","");

        // The "tab" extra picks the manage tab to open: "info", or "manage" for the players tab
        // (ManageFragment's setup checklist).
        if(extras.containsKey("tab")){
            // Values other than "manage" pass through unchanged; for example, "info" is stored as
            // "info" and "fee" as "fee". The extra is read twice, once for the comparison and once
            // as the stored value.
            getDataManager().setManageTab(extras.getString("tab").equals("manage")?"players":extras.getString("tab"));
        }

        // When "where" is absent, the event mode keeps the value the data manager already holds.
        // The default route then reads that mode to choose between joinEvent and loadEvent.
        if(extras.containsKey("where")){
            String where=extras.getString("where");
            getDataManager().setEventMode(where);

        }

        // Set on every launch, replacing any earlier value. loadEvent, joinEvent and openProfile
        // compare it with "notifications".
        getDataManager().setFromWhere(extras.getString("fromwhere"));

        // Only overwritten when present, so without this extra the switch below routes on the
        // value the data manager already held.
        if(extras.containsKey("wheretogo")){
            getDataManager().setWhereToGo(extras.getString("wheretogo"));

        }

        // Routes on the stored wheretogo value. Each named case places one fragment from cached
        // data without a network call. Any other value falls to the default, which fetches the
        // event first.
        switch (getDataManager().getWhereToGo()){
            case "matchlist":
                rootLayout.setVisibility(View.VISIBLE);
                try {

                    // The plan type picks the match list: "bestofcase_stage" shows
                    // BestOfCaseMatchesFragment, "one_stage" shows StageOneMatchListFragment, and
                    // any other type shows MatchListTabsFragment. If plan has no "plan_type" (for
                    // example after a failed parse), the JSONException is printed and no fragment
                    // is placed, although the root is already visible.
                    if(plan.get("plan_type").toString().equals("bestofcase_stage")){
                        getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, new BestOfCaseMatchesFragment()).commit();
                    }else if(plan.get("plan_type").toString().equals("one_stage")){
                        getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, new StageOneMatchListFragment()).commit();
                    }else {
                        getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchListTabsFragment()).commit();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

                break;
            case "orgmatchlist":
                // Same plan-type choice as "matchlist", but the event mode is first forced to
                // "org", overriding any "where" extra stored above.
                getDataManager().setEventMode("org");
                rootLayout.setVisibility(View.VISIBLE);
                try {

                    if(plan.get("plan_type").toString().equals("bestofcase_stage")){
                        getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, new BestOfCaseMatchesFragment()).commit();
                    }else if(plan.get("plan_type").toString().equals("one_stage")){
                        getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, new StageOneMatchListFragment()).commit();
                    }else {
                        getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchListTabsFragment()).commit();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            case "ManageAwards":
                rootLayout.setVisibility(View.VISIBLE);
                // Shows the awards manager directly from cached data. Back from it is matched
                // under the names "manageawards" or "JManageAwards".
                getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageAwardsFragment()).commit();

                break;
            case "ScorerList":
                rootLayout.setVisibility(View.VISIBLE);
                // ScorerList and UmpireList both open OrgMatchListFragment with tab position 0.
                // Only this route also switches the event mode to "join", and it does so before
                // the commit, so the fragment already sees "join".
                OrgMatchListFragment scorer = new OrgMatchListFragment();
                Bundle scorerbundle = new Bundle();
                scorerbundle.putInt("tab_pos", 0);
                scorer.setArguments(scorerbundle);
                getDataManager().setEventMode("join");
                getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, scorer).commit();
                break;
            // Unlike ScorerList, this route leaves the event mode as stored, so the fragment sees
            // whatever mode the launch or an earlier session set.
            case "UmpireList":
                rootLayout.setVisibility(View.VISIBLE);
                OrgMatchListFragment umpireFragment = new OrgMatchListFragment();
                Bundle umpirebundle = new Bundle();
                umpirebundle.putInt("tab_pos", 0);
                umpireFragment.setArguments(umpirebundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, umpireFragment).commit();
                break;
            // The additional matches list has back handling only in the joinee switch, under the
            // same name "JScorematches".
            case "JScorematches":
                rootLayout.setVisibility(View.VISIBLE);
                AdditionalMatchesFragment additionalMatchesFragment = new AdditionalMatchesFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, additionalMatchesFragment).commit();
                break;
            // Opens the score manager. Back is matched under the organizer screen name
            // "managescores".
            case "score":
                rootLayout.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageScoresFragment()).commit();
                break;
            case "EventComplete":
                rootLayout.setVisibility(View.VISIBLE);
                // MatchCompleteFragment is matched on back under the organizer screen name
                // "EventComplete", the same string that selects this route.
                MatchCompleteFragment matchCompleteFragment = new MatchCompleteFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, matchCompleteFragment).commit();
                break;
            default:
                // Default route: in "inpub" or "join" mode, the user's profile id and the event id
                // are posted through joinEvent. Any other event mode only reads the event through
                // loadEvent.
                if(getDataManager().getEventMode().equals("inpub")||getDataManager().getEventMode().equals("join")){
                    JSONObject req_data=new JSONObject();
                    try {
                        // profile_id repeats the "_id" already read into organizerId. If user_data
                        // has no "_id", the JSONException skips joinEvent and no fragment is
                        // placed.
                        req_data.put("profile_id",user_data.get("_id").toString());
                        req_data.put("event_id",getDataManager().getEventId());
                        joinEvent(req_data);

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else {
                    loadEvent(getDataManager().getEventId());
                }

        }

    }

    /**
     * Fetches one event with a GET on "event/" plus the id, caches the response and places the
     * first screen. Without a connection it shows an error and leaves through openProfile, which
     * finishes this activity.
     */
    public void loadEvent(String event_id) {
        if (isConnected()) {
            // The progress dialog stays up until the callback runs; both onSuccess and onError
            // hide it.
            showProgressDialog();
            getConnectionTracker().get("event/", event_id, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        // Open places are plangame.participants (read as text and parsed as an
                        // int) minus the length of the players array. The result feeds
                        // remainingSlots.
                        int left_part=Integer.parseInt(response.getJSONObject("data").getJSONObject("plangame").get("participants").toString()) - response.getJSONObject("data").getJSONArray("players").length();

                        if(left_part<=0){
                            remainingSlots="0";
                        }else{
                            remainingSlots = String.valueOf(left_part);
                        }

                        // Its serialised form "[]" fills two updateMatch slots that this response
                        // does not supply.
                        JSONArray empty_array=new JSONArray();

                        // Argument order: basicdata, plangame, players, teams, the literal "{}",
                        // matches, two empty arrays, then comments, each as a JSON string. A
                        // missing key throws JSONException, which skips everything after it,
                        // including fragment placement.
                        getDataManager().
                                updateMatch(response.getJSONObject("data").get("basicdata").toString(),
                                        response.getJSONObject("data").get("plangame").toString(),
                                        response.getJSONObject("data").get("players").toString(),
                                        response.getJSONObject("data").get("teams").toString(),
                                        "{}", response.getJSONObject("data").get("matches").toString(),
                                        empty_array.toString(),empty_array.toString(),
                                        response.getJSONObject("data").get("comments").toString());

                        // Besides the string copies above, basicdata and plangame are also stored
                        // as objects and teams as an array. getJSONObject and getJSONArray also
                        // throw if those values have another JSON type.
                        getDataManager().saveEvent(response.getJSONObject("data").getJSONObject("basicdata"));

                        getDataManager().savePlanGame(response.getJSONObject("data").getJSONObject("plangame"));
                        getDataManager().setTeamData(response.getJSONObject("data").getJSONArray("teams"));

                        // On the default route this is the first point where the root is shown:
                        // after caching and before a fragment is committed.
                        rootLayout.setVisibility(View.VISIBLE);

                        // When opened from notifications, the mode comes from the event itself: if
                        // its organizer_id equals organizerId the mode becomes "org", otherwise
                        // "join". This overrides any "where" extra and decides the fragment chosen
                        // just below.
                        if (getDataManager().getFromWhere().equals("notifications")) {
                            String curr_organizer_id = response.getJSONObject("data").getJSONObject("basicdata").getString("organizer_id");
                            if (curr_organizer_id.equals(organizerId)) {
                                getDataManager().setEventMode("org");
                            } else {
                                getDataManager().setEventMode("join");
                            }
                        }

                        // Joinee modes get JoineeTabsFragment. Otherwise, a launch carrying the
                        // "from_create" extra opens InviteFragment, and any other launch opens
                        // ManageTabsFragment. commitAllowingStateLoss is used because the callback
                        // can arrive after the activity has saved its state, when a plain commit()
                        // throws IllegalStateException.
                        if(getDataManager().getEventMode().equals("inpub")||getDataManager().getEventMode().equals("join")){
                            JoineeTabsFragment joineeTabsFragment = new JoineeTabsFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, joineeTabsFragment).commitAllowingStateLoss();

                        }else {
                            if(getIntent().getExtras().containsKey("from_create")){
                                InviteFragment inviteFragment = new InviteFragment();
                                getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, inviteFragment).commitAllowingStateLoss();
                            }else {
                                ManageTabsFragment manageTabsFragment = new ManageTabsFragment();
                                getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, manageTabsFragment).commitAllowingStateLoss();
                            }

                        }


                    } catch (JSONException e) {
                        // A parse failure is shown as an updated-event alert whose only button
                        // leads to openProfile. Anything cached before the failing key stays
                        // cached.
                        showUpdatedDialog();
                        e.printStackTrace();
                    }

                    // Placed after the try, so the progress dialog is hidden on both the success
                    // path and the parse-failure path.
                    hideProgressDialog();

                }

                @Override
                public void onError(String error) {
                    // On a failed request, if the container holds ManageTabsFragment, its goBack
                    // runs. An empty container gives null, and a fragment of another class throws
                    // a ClassCastException that is printed. In both cases the current screen
                    // stays.
                    showNetworkError();
                    hideProgressDialog();
                    try{
                        ManageTabsFragment manageTabsFragment=(ManageTabsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(manageTabsFragment!=null){
                            manageTabsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // openProfile calls finish(), so without a connection this activity closes right after
            // the error is shown.
            showNoInternetError();
            openProfile();

        }
    }

    /**
     * Posts data (profile_id and event_id, built in onCreate) to "event_joinee" and handles the
     * reply like loadEvent, with three differences. Matches go to updateMatch as "[]" and are
     * saved separately through saveMatches. The response's "summary" object is stored as the event
     * summary. A missing "summary" therefore counts as a parse failure and opens the updated-event
     * alert.
     */
    public void joinEvent(JSONObject data){
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("event_joinee", data, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        // Same open-places arithmetic as loadEvent: 10 participants and 7 players
                        // give "3", while 10 and 10 give 0, stored as "0".
                        int left_part=Integer.parseInt(response.getJSONObject("data").getJSONObject("plangame").get("participants").toString()) - response.getJSONObject("data").getJSONArray("players").length();

                        if(left_part<=0){
                            remainingSlots="0";
                        }else{
                            remainingSlots = String.valueOf(left_part);
                        }

                        JSONArray empty_array=new JSONArray();

                        // Differs from the loadEvent call only in the sixth argument, which is
                        // "[]" here; the real matches are written by saveMatches just after.
                        getDataManager().
                                updateMatch(response.getJSONObject("data").get("basicdata").toString(),
                                        response.getJSONObject("data").get("plangame").toString(),
                                        response.getJSONObject("data").get("players").toString(),
                                        response.getJSONObject("data").get("teams").toString(),
                                        "{}", empty_array.toString(),
                                        empty_array.toString(),empty_array.toString(),
                                        response.getJSONObject("data").get("comments").toString());

                        // Matches are kept as a JSON string, while basicdata and plangame are
                        // stored as objects and teams as an array, as in loadEvent.
                        getDataManager().saveMatches(response.getJSONObject("data").get("matches").toString());
                        getDataManager().saveEvent(response.getJSONObject("data").getJSONObject("basicdata"));

                        getDataManager().savePlanGame(response.getJSONObject("data").getJSONObject("plangame"));
                        getDataManager().setTeamData(response.getJSONObject("data").getJSONArray("teams"));
                        // Only this join path stores a summary; loadEvent does not read one from
                        // its response.
                        getDataManager().setEventSummary(response.getJSONObject("data").getJSONObject("summary"));

                        rootLayout.setVisibility(View.VISIBLE);

                        // Same organizer check as loadEvent. Opening from notifications can
                        // therefore turn a join request into the organizer view when the user's id
                        // matches the event's organizer_id.
                        if (getDataManager().getFromWhere().equals("notifications")) {
                            String curr_organizer_id = response.getJSONObject("data").getJSONObject("basicdata").getString("organizer_id");
                            if (curr_organizer_id.equals(organizerId)) {
                                getDataManager().setEventMode("org");
                            } else {
                                getDataManager().setEventMode("join");
                            }
                        }

                        // Fragment choice mirrors loadEvent, including commitAllowingStateLoss for
                        // a callback that may arrive after state saving.
                        if(getDataManager().getEventMode().equals("inpub")||getDataManager().getEventMode().equals("join")){
                            JoineeTabsFragment joineeTabsFragment = new JoineeTabsFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, joineeTabsFragment).commitAllowingStateLoss();

                        }else {
                            if(getIntent().getExtras().containsKey("from_create")){
                                InviteFragment inviteFragment = new InviteFragment();
                                getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, inviteFragment).commitAllowingStateLoss();
                            }else {
                                ManageTabsFragment manageTabsFragment = new ManageTabsFragment();
                                getSupportFragmentManager().beginTransaction().replace(R.id.manage_container, manageTabsFragment).commitAllowingStateLoss();
                            }

                        }


                    } catch (JSONException e) {
                        // Any missing key, including "summary", ends here in the updated-event
                        // alert.
                        showUpdatedDialog();
                        e.printStackTrace();
                    }

                    hideProgressDialog();

                }

                @Override
                public void onError(String error) {
                    // Error handling matches loadEvent: only a ManageTabsFragment in the container
                    // is sent back, and any other content stays.
                    showNetworkError();
                    hideProgressDialog();
                    try{
                        ManageTabsFragment manageTabsFragment=(ManageTabsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(manageTabsFragment!=null){
                            manageTabsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Leaves to the profile screen, as loadEvent does.
            showNoInternetError();
            openProfile();
        }

    }

    /**
     * Replaces this activity with ProfileActivity and passes a "fragment" extra naming where to
     * land. A notifications origin takes precedence over the event mode. Otherwise "invited",
     * "join" and "public" pass through as the same string, "org" becomes "evelist", and any other
     * mode, such as "inpub", adds no extra. finish() removes this activity, so back from the
     * profile does not return here.
     */
    private void openProfile(){
        Intent intent=new Intent(this,ProfileActivity.class);
        if(getDataManager().getFromWhere().equals("notifications")){
            intent.putExtra("fragment","notifications");
        }else{
            switch (getDataManager().getEventMode()){
                case "invited":
                    intent.putExtra("fragment","invited");
                    break;
                case "join":
                    intent.putExtra("fragment","join");
                    break;
                case "public":
                    intent.putExtra("fragment","public");
                    break;
                case "org":
                    intent.putExtra("fragment","evelist");
                    break;
            }

        }

        startActivity(intent);
        finish();

    }

    /**
     * Modal alert saying the event changed. Its Ok button cancels the dialog and calls
     * openProfile, which ends this activity.
     */
    private void showUpdatedDialog() {
        final Dialog dialog = new Dialog(this);
        final LayoutInflater inflater=getLayoutInflater();
        // Inflated with a null parent, so the root's own layout size attributes are not applied;
        // the window size is set below instead.
        View dialogView=inflater.inflate(R.layout.cusom_dialog,null);


        TextView textViewTitle = (TextView)dialogView.findViewById(R.id.title);
        TextView dialogMsg = (TextView)dialogView.findViewById(R.id.dialog_msg);
        TextView textViewCancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView textViewYes = (TextView) dialogView.findViewById(R.id.yes);

        // Title, message and button text are fixed strings set in code, not read from resources.
        textViewTitle.setText("Alert");
        dialogMsg.setText("This Match/Event has been updated");
        // Hiding the cancel view leaves Ok as the single action.
        textViewCancel.setVisibility(View.GONE);
        textViewYes.setText("Ok");

        textViewYes.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                dialog.cancel();
                openProfile();



            }
        });

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(dialogView);

        // Copies the window's current attributes so that only width, height and gravity change:
        // full width, height fitted to the content, centred.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity= Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        // Not cancelable, so the back key and outside taps do not dismiss it, and Ok remains the
        // only way out.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Fetches an invite by id with a GET on "invite/", stores its "data" object, then refreshes
     * whichever known fragment is showing. Unlike loadEvent, a missing connection only shows an
     * error and keeps the activity open.
     */
    public void loadInvite(String invite_id) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("invite/", invite_id, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        // A JSONException here is printed and execution continues, so the refresh
                        // below still runs on invite data stored earlier.
                        getDataManager().saveInviteData(data.getJSONObject("data"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    hideProgressDialog();
                    // Refresh is attempted by class. When the container holds another class, the
                    // cast throws and is logged. For example, in "join" mode with
                    // JoineeTabsFragment showing, this first cast is logged and the block below
                    // does the refresh.
                    try{
                        InviteTabsFragment inviteTabsFragment=(InviteTabsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(inviteTabsFragment!=null) {
                            inviteTabsFragment.refreshTabFragments();
                        }
                    }catch (ClassCastException c){
                        Logger.logInfo("fragment not found","yes");
                    }

                    // Only the "join" and "inpub" modes also try
                    // JoineeTabsFragment.refreshContainer; in other modes that fragment is not
                    // refreshed even if it is showing.
                    if(getDataManager().getEventMode().equals("join")||getDataManager().getEventMode().equals("inpub")){
                        try{
                            JoineeTabsFragment joineeTabsFragment=(JoineeTabsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                            if(joineeTabsFragment!=null) {
                                joineeTabsFragment.refreshContainer();
                            }
                        }catch (ClassCastException c){
                            Logger.logInfo("fragment not found","yes");
                        }

                    }

                }

                @Override
                public void onError(String error) {
                    // A failed request leaves the stored invite data and the current screen
                    // unchanged.
                    showNetworkError();
                    hideProgressDialog();

                }
            });
        } else {
            // No openProfile here: without a connection the user stays on the current screen.
            showNoInternetError();

        }
    }

    /**
     * Overrides back without calling super, so the system never finishes the activity from this
     * key. A stored name with no matching case, or a container holding a class other than the one
     * the name implies, makes back do nothing.
     */
    @Override
    public void onBackPressed() {

        // Organizer screens and joinee screens are tracked separately; the visible fragment handles back
        if(!getDataManager().getManageScreen().equals("")){

            // An empty manage-screen name sends control to the joinee switch. Any non-empty value
            // stays in this switch, even one that matches no case. Every case looks up the
            // fragment in manage_container, casts it to the class its name implies and calls that
            // fragment's own back method; null skips the call, and a ClassCastException is
            // printed.
            switch (getDataManager().getManageScreen()){

                case "managetabs":
                    try{
                        ManageTabsFragment manageTabsFragment=(ManageTabsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(manageTabsFragment!=null){
                            manageTabsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }

                    break;
                case "MatchManualSchedule":
                    try{
                        MatchManualScheduleFragment matchTabsFragment=(MatchManualScheduleFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(matchTabsFragment!=null){
                            matchTabsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Jplayers also appears in the joinee switch with the same target, so
                // PlayerListFragment gets navigateBack whichever screen name holds it.
                case "Jplayers":
                    try{
                        PlayerListFragment playerListFragment=(PlayerListFragment) getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(playerListFragment!=null){
                            playerListFragment.navigateBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }

                    break;
                // Back from the one-stage match list calls the list's openManageFragment rather
                // than a goBack method; the joinee switch has the same case.
                case "Manage_OneStageMatchlist":
                    try{
                        StageOneMatchListFragment stageOneMatchListFragment=(StageOneMatchListFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(stageOneMatchListFragment!=null){
                            stageOneMatchListFragment.openManageFragment();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Manage_StageTwo expects MatchListTabsFragment, the class onCreate places for
                // plan types other than "one_stage" and "bestofcase_stage".
                case "Manage_StageTwo":
                    try{
                        MatchListTabsFragment matchListTabsFragment=(MatchListTabsFragment) getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(matchListTabsFragment!=null){
                            matchListTabsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Manage_BestofManageMatches pairs with the BestOfCaseMatchesFragment that
                // onCreate places for "bestofcase_stage" plans.
                case "Manage_BestofManageMatches":
                    try{
                        BestOfCaseMatchesFragment bestOfCaseMatchesFragment=(BestOfCaseMatchesFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(bestOfCaseMatchesFragment!=null){
                            bestOfCaseMatchesFragment.navigateBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // The lowercase "manageawards" is this switch's name for ManageAwardsFragment; the
                // joinee switch reaches the same class through "JManageAwards".
                case "manageawards":
                    try{
                        ManageAwardsFragment manageAwardsFragment=(ManageAwardsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(manageAwardsFragment!=null){
                            manageAwardsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // From here through JAdditionalOrganizer, each name also appears in the joinee
                // switch with the same fragment class and method, so these screens behave alike
                // whichever switch runs.
                case "OneStageAwardlist":
                    try{
                        OneStageAwardsFragment oneStageAwardsFragment=(OneStageAwardsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(oneStageAwardsFragment!=null){
                            oneStageAwardsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }

                    break;
                case "MainStageAwardlist":
                    try{
                        AwardsListFragment awardsListFragment=(AwardsListFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(awardsListFragment!=null){
                            awardsListFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "EventAwards":
                    try{
                        EventAwardsFragment eventAwardsFragment=(EventAwardsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(eventAwardsFragment!=null){
                            eventAwardsFragment.openManageScreen();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "MatchAwards":
                    try{
                        AddAwardsFragment addAwardsFragment=(AddAwardsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(addAwardsFragment!=null){
                            addAwardsFragment.navigateBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "JAdditionalOrganizer":
                    try{
                        AdditionalOrganizerFragment additionalOrganizerFragment=(AdditionalOrganizerFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(additionalOrganizerFragment!=null){
                            additionalOrganizerFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "Matches":
                    try{
                        MatchesFragment matchesFragment=(MatchesFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(matchesFragment!=null){
                            matchesFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // OrgMatcheList matches the OrgMatchListFragment opened by the ScorerList and
                // UmpireList routes; it is also handled in the joinee switch.
                case "OrgMatcheList":
                    try{
                        OrgMatchListFragment orgMatchListFragment=(OrgMatchListFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(orgMatchListFragment!=null){
                            orgMatchListFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // InviteFragment is the screen placed after a fetch when the launch carried
                // "from_create"; its own goBack decides where back leads.
                case "InviteFragment":
                    try{
                        InviteFragment inviteFragment=(InviteFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(inviteFragment!=null){
                            inviteFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Back from the invite tabs calls openFinalList instead of a goBack method.
                case "invitetabs":
                    try{
                        InviteTabsFragment inviteTabsFragment=(InviteTabsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(inviteTabsFragment!=null){
                            inviteTabsFragment.openFinalList();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "EventMore":
                    try{
                        EventMoreFragment eventMoreFragment=(EventMoreFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(eventMoreFragment!=null){
                            eventMoreFragment.showManageHome();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "EventComments":
                    try{
                        CommentsFragment commentsFragment=(CommentsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(commentsFragment!=null){
                            commentsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Pairs with the "EventComplete" launch route, which places MatchCompleteFragment.
                case "EventComplete":
                    try{
                        MatchCompleteFragment matchCompleteFragment=(MatchCompleteFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(matchCompleteFragment!=null){
                            matchCompleteFragment.showManageEvent();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // LocationList is listed in both switches with the same target and call.
                case "LocationList":
                    try{
                        LocationListFragment locationListFragment=(LocationListFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(locationListFragment!=null){
                            locationListFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "fee":
                    try{
                        FeeFragment feeFragment=(FeeFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(feeFragment!=null){
                            feeFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "Participantslanding":
                    try{
                        InviteOptionsFragment inviteOptionsFragment=(InviteOptionsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(inviteOptionsFragment!=null){
                            inviteOptionsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "FinaListPlayers":
                    try{
                        JoineeFragment joineeFragment=(JoineeFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(joineeFragment!=null){
                            joineeFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // The organizers list is driven through onBackClick rather than goBack, so a
                // rename of that method must be matched here.
                case "FinaListOrganizers":
                    try{
                        OrganizersFragment organizersFragment=(OrganizersFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(organizersFragment!=null){
                            organizersFragment.onBackClick();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "AddEventSponsors":
                    try{
                        AddSponsorsFragment addSponsorsFragment=(AddSponsorsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(addSponsorsFragment!=null){
                            addSponsorsFragment.showEventMenu();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "SocialMediaEvent":
                    try{
                        SocialMediaFragment socialMediaFragment=(SocialMediaFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(socialMediaFragment!=null){
                            socialMediaFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "DummyPlayers":
                    try{
                        DummyPlayersFragment dummyPlayersFragment=(DummyPlayersFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(dummyPlayersFragment!=null){
                            dummyPlayersFragment.navigateBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // MGamekit expects KitTabsFragment, while the joinee name JGamekit expects
                // GameKitFragment, so the two switches handle different gamekit classes.
                case "MGamekit":
                    try{
                        KitTabsFragment kitTabsFragment=(KitTabsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(kitTabsFragment!=null){
                            kitTabsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // The assignment names (assignptot, assignteamcard, viewteam) and the group names
                // (assignteamstogroups, AssignGroupcard, viewgroups) exist only in this switch, so
                // a joinee-screen value with one of these names does nothing.
                case "assignptot":
                    try{
                        AssignPlayersFragment assignPlayersFragment=(AssignPlayersFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(assignPlayersFragment!=null){
                            assignPlayersFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "assignteamcard":
                    try{
                        AssignTeamCardFragment assignTeamCardFragment=(AssignTeamCardFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(assignTeamCardFragment!=null){
                            assignTeamCardFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "viewteam":
                    try{

                        TeamDetailFragment teamDetailFragment=(TeamDetailFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(teamDetailFragment!=null){
                            teamDetailFragment.navigateToMain();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "assignteamstogroups":
                    try{
                        AssignTeamsFragment assignTeamsFragment=(AssignTeamsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(assignTeamsFragment!=null){
                            assignTeamsFragment.openManageFragment();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "AssignGroupcard":
                    try{
                        AssignGroupCardFragment assignGroupCardFragment=(AssignGroupCardFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(assignGroupCardFragment!=null){
                            assignGroupCardFragment.showOrganizerMenu();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "viewgroups":
                    try{
                        GroupMatesFragment groupMatesFragment=(GroupMatesFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(groupMatesFragment!=null){
                            groupMatesFragment.showManageScreen();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // The seeding names (singleranking, seedteams) exist only in this switch;
                // singleranking returns through showManageFragment.
                case "singleranking":
                    try{
                        StageSeedingFragment stageSeedingFragment=(StageSeedingFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(stageSeedingFragment!=null){
                            stageSeedingFragment.showManageFragment();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "seedteams":
                    try{
                        SeedTeamsFragment seedTeamsFragment=(SeedTeamsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(seedTeamsFragment!=null){
                            seedTeamsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // addorganizer, ScoreOrgnizer and umpireoragnizer are matched exactly as spelled,
                // so a fragment storing any other spelling would leave back without effect.
                case "addorganizer":
                    try{
                        AddOrganizerFragment addOrganizerFragment=(AddOrganizerFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(addOrganizerFragment!=null){
                            addOrganizerFragment.showOrganizerMenu();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "ScoreOrgnizer":
                    try{
                        AssignScorerFragment assignScorerFragment=(AssignScorerFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(assignScorerFragment!=null){
                            assignScorerFragment.openMatchesPage();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "umpireoragnizer":
                    try{
                        RefereeAssignFragment refereeAssignFragment=(RefereeAssignFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(refereeAssignFragment!=null){
                            refereeAssignFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // The bracket names (planmap, Brackets, singleelimination, roundrobin) are
                // repeated verbatim in the joinee switch with the same calls.
                case "planmap":
                    try{
                        PlanMapFragment planMapFragment=(PlanMapFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(planMapFragment!=null){
                            planMapFragment.openManageScreen();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "Brackets":
                    try{
                        BracketsFragment bracketsFragment=(BracketsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(bracketsFragment!=null){
                            bracketsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "singleelimination":
                    try{
                        SingleEliminationFragment singleEliminationFragment=(SingleEliminationFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(singleEliminationFragment!=null){
                            singleEliminationFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "roundrobin":
                    try{
                        RoundRobinFragment roundRobinFragment=(RoundRobinFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(roundRobinFragment!=null){
                            roundRobinFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Leaderboard back picks the expected class from the plan: "one_stage" and
                // "bestofcase_stage" both expect OneStageLeaderBoardFragment, and other types
                // expect LeaderBoardTabsFragment. The inner try catches a wrong fragment class,
                // and the outer try catches a plan without "plan_type"; either failure leaves the
                // screen as it is.
                case "leaderbord":
                    try{
                        try{
                            if(plan.getString("plan_type").equals("one_stage")||plan.getString("plan_type").equals("bestofcase_stage")){
                                OneStageLeaderBoardFragment oneStageLeaderBoardFragment=(OneStageLeaderBoardFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                                if(oneStageLeaderBoardFragment!=null){
                                    oneStageLeaderBoardFragment.openManageScreen();
                                }
                            }else{
                                LeaderBoardTabsFragment leaderBoardTabsFragment=(LeaderBoardTabsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                                if(leaderBoardTabsFragment!=null){
                                    leaderBoardTabsFragment.openManageScreen();
                                }
                            }

                        }catch (ClassCastException e){
                            e.printStackTrace();
                        }


                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                // Also present in the joinee switch with the same call to openManageFragment.
                case "OneStageLBoradCumulative":
                    try{
                        CumulativeStageFragment cumulativeStageFragment=(CumulativeStageFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(cumulativeStageFragment!=null){
                            cumulativeStageFragment.openManageFragment();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Pairs with the "score" launch route, which places ManageScoresFragment.
                case "managescores":
                    try{
                        ManageScoresFragment manageScoresFragment=(ManageScoresFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(manageScoresFragment!=null){
                            manageScoresFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // PlaymateProfileFragment comes from the profile package but is shown in this
                // container; both switches send it to goBack.
                case "PlaymateProfile":
                    try{
                        PlaymateProfileFragment playmateProfileFragment=(PlaymateProfileFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(playmateProfileFragment!=null){
                            playmateProfileFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
            }

        }else {
            // Reached only when the manage-screen name is empty. This switch keys on
            // getJoineeScreen; many names repeat the organizer switch, so the same fragment can be
            // reached through either stored name.
            switch (getDataManager().getJoineeScreen()){
                case "OneStageLBoradCumulative":
                    try{
                        CumulativeStageFragment cumulativeStageFragment=(CumulativeStageFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(cumulativeStageFragment!=null){
                            cumulativeStageFragment.openManageFragment();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // JoineeTabs is the screen placed after a fetch in "join" or "inpub" mode; its
                // goBack decides where back leads.
                case "JoineeTabs":
                    try{
                        JoineeTabsFragment joineeTabsFragment=(JoineeTabsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(joineeTabsFragment !=null){
                            joineeTabsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "LocationList":
                    try{
                        LocationListFragment locationListFragment=(LocationListFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(locationListFragment!=null){
                            locationListFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Jteams exists only in this switch; TeamListFragment returns through
                // navigateBack.
                case "Jteams":
                    try{
                        TeamListFragment teamListFragment=(TeamListFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(teamListFragment!=null){
                            teamListFragment.navigateBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }

                    break;
                case "Jplayers":
                    try{
                        PlayerListFragment playerListFragment=(PlayerListFragment) getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(playerListFragment!=null){
                            playerListFragment.navigateBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }

                    break;
                // Jgroups and JEventComments exist only in this switch, and both return through
                // showManageFragment.
                case "Jgroups":
                    try{
                        GroupsFragment groupsFragment=(GroupsFragment) getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(groupsFragment!=null){
                            groupsFragment.showManageFragment();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }

                    break;
                case "JEventComments":
                    try{
                        EventCommentsFragment eventCommentsFragment=(EventCommentsFragment) getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(eventCommentsFragment!=null){
                            eventCommentsFragment.showManageFragment();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case"JGamekit":
                    try{
                        GameKitFragment gameKitFragment=(GameKitFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(gameKitFragment!=null){
                            gameKitFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "Manage_OneStageMatchlist":
                    try{
                        StageOneMatchListFragment stageOneMatchListFragment=(StageOneMatchListFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(stageOneMatchListFragment!=null){
                            stageOneMatchListFragment.openManageFragment();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "Manage_StageTwo":
                    try{
                        MatchListTabsFragment matchListTabsFragment=(MatchListTabsFragment) getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(matchListTabsFragment!=null){
                            matchListTabsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Pairs with the "JScorematches" launch route, which places
                // AdditionalMatchesFragment.
                case "JScorematches":
                    try{
                        AdditionalMatchesFragment additionalMatchesFragment=(AdditionalMatchesFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(additionalMatchesFragment!=null){
                            additionalMatchesFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Same plan-based choice as the organizer "leaderbord" case, but it reads
                // plan_type with get(...).toString() instead of getString; both throw
                // JSONException when the key is missing.
                case "jleaderbord":
                    try{
                        try{
                            if(plan.get("plan_type").toString().equals("one_stage")||plan.get("plan_type").toString().equals("bestofcase_stage")){
                                OneStageLeaderBoardFragment oneStageLeaderBoardFragment=(OneStageLeaderBoardFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                                if(oneStageLeaderBoardFragment!=null){
                                    oneStageLeaderBoardFragment.openManageScreen();
                                }
                            }else{
                                LeaderBoardTabsFragment leaderBoardTabsFragment=(LeaderBoardTabsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                                if(leaderBoardTabsFragment!=null){
                                    leaderBoardTabsFragment.openManageScreen();
                                }
                            }

                        }catch (ClassCastException e){
                            e.printStackTrace();
                        }


                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case "Manage_BestofManageMatches":
                    try{
                        BestOfCaseMatchesFragment bestOfCaseMatchesFragment=(BestOfCaseMatchesFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(bestOfCaseMatchesFragment!=null){
                            bestOfCaseMatchesFragment.navigateBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Joinee-side name for the awards manager that the ManageAwards launch route
                // places.
                case "JManageAwards":
                    try{
                        ManageAwardsFragment manageAwardsFragment=(ManageAwardsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(manageAwardsFragment!=null){
                            manageAwardsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "OneStageAwardlist":
                    try{
                        OneStageAwardsFragment oneStageAwardsFragment=(OneStageAwardsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(oneStageAwardsFragment!=null){
                            oneStageAwardsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }

                    break;
                case "MainStageAwardlist":
                    try{
                        AwardsListFragment awardsListFragment=(AwardsListFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(awardsListFragment!=null){
                            awardsListFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "EventAwards":
                    try{
                        EventAwardsFragment eventAwardsFragment=(EventAwardsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(eventAwardsFragment!=null){
                            eventAwardsFragment.openManageScreen();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "MatchAwards":
                    try{
                        AddAwardsFragment addAwardsFragment=(AddAwardsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(addAwardsFragment!=null){
                            addAwardsFragment.navigateBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "JAdditionalOrganizer":
                    try{
                        AdditionalOrganizerFragment additionalOrganizerFragment=(AdditionalOrganizerFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(additionalOrganizerFragment!=null){
                            additionalOrganizerFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }

                    break;
                case "planmap":
                    try{
                        PlanMapFragment planMapFragment=(PlanMapFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(planMapFragment!=null){
                            planMapFragment.openManageScreen();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "Brackets":
                    try{
                        BracketsFragment bracketsFragment=(BracketsFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(bracketsFragment!=null){
                            bracketsFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "singleelimination":
                    try{
                        SingleEliminationFragment singleEliminationFragment=(SingleEliminationFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(singleEliminationFragment!=null){
                            singleEliminationFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "roundrobin":
                    try{
                        RoundRobinFragment roundRobinFragment=(RoundRobinFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(roundRobinFragment!=null){
                            roundRobinFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                case "PlaymateProfile":
                    try{
                        PlaymateProfileFragment playmateProfileFragment=(PlaymateProfileFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(playmateProfileFragment!=null){
                            playmateProfileFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;
                // Listed here as well, so OrgMatchListFragment responds to back whether the stored
                // name is a manage-screen or a joinee-screen name.
                case "OrgMatcheList":
                    try{
                        OrgMatchListFragment orgMatchListFragment=(OrgMatchListFragment)getSupportFragmentManager().findFragmentById(R.id.manage_container);
                        if(orgMatchListFragment!=null){
                            orgMatchListFragment.goBack();
                        }

                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                    break;

            }

        }
    }

    /**
     * Public hook that only calls finish(), letting code that holds this activity close it without
     * openProfile's navigation to the profile screen.
     */
    public void closeActivity(){
        finish();
    }
}
