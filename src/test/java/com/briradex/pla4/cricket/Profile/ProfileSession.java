package com.briradex.pla4.cricket.Profile;

import android.support.v4.app.Fragment;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.briradex.pla4.cricket.TestSupport.post;

/** Users made through the stand-in server's routes, a signed-in store as the login leaves it, ProfileActivity started as its callers start it. */
final class ProfileSession {

    private ProfileSession() {
    }

    /** A user signed up through the "registration" route (as the sign-up screens send it). */
    static JSONObject register(String name, String city, String phone) throws Exception {
        String tag = name.toLowerCase().replaceAll("\\s", "") + System.nanoTime();
        JSONObject profile = new JSONObject().put("name", name).put("email", tag + "@example.com")
                .put("phone_number", phone).put("password", "secret1").put("city", city).put("country", "India")
                .put("gender", "male").put("profile_pic", "").put("dob", "").put("batting_style", "")
                .put("bowling_style", "").put("social_id", "").put("wallet_points", "0").put("link", "")
                .put("blockedlist", new JSONArray()).put("sponsors", new JSONArray()).put("social_media", new JSONObject())
                .put("referral", new JSONObject().put("code", tag.toUpperCase()).put("count", 0).put("friend_referral_used", false));
        JSONObject body = new JSONObject().put("profile", profile).put("referral", "").put("sport", "cricket")
                .put("transaction_details", new JSONObject().put("transaction_type", "credit").put("points_used", "100"));
        return post("registration", body).getJSONObject("data").getJSONObject("profile");
    }

    /** The local store as LoginFragment leaves it after a sign-in with this profile (earlier rows cleared). */
    static void signIn(JSONObject profile) throws Exception {
        CricketRepository store = new CricketRepository();
        if (store.countProfiles() != 0) {
            store.clearProfile();
            store.clearMatches();
            store.clearPreferences();
            store.clearAppConfig();
            store.clearPlayer();
            store.clearScorecard();
            store.clearSquad();
            store.clearStats();
        }
        store.clearMessages();
        JSONObject on = new JSONObject().put("status", "on").put("tone", "on").put("vibrate", "on").put("light", "on");
        TestSupport.saveLoginRows(profile, on.toString(), "org");
    }

    /** ProfileActivity started with the extras its callers pass ("fragment" and, for profile/chat, "friendid"). */
    static ProfileActivity open(String fragment, String friendId) {
        return friendId == null ? TestSupport.start(ProfileActivity.class, "fragment", fragment)
                : TestSupport.start(ProfileActivity.class, "fragment", fragment, "friendid", friendId);
    }

    /** The screen in profile_container. */
    static Fragment shown(ProfileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.profile_container);
    }
}
