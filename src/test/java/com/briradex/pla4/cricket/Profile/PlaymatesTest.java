/*
 * Tests the playmates hub reached from the drawer and the screens it leads to. Those are incoming
 * requests and suggestions, the playmates list with its name filter, friend search, Google
 * accounts, and friends found among the phone's contacts. openHub opens the hub the same way for
 * each test and waits until it is usable. The nested Contacts provider stands in for the phone
 * book: a test fills its static number list, registers it under the contacts authority and grants
 * READ_CONTACTS before opening the hub. Results are read from the server store under its lock, or
 * from the rows shown on screen.
 */
package com.briradex.pla4.cricket.Profile;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Profile.friendsearch.FindFriendFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.FriendSearchFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.PlaymateLandingFragment;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.Profile.stats.PlaymatesFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the playmates hub and list, finding a friend by name and city, found friends from the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class PlaymatesTest {

    /** The phone's contacts: one phone number per row. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared by every instance and by every test, so a test must clear it before adding
         * numbers. Each string becomes one row exactly as written.
         */
        static final List<String> numbers = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection and sort order are all ignored. The cursor always has
            // the single Phone.NUMBER column and one row per stored number, in list order.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String n : numbers) {
                cursor.addRow(new Object[]{n});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Collects the texts of rows that are currently attached to the RecyclerView, not of every
     * adapter item. Callers therefore wait for the rows to be laid out first.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.addAll(TestSupport.texts(list.getChildAt(i)));
        }
        return out;
    }

    /**
     * Starts from the sportcenter screen and selects the drawer's playmates item, as a user would.
     * It returns only after the landing fragment is shown and white_screen is gone.
     */
    private static ProfileActivity openHub() {
        ProfileActivity activity = ProfileSession.open("sportcenter", null);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.playmates));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof PlaymateLandingFragment
                && activity.findViewById(R.id.white_screen).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void hubShowsRequestsAndSuggestionsAcceptAndTheListOpensAProfile() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Nashik", "9800000041");
        JSONObject asker = ProfileSession.register("Ravi Kumar", "Nashik", "9800000042");
        ProfileSession.register("Neha Joshi", "Nashik", "9800000043");
        // The other player sends a request to the signed-in user before sign-in, so the hub's
        // first load already includes it.
        TestSupport.post("update_relationship", new JSONObject().put("user_id", asker.getString("_id"))
                .put("friend_id", me.getString("_id")).put("relationship", "request"));
        ProfileSession.signIn(me);
        ProfileActivity activity = openHub();
        RecyclerView requests = (RecyclerView) activity.findViewById(R.id.playmaterequests);
        RecyclerView suggestions = (RecyclerView) activity.findViewById(R.id.suggestions);
        assertTrue(names(requests).toString(), names(requests).contains("Ravi Kumar"));
        // Two suggestions are expected for this setup.
        assertEquals(2, suggestions.getAdapter().getItemCount());

        TestSupport.tap(requests.getChildAt(0).findViewById(R.id.accept));
        // Accepting the only request hides the requests list completely.
        TestSupport.waitUntil(() -> requests.getVisibility() == View.GONE);
        TestSupport.tap(activity.findViewById(R.id.playmates));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof PlaymatesFragment);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playmateslist);
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Ravi Kumar", TestSupport.texts(list.getChildAt(0)).get(0));
        TestSupport.tap(list.getChildAt(0));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof PlaymateProfileFragment
                && "Ravi Kumar".equals(((android.widget.TextView) activity.findViewById(R.id.name_show)).getText().toString()));
        // The menu_layout is visible on a playmate's profile.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_layout).getVisibility());
    }

    @Test
    public void playmatesListFiltersByNameAndAFilteredRowOpensThatProfile() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Wardha", "9800000038");
        TestSupport.befriend(me, ProfileSession.register("Ravi Kumar", "Wardha", "9800000039"));
        TestSupport.befriend(me, ProfileSession.register("Neha Joshi", "Wardha", "9800000040"));
        ProfileSession.signIn(me);
        ProfileActivity activity = openHub();
        TestSupport.tap(activity.findViewById(R.id.playmates));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof PlaymatesFragment);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playmateslist);
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        TestSupport.tap(activity.findViewById(R.id.search_icon));
        EditText search = (EditText) activity.findViewById(R.id.search);
        // Filtering goes by the name's prefix and ignores case. "Neha J" leaves one row, an empty
        // query brings both rows back, and "ravi" matches "Ravi Kumar".
        search.setText("Neha J");
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Neha Joshi", TestSupport.texts(list.getChildAt(0)).get(0));
        search.setText("");
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        search.setText("ravi");
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        // Tapping row 0 of the filtered list must open Ravi's profile, not the first player in the
        // unfiltered list.
        TestSupport.tap(list.getChildAt(0));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof PlaymateProfileFragment
                && "Ravi Kumar".equals(((android.widget.TextView) activity.findViewById(R.id.name_show)).getText().toString()));
    }

    @Test
    public void friendSearchByNameAndCitySendsARequest() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Nagpur", "9800000044");
        JSONObject ravi = ProfileSession.register("Ravi Verma", "Nagpur", "9800000045");
        ProfileSession.register("Ravi Elsewhere", "Goa", "9800000046");
        ProfileSession.signIn(me);
        ProfileActivity activity = openHub();
        TestSupport.tap(activity.findViewById(R.id.play_network));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof FriendSearchFragment);
        ((EditText) activity.findViewById(R.id.search)).setText("ravi");
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.list_item);
        // Both players match the name "ravi", but only the one in the signed-in user's city,
        // Nagpur, may appear. The player registered in Goa must be left out.
        TestSupport.waitUntil(() -> names(results).contains("Ravi Verma"));
        assertTrue(!names(results).contains("Ravi Elsewhere"));
        TestSupport.tap(results.getChildAt(0).findViewById(R.id.request));
        TestSupport.waitUntil(() -> "Playmates request sent".equals(TestSupport.toast()));
        synchronized (TestSupport.server().store()) {
            // The request is stored on the receiver's relationships record, with the sender's id
            // first in requests_received.
            assertEquals(me.getString("_id"), TestSupport.server().store().collection("relationships")
                    .get(ravi.getString("_id")).getJSONArray("requests_received").getString(0));
        }
    }

    /** Job: Google on the hub: the account chosen, its contacts (none reachable here) are searched and the answer shown. */
    @Test
    public void googleContactsAreSearched() throws Exception {
        TestSupport.server();
        ProfileSession.signIn(ProfileSession.register("Asha Rao", "Latur", "9800000075"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ProfileActivity activity = openHub();
        TestSupport.tap(activity.findViewById(R.id.google));
        // Tapping google starts an activity for result. Its intent is taken here so that a result
        // can be sent back for it.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Returns RESULT_OK with the same intent as the result data. The hub then moves to
        // FindFriendFragment and, finding no one, shows no_playmtes.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof FindFriendFragment
                && activity.findViewById(R.id.no_playmtes).getVisibility() == View.VISIBLE);
    }

    @Test
    public void contactsAreNormalisedAndMatchedFriendsListed() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Surat", "9800000047");
        ProfileSession.register("Kiran Shah", "Delhi", "9800000048");
        ProfileSession.register("Meera Iyer", "Chennai", "9800000049");
        ProfileSession.register("Not In Contacts", "Chennai", "9800000050");
        // Clearing first drops any numbers left in the static list from an earlier test.
        Contacts.numbers.clear();
        // Four contact strings cover the cases. "+91 98000 00048" must match the registered
        // 9800000048, and "(980) 000-0049" must match 9800000049. "9800000047" is the signed-in
        // user's own number and must not be listed. "*121#" matches no one.
        Contacts.numbers.add("+91 98000 00048");
        Contacts.numbers.add("(980) 000-0049");
        Contacts.numbers.add("9800000047");
        Contacts.numbers.add("*121#");
        // Registers the provider under ContactsContract.AUTHORITY, so contact queries from the app
        // reach Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ProfileSession.signIn(me);
        ProfileActivity activity = openHub();
        TestSupport.tap(activity.findViewById(R.id.contacts));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof FindFriendFragment);
        RecyclerView found = (RecyclerView) activity.findViewById(R.id.playmateslist);
        // Exactly two rows: the two other players whose numbers are in the contacts. The player
        // whose number is not in the contacts is left out, and so is the signed-in user's own
        // number.
        TestSupport.waitUntil(() -> found.getChildCount() == 2);
        assertTrue(names(found).contains("Kiran Shah"));
        assertTrue(names(found).contains("Meera Iyer"));
    }
}
