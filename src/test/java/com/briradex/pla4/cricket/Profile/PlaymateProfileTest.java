package com.briradex.pla4.cricket.Profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs: own profile (drawer "profile") and another player's profile (opened as push messages open it). */
@RunWith(RobolectricTestRunner.class)
public class PlaymateProfileTest {

    private static TextView text(ProfileActivity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void ownProfileShowsHeaderAndFiveStatTabs() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000011");
        ProfileSession.signIn(me);
        ProfileActivity activity = ProfileSession.open("sportcenter", null);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.profile));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.title) != null && "My Profile".equals(text(activity, R.id.title).getText().toString()));
        assertEquals("Asha Rao", text(activity, R.id.name_show).getText().toString());
        assertEquals("Pune, India", text(activity, R.id.location).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit).getVisibility());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Batting", tabs.getTabAt(0).getText().toString());
        assertEquals("Awards", tabs.getTabAt(4).getText().toString());
    }

    @Test
    public void anotherPlayerCanBeRequestedRatedAndBlocked() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000012");
        JSONObject mate = ProfileSession.register("Ravi Kumar", "Pune", "9800000013");
        ProfileSession.signIn(me);
        ProfileActivity activity = ProfileSession.open("profile", mate.getString("_id"));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.add_layout) != null && activity.findViewById(R.id.add_layout).getVisibility() == View.VISIBLE);
        assertEquals("Ravi Kumar", text(activity, R.id.name_show).getText().toString());
        assertEquals(6, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());

        activity.findViewById(R.id.add_frnd).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.request_sent_layout).getVisibility() == View.VISIBLE);
        assertEquals("Playmates request sent", TestSupport.toast());

        activity.findViewById(R.id.player_rating).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rating)).setRating(4f);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "4".equals(text(activity, R.id.joinee_rating_text).getText().toString()));

        activity.findViewById(R.id.options).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.chat).getVisibility() == View.GONE);
        PlaymateProfileFragment shown = (PlaymateProfileFragment) ProfileSession.shown(activity);
        synchronized (TestSupport.server().store()) {
            assertEquals(mate.getString("_id"), TestSupport.server().store().users.get(me.getString("_id"))
                    .getJSONArray("blockedlist").getJSONObject(0).getString("block_id"));
        }
        assertTrue(shown.isAdded());
    }
}
