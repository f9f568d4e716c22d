/*
 * Hosts a two-tab pager holding the gear and wear kit pages, and on continue copies both pages'
 * JSON arrays into the data manager's scorecard basic data before swapping the create container to
 * BasicDataFragment. The pages live in the child fragment manager. The gear page stores its
 * pager-assigned tag here through setGearTag, and the wear tag is whatever setWearTag last
 * received. The continue handler finds both pages by these tags. Back swaps to the same fragment
 * without saving anything.
 */
package com.briradex.pla4.cricket.CreateEvent.gearkit;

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
import android.widget.RelativeLayout;

import com.briradex.pla4.cricket.CreateEvent.BasicDataFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameKitFragment extends BaseFragment {

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public GameKitFragment(){

    }
    /**
     * Child fragment tags used by the continue handler to find the two pages; they stay null until
     * the pages set them.
     */
    String gearTag,wearTag;
//create player kit
    @Override
    public View onCreateView(LayoutInflater lf, ViewGroup vg, Bundle ss){

        View v=lf.inflate(R.layout.fragment_game_kit,vg,false);

        ViewPager viewpager = (ViewPager) v.findViewById(R.id.viewpager);
        setupViewPager(viewpager);

        //set tabs
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);

        //continue next
        RelativeLayout continueNext=(RelativeLayout)v.findViewById(R.id.continue_next);
        continueNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //previous data
                JSONObject data=getDataManager().getScorecardBasicData();

                //get gear kit and wear kit data
                GearKitFragment fragment = (GearKitFragment) getChildFragmentManager().findFragmentByTag(getGearTag());
                // Both pages must already be attached under the stored tags. With only two pages
                // and ViewPager's default offscreen limit of one, both are created together.
                WearKitFragment wearKitFragment = (WearKitFragment) getChildFragmentManager().findFragmentByTag(getWearTag());

                JSONArray gearKit = fragment.getGearKit();
                JSONArray wearKit = wearKitFragment.getWearKit();

                try {
                    // put replaces any earlier gear_kit and wear_kit values, so each visit to this
                    // page leaves one copy of each; if a put throws, setScorecardBasicData is skipped.
                    data.put("gear_kit",gearKit);
                    // Written as JSON arrays, so the gear page can read gear_kit back with
                    // getJSONArray when it is shown again.
                    data.put("wear_kit",wearKit);
                    getDataManager().setScorecardBasicData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // No addToBackStack here, so the system back button does not return to this page
                // after continuing.
                getFragmentManager().beginTransaction().replace(R.id.create_container,new BasicDataFragment()).commit();

            }
        });

        // Runs after setupViewPager has set the adapter, so the tabs are built from its page
        // titles, "Gear" then "Wear".
        tabLayout.setupWithViewPager(viewpager);

        FrameLayout back=(FrameLayout)v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToCreateEvent();
            }
        });

        // Records this page's name in the shared data manager.
        getDataManager().setCurrentPage("GameKit");

        return v;
    }

    /*
    tabs for view pager
     */
    private void setupViewPager(final ViewPager viewPager) {
        // Using the child manager makes each page's getParentFragment() return this fragment,
        // which GearKitFragment casts to reach setGearTag.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new GearKitFragment(), "Gear");
        adapter.addFragment(new WearKitFragment(), "Wear");
        viewPager.setAdapter(adapter);
    }

    /*
    all the functions for each tab
     */

    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists kept in step by addFragment, so index i is the same page in both.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet under the tag it
            // generates for that position.
            return this.fragments.get(position);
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
   * Same transaction as continue, but the kit arrays are not saved first.
   */
  public void backToCreateEvent(){
      getFragmentManager().beginTransaction().replace(R.id.create_container,new BasicDataFragment()).commit();
  }

    public String getGearTag() {
        return gearTag;
    }

    public void setGearTag(String gearTag) {
        this.gearTag = gearTag;
    }

    public String getWearTag() {
        return wearTag;
    }

    public void setWearTag(String wearTag) {
        this.wearTag = wearTag;
    }
}
