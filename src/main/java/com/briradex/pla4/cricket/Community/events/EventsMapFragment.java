/*
 * Shows events as map markers and opens a bottom sheet for a tapped marker. Once the map is ready,
 * the events list is read from a CricketRepository. plotEvents then places a marker at each
 * event's first location, using one shared pin bitmap, and moves the camera to the last event. A
 * list of marker ids kept in event order lets the click listener find the tapped event, which
 * showEventSheet fills into a sheet. Tapping the sheet opens EventManagement with the "where" and
 * "fromwhere" arguments, unless the event is cancelled, and finishes the host activity.
 */
package com.briradex.pla4.cricket.Community.events;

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

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.BitmapUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.CricketRepository;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsMapFragment extends com.google.android.gms.maps.SupportMapFragment {

    /**
     * Set in onMapReady. plotEvents uses it, so plotEvents must only run after the map callback.
     */
    com.google.android.gms.maps.GoogleMap map;
    CameraPosition cameraPosition;
    /**
     * Built once from the location_pin layout and reused as the icon of every marker.
     */
    Bitmap pinIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {

        } else {

        }
        View markerExit = getActivity().getLayoutInflater().inflate(R.layout.location_pin, null);
        // Renders the inflated pin layout into a bitmap before the map callback, so plotEvents can
        // use it.
        pinIcon = BitmapUtil.getBitmapFromView(markerExit);
        // Plotting waits until the map is delivered, because addMarker needs the GoogleMap.
        getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {

            @Override
            public void onMapReady(com.google.android.gms.maps.GoogleMap gmap) {
                map = gmap;

                try {
                    // The events come from CricketRepository's events list, not from this
                    // fragment's arguments.
                    CricketRepository repository = new CricketRepository();
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(repository.getEventsList());
                    } finally {
                        // The repository is closed even if reading or parsing throws.
                        repository.close();
                    }
                    // With an empty list, no marker is placed and the camera stays put.
                    if (jsonArray.length() != 0) {
                        plotEvents(jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void plotEvents(final JSONArray events) {

        // Marker ids in the same order as the events, used to find the event of a clicked marker
        final ArrayList<String> markers = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            try {
                // name, city, lat and long come from the event and its first locations entry. A
                // missing key, an empty locations array or a non-numeric coordinate throws into
                // the catch, and that event gets no marker.
                String name = events.getJSONObject(i).get("name").toString();

                String city = events.getJSONObject(i).getJSONArray("locations").getJSONObject(0).get("city").toString();

                double lat = Double.parseDouble(events.getJSONObject(i).getJSONArray("locations").getJSONObject(0).get("lat").toString());
                double lon = Double.parseDouble(events.getJSONObject(i).getJSONArray("locations").getJSONObject(0).get("long").toString());
                com.google.android.gms.maps.model.Marker marker = map.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(new LatLng(lat, lon))
                        .title(name)
                        .snippet(city)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(pinIcon))
                );
                markers.add(marker.getId());
                // Only the last event centres the camera, at zoom 10. If that last event fails to
                // parse, the camera is not moved.
                if (i == events.length() - 1) {
                    cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lon))      // Sets the center of the map to the last event
                            .zoom(10.0F)                // Sets the zoom
                            .build();                   // Creates a CameraPosition from the builder
                    map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                // Set again for every plotted event. Each call replaces the previous listener, and
                // all of them read the same markers and events.
                map.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                        // A marker's index in markers equals its event's index. For example, with
                        // events [A, B, C] where B failed, markers is [mA, null, mC], so mC gives
                        // 2 and opens C.
                        int pos = markers.indexOf(marker.getId());
                        if (pos != -1) {
                            try {
                                showEventSheet(events.getJSONObject(pos));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning true consumes the click, so the map skips its default of
                        // centering on the marker and showing its info window.
                        return true;
                    }
                });

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                // Keep the list aligned with the events when an event gets no marker
                if (markers.size() == i) {
                    markers.add(null);
                }
            }
        }
    }

    public void showEventSheet(final JSONObject event) {

        // Each tap builds a new sheet and view; nothing is reused between taps.
        final BottomSheetDialog sheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.event_map_item, null);

        CircleImageView profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
        TextView eventName = (TextView) view.findViewById(R.id.event_name);
        TextView organizerName = (TextView) view.findViewById(R.id.p_profile);
        TextView dateText = (TextView) view.findViewById(R.id.date);
        TextView locationText = (TextView) view.findViewById(R.id.location);
        ImageView badgeIcon = (ImageView) view.findViewById(R.id.badge);
        TextView timeText = (TextView) view.findViewById(R.id.time);
        TextView formatText = (TextView) view.findViewById(R.id.format);
        TextView statusText = (TextView) view.findViewById(R.id.status);
        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        try {
            eventName.setText(FormatUtil.capitalizeWords(event.get("name").toString()));
            // "COMPLETED" shows COMPLETED, "STARTED" shows LIVE, exactly "cancelled" shows
            // CANCELED, and any other value shows UPCOMING, each with its own background.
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
            // An empty sdate shows "N/A", and the same rule applies to d_begins below.
            if (!event.getJSONObject("string_data").get("sdate").toString().equals("")) {
                dateText.setText(event.getJSONObject("string_data").get("sdate").toString());
            } else {
                dateText.setText("N/A");
            }
            // Only the first locations entry's address is shown; an empty array shows "N/A".
            if (event.getJSONArray("locations").length() != 0) {
                locationText.setText(event.getJSONArray("locations").getJSONObject(0).getString("address"));
            } else {
                locationText.setText("N/A");
            }

            if (event.get("event_type").toString().equals("public")) {
                badgeIcon.setImageResource(R.drawable.pla4_icon_event_public);
            } else if (event.get("event_type").toString().equals("private")) {
                badgeIcon.setImageResource(R.drawable.pla4_icon_event_private);
            } else {
                badgeIcon.setImageResource(R.drawable.pla4_icon_invite_friends);
            }
            String time = event.getJSONObject("string_data").get("d_begins").toString();
            if (!time.equals("")) {
                timeText.setText(time);
            } else {
                timeText.setText("N/A");
            }
            formatText.setText(event.getString("match_type"));
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes on every tap, but only events not marked "cancelled" lead
                    // on to EventManagement.
                    sheet.cancel();
                    try {
                        if (!event.get("completed_status").toString().equals("cancelled")) {
                            Intent intent = new Intent(getActivity(), EventManagement.class);
                            // The "where" and "fromwhere" keys read here are the ones
                            // EventsListFragment puts into args.
                            intent.putExtra("where", getArguments().get("where").toString());
                            intent.putExtra("fromwhere", getArguments().get("fromwhere").toString());
                            // Opens EventManagement on its info tab for the event's _id.
                            intent.putExtra("tab", "info");
                            try {
                                intent.putExtra("id", event.get("_id").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                            getActivity().finish();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            // A missing key skips the remaining fields, but the sheet is still shown below with
            // whatever was already filled.
            e.printStackTrace();
        }
        sheet.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
        sheet.contentView(view).show();
    }
}
