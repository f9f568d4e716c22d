// Stand-in backend routes for the part "match scoring" (MatchCardActivity and the scorer's screens).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Data kept: store.events (event _id -> {_id, basicdata, plangame, teams, players, matches}), store.matches
 * (match _id -> match, with event_id), collection "scores" (score _id -> score, with match_id and
 * event_id; one score per match), collection "innings_notify" (sent innings notices). Every score
 * that arrives is pushed to the viewers as "score_update_sync" {status, type, data: score}.
 */
public class ScoringRoutes {

    public static void register(StubServer server) {
        final Store store = server.store();

        server.on("event_match", request -> {
            JSONObject body = request.json();
            JSONObject event = event(store, body.optString("event_id"));
            String matchId = body.optString("match_id");
            return StubServer.answer("success", "event_match", new JSONObject()
                    .put("basicdata", event.getJSONObject("basicdata"))
                    .put("plangame", event.getJSONObject("plangame"))
                    .put("teams", event.getJSONArray("teams"))
                    .put("players", event.getJSONArray("players"))
                    .put("matches", matchesOfEvent(store, body.optString("event_id")))
                    .put("scores", scoresOrDefault(store, matchId))
                    .put("match", match(store, matchId)));
        });

        server.on("scores_match", request -> {
            String matchId = request.json().optString("match_id");
            return StubServer.answer("success", "scores_match", new JSONObject()
                    .put("scores", scoresOrDefault(store, matchId))
                    .put("match", match(store, matchId)));
        });

        // Check-in: the match with its line-ups, the event's teams and the players' new roles and
        // check-in states.
        server.on("seedteamsplayers_single", request -> {
            JSONObject body = request.json();
            JSONObject match = saveMatch(store, body.getJSONObject("match"));
            JSONObject event = event(store, match.optString("event_id"));
            if (body.has("teams")) {
                event.put("teams", body.getJSONArray("teams"));
            }
            JSONArray players = body.has("players") ? body.getJSONArray("players") : event.getJSONArray("players");
            apply(players, body.optJSONArray("new_players"), "player_role", "team_role");
            apply(players, body.optJSONArray("new_players_checkin"), "check_in_status");
            event.put("players", players);
            return StubServer.answer("success", "seedteamsplayers_single", new JSONObject()
                    .put("match", match)
                    .put("teams", event.getJSONArray("teams"))
                    .put("players", new JSONObject().put("players", players)));
        });

        server.on("toss", request -> {
            JSONObject body = request.json();
            JSONObject match = saveMatch(store, body.getJSONObject("match"));
            JSONObject score = saveScore(server, body.getJSONObject("score"));
            return StubServer.answer("success", "toss", new JSONObject().put("match", match).put("scores", score));
        });

        server.on("score_update", request -> {
            JSONObject score = saveScore(server, request.json());
            return LiveRoutes.relay(server, "score_update", StubServer.answer("success", "score_update", new JSONObject()
                    .put("score", score).put("scores", scoresOfEvent(store, score.optString("event_id")))));
        });

        // A score scored offline and queued by the app: answered with the stored score, whose _id
        // the app removes from its queue.
        server.on("score_update_single", request -> {
            JSONObject score = saveScore(server, request.json());
            return LiveRoutes.relay(server, "score_update_single", StubServer.answer("success", "score_update_single", new JSONObject()
                    .put("score", score).put("scores", scoresOfEvent(store, score.optString("event_id")))));
        });

        // Duckworth-Lewis suspend / close / resume: the score with its revised target and the match.
        server.on("score_match_update", request -> {
            JSONObject body = request.json();
            saveMatch(store, body.getJSONObject("match"));
            JSONObject score = saveScore(server, body.getJSONObject("score"));
            return StubServer.answer("success", "score_match_update", new JSONObject()
                    .put("score", score).put("scores", scoresOfEvent(store, score.optString("event_id"))));
        });

        // Match changes (overs, schedule, status): answered with the event's data and its matches.
        server.on("match", request -> {
            JSONObject match = saveMatch(store, request.json());
            JSONObject event = event(store, match.optString("event_id"));
            return StubServer.answer("success", "match", new JSONObject(event.toString())
                    .put("matches", matchesOfEvent(store, match.optString("event_id")))
                    .put("match", match));
        });

        server.on("walkover", request -> completeMatch(server, request.json(), "walkover"));

        server.on("match_complete", request -> completeMatch(server, request.json(), "match_complete"));

        server.on("update_match_awards", request -> {
            JSONObject body = request.json();
            JSONObject match = saveMatch(store, body.getJSONObject("match"));
            return StubServer.answer("success", "update_match_awards", match);
        });

        server.on("send_innings_notify", request -> {
            JSONObject notice = request.json();
            String id = store.newId();
            store.collection("innings_notify").put(id, notice.put("notify_id", id));
            return StubServer.answer("success", "send_innings_notify", notice);
        });
    }

