/*
 * Renders a Google map inside a location picker. Arguments supply a starting point and a JSON
 * array of places, and a pin bitmap is prepared before the asynchronous map load. Once the map is
 * ready it draws markers, positions the camera and reports each resting camera centre upward. The
 * map field is set only in onMapReady, so moveCamera and showLocations must wait until then.
 */
package com.briradex.pla4.cricket.Community.location;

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
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This map shows either the pins in the "location" array or, when that array is empty, one dot at
 * the bundle's lat/lang. Camera centres go to the fragment returned by getParentFragment(), which must be a
 * LocationPickerFragment or the casts throw ClassCastException.
 */
public class LocationMapFragment extends SupportMapFragment {
    /**
     * Null until onMapReady runs; moveCamera and showLocations dereference it, so calling them
     * earlier throws NullPointerException.
     */
    com.google.android.gms.maps.GoogleMap map;
    CameraPosition cameraPosition;

    com.google.android.gms.maps.model.Marker marker;
    double savedLat = 0.0, savedLang = 0.0;
    /**
     * Last camera target seen by the idle listener, the same pair that is passed to the parent
     * picker.
     */
    double centerLat = 0.0, centerLang = 0.0;

    /**
     * Built once in onActivityCreated, before the map loads, because showLocations uses it for
     * every pin icon.
     */
    Bitmap pinBitmap;

    /**
     * Starts empty, so if the "location" argument fails to parse, the map falls back to the single
     * dot.
     */
    JSONArray locations = new JSONArray();
    String titleText = "";
    String subtitleText = "";
    String hintText = "";
    String addressText = "";
    String detailText = "";
    String extraText = "";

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
        Bundle bundle = getArguments();
        // "lat" and "lang" must be numeric strings, since parseDouble accepts nothing else.
        double lat = Double.parseDouble(bundle.getString("lat").toString());
        double lang = Double.parseDouble(bundle.getString("lang").toString());
        try {
            locations = new JSONArray(bundle.get("location").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        View pinView = getActivity().getLayoutInflater().inflate(R.layout.location_pin, null);
        pinBitmap = BitmapUtil.getBitmapFromView(pinView);
        getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {


            @Override
            public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                map = googleMap;
                // An empty array, whether given or left by a parse failure, picks the dot branch
                // at zoom 16. Otherwise the pins set the camera at zoom 13.
                if (locations.length() != 0) {
                    showLocations(locations, false);

                } else {
                    marker = map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                            .position(new LatLng(lat, lang))
                            .title("This is your location"));

                    View customMarkerView = getActivity().getLayoutInflater().inflate(R.layout.map_dot, null);
                    Bitmap bitmap = BitmapUtil.getBitmapFromView(customMarkerView);
                    marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));

                    cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lang)).zoom(16).build();

                    map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                }


                // Report the current map centre to the parent picker
                map.setOnCameraIdleListener(new com.google.android.gms.maps.GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Fires whenever the camera comes to rest, including after the moveCamera
                        // calls in this class. The starting centre is therefore reported to the
                        // parent, as is each pan by the user.
                        centerLat = map.getCameraPosition().target.latitude;
                        centerLang = map.getCameraPosition().target.longitude;
                        Logger.logInfo("centerLatLng", String.valueOf(centerLat) + ":" + centerLang);
                        ((LocationPickerFragment) getParentFragment()).setSelectedLatLng(centerLat, centerLang);
                    }
                });

                map.setOnCameraMoveStartedListener(new com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                    }
                });
                ((LocationPickerFragment) getParentFragment()).hideWhiteView();

            }
        });


    }




    public void moveCamera(double lat, double lang) {
        // Always zoom 13, the same level showLocations uses, not the 16 of the starting dot.
        cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lang)).zoom(13).build();

        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Each entry needs "lat" and "long" keys, not "lang". An entry whose keys are missing or not
     * numeric is skipped with a printed trace.
     */
    public void showLocations(JSONArray list, boolean pop) {
        // pop clears every marker, the starting dot included, before the new list is drawn.
        // Without it, new pins are added on top of the old ones.
        if (pop) {
            map.clear();
        }
        for (int i = 0; i < list.length(); i++) {
            try {
                map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(new LatLng(Double.parseDouble(list.getJSONObject(i).get("lat").toString()),
                                Double.parseDouble(list.getJSONObject(i).get("long").toString()))).title("This is your location ")
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(pinBitmap)));

                // Only the last index moves the camera. For three entries the camera targets entry
                // 2; if entry 2 is malformed, the exception skips this block and the camera stays
                // where it was.
                if (i == list.length() - 1) {
                    cameraPosition = new CameraPosition.Builder().target(new LatLng(Double.parseDouble(list.getJSONObject(i).get("lat").toString()),
                            Double.parseDouble(list.getJSONObject(i).get("long").toString()))).zoom(13).build();

                    map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

        }

    }


}
