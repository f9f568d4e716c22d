/*
 * Builds the stats menu. Each of the four buttons swaps a chart into match_container, and the back
 * button rebuilds the previous screen from the "from" argument. Every chart instance is created
 * once per view, but its arguments are built at click time from this fragment's own "from" and
 * "innings". Only "innings" survives the trip back, and only to the two scoring screens.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.charts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.JMatchTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.scoreboard.LiveScoreFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

/**
 * Host of the match charts (manhattan, run rate, worm, analysis). Each chart gets "from" and
 * "innings" and comes back here; Back returns to the screen named by "from": the scorer's innings
 * ("org_scoring"), the scorer's match tabs ("org_landing"), the viewer's live score
 * ("join_scoring"), otherwise the viewer's match tabs.
 */
public class MatchStatsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_stats, container, false);
        // Records "Stats" as the current screen with the shared data manager as soon as the view
        // is built.
        getDataManager().setCurrentFragment("Stats");
        open(view, R.id.manhattan, new ManhattanFragment());
        open(view, R.id.runrate, new RunRateFragment());
        open(view, R.id.worm, new RunsWormFragment());
        open(view, R.id.analysis, new MatchAnalysisFragment());
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return view;
    }

    private void open(View view, int id, final Fragment chart) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("from", from());
                // "innings" is passed on unchanged, and is null when this fragment has no
                // arguments.
                args.putString("innings", getArguments() == null ? null : getArguments().getString("innings"));
                chart.setArguments(args);
                // replace without addToBackStack, so the system Back key does not return here
                // through the fragment stack.
                getFragmentManager().beginTransaction().replace(R.id.match_container, chart).commit();
            }
        });
    }

    private String from() {
        // String.valueOf turns a missing "from" into "null". Both that case and the "" for no
        // arguments fall to goBack's default branch, which opens JMatchTabsFragment.
        return getArguments() == null ? "" : String.valueOf(getArguments().getString("from"));
    }

    public void goBack() {
        Fragment fragment;
        Bundle args = new Bundle();
        args.putString("innings", getArguments() == null ? null : getArguments().getString("innings"));
        // Of the four targets, only org_scoring and join_scoring get "innings"; MatchTabsFragment
        // and JMatchTabsFragment start without arguments.
        switch (from()) {
            case "org_scoring":
                fragment = new InningsFragment();
                fragment.setArguments(args);
                break;
            case "org_landing":
                fragment = new MatchTabsFragment();
                break;
            case "join_scoring":
                fragment = new LiveScoreFragment();
                fragment.setArguments(args);
                break;
            default:
                fragment = new JMatchTabsFragment();
        }
        // Replaces without a back-stack entry, as when a chart is opened.
        getFragmentManager().beginTransaction().replace(R.id.match_container, fragment).commit();
    }
}
