/*
 * Lists the locations saved in the user's profile and offers add, delete and view for each row.
 * onCreateView parses the profile's stored-locations string into storedLocations and gives that
 * array to the inner adapter; both fields point to the same array until a deletion, after which
 * both are set to the rebuilt one. Adding a row appends its object to the scorecard basic data's
 * "locations" and returns to MapLocationFragment. Deleting rebuilds the array without that row,
 * saves it through the data manager and removes just that row from the list. Viewing selects the
 * object and opens LocationProfileFragment with type "update_stored".
 */
package com.briradex.pla4.cricket.CreateEvent.location;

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
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class StoredLocationListFragment extends BaseFragment {

    /**
     * Fragment-level list that the add and view actions read from; it has to be the same list the
     * adapter shows, which the delete path keeps by assigning both fields.
     */
    JSONArray storedLocations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.stored_location_list, container, false);

        RecyclerView location = (RecyclerView) view.findViewById(R.id.locations);
        location.setHasFixedSize(true);

// use a linear layout manager
        location.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration itemDecoration =
                new DividerDecoration.Builder(getActivity())
                        .setConstantMargins(30, 30)
                        .build();
        location.addItemDecoration(itemDecoration);
        setElevation(view.findViewById(R.id.app_bar));

        UserSession userSession=getDataManager().getProfile();


        // Starts empty so a string that fails to parse leaves zero rows instead of a null array.
        storedLocations = new JSONArray();

        try {
            // The stored locations are kept as a JSON string in the session and are parsed again
            // each time the view is created.
            storedLocations = new JSONArray(userSession.getStoredLocations());
            Logger.logInfo("UUUUUUUUU", storedLocations.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter holds this same array object, not a copy.
        StoredLocationAdapter mAdapter = new StoredLocationAdapter(storedLocations);

// specify an adapter
        location.setAdapter(mAdapter);

        ((FrameLayout)view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToCreateEvent();
            }
        });

        // Records this screen's name as the current page in the data manager.
        getDataManager().setCurrentPage("ShowRecentLocations");

        return view;
    }

    /**
     * Swaps a new MapLocationFragment into create_container without a back stack entry.
     */
    public void returnToCreateEvent() {
        getFragmentManager().beginTransaction().replace(R.id.create_container, new MapLocationFragment()).commit();
    }

    /**
     * Rows are read from the JSON array by index; on deletion the array is replaced as a whole
     * rather than edited.
     */
    class StoredLocationAdapter
            extends RecyclerView.Adapter<StoredLocationAdapter.StoredLocationViewHolder> {

        private JSONArray locations;

        @Override
        public void onBindViewHolder(StoredLocationViewHolder holder, int position) {
            bindLocation(holder, position);
        }

        @Override
        public StoredLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        StoredLocationAdapter(JSONArray dataset) {
            locations = dataset;
        }

        // Provide a reference to the views for each data item
        class StoredLocationViewHolder extends RecyclerView.ViewHolder {
            TextView placeView,locationCountView;
            FrameLayout moreButton;
            StoredLocationViewHolder(View view) {
                super(view);
                placeView = (TextView) view.findViewById(R.id.place);
                locationCountView = (TextView) view.findViewById(R.id.location_count);
                moreButton = (FrameLayout) view.findViewById(R.id.more);
            }

        }

        public StoredLocationViewHolder inflateViewHolder(ViewGroup parent, final int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            return new StoredLocationViewHolder(
                    layoutInflater.inflate(R.layout.location_added_list, parent, false));
        }

        /**
         * Fills "address" and "name" from the row's object; a missing key prints the JSONException
         * and leaves the menu listener for this bind unset.
         */
        public void bindLocation(final StoredLocationViewHolder holder, final int position) {

            try {

                holder.placeView.setText(this.locations.getJSONObject(position).get("address").toString());
                holder.locationCountView.setText(this.locations.getJSONObject(position).get("name").toString());

                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        PopupMenu popup = new PopupMenu(getActivity(), holder.moreButton);
                        // Menu items come from store_location_options, and the add, delete and
                        // view ids each get an action.
                        popup.getMenuInflater().inflate(R.menu.store_location_options, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Read when an item is chosen, not captured at bind time, because
                                // a deletion notifies only the removed row and the other rows keep
                                // their old bind positions; after deleting row 0, the row bound as
                                // 2 now reports 1.
                                final int adapterPos = holder.getAdapterPosition();
                                if (item.getItemId() == R.id.add) {

                                    getSettings().showTwoButtonDialog(getActivity(), "Confirmation", "Are you sure, do you want to add this location", "Yes", "No", false, new AlertDialogHelper.DualActionCallback() {
                                        @Override
                                        public void onPositive() {
                                            try {
                                                // Writes to the scorecard basic data whatever screen
                                                // opened this list: with one location there, the
                                                // chosen stored object is appended as the second. A
                                                // missing "locations" key throws, and nothing is
                                                // saved.
                                                JSONObject eventData = getDataManager().getScorecardBasicData();
                                                JSONArray locations = eventData.getJSONArray("locations");
                                                locations.put(storedLocations.getJSONObject(adapterPos));
                                                eventData.put("locations", locations);
                                                getDataManager().setScorecardBasicData(eventData);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Returns to the map screen whether or not the append
                                            // succeeded.
                                            getFragmentManager().beginTransaction().replace(R.id.create_container, new MapLocationFragment()).commit();

                                        }

                                        @Override
                                        public void onNegative() {

                                        }
                                    });

                                } else if (item.getItemId() == R.id.delete) {

                                    getSettings().showTwoButtonDialog(getActivity(), "Confirmation", "Are you sure, do you want to delete this location", "Yes", "No", false, new AlertDialogHelper.DualActionCallback() {
                                        @Override
                                        public void onPositive() {

                                            // The current list is copied through its string form
                                            // into a JsonList, the row is removed there, and the
                                            // result is parsed back into a new JSONArray.
                                            JsonList jsonarr =
                                                    JsonParser.parse(locations.toString());
                                            try {
                                                // Uses the adapter position read when the menu item
                                                // was chosen, so it matches this row after earlier
                                                // removals.
                                                jsonarr.remove(adapterPos);
                                                locations = new JSONArray(jsonarr.toString());
                                                // Both fields now refer to the new array, so add and
                                                // view read the same rows the adapter shows, and the
                                                // data manager receives it as a JSON string.
                                                storedLocations = locations;
                                                getDataManager().setStoredLocations(storedLocations.toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Only the removed row is notified, so the rows below
                                            // shift up with an animation without being rebound.
                                            notifyItemRemoved(adapterPos);

                                        }

                                        @Override
                                        public void onNegative() {

                                        }
                                    });

                                }  else if(item.getItemId() == R.id.view) {
                                    try {
                                        // Marks the chosen stored location as selected, then opens
                                        // LocationProfileFragment with type "update_stored" and
                                        // the current row index as arguments.
                                        getDataManager().setSelectedLocation(storedLocations.getJSONObject(adapterPos));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Fragment newFragment = new LocationProfileFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", "update_stored");
                                    bundle.putInt("location_pos", adapterPos);
                                    newFragment.setArguments(bundle);
                                    getFragmentManager().beginTransaction().replace(R.id.create_container, newFragment).commit();

                                }

                                // Every menu click is reported as handled.
                                return true;
                            }
                        });

                        popup.show();

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Length of whichever array the adapter currently holds, which is the rebuilt one
            // after a deletion.
            return locations.length();
        }
    }

}
