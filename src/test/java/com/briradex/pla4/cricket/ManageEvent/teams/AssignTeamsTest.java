/*
 * Robolectric tests for an organiser's team and group screens, each built on a fresh TeamsFixture:
 * signIn().createEvent() stores an event, openEvent() starts EventManagement, and event() rereads
 * the stored event. Most tests drive the screens only through taps. They then wait on the stored
 * event, so the assertions check what was saved rather than what the screen holds. openTeams goes
 * from the assign-players card to the teams grid. openAssign sets stage one in CricketRepository
 * before showing the group card, and both group tests start there.
 */
package com.briradex.pla4.cricket.ManageEvent.teams;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.assignment.AssignPlayersFragment;
import com.briradex.pla4.cricket.ManageEvent.assignment.AssignTeamCardFragment;
import com.briradex.pla4.cricket.ManageEvent.assignment.TeamDetailFragment;
import com.briradex.pla4.cricket.ManageEvent.assignteams.AssignGroupCardFragment;
import com.briradex.pla4.cricket.ManageEvent.assignteams.AssignTeamsFragment;
import com.briradex.pla4.cricket.ManageEvent.assignteams.GroupMatesFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Players into teams (shuffled, team details) and teams into the groups of a stage (shuffled). */
@RunWith(RobolectricTestRunner.class)
public class AssignTeamsTest {

