/*
 * Records a catch in a match being scored. The team JSON arrays and the striker and runner indexes
 * come from the fragment arguments. The striker's name is shown, and the catcher is picked from
 * team2 in a dialog, which stores the choice in fielderIndex. The done button reads fielderIndex
 * and only submits once a fielder is picked. Submitting either updates the InningsFragment in
 * match_container directly or hands the catch details to a NextBatsmanFragment.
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
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.NextBatsmanFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Screen for recording a catch: the striker (team1) is out, caught by the fielder picked from
 * team2. With a batsman still to come the next-batsman screen follows; otherwise the catch is
 * applied at once and ends the innings.
 */
public class CaughtOutFragment extends BaseFragment {
    JSONArray team1;
    JSONArray team2;
    int strikerIndex;
    int runnerIndex;
    /** Index of the catcher in team2; -1 until one is picked. */
    int fielderIndex = -1;
    TextView fielderNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.caught_out, container, false);
        ((TextView) view.findViewById(R.id.wicket_type)).setText("Caught");
        view.findViewById(R.id.p2).setVisibility(View.GONE);
        view.findViewById(R.id.extraslayout).setVisibility(View.GONE);
        fielderNameView = (TextView) view.findViewById(R.id.bowler_name);
        // All parsing shares one try, so a failure skips every later assignment in it; for
        // example, a malformed team2 string leaves team2 null and both indexes at 0.
        try {
            team1 = new JSONArray(getArguments().getString("team1"));
            team2 = new JSONArray(getArguments().getString("team2"));
            strikerIndex = getArguments().getInt("striker_index");
            runnerIndex = getArguments().getInt("runner_index");
            ((TextView) view.findViewById(R.id.bp1_name)).setText(team1.getJSONObject(strikerIndex).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Button select = (Button) view.findViewById(R.id.select_bowler);
        select.setText("Select Fielder");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFielderPicker();
            }
        });
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no fielder has been picked, because a pick is always an index of zero
                // or more.
                if (fielderIndex == -1) {
                    Toast.makeText(getHostActivity(), "select fielder", Toast.LENGTH_LONG).show();
                } else {
                    submitCatch();
                }
            }
        });
        return view;
    }

    private void showFielderPicker() {
        final String[] names = new String[team2.length()];
        // Names are filled in team2 order, so the dialog position equals the team2 index.
        for (int i = 0; i < names.length; i++) {
            names[i] = team2.optJSONObject(i).optString("name");
        }
        new AlertDialog.Builder(getHostActivity()).setTitle("Caught by").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking again overwrites the earlier choice; only the last pick is submitted.
                fielderIndex = which;
                fielderNameView.setText(names[which]);
            }
        }).show();
    }

    /** True when no batsman of team1 is left to come in besides the two at the crease. */
    boolean isLastBatsman() {
        // A player counts as still to bat when they are neither striker nor runner and their
        // p_batting innings is exactly "no". With 11 players, striker 3 and runner 5, one "no" at
        // index 7 gives false; all others "yes" gives true.
        for (int i = 0; i < team1.length(); i++) {
            if (i != strikerIndex && i != runnerIndex
                    && team1.optJSONObject(i).optJSONObject("p_batting").optString("innings").equals("no")) {
                return false;
            }
        }
        return true;
    }

    private void submitCatch() {
        // The innings screen is looked up in match_container, not in the wicket container used
        // below.
        InningsFragment innings = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
        String fielderName = team2.optJSONObject(fielderIndex).optString("name");
        if (isLastBatsman()) {
            // With no batsman left, the striker is marked batting and then out here, and
            // applyCaught gets "no" and -1 because no next batsman is chosen on this path.
            innings.markBatting(strikerIndex);
            innings.markOut(strikerIndex);
            innings.applyCaught(fielderName, fielderIndex, "no", -1);
        } else {
            Fragment next = new NextBatsmanFragment();
            // Only the fielder name, fielder index and the two crease indexes are passed; the team
            // arrays are not.
            Bundle bundle = new Bundle();
            bundle.putString("type", "caught");
            bundle.putString("fieldername", fielderName);
            bundle.putInt("position", fielderIndex);
            bundle.putInt("striker_index", strikerIndex);
            bundle.putInt("runner_index", runnerIndex);
            bundle.putString("dialog", "yes");
            next.setArguments(bundle);
            // Replaces the content of wicketcontainer without adding to the back stack.
            getFragmentManager().beginTransaction().replace(R.id.wicketcontainer, next).commit();
        }
    }
}
