/*
 * Shows a single-elimination stage as brackets loaded in BracketsWebFragment. onCreateView reads
 * the arguments, parses the event and plan JSON, then calls showStage. With no groups, showStage
 * replaces the container with a web bracket for group 0. Otherwise showGroups lists a card per
 * group, and a tap sets stepMode to 2 and opens the web bracket for that group. The URL base comes
 * from the build type in ServerConfig, and goBack reads stepMode to choose between rebuilding the
 * group list and returning to PlanMapFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.bracket.tournament;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ServerConfig;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Views.ZoomMovableRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleEliminationFragment extends BaseFragment {
    View rootView;
    LinearLayout bracketView;
    TextView toolbarText;
    /**
     * stepMode is 1 while the group list is shown and 2 once a group card has been tapped.
     * totalRounds and roundCount both hold the "rounds" argument.
     */
    int stepMode=1,currentGroup=0,groupCount,teamCount,totalRounds,roundCount;
    String stage;
    float density;
    LayoutInflater inflater;
    RelativeLayout.LayoutParams layoutParams;
    JSONObject eventJson,planJson;

    public SingleEliminationFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // bracketView has not been assigned yet at this point, so the layout is inflated with no
        // parent and is not attached.
        rootView = inflater.inflate(R.layout.single_elimination, bracketView, false);
        RelativeLayout layout=(RelativeLayout)rootView.findViewById(R.id.topbar);
        setElevation(layout);
        getDataManager().setManageScreen("singleelimination");
        getDataManager().setJoineeScreen("singleelimination");
        toolbarText=(TextView)rootView.findViewById(R.id.toolbar);
        totalRounds=getArguments().getInt("rounds");
        teamCount=getArguments().getInt("n");
        stage=getArguments().getString("stage");
        ZoomMovableRelativeLayout movelayout=new ZoomMovableRelativeLayout(getActivity(),getFragmentManager());
        try {
            // eventJson supplies the event_id used in every bracket URL and the winners label on
            // each card. If either string fails to parse, the stack trace is printed and that
            // field stays null.
            eventJson = new JSONObject(getDataManager().getMatch().getEventJson());
            planJson=new JSONObject(getDataManager().getMatch().getPlan());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bracketView=(LinearLayout)rootView.findViewById(R.id.bracket_view);
        groupCount=getArguments().getInt("data");
        Resources r = getActivity().getApplicationContext().getResources();
        density = r.getDisplayMetrics().density;
        // The inflater is kept in a field because showGroups builds the cards without access to
        // the onCreateView parameter.
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        roundCount=getArguments().getInt("rounds");
        // showStage must run after eventJson, bracketView, inflater and groupCount are set, since
        // both of its branches read them.
        showStage();
        FrameLayout back=(FrameLayout)rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return rootView;
    }
    public void goBack() {
        // stepMode becomes 2 only after a group card is tapped. Back then builds a fresh instance
        // from the same values, whose stepMode starts at 1, so the group list is shown again. The
        // stage name is copied across too, since showStage reads "stage_name" on the fresh
        // instance. In every other case back goes to PlanMapFragment.
        if (stepMode==2) {

            Bundle bundle = new Bundle();
            bundle.putInt("rounds", roundCount);
            bundle.putInt("data", groupCount);
            bundle.putInt("n", teamCount);
            bundle.putString("stage", stage);
            bundle.putString("stage_name", getArguments().getString("stage_name"));
            Fragment singleelimination = new SingleEliminationFragment();
            singleelimination.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.manage_container, singleelimination).commit();

        }
        else {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new PlanMapFragment()).commit();
        }
    }
    public void showStage(){
        try {
            // With no groups, the bracket is for group 0. The URL is base + "/cricket/brackets/" +
            // stage + "/0/" + event_id + "/" + elimination; for stage "s1", event 42 and
            // elimination "x" the path is /cricket/brackets/s1/0/42/x.
            if (groupCount==0) {
                Fragment bracketsFragment=new BracketsWebFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("flag", stepMode);
                bundle.putString("elimination", getArguments().getString("elimination"));
                bundle.putInt("rounds", roundCount);
                bundle.putInt("data1", groupCount);
                bundle.putInt("n", teamCount);
                bundle.putString("stage", stage);
                bundle.putString("stage_name", getArguments().getString("stage_name"));
                bundle.putString("group", "0");
                // The base URL depends on the build type. Any value other than the three cases
                // leaves "url" out of the bundle. A missing event_id throws before the replace and
                // is caught below, so in that case no fragment is shown.
                switch (ServerConfig.getBuildType()) {
                    case "development": {
                        bundle.putString("url", ServerConfig.getServerUrl() + "/cricket/brackets/" + stage + "/" + 0  + "/" + eventJson.getString("event_id") + "/" + getArguments().getString("elimination"));
                        break;
                    }
                    case "release": {
                        bundle.putString("url", ServerConfig.getWebUrl() + "/cricket/brackets/" + stage + "/" + 0  + "/" + eventJson.getString("event_id") + "/" + getArguments().getString("elimination"));
                        break;
                    }
                    case "debug": {
                        bundle.putString("url", ServerConfig.getLocalUrl() + "/cricket/brackets/" + stage + "/" + 0  + "/" + eventJson.getString("event_id") + "/" + getArguments().getString("elimination"));
                        break;
                    }
                }
                bracketsFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.manage_container, bracketsFragment).commit();
            } else {
                toolbarText.setText("Groups");
                showGroups();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void showGroups(){
        // The dialog is hidden inside the loop after each card is added.
        showProgressDialog();
        for (int i=0;i<groupCount;i++){
            View groupsView=inflater.inflate(R.layout.brackets_groups,null);
            TextView group= (TextView) groupsView.findViewById(R.id.grouptext);
            TextView winner= (TextView) groupsView.findViewById(R.id.winner);
            TextView teams= (TextView) groupsView.findViewById(R.id.teams);
            TextView rounds=(TextView)groupsView.findViewById(R.id.rounds);
            TextView matches=(TextView)groupsView.findViewById(R.id.matches);
            LinearLayout bracketGroup=(LinearLayout)groupsView.findViewById(R.id.bracketgroup);
            teams.setText(String.valueOf(teamCount)+" Teams");
            rounds.setText(String.valueOf(totalRounds)+" Rounds");
            // In single elimination each match knocks out one team, so n teams need n-1 matches; 8
            // teams gives 7.
            matches.setText((String.valueOf(((teamCount-1))+ " Matches")));
            layoutParams=new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            groupsView.setLayoutParams(layoutParams);
            // x is the 1-based group label. currentGroup is overwritten on each pass, so after the
            // loop it holds the last group number.
            final int x = currentGroup = i + 1;
            final int finalI = i;
            bracketGroup.setLayoutParams(layoutParams);
            bracketGroup.setVisibility(View.VISIBLE);
            group.setText("Group " + x);
            try {
                // The winners count is always read from the fixed "stage_one" key of eventJson,
                // whatever the stage argument is.
                winner.setText("          "+eventJson.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group")
                        .get("winners_per_group")+" Winner(s)                 ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bracketView.addView(groupsView);
            hideProgressDialog();
            groupsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tap sets stepMode to 2 before building the bundle, so "flag" carries 2.
                    // It is also the value goBack checks to rebuild the group list.
                    toolbarText.setText("Brackets");
                    stepMode = 2;
                    Fragment bracketWebFragment = new BracketsWebFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", stepMode);
                    bundle.putInt("rounds", roundCount);
                    bundle.putString("elimination", getArguments().getString("elimination"));
                    bundle.putInt("data1", groupCount);
                    bundle.putInt("n", teamCount);
                    bundle.putString("stage_name", getArguments().getString("stage_name"));
                    bundle.putString("stage", stage);
                    bundle.putString("group", String.valueOf(finalI +1));
                    // If event_id is missing, the exception is caught here. The fragment is then
                    // still opened, but with no "url" in its bundle.
                    try {
                        switch (ServerConfig.getBuildType()) {
                            case "development": {
                                bundle.putString("url", ServerConfig.getServerUrl() + "/cricket/brackets/" + stage + "/" + String.valueOf(finalI +1) + "/" + eventJson.getString("event_id") + "/" + getArguments().getString("elimination"));
                                break;
                            }
                            case "release": {
                                bundle.putString("url", ServerConfig.getWebUrl() + "/cricket/brackets/" + stage +  "/" + String.valueOf(finalI +1) +  "/" + eventJson.getString("event_id") + "/" + getArguments().getString("elimination"));
                                break;
                            }
                            case "debug": {
                                bundle.putString("url", ServerConfig.getLocalUrl() + "/cricket/brackets/" + stage +  "/" + String.valueOf(finalI +1) + "/" + eventJson.getString("event_id") + "/" + getArguments().getString("elimination"));
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bracketWebFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, bracketWebFragment).commit();
                }
            });
        }
    }
}
