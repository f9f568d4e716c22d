/*
 * Lets the user pick a cricket ground location on a map, either by searching places, tapping the
 * GPS button or using the map pin, and turns the chosen coordinates into a location profile.
 * onCreateView loads the saved event data for the current mode (schedule or scorecard), checks
 * location permission and GPS, and embeds a child map fragment centred on the device position.
 * Tapping GPS or the map point calls reverseGeocode, which fills the shared address fields, stores
 * a default profile in the data manager and opens LocationProfileFragment. Search text is filtered
 * through PlaceSearchAdapter over a GoogleApiClient that is connected in onStart and released in
 * onStop, and lookupPlace moves the child map to a chosen place. saveLocations writes the current
 * locations back into the event data through the request manager and, in basicdata mode, returns
 * to BasicDataFragment.
 */
package com.briradex.pla4.cricket.CreateEvent.location;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.CreateEvent.BasicDataFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.GpsTracker;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.Util.PermissionChecker;
import com.briradex.pla4.cricket.network.ApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Play services callback target for both connection events and auto-manage failures,
 * which here are only logged.
 */
public class MapLocationFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Replaced by a new GpsTracker on each GPS check, both in onCreateView and on each GPS button
     * tap.
     */
    GpsTracker locationHelper;
    private RecyclerView locationList;
    private PlaceSearchAdapter adapter;
    /**
     * A zero-size box at latitude 0, longitude 0, passed to the search adapter as its bounds.
     */
    private static final LatLngBounds DEFAULT_BOUNDS = new LatLngBounds(
            new LatLng(0, 0), new LatLng(0, 0));
    private RecyclerView.LayoutManager layoutManager;
    EditText searchInput;
    TextView resultCount;
    RelativeLayout gpsButton,manualButton;
    FrameLayout clearButton;
    GoogleApiClient apiClient;
    /**
     * Address parts filled by reverseGeocode; they are fields, not locals, so a later lookup whose
     * first result lacks a part keeps the value from the previous lookup.
     */
    String city = "", country = "", state = "",postalCode="" , pendingText = "" , formattedAddress;
    /**
     * eventData and eventDetails hold the basic and plan-game JSON for the current mode;
     * locationInfo is the profile built by the last reverseGeocode.
     */
    JSONObject locationInfo,eventDetails,eventData;
    /**
     * Screen to return to, read from the data manager; "schedule" selects scheduling data, any
     * other value selects scorecard data.
     */
    String mode;
    private boolean isConnecting = false;
    double latitude = 0.0,longitude =0.0;
    /**
     * Parallel coordinate lists parsed from the saved locations in onCreateView; an entry that
     * fails to parse is skipped.
     */
    List<Double> latitudes = new ArrayList<>();
    List<Double> longitudes = new ArrayList<>();
    scionoftech.json.JsonList jsonBuilder = new scionoftech.json.JsonList(), jsonCache = new scionoftech.json.JsonList();
    RelativeLayout addedLocations, topBar, mapView, overlayView;
    LinearLayout pinView,searchView;
    JSONArray locations,selectedLocations;
    int locationCount;

    @Override
    public void onStart() {
        // The client is built in onCreateView, which runs before onStart, so it exists here.
        apiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Disconnects first, then stops auto-management so a rebuilt client can call
        // enableAutoManage on the same activity again; Play services allows one auto-managed
        // client per id per activity.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        if (apiClient != null) {
            apiClient.stopAutoManage(getActivity());
        }
        super.onStop();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);


        topBar = (RelativeLayout) view.findViewById(R.id.topbar);
        setElevation(topBar);
        setElevation(view.findViewById(R.id.card_search));
        overlayView = (RelativeLayout) view.findViewById(R.id.whiteview);
        mapView = (RelativeLayout) view.findViewById(R.id.map_view);
        pinView = (LinearLayout) view.findViewById(R.id.pin);
        searchView = (LinearLayout) view.findViewById(R.id.search_view);

        // Both the geo data and place detection APIs are added; the geo data API serves the search
        // adapter and lookupPlace.
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(getActivity(), this)
                .build();

        locationList = (RecyclerView) view.findViewById(R.id.location_list);
        locationList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        locationList.setLayoutManager(layoutManager);

        DividerDecoration divider = new DividerDecoration.Builder(getActivity()).setConstantMargins(30, 30).build();
        locationList.addItemDecoration(divider);
        searchInput = (EditText) view.findViewById(R.id.search);


        resultCount = (TextView) view.findViewById(R.id.count);


        gpsButton = (RelativeLayout) view.findViewById(R.id.fab1);
        manualButton = (RelativeLayout) view.findViewById(R.id.fab2);

        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen for the stored-location list without adding to the back
                // stack.
                getFragmentManager().beginTransaction().replace(R.id.create_container, new StoredLocationListFragment()).commit();
            }
        });

        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new tracker is created on each tap. When isLocationAvailable is false, nothing
                // happens and no message is shown.
                locationHelper = new GpsTracker(getActivity());

                if (locationHelper.isLocationAvailable()) {

                    // On success reverseGeocode navigates away to the location profile, so one tap
                    // both resolves and opens the address.
                    reverseGeocode(locationHelper.getLatitude(), locationHelper.getLongitude());


                }
            }
        });

        clearButton = (FrameLayout) view.findViewById(R.id.search_clear);
        // Clearing the text also fires the text watcher with empty text, which hides the search
        // panel and restores the map.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButton.setVisibility(View.GONE);
                searchInput.setText("");
                if (adapter != null) {
                    adapter.clearPredictions();
                }
            }
        });

        FrameLayout backbutton = (FrameLayout) view.findViewById(R.id.search_back);
        // Closes the search panel and brings back the top bar and map without clearing the query.
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                topBar.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
            }
        });

        // The permission result is checked later, only after the event data has been loaded, so
        // locations is set even when the screen is about to leave.
        PermissionChecker permissionChecker = new PermissionChecker(getActivity());
        boolean isPermissionGranted = permissionChecker
                .isGranted(Manifest.permission.ACCESS_FINE_LOCATION);


        // The mode picks which pair of data manager entries is read here and, in saveLocations,
        // which are written back.
        mode = getDataManager().getLocationReturnScreen();
        try {
            if (mode.equals("schedule")) {

                eventData = getDataManager().getSchedulingBasicData();
                eventDetails = getDataManager().getSchedulingPlanGame();

            } else {
                eventData = getDataManager().getScorecardBasicData();
                eventDetails = getDataManager().getScorecardPlanGame();
            }

            // A missing "locations" key gives an empty array, so locationCount is zero and the
            // loop below does nothing.
            locations = eventData.has("locations") ? eventData.getJSONArray("locations") : new JSONArray();
            locationCount = locations.length();

        // Each saved entry is parsed on its own, so one bad lat or long value only skips that
        // entry and the rest still load.
        for (int i = 0; i < locationCount ; i++){

            try {

                // lat and long are read as strings or numbers and parsed; reverseGeocode stores
                // them as strings, which this parsing accepts.
                latitudes.add(Double.parseDouble(locations.getJSONObject(i).get("lat").toString()));
                longitudes.add(Double.parseDouble(locations.getJSONObject(i).get("long").toString()));

            } catch (JSONException | NumberFormatException parseError) {
                parseError.printStackTrace();
            }
        }

        } catch (JSONException error) {
            error.printStackTrace();
        }

        // The badge shows the number of saved locations, for example 3 for a locations array of
        // three entries.
        resultCount.setText(String.valueOf(locations.length()));

        if (isPermissionGranted) {


            // Checks GPS only when fine location permission is granted; a tracker without location
            // available sends the user back.
            locationHelper = new GpsTracker(getActivity());

            if (locationHelper.isLocationAvailable()) {

                // The white overlay covers the map while it loads and is removed by hideOverlay.
                overlayView.setVisibility(View.VISIBLE);
                final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                LocationMapFragment locationMapFragment = new LocationMapFragment();
                Bundle args = new Bundle();
                // Coordinates are passed to the child map as strings under the keys "lat" and
                // "lang".
                args.putString("lat", String.valueOf(locationHelper.getLatitude()));
                args.putString("lang", String.valueOf(locationHelper.getLongitude()));
                // The whole saved-locations array is passed as a JSON string so the map can show
                // the existing markers.
                args.putString("location",locations.toString());
                locationMapFragment.setArguments(args);
                transaction.add(R.id.mainl, locationMapFragment);
                transaction.commit();

                // Map initialisation errors are swallowed, so the screen continues with whatever
                // the child map can show.
                try {
                    MapsInitializer.initialize(getActivity());
                } catch (Exception e) {
                    // initialization failures are ignored
                }
            } else {

                // Without GPS or permission, goBack closes the search panel if it is showing,
                // otherwise returns to BasicDataFragment.
                Toast.makeText(getActivity(), "Please enable GPS", Toast.LENGTH_LONG).show();
                goBack();
            }

        } else {
            Toast.makeText(getActivity(), "Please grant permission to access location", Toast.LENGTH_LONG).show();
            goBack();
        }

        // Starts empty on each view creation.
        selectedLocations = new JSONArray();
        // Must run after apiClient and locationList are set, since the adapter is built on both.
        setupSearch();

        addedLocations = (RelativeLayout) view.findViewById(R.id.addedLocs);
        // Opens the list of locations already added to this event.
        addedLocations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getFragmentManager().beginTransaction().replace(R.id.create_container,
                        new LocationListFragment()).commit();
            }
        });

        RelativeLayout search = (RelativeLayout) view.findViewById(R.id.search_loc);
        // Opening search focuses the input and shows the keyboard, and swaps the map for the
        // search panel; the back button reverses this.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                topBar.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
            }
        });


        FrameLayout backtoBasic = (FrameLayout) view.findViewById(R.id.backtobasic);
        backtoBasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        RelativeLayout done = (RelativeLayout) view.findViewById(R.id.done);
        // Done writes the locations back through saveLocations rather than navigating directly.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLocations();
            }
        });

        RelativeLayout goBack = (RelativeLayout) view.findViewById(R.id.go_back);

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        RelativeLayout mapClick = (RelativeLayout) view.findViewById(R.id.mapclick);

        mapClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the coordinates last passed to setLocation; before any call they are 0.0,
                // 0.0.
                reverseGeocode(latitude, longitude);
            }
        });


        // Records this screen as the current page in the shared data manager.
        getDataManager().setCurrentPage("MapFragment");
        return view;
    }

    public void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the decor view's window token so the keyboard closes whichever view holds focus.
        View view = getActivity().getWindow().getDecorView();
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Removes the loading overlay shown over the map in onCreateView.
     */
    public void hideOverlay() {
        overlayView.setVisibility(View.GONE);
    }

    /**
     * Connection callbacks only log; search checks apiClient.isConnected itself on each keystroke.
     */
    @Override
    public void onConnected(Bundle bundle) {

        Logger.logInfo("asd", "connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.logInfo("asd", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.logInfo("asd", "onConnectionFailed");
    }


    /**
     * Stores the map centre for the map-click action; lat and lang are kept as given.
     */
    public void setLocation(double lat, double lang) {
        latitude = lat;
        longitude = lang;

    }


    // Resolves the coordinates to an address and opens the location profile for it
    public void reverseGeocode(final double latitude, final double longitude) {

        // Without a network connection only the no-internet message is shown and no request is
        // made.
        if (isConnected()) {
            showProgressDialog();
            // The query joins the coordinates with a comma, for example 12.97 and 77.59 give
            // latlng=12.97,77.59.
            getConnectionTracker().get("maps/api/geocode/json?latlng=" +
                    String.valueOf(latitude) + "," + String.valueOf(longitude) + "&sensor=true&key=YOUR_GOOGLE_MAPS_API_KEY", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject responseJson) {
                    Logger.logInfo("repose", responseJson.toString());
                    try {
                        // An empty results array means the service found no address; that branch
                        // only shows a toast.
                        int count = responseJson.getJSONArray("results").length();
                        if (count != 0) {


                            // Address parts and the formatted address come from the first result
                            // only.
                            JSONObject json = responseJson.getJSONArray("results").getJSONObject(0);
                            int addLength = json.getJSONArray("address_components").length();
                            // Each component is matched on its first type alone, so a component
                            // typed ["locality","political"] sets city, while one whose locality
                            // type is second is ignored.
                            for (int h = 0; h < addLength; h++) {

                                if (json.getJSONArray("address_components").getJSONObject(h).
                                        getJSONArray("types").get(0).toString()
                                        .equals("country")) {

                                    country = json
                                            .getJSONArray("address_components")
                                            .getJSONObject(h).get("long_name")
                                            .toString();

                                }
                                if (json.getJSONArray("address_components").getJSONObject(h).
                                        getJSONArray("types").get(0).toString()
                                        .equals("postal_code")) {


                                    postalCode = json
                                            .getJSONArray("address_components")
                                            .getJSONObject(h)
                                            .get("long_name").toString();
                                }

                                if (json.getJSONArray("address_components").getJSONObject(h).
                                        getJSONArray("types").get(0).toString()
                                        .equals("administrative_area_level_1")) {


                                    state = json
                                            .getJSONArray("address_components")
                                            .getJSONObject(h).get("long_name")
                                            .toString();

                                }
                                if (json.getJSONArray("address_components").getJSONObject(h).
                                        getJSONArray("types").get(0).toString()
                                        .equals("locality")) {

                                    city = json
                                            .getJSONArray("address_components")
                                            .getJSONObject(h).get("long_name")
                                            .toString();
                                }
                            }

                            // The first result's full address becomes the profile's address.
                            formattedAddress = json.get("formatted_address").toString();

                            // area and place default to empty strings and stay empty unless a
                            // sublocality result is found below.
                            locationInfo = new JSONObject();
                            locationInfo.put("area","");
                            locationInfo.put("place","");

                            // Types collect across results, so the first index where the list
                            // contains sublocality_level_1 is the first result carrying that type.
                            List<String> locationCategories = new ArrayList<>();
                            for(int i = 0 ;i<count ;i++){
                                int typesCount = responseJson.getJSONArray("results").getJSONObject(i)
                                        .getJSONArray("types").length();
                                for (int j = 0 ; j<typesCount ; j++){
                                    locationCategories.add(responseJson.getJSONArray("results").getJSONObject(i)
                                            .getJSONArray("types").getString(j));
                                }


                                // For that result, place takes its formatted address and area the
                                // long name of its first address component, and the search stops.
                                if(locationCategories.contains("sublocality_level_1")){
                                    locationInfo.put("place", responseJson.getJSONArray("results")
                                            .getJSONObject(i).getString("formatted_address"));

                                    locationInfo.put("area", responseJson.getJSONArray("results").getJSONObject(i)
                                            .getJSONArray("address_components").getJSONObject(0).getString("long_name"));
                                    break;
                                }
                            }





                            // Each of city and state falls back to the other, for example city ""
                            // and state "Kerala" gives city "Kerala"; if both are empty both stay
                            // empty.
                            if (city.equals("") || city == null) {
                                city = state;
                            }
                            if (state.equals("") || state == null) {
                                state = city;
                            }

                            // Fields the user fills in on the profile screen start as empty
                            // strings.
                            locationInfo.put("name","");
                            locationInfo.put("pitch","");
                            locationInfo.put("practicenets","");
                            locationInfo.put("address", formattedAddress);
                            locationInfo.put("landmark","");
                            locationInfo.put("city", city);
                            locationInfo.put("state", state);
                            locationInfo.put("country", country);
                            locationInfo.put("pincode", postalCode);
                            locationInfo.put("busstation","");
                            locationInfo.put("railwaystation","");
                            // Coordinates are stored as strings, the same form onCreateView parses
                            // from saved locations.
                            locationInfo.put("lat",String.valueOf(latitude));
                            locationInfo.put("long",String.valueOf(longitude));
                            locationInfo.put("groundtype","");

                            // Every facility and security flag starts as "no" for a new location.
                            JSONObject facilities = new JSONObject();
                            facilities.put("gates", "no");
                            facilities.put("seating", "no");
                            facilities.put("foodcourt", "no");
                            facilities.put("restroom", "no");
                            facilities.put("locker", "no");
                            facilities.put("shower", "no");
                            facilities.put("dressingroom", "no");
                            facilities.put("wheelchair", "no");

                            JSONObject security = new JSONObject();
                            security.put("security","no");
                            security.put("cctv","no");
                            security.put("carparking","no");
                            security.put("bikeparking","no");

                            locationInfo.put("facilities",facilities);
                            locationInfo.put("security", security);


                            Logger.logInfo("L_Profile",locationInfo.toString());
                            // The profile travels to the next screen through the data manager; the
                            // bundle carries only the mode and position.
                            getDataManager().setSelectedLocation(locationInfo);
                            hideProgressDialog();
                            Fragment fragment = new LocationProfileFragment();
                            Bundle bundle = new Bundle();
                            // "add" with position 0 tells LocationProfileFragment this is a new
                            // location, not an edit of a saved one.
                            bundle.putString("type","add");
                            bundle.putInt("location_pos",0);
                            fragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.create_container,
                                    fragment).commit();

                        }
                        else
                        {
                            // The progress dialog is hidden on every exit path, including this
                            // empty-result branch.
                            hideProgressDialog();
                            showToast("No address found for this location");
                        }

                    }catch (JSONException error){
                        // Any missing key in the response lands here, showing a generic error and
                        // dropping the lookup.
                        error.printStackTrace();
                        hideProgressDialog();
                        showGenericError();
                    }

                }

                // Network failure shows the recheck-internet message and leaves the screen as it
                // is.
                @Override
                public void onError(String message) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }else{
            showNoInternetError();
        }

    }

    /**
     * Builds the search adapter and wires the text watcher that drives searching and the panel
     * switch.
     */
    private void setupSearch() {

        // The adapter queries places through apiClient limited by DEFAULT_BOUNDS.
        adapter = new PlaceSearchAdapter(getActivity(), getFragmentManager(), R.layout.view_placesearch, apiClient, DEFAULT_BOUNDS, null);
        locationList.setAdapter(adapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Logger.logInfo("adasd", s.toString());

                // count is the number of characters just inserted, so only typing or pasting shows
                // the clear button and reattaches the adapter; deletions do not.
                if (count > 0) {
                    clearButton.setVisibility(View.VISIBLE);

                    if (adapter != null) {
                        locationList.setAdapter(adapter);
                    }

                }

                // A non-empty query with a connected client filters suggestions and hides the pin
                // while the results list is visible.
                if (!s.toString().equals("") && apiClient.isConnected()) {

                    if (searchView.getVisibility()==View.GONE) {
                        searchView.setVisibility(View.VISIBLE);
                        pinView.setVisibility(View.GONE);
                    }
                    adapter.getFilter().filter(s.toString());


                } else if (!apiClient.isConnected()) {
                    // With the client disconnected, any text change closes search and restores the
                    // map, top bar and pin instead of filtering.
                    Log.e("", "NOT CONNECTED");
                    hideKeyboard();
                    searchView.setVisibility(View.GONE);
                    topBar.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.VISIBLE);
                    pinView.setVisibility(View.VISIBLE);

                } else {
                    // Empty text, such as after the clear button, restores the map view the same
                    // way.
                    hideKeyboard();
                    searchView.setVisibility(View.GONE);
                    topBar.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.VISIBLE);
                    pinView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Resolves a place id to coordinates and recentres the child map on it.
     */
    public void lookupPlace(CharSequence placeId) {

        try {

            String key = String.valueOf(placeId);

            // The result arrives asynchronously through the callback, after lookupPlace has
            // returned.
            Places.GeoDataApi.getPlaceById(apiClient, key).setResultCallback(new ResultCallback<PlaceBuffer>() {
                @Override
                public void onResult(PlaceBuffer places) {

                    try {
                    // Only a buffer holding exactly one place moves the map; any other count
                    // leaves the view unchanged.
                    if (places.getCount() == 1) {
                        hideKeyboard();
                        searchView.setVisibility(View.GONE);
                        topBar.setVisibility(View.VISIBLE);
                        mapView.setVisibility(View.VISIBLE);
                        pinView.setVisibility(View.VISIBLE);
                        searchInput.setText("");
                        clearButton.setVisibility(View.GONE);
                        // Saving the place's coordinates here lets a later map click
                        // reverse-geocode the same point.
                        latitude = places.get(0).getLatLng().latitude;
                        longitude = places.get(0).getLatLng().longitude;

                        LocationMapFragment fragment = (LocationMapFragment) getChildFragmentManager()
                                .findFragmentById(R.id.mainl);

                        // The child map was added to R.id.mainl in onCreateView only when GPS was
                        // available.
                        fragment.moveToLocation(latitude, longitude);
                    }
                    } finally {
                        // The buffer is released in finally so it is freed whether or not a place
                        // was used.
                        places.release();
                    }
                }
            });
        } catch (Exception error) {
            // A failure to start the request is only printed; no message reaches the user.
            error.printStackTrace();
        }
    }

    /**
     * Back first closes an open search panel; only a second back leaves for BasicDataFragment.
     */
    public void goBack() {

        if (searchView.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
        } else {

                // Replaces this screen without a back stack entry, so system back does not return
                // here.
                getFragmentManager().beginTransaction().replace(R.id.create_container,
                        new BasicDataFragment()).commit();

        }

    }



    /**
     * The progress dialog stays until the request manager reports success or error.
     */
    public void saveLocations() {


        showProgressDialog();

        // The data manager's location list is captured once, before subscribing, and passed on to
        // buildEventJson.
        final JSONArray locationArray = getDataManager().getLocationList();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                // Only basicdata mode stores the updated event data as scorecard data and returns
                // to the basic data screen; other modes just hide the dialog.
                if (mode.equals("basicdata")) {

                    getDataManager().setScorecardPlanGame(eventDetails);
                    getDataManager().setScorecardBasicData(eventData);

                    getFragmentManager().beginTransaction().replace(R.id.create_container,
                            new BasicDataFragment()).commit();
                }
                hideProgressDialog();
            }

            // On error the event data is not written back to the data manager.
            @Override
            public void onError(String message) {

                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {

                // defer delays buildEventJson until the request manager subscribes, so eventData
                // is rebuilt at that moment.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return getSource();
                    }

                    public ObservableSource<? extends JSONObject> getSource() {
                        Logger.logInfo("Floating Action Button", "observe");

                        // The emitted value is whatever buildEventJson returns.
                        return Observable.just(buildEventJson(locationArray));
                    }
                });
            }
        });


    }

    // Writes the current locations and their count into the event data
    private JSONObject buildEventJson(JSONArray ids) {

        // Works on a parsed copy of eventData and writes the result back, so eventData changes
        // only when every step succeeds.
        try {

            // Parsing the serialized event gives an editable JSON document.
            scionoftech.json.JsonDocument eventJson = scionoftech.json.JsonParser.parse(eventData.toString());
            eventJson.put("locations",locations);
            // Needs a "string_data" object in the event; location_count is set to the length of
            // locations, for example 2 for two saved locations.
            scionoftech.json.JsonDocument stringData = eventJson.getDocument("string_data");
            stringData.put("location_count", locations.length());
            eventJson.put("string_data",stringData);
            // eventData becomes the updated event, which the success callback stores in basicdata
            // mode.
            eventData = new JSONObject(eventJson.toString());
        }catch (JSONException  error){
            error.printStackTrace();
        }

        // Whatever the outcome above, the method returns a new empty JSONObject; the update lives
        // only in eventData.
        return new JSONObject();

    }


}
