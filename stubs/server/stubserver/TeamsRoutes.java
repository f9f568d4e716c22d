// Stand-in backend routes for the part "event management (teams, seeding, fixtures, brackets, awards, leaderboards)":
// players into teams (seedteamsplayers, seedteamplayer, matches_teams), teams into groups and seeds (seedteams),
// the team standings (stats/), the round-robin table and the bracket page of a stage group (manage_brackets_robin,
// /cricket/brackets/...) and completing the event (event_complete).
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
import java.util.TreeMap;

/**
 * Works on the events of {@link Store#events} ({_id, basicdata, plangame, teams, players, matches}) and their
 * matches ({@link ManageRoutes#matches}). A match names its teams by number (team1num / team1_num) or name
 * (team1name / team1_name); winnerofmatch_id / looserofmatch_id hold the winner's and loser's team_num.
 */
public class TeamsRoutes {

    /** Stage number - 1 -> the prefix of the stage's team fields (stage one's are unprefixed). */
    static final String[] PREFIX = {"", "stage_two_", "stage_three_", "stage_four_"};
    static final String[] BYE = {"bye_points", "bye_points_two", "bye_points_three", "bye_points_four"};
    static final String[] SEED = {"team_seed_one", "team_seed_two", "team_seed_three", "team_seed_four"};
    static final String[] GROUP = {"group_num", "group_num_two", "group_num_three", "group_num_four"};
    static final int WIN_POINTS = 2;
    static final int TIE_POINTS = 1;