    /**
     * Walkover, no result or a scored match: the score and match are stored, the match takes the
     * score's winner and loser and the winner's team in the event counts one more win, the
     * loser's one more loss. The sent score is laid over the match's stored one, or over the default score
     * (TossCardFragment.createDefaultScore) when the match was never scored, since a walkover or no result sends
     * innings without innings_overs or duck_worth. When a stage is over the next one is seeded (saveMatch); when the
     * event's last match is over, the event takes its winner and runner-up (TeamsRoutes.settle).
     */
    private static JSONObject completeMatch(StubServer server, JSONObject body, String type) throws JSONException {
        Store store = server.store();
        JSONObject match = body.getJSONObject("match_object");
        JSONArray stored = scoresOfMatch(store, match.optString("_id"));
        JSONObject score = stored.length() > 0 ? stored.getJSONObject(0) : defaultScore(match);
        JSONObject sent = body.getJSONObject("score");
        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (sent.get(key) instanceof JSONObject && score.opt(key) instanceof JSONObject) {
                for (Iterator<String> inner = sent.getJSONObject(key).keys(); inner.hasNext(); ) {
                    String field = inner.next();
                    score.getJSONObject(key).put(field, sent.getJSONObject(key).get(field));
                }
            } else {
                score.put(key, sent.get(key));
            }
        }
        score = saveScore(server, score);
        if (!match.has("status") || !"WALKOVER".equals(match.getString("status"))) {
            match.put("status", "COMPLETED");
        }
        String winner = score.optString("winnerofmatch_id");
        String loser = score.optString("looserofmatch_id");
        match.put("winnerofmatch_id", winner).put("looserofmatch_id", loser);
        match = saveMatch(store, match);
        JSONObject event = event(store, match.optString("event_id"));
        JSONArray teams = event.getJSONArray("teams");
        for (int i = 0; i < teams.length(); i++) {
            JSONObject team = teams.getJSONObject(i);
            String num = team.optString("team_num");
            if (!winner.isEmpty() && num.equals(winner)) {
                team.put("won", team.optInt("won") + 1);
            } else if (!loser.isEmpty() && num.equals(loser)) {
                team.put("lost", team.optInt("lost") + 1);
            }
        }
        JSONObject basicdata = event.getJSONObject("basicdata");
        int completed = 0;
        JSONArray matches = matchesOfEvent(store, match.optString("event_id"));
        for (int i = 0; i < matches.length(); i++) {
            String status = matches.getJSONObject(i).optString("status");
            if (status.equals("COMPLETED") || status.equals("WALKOVER")) {
                completed++;
            }
        }
        basicdata.put("completed_matches", completed);
        TeamsRoutes.settle(event, ManageRoutes.matches(store, event)); // the event's last match names its winner
        return StubServer.answer("success", type, new JSONObject()
                .put("match_object", match)
                .put("basicdata", basicdata)
                .put("teams", teams)
                .put("score", score));
    }

    /**
     * The score TossCardFragment.createDefaultScore builds for a match not yet scored, but with its innings started ""
     * (not "not started", which the toss's score says): MatchDecideFragment's walkover guard reads a match nobody has
     * tossed as "".
     */
    private static JSONObject defaultScore(JSONObject match) throws JSONException {
        JSONObject score = new JSONObject().put("match_id", match.optString("_id")).put("event_id", match.optString("event_id"))
                .put("winnerofmatch", "").put("winnerofmatch_id", "").put("duck_worth_history", new JSONArray())
                .put("scoring_type", "").put("scoring_status", "YET TO SCORE");
        JSONObject team = new JSONObject().put("event_id", match.optString("event_id")).put("team_name", "").put("team_limit", "")
                .put("team_seed", 0).put("team_num", "").put("group_num", "").put("player_list", new JSONArray());
        for (int i = 1; i <= 2; i++) {
            score.put("innings" + i, new JSONObject().put("team1", team).put("team2", team).put("opening_bowler", new JSONObject())
                    .put("opening_batsman", "no").put("new_target", 0).put("duck_worth", "no").put("bowler_index", 0)
                    .put("started", "").put("status", "notcompleted").put("striker_index", 0).put("over_index", 0)
                    .put("strikepos", 0).put("score", 0).put("wickets", 0).put("balls", 0).put("overs", "0")
                    .put("innings_overs", match.optInt("overs")).put("summary", new JSONArray()).put("runner_index", 1));
        }
        return score;
    }

    /** The match's stored score; for a match never scored (no toss yet) its default score, which the viewers' tabs draw. */
    private static JSONArray scoresOrDefault(Store store, String matchId) throws JSONException {
        JSONArray scores = scoresOfMatch(store, matchId);
        if (scores.length() == 0 && store.matches.containsKey(matchId)) {
            scores.put(defaultScore(store.matches.get(matchId)));
        }
        return scores;
    }

    /** The event document, created empty when the event is unknown. */
    private static JSONObject event(Store store, String eventId) throws JSONException {
        JSONObject event = store.events.get(eventId);
        if (event == null) {
            event = new JSONObject().put("basicdata", new JSONObject().put("_id", eventId));
            store.events.put(eventId, event);
        }
        if (!event.has("plangame")) {
            event.put("plangame", new JSONObject());
        }
        if (!event.has("teams")) {
            event.put("teams", new JSONArray());
        }
        if (!event.has("players")) {
            event.put("players", new JSONArray());
        }
        return event;
    }

    /** The stored match, or an empty object (the app shows "This Match/Event has been updated"). */
    private static JSONObject match(Store store, String matchId) {
        JSONObject match = store.matches.get(matchId);
        return match == null ? new JSONObject() : match;
    }

    /**
     * Stores the match under its _id (a new id when it has none), also in its event's "matches"
     * list, and returns it.
     */
    private static JSONObject saveMatch(Store store, JSONObject match) throws JSONException {
        if (!match.has("_id")) {
            match.put("_id", store.newId());
        }
        store.matches.put(match.getString("_id"), match);
        JSONObject event = store.events.get(match.optString("event_id"));
        JSONArray listed = event == null ? null : event.optJSONArray("matches");
        for (int i = 0; listed != null && i < listed.length(); i++) {
            if (listed.getJSONObject(i).optString("_id").equals(match.getString("_id"))) {
                listed.put(i, match);
            }
        }
        // The event has started once one of its matches is no longer waiting to be scored.
        JSONObject basic = event == null ? null : event.optJSONObject("basicdata");
        if (basic != null && !"YET TO SCORE".equals(match.optString("status", "YET TO SCORE"))
                && !basic.optString("completed_status").matches("COMPLETED|cancelled")) {
            basic.put("completed_status", "STARTED");
        }
        // When the match ends a stage, the server seeds the next one.
        if (event != null && event.has("plangame")) {
            TeamsRoutes.advance(store, event);
        }
        return match;
    }

    /**
     * Stores the score of a match: a score without _id takes the _id of the match's stored score,
     * or a new one. Pushes it to the viewers.
     */
    private static JSONObject saveScore(StubServer server, JSONObject score) throws JSONException {
        Map<String, JSONObject> scores = server.store().collection("scores");
        if (!score.has("_id")) {
            String id = null;
            for (JSONObject s : scores.values()) {
                if (s.optString("match_id").equals(score.optString("match_id"))) {
                    id = s.getString("_id");
                }
            }
            score.put("_id", id != null ? id : server.store().newId());
        }
        scores.put(score.getString("_id"), score);
        try {
            server.push("score_update_sync", StubServer.answer("success", "score_update_sync", score));
        } catch (java.io.IOException e) {
            throw new JSONException(e.toString());
        }
        return score;
    }

    private static JSONArray scoresOfMatch(Store store, String matchId) {
        JSONArray out = new JSONArray();
        for (JSONObject s : store.collection("scores").values()) {
            if (s.optString("match_id").equals(matchId)) {
                out.put(s);
            }
        }
        return out;
    }

    private static JSONArray scoresOfEvent(Store store, String eventId) {
        JSONArray out = new JSONArray();
        for (JSONObject s : store.collection("scores").values()) {
            if (s.optString("event_id").equals(eventId)) {
                out.put(s);
            }
        }
        return out;
    }

    private static JSONArray matchesOfEvent(Store store, String eventId) {
        JSONArray out = new JSONArray();
        for (JSONObject m : store.matches.values()) {
            if (m.optString("event_id").equals(eventId)) {
                out.put(m);
            }
        }
        return out;
    }

    /** Copies the named fields of each change onto the player with the same _id. */
    private static void apply(JSONArray players, JSONArray changes, String... fields) throws JSONException {
        if (changes == null) {
            return;
        }
        for (int c = 0; c < changes.length(); c++) {
            JSONObject change = changes.getJSONObject(c);
            for (int p = 0; p < players.length(); p++) {
                JSONObject player = players.getJSONObject(p);
                if (player.optString("_id").equals(change.optString("_id"))) {
                    for (String f : fields) {
                        if (change.has(f)) {
                            player.put(f, change.get(f));
                        }
                    }
                }
            }
        }
    }
}
