/*
 * Tests updating a community's details through CommunityActivity under Robolectric, against the
 * local server from TestSupport.server(). Each test registers an admin, creates a private
 * community and signs in, then opens the community profile. From there it moves to the edit
 * screens through the bottom navigation's more item. After each save, the result is checked by
 * reading the community back from the server with stored(). Picked pictures are files the test
 * writes itself and hands to the shown fragment as an activity result.
 */
package com.briradex.pla4.cricket.Community;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;

import com.briradex.pla4.cricket.Community.edit.CommunitySponsorsFragment;
import com.briradex.pla4.cricket.Community.edit.CommunityUpdateFragment;
import com.briradex.pla4.cricket.Community.edit.SocialMediaFragment;
import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/** Job: update the community's details with a new cover picture (S3 stand-in), its social links and a sponsor. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCommunityTest {

    /**
     * Reads the server's current copy of the community through the communtiy_deeplink call with an
     * empty friend_id. It returns the data.community object, so the assertions see what was saved
     * and not what the screen shows.
     */
    private static JSONObject stored(String id) throws Exception {
        return TestSupport.post("communtiy_deeplink", new JSONObject().put("event_id", id).put("friend_id", ""))
                .getJSONObject("data").getJSONObject("community");
    }

    /**
     * Opens one of the community's edit screens: selects the more item of the bottom navigation,
     * waits until the option with that id exists, and taps it. The caller must still wait for the
     * matching fragment to be shown.
     */
    private static void more(CommunityActivity activity, int option) {
        TestSupport.waitUntil(() -> activity.findViewById(R.id.bottom_navigation) != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.more);
        TestSupport.waitUntil(() -> activity.findViewById(option) != null);
        TestSupport.tap(activity.findViewById(option));
    }

    @Test
    public void detailsWithANewPictureAndThenValidSocialLinksAreSaved() throws Exception {
        // A fresh server per test, so the admin, community and sponsors below are the only ones
        // stored.
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Edit Admin", "Baramati");
        String id = CommunitySession.community(admin, "Baramati Old", "private", 10L).getString("_id");
        CommunitySession.signIn(admin);
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "community_profile", "type", "notifications", "id", id);
        more(activity, R.id.update);
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunityUpdateFragment);

        ((EditText) activity.findViewById(R.id.name)).setText("Baramati Bulls");
        // The picture goes on external storage when it is mounted and in the app's files directory
        // otherwise. It holds three bytes, so its uploaded copy can be checked by length.
        File photo = new File("mounted".equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory()
                : activity.getFilesDir(), "temp_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The picked path reaches the update fragment as an activity result, so no picker is
        // opened. The save below must come after it for the picture to be uploaded.
        CommunitySession.shown(activity).onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("image-path", photo.getPath()));
        TestSupport.tap(activity.findViewById(R.id.save));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunityTabsFragment);
        assertEquals("Baramati Bulls", stored(id).getString("name"));
        assertEquals("https://s3.ap-south-1.amazonaws.com/sample-bucket/community/" + id + ".jpg", stored(id).getString("pic"));
        // The uploaded copy lands under the files directory at s3/<bucket>/community/<id>.jpg. Its
        // length of 3 is the three bytes written above.
        assertEquals(3, new File(activity.getFilesDir(), "s3/sample-bucket/community/" + id + ".jpg").length());

        more(activity, R.id.social_media);
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof SocialMediaFragment);
        ((EditText) activity.findViewById(R.id.facebook)).setText("facebook.com/bulls");
        // A link with no scheme is refused with a toast and nothing is saved.
        TestSupport.tap(activity.findViewById(R.id.save));
        assertEquals("Please Enter valid url", TestSupport.toast());
        ((EditText) activity.findViewById(R.id.facebook)).setText("https://facebook.com/bulls");
        // With the https scheme the link is accepted. The save runs asynchronously, hence the wait
        // on the server copy rather than an immediate assertion.
        TestSupport.tap(activity.findViewById(R.id.save));
        TestSupport.waitUntil(() -> "https://facebook.com/bulls".equals(stored(id).getJSONObject("social_media").getString("facebook")));
        // Saving the social links keeps the name set by the earlier details save.
        assertEquals("Baramati Bulls", stored(id).getString("name"));

        // A sponsor with its logo: the picture goes to S3 under sponsors/<sponsor id>.jpg, then the community is saved.
        more(activity, R.id.sponsors);
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunitySponsorsFragment);
        TestSupport.tap(activity.findViewById(R.id.add));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.save) != null);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.name)).setText("Tea Stall");
        // The same three-byte file serves as the sponsor's logo. It is delivered while the
        // add-sponsor sheet is still open, before its save.
        CommunitySession.shown(activity).onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("image-path", photo.getPath()));
        TestSupport.tap(sheet.findViewById(R.id.save));
        TestSupport.waitUntil(() -> stored(id).getJSONArray("sponsors").length() == 1);
        JSONObject sponsor = stored(id).getJSONArray("sponsors").getJSONObject(0);
        assertEquals("Tea Stall", sponsor.getString("sponsor_name"));
        // The logo's stored address is built from the sponsor_id the save assigned, read back from
        // the server.
        assertEquals("https://s3.ap-south-1.amazonaws.com/sample-bucket/sponsors/" + sponsor.getString("sponsor_id") + ".jpg", sponsor.getString("sponsor_pic"));
    }

    @Test
    public void aSponsorRenamedAfterAnotherWasAddedWithAPictureKeepsItsOwnPicture() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Sponsor Admin", "Miraj");
        String id = CommunitySession.community(admin, "Miraj Mavericks", "private", 10L).getString("_id");
        String pic = "https://s3.ap-south-1.amazonaws.com/sample-bucket/sponsors/tea-stall-logo.jpg";
        // The first sponsor, with its id, name and picture, is written straight to the server
        // before sign-in. The screen then loads it as an existing entry.
        TestSupport.post("update_community", new JSONObject().put("_id", id).put("sponsors", new org.json.JSONArray()
                .put(new JSONObject().put("sponsor_id", "s1").put("sponsor_name", "Tea Stall").put("sponsor_pic", pic))));
        CommunitySession.signIn(admin);
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "community_profile", "type", "notifications", "id", id);
        more(activity, R.id.sponsors);
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof CommunitySponsorsFragment);

        // A picture picked for a new sponsor, then the first sponsor renamed without one.
        TestSupport.tap(activity.findViewById(R.id.add));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.save) != null);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.name)).setText("Bat Shop");
        File photo = new File(activity.getFilesDir(), "temp_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // This picture belongs to the new sponsor. The later rename of the first sponsor must not
        // take it over.
        CommunitySession.shown(activity).onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("image-path", photo.getPath()));
        TestSupport.tap(sheet.findViewById(R.id.save));
        // Two sponsors are stored once the new one is saved, the preset one first.
        TestSupport.waitUntil(() -> stored(id).getJSONArray("sponsors").length() == 2);
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.sponsorsslist);
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        // Opens the first row's menu. Item 0 of the alert list that follows opens that sponsor's
        // edit sheet.
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.more));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.save) != null);
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.name)).setText("Tea House");
        TestSupport.tap(edit.findViewById(R.id.save));
        TestSupport.waitUntil(() -> stored(id).getJSONArray("sponsors").getJSONObject(0).getString("sponsor_name").equals("Tea House"));
        // The renamed sponsor still carries the picture it was stored with, not the one picked for
        // the sponsor added after it.
        assertEquals(pic, stored(id).getJSONArray("sponsors").getJSONObject(0).getString("sponsor_pic"));
    }
}
