/*
 * Drives three drawer jobs of ProfileActivity against the test server. Each test starts the
 * server, registers users through ProfileSession, signs one in, opens the activity on the
 * "sportcenter" screen and picks a drawer item through drawer. The referral test checks the code
 * shown, then a rejected code, then an accepted one. The feedback test checks the empty-input
 * toast, then the sent entry in the server's feedback collection, then the About screen. The
 * logout test confirms the dialog and checks the local profile store and the next started
 * activity. Server data is read only while the store's lock is held.
 */
package com.briradex.pla4.cricket.Profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SplashscreenActivity;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Profile.settings.AboutFragment;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs from the drawer: referral code, feedback, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Calls the activity's item listener directly with the menu item of that id, so the drawer
     * never has to be opened or animated before a choice is made.
     */
    private static ProfileActivity drawer(String item, ProfileActivity activity, int id) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        // The wait is given a condition that already holds; nothing here depends on a later state.
        TestSupport.waitUntil(() -> true);
        return activity;
    }

    @Test
    public void friendsReferralCodeCreditsOnceAndHidesTheCard() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000071");
        JSONObject friend = ProfileSession.register("Ravi Kumar", "Pune", "9800000072");
        ProfileSession.signIn(me);
        ProfileActivity activity = drawer("refer", ProfileSession.open("sportcenter", null), R.id.refer);
        assertTrue(ProfileSession.shown(activity) instanceof ReferralFragment);
        // The code on screen must equal the code the server stored for this user at registration.
        assertEquals(me.getJSONObject("referral").getString("code"), ((TextView) activity.findViewById(R.id.referral_code)).getText().toString());
        ((EditText) activity.findViewById(R.id.friend_referral_code)).setText("NOSUCHCODE");
        TestSupport.tap(activity.findViewById(R.id.apply_code));
        // The rejection arrives later than the tap, so the toast is awaited rather than read at
        // once.
        TestSupport.waitUntil(() -> "Invalid Referral Code".equals(TestSupport.toast()));
        ((EditText) activity.findViewById(R.id.friend_referral_code)).setText(friend.getJSONObject("referral").getString("code").toLowerCase());
        TestSupport.tap(activity.findViewById(R.id.apply_code));
        // A hidden entry card is the sign that the code was accepted.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.enter_referral).getVisibility() == View.GONE);
        // Both reads happen under one lock. The friend's referral count of 1 shows a single
        // credit, even though a rejected code was tried first.
        synchronized (TestSupport.server().store()) {
            assertEquals("120", TestSupport.server().store().users.get(me.getString("_id")).getString("wallet_points"));
            assertEquals(1, TestSupport.server().store().users.get(friend.getString("_id")).getJSONObject("referral").getInt("count"));
        }
    }

    @Test
    public void feedbackIsSentAndAboutShowsTheVersion() throws Exception {
        TestSupport.server();
        ProfileSession.signIn(ProfileSession.register("Asha Rao", "Pune", "9800000073"));
        ProfileActivity activity = drawer("improve", ProfileSession.open("sportcenter", null), R.id.improve);
        TestSupport.tap(activity.findViewById(R.id.submit));
        // Asserted without waiting, so an empty feedback is refused on the device before anything
        // is sent.
        assertEquals("Enter feedback", TestSupport.toast());
        ((android.widget.Spinner) activity.findViewById(R.id.feedbacktype)).setSelection(3);
        ((EditText) activity.findViewById(R.id.feedback)).setText("Add a toss coin");
        TestSupport.tap(activity.findViewById(R.id.submit));
        TestSupport.waitUntil(() -> "Thank you".equals(TestSupport.toast()));
        synchronized (TestSupport.server().store()) {
            boolean found = false;
            // Entries may come back in any order, so the loop only records whether one of them has
            // the typed text.
            for (JSONObject f : TestSupport.server().store().collection("feedback").values()) {
                found |= f.getString("feedback").equals("Add a toss coin");
            }
            assertTrue(found);
        }
        drawer("about", activity, R.id.about);
        assertTrue(ProfileSession.shown(activity) instanceof AboutFragment);
        assertTrue(((TextView) activity.findViewById(R.id.version)).getText().toString().contains("1.1.5.7"));
    }

    @Test
    public void logoutClearsTheStoreAndRestartsFromTheSplash() throws Exception {
        TestSupport.server();
        ProfileSession.signIn(ProfileSession.register("Asha Rao", "Pune", "9800000074"));
        ProfileActivity activity = drawer("logout", ProfileSession.open("sportcenter", null), R.id.logout);
        // Logout first asks for confirmation; tapping the latest dialog's positive button carries
        // it out.
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitUntil(activity::isFinishing);
        // After logout no profile rows remain in the local repository.
        assertEquals(0, new CricketRepository().countProfiles());
        // The finished activity's next started activity must be the splash screen, so the app
        // restarts from the beginning.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashscreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
