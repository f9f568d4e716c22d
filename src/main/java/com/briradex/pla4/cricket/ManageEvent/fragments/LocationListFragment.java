/*
 * Lists the event locations passed in through the "basicdata" argument. That argument is a JSON
 * string whose "locations" array feeds LocationAdapter. Each row shows a location's name and
 * address, and tapping it opens a LocationProfileSheet for that location. Back returns to the
 * joinee or organiser tab screen, depending on the event mode.
 */
package com.briradex.pla4.cricket.ManageEvent.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.CreateEvent.location.LocationProfileSheet;
import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.DividerDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationListFragment extends BaseFragment {

    public LocationListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_location_list, container, false);
        setElevation(root.findViewById(R.id.topbar));
        // The list is sized by its parent, not by its content, so setHasFixedSize is applied.
        RecyclerView countryList = root.findViewById(R.id.counries);
        countryList.setHasFixedSize(true);
        countryList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        DividerDecoration itemDecoration = new DividerDecoration.Builder(getHostActivity())
                .setConstantMargins(30,30)
                .build();
        countryList.addItemDecoration(itemDecoration);
        TextView title = root.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("Locations");
        // On API 21 and above, the top bar is also given an elevation of 5, in addition to
        // setElevation.
        RelativeLayout topbar = root.findViewById(R.id.topbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            topbar.setElevation(5);
        JSONObject data = null;
        // The argument value is turned into a string and parsed again. Without arguments, or when
        // parsing fails, data stays null.
        if (getArguments() != null) {
            try {
                data = new JSONObject(getArguments().get("basicdata").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // A missing "locations" key skips setting the adapter.
            countryList.setAdapter(new LocationAdapter( data.getJSONArray("locations") ));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FrameLayout back = root.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        getDataManager().setManageScreen("LocationList");
        // Records the current screen in the data manager, the same way every screen in these files
        // does.
        getDataManager().setManageScreen("LocationList");
        return root;
    }

    public void goBack() {
        // "join" or "inpub" returns to JoineeTabsFragment and "org" returns to ManageTabsFragment.
        // Any other mode does nothing and the screen stays.
        String callFrom = getDataManager().getEventMode();
        if (callFrom.equals("join") || callFrom.equals("inpub"))
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new JoineeTabsFragment()).commit();
        else if (callFrom.equals("org"))
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageTabsFragment()).commit();
    }

    /**
     * Renders each location object as one row.
     */
    class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
        private JSONArray locations;

        @Override
        public int getItemCount() {
            return locations.length();
        }

        LocationAdapter(JSONArray locations) {
            this.locations = locations;
        }

        @Override
        public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.location_added_list, parent, false);
            return new LocationViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LocationViewHolder holder, final int position) {
            try {
                // The name goes into countView and the address into placeView, reusing that row
                // layout's views.
                holder.countView.setText(locations.getJSONObject(position).get("name").toString());
                holder.placeView.setText(locations.getJSONObject(position).get("address").toString());
                // The more button is hidden here, so rows offer only the tap action.
                holder.moreButton.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The final position picks the tapped location, and its whole JSON
                            // object is handed to the sheet.
                            new LocationProfileSheet(getHostActivity()).showProfile( locations.getJSONObject(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds the row views that onBindViewHolder fills in.
         */
        class LocationViewHolder extends RecyclerView.ViewHolder {
            TextView placeView, countView;
            FrameLayout moreButton;
            LocationViewHolder(View itemView) {
                super(itemView);
                placeView = itemView.findViewById(R.id.place);
                countView = itemView.findViewById(R.id.location_count);
                moreButton = itemView.findViewById(R.id.more);
            }
        }
    }
}
