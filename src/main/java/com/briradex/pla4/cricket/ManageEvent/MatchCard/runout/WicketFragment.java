/*
 * Lets the scorer choose how the striker was dismissed, then hands the choice to the screen or
 * scoring call that records it. onCreateView wires four direct dismissal radios and six dismissal
 * categories, and each category reveals a layout of delivery sub-options. The radios sit in three
 * lists and are kept mutually exclusive by hand: each listener is detached before a radio is
 * unchecked in code, then reattached. The two listeners write selectedType. The continue button
 * switches on it and either opens a follow-up fragment in the wicket container or, when
 * isLastBatsman reports no partner left, calls submitWicket, which hands the dismissal to the
 * InningsFragment in the match container. The free-hit flag arrives in the arguments, blocks the
 * dismissals refused during a free hit, is forwarded to every follow-up screen, and can be asked
 * again through a dialog when the ball is hit twice off a no-ball.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.runout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.NextBatsmanFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.data.model.EventData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs inside a screen whose R.id.match_container holds an InningsFragment. Every scoring call
 * looks that fragment up by id, and every follow-up screen replaces the content of
 * R.id.wicketcontainer, so the host layout must provide both containers. BaseFragment supplies the
 * getDataManager and getLogger calls that isLastBatsman uses.
 */
public class WicketFragment extends BaseFragment {

