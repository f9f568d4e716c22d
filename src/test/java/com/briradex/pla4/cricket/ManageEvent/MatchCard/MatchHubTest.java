package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.TestSupport.texts;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

/** The scorer opens a match: the match hub with the chase (target, runs and balls needed). */
@RunWith(RobolectricTestRunner.class)
public class MatchHubTest {

    @Test
    public void scorerOpensTheMatchHubWithTheChase() throws Exception {
        MatchFixture f = new MatchFixture();
        f.score(20, 1, "2", 9, 0, "1", 0);
        final MatchCardActivity activity = f.open();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.match_container) instanceof MatchTabsFragment
                && texts(activity.findViewById(R.id.match_container)).contains("12 runs needed in 6.0 balls"));
        assertTrue(texts(activity.findViewById(R.id.match_container)).contains("Lions"));
    }
}