    public static void register(StubServer server) {
        final Store store = server.store();

        // Auto-assignment: the sent teams (with their player lists) and players replace the stored ones.
        server.on("seedteamsplayers", request -> {
            JSONObject body = request.json();
            JSONObject event = eventOfTeams(store, body.getJSONArray("teams"));
            mergeTeams(event, body.getJSONArray("teams"), null);
            ManageRoutes.setPlayers(event, body.getJSONArray("players"));
            return teamsAndPlayers(event);
        });

        // One team's players: the team replaces the stored one and its players leave any other team.
        server.on("seedteamplayer", request -> {
            JSONObject body = request.json();
            JSONObject team = body.getJSONObject("team");
            JSONObject event = eventOfTeams(store, new JSONArray().put(team));
            Set<String> mine = ids(team.optJSONArray("player_list"));
            JSONArray teams = event.getJSONArray("teams");
            for (int i = 0; i < teams.length(); i++) {
                JSONObject t = teams.getJSONObject(i);
                if (t.optString("_id").equals(team.optString("_id"))) {
                    teams.put(i, team);
                } else if (t.optJSONArray("player_list") != null) {
                    JSONArray kept = new JSONArray();
                    JSONArray list = t.getJSONArray("player_list");
                    for (int j = 0; j < list.length(); j++) {
                        if (!mine.contains(list.getJSONObject(j).optString("_id"))) {
                            kept.put(list.getJSONObject(j));
                        }
                    }
                    t.put("player_list", kept);
                }
            }
            ManageRoutes.setPlayers(event, body.getJSONArray("players"));
            return teamsAndPlayers(event);
        });

        // A renamed team (or its players' roles): stored, and the event's matches take the new name.
        server.on("matches_teams", request -> {
            JSONObject team = request.json().getJSONObject("team");
            JSONObject event = eventOfTeams(store, new JSONArray().put(team));
            JSONArray teams = event.getJSONArray("teams");
            for (int i = 0; i < teams.length(); i++) {
                if (teams.getJSONObject(i).optString("_id").equals(team.optString("_id"))) {
                    String old = teams.getJSONObject(i).optString("team_name");
                    teams.put(i, team);
                    JSONArray matches = ManageRoutes.matches(store, event);
                    for (int m = 0; m < matches.length(); m++) {
                        for (String key : new String[]{"team1name", "team2name", "team1_name", "team2_name"}) {
                            if (old.equals(matches.getJSONObject(m).optString(key, null))) {
                                matches.getJSONObject(m).put(key, team.optString("team_name"));
                            }
                        }
                    }
                }
            }
            return StubServer.answer("success", "matches_teams", new JSONObject().put("teams", teams));
        });

        // Teams into the groups of a stage (type "group": the sent group numbers are kept) or the seed order of a
        // stage (type "seeding": the first sent team gets the highest seed, n, the last one seed 1); the stage's
        // fixtures are paired anew from its teams.
        server.on("seedteams", request -> {
            JSONObject body = request.json();
            JSONArray sent = body.getJSONArray("teams");
            JSONObject event = eventOfTeams(store, sent);
            int stage = Integer.parseInt(body.optString("stage", "1"));
            if ("seeding".equals(body.optString("type"))) {
                String key = SEED[stage - 1];
                for (int i = 0; i < sent.length(); i++) {
                    sent.getJSONObject(i).put(key, sent.length() - i);
                }
                mergeTeams(event, sent, key);
            } else {
                mergeTeams(event, sent, GROUP[stage - 1]);
            }
            nameStage(store, event, stage);
            return StubServer.answer("success", "seedteams", new JSONObject().put("teams", event.getJSONArray("teams")));
        });

        // The teams with their standings per stage, counted from the event's finished matches.
        server.on("stats/", request -> {
            JSONObject event = ManageRoutes.event(store, request.id);
            return StubServer.answer("success", "stats", new JSONObject()
                    .put("teams", standings(event, ManageRoutes.matches(store, event)))
                    .put("basicdata", event.getJSONObject("basicdata")));
        });

        // The round-robin table of one stage group (group 0: the whole stage): per round, two cells per match.
        server.on("manage_brackets_robin", request -> {
            JSONObject body = request.json();
            JSONObject event = ManageRoutes.event(store, body.getString("event_id"));
            JSONArray rounds = new JSONArray();
            for (List<JSONObject> round : rounds(ManageRoutes.matches(store, event), body.get("stage").toString(),
                    body.get("group").toString()).values()) {
                JSONArray cells = new JSONArray();
                for (JSONObject m : round) {
                    cells.put(new JSONObject().put("matchnum", num(m)).put("teamname", name(m, 1)));
                    cells.put(new JSONObject().put("matchnum", num(m)).put("teamname", name(m, 2)));
                }
                rounds.put(cells);
            }
            return new JSONObject().put("status", "success").put("teams", rounds);
        });

        // The bracket page: /cricket/brackets/<stage>/<group>/<event_id>/<elimination>.
        server.on("/cricket/brackets/", request -> {
            String[] parts = request.id.split("/");
            JSONObject event = ManageRoutes.event(store, parts[2]);
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stage ")
                    .append(parts[0]).append("</title><style>.round{display:inline-block;vertical-align:top;margin:8px}")
                    .append(".match{border:1px solid #999;margin:6px 0;padding:4px}.won{font-weight:bold}</style></head><body><h3>")
                    .append(escape(event.getJSONObject("basicdata").optString("name"))).append(" - Stage ").append(parts[0])
                    .append("0".equals(parts[1]) ? "" : " - Group " + parts[1])
                    .append(parts.length > 3 ? " (" + escape(parts[3]) + ")" : "").append("</h3>");
            for (Map.Entry<Integer, List<JSONObject>> round : rounds(ManageRoutes.matches(store, event), parts[0], parts[1]).entrySet()) {
                html.append("<div class=\"round\"><b>Round ").append(round.getKey()).append("</b>");
                for (JSONObject m : round.getValue()) {
                    String winner = m.optString("winnerofmatch_id");
                    html.append("<div class=\"match\">Match ").append(num(m)).append("<br>");
                    for (int side = 1; side <= 2; side++) {
                        boolean won = !winner.isEmpty() && winner.equals(teamNum(m, side));
                        html.append(side == 2 ? " vs " : "").append(won ? "<span class=\"won\">" : "")
                                .append(escape(name(m, side))).append(won ? "</span>" : "");
                    }
                    html.append("</div>");
                }
                html.append("</div>");
            }
            return html.append("</body></html>").toString();
        });

        // The organiser completes the event: the sent basic data is kept, with the winner and runner-up of the
        // last match of the last stage.
        server.on("event_complete", request -> {
            JSONObject sent = request.json();
            JSONObject event = ManageRoutes.event(store, sent.getString("_id"));
            JSONObject basic = event.getJSONObject("basicdata");
            for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                basic.put(key, sent.get(key));
            }
            settle(event, ManageRoutes.matches(store, event));
            return StubServer.answer("success", "event_complete", basic);
        });
    }

    /**
     * The server's seeding of the next stage: once every match of a stage is finished and no team holds a seed of
     * the next stage, the best of each group (points + bye points; the later team first on a tie) go on, as many a
     * group as the plan's winners_per_group (stage_winners without groups), the group winners first; the next
     * stage's entries get its seeds n..1 in that order and its fixtures are named with them.
     */
    static void advance(Store store, JSONObject event) throws JSONException {
        JSONObject plan = event.getJSONObject("plangame").optJSONObject("plan");
        int stages = CreateEventRoutes.stageCount(event.getJSONObject("basicdata").optString("plan_type"));
        JSONArray matches = ManageRoutes.matches(store, event);
        for (int s = 1; s < stages && plan != null; s++) {
            if (!ManageRoutes.stageOver(matches, s) || !entrants(event, s + 1).isEmpty()) {
                continue;
            }
            JSONObject stage = plan.getJSONObject(CreateEventRoutes.STAGES[s - 1]);
            boolean grouped = "yes".equals(stage.optString("group_status"));
            int per = grouped ? stage.getJSONObject("group").optInt("winners_per_group") : stage.optInt("stage_winners");
            if (per <= 0) {
                per = stage.optInt("stage_winners") / (grouped ? stage.getJSONObject("group").optInt("groups", 1) : 1);
            }
            // Each group's teams (the group of the stage's matches they play), best first.
            TreeMap<Integer, List<JSONObject>> groups = new TreeMap<>();
            JSONArray table = standings(event, matches);
            for (int t = table.length() - 1; t >= 0; t--) {
                JSONObject team = table.getJSONObject(t);
                for (int i = 0; i < matches.length(); i++) {
                    if (stage(matches.getJSONObject(i)) == s && side(team, matches.getJSONObject(i)) > 0) {
                        int g = Integer.parseInt(matches.getJSONObject(i).optString("group", "0"));
                        if (!groups.containsKey(g)) {
                            groups.put(g, new ArrayList<JSONObject>());
                        }
                        groups.get(g).add(team);
                        break;
                    }
                }
            }
            final String points = PREFIX[s - 1] + "points", byes = BYE[s - 1];
            for (List<JSONObject> group : groups.values()) {
                group.sort((a, b) -> b.optInt(points) + b.optInt(byes) - a.optInt(points) - a.optInt(byes));
            }
            List<JSONObject> next = new ArrayList<>();
            for (int rank = 0; rank < per; rank++) {
                for (List<JSONObject> group : groups.values()) {
                    if (rank < group.size()) {
                        next.add(group.get(rank));
                    }
                }
            }
            int entries = plan.getJSONObject(CreateEventRoutes.STAGES[s]).optInt("stage_entries", next.size());
            next = next.subList(0, Math.min(entries, next.size()));
            JSONArray teams = event.getJSONArray("teams");
            for (int i = 0; i < teams.length(); i++) {
                for (int q = 0; q < next.size(); q++) {
                    if (next.get(q).optString("_id").equals(teams.getJSONObject(i).optString("_id"))) {
                        teams.getJSONObject(i).put(SEED[s], next.size() - q);
                    }
                }
            }
            nameStage(store, event, s + 1);
        }
    }

    /** The teams holding a seed of the stage, highest seed first. */
    static List<JSONObject> entrants(JSONObject event, int stage) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray teams = event.getJSONArray("teams");
        for (int i = 0; i < teams.length(); i++) {
            if (teams.getJSONObject(i).optInt(SEED[stage - 1]) > 0) {
                list.add(teams.getJSONObject(i));
            }
        }
        list.sort((a, b) -> b.optInt(SEED[stage - 1]) - a.optInt(SEED[stage - 1]));
        return list;
    }

    /**
     * Names the stage's fixtures not yet played with its seeded teams: a side's place in its group (team1index /
     * team2index) is the place in the seed order of the teams put into that group, or, before teams are put into
     * groups, of the group's slice of the stage's seed order.
     */
    static void nameStage(Store store, JSONObject event, int stage) throws JSONException {
        List<JSONObject> seeded = entrants(event, stage);
        int entries = CreateEventRoutes.groupEntries(event.getJSONObject("plangame").getJSONObject("plan")
                .getJSONObject(CreateEventRoutes.STAGES[stage - 1]));
        JSONArray matches = ManageRoutes.matches(store, event);
        for (int i = 0; i < matches.length(); i++) {
            JSONObject m = matches.getJSONObject(i);
            if (stage(m) != stage || !"YET TO SCORE".equals(m.optString("status"))) {
                continue;
            }
            int g = Integer.parseInt(m.optString("group", "0"));
            List<JSONObject> group = new ArrayList<>();
            for (JSONObject team : seeded) {
                if (g > 0 && String.valueOf(g).equals(team.optString(GROUP[stage - 1]))) {
                    group.add(team);
                }
            }
            if (group.isEmpty()) {
                int from = Math.min(seeded.size(), Math.max(g - 1, 0) * entries);
                group = seeded.subList(from, g > 0 ? Math.min(seeded.size(), from + entries) : seeded.size());
            }
            for (int side = 1; side <= 2; side++) {
                String place = m.optString("team" + side + "index");
                if (!place.isEmpty() && Integer.parseInt(place) <= group.size()) {
                    JSONObject team = group.get(Integer.parseInt(place) - 1);
                    m.put("team" + side + "num", team.optString("team_num")).put("team" + side + "name", team.optString("team_name"))
                            .put("lineup" + side, CreateEventRoutes.lineup(team.optString("team_num"), team.optString("team_name"),
                                    team.optJSONArray("player_list") == null ? new JSONArray() : team.getJSONArray("player_list")));
                }
            }
        }
    }

    /**
     * Sets winnerofevent / looserofevent (team_num) and their _name fields of the event's basic data from the
     * last finished match of the highest stage, when every match of the event is finished.
     */
    static void settle(JSONObject event, JSONArray matches) throws JSONException {
        JSONObject last = null;
        for (int i = 0; i < matches.length(); i++) {
            JSONObject m = matches.getJSONObject(i);
            if (!finished(m)) {
                return;
            }
            if (last == null || stage(m) > stage(last) || (stage(m) == stage(last) && number(m) > number(last))) {
                last = m;
            }
        }
        if (last == null || last.optString("winnerofmatch_id").isEmpty()) {
            return;
        }
        JSONObject basic = event.getJSONObject("basicdata");
        String winner = last.optString("winnerofmatch_id");
        String loser = last.optString("looserofmatch_id");
        basic.put("winnerofevent", winner).put("winnerofevent_name", teamName(event, winner))
                .put("looserofevent", loser).put("looserofevent_name", teamName(event, loser));
    }

    /** Copies of the event's teams with matches, won, lost, points, runrate and bye points of every stage. */
    static JSONArray standings(JSONObject event, JSONArray matches) throws JSONException {
        JSONArray teams = new JSONArray(event.optJSONArray("teams") == null ? "[]" : event.getJSONArray("teams").toString());
        for (int t = 0; t < teams.length(); t++) {
            JSONObject team = teams.getJSONObject(t);
            for (int s = 0; s < 4; s++) {
                int played = 0, won = 0, lost = 0, points = 0, byes = 0;
                for (int i = 0; i < matches.length(); i++) {
                    JSONObject m = matches.getJSONObject(i);
                    if (stage(m) != s + 1 || !finished(m)) {
                        continue;
                    }
                    int side = side(team, m);
                    if (side == 0) {
                        continue;
                    }
                    if ("yes".equals(m.optString(side == 1 ? "bye2" : "bye1"))) {
                        byes += WIN_POINTS;
                        continue;
                    }
                    played++;
                    String winner = m.optString("winnerofmatch_id");
                    if (winner.isEmpty()) {
                        points += TIE_POINTS;
                    } else if (winner.equals(team.optString("team_num"))) {
                        won++;
                        points += WIN_POINTS;
                    } else {
                        lost++;
                    }
                }
                team.put(PREFIX[s] + "matches", played).put(PREFIX[s] + "won", won).put(PREFIX[s] + "lost", lost)
                        .put(PREFIX[s] + "points", points).put(PREFIX[s] + "runrate", team.optInt(PREFIX[s] + "runrate"))
                        .put(BYE[s], byes);
            }
        }
        return teams;
    }

    /** Which side of the match the team plays (1 or 2), 0 when it does not play it. */
    static int side(JSONObject team, JSONObject m) {
        for (int side = 1; side <= 2; side++) {
            String num = teamNum(m, side);
            if ((!num.isEmpty() && num.equals(team.optString("team_num"))) || name(m, side).equals(team.optString("team_name"))) {
                return side;
            }
        }
        return 0;
    }

    /** The matches of a stage group by round (group "0": every group of the stage), in match order. */
    static TreeMap<Integer, List<JSONObject>> rounds(JSONArray matches, String stage, String group) throws JSONException {
        TreeMap<Integer, List<JSONObject>> rounds = new TreeMap<>();
        for (int i = 0; i < matches.length(); i++) {
            JSONObject m = matches.getJSONObject(i);
            if (stage.equals(m.optString("stage", "1")) && ("0".equals(group) || group.equals(m.optString("group", "0")))) {
                int round = Integer.parseInt(m.optString("round", "1"));
                if (!rounds.containsKey(round)) {
                    rounds.put(round, new ArrayList<JSONObject>());
                }
                List<JSONObject> list = rounds.get(round);
                int at = 0;
                while (at < list.size() && number(list.get(at)) <= number(m)) {
                    at++;
                }
                list.add(at, m);
            }
        }
        return rounds;
    }

    static boolean finished(JSONObject m) {
        return "COMPLETED".equals(m.optString("status")) || "WALKOVER".equals(m.optString("status"));
    }

    static int stage(JSONObject m) {
        return Integer.parseInt(m.optString("stage", "1"));
    }

    static String num(JSONObject m) {
        return m.optString("matchwisenum", m.optString("matchnum"));
    }

    static int number(JSONObject m) {
        String n = m.optString("matchnum", num(m));
        return n.isEmpty() ? 0 : Integer.parseInt(n);
    }

    static String teamNum(JSONObject m, int side) {
        return m.optString("team" + side + "num", m.optString("team" + side + "_num"));
    }

    static String name(JSONObject m, int side) {
        return m.optString("team" + side + "name", m.optString("team" + side + "_name"));
    }

    static String teamName(JSONObject event, String teamNum) throws JSONException {
        JSONArray teams = event.optJSONArray("teams");
        for (int i = 0; teams != null && i < teams.length(); i++) {
            if (teamNum.equals(teams.getJSONObject(i).optString("team_num"))) {
                return teams.getJSONObject(i).optString("team_name");
            }
        }
        return "";
    }

    /** The event whose teams include the first sent team (by _id), else the sent team's event_id. */
    static JSONObject eventOfTeams(Store store, JSONArray sent) throws JSONException {
        JSONObject first = sent.getJSONObject(0);
        for (JSONObject event : store.events.values()) {
            JSONArray teams = event.optJSONArray("teams");
            for (int i = 0; teams != null && i < teams.length(); i++) {
                if (teams.getJSONObject(i).optString("_id").equals(first.optString("_id"))) {
                    return event;
                }
            }
        }
        return ManageRoutes.event(store, first.optString("event_id"));
    }

    /** The sent teams replace the stored ones with the same _id (only the field `key` of them when key != null). */
    static void mergeTeams(JSONObject event, JSONArray sent, String key) throws JSONException {
        JSONArray teams = event.getJSONArray("teams");
        for (int s = 0; s < sent.length(); s++) {
            JSONObject team = sent.getJSONObject(s);
            for (int i = 0; i < teams.length(); i++) {
                if (teams.getJSONObject(i).optString("_id").equals(team.optString("_id"))) {
                    if (key == null) {
                        teams.put(i, team);
                    } else if (team.has(key)) {
                        teams.getJSONObject(i).put(key, team.get(key));
                    }
                }
            }
        }
    }

    static JSONObject teamsAndPlayers(JSONObject event) throws JSONException {
        return StubServer.answer("success", "teams_players", new JSONObject().put("teams", event.getJSONArray("teams"))
                .put("players", new JSONObject().put("players", event.getJSONArray("players"))));
    }

    static Set<String> ids(JSONArray list) throws JSONException {
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.add(list.getJSONObject(i).optString("_id"));
        }
        return ids;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
