package com.briradex.pla4.cricket.ManageEvent.event;

import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.info.EventMoreFragment;
import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.YES;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.press;
import static com.briradex.pla4.cricket.ManageEvent.event.EventFixture.screen;
import static org.junit.Assert.assertEquals;

/** The organiser's event home: cancelling from "more", and the players tab's setup checklist. */
@RunWith(RobolectricTestRunner.class)
public class EventHomeTest {

    private static EventManagement openTab(EventFixture f, int tab) {
        EventManagement activity = f.open("org", "org");
        TestSupport.waitUntil(() -> screen(activity) instanceof ManageTabsFragment && screen(activity).getView() != null);
        ((BottomNavigationView) screen(activity).getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        return activity;
    }

    private static String checklistStatus(EventManagement activity) {
        TestSupport.waitUntil(() -> screen(activity) instanceof InviteOptionsFragment
                && screen(activity).getView().findViewById(R.id.status) != null
                && ((TextView) screen(activity).getView().findViewById(R.id.status)).length() > 0);
        return ((TextView) screen(activity).getView().findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void organiserCancelsTheEvent() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        EventManagement activity = openTab(f, R.id.more);
        TestSupport.waitUntil(() -> screen(activity) instanceof EventMoreFragment);
        screen(activity).getView().findViewById(R.id.cancel).performClick();
        press(YES);
        TestSupport.waitUntil(() -> "Event has been cancelled".equals(TestSupport.toast()));
        assertEquals("cancelled", f.event().getJSONObject("basicdata").getString("completed_status"));
    }

    @Test
    public void checklistAsksForInvitesWhilePlayersAreMissing() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        f.signIn(f.organiser);
        assertEquals("Invite people to join in this event", checklistStatus(openTab(f, R.id.players)));
    }

    @Test
    public void checklistMovesToSeedingOnceTheListIsFull() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        JSONArray players = new JSONArray();
        for (int i = 1; i <= 8; i++) {
            players.put(new JSONObject().put("_id", "p" + i).put("name", "Player " + i));
        }
        f.post("update_players", new JSONObject().put("event_id", f.eventId).put("players", players));
        f.signIn(f.organiser);
        assertEquals("Change the default seeding of players or change the default assignment of players to groups",
                checklistStatus(openTab(f, R.id.players)));
    }

    @Test
    public void checklistAsksToSeedStageTwoWhenStageOneIsOver() throws Exception {
        EventFixture f = new EventFixture().createEvent();
        JSONArray matches = f.event().getJSONArray("matches");
        synchronized (f.server.store()) { // the scorers finished every stage-one match
            for (int i = 0; i < matches.length(); i++) {
                f.server.store().matches.get(matches.getJSONObject(i).getString("_id")).put("status", "COMPLETED");
            }
        }
        f.signIn(f.organiser);
        assertEquals("Change the default seeding of players or change the default assignment of players to groups for STAGE TWO",
                checklistStatus(openTab(f, R.id.players)));
    }
}
