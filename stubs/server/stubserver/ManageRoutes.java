// Stand-in backend routes for the part "event management (info, invites, players, organisers)":
// the event as organiser/joinee sees it, invitations and join requests, the final players list,
// dummy players, additional organisers, scorer/umpire assignment, basic-data edits and fees.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Events live in {@link Store#events} (event _id -> {_id, basicdata, plangame, players, teams,
 * matches, comments, organizers}). A user's relation to an event lives in the collection
 * "event_relations" under "eventId/userId": {event_id, player_id, relationship
 * (INVITED|REQUESTED|JOINEE|IGNORED), via ("invite"|"request"|"join")}. Phone contacts (get_contacts)
 * are answered by ProfileRoutes.
 */
public class ManageRoutes {

    static final String RELATIONS = "event_relations";
    static final int JOIN_POINTS = 10;

    public static void register(StubServer server) {
        final Store store = server.store();

        // The event as a fetch (organiser) and as the joinee/public viewer asks for it.
        server.on("event/", request -> eventAnswer(store, event(store, request.id)));
        server.on("event_joinee", request -> {
            JSONObject event = event(store, request.json().getString("event_id"));
            JSONObject answer = eventAnswer(store, event);
            // The Matches tab's summary: the event's matches and those the user plays, scores or umpires.
            JSONArray all = answer.getJSONObject("data").getJSONArray("matches");
            JSONArray mine = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (involves(event, all.getJSONObject(i), request.json().optString("profile_id"))) {
                    mine.put(all.getJSONObject(i));
                }
            }
            answer.getJSONObject("data").put("summary", new JSONObject().put("matches_count", all.length()).put("matches", all)
                    .put("mymatches_count", mine.length()).put("mymatches", mine));
            return answer;
        });

        // Join / request / ignore by the user; joining costs JOIN_POINTS wallet points.
        server.on("update_event_relationship", request -> {
            JSONObject body = request.json();
            JSONObject relation = body.getJSONObject("relation");
            String userId = relation.getString("user_id");
            JSONObject user = store.users.get(userId);
            if (user == null) {
                return StubServer.answer("error", "unknown_user", "no user " + userId);
            }
            JSONObject event = event(store, relation.getString("event_id"));
            JSONObject transaction = body.optJSONObject("transaction_details");
            if (transaction != null) {
                int cost = Integer.parseInt(transaction.optString("points_used", String.valueOf(JOIN_POINTS)));
                int points = Integer.parseInt(user.optString("wallet_points", "0"));
                if (points < cost) {
                    return StubServer.answer("error", "insufficient_points", "needs " + cost + " points");
                }
                user.put("wallet_points", String.valueOf(points - cost));
            }
            String relationship = relation.getString("relationship");
            JSONObject old = relation(store, eventId(event), userId);
            String via = old != null ? old.optString("via") : "REQUESTED".equals(relationship) ? "request" : "join";
            setRelation(store, eventId(event), userId, relationship, via);
            return StubServer.answer("success", "relation_updated", new JSONObject().put("profile", user));
        });

        server.on("get_joined_requested/", request -> {
            JSONArray joined = new JSONArray();
            JSONArray requested = new JSONArray();
            for (JSONObject r : store.collection(RELATIONS).values()) {
                if (r.getString("player_id").equals(request.id)) {
                    if ("JOINEE".equals(r.getString("relationship"))) {
                        joined.put(r.getString("event_id"));
                    } else if ("REQUESTED".equals(r.getString("relationship"))) {
                        requested.put(r.getString("event_id"));
                    }
                }
            }
            return StubServer.answer("success", "joined_requested",
                    new JSONObject().put("joined_events", joined).put("requested_events", requested));
        });

        server.on("invite/", request -> StubServer.answer("success", "invites", invites(store, event(store, request.id))));

