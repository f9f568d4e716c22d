/*
 * Fetches the stage one schedule from the server and lists it as group, round and match rows
 * linked into a tree. onCreateView reads the stored basic data, plan and rounds, then
 * requestSchedule reads the plan's stage_one settings, posts them to "unschedule" and, on a reply,
 * swaps in the new rounds and sets the parent's flagOne. loadAdapter subscribes an observable that
 * runs buildRows and installs a new MatchAdapter with the rows. groupCount decides which nesting
 * buildRows expects, and buildRows sets grouped for the adapter. The progress bar shows from the
 * request until a load or error callback hides it.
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

public class StageOneFragment extends BaseFragment {

    ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    List labels;
    JSONObject basicData;
    /**
     * Its plan.stage_one entry decides grouping and round counts; the whole object is also sent in
     * the request and given to the adapter.
     */
    JSONObject planData;

    MatchAdapter adapter;

    /**
     * Set in requestSchedule before the request is posted; 0 makes buildRows read roundData as
     * ungrouped, any other value as grouped.
     */
    int groupCount;
    int roundCount;
    boolean grouped = false;

    /**
     * With groupCount 0 this must be an array of rounds, each an array of match objects; otherwise
     * an array of groups, each an array of such rounds.
     */
    JSONArray roundData;
    private boolean loaded = false;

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
        // getRounds() must not be null here, since its length is read before any server reply
        // arrives.
        basicData = getDataManager().getScorecardBasicData();
        planData = getDataManager().getScorecardPlanGame();
        roundData = getDataManager().getRounds();

        roundCount = roundData.length();
        requestSchedule();

        return view;

    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    private void requestSchedule() {


        // The bar is hidden again by loadAdapter's callbacks, or when the request fails.
        setProgressVisible(true);

        try {


            JSONObject request = new JSONObject();

            request.put("stage", "1");
            int roundsPerGroup;


            // Only the exact string "yes" turns grouping on; any other value sends groups 0 and
            // uses nogroup.no_of_rounds as the rounds value.
            if (planData.getJSONObject("plan").getJSONObject("stage_one").get("group_status").toString().equals("yes")) {
                // These must be integer text, as NumberFormatException is outside the
                // JSONException catch; a groups value of 0 still yields ungrouped rows.
                groupCount = Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("groups").toString());
                roundsPerGroup = Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("group").get("rounds_per_group").toString());
            } else {
                groupCount = 0;
                roundsPerGroup = Integer.parseInt(planData.getJSONObject("plan").getJSONObject("stage_one").getJSONObject("nogroup").get("no_of_rounds").toString());

            }

            // For groups "2" and rounds_per_group "3" the body carries groups 2 and rounds 3;
            // ungrouped with no_of_rounds "5" it carries groups 0 and rounds 5, beside stage "1".
            request.put("groups", groupCount);
            request.put("rounds", roundsPerGroup);
            request.put("plangame", planData);
            request.put("basicdata", basicData);


            getConnectionTracker().post("unschedule", request, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {

                        // flagOne is set only after "data" parses. On a JSONException the flag
                        // stays unset, but the adapter still loads with the previous roundData.
                        // The cast needs getParentFragment() to return a ScheduleListFragment.
                        roundData = response.getJSONArray("data");
                        ((ScheduleListFragment)getParentFragment()).flagOne = true;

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

            // Reached when a plan key is missing: nothing is posted, so no callback hides the
            // progress bar shown above.
            e.printStackTrace();

        }


    }

    private void loadAdapter() {

        getRequestManager().subscribeList(new RequestManager.ListCallback() {

            @Override
            public void onSuccess(List<JsonTreeNode> data) {

                // The click listener reads the adapter field when clicked, so it toggles on
                // whichever adapter is installed at that time.
                adapter = new MatchAdapter(labels, basicData, planData, getHostActivity(), grouped,getFragmentManager(), new View.OnClickListener() {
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

                // defer runs buildRows only when the observable is subscribed, so the rows reflect
                // roundData and groupCount at that moment, not when loadAdapter was called.
                return Observable.defer(new Callable<ObservableSource<? extends List<JsonTreeNode>>>() {
                    @Override
                    public ObservableSource<? extends List<JsonTreeNode>> call() {
                        return Observable.just(buildRows());
                    }
                });

            }

        });

    }

    /**
     * Flattens roundData into one list in which each header row comes before its children and
     * holds them through addChild. Ungrouped example: [[m1, m2], [m3]] gives Round 1, m1, m2,
     * Round 2, m3, with Round 1 holding m1 and m2.
     */
    private List<JsonTreeNode> buildRows() {

        List<JsonTreeNode> children = new ArrayList<>();

        try {
            if (groupCount == 0) {
                grouped = false;
                JSONArray round = roundData;

                for (int k = 0, len2 = round.length(); k < len2; k++) {


                    JSONObject data = new JSONObject();
                    data.put("name", "Round " + (k + 1));
                    children.add(new JsonTreeNode(data));
                    // Kept before matches are appended, because children.size() - 1 then points at
                    // the newest match.
                    int parentPos = children.size() - 1;
                    int len3 = round.getJSONArray(k).length();


                    for (int j = 0; j < len3; j++) {

                        children.add(new JsonTreeNode(round.getJSONArray(k).getJSONObject(j)));
                        children.get(parentPos).addChild(children.get(children.size() - 1));


                    }

                }
            } else {
                // Grouped example: [[[m1], [m2, m3]]] gives Group 1, Round 1, m1, Round 2, m2, m3;
                // the group holds both round headers and round numbers restart in each group.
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
            // A malformed entry stops the loops; the rows added before it are still returned.
            e.printStackTrace();
        }

        return children;

    }


}
