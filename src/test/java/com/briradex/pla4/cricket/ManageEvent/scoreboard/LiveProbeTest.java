package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.R;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static com.briradex.pla4.cricket.TestSupport.*;
import static com.briradex.pla4.cricket.ManageEvent.scoreboard.LiveScoreTest.*;

@RunWith(RobolectricTestRunner.class)
public class LiveProbeTest {
    @Test
    public void probe() throws Exception {
        LiveFixture f = new LiveFixture();
        f.ball(4);
        f.ball(6);
        f.closeInnings1();
        f.ball("innings2", 1);
        f.ball("innings2", 2);
        f.finish(new JSONArray().put(new JSONObject().put("winner_spot", "Winner").put("alias_title", "Match winner").put("winner_name", "").put("winner_reward", "Cup"))
            .put(new JSONObject().put("winner_spot", "Best Batsman").put("alias_title", "Top scorer").put("winner_name", "").put("winner_reward", "")
                 .put("player_data", new JSONObject().put("player_name", "Lions 1"))));
        final MatchCardActivity a = f.open();
        waitUntil(() -> current(a) instanceof JMatchTabsFragment && texts(a.findViewById(R.id.match_container)).contains("10/0"));
        System.out.println("PROBE0 " + shown(a));
        tap(a, R.id.match, JMatchManageFragment.class);
        tap(a, R.id.awards, JAwardsFragment.class);
        System.out.println("PROBE1 " + shown(a));
        tap(a, R.id.back, JMatchManageFragment.class);
        tap(a, R.id.score, JTossCardFragment.class);
        tap(a, R.id.innings2, JSetupScoreFragment.class);
        tap(a, R.id.score, JScoreBoardFragment.class);
        System.out.println("PROBE2 " + shown(a));
        tap(a, R.id.back, JMatchTabsFragment.class);
        tap(a, R.id.comments, JCommentsFragment.class);
        System.out.println("PROBE3 " + shown(a));
        tap(a, R.id.back, JMatchTabsFragment.class);
    }
}
