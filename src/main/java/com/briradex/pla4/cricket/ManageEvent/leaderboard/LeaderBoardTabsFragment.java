/*
 * Builds the leaderboard screen as swipeable tabs, one per tournament stage. onCreateView parses
 * the current event's JSON from the data manager into planJson. setupViewPager then reads its
 * plan_type to fill a TabPagerAdapter, and the tab strip is bound to the pager afterwards. The
 * screen is also recorded in the data manager under an organiser or joinee key chosen by event
 * mode, and the back button swaps the shared manage_container to the matching parent screen.
 */
package com.briradex.pla4.cricket.ManageEvent.leaderboard;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.data.model.EventData;

public class LeaderBoardTabsFragment extends BaseFragment {
    /**
     * Set in onCreateView before setupViewPager reads it, and never null after that.
     */
    JSONObject planJson;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_leader_board, container, false);

        viewPager=view.findViewById(R.id.viewpager);
        tabLayout=view.findViewById(R.id.tabs);


        EventData data = getDataManager().getMatch();
        try
        {
            // setupViewPager reads planJson directly, so it is left empty rather than null if
            // this parse fails.
            planJson=new JSONObject(data.getEventJson());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            planJson=new JSONObject();
        }

        setupViewPager(viewPager);
        // Binding is posted so it runs after onCreateView returns, when the pager already has its
        // adapter; setupWithViewPager takes each tab label from getPageTitle.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        // Event mode "org" records the screen under the organiser key, and any other mode records
        // it under the joinee key.
        if (getDataManager().getEventMode().equals("org")) {
            getDataManager().setManageScreen("leaderbord");
        } else {
            getDataManager().setJoineeScreen("jleaderbord");
        }
        ((FrameLayout)view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManageScreen();
            }
        });

        return view;
    }

    /**
     * Uses the same mode test as onCreateView, so the back target matches the recorded key:
     * MatchesFragment for "org", JoineeTabsFragment otherwise.
     */
    public void openManageScreen(){
        if (getDataManager().getEventMode().equals("org")) {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchesFragment()).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new JoineeTabsFragment()).commit();
        }
    }
    // One tab per stage of the tournament's plan
    private void setupViewPager(ViewPager viewPager){
        // The child fragment manager is used because the tab pages are nested inside this
        // fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        try
        {
            // A plan_type other than the three listed adds no pages. A missing plan_type throws,
            // which is also what happens when planJson fell back to empty. The exception is caught
            // and an empty adapter is still set. Example: "three_stage" gives tabs Stage 1 to
            // Stage 3.
            switch (planJson.get("plan_type").toString()){
                case "two_stage":
                    adapter.addFragment(new StageTwoStatsFragment(), "Stage 1");
                    adapter.addFragment(new QualifyingStatsFragment(), "Stage 2");

                    break;
                case "three_stage":
                    adapter.addFragment(new StageTwoStatsFragment(), "Stage 1");
                    adapter.addFragment(new QualifyingStatsFragment(), "Stage 2");
                    adapter.addFragment(new StageThreeStatsFragment(), "Stage 3");

                    break;
                case "four_stage":
                    adapter.addFragment(new StageTwoStatsFragment(), "Stage 1");
                    adapter.addFragment(new QualifyingStatsFragment(), "Stage 2");
                    adapter.addFragment(new StageThreeStatsFragment(), "Stage 3");
                    adapter.addFragment(new QualifyingStageFragment(), "Stage 4");

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(adapter);
    }
    /**
     * Keeps two parallel lists, so fragments[i] is a page and titles[i] is its tab label.
     * addFragment is what keeps the indexes aligned.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm){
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

        public void addFragment(Fragment fragment, String title){
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position){
            return titles.get(position);
        }
    }
}
