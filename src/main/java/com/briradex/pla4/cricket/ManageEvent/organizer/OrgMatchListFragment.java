/*
 * Shows an organiser's matches as two tabbed pages, scorer matches and umpire matches, with a back
 * button to JoineeTabsFragment. onCreateView installs MatchPagerAdapter with the two child
 * fragments, optionally moves to the page named in its arguments, links the tab strip and records
 * the screen name in the data manager.
 */
package com.briradex.pla4.cricket.ManageEvent.organizer;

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

import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class OrgMatchListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_org_matche_list, container, false);

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // setCurrentItem has no effect while the pager has no adapter, so the adapter is installed
        // first.
        setupPager(viewPager);

        // When getArguments() is non-null, its "tab_pos" int picks the starting page. The page order in
        // setupPager applies: 0 is scorer matches, 1 is umpire matches.
        if(getArguments()!=null){
            // getInt returns 0 when "tab_pos" is absent, which gives the first page. ViewPager
            // clamps out-of-range values, so a tab_pos of 5 lands on page 1.
            viewPager.setCurrentItem(getArguments().getInt("tab_pos"));
        }
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Linking the tabs after setCurrentItem lets the tab strip select the tab for the page
        // already chosen.
        tabLayout.setupWithViewPager(viewPager);

        getDataManager().setManageScreen("OrgMatcheList");
        getDataManager().setManageScreen("OrgMatcheList");

        FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        return rootView;
    }

    public void goBack(){
        // Replaces manage_container with a new JoineeTabsFragment without adding the transaction
        // to the back stack.
        getFragmentManager().beginTransaction()
                .replace(R.id.manage_container, new JoineeTabsFragment())
                .commit();
    }

    private void setupPager(ViewPager viewPager) {
        // The child fragment manager keeps the two match pages owned by this fragment.
        OrgMatchListFragment.MatchPagerAdapter adapter = new OrgMatchListFragment.MatchPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new ScorerMatchesFragment(), "Scorer Matches");
        adapter.addFragment(new RefereeMatchesFragment(), "Umpire Matches");
        viewPager.setAdapter(adapter);
    }

    /**
     * fragments and titles are parallel lists kept in step by addFragment, so getPageTitle(i)
     * labels getItem(i).
     */
    class MatchPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public MatchPagerAdapter(FragmentManager fm) {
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

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the
            // list.
            return titles.get(position);
        }
    }
}
