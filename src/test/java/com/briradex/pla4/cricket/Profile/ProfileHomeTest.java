package com.briradex.pla4.cricket.Profile;

import android.view.View;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: home / sport centre, as the splash opens it (ProfileActivity, fragment=sportcenter). */
@RunWith(RobolectricTestRunner.class)
public class ProfileHomeTest {

    @Test
    public void homeShowsWelcomeSlidesAndTheRedDotForUnseenNotifications() throws Exception {
        stubserver.Store store = TestSupport.server().store();
        synchronized (store) {
            store.events.clear(); // a server with no public events yet
        }
        ProfileSession.signIn(ProfileSession.register("Asha Rao", "Pune", "9800000001"));
        new CricketRepository().addMessage(new JSONObject().put("type", "event_invite").put("msg", "Invite").put("time", "1").toString(), "not_viewed");
        ProfileActivity activity = ProfileSession.open("sportcenter", null);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.slider) != null
                && activity.findViewById(R.id.slider).getVisibility() == View.VISIBLE);
        assertTrue(ProfileSession.shown(activity) instanceof AppLandingFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.red_dot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pub_layout).getVisibility());
    }
}
