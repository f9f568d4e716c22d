/*
 * Hosts a two-page ViewPager with tabs for the current event's gear kit and wear kit. onCreateView
 * sets up the pager and tabs, then reads the match's event JSON and keeps its "gear_kit" and
 * "wear_kit" arrays in fields, falling back to empty arrays. KitPagerAdapter hands each array, as
 * JSON text under the key "gear", to a new GearKitFragment or WearKitFragment. The back control
 * swaps this screen for ManageTabsFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.kit;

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
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.data.model.EventData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitTabsFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Read by getItem each time a page fragment is created, not captured when the adapter is
     * built.
     */
    JSONArray gearItems;
    JSONArray wearItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jgamekit, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // setupWithViewPager builds one tab per adapter page, so it must run after the adapter is
        // set. It must also run before setupTabs, which needs tabs 0 and 1 to exist.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();


        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        EventData lobby = getDataManager().getMatch();
        try {
            // Each key is read on its own, so a missing or non-array key leaves only that array
            // empty.
            JSONObject metadata = new JSONObject(lobby.getEventJson());
             gearItems = metadata.optJSONArray("gear_kit");
             wearItems = metadata.optJSONArray("wear_kit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the event text itself does not parse, both fields stay null here and are replaced by
        // empty arrays.
        if (gearItems == null) {
            gearItems = new JSONArray();
        }
        if (wearItems == null) {
            wearItems = new JSONArray();
        }

        getDataManager().setManageScreen("MGamekit");
        return view;
    }

    public void goBack()
    {
        // replace removes this fragment from the container, and no back-stack entry is added for
        // this swap.
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageTabsFragment()).commit();
    }
    private void setupViewPager(ViewPager viewPager) {
        KitPagerAdapter adapter = new KitPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void setupTabs()
    {
        // Inflating with a null parent gives a detached view, which the tab then takes as its
        // custom view.
        View gearTab = getActivity().getLayoutInflater().inflate(R.layout.tabs, null);
        TextView text1 = (TextView) gearTab.findViewById(R.id.text);
        text1.setText("Gear Kit");

        View wearTab = getActivity().getLayoutInflater().inflate(R.layout.tabs, null);
        TextView text2 = (TextView) wearTab.findViewById(R.id.text);
        text2.setText("Wear kit");
        tabLayout.getTabAt(0).setCustomView(gearTab);
        tabLayout.getTabAt(1).setCustomView(wearTab);
    }
    /**
     * FragmentPagerAdapter keeps the page fragments it creates in the child fragment manager, so
     * getItem runs only for a page with no existing fragment.
     */
    class KitPagerAdapter extends FragmentPagerAdapter {
        public KitPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        CharSequence[] titles = {"Gear kit", "Wear kit"};

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    Bundle bundleGear = new Bundle();
                    // Both pages use the same "gear" key, and WearKitFragment reads that key as
                    // well.
                    bundleGear.putString("gear", gearItems.toString());
                    GearKitFragment gearKit = new GearKitFragment();
                    gearKit.setArguments(bundleGear);
                    return gearKit;
                case 1:
                    Bundle bundleWear = new Bundle();
                    bundleWear.putString("gear", wearItems.toString());
                    WearKitFragment wearKit = new WearKitFragment();
                    wearKit.setArguments(bundleWear);
                    return wearKit;
            }
            return null;
        }
        @Override
        public CharSequence getPageTitle(int position)
        {
            // Positions run from 0 to getCount() - 1, so only index 0 or 1 reaches here.
            return titles[position];
        }
        @Override
        public int getCount() {
            return 2;
        }
    }
}
