/*
 * Shows a tabbed pager of award stages for the current match. onCreateView reads the fragment
 * arguments and the match's plan JSON, wires the back button, then calls loadAwards, which parses
 * the match list and runs splitStages through the request manager's JSON subscription. When that
 * subscription succeeds, populateAdapter picks the stage pages from the plan's "plan_type", and
 * the tab bar is bound to the pager. The stage arrays, plan data and current tab are fields shared
 * between these steps.
 */
package com.briradex.pla4.cricket.ManageEvent.awards;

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

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;

public class AwardsListFragment extends BaseFragment {
    View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Index of the page to open, set from the "tabs" argument and read when the pager is first
     * shown.
     */
    int currentTab = 0;

    /**
     * Filled by splitStages with entries whose "stage" is "1" and "2" respectively; they are never
     * cleared, so a second split appends to what the first left.
     */
    JSONArray stageOneItems = new JSONArray();
    JSONArray stageTwoItems = new JSONArray();

    public String category = "";

    JSONObject planData;


    /**
     * Parsed from the match's matches JSON in loadAwards; stays null if that parse fails.
     */
    JSONArray allStages = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_awards_list, container, false);
        category = getArguments().getString("what");
        if(getArguments().containsKey("tabs")) {
            // The "tabs" argument is a string, so "2" opens the third page; a non-numeric string
            // throws NumberFormatException here.
            currentTab = Integer.parseInt(getArguments().getString("tabs"));
        } else {
            currentTab = 0;
        }
        EventData d = getDataManager().getMatch();
        try {
            // On a parse failure planData keeps its previous value, which is null on first
            // creation, and populateAdapter reads it later.
            planData = new JSONObject(d.getPlan());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().setManageScreen("MainStageAwardlist");
        getDataManager().setJoineeScreen("MainStageAwardlist");
        FrameLayout backButton = (FrameLayout) rootView.findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                goBack();
            }
        });
        loadAwards();
        return rootView;
    }

    private void loadAwards() {
        showProgressDialog();
        EventData d = getDataManager().getMatch();

        try {
            // Parsed before subscribing because splitStages reads allStages when the observable
            // runs.
            allStages = new JSONArray(d.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The JSON passed in is the empty object from splitStages and is not read, so
                // success only signals that the split finished. Pager and tabs are looked up here,
                // so the pages are built only after the data is sorted.
                viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
                populateAdapter(viewPager);
                // Called after populateAdapter so the index refers to the adapter's pages;
                // setupWithViewPager then takes the tab labels from getPageTitle.
                viewPager.setCurrentItem(currentTab);
                tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int position) {
                        currentTab = position;
                    }
                });
                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer delays splitStages until subscription, so the split runs when the request
                // manager subscribes rather than when getObservable is called.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return createSplitSource();
                    }

                    public ObservableSource<? extends JSONObject> createSplitSource() {
                        return Observable.just(splitStages());
                    }
                });
            }
        });
    }

    // Sorts the award entries into per-stage lists by their "stage" value.
    private JSONObject splitStages() {
        int length = allStages.length();
        for (int i = 0; i < length; i++) {
            try {
                // get returns the raw value, so toString matches both a numeric 1 and the string
                // "1". Entries with other stage values are skipped, and an entry without "stage"
                // throws JSONException, which is caught so the loop moves on to the next index.
                switch (allStages.getJSONObject(i).get("stage").toString()) {
                    case "1":
                        stageOneItems.put(allStages.getJSONObject(i));
                        break;
                    case "2":
                        stageTwoItems.put(allStages.getJSONObject(i));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    public void goBack() {
        // Replaces this fragment in manage_container with a fresh ManageAwardsFragment without
        // adding to the back stack.
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageAwardsFragment())
                .commit();
    }

    private void populateAdapter(ViewPager viewPager) {
        // The child fragment manager is used because the pages live inside this fragment.
        StagePagerAdapter adapter = new StagePagerAdapter(getChildFragmentManager());
        try {
            // Each plan adds its stage pages in order: "two_stage" gives two tabs, "three_stage"
            // three and "four_stage" four. Any other value leaves the adapter empty, so the pager
            // shows no pages.
            String plan = planData.get("plan_type").toString();
            switch (plan) {
                case "two_stage":
                    adapter.addFragment(new MatchListFragment(), "Stage 1");
                    adapter.addFragment(new MatchAwardsFragment(), "Stage 2");
                    break;
                case "three_stage":
                    adapter.addFragment(new MatchListFragment(), "Stage 1");
                    adapter.addFragment(new MatchAwardsFragment(), "Stage 2");
                    adapter.addFragment(new AwardsListFragment3(), "Stage 3");
                    break;
                case "four_stage":
                    adapter.addFragment(new MatchListFragment(), "Stage 1");
                    adapter.addFragment(new MatchAwardsFragment(), "Stage 2");
                    adapter.addFragment(new AwardsListFragment3(), "Stage 3");
                    adapter.addFragment(new AwardsListFragment2(), "Stage 4");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles as parallel lists; addFragment appends to both, so index i always
     * pairs a page with its tab title.
     */
    class StagePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public StagePagerAdapter(FragmentManager manager) {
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
