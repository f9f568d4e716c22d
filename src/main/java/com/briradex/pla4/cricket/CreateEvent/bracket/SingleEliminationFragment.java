/*
 * Shows the groups of a single-elimination stage as tappable cards, or goes straight to the
 * bracket screen when the stage has no groups. onCreateView reads the round count, team count,
 * stage and group count ("data") from its arguments and loads the scorecard plan from the data
 * manager. It then calls showNextStage, which either replaces the container with a
 * BracketsWebViewFragment for group "0" or builds one card per group through addGroupViews.
 * Tapping a card sets mode to 2 and opens the bracket screen for that group. navigateBack reads
 * mode to choose between rebuilding this fragment and returning to StageDetailsFragment.
 */
package com.briradex.pla4.cricket.CreateEvent.bracket;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.CreateEvent.stage.StageDetailsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Views.ZoomMovableRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleEliminationFragment extends BaseFragment {

    View rootView;
    RelativeLayout.LayoutParams groupLayoutParams;
    float density;
    LinearLayout bracketView;
    int roundCount;
    String stage;
    int teamCount;
    LayoutInflater inflater;
    int groupIndex = 0;
    int dataCount;
    /**
     * 1 while the group list or direct bracket is being shown; a card tap sets it to 2, and
     * navigateBack branches on it.
     */
    int mode = 1;
    JSONObject plan;
    TextView toolbarTitle;
    int rounds;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.single_elimination,bracketView,false);
        setElevation((RelativeLayout) rootView.findViewById(R.id.topbar));
        getDataManager().setCurrentPage("SingleElimination");
        toolbarTitle= (TextView) rootView.findViewById(R.id.toolbar);
        // roundCount and rounds both come from the "rounds" argument; roundCount is printed on
        // each card and rounds is forwarded in every outgoing bundle.
        roundCount=getArguments().getInt("rounds");
        teamCount=getArguments().getInt("n");
        stage=getArguments().getString("stage");
        final ZoomMovableRelativeLayout mainLayout = new ZoomMovableRelativeLayout(getActivity(),getFragmentManager());
        plan=getDataManager().getScorecardPlanGame();
        bracketView= (LinearLayout) rootView.findViewById(R.id.bracket_view);
        // Number of groups in the stage; zero means the stage has no group split.
        dataCount= getArguments().getInt("data");
        density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rounds = getArguments().getInt("rounds");
        // Must run last, because addGroupViews needs plan, bracketView, inflater and toolbarTitle,
        // which are all assigned above.
        showNextStage();
        ((FrameLayout)rootView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        return rootView;
    }

    public void navigateBack()
    {
        // Rebuilds this fragment from the same argument values, so the new instance starts again
        // in mode 1 and reruns showNextStage.
        if(mode==2)
        {
            Bundle bb=new Bundle();
            bb.putInt("rounds",rounds);
            bb.putInt("data",dataCount);
            bb.putInt("n",teamCount);
            bb.putString("stage",stage);
            bb.putString("stage_name",getArguments().getString("stage_name"));
            Fragment m=new SingleEliminationFragment();
            m.setArguments(bb);
            getFragmentManager().beginTransaction().replace(R.id.create_container,m).commit();

        }else {
            // Any other mode leaves the bracket flow and returns to stage details.
            getFragmentManager().beginTransaction().replace(R.id.create_container,new StageDetailsFragment()).commit();
        }
    }


    private void addGroupViews()
    {
        showProgressDialog();

        for (int i=0;i<dataCount;i++)
    {
        // A final copy of the loop index, so each click listener keeps its own group number.
        final int k=i;
        View v=inflater.inflate(R.layout.brackets_groups,null);
        final TextView group=(TextView) v.findViewById(R.id.grouptext);
        final TextView winners=(TextView) v.findViewById(R.id.winner);
        final TextView teamsText=(TextView) v.findViewById(R.id.teams);
        final TextView roundsText=(TextView) v.findViewById(R.id.rounds);
        final TextView matches=(TextView) v.findViewById(R.id.matches);
        final LinearLayout bracketgroup=(LinearLayout) v.findViewById(R.id.bracketgroup);
        teamsText.setText(teamCount+" Teams");
        roundsText.setText(roundCount+" Rounds");
        // In single elimination every match knocks out one team, so n teams need n-1 matches; for
        // example, 8 teams gives 7 matches.
        matches.setText(String.valueOf(teamCount-1)+" Matches");
        groupLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(groupLayoutParams);
        bracketgroup.setLayoutParams(groupLayoutParams);
        bracketgroup.setVisibility(View.VISIBLE);
        // Group labels are 1-based; groupIndex ends up holding the label of the last card built.
        group.setText("Group "+ (groupIndex = i + 1));
        try {
            // Reads plan.plan.<stage_name>.group.winners_per_group. If any key on that path is
            // missing, the JSONException is only printed and the winners text keeps its layout
            // default.
            winners.setText("          "+plan.getJSONObject("plan").getJSONObject(getArguments().getString("stage_name")).getJSONObject("group").get("winners_per_group")+" Winner(s)                 ");
        }catch (JSONException e){
            e.printStackTrace();
        }
        bracketView.addView(v);
        hideProgressDialog();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText("Brackets");
                mode = 2;
                Fragment m = new BracketsWebViewFragment();
                Bundle bb=new Bundle();
                bb.putInt("flag",mode);
                bb.putInt("rounds",rounds);
                bb.putString("elimination",getArguments().getString("elimination"));
                bb.putInt("data1",dataCount);
                bb.putInt("n",teamCount);
                bb.putString("stage_name",getArguments().getString("stage_name"));
                bb.putString("stage",stage);
                // The group number matches the card label; for example, the third card (k = 2)
                // sends "3".
                bb.putString("group",String.valueOf(k+1));
                m.setArguments(bb);
                getFragmentManager().beginTransaction().replace(R.id.create_container,m).commit();

            }
        });
    }
    }

    public void showNextStage()
    {
        if(dataCount==0){
            Fragment m = new BracketsWebViewFragment();
            Bundle bb=new Bundle();
            bb.putInt("flag",mode);
            bb.putString("elimination",getArguments().getString("elimination"));
            bb.putInt("rounds",rounds);
            bb.putInt("data1",dataCount);
            bb.putInt("n",teamCount);
            bb.putString("stage",stage);
            bb.putString("stage_name",getArguments().getString("stage_name"));
            // "0" tells the bracket screen that there is no group, because dataCount is 0.
            bb.putString("group","0");
            m.setArguments(bb);
            getFragmentManager().beginTransaction().replace(R.id.create_container,m).commit();
        }else {
            // Only the grouped path sets this title; the direct path replaces the whole fragment
            // instead.
            toolbarTitle.setText("Groups");
            addGroupViews();}
    }

}
