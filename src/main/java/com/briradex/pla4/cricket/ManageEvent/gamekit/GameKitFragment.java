/*
 * Shows an event's kit requirements as two tabbed pages and holds the kit data those pages read.
 * onCreateView installs a pager with a GearKitFragment page and a WearKitFragment page and links
 * the tab strip to it. It then parses the current event's JSON from the data manager into the
 * public gearKit and wearKit arrays. The pages are children of this fragment and read those arrays
 * through getParentFragment(), so each onCreateView call replaces the data they see.
 */
package com.briradex.pla4.cricket.ManageEvent.gamekit;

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
import com.briradex.pla4.cricket.data.model.EventData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameKitFragment extends BaseFragment {

       /**
        * GearKitFragment and WearKitFragment read these through a cast and call length() on them.
        * Each array is empty if the event JSON fails to parse or its key is missing.
        */
       public JSONArray gearKit, wearKit;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_jgamekit, container, false);

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setupPager(viewPager);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // setupWithViewPager takes the tab labels from getPageTitle, so the tabs read Stage 1 and
        // Stage 2 in the order addFragment was called.
        tabLayout.setupWithViewPager(viewPager);

        FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        EventData eventData = getDataManager().getMatch();
        // A malformed event string makes the JSONObject constructor throw. The exception is only
        // printed, both assignments are skipped, and the null checks below then supply empty
        // arrays.
        try {
        JSONObject eventJson = new JSONObject(eventData.getEventJson());


            // Both keys should hold JSON arrays. Each is read on its own, so a missing or
            // non-array key leaves only that array empty.
            gearKit = eventJson.optJSONArray("gear_kit");
            wearKit = eventJson.optJSONArray("wear_kit");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (gearKit == null) {
            gearKit = new JSONArray();
        }
        if (wearKit == null) {
            wearKit = new JSONArray();
        }

        getDataManager().setJoineeScreen("JGamekit");
        return rootView;
    }

    /**
     * Replaces whatever is in manage_container with a new JoineeTabsFragment. The transaction is
     * not added to the back stack.
     */
    public void goBack() {
        getFragmentManager().beginTransaction()
                .replace(R.id.manage_container, new JoineeTabsFragment())
                .commit();
    }


    private void setupPager(ViewPager viewPager) {
        // The child fragment manager makes the pages children of this fragment, which is what lets
        // their getParentFragment() casts to GameKitFragment succeed.
        GameKitPagerAdapter adapter = new GameKitPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new GearKitFragment(), "Stage 1");
        adapter.addFragment(new WearKitFragment(), "Stage 2");
        viewPager.setAdapter(adapter);
    }

    /**
     * fragments and titles are parallel lists: addFragment appends to both, so index i of one
     * matches index i of the other. getItem returns the stored instance instead of creating a new
     * one.
     */
    class GameKitPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public GameKitPagerAdapter(FragmentManager fm) {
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
