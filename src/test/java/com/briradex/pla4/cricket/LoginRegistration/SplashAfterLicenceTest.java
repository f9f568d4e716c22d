/*
 * Runs SplashscreenActivity's steps after the licence check for a user already signed in on this
 * device, and checks which screen it opens next or which dialog it shows. setUp places the device
 * in Bengaluru and registers an account on the server, signed in as device-A. It then clears the
 * local Realm tables and stores the same rows and token a sign-in writes. runSplash and
 * afterLicence start the splash with an optional deep link, wait for its licence dialog, then call
 * its private openNextScreen by reflection. Events go straight into the server store and
 * communities are made through the server's route, so each link test sets the user's role.
 */
package com.briradex.pla4.cricket.LoginRegistration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.briradex.pla4.cricket.SplashscreenActivity;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Util.TokenStore;
import com.briradex.pla4.cricket.data.CricketRepository;
import com.briradex.pla4.cricket.data.model.AppConfig;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.InningsStore;
import com.briradex.pla4.cricket.data.model.Player;
import com.briradex.pla4.cricket.data.model.Scorecard;
import com.briradex.pla4.cricket.data.model.Squad;
import com.briradex.pla4.cricket.data.model.Stats;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

import io.realm.Realm;
import io.realm.RealmObject;
import stubserver.StubServer;

