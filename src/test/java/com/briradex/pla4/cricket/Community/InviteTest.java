/*
 * Tests the invite screen a community admin reaches through More and Invite: playmates, phone
 * contacts, join requests and their counts. Contacts is a content provider the tests register for
 * the contacts authority; it serves phone numbers from a static list. Each test builds users,
 * friendships and relationships through the server routes, signs in the admin and opens the
 * invitations tab with openInvites or the same steps. The visible counts and rows are then
 * checked, and community_invite and community_members are read back to confirm the server state.
 */
package com.briradex.pla4.cricket.Community;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.invite.ManageInviteFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: invite playmates and contacts from the community's invite screen; the pending/accepted/ignored lists; accept one join request and ignore another. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /** The phone's contacts: one phone number per row (as in the profile part's PlaymatesTest). */
    public static class Contacts extends ContentProvider {
        /**
         * The list is static and shared by every test that registers this provider, so a test
         * clears it before filling it.
         */
        static final List<String> numbers = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one NUMBER column with a row per stored number, whatever uri,
            // projection or selection is passed.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String n : numbers) {
                cursor.addRow(new Object[]{n});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods do nothing, because the tests only read contacts through
            // query.
            return null;
        }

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

    @Test
    public void theAdminInvitesAPlaymateAcceptsOneRequestAndIgnoresAnother() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Invite Admin", "Miraj");
        JSONObject mate = CommunitySession.register("Invited Mate", "Miraj");
        JSONObject asker = CommunitySession.register("Asking Player", "Miraj");
        JSONObject other = CommunitySession.register("Other Asker", "Miraj");
        TestSupport.befriend(admin, mate);
        // Public and with no invitees, so the only relationships are the two join requests made
        // next.
        String id = CommunitySession.community(admin, "Miraj Masters", "public", 10L).getString("_id");
        for (JSONObject user : new JSONObject[]{asker, other}) {
            // Each user asks to join for themselves by setting the REQUESTED relationship.
            TestSupport.post("update_community_relationship", new JSONObject().put("player_id", user.getString("_id"))
                    .put("user_id", user.getString("_id")).put("community_id", id).put("relationship", "REQUESTED"));
        }

        CommunitySession.signIn(admin);
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "community_profile", "type", "notifications", "id", id);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.bottom_navigation) != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.more);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.invite) != null);
        TestSupport.tap(activity.findViewById(R.id.invite));
        // pla4 is the button that opens the playmates sheet. The wait covers both the fragment
        // swap and that button appearing.
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof ManageInviteFragment && activity.findViewById(R.id.pla4) != null);

        TestSupport.tap(activity.findViewById(R.id.pla4));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.select_all) != null);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // Only the first user is a playmate of the admin, so select all ticks one row and Sent
        // becomes 1.
        TestSupport.tap(((CheckBox) sheet.findViewById(R.id.select_all)));
        TestSupport.waitUntil(() -> true);
        TestSupport.tap(sheet.findViewById(R.id.ok));
        TestSupport.waitUntil(() -> ((TextView) activity.findViewById(R.id.sent)).getText().toString().equals("Sent [1]"));
        JSONObject invites = CommunitySession.get("community_invite/" + id).getJSONObject("data");
        assertEquals(mate.getString("_id"), invites.getJSONObject("invites").getJSONArray("pendinginvites").getJSONObject(0).getString("_id"));

        RecyclerView requests = activity.findViewById(R.id.requests);
        TestSupport.waitUntil(() -> requests.getAdapter() != null);
        // The requests list is laid out so its two rows exist; they are assumed to come in the
        // order the requests were made.
        requests.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        requests.layout(0, 0, 1000, 2000);
        // The first request is accepted and the second is ignored through its cancel button.
        TestSupport.tap(requests.getChildAt(0).findViewById(R.id.accept));
        TestSupport.tap(requests.getChildAt(1).findViewById(R.id.cancel));
        // The Accepted and Rejected counts live in the list's parent view, not in the activity's
        // first match for those ids.
        View counts = (View) requests.getParent();
        TestSupport.waitUntil(() -> ((TextView) counts.findViewById(R.id.accepted)).getText().toString().equals("Accepted [1]")
                && ((TextView) counts.findViewById(R.id.rejected)).getText().toString().equals("Rejected [1]"));
        JSONObject answered = CommunitySession.get("community_invite/" + id).getJSONObject("data").getJSONObject("requests");
        assertEquals(asker.getString("_id"), answered.getJSONArray("requestsaccepted").getJSONObject(0).getString("_id"));
        assertEquals(other.getString("_id"), answered.getJSONArray("requestsignored").getJSONObject(0).getString("_id"));
        // An accepted request makes the asker a member, so the members list has exactly one entry.
        assertEquals(1, CommunitySession.get("community_members/" + id).getJSONObject("data").getJSONArray("members").length());
    }

    /** A playmate ticked in a filtered list of the playmates sheet is the one invited. */
    @Test
    public void aPlaymateTickedAfterSearchingIsTheOneInvited() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Search Admin", "Satara");
        JSONObject alpha = CommunitySession.register("Alpha Mate", "Satara");
        JSONObject bravo = CommunitySession.register("Bravo Mate", "Satara");
        for (JSONObject mate : new JSONObject[]{alpha, bravo}) {
            TestSupport.befriend(admin, mate);
        }
        String id = CommunitySession.community(admin, "Satara Strikers", "public", 10L).getString("_id");

        CommunitySession.signIn(admin);
        CommunityActivity activity = openInvites(id);
        TestSupport.tap(activity.findViewById(R.id.pla4));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rvplaymates) != null);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // clearloc is tapped before typing, as the create form test also does with this sheet.
        TestSupport.tap(sheet.findViewById(R.id.clearloc));
        ((android.widget.EditText) sheet.findViewById(R.id.edit_text_search)).setText("bravo");
        RecyclerView list = sheet.findViewById(R.id.rvplaymates);
        // The wait lasts until the filter leaves one row, so the tap below lands on the searched
        // playmate.
        TestSupport.waitUntil(() -> list.getChildCount() == 1 && TestSupport.texts(list).contains("Bravo Mate"));
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.playmate_select));
        TestSupport.tap(sheet.findViewById(R.id.ok));
        TestSupport.waitUntil(() -> ((TextView) activity.findViewById(R.id.sent)).getText().toString().equals("Sent [1]"));
        JSONArray pending = CommunitySession.get("community_invite/" + id).getJSONObject("data").getJSONObject("invites").getJSONArray("pendinginvites");
        assertEquals(bravo.getString("_id"), pending.getJSONObject(0).getString("_id"));
    }

    /** The playmates sheet opened again after an invite starts with no ticks left over from the first. */
    @Test
    public void thePlaymatesSheetOpenedAgainInvitesOnlyTheNewTick() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Again Admin", "Wai");
        JSONObject[] mates = {CommunitySession.register("First Mate", "Wai"), CommunitySession.register("Second Mate", "Wai"),
                CommunitySession.register("Third Mate", "Wai")};
        for (JSONObject mate : mates) {
            TestSupport.befriend(admin, mate);
        }
        String id = CommunitySession.community(admin, "Wai Warriors", "public", 10L).getString("_id");

        CommunitySession.signIn(admin);
        CommunityActivity activity = openInvites(id);
        // The second playmate is ticked first and the first playmate in the next round; the third
        // is never ticked.
        String[] ticks = {"Second Mate", "First Mate"};
        for (int round = 0; round < 2; round++) {
            // The sheet from the previous round is remembered, so the wait can tell a newly opened
            // sheet from the old one.
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            TestSupport.tap(activity.findViewById(R.id.pla4));
            TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.rvplaymates) != null);
            android.app.Dialog sheet = ShadowDialog.getLatestDialog();
            RecyclerView list = sheet.findViewById(R.id.rvplaymates);
            String name = ticks[round];
            TestSupport.waitUntil(() -> TestSupport.texts(list).contains(name));
            // Each row is checked by text, because the order of rows in the sheet is not fixed by
            // the test.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (TestSupport.texts(list.getChildAt(i)).contains(name)) {
                    TestSupport.tap(list.getChildAt(i).findViewById(R.id.playmate_select));
                }
            }
            TestSupport.tap(sheet.findViewById(R.id.ok));
            // Sent must rise by exactly one per round; a tick carried over from round one would
            // make it jump.
            String sent = "Sent [" + (round + 1) + "]";
            TestSupport.waitUntil(() -> ((TextView) activity.findViewById(R.id.sent)).getText().toString().equals(sent));
        }
        JSONArray pending = CommunitySession.get("community_invite/" + id).getJSONObject("data").getJSONObject("invites").getJSONArray("pendinginvites");
        assertEquals(2, pending.length());
        // Two invites in total, and the never-ticked playmate is not among them.
        assertFalse(pending.toString().contains(mates[2].getString("_id")));
    }

    /** A join request found by its full name in the search sheet and accepted there shows as accepted in that sheet. */
    @Test
    public void aRequestSearchedByFullNameIsAcceptedInTheSearchSheet() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Search Requests Admin", "Karad");
        JSONObject ravi = CommunitySession.register("Ravi Kumar", "Karad");
        JSONObject asha = CommunitySession.register("Asha Patil", "Karad");
        String id = CommunitySession.community(admin, "Karad Kites", "public", 10L).getString("_id");
        for (JSONObject user : new JSONObject[]{ravi, asha}) {
            TestSupport.post("update_community_relationship", new JSONObject().put("player_id", user.getString("_id"))
                    .put("user_id", user.getString("_id")).put("community_id", id).put("relationship", "REQUESTED"));
        }

        CommunitySession.signIn(admin);
        CommunityActivity activity = openInvites(id);
        // The second child fragment of the invite screen is the requests tab, which holds the
        // search entry for requests.
        View tab = CommunitySession.shown(activity).getChildFragmentManager().getFragments().get(1).getView();
        TestSupport.waitUntil(() -> ((RecyclerView) tab.findViewById(R.id.requests)).getAdapter() != null);
        TestSupport.tap(tab.findViewById(R.id.search_layout));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) sheet.findViewById(R.id.search)).setText("Ravi Kumar");
        RecyclerView found = sheet.findViewById(R.id.list);
        // A full name with a space is the query, and exactly one row must remain.
        TestSupport.waitUntil(() -> found.getChildCount() == 1 && TestSupport.texts(found).contains("Ravi Kumar"));
        TestSupport.tap(found.getChildAt(0).findViewById(R.id.accept));
        // The accepted row stays in the search sheet and shows its new status there.
        TestSupport.waitUntil(() -> found.getChildCount() == 1 && TestSupport.texts(found).contains("Accepted"));
        assertEquals(ravi.getString("_id"), CommunitySession.get("community_invite/" + id).getJSONObject("data")
                .getJSONObject("requests").getJSONArray("requestsaccepted").getJSONObject(0).getString("_id"));
    }

    /** The admin's community opened from a notification, then More, Invite: the invitations tab. */
    private static CommunityActivity openInvites(String communityId) {
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "community_profile", "type", "notifications", "id", communityId);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.bottom_navigation) != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.more);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.invite) != null);
        TestSupport.tap(activity.findViewById(R.id.invite));
        // Waits for the contacts button, the last part the tests use, before returning.
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof ManageInviteFragment && activity.findViewById(R.id.contacts) != null);
        return activity;
    }

    /** "name:status" of each row the list lays out. */
    private static String[] rows(RecyclerView list) {
        // A 4000 tall layout leaves room for every row the tests create, so getChildCount covers
        // the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        String[] out = new String[list.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            // Name and status are joined by a colon; an empty status leaves the text ending in
            // ":".
            out[i] = ((TextView) list.getChildAt(i).findViewById(R.id.player_invite_name)).getText() + ":" + ((TextView) list.getChildAt(i).findViewById(R.id.status)).getText();
        }
        return out;
    }

    @Test
    public void theAdminInvitesThePlayersFoundInThePhonesContacts() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Contacts Admin", "Nashik");
        JSONObject first = CommunitySession.register("Contact One", "Nashik");
        JSONObject second = CommunitySession.register("Contact Two", "Nashik");
        JSONObject stranger = CommunitySession.register("Not A Contact", "Nashik");
        String id = CommunitySession.community(admin, "Nashik Nomads", "public", 10L).getString("_id");
        // The second contact's ten digits are rewritten with brackets, a space and a dash. For
        // example, 9456789135 becomes "(945) 678-9135".
        String two = second.getString("phone_number");
        Contacts.numbers.clear();
        // Four numbers are stored: the first contact with a "+91 " prefix, the admin's own number,
        // the bracketed second contact and a short code. Only the two other players are expected
        // in the sheet, so the formatting must not stop a match.
        Contacts.numbers.addAll(Arrays.asList("+91 " + first.getString("phone_number"), admin.getString("phone_number"),
                "(" + two.substring(0, 3) + ") " + two.substring(3, 6) + "-" + two.substring(6), "*121#"));
        // The provider is registered under the contacts authority, so queries for contacts reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Reading contacts needs this permission; without it no contact rows would be listed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        CommunitySession.signIn(admin);
        CommunityActivity activity = openInvites(id);
        TestSupport.tap(activity.findViewById(R.id.contacts));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.done) != null);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // Two rows: the admin's own number and the short code are not listed.
        assertEquals(2, ((RecyclerView) sheet.findViewById(R.id.list)).getAdapter().getItemCount());
        TestSupport.tap(((CheckBox) sheet.findViewById(R.id.select_all)));
        TestSupport.tap(sheet.findViewById(R.id.done));
        TestSupport.waitUntil(() -> ((TextView) activity.findViewById(R.id.sent)).getText().toString().equals("Sent [2]"));
        JSONArray pending = CommunitySession.get("community_invite/" + id).getJSONObject("data").getJSONObject("invites").getJSONArray("pendinginvites");
        assertEquals(2, pending.length());
        assertTrue(pending.toString().contains(first.getString("_id")) && pending.toString().contains(second.getString("_id")));
        // A registered user not in the contacts is never invited.
        assertFalse(pending.toString().contains(stranger.getString("_id")));
    }

    @Test
    public void theInvitationsAndRequestsAreListedAsAcceptedPendingAndIgnored() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Lists Admin", "Nagpur");
        JSONObject yes = CommunitySession.register("Yes Player", "Nagpur");
        JSONObject maybe = CommunitySession.register("Maybe Player", "Nagpur");
        JSONObject no = CommunitySession.register("No Player", "Nagpur");
        JSONObject asker = CommunitySession.register("Asking Player", "Nagpur");
        // Three users are invited. Below, one joins, one ignores and one stays pending, and a
        // fourth user only asks to join.
        String id = CommunitySession.community(admin, "Nagpur Nawabs", "private", 10L, yes, maybe, no).getString("_id");
        TestSupport.post("update_community_relationship", new JSONObject().put("player_id", yes.getString("_id"))
                .put("user_id", yes.getString("_id")).put("community_id", id).put("relationship", "JOINEE"));
        TestSupport.post("update_community_relationship", new JSONObject().put("player_id", no.getString("_id"))
                .put("user_id", no.getString("_id")).put("community_id", id).put("relationship", "IGNORED"));
        TestSupport.post("update_community_relationship", new JSONObject().put("player_id", asker.getString("_id"))
                .put("user_id", asker.getString("_id")).put("community_id", id).put("relationship", "REQUESTED"));

        CommunitySession.signIn(admin);
        CommunityActivity activity = openInvites(id);
        RecyclerView invites = activity.findViewById(R.id.invites);
        TestSupport.waitUntil(() -> invites.getAdapter() != null);
        // Sent counts all three invitations, and Accepted and Rejected count one each.
        assertEquals("Sent [3] Accepted [1] Rejected [1]", ((TextView) activity.findViewById(R.id.sent)).getText() + " "
                + ((TextView) activity.findViewById(R.id.accepted)).getText() + " " + ((TextView) activity.findViewById(R.id.rejected)).getText());
        // Invitation rows keep invitation order, and each carries its status word.
        assertEquals(Arrays.asList("Yes Player:Accepted", "Maybe Player:Pending", "No Player:Ignored"), Arrays.asList(rows(invites)));

        RecyclerView requests = activity.findViewById(R.id.requests);
        TestSupport.waitUntil(() -> requests.getAdapter() != null);
        // A pending request shows its name with an empty status.
        assertEquals(Arrays.asList("Asking Player:"), Arrays.asList(rows(requests))); // a pending row: no placeholder status
        // The current adapter is kept so the wait can see the list get a new adapter after the
        // accept.
        RecyclerView.Adapter<?> before = requests.getAdapter();
        TestSupport.tap(requests.getChildAt(0).findViewById(R.id.accept));
        View tab = CommunitySession.shown(activity).getChildFragmentManager().getFragments().get(1).getView();
        // The wait covers the new adapter and both counts on the requests tab: Received 1 and
        // Accepted 1.
        TestSupport.waitUntil(() -> requests.getAdapter() != before && ((TextView) tab.findViewById(R.id.received)).getText().toString().equals("Received [1]")
                && ((TextView) tab.findViewById(R.id.accepted)).getText().toString().equals("Accepted [1]"));
        // After the accept, the same request shows as Accepted in the rebuilt list.
        assertEquals(Arrays.asList("Asking Player:Accepted"), Arrays.asList(rows(requests)));
    }
}
