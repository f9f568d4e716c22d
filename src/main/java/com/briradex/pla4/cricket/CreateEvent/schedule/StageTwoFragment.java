/*
 * Shows the stage-two match schedule as an expandable list of group, round and match rows.
 * onCreateView reads the basic data, plan and rounds from the data manager, then calls
 * requestSchedule. requestSchedule takes the group and round counts from the plan's stage_two
 * section and posts them, with both data objects, to "unschedule". The reply's "data" array
 * replaces roundData, and loadAdapter then builds the rows from it and hands them to a
 * MatchAdapter. groupCount, set in requestSchedule, decides the row layout in buildRows; buildRows
 * in turn sets grouped, which the adapter receives.
 */
package com.briradex.pla4.cricket.CreateEvent.schedule;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.JsonTreeNode;
import com.briradex.pla4.cricket.match.MatchAdapter;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StageTwoFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    MatchAdapter adapter;
    ProgressBar progressBar;
    /**
     * Ten labels, "0" to "9", are filled in onCreateView and passed unchanged to each MatchAdapter
     * built here.
     */
    List labels;
    JSONObject basicData;
    JSONObject planData;
    /**
     * Length of the rounds array read from the data manager in onCreateView; a server reply
     * replaces roundData but not this count.
     */
    int roundCount;
    JSONArray roundData;
    /**
     * Set by requestSchedule: the number of groups when stage two is grouped, otherwise 0, which
     * is the case buildRows branches on.
     */
    int groupCount;
    /**
     * Set by buildRows and passed to the adapter, so it describes the layout of the rows last
     * built.
     */
    boolean grouped=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_un_mainstage, container, false);
        progressBar= view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.matches);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        labels=new ArrayList();
        labels.add("0");
        labels.add("1");
        labels.add("2");
        labels.add("3");
        labels.add("4");
        labels.add("5");
        labels.add("6");
        labels.add("7");
        labels.add("8");
        labels.add("9");
        basicData=getDataManager().getScorecardBasicData();
        planData=getDataManager().getScorecardPlanGame();
        // This roundData is replaced when the schedule request succeeds and is kept otherwise.
        roundData=getDataManager().getRounds();
        roundCount=roundData.length();
        // Rows are built only after the request answers, so the list stays empty with the progress
        // bar showing until then.
        requestSchedule();
        return  view;
    }

    private void setProgressVisible(boolean value) {
        if (value) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
    private void loadAdapter() {
        getRequestManager().subscribeList(new RequestManager.ListCallback() {
            @Override
            public void onSuccess(List<JsonTreeNode> nodes) {
                adapter= new MatchAdapter(labels,basicData,planData,getActivity(),grouped,getFragmentManager(),new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Adapter position of the tapped row, so the adapter expands or collapses
                        // the node at that index of the flat node list.
                        int i=recyclerView.getChildAdapterPosition(v);
                        adapter.toggle(i);
                    }
                });
                recyclerView.setAdapter(adapter);
                // The adapter is attached before its items are set, so the list redraws with the
                // nodes once they arrive.
                adapter.setItems(nodes);

                setProgressVisible(false);
            }

            @Override
            public void onError(String message) {
                setProgressVisible(false);
                showGenericError();
            }

            @Override
            public Observable<List<JsonTreeNode>> getObservable() {
                // defer runs buildRows only on subscription, so it reads the roundData and
                // groupCount that requestSchedule set before calling loadAdapter.
                return Observable.defer(
                        new Callable<ObservableSource<? extends List<JsonTreeNode>>>() {
                            @Override
                            public ObservableSource<? extends List<JsonTreeNode>> call() {
                                return Observable.just(buildRows());
                            }
                        }
                );
            }
        });
    }
    private void requestSchedule()
    {
        // The progress bar stays visible until the request or the row loading ends in success or
        // error.
        setProgressVisible(true);
        try{
            JSONObject game=new JSONObject();

            game.put("stage","2");
            int round;
            // When group_status is "yes", the counts come from stage_two.group; otherwise they
            // come from stage_two.nogroup with groupCount 0. For example, groups "2" and
            // rounds_per_group "3" send groups 2 and rounds 3.
            if(planData.getJSONObject("plan").getJSONObject("stage_two").get("group_status").toString().equals("yes"))
            {
                groupCount=Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("group").get("groups").toString());
                round=Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("group").get("rounds_per_group").toString());
            }
            else{
                groupCount=0;
                round=Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_two").getJSONObject("nogroup").get("no_of_rounds").toString());
            }

            game.put("groups",groupCount);
            game.put("rounds",round);
            game.put("plangame",planData);
            game.put("basicdata",basicData);
            getConnectionTracker().post("unschedule",game, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // If the reply has no "data" array, the earlier roundData from the data
                        // manager is kept and the list is still built from it.
                        roundData = result.getJSONArray("data");

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    loadAdapter();
                }

                @Override
                public void onError(String message) {
                    setProgressVisible(false);
                    showGenericError();
                }
            });


        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


    }
    /**
     * Flattens the schedule into one list in display order and links each header to its children
     * with addChild. Ungrouped data [[m1,m2],[m3]] gives Round 1, m1, m2, Round 2, m3. Grouped
     * data [[[m1],[m2]]] gives Group 1, Round 1, m1, Round 2, m2, with both rounds as children of
     * the group.
     */
    private List<JsonTreeNode> buildRows() {
        List<JsonTreeNode> nodes = new ArrayList<>();

        try {

            int rounds=0;
            int matches=0;


            if(groupCount==0)
            {
                grouped=false;
                JSONArray data=roundData;
                rounds=data.length();

                int i=0;
                while(i<rounds)
                {

                    JSONObject r=new JSONObject();
                    r.put("name","Round "+(i+1));
                    nodes.add(new JsonTreeNode(r));
                    // Index of the round header just added; the matches that follow are linked to
                    // it.
                    int rno=nodes.size()-1;

                    JSONArray matchArray=data.getJSONArray(i);

                    matches=matchArray.length();
                    int j=0;
                    while(j<matches)
                    {


                        nodes.add(new JsonTreeNode(matchArray.getJSONObject(j)));

                        //add match to round

                        nodes.get(rno).addChild(nodes.get(nodes.size() - 1));
                        ++j;

                    }
                    ++i;

                }
            }
            else
            {
                grouped=true;
                JSONArray data=roundData;
                // Here each outer entry is one group, holding an array of rounds, each of which is
                // an array of matches.
                int c=data.length();
                int i=0;

                while(i<c)
                {
                    JSONArray round=data.getJSONArray(i);
                    rounds=round.length();
                    //add group to arraylist
                    JSONObject g=new JSONObject();
                    g.put("name","Group "+(i+1));

                    nodes.add(new JsonTreeNode(g));
                    // Index of the group header, so each round created below becomes its child.
                    int gno=nodes.size()-1;


                    int j=0;
                    while(j<rounds)
                    {

                        //add round to group
                        JSONObject r=new JSONObject();
                        r.put("name","Round "+(j+1));
                        nodes.add(new JsonTreeNode(r));
                        nodes.get(gno).addChild(nodes.get(nodes.size() -1 ));

                        // The round header's index is taken after adding it, so the matches attach
                        // to the round rather than the group.
                        int rno=nodes.size() -1;




                        JSONArray matchArray=round.getJSONArray(j);

                        matches=matchArray.length();
                        int k=0;
                        while(k<matches)
                        {


                            nodes.add(new JsonTreeNode(matchArray.getJSONObject(k)));

                            //add match to round

                            nodes.get(rno).addChild(nodes.get(nodes.size() - 1));

                            ++k;

                        }
                        ++j;

                    }
                    ++i;

                }



            }


        }
        catch (JSONException e)
        {
            // A malformed entry stops the walk, but rows added before it are still returned.
            e.printStackTrace();
        }


        return nodes;
    }

}
