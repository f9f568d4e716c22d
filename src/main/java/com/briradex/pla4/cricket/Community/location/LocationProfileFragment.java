/*
 * Edits one location record as a form and saves it into one of two lists. When the view is created
 * it parses the selected location into a JSON document. It fills the text fields, the facility,
 * security and ground-surface tiles and two radio groups from that document, and wires listeners
 * that keep the current choices in fields and sub-documents. Each tile's icon tag is its on/off
 * state: the shared click listener reads the tag to decide which way to toggle, then writes "yes"
 * or "no" into a sub-document or sets the chosen surface. On save every field is copied into the
 * record, which the mode argument sends either to the community profile's locations array or to
 * the stored-locations list, and then the location picker is shown.
 */
package com.briradex.pla4.cricket.Community.location;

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
import com.briradex.pla4.cricket.data.model.UserSession;
import scionoftech.json.JsonDocument;
import scionoftech.json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationProfileFragment extends BaseFragment {

    /**
     * Taken from the "type" argument. Only "add", "update_stored" and "update_added" are handled.
     * Any other value keeps the button label from the layout, and both save and back then match no
     * case, so nothing is stored and no screen is shown.
     */
    String mode;
    /**
     * locations is the community profile's "locations" array: "add" appends to it and
     * "update_added" overwrites one index. cachedLocations is parsed from the session's
     * stored-locations string, and only "update_stored" edits it and writes it back.
     */
    JSONArray locations, cachedLocations;
    /**
     * Community object whose "locations" key is put again and which is handed back to the data
     * manager after an add or an update of the added list.
     */
    JSONObject profile;
    /**
     * Scratch holder for the tag of the tile just tapped; it is only read within the same click.
     */
    private String selectedTag;
    private EditText nameField, addressField, landmarkField, cityField, stateField, countryField, pincodeField, busStationField, railwayStationField;
    /**
     * Each icon's tag string doubles as its selected state; the plain drawable name means off and
     * any other tag means on.
     */
    private ImageView gatesIcon, seatingIcon, foodCourtIcon, restroomIcon, lockerIcon, showerIcon, dressingRoomIcon, wheelchairIcon;
    private ImageView securityIcon, cctvIcon,carParkingIcon,bikeParkingIcon;
    /**
     * Clickable wrappers around the icons; the listener tells tiles apart by the wrapper's id, not
     * the icon's.
     */
    private RelativeLayout gatesLayout, seatingLayout, foodCourtLayout, restroomLayout, lockerLayout, showerLayout, dressingRoomLayout, wheelchairLayout;
    private RelativeLayout securityLayout, cctvLayout,carParkingLayout,bikeParkingLayout;
    private RelativeLayout grassSurfaceLayout, hardSurfaceLayout, redSoilLayout, plainSurfaceLayout;
    private ImageView grassSurfaceIcon, hardSurfaceIcon, redSoilIcon, plainSurfaceIcon;
    /**
     * locationData is the record being edited. facilities and securityData are its "facilities"
     * and "security" sub-documents; tile taps change them, and save puts them back into
     * locationData under the same keys.
     */
    private JsonDocument locationData, facilities, securityData;
    /**
     * Defaults used until a radio change reaches the listeners. The check calls near the end of
     * onCreateView drive those listeners whenever they change a group's selection, so the values
     * follow the record.
     */
    private String pitchCondition = "CURED", practiceNets = "YES";
    /**
     * Name of the selected surface, or "" when none is selected. It is seeded from the record in
     * onCreateView and changed by surface taps.
     */
    String groundType = "";


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; input
     * arrives through the arguments bundle instead.
     */
    public LocationProfileFragment() {
    }

    /**
     * Builds and fills the form in a fixed order: read the mode and data, bind views and attach
     * listeners, and only then load the record into the views. That order means the radio-group
     * listeners are already attached when check is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.location_profile, container, false);
        setElevation(rootView.findViewById(R.id.topbar));
        // The session is read once here; only its stored-locations string is used.
        UserSession userSession = getDataManager().getProfile();
        // Requires an arguments bundle holding "type"; without either, the chained get and
        // toString throw before any view is bound.
        mode = getArguments().get("type").toString();
        // Parsing stops at the first failure. If the stored-locations string is not a JSON array,
        // the profile and its locations are not read either, and the exception is only printed,
        // leaving those fields null.
        try {
            cachedLocations = new JSONArray(userSession.getStoredLocations());
            // getJSONArray throws JSONException when the profile has no "locations" array, so
            // locations then stays null while cachedLocations and profile are already set.
            profile = getDataManager().getCommunity();
            locations = profile.getJSONArray("locations");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The sub-documents are kept in their own fields so the click listener can change them
        // directly; save puts them back into locationData.
        locationData = JsonParser.parse(getDataManager().getSelectedLocation());
        facilities = locationData.getDocument("facilities");
        securityData =  locationData.getDocument("security");

        final RelativeLayout toolbar = (RelativeLayout) rootView.findViewById(R.id.topbar);
        // View.setElevation exists only from API 21 (Lollipop), so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(5f);
        }
        nameField = rootView.findViewById(R.id.name);
        addressField = rootView.findViewById(R.id.address);
        landmarkField = rootView.findViewById(R.id.landmark);
        cityField = rootView.findViewById(R.id.city);
        stateField = rootView.findViewById(R.id.state);
        countryField = rootView.findViewById(R.id.country);
        pincodeField = rootView.findViewById(R.id.pincode);
        busStationField = rootView.findViewById(R.id.busstation);
        railwayStationField = rootView.findViewById(R.id.railwaystation);
        // Each tile is an icon inside a wrapping RelativeLayout whose id ends in "r". Only the
        // wrapper gets the shared listener, which tells tiles apart by that id.
        gatesIcon = rootView.findViewById(R.id.gates);
        gatesLayout = rootView.findViewById(R.id.gatesr);
        gatesLayout.setOnClickListener(facilityClickListener);
        seatingIcon = rootView.findViewById(R.id.seating);
        seatingLayout = rootView.findViewById(R.id.seatingr);
        seatingLayout.setOnClickListener(facilityClickListener);
        foodCourtIcon = rootView.findViewById(R.id.foodcourt);
        foodCourtLayout = rootView.findViewById(R.id.foodcourtr);
        foodCourtLayout.setOnClickListener(facilityClickListener);
        restroomIcon = rootView.findViewById(R.id.restroom);
        restroomLayout = rootView.findViewById(R.id.restroomr);
        restroomLayout.setOnClickListener(facilityClickListener);
        lockerIcon = rootView.findViewById(R.id.locker);
        lockerLayout = rootView.findViewById(R.id.lockerr);
        lockerLayout.setOnClickListener(facilityClickListener);
        showerIcon = rootView.findViewById(R.id.shower);
        showerLayout = rootView.findViewById(R.id.showerr);
        showerLayout.setOnClickListener(facilityClickListener);
        dressingRoomIcon = rootView.findViewById(R.id.dressingroom);
        dressingRoomLayout = rootView.findViewById(R.id.dressingroomr);
        dressingRoomLayout.setOnClickListener(facilityClickListener);
        wheelchairIcon = rootView.findViewById(R.id.wheelchair);
        wheelchairLayout = rootView.findViewById(R.id.wheelchairr);
        wheelchairLayout.setOnClickListener(facilityClickListener);
        // Security tiles follow the same pattern, but their state goes to securityData instead of
        // facilities.
        securityIcon = rootView.findViewById(R.id.security);
        securityLayout = (RelativeLayout) rootView.findViewById(R.id.securityr);
        securityLayout.setOnClickListener(facilityClickListener);
        cctvIcon = rootView.findViewById(R.id.cctv);
        cctvLayout = rootView.findViewById(R.id.cctvr);
        cctvLayout.setOnClickListener(facilityClickListener);
        carParkingIcon =  rootView.findViewById(R.id.carparking);
        carParkingLayout = rootView.findViewById(R.id.carparkingr);
        carParkingLayout.setOnClickListener(facilityClickListener);
        bikeParkingIcon = rootView.findViewById(R.id.bikeparking);
        bikeParkingLayout = rootView.findViewById(R.id.bikeparkingr);
        bikeParkingLayout.setOnClickListener(facilityClickListener);
        // Surface tiles share the same listener, but they act as one choice among four rather than
        // as independent switches.
        grassSurfaceIcon = rootView.findViewById(R.id.grasssurface);
        grassSurfaceLayout = rootView.findViewById(R.id.grasssurfacer);
        grassSurfaceLayout.setOnClickListener(facilityClickListener);
        hardSurfaceIcon = rootView.findViewById(R.id.hardsurface);
        hardSurfaceLayout = rootView.findViewById(R.id.hardsurfacer);
        hardSurfaceLayout.setOnClickListener(facilityClickListener);
        redSoilIcon = rootView.findViewById(R.id.redsoil);
        redSoilLayout = rootView.findViewById(R.id.redsoilr);
        redSoilLayout.setOnClickListener(facilityClickListener);
        plainSurfaceIcon = rootView.findViewById(R.id.plainsurface);
        plainSurfaceLayout = rootView.findViewById(R.id.plainsurfacer);
        plainSurfaceLayout.setOnClickListener(facilityClickListener);
        // The groups themselves are local; their listeners copy the state into pitchCondition and
        // practiceNets, which is all save reads.
        RadioGroup pitch = rootView.findViewById(R.id.pitch);
        RadioGroup practicenets = rootView.findViewById(R.id.practicenets);

        pitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Any id other than cured counts as uncured, including -1, which RadioGroup passes
                // when its selection is cleared.
                if(i == R.id.cured){
                    pitchCondition = "CURED";
                }
                else{
                    pitchCondition = "UNCURED";
                }

            }
        });

        practicenets.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int j) {

                // Same rule here: only the yes button gives "YES"; the no button or a cleared
                // group (id -1) gives "NO".
                if(j == R.id.yes){
                    practiceNets = "YES";
                }
                else{
                    practiceNets = "NO";
                }

            }
        });

        FrameLayout back = rootView.findViewById(R.id.back);
        // Leaves without saving; the target screen depends on mode, see navigateBack.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                navigateBack();

            }
        });


        Button save = rootView.findViewById(R.id.save);

        // Only the label changes here; the mode is read again at click time to choose where the
        // record is stored.
        switch (mode) {
            case "add":
                save.setText("Add Location");
                break;
            case "update_stored":
            case "update_added":
                save.setText("Update Location");
                break;
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an exactly empty name is rejected, so a name of spaces such as "  " passes
                // and is saved as typed. No other field is validated.
                if (!nameField.getText().toString().equals("")) {

                    // Values are read from the views at click time, so edits made after the form
                    // was filled are included.
                    locationData.put("pitch", pitchCondition);
                    locationData.put("name", nameField.getText().toString());
                    locationData.put("practicenets", practiceNets);
                    locationData.put("name", nameField.getText().toString());
                    locationData.put("address", addressField.getText().toString());
                    locationData.put("landmark", landmarkField.getText().toString());
                    // City and state are lower-cased with the default locale before storing, so
                    // "Mumbai" becomes "mumbai". The other text fields are kept exactly as typed.
                    String city = cityField.getText().toString().toLowerCase();
                    locationData.put("city", city);
                    String state = stateField.getText().toString().toLowerCase();
                    locationData.put("state", state);
                    locationData.put("country", countryField.getText().toString());
                    locationData.put("pincode", pincodeField.getText().toString());
                    locationData.put("busstation", busStationField.getText().toString());
                    locationData.put("railwaystation", railwayStationField.getText().toString());
                    // Puts the sub-documents changed by tile taps back under their original keys
                    // before the record is copied into a list.
                    locationData.put("facilities", facilities);
                    locationData.put("security", securityData);
                    // groundType starts from the stored value and changes when a surface tile
                    // is tapped. The save writes whatever value it holds at this point.
                    locationData.put("groundtype", groundType);

                    // "add" and "update_added" store the profile, "update_stored" the stored list, and move on.
                    switch (mode) {
                        case "add":

                            try {
                                // The record is converted to an org.json JSONObject through its
                                // string form, because both target lists are org.json arrays. A
                                // JSONException from this copy skips the append.
                                JSONObject loc = new JSONObject(locationData.toString());
                                // Appends at the end, so the new location gets the next index; an
                                // array holding three entries puts it at index 3.
                                locations.put(loc);
                                profile.put("locations", locations);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This call sits outside the try, so it runs even when the copy failed
                            // and then stores the profile without the new entry.
                            getDataManager().setCommunity(profile);

                            // After an add the picker is shown, the same screen that back leads to
                            // in this mode.
                            getFragmentManager().beginTransaction().replace(R.id.community_container, new LocationPickerFragment()).commit();
                            break;
                        case "update_added":

                            try {
                                // location_pos comes from the arguments, and Bundle.getInt returns
                                // 0 when the key is missing, which would replace the first entry.
                                // JSONArray.put with an index past the end pads the gap with
                                // nulls, and a negative index throws JSONException.
                                JSONObject loc = new JSONObject(locationData.toString());
                                // Replaces the location at index location_pos, the row that was edited.
                                locations.put(getArguments().getInt("location_pos"), loc);
                                profile.put("locations", locations);
                                // Here setCommunity is inside the try, so a failed copy stores
                                // nothing, unlike the add branch.
                                getDataManager().setCommunity(profile);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Save in "update_added" ends on the picker, while back from the same
                            // mode goes to LocationListFragment.
                            getFragmentManager().beginTransaction().replace(R.id.community_container, new LocationPickerFragment()).commit();

                            break;
                        case "update_stored":
                            try {
                                // The same index rule applies to the stored list: position 5 on a
                                // three-entry array leaves nulls at indexes 3 and 4 before the
                                // record.
                                cachedLocations.put(getArguments().getInt("location_pos"), new JSONObject(locationData.toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The whole list is serialized back to one string and stored, even
                            // when the put above failed.
                            getDataManager().setStoredLocations(cachedLocations.toString());
                            // Save returns to the picker, although back from this mode goes to
                            // StoredLocationListFragment.
                            getFragmentManager().beginTransaction().replace(R.id.community_container, new LocationPickerFragment()).commit();
                            break;
                    }

                } else {
                    // The record and both lists stay untouched, and the user stays on the form.
                    showToast("Please give location name");
                }

            }
        });


        // Display stored location data

        if (!locationData.get("name").toString().equals("")) {
            nameField.setText(locationData.get("name").toString());
        }

        // Each text field is filled only from a non-empty value; an empty value leaves the field
        // as the layout made it.
        if (!locationData.get("address").toString().equals("")) {
            addressField.setText(locationData.get("address").toString());

        }
        if (!locationData.get("landmark").toString().equals("")) {
            landmarkField.setText(locationData.get("landmark").toString());

        }
        if (!locationData.get("city").toString().equals("")) {
            cityField.setText(locationData.get("city").toString());

        }
        if (!locationData.get("state").toString().equals("")) {
            stateField.setText(locationData.get("state").toString());

        }
        if (!locationData.get("country").toString().equals("")) {
            countryField.setText(locationData.get("country").toString());

        }
        if (!locationData.get("pincode").toString().equals("")){
            pincodeField.setText(locationData.get("pincode").toString());
        }

        // A facility counts as on only for the exact string "yes"; "Yes" or "no" leave the icon as
        // the layout set it. The tag set here must differ from the plain drawable name, because
        // the listener treats any other tag as on and the first tap then turns the tile off.
        if (locationData.getDocument("facilities").get("gates").toString().equals("yes")) {

            gatesIcon.setImageResource(R.drawable.gates_selected);
            gatesIcon.setTag("R.drawable.gates_selected");
        }

        if (locationData.getDocument("facilities").get("seating").toString().equals("yes")) {

            seatingIcon.setImageResource(R.drawable.seating_selected);
            seatingIcon.setTag("R.drawable.seating_selected");
        }

        if (locationData.getDocument("facilities").get("foodcourt").toString().equals("yes")) {

            foodCourtIcon.setImageResource(R.drawable.foodcourt_selected);
            foodCourtIcon.setTag("R.drawable.foodcourt_selected");
        }

        if (locationData.getDocument("facilities").get("restroom").toString().equals("yes")) {

            restroomIcon.setImageResource(R.drawable.restroom_selected);
            restroomIcon.setTag("R.drawable.restroom_selected");
        }

        if (locationData.getDocument("facilities").get("locker").toString().equals("yes")) {

            lockerIcon.setImageResource(R.drawable.locker_selected);
            lockerIcon.setTag("R.drawable.locker_selected");
        }

        if (locationData.getDocument("facilities").get("shower").toString().equals("yes")) {

            showerIcon.setImageResource(R.drawable.shower_selected);
            showerIcon.setTag("R.drawable.shower_selected");
        }

        if (locationData.getDocument("facilities").get("dressingroom").toString().equals("yes")) {

            dressingRoomIcon.setImageResource(R.drawable.dressingroom_selected);
            dressingRoomIcon.setTag("R.drawable.dressingroom_selected");
        }

        if (locationData.getDocument("facilities").get("wheelchair").toString().equals("yes")) {

            wheelchairIcon.setImageResource(R.drawable.wheelchair_selected);
            wheelchairIcon.setTag("R.drawable.wheelchair_selected");
        }

        // The security tiles read the "security" sub-document, which holds four keys, one of them
        // also named "security".
        if (locationData.getDocument("security").get("security").toString().equals("yes")) {

            securityIcon.setImageResource(R.drawable.security_selected);
            securityIcon.setTag("R.drawable.security_selected");
        }

        if (locationData.getDocument("security").get("cctv").toString().equals("yes")) {

            cctvIcon.setImageResource(R.drawable.cctv_selected);
            cctvIcon.setTag("R.drawable.cctv_selected");
        }
        if (locationData.getDocument("security").get("carparking").toString().equals("yes")) {

            carParkingIcon.setImageResource(R.drawable.carparking_selected);
            carParkingIcon.setTag("R.drawable.carparking_selected");
        }

        if (locationData.getDocument("security").get("bikeparking").toString().equals("yes")) {

            bikeParkingIcon.setImageResource(R.drawable.bikeparking_selected);
            bikeParkingIcon.setTag("R.drawable.bikeparking_selected");
        }

        // Station fields follow the same non-empty rule as the fields above.
        if (!locationData.get("railwaystation").toString().equals("")){
            railwayStationField.setText(locationData.get("railwaystation").toString());
        }

        if (!locationData.get("busstation").toString().equals("")){
            busStationField.setText(locationData.get("busstation").toString());
        }

        // Seeding groundType here means a save that touches no surface tile writes the stored
        // value back unchanged, even a value that matches none of the four tiles below.
        groundType = locationData.get("groundtype").toString();
        // At most one of these four comparisons matches, so at most one surface starts
        // highlighted; the other tiles keep their layout state.
        if(locationData.get("groundtype").toString().equals("grasssurface")){
            grassSurfaceIcon.setImageResource(R.drawable.grasssurface_selected);
            grassSurfaceIcon.setTag("R.drawable.grasssurface_selected");
        }
        if(locationData.get("groundtype").toString().equals("hardsurface")){
            hardSurfaceIcon.setImageResource(R.drawable.hardsurface_selected);
            hardSurfaceIcon.setTag("R.drawable.hardsurface_selected");
        }
        if(locationData.get("groundtype").toString().equals("redsoil")){
            redSoilIcon.setImageResource(R.drawable.redsoil_selected);
            redSoilIcon.setTag("R.drawable.redsoil_selected");
        }
        if(locationData.get("groundtype").toString().equals("plainsurface")){
            plainSurfaceIcon.setImageResource(R.drawable.plainsurface_selected);
            plainSurfaceIcon.setTag("R.drawable.plainsurface_selected");
        }

        // Any value other than exactly "CURED", such as "" or "cured", checks uncured. When check
        // changes the group's selection, the listener above updates pitchCondition to match.
        if (locationData.get("pitch").toString().equals("CURED")){
            pitch.check(R.id.cured);
        }
        else{
            pitch.check(R.id.uncured);
        }

        // Only "YES" checks yes; any other value, including "", checks no and flows into
        // practiceNets through the listener.
        if (locationData.get("practicenets").toString().equals("YES")){
            practicenets.check(R.id.yes);
        }
        else{
            practicenets.check(R.id.no);
        }


        // Records this screen's key with the data manager just before the view is returned.
        getDataManager().setBackScreen("LocationProfileCom");
        return rootView;
    }

    /**
     * Leaves without saving. Unlike save, which always shows the picker, each update mode returns
     * to its own list. Any other mode matches no case, and the current screen stays.
     */
    public void navigateBack(){

        switch (mode) {
            case "add":
                getFragmentManager().beginTransaction().replace(R.id.community_container, new LocationPickerFragment()).commit();
                break;
            case "update_stored":
                getFragmentManager().beginTransaction().replace(R.id.community_container, new StoredLocationListFragment()).commit();
                break;
            case "update_added":
                getFragmentManager().beginTransaction().replace(R.id.community_container, new LocationListFragment()).commit();
                break;
        }
    }

    // Toggles the tapped facility, security option or ground surface
    public View.OnClickListener facilityClickListener = new View.OnClickListener() {

        // Each case reads the icon's tag. If the tag is the plain drawable name, the tile is off
        // and the tap turns it on; any other tag turns it off. For example, gates tagged
        // "R.drawable.gates" becomes "R.drawable.gates_selected" and facilities gets gates =
        // "yes"; a second tap restores the tag and writes "no".
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.gatesr:
                    selectedTag = gatesIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.gates")) {
                        gatesIcon.setImageResource(R.drawable.gates_selected);
                        gatesIcon.setTag("R.drawable.gates_selected");
                        facilities.put("gates","yes");
                    } else {
                        gatesIcon.setImageResource(R.drawable.gates);
                        gatesIcon.setTag("R.drawable.gates");
                        facilities.put("gates","no");
                    }
                    break;
                case R.id.seatingr:
                    selectedTag = seatingIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.seating")) {
                        seatingIcon.setImageResource(R.drawable.seating_selected);
                        seatingIcon.setTag("R.drawable.seating_selected");
                        facilities.put("seating","yes");
                    } else {
                        seatingIcon.setImageResource(R.drawable.seating);
                        seatingIcon.setTag("R.drawable.seating");
                        facilities.put("seating","no");
                    }
                    break;
                case R.id.foodcourtr:
                    selectedTag = foodCourtIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.foodcourt")) {
                        foodCourtIcon.setImageResource(R.drawable.foodcourt_selected);
                        foodCourtIcon.setTag("R.drawable.foodcourt_selected");
                        facilities.put("foodcourt","yes");
                    } else {
                        foodCourtIcon.setImageResource(R.drawable.foodcourt);
                        foodCourtIcon.setTag("R.drawable.foodcourt");
                        facilities.put("foodcourt","no");
                    }
                    break;
                case R.id.restroomr:
                    selectedTag = restroomIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.restroom")) {
                        restroomIcon.setImageResource(R.drawable.restroom_selected);
                        restroomIcon.setTag("R.drawable.restroom_selected");
                        facilities.put("restroom","yes");
                    } else {
                        restroomIcon.setImageResource(R.drawable.restroom);
                        restroomIcon.setTag("R.drawable.restroom");
                        facilities.put("restroom","no");
                    }
                    break;
                case R.id.lockerr:
                    selectedTag = lockerIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.locker")) {
                        lockerIcon.setImageResource(R.drawable.locker_selected);
                        lockerIcon.setTag("R.drawable.locker_selected");
                        facilities.put("locker","yes");
                    } else {
                        lockerIcon.setImageResource(R.drawable.locker);
                        lockerIcon.setTag("R.drawable.locker");
                        facilities.put("locker","no");
                    }
                    break;
                case R.id.showerr:
                    selectedTag = showerIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.shower")) {
                        showerIcon.setImageResource(R.drawable.shower_selected);
                        showerIcon.setTag("R.drawable.shower_selected");
                        facilities.put("shower","yes");
                    } else {
                        showerIcon.setImageResource(R.drawable.shower);
                        showerIcon.setTag("R.drawable.shower");
                        facilities.put("shower","no");
                    }
                    break;
                case R.id.dressingroomr:
                    selectedTag = dressingRoomIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.dressingroom")) {
                        dressingRoomIcon.setImageResource(R.drawable.dressingroom_selected);
                        dressingRoomIcon.setTag("R.drawable.dressingroom_selected");
                        facilities.put("dressingroom","yes");
                    } else {
                        dressingRoomIcon.setImageResource(R.drawable.dressingroom);
                        dressingRoomIcon.setTag("R.drawable.dressingroom");
                        facilities.put("dressingroom","no");
                    }
                    break;
                case R.id.wheelchairr:
                    selectedTag = wheelchairIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.wheelchair")) {
                        wheelchairIcon.setImageResource(R.drawable.wheelchair_selected);
                        wheelchairIcon.setTag("R.drawable.wheelchair_selected");
                        facilities.put("wheelchair","yes");
                    } else {
                        wheelchairIcon.setImageResource(R.drawable.wheelchair);
                        wheelchairIcon.setTag("R.drawable.wheelchair");
                        facilities.put("wheelchair","no");
                    }
                    break;

                // Security-side tiles use the same yes/no rule but write to securityData.
                case R.id.securityr:
                    selectedTag = securityIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.security")) {
                        securityIcon.setImageResource(R.drawable.security_selected);
                        securityIcon.setTag("R.drawable.security_selected");
                        securityData.put("security","yes");
                    } else {
                        securityIcon.setImageResource(R.drawable.security);
                        securityIcon.setTag("R.drawable.security");
                        securityData.put("security","no");
                    }
                    break;
                case R.id.cctvr:
                    selectedTag = cctvIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.cctv")) {
                        cctvIcon.setImageResource(R.drawable.cctv_selected);
                        cctvIcon.setTag("R.drawable.cctv_selected");
                        securityData.put("cctv","yes");
                    } else {
                        cctvIcon.setImageResource(R.drawable.cctv);
                        cctvIcon.setTag("R.drawable.cctv");
                        securityData.put("cctv","no");
                    }
                    break;
                case R.id.carparkingr:
                    selectedTag = carParkingIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.carparking")) {
                        carParkingIcon.setImageResource(R.drawable.carparking_selected);
                        carParkingIcon.setTag("R.drawable.carparking_selected");
                        securityData.put("carparking","yes");
                    } else {
                        carParkingIcon.setImageResource(R.drawable.carparking);
                        carParkingIcon.setTag("R.drawable.carparking");
                        securityData.put("carparking","no");
                    }
                    break;
                case R.id.bikeparkingr:
                    selectedTag = bikeParkingIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.bikeparking")) {
                        bikeParkingIcon.setImageResource(R.drawable.bikeparking_selected);
                        bikeParkingIcon.setTag("R.drawable.bikeparking_selected");
                        securityData.put("bikeparking","yes");
                    } else {
                        bikeParkingIcon.setImageResource(R.drawable.bikeparking);
                        bikeParkingIcon.setTag("R.drawable.bikeparking");
                        securityData.put("bikeparking","no");
                    }
                    break;
                // Surface tiles form a single choice: turning one on calls selectGroundSurface,
                // which also resets the other three. For example, with grass on, tapping hard
                // finds the plain tag, sets groundType to "hardsurface" and returns grass to its
                // plain icon. Tapping the selected tile again sets groundType to "" and leaves the
                // other three untouched.
                case R.id.grasssurfacer:
                    selectedTag = grassSurfaceIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.grasssurface")) {
                        grassSurfaceIcon.setImageResource(R.drawable.grasssurface_selected);
                        grassSurfaceIcon.setTag("R.drawable.grasssurface_selected");
                        groundType = "grasssurface";
                        selectGroundSurface(groundType);
                    } else {
                        grassSurfaceIcon.setImageResource(R.drawable.grasssurface);
                        grassSurfaceIcon.setTag("R.drawable.grasssurface");
                        groundType = "";
                    }
                    break;
                // Same single-choice pattern for the hard surface.
                case R.id.hardsurfacer:
                    selectedTag = hardSurfaceIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.hardsurface")) {
                        hardSurfaceIcon.setImageResource(R.drawable.hardsurface_selected);
                        hardSurfaceIcon.setTag("R.drawable.hardsurface_selected");
                        groundType = "hardsurface";
                        selectGroundSurface(groundType);
                    } else {
                        hardSurfaceIcon.setImageResource(R.drawable.hardsurface);
                        hardSurfaceIcon.setTag("R.drawable.hardsurface");
                        groundType = "";
                    }
                    break;
                // Same single-choice pattern for red soil.
                case R.id.redsoilr:
                    selectedTag = redSoilIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.redsoil")) {
                        redSoilIcon.setImageResource(R.drawable.redsoil_selected);
                        redSoilIcon.setTag("R.drawable.redsoil_selected");
                        groundType = "redsoil";
                        selectGroundSurface(groundType);
                    } else {
                        redSoilIcon.setImageResource(R.drawable.redsoil);
                        redSoilIcon.setTag("R.drawable.redsoil");
                        groundType = "";
                    }
                    break;
                // Same single-choice pattern for the plain surface.
                case R.id.plainsurfacer:
                    selectedTag = plainSurfaceIcon.getTag().toString();
                    if (selectedTag.equals("R.drawable.plainsurface")) {
                        plainSurfaceIcon.setImageResource(R.drawable.plainsurface_selected);
                        plainSurfaceIcon.setTag("R.drawable.plainsurface_selected");
                        groundType = "plainsurface";
                        selectGroundSurface(groundType);
                    } else {
                        plainSurfaceIcon.setImageResource(R.drawable.plainsurface);
                        plainSurfaceIcon.setTag("R.drawable.plainsurface");
                        groundType = "";
                    }
                    break;

            }
        }
    };

    // Highlights the chosen ground surface and clears the other three
    private void selectGroundSurface(String gstype) {

        // Only the four surface names match; any other string changes no icon. Each case sets all
        // four tags, so the next tap on any surface tile reads the correct state.
        switch(gstype) {

            case "grasssurface":
                grassSurfaceIcon.setImageResource(R.drawable.grasssurface_selected);
                grassSurfaceIcon.setTag("R.drawable.grasssurface_selected");
                hardSurfaceIcon.setImageResource(R.drawable.hardsurface);
                hardSurfaceIcon.setTag("R.drawable.hardsurface");
                plainSurfaceIcon.setImageResource(R.drawable.plainsurface);
                plainSurfaceIcon.setTag("R.drawable.plainsurface");
                redSoilIcon.setImageResource(R.drawable.redsoil);
                redSoilIcon.setTag("R.drawable.redsoil");
                break;
            case "hardsurface":
                grassSurfaceIcon.setImageResource(R.drawable.grasssurface);
                grassSurfaceIcon.setTag("R.drawable.grasssurface");
                hardSurfaceIcon.setImageResource(R.drawable.hardsurface_selected);
                hardSurfaceIcon.setTag("R.drawable.hardsurface_selected");
                plainSurfaceIcon.setImageResource(R.drawable.plainsurface);
                plainSurfaceIcon.setTag("R.drawable.plainsurface");
                redSoilIcon.setImageResource(R.drawable.redsoil);
                redSoilIcon.setTag("R.drawable.redsoil");
                break;
            case "plainsurface":
                grassSurfaceIcon.setImageResource(R.drawable.grasssurface);
                grassSurfaceIcon.setTag("R.drawable.grasssurface");
                hardSurfaceIcon.setImageResource(R.drawable.hardsurface);
                hardSurfaceIcon.setTag("R.drawable.hardsurface");
                plainSurfaceIcon.setImageResource(R.drawable.plainsurface_selected);
                plainSurfaceIcon.setTag("R.drawable.plainsurface_selected");
                redSoilIcon.setImageResource(R.drawable.redsoil);
                redSoilIcon.setTag("R.drawable.redsoil");
                break;
            case "redsoil":
                grassSurfaceIcon.setImageResource(R.drawable.grasssurface);
                grassSurfaceIcon.setTag("R.drawable.grasssurface");
                hardSurfaceIcon.setImageResource(R.drawable.hardsurface);
                hardSurfaceIcon.setTag("R.drawable.hardsurface");
                plainSurfaceIcon.setImageResource(R.drawable.plainsurface);
                plainSurfaceIcon.setTag("R.drawable.plainsurface");
                redSoilIcon.setImageResource(R.drawable.redsoil_selected);
                redSoilIcon.setTag("R.drawable.redsoil_selected");
                break;
        }
    }

}
