package com.briradex.pla4.cricket.ManageEvent.scoreboard;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.SocketService;
import com.briradex.pla4.cricket.TestSupport;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import androidx.test.platform.app.InstrumentationRegistry;

import static com.briradex.pla4.cricket.TestSupport.dialogTexts;
import static com.briradex.pla4.cricket.TestSupport.texts;
import static com.briradex.pla4.cricket.TestSupport.toast;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live score for joined users: the match card in viewer mode, fed by the stand-in server's socket.io push. */
@RunWith(RobolectricTestRunner.class)
public class LiveScoreTest {

    static Fragment current(MatchCardActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.match_container);
    }

    static void tap(MatchCardActivity a, int id, Class<?> next) {
        TestSupport.tap(a.findViewById(id));
        waitUntil(() -> next.isInstance(current(a)) && current(a).getView() != null);
    }

    /** What the match container shows once the lists have been laid out (a frame passes). */
    static List<String> shown(MatchCardActivity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return texts(a.findViewById(R.id.match_container));
    }

    /** Job: a joined player opens a live match: the score as it stands, the line-ups (check-in) and the toss card. */
    @Test
    public void joinedPlayerOpensTheLiveMatch() throws Exception {
        LiveFixture f = new LiveFixture();
        f.ball(4);
        final MatchCardActivity a = f.open();
        waitUntil(() -> current(a) instanceof JMatchTabsFragment && texts(a.findViewById(R.id.match_container)).contains("4/0"));
        assertTrue(texts(a.findViewById(R.id.match_container)).containsAll(Arrays.asList("Match 1", "Lions", "Tigers", "(0.1 Overs)")));
        tap(a, R.id.match, JMatchManageFragment.class);
        tap(a, R.id.players, JCheckInFragment.class);
        // each side's three players (no substitutes) are all checked in
        assertTrue(texts(a.findViewById(R.id.match_container)).containsAll(Arrays.asList("Lions", "Tigers", "Check in Done")));
        TestSupport.tap(a.findViewById(R.id.team2_lineup));
        waitUntil(() -> dialogTexts().contains("Tigers 3"));
        tap(a, R.id.back, JMatchManageFragment.class);
        tap(a, R.id.score, JTossCardFragment.class);
        assertTrue(texts(a.findViewById(R.id.match_container)).containsAll(Arrays.asList("Lions", "Tigers", "4/0", "Overs : 0.1")));
    }

    /** Job: the scorer's balls reach the viewer's tabs and scoreboard by socket.io; connection lost and timeout shown. */
    @Test
    public void scorersBallReachesTheViewerLive() throws Exception {
        LiveFixture f = new LiveFixture();
        final MatchCardActivity a = f.open();
        waitUntil(() -> current(a) instanceof JMatchTabsFragment && f.server.clientCount() > 0);
        f.ball(4);
        waitUntil(() -> texts(a.findViewById(R.id.match_container)).contains("4/0"));
        tap(a, R.id.match, JMatchManageFragment.class);
        tap(a, R.id.score, JTossCardFragment.class);
        tap(a, R.id.innings1, JSetupScoreFragment.class);
        tap(a, R.id.score, JScoreBoardFragment.class);
        waitUntil(() -> shown(a).containsAll(Arrays.asList("4/0", "Lions 1", "400.00", "Tigers 1")));
        f.ball(1);
        waitUntil(() -> shown(a).containsAll(Arrays.asList("5/0", "0.2 Overs")));

        f.socket.destroy();
        waitUntil(() -> "Your Network Connection might be faulty.Please Recheck".equals(toast()));
        a.sendBroadcast(new Intent("com.briradex.pla4.cricket.socketio").putExtra("type", "onTimeout").putExtra("key", "").putExtra("data", ""));
        waitUntil(() -> "Connection Timeout".equals(toast()));
    }

    /** A viewer who leaves the app and comes back (guards the MatchCardActivity mend) still gets the scorer's balls. */
    @Test
    public void viewerBackInTheAppStillGetsTheScorersBalls() throws Exception {
        LiveFixture f = new LiveFixture();
        final MatchCardActivity a = f.open();
        waitUntil(() -> current(a) instanceof JMatchTabsFragment && f.server.clientCount() > 0);
        final Fragment before = current(a);
        // the viewer switches to another app: the match card pauses and stops its socket service
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(a);
        f.socket.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // and comes back: the system runs whatever socket service the card starts again
        instrumentation.callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null) {
            f.socket = Robolectric.buildService(SocketService.class, started).create().startCommand(0, 1);
        }
        // the tabs open again once the socket connects
        waitUntil(() -> current(a) != before && current(a) instanceof JMatchTabsFragment && f.server.clientCount() > 0);
        f.ball(4);
        waitUntil(() -> texts(a.findViewById(R.id.match_container)).contains("4/0"));
    }

    /** A walkover (posted as MatchDecideFragment sends it: both innings completed) is finished: the viewer sees no chase. */
    @Test
    public void walkoverShowsNoChaseToTheViewer() throws Exception {
        LiveFixture f = new LiveFixture();
        f.closeInnings1();
        f.score.getJSONObject("innings2").put("status", "completed");
        f.score.put("scoring_status", "WALKOVER").put("winnerofmatch_id", "2").put("looserofmatch_id", "1");
        f.match = TestSupport.post("walkover", new JSONObject().put("score", f.score).put("match_object", f.match.put("status", "WALKOVER")))
                .getJSONObject("data").getJSONObject("match_object");
        final MatchCardActivity a = f.open();
        waitUntil(() -> current(a) instanceof JMatchTabsFragment && texts(a.findViewById(R.id.match_container)).contains("WALKOVER"));
        assertEquals(View.GONE, a.findViewById(R.id.showoff).getVisibility());
    }

    /** Tigers, listed second, bat first and make 4; Lions have 1 off the chase's first ball: the viewer sees Lions' chase. */
    @Test
    public void viewerSeesTheChaseOfTheTeamListedFirst() throws Exception {
        LiveFixture f = new LiveFixture();
        JSONObject inn1 = f.score.getJSONObject("innings1"), inn2 = f.score.getJSONObject("innings2");
        JSONObject lions = inn1.getJSONObject("team1"), tigers = inn1.getJSONObject("team2");
        inn1.put("team1", tigers).put("team2", lions);
        inn2.put("team1", lions).put("team2", tigers);
        f.ball(4);
        f.closeInnings1();
        f.ball("innings2", 1);
        final MatchCardActivity a = f.open();
        waitUntil(() -> current(a) instanceof JMatchTabsFragment && texts(a.findViewById(R.id.match_container)).contains("4 runs needed in 11.0 balls"));
        assertTrue(texts(a.findViewById(R.id.match_container)).contains("CRR:6.00 REQ:2.18"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.team1_dot).getVisibility());
    }
}
