/*
 * Gives the community tests static helpers that call the server's routes to register users, create
 * communities and accept invitations. It also puts the local store into the state a real login
 * leaves, grants location, finds the fragment on screen and opens the create form. The returned
 * JSON objects are passed between helpers: register's profile supplies the _id, name, city and
 * phone_number that community, join and signIn read. signIn has to run before a test starts an
 * activity that needs a signed-in user.
 */
package com.briradex.pla4.cricket.Community;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Users and communities made through the stand-in server's routes; the device signed in as the login leaves it. */
final class CommunitySession {

    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private CommunitySession() {
    }

    /** GETs a route and returns the answer. */
    static JSONObject get(String path) throws Exception {
        // The route path is appended to the server's base URL plus the shared API prefix; passing
        // no body to TestSupport.http makes it a GET.
        return new JSONObject(TestSupport.http(TestSupport.server().url() + StubServer.API + path, null));
    }

    /** A user signed up through the "registration" route. */
    static JSONObject register(String name, String city) throws Exception {
        // The name without whitespace plus System.nanoTime keeps emails and referral codes apart
        // between users. For example, "Hub Owner" becomes "hubowner" followed by the current nano
        // count.
        String tag = name.toLowerCase().replaceAll("\\s", "") + System.nanoTime();
        // The phone number is 9000000000 plus nanoTime modulo 999999999, so it stays at ten
        // digits. For example, a nanoTime of 123456789012 leaves 456789135 and gives 9456789135.
        JSONObject profile = new JSONObject().put("name", name).put("email", tag + "@example.com")
                .put("phone_number", String.valueOf(9000000000L + System.nanoTime() % 999999999)).put("password", "secret1")
                .put("city", city).put("country", "India").put("gender", "male").put("profile_pic", "").put("dob", "")
                .put("batting_style", "").put("bowling_style", "").put("social_id", "").put("wallet_points", "0").put("link", "")
                .put("blockedlist", new JSONArray()).put("sponsors", new JSONArray()).put("social_media", new JSONObject())
                .put("referral", new JSONObject().put("code", tag.toUpperCase()).put("count", 0).put("friend_referral_used", false));
        // Only data.profile of the registration answer is returned; the other fields of the
        // request are filled so the route accepts it.
        return TestSupport.post("registration", new JSONObject().put("profile", profile).put("referral", "").put("sport", "cricket")
                .put("transaction_details", new JSONObject().put("transaction_type", "credit").put("points_used", "100")))
                .getJSONObject("data").getJSONObject("profile");
    }

    /** A community created through "create_community" by admin (type public/private/friends), inviting the given users. */
    static JSONObject community(JSONObject admin, String name, String type, long createdOn, JSONObject... invited) throws Exception {
        // The creator goes in both as admin_id and as the first entry of additional_admins, the
        // same shape the create form produces.
        JSONObject a = new JSONObject().put("admin_id", admin.getString("_id")).put("admin_pic", "")
                .put("admin_name", admin.getString("name")).put("admin_gender", "male");
        // The ground's city is copied from the admin's profile, so the community belongs to the
        // city the tests later query.
        JSONObject community = new JSONObject().put("name", name).put("description", name + " club").put("pic", "")
                .put("rating", "0").put("type", type).put("registered_as", "club").put("email", "c@example.com")
                .put("phone_number", "9811111111").put("created_on", createdOn)
                .put("locations", new JSONArray().put(new JSONObject().put("address", "Park Road, " + admin.getString("city"))
                        .put("city", admin.getString("city")).put("lat", "18.5").put("long", "73.8").put("name", "Ground")))
                .put("admin_id", admin.getString("_id")).put("admin_pic", "").put("admin_name", admin.getString("name"))
                .put("admin_gender", "male").put("additional_admins", new JSONArray().put(a)).put("sponsors", new JSONArray())
                .put("social_media", new JSONObject().put("facebook", "").put("twitter", "").put("youtube", "").put("instagram", ""));
        // The invitee ids are collected from the varargs; with no invitees an empty array is sent.
        JSONArray ids = new JSONArray();
        for (JSONObject u : invited) {
            ids.put(u.getString("_id"));
        }
        // Returns the answer's data object, whose _id the tests use as the community id.
        return TestSupport.post("create_community", new JSONObject().put("invites", ids).put("community", community)).getJSONObject("data");
    }

    /** The member's invitation to the community accepted (update_community_relationship to JOINEE). */
    static void join(JSONObject member, String communityId) throws Exception {
        // The same id goes in as both player_id and user_id, so the member answers for themselves.
        TestSupport.post("update_community_relationship", new JSONObject().put("player_id", member.getString("_id"))
                .put("user_id", member.getString("_id")).put("community_id", communityId).put("relationship", "JOINEE"));
    }

    /** The local store as the login leaves it for this profile (earlier rows cleared). */
    static void signIn(JSONObject profile) throws Exception {
        // Every table is cleared before the login rows are written, so nothing from an earlier
        // test or user remains.
        CricketRepository store = new CricketRepository();
        Runnable[] clears = {store::clearProfile, store::clearMatches, store::clearPreferences, store::clearAppConfig,
                store::clearPlayer, store::clearScorecard, store::clearSquad, store::clearStats};
        for (Runnable clear : clears) {
            try {
                clear.run();
            } catch (RuntimeException nothingStoredYet) {
                // the clear methods expect a row
            }
        }
        // Writes the rows a login would leave for this profile.
        TestSupport.saveLoginRows(profile, "{}", "org");
    }

    /** Location permission granted and the network provider at (lat, lng), as on a phone with location on. */
    static void allowLocation(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        // Grants fine location to the application, so a permission check in the form succeeds
        // without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The provider must be enabled as well as given a last known location, otherwise a request
        // for that provider's last fix would come back empty.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    static Fragment shown(CommunityActivity activity) {
        // Returns whatever fragment currently fills the community container, so tests can wait for
        // screen changes by its class.
        return activity.getSupportFragmentManager().findFragmentById(R.id.community_container);
    }

    /** From the communities landing, the created list's + opens the create form. */
    static CommunityActivity openCreateForm() {
        // Needs a signed-in user, because the created list is the signed-in user's list.
        CommunityActivity activity = TestSupport.start(CommunityActivity.class, "fragment", "landing");
        TestSupport.tap(activity.findViewById(R.id.created_com));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.add) != null);
        TestSupport.tap(activity.findViewById(R.id.add));
        // Returns only once the create fragment is showing, so callers can find its fields
        // straight away.
        TestSupport.waitUntil(() -> shown(activity) instanceof CreateCommunityFragment);
        return activity;
    }
}
