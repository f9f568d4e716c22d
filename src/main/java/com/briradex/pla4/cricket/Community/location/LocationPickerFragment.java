/*
 * Lets the user pick a ground location for a community on a screen with a map and a place-search
 * panel. The map is added as a child fragment only when location permission is granted and GPS has
 * a fix; otherwise the screen shows a message and navigates away. Text typed into the search box
 * is filtered through PlacesAdapter, and a tapped prediction comes back to searchPlaces, which
 * moves the map and stores the point in latitude and longitude. A map tap, or the current-location
 * button with a GPS reading, sends a coordinate to reverseGeocode. reverseGeocode builds a
 * location profile, stores it in the data manager and opens LocationProfileFragment. The
 * GoogleApiClient is built in onCreateView and connected in onStart, so that lifecycle order
 * matters.
 */
package com.briradex.pla4.cricket.Community.location;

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

import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.Community.CreateCommunityFragment;
import com.briradex.pla4.cricket.Community.edit.CommunityUpdateFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.GpsTracker;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.Util.PermissionChecker;
import com.briradex.pla4.cricket.network.ApiClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import scionoftech.json.JsonList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing a ground location. It shows a map child fragment and a place-search list,
 * and turns a chosen coordinate into a location profile by reverse geocoding. The
 * ConnectionCallbacks and OnConnectionFailedListener callbacks (onConnected, onConnectionSuspended,
 * and onConnectionFailed with its ConnectionResult) only log.
 */
