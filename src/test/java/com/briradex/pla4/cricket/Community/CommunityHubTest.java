/*
 * Checks the community hub's counts and the created list, run against a fresh server with two
 * registered users in one city. Five communities are set up through CommunitySession, and the hub
 * is opened only after the owner is signed in. The test first polls until the async counts fill
 * in. It then taps into the created list, checks the order of the rows and filters it with the
 * search box.
 */
package com.briradex.pla4.cricket.Community;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: the community hub (counts) and its lists, newest first, with search; opened as ProfileActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityHubTest {

    @Test
    public void hubCountsTheFourListsAndTheCreatedListIsNewestFirstAndSearchable() throws Exception {
        TestSupport.server();
        JSONObject me = CommunitySession.register("Hub Owner", "Nashik");
        JSONObject other = CommunitySession.register("Other Admin", "Nashik");
        // The created_on values are out of insertion order on purpose. Newest first must give Beta
        // (3000), then Gamma (2000), then Alpha (1000), which is not the order they were made.
        CommunitySession.community(me, "Alpha Strikers", "private", 1000L);
        CommunitySession.community(me, "Beta Blasters", "public", 3000L);
        CommunitySession.community(me, "Gamma Gully", "private", 2000L);
        // Another admin's private community that invites the owner is the single entry expected
        // under invited. The public one on the next line is the single entry under open, so the
        // owner's own public community is not counted as open.
        CommunitySession.community(other, "Delta Invites", "private", 1500L, me);
        CommunitySession.community(other, "Open Nashik", "public", 1700L);
        // Sign-in comes last so the local store holds the owner's profile when the activity
        // starts.
        CommunitySession.signIn(me);

        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "landing");
        // The counts arrive asynchronously, so the test waits for the created count before
        // asserting the other three in one pass.
        TestSupport.waitUntil(() -> ((TextView) activity.findViewById(R.id.organizingevents)).getText().toString().equals("3 Communities"));
        assertEquals("0 Communities", ((TextView) activity.findViewById(R.id.joineeevents)).getText().toString());
        assertEquals("1 Communities", ((TextView) activity.findViewById(R.id.invited)).getText().toString());
        assertEquals("1 Communities", ((TextView) activity.findViewById(R.id.open)).getText().toString());

        TestSupport.tap(activity.findViewById(R.id.created_com));
        // Both conditions are needed: the fragment swap and the adapter being set happen at
        // different times.
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunityListFragment
                && ((RecyclerView) activity.findViewById(R.id.communities)).getAdapter() != null);
        RecyclerView list = activity.findViewById(R.id.communities);
        List<String> texts = TestSupport.texts(list);
        assertTrue(texts.toString(), texts.indexOf("Beta Blasters") < texts.indexOf("Gamma Gully")
                && texts.indexOf("Gamma Gully") < texts.indexOf("Alpha Strikers"));

        ((EditText) activity.findViewById(R.id.search)).setText("gam ma");
        // The query has a space inside the word, yet exactly one community is expected to match.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The RecyclerView only creates child views when it is measured and laid out, so texts()
        // would find no rows after the filter without this.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(TestSupport.texts(list).contains("Gamma Gully"));
    }
}
