/*
 * Fills the create community form from the created list and checks its validation, its location
 * step, the playmate and playgroup invite sheet, and the created community on the server.
 * pickGround writes a ground into the stored draft instead of using the map, then returns to the
 * form. After the create tap, the tests query get_communities and community_invite to check the
 * admin fields, the type and who was invited.
 */
package com.briradex.pla4.cricket.Community;

import android.widget.CheckBox;
import android.widget.EditText;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: create a community from the created list, with its checks and playmate and playgroup invites; the creator is admin. */
@RunWith(RobolectricTestRunner.class)
public class CreateCommunityTest {

    /** The location picker adds the ground to the draft; back returns to the form with the ground listed. */
    private static void pickGround(CommunityActivity activity, JSONObject ground) throws Exception {
        // The picker screen must be showing before the draft is changed; otherwise the back press
        // would leave a different screen.
        TestSupport.tap(activity.findViewById(R.id.add_location));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof com.briradex.pla4.cricket.Community.location.LocationPickerFragment);
        CricketRepository repository = new CricketRepository();
        // The draft community held in the local repository is read, given the ground and written
        // back. The form is expected to read it again when it returns.
        JSONObject draft = repository.getCommunity();
        draft.put("locations", new JSONArray().put(ground));
        repository.setCommunity(draft);
        // Back from the picker is the path under test: the form must come back with the ground
        // listed and the typed fields kept.
        activity.onBackPressed();
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CreateCommunityFragment
                && activity.findViewById(R.id.location_list_layout).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void createChecksTheFormInvitesThePickedPlaymateAndMakesTheCreatorAdmin() throws Exception {
        TestSupport.server();
        JSONObject me = CommunitySession.register("Club Maker", "Satara");
        JSONObject mate = CommunitySession.register("Play Mate", "Satara");
        // The other user becomes a playmate, so they show in the playmates tab of the invite
        // sheet.
        TestSupport.befriend(me, mate);
        JSONObject groupFriend = CommunitySession.register("Group Friend", "Satara");
        // The playgroup holds the playmate too, so ticking both tabs selects that playmate twice,
        // and the single invite expected for them checks the duplicate is dropped.
        TestSupport.post("create_playgroup", new JSONObject().put("user_id", me.getString("_id")).put("groupname", "Nets Gang")
                .put("playmates_id", new JSONArray().put(mate.getString("_id")).put(groupFriend.getString("_id"))));
        CommunitySession.signIn(me);
        // Location is allowed before the form opens.
        CommunitySession.allowLocation(17.68, 74.0);
        CommunityActivity activity = CommunitySession.openCreateForm();

        ((EditText) activity.findViewById(R.id.name)).setText("Satara Sixers");
        // With only a name, the first check to fail is the description. With a description, the
        // next is the location, which shows the order the checks run in.
        TestSupport.tap(activity.findViewById(R.id.create_community));
        assertEquals("Please Enter Description", TestSupport.toast());
        ((EditText) activity.findViewById(R.id.description)).setText("Weekend cricket");
        TestSupport.tap(activity.findViewById(R.id.create_community));
        assertEquals("Please give location", TestSupport.toast());

        // Back from the location picker returns to the form, which keeps what was typed.
        pickGround(activity, new JSONObject().put("name", "Shahu Stadium").put("address", "Satara").put("city", "Satara").put("lat", "17.6").put("long", "74.0"));
        assertEquals("Weekend cricket", ((EditText) activity.findViewById(R.id.description)).getText().toString());
        ((EditText) activity.findViewById(R.id.email)).setText("sixers@example.com");
        ((EditText) activity.findViewById(R.id.phonenumber)).setText("9822222222");

        TestSupport.tap(activity.findViewById(R.id.add_playmates));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.select_all) != null);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // All playmates are ticked first, then the groups tab is opened and all groups are ticked,
        // so the invites combine both sources.
        TestSupport.tap(((CheckBox) sheet.findViewById(R.id.select_all)));
        TestSupport.waitUntil(() -> true);
        TestSupport.tap(sheet.findViewById(R.id.groups_layout));
        TestSupport.tap(((CheckBox) sheet.findViewById(R.id.select_all)));
        TestSupport.waitUntil(() -> true);
        TestSupport.tap(sheet.findViewById(R.id.ok));

        TestSupport.tap(activity.findViewById(R.id.create_community));
        // A successful create returns to the created list, and the new community must be among its
        // rows.
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunityListFragment
                && TestSupport.texts(activity.findViewById(R.id.communities)).contains("Satara Sixers"));
        JSONObject created = TestSupport.post("get_communities", new JSONObject().put("user_id", me.getString("_id")).put("city", "Satara").put("type", "created"))
                .getJSONObject("data").getJSONArray("communities").getJSONObject(0);
        // The creator is the main admin and also the first of additional_admins.
        assertEquals(me.getString("_id"), created.getString("admin_id"));
        assertEquals(me.getString("_id"), created.getJSONArray("additional_admins").getJSONObject(0).getString("admin_id"));
        JSONObject invites = CommunitySession.get("community_invite/" + created.getString("_id")).getJSONObject("data").getJSONObject("invites");
        // The picked playmate and the group's members are invited once each.
        assertEquals(2, invites.getJSONArray("pendinginvites").length());
        // The playmate comes before the group-only member, in the order the sheet's two tabs were
        // ticked.
        assertEquals(mate.getString("_id"), invites.getJSONArray("pendinginvites").getJSONObject(0).getString("_id"));
        assertEquals(groupFriend.getString("_id"), invites.getJSONArray("pendinginvites").getJSONObject(1).getString("_id"));
        // The invitation also reaches the invitee's side: their invited list has exactly this
        // community.
        assertTrue(TestSupport.post("get_communities", new JSONObject().put("user_id", mate.getString("_id")).put("city", "Satara").put("type", "invited"))
                .getJSONObject("data").getJSONArray("communities").length() == 1);
    }

    @Test
    public void friendsVisibilityOutlivesTheLocationPickerAndASearchedPlaymateIsTheOneInvited() throws Exception {
        TestSupport.server();
        JSONObject me = CommunitySession.register("Friend Maker", "Wai");
        JSONObject first = CommunitySession.register("First Mate", "Wai");
        JSONObject other = CommunitySession.register("Other Mate", "Wai");
        for (JSONObject mate : new JSONObject[]{first, other}) {
            TestSupport.befriend(me, mate);
        }
        CommunitySession.signIn(me);
        CommunitySession.allowLocation(17.95, 73.89);
        CommunityActivity activity = CommunitySession.openCreateForm();
        // The friends type is chosen before the trip to the location picker; the saved type
        // "friends" shows the choice survived it.
        TestSupport.tap(activity.findViewById(R.id.friends_type));
        ((EditText) activity.findViewById(R.id.name)).setText("Wai Friends");
        ((EditText) activity.findViewById(R.id.description)).setText("Friends only");
        pickGround(activity, new JSONObject().put("name", "Wai Ground").put("address", "Wai").put("city", "Wai").put("lat", "17.9").put("long", "73.8"));
        ((EditText) activity.findViewById(R.id.email)).setText("friends@example.com");
        ((EditText) activity.findViewById(R.id.phonenumber)).setText("9833333333");

        // The second playmate, found by a search with a space, is the one ticked and invited.
        TestSupport.tap(activity.findViewById(R.id.add_playmates));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.select_all) != null);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        TestSupport.tap(sheet.findViewById(R.id.clearloc));
        ((EditText) sheet.findViewById(R.id.edit_text_search)).setText("other m");
        android.support.v7.widget.RecyclerView found = sheet.findViewById(R.id.rvplaymates);
        TestSupport.waitUntil(() -> found.getChildCount() == 1 && TestSupport.texts(found).contains("Other Mate"));
        // Only the row left after filtering is ticked; the invite then has to name that playmate,
        // not whoever was first in the unfiltered list.
        TestSupport.tap(found.getChildAt(0).findViewById(R.id.playmate_select));
        TestSupport.tap(sheet.findViewById(R.id.ok));

        TestSupport.tap(activity.findViewById(R.id.create_community));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunityListFragment
                && TestSupport.texts(activity.findViewById(R.id.communities)).contains("Wai Friends"));
        JSONObject created = TestSupport.post("get_communities", new JSONObject().put("user_id", me.getString("_id")).put("city", "Wai").put("type", "created"))
                .getJSONObject("data").getJSONArray("communities").getJSONObject(0);
        assertEquals("friends", created.getString("type"));
        JSONArray pending = CommunitySession.get("community_invite/" + created.getString("_id")).getJSONObject("data").getJSONObject("invites").getJSONArray("pendinginvites");
        // Exactly one pending invitation, for the searched playmate.
        assertEquals(1, pending.length());
        assertEquals(other.getString("_id"), pending.getJSONObject(0).getString("_id"));
    }
}