    /**
     * Holds "yes" or "no". It is read from getArguments() when the view is created and overwritten by the
     * free-hit dialog or by submitWicket.
     */
    String freeHit = "no";
    /**
     * Holds the follow-up fragment built by the most recent continue click that opened a screen.
     * It is rebuilt on each such click and not read anywhere else in this class.
     */
    Fragment wicketFragment = null;
    /**
     * Argument bundle, rebuilt for each follow-up fragment. Every route copies the striker, runner
     * and bowler indexes from this fragment's own arguments and adds the current freeHit value
     * under "freehit".
     */
    Bundle wicketArgs;
    /**
     * Scratch sizes for the uncheck loops. selectWicketType reuses groupSize for both of its
     * lists, and selectOption and clearOptions use optionSize. Neither value carries meaning
     * between calls.
     */
    int groupSize;
    int optionSize;
    /**
     * Result of the latest isLastBatsman call. The continue handler makes that call just before
     * choosing between submitWicket and NextBatsmanFragment. Null until the first such choice.
     */
    Boolean isLastBatsman;
    /**
     * The seventeen delivery sub-options across the six category layouts. selectOption and
     * clearOptions treat them as one exclusive group, even though they sit in separate layouts.
     */
    List<RadioButton> extraOptions = new ArrayList<>();
    /**
     * The six category radios, each of which reveals a sub-option layout. Each carries
     * wicketTypeListener, and selectWicketType puts that same listener back after every uncheck
     * made in code.
     */
    List<RadioButton> wicketTypes = new ArrayList<>();
    /**
     * The four dismissals that need no sub-option. Each carries optionListener, not
     * wicketTypeListener, so selectWicketType must reattach optionListener to these radios. Giving
     * them the category listener instead would stop them from setting selectedType.
     */
    List<RadioButton> simpleWickets = new ArrayList<>();
    /**
     * One layout per category. Every branch that shows one layout hides the other five, so at most
     * one is visible after any selection.
     */
    LinearLayout handledLayout, hitBallLayout, obstructionLayout, hitWicketLayout, stumpedLayout,runoutLayout;
    RadioButton handledNoballRadio, handledRegularRadio;
    RadioButton hitballNoballRadio,hitballRegularRadio,hitballDeadRadio;
    RadioButton obsNoballRadio,obsWideRadio,obsRegularRadio;
    RadioButton htwWideRadio, hitwRegularRadio;
    RadioButton stumWideRadio,stumRegularRadio;
    RadioButton caughtRadio;
    RadioButton bowledRadio,lbwRadio,timedoutRadio,runoutByeRadio,runoutLegbyeRadio,runoutNoballRadio,runoutWideRadio,runoutRegularRadio;
    RadioButton runoutRadio, handledBallRadio, hitBallRadio, obstructingFieldRadio, hitWicketRadio, stumpedRadio;
    /**
     * Inflates the wicket list, attaches a listener to each radio, fills the three exclusivity
     * lists and installs the continue handler. An InningsFragment must already sit in
     * R.id.match_container, because setWicketMode(false) is called on the cast result directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the view is returned to the fragment framework, which adds it to
        // the container itself.
        View view = inflater.inflate(R.layout.wicket_list, container, false);
        runoutLayout = (LinearLayout) view.findViewById(R.id.runout_layout);
        handledLayout = (LinearLayout) view.findViewById(R.id.handled_layout);
        hitBallLayout = (LinearLayout) view.findViewById(R.id.hitball_layout);
        obstructionLayout = (LinearLayout) view.findViewById(R.id.obs_layout);
        hitWicketLayout = (LinearLayout) view.findViewById(R.id.hitw_layout);
        stumpedLayout = (LinearLayout) view.findViewById(R.id.stum_layout);
        InningsFragment inningsFragment = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
        inningsFragment.setWicketMode(false);
        // The simple dismissals and all sub-options share optionListener, which tells radios apart
        // by view id. A new radio of this kind needs a case in that listener, a place in the
        // matching list below and a case in the continue switch.
        caughtRadio = (RadioButton) view.findViewById(R.id.caught);
        caughtRadio.setOnCheckedChangeListener(optionListener);
        bowledRadio = (RadioButton) view.findViewById(R.id.bowled);
        bowledRadio.setOnCheckedChangeListener(optionListener);
        lbwRadio = (RadioButton) view.findViewById(R.id.lbw);
        lbwRadio.setOnCheckedChangeListener(optionListener);
        timedoutRadio = (RadioButton) view.findViewById(R.id.timedout);
        timedoutRadio.setOnCheckedChangeListener(optionListener);
        runoutByeRadio = (RadioButton) view.findViewById(R.id.runout_bye);
        runoutByeRadio.setOnCheckedChangeListener(optionListener);
        runoutLegbyeRadio = (RadioButton) view.findViewById(R.id.runout_legbye);
        runoutLegbyeRadio.setOnCheckedChangeListener(optionListener);
        runoutNoballRadio = (RadioButton) view.findViewById(R.id.runout_noball);
        runoutNoballRadio.setOnCheckedChangeListener(optionListener);
        runoutWideRadio = (RadioButton) view.findViewById(R.id.runout_wide);
        runoutWideRadio.setOnCheckedChangeListener(optionListener);
        runoutRegularRadio = (RadioButton) view.findViewById(R.id.runout_regular);
        runoutRegularRadio.setOnCheckedChangeListener(optionListener);
        handledNoballRadio = (RadioButton) view.findViewById(R.id.handled_noball);
        handledNoballRadio.setOnCheckedChangeListener(optionListener);
        handledRegularRadio = (RadioButton) view.findViewById(R.id.handled_regular);
        handledRegularRadio.setOnCheckedChangeListener(optionListener);
        hitballNoballRadio = (RadioButton) view.findViewById(R.id.hitball_noball);
        hitballNoballRadio.setOnCheckedChangeListener(optionListener);
        hitballRegularRadio = (RadioButton) view.findViewById(R.id.hitball_regular);
        hitballRegularRadio.setOnCheckedChangeListener(optionListener);
        hitballDeadRadio = (RadioButton) view.findViewById(R.id.hitball_dead);
        hitballDeadRadio.setOnCheckedChangeListener(optionListener);
        obsNoballRadio = (RadioButton) view.findViewById(R.id.obs_noball);
        obsNoballRadio.setOnCheckedChangeListener(optionListener);
        obsWideRadio = (RadioButton) view.findViewById(R.id.obs_wide);
        obsWideRadio.setOnCheckedChangeListener(optionListener);
        obsRegularRadio = (RadioButton) view.findViewById(R.id.obs_regular);
        obsRegularRadio.setOnCheckedChangeListener(optionListener);
        htwWideRadio = (RadioButton) view.findViewById(R.id.htw_wide);
        htwWideRadio.setOnCheckedChangeListener(optionListener);
        hitwRegularRadio = (RadioButton) view.findViewById(R.id.hitw_regular);
        hitwRegularRadio.setOnCheckedChangeListener(optionListener);
        stumWideRadio = (RadioButton) view.findViewById(R.id.stum_wide);
        stumWideRadio.setOnCheckedChangeListener(optionListener);
        stumRegularRadio = (RadioButton) view.findViewById(R.id.stum_regular);
        stumRegularRadio.setOnCheckedChangeListener(optionListener);
        if(getArguments() != null) {
            // freeHit stays "no" when getArguments() is null. Every free-hit check in this class compares
            // against "yes", so any other value counts as no free hit.
            freeHit = getArguments().get("freehit").toString();
        }

        // Category radios get wicketTypeListener instead. It shows the matching layout and clears
        // any sub-option picked under another category.
        runoutRadio = (RadioButton) view.findViewById(R.id.runout);
        runoutRadio.setOnCheckedChangeListener(wicketTypeListener);
        handledBallRadio = (RadioButton) view.findViewById(R.id.handled_ball);
        handledBallRadio.setOnCheckedChangeListener(wicketTypeListener);
        hitBallRadio = (RadioButton) view.findViewById(R.id.Hit_ball);
        hitBallRadio.setOnCheckedChangeListener(wicketTypeListener);
        obstructingFieldRadio = (RadioButton) view.findViewById(R.id.Obstructing_field);
        obstructingFieldRadio.setOnCheckedChangeListener(wicketTypeListener);
        hitWicketRadio = (RadioButton) view.findViewById(R.id.Hit_wicket);
        hitWicketRadio.setOnCheckedChangeListener(wicketTypeListener);
        stumpedRadio = (RadioButton) view.findViewById(R.id.Stumped);
        stumpedRadio.setOnCheckedChangeListener(wicketTypeListener);

        // Membership in this list is what matters: selectOption skips only the clicked radio by
        // indexOf. A sub-option left out of the list would stay checked when another one is
        // picked.
        extraOptions.add(runoutByeRadio);
        extraOptions.add(runoutLegbyeRadio);
        extraOptions.add(runoutNoballRadio);
        extraOptions.add(runoutWideRadio);
        extraOptions.add(runoutRegularRadio);

        extraOptions.add(handledNoballRadio);
        extraOptions.add(handledRegularRadio);

        extraOptions.add(hitballNoballRadio);
        extraOptions.add(hitballRegularRadio);
        extraOptions.add(hitballDeadRadio);

        extraOptions.add(obsNoballRadio);
        extraOptions.add(obsWideRadio);
        extraOptions.add(obsRegularRadio);

        extraOptions.add(htwWideRadio);
        extraOptions.add(hitwRegularRadio);

        extraOptions.add(stumWideRadio);
        extraOptions.add(stumRegularRadio);

        // The lists are filled before onCreateView returns, so they are complete before any user
        // tap can reach the listeners.
        wicketTypes.add(runoutRadio);
        wicketTypes.add(handledBallRadio);
        wicketTypes.add(hitBallRadio);
        wicketTypes.add(obstructingFieldRadio);
        wicketTypes.add(hitWicketRadio);
        wicketTypes.add(stumpedRadio);

        // selectWicketType clears this list with optionListener reattached, which matches the
        // listener given to these four radios above.
        simpleWickets.add(caughtRadio);
        simpleWickets.add(bowledRadio);
        simpleWickets.add(lbwRadio);
        simpleWickets.add(timedoutRadio);

        // Continue acts only on selectedType, which optionListener sets. Picking a category alone
        // leaves selectedType empty, so a sub-option or a simple dismissal must be chosen before
        // this handler does anything.
        Button continueButton = (Button) view.findViewById(R.id.cont);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selectedType shows a toast and leaves the screen as it is.
                if (selectedType.equals("")) {
                    Toast.makeText(getActivity(), "Please select wicket type", Toast.LENGTH_SHORT).show();
                } else {
                    // Every value that optionListener writes has a case here. Caught, timed out,
                    // run out, handled, obstruction and stumped open a detail fragment. Lbw,
                    // bowled, hit ball twice and hit wicket mark the striker, then either submit
                    // at once or open NextBatsmanFragment. Example: "hitball_dead" becomes the
                    // wicket type "hitballdead" with extra 0 and an empty extra_type.
                    switch (selectedType) {
                        case "caught":
                            // Caught needs only the team names, the three indexes and the free-hit
                            // flag. No "type" key is set for this route.
                            wicketFragment = new CaughtOutFragment();
                            wicketArgs = new Bundle();
                            // If getArguments() is null, no fragment is shown and the list stays on screen.
                            if (getArguments() != null) {
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                            case "lbw":
                            // markBatting runs on the striker index before isLastBatsman, so the
                            // out count reads the batting list as it stands after that call.
                            InningsFragment inningsFragment = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                            inningsFragment.markBatting(getArguments().getInt("striker_index"));
                            isLastBatsman = isLastBatsman();

                            // When no partner would remain, no next batsman can be chosen, so the
                            // dismissal goes straight to submitWicket. Otherwise
                            // NextBatsmanFragment gets the same values under keys. The bundle's
                            // "extra" key holds what submitWicket takes as assign (0 here), while
                            // submitWicket's own extra argument is -1.
                            if (isLastBatsman) {
                                submitWicket("lbw", "no", -1, 0, "");
                            } else {
                                wicketArgs = new Bundle();
                                wicketArgs.putString("type", "lbw");
                                wicketArgs.putString("dialog", "no");
                                wicketArgs.putInt("extra", 0);
                                wicketArgs.putString("extra_type", "");
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketFragment = new NextBatsmanFragment();
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                            // Bowled uses the same route as lbw and differs only in the "bowled"
                            // type string.
                            case "bowled":
                                InningsFragment inningsFragment1 = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                                inningsFragment1.markBatting(getArguments().getInt("striker_index"));
                                isLastBatsman = isLastBatsman();

                                if (isLastBatsman) {
                                    submitWicket("bowled", "no", -1, 0, "");
                                } else {
                                    wicketArgs = new Bundle();
                                    wicketArgs.putString("type", "bowled");
                                    wicketArgs.putString("dialog", "no");
                                    wicketArgs.putInt("extra", 0);
                                    wicketArgs.putString("extra_type", "");
                                    wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                    wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                    wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                    wicketFragment = new NextBatsmanFragment();
                                    wicketArgs.putString("freehit", freeHit);
                                    wicketFragment.setArguments(wicketArgs);
                                    getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                                }
                                break;
                            // Timed out opens CaughtOutFragment2, the screen also used for handled
                            // and obstruction. Its wickettype is "timedout" and its delivery type
                            // is empty.
                            case "timedout":
                                wicketFragment = new CaughtOutFragment2();
                                wicketArgs = new Bundle();
                                wicketArgs.putString("type", "");
                                wicketArgs.putString("wickettype", "timedout");
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                                break;
                        // The run-out cases differ only in the "type" value: "bye", "legbye",
                        // "noball", "wide", or an empty string for a regular delivery.
                        case "runout_bye":
                            wicketFragment = new RunOutFragment();
                            wicketArgs = new Bundle();
                            if (getArguments() != null) {
                                wicketArgs.putString("type", "bye");
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                        case "runout_legbye":
                            wicketFragment = new RunOutFragment();
                            wicketArgs = new Bundle();
                            if (getArguments() != null) {
                                wicketArgs.putString("type", "legbye");
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                        case "runout_noball":
                            wicketFragment = new RunOutFragment();
                            wicketArgs = new Bundle();
                            if (getArguments() != null) {
                                wicketArgs.putString("type", "noball");
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                        case "runout_wide":
                            wicketFragment = new RunOutFragment();
                            wicketArgs = new Bundle();
                            if (getArguments() != null) {
                                wicketArgs.putString("type", "wide");
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                        // A regular delivery is sent as an empty type, the same empty string that
                        // marks a regular delivery in extra_type elsewhere in this switch.
                        case "runout_regular":
                            wicketFragment = new RunOutFragment();
                            wicketArgs = new Bundle();
                            if (getArguments() != null) {
                                wicketArgs.putString("type", "");
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                        // The handled and obstruction cases set "wickettype" for the dismissal and
                        // "type" for the delivery. For example, obs_wide becomes wickettype
                        // "obstruction" with type "wide", and handled_regular becomes "handled"
                        // with an empty type.
                        case "handled_noball":
                            wicketFragment = new CaughtOutFragment2();
                            wicketArgs = new Bundle();
                            wicketArgs.putString("wickettype", "handled");
                                wicketArgs.putString("type", "noball");
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            break;
                        case "handled_regular":
                            wicketFragment = new CaughtOutFragment2();
                            wicketArgs = new Bundle();
                                wicketArgs.putString("type", "");
                            wicketArgs.putString("wickettype", "handled");
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            break;

                        // Hit ball twice off a no-ball carries extra 1 with extra_type "noball".
                        // On the last-batsman path this reaches submitWicket, which then opens the
                        // free-hit question instead of applying the wicket at once.
                        case "hitball_noball":
                            InningsFragment inningsFragment2 = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                            inningsFragment2.markBatting(getArguments().getInt("striker_index"));
                            isLastBatsman = isLastBatsman();

                            if (isLastBatsman) {
                                // The third argument is -1 and the fourth is 1 because of the
                                // no-ball. The regular and dead-ball variants below pass 0.
                                submitWicket("hitball", "no", -1, 1, "noball");
                            } else {
                                wicketArgs = new Bundle();
                                wicketArgs.putString("type", "hitball");
                                wicketArgs.putString("dialog", "no");
                                wicketArgs.putInt("extra", 1);
                                wicketArgs.putString("extra_type", "noball");
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketFragment = new NextBatsmanFragment();
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                        case "hitball_regular":
                            InningsFragment inningsFragment3 = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                            inningsFragment3.markBatting(getArguments().getInt("striker_index"));
                            isLastBatsman = isLastBatsman();

                            if (isLastBatsman) {
                                submitWicket("hitball", "no", -1, 0, "");
                            } else {
                                wicketArgs = new Bundle();
                                wicketArgs.putString("type", "hitball");
                                wicketArgs.putString("dialog", "no");
                                wicketArgs.putInt("extra", 0);
                                wicketArgs.putString("extra_type", "");
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketFragment = new NextBatsmanFragment();
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                        // The dead-ball variant keeps its own wicket type, "hitballdead".
                        // submitWicket applies it with "yes" as the sixth applyBowledOut argument,
                        // where "hitball" gets "no".
                        case "hitball_dead":
                            InningsFragment inningsFragment4 = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                            inningsFragment4.markBatting(getArguments().getInt("striker_index"));
                            isLastBatsman = isLastBatsman();

                            if (isLastBatsman) {
                                submitWicket("hitballdead", "no", -1, 0, "");
                            } else {
                                wicketArgs = new Bundle();
                                wicketArgs.putString("type", "hitballdead");
                                wicketArgs.putString("dialog", "no");
                                wicketArgs.putInt("extra", 0);
                                wicketArgs.putString("extra_type", "");
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketFragment = new NextBatsmanFragment();
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                        // The three obstruction cases share CaughtOutFragment2 and differ only in
                        // the delivery type: "noball", "wide" or empty.
                        case "obs_noball":
                            wicketFragment = new CaughtOutFragment2();
                            wicketArgs = new Bundle();
                            wicketArgs.putString("wickettype", "obstruction");
                                wicketArgs.putString("type", "noball");
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            break;
                        case "obs_wide":
                            wicketFragment = new CaughtOutFragment2();
                            wicketArgs = new Bundle();
                            wicketArgs.putString("wickettype", "obstruction");
                                wicketArgs.putString("type", "wide");
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            break;
                        case "obs_regular":
                            wicketFragment = new CaughtOutFragment2();
                            wicketArgs = new Bundle();
                                wicketArgs.putString("type", "");
                            wicketArgs.putString("wickettype", "obstruction");
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            break;
                        // A wide hit wicket carries extra 1 with extra_type "wide". On the
                        // last-batsman path, submitWicket passes "no" instead of "yes" as the
                        // sixth applyBowledOut argument for this case.
                        case "htw_wide":
                            InningsFragment inningsFragment5 = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                            inningsFragment5.markBatting(getArguments().getInt("striker_index"));
                            isLastBatsman = isLastBatsman();

                            if (isLastBatsman) {
                                submitWicket("hitwicket", "no", -1, 1, "wide");
                            } else {
                                wicketArgs = new Bundle();
                                wicketArgs.putString("type", "hitwicket");
                                wicketArgs.putString("dialog", "no");
                                wicketArgs.putString("extra_type", "wide");
                                wicketArgs.putInt("extra", 1);
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketFragment = new NextBatsmanFragment();
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                        // A regular hit wicket sends extra 0 and an empty extra_type, so
                        // submitWicket takes its "yes" branch.
                        case "hitw_regular":
                            InningsFragment inningsFragment6 = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                            inningsFragment6.markBatting(getArguments().getInt("striker_index"));
                            isLastBatsman = isLastBatsman();

                            if (isLastBatsman) {
                                submitWicket("hitwicket", "no", -1, 0, "");
                            } else {
                                wicketArgs = new Bundle();
                                wicketArgs.putString("type", "hitwicket");
                                wicketArgs.putString("dialog", "no");
                                wicketArgs.putString("extra_type", "");
                                wicketArgs.putInt("extra", 0);
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketFragment = new NextBatsmanFragment();
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                        // Stumped passes its delivery as a "wide" flag of "yes" or "no" rather
                        // than as a type string, and opens StumpedFragment.
                        case "stum_wide":
                            wicketFragment = new StumpedFragment();
                            wicketArgs = new Bundle();
                            if (getArguments() != null) {
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putString("wide", "yes");
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                        case "stum_regular":
                            wicketFragment = new StumpedFragment();
                            wicketArgs = new Bundle();
                            if (getArguments() != null) {
                                wicketArgs.putString("team1", getArguments().get("team1").toString());
                                wicketArgs.putString("team2", getArguments().get("team2").toString());
                                wicketArgs.putString("wide", "no");
                                wicketArgs.putInt("striker_index", getArguments().getInt("striker_index"));
                                wicketArgs.putInt("runner_index", getArguments().getInt("runner_index"));
                                wicketArgs.putInt("bowler_index", getArguments().getInt("bowler_index"));
                                wicketArgs.putString("freehit", freeHit);
                                wicketFragment.setArguments(wicketArgs);
                                getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, wicketFragment).commit();
                            }
                            break;
                    }
                }
            }
        });
        // The status label is set last. The ClassCastException catch covers a match container
        // holding another fragment type; in that case only the label update is skipped.
        try {
            InningsFragment inningsFragment7 = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
            if(inningsFragment7 != null) {
                inningsFragment7.setStatusText("Wicket List");
            }
        } catch (ClassCastException cc){
            cc.printStackTrace();
        }
        return view;
    }

    /**
     * Current pick, as one of the strings optionListener writes, such as "runout_wide" or "lbw".
     * The empty string means nothing has been chosen, and the continue button refuses it.
     * wicketTypeListener resets it to empty whenever the category changes.
     */
    private String selectedType = "";
    /**
     * Changing the wicket type shows only that type's sub-option layout and clears all
     * sub-options and selectedType. The continue button acts on selectedType, not on
     * which wicket type radio is checked. isChecked is ignored, so this also runs for any uncheck
     * made while the listener is attached.
     */
    public CompoundButton.OnCheckedChangeListener wicketTypeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each category case does the same steps: clear every sub-option and selectedType,
            // show its own layout, uncheck the other categories and simple dismissals, and hide
            // the other five layouts. The run-out case shows its layout before clearing, which
            // ends in the same state.
            switch (buttonView.getId()) {
                case R.id.runout:
                    runoutLayout.setVisibility(View.VISIBLE);
                    selectWicketType(runoutRadio);
                    clearOptions(optionListener);
                    selectedType = "";
                    handledLayout.setVisibility(View.GONE);
                    hitBallLayout.setVisibility(View.GONE);
                    obstructionLayout.setVisibility(View.GONE);
                    hitWicketLayout.setVisibility(View.GONE);
                    stumpedLayout.setVisibility(View.GONE);
                    break;
                case R.id.handled_ball:
                    clearOptions(optionListener);
                    selectedType = "";
                    handledLayout.setVisibility(View.VISIBLE);
                    selectWicketType(handledBallRadio);
                    runoutLayout.setVisibility(View.GONE);
                    hitBallLayout.setVisibility(View.GONE);
                    obstructionLayout.setVisibility(View.GONE);
                    hitWicketLayout.setVisibility(View.GONE);
                    stumpedLayout.setVisibility(View.GONE);
                    break;
                case R.id.Hit_ball:
                    clearOptions(optionListener);
                    selectedType = "";
                    hitBallLayout.setVisibility(View.VISIBLE);
                    selectWicketType(hitBallRadio);
                    runoutLayout.setVisibility(View.GONE);
                    handledLayout.setVisibility(View.GONE);
                    obstructionLayout.setVisibility(View.GONE);
                    hitWicketLayout.setVisibility(View.GONE);
                    stumpedLayout.setVisibility(View.GONE);
                    break;
                case R.id.Obstructing_field:
                    clearOptions(optionListener);
                    selectedType = "";
                    obstructionLayout.setVisibility(View.VISIBLE);
                    selectWicketType(obstructingFieldRadio);
                    runoutLayout.setVisibility(View.GONE);
                    handledLayout.setVisibility(View.GONE);
                    hitBallLayout.setVisibility(View.GONE);
                    hitWicketLayout.setVisibility(View.GONE);
                    stumpedLayout.setVisibility(View.GONE);
                    break;
                case R.id.Hit_wicket:
                    // During a free hit the hit-wicket category is refused. The radio is unchecked
                    // with its listener detached, so this handler does not run again for that
                    // uncheck. The layouts and selectedType keep their earlier state.
                    if(freeHit.equals("yes"))
                    {
                        Toast.makeText(getActivity(), "HitWicket is not possible in Freehit", Toast.LENGTH_LONG).show();
                        hitWicketRadio.setOnCheckedChangeListener(null);
                        hitWicketRadio.setChecked(false);
                        hitWicketRadio.setOnCheckedChangeListener(wicketTypeListener);
                    } else {
                        clearOptions(optionListener);
                        selectedType = "";
                        hitWicketLayout.setVisibility(View.VISIBLE);
                        selectWicketType(hitWicketRadio);
                        runoutLayout.setVisibility(View.GONE);
                        handledLayout.setVisibility(View.GONE);
                        hitBallLayout.setVisibility(View.GONE);
                        obstructionLayout.setVisibility(View.GONE);
                        stumpedLayout.setVisibility(View.GONE);
                    }
                    break;

                // Stumped is refused during a free hit in the same way as hit wicket. Otherwise it
                // follows the usual category steps.
                case R.id.Stumped:
                    if(freeHit.equals("yes"))
                    {
                        Toast.makeText(getActivity(), "Stumped is not possible in Freehit", Toast.LENGTH_LONG).show();
                        stumpedRadio.setOnCheckedChangeListener(null);
                        stumpedRadio.setChecked(false);
                        stumpedRadio.setOnCheckedChangeListener(wicketTypeListener);
                    } else {
                        clearOptions(optionListener);
                        selectedType = "";
                        stumpedLayout.setVisibility(View.VISIBLE);
                        selectWicketType(stumpedRadio);
                        runoutLayout.setVisibility(View.GONE);
                        handledLayout.setVisibility(View.GONE);
                        hitBallLayout.setVisibility(View.GONE);
                        obstructionLayout.setVisibility(View.GONE);
                        hitWicketLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Unchecks every category radio and every simple-dismissal radio except the one passed in.
     * indexOf returns -1 for a radio that is not in a list, so every member of that list is
     * unchecked. Example: runoutRadio is index 0 in wicketTypes and -1 in simpleWickets, so the
     * other five categories and all four simple dismissals are cleared. The listener is detached
     * around each uncheck, then the list's own listener is reattached.
     */
    public void selectWicketType(RadioButton radio) {
        groupSize = wicketTypes.size();
        int index = wicketTypes.indexOf(radio);
        for (int i = 0; i < groupSize; i++) {
            if (i != index) {
                RadioButton selectedRadio = wicketTypes.get(i);
                selectedRadio.setOnCheckedChangeListener(null);
                selectedRadio.setChecked(false);
                selectedRadio.setOnCheckedChangeListener(wicketTypeListener);
            }
        }

        // The simple dismissals get optionListener back, the listener onCreateView gave them.
        groupSize = simpleWickets.size();
        index = simpleWickets.indexOf(radio);
        for (int i = 0; i < groupSize; i++) {
            if (i != index) {
                RadioButton selectedRadio = simpleWickets.get(i);
                selectedRadio.setOnCheckedChangeListener(null);
                selectedRadio.setChecked(false);
                selectedRadio.setOnCheckedChangeListener(optionListener);
            }
        }
    }

    /**
     * Unchecks every sub-option except radio and reattaches lister to each one. optionListener
     * passes itself, so the sub-options keep the same listener they started with. Detaching first
     * stops an uncheck from reentering optionListener and overwriting selectedType.
     */
    public void selectOption(RadioButton radio, CompoundButton.OnCheckedChangeListener lister) {
        optionSize = extraOptions.size();
        int index = extraOptions.indexOf(radio);
        for (int i = 0; i < optionSize; i++) {
            if (i != index) {
                RadioButton selectedRadio = extraOptions.get(i);
                selectedRadio.setOnCheckedChangeListener(null);
                selectedRadio.setChecked(false);
                selectedRadio.setOnCheckedChangeListener(lister);
            }
        }
    }

    /**
     * Works like selectOption but makes no exception, so all seventeen sub-options are unchecked.
     * Category changes call it so that no checked sub-option stays behind in a layout that is now
     * hidden.
     */
    public void clearOptions(CompoundButton.OnCheckedChangeListener listener) {
        optionSize = extraOptions.size();
        for (int i = 0; i < optionSize; i++) {
            RadioButton selectedRadio = extraOptions.get(i);
            selectedRadio.setOnCheckedChangeListener(null);
            selectedRadio.setChecked(false);
            selectedRadio.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Handles both the seventeen sub-options and the four simple dismissals, telling them apart by
     * view id. A sub-option records selectedType and clears the other sub-options. A simple
     * dismissal hides all six layouts, records selectedType, and clears the categories and the
     * other simple dismissals. isChecked is not read.
     */
    public CompoundButton.OnCheckedChangeListener optionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                // Each selectedType string must match a case label in the continue switch exactly.
                // Renaming one without the other sends the pick to no case, and continue then does
                // nothing.
                case R.id.runout_bye:
                    selectedType = "runout_bye";
                    selectOption(runoutByeRadio,this);
                    break;
                case R.id.runout_legbye:
                   selectedType = "runout_legbye";
                    selectOption(runoutLegbyeRadio,this);
                    break;
                case R.id.runout_noball:
                    selectedType = "runout_noball";
                    selectOption(runoutNoballRadio,this);
                    break;
                case R.id.runout_wide:
                    selectedType = "runout_wide";
                    selectOption(runoutWideRadio,this);
                    break;
                case R.id.runout_regular:
                    selectedType = "runout_regular";
                    selectOption(runoutRegularRadio,this);
                    break;

                case R.id.handled_noball:
                    selectedType = "handled_noball";
                    selectOption(handledNoballRadio,this);
                    break;
                case R.id.handled_regular:
                    selectedType = "handled_regular";
                    selectOption(handledRegularRadio,this);
                    break;

                case R.id.hitball_noball:
                    selectedType = "hitball_noball";
                    selectOption(hitballNoballRadio,this);
                    break;
                case R.id.hitball_regular:
                    selectedType = "hitball_regular";
                    selectOption(hitballRegularRadio,this);
                    break;
                case R.id.hitball_dead:
                    selectedType = "hitball_dead";
                    selectOption(hitballDeadRadio,this);
                    break;

                case R.id.obs_noball:
                    selectedType = "obs_noball";
                    selectOption(obsNoballRadio,this);
                    break;
                case R.id.obs_wide:
                    selectedType = "obs_wide";
                    selectOption(obsWideRadio,this);
                    break;
                case R.id.obs_regular:
                    selectedType = "obs_regular";
                    selectOption(obsRegularRadio,this);
                    break;

                case R.id.htw_wide:
                    // During a free hit, hit wicket is refused here as well as at category level.
                    // selectedType is not set in that branch, and selectOption runs in both
                    // branches afterwards.
                    if(freeHit.equals("yes"))
                    {
                        Toast.makeText(getActivity(), "HitWicket is not possible in Freehit", Toast.LENGTH_LONG).show();
                        htwWideRadio.setOnCheckedChangeListener(null);
                        htwWideRadio.setChecked(false);
                        htwWideRadio.setOnCheckedChangeListener(optionListener);
                    } else {
                        selectedType = "htw_wide";
                    }
                    selectOption(htwWideRadio,this);
                    break;

                case R.id.hitw_regular:
                    if(freeHit.equals("yes"))
                    {
                        Toast.makeText(getActivity(), "HitWicket is not possible in Freehit", Toast.LENGTH_LONG).show();
                        hitwRegularRadio.setOnCheckedChangeListener(null);
                        hitwRegularRadio.setChecked(false);
                        hitwRegularRadio.setOnCheckedChangeListener(optionListener);
                    } else {
                        selectedType = "hitw_regular";
                    }
                    selectOption(hitwRegularRadio,this);
                    break;


                // Stumped sub-options are refused during a free hit with the same detach, uncheck
                // and reattach step, and selectOption follows either way.
                case R.id.stum_wide:
                    if(freeHit.equals("yes"))
                    {
                        Toast.makeText(getActivity(), "Stumped is not possible in Freehit", Toast.LENGTH_LONG).show();
                        stumWideRadio.setOnCheckedChangeListener(null);
                        stumWideRadio.setChecked(false);
                        stumWideRadio.setOnCheckedChangeListener(optionListener);
                    } else {
                        selectedType = "stum_wide";
                    }
                    selectOption(stumWideRadio,this);
                    break;


                case R.id.stum_regular:
                    if(freeHit.equals("yes"))
                    {
                        Toast.makeText(getActivity(), "Stumped is not possible in Freehit", Toast.LENGTH_LONG).show();
                        stumRegularRadio.setOnCheckedChangeListener(null);
                        stumRegularRadio.setChecked(false);
                        stumRegularRadio.setOnCheckedChangeListener(optionListener);
                    } else {
                        selectedType = "stum_regular";
                    }
                    selectOption(stumRegularRadio,this);
                    break;


                // A simple dismissal hides every category layout, so no sub-option layout stays
                // visible. The sub-options are not unchecked here; selectedType alone decides what
                // continue does.
                case R.id.lbw:
                    // Lbw, bowled, caught and timed out are each refused during a free hit with
                    // the same detach, uncheck and reattach step, so this handler does not fire
                    // again for that uncheck.
                    if(freeHit.equals("yes"))
                    {
                        lbwRadio.setOnCheckedChangeListener(null);
                        lbwRadio.setChecked(false);
                        lbwRadio.setOnCheckedChangeListener(optionListener);
                        Toast.makeText(getActivity(), "LBW is not possible in Freehit", Toast.LENGTH_LONG).show();
                    } else {
                        runoutLayout.setVisibility(View.GONE);
                        handledLayout.setVisibility(View.GONE);
                        hitBallLayout.setVisibility(View.GONE);
                        hitWicketLayout.setVisibility(View.GONE);
                        obstructionLayout.setVisibility(View.GONE);
                        stumpedLayout.setVisibility(View.GONE);
                        selectedType = "lbw";
                    }
                    // selectWicketType runs in both branches. It unchecks every category and the
                    // other three simple dismissals, and reattaches their listeners.
                    selectWicketType(lbwRadio);
                    break;
                case R.id.bowled:
                    if(freeHit.equals("yes"))
                    {
                        Toast.makeText(getActivity(), "Bowled is not possible in Freehit", Toast.LENGTH_LONG).show();
                        bowledRadio.setOnCheckedChangeListener(null);
                        bowledRadio.setChecked(false);
                        bowledRadio.setOnCheckedChangeListener(optionListener);
                    } else {
                        runoutLayout.setVisibility(View.GONE);
                        handledLayout.setVisibility(View.GONE);
                        hitBallLayout.setVisibility(View.GONE);
                        hitWicketLayout.setVisibility(View.GONE);
                        obstructionLayout.setVisibility(View.GONE);
                        stumpedLayout.setVisibility(View.GONE);
                        selectedType = "bowled";
                    }
                    selectWicketType(bowledRadio);
                    break;
                case R.id.caught:
                    if(freeHit.equals("yes"))
                    {
                        Toast.makeText(getActivity(), "Caught is not possible in Freehit", Toast.LENGTH_LONG).show();
                        caughtRadio.setOnCheckedChangeListener(null);
                        caughtRadio.setChecked(false);
                        caughtRadio.setOnCheckedChangeListener(optionListener);
                    } else {
                        runoutLayout.setVisibility(View.GONE);
                        handledLayout.setVisibility(View.GONE);
                        hitBallLayout.setVisibility(View.GONE);
                        hitWicketLayout.setVisibility(View.GONE);
                        obstructionLayout.setVisibility(View.GONE);
                        stumpedLayout.setVisibility(View.GONE);
                        selectedType = "caught";
                    }
                    selectWicketType(caughtRadio);
                    break;
                case R.id.timedout:
                    if(freeHit.equals("yes"))
                    {
                        timedoutRadio.setOnCheckedChangeListener(null);
                        timedoutRadio.setChecked(false);
                        timedoutRadio.setOnCheckedChangeListener(optionListener);
                        Toast.makeText(getActivity(), "Timed out is not possible in Freehit", Toast.LENGTH_LONG).show();
                    } else {
                        runoutLayout.setVisibility(View.GONE);
                        handledLayout.setVisibility(View.GONE);
                        hitBallLayout.setVisibility(View.GONE);
                        hitWicketLayout.setVisibility(View.GONE);
                        obstructionLayout.setVisibility(View.GONE);
                        stumpedLayout.setVisibility(View.GONE);
                        selectedType = "timedout";
                    }
                    selectWicketType(timedoutRadio);
                    break;
                default:
                    break;
            }
        }
    };

    // True when this wicket leaves the batting side with no partner for the remaining batsman.
    public boolean isLastBatsman(){
        // Counts batsmen already out, adds the current wicket, and compares the total with
        // players_per_team minus one. Any JSON failure leaves the answer false.
        boolean lastBatsman = false;
        try {
            // The match plan is stored as a JSON string; only players_per_team is read from it
            // here.
            EventData event = getDataManager().getMatch();
            JSONObject rosterData = new JSONObject(event.getPlan());
            int playersPerTeam = Integer.parseInt(rosterData.get("players_per_team").toString());
            InningsFragment inningsFragment = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
            // The batting list comes from the InningsFragment. Each entry must have a p_batting
            // object with an "out" field, or getJSONObject throws and the method returns false.
            JSONArray battingList  = inningsFragment.getBatsmen();
            // outCount starts at 1 to include the wicket being recorded now, on top of the entries
            // already marked out.
            int outCount = 1;
            for(int i=0; i < battingList.length(); i++){
                getLogger().logInfo("array", battingList.getJSONObject(i).getJSONObject("p_batting").toString());
                // Only the exact string "yes" counts as out; any other value counts as still in.
                if(battingList.getJSONObject(i).getJSONObject("p_batting").get("out").toString().equals("yes")){
                    outCount++;
                }
            }
            // Example with players_per_team 11: nine entries marked out give outCount 10, which
            // equals 11 minus 1, so the result is true. Eight out give 9 and false. Only an exact
            // match returns true.
            if(outCount == playersPerTeam-1){
                lastBatsman = true;
            }
        } catch (JSONException json){
            json.printStackTrace();
        }
        return lastBatsman;
    }

    /**
     * Applies a dismissal through InningsFragment.applyBowledOut; the continue handler calls it on
     * the last-batsman path. Every call in this class passes dialog "no" and extra -1, with assign
     * 1 for no-ball or wide deliveries and 0 otherwise. The switch maps the internal type to the
     * name passed first, for example "hitballdead" to "Hit ball Twice".
     */
    public void submitWicket(String wicket, String dialog, int extra, int assign, String extra_type){
        try {
            InningsFragment inningsFragment = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
            // The sixth applyBowledOut argument is "yes" for lbw, bowled, non-wide hit wicket and
            // non-no-ball hit ball dead. It is "no" for timed out, wide hit wicket and hit ball
            // twice. A wicket string with no case here does nothing.
            switch (wicket) {
                case "lbw":
                    inningsFragment.applyBowledOut("LBW", dialog, extra, assign, extra_type, "yes", freeHit);
                    break;
                case "bowled":
                    inningsFragment.applyBowledOut("Bowled", dialog, extra, assign, extra_type, "yes", freeHit);
                    break;
                case "timedout":
                    inningsFragment.applyBowledOut("Timedout", dialog, extra, assign, extra_type, "no", freeHit);
                    break;
                // Hit wicket branches only on whether extra_type is "wide". Any other extra_type,
                // including the empty string from hitw_regular, takes the "yes" branch.
                case "hitwicket":
                    if (!extra_type.equals("wide")) {
                        inningsFragment.applyBowledOut("Hit Wicket", dialog, extra, assign, extra_type, "yes", freeHit);
                    } else {
                        inningsFragment.applyBowledOut("Hit Wicket", dialog, extra, assign, extra_type, "no", freeHit);
                    }
                    break;
                // Hit ball twice off a legal delivery sets freeHit to "no" before applying. Off a
                // no-ball the call goes to showFreeHitDialog, which applies the dismissal only
                // after the scorer answers.
                case "hitball":
                    if (!extra_type.equals("noball")) {
                        // freeHit is written before applyBowledOut reads it, so the call always
                        // receives "no" here, whatever the arguments said.
                        freeHit = "no";
                        inningsFragment.applyBowledOut("Hit ball Twice", dialog, extra, assign, extra_type, "no", freeHit);
                    } else {
                        // The argument order differs from the parameter names: dialog lands in the
                        // parameter named ballType, and the literal "no" in the parameter named
                        // dialog. The dialog forwards them as applyBowledOut's second and sixth
                        // arguments, the same positions used by the direct calls above.
                        showFreeHitDialog(dialog, extra, assign, extra_type, "no");
                    }
                    break;
                case "hitballdead":
                    if (!extra_type.equals("noball")) {
                        freeHit = "no";
                        inningsFragment.applyBowledOut("Hit ball Twice", dialog, extra, assign, extra_type, "yes", freeHit);
                    } else {
                        showFreeHitDialog(dialog, extra, assign, extra_type, "no");
                    }
                    break;
            }
        } catch (ClassCastException cl){
            cl.printStackTrace();
        }
    }

    /**
     * Asks whether the next ball is a free hit, stores the answer in freeHit, and then applies the
     * hit-ball-twice dismissal with it. Both buttons make the same applyBowledOut call and differ
     * only in freeHit. The InningsFragment is looked up once, and both button handlers use that
     * one reference.
     */
    public void showFreeHitDialog(String ballType, int extra, int assign, String extra_type, String dialog){
        try {
            final InningsFragment inningsFragment = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Confirmation");
            builder.setMessage("will next ball be a free hit?");
            // Each button sets freeHit before calling applyBowledOut, so the call receives the
            // answer. The value also stays on this fragment for any later read.
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    freeHit = "yes";
                    dialogInterface.cancel();
                    inningsFragment.applyBowledOut("Hit ball Twice", ballType, extra, assign, extra_type, dialog, freeHit);
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    // The "No" answer sends "no", the same value a legal-delivery hit ball twice
                    // gets in submitWicket.
                    freeHit = "no";
                    dialogInterface.cancel();
                    inningsFragment.applyBowledOut("Hit ball Twice", ballType, extra, assign, extra_type, dialog, freeHit);
                }
            });

            AlertDialog alertDialog = builder.create();
            // The dialog cannot be dismissed by back or an outside tap, so applyBowledOut runs
            // only after one of the two buttons is pressed.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (ClassCastException cl){
            cl.printStackTrace();
        }
    }
}
