/*
 * Shows a community's invite status: an Invitations tab and a Requests tab in a swipeable pager
 * with tab headers, and the number of accepted invites taken from the invite status held by the
 * data manager. The pager and tab layout are wired once in onCreateView, and the screen's name is
 * then registered with the data manager as the back screen. The back button calls openFromSource,
 * which replaces the community container with the screen named by the fragment's "from" argument.
 */
package com.briradex.pla4.cricket.Community.invite;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.edit.ManageMembersFragment;
import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.Community.landing.MoreOptionsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageInviteFragment extends BaseFragment {
    /**
     * Holds the length of the "accepted" array in the cached invite status; it is set once, when
     * the view is created.
     */
    TextView membersCountView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite_status_comminity, container, false);

        membersCountView = (TextView) rootView.findViewById(R.id.members_count);

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The tab layout builds its tabs from this adapter's getPageTitle values, so the pager's
        // adapter is set up first.
        setupPager(viewPager);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        try {
            JSONObject dataObject = getDataManager().getInviteStatus();

            // With three entries in "accepted" this shows "3"; if the key is missing, the
            // JSONException is caught and the view keeps its layout text.
            membersCountView.setText(String.valueOf(dataObject.getJSONArray("accepted").length()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFromSource();
            }
        });

        // The name is stored with the data manager each time the view is created.
        getDataManager().setBackScreen("ManageInviteTabsComminity");

        return rootView;
    }

    private void setupPager(ViewPager viewPager) {
        // The child fragment manager is used because the two pages live inside this fragment.
        InvitePagerAdapter adapter = new InvitePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new InviteFragment(), "Invitations");
        adapter.addFragment(new RequestsFragment(), "Requests");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists, so index i in each describes the same page; addFragment appends to
     * both, which keeps getCount, getItem and getPageTitle in step.
     */
    class InvitePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public InvitePagerAdapter(FragmentManager fm) {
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

    // Goes back to the screen named in the "from" argument
    public void openFromSource() {
        // Without arguments nothing happens, and a "from" value other than the three handled cases
        // also leaves the screen unchanged.
        if (getArguments() != null) {
            String openType = getArguments().getString("from");

            switch (openType) {
                case "landing":
                    getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
                    break;
                case "manage_members":
                    getFragmentManager().beginTransaction().replace(R.id.community_container, new ManageMembersFragment()).commit();
                    break;
                case "options":
                    getFragmentManager().beginTransaction().replace(R.id.community_container, new MoreOptionsFragment()).commit();
                    break;
            }
        }
    }

}
