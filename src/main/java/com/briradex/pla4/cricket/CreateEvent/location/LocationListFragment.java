/*
 * Lists the locations already attached to the event being created and lets the user delete or view
 * each one. onCreateView uses the return-screen mode to pick the scheduling or the scorecard basic
 * data, takes its "locations" array and hands that same array object to the inner adapter, so a
 * removal made through the adapter is seen by the fragment too. A confirmed delete updates the
 * header count and the single/multi label, puts the array back into the event data and saves it to
 * the store it came from. Viewing stores the chosen object and opens LocationProfileFragment, and
 * the back button returns to MapLocationFragment.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationListFragment extends BaseFragment {

    JSONArray locations;
    TextView locationCountView;
    TextView locationTypeView;
    /**
     * Return-screen value read on each view creation; "schedule" selects the scheduling data and
     * any other value selects the scorecard data, and the same test later decides where a deletion
     * is saved.
     */
    String mode;
    /**
     * Basic data object whose "locations" array is listed; a deletion edits it in place and hands
     * it back to the data manager.
     */
    JSONObject eventData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.location_list, container, false);
        try {
            mode=getDataManager().getLocationReturnScreen();
            if(mode.equals("schedule")) {
                eventData = getDataManager().getSchedulingBasicData();
            }else{

                eventData = getDataManager().getScorecardBasicData();
            }

            locations = eventData.getJSONArray("locations");
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or non-array "locations" entry falls back to an empty array, so the count
            // shows 0, the label reads single and the list has no rows.
            locations = new JSONArray();
        }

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

        // The header count and label come from the array length: 3 locations show "3" and "Multi
        // Location Event - ", while 1 or 0 show "Single Location Event - ".
        int no=locations.length();

        locationCountView=((TextView)view.findViewById(R.id.noofloc));
        locationCountView.setText(String.valueOf(no));
        locationTypeView=((TextView)view.findViewById(R.id.ground_type));
        String str="";
        if(no>1) {
            str="Multi Location Event - ";
            locationTypeView.setText(str);
        }else {
            str = "Single Location Event - ";
            locationTypeView.setText(str);
        }
        Logger.logInfo("GGGGGGG",locations.toString());

        // The adapter keeps a reference to this array, not a copy, so both sides stay in step
        // after deletions.
        AddedLocationAdapter mAdapter = new AddedLocationAdapter(locations);

// specify an adapter
        location.setAdapter(mAdapter);

        ((FrameLayout)view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToCreateEvent();
            }
        });

        getDataManager().setCurrentPage("ShowAddedLocations");

        return view;
    }

    /**
     * Swaps a new MapLocationFragment into create_container; the transaction is not added to the
     * back stack.
     */
    public void returnToCreateEvent() {
        getFragmentManager().beginTransaction().replace(R.id.create_container, new MapLocationFragment()).commit();
    }
    /**
     * Rows come straight from the JSON array by index, and the row count is its length, so any
     * change to the array needs a notify call before the list shows it.
     */
    class AddedLocationAdapter
            extends RecyclerView.Adapter<AddedLocationAdapter.AddedLocationViewHolder> {

        private JSONArray locations;
        @Override
        public void onBindViewHolder(AddedLocationViewHolder holder, int position) {
            bindLocation(holder, position);
        }

        @Override
        public AddedLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        AddedLocationAdapter(JSONArray dataset) {
            locations = dataset;
        }

        // Provide a reference to the views for each data item
        class AddedLocationViewHolder extends RecyclerView.ViewHolder {
            TextView placeView,locationCountView;
            FrameLayout moreButton;
            AddedLocationViewHolder(View view) {
                super(view);
                placeView=(TextView)view.findViewById(R.id.place);
                locationCountView=(TextView)view.findViewById(R.id.location_count);
                moreButton=(FrameLayout)view.findViewById(R.id.more);
            }

        }

        public AddedLocationViewHolder inflateViewHolder(ViewGroup parent, final int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            return new AddedLocationViewHolder(
                    layoutInflater.inflate(R.layout.location_added_list, parent, false));
        }

        /**
         * Shows the object's "address" in placeView and its "name" in the holder's
         * locationCountView; if either key is missing, the JSONException is printed and the menu
         * listener for this bind is not set.
         */
        public void bindLocation(final AddedLocationViewHolder holder, final int position) {
            try {

                holder.placeView.setText(this.locations.getJSONObject(position).get("address").toString());
                holder.locationCountView.setText(this.locations.getJSONObject(position).get("name").toString());


                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Popup anchored to this row's more button, with items from
                        // loation_options; only the delete and view ids get an action.
                        PopupMenu popup=new PopupMenu(getActivity(), holder.moreButton);
                        popup.getMenuInflater().inflate(R.menu.loation_options,popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                int itemId=item.getItemId();
                                if(itemId == R.id.delete) {

                                    getSettings().showTwoButtonDialog(getActivity(),"Confirmation","Are you sure, do you want to delete this location","Yes", "No", false, new AlertDialogHelper.DualActionCallback() {
                                        @Override
                                        public void onPositive() {
                                            // Removes from the shared array at the position
                                            // captured when the row was bound;
                                            // notifyDataSetChanged below rebinds the visible rows,
                                            // so their listeners capture the shifted positions
                                            // before the next click.
                                            locations.remove(position);
                                            LocationListFragment.this.locations=locations;

                                            // These are the fragment's header views, not the
                                            // holder fields; going from 2 locations to 1 changes
                                            // the count to "1" and the label to single.
                                            locationCountView.setText(String.valueOf(locations.length()));
                                            locationTypeView.setText(locations.length() > 1 ? "Multi Location Event - " : "Single Location Event - ");
                                            try {
                                                // Puts the array back under "locations" so eventData
                                                // carries the reduced list when it is saved.
                                                eventData.put("locations", LocationListFragment.this.locations);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            notifyDataSetChanged();
                                            // Saves to the same store the data was read from in
                                            // onCreateView, chosen again by mode.
                                            if(mode.equals("schedule")){

                                                getDataManager().setSchedulingBasicData(eventData);

                                            }else{
                                                getDataManager().setScorecardBasicData(eventData);

                                            }

                                        }

                                        @Override
                                        public void onNegative() {

                                        }
                                    });

                                }else if(itemId == R.id.view) {
                                    // Stores the chosen location as the selected one, then opens
                                    // LocationProfileFragment with type "update_added" and the row
                                    // index as arguments.
                                    try {
                                        getDataManager().setSelectedLocation(LocationListFragment.this.locations.getJSONObject(position));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Fragment newFragment = new LocationProfileFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", "update_added");
                                    bundle.putInt("location_pos", position);
                                    newFragment.setArguments(bundle);
                                    getFragmentManager().beginTransaction().replace(R.id.create_container, newFragment).commit();

                                }

                                // Returning true consumes every menu click, including ids not
                                // handled above.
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
            // Reads the shared array's current length, so deletions are counted as soon as they
            // are made.
            return locations.length();
        }
    }

}
