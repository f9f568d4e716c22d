// Stand-in backend routes for the part "communities": the hub counts and lists, creating a
// community, its members, invites and join requests, updates, and the community's events and
// practice matches.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Communities live in {@link Store#communities} (the community object the client sent, plus
 * "_id", "link" and "invite_link"). A user's relation to a community lives in the collection
 * "community_relations" under "communityId/userId": {user_id, via ("invite"|"request"), status
 * ("pending"|"accepted"|"ignored")}. After every change the community also carries the id lists
 * "invited" (pending invites) and "joined" (accepted), which the shared-link routes read.
 * Members' "sports" statistics are worked out from the scored matches (ProfileRoutes.stats).
 */
public class CommunityRoutes {

    static final String RELATIONS = "community_relations";

    public static void register(StubServer server) {
        final Store store = server.store();

        // {user_id, city} -> the number of communities in each of the hub's four lists.
        server.on("community_landing", request -> {
            JSONObject body = request.json();
            JSONObject counts = new JSONObject();
            String[] types = {"created", "joined", "invited", "public"};
            String[] keys = {"created_communities", "joined_communities", "invited_communities", "open_communities"};
            for (int i = 0; i < types.length; i++) {
                counts.put(keys[i], list(store, body.optString("user_id"), body.optString("city"), types[i]).length());
            }
            return StubServer.answer("success", "community_landing", counts);
        });

        // {user_id, city, type} -> the communities of that list, in the order they were created.
        server.on("get_communities", request -> {
            JSONObject body = request.json();
            return StubServer.answer("success", "communities", new JSONObject().put("communities",
                    list(store, body.optString("user_id"), body.optString("city"), body.optString("type"))));
        });

        // {invites: [user ids], community}: the sender (admin_id) owns it; each invitee gets a pending invite.
        server.on("create_community", request -> {
            JSONObject body = request.json();
            JSONObject community = body.getJSONObject("community");
            if (store.users.get(community.optString("admin_id")) == null) {
                return StubServer.answer("error", "unknown_user", "no user " + community.optString("admin_id"));
            }
            String id = store.newId();
            community.put("_id", id)
                    .put("link", "https://sportsapp.example/community/" + id)
                    .put("invite_link", "https://sportsapp.example/community_invite/" + id + "/" + community.optString("admin_id"));
            store.communities.put(id, community);
            JSONArray invites = body.optJSONArray("invites");
            for (int i = 0; invites != null && i < invites.length(); i++) {
                invite(store, id, invites.getString(i));
            }
            sync(store, id);
            return StubServer.answer("success", "create_community", community);
        });

        server.on("community_members/", request -> {
            JSONObject community = store.communities.get(request.id);
            if (community == null) {
                return StubServer.answer("error", "unknown_community", "no community " + request.id);
            }
            return StubServer.answer("success", "community_members", new JSONObject().put("members", members(store, request.id)));
        });

        // {event_id: community id, friend_id: viewer}: the community, who is invited and joined, its members,
        // and [viewer] when the viewer is one of the admin's playmates.
        server.on("communtiy_deeplink", request -> {
            JSONObject body = request.json();
            String id = body.getString("event_id");
            JSONObject community = store.communities.get(id);
            if (community == null) {
                return StubServer.answer("error", "unknown_community", "no community " + id);
            }
            JSONArray friends = new JSONArray();
            if (playmates(store, community.optString("admin_id")).toString().contains("\"" + body.optString("friend_id") + "\"")) {
                friends.put(body.optString("friend_id"));
            }
            return StubServer.answer("success", "community_deeplink", new JSONObject()
                    .put("community", community)
                    .put("invitedevents", ids(store, id, "invite", "pending"))
                    .put("joinedevents", ids(store, id, null, "accepted"))
                    .put("members", members(store, id))
                    .put("friends", friends));
        });

        // The user's own answer: JOINEE accepts an invite (or joins a public community), REQUESTED asks
        // the admins, IGNORED declines an invite.
        server.on("update_community_relationship", request -> {
            JSONObject body = request.json();
            String id = body.getString("community_id");
            JSONObject community = store.communities.get(id);
            if (community == null) {
                return StubServer.answer("error", "unknown_community", "no community " + id);
            }
            String userId = body.getString("user_id");
            JSONObject relation = store.collection(RELATIONS).get(id + "/" + userId);
            switch (body.getString("relationship")) {
                case "JOINEE":
                    if (relation == null && !"public".equals(community.optString("type"))) {
                        return StubServer.answer("error", "not_invited", "the community is not public");
                    }
                    relate(store, id, userId, relation == null ? "request" : relation.getString("via"), "accepted");
                    break;
                case "REQUESTED":
                    relate(store, id, userId, "request", "pending");
                    break;
                default:
                    if (relation != null) {
                        relate(store, id, userId, relation.getString("via"), "ignored");
                    }
            }
            sync(store, id);
            return StubServer.answer("success", "relation_updated", community);
        });

        // {joined_communities: [ids], requested_communities: [ids]} of a user.
        server.on("get_joined_requested_communities/", request -> {
            JSONArray joined = new JSONArray();
            JSONArray requested = new JSONArray();
            for (JSONObject r : store.collection(RELATIONS).values()) {
                if (r.getString("user_id").equals(request.id)) {
                    if ("accepted".equals(r.getString("status"))) {
                        joined.put(r.getString("community_id"));
                    } else if ("request".equals(r.getString("via")) && "pending".equals(r.getString("status"))) {
                        requested.put(r.getString("community_id"));
                    }
                }
            }
            return StubServer.answer("success", "joined_requested", new JSONObject()
                    .put("joined_communities", joined).put("requested_communities", requested));
        });

        // The members, the invites the admins sent and the requests users made, each split by state.
        server.on("community_invite/", request -> {
            String id = request.id;
            if (store.communities.get(id) == null) {
                return StubServer.answer("error", "unknown_community", "no community " + id);
            }
            return StubServer.answer("success", "community_invite", new JSONObject()
                    .put("accepted", members(store, id))
                    .put("invites", new JSONObject()
                            .put("pendinginvites", profiles(store, ids(store, id, "invite", "pending")))
                            .put("acceptedinvites", profiles(store, ids(store, id, "invite", "accepted")))
                            .put("ignoredinvites", profiles(store, ids(store, id, "invite", "ignored"))))
                    .put("requests", new JSONObject()
                            .put("requestspending", profiles(store, ids(store, id, "request", "pending")))
                            .put("requestsaccepted", profiles(store, ids(store, id, "request", "accepted")))
                            .put("requestsignored", profiles(store, ids(store, id, "request", "ignored")))));
        });

        // {players: [ids], admin_id, community_id}: more invites (users already related are left as they are).
        server.on("community_invitemore", request -> {
            JSONObject body = request.json();
            String id = body.getString("community_id");
            if (store.communities.get(id) == null) {
                return StubServer.answer("error", "unknown_community", "no community " + id);
            }
            JSONArray players = body.optJSONArray("players");
            for (int i = 0; players != null && i < players.length(); i++) {
                invite(store, id, players.getString(i));
            }
            sync(store, id);
            return StubServer.answer("success", "community_invitemore", store.communities.get(id));
        });

        // An admin answers a request: JOINEE accepts, anything else ignores.
        server.on("update_community_relationship_organizer", request -> {
            JSONObject body = request.json();
            String id = body.getString("community_id");
            JSONObject relation = store.collection(RELATIONS).get(id + "/" + body.getString("player_id"));
            if (relation == null || !admin(store.communities.get(id), body.getString("user_id"))) {
                return StubServer.answer("error", "not_allowed", "no request or not an admin");
            }
            relate(store, id, relation.getString("user_id"), relation.getString("via"),
                    "JOINEE".equals(body.getString("relationship")) ? "accepted" : "ignored");
            sync(store, id);
            return StubServer.answer("success", "relation_updated", store.communities.get(id));
        });

        server.on("remove_member_community", request -> {
            JSONObject body = request.json();
            String id = body.getString("community_id");
            JSONObject community = store.communities.get(id);
            if (community == null) {
                return StubServer.answer("error", "unknown_community", "no community " + id);
            }
            store.collection(RELATIONS).remove(id + "/" + body.getString("user_id"));
            JSONArray admins = community.optJSONArray("additional_admins");
            for (int i = admins == null ? -1 : admins.length() - 1; i >= 0; i--) {
                if (admins.getJSONObject(i).optString("admin_id").equals(body.getString("user_id"))) {
                    admins.remove(i);
                }
            }
            sync(store, id);
            return StubServer.answer("success", "member_removed", new JSONObject().put("members", members(store, id)));
        });

        // The sent community replaces the stored one field by field (not its id, owner or relations).
        server.on("update_community", request -> {
            JSONObject sent = request.json();
            String id = sent.optString("_id");
            JSONObject community = store.communities.get(id);
            if (community == null) {
                return StubServer.answer("error", "unknown_community", "no community " + id);
            }
            for (java.util.Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("_id") && !key.equals("admin_id") && !key.equals("invited") && !key.equals("joined")) {
                    community.put(key, sent.get(key));
                }
            }
            return StubServer.answer("success", "update_community", new JSONObject().put("community", community));
        });

