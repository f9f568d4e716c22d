/*
 * Requests the stage four schedule by tagging the plan's stage_four settings as stage "4", then
 * turns the reply into rows for a MatchAdapter. requestSchedule sets groupCount from the plan and
 * posts the request; its success callback swaps in the reply's "data" array and calls loadAdapter.
 * loadAdapter's deferred observable runs buildRows, which sets grouped from groupCount, and its
 * success callback builds the adapter with that flag. The progress bar is shown before the post
 * and hidden by the load or error callbacks.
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

/**
 * Shows the stage four schedule as a flat list of group, round and match rows. The schedule is
 * fetched from the "unschedule" endpoint when the view is created.
 */
public class StageThreeFragment extends BaseFragment
{

    ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    List labels;
    JSONObject basicData;
    /**
     * plan.stage_four in this object decides grouping and round counts; the whole object also goes
     * into the request and to the adapter.
     */
    JSONObject planData;

    MatchAdapter adapter;

    /**
     * 0 selects the ungrouped nesting in buildRows, any other value the grouped one.
     */
    int groupCount;
    int roundCount;
    boolean grouped=false;

    /**
     * Ungrouped, this is an array of rounds holding match objects; grouped, an array of groups
     * holding such rounds.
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
        // getRounds() must return a non-null array, because its length is read before the
        // server reply replaces it.
        basicData=getDataManager().getScorecardBasicData();
        planData=getDataManager().getScorecardPlanGame();
        roundData=getDataManager().getRounds();

        roundCount = roundData.length();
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

                // The listener reads the adapter field only when a row is clicked, so it acts on
                // the adapter installed at that time, passing the clicked row's position.
                adapter = new MatchAdapter(labels,basicData,planData,getHostActivity(),grouped,getFragmentManager(),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

                // defer postpones buildRows until subscription, so the rows are taken from
                // roundData as it stands then rather than when loadAdapter ran.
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


        // Hidden again in loadAdapter's success and error callbacks, or when the request fails.
        setProgressVisible(true);

        try {


            JSONObject request = new JSONObject();

            request.put("stage", "4");
            int roundsPerGroup;



            // Grouping is on only for the exact string "yes"; any other value sends groups 0 and
            // takes the rounds value from nogroup.no_of_rounds.
            if (planData.getJSONObject("plan").getJSONObject("stage_four").get("group_status").toString().equals("yes")) {
                // parseInt needs integer text, and its NumberFormatException lies outside the
                // JSONException catch. Parsing "0" here still sends buildRows down the ungrouped
                // branch.
                groupCount = Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("group").get("groups").toString());
                roundsPerGroup = Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("group").get("rounds_per_group").toString());
            }
            else {
                groupCount = 0;
                roundsPerGroup = Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_four").getJSONObject("nogroup").get("no_of_rounds").toString());

            }

            // groups and rounds are sent as numbers, while stage is sent as the string "4".
            request.put("groups",groupCount);
            request.put("rounds",roundsPerGroup);
            // For groups "2" and rounds_per_group "3" the body holds stage "4", groups 2, rounds
            // 3, and the full plan and basic data objects.
            request.put("plangame",planData);
            request.put("basicdata",basicData);

            getConnectionTracker().post("unschedule", request, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {

                        // If "data" is missing or not an array, roundData keeps the data manager's
                        // rounds and loadAdapter still runs on them.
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

            // A missing plan key lands here before anything is posted, so no callback hides the
            // progress bar.
            e.printStackTrace();

        }


    }

    /**
     * Builds a flat list in which a header row comes before its children and holds them through
     * addChild. With groupCount 0 and roundData [[a], [b, c]], the rows are Round 1, a, Round 2,
     * b, c.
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
                    // Saved before matches are appended, since size() - 1 then moves to each new
                    // match.
                    int parentPos = children.size() - 1;
                    int len3 = round.getJSONArray(k).length();


                    for (int j = 0; j < len3; j++) {

                        children.add(new JsonTreeNode(round.getJSONArray(k).getJSONObject(j)));
                        children.get(parentPos).addChild(children.get(children.size() - 1));


                    }

                }
            }
            else {
                // With roundData [[[a, b]], [[c]]] the rows are Group 1, Round 1, a, b, Group 2,
                // Round 1, c; rounds are numbered within their group.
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
                        children.get(parentPos).addChild(children.get(children.size() - 1));
                        // Index of this round header, so its matches attach to the round rather
                        // than the group.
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
            // A malformed entry ends the build early, and the rows added before it are still
            // returned.
            e.printStackTrace();
        }

        return children;

    }



}