    // ManageFragment's "Assign players" opens the team card; its button opens the teams grid.
    private static AssignPlayersFragment openTeams(EventManagement activity) {
        // TeamsFixture.show puts the card into the activity directly, skipping the path through
        // ManageFragment.
        AssignTeamCardFragment card = TeamsFixture.show(activity, new AssignTeamCardFragment());
        TestSupport.tap(card.getView().findViewById(R.id.assign));
        // The grid gets its adapter only once the teams have loaded. Waiting on it keeps the later
        // grid reads from hitting a null adapter.
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof AssignPlayersFragment
                && ((GridView) TeamsFixture.current(activity).getView().findViewById(R.id.teams)).getAdapter() != null);
        return (AssignPlayersFragment) TeamsFixture.current(activity);
    }

    // Each of the 4 teams gets players_per_team + substitutes_per_team = 2 players, none twice.
    @Test
    public void shufflesPlayersIntoFullTeams() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        AssignPlayersFragment teams = openTeams(f.openEvent());
        TestSupport.tap(teams.getView().findViewById(R.id.auto_assign));
        // The fourth team, index 3, is waited on as the sign that the shuffle has been saved.
        // Every team is then checked.
        TestSupport.waitUntil(() -> f.event().getJSONArray("teams").getJSONObject(3).getJSONArray("player_list").length() == 2);
        // Set.add returns false for an id already seen, so any player placed on two teams fails
        // the assertion.
        Set<String> seen = new HashSet<>();
        JSONArray stored = f.event().getJSONArray("teams");
        for (int i = 0; i < 4; i++) {
            JSONArray list = stored.getJSONObject(i).getJSONArray("player_list");
            assertEquals(2, list.length());
            for (int j = 0; j < 2; j++) {
                assertTrue(seen.add(list.getJSONObject(j).getString("_id")));
                // Each stored player must carry its own team's team_num as well as sit in that
                // team's list.
                assertEquals(stored.getJSONObject(i).getString("team_num"), list.getJSONObject(j).getString("team_num"));
            }
        }
        GridView grid = teams.getView().findViewById(R.id.teams);
        // Passing a null convertView makes the adapter build a fresh cell for team 0. Its texts
        // must include the player count, 2.
        assertTrue(TestSupport.texts(grid.getAdapter().getView(0, null, grid)).contains("2"));
    }

    // Fewer players than total_players: nothing is sent and the organiser is told.
    @Test
    public void refusesToShuffleTooFewPlayers() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONArray players = f.event().getJSONArray("players");
        // Dropping the eighth player leaves the list short of the total the plan needs.
        players.remove(7);
        // The shortened list is saved before the event opens, so the screen loads it.
        TestSupport.post("update_players", new JSONObject().put("event_id", f.eventId).put("players", players));
        AssignPlayersFragment teams = openTeams(f.openEvent());
        TestSupport.tap(teams.getView().findViewById(R.id.auto_assign));
        TestSupport.waitUntil(() -> "There are no enough players".equals(TestSupport.toast()));
        // The first team's stored list staying empty shows that the refused shuffle sent nothing.
        assertEquals(0, f.event().getJSONArray("teams").getJSONObject(0).getJSONArray("player_list").length());
    }

    // Team details: renaming a team (matches_teams) renames it in the event's fixtures too.
    @Test
    public void renamesATeam() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        EventManagement activity = f.openEvent();
        AssignPlayersFragment teams = openTeams(activity);
        GridView grid = teams.getView().findViewById(R.id.teams);
        // Grid children exist only after layout, so the first cell is tapped only once one is
        // there.
        TestSupport.waitUntil(() -> grid.getChildCount() > 0);
        TestSupport.tap(grid.getChildAt(0));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof TeamDetailFragment);
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.edit_name));
        // The rename dialog is the newest dialog once edit_name has been tapped.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.groupname)).setText("Lions");
        TestSupport.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> "Lions".equals(f.event().getJSONArray("teams").getJSONObject(0).getString("team_name")));
        // Team 0 is team1 of the first fixture, so the rename must reach the match's team1name as
        // well as the team.
        assertEquals("Lions", f.event().getJSONArray("matches").getJSONObject(0).getString("team1name"));
    }

    // An event not planned yet (CreateEventActivity's plan: no participants, substitutes ""): the card asks for a plan.
    @Test
    public void asksToPlanAnUnplannedEventFirst() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        JSONObject event = f.event();
        // The plan is saved with zero counts and an empty substitutes value before the event is
        // opened.
        f.replan(event.getJSONObject("basicdata"), event.getJSONObject("plangame").put("participants", "0")
                .put("players_per_team", "0").put("substitutes_per_team", "").put("total_players", "0"));
        EventManagement activity = f.openEvent();
        AssignTeamCardFragment card = TeamsFixture.show(activity, new AssignTeamCardFragment());
        TestSupport.tap(card.getView().findViewById(R.id.assign));
        // The toast is read straight after the tap, without waiting, and no teams screen is
        // expected.
        assertEquals("Please plan the event first", TestSupport.toast());
    }

    // Team details: a player taken off a shuffled team through the row menu, then OK: the saved player is on no team.
    @Test
    public void removesAPlayerFromATeam() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        EventManagement activity = f.openEvent();
        AssignPlayersFragment teams = openTeams(activity);
        TestSupport.tap(teams.getView().findViewById(R.id.auto_assign));
        // The shuffle must be saved before the details open, so the removed player was really on a
        // team.
        TestSupport.waitUntil(() -> f.event().getJSONArray("teams").getJSONObject(3).getJSONArray("player_list").length() == 2);
        GridView grid = teams.getView().findViewById(R.id.teams);
        TestSupport.waitUntil(() -> TestSupport.texts(grid.getChildAt(0)).contains("2"));
        TestSupport.tap(grid.getChildAt(0));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof TeamDetailFragment);
        RecyclerView rows = TeamsFixture.current(activity).getView().findViewById(R.id.team_details);
        TestSupport.waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // The row's first text is turned into a player id: "Player 3" becomes "p3". Later, that id
        // finds the removed player among the event's players.
        String removed = "p" + TestSupport.texts(rows.findViewHolderForAdapterPosition(0).itemView).get(0).replace("Player ", "");
        TestSupport.tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.roles));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Remove from team
        // The details list drops from the shuffled 2 players to 1 before OK saves the change.
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        TestSupport.tap(activity.findViewById(R.id.ok));
        TestSupport.waitUntil(() -> f.event().getJSONArray("teams").getJSONObject(0).getJSONArray("player_list").length() == 1);
        JSONArray players = f.event().getJSONArray("players");
        // Only the removed player is checked, and its stored team_name must be empty.
        for (int i = 0; i < players.length(); i++) {
            if (removed.equals(players.getJSONObject(i).getString("_id"))) {
                assertEquals("", players.getJSONObject(i).getString("team_name"));
            }
        }
    }

    /** The organiser's stage-one group assignment, opened from its card. */
    private static EventManagement openAssign(TeamsFixture f) {
        EventManagement activity = f.openEvent();
        // The stage is set before the card is shown so that the card assigns stage one's groups.
        new CricketRepository().setStage("stage_one");
        TeamsFixture.show(activity, new AssignGroupCardFragment());
        // The assign button is looked up only after the card's view is in the activity.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.assign) != null);
        TestSupport.tap(activity.findViewById(R.id.assign));
        return activity;
    }

    // Shuffling teams into 2 groups of 2 puts exactly 2 teams in each group (seedteams, type group).
    @Test
    public void shufflesTeamsIntoGroups() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        EventManagement activity = openAssign(f);
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof AssignTeamsFragment);
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.auto_assign));
        // A group_num of "0" means no group, so a change on team 0 marks the saved shuffle.
        TestSupport.waitUntil(() -> !"0".equals(f.event().getJSONArray("teams").getJSONObject(0).getString("group_num")));
        // Indexes 0 to 2 count teams with no group, in group 1 and in group 2. All 4 teams must
        // land 2 per group and none at 0.
        int[] count = new int[3];
        for (int i = 0; i < 4; i++) {
            count[Integer.parseInt(f.event().getJSONArray("teams").getJSONObject(i).getString("group_num"))]++;
        }
        assertEquals(0, count[0]);
        assertEquals(2, count[1]);
        assertEquals(2, count[2]);
    }

    // Teams sent with the event, as BestOfCaseFragment builds them (no city, no later stages' groups): by hand, a
    // team is ticked into group 1.
    @Test
    public void ticksASentTeamIntoAGroup() throws Exception {
        JSONArray sent = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            // team_seed_one is 5 - i, so Teams 1 to 4 get seeds 4, 3, 2 and 1.
            sent.put(new JSONObject().put("event_id", "").put("team_name", "Team " + i).put("team_limit", "2").put("player_id", "")
                    .put("player_pic", "").put("player_gender", "male").put("team_seed_one", 5 - i).put("team_seed_two", 0)
                    .put("team_seed_three", 0).put("team_seed_four", 0).put("bye_points", 0).put("team_num", i)
                    .put("group_num", "0").put("player_list", new JSONArray()));
        }
        TeamsFixture f = new TeamsFixture().signIn().createEvent(sent);
        EventManagement activity = openAssign(f);
        // The grid of the stage's groups must show both groups before the first is opened.
        TestSupport.waitUntil(() -> ((GridView) activity.findViewById(R.id.groups)).getChildCount() == 2);
        TestSupport.tap(((GridView) activity.findViewById(R.id.groups)).getChildAt(0));
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof GroupMatesFragment);
        TestSupport.tap(activity.findViewById(R.id.add_teams));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.select_players);
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        TestSupport.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select));
        // The select view's tag turns to "checked" when a team is ticked, and that tag is what the
        // assertion reads.
        assertEquals("checked", list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select).getTag());
    }

    // By hand (GroupMatesFragment's sheet): Teams 1 and 3 into group 1, Teams 2 and 4 into group 2 (the empty group's
    // message goes once it lists them); saving pairs each group's fixture from its teams.
    @Test
    public void groupsTeamsByHand() throws Exception {
        TeamsFixture f = new TeamsFixture().signIn().createEvent();
        EventManagement activity = openAssign(f);
        // Passes 0 and 1 fill groups 1 and 2. Each pass opens a group, ticks two teams, closes the
        // sheet and goes back to the groups grid.
        for (int group = 0; group < 2; group++) {
            TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof AssignTeamsFragment
                    && ((GridView) activity.findViewById(R.id.groups)).getChildCount() == 2);
            TestSupport.tap(((GridView) activity.findViewById(R.id.groups)).getChildAt(group));
            TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof GroupMatesFragment);
            TestSupport.tap(activity.findViewById(R.id.add_teams));
            Dialog sheet = ShadowDialog.getLatestDialog();
            RecyclerView list = sheet.findViewById(R.id.select_players);
            // Rows group and group + 2 give rows 0 and 2 (Teams 1 and 3) for the first group, and
            // rows 1 and 3 (Teams 2 and 4) for the second.
            for (int team : new int[]{group, group + 2}) {
                list.scrollToPosition(team); // the sheet shows three rows; a user scrolls to the fourth
                TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(team) != null);
                TestSupport.tap(list.findViewHolderForAdapterPosition(team).itemView.findViewById(R.id.select));
            }
            assertEquals("0", ((TextView) activity.findViewById(R.id.needed)).getText().toString()); // the group is full
            TestSupport.tap(sheet.findViewById(R.id.ok));
            // The group's detail list must hold both ticked teams once the sheet is closed.
            TestSupport.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.group_details)).getAdapter().getItemCount() == 2);
            assertFalse(TestSupport.texts(activity.findViewById(R.id.manage_container)).contains("No teams in this group yet"));
            TestSupport.tap(activity.findViewById(R.id.ok));
        }
        TestSupport.waitUntil(() -> TeamsFixture.current(activity) instanceof AssignTeamsFragment);
        // Skip saves the groups. Team 3, index 2, in group 1 shows the save went through.
        TestSupport.tap(activity.findViewById(R.id.skip));
        TestSupport.waitUntil(() -> "1".equals(f.event().getJSONArray("teams").getJSONObject(2).getString("group_num")));
        JSONArray matches = f.event().getJSONArray("matches");
        // Each group's fixture pairs its two teams in row order.
        assertEquals("Team 1 v Team 3", matches.getJSONObject(0).getString("team1name") + " v " + matches.getJSONObject(0).getString("team2name"));
        assertEquals("Team 2 v Team 4", matches.getJSONObject(1).getString("team1name") + " v " + matches.getJSONObject(1).getString("team2name"));
    }
}
