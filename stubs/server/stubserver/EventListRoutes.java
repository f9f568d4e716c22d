// Stand-in backend routes for the part "event lists, calendar and wallet": the events landing
// counters and public list, the organising / joined / invited / public-search lists, practice
// matches, the calendar's organised and joined events, and the wallet (balance, history, point
// packs, sharing points, credits). "event/" is answered by ManageRoutes and
// "landing_public_events/" by ProfileRoutes.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Events are read from {@link Store#events} ({_id, basicdata, matches, players, ...}); a user's
 * invitations and joins from the collection "event_relations" (see ManageRoutes); events with
 * basicdata.practice_match_event "yes" are practice matches, listed only by get_practice_matches/.
 * Wallets: the balance is the profile's "wallet_points"; each transaction is appended to
 * {@link Store#wallets} (user _id -> {user_id, history}); create-event debits kept in the
 * collection "transactions" are listed with them.
 */
public class EventListRoutes {

    /** Points each Play pack buys (the backend's pack table). */
    static final JSONObject PACKS = new JSONObject();

    static {
        try {
            PACKS.put("sku_one", "50").put("sku_two", "120").put("sku_three", "300");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void register(StubServer server) {
        final Store store = server.store();

        server.on("sport", request -> {
            JSONObject body = request.json();
            String userId = body.optString("user_id");
            JSONArray pub = new JSONArray();
            for (JSONObject event : store.events.values()) {
                if (listed(event) && isPublic(event) && open(event) && inCity(event, body.optString("city"))) {
                    pub.put(row(store, event));
                }
            }
            return StubServer.answer("success", "sport", new JSONObject().put("public_events", pub)
                    .put("invitedevents", related(store, userId, "INVITED").length())
                    .put("organizedevents", organised(store, userId).length())
                    .put("joineeevents", joined(store, userId).length()));
        });

        server.on("get_organizing_events/", request -> StubServer.answer("success", "organizing_events",
                new JSONObject().put("organizedevents", organised(store, request.id))));
        server.on("get_joined_events/", request -> StubServer.answer("success", "joined_events",
                new JSONObject().put("joinedevents", joined(store, request.id))));
        server.on("get_invited_events/", request -> StubServer.answer("success", "invited_events",
                new JSONObject().put("invited_events", related(store, request.json().optString("user_id"), "INVITED"))));

        // Open public events whose name holds the typed text and (when given) in the city, spaces and case ignored.
        server.on("get_public_events_search", request -> {
            JSONObject body = request.json();
            String name = squash(body.optString("name"));
            JSONArray found = new JSONArray();
            for (JSONObject event : store.events.values()) {
                if (listed(event) && isPublic(event) && open(event) && squash(basic(event).optString("name")).contains(name)
                        && inCity(event, body.optString("city"))) {
                    found.put(row(store, event));
                }
            }
            return StubServer.answer("success", "public_events", new JSONObject().put("public_events", found));
        });

        // Matches of the practice-match events the user organised or plays in.
        server.on("get_practice_matches/", request -> {
            JSONArray matches = new JSONArray();
            for (JSONObject event : store.events.values()) {
                if (!listed(event) && (organiser(event).equals(request.id) || plays(store, event, request.id))) {
                    JSONArray own = ManageRoutes.matches(store, event);
                    for (int i = 0; i < own.length(); i++) {
                        matches.put(own.get(i));
                    }
                }
            }
            return StubServer.answer("success", "practice_matches", new JSONObject().put("matches", matches));
        });

        server.on("get_org_joined/", request -> StubServer.answer("success", "org_joined", new JSONObject()
                .put("organizing_events", organised(store, request.id)).put("joined_events", joined(store, request.id))));

        // ---------------------------------------------------------------- wallet

        server.on("get_points", request -> StubServer.answer("success", "points", new JSONObject().put("points", PACKS)));

        server.on("get_wallet", request -> {
            String userId = request.body.trim();
            JSONObject user = store.users.get(userId);
            if (user == null) {
                return StubServer.answer("error", "unknown_user", "no user " + userId);
            }
            JSONArray history = new JSONArray();
            JSONObject wallet = store.wallets.get(userId);
            JSONArray own = wallet == null ? new JSONArray() : wallet.optJSONArray("history");
            for (int i = 0; own != null && i < own.length(); i++) {
                history.put(own.get(i));
            }
            for (JSONObject t : store.collection("transactions").values()) {
                if (t.optString("user_id").equals(userId)) {
                    history.put(t);
                }
            }
            return StubServer.answer("success", "wallet", new JSONObject().put("profile", user).put("history", history));
        });

        // A credit (points bought or earned) or a debit the client reports.
        server.on("update_wallet", request -> {
            JSONObject t = request.json();
            JSONObject user = store.users.get(t.optString("user_id"));
            if (user == null) {
                return StubServer.answer("error", "unknown_user", "no user " + t.optString("user_id"));
            }
            int points = Integer.parseInt(t.getString("points_used"));
            add(store, user, "credit".equals(t.optString("transaction_type")) ? points : -points, t);
            return StubServer.answer("success", "wallet_updated", new JSONObject().put("profile", user));
        });

        // Moves points from the user to a playmate; refused when the balance is short.
        server.on("share_points", request -> {
            JSONObject body = request.json();
            JSONObject user = store.users.get(body.optString("user_id"));
            JSONObject mate = store.users.get(body.optString("playmate_id"));
            if (user == null || mate == null) {
                return StubServer.answer("error", "unknown_user", "no user " + body.optString(user == null ? "user_id" : "playmate_id"));
            }
            int points = Integer.parseInt(body.getString("points"));
            if (Integer.parseInt(user.optString("wallet_points", "0")) < points) {
                return StubServer.answer("error", "insufficient_points", "wallet has " + user.optString("wallet_points", "0") + " points");
            }
            add(store, user, -points, body.getJSONObject("transaction_details"));
            add(store, mate, points, body.getJSONObject("transaction_details_friend"));
            return StubServer.answer("success", "points_shared", new JSONObject().put("profile", user));
        });
    }

    private static void add(Store store, JSONObject user, int points, JSONObject transaction) throws JSONException {
        String id = user.getString("_id");
        user.put("wallet_points", String.valueOf(Integer.parseInt(user.optString("wallet_points", "0")) + points));
        JSONObject wallet = store.wallets.get(id);
        if (wallet == null) {
            wallet = new JSONObject().put("user_id", id).put("history", new JSONArray());
            store.wallets.put(id, wallet);
        }
        wallet.getJSONArray("history").put(new JSONObject(transaction.toString()).put("user_id", id));
    }

    // ---------------------------------------------------------------- events

    static JSONObject basic(JSONObject event) {
        return event.optJSONObject("basicdata") != null ? event.optJSONObject("basicdata") : event;
    }

    static String organiser(JSONObject event) {
        return basic(event).optString("organizer_id");
    }

    /** Everything but practice matches. */
    static boolean listed(JSONObject event) {
        return !"yes".equals(basic(event).optString("practice_match_event"));
    }

    static boolean isPublic(JSONObject event) {
        return "public".equals(basic(event).optString("event_type"));
    }

    static boolean open(JSONObject event) {
        String status = basic(event).optString("completed_status");
        return !status.equals("COMPLETED") && !status.equals("cancelled");
    }

    static boolean inCity(JSONObject event, String city) throws JSONException {
        if (squash(city).isEmpty()) {
            return true;
        }
        JSONArray locations = basic(event).optJSONArray("locations");
        for (int i = 0; locations != null && i < locations.length(); i++) {
            if (squash(locations.getJSONObject(i).optString("city")).equals(squash(city))) {
                return true;
            }
        }
        return false;
    }

    static boolean plays(Store store, JSONObject event, String userId) throws JSONException {
        JSONArray players = event.optJSONArray("players");
        for (int i = 0; players != null && i < players.length(); i++) {
            Object p = players.get(i);
            String id = p instanceof JSONObject ? ((JSONObject) p).optString("_id", ((JSONObject) p).optString("user_id")) : String.valueOf(p);
            if (id.equals(userId)) {
                return true;
            }
        }
        JSONObject r = store.collection(ManageRoutes.RELATIONS).get(event.optString("_id") + "/" + userId);
        return r != null && "JOINEE".equals(r.optString("relationship"));
    }

    static JSONArray organised(Store store, String userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject event : store.events.values()) {
            if (listed(event) && organiser(event).equals(userId)) {
                out.put(row(store, event));
            }
        }
        return out;
    }

    static JSONArray joined(Store store, String userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject event : store.events.values()) {
            if (listed(event) && !organiser(event).equals(userId) && plays(store, event, userId)) {
                out.put(row(store, event));
            }
        }
        return out;
    }

    /** Events where the user's relation is relationship (INVITED, REQUESTED ...). */
    static JSONArray related(Store store, String userId, String relationship) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONObject> r : store.collection(ManageRoutes.RELATIONS).entrySet()) {
            JSONObject event = store.events.get(r.getValue().optString("event_id"));
            if (event != null && listed(event) && r.getValue().optString("player_id").equals(userId)
                    && relationship.equals(r.getValue().optString("relationship"))) {
                out.put(row(store, event));
            }
        }
        return out;
    }

    /** An event as the list rows read it: its basicdata with status, organiser and dates filled in. */
    static JSONObject row(Store store, JSONObject event) throws JSONException {
        JSONObject b = basic(event);
        JSONObject row = new JSONObject(b.toString()).put("_id", event.optString("_id", b.optString("_id")));
        JSONObject organizer = store.users.get(organiser(event));
        if (b.optString("completed_status").isEmpty()) {
            row.put("completed_status", "NOT STARTED");
        }
        row.put("organizer_name", organizer != null ? organizer.optString("name") : b.optString("organizer_name"));
        row.put("organizer_pic", organizer != null ? organizer.optString("profile_pic") : b.optString("organizer_pic"));
        row.put("organizer_gender", organizer != null ? organizer.optString("gender") : b.optString("organizer_gender"));
        if (!b.has("string_data")) {
            row.put("string_data", new JSONObject().put("sdate", "").put("d_begins", ""));
        }
        if (!b.has("locations")) {
            row.put("locations", new JSONArray());
        }
        for (String key : new String[]{"event_type", "match_type", "overs", "start_date"}) {
            row.put(key, b.optString(key));
        }
        return row;
    }

    static String squash(String s) {
        return s.replaceAll("\\s", "").toLowerCase();
    }
}
