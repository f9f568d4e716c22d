/*
 * Lets the user set up event and match awards in two swipeable tabs and saves them into the
 * scorecard's basic data. onCreateView builds a two-page pager of child fragments, binds the tabs
 * to it and gives them custom views. Each child fragment registers its fragment-manager tag on
 * this parent through the tag setters, and submitAwards uses those tags to find both fragments and
 * read their award arrays. The back and continue buttons both replace the create container with
 * BasicDataFragment, but only continue writes the awards first.
 */
package com.briradex.pla4.cricket.CreateEvent.awards;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.CreateEvent.BasicDataFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

public class AwardsFragment extends BaseFragment {

    TabLayout tabLayout;

    String eventFragmentTag;
    String matchFragmentTag;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_awards, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // The pager must already have its adapter here, because setupWithViewPager creates one tab
        // per adapter page and setupTabIcons then reads tabs 0 and 1.
        ViewCompat.setElevation(tabLayout, 5.0f);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves without calling submitAwards, so nothing typed or changed in the
                // tabs is written to the basic data.
                getFragmentManager().beginTransaction().replace(R.id.create_container, new BasicDataFragment()).commit();
            }
        });


        RelativeLayout continue_next=(RelativeLayout)view.findViewById(R.id.continue_next);
        continue_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAwards();
            }
        });
        getDataManager().setCurrentPage("Awards");
        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager nests the tab fragments inside this one, which lets them
        // reach this class through getParentFragment and lets submitAwards find them by tag.
        AwardsPagerAdapter adapter = new AwardsPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new EventAwardsFragment(),"EVENT AWARDS");
        adapter.addFragment(new MatchAwardsFragment(),"MATCH AWARDS");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps pages and titles in two parallel lists, so index i in one always matches index i in
     * the other; addFragment adds to both together to keep them in step.
     */
    class AwardsPagerAdapter extends FragmentPagerAdapter{
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public AwardsPagerAdapter(FragmentManager manager) {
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

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    // Stores the awards of the event and match tabs in the general data
    public void submitAwards(){
        // The basic data object is changed in place and then handed back to the data manager.
        final JSONObject generalData = getDataManager().getScorecardBasicData();

        // Both lookups depend on tags the child fragments set when their views were created, so
        // both tabs must have been created before this runs; a pager's default off-screen limit of
        // one creates both pages of a two-page pager.
        final EventAwardsFragment eventFragment = (EventAwardsFragment) getChildFragmentManager().findFragmentByTag(getEventFragmentTag());
        final MatchAwardsFragment matchFragment = (MatchAwardsFragment) getChildFragmentManager().findFragmentByTag(getMatchFragmentTag());

        JSONArray event_awards=eventFragment.getAwardsArray();
        JSONArray match_awards=matchFragment.getAwards();

        try {
            generalData.put("event_awards",event_awards);
            generalData.put("match_awards",match_awards);

            getDataManager().setScorecardBasicData(generalData);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Navigation happens even if a put above threw, in which case the stored data keeps its
        // earlier award arrays.
        getFragmentManager().beginTransaction().replace(R.id.create_container, new BasicDataFragment()).commit();

    }




    private void setupTabIcons() {

        // The views are inflated without a parent; the tab they are set on becomes their
        // container.
        View tabOne = getActivity().getLayoutInflater().inflate(R.layout.tabs1_layout_awards, null);
        View tabTwo = getActivity().getLayoutInflater().inflate(R.layout.tabs2_layout_awards, null);
        tabLayout.getTabAt(0).setCustomView(tabOne);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

    }

    public String getEventFragmentTag() {
        return eventFragmentTag;
    }

    public void setEventFragmentTag(String eventFragmentTag) {
        this.eventFragmentTag = eventFragmentTag;
    }

    public String getMatchFragmentTag() {
        return matchFragmentTag;
    }

    public void setMatchFragmentTag(String matchFragmentTag) {
        this.matchFragmentTag = matchFragmentTag;
    }
}
