/*
 * Shows an editable profile for one cricket ground location and writes the edits back to the app's
 * stored data. onCreateView reads three things from the data manager: the selected location as a
 * JsonDocument, the user's saved locations, and the event's "locations" array. It then fills the
 * form from the location and wires the listeners. Tapping a facility, security or ground-type row
 * flips its icon and records a yes/no flag or the chosen ground type, and the icon's string tag
 * holds the on/off state. On save, every field is copied into the location document, which then
 * either goes into both lists after a lat/long duplicate check ("add") or overwrites one entry at
 * "location_pos" ("update_stored" or "update_added"); the back button leaves by the same "type".
 */
package com.briradex.pla4.cricket.CreateEvent.location;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonParser;

/**
 * Fragment that keeps its form state in fields between creation and save; the JSON fields below
 * are loaded once in onCreateView and then changed in place by the listeners and the save handler.
 */
public class LocationProfileFragment extends BaseFragment {

    /**
     * Scratch copy of the clicked icon's tag, used only inside facilityClickListener; it carries
     * nothing from one click to the next.
     */
    private String selectedTag;
    /**
     * Pitch value written under "pitch" on save; the pitch RadioGroup listener switches it between
     * "CURED" and "UNCURED", so it stays "CURED" until a check changes the selection.
     */
    private String pitchState = "CURED";
    /**
     * Practice-nets value written under "practicenets" on save; the practice-nets listener sets it
     * to "YES" or "NO".
     */
    private String practiceNetsState = "YES";
    /**
     * Tappable rows, one per facility, security feature and ground type; all of them share
     * facilityClickListener, which tells them apart by view id.
     */
    private RelativeLayout gatesRow, seatingRow, foodCourtRow, restroomRow, lockerRow, showerRow,
            dressingRoomRow, wheelchairRow, securityRow, cctvRow, carParkingRow, bikeParkingRow, grassSurfaceRow,
            hardSurfaceRow, redSoilRow, plainSurfaceRow;
    /**
     * Icons inside those rows. Each icon's tag is a string such as "R.drawable.gates" or
     * "R.drawable.gates_selected", and the click handler reads that string, not the drawable, to
     * decide whether the option is on.
     */
    private ImageView gatesImage, seatingImage, foodCourtImage, restroomImage, lockerImage, showerImage,
            dressingRoomImage, wheelchairImage, securityImage, cctvImage, carParkingImage, bikeParkingImage,
            grassSurfaceImage, hardSurfaceImage, redSoilImage, plainSurfaceImage;
    /**
     * pageType holds the "type" argument and steers the save handler, the back button and the
     * button label; groundType is the selected surface name, or empty when no surface is chosen.
     */
    String pageType, groundType = "";
    /**
     * Text fields whose contents are copied into locationJson on save; city and state are
     * lowercased on the way.
     */
    private EditText nameInput, addressInput, landmarkInput, cityInput, stateInput, countryInput, pincodeInput,
            busStationInput, railwayStationInput;
    /**
     * locationJson is the location being edited; facilitiesJson and securityJson are its
     * "facilities" and "security" sub-documents, which the click handler edits and save puts back
     * under those same keys.
     */
    private JsonDocument locationJson, facilitiesJson, securityJson;

    /**
     * storedLocations is the user's saved-location list parsed from the session; locationList is
     * the event's "locations" array inside eventJson, the scorecard basic data that is handed back
     * to the data manager whenever locationList changes.
     */
    JSONArray storedLocations, locationList;
    JSONObject eventJson;

