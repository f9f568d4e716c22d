/*
 * Shows a two-page tab screen, a player-change page and a retired-hurt page, in a ViewPager that
 * gets its pages and tab titles from an inner adapter. While it builds the view, it also finds the
 * fragment in match_container and, if that fragment is an InningsFragment, sets its status text to
 * "Change".
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.retiredhurt;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.RetiredHurtFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;

import java.util.ArrayList;
import java.util.List;

public class RetiredTabsFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public RetiredTabsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retaired_tabs, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = view.findViewById(R.id.tabs);

        // The lookup goes through the parent fragment manager, so it finds whatever currently
        // fills match_container. If that is not an InningsFragment, the cast fails, the exception
        // is only logged, and the tabs below are still set up.
        InningsFragment fragment = null;
        try {
            fragment = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
            fragment.setStatusText("Change");
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // This runs after setupViewPager has set the adapter, so the tabs are built from its page
        // count and getPageTitle values.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages live inside this fragment rather
        // than beside it in the activity.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new ChangePlayerFragment(), "Bowler/Batsman");
        adapter.addFragment(new RetiredHurtFragment(), "Retired Hurt");
        viewPager.setAdapter(adapter);
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists: addFragment appends to both, so index i gives a
         * page and its tab title.
         */
        private final List<Fragment> fragments = new ArrayList();
        private final List<String> titles = new ArrayList();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // page fragment at the given position
        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        // number of pages
        @Override
        public int getCount() {
            return this.fragments.size();
        }

        void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        // tab title at the given position
        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }

}
