/*
 * Builds the group-assignment screen for the current event. It parses the plan, matches, teams and
 * extras from the data manager, then loadData sorts the teams inside a deferred observable handed
 * to the request manager. On success it stores the sorted teams back in the data manager, fills a
 * tabbed pager with one page for each stage whose plan enables groups, and selects the tab for the
 * data manager's current stage. The pager is only built after the sort finishes, so every page
 * sees the sorted team data. The back button swaps the manage container to the invite options
 * screen.
 */
package com.briradex.pla4.cricket.ManageEvent.assignteams;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignGroupCardFragment extends BaseFragment {
    /**
     * teams starts as the parsed event list, and sortTeams replaces it with a sorted, trimmed copy
     * before onSuccess publishes it.
     */
    JSONArray matches,teams,groups;
    JSONObject planJson,extras;

    ViewPager viewPager;
    TabLayout tabLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_assign_groupcard, container, false);

        EventData eventData = getDataManager().getMatch();
        // A parse failure is only logged, so any field after the failing one stays null.
        try{
            planJson= new JSONObject(eventData.getPlan());
            matches = new JSONArray(eventData.getMatches());
            teams = new JSONArray(eventData.getTeams());
            groups = new JSONArray(eventData.getTeams());
            extras = new JSONObject(eventData.getExtras());
        }catch (JSONException e){
            e.printStackTrace();
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        // loadData must run after viewPager and tabLayout are found, because its success callback
        // uses both.
        loadData();
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrganizerMenu();
            }
        });

        getDataManager().setManageScreen("AssignGroupcard");

        return rootView;
    }

    /**
     * Pages are added in the fixed order Stage 1, 2, 3 and only for stages whose group_status is
     * "yes", so page index and stage number can differ. For example, if only stage_two and
     * stage_three are enabled, "Stage 2" is page 0 and "Stage 3" is page 1. A missing stage or
     * group_status key throws, which stops later stages from being added, but the adapter is still
     * attached with the pages added so far.
     */
    private void setupPager(ViewPager viewPager) {
        GroupPagerAdapter adapter = new GroupPagerAdapter(getChildFragmentManager());

        try{
            JSONObject plan = planJson.getJSONObject("plan");

            if(plan.getJSONObject("stage_one").get("group_status").toString().equals("yes")){
                adapter.addFragment(new StageOneFragment(), "Stage 1");
            }

            if(plan.getJSONObject("stage_two").get("group_status").toString().equals("yes")){
                adapter.addFragment(new StageTwoFragment(), "Stage 2");
            }

            if(plan.getJSONObject("stage_three").get("group_status").toString().equals("yes")){
                adapter.addFragment(new StageThreeFragment(), "Stage 3");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        viewPager.setAdapter(adapter);
    }

    public void loadData(){
        // Both callbacks hide this dialog, on success and on error.
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // By this point teams holds the sorted list, because sortTeams ran in the
                // observable before this callback.
                getDataManager().setTeamData(teams);

                // The adapter must be attached before setupWithViewPager, which builds the tabs
                // from the adapter's page titles.
                setupPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);

                // The tab is looked up by its stage title, since stages without groups have no
                // tab. An unmatched stage leaves the pager on its first page.
                switch (getDataManager().getStage()){
                    case "stage_one":
                        showStageTab("Stage 1");
                    break;

                    case "stage_two":
                        showStageTab("Stage 2");
                    break;

                    case "stage_three":
                        showStageTab("Stage 3");
                    break;

                    case "stage_four":
                        showStageTab("Stage 4");
                    break;
                }

                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {

                // defer postpones sortTeams until the request manager subscribes. The empty object
                // it emits only signals completion, and onSuccess never reads it.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        return Observable.just(sortTeams());
                    }
                });
            }
        });
    }

    /**
     * Selects the first page whose title equals the given one and stops there; if no title
     * matches, the current page is kept.
     */
    private void showStageTab(String title){
        PagerAdapter adapter = viewPager.getAdapter();
        for(int i=0;i<adapter.getCount();i++){
            if(title.equals(String.valueOf(adapter.getPageTitle(i)))){
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    // Orders teams by ascending team_num, then drops the directly moving participants from the front.
    private JSONObject sortTeams(){
        // Each outer pass scans every team for the next expected team_num k, so a team is copied
        // once k reaches its number. For example, team_nums 2,1,3 give 1 in the first pass, then 2
        // and 3 in the second, producing 1,2,3. A team whose number repeats one already taken, or
        // lies outside the unbroken run from 1, is never copied. An unreadable entry is logged and
        // skipped.
        try {
            int k=1;
            int count=teams.length();
            JSONArray new_arr=new JSONArray();

            for(int i=0;i<count;i++){
                for(int j=0;j<count;j++){
                    try{
                        if (teams.getJSONObject(j).getInt("team_num") == k) {
                            new_arr.put(teams.getJSONObject(j));
                            k++;
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }

            teams=new_arr;

            // These keys are read at the top level of planJson, not under "plan". With status
            // "yes" and a count of 2, the two lowest-numbered teams are removed, so teams 1..6
            // become 3..6.
            if(planJson.getString("directly_moving_status").equals("yes")){
                int dm_count=Integer.parseInt(planJson.getString("directly_moving_participants"));
                for(int i=0;i<dm_count;i++){
                    teams.remove(0);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        // The returned object is empty and only completes the stream.
        return new JSONObject();
    }

    /**
     * fragments and titles are parallel lists that addFragment keeps the same length, so one
     * position indexes both.
     */
    class GroupPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Replaces the manage container's content with the invite options screen without adding to the
     * back stack.
     */
    public void showOrganizerMenu(){
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new InviteOptionsFragment())
                .commit();
    }
}