    /**
     * Loads the data, binds the views, registers listeners, and only then fills the views from
     * locationJson. The radio listeners are registered before the prefill checks at the end, so
     * those checks can update pitchState and practiceNetsState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.location_profile, container, false);
        setElevation(rootView.findViewById(R.id.topbar));
        UserSession session = getDataManager().getProfile();
        // The fragment expects a "type" argument; its string form fixes the page mode for the rest
        // of the fragment's life.
        pageType = getArguments().get("type").toString();
        // A JSONException in any of these steps is only printed, and the fields not yet assigned
        // keep their previous values.
        try {
            storedLocations = new JSONArray(session.getStoredLocations());
            eventJson = getDataManager().getScorecardBasicData();
            // locationList is taken from eventJson, so putting into it changes the event's own
            // array until eventJson is saved again.
            locationList = eventJson.getJSONArray("locations");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The selected location arrives as a JSON string and is parsed into a JsonDocument; its
        // two sub-documents are fetched once here and reused by the click handler and the save
        // handler.
        locationJson = JsonParser.parse(getDataManager().getSelectedLocation());
        facilitiesJson = locationJson.getDocument("facilities");
        securityJson = locationJson.getDocument("security");
        final RelativeLayout topbar = rootView.findViewById(R.id.topbar);
        // View.setElevation exists only from Lollipop (API 21), so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            topbar.setElevation(5);
        nameInput = rootView.findViewById(R.id.name);
        addressInput = rootView.findViewById(R.id.address);
        landmarkInput = rootView.findViewById(R.id.landmark);
        cityInput = rootView.findViewById(R.id.city);
        stateInput = rootView.findViewById(R.id.state);
        countryInput = rootView.findViewById(R.id.country);
        pincodeInput = rootView.findViewById(R.id.pincode);
        busStationInput = rootView.findViewById(R.id.busstation);
        railwayStationInput = rootView.findViewById(R.id.railwaystation);
        //        facilities
        gatesImage = rootView.findViewById(R.id.gates);
        // Each option is a pair: the icon holds the state and the enclosing row takes the click.
        // All sixteen rows share one listener.
        gatesRow = rootView.findViewById(R.id.gatesr);
        gatesRow.setOnClickListener(facilityClickListener);
        seatingImage = rootView.findViewById(R.id.seating);
        seatingRow = rootView.findViewById(R.id.seatingr);
        seatingRow.setOnClickListener(facilityClickListener);
        foodCourtImage = rootView.findViewById(R.id.foodcourt);
        foodCourtRow = rootView.findViewById(R.id.foodcourtr);
        foodCourtRow.setOnClickListener(facilityClickListener);
        restroomImage = rootView.findViewById(R.id.restroom);
        restroomRow = rootView.findViewById(R.id.restroomr);
        restroomRow.setOnClickListener(facilityClickListener);
        lockerImage = rootView.findViewById(R.id.locker);
        lockerRow = rootView.findViewById(R.id.lockerr);
        lockerRow.setOnClickListener(facilityClickListener);
        showerImage = rootView.findViewById(R.id.shower);
        showerRow = rootView.findViewById(R.id.showerr);
        showerRow.setOnClickListener(facilityClickListener);
        dressingRoomImage = rootView.findViewById(R.id.dressingroom);
        dressingRoomRow = rootView.findViewById(R.id.dressingroomr);
        dressingRoomRow.setOnClickListener(facilityClickListener);
        wheelchairImage = rootView.findViewById(R.id.wheelchair);
        wheelchairRow = rootView.findViewById(R.id.wheelchairr);
        wheelchairRow.setOnClickListener(facilityClickListener);
//        security
        securityImage = rootView.findViewById(R.id.security);
        // These four rows edit securityJson instead of facilitiesJson, under the keys security,
        // cctv, carparking and bikeparking.
        securityRow = rootView.findViewById(R.id.securityr);
        securityRow.setOnClickListener(facilityClickListener);
        cctvImage = rootView.findViewById(R.id.cctv);
        cctvRow = rootView.findViewById(R.id.cctvr);
        cctvRow.setOnClickListener(facilityClickListener);
        carParkingImage = rootView.findViewById(R.id.carparking);
        carParkingRow = rootView.findViewById(R.id.carparkingr);
        carParkingRow.setOnClickListener(facilityClickListener);
        bikeParkingImage = rootView.findViewById(R.id.bikeparking);
        bikeParkingRow = rootView.findViewById(R.id.bikeparkingr);
        bikeParkingRow.setOnClickListener(facilityClickListener);
//        ground type
        grassSurfaceImage = rootView.findViewById(R.id.grasssurface);
        // Ground-type rows act as a one-of-four choice: turning one on calls selectGroundType to
        // switch the others off, and groundType holds the single chosen name.
        grassSurfaceRow = rootView.findViewById(R.id.grasssurfacer);
        grassSurfaceRow.setOnClickListener(facilityClickListener);
        hardSurfaceImage = rootView.findViewById(R.id.hardsurface);
        hardSurfaceRow = rootView.findViewById(R.id.hardsurfacer);
        hardSurfaceRow.setOnClickListener(facilityClickListener);
        redSoilImage = rootView.findViewById(R.id.redsoil);
        redSoilRow = rootView.findViewById(R.id.redsoilr);
        redSoilRow.setOnClickListener(facilityClickListener);
        plainSurfaceImage = rootView.findViewById(R.id.plainsurface);
        plainSurfaceRow = rootView.findViewById(R.id.plainsurfacer);
        plainSurfaceRow.setOnClickListener(facilityClickListener);
        // Both groups are local; their listeners keep the state fields current, and the same
        // locals are checked during prefill below.
        RadioGroup pitchGroup = rootView.findViewById(R.id.pitch);
        RadioGroup practiceNetsGroup = rootView.findViewById(R.id.practicenets);
//        pitch
        pitchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than R.id.cured, including -1 when the group has no selection,
                // counts as "UNCURED".
                if (checkedId == R.id.cured)
                    pitchState = "CURED";
                else
                    pitchState = "UNCURED";
            }
        });
//        practice nets
        practiceNetsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than R.id.yes, including -1 for no selection, counts as "NO".
                if (checkedId == R.id.yes)
                    practiceNetsState = "YES";
                else
                    practiceNetsState = "NO";
            }
        });
        FrameLayout back = rootView.findViewById(R.id.back);
        // Back leaves without saving anything; returnToPrevious picks the destination from
        // pageType.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPrevious();
            }
        });
        Button save = rootView.findViewById(R.id.save);
        // The label follows the mode; a type outside these three keeps the text the layout gives
        // the button.
        switch (pageType) {
            case "add":
                save.setText("Add Location");
                break;
            case "update_stored":
            case "update_added":
                save.setText("Update Location");
                break;
        }
        // Save handler: checks for a name, writes the form into locationJson, converts it to an
        // org.json object, then stores it according to pageType and navigates away.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name blocks saving entirely and shows a toast. Beyond that, only add
                // mode requires a non-empty address.
                if (!nameInput.getText().toString().equals("")) {
                    // Every form value overwrites its key in locationJson, so fields left blank
                    // are stored as empty strings rather than keeping older values.
                    locationJson.put("pitch", pitchState);
                    locationJson.put("name", nameInput.getText().toString());
                    locationJson.put("practicenets", practiceNetsState);
                    locationJson.put("name", nameInput.getText().toString());
                    locationJson.put("address", addressInput.getText().toString());
                    locationJson.put("landmark", landmarkInput.getText().toString());
                    // City and state are stored lowercased, e.g. "Chennai" becomes "chennai"; the
                    // other text fields keep the case as typed.
                    String city = cityInput.getText().toString().toLowerCase();
                    locationJson.put("city", city);
                    String state = stateInput.getText().toString().toLowerCase();
                    locationJson.put("state", state);
                    locationJson.put("country", countryInput.getText().toString());
                    locationJson.put("pincode", pincodeInput.getText().toString());
                    locationJson.put("busstation", busStationInput.getText().toString());
                    locationJson.put("railwaystation", railwayStationInput.getText().toString());
                    // Puts back the sub-documents the click handler has been editing, along with
                    // the current groundType, which is empty if no surface is selected.
                    locationJson.put("facilities", facilitiesJson);
                    locationJson.put("security", securityJson);
                    locationJson.put("groundtype", groundType);
                    // The JsonDocument is round-tripped through its text into an org.json
                    // JSONObject, because the lists and eventJson are org.json types; if that
                    // parse fails, userJsonObj stays null.
                    JSONObject userJsonObj = null;
                    try {
                        userJsonObj = new JSONObject(locationJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    switch (pageType) {
                        case "add":
                            // Adding requires an address; the two update modes skip this check.
                            if (addressInput.length() == 0)
                                showToast("Add Address");
                            else {
                                // These are aliases of the fields, not copies, so the puts below
                                // change storedLocations and locationList themselves.
                                JSONArray previousLocaList = storedLocations, currentLocaList = locationList;
                                // The branch depends on whether the event already has any
                                // locations.
                                int size = currentLocaList.length();
                                Logger.logInfo("current_array_check", currentLocaList.toString());
                                // With no locations on the event yet, only the saved list is
                                // checked for a duplicate. The location is added to the event
                                // either way, and to the saved list only when it is new there.
                                if (size == 0) {
                                    Logger.logInfo("current_array_check", "aaaaaaaaaaaaaa");
                                    boolean matching_found = false;
                                    int previouse_size = previousLocaList.length();
                                    // Two entries match when both "lat" and "long" compare equal
                                    // as text, so 12.97 and 12.970 count as different. A saved
                                    // entry lacking either key makes the lookup throw, and that
                                    // entry is printed and skipped.
                                    for (int k = 0; previouse_size > k; k++) {
                                        try {
                                            if (previousLocaList.getJSONObject(k).get("lat").toString().equals(locationJson.get("lat").toString()) && previousLocaList.getJSONObject(k).get("long").toString().equals(locationJson.get("long").toString())) {
                                                matching_found = true;
                                                break;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (!matching_found) {
                                        Logger.logInfo("previouse_array_check", "aaaaaaaaaaaaaa");
                                        // The saved list is persisted as a string right after the
                                        // append, before the scheduling keys below are added. The
                                        // stored text therefore lacks those keys, even though the
                                        // same object held in memory gains them.
                                        previousLocaList.put(userJsonObj);
                                        Logger.logInfo("CCCCCCCCC", previousLocaList.toString());
                                        getDataManager().setStoredLocations(previousLocaList.toString());
                                    }
                                    try {
                                        // New event entries start unscheduled: empty start and end
                                        // times, "0" for both millisecond values, availability
                                        // "no", and the breaks currently held by the data manager.
                                        userJsonObj.put("start_time", "");
                                        userJsonObj.put("start_time_milli", "0");
                                        userJsonObj.put("end_time", "");
                                        userJsonObj.put("availability", "no");
                                        userJsonObj.put("end_time_milli", "0");
                                        userJsonObj.put("breaks", getDataManager().getBreaks());
//                                        store  pre scheduled user details
                                        currentLocaList.put(userJsonObj);
                                        // Re-putting the array under "locations" and passing
                                        // eventJson to setScorecardBasicData hands the updated
                                        // event back to the data manager.
                                        eventJson.put("locations", currentLocaList);
                                        getDataManager().setScorecardBasicData(eventJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // After an add, the form is replaced by MapLocationFragment in
                                    // create_container.
                                    getFragmentManager().beginTransaction().replace(R.id.create_container, new MapLocationFragment()).commit();
                                } else {
                                    // When the event already has locations, a lat/long match in
                                    // the event list rejects the add with a toast before the saved
                                    // list is checked.
                                    boolean matching_found = false;
                                    for (int k = 0; k < size; k++) {
                                        try {
                                            if (currentLocaList.getJSONObject(k).get("lat").toString().equals(locationJson.get("lat").toString()) && currentLocaList.getJSONObject(k).get("long").toString().equals(locationJson.get("long").toString())) {
                                                matching_found = true;
                                                break;

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Logs whether the event list already holds this lat/long
                                    // pair.
                                    Logger.logInfo("current_array_check", String.valueOf(matching_found));
                                    if (!matching_found) {
                                        Logger.logInfo("current_array_check", "aaaaaaaaaaaaaa");
                                        // Next, a match in the saved list also rejects the add.
                                        // The empty-event branch above still adds an already-saved
                                        // location, so here only a location found in neither list
                                        // is appended to both.
                                        matching_found = false;
                                        int previouse_size = previousLocaList.length();
                                        for (int k = 0; previouse_size > k; k++) {
                                            try {
                                                if (previousLocaList.getJSONObject(k).get("lat").toString().equals(locationJson.get("lat").toString()) && previousLocaList.getJSONObject(k).get("long").toString().equals(locationJson.get("long").toString())) {
                                                    matching_found = true;
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (!matching_found) {
                                            Logger.logInfo("previouse_array_check", "aaaaaaaaaaaaaa");
                                            // Same order as the empty-event branch: the saved list
                                            // is written out before the scheduling keys are put on
                                            // the shared object.
                                            previousLocaList.put(userJsonObj);
                                            Logger.logInfo("CCCCCCCCC", previousLocaList.toString());
                                            getDataManager().setStoredLocations(previousLocaList.toString());
                                            try {
                                                userJsonObj.put("start_time", "");
                                                userJsonObj.put("start_time_milli", "0");
                                                userJsonObj.put("end_time", "");
                                                userJsonObj.put("availability", "no");
                                                userJsonObj.put("end_time_milli", "0");
                                                userJsonObj.put("breaks", getDataManager().getBreaks());
//                                        store  pre scheduled user details
                                                currentLocaList.put(userJsonObj);
                                                eventJson.put("locations", currentLocaList);
                                                getDataManager().setScorecardBasicData(eventJson);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Navigation happens only on success; either rejection
                                            // leaves the form open with its toast.
                                            getFragmentManager().beginTransaction().replace(R.id.create_container, new MapLocationFragment()).commit();
                                        } else
                                            showToast("you can't add same location");
                                    } else
                                        showToast("you can't add same location");
                                }
                            }
                            break;
                        // Overwrites the saved entry at the "location_pos" argument.
                        case "update_stored":
                            try {
                                // org.json's put(int, Object) replaces that slot, pads with nulls
                                // when the index is past the end, and throws for a negative index,
                                // which is only printed here.
                                storedLocations.put(getArguments().getInt("location_pos"), userJsonObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The list is written back even when the put failed, in which case the
                            // unchanged list is saved.
                            getDataManager().setStoredLocations(storedLocations.toString());
                            getFragmentManager().beginTransaction().replace(R.id.create_container, new MapLocationFragment()).commit();
                            break;
                        // Replaces the event entry at "location_pos" with the edited object. This
                        // path adds no scheduling keys itself, so the entry keeps only what
                        // locationJson carried.
                        case "update_added":
                            try {
                                // The same put(int, Object) rules apply: replace in place, pad
                                // past the end, throw on a negative index.
                                locationList.put(getArguments().getInt("location_pos"), userJsonObj);
                                eventJson.put("locations", locationList);
                                getDataManager().setScorecardBasicData(eventJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Both update modes return to MapLocationFragment, while the back
                            // button in these modes goes to a list screen instead.
                            getFragmentManager().beginTransaction().replace(R.id.create_container, new MapLocationFragment()).commit();
                            break;
                    }
                } else
                    showToast("Please give location name");
            }
        });
        // Prefill: each text field is set only when its stored value is non-empty, so empty keys
        // leave the field as laid out.
        if (!locationJson.get("name").toString().equals(""))
            nameInput.setText(locationJson.get("name").toString());
        if (!locationJson.get("address").toString().equals(""))
            addressInput.setText(locationJson.get("address").toString());
        if (!locationJson.get("landmark").toString().equals(""))
            landmarkInput.setText(locationJson.get("landmark").toString());
        if (!locationJson.get("city").toString().equals(""))
            cityInput.setText(locationJson.get("city").toString());
        if (!locationJson.get("state").toString().equals(""))
            stateInput.setText(locationJson.get("state").toString());
        if (!locationJson.get("country").toString().equals(""))
            countryInput.setText(locationJson.get("country").toString());
        if (!locationJson.get("pincode").toString().equals(""))
            pincodeInput.setText(locationJson.get("pincode").toString());
        // An option flagged "yes" gets its selected icon and the matching tag string, which is
        // what later clicks compare against. Any other value leaves the icon and tag as laid out.
        if (locationJson.getDocument("facilities").get("gates").toString().equals("yes")) {
            gatesImage.setImageResource(R.drawable.gates_selected);
            gatesImage.setTag("R.drawable.gates_selected");
        }
        if (locationJson.getDocument("facilities").get("seating").toString().equals("yes")) {
            seatingImage.setImageResource(R.drawable.seating_selected);
            seatingImage.setTag("R.drawable.seating_selected");
        }
        if (locationJson.getDocument("facilities").get("foodcourt").toString().equals("yes")) {
            foodCourtImage.setImageResource(R.drawable.foodcourt_selected);
            foodCourtImage.setTag("R.drawable.foodcourt_selected");
        }
        if (locationJson.getDocument("facilities").get("restroom").toString().equals("yes")) {
            restroomImage.setImageResource(R.drawable.restroom_selected);
            restroomImage.setTag("R.drawable.restroom_selected");
        }
        if (locationJson.getDocument("facilities").get("locker").toString().equals("yes")) {
            lockerImage.setImageResource(R.drawable.locker_selected);
            lockerImage.setTag("R.drawable.locker_selected");
        }
        if (locationJson.getDocument("facilities").get("shower").toString().equals("yes")) {
            showerImage.setImageResource(R.drawable.shower_selected);
            showerImage.setTag("R.drawable.shower_selected");
        }
        if (locationJson.getDocument("facilities").get("dressingroom").toString().equals("yes")) {
            dressingRoomImage.setImageResource(R.drawable.dressingroom_selected);
            dressingRoomImage.setTag("R.drawable.dressingroom_selected");
        }
        if (locationJson.getDocument("facilities").get("wheelchair").toString().equals("yes")) {
            wheelchairImage.setImageResource(R.drawable.wheelchair_selected);
            wheelchairImage.setTag("R.drawable.wheelchair_selected");
        }

        // Security flags come from the "security" sub-document and are restored the same way.
        if (locationJson.getDocument("security").get("security").toString().equals("yes")) {
            securityImage.setImageResource(R.drawable.security_selected);
            securityImage.setTag("R.drawable.security_selected");
        }
        if (locationJson.getDocument("security").get("cctv").toString().equals("yes")) {
            cctvImage.setImageResource(R.drawable.cctv_selected);
            cctvImage.setTag("R.drawable.cctv_selected");
        }
        if (locationJson.getDocument("security").get("carparking").toString().equals("yes")) {
            carParkingImage.setImageResource(R.drawable.carparking_selected);
            carParkingImage.setTag("R.drawable.carparking_selected");
        }
        if (locationJson.getDocument("security").get("bikeparking").toString().equals("yes")) {
            bikeParkingImage.setImageResource(R.drawable.bikeparking_selected);
            bikeParkingImage.setTag("R.drawable.bikeparking_selected");
        }

        // groundType is restored only for the four known names. Any other stored value leaves it
        // empty, so a save without touching the surfaces writes "groundtype" as empty.
        if (locationJson.get("groundtype").toString().equals("grasssurface")) {
            groundType = "grasssurface";
            grassSurfaceImage.setImageResource(R.drawable.grasssurface_selected);
            grassSurfaceImage.setTag("R.drawable.grasssurface_selected");
        }
        if (locationJson.get("groundtype").toString().equals("hardsurface")) {
            groundType = "hardsurface";
            hardSurfaceImage.setImageResource(R.drawable.hardsurface_selected);
            hardSurfaceImage.setTag("R.drawable.hardsurface_selected");
        }
        if (locationJson.get("groundtype").toString().equals("redsoil")) {
            groundType = "redsoil";
            redSoilImage.setImageResource(R.drawable.redsoil_selected);
            redSoilImage.setTag("R.drawable.redsoil_selected");
        }
        if (locationJson.get("groundtype").toString().equals("plainsurface")) {
            groundType = "plainsurface";
            plainSurfaceImage.setImageResource(R.drawable.plainsurface_selected);
            plainSurfaceImage.setTag("R.drawable.plainsurface_selected");
        }
        // Any pitch value other than "CURED" shows as uncured. When check changes the selection,
        // the listener registered above copies it into pitchState; for example, a stored "UNCURED"
        // sets pitchState to "UNCURED".
        if (locationJson.get("pitch").toString().equals("CURED"))
            pitchGroup.check(R.id.cured);
        else
            pitchGroup.check(R.id.uncured);
        // Likewise, any value other than "YES" selects "no", and a change of selection updates
        // practiceNetsState through its listener.
        if (locationJson.get("practicenets").toString().equals("YES"))
            practiceNetsGroup.check(R.id.yes);
        else
            practiceNetsGroup.check(R.id.no);
        // The transport fields are filled last, with the same non-empty rule as the other text
        // fields.
        if (!locationJson.get("railwaystation").toString().equals(""))
            railwayStationInput.setText(locationJson.get("railwaystation").toString());
        if (!locationJson.get("busstation").toString().equals(""))
            busStationInput.setText(locationJson.get("busstation").toString());
        // Records this screen's name with the data manager just before the view is returned.
        getDataManager().setCurrentPage("LocationProfile");
        return rootView;
    }

    /**
     * Shared handler for the sixteen option rows. It reads the icon's tag: if the tag equals the
     * plain name, such as "R.drawable.gates", the option turns on; any other tag turns it off.
     * Facility and security taps write "yes" or "no" into facilitiesJson or securityJson, and
     * ground-type taps set groundType.
     */
    public View.OnClickListener facilityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gatesr:
                    // Example: the first tap on gates sees "R.drawable.gates" and stores gates
                    // "yes"; a second tap sees "R.drawable.gates_selected" and stores "no".
                    selectedTag = gatesImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.gates")) {
                        gatesImage.setImageResource(R.drawable.gates_selected);
                        gatesImage.setTag("R.drawable.gates_selected");
                        facilitiesJson.put("gates", "yes");
                    } else {
                        gatesImage.setImageResource(R.drawable.gates);
                        gatesImage.setTag("R.drawable.gates");
                        facilitiesJson.put("gates", "no");
                    }
                    break;
                case R.id.seatingr:
                    selectedTag = seatingImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.seating")) {
                        seatingImage.setImageResource(R.drawable.seating_selected);
                        seatingImage.setTag("R.drawable.seating_selected");
                        facilitiesJson.put("seating", "yes");
                    } else {
                        seatingImage.setImageResource(R.drawable.seating);
                        seatingImage.setTag("R.drawable.seating");
                        facilitiesJson.put("seating", "no");
                    }
                    break;
                case R.id.foodcourtr:
                    selectedTag = foodCourtImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.foodcourt")) {
                        foodCourtImage.setImageResource(R.drawable.foodcourt_selected);
                        foodCourtImage.setTag("R.drawable.foodcourt_selected");
                        facilitiesJson.put("foodcourt", "yes");
                    } else {
                        foodCourtImage.setImageResource(R.drawable.foodcourt);
                        foodCourtImage.setTag("R.drawable.foodcourt");
                        facilitiesJson.put("foodcourt", "no");
                    }
                    break;
                case R.id.restroomr:
                    selectedTag = restroomImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.restroom")) {
                        restroomImage.setImageResource(R.drawable.restroom_selected);
                        restroomImage.setTag("R.drawable.restroom_selected");
                        facilitiesJson.put("restroom", "yes");
                    } else {
                        restroomImage.setImageResource(R.drawable.restroom);
                        restroomImage.setTag("R.drawable.restroom");
                        facilitiesJson.put("restroom", "no");
                    }
                    break;
                case R.id.lockerr:
                    selectedTag = lockerImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.locker")) {
                        lockerImage.setImageResource(R.drawable.locker_selected);
                        lockerImage.setTag("R.drawable.locker_selected");
                        facilitiesJson.put("locker", "yes");
                    } else {
                        lockerImage.setImageResource(R.drawable.locker);
                        lockerImage.setTag("R.drawable.locker");
                        facilitiesJson.put("locker", "no");
                    }
                    break;
                case R.id.showerr:
                    selectedTag = showerImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.shower")) {
                        showerImage.setImageResource(R.drawable.shower_selected);
                        showerImage.setTag("R.drawable.shower_selected");
                        facilitiesJson.put("shower", "yes");
                    } else {
                        showerImage.setImageResource(R.drawable.shower);
                        showerImage.setTag("R.drawable.shower");
                        facilitiesJson.put("shower", "no");
                    }
                    break;
                case R.id.dressingroomr:
                    selectedTag = dressingRoomImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.dressingroom")) {
                        dressingRoomImage.setImageResource(R.drawable.dressingroom_selected);
                        dressingRoomImage.setTag("R.drawable.dressingroom_selected");
                        facilitiesJson.put("dressingroom", "yes");
                    } else {
                        dressingRoomImage.setImageResource(R.drawable.dressingroom);
                        dressingRoomImage.setTag("R.drawable.dressingroom");
                        facilitiesJson.put("dressingroom", "no");
                    }
                    break;
                case R.id.wheelchairr:
                    selectedTag = wheelchairImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.wheelchair")) {
                        wheelchairImage.setImageResource(R.drawable.wheelchair_selected);
                        wheelchairImage.setTag("R.drawable.wheelchair_selected");
                        facilitiesJson.put("wheelchair", "yes");
                    } else {
                        wheelchairImage.setImageResource(R.drawable.wheelchair);
                        wheelchairImage.setTag("R.drawable.wheelchair");
                        facilitiesJson.put("wheelchair", "no");
                    }
                    break;
                case R.id.securityr:
                    // From here down to the parking options, the values go into securityJson,
                    // which save puts back under "security".
                    selectedTag = securityImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.security")) {
                        securityImage.setImageResource(R.drawable.security_selected);
                        securityImage.setTag("R.drawable.security_selected");
                        securityJson.put("security", "yes");
                    } else {
                        securityImage.setImageResource(R.drawable.security);
                        securityImage.setTag("R.drawable.security");
                        securityJson.put("security", "no");
                    }
                    break;
                case R.id.cctvr:
                    selectedTag = cctvImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.cctv")) {
                        cctvImage.setImageResource(R.drawable.cctv_selected);
                        cctvImage.setTag("R.drawable.cctv_selected");
                        securityJson.put("cctv", "yes");
                    } else {
                        cctvImage.setImageResource(R.drawable.cctv);
                        cctvImage.setTag("R.drawable.cctv");
                        securityJson.put("cctv", "no");
                    }
                    break;
                case R.id.carparkingr:
                    selectedTag = carParkingImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.carparking")) {
                        carParkingImage.setImageResource(R.drawable.carparking_selected);
                        carParkingImage.setTag("R.drawable.carparking_selected");
                        securityJson.put("carparking", "yes");
                    } else {
                        carParkingImage.setImageResource(R.drawable.carparking);
                        carParkingImage.setTag("R.drawable.carparking");
                        securityJson.put("carparking", "no");
                    }
                    break;
                case R.id.bikeparkingr:
                    selectedTag = bikeParkingImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.bikeparking")) {
                        bikeParkingImage.setImageResource(R.drawable.bikeparking_selected);
                        bikeParkingImage.setTag("R.drawable.bikeparking_selected");
                        securityJson.put("bikeparking", "yes");
                    } else {
                        bikeParkingImage.setImageResource(R.drawable.bikeparking);
                        bikeParkingImage.setTag("R.drawable.bikeparking");
                        securityJson.put("bikeparking", "no");
                    }
                    break;
                case R.id.grasssurfacer:
                    // Turning a surface on also calls selectGroundType to switch the other three
                    // off. Turning it off only clears groundType, leaving no surface chosen.
                    selectedTag = grassSurfaceImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.grasssurface")) {
                        grassSurfaceImage.setImageResource(R.drawable.grasssurface_selected);
                        grassSurfaceImage.setTag("R.drawable.grasssurface_selected");
                        groundType = "grasssurface";
                        selectGroundType(groundType);
                    } else {
                        grassSurfaceImage.setImageResource(R.drawable.grasssurface);
                        grassSurfaceImage.setTag("R.drawable.grasssurface");
                        groundType = "";
                    }
                    break;
                case R.id.hardsurfacer:
                    selectedTag = hardSurfaceImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.hardsurface")) {
                        hardSurfaceImage.setImageResource(R.drawable.hardsurface_selected);
                        hardSurfaceImage.setTag("R.drawable.hardsurface_selected");
                        groundType = "hardsurface";
                        selectGroundType(groundType);
                    } else {
                        hardSurfaceImage.setImageResource(R.drawable.hardsurface);
                        hardSurfaceImage.setTag("R.drawable.hardsurface");
                        groundType = "";
                    }
                    break;
                case R.id.redsoilr:
                    selectedTag = redSoilImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.redsoil")) {
                        redSoilImage.setImageResource(R.drawable.redsoil_selected);
                        redSoilImage.setTag("R.drawable.redsoil_selected");
                        groundType = "redsoil";
                        selectGroundType(groundType);
                    } else {
                        redSoilImage.setImageResource(R.drawable.redsoil);
                        redSoilImage.setTag("R.drawable.redsoil");
                        groundType = "";
                    }
                    break;
                case R.id.plainsurfacer:
                    selectedTag = plainSurfaceImage.getTag().toString();
                    if (selectedTag.equals("R.drawable.plainsurface")) {
                        plainSurfaceImage.setImageResource(R.drawable.plainsurface_selected);
                        plainSurfaceImage.setTag("R.drawable.plainsurface_selected");
                        groundType = "plainsurface";
                        selectGroundType(groundType);
                    } else {
                        plainSurfaceImage.setImageResource(R.drawable.plainsurface);
                        plainSurfaceImage.setTag("R.drawable.plainsurface");
                        groundType = "";
                    }
                    break;
            }
        }
    };
    //if groundtypes are selected
    public void selectGroundType(String type) {
        // Makes the given surface the only selected one by giving it the selected icon and tag and
        // giving the other three their plain ones. An unknown type changes nothing, and groundType
        // is left to the caller.
        switch (type) {
            case "grasssurface":
                grassSurfaceImage.setImageResource(R.drawable.grasssurface_selected);
                grassSurfaceImage.setTag("R.drawable.grasssurface_selected");
                hardSurfaceImage.setImageResource(R.drawable.hardsurface);
                hardSurfaceImage.setTag("R.drawable.hardsurface");
                plainSurfaceImage.setImageResource(R.drawable.plainsurface);
                plainSurfaceImage.setTag("R.drawable.plainsurface");
                redSoilImage.setImageResource(R.drawable.redsoil);
                redSoilImage.setTag("R.drawable.redsoil");
                break;
            case "hardsurface":
                grassSurfaceImage.setImageResource(R.drawable.grasssurface);
                grassSurfaceImage.setTag("R.drawable.grasssurface");
                hardSurfaceImage.setImageResource(R.drawable.hardsurface_selected);
                hardSurfaceImage.setTag("R.drawable.hardsurface_selected");
                plainSurfaceImage.setImageResource(R.drawable.plainsurface);
                plainSurfaceImage.setTag("R.drawable.plainsurface");
                redSoilImage.setImageResource(R.drawable.redsoil);
                redSoilImage.setTag("R.drawable.redsoil");
                break;
            case "plainsurface":
                grassSurfaceImage.setImageResource(R.drawable.grasssurface);
                grassSurfaceImage.setTag("R.drawable.grasssurface");
                hardSurfaceImage.setImageResource(R.drawable.hardsurface);
                hardSurfaceImage.setTag("R.drawable.hardsurface");
                plainSurfaceImage.setImageResource(R.drawable.plainsurface_selected);
                plainSurfaceImage.setTag("R.drawable.plainsurface_selected");
                redSoilImage.setImageResource(R.drawable.redsoil);
                redSoilImage.setTag("R.drawable.redsoil");
                break;
            case "redsoil":
                grassSurfaceImage.setImageResource(R.drawable.grasssurface);
                grassSurfaceImage.setTag("R.drawable.grasssurface");
                hardSurfaceImage.setImageResource(R.drawable.hardsurface);
                hardSurfaceImage.setTag("R.drawable.hardsurface");
                plainSurfaceImage.setImageResource(R.drawable.plainsurface);
                plainSurfaceImage.setTag("R.drawable.plainsurface");
                redSoilImage.setImageResource(R.drawable.redsoil_selected);
                redSoilImage.setTag("R.drawable.redsoil_selected");
                break;
        }
    }
    //to return to the previous page if back is pressed
    public void returnToPrevious() {
        // Picks the screen by mode: add goes to MapLocationFragment, update_stored to
        // StoredLocationListFragment, update_added to LocationListFragment, and any other type
        // does nothing.
        switch (pageType) {
            case "add":
                getFragmentManager().beginTransaction().replace(R.id.create_container, new MapLocationFragment()).commit();
                break;
            case "update_stored":
                getFragmentManager().beginTransaction().replace(R.id.create_container, new StoredLocationListFragment()).commit();
                break;
            case "update_added":
                getFragmentManager().beginTransaction().replace(R.id.create_container, new LocationListFragment()).commit();
                break;
        }
    }
}
