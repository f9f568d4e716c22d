package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.SetupScoreFragment;
import com.briradex.pla4.cricket.R;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.DuckworthLewisTest.score;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.openHub;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** Set up scoring (openers and bowler) and score balls (score_update). */
@RunWith(RobolectricTestRunner.class)
public class BallScoringTest {

    @Test
    public void singleScoredChangesStrike() throws Exception {
        MatchFixture f = new MatchFixture();
        f.tossed();
        final MatchCardActivity activity = openHub(f);
        SetupScoreFragment setup = new SetupScoreFragment();
        Bundle args = new Bundle();
        args.putString("innings", "innings1");
        setup.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.match_container, setup).commitNow();
        activity.findViewById(R.id.score).performClick();
        waitUntil(() -> current(activity) instanceof InningsFragment && activity.findViewById(R.id.ballname) != null);

        activity.findViewById(R.id.onerun).performClick();
        final String matchId = f.match.getString("_id");
        waitUntil(() -> score(f, matchId).getJSONObject("innings1").getInt("score") == 1);
        JSONObject innings1 = score(f, matchId).getJSONObject("innings1");
        assertEquals(1, innings1.getInt("striker_index"));
        assertEquals(0, innings1.getInt("runner_index"));
    }
}
