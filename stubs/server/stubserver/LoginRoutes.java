// Stand-in backend routes for the part "sign-up and sign-in": email and number checks, registration
// (with referral codes and the sign-up credits), sign-in by email/number or social id, password
// reset, logout, and the shared-link checks the splash screen makes for events and communities.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users live in {@link Store#users} (the profile the client registered, plus "_id"); the device a
 * user last signed in from in {@link Store#devices} (the splash's "logged_in" check compares its
 * device_token_cricket). Credits are added to the profile's "wallet_points" and each credit
 * transaction is appended to {@link Store#wallets} (user _id -> {user_id, history: [transaction]}).
 * Event links read the events other parts store ({_id, basicdata{event_type, organizer_id}}) and
 * their "event_relations" (see ManageRoutes); community links read {@link Store#communities}
 * ({_id, type, admin_id, invited: ids, joined: ids}, as CommunityRoutes keeps them). Playmates come
 * from the "relationships" collection (see ProfileRoutes).
 */
public class LoginRoutes {

    public static void register(StubServer server) {
        final Store store = server.store();

        // Raw string body: the email typed at sign-up.
        server.on("email_verification", request -> {
            JSONObject user = find(store, "email", request.body.trim());
            return StubServer.answer("success", user == null ? "new" : "exists", new JSONObject());
        });

        // Raw string body: the mobile number (digits only). "old" when an account has it.
        server.on("verify_number", request -> {
            JSONObject user = find(store, "phone_number", request.body.trim());
            return StubServer.answer("success", user == null ? "new" : "old", new JSONObject());
        });

        server.on("registration", request -> {
            JSONObject body = request.json();
            String code = body.optString("referral");
            JSONObject referrer = null;
            if (!code.isEmpty()) {
                for (JSONObject u : store.users.values()) {
                    JSONObject referral = u.optJSONObject("referral");
                    if (referral != null && referral.optString("code").equalsIgnoreCase(code)) {
                        referrer = u;
                    }
                }
                if (referrer == null) {
                    return StubServer.answer("error", "invalidreferral", "no user has the referral code " + code);
                }
            }
            JSONObject user = new JSONObject(body.getJSONObject("profile").toString());
            String id = store.newId();
            user.put("_id", id);
            store.users.put(id, user);
            if (referrer != null) {
                JSONObject referral = referrer.getJSONObject("referral");
                referral.put("count", referral.optInt("count") + 1);
                user.getJSONObject("referral").put("friend_referral_used", true);
                credit(store, user, body.getJSONObject("transaction_details_user"));
                credit(store, referrer, body.getJSONObject("transaction_details_friend"));
            } else {
                credit(store, user, body.getJSONObject("transaction_details"));
            }
            signedIn(store, user, user);
            return StubServer.answer("success", "validreferral", new JSONObject().put("profile", user));
        });

        server.on("sign_in", request -> {
            JSONObject body = request.json();
            JSONObject user = find(store, "number".equals(body.optString("type")) ? "phone_number" : "email",
                    body.optString("email"));
            if (user == null) {
                return StubServer.answer("error", "email_does_not_exist", new JSONObject());
            }
            if (!user.optString("password").equals(body.optString("password"))) {
                return StubServer.answer("error", "wrong_password", new JSONObject());
            }
            signedIn(store, user, body);
            return StubServer.answer("success", "correct", new JSONObject().put("profile", user));
        });

        server.on("social_verify", request -> {
            JSONObject body = request.json();
            JSONObject user = body.optString("social_id").isEmpty() ? null : find(store, "social_id", body.getString("social_id"));
            if (user == null) {
                return StubServer.answer("success", "new", new JSONObject());
            }
            signedIn(store, user, body);
            return StubServer.answer("success", "exists", new JSONObject().put("profile", user));
        });

        server.on("forgot_password", request -> {
            JSONObject body = request.json();
            JSONObject user = find(store, "phone_number", body.optString("phone_number"));
            if (user == null) {
                return StubServer.answer("error", "empty", new JSONObject());
            }
            user.put("password", body.getString("password"));
            return StubServer.answer("success", "full", new JSONObject());
        });

        // Raw string body: the user's _id. The device is forgotten, so the next sign-in is a new one.
        server.on("logout", request -> {
            String userId = request.body.trim();
            if (!store.users.containsKey(userId)) {
                return StubServer.answer("error", "unknown_user", "no user " + userId);
            }
            store.devices.remove(userId);
            return StubServer.answer("success", "logged_out", new JSONObject());
        });

        // {event_id, friend_id}: who is invited to / joined the event, its type, and the viewer if
        // the organiser counts them among their playmates.
        server.on("event_deeplink/", request -> eventLink(store, request.json()));
        server.on("event_invite_deeplink", request -> eventLink(store, request.json()));

        // {event_id: community id, friend_id}: the same for a community, with the community itself
        // (the plain community link, "communtiy_deeplink", is answered by CommunityRoutes in this shape).
        server.on("community_invite_deeplink", request -> communityLink(store, request.json()));

        server.on("community/", request -> {
            JSONObject community = store.communities.get(request.id);
            if (community == null) {
                return StubServer.answer("error", "unknown_community", "no community " + request.id);
            }
            return StubServer.answer("success", "community", community);
        });
    }

    /** The user whose field equals value (ignoring case), or null. */
    private static JSONObject find(Store store, String field, String value) {
        if (value.isEmpty()) {
            return null;
        }
        for (JSONObject user : store.users.values()) {
            if (user.optString(field).equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    /** The device of this sign-in becomes the user's device; its token is handed back in the profile. */
    private static void signedIn(Store store, JSONObject user, JSONObject request) throws JSONException {
        user.put("device_token_cricket", request.optString("device_token_cricket"));
        if (request.has("device_ids_cricket")) {
            user.put("device_ids_cricket", request.get("device_ids_cricket"));
        }
        user.put("loggedin_time", request.opt("loggedin_time"));
        store.devices.put(user.getString("_id"), new JSONObject()
                .put("user_id", user.getString("_id"))
                .put("device_token_cricket", user.getString("device_token_cricket"))
                .put("device_ids_cricket", user.opt("device_ids_cricket")));
    }

    /** Adds the transaction's points to the user's wallet and records it in the wallet's history. */
    static void credit(Store store, JSONObject user, JSONObject transaction) throws JSONException {
        String id = user.getString("_id");
        int points = Integer.parseInt(transaction.getString("points_used"));
        user.put("wallet_points", String.valueOf(Integer.parseInt(user.optString("wallet_points", "0")) + points));
        JSONObject wallet = store.wallets.get(id);
        if (wallet == null) {
            wallet = new JSONObject().put("user_id", id).put("history", new JSONArray());
            store.wallets.put(id, wallet);
        }
        wallet.getJSONArray("history").put(new JSONObject(transaction.toString()).put("_id", store.newId()).put("user_id", id));
    }

    private static JSONObject eventLink(Store store, JSONObject body) throws JSONException {
        String eventId = body.getString("event_id");
        JSONObject event = store.events.get(eventId);
        if (event == null) {
            return StubServer.answer("error", "unknown_event", "no event " + eventId);
        }
        JSONArray invited = new JSONArray();
        JSONArray joined = new JSONArray();
        for (JSONObject r : store.collection("event_relations").values()) {
            if (eventId.equals(r.optString("event_id"))) {
                if ("invite".equals(r.optString("via")) || "INVITED".equals(r.optString("relationship"))) {
                    invited.put(r.getString("player_id"));
                }
                if ("JOINEE".equals(r.optString("relationship"))) {
                    joined.put(r.getString("player_id"));
                }
            }
        }
        String organizer = field(event, "organizer_id").isEmpty() ? field(event, "user_id") : field(event, "organizer_id");
        return StubServer.answer("success", "event_deeplink", new JSONObject()
                .put("invitedevents", invited)
                .put("joinedevents", joined)
                .put("event_type", field(event, "event_type"))
                .put("friends", friends(store, organizer, body.getString("friend_id"))));
    }

    private static JSONObject communityLink(Store store, JSONObject body) throws JSONException {
        String communityId = body.getString("event_id");
        JSONObject community = store.communities.get(communityId);
        if (community == null) {
            return StubServer.answer("error", "unknown_community", "no community " + communityId);
        }
        JSONArray invited = community.optJSONArray("invited") == null ? new JSONArray() : community.getJSONArray("invited");
        JSONArray joined = community.optJSONArray("joined") == null ? new JSONArray() : community.getJSONArray("joined");
        JSONArray members = new JSONArray();
        for (int i = 0; i < joined.length(); i++) {
            JSONObject user = store.users.get(joined.getString(i));
            if (user != null) {
                members.put(new JSONObject().put("profile_id", user.getString("_id")).put("name", user.optString("name"))
                        .put("profile_pic", user.optString("profile_pic")).put("gender", user.optString("gender")));
            }
        }
        return StubServer.answer("success", "community_deeplink", new JSONObject()
                .put("invitedevents", invited)
                .put("joinedevents", joined)
                .put("community", community)
                .put("members", members)
                .put("friends", friends(store, community.optString("admin_id"), body.getString("friend_id"))));
    }

    /** [viewer] when the owner has the viewer among their playmates, else []. */
    private static JSONArray friends(Store store, String ownerId, String viewerId) throws JSONException {
        JSONObject relations = store.collection("relationships").get(ownerId);
        JSONArray playmates = relations == null ? null : relations.optJSONArray("playmates");
        JSONArray friends = new JSONArray();
        for (int i = 0; playmates != null && i < playmates.length(); i++) {
            if (viewerId.equals(playmates.optString(i))) {
                friends.put(viewerId);
            }
        }
        return friends;
    }

    /** A top-level field of the event, else the one in its basicdata, else "". */
    private static String field(JSONObject event, String key) {
        if (event.has(key)) {
            return event.optString(key);
        }
        JSONObject basic = event.optJSONObject("basicdata");
        return basic == null ? "" : basic.optString(key);
    }
}