        // Playmates and playgroups of a user, for the create screen's invite picker.
        server.on("playmates_and_groups/", request -> StubServer.answer("success", "playmates_and_groups",
                new JSONObject().put("playmates", profiles(store, playmates(store, request.id)))
                        .put("playgroup_details", groups(store, request.id))));

        // {profile_id, community_id}: playmates not yet related to the community, and the user's groups.
        server.on("playmates_and_groups_community_sorted", request -> {
            JSONObject body = request.json();
            String id = body.getString("community_id");
            JSONArray free = new JSONArray();
            JSONArray playmates = playmates(store, body.getString("profile_id"));
            for (int i = 0; i < playmates.length(); i++) {
                if (store.collection(RELATIONS).get(id + "/" + playmates.getString(i)) == null
                        && !admin(store.communities.get(id), playmates.getString(i))) {
                    free.put(playmates.getString(i));
                }
            }
            return StubServer.answer("success", "playmates_and_groups", new JSONObject()
                    .put("playmates", profiles(store, free)).put("playgroup_details", groups(store, body.getString("profile_id"))));
        });

        // {user_id, community_id}: the numbers of the community's events the user organises, joined, is invited to.
        server.on("community_event_counts", request -> {
            JSONObject body = request.json();
            String id = body.optString("community_id");
            String userId = body.optString("user_id");
            return StubServer.answer("success", "community_event_counts", new JSONObject()
                    .put("created_events", events(store, id, userId, "organized").length())
                    .put("joined_events", events(store, id, userId, "joined").length())
                    .put("invited_events", events(store, id, userId, "invited").length()));
        });
        server.on("get_organized_community_events", request -> StubServer.answer("success", "events",
                new JSONObject().put("events", events(store, request.json().optString("community_id"), request.json().optString("user_id"), "organized"))));
        server.on("get_joined_community_events", request -> StubServer.answer("success", "events",
                new JSONObject().put("events", events(store, request.json().optString("community_id"), request.json().optString("user_id"), "joined"))));
        server.on("get_invited_community_events", request -> StubServer.answer("success", "events",
                new JSONObject().put("invited_events", events(store, request.json().optString("community_id"), request.json().optString("user_id"), "invited"))));

