/*
 * Lists the locations saved in the user's profile, parsed from the session's stored-locations JSON
 * string, using the same row layout as the added-locations list. Each row's overflow menu can
 * delete the entry from the saved list, append it to the community's "locations" array and return
 * to LocationPickerFragment, or select it and open LocationProfileFragment in "update_stored"
 * mode. After a delete, the fragment field and the adapter's array are both pointed at the rebuilt
 * array, so lookups by index in the add and view actions match the rows shown.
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
import com.briradex.pla4.cricket.data.model.UserSession;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoredLocationListFragment extends com.briradex.pla4.cricket.SpecialUtil.BaseFragment {

    /**
     * The add and view actions read entries from this field by adapter position, so it has to
     * refer to the same array the adapter displays.
     */
    JSONArray storedLocations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stored_location_list, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.locations);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.addItemDecoration(new DividerDecoration.Builder(requireActivity()).setConstantMargins(30, 30).build());
        setElevation(rootView.findViewById(R.id.app_bar));

        UserSession session = getDataManager().getProfile();

        // Set before parsing so a JSONException leaves an empty list rather than a null array
        // reaching the adapter.
        storedLocations = new JSONArray();
        try {
            storedLocations = new JSONArray(session.getStoredLocations());
            Logger.logInfo("UUUUUUUUU", storedLocations.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter starts with this same instance; the two stay aligned because delete
        // reassigns both.
        recyclerView.setAdapter(new StoredLocationListFragment.StoredLocationAdapter(storedLocations));
        FrameLayout backButton = (FrameLayout) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        // Registers this screen's back-screen key with the data manager each time the view is
        // created.
        getDataManager().setBackScreen("ShowRecentLocationsCom");
        return rootView;
    }

    /**
     * Replaces the container's content with a new picker screen without adding a back-stack entry.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.community_container, new LocationPickerFragment()).commit();
    }


    class StoredLocationAdapter extends RecyclerView.Adapter<StoredLocationListFragment.StoredLocationAdapter.StoredLocationViewHolder> {

        /**
         * Replaced by a freshly built array on each delete rather than changed in place.
         */
        private JSONArray locations;

        StoredLocationAdapter(JSONArray locations) {
            this.locations = locations;
        }

        @Override
        public int getItemCount() {
            return locations.length();
        }

        public StoredLocationListFragment.StoredLocationAdapter.StoredLocationViewHolder createLocationHolder(ViewGroup parent, int type) {
            // Reuses the added-locations row layout, so the same place, name and more-button ids
            // are looked up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_added_list, parent, false);
            return new StoredLocationListFragment.StoredLocationAdapter.StoredLocationViewHolder(view);
        }

        /**
         * Menu actions read the row's current adapter position when a menu item is clicked, not the
         * index the row had at bind time.
         */
        public void bindLocation(StoredLocationListFragment.StoredLocationAdapter.StoredLocationViewHolder item, final int position) {
            try {
                // get(...).toString() shows non-string values in text form, and a missing key
                // stops binding at that point through the catch below.
                item.placeView.setText(locations.getJSONObject(position).get("address").toString());
                item.nameView.setText(locations.getJSONObject(position).get("name").toString());
                item.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu moreOptionPop = new PopupMenu(StoredLocationListFragment.this.requireActivity(), item.moreButton);
                        moreOptionPop.getMenuInflater().inflate(R.menu.store_location_options, moreOptionPop.getMenu());
                        moreOptionPop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Shadows the bind-time parameter; a row that has been removed or
                                // is still pending layout reports NO_POSITION, and the click is
                                // consumed with no action.
                                final int position = item.getAdapterPosition();
                                if (position == RecyclerView.NO_POSITION) {
                                    return true;
                                }
                                switch (menuItem.getItemId()) {
                                    case R.id.delete:

                                        getSettings().showTwoButtonDialog(StoredLocationListFragment.this.requireActivity(), "Confirmation", "Are you sure, do you want to delete this location", "Yes", "No", false, new com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper.DualActionCallback() {
                                            @Override
                                            public void onPositive() {
                                                // Rebuild the array without the removed entry
                                                JsonList joArray = JsonParser.parse(locations.toString());
                                                try {
                                                    // Removing index 0 from [A, B, C] leaves [B, C],
                                                    // which is then parsed back into a new JSONArray.
                                                    joArray.remove(position);
                                                    locations = new JSONArray(joArray.toString());
                                                    // Both references are switched together so add and
                                                    // view index into the same list the adapter shows.
                                                    storedLocations = locations;
                                                    // Overwrites the profile's saved list with the
                                                    // shortened one, serialized as a string.
                                                    getDataManager().setStoredLocations(storedLocations.toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Only the removed row is reported, so rows below
                                                // are not rebound; the entry that was at index 2 now
                                                // reports position 1, matching its new index in
                                                // locations.
                                                notifyItemRemoved(position);
                                            }

                                            @Override
                                            public void onNegative() {

                                            }
                                        });

                                        break;
                                    case R.id.add:
                                        getSettings().showTwoButtonDialog(StoredLocationListFragment.this.requireActivity(), "Confirmation", "Are you sure, do you want to add this location", "Yes", "No", false, new com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper.DualActionCallback() {
                                            @Override
                                            public void onPositive() {

                                                try {
                                                    // Reads the community fresh from the data manager
                                                    // and appends at the end; there is no duplicate
                                                    // check, so adding the same entry twice puts it in
                                                    // the array twice.
                                                    JSONObject communityData = getDataManager().getCommunity();
                                                    JSONArray locationArray = communityData.getJSONArray("locations");
                                                    // The entry is copied into the community but stays
                                                    // in the stored list as well.
                                                    locationArray.put(storedLocations.getJSONObject(position));
                                                    communityData.put("locations", locationArray);
                                                    getDataManager().setCommunity(communityData);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // Sits after the try block, so the screen returns to
                                                // the picker whether or not the community update
                                                // succeeded.
                                                StoredLocationListFragment.this.getFragmentManager().beginTransaction().replace(R.id.community_container, new LocationPickerFragment()).commit();
                                            }

                                            @Override
                                            public void onNegative() {

                                            }
                                        });


                                        break;
                                    case R.id.view:

                                        try {
                                            // Unlike the added-locations screen, this passes the
                                            // JSONObject itself rather than its string form.
                                            getDataManager().setSelectedLocation(storedLocations.getJSONObject(position));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        Fragment fragment = new LocationProfileFragment();
                                        Bundle bundle = new Bundle();
                                        // "update_stored" tells the profile screen that
                                        // "location_pos" indexes the stored list rather than the
                                        // community's list.
                                        bundle.putString("type", "update_stored");
                                        bundle.putInt("location_pos", position);
                                        fragment.setArguments(bundle);
                                        StoredLocationListFragment.this.getFragmentManager().beginTransaction().replace(R.id.community_container, fragment).commit();


                                        break;
                                }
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
        public void onBindViewHolder(StoredLocationListFragment.StoredLocationAdapter.StoredLocationViewHolder item, int position) {
            bindLocation(item, position);
        }

        @Override
        public StoredLocationListFragment.StoredLocationAdapter.StoredLocationViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createLocationHolder(parent, type);
        }

        /**
         * Looks each view up once per inflated row; nameView is bound to the R.id.location_count
         * view.
         */
        class StoredLocationViewHolder extends RecyclerView.ViewHolder {
            TextView placeView;
            TextView nameView;
            FrameLayout moreButton;

            StoredLocationViewHolder(View v) {
                super(v);
                placeView = (TextView) v.findViewById(R.id.place);
                nameView = (TextView) v.findViewById(R.id.location_count);
                moreButton = (FrameLayout) v.findViewById(R.id.more);
            }
        }
    }
}