        // Organiser invites playmates/members by id.
        server.on("invitemore", request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.getString("event_id"));
            JSONArray ids = body.getJSONArray("players");
            int sent = 0;
            for (int i = 0; i < ids.length(); i++) {
                if (relation(store, eventId(event), ids.getString(i)) == null) {
                    setRelation(store, eventId(event), ids.getString(i), "INVITED", "invite");
                    sent++;
                }
            }
            return StubServer.answer("success", "invited", new JSONObject().put("sent", sent));
        });

        // Organiser accepts (JOINEE) or ignores a join request.
        server.on("update_event_relationship_organizer", request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.getString("event_id"));
            String playerId = body.getString("player_id");
            JSONObject old = relation(store, eventId(event), playerId);
            setRelation(store, eventId(event), playerId, body.getString("relationship"),
                    old != null ? old.optString("via") : "request");
            return StubServer.answer("success", "relation_updated", invites(store, event));
        });

        // The user's playmates and playgroups that have no relation to the event yet.
        server.on("playmates_and_groups_events_sorted", request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.getString("event_id"));
            String profileId = body.getString("profile_id");
            JSONArray playmates = new JSONArray();
            for (String id : playmateIds(store, profileId)) {
                JSONObject user = store.users.get(id);
                if (user != null && relation(store, eventId(event), id) == null && !isPlayer(event, id)) {
                    playmates.put(summary(user));
                }
            }
            JSONArray groups = new JSONArray();
            for (JSONObject group : store.playgroups.values()) {
                JSONArray members = memberIds(group);
                if (profileId.equals(group.optString("user_id")) || contains(members, profileId)) {
                    groups.put(new JSONObject(group.toString()).put("playmates_id", without(members, profileId)));
                }
            }
            return StubServer.answer("success", "playmates_groups",
                    new JSONObject().put("playmates", playmates).put("playgroup_details", groups));
        });

        // Members of the event's community that have no relation to the event yet.
        server.on("get_community_members_event_sorted/", request -> {
            JSONObject event = event(store, request.id);
            JSONObject community = store.communities.get(event.getJSONObject("basicdata").optString("community_id"));
            JSONArray members = new JSONArray();
            if (community != null) {
                JSONArray ids = memberIds(community);
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject user = store.users.get(ids.getString(i));
                    if (user != null && relation(store, eventId(event), user.getString("_id")) == null) {
                        members.put(summary(user).put("profile_id", user.getString("_id")));
                    }
                }
            }
            return StubServer.answer("success", "members", new JSONObject().put("members", members));
        });

        // Which later stage needs seeding/grouping: its previous stage is over and it has not begun.
        server.on("get_players_status/", request -> {
            JSONObject event = event(store, request.id);
            JSONArray matches = matches(store, event);
            JSONObject plan = event.getJSONObject("plangame").optJSONObject("plan");
            JSONObject status = new JSONObject();
            String[] keys = {"stage_one", "stage_two", "stage_three", "stage_four"};
            for (int stage = 2; stage <= 4; stage++) {
                status.put(keys[stage - 1], plan != null && plan.has(keys[stage - 1])
                        && stageOver(matches, stage - 1) && !stageBegun(matches, stage));
            }
            return StubServer.answer("success", "players_status", status);
        });

        // The organiser adds/removes himself (or others) as players: the list sent replaces the players.
        server.on("player_organizer", request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.getString("event_id"));
            setPlayers(event, body.getJSONArray("players"));
            return StubServer.answer("success", "players", new JSONObject()
                    .put("players", event.getJSONArray("players"))
                    .put("teams", event.getJSONArray("teams"))
                    .put("accepted", invites(store, event).getJSONArray("accepted")));
        });

        server.on("remove_players", request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.getString("event_id"));
            String removed = body.getJSONArray("arr").getJSONObject(body.getInt("pos")).getString("_id");
            JSONArray players = new JSONArray();
            JSONArray old = event.getJSONArray("players");
            for (int i = 0; i < old.length(); i++) {
                if (!old.getJSONObject(i).getString("_id").equals(removed)) {
                    players.put(old.getJSONObject(i));
                }
            }
            setPlayers(event, players);
            return StubServer.answer("success", "players", new JSONObject()
                    .put("players", event.getJSONArray("players")).put("teams", event.getJSONArray("teams")));
        });

        server.on("update_players", request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.getString("event_id"));
            setPlayers(event, body.getJSONArray("players"));
            return StubServer.answer("success", "players", new JSONObject().put("players", event.getJSONArray("players")));
        });

        server.on("teamsplayers", request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.getString("event_id"));
            setPlayers(event, body.getJSONArray("players"));
            return StubServer.answer("success", "players", new JSONObject()
                    .put("players", new JSONObject().put("players", event.getJSONArray("players"))));
        });

        // Fee status per player (paid / not_paid).
        server.on("players", request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.getString("event_id"));
            setPlayers(event, body.getJSONArray("players"));
            return StubServer.answer("success", "players", event.getJSONArray("players"));
        });

        // Dummy players (no account) added by the organiser; each gets an id.
        server.on("single_players", request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.getString("event_id"));
            JSONArray added = body.getJSONArray("added_players");
            JSONArray players = event.getJSONArray("players");
            int total = Integer.parseInt(event.getJSONObject("plangame").optString("total_players", "0"));
            for (int i = 0; i < added.length() && (total == 0 || players.length() < total); i++) {
                JSONObject player = new JSONObject(added.getJSONObject(i).toString());
                if (player.optString("_id").isEmpty()) {
                    player.put("_id", store.newId());
                }
                player.put("dummy", true);
                players.put(player);
            }
            return StubServer.answer("success", "players", new JSONObject().put("players", players));
        });

        server.on("additionalorganizers/", request -> StubServer.answer("success", "organizers",
                new JSONObject().put("organizers", organizers(event(store, request.id)))));

        server.on("organizers", request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.getString("event_id"));
            event.put("organizers", body.getJSONArray("organizers"));
            return StubServer.answer("success", "organizers",
                    new JSONObject().put("organizers", new JSONObject().put("organizers", event.getJSONArray("organizers"))));
        });

        // Scorer or umpires of one match: the sent match's assignment fields replace the stored ones.
        server.on("match_assign", request -> {
            JSONObject body = request.json();
            JSONObject sent = body.getJSONObject("match");
            boolean scorer = "scorer".equals(body.getString("type"));
            JSONObject match = findMatch(store, sent.getString("_id"));
            if (match == null) {
                return StubServer.answer("error", "unknown_match", "no match " + sent.getString("_id"));
            }
            for (String f : ASSIGNMENT) {
                if (f.startsWith("scorer") == scorer && sent.has(f)) {
                    match.put(f, sent.get(f));
                }
            }
            return StubServer.answer("success", "match_assigned", new JSONObject().put("match", match));
        });

        // Matches of the event ("matches") or only those the user plays, scores or umpires ("my_matches").
        StubServer.Route refresh = request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.getString("event_id"));
            JSONArray all = matches(store, event);
            JSONArray out = new JSONArray();
            String me = body.optString("profile_id");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (!"my_matches".equals(body.optString("type")) || involves(event, m, me)) {
                    out.put(m);
                }
            }
            return StubServer.answer("success", "matches", new JSONObject().put("matches", out));
        };
        server.on("matches_refresh", refresh);
        server.on("matches_refresh/", refresh);

        // Sponsors, social links and the event rating: the sent basic data replaces the stored one.
        server.on("update_basic_data", request -> {
            JSONObject sent = request.json();
            JSONObject event = event(store, sent.getString("_id"));
            JSONObject basic = event.getJSONObject("basicdata");
            for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                basic.put(key, sent.get(key));
            }
            return StubServer.answer("success", "basic_data", new JSONObject().put("basic_data", basic));
        });

        server.on("cancel_event", request -> {
            JSONObject sent = request.json();
            JSONObject event = event(store, sent.getString("_id"));
            event.getJSONObject("basicdata").put("completed_status", "cancelled");
            return StubServer.answer("success", "cancelled", new JSONObject().put("basic_data", event.getJSONObject("basicdata")));
        });
    }

    static JSONObject event(Store store, String id) {
        JSONObject event = store.events.get(id);
        if (event == null) {
            throw new IllegalArgumentException("no event " + id);
        }
        return event;
    }

    static String eventId(JSONObject event) throws JSONException {
        return event.has("_id") ? event.getString("_id") : event.getJSONObject("basicdata").getString("_id");
    }

    static JSONObject eventAnswer(Store store, JSONObject event) throws JSONException {
        // The server makes the event's share links (the splash opens them), as create_community does.
        JSONObject basic = event.getJSONObject("basicdata");
        String path = eventId(event) + "/" + basic.optString("organizer_id");
        if (basic.optString("link").isEmpty()) {
            basic.put("link", "https://sportsapp.example/event/" + path);
        }
        if (basic.optString("invite_link").isEmpty()) {
            basic.put("invite_link", "https://sportsapp.example/event_invite/" + path);
        }
        JSONObject data = new JSONObject()
                .put("basicdata", event.getJSONObject("basicdata"))
                .put("plangame", event.getJSONObject("plangame"))
                .put("players", event.optJSONArray("players") != null ? event.getJSONArray("players") : new JSONArray())
                .put("teams", TeamsRoutes.standings(event, matches(store, event)))
                .put("matches", matches(store, event))
                .put("comments", event.optJSONObject("comments") != null ? event.getJSONObject("comments") : new JSONObject());
        return StubServer.answer("success", "event", data);
    }

    static final String[] ASSIGNMENT = {"scorer_id", "scorer_pic", "scorer_name", "scorer_gender",
            "umpire1_id", "umpire1_pic", "umpire1_name", "umpire1_gender", "umpire2_id", "umpire2_pic", "umpire2_name", "umpire2_gender"};

    /**
     * The event's matches: its own list, with any match the store keeps separately taking its place.
     * A match nobody was assigned to yet gets the empty scorer/umpire fields.
     */
    static JSONArray matches(Store store, JSONObject event) throws JSONException {
        String id = eventId(event);
        JSONArray own = event.optJSONArray("matches");
        if (own == null) {
            own = new JSONArray();
            event.put("matches", own);
        }
        JSONArray out = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        for (int i = 0; i < own.length(); i++) {
            JSONObject m = own.getJSONObject(i);
            JSONObject kept = store.matches.get(m.optString("_id"));
            out.put(kept != null ? kept : m);
            seen.add(m.optString("_id"));
        }
        for (JSONObject m : store.matches.values()) {
            if (id.equals(m.optString("event_id")) && !seen.contains(m.optString("_id"))) {
                out.put(m);
            }
        }
        for (int i = 0; i < out.length(); i++) {
            for (String field : ASSIGNMENT) {
                if (!out.getJSONObject(i).has(field)) {
                    out.getJSONObject(i).put(field, "");
                }
            }
        }
        return out;
    }

    static JSONObject findMatch(Store store, String matchId) throws JSONException {
        if (store.matches.containsKey(matchId)) {
            return store.matches.get(matchId);
        }
        for (JSONObject event : store.events.values()) {
            JSONArray own = event.optJSONArray("matches");
            for (int i = 0; own != null && i < own.length(); i++) {
                if (matchId.equals(own.getJSONObject(i).optString("_id"))) {
                    return own.getJSONObject(i);
                }
            }
        }
        return null;
    }

    static boolean stageOver(JSONArray matches, int stage) throws JSONException {
        int count = 0;
        for (int i = 0; i < matches.length(); i++) {
            JSONObject m = matches.getJSONObject(i);
            if (String.valueOf(stage).equals(m.optString("stage"))) {
                count++;
                String status = m.optString("status");
                if (!"COMPLETED".equals(status) && !"WALKOVER".equals(status)) {
                    return false;
                }
            }
        }
        return count > 0;
    }

    static boolean stageBegun(JSONArray matches, int stage) throws JSONException {
        for (int i = 0; i < matches.length(); i++) {
            JSONObject m = matches.getJSONObject(i);
            if (String.valueOf(stage).equals(m.optString("stage"))
                    && !"YET TO SCORE".equals(m.optString("status", "YET TO SCORE"))) {
                return true;
            }
        }
        return false;
    }

    static boolean involves(JSONObject event, JSONObject match, String userId) throws JSONException {
        if (userId.equals(match.optString("scorer_id")) || userId.equals(match.optString("umpire1_id"))
                || userId.equals(match.optString("umpire2_id"))) {
            return true;
        }
        JSONArray teams = event.optJSONArray("teams");
        for (int i = 0; teams != null && i < teams.length(); i++) {
            JSONObject team = teams.getJSONObject(i);
            String num = team.optString("team_num");
            if (num.equals(match.optString("team1num")) || num.equals(match.optString("team2num"))) {
                JSONArray list = team.optJSONArray("player_list");
                for (int j = 0; list != null && j < list.length(); j++) {
                    if (userId.equals(list.getJSONObject(j).optString("_id"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the players and drops removed players from the teams' player lists. A player given
     * as an accepted user's summary gets the fields JoineeFragment gives the organiser's own row.
     */
    static void setPlayers(JSONObject event, JSONArray players) throws JSONException {
        event.put("players", players);
        Set<String> ids = new LinkedHashSet<>();
        JSONObject row = new JSONObject().put("dummy", false).put("team_num", 0).put("team_pos", -1).put("team_name", "")
                .put("player_role", "").put("check_in_status", "Waiting").put("team_role", "").put("fee_status", "not_paid");
        for (int i = 0; i < players.length(); i++) {
            ids.add(players.getJSONObject(i).getString("_id"));
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!players.getJSONObject(i).has(key)) {
                    players.getJSONObject(i).put(key, row.get(key));
                }
            }
        }
        JSONArray teams = event.optJSONArray("teams");
        if (teams == null) {
            event.put("teams", new JSONArray());
            return;
        }
        for (int i = 0; i < teams.length(); i++) {
            JSONArray list = teams.getJSONObject(i).optJSONArray("player_list");
            if (list == null) {
                continue;
            }
            JSONArray kept = new JSONArray();
            for (int j = 0; j < list.length(); j++) {
                if (ids.contains(list.getJSONObject(j).optString("_id"))) {
                    kept.put(list.getJSONObject(j));
                }
            }
            teams.getJSONObject(i).put("player_list", kept);
        }
    }

    static boolean isPlayer(JSONObject event, String userId) throws JSONException {
        JSONArray players = event.optJSONArray("players");
        for (int i = 0; players != null && i < players.length(); i++) {
            if (userId.equals(players.getJSONObject(i).optString("_id"))) {
                return true;
            }
        }
        return false;
    }

    static JSONArray organizers(JSONObject event) throws JSONException {
        if (event.optJSONArray("organizers") == null) {
            event.put("organizers", new JSONArray());
        }
        return event.getJSONArray("organizers");
    }

    static JSONObject relation(Store store, String eventId, String userId) {
        return store.collection(RELATIONS).get(eventId + "/" + userId);
    }

    static void setRelation(Store store, String eventId, String userId, String relationship, String via) throws JSONException {
        store.collection(RELATIONS).put(eventId + "/" + userId, new JSONObject().put("event_id", eventId)
                .put("player_id", userId).put("relationship", relationship).put("via", via));
    }

    /** invites / requests by state, and every accepted user ("accepted"), as profile summaries. */
    static JSONObject invites(Store store, JSONObject event) throws JSONException {
        String id = eventId(event);
        JSONArray pendingInv = new JSONArray(), ignoredInv = new JSONArray(), acceptedInv = new JSONArray();
        JSONArray pendingReq = new JSONArray(), ignoredReq = new JSONArray(), acceptedReq = new JSONArray();
        JSONArray accepted = new JSONArray();
        for (Map.Entry<String, JSONObject> e : store.collection(RELATIONS).entrySet()) {
            JSONObject r = e.getValue();
            JSONObject user = store.users.get(r.getString("player_id"));
            if (!id.equals(r.getString("event_id")) || user == null) {
                continue;
            }
            JSONObject s = summary(user);
            String rel = r.getString("relationship");
            boolean invited = "invite".equals(r.optString("via"));
            boolean requested = "request".equals(r.optString("via"));
            if ("JOINEE".equals(rel)) {
                accepted.put(s);
            }
            if (invited) {
                ("INVITED".equals(rel) ? pendingInv : "IGNORED".equals(rel) ? ignoredInv : acceptedInv).put(s);
            } else if (requested) {
                ("REQUESTED".equals(rel) ? pendingReq : "IGNORED".equals(rel) ? ignoredReq : acceptedReq).put(s);
            }
        }
        return new JSONObject()
                .put("event_id", id)
                .put("invites", new JSONObject().put("pendinginvites", pendingInv).put("ignoredinvites", ignoredInv)
                        .put("acceptedinvites", acceptedInv))
                .put("requests", new JSONObject().put("requestspending", pendingReq).put("requestsignored", ignoredReq)
                        .put("requestsaccepted", acceptedReq))
                .put("accepted", accepted);
    }

    /** The profile fields the invite, request and player rows show. */
    static JSONObject summary(JSONObject user) throws JSONException {
        return new JSONObject()
                .put("_id", user.getString("_id"))
                .put("name", user.optString("name"))
                .put("profile_pic", user.optString("profile_pic"))
                .put("gender", user.optString("gender"))
                .put("profile_gender", user.optString("gender"))
                .put("city", user.optString("city"))
                .put("country", user.optString("country"))
                .put("individualrating", user.optString("individualrating", "0"));
    }

    /** A user's playmates: the ids ProfileRoutes keeps in the collection "relationships". */
    static List<String> playmateIds(Store store, String userId) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONObject relations = store.collection("relationships").get(userId);
        JSONArray list = relations == null ? null : relations.optJSONArray("playmates");
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.add(list.getString(i));
        }
        return ids;
    }

    /** Member ids of a playgroup or community: "playmates_id" or "members" (ids or objects with "_id"). */
    static JSONArray memberIds(JSONObject group) throws JSONException {
        JSONArray list = group.optJSONArray("playmates_id") != null ? group.getJSONArray("playmates_id") : group.optJSONArray("members");
        JSONArray ids = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            Object o = list.get(i);
            ids.put(o instanceof JSONObject ? ((JSONObject) o).optString("_id", ((JSONObject) o).optString("profile_id")) : o.toString());
        }
        return ids;
    }

    static boolean contains(JSONArray ids, String id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (id.equals(ids.getString(i))) {
                return true;
            }
        }
        return false;
    }

    static JSONArray without(JSONArray ids, String id) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            if (!id.equals(ids.getString(i))) {
                out.put(ids.getString(i));
            }
        }
        return out;
    }
}
