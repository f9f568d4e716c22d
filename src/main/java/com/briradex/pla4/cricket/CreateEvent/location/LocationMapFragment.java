/*
 * Shows a map with either a set of location pins or a single dot at given coordinates, and reports
 * the camera centre to its parent. onActivityCreated reads "lat", "lang" and a JSON array
 * "location" from the arguments and renders the pin layout to a bitmap. It then requests the map
 * asynchronously. When the map is ready, it places the markers and installs an idle listener that
 * passes the camera centre to the parent MapLocationFragment, then hides the parent's overlay.
 * moveToLocation and showLocations use the map field, which is assigned only in that ready
 * callback, so they need the map to be ready first.
 */
package com.briradex.pla4.cricket.CreateEvent.location;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.BitmapUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

public class LocationMapFragment extends SupportMapFragment {
    double latitude=0.0;
    double longitude=0.0;
    double centerLatitude=0.0;
    double centerLongitude=0.0;
    /**
     * Starts as an empty array, so an unparsable "location" argument still leaves a usable, empty
     * list.
     */
    JSONArray locations=new JSONArray();
    String latText="";
    String langText="";
    String locationText="";
    String titleText="";
    String snippetText="";
    String descriptionText="";
    GoogleMap map;
    CameraPosition cameraPosition;
    Marker marker;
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
        final double lat,lang;
        Bundle b=getArguments();
        // "lat" and "lang" must be numeric strings; anything else makes parseDouble throw
        // NumberFormatException here.
        lat=Double.parseDouble(b.getString("lat").toString());
        lang=Double.parseDouble(b.getString("lang").toString());
        try {
            // If the value is not a valid JSON array, the exception is printed and locations stays
            // empty, which later selects the single-dot branch.
            locations = new JSONArray(b.get("location").toString());
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        View v=getActivity().getLayoutInflater().inflate(R.layout.location_pin,null);
        // Rendered once and reused as the icon for every pin that showLocations adds.
        pinIcon=BitmapUtil.getBitmapFromView(v);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // A non-empty list is shown as pins without clearing the map; otherwise one dot
                // marks the given coordinates at zoom 16.
                if (locations.length() != 0) {
                    showLocations(locations, false);
                } else {
                    marker = map.addMarker(new MarkerOptions().position(new LatLng(lat, lang)).title("This is your location"));
                    View v = getActivity().getLayoutInflater().inflate(R.layout.map_dot, null);
                    Bitmap bb = BitmapUtil.getBitmapFromView(v);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bb));
                    cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lang)).zoom(16).build();
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Fires each time the camera stops, so the parent always holds the latest
                        // centre. The parent must be a MapLocationFragment, or the cast throws
                        // ClassCastException.
                        centerLatitude = map.getCameraPosition().target.latitude;
                        centerLongitude = map.getCameraPosition().target.longitude;
                        Logger.logInfo("centerLatLng",String.valueOf(centerLatitude)+":"+String.valueOf(centerLongitude));
                        ((MapLocationFragment) getParentFragment()).setLocation(centerLatitude, centerLongitude);
                    }
                });
                map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {

                    }
                });
                ((MapLocationFragment)getParentFragment()).hideOverlay();

            }
        });
    }

    public void moveToLocation(double latitude,double longitude)
    {
        // Zoom 13 gives a wider view than the zoom 16 used for the single dot.
        cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(13).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public void showLocations(JSONArray locations,boolean clear){
        // Passing true removes every existing marker, including the single dot, before new pins
        // are added.
        if (clear)
            map.clear();
        for (int i=0;i<locations.length();i++) {
            try {
                // Each entry needs "lat" and "long" values that parse as doubles. A bad entry is
                // skipped by the catch, and the loop continues with the rest.
                map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(locations.getJSONObject(i).get("lat").toString()), Double.parseDouble(locations.getJSONObject(i).get("long").toString()))).title("This is your location ").icon(BitmapDescriptorFactory.fromBitmap(pinIcon)));
                // The camera moves only for the last entry; for example, with 3 entries it centres
                // on index 2. If that last entry fails to parse, the camera stays where it was.
                if (i == locations.length() - 1){
                    cameraPosition = new CameraPosition.Builder().target(new LatLng(Double.parseDouble(locations.getJSONObject(i).get("lat").toString()), Double.parseDouble(locations.getJSONObject(i).get("long").toString()))).zoom(13).build();
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));}
            }catch (JSONException | NumberFormatException e){
                e.printStackTrace();
            }
        }
    }
}
