/*
 * Hosts a two-tab screen of member statistics, Batting and Bowling, for the community held by the
 * data manager. onCreateView requests the member list for that community's _id. On success,
 * setupViewPager builds the pages, the tabs are bound to the pager, and the member array is
 * flattened into batting and bowling arrays that go to each page's updateStats. The pages are
 * found by the fragment tags they report through setBattingTag and setBowlingTag when they
 * inflate. The back button and a missing connection both replace this screen with
 * CommunityTabsFragment.
 */
package com.briradex.pla4.cricket.Community.stats;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityStatsFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Filled in by BattingFragment and BowlingFragment from their onCreateView, and read back in
     * loadMembers to look the pages up in the child fragment manager.
     */
    String battingTag, bowlingTag;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_community_stats, container, false);
        viewPager = (ViewPager) fragmentView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) fragmentView.findViewById(R.id.tabs);
        // Records this screen as the current back target in the data manager.
        getDataManager().setBackScreen("CommunityStats");
        JSONObject community = getDataManager().getCommunity();
        try {
            // The community id is taken from its _id value. If the stored community lacks it,
            // JSONException is caught and no request is made.
            loadMembers(community.get("_id").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout back = (FrameLayout) fragmentView.findViewById(R.id.back);
        // Back always returns to the community tabs by replacing this fragment.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommunityTabs();
            }
        });

        return  fragmentView;
    }

    public String getBattingTag() {
        return battingTag;
    }

    public void setBattingTag(String battingTag) {
        this.battingTag = battingTag;
    }

    public String getBowlingTag() {
        return bowlingTag;
    }

    public void setBowlingTag(String bowlingTag) {
        this.bowlingTag = bowlingTag;
    }

    /**
     * Without a connection, it shows the no-internet error and leaves for the community tabs at
     * once. Otherwise a progress dialog stays up until the request succeeds or fails, and each
     * path hides it.
     */
    public void loadMembers(String cid)
    {
        if (isConnected()) {
            showProgressDialog();
            // Requests the community_members/ endpoint with the community id, and the response is
            // expected to hold data.members.
            getConnectionTracker().get("community_members/",cid, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try{
                        // The pager has to be built before the pages are looked up, because every
                        // successful load sets a new adapter with fresh Batting and Bowling
                        // fragments.
                        setupViewPager(viewPager);
                        tabLayout.setupWithViewPager(viewPager);

                        // The same members array is read twice, flattened once for batting and
                        // once for bowling.
                        BattingFragment battingFragment = (BattingFragment) getChildFragmentManager().findFragmentByTag(getBattingTag());
                        battingFragment.updateStats(buildBattingData(response.getJSONObject("data").getJSONArray("members")));

                        BowlingFragment bowlingFragment = (BowlingFragment) getChildFragmentManager().findFragmentByTag(getBowlingTag());
                        bowlingFragment.updateStats(buildBowlingData(response.getJSONObject("data").getJSONArray("members")));
                        hideProgressDialog();
                    }catch(JSONException e){
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }

                @Override
                public void onError(String error) {
                    // On failure no pages are built, and only the recheck-internet error is shown.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
            openCommunityTabs();
        }
    }

    /**
     * Flattens each member to profile_pic, name, matches and p_batting, taken from the first entry
     * of the member's sports array. A member whose sports array is empty gets matches "0" and the
     * zeroed block below. A JSONException on any member stops the loop, and the entries built so
     * far are returned.
     */
    private JSONArray buildBattingData(JSONArray members){
        JSONArray battingData = new JSONArray();
        try{
            int mem = members.length();
            // Zeroed batting stats for members without any sport record
            JSONObject p_batting = new JSONObject();
            // One instance is shared by every member without sports, so it must not be changed
            // once the loop has started placing it.
            p_batting.put("out",0);
            p_batting.put("no_of_balls",0);
            p_batting.put("innings",0);
            p_batting.put("no_of_runs",0);
            p_batting.put("no_of_4s",0);
            p_batting.put("scoreboard","");
            p_batting.put("no_of_6s",0);
            for (int i = 0;i<mem ;i++ ){
                JSONObject member = new JSONObject();
                member.put("profile_pic",members.getJSONObject(i).getString("profile_pic"));
                member.put("name",members.getJSONObject(i).getString("name"));
                if(members.getJSONObject(i).getJSONArray("sports").length() > 0) {
                    // matches is stored as a string in both branches, and the batting page shows
                    // it through String.valueOf unchanged.
                    member.put("matches", members.getJSONObject(i).getJSONArray("sports").getJSONObject(0).get("matches").toString());
                    member.put("p_batting",members.getJSONObject(i).getJSONArray("sports").getJSONObject(0).getJSONObject("p_batting"));
                }
                else {
                    member.put("matches", "0");
                    member.put("p_batting",p_batting);
                }
                battingData.put(member);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return battingData;
    }

    /**
     * Same flattening as buildBattingData, but it copies the p_bowling object, and members with no
     * sports get matches "0" and the zeroed bowling block. A JSONException ends the loop and
     * returns the members collected up to that point.
     */
    private JSONArray buildBowlingData(JSONArray members){
        JSONArray bowlingData = new JSONArray();
        try{
            // Zeroed bowling stats for members without any sport record
            JSONObject p_bowling = new JSONObject();
            // This single zeroed object is placed into every member that has no sports entry.
            p_bowling.put("legbyes",0);
            p_bowling.put("wides",0);
            p_bowling.put("no_of_balls",0);
            p_bowling.put("innings",0);
            p_bowling.put("byes",0);
            p_bowling.put("no_of_runs",0);
            p_bowling.put("no_of_wickets",0);
            p_bowling.put("scoreboard","");
            p_bowling.put("no_of_overs",0);
            p_bowling.put("noballs",0);
            p_bowling.put("maiden",0);
            int mem = members.length();
            for (int i = 0;i<mem ;i++ ){

                JSONObject member = new JSONObject();
                member.put("profile_pic",members.getJSONObject(i).getString("profile_pic"));
                member.put("name",members.getJSONObject(i).getString("name"));
                if(members.getJSONObject(i).getJSONArray("sports").length() > 0) {
                    member.put("matches", members.getJSONObject(i).getJSONArray("sports").getJSONObject(0).get("matches").toString());
                    member.put("p_bowling",members.getJSONObject(i).getJSONArray("sports").getJSONObject(0).getJSONObject("p_bowling"));
                }
                else {
                    member.put("matches", "0");
                    member.put("p_bowling",p_bowling);
                }
                bowlingData.put(member);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return bowlingData;
    }

    /**
     * Swaps a new CommunityTabsFragment into community_container of this fragment's own manager,
     * without adding to the back stack.
     */
    public void openCommunityTabs()
    {
        Fragment fragment = new CommunityTabsFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.community_container,fragment).commit();
    }

    private void setupViewPager(ViewPager viewPager) {
        // Page order follows the addFragment calls: Batting is position 0 and Bowling position 1,
        // and the titles become the tab labels.
        StatsPagerAdapter statsAdapter = new StatsPagerAdapter(getChildFragmentManager());
        statsAdapter.addFragment(new BattingFragment(), "Batting");
        statsAdapter.addFragment(new BowlingFragment(), "Bowling");
        viewPager.setAdapter(statsAdapter);
    }

    /**
     * Keeps pages and titles in two parallel lists indexed by position, and addFragment keeps them
     * the same length.
     */
    class StatsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public StatsPagerAdapter(FragmentManager manager) {
            super(manager);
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
}