        // The matches of the community practice matches (basicdata.practice_match_event "yes") the user organised or plays in.
        server.on("get_practice_matches_community/", request -> {
            JSONArray matches = new JSONArray();
            for (JSONObject event : store.events.values()) {
                JSONObject basic = event.optJSONObject("basicdata") == null ? new JSONObject() : event.getJSONObject("basicdata");
                if (!event.optString("community_id", basic.optString("community_id")).isEmpty() && !EventListRoutes.listed(event)
                        && (EventListRoutes.organiser(event).equals(request.id) || EventListRoutes.plays(store, event, request.id))) {
                    JSONArray own = ManageRoutes.matches(store, event);
                    for (int i = 0; i < own.length(); i++) {
                        matches.put(own.get(i));
                    }
                }
            }
            return StubServer.answer("success", "practice_matches", new JSONObject().put("matches", matches));
        });
    }

    // ---------------------------------------------------------------- lists

    /** created: the user is the admin; joined / invited: accepted / pending invite; public: any other public community of the city. */
    static JSONArray list(Store store, String userId, String city, String type) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : store.communities.values()) {
            String id = c.getString("_id");
            JSONObject r = store.collection(RELATIONS).get(id + "/" + userId);
            boolean owner = c.optString("admin_id").equals(userId);
            boolean match;
            switch (type) {
                case "created":
                    match = owner;
                    break;
                case "joined":
                    match = !owner && r != null && "accepted".equals(r.getString("status"));
                    break;
                case "invited":
                    match = !owner && r != null && "invite".equals(r.getString("via")) && "pending".equals(r.getString("status"));
                    break;
                default:
                    match = !owner && (r == null || !"accepted".equals(r.getString("status")))
                            && !(r != null && "invite".equals(r.getString("via")) && "pending".equals(r.getString("status")))
                            && "public".equals(c.optString("type")) && inCity(c, city);
            }
            if (match) {
                out.put(c);
            }
        }
        return out;
    }

    private static boolean inCity(JSONObject community, String city) {
        JSONArray locations = community.optJSONArray("locations");
        String wanted = city.replaceAll("\\s", "").toLowerCase();
        for (int i = 0; locations != null && i < locations.length(); i++) {
            JSONObject l = locations.optJSONObject(i);
            if (l != null && (l.optString("city") + "," + l.optString("address")).replaceAll("\\s", "").toLowerCase().contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- relations

    private static void invite(Store store, String communityId, String userId) throws JSONException {
        if (store.collection(RELATIONS).get(communityId + "/" + userId) == null
                && !admin(store.communities.get(communityId), userId) && store.users.get(userId) != null) {
            relate(store, communityId, userId, "invite", "pending");
        }
    }

    private static void relate(Store store, String communityId, String userId, String via, String status) throws JSONException {
        store.collection(RELATIONS).put(communityId + "/" + userId, new JSONObject().put("community_id", communityId)
                .put("user_id", userId).put("via", via).put("status", status));
    }

    /** User ids related to the community by via (null: any) in the given state. */
    private static JSONArray ids(Store store, String communityId, String via, String status) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : store.collection(RELATIONS).values()) {
            if (r.getString("community_id").equals(communityId) && r.getString("status").equals(status)
                    && (via == null || via.equals(r.getString("via")))) {
                out.put(r.getString("user_id"));
            }
        }
        return out;
    }

    private static void sync(Store store, String communityId) throws JSONException {
        store.communities.get(communityId).put("invited", ids(store, communityId, "invite", "pending"))
                .put("joined", ids(store, communityId, null, "accepted"));
    }

    private static boolean admin(JSONObject community, String userId) throws JSONException {
        if (community == null) {
            return false;
        }
        if (community.optString("admin_id").equals(userId)) {
            return true;
        }
        JSONArray admins = community.optJSONArray("additional_admins");
        for (int i = 0; admins != null && i < admins.length(); i++) {
            if (admins.getJSONObject(i).optString("admin_id").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- people

    /** The joined users in the member-row shape (status "" when none), with their statistics. */
    private static JSONArray members(Store store, String communityId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray joined = ids(store, communityId, null, "accepted");
        for (int i = 0; i < joined.length(); i++) {
            JSONObject u = store.users.get(joined.getString(i));
            JSONObject all = ProfileRoutes.stats(store, u.getString("_id")).get("all");
            JSONArray sports = all == null ? new JSONArray() : new JSONArray().put(all); // none: the app's zero row
            out.put(new JSONObject().put("profile_id", u.getString("_id")).put("_id", u.getString("_id"))
                    .put("name", u.optString("name")).put("status", u.optString("status")).put("profile_pic", u.optString("profile_pic"))
                    .put("profile_gender", u.optString("gender")).put("gender", u.optString("gender"))
                    .put("city", u.optString("city")).put("country", u.optString("country")).put("sports", sports));
        }
        return out;
    }

    private static JSONArray profiles(Store store, JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject u = ProfileRoutes.user(store, ids.getString(i));
            if (u != null) {
                out.put(u);
            }
        }
        return out;
    }

    private static JSONArray playmates(Store store, String userId) {
        JSONObject r = store.collection("relationships").get(userId);
        JSONArray playmates = r == null ? null : r.optJSONArray("playmates");
        return playmates == null ? new JSONArray() : playmates;
    }

    private static JSONArray groups(Store store, String userId) {
        JSONArray out = new JSONArray();
        for (JSONObject group : store.playgroups.values()) {
            if (group.optString("user_id").equals(userId)) {
                out.put(group);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- events

    /** The community's events (not practice matches) the user organises, joined, or (invited) may join: invited, or public and not yet joined. */
    private static JSONArray events(Store store, String communityId, String userId, String kind) throws JSONException {
        JSONArray out = new JSONArray();
        Map<String, JSONObject> relations = store.collection(ManageRoutes.RELATIONS);
        for (JSONObject event : store.events.values()) {
            JSONObject basic = event.optJSONObject("basicdata") == null ? new JSONObject() : event.getJSONObject("basicdata");
            if (!communityId.equals(event.optString("community_id", basic.optString("community_id"))) || !EventListRoutes.listed(event)) {
                continue;
            }
            boolean organizer = userId.equals(basic.optString("organizer_id"));
            JSONObject r = relations.get(event.getString("_id") + "/" + userId);
            boolean joined = r != null && "JOINEE".equals(r.optString("relationship"));
            boolean invited = event.optJSONArray("invites") != null && event.getJSONArray("invites").toString().contains("\"" + userId + "\"")
                    || r != null && "INVITED".equals(r.optString("relationship"));
            boolean match = "organized".equals(kind) ? organizer
                    : "joined".equals(kind) ? !organizer && joined
                    : !organizer && !joined && (invited || "public".equals(basic.optString("event_type")));
            if (match) {
                out.put(row(store, event, basic));
            }
        }
        return out;
    }

    private static JSONObject row(Store store, JSONObject event, JSONObject basic) throws JSONException {
        JSONObject organizer = ProfileRoutes.user(store, basic.optString("organizer_id"));
        return new JSONObject()
                .put("_id", event.getString("_id"))
                .put("name", basic.optString("name"))
                .put("completed_status", basic.optString("completed_status", "NOT_STARTED"))
                .put("organizer_name", organizer == null ? basic.optString("organizer_name") : organizer.optString("name"))
                .put("organizer_pic", organizer == null ? "" : organizer.optString("profile_pic"))
                .put("organizer_gender", organizer == null ? "" : organizer.optString("gender"))
                .put("string_data", basic.optJSONObject("string_data") != null ? basic.getJSONObject("string_data")
                        : new JSONObject().put("sdate", "").put("d_begins", ""))
                .put("locations", basic.optJSONArray("locations") != null ? basic.getJSONArray("locations") : new JSONArray())
                .put("event_type", basic.optString("event_type"))
                .put("match_type", basic.optString("match_type"))
                .put("overs", basic.optString("overs", basic.optString("no_of_overs")));
    }
}
