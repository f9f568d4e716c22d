package com.briradex.pla4.cricket.Wallet;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.briradex.pla4.cricket.Profile.events.EventListSession;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs: wallet landing, buying points (billing stand-in answers unpaid), watching a video, sending points. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Signs the user in before the intent is built, so the activity starts as that user. A null
     * extra leaves "fragment" unset, yet the tests still expect the landing screen. The method
     * returns only when the container holds a WalletLandingFragment and the balance text is
     * non-empty, so callers can read it or tap at once.
     */
    private WalletActivity open(JSONObject user, String fragmentExtra) throws Exception {
        EventListSession.signIn(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class);
        if (fragmentExtra != null) {
            intent.putExtra("fragment", fragmentExtra);
        }
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> screen(activity) instanceof WalletLandingFragment
                && ((TextView) activity.findViewById(R.id.available_balance)).getText().length() > 0);
        return activity;
    }

    /**
     * Gives the wallet screen now shown in the container, which the waitUntil checks compare after
     * each tap.
     */
    private static Fragment screen(WalletActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.waller_container);
    }

    @Test
    public void landingShowsBalanceAndLabelledHistory() throws Exception {
        TestSupport.server();
        JSONObject user = EventListSession.register("Wally", 100);
        WalletActivity activity = open(user, "landing");
        // open() waits only for the balance, so the history list is awaited on its own. The 100
        // registration points should then show as a labelled "+100" row.
        TestSupport.waitUntil(() -> TestSupport.texts(activity.findViewById(R.id.history)).size() > 0);
        assertEquals("100", ((TextView) activity.findViewById(R.id.available_balance)).getText().toString());
        assertTrue(TestSupport.texts(activity.findViewById(R.id.history)).contains("Points Credited from New Registration"));
        assertTrue(TestSupport.texts(activity.findViewById(R.id.history)).contains("+100"));
    }

    @Test
    public void buyingAPackIsRefusedByTheUnpaidBillingServiceAndAVideoFindsNoAd() throws Exception {
        TestSupport.server();
        // Registered with 30 points and opened with no fragment extra, which is the default path
        // into the landing screen.
        WalletActivity activity = open(EventListSession.register("Buyer", 30), null);
        TestSupport.tap(activity.findViewById(R.id.add_points));
        TestSupport.waitUntil(() -> screen(activity) instanceof PaymentOptionsFragment);
        assertEquals("300", ((TextView) activity.findViewById(R.id.p3_points)).getText().toString());
        TestSupport.tap(activity.findViewById(R.id.package_three));
        TestSupport.waitUntil(() -> TestSupport.dialogTexts().toString().contains("Error purchasing: "));
        assertTrue(TestSupport.dialogTexts().toString().contains("3:Billing Unavailable"));
        TestSupport.tap(activity.findViewById(R.id.watch_video));
        // Tapping watch_video opens an AlertDialog, and its positive button has to be tapped
        // before the ad starts loading.
        TestSupport.tap(((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> "Something went wrong".equals(TestSupport.toast()));
        // the spinner shown while the ad loaded is gone: the screen is free again
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sendingPointsIsRefusedWhenTheBalanceIsLowAndMovesThemOtherwise() throws Exception {
        TestSupport.server();
        JSONObject user = EventListSession.register("Giver", 60);
        JSONObject mate = EventListSession.register("Taker", 0);
        // A request from the giver followed by an accept from the taker makes them friends, so
        // "Taker" is listed among the playmates.
        TestSupport.post("update_relationship", new JSONObject().put("user_id", user.getString("_id")).put("friend_id", mate.getString("_id")).put("relationship", "request"));
        TestSupport.post("update_relationship", new JSONObject().put("user_id", mate.getString("_id")).put("friend_id", user.getString("_id")).put("relationship", "accept"));
        WalletActivity activity = open(user, null);
        TestSupport.tap(activity.findViewById(R.id.send_points));
        TestSupport.waitUntil(() -> TestSupport.texts(activity.findViewById(R.id.playmates)).contains("Taker"));
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.playmates);
        // Selects the first playmate row, which the wait above expects to be Taker.
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.select));
        TestSupport.tap(activity.findViewById(R.id.p100));
        TestSupport.tap(activity.findViewById(R.id.send));
        // 100 is more than the 60-point balance. The toast is checked without waiting, so the
        // refusal comes straight from the tap.
        assertEquals("You don't have enough points", TestSupport.toast());
        TestSupport.tap(activity.findViewById(R.id.p60));
        TestSupport.tap(activity.findViewById(R.id.send));
        // Sending exactly the whole balance of 60 goes through.
        TestSupport.waitUntil(() -> "Points transfer completed successfully".equals(TestSupport.toast()));
        // Both balances are read while holding the store's lock, so they are read together. The
        // giver goes from 60 to 0 and the taker from 0 to 60, and both are stored as strings.
        synchronized (TestSupport.server().store()) {
            assertEquals("0", TestSupport.server().store().users.get(user.getString("_id")).getString("wallet_points"));
            assertEquals("60", TestSupport.server().store().users.get(mate.getString("_id")).getString("wallet_points"));
        }
    }
}
