/*
 * Shows the locations already added to the community being built, taken from the "locations" array
 * of the data manager's community object, with a count and a single- or multi-location label above
 * the list. Each row's overflow menu can delete the entry after a Yes/No confirmation, which
 * removes it from the shared array, refreshes the header and saves the community back. It can also
 * store the entry as the selected location and open LocationProfileFragment in "update_added" mode
 * with the row's index. The back button returns to LocationPickerFragment.
 */
package com.briradex.pla4.cricket.Community.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.DividerDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationListFragment extends com.briradex.pla4.cricket.SpecialUtil.BaseFragment {

    /**
     * The adapter is given this same instance, so a removal made in the adapter is visible here
     * and in the saved community without copying.
     */
    JSONArray locations;
    /**
     * Kept as fields so the delete callback inside the adapter can refresh the header after a row
     * is removed.
     */
    TextView locationCountView;
    TextView locationTypeView;
    JSONObject communityData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.location_list, container, false);

        try {
            // The same communityData object is later updated and saved when a row is deleted. The list
            // itself comes from its "locations" array.
            communityData = getDataManager().getCommunity();
            locations = communityData.getJSONArray("locations");
        } catch (JSONException e) {
            e.printStackTrace();
            // Falls back to an empty array so the list, a count of 0 and the single label still
            // render; with no rows, the delete path that writes to communityData cannot run.
            locations = new JSONArray();
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.locations);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.addItemDecoration(new DividerDecoration.Builder(requireActivity()).setConstantMargins(30, 30).build());
        setElevation(rootView.findViewById(R.id.app_bar));

        // Two entries give "2" and the multi label; zero or one gives the single label, because
        // the test below is strictly greater than 1.
        final int location_count = locations.length();

        locationCountView = (TextView) rootView.findViewById(R.id.noofloc);
        locationCountView.setText(String.valueOf(location_count));

        locationTypeView = (TextView) rootView.findViewById(R.id.ground_type);
        if (location_count > 1)
            locationTypeView.setText("Multi Location Event - ");
        else
            locationTypeView.setText("Single Location Event - ");
        Logger.logInfo("GGGGGGG", locations.toString());
        // Passes the reference, not a copy, which is what lets deletes in the adapter update the
        // fragment's array.
        recyclerView.setAdapter(new LocationListFragment.LocationAdapter(locations));

        FrameLayout backButton = (FrameLayout) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        getDataManager().setBackScreen("ShowAddedLocationsCom");
        return rootView;
    }

    /**
     * Replaces the container's content with a new picker screen without adding a back-stack entry.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.community_container, new LocationPickerFragment()).commit();
    }

    class LocationAdapter extends RecyclerView.Adapter<LocationListFragment.LocationAdapter.LocationViewHolder> {

        private JSONArray locations;

        LocationAdapter(JSONArray locations) {
            this.locations = locations;
        }

        @Override
        public int getItemCount() {
            return locations.length();
        }

        /**
         * Inflated with attachToRoot false because RecyclerView attaches the row itself.
         */
        public LocationListFragment.LocationAdapter.LocationViewHolder createLocationHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_added_list, parent, false);
            return new LocationListFragment.LocationAdapter.LocationViewHolder(view);
        }

        /**
         * The index is captured as final when the row is bound and is used by both menu actions; a
         * missing "address" or "name" key stops the binding at that point through the catch below.
         */
        public void bindLocation(LocationListFragment.LocationAdapter.LocationViewHolder item, final int position) {
            try {
                // get(...).toString() also accepts non-string values, so a numeric 5 shows as "5".
                item.placeView.setText(locations.getJSONObject(position).get("address").toString());
                item.nameView.setText(locations.getJSONObject(position).get("name").toString());
                item.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Anchors the popup to the row's more button so the menu opens beside the
                        // row that was tapped.
                        PopupMenu moreOptionPop = new PopupMenu(LocationListFragment.this.requireActivity(), item.moreButton);
                        moreOptionPop.getMenuInflater().inflate(R.menu.loation_options, moreOptionPop.getMenu());
                        moreOptionPop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.delete:
                                        // Nothing changes until Yes is pressed; onNegative leaves
                                        // the list untouched.
                                        getSettings().showTwoButtonDialog(LocationListFragment.this.requireActivity(), "Confirmation", "Are you sure, do you want to delete this location", "Yes", "No", false, new com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper.DualActionCallback() {
                                            @Override
                                            public void onPositive() {
                                                // Removes in place from the array shared with the
                                                // fragment; later entries shift down, so removing
                                                // index 1 from [A, B, C] leaves [A, C].
                                                locations.remove(position);
                                                LocationListFragment.this.locations = locations;
                                                // Header is recomputed from the new length, so going
                                                // from 2 to 1 entries also flips the label to
                                                // single.
                                                locationCountView.setText(String.valueOf(locations.length()));
                                                locationTypeView.setText(locations.length() > 1 ? "Multi Location Event - " : "Single Location Event - ");

                                                try {
                                                    // Writes the shortened array back under "locations"
                                                    // so the community saved below matches what the list
                                                    // shows.
                                                    communityData.put("locations", LocationListFragment.this.locations);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // A full refresh rebinds every visible row, so each
                                                // row's listener captures its new, shifted index.
                                                notifyDataSetChanged();

                                                // Saved only after the local array and header are
                                                // updated.
                                                getDataManager().setCommunity(communityData);
                                            }

                                            @Override
                                            public void onNegative() {

                                            }
                                        });
                                        break;
                                    case R.id.view:
                                        try {
                                            // Stores the entry as a JSON string; the profile
                                            // screen receives the row's index as "location_pos"
                                            // alongside the "update_added" type.
                                            getDataManager().setSelectedLocation(LocationListFragment.this.locations.getJSONObject(position).toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Fragment fragment = new LocationProfileFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", "update_added");
                                        bundle.putInt("location_pos", position);
                                        fragment.setArguments(bundle);
                                        LocationListFragment.this.getFragmentManager().beginTransaction().replace(R.id.community_container, fragment).commit();
                                        break;
                                }
                                // Returns true for every item, consuming the click.
                                return true;
                            }
                        });
                        moreOptionPop.show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(LocationListFragment.LocationAdapter.LocationViewHolder item, int position) {
            bindLocation(item, position);
        }

        @Override
        public LocationListFragment.LocationAdapter.LocationViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createLocationHolder(parent, type);
        }

        /**
         * Looks each view up once per inflated row; nameView is bound to the R.id.location_count
         * view.
         */
        class LocationViewHolder extends RecyclerView.ViewHolder {
            TextView placeView;
            TextView nameView;
            FrameLayout moreButton;

            LocationViewHolder(View v) {
                super(v);
                placeView = (TextView) v.findViewById(R.id.place);
                nameView = (TextView) v.findViewById(R.id.location_count);
                moreButton = (FrameLayout) v.findViewById(R.id.more);
            }
        }
    }
}
