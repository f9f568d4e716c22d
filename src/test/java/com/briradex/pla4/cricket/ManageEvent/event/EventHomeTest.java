/*
 * Drives EventManagement the way the event lists open it, on an event that EventFixture creates
 * through the server's routes. Each test creates the event, then signs the device in as the
 * organiser or as a joined player. It opens the activity and, where needed, switches the bottom
 * navigation tab. It then polls the fragment manager until the expected fragment has a view before
 * reading or tapping anything. Results are checked in the stored event, in toasts, or in the
 * intents the activity starts. checklistStatus reads the players tab's setup message once it has
 * replaced its placeholder.
 */
package com.briradex.pla4.cricket.ManageEvent.event;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.EventHomeFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.StageOneMatchListFragment;
import com.briradex.pla4.cricket.ManageEvent.info.EventInfoFragment;
import com.briradex.pla4.cricket.ManageEvent.info.EventMoreFragment;
import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Util.CropImage.CropImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.YES;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.installMessenger;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.pickShareTarget;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.press;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.screen;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The organiser's event home: picture, share, cancelling from "more", and the players tab's setup checklist. */
@RunWith(RobolectricTestRunner.class)
public class EventHomeTest {

    /**
     * Opens as the organiser and waits for ManageTabsFragment and its view, because the bottom
     * navigation lives inside that view. Setting the selected item switches the tab as a tap
     * would.
     */
    private static EventManagement openTab(EventFixture f, int tab) {
        EventManagement activity = f.open("org", "org");
        TestSupport.waitUntil(() -> screen(activity) instanceof ManageTabsFragment && screen(activity).getView() != null);
        ((BottomNavigationView) screen(activity).getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        return activity;
    }

    private static String checklistStatus(EventManagement activity) {
        // The status view first shows "Status"; waiting for any other text keeps the test from
        // reading that placeholder.
        TestSupport.waitUntil(() -> screen(activity) instanceof InviteOptionsFragment
                && screen(activity).getView().findViewById(R.id.status) != null
                && !((TextView) screen(activity).getView().findViewById(R.id.status)).getText().toString().equals("Status"));
        return ((TextView) screen(activity).getView().findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void organiserCancelsTheEvent() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        EventManagement activity = openTab(f, R.id.more);
        TestSupport.waitUntil(() -> screen(activity) instanceof EventMoreFragment);
        // Cancel is on the "more" tab's EventMoreFragment and asks for confirmation in an alert.
        TestSupport.tap(screen(activity).getView().findViewById(R.id.cancel));
        press(YES);
        // The toast comes first, and the stored completed_status is then checked as well.
        TestSupport.waitUntil(() -> "Event has been cancelled".equals(TestSupport.toast()));
        assertEquals("cancelled", f.event().getJSONObject("basicdata").getString("completed_status"));
    }

    @Test
    public void checklistAsksForInvitesWhilePlayersAreMissing() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        // A freshly created event has no players yet, so the checklist asks for invites.
        assertEquals("Invite people to join in this event", checklistStatus(openTab(f, R.id.players)));
    }

    @Test
    public void checklistMovesToSeedingOnceTheListIsFull() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        JSONArray players = new JSONArray();
        // Eight players match the event's total_players of 8 set in createEvent, which fills the
        // list.
        for (int i = 1; i <= 8; i++) {
            players.put(new JSONObject().put("_id", "p" + i).put("name", "Player " + i));
        }
        // The players are posted directly to the event, with no sign-ups.
        TestSupport.post("update_players", new JSONObject().put("event_id", f.eventId).put("players", players));
        f.signIn(f.organiser);
        assertEquals("Change the default seeding of players or change the default assignment of players to groups",
                checklistStatus(openTab(f, R.id.players)));
    }