public class LocationPickerFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * topBar and mapContainer are hidden when the search panel opens and shown again by each path
     * that closes it: search-back, the text watcher's closing branches, searchPlaces and goBack.
     */
    RelativeLayout topBar,mapContainer,locationFab,addFab;
    GoogleApiClient apiClient;
    EditText searchEditText;
    private RecyclerView locationList;
    private PlacesAdapter placesAdapter;
    FrameLayout searchClearButton;
    private RecyclerView.LayoutManager layoutManager;
    LinearLayout searchContainer,pinView;
    /**
     * These address parts are filled by reverseGeocode and are not reset between lookups. A
     * component missing from a later response therefore keeps the value from the earlier one.
     */
    String locality = "";
    String country = "";
    String state= "";
    String postalCode = "";
    String addressLine = "";
    /**
     * This is the currently selected point. It stays at 0.0 until searchPlaces or
     * setSelectedLatLng sets it, and a tap on the map layout sends it to reverseGeocode.
     */
    double latitude = 0.0;
    double longitude= 0.0;
    TextView countView;
    RelativeLayout addedLocationsButton;
    JSONArray locations;
    RelativeLayout whiteView;
    JSONObject locationDetails;
    JSONObject community;
    String formattedAddress;
    GpsTracker gpsTracker;
    /**
     * These lists are filled from each saved location's "lat" and "long" strings, and an entry
     * that fails to parse is skipped. If "lat" parses but "long" does not, only latitudes grows,
     * so the two lists can differ in length.
     */
    List<Double> latitudes = new ArrayList<>();
    List<Double> longitudes = new ArrayList<>();
    JSONArray addedLocations;
    JsonList requestHelper = new JsonList();
    JsonList responseHelper = new JsonList();

    /**
     * This is the saved-location count taken once in onCreateView(). The saved-location loop in onCreateView() reads it.
     */
    int locationCount;


    /**
     * Both corners sit at (0,0), so this is a zero-size box. It is handed to PlacesAdapter as the
     * bounds for every autocomplete query.
     */
    private static final LatLngBounds DEFAULT_BOUNDS = new LatLngBounds(
            new LatLng(0, 0), new LatLng(0, 0));




    @Override
    public void onStart() {
        // apiClient is created in onCreateView, which the fragment lifecycle runs before onStart,
        // so it is non-null here.
        apiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        // The client is disconnected only if it is connected. stopAutoManage then undoes the
        // enableAutoManage registration made against the same activity in onCreateView.
        if (apiClient.isConnected()){
            apiClient.disconnect();
        }
        if (apiClient != null) {
            apiClient.stopAutoManage(getActivity());
        }
        super.onStop();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map,container,false);
        topBar = (RelativeLayout) view.findViewById(R.id.topbar);

        setElevation(topBar);
        View search_card = view.findViewById(R.id.card_search);
        setElevation(search_card);
        whiteView = (RelativeLayout)view.findViewById(R.id.whiteview);
        mapContainer = (RelativeLayout) view.findViewById(R.id.map_view);
        pinView = (LinearLayout) view.findViewById(R.id.pin);
        searchContainer = (LinearLayout)view.findViewById(R.id.search_view);

        // apiClient must exist before setupSearchWatcher, which passes it to PlacesAdapter. Both
        // the text watcher and performQuery gate on its getArguments().
        apiClient = new GoogleApiClient.Builder(getActivity()).addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API).enableAutoManage(getActivity(),this).build();

        locationList = (RecyclerView) view.findViewById(R.id.location_list);
        locationList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        locationList.setLayoutManager(layoutManager);
        DividerDecoration dividerDecoration = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(30, 30)
                .build();
        locationList.addItemDecoration(dividerDecoration);
        searchEditText = (EditText) view.findViewById(R.id.search);
        countView = (TextView) view.findViewById(R.id.count);
        locationFab = (RelativeLayout)view.findViewById(R.id.fab1);
        addFab = (RelativeLayout)view.findViewById(R.id.fab2);
        // The whole community container is replaced, so this fragment leaves the screen and its
        // onStop runs.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.community_container,new StoredLocationListFragment()).commit();
            }
        });
        // A new GpsTracker is made on each tap. When no location is available the tap does nothing
        // and shows no message.
        locationFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpsTracker = new GpsTracker(getActivity());
                if(gpsTracker.isLocationAvailable()) {
                    reverseGeocode(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                }
            }
        });
        searchClearButton = (FrameLayout) view.findViewById(R.id.search_clear);
        // setText("") fires the text watcher with empty text. Whether or not apiClient is
        // connected, the watcher then hides the search panel and shows the map and pin again.
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchClearButton.setVisibility(View.GONE);
                searchEditText.setText("");
                if (placesAdapter!=null){
                    placesAdapter.clearPredictions();
                }
            }
        });

        FrameLayout searchBack = (FrameLayout)view.findViewById(R.id.search_back);
        // This leaves search mode without touching pinView or the search text, so any typed query
        // stays in the box.
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                topBar.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.GONE);
            }
        });

        RelativeLayout searchLayout = (RelativeLayout)view.findViewById(R.id.search_loc);

        // Permission is read once, when the view is built; granting it later has no effect until
        // the view is recreated.
        PermissionChecker permissionChecker = new PermissionChecker(getActivity());
        boolean isPermissionGranted = permissionChecker.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);


        // Example: three saved locations where the second has a non-numeric "lat" give two entries
        // in each list. countView still shows 3, because it counts the raw array.
        try {
            community = getDataManager().getCommunity();
            locations = community.getJSONArray("locations");
            locationCount = locations.length();
            for(int i=0;i<locationCount;i++){
                try {
                    latitudes.add(Double.parseDouble(locations.getJSONObject(i).get("lat").toString()));
                    longitudes.add(Double.parseDouble(locations.getJSONObject(i).get("long").toString()));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only the getJSONArray lookup can throw on this path. locations then stays null, and
            // it becomes an empty array so that length() and toString() below still work and
            // countView shows 0.
            if (locations == null) {
                locations = new JSONArray();
            }
        }

        countView.setText(String.valueOf(locations.length()));



        // Without permission or without a GPS fix, no map fragment is added and goBack runs while
        // the view is still being built. Unless the search panel starts visible, goBack replaces
        // this fragment with the create or update screen.
        if (isPermissionGranted){
            gpsTracker = new GpsTracker(getActivity());
            if (gpsTracker.isLocationAvailable()) {
                // whiteView is shown here and is hidden only through hideWhiteView().
                whiteView.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                // The coordinates are passed as strings under "lat" and "lang", and the saved
                // locations are passed as one JSON string under "location".
                bundle.putString("lat", String.valueOf(gpsTracker.getLatitude()));
                bundle.putString("lang", String.valueOf(gpsTracker.getLongitude()));
                bundle.putString("location", locations.toString());


                // The map goes into R.id.mainl through getChildFragmentManager(), and searchPlaces later looks it up
                // under that same id.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                SupportMapFragment mapFragment = new LocationMapFragment();
                mapFragment.setArguments(bundle);
                transaction.add(R.id.mainl, mapFragment);
                transaction.commit();
                // Any exception from the map initializer is swallowed, and the map fragment has
                // already been committed.
                try {
                    com.google.android.gms.maps.MapsInitializer.initialize(getActivity());
                }catch (Exception e){
                }
            }
            else{
                Toast.makeText(getActivity(), "Please enable GPS", Toast.LENGTH_LONG).show();
                goBack();
            }
        }else {
            Toast.makeText(getActivity(),"Please grant permission to access location",Toast.LENGTH_LONG).show();
            goBack();
        }

        addedLocations = new JSONArray();
        // This must come after apiClient and locationList are set, because it hands the client to
        // the adapter and attaches the adapter to the list.
        setupSearchWatcher();
        addedLocationsButton = (RelativeLayout)view.findViewById(R.id.addedLocs);
        addedLocationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.community_container,new LocationListFragment()).commit();
            }
        });



        // Tapping the search area focuses the box, asks for the soft keyboard, and swaps the top
        // bar and map for the search panel.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                topBar.setVisibility(View.GONE);
                mapContainer.setVisibility(View.GONE);
                searchContainer.setVisibility(View.VISIBLE);
            }
        });


        FrameLayout back_arrow = (FrameLayout)view.findViewById(R.id.backtobasic);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        RelativeLayout addLocationsDone = (RelativeLayout)view.findViewById(R.id.done);
        addLocationsDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saves community exactly as loaded in onCreateView(); this class never changes it
                // before saving.
                getDataManager().setCommunity(community);
                goBack();
            }
        });



        RelativeLayout back_main = (RelativeLayout)view.findViewById(R.id.go_back);
        back_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // Before any search result or setSelectedLatLng call, latitude and longitude are 0.0. A
        // tap here therefore geocodes the point (0,0).
        RelativeLayout mapLayout = (RelativeLayout)view.findViewById(R.id.mapclick);
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reverseGeocode(latitude, longitude);
            }
        });
        // "MapFragmentCom" is stored as the back-screen marker each time the view is created.
        getDataManager().setBackScreen("MapFragmentCom");
        return view;
    }



    @Override
    public void onConnected(Bundle bundle) {
        Logger.logInfo("asd","connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.logInfo("asd","onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.logInfo("asd","onConnectionFailed");
    }

    /**
     * This only records the point used by the map-layout tap; it neither moves the camera nor
     * geocodes.
     */
    public void setSelectedLatLng(double lat,double lng){
        latitude = lat;
        longitude = lng;

    }
    /**
     * The decor view's window token is used, so the keyboard is hidden whichever view in the
     * window has focus.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),0);
    }

    public void hideWhiteView(){
        whiteView.setVisibility(View.GONE);
    }

    // Looks up the address of the given coordinates and opens the location profile with it
    public void reverseGeocode(final double lat, final double lng){
        // This is the fragment's own inherited isConnected(), not apiClient.isConnected(). When it
        // is false, the user gets the no-internet message and no request is made.
        if (isConnected()) {
            showProgressDialog();
            // The coordinates appear as "lat,lng" in Double.toString form; for example, 12.5 and
            // 77.25 give latlng=12.5,77.25.
            String reverseGeocodeUrl = "maps/api/geocode/json?latlng=" + String.valueOf(lat) + "," + String.valueOf(lng) + "&sensor=true" + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY";
            getConnectionTracker().get(reverseGeocodeUrl, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Logger.logInfo("repose", response.toString());
                    try {
                        int resultCount = response.getJSONArray("results").length();
                        if (resultCount != 0) {
                            // Only the first result supplies country, postal code, state, locality
                            // and the formatted address.
                            JSONObject resultObject = response.getJSONArray("results").getJSONObject(0);

                            int length = resultObject.getJSONArray("address_components").length();
                            // Each component is matched on its first type only, and a later match
                            // of the same type overwrites an earlier one. A component with an
                            // empty "types" array throws here and ends in the generic-error path.
                            for (int i = 0; i < length; i++) {
                                if (resultObject.getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equals("country")) {
                                    country = resultObject.getJSONArray("address_components").getJSONObject(i).get("long_name").toString();
                                }
                                if (resultObject.getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equals("postal_code")) {
                                    postalCode = resultObject.getJSONArray("address_components").getJSONObject(i).get("long_name").toString();
                                }
                                if (resultObject.getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equals("administrative_area_level_1")) {
                                    state = resultObject.getJSONArray("address_components").getJSONObject(i).get("long_name").toString();
                                }
                                if (resultObject.getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equals("locality")) {
                                    locality = resultObject.getJSONArray("address_components").getJSONObject(i).get("long_name").toString();
                                }
                            }
                            formattedAddress = resultObject.get("formatted_address").toString();
                            locationDetails = new JSONObject();

                            locationDetails.put("area", "");
                            locationDetails.put("place", "");
                            List<String> addressTypes = new ArrayList<String>();
                            // The first result whose types include sublocality_level_1 supplies
                            // "place" (its formatted address) and "area" (its first component's
                            // long name). Example: results typed [route] then
                            // [sublocality_level_1, political] take both values from the second
                            // result. addressTypes builds up across results, but that does not
                            // change which result matches first. With no match, both stay "".
                            for (int i = 0; i < resultCount; i++) {
                                int typeCount = response.getJSONArray("results").getJSONObject(i).getJSONArray("types").length();
                                for (int j = 0; j < typeCount; j++) {
                                    addressTypes.add(response.getJSONArray("results").getJSONObject(i).getJSONArray("types").getString(j));
                                }
                                if (addressTypes.contains("sublocality_level_1")) {
                                    locationDetails.put("place", response.getJSONArray("results").getJSONObject(i).getString("formatted_address"));
                                    locationDetails.put("area", response.getJSONArray("results").getJSONObject(i).getJSONArray("address_components").getJSONObject(0).getString("long_name"));

                                    break;
                                }
                            }
                            // Each of locality and state falls back to the other. Example:
                            // locality "" and state "Goa" give city "Goa"; if both are empty, both
                            // stay "".
                            if (locality.equals("") || locality == null) {
                                locality = state;
                            }
                            if (state.equals("") || state == null) {
                                state = locality;
                            }

                            // The profile always carries the same keys, with empty strings for
                            // fields the user fills later. "lat" and "long" are the requested
                            // coordinates as strings, not the result's geometry.
                            locationDetails.put("name", "");
                            locationDetails.put("pitch", "");
                            locationDetails.put("practicenets", "");
                            locationDetails.put("address", formattedAddress);
                            locationDetails.put("landmark", "");
                            locationDetails.put("city", locality);
                            locationDetails.put("state", state);
                            locationDetails.put("country", country);
                            locationDetails.put("pincode", postalCode);
                            locationDetails.put("busstation", "");
                            locationDetails.put("railwaystation", "");
                            locationDetails.put("lat", String.valueOf(lat));
                            locationDetails.put("long", String.valueOf(lng));
                            locationDetails.put("groundtype", "");

                            // Every facility and security flag starts at "no".
                            JSONObject facilititesJSON = new JSONObject();
                            facilititesJSON.put("gates", "no");
                            facilititesJSON.put("seating", "no");
                            facilititesJSON.put("foodcourt", "no");
                            facilititesJSON.put("restroom", "no");
                            facilititesJSON.put("locker", "no");
                            facilititesJSON.put("shower", "no");
                            facilititesJSON.put("dressingroom", "no");
                            facilititesJSON.put("wheelchair", "no");
                            JSONObject securityJSON = new JSONObject();
                            securityJSON.put("security", "no");
                            securityJSON.put("cctv", "no");
                            securityJSON.put("carparking", "no");
                            securityJSON.put("bikeparking", "no");
                            locationDetails.put("facilities", facilititesJSON);
                            locationDetails.put("security", securityJSON);
                            Logger.logInfo("L_Profile", locationDetails.toString());
                            // The profile is stored as a string, and LocationProfileFragment is
                            // opened with type "add" and location_pos 0. The progress dialog is
                            // hidden first, because this fragment is about to be replaced.
                            getDataManager().setSelectedLocation(locationDetails.toString());
                            hideProgressDialog();
                            Fragment fragment = new LocationProfileFragment();
                            Bundle args = new Bundle();
                            args.putString("type", "add");
                            args.putInt("location_pos", 0);
                            fragment.setArguments(args);
                            getFragmentManager().beginTransaction().replace(R.id.community_container, fragment).commit();
                        } else {
                            hideProgressDialog();
                            showToast("No address found for this location");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                        showGenericError();
                    }
                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }else{
            showNoInternetError();
        }

    }

    /**
     * getFragmentManager() is passed so that a tapped row can find this fragment in R.id.community_container.
     */
    private void setupSearchWatcher(){
        // No AutocompleteFilter is passed, so queries are limited only by DEFAULT_BOUNDS.
        placesAdapter = new PlacesAdapter(getActivity(),getFragmentManager(),R.layout.view_placesearch,apiClient,DEFAULT_BOUNDS,null);
        locationList.setAdapter(placesAdapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


                Logger.logInfo("adasd",charSequence.toString());
                // count is the number of characters inserted by this change. Typing re-attaches
                // the adapter and shows the clear button, while deleting characters leaves both as
                // they are.
                if (count>0){
                    searchClearButton.setVisibility(View.VISIBLE);
                    if (placesAdapter!=null){
                        locationList.setAdapter(placesAdapter);
                    }
                }

                // Non-empty text runs a filter only while apiClient.isConnected() holds. Both other branches
                // hide the search panel and restore the map, including for empty text.
                if (!charSequence.toString().equals("") && apiClient.isConnected()) {

                    if(searchContainer.getVisibility() == View.GONE){
                        searchContainer.setVisibility(View.VISIBLE);
                        pinView.setVisibility(View.GONE);
                    }
                    // Filter runs performFiltering on a worker thread, so the blocking
                    // autocomplete call inside it stays off the UI thread.
                    placesAdapter.getFilter().filter(charSequence.toString());
                } else if(!apiClient.isConnected()) {
                    Log.e("","NOT CONNECTED");
                    hideKeyboard();
                    searchContainer.setVisibility(View.GONE);
                    topBar.setVisibility(View.VISIBLE);
                    mapContainer.setVisibility(View.VISIBLE);
                    pinView.setVisibility(View.VISIBLE);
                }else{
                    hideKeyboard();
                    searchContainer.setVisibility(View.GONE);
                    topBar.setVisibility(View.VISIBLE);
                    mapContainer.setVisibility(View.VISIBLE);
                    pinView.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    // Fetches the place with the given id and moves the map to it
    public void searchPlaces(CharSequence placeId){
        try {
            String id = String.valueOf(placeId);
            // The place lookup is asynchronous. The outer try only covers starting it, and
            // problems inside the callback are handled by its own try/finally.
            Places.GeoDataApi.getPlaceById(apiClient,id).setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.places.PlaceBuffer>() {
                @Override
                public void onResult(com.google.android.gms.location.places.PlaceBuffer places) {
                    // Only when places.getCount() is 1 is the map moved; any other value changes nothing.
                    // Exceptions from the lookup are printed.
                    try {
                    if (places.getCount() == 1) {
                        hideKeyboard();
                        searchContainer.setVisibility(View.GONE);
                        topBar.setVisibility(View.VISIBLE);
                        mapContainer.setVisibility(View.VISIBLE);
                        pinView.setVisibility(View.VISIBLE);
                        searchEditText.setText("");
                        searchClearButton.setVisibility(View.GONE);
                        // Storing the point means a later map-layout tap geocodes the searched
                        // place rather than the earlier selection.
                        latitude = places.get(0).getLatLng().latitude;
                        longitude = places.get(0).getLatLng().longitude;
                        // Looked up in R.id.mainl, where onCreateView() added it; the fragment is absent when
                        // onCreateView() skipped it for permission or GPS.
                        LocationMapFragment mapFragment = (LocationMapFragment)getChildFragmentManager().findFragmentById(R.id.mainl);
                        mapFragment.moveCamera(latitude,longitude);
                    }
                    } finally {
                        // The PlaceBuffer is released in finally, so it is freed even when the map
                        // fragment lookup or cast throws.
                        places.release();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back works in two steps: the first call closes an open search panel; otherwise it leaves the
     * screen.
     */
    public void goBack(){
        if (searchContainer.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
        } else {
            // The host must be a CommunityActivity. A currentTab of "create" returns to
            // CreateCommunityFragment, and any other value returns to CommunityUpdateFragment.
            if(((CommunityActivity) getActivity()).currentTab.equals("create")){
                getFragmentManager().beginTransaction().replace(R.id.community_container,new CreateCommunityFragment()).commit();
            }else{
                getFragmentManager().beginTransaction().replace(R.id.community_container,new CommunityUpdateFragment()).commit();
            }


        }
    }


}
