/*
 * Hosts a two-tab pager (players and organisers) for managing an event's participants. It first
 * fetches the event's players status from the server and keeps it in playersStatus. Only after
 * that does it build the tabs, so the child tabs can read the loaded status through
 * getParentFragment(). While the pager scrolls, it records on the host EventManagement activity
 * whether the first tab is showing. After each load it reopens the tab that flag selects. The back
 * button swaps the whole screen for ManageTabsFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.info;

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
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteOptionsFragment extends BaseFragment{

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Starts empty and is replaced by the response's "data" object. ManageFragment reads its
     * "stage_two", "stage_three" and "stage_four" booleans. The tabs are created only after this
     * is filled, so they never see the empty object.
     */
    JSONObject playersStatus = new JSONObject();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_options, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Remember whether the first (players) tab is showing
                EventManagement eventManagement = (EventManagement)getHostActivity();
                // position is the index of the leftmost visible page. During a swipe from the
                // players tab, isReady stays true until the organisers page becomes the leftmost
                // one.
                if(position==0)
                    eventManagement.isReady = true;
                else
                    eventManagement.isReady=false;

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        getDataManager().setManageScreen("Participantslanding");
        loadPlayersStatus();
        return view;
    }


    private void loadPlayersStatus(){
        if (this.isConnected()) {
            showProgressDialog();
            // The event id is passed to the GET call. The progress dialog stays up until one of
            // the two callbacks hides it.
            this.getConnectionTracker().get("get_players_status/",  getDataManager().getEventId(), new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    hideProgressDialog();
                    try {
                        playersStatus = response.getJSONObject("data");
                        // If "data" is missing, the JSONException skips this line and the ones
                        // after it. The pager then never gets an adapter and the tabs stay empty.
                        setupPager(viewPager);
                        tabLayout.setupWithViewPager(viewPager);
                        EventManagement eventManagement = (EventManagement)getHostActivity();
                        // Restores the remembered tab on the activity flag: true reopens Players
                        // (index 0), false reopens Organisers (index 1). The flag lives on the
                        // activity, so the choice survives this fragment being replaced and
                        // rebuilt.
                        if(eventManagement.isReady)
                            viewPager.setCurrentItem(0);
                        else
                            viewPager.setCurrentItem(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onError(String error) {
                    showGenericError();
                    hideProgressDialog();
                }
            });

        } else {
            this.showNoInternetError();
        }
    }

    private void setupPager(ViewPager viewPager) {
        // The child fragment manager makes the tab fragments children of this one. Their
        // getParentFragment() calls therefore return this fragment, which they cast to read
        // playersStatus and use to replace the manage container.
        TabPagerAdapter adapter = new TabPagerAdapter(this.getChildFragmentManager());
        adapter.addFragment(new ManageFragment(), "Players");
        adapter.addFragment(new OrganiserFragment(), "Organisers");
        viewPager.setAdapter(adapter);
    }


    /**
     * Uses this fragment's own manager. It is the same manager the tabs reach through
     * getParentFragment().getFragmentManager(), so both replace the same manage_container.
     */
    public void goBack(){
        this.getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageTabsFragment()).commit();
    }

    /**
     * Keeps fragments and titles in two parallel lists matched by index. Each addFragment call
     * adds one entry to both, and getCount follows the fragment list. Pages must be added before
     * the adapter is set on the pager.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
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
}
