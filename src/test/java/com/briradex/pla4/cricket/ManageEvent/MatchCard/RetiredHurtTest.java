/*
 * Tests drive the change screen opened from the scoring pad: tab() opens it and brings up the
 * wanted page, and pick() picks a player in the sheet, then closes it. After the choice, each test
 * scores balls or waits on the server's innings 1 and checks the summary records, the batting and
 * bowling indexes and the players' counts there. A record is read as summary[over][ball].
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.retiredhurt.ChangePlayerFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.retiredhurt.RetiredTabsFragment;
import com.briradex.pla4.cricket.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.ball;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.openPad;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.shown;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.BallScoringTest.startScoring;
import static com.briradex.pla4.cricket.ManageEvent.MatchCard.WicketsTest.afterBalls;
import static com.briradex.pla4.cricket.TestSupport.post;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.toast;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The change screen of the scoring pad: change of player (first tab) and retired hurt (second tab). */
@RunWith(RobolectricTestRunner.class)
public class RetiredHurtTest {

    /** Opens the change screen and shows the given tab; the view of that tab's page. */
    static View tab(final MatchCardActivity activity, final Class<? extends Fragment> page, int position) {
        // The change screen is a RetiredTabsFragment placed in wicketcontainer. Its ViewPager
        // pages are child fragments, so the test waits for the page fragment and for its view
        // before returning.
        tap(activity.findViewById(R.id.change_click));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.wicketcontainer) instanceof RetiredTabsFragment);
        final RetiredTabsFragment tabs = (RetiredTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.wicketcontainer);
        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(position);
        waitUntil(() -> pageOf(tabs, page) != null && pageOf(tabs, page).getView() != null);
        return pageOf(tabs, page).getView();
    }

    /**
     * Returns the first child fragment of the given class, or null while the pager has not made it
     * yet; tab() polls until it is not null.
     */
    private static Fragment pageOf(RetiredTabsFragment tabs, Class<? extends Fragment> page) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** Picks a player (index in the list) in the bottom sheet and closes it. */
    static void pick(int index) {
        // populateItems makes the ListView build its rows under Robolectric, so getChildAt(index)
        // gives a row.
        android.app.Dialog sheet = shown(R.id.select_players);
        ListView list = sheet.findViewById(R.id.select_players);
        shadowOf(list).populateItems();
        tap(list.getChildAt(index).findViewById(R.id.select));
        tap(sheet.findViewById(R.id.done));
    }

    /**
     * Default match; the bowler is changed before any ball.
     */
    @Test
    public void bowlerChangedBeforeTheFirstBallBowlsIt() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        View change = tab(activity, ChangePlayerFragment.class, 0);
        tap(change.findViewById(R.id.select_bowler));
        // Index 2 is the third bowling player, Tigers 3.
        pick(2);
        tap(change.findViewById(R.id.done));
        JSONObject innings1 = ball(activity, f, R.id.dotball, 1);
        // The first ball's record names bowler index 2, and that player has bowled one ball.
        assertEquals(2, innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0).getInt("b_index"));
        assertEquals(1, innings1.getJSONObject("team2").getJSONArray("player_list").getJSONObject(2)
                .getJSONObject("p_bowling").getInt("no_of_balls"));
    }

    /** In a 20-over match a bowler may bowl a fifth of the overs: one with 4 overs is refused. */
    @Test
    public void bowlerWithFourOfTwentyOversCannotBeChosen() throws Exception {
        MatchFixture f = new MatchFixture("20");
        JSONObject score = f.tossed();
        // Tigers 2 (index 1) is given 4 overs, that is 24 balls, before the pad opens.
        score.getJSONObject("innings1").getJSONObject("team2").getJSONArray("player_list").getJSONObject(1)
                .getJSONObject("p_bowling").put("no_of_overs", 4).put("no_of_balls", 24);
        // Posted before openPad so the pad loads the changed bowling figures.
        post("score_update", score);
        final MatchCardActivity activity = openPad(f);
        View change = tab(activity, ChangePlayerFragment.class, 0);
        tap(change.findViewById(R.id.select_bowler));
        ListView list = shown(R.id.select_players).findViewById(R.id.select_players);
        shadowOf(list).populateItems();
        // Choosing the player at his limit is refused with a toast.
        tap(list.getChildAt(1).findViewById(R.id.select));
        assertEquals("Bowler has already bowled his maximum overs", toast());
    }

    @Test
    public void retiredHurtStrikerIsReplacedAndTheBallIsNotCounted() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        View retired = tab(activity, RetiredHurtFragment.class, 1);
        tap(retired.findViewById(R.id.select_batman));
        pick(2);
        // Confirming the retirement asks whether the chosen batsman will be the striker; the exact
        // message is checked.
        tap(retired.findViewById(R.id.done));
        AlertDialog striker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("will Selected batsman be a Striker ", shadowOf(striker).getMessage().toString());
        tap(striker.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject innings1 = afterBalls(f, 1);
        JSONObject record = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(0);
        // The retirement is recorded as p1_out "retired" but adds no wicket.
        assertEquals("retired", record.getString("p1_out"));
        assertEquals(0, innings1.getInt("wickets"));
        // The chosen player, index 2, becomes striker; the runner stays index 1; Lions 1 (index 0)
        // is marked retired hurt.
        assertEquals(2, innings1.getInt("striker_index"));
        assertEquals(1, innings1.getInt("runner_index"));
        assertEquals("(RH)Retired Hurt", innings1.getJSONObject("team1").getJSONArray("player_list").getJSONObject(0)
                .getJSONObject("p_batting").getString("scoreboard"));
        // the next ball is still the over's first
        innings1 = ball(activity, f, R.id.dotball, 2);
        // Ball number 1 shows the retirement took no ball: the first real ball is still the over's
        // first, faced by index 2 and bowled by index 0.
        assertEquals(1, innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(1).getInt("ballno"));
        assertEquals(2, innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(1).getInt("p1_index"));
        assertEquals(1, innings1.getJSONObject("team2").getJSONArray("player_list").getJSONObject(0)
                .getJSONObject("p_bowling").getInt("no_of_balls"));
    }

    @Test
    public void bowlerRetiredHurtMidOverIsReplacedForTheNextBall() throws Exception {
        MatchFixture f = new MatchFixture();
        final MatchCardActivity activity = startScoring(f);
        // One dot ball first, so the retirement comes mid-over.
        ball(activity, f, R.id.dotball, 1);
        View retired = tab(activity, RetiredHurtFragment.class, 1);
        tap(retired.findViewById(R.id.select_bowler));
        pick(2);
        tap(retired.findViewById(R.id.done));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject innings1 = afterBalls(f, 2);
        // The retirement is the over's second record, with ball name "retired", and Tigers 1
        // (index 0) is marked retired hurt.
        assertEquals("retired", innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(1).getString("ballname"));
        assertEquals("(RH)Retired Hurt", innings1.getJSONObject("team2").getJSONArray("player_list").getJSONObject(0)
                .getJSONObject("p_bowling").getString("scoreboard"));
        // the over goes on with its second ball, bowled by the replacement
        innings1 = ball(activity, f, R.id.dotball, 3);
        JSONObject next = innings1.getJSONArray("summary").getJSONArray(0).getJSONObject(2);
        // The next ball is the over's second, bowled by index 2, who now has one ball.
        assertEquals(2, next.getInt("ballno"));
        assertEquals(2, next.getInt("b_index"));
        assertEquals(1, innings1.getJSONObject("team2").getJSONArray("player_list").getJSONObject(2)
                .getJSONObject("p_bowling").getInt("no_of_balls"));
    }
}
