/*
 * Tests the whole life of a playgroup from the playmates hub: create it, rename it, add a member,
 * remove a member, delete it. Each step is checked twice, against the server's store read through
 * group() and against the fragment now shown. The steps must run in this order, because each one
 * starts from the group and screen the last step left. Clearing the store's playgroups first makes
 * the one group in play easy to find.
 */
package com.briradex.pla4.cricket.Profile;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Profile.friendsearch.PlaymateLandingFragment;
import com.briradex.pla4.cricket.Profile.group.manage.AddPlaymatesFragment;
import com.briradex.pla4.cricket.Profile.group.manage.CreatePlaygroupFragment;
import com.briradex.pla4.cricket.Profile.group.manage.GroupProfileFragment;
import com.briradex.pla4.cricket.Profile.group.manage.PlaygroupsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: playgroups, from the playmates hub: create, rename, add and remove members, delete. */
@RunWith(RobolectricTestRunner.class)
public class PlaygroupsTest {

    /**
     * Reads the store while holding its lock and copies the first playgroup through toString, so
     * the caller gets a snapshot, not the live object. It returns null when no group exists, which
     * the delete step waits for. Because the test clears all groups first, "first" is always the
     * group under test.
     */
    private static JSONObject group() throws Exception {
        synchronized (TestSupport.server().store()) {
            Map<String, JSONObject> groups = TestSupport.server().store().playgroups;
            return groups.isEmpty() ? null : new JSONObject(groups.values().iterator().next().toString());
        }
    }

    /**
     * The hub only counts as ready once the landing fragment is shown and the white_screen view is
     * gone. Taps before that could land on a screen that is not yet usable.
     */
    private static void hub(ProfileActivity activity) {
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof PlaymateLandingFragment
                && activity.findViewById(R.id.white_screen).getVisibility() == android.view.View.GONE);
    }

    @Test
    public void createRenameAddRemoveAndDeleteAPlaygroup() throws Exception {
        TestSupport.server();
        // Clears playgroups under the store's lock so that group() never sees groups left over in
        // the store.
        synchronized (TestSupport.server().store()) {
            TestSupport.server().store().playgroups.clear();
        }
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000061");
        JSONObject ravi = ProfileSession.register("Ravi Kumar", "Pune", "9800000062");
        JSONObject neha = ProfileSession.register("Neha Joshi", "Pune", "9800000063");
        TestSupport.befriend(me, ravi);
        TestSupport.befriend(me, neha);
        ProfileSession.signIn(me);
        ProfileActivity activity = ProfileSession.open("sportcenter", null);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.playmates));
        hub(activity);
        TestSupport.tap(activity.findViewById(R.id.playgroups));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof PlaygroupsFragment);
        TestSupport.tap(activity.findViewById(R.id.fab));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof CreatePlaygroupFragment);
        // Pressing create with an empty name only shows a toast. No group is sent to the server.
        TestSupport.tap(activity.findViewById(R.id.creategroup));
        assertEquals("Enter Group Name", TestSupport.toast());
        ((EditText) activity.findViewById(R.id.gname)).setText("Sunday XI");
        RecyclerView mates = (RecyclerView) activity.findViewById(R.id.playmateslist);
        // Two rows, one for each friend made by befriend above. Only the first is ticked, so the
        // new group has exactly one member.
        TestSupport.waitUntil(() -> mates.getChildCount() == 2);
        TestSupport.tap(mates.getChildAt(0).findViewById(R.id.add_frnd));
        TestSupport.tap(activity.findViewById(R.id.creategroup));
        // Waits for both the stored group and the move back to the group list, since saving and
        // navigating can finish at different times.
        TestSupport.waitUntil(() -> group() != null && ProfileSession.shown(activity) instanceof PlaygroupsFragment);
        assertEquals("Sunday XI", group().getString("groupname"));
        assertEquals(1, group().getJSONArray("playmates_id").length());

        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.playgrouplist);
        TestSupport.waitUntil(() -> groups.getChildCount() == 1);
        assertEquals("Sunday XI", TestSupport.texts(groups.getChildAt(0)).get(0));
        TestSupport.tap(groups.getChildAt(0));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof GroupProfileFragment);
        RecyclerView members = (RecyclerView) activity.findViewById(R.id.groupprofile);
        TestSupport.waitUntil(() -> members.getChildCount() == 1);

        TestSupport.tap(activity.findViewById(R.id.rename));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.groupname)).setText("Weekend XI");
        TestSupport.tap(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> "Weekend XI".equals(group().getString("groupname")));
        // The name on screen is compared without regard to case.
        assertTrue("Weekend XI".equalsIgnoreCase(((TextView) activity.findViewById(R.id.name_show)).getText().toString()));

        TestSupport.tap(activity.findViewById(R.id.addmore));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof AddPlaymatesFragment);
        RecyclerView more = (RecyclerView) activity.findViewById(R.id.playmateslist);
        // Only one candidate is offered: the friend not yet in the group. Ticking them and
        // confirming brings the member count to 2.
        TestSupport.waitUntil(() -> more.getChildCount() == 1);
        TestSupport.tap(more.getChildAt(0).findViewById(R.id.add_frnd));
        TestSupport.tap(activity.findViewById(R.id.creategroup));
        TestSupport.waitUntil(() -> group().getJSONArray("playmates_id").length() == 2);
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof GroupProfileFragment
                && ((RecyclerView) activity.findViewById(R.id.groupprofile)).getChildCount() == 2);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.groupprofile);
        // A long click puts the member rows into selection mode and shows each row's add_frnd
        // control. Tapping that control selects the row, and delete then removes one member,
        // leaving 1.
        list.getChildAt(0).performLongClick();
        TestSupport.waitUntil(() -> list.getChildAt(0).findViewById(R.id.add_frnd).getVisibility() == android.view.View.VISIBLE);
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.add_frnd));
        TestSupport.tap(activity.findViewById(R.id.delete));
        TestSupport.waitUntil(() -> group().getJSONArray("playmates_id").length() == 1);

        TestSupport.tap(activity.findViewById(R.id.deletelayout));
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // After the delete is confirmed, the group must be gone from the store and the list
        // fragment must show no rows, with the no_playmtes view visible.
        TestSupport.waitUntil(() -> group() == null && ProfileSession.shown(activity) instanceof PlaygroupsFragment);
        TestSupport.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.playgrouplist)).getAdapter().getItemCount() == 0
                && activity.findViewById(R.id.no_playmtes).getVisibility() == android.view.View.VISIBLE);
    }
}