    @Test
    public void checklistAsksToSeedStageTwoWhenStageOneIsOver() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        JSONArray matches = f.event().getJSONArray("matches");
        // Takes the same store lock that event() takes, so these edits and the fixture's reads do
        // not interleave.
        synchronized (f.server.store()) { // the scorers finished every stage-one match
            for (int i = 0; i < matches.length(); i++) {
                // Marks every stage-one match listed in the event as COMPLETED.
                f.server.store().matches.get(matches.getJSONObject(i).getString("_id")).put("status", "COMPLETED");
            }
        }
        f.signIn(f.organiser);
        assertEquals("Change the default seeding of players or change the default assignment of players to groups for STAGE TWO",
                checklistStatus(openTab(f, R.id.players)));
    }

    @Test
    public void organiserChangesThePictureFromTheGallery() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        // Camera and storage permissions are granted beforehand, so picking a picture is not
        // interrupted by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventManagement activity = f.open("org", "org");
        TestSupport.waitUntil(() -> shown(activity, R.id.container) instanceof EventInfoFragment && shown(activity, R.id.container).getView() != null);
        TestSupport.tap(shown(activity, R.id.container).getView().findViewById(R.id.event_img));
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the second option of the picture chooser, which is the gallery.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1); // "Choose from Gallery"
        TestSupport.waitUntil(() -> true);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(activity.getCacheDir(), "picked.jpg");
        // A real 500 by 300 JPEG is written, so the returned uri points to an image that can be
        // decoded.
        ImageIO.write(new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Feeds the picked file back as the gallery's result, which makes the activity launch the
        // cropper.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper is built from the intent the activity started and made visible, so its Save
        // button is laid out.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().visible().get();
        TestSupport.tap(button(cropper.getWindow().getDecorView(), "Save"));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's own result intent is passed back to the event screen, which then uploads
        // the picture.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        String picture = "https://s3.ap-south-1.amazonaws.com/example-images/events/" + f.eventId + ".jpg";
        // The expected picture address is built from the event id, and the test waits until the
        // stored event points to it.
        TestSupport.waitUntil(() -> picture.equals(f.event().getJSONObject("basicdata").getString("event_pic")));
        // The uploaded file under the app's files directory must hold some bytes.
        assertTrue(new File(activity.getFilesDir(), "s3/example-images/events/" + f.eventId + ".jpg").length() > 0);
    }

    @Test
    public void organiserSharesTheEvent() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        // Installs an app that accepts plain-text shares, so the share dialog has a target to
        // pick.
        installMessenger();
        EventManagement activity = f.open("org", "org");
        TestSupport.waitUntil(() -> screen(activity) instanceof ManageTabsFragment && screen(activity).getView() != null);
        TestSupport.tap(screen(activity).getView().findViewById(R.id.share));
        pickShareTarget();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventFixture.MESSENGER, shared.getComponent());
        // The shared text joins the event name, the sdate string and the link given in
        // createEvent.
        assertEquals("Join Spring Cup which starts on 12/05/2031 http://pla4.example/e", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void joinedPlayerSeesAllMatchesAndHisOwnOnTheMatchesTab() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        // The joiner is put in the team at place 0 and signed in on the device.
        f.signIn(f.joinTeam("Joiner One", 0));
        EventManagement activity = f.open("join", "join");
        TestSupport.waitUntil(() -> screen(activity) instanceof JoineeTabsFragment && screen(activity).getView() != null);
        ((BottomNavigationView) screen(activity).getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.matches);
        TestSupport.waitUntil(() -> shown(activity, R.id.container) instanceof EventHomeFragment && shown(activity, R.id.container).getView() != null);
        View home = shown(activity, R.id.container).getView();
        // A single round robin of 4 teams gives 4 × 3 / 2 = 6 matches, and each team plays 3 of
        // them.
        assertTrue(TestSupport.texts(home).toString(), TestSupport.texts(home).containsAll(java.util.Arrays.asList("All Matches (6)", "My Matches (3)")));
        TestSupport.tap(home.findViewById(R.id.matches));
        // Waits until the progress bar is gone and the not-started count reads 6, so the list has
        // been drawn.
        TestSupport.waitUntil(() -> screen(activity) instanceof StageOneMatchListFragment // its list drawn, as the player waits for it
                && screen(activity).getView().findViewById(R.id.bar).getVisibility() == View.GONE
                && "6".contentEquals(((TextView) screen(activity).getView().findViewById(R.id.matches_not_started)).getText()));
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals the given text;
     * returns null when none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
