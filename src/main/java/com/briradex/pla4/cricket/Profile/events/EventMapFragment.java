/*
 * Shows events on a Google map, one custom-pin marker per event, and opens a bottom sheet with an
 * event's details when its marker is tapped. Once the activity exists, the pin layout is drawn to
 * a bitmap and the map is requested asynchronously. When the map is ready, the events list is read
 * from CricketRepository as JSON and passed to addMarkers. addMarkers keeps a list of marker ids
 * whose positions match the events array, so a tapped marker's id leads back to its event for
 * showEventSheet. Tapping the sheet opens EventManagement, which needs "where" and "fromwhere" in
 * this fragment's arguments.
 */
package com.briradex.pla4.cricket.Profile.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.BitmapUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.CricketRepository;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMapFragment extends SupportMapFragment {
    /**
     * Set only inside the onMapReady callback, and addMarkers dereferences it, so markers can only
     * be added after the map is ready.
     */
    GoogleMap googleMap;
    CameraPosition cameraPosition;
    /**
     * One icon shared by every marker; it is built before getMapAsync is called, so it exists by
     * the time markers are added.
     */
    Bitmap pinBitmap;


    /**
     * These lifecycle overrides only delegate to SupportMapFragment; all of this fragment's own
     * setup happens in onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);


    }

    @Override
    public void onInflate(Activity activity, AttributeSet attributeSet, Bundle bundle) {
        super.onInflate(activity, attributeSet, bundle);
    }

    /**
     * Draws the pin view to a bitmap, then asks for the map. The marker work waits for onMapReady,
     * which the map library calls on the main thread once the map is usable.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        pinBitmap = BitmapUtil.getBitmapFromView(getActivity().getLayoutInflater().inflate(R.layout.location_pin, null));
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                EventMapFragment.this.googleMap = googleMap;
                try {
                    // The repository is closed in the finally block even when the stored list is
                    // not valid JSON, before the exception reaches the outer catch.
                    CricketRepository cricketRepository = new CricketRepository();
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(cricketRepository.getEventsList());
                    } finally {
                        cricketRepository.close();
                    }
                    // With no events nothing is added and the camera keeps the map's default
                    // position.
                    if (jsonArray.length() != 0) {
                        addMarkers(jsonArray);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        });
    }


    /**
     * Each event needs a name and a first location with city, lat and long. Lat and long are
     * parsed as doubles, so "12.97" becomes 12.97. An event missing any of these gets no marker
     * and is logged and skipped.
     */
    public void addMarkers(JSONArray events) {
        // Marker ids in the same order as the events array
        ArrayList markerIds = new ArrayList();
        for (int i = 0; i < events.length(); i++) {

            try {
                String name = events.getJSONObject(i).get("name").toString();
                String city = events.getJSONObject(i).getJSONArray("locations").getJSONObject(0).get("city").toString();
                // Coordinates arrive as strings and are parsed here. A non-numeric value throws
                // NumberFormatException, which the catch below also handles.
                double latitude = Double.parseDouble(events.getJSONObject(i).getJSONArray("locations").getJSONObject(0).get("lat").toString());
                double longitude = Double.parseDouble(events.getJSONObject(i).getJSONArray("locations").getJSONObject(0).get("long").toString());

                // The id is appended at index i, so for events [A, B] the marker ids sit at
                // positions 0 and 1, matching the events they came from.
                markerIds.add(googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(name).snippet(city).icon(BitmapDescriptorFactory.fromBitmap(pinBitmap))).getId());
                // Only the last event moves the camera, to zoom 10 on its position; if that event
                // fails to parse, the camera is not moved.
                if(i==events.length()-1){
                    cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(10).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }

                // Set again on each successful event, replacing the previous listener; every
                // instance reads the same markerIds and events, so the one left in place behaves
                // like the rest.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // indexOf turns the tapped marker's id into its event position; -1 means
                        // the id is not in the list, and null placeholders never equal a real id.
                        int eventIndex = markerIds.indexOf(marker.getId());
                        if (eventIndex != -1) {
                            try {
                                showEventSheet(events.getJSONObject(eventIndex));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Returning true marks the tap as handled, so the map skips its default
                        // info window and camera move.
                        return true;
                    }
                });

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                // Keep the list aligned with the events when an event gets no marker
                if (markerIds.size() == i) {
                    markerIds.add(null);
                }
            }

        }
    }

    /**
     * The layout is inflated fresh on each call. If a key is missing, the JSONException stops
     * filling at that field, the remaining views keep their layout values, and the sheet is still
     * shown.
     */
    public void showEventSheet(JSONObject event) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.event_map_item, null);
        CircleImageView profileImage;
        TextView eventName, organizerName, dateText, locationText, timeText, formatText, statusText;
        ImageView badgeImage;
        LinearLayout mainLayout;
        profileImage = (CircleImageView) sheetView.findViewById(R.id.profile_image);
        eventName = (TextView) sheetView.findViewById(R.id.event_name);
        organizerName = (TextView) sheetView.findViewById(R.id.p_profile);
        dateText = (TextView) sheetView.findViewById(R.id.date);
        locationText = (TextView) sheetView.findViewById(R.id.location);
        badgeImage = (ImageView) sheetView.findViewById(R.id.badge);
        timeText = (TextView) sheetView.findViewById(R.id.time);
        formatText = (TextView) sheetView.findViewById(R.id.format);
        statusText = (TextView) sheetView.findViewById(R.id.status);
        mainLayout = (LinearLayout) sheetView.findViewById(R.id.main_layout);

        try {
            eventName.setText(FormatUtil.capitalizeWords(event.get("name").toString()));
            // The comparisons are case-sensitive: "COMPLETED" shows COMPLETED, "STARTED" shows
            // LIVE, lowercase "cancelled" shows CANCELED, and any other value, such as "pending",
            // shows UPCOMING.
            if (event.getString("completed_status").equals("COMPLETED")) {
                statusText.setText("COMPLETED");
                statusText.setBackgroundResource(R.drawable.completed);
            } else if (event.getString("completed_status").equals("STARTED")) {
                statusText.setText("LIVE");
                statusText.setBackgroundResource(R.drawable.live);
            } else if (event.get("completed_status").toString().equals("cancelled")) {
                statusText.setText("CANCELED");
                statusText.setBackgroundResource(R.drawable.canceled);
            } else {
                statusText.setText("UPCOMING");
                statusText.setBackgroundResource(R.drawable.upcoming);

            }
            organizerName.setText(event.get("organizer_name").toString());
            ProfileImageLoader.loadCircleImage(getActivity(), profileImage, event.get("organizer_pic").toString(), event.get("organizer_gender").toString());
            // An empty sdate string shows "N/A"; d_begins below follows the same rule.
            if (!event.getJSONObject("string_data").get("sdate").toString().equals("")) {
                dateText.setText(event.getJSONObject("string_data").get("sdate").toString());
            } else {
                dateText.setText("N/A");
            }

            // Only the first location's address is shown; an empty locations array shows "N/A".
            if (event.getJSONArray("locations").length() != 0) {
                locationText.setText(event.getJSONArray("locations").getJSONObject(0).getString("address"));
            } else {
                locationText.setText("N/A");
            }
            // "public" and "private" each get their own badge; any other event_type gets the
            // invite icon.
            if (event.get("event_type").toString().equals("public")) {
                badgeImage.setImageResource(R.drawable.pla4_icon_event_public);
            } else if (event.get("event_type").toString().equals("private")) {
                badgeImage.setImageResource(R.drawable.pla4_icon_event_private);
            } else {
                badgeImage.setImageResource(R.drawable.pla4_icon_invite_friends);
            }
            String time = event.getJSONObject("string_data").get("d_begins").toString();
            if (!time.equals("")) {
                timeText.setText(time);
            } else {
                timeText.setText("N/A");
            }
            formatText.setText(FormatUtil.capitalize(event.getString("match_type")));
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed on every tap; for a cancelled event the dismissal is
                    // all that happens.
                    dialog.cancel();
                    try {
                        if (!event.get("completed_status").toString().equals("cancelled")) {
                            Intent intent = new Intent(getActivity(), EventManagement.class);
                            // The fragment's arguments must hold "where" and "fromwhere"; they are
                            // passed on to EventManagement as strings.
                            intent.putExtra("where",getArguments().get("where").toString());
                            intent.putExtra("fromwhere",getArguments().get("fromwhere").toString());

                            intent.putExtra("tab", "info");
                            try {
                                intent.putExtra("id", event.get("_id").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                            // The host activity is finished after EventManagement starts, so it is
                            // removed from the task.
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.contentView(sheetView).show();
    }


}
