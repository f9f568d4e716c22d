// Stand-in backend routes for the part "create an event": event creation and update (staged and
// best-of, plain and community), fixtures of a stage ("unschedule"), bracket previews
// (create_brackets, create_brackets_double as HTML; create_brackets_robin as JSON) and practice
// matches (create_match, create_match_community).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Events are kept in {@link Store#events} as {_id, basicdata, plangame, teams, players, matches,
 * invites, community_id}; each match also goes to {@link Store#matches} (with _id and event_id).
 * Creating debits the organizer's wallet_points by basicdata.charges (refused when short) and
 * records the client's transaction_details in the "transactions" collection.
 */
public class CreateEventRoutes {

    static final String[] STAGES = {"stage_one", "stage_two", "stage_three", "stage_four"};

    public static void register(StubServer server) {
        server.on("create_event", request -> createEvent(server, request.json(), "create_event"));
        server.on("create_event_community", request -> createEvent(server, request.json(), "create_event_community"));
        server.on("create_event_best", request -> createEvent(server, request.json(), "create_event_best"));
        server.on("create_event_community_best", request -> createEvent(server, request.json(), "create_event_community_best"));
        server.on("update_event", request -> updateEvent(server, request.json(), "update_event"));
        server.on("update_event_best", request -> updateEvent(server, request.json(), "update_event_best"));
        server.on("create_match", request -> createMatch(server, request.json(), "create_match"));
        server.on("create_match_community", request -> createMatch(server, request.json(), "create_match_community"));

        server.on("unschedule", request -> {
            JSONObject body = request.json();
            int stage = Integer.parseInt(body.get("stage").toString());
            JSONObject plan = body.getJSONObject("plangame");
            int earlier = 0; // the earlier stages' fixtures take the first numbers and slots
            for (int s = 1; s < stage; s++) {
                earlier += flatten(stageFixtures(plan, s, "", new int[]{0})).length();
            }
            JSONArray fixtures = stageFixtures(plan, stage, overs(body.optJSONObject("basicdata"), plan, stage), new int[]{earlier});
            autoSchedule(body.optJSONObject("basicdata"), plan, flatten(fixtures), earlier);
            return StubServer.answer("success", "unschedule", fixtures);
        });

        server.on("create_brackets", request -> bracketPage(request.json(), false));
        server.on("create_brackets_double", request -> bracketPage(request.json(), true));

        server.on("create_brackets_robin", request -> {
            JSONObject body = request.json();
            int stage = Integer.parseInt(body.get("stage").toString());
            int group = Integer.parseInt(body.get("group").toString());
            JSONObject s = body.getJSONObject("plangame").getJSONObject("plan").getJSONObject(STAGES[stage - 1]);
            int n = groupEntries(s);
            JSONArray rounds = new JSONArray();
            int matchNum = 0;
            for (int[][] round : roundRobin(n)) {
                JSONArray cells = new JSONArray();
                for (int[] pair : round) {
                    matchNum++;
                    for (int team : pair) {
                        cells.put(new JSONObject().put("matchnum", String.valueOf(matchNum))
                                .put("teamname", "Team " + ((group > 0 ? group - 1 : 0) * n + team)));
                    }
                }
                rounds.put(cells);
            }
            return new JSONObject().put("status", "success").put("teams", rounds);
        });
    }

    // ---------------------------------------------------------------- events

    private static JSONObject createEvent(StubServer server, JSONObject body, String type) throws JSONException {
        Store store = server.store();
        JSONObject basic = body.getJSONObject("basic_data");
        JSONObject user = store.users.get(body.get("organizer_id").toString());
        if (user == null) {
            return StubServer.answer("error", "unknown_user", "no user " + body.get("organizer_id"));
        }
        int charges = Integer.parseInt(basic.optString("charges", "0"));
        int points = Integer.parseInt(user.optString("wallet_points", "0"));
        if (points < charges) {
            return StubServer.answer("error", "insufficient_points", "wallet has " + points + " points, the event costs " + charges);
        }
        String eventId = store.newId();
        basic.put("_id", eventId).put("event_id", eventId);
        if (body.has("community_id")) {
            basic.put("community_id", body.getString("community_id"));
        }
        // the plan game takes the basic data's plan_type (the create flow sets it there; event management reads it here)
        JSONObject plan = withTotal(body.getJSONObject("plan_game").putOpt("plan_type", basic.opt("plan_type")));
        JSONArray matches = flatten(body.optJSONArray("matches"));
        boolean made = matches.length() == 0 && !type.endsWith("_best");
        if (made) {
            matches = eventFixtures(basic, plan);
        }
        autoSchedule(basic, plan, matches, 0);
        JSONObject event = new JSONObject().put("_id", eventId).put("basicdata", basic).put("plangame", plan)
                .put("teams", teams(eventId, plan, body.optJSONArray("teams")))
                .put("players", body.optJSONArray("players") == null ? new JSONArray() : body.getJSONArray("players"))
                .put("matches", storeMatches(store, eventId, matches))
                .put("invites", body.optJSONArray("invites") == null ? new JSONArray() : body.getJSONArray("invites"))
                .put("community_id", body.optString("community_id", ""));
        store.events.put(eventId, event);
        if (made) { // stage one's fixtures take the event's teams (sent, or "Team 1".."Team n")
            TeamsRoutes.nameStage(store, event, 1);
        }
        debit(store, user, charges, body.optJSONObject("transaction_details"), eventId);
        return StubServer.answer("success", type, new JSONObject().put("profile", user).put("basicdata", basic));
    }

    private static JSONObject updateEvent(StubServer server, JSONObject body, String type) throws JSONException {
        Store store = server.store();
        JSONObject basic = body.getJSONObject("basic_data");
        JSONObject event = store.events.get(basic.optString("_id"));
        if (event == null) {
            return StubServer.answer("error", "unknown_event", "no event " + basic.optString("_id"));
        }
        String eventId = event.getString("_id");
        event.put("basicdata", basic.put("event_id", eventId));
        if (body.has("plan_game")) {
            event.put("plangame", withTotal(body.getJSONObject("plan_game").putOpt("plan_type", basic.opt("plan_type"))));
        }
        JSONArray matches = flatten(body.optJSONArray("matches"));
        if (matches.length() == 0 && "plangame".equals(body.optString("type")) && !type.endsWith("_best")) {
            matches = eventFixtures(basic, event.getJSONObject("plangame"));
        }
        autoSchedule(basic, event.getJSONObject("plangame"), matches, 0);
        if (matches.length() > 0) {
            for (int i = 0; i < event.getJSONArray("matches").length(); i++) {
                store.matches.remove(event.getJSONArray("matches").getJSONObject(i).optString("_id"));
            }
            event.put("matches", storeMatches(store, eventId, matches));
        }
        JSONArray teams = body.optJSONArray("teams");
        if (teams != null && teams.length() > 0) {
            event.put("teams", teams(eventId, event.getJSONObject("plangame"), teams));
        }
        return StubServer.answer("success", type, new JSONObject().put("basicdata", basic).put("basic_data", basic).put("plangame", event.get("plangame")));
    }

    private static JSONObject createMatch(StubServer server, JSONObject body, String type) throws JSONException {
        JSONObject answer = createEvent(server, body, type);
        if (!"success".equals(answer.getString("status"))) {
            return answer;
        }
        JSONObject data = answer.getJSONObject("data");
        JSONObject event = server.store().events.get(data.getJSONObject("basicdata").getString("_id"));
        return answer.put("data", data.put("match", event.getJSONArray("matches").getJSONObject(0)));
    }

    /** The plan with total_player_per_team, the players a team checks in: players plus substitutes, as CheckInFragment adds them. */
    private static JSONObject withTotal(JSONObject plan) throws JSONException {
        return plan.put("total_player_per_team", String.valueOf(plan.optInt("players_per_team") + plan.optInt("substitutes_per_team")));
    }

    private static void debit(Store store, JSONObject user, int charges, JSONObject transaction, String eventId) throws JSONException {
        user.put("wallet_points", String.valueOf(Integer.parseInt(user.optString("wallet_points", "0")) - charges));
        if (transaction != null) {
            String id = store.newId();
            store.collection("transactions").put(id, new JSONObject(transaction.toString()).put("_id", id).put("event_id", eventId));
        }
    }

    /**
     * "Team 1".."Team n" for the plan's participants, in the shape BestOfCaseFragment builds them (seed one n..1, no
     * groups) with the fields the team screens read; the client's teams, when it sent some, with ids, their fields
     * laid over these.
     */
    private static JSONArray teams(String eventId, JSONObject plan, JSONArray given) throws JSONException {
        JSONArray teams = new JSONArray();
        boolean sent = given != null && given.length() > 0;
        int n = sent ? given.length() : Integer.parseInt(plan.optString("participants", "0"));
        for (int i = 1; i <= n; i++) {
            JSONObject team = new JSONObject().put("team_name", "Team " + i)
                    .put("team_limit", plan.optString("players_per_team")).put("player_id", "").put("player_pic", "")
                    .put("player_gender", "male").put("player_city", "").put("team_num", i).put("player_list", new JSONArray())
                    .put("points", 0).put("bye_points", 0).put("runrate", "0");
            for (int s = 0; s < 4; s++) {
                team.put(TeamsRoutes.SEED[s], s == 0 ? n + 1 - i : 0).put(TeamsRoutes.GROUP[s], "0");
            }
            for (Iterator<String> keys = sent ? given.getJSONObject(i - 1).keys() : null; keys != null && keys.hasNext(); ) {
                String key = keys.next();
                team.put(key, given.getJSONObject(i - 1).get(key));
            }
            teams.put(team.put("_id", eventId + "t" + i).put("event_id", eventId));
        }
        return teams;
    }

    /**
     * Stores the matches, each laid over a match of the stand-in's own: a sent match (BestOfCaseFragment's) takes its
     * empty p1_/p2_, scorer and umpire fields where it has none.
     */
    private static JSONArray storeMatches(Store store, String eventId, JSONArray matches) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < matches.length(); i++) {
            JSONObject m = match(new Pairing(0, "", 0, "", "no"), 1, 0, 1, 0, 1, 1, "", "");
            JSONObject sent = new JSONObject(matches.getJSONObject(i).toString());
            for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                m.put(key, sent.get(key));
            }
            String id = store.newId();
            m.put("_id", id).put("event_id", eventId);
            store.matches.put(id, m);
            out.put(m);
        }
        return out;
    }

    /** The match objects of a nested array (rounds or groups of rounds) in order. */
    private static JSONArray flatten(JSONArray nested) throws JSONException {
        JSONArray out = new JSONArray();
        if (nested == null) {
            return out;
        }
        for (int i = 0; i < nested.length(); i++) {
            Object o = nested.get(i);
            if (o instanceof JSONArray) {
                JSONArray inner = flatten((JSONArray) o);
                for (int j = 0; j < inner.length(); j++) {
                    out.put(inner.get(j));
                }
            } else {
                out.put(o);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- fixtures

    /** All stages' fixtures of a staged event, numbered across the event. */
    private static JSONArray eventFixtures(JSONObject basic, JSONObject plan) throws JSONException {
        JSONArray all = new JSONArray();
        int[] counter = {0};
        int stages = stageCount(basic.optString("plan_type"));
        for (int s = 1; s <= stages; s++) {
            JSONArray stage = flatten(stageFixtures(plan, s, overs(basic, plan, s), counter));
            for (int i = 0; i < stage.length(); i++) {
                all.put(stage.get(i));
            }
        }
        return all;
    }

    static int stageCount(String planType) {
        switch (planType) {
            case "two_stage": return 2;
            case "three_stage": return 3;
            case "four_stage": return 4;
            default: return 1;
        }
    }

    private static String overs(JSONObject basic, JSONObject plan, int stage) throws JSONException {
        String o = plan.getJSONObject("plan").getJSONObject(STAGES[stage - 1]).optString("no_of_overs", "");
        if (o.isEmpty() && basic != null) {
            o = basic.optString("overs", "");
        }
        return o;
    }

    static int groupEntries(JSONObject stage) throws JSONException {
        if ("yes".equals(stage.optString("group_status"))) {
            return Integer.parseInt(stage.getJSONObject("group").get("entries_per_groups").toString());
        }
        return Integer.parseInt(stage.get("stage_entries").toString());
    }

    /**
     * One stage's fixtures: [round][match] without groups, [group][round][match] with groups, numbered on from
     * counter across the event. Team numbers run on across groups (group 2 of 4-team groups holds Teams 5 to 8);
     * team1index / team2index keep each side's place in its group, from which {@link TeamsRoutes#nameStage} names the
     * fixtures with the stage's teams.
     */
    static JSONArray stageFixtures(JSONObject plan, int stage, String overs, int[] counter) throws JSONException {
        JSONObject s = plan.getJSONObject("plan").getJSONObject(STAGES[stage - 1]);
        boolean grouped = "yes".equals(s.optString("group_status"));
        int groups = grouped ? Integer.parseInt(s.getJSONObject("group").get("groups").toString()) : 1;
        int entries = groupEntries(s);
        String rule = s.optString("elimination_rule");
        JSONObject prev = stage > 1 ? plan.getJSONObject("plan").getJSONObject(STAGES[stage - 2]) : null;
        int prevGroups = prev != null && "yes".equals(prev.optString("group_status"))
                ? Integer.parseInt(prev.getJSONObject("group").get("groups").toString()) : 1;
        JSONArray out = new JSONArray();
        for (int g = 1; g <= groups; g++) {
            JSONArray rounds = new JSONArray();
            for (List<Pairing> round : pairings(rule, entries, counter[0])) {
                JSONArray matches = new JSONArray();
                for (Pairing p : round) {
                    counter[0]++;
                    matches.put(match(p, stage, grouped ? g : 0, rounds.length() + 1, (g - 1) * entries,
                            counter[0], prevGroups, overs, rule));
                }
                rounds.put(matches);
            }
            if (grouped) {
                out.put(rounds);
            } else {
                out = rounds;
            }
        }
        return out;
    }

    private static JSONObject match(Pairing p, int stage, int group, int round, int offset, int matchNum, int prevGroups, String overs, String rule)
            throws JSONException {
        String[] side1 = side(p.team1, p.name1, offset, stage, prevGroups), side2 = side(p.team2, p.name2, offset, stage, prevGroups);
        JSONObject m = new JSONObject()
                .put("matchnum", String.valueOf(matchNum)).put("matchwisenum", String.valueOf(matchNum))
                .put("stage", String.valueOf(stage)).put("group", String.valueOf(group)).put("round", String.valueOf(round))
                .put("team1num", side1[0]).put("team2num", side2[0]).put("team1name", side1[1]).put("team2name", side2[1])
                .put("loser_bracket", p.bracket).put("overs", overs)
                .put("status", "YET TO SCORE").put("toss", "not_started").put("winnerofmatch_id", "").put("looserofmatch_id", "")
                .put("day", "").put("time", "").put("location", "").put("table_name", "")
                .put("bye1", "no").put("bye2", "no").put("team1index", p.team1 > 0 ? String.valueOf(p.team1) : "")
                .put("team2index", p.team2 > 0 ? String.valueOf(p.team2) : "")
                .put("award_status", "").put("awards", new JSONArray()).put("eliminationmethod", rule.replace(" ", ""))
                .put("lose_elect", "").put("win_elect", "").put("team_seed", 0).put("walkover_reason", "").put("sport", "cricket")
                .put("state", "").put("area", "").put("city", "").put("alarm_number", -1).put("tempindex", "")
                // team sides: no single player's id, picture or gender (the match lists read these for player matches)
                .put("p1_id", "").put("p1_pic", "").put("p1_gender", "").put("p2_id", "").put("p2_pic", "").put("p2_gender", "");
        for (String field : ManageRoutes.ASSIGNMENT) { // nobody assigned yet
            m.put(field, "");
        }
        return m.put("lineup1", lineup(m.getString("team1num"), m.getString("team1name"), new JSONArray()))
                .put("lineup2", lineup(m.getString("team2num"), m.getString("team2name"), new JSONArray()));
    }

    /**
     * A side's team number and name: a stage-one team ("3", "Team 3"); a later stage's entry, until the stage is
     * seeded, by the place in the previous stage that TeamsRoutes.advance gives it (the groups' winners first), its
     * number holding the "-" that the app's guards look for in an undecided side ("S1G2-1", "Stage 1 Group 2 Rank 1");
     * or the result of an earlier match (no number, "Winner of Match 3").
     */
    private static String[] side(int team, String result, int offset, int stage, int prevGroups) {
        if (team <= 0) {
            return new String[]{"", result};
        } else if (stage == 1) {
            return new String[]{String.valueOf(offset + team), "Team " + (offset + team)};
        }
        int rank = (offset + team - 1) / prevGroups + 1, group = (offset + team - 1) % prevGroups + 1;
        String from = (stage - 1) + (prevGroups > 1 ? " Group " + group : "");
        return new String[]{"S" + from.replace(" Group ", "G") + "-" + rank, "Stage " + from + " Rank " + rank};
    }

    /** A match's side as the app's match builders give it (CreateMatchFragment's lineup1, lineup2). */
    static JSONObject lineup(String num, String name, JSONArray players) throws JSONException {
        return new JSONObject().put("player_list", players).put("group_num", "").put("team_seed", 0)
                .put("team_limit", players.length()).put("team_num", num).put("team_name", name).put("event_id", "");
    }

    /** One fixture: two team numbers (1-based within the group), or names of earlier matches' results. */
    static final class Pairing {
        final int team1, team2;
        final String name1, name2, bracket;

        Pairing(int team1, String name1, int team2, String name2, String bracket) {
            this.team1 = team1;
            this.name1 = name1;
            this.team2 = team2;
            this.name2 = name2;
            this.bracket = bracket;
        }
    }

    /** A side of a knockout: a team number (> 0) or the name of a result ("Winner of Match 3"). */
    private static final class Side {
        final int team;
        final String name;

        Side(int team, String name) {
            this.team = team;
            this.name = name;
        }
    }

    /** Rounds of pairings for the rule: round robin, double or (otherwise) single elimination; results are named after match numbers from base + 1. */
    static List<List<Pairing>> pairings(String rule, int n, int base) {
        List<List<Pairing>> rounds = new ArrayList<>();
        if ("round robin".equals(rule)) {
            for (int[][] round : roundRobin(n)) {
                List<Pairing> list = new ArrayList<>();
                for (int[] pair : round) {
                    list.add(new Pairing(pair[0], null, pair[1], null, "no"));
                }
                rounds.add(list);
            }
            return rounds;
        }
        boolean dbl = "double elimination".equals(rule);
        // Upper bracket: the first (2^k - n) entries get a bye; the others meet first against last.
        int size = 1;
        while (size < n) {
            size *= 2;
        }
        List<Side> alive = new ArrayList<>();
        for (int t = 1; t <= n; t++) {
            alive.add(new Side(t, null));
        }
        int byes = size - n;
        List<Side> lower = new ArrayList<>();
        int num = base;
        boolean first = true;
        while (alive.size() > 1 || (dbl && lower.size() > 1)) {
            List<Pairing> round = new ArrayList<>();
            List<Side> nextAlive = new ArrayList<>();
            List<Side> losers = new ArrayList<>();
            List<Side> playing = alive;
            if (first) {
                nextAlive.addAll(alive.subList(0, byes));
                playing = alive.subList(byes, alive.size());
                first = false;
            }
            if (alive.size() > 1) {
                for (int i = 0, j = playing.size() - 1; i < j; i++, j--) {
                    num++;
                    round.add(pair(playing.get(i), playing.get(j), "no"));
                    nextAlive.add(new Side(0, "Winner of Match " + num));
                    losers.add(new Side(0, "Loser of Match " + num));
                }
                if (playing.size() % 2 == 1) {
                    nextAlive.add(playing.get(playing.size() / 2));
                }
            } else {
                nextAlive.addAll(alive);
            }
            if (dbl) {
                List<Side> nextLower = new ArrayList<>();
                for (int i = 0; i + 1 < lower.size(); i += 2) {
                    num++;
                    round.add(pair(lower.get(i), lower.get(i + 1), "yes"));
                    nextLower.add(new Side(0, "Winner of Match " + num));
                }
                if (lower.size() % 2 == 1) {
                    nextLower.add(lower.get(lower.size() - 1));
                }
                nextLower.addAll(losers);
                lower = nextLower;
            }
            alive = nextAlive;
            rounds.add(round);
        }
        if (dbl && n > 1) {
            // Grand final between the two bracket winners, and a deciding rematch if the lower one wins.
            num++;
            List<Pairing> fin = new ArrayList<>();
            fin.add(pair(alive.get(0), lower.get(0), "no"));
            rounds.add(fin);
            List<Pairing> decider = new ArrayList<>();
            decider.add(new Pairing(0, "Winner of Match " + num, 0, "Loser of Match " + num, "optional"));
            rounds.add(decider);
        }
        return rounds;
    }

    private static Pairing pair(Side a, Side b, String bracket) {
        return new Pairing(a.team, a.name, b.team, b.name, bracket);
    }

    /** Circle method: n - 1 rounds for even n, n rounds for odd n (one entry sits out each round). */
    static List<int[][]> roundRobin(int n) {
        List<int[][]> rounds = new ArrayList<>();
        if (n < 2) {
            return rounds;
        }
        int m = n % 2 == 0 ? n : n + 1;
        int[] ring = new int[m];
        for (int i = 0; i < m; i++) {
            ring[i] = i + 1;
        }
        for (int r = 0; r < m - 1; r++) {
            List<int[]> pairs = new ArrayList<>();
            for (int i = 0; i < m / 2; i++) {
                int a = ring[i], b = ring[m - 1 - i];
                if (a <= n && b <= n) {
                    pairs.add(new int[]{Math.min(a, b), Math.max(a, b)});
                }
            }
            rounds.add(pairs.toArray(new int[0][]));
            // keep ring[0], rotate the rest by one
            int last = ring[m - 1];
            System.arraycopy(ring, 1, ring, 2, m - 2);
            ring[1] = last;
        }
        return rounds;
    }

    /**
     * Auto scheduling (basic data manual_schedule "no", for events with dates): the fixtures, from the given slot on, take
     * the event's slots in order: each working day of the plan's days (not a holiday, available;
     * without days, each day from start_date to end_date), each match_duration from the day's begin
     * (start_time) that ends by the day's end (end_time), each ground of the locations. A fixture
     * gets day (the day's date text), time ("from-to" in ms after midnight), location and table_name
     * (the ground's name); a fixture that has a slot (the organiser's, or an earlier answer's) keeps it and no other
     * fixture takes it, fixtures past the last slot stay unscheduled. The event is then "scheduled".
     */
    static void autoSchedule(JSONObject basic, JSONObject plan, JSONArray fixtures, int first) throws JSONException {
        JSONArray days = plan.optJSONArray("days");
        boolean dated = (days != null && days.length() > 0) || (basic != null && basic.optLong("start_date") > 0);
        if (basic == null || !"no".equals(basic.optString("manual_schedule")) || !dated) {
            return;
        }
        basic.put("schedule_status", "scheduled");
        if (days == null || days.length() == 0) {
            days = new JSONArray();
            for (long d = basic.optLong("start_date"); d <= basic.optLong("end_date", basic.optLong("start_date")); d += 86400000L) {
                days.put(new JSONObject().put("date", new java.util.Date(d).toString()));
            }
        }
        JSONArray grounds = basic.optJSONArray("locations");
        if (grounds == null || grounds.length() == 0) {
            grounds = new JSONArray().put(new JSONObject().put("name", ""));
        }
        long duration = basic.optLong("match_duration", 0) > 0 ? basic.optLong("match_duration") : 3 * 3600000L;
        long begin = timeOfDay(basic.optLong("start_time")), end = timeOfDay(basic.optLong("end_time"));
        end = end < begin + duration ? begin + duration : end;
        java.util.Set<String> taken = new java.util.HashSet<>();
        for (int i = 0; i < fixtures.length(); i++) {
            JSONObject f = fixtures.getJSONObject(i);
            taken.add(f.optString("day") + " " + f.optString("time") + " " + f.optString("location"));
        }
        int slot = 0, next = 0;
        for (int d = 0; d < days.length(); d++) {
            JSONObject day = days.getJSONObject(d);
            if ("yes".equals(day.optString("holiday")) || "no".equals(day.optString("availability"))) {
                continue;
            }
            for (long from = begin; from + duration <= end; from += duration) {
                for (int g = 0; g < grounds.length(); g++, slot++) {
                    String ground = grounds.getJSONObject(g).optString("name");
                    if (taken.contains(day.getString("date") + " " + from + "-" + (from + duration) + " " + ground)) {
                        continue;
                    }
                    while (next < fixtures.length() && !fixtures.getJSONObject(next).optString("day").isEmpty()) {
                        next++;
                    }
                    if (slot >= first && next < fixtures.length()) {
                        fixtures.getJSONObject(next++).put("day", day.getString("date")).put("time", from + "-" + (from + duration))
                                .put("location", ground).put("table_name", ground);
                    }
                }
            }
        }
    }

    /** Milliseconds after local midnight of an instant. */
    private static long timeOfDay(long instant) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(instant);
        return (c.get(java.util.Calendar.HOUR_OF_DAY) * 60L + c.get(java.util.Calendar.MINUTE)) * 60000L;
    }

    // ---------------------------------------------------------------- bracket page

    /** The draw of one stage group (group "0" = the whole stage) as an HTML page of round columns. */
    private static String bracketPage(JSONObject body, boolean dbl) throws JSONException {
        int stage = Integer.parseInt(body.get("stage").toString());
        int group = Integer.parseInt(body.get("group").toString());
        JSONObject s = body.getJSONObject("plangame").getJSONObject("plan").getJSONObject(STAGES[stage - 1]);
        int n = groupEntries(s);
        int offset = (group > 0 ? group - 1 : 0) * n;
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(s.optString("stage_name", "Stage " + stage))).append("</title>")
                .append("<style>body{font-family:sans-serif}.round{display:inline-block;vertical-align:top;margin:8px}")
                .append(".match{border:1px solid #999;margin:6px 0;padding:4px;min-width:140px}.lower{background:#f3f3f3}</style>")
                .append("</head><body><h3>").append(escape(s.optString("stage_name", "Stage " + stage)))
                .append(group > 0 ? " - Group " + group : "").append(dbl ? " (double elimination)" : " (single elimination)")
                .append("</h3>");
        int num = 0, r = 0;
        for (List<Pairing> round : pairings(dbl ? "double elimination" : "single elimination", n, 0)) {
            r++;
            html.append("<div class=\"round\"><b>Round ").append(r).append("</b>");
            for (Pairing p : round) {
                num++;
                html.append("<div class=\"match").append("yes".equals(p.bracket) ? " lower" : "").append("\">Match ").append(num)
                        .append("optional".equals(p.bracket) ? " (optional)" : "").append("<br>")
                        .append(escape(p.team1 > 0 ? "Team " + (offset + p.team1) : p.name1)).append(" vs ")
                        .append(escape(p.team2 > 0 ? "Team " + (offset + p.team2) : p.name2)).append("</div>");
            }
            html.append("</div>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
