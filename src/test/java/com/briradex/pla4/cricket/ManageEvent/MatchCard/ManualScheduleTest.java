package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchManageFragment;
import com.briradex.pla4.cricket.ManageEvent.fixtures.schedule.MatchManualScheduleFragment;
import com.briradex.pla4.cricket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchDecideTest.current;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;

/** The match manage screen's "schedule" opens the manual schedule screen; Back returns to the manage screen. */
@RunWith(RobolectricTestRunner.class)
public class ManualScheduleTest {

    @Test
    public void scheduleOpensAndBackReturns() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = MatchDecideTest.openHub(f);
        tap(activity.findViewById(R.id.match));
        waitUntil(() -> current(activity) instanceof MatchManageFragment);
        tap(activity.findViewById(R.id.schedule_match));
        waitUntil(() -> current(activity) instanceof MatchManualScheduleFragment && current(activity).getView() != null);
        activity.onBackPressed();
        waitUntil(() -> current(activity) instanceof MatchManageFragment);
    }
}
