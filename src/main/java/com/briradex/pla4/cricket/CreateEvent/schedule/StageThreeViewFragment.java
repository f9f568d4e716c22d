/*
 * Fetches the stage three schedule and shows it as header and match rows in a list. onCreateView
 * loads the stored basic data, plan and rounds, and requestSchedule reads plan.stage_three to set
 * groupCount, then posts a stage "3" request to "unschedule". A reply replaces roundData and
 * triggers loadAdapter, whose deferred observable runs buildRows and whose success callback
 * installs a new MatchAdapter over the rows. groupCount must be set before buildRows runs, as it
 * picks the nesting buildRows reads and the grouped flag the adapter gets.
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

public class StageThreeViewFragment extends BaseFragment
{

    ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Ten fixed strings, "0" to "9", given unchanged to each new MatchAdapter.
     */
    List labels;
    JSONObject basicData;
    JSONObject planData;

    MatchAdapter adapter;

    /**
     * Stays at its default 0 until requestSchedule reads the plan; 0 means ungrouped rows.
     */
    int groupCount;
    int roundCount;
    boolean grouped=false;

    /**
     * Reply data must nest as rounds of matches when groupCount is 0, and as groups of rounds of
     * matches otherwise.
     */
    JSONArray roundData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_un_mainstage, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.matches);
        // use a linear layout manager
        recyclerView.setHasFixedSize(true);


        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);


        labels = new ArrayList<>();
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
        // getRounds() needs to be non-null, because its length is read before the reply can
        // replace it.
        basicData=getDataManager().getScorecardBasicData();
        planData=getDataManager().getScorecardPlanGame();
        roundData=getDataManager().getRounds();

        roundCount = roundData.length();
        // Called last, once the views and plan fields used by the request and its callbacks exist.
        requestSchedule();

        return view;

    }

    private void setProgressVisible(boolean visible) {
        if(visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    private void loadAdapter() {

        getRequestManager().subscribeList(new RequestManager.ListCallback() {

            @Override
            public void onSuccess(List<JsonTreeNode> data) {

                // A new adapter replaces the previous one on each successful load; grouped here is
                // the value buildRows set for these rows.
                adapter = new MatchAdapter(labels,basicData,planData,getHostActivity(),grouped,getFragmentManager(),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time, so it matches the row's place in the adapter
                        // currently shown.
                        int pos = recyclerView.getChildAdapterPosition(v);
                        adapter.toggle(pos);
                    }
                });

                recyclerView.setAdapter(adapter);
                adapter.setItems(data);

                setProgressVisible(false);

            }

            @Override
            public void onError(String e) {

                setProgressVisible(false);
                showGenericError();

            }

            @Override
            public Observable<List<JsonTreeNode>> getObservable() {

                // Because of defer, buildRows runs on subscription and sees roundData as replaced
                // by the reply.
                return Observable.defer(new Callable<ObservableSource<? extends List<JsonTreeNode>>>() {
                    @Override
                    public ObservableSource<? extends List<JsonTreeNode>> call() {
                        return Observable.just(buildRows());
                    }
                });

            }

        });

    }


    private void requestSchedule(){


        // loadAdapter's callbacks and the request's error callback hide the bar again.
        setProgressVisible(true);

        try {


            JSONObject request = new JSONObject();

            request.put("stage", "3");
            int roundsPerGroup;



            // Anything but the exact string "yes" counts as ungrouped, sending groups 0 and
            // nogroup.no_of_rounds as rounds.
            if (planData.getJSONObject("plan").getJSONObject("stage_three").get("group_status").toString().equals("yes")) {
                // Both values must be integer text; NumberFormatException escapes the
                // JSONException catch. A groups value of 0 still builds ungrouped rows.
                groupCount = Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("group").get("groups").toString());
                roundsPerGroup = Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("group").get("rounds_per_group").toString());
            }
            else {
                groupCount = 0;
                roundsPerGroup = Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_three").getJSONObject("nogroup").get("no_of_rounds").toString());

            }

            // Ungrouped with no_of_rounds "4", the body holds stage "3", groups 0 and rounds 4,
            // plus the whole plan and basic data.
            request.put("groups",groupCount);
            request.put("rounds",roundsPerGroup);
            request.put("plangame",planData);
            request.put("basicdata",basicData);

            getConnectionTracker().post("unschedule", request, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {

                        // On a JSONException roundData stays as the stored rounds, and loadAdapter
                        // below still runs.
                        roundData = response.getJSONArray("data");

                    } catch (JSONException e) {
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

        } catch (JSONException e) {

            // Nothing was posted on this path, so the progress bar shown at the start stays
            // visible.
            e.printStackTrace();

        }


    }

    /**
     * Turns roundData into one flat list in which each header precedes its children and holds them
     * through addChild. Ungrouped, [[x, y]] gives Round 1, x, y, with Round 1 holding x and y; an
     * empty roundData gives an empty list.
     */
    private List<JsonTreeNode> buildRows() {

        List<JsonTreeNode> children = new ArrayList<>();

        try {

            if(groupCount==0){
                grouped=false;
                JSONArray round = roundData;

                for (int k = 0, len2 = round.length(); k < len2; k++) {


                    JSONObject data = new JSONObject();
                    data.put("name", "Round " + (k + 1));
                    children.add(new JsonTreeNode(data));
                    // Kept before matches are appended, as children.size() - 1 then names the
                    // latest match.
                    int parentPos = children.size() - 1;
                    int len3 = round.getJSONArray(k).length();


                    for (int j = 0; j < len3; j++) {

                        children.add(new JsonTreeNode(round.getJSONArray(k).getJSONObject(j)));
                        children.get(parentPos).addChild(children.get(children.size() - 1));


                    }

                }
            }
            else {
                // Grouped, [[[x], [y]]] gives Group 1, Round 1, x, Round 2, y: the group holds
                // both round headers and each round holds its match.
                grouped = true;
                for (int i = 0, len = roundData.length(); i < len; i++) {
                    JSONArray group = roundData.getJSONArray(i);

                    JSONObject data = new JSONObject();
                    data.put("name", "Group " + (i + 1));
                    children.add(new JsonTreeNode(data));
                    int parentPos = children.size() - 1;
                    int len2 = group.length();

                    for (int k = 0; k < len2; k++) {
                        JSONObject roundTitle = new JSONObject();
                        roundTitle.put("name", "Round " + (k + 1));
                        children.add(new JsonTreeNode(roundTitle));
                        // Links the round header to its group before the round's own matches
                        // follow it.
                        children.get(parentPos).addChild(children.get(children.size() - 1));
                        int roundPos = children.size() - 1;
                        int len3 = group.getJSONArray(k).length();

                        for (int j = 0; j < len3; j++) {

                            children.add(new JsonTreeNode(group.getJSONArray(k).getJSONObject(j)));
                            children.get(roundPos).addChild(children.get(children.size() - 1));

                        }

                    }
                }

            }
        } catch (JSONException e) {
            // Any malformed entry stops the build, returning only the rows added before it.
            e.printStackTrace();
        }

        return children;

    }




}
