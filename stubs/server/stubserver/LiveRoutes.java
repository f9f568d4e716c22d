// Stand-in backend routes for the part "live score for joined users".
package stubserver;

import org.json.JSONObject;

/**
 * The viewers read the match through ScoringRoutes (event_match, scores_match) and get the scorer's uploads by
 * socket.io: ScoringRoutes pushes "score_update_sync" for every stored score; a score_update / score_update_single
 * post is also answered over socket.io as "score_update_response" / "score_update_single_response" (the REST
 * answer), followed by "comment_sync" with the stored score (its innings summaries hold the commentary).
 */
public class LiveRoutes {

    public static void register(StubServer server) {
    }

    /** Pushes the answer of a scorer's score post (path = score_update or score_update_single) and returns it. */
    static JSONObject relay(StubServer server, String path, JSONObject answer) throws Exception {
        server.push(path + "_response", answer);
        server.push("comment_sync", StubServer.answer("success", "comment_sync", answer.getJSONObject("data").getJSONObject("score")));
        return answer;
    }
}
