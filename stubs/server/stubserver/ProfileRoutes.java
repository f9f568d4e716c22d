// Stand-in backend routes for the part "profile and social": profiles, playmates and their requests,
// blocking, ratings, user search, contacts, profile updates, playgroups, chat messages, feedback,
// referral codes, the landing page's public events and the match and event lookups of reminders.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Relationships are kept per user in the collection "relationships" (user _id -> {playmates,
 * requests_sent, requests_received}: arrays of user ids); ratings in "ratings" (user _id ->
 * {organiser: [..], player: [..]}); a user's match statistics are worked out from the scores
 * ScoringRoutes stores (collection "scores"); feedback in "feedback". Users, playgroups, events,
 * matches and chat messages use the Store's own fields.
 * "verify_number" and "logout" are answered by LoginRoutes; wallets keep its shape {user_id, history}.
 */
public class ProfileRoutes {

    public static void register(StubServer server) {
        final Store store = server.store();

        server.on("profile", request -> {
            JSONObject body = request.json();
            String viewer = body.optString("user_id");
            String shown = body.optString("friend_id");
            JSONObject friend = user(store, shown);
            if (friend == null) {
                return StubServer.answer("error", "unknown_user", "no user " + shown);
            }
            JSONObject data = new JSONObject()
                    .put("profile", friend)
                    .put("performance", performance(store, friend))
                    .put("noof_playmates", String.valueOf(relations(store, shown).getJSONArray("playmates").length()))
                    .put("playmates", profiles(store, relations(store, viewer).getJSONArray("playmates")))
                    .put("playmate_requests", requests(store, viewer))
                    .put("created_events", createdEvents(store, shown))
                    .put("joined_events", joinedEvents(store, shown))
                    .put("communities", communities(store, shown));
            data.put("noof_organizedevents", String.valueOf(data.getJSONArray("created_events").length()));
            data.put("noof_joineeevents", String.valueOf(data.getJSONArray("joined_events").length()));
            return StubServer.answer("success", "profile", data);
        });

        server.on("profile/", request -> {
            JSONObject friend = user(store, request.id);
            if (friend == null) {
                return StubServer.answer("error", "unknown_user", "no user " + request.id);
            }
            return StubServer.answer("success", "profile", new JSONObject().put("profile", friend));
        });

        server.on("playmates/", request -> StubServer.answer("success", "playmates",
                new JSONObject().put("playmates", profiles(store, relations(store, request.id).getJSONArray("playmates")))));

        server.on("playmate_requests_sent/", request -> {
            String userId = request.id;
            JSONArray groups = new JSONArray();
            for (JSONObject group : store.playgroups.values()) {
                if (group.optString("user_id").equals(userId)) {
                    groups.put(group);
                }
            }
            return StubServer.answer("success", "playmate_requests", new JSONObject()
                    .put("playmates", profiles(store, relations(store, userId).getJSONArray("playmates")))
                    .put("playgroup_details", groups)
                    .put("playmate_requests", requests(store, userId)));
        });

        // Search by name (part of it, any case) and city (spaces and case ignored); the user
        // and the user's playmates are left out. An empty name lists everyone in the city.
        server.on("users", request -> {
            JSONObject body = request.json();
            String userId = body.optString("user_id");
            String name = body.optString("name").trim().toLowerCase();
            String city = squash(body.optString("city"));
            JSONArray playmates = relations(store, userId).getJSONArray("playmates");
            JSONArray found = new JSONArray();
            for (JSONObject u : store.users.values()) {
                String id = u.optString("_id");
                if (id.equals(userId) || contains(playmates, id)) {
                    continue;
                }
                if (!u.optString("name").toLowerCase().contains(name)) {
                    continue;
                }
                if (!city.isEmpty() && !squash(u.optString("city")).equals(city)) {
                    continue;
                }
                found.put(profile(u));
            }
            return StubServer.answer("success", "users", found);
        });

        server.on("update_relationship", request -> {
            JSONObject body = request.json();
            String userId = body.optString("user_id");
            String friendId = body.optString("friend_id");
            String relationship = body.optString("relationship");
            JSONObject mine = relations(store, userId);
            JSONObject theirs = relations(store, friendId);
            switch (relationship) {
                case "request":
                    add(mine.getJSONArray("requests_sent"), friendId);
                    add(theirs.getJSONArray("requests_received"), userId);
                    break;
                case "accept":
                    remove(mine.getJSONArray("requests_received"), friendId);
                    remove(theirs.getJSONArray("requests_sent"), userId);
                    add(mine.getJSONArray("playmates"), friendId);
                    add(theirs.getJSONArray("playmates"), userId);
                    break;
                case "cancel":
                    for (String list : new String[]{"requests_sent", "requests_received"}) {
                        remove(mine.getJSONArray(list), friendId);
                        remove(theirs.getJSONArray(list), userId);
                    }
                    break;
                case "remove":
                    remove(mine.getJSONArray("playmates"), friendId);
                    remove(theirs.getJSONArray("playmates"), userId);
                    break;
                case "block":
                case "unblock": {
                    JSONObject me = store.users.get(userId);
                    JSONArray blocked = me.optJSONArray("blockedlist");
                    JSONArray kept = new JSONArray();
                    for (int i = 0; blocked != null && i < blocked.length(); i++) {
                        if (!blocked.getJSONObject(i).optString("block_id").equals(friendId)) {
                            kept.put(blocked.getJSONObject(i));
                        }
                    }
                    if (relationship.equals("block")) {
                        kept.put(new JSONObject().put("block_id", friendId));
                    }
                    me.put("blockedlist", kept);
                    break;
                }
                default:
                    return StubServer.answer("error", "unknown_relationship", relationship);
            }
            return StubServer.answer("success", relationship, new JSONObject()
                    .put("playmates", profiles(store, mine.getJSONArray("playmates")))
                    .put("playmate_requests", requests(store, userId))
                    .put("user", user(store, userId))
                    .put("friend", user(store, friendId)));
        });

        // Each rating is kept; the answer is the average of the user's ratings of that type,
        // which is also the profile's organizerrating or individualrating.
        server.on("rating_user", request -> {
            JSONObject body = request.json();
            String userId = body.optString("user_id");
            String type = body.optString("type").equals("organiser") ? "organiser" : "player";
            JSONObject ratings = store.collection("ratings").get(userId);
            if (ratings == null) {
                ratings = new JSONObject().put("organiser", new JSONArray()).put("player", new JSONArray());
                store.collection("ratings").put(userId, ratings);
            }
            JSONArray list = ratings.getJSONArray(type).put(Double.parseDouble(body.optString("rating")));
            double sum = 0;
            for (int i = 0; i < list.length(); i++) {
                sum += list.getDouble(i);
            }
            String average = String.valueOf(sum / list.length());
            JSONObject rated = store.users.get(userId);
            if (rated != null) {
                rated.put(type.equals("organiser") ? "organizerrating" : "individualrating", average);
            }
            return StubServer.answer("success", "rating", new JSONObject().put("rating", average));
        });

        // Facebook friend ids ("social": [{id}]) or Google contact e-mails ("email": [e-mail]).
        server.on("search_playmate", request -> {
            JSONObject body = request.json();
            boolean social = body.optString("type").equals("social");
            JSONArray friends = body.optJSONArray("friends");
            List<String> keys = new ArrayList<>();
            for (int i = 0; friends != null && i < friends.length(); i++) {
                keys.add(social ? friends.getJSONObject(i).optString("id") : friends.getString(i).toLowerCase());
            }
            JSONArray found = new JSONArray();
            for (JSONObject u : store.users.values()) {
                String key = social ? u.optString("social_id") : u.optString("email").toLowerCase();
                if (!key.isEmpty() && keys.contains(key) && !u.optString("_id").equals(body.optString("user_id"))) {
                    found.put(profile(u));
                }
            }
            return StubServer.answer("success", "search_playmate", found);
        });

        // Contacts are national numbers; a user matches when the digits of the stored number
        // end with them.
        server.on("get_contacts", request -> {
            JSONObject body = request.json();
            JSONArray contacts = body.optJSONArray("contacts");
            JSONArray found = new JSONArray();
            for (JSONObject u : store.users.values()) {
                String phone = u.optString("phone_number").replaceAll("\\D", "");
                if (phone.isEmpty() || u.optString("_id").equals(body.optString("id"))) {
                    continue;
                }
                for (int i = 0; contacts != null && i < contacts.length(); i++) {
                    String number = contacts.getString(i).replaceAll("\\D", "");
                    if (!number.isEmpty() && phone.endsWith(number)) {
                        found.put(profile(u));
                        break;
                    }
                }
            }
            return StubServer.answer("success", "contacts", new JSONObject().put("playmates", found));
        });

        // The sent profile replaces the stored one field by field.
        server.on("update_profile", request -> {
            JSONObject sent = request.json().getJSONObject("profile");
            JSONObject stored = store.users.get(sent.optString("_id"));
            if (stored == null) {
                return StubServer.answer("error", "unknown_user", "no user " + sent.optString("_id"));
            }
            for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                stored.put(key, sent.get(key));
            }
            return StubServer.answer("success", "update_profile", new JSONObject().put("profile", user(store, stored.optString("_id"))));
        });