import static com.briradex.pla4.cricket.TestSupport.dialogTexts;
import static com.briradex.pla4.cricket.TestSupport.post;
import static com.briradex.pla4.cricket.TestSupport.server;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash's steps after the licence check (whose stand-in always refuses): the test runs the splash's own
 * openNextScreen() as an allowed licence would, with a stored session, the device in Bengaluru and an optional link.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAfterLicenceTest {

    /**
     * Base URL for every link; the path after it selects event, community or profile handling.
     */
    private static final String LINK = "https://sportsapp.example/";
    private StubServer server;
    /**
     * The signed-in user's server _id, used in invitations, relationships and device lookups.
     */
    private String me;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        server = server();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // A user signed in on this phone (device A): the session the sign-in stores.
        String email = "viewer" + System.nanoTime() + "@example.com";
        post("registration", new JSONObject().put("referral", "").put("sport", "cricket")
                .put("profile", new JSONObject().put("email", email).put("password", "secret1").put("name", "Viewer"))
                .put("transaction_details", new JSONObject().put("points_used", "100")));
        // The server now records device-A for this account, matching the token saved at the end of
        // setUp.
        JSONObject profile = signIn(email, "device-A");
        me = profile.getString("_id");
        // Clears every local table before the sign-in rows are saved, so exactly one session is
        // stored.
        Realm.getDefaultInstance().executeTransaction(r -> {
            for (Class<? extends RealmObject> table : Arrays.asList(UserSession.class, EventData.class, InningsStore.class,
                    AppConfig.class, Player.class, Scorecard.class, Squad.class, Stats.class)) {
                r.where(table).findAll().deleteAllFromRealm();
            }
        });
        // The store set-up of a sign-in (LoginFragment's calls).
        TestSupport.saveLoginRows(profile, "{\"status\":\"on\",\"tone\":\"on\",\"vibrate\":\"on\",\"light\":\"on\"}", "org");
        TokenStore.saveToken(app, "device-A");
    }

    @Test
    public void storedSessionResumesOnTheHomeScreen() throws Exception {
        Intent next = runSplash(null);
        assertEquals("com.briradex.pla4.cricket.Profile.ProfileActivity", next.getComponent().getClassName());
        assertEquals("sportcenter", next.getStringExtra("fragment"));
        synchronized (server.store()) {
            // The splash sent the Bengaluru latitude to this user's device entry on the server,
            // where it is held as a string.
            assertEquals("12.9716", server.store().devices.get(me).getString("latitude"));
        }
    }

    @Test
    public void locationUpdatesStopOnceTheLocationIsRead() throws Exception {
        runSplash(null);
        // No location listener is left registered once the splash has read the location.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void placeWithoutAnAddressShowsTheLocationDialog() throws Exception {
        Location nairobi = new Location(LocationManager.NETWORK_PROVIDER);
        nairobi.setLatitude(-1.2921);
        nairobi.setLongitude(36.8219);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, nairobi);
        // Uses afterLicence instead of runSplash because no next activity is expected, only the
        // dialog.
        afterLicence(null);
        waitUntil(() -> dialogTexts().contains("GPS is not enabled"));
    }

    @Test
    public void sessionOfAnExpiredDeviceOpensTheNewDeviceWarning() throws Exception {
        // Signing in the same account as device-B replaces the server's device token, so the
        // locally saved device-A token no longer matches.
        signIn(new JSONObject(new CricketRepository().getProfile().getUserJson()).getString("email"), "device-B");
        assertEquals("com.briradex.pla4.cricket.NewDeviceWarning", runSplash(null).getComponent().getClassName());
    }

    @Test
    public void eventLinksOpenTheEventInTheUsersRole() throws Exception {
        String organizer = newUser();
        event("e1", "private", organizer);
        // Inviting this user to the private event gives the invited role.
        post("invitemore", new JSONObject().put("event_id", "e1").put("players", new JSONArray().put(me)));
        Intent invited = runSplash("event/e1/" + organizer);
        assertEquals("com.briradex.pla4.cricket.ManageEvent.EventManagement", invited.getComponent().getClassName());
        // extras joins where, fromwhere, tab and id with single spaces.
        assertEquals("inpub invited info e1", extras(invited, "where", "fromwhere", "tab", "id"));

        post("update_event_relationship", new JSONObject().put("relation",
                new JSONObject().put("user_id", me).put("event_id", "e1").put("relationship", "JOINEE")));
        // After this user joins, the event_invite link opens in the join role.
        assertEquals("join join info e1", extras(runSplash("event_invite/e1/" + organizer), "where", "fromwhere", "tab", "id"));

        event("e2", "friends", organizer);
        // A request from this user, accepted by the organizer, makes them friends, so the
        // friends-only event opens as public.
        post("update_relationship", new JSONObject().put("user_id", me).put("friend_id", organizer).put("relationship", "request"));
        post("update_relationship", new JSONObject().put("user_id", organizer).put("friend_id", me).put("relationship", "accept"));
        assertEquals("inpub public info e2", extras(runSplash("event/e2/" + organizer), "where", "fromwhere", "tab", "id"));
    }

    @Test
    public void eventLinkOfAPrivateEventIsNotAuthorised() throws Exception {
        // A private event with no invitation for this user.
        event("e3", "private", newUser());
        runSplash("event/e3/someone");
        waitUntil(() -> dialogTexts().contains("You are not authorised to view this event."));
    }

    @Test
    public void communityLinksOpenTheCommunityInTheUsersRole() throws Exception {
        String admin = newUser();
        String open = community("public", admin, new JSONArray());
        Intent opened = runSplash("community/" + open + "/" + admin);
        assertEquals("com.briradex.pla4.cricket.Community.CommunityActivity", opened.getComponent().getClassName());
        assertEquals("public community_profile", extras(opened, "type", "fragment"));
        // The opened community is also saved locally, so getCommunity returns its record.
        assertEquals(open, new CricketRepository().getCommunity().getString("_id"));

        String closed = community("private", admin, new JSONArray().put(me));
        Intent invited = runSplash("community_invite/" + closed + "/" + admin);
        assertEquals("invited community_profile", extras(invited, "type", "fragment"));
        assertEquals(closed, new CricketRepository().getCommunity().getString("_id"));

        // A private community whose admin is this user opens as created.
        String mine = community("private", me, new JSONArray());
        Intent created = runSplash("community/" + mine + "/" + me);
        assertEquals("created community_profile", extras(created, "type", "fragment"));
        assertEquals(mine, new CricketRepository().getCommunity().getString("_id"));

        // A private community without an invitation for this user.
        runSplash("community/" + community("private", admin, new JSONArray()) + "/" + admin);
        waitUntil(() -> dialogTexts().contains("You are not authorised to view this community."));
    }

    @Test
    public void profileLinkOpensTheProfile() throws Exception {
        // The last path segment becomes the friendid extra.
        Intent next = runSplash("profile/x/friend42");
        assertEquals("com.briradex.pla4.cricket.Profile.ProfileActivity", next.getComponent().getClassName());
        assertEquals("profile friend42", extras(next, "fragment", "friendid"));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the splash (with the link as its data), waits for the licence refusal, then runs what an allowed licence runs. */
    private Intent runSplash(String link) throws Exception {
        SplashscreenActivity splash = afterLicence(link);
        // Ends when the splash finishes or a not-authorised dialog appears; on the dialog path no
        // activity may have started, so the result can be null.
        waitUntil(() -> splash.isFinishing() || dialogTexts().toString().contains("not authorised"));
        Intent started = shadowOf(splash).getNextStartedActivity();
        return started;
    }

    private SplashscreenActivity afterLicence(String link) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(LINK + link));
        }
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
        // Waits for the refusal dialog first, then calls the private openNextScreen by reflection;
        // if that method is renamed, getDeclaredMethod throws NoSuchMethodException.
        waitUntil(() -> dialogTexts().toString().contains("not licenced"));
        Method next = SplashscreenActivity.class.getDeclaredMethod("openNextScreen");
        next.setAccessible(true);
        next.invoke(splash);
        return splash;
    }

    private static String extras(Intent intent, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            // A missing extra is appended as the text null, and the first value gets no leading
            // space.
            out.append(out.length() == 0 ? "" : " ").append(intent.getStringExtra(key));
        }
        return out.toString();
    }

    /**
     * Registers another account with only an email and returns its _id.
     */
    private String newUser() throws Exception {
        return post("registration", new JSONObject().put("referral", "").put("sport", "cricket")
                .put("profile", new JSONObject().put("email", "other" + System.nanoTime() + "@example.com"))
                .put("transaction_details", new JSONObject().put("points_used", "100")))
                .getJSONObject("data").getJSONObject("profile").getString("_id");
    }

    private JSONObject signIn(String email, String device) throws Exception {
        // Signs in by email with the password secret1, records the given device token and returns
        // the profile object under data.
        return post("sign_in", new JSONObject().put("email", email).put("type", "email").put("password", "secret1")
                .put("device_token_cricket", device).put("device_ids_cricket", new JSONArray().put("")))
                .getJSONObject("data").getJSONObject("profile");
    }

    // Events are made by the create-event screens (a long request); stored here in the shape its routes keep.
    private void event(String id, String type, String organizer) throws Exception {
        // Writes only the _id and the basicdata fields, holding the store's monitor so no other
        // store access interleaves.
        synchronized (server.store()) {
            server.store().events.put(id, new JSONObject().put("_id", id)
                    .put("basicdata", new JSONObject().put("_id", id).put("event_type", type).put("organizer_id", organizer)));
        }
    }

    /**
     * Creates the community with the given type, admin and invited user ids through the server
     * route, and returns the new _id under data.
     */
    private String community(String type, String admin, JSONArray invites) throws Exception {
        return post("create_community", new JSONObject().put("invites", invites).put("community", new JSONObject()
                .put("name", "Club").put("type", type).put("admin_id", admin).put("additional_admins", new JSONArray())))
                .getJSONObject("data").getString("_id");
    }
}