        server.on("create_playgroup", request -> {
            JSONObject body = request.json();
            JSONObject group = new JSONObject()
                    .put("_id", store.newId())
                    .put("user_id", body.optString("user_id"))
                    .put("groupname", body.optString("groupname"))
                    .put("playmates_id", body.optJSONArray("playmates_id") != null ? body.getJSONArray("playmates_id") : new JSONArray())
                    .put("colour", body.optString("colour"));
            store.playgroups.put(group.getString("_id"), group);
            return StubServer.answer("success", "create", new JSONObject().put("selected_group", group));
        });

        // key: add (ids), playmate (remove ids), rename (rename), delete.
        server.on("update_playgroup", request -> {
            JSONObject body = request.json();
            String key = body.optString("key");
            JSONObject group = store.playgroups.get(body.optString("playgroup_id"));
            if (group == null || !group.optString("user_id").equals(body.optString("user_id"))) {
                return StubServer.answer("error", "unknown_playgroup", body.optString("playgroup_id"));
            }
            JSONArray members = group.getJSONArray("playmates_id");
            JSONArray ids = body.optJSONArray("ids");
            switch (key) {
                case "add":
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        add(members, ids.getString(i));
                    }
                    break;
                case "playmate":
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        remove(members, ids.getString(i));
                    }
                    break;
                case "rename":
                    group.put("groupname", body.optString("rename"));
                    break;
                case "delete":
                    store.playgroups.remove(group.getString("_id"));
                    break;
                default:
                    return StubServer.answer("error", "unknown_key", key);
            }
            return StubServer.answer("success", key, new JSONObject()
                    .put("selected_group", group)
                    .put("playmates", members));
        });

        // ids: a JSON array of user ids sent as a string.
        server.on("groups", request -> {
            JSONObject body = request.json();
            Object ids = body.opt("ids");
            JSONArray list = ids instanceof JSONArray ? (JSONArray) ids : new JSONArray(String.valueOf(ids));
            return StubServer.answer("success", "groups", new JSONObject().put("profiles", profiles(store, list)));
        });

        server.on("send_message", request -> {
            JSONObject message = request.json();
            if (user(store, message.optString("friend_id")) == null) {
                return StubServer.answer("error", "unknown_user", "no user " + message.optString("friend_id"));
            }
            store.messages.add(message);
            return StubServer.answer("success", "send_message", message);
        });

        server.on("feedback", request -> {
            JSONObject feedback = request.json();
            String id = store.newId();
            store.collection("feedback").put(id, feedback.put("_id", id));
            return StubServer.answer("success", "feedback", new JSONObject().put("_id", id));
        });

        // A code is valid when it belongs to another user and the user has not used one before:
        // the user gets the sent credit and the code's owner one more accepted referral.
        server.on("use_referral", request -> {
            JSONObject body = request.json();
            JSONObject me = store.users.get(body.optString("user_id"));
            String code = body.optString("referral_code");
            JSONObject owner = null;
            for (JSONObject u : store.users.values()) {
                JSONObject referral = u.optJSONObject("referral");
                if (referral != null && referral.optString("code").equalsIgnoreCase(code) && u != me) {
                    owner = u;
                }
            }
            if (me == null || owner == null || referral(me).optBoolean("friend_referral_used")) {
                return StubServer.answer("success", "invalid", new JSONObject());
            }
            referral(me).put("friend_referral_used", true);
            LoginRoutes.credit(store, me, body.getJSONObject("transaction_details"));
            referral(owner).put("count", referral(owner).optInt("count") + 1);
            return StubServer.answer("success", "valid", new JSONObject().put("profile", user(store, me.optString("_id"))));
        });

        // Public events not yet completed or cancelled, in the row shape of the event lists.
        server.on("landing_public_events/", request -> {
            JSONArray found = new JSONArray();
            for (JSONObject event : store.events.values()) {
                JSONObject row = eventRow(store, event);
                String status = row.getString("completed_status");
                if (row.getString("event_type").equals("public") && !status.equals("COMPLETED") && !status.equals("cancelled")) {
                    found.put(row);
                }
            }
            return StubServer.answer("success", "public_events", found);
        });

        server.on("get_match/", request -> {
            JSONObject match = store.matches.get(request.id);
            if (match == null) {
                return StubServer.answer("error", "unknown_match", request.id);
            }
            return StubServer.answer("success", "match", match);
        });

        // An after_event reminder asks with its data (the event's _id in it): the event's basic data, whose toss is
        // "not_started" until the event has started (ScoringRoutes.saveMatch marks it STARTED).
        server.on("get_event/", request -> {
            JSONObject event = store.events.get(new JSONObject(request.id).optString("_id"));
            if (event == null) {
                return StubServer.answer("error", "unknown_event", request.id);
            }
            JSONObject basic = new JSONObject(event.getJSONObject("basicdata").toString());
            return StubServer.answer("success", "event", basic.put("toss",
                    basic.optString("completed_status").matches("STARTED|COMPLETED") ? "started" : "not_started"));
        });
    }

    /** The stored user with the fields the profile screens read filled in, or null. */
    static JSONObject user(Store store, String id) throws JSONException {
        JSONObject u = store.users.get(id);
        return u == null ? null : profile(u);
    }

    private static JSONObject profile(JSONObject u) throws JSONException {
        JSONObject p = new JSONObject(u.toString());
        for (String key : new String[]{"name", "email", "gender", "profile_pic", "city", "country", "dob",
                "batting_style", "bowling_style", "link", "phone_number"}) {
            if (!p.has(key)) {
                p.put(key, "");
            }
        }
        for (String key : new String[]{"organizerrating", "individualrating"}) {
            if (!p.has(key)) {
                p.put(key, "0");
            }
        }
        if (!p.has("blockedlist")) {
            p.put("blockedlist", new JSONArray());
        }
        if (!p.has("sponsors")) {
            p.put("sponsors", new JSONArray());
        }
        if (!p.has("social_media")) {
            p.put("social_media", new JSONObject());
        }
        return p;
    }

    private static JSONObject referral(JSONObject u) throws JSONException {
        if (u.optJSONObject("referral") == null) {
            u.put("referral", new JSONObject().put("code", "").put("count", 0).put("friend_referral_used", false));
        }
        return u.getJSONObject("referral");
    }

    /** The user's relationship lists (ids), created empty on first use. */
    private static JSONObject relations(Store store, String userId) throws JSONException {
        Map<String, JSONObject> all = store.collection("relationships");
        JSONObject r = all.get(userId);
        if (r == null) {
            r = new JSONObject()
                    .put("playmates", new JSONArray())
                    .put("requests_sent", new JSONArray())
                    .put("requests_received", new JSONArray());
            all.put(userId, r);
        }
        return r;
    }

    private static JSONObject requests(Store store, String userId) throws JSONException {
        JSONObject r = relations(store, userId);
        return new JSONObject()
                .put("requests_sent", profiles(store, r.getJSONArray("requests_sent")))
                .put("requests_received", profiles(store, r.getJSONArray("requests_received")));
    }

    /** The profiles of the known users among the ids. */
    private static JSONArray profiles(Store store, JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject u = user(store, ids.getString(i));
            if (u != null) {
                out.put(u);
            }
        }
        return out;
    }

    /** The user's styles, statistics per format of the scored matches and the match awards given to the user. */
    private static JSONObject performance(Store store, JSONObject user) throws JSONException {
        Map<String, JSONObject> stats = stats(store, user.getString("_id"));
        stats.remove("all");
        JSONArray awards = new JSONArray();
        for (JSONObject match : store.matches.values()) {
            JSONArray given = match.optJSONArray("awards");
            for (int i = 0; given != null && i < given.length(); i++) {
                JSONObject a = given.getJSONObject(i);
                JSONObject player = a.optJSONObject("player_data");
                if (player != null && user.getString("_id").equals(player.optString("player_id"))) {
                    awards.put(new JSONObject().put("winningspot", a.optString("winner_spot")).put("winner_reward", a.optString("winner_reward"))
                            .put("alias_title", a.optString("alias_title")).put("format", format(store, match.optString("event_id"))));
                }
            }
        }
        return new JSONObject()
                .put("batting_style", user.optString("batting_style"))
                .put("bowling_style", user.optString("bowling_style"))
                .put("formats", stats.isEmpty() ? new JSONArray() : new JSONArray().put(new JSONObject(stats)))
                .put("awards", awards);
    }

    /** custom, test, t20 or odi: the stats tabs' key for the event's match_type (t10 and the rest are custom). */
    private static String format(Store store, String eventId) {
        JSONObject event = store.events.get(eventId);
        String type = event == null ? "" : event.optJSONObject("basicdata").optString("match_type").toLowerCase();
        return type.equals("t20") || type.equals("odi") || type.equals("test") ? type : "custom";
    }

    /**
     * The user's figures from every stored score (ScoringRoutes' collection "scores"), per format and
     * under "all": matches (the user is in innings 1), batting (p_batting on the batting side "team1"
     * of an innings), bowling and fielding (p_bowling, catches, stumps, runouts on the bowling side
     * "team2") and, as captain, the matches won and lost.
     */
    static Map<String, JSONObject> stats(Store store, String userId) throws JSONException {
        Map<String, JSONObject> out = new LinkedHashMap<>();
        for (JSONObject score : store.collection("scores").values()) {
            JSONObject match = store.matches.get(score.optString("match_id"));
            String winner = match != null ? match.optString("winnerofmatch_id") : score.optString("winnerofmatch_id");
            for (String inn : new String[]{"innings1", "innings2"}) {
                for (String side : new String[]{"team1", "team2"}) {
                    JSONObject team = score.optJSONObject(inn) == null ? null : score.getJSONObject(inn).optJSONObject(side);
                    JSONArray list = team == null ? null : team.optJSONArray("player_list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        if (userId.equals(list.getJSONObject(i).optString("_id"))) {
                            for (String key : new String[]{format(store, score.optString("event_id")), "all"}) {
                                add(entry(out, key), list.getJSONObject(i), side, inn.equals("innings1"), winner, team.optString("team_num"));
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    private static JSONObject entry(Map<String, JSONObject> out, String key) throws JSONException {
        if (!out.containsKey(key)) {
            JSONObject batting = new JSONObject(), bowling = new JSONObject().put("bbi", "0/0");
            for (String f : "innings no_of_runs no_of_balls out notout no_of_4s no_of_6s no_of_50s no_of_100s highscore".split(" ")) {
                batting.put(f, 0);
            }
            for (String f : "innings no_of_runs no_of_balls no_of_wickets maiden wides noballs byes legbyes no_of_4ws no_of_5ws no_of_10ws".split(" ")) {
                bowling.put(f, 0);
            }
            out.put(key, new JSONObject().put("match_type", key).put("matches", 0).put("p_batting", batting).put("p_bowling", bowling)
                    .put("catches", 0).put("stumps", 0).put("runouts", 0).put("won", 0).put("lost", 0));
        }
        return out.get(key);
    }

    /** Adds one innings record of the user to the format's figures. */
    private static void add(JSONObject e, JSONObject p, String side, boolean first, String winner, String teamNum) throws JSONException {
        if (first) {
            e.put("matches", e.getInt("matches") + 1);
            if ("captain".equals(p.optString("team_role")) && !winner.isEmpty()) {
                String result = winner.equals(teamNum) ? "won" : "lost";
                e.put(result, e.getInt(result) + 1);
            }
        }
        JSONObject b = p.optJSONObject("p_batting");
        if (side.equals("team1") && b != null && "yes".equals(b.optString("innings"))) {
            JSONObject t = e.getJSONObject("p_batting");
            int runs = b.optInt("no_of_runs");
            for (String f : new String[]{"no_of_runs", "no_of_balls", "no_of_4s", "no_of_6s"}) {
                t.put(f, t.getInt(f) + b.optInt(f));
            }
            String[] counted = {"innings", "yes".equals(b.optString("out")) ? "out" : "notout",
                    runs >= 100 ? "no_of_100s" : runs >= 50 ? "no_of_50s" : null};
            for (String f : counted) {
                if (f != null) {
                    t.put(f, t.getInt(f) + 1);
                }
            }
            t.put("highscore", Math.max(t.getInt("highscore"), runs));
        }
        JSONObject w = p.optJSONObject("p_bowling");
        if (side.equals("team2")) {
            for (String f : new String[]{"catches", "stumps", "runouts"}) {
                e.put(f, e.getInt(f) + p.optInt(f));
            }
        }
        if (side.equals("team2") && w != null && "yes".equals(w.optString("innings"))) {
            JSONObject t = e.getJSONObject("p_bowling");
            int wickets = w.optInt("no_of_wickets"), runs = w.optInt("no_of_runs");
            for (String f : "no_of_runs no_of_balls no_of_wickets maiden wides noballs byes legbyes".split(" ")) {
                t.put(f, t.getInt(f) + w.optInt(f));
            }
            String[] counted = {"innings", wickets == 4 ? "no_of_4ws" : wickets >= 5 ? "no_of_5ws" : null, wickets >= 10 ? "no_of_10ws" : null};
            for (String f : counted) {
                if (f != null) {
                    t.put(f, t.getInt(f) + 1);
                }
            }
            String[] best = t.getString("bbi").split("/");
            int bestWickets = Integer.parseInt(best[0]), bestRuns = Integer.parseInt(best[1]);
            if (wickets > bestWickets || (wickets == bestWickets && runs < bestRuns) || t.getInt("innings") == 1) {
                t.put("bbi", wickets + "/" + runs);
            }
        }
    }

    private static JSONArray createdEvents(Store store, String userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject event : store.events.values()) {
            if (field(event, "organizer_id").equals(userId) || field(event, "user_id").equals(userId)) {
                out.put(eventRow(store, event));
            }
        }
        return out;
    }

    private static JSONArray joinedEvents(Store store, String userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject event : store.events.values()) {
            // a player of the event's list or a joinee through update_event_relationship (ManageRoutes)
            if (EventListRoutes.plays(store, event, userId)) {
                out.put(eventRow(store, event));
            }
        }
        return out;
    }

    private static JSONArray communities(Store store, String userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : store.communities.values()) {
            if (c.toString().contains("\"" + userId + "\"")) {
                out.put(new JSONObject().put("_id", c.optString("_id")).put("name", field(c, "name")).put("pic", field(c, "pic")));
            }
        }
        return out;
    }

    /** A top-level field of the event, else the one in its basicdata, else "". */
    private static String field(JSONObject event, String key) {
        if (event.has(key)) {
            return event.optString(key);
        }
        JSONObject basic = event.optJSONObject("basicdata");
        return basic == null ? "" : basic.optString(key);
    }

    /** The event in the row shape the event cards read. */
    private static JSONObject eventRow(Store store, JSONObject event) throws JSONException {
        JSONObject basic = event.optJSONObject("basicdata") != null ? event.getJSONObject("basicdata") : event;
        String organizerId = field(event, "organizer_id").isEmpty() ? field(event, "user_id") : field(event, "organizer_id");
        JSONObject organizer = user(store, organizerId);
        JSONObject dates = basic.optJSONObject("string_data");
        String status = field(event, "completed_status");
        return new JSONObject()
                .put("_id", event.optString("_id"))
                .put("name", field(event, "name"))
                .put("completed_status", status.isEmpty() ? "NOT_STARTED" : status)
                .put("organizer_name", organizer == null ? field(event, "organizer_name") : organizer.getString("name"))
                .put("organizer_pic", organizer == null ? "" : organizer.getString("profile_pic"))
                .put("organizer_gender", organizer == null ? "" : organizer.getString("gender"))
                .put("string_data", dates != null ? dates : new JSONObject().put("sdate", "").put("d_begins", ""))
                .put("locations", basic.optJSONArray("locations") != null ? basic.getJSONArray("locations") : new JSONArray())
                .put("event_type", field(event, "event_type"))
                .put("match_type", field(event, "match_type"));
    }

    private static String squash(String s) {
        return s.replaceAll("\\s", "").toLowerCase();
    }

    private static boolean contains(JSONArray ids, String id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static void add(JSONArray ids, String id) throws JSONException {
        if (!contains(ids, id)) {
            ids.put(id);
        }
    }

    private static void remove(JSONArray ids, String id) throws JSONException {
        for (int i = ids.length() - 1; i >= 0; i--) {
            if (ids.getString(i).equals(id)) {
                ids.remove(i);
            }
        }
    }
}
