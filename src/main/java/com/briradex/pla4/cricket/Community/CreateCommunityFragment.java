/*
 * Runs the create-community form and its invite picker, all working on one draft JSONObject taken
 * from the data manager. loadCommunity copies the draft into the inputs, and saveCommunity writes
 * the inputs back into that same object before leaving for the location picker or submitting. The
 * create button checks the fields, then posts the draft together with invitedIds to
 * "create_community". loadPlaymates fetches playmates and playgroups, fills one state array per
 * list, and opens a bottom sheet whose PlaymateAdapter reads and writes those arrays. The sheet's
 * OK button turns the states into the selectedIds and invitedIds lists, which are kept in step.
 */
package com.briradex.pla4.cricket.Community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Community.location.LocationPickerFragment;
import com.briradex.pla4.cricket.CreateEvent.location.LocationProfileSheet;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightListView;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs inside CommunityActivity: getActivity() is cast to that class, and every screen change
 * replaces R.id.community_container. The data manager, connection tracker, dialogs and toasts it
 * uses all come from BaseFragment.
 */
public class CreateCommunityFragment extends BaseFragment {

    EditText nameInput, descriptionInput, phoneInput, emailInput;
    TextView firstLocationText;
    LinearLayout locationListLayout;
    Button addLocationButton;
    ExpandableHeightListView locationsList;
    RadioButton publicTypeRadio, privateTypeRadio, friendsTypeRadio;
    RadioButton associationRadio, academyRadio, clubRadio, corporatesRadio, schoolRadio;
    TextView moreText, locationCountText;
    /**
     * Holds "public", "private" or "friends" and is stored as the draft's "type" by saveCommunity.
     * visibilityListener and loadCommunity are the only code that change it.
     */
    String visibility = "private";
    /**
     * True while the location list shows only the first two entries, so the next tap on moreText
     * will expand it. It is false while every location is listed.
     */
    boolean locationsExpanded = true;
    /**
     * The shared draft, changed in place. Before the location picker opens, it is handed back
     * through setCommunity, and onCreateView reads it again with getCommunity.
     */
    JSONObject community;
    /**
     * Makes the five registration buttons behave as one single choice. Each change clears the
     * other four, whether or not isChecked is true. Example of why the listeners are detached
     * first: checking association calls academyRadio.setChecked(false). If academy still had this
     * listener, that call would run the academy case, which unchecks association, the button the
     * user just picked.
     */
    private CompoundButton.OnCheckedChangeListener registrationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck the other registration types without re-entering this listener
            switch (buttonView.getId()) {
                case R.id.associations:
                    // Each case detaches, unchecks and re-attaches the same four siblings, in that
                    // order. Re-attaching last means the next user tap is handled again.
                    academyRadio.setOnCheckedChangeListener(null);
                    clubRadio.setOnCheckedChangeListener(null);
                    corporatesRadio.setOnCheckedChangeListener(null);
                    schoolRadio.setOnCheckedChangeListener(null);
                    academyRadio.setChecked(false);
                    clubRadio.setChecked(false);
                    corporatesRadio.setChecked(false);
                    schoolRadio.setChecked(false);
                    academyRadio.setOnCheckedChangeListener(registrationListener);
                    clubRadio.setOnCheckedChangeListener(registrationListener);
                    corporatesRadio.setOnCheckedChangeListener(registrationListener);
                    schoolRadio.setOnCheckedChangeListener(registrationListener);
                    break;
                case R.id.academy:
                    associationRadio.setOnCheckedChangeListener(null);
                    clubRadio.setOnCheckedChangeListener(null);
                    corporatesRadio.setOnCheckedChangeListener(null);
                    schoolRadio.setOnCheckedChangeListener(null);
                    associationRadio.setChecked(false);
                    clubRadio.setChecked(false);
                    corporatesRadio.setChecked(false);
                    schoolRadio.setChecked(false);
                    associationRadio.setOnCheckedChangeListener(registrationListener);
                    clubRadio.setOnCheckedChangeListener(registrationListener);
                    corporatesRadio.setOnCheckedChangeListener(registrationListener);
                    schoolRadio.setOnCheckedChangeListener(registrationListener);
                    break;
                case R.id.club:
                    associationRadio.setOnCheckedChangeListener(null);
                    academyRadio.setOnCheckedChangeListener(null);
                    corporatesRadio.setOnCheckedChangeListener(null);
                    schoolRadio.setOnCheckedChangeListener(null);
                    associationRadio.setChecked(false);
                    academyRadio.setChecked(false);
                    corporatesRadio.setChecked(false);
                    schoolRadio.setChecked(false);
                    associationRadio.setOnCheckedChangeListener(registrationListener);
                    academyRadio.setOnCheckedChangeListener(registrationListener);
                    corporatesRadio.setOnCheckedChangeListener(registrationListener);
                    schoolRadio.setOnCheckedChangeListener(registrationListener);
                    break;
                case R.id.corporates:
                    associationRadio.setOnCheckedChangeListener(null);
                    academyRadio.setOnCheckedChangeListener(null);
                    clubRadio.setOnCheckedChangeListener(null);
                    schoolRadio.setOnCheckedChangeListener(null);
                    associationRadio.setChecked(false);
                    academyRadio.setChecked(false);
                    clubRadio.setChecked(false);
                    schoolRadio.setChecked(false);
                    associationRadio.setOnCheckedChangeListener(registrationListener);
                    academyRadio.setOnCheckedChangeListener(registrationListener);
                    clubRadio.setOnCheckedChangeListener(registrationListener);
                    schoolRadio.setOnCheckedChangeListener(registrationListener);
                    break;
                case R.id.school:
                    associationRadio.setOnCheckedChangeListener(null);
                    academyRadio.setOnCheckedChangeListener(null);
                    clubRadio.setOnCheckedChangeListener(null);
                    corporatesRadio.setOnCheckedChangeListener(null);
                    associationRadio.setChecked(false);
                    academyRadio.setChecked(false);
                    clubRadio.setChecked(false);
                    corporatesRadio.setChecked(false);
                    associationRadio.setOnCheckedChangeListener(registrationListener);
                    academyRadio.setOnCheckedChangeListener(registrationListener);
                    clubRadio.setOnCheckedChangeListener(registrationListener);
                    corporatesRadio.setOnCheckedChangeListener(registrationListener);
                    break;

            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_community, container, false);
        // Must run before loadCommunity and saveCommunity, because both dereference this object
        // without a null check.
        community = getDataManager().getCommunity();
        setElevation(view.findViewById(R.id.app_bar));
        nameInput = (EditText) view.findViewById(R.id.name);
        descriptionInput = (EditText) view.findViewById(R.id.description);
        phoneInput = (EditText) view.findViewById(R.id.phonenumber);
        emailInput = (EditText) view.findViewById(R.id.email);
        locationListLayout = (LinearLayout) view.findViewById(R.id.location_list_layout);
        firstLocationText = (TextView) view.findViewById(R.id.first_location);
        locationsList = (ExpandableHeightListView) view.findViewById(R.id.locations_list);
        publicTypeRadio = (RadioButton) view.findViewById(R.id.public_type);
        // The listeners are attached before loadCommunity runs. That is why loadCommunity detaches
        // each one around its own setChecked calls.
        publicTypeRadio.setOnCheckedChangeListener(visibilityListener);
        privateTypeRadio = (RadioButton) view.findViewById(R.id.private_type);
        privateTypeRadio.setOnCheckedChangeListener(visibilityListener);
        friendsTypeRadio = (RadioButton) view.findViewById(R.id.friends_type);
        friendsTypeRadio.setOnCheckedChangeListener(visibilityListener);
        associationRadio = (RadioButton) view.findViewById(R.id.associations);
        associationRadio.setOnCheckedChangeListener(registrationListener);
        academyRadio = (RadioButton) view.findViewById(R.id.academy);
        academyRadio.setOnCheckedChangeListener(registrationListener);
        clubRadio = (RadioButton) view.findViewById(R.id.club);
        clubRadio.setOnCheckedChangeListener(registrationListener);
        corporatesRadio = (RadioButton) view.findViewById(R.id.corporates);
        corporatesRadio.setOnCheckedChangeListener(registrationListener);
        schoolRadio = (RadioButton) view.findViewById(R.id.school);
        schoolRadio.setOnCheckedChangeListener(registrationListener);
        locationCountText = (TextView) view.findViewById(R.id.noofloc);
        // Opens the invite flow. The network fetch in loadPlaymates comes first, and the sheet
        // appears only after it succeeds.
        RelativeLayout addPlaymates = (RelativeLayout) view.findViewById(R.id.add_playmates);
        addPlaymates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPlaymates();
            }
        });
        addLocationButton = (Button) view.findViewById(R.id.add_location);
        addLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the typed values into the draft before the replace transaction removes
                // this fragment. Otherwise the text in the inputs would be lost when the form is
                // rebuilt on return.
                saveCommunity();
                getDataManager().setCommunity(community);
                ((CommunityActivity) getActivity()).currentTab = "create";
                getFragmentManager().beginTransaction().replace(R.id.community_container, new LocationPickerFragment()).commit();
            }
        });
        Button createButton = (Button) view.findViewById(R.id.create_community);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only the first failing check shows a toast, in the order name, description,
                    // location, email, phone. Fields are compared with equals(""), so
                    // whitespace-only input passes. The location check relies on loadCommunity
                    // hiding locationListLayout when the draft has zero locations.
                    if (nameInput.getText().toString().equals("")) {
                        showToast("Please Enter Name");
                    } else if (descriptionInput.getText().toString().equals("")) {
                        showToast("Please Enter Description");
                    } else if (locationListLayout.getVisibility()==View.GONE) {
                        showToast("Please give location");
                    } else if (emailInput.getText().toString().equals("")) {
                        showToast("Please Enter Email");
                    } else if (phoneInput.getText().toString().equals("")) {
                        showToast("Please Enter Phone Number");
                    }else{
                        // saveCommunity runs first so the request carries the current field
                        // values. The body is {"invites": invitedIds, "community": draft}.
                        // invitedIds stays an empty array unless the invite sheet's OK button was
                        // pressed.
                        saveCommunity();
                    JSONObject object = new JSONObject();
                    object.put("invites", invitedIds);
                    object.put("community", community);
                    submitCommunity(object);}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        moreText = (TextView) view.findViewById(R.id.more);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding hands the adapter the draft's full "locations" array. Collapsing
                // rebuilds a two-item array from indexes 0 and 1, the same preview that
                // loadCommunity builds for two or more locations.
                if (locationsExpanded) {
                    try {
                        // If "locations" is missing, the exception is logged, but the text and
                        // flag below still switch to the expanded state.
                        locationsList.setAdapter(new LocationAdapter(community.getJSONArray("locations")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    locationsList.setExpanded(true);
                    moreText.setText("show less");
                    locationsExpanded = false;
                } else {
                    try {
                        JSONArray locs = new JSONArray();
                        locs.put(community.getJSONArray("locations").getJSONObject(0));
                        locs.put(community.getJSONArray("locations").getJSONObject(1));
                        locationsList.setAdapter(new LocationAdapter(locs));
                        locationsList.setExpanded(true);
                        moreText.setText("show more");
                        locationsExpanded = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreatedCommunities();
            }
        });
        getDataManager().setBackScreen("RegisterCommunity");
        // Runs last because it writes into every view found above and detaches and re-attaches the
        // listeners set above.
        loadCommunity();
        return view;
    }

    /**
     * Each key is read with get(), which throws JSONException when the key is absent. The keys are
     * read in the order name, description, registered_as, type, locations, email, phone_number. A
     * missing key stops the method at that point, and every later field stays unfilled.
     */
    private void loadCommunity() {
        try {
            // An empty string leaves the input untouched, so the layout's own default text or hint
            // remains.
            if (!community.get("name").toString().equals("")) {
                nameInput.setText(community.get("name").toString());
            }
            if (!community.get("description").toString().equals("")) {
                descriptionInput.setText(community.get("description").toString());
            }
            // An empty or unrecognised value checks none of the five buttons. In that case
            // saveCommunity leaves "registered_as" as it was.
            switch (community.get("registered_as").toString()) {
                case "association":
                    associationRadio.setOnCheckedChangeListener(null);
                    associationRadio.setChecked(true);
                    associationRadio.setOnCheckedChangeListener(registrationListener);
                    break;
                case "academy":
                    academyRadio.setOnCheckedChangeListener(null);
                    academyRadio.setChecked(true);
                    academyRadio.setOnCheckedChangeListener(registrationListener);
                    break;
                case "club":
                    clubRadio.setOnCheckedChangeListener(null);
                    clubRadio.setChecked(true);
                    clubRadio.setOnCheckedChangeListener(registrationListener);
                    break;
                case "corporates":
                    corporatesRadio.setOnCheckedChangeListener(null);
                    corporatesRadio.setChecked(true);
                    corporatesRadio.setOnCheckedChangeListener(registrationListener);
                    break;
                case "school":
                    schoolRadio.setOnCheckedChangeListener(null);
                    schoolRadio.setChecked(true);
                    schoolRadio.setOnCheckedChangeListener(registrationListener);
                    break;
            }
            // Any value other than "public" or "friends", including a missing-but-empty one, falls
            // through to private, so one visibility button is checked whenever this line is
            // reached.
            if (community.get("type").toString().equals("public")) {
                visibility = "public";
                publicTypeRadio.setOnCheckedChangeListener(null);
                publicTypeRadio.setChecked(true);
                publicTypeRadio.setOnCheckedChangeListener(visibilityListener);
            } else if (community.get("type").toString().equals("friends")) {
                visibility = "friends";
                friendsTypeRadio.setOnCheckedChangeListener(null);
                friendsTypeRadio.setChecked(true);
                friendsTypeRadio.setOnCheckedChangeListener(visibilityListener);
            } else {
                visibility = "private";
                privateTypeRadio.setOnCheckedChangeListener(null);
                privateTypeRadio.setChecked(true);
                privateTypeRadio.setOnCheckedChangeListener(visibilityListener);
            }
            // Example: with 5 locations the count shows "5", rows 1 and 2 are listed, and moreText
            // stays visible for expanding. With 2, both rows show and moreText is hidden. With 1,
            // one row shows and moreText is hidden. With 0, the whole layout is hidden.
            int noofloc = community.getJSONArray("locations").length();
            locationCountText.setText(String.valueOf(noofloc));
            if (noofloc == 1) {
                JSONArray locs = new JSONArray();
                locs.put(community.getJSONArray("locations").getJSONObject(0));
                locationsList.setAdapter(new LocationAdapter(locs));
                locationsList.setExpanded(true);
                locationListLayout.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.GONE);
            } else if (noofloc >= 2) {
                JSONArray locs = new JSONArray();
                locs.put(community.getJSONArray("locations").getJSONObject(0));
                locs.put(community.getJSONArray("locations").getJSONObject(1));
                locationsList.setAdapter(new LocationAdapter(locs));
                locationsList.setExpanded(true);
                locationListLayout.setVisibility(View.VISIBLE);
                if (noofloc == 2) {
                    moreText.setVisibility(View.GONE);
                }
            } else if (noofloc == 0) {
                locationListLayout.setVisibility(View.GONE);
            }
            if (!community.get("email").toString().equals("")) {
                emailInput.setText(community.get("email").toString());
            }
            if (!community.get("phone_number").toString().equals("")) {
                phoneInput.setText(community.get("phone_number").toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Overwrites the draft's fields from the inputs. "pic" and "rating" are reset and "created_on"
     * is restamped on every call, so the last save wins. The admin fields come from the session
     * user's JSON. A missing key there aborts the method, but fields already written stay in the
     * draft.
     */
    private void saveCommunity() {
        try {
            UserSession session = getDataManager().getProfile();
            // Parses the session's stored user JSON. Its "_id", "profile_pic", "name" and "gender"
            // feed both the top-level admin fields and the single additional_admins entry.
            JSONObject userDetails = new JSONObject(session.getUserJson());
            community.put("name", nameInput.getText().toString());
            community.put("description", descriptionInput.getText().toString());
            community.put("pic", "");
            community.put("rating", "0");
            community.put("type", visibility);
            // If no registration button is checked, no branch runs and any earlier "registered_as"
            // in the draft is kept.
            if (associationRadio.isChecked())
                community.put("registered_as", "association");
            else if (academyRadio.isChecked())
                community.put("registered_as", "academy");
            else if (clubRadio.isChecked())
                community.put("registered_as", "club");
            else if (corporatesRadio.isChecked())
                community.put("registered_as", "corporates");
            else if (schoolRadio.isChecked())
                community.put("registered_as", "school");
            community.put("created_on", System.currentTimeMillis());
            community.put("email", emailInput.getText().toString());
            community.put("phone_number", phoneInput.getText().toString());
            community.put("admin_id", userDetails.get("_id").toString());
            community.put("admin_pic", userDetails.get("profile_pic").toString());
            community.put("admin_name", userDetails.get("name").toString());
            community.put("admin_gender", userDetails.get("gender").toString());
            // Replaces any previous additional_admins with a one-element array holding the
            // creator, so repeated saves do not append duplicates.
            JSONArray additional_admins = new JSONArray();
            JSONObject admin = new JSONObject();
            admin.put("admin_id", userDetails.get("_id").toString());
            admin.put("admin_pic", userDetails.get("profile_pic").toString());
            admin.put("admin_name", userDetails.get("name").toString());
            admin.put("admin_gender", userDetails.get("gender").toString());
            additional_admins.put(admin);
            community.put("additional_admins", additional_admins);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the community field. Here it is the wrapper holding "invites" and
     * "community", not the bare draft.
     */
    private void submitCommunity(JSONObject community) {
        if (isConnected()) {
            showProgressDialog();

            // On success the screen moves to the created-communities list. On error the form stays
            // and a generic error shows. Both paths hide the progress dialog shown just above.
            getConnectionTracker().post("create_community", community, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    showCreatedCommunities();
                    hideProgressDialog();
                }

                @Override
                public void onError(String message) {
                    showGenericError();
                    hideProgressDialog();

                }
            });

        } else {
            showNoInternetError();
        }

    }

    /**
     * Replaces the container with a CommunityListFragment whose "type" argument is "created". The
     * back button, a successful create, and the offline path of loadPlaymates all end here.
     */
    public void showCreatedCommunities() {
        Fragment f = new CommunityListFragment();
        Bundle b = new Bundle();
        b.putString("type", "created");
        f.setArguments(b);
        getFragmentManager().beginTransaction()
                .replace(R.id.community_container, f)
                .commit();
    }

    /**
     * ListView adapter over a JSONArray of location objects. Only getCount and getView use the
     * array; getItem and getItemId return 0 for every position.
     */
    public class LocationAdapter extends BaseAdapter {

        /**
         * Built from getActivity() when the adapter is constructed, so adapters must only be made
         * while the fragment is attached.
         */
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        String label;
        private JSONArray locations;

        public LocationAdapter(JSONArray locations) {
            this.locations = locations;
        }

        @Override
        public int getCount() {
            return locations.length();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LocationViewHolder holder;
            View v;

            // A new row gets a holder stored as its tag. A recycled row gets its holder back from
            // the tag, so findViewById runs once per row view.
            if (convertView == null) {
                holder = new LocationViewHolder();
                v = inflater.inflate(R.layout.location_item_in_basicdata, null);
                v.setTag(holder);
                holder.addressText = (TextView) v.findViewById(R.id.first_location);
            } else {
                holder = (LocationViewHolder) convertView.getTag();
                v = convertView;
            }

            try {
                // Builds a 1-based label. Example: position 0 with address "Park Road" gives "1.
                // Park Road", with two spaces. The click listener is set on every bind, so a
                // recycled row opens the location now at its position.
                label = String.valueOf(position + 1) + ".  " + locations.getJSONObject(position).get("address").toString();
                holder.addressText.setText(label);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            new LocationProfileSheet(getActivity()).showProfile(locations.getJSONObject(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return v;
        }

        public class LocationViewHolder {

            TextView addressText;
        }

    }
    /**
     * Same single-choice pattern as registrationListener, for the three visibility buttons. It
     * also records the chosen string in visibility, which saveCommunity stores as the draft's
     * "type".
     */
    public CompoundButton.OnCheckedChangeListener visibilityListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {

                case R.id.public_type:
                    visibility = "public";
                    privateTypeRadio.setOnCheckedChangeListener(null);
                    friendsTypeRadio.setOnCheckedChangeListener(null);
                    privateTypeRadio.setChecked(false);
                    friendsTypeRadio.setChecked(false);
                    privateTypeRadio.setOnCheckedChangeListener(visibilityListener);
                    friendsTypeRadio.setOnCheckedChangeListener(visibilityListener);
                    break;
                case R.id.private_type:
                    visibility = "private";
                    publicTypeRadio.setOnCheckedChangeListener(null);
                    friendsTypeRadio.setOnCheckedChangeListener(null);
                    publicTypeRadio.setChecked(false);
                    friendsTypeRadio.setChecked(false);
                    publicTypeRadio.setOnCheckedChangeListener(visibilityListener);
                    friendsTypeRadio.setOnCheckedChangeListener(visibilityListener);
                    break;
                case R.id.friends_type:
                    visibility = "friends";
                    publicTypeRadio.setOnCheckedChangeListener(null);
                    privateTypeRadio.setOnCheckedChangeListener(null);
                    publicTypeRadio.setChecked(false);
                    privateTypeRadio.setChecked(false);
                    publicTypeRadio.setOnCheckedChangeListener(visibilityListener);
                    privateTypeRadio.setOnCheckedChangeListener(visibilityListener);
                    break;
            }
        }
    };


    /**
     * True while the sheet's search box is open. The clearloc button toggles it.
     */
    boolean searchOpen = false;
    /**
     * invitedIds and selectedIds receive the same id at the same time, in the same order, and lose
     * the same index together. So index i of one always matches index i of the other, which the
     * removal in the OK handler depends on.
     */
    public JSONArray playmates = new JSONArray();
    public JSONArray invitedIds = new JSONArray();
    // Per-row selection state: "true", "false" or "" (not yet shown)
    public JSONArray playmateChecked = new JSONArray();
    /**
     * playgroupChecked uses the same "true"/"false"/"" states as playmateChecked, one per group,
     * indexed like playgroups.
     */
    public JSONArray playgroups = new JSONArray();
    public JSONArray playgroupChecked = new JSONArray();
    ArrayList<String> selectedIds = new ArrayList<>();

    CheckBox selectAllCheckBox;
    /**
     * selectAllMode is passed into each new PlaymateAdapter. selectionMode picks the list: 1 for
     * playmates, 2 for playgroups.
     */
    boolean selectAllMode = false;
    RecyclerView playmatesRecycler;
    RecyclerView.Adapter playmatesAdapter;
    int selectionMode = 1;
    /**
     * Fetches both lists, rebuilds both state arrays from scratch, then opens the sheet. Offline,
     * it shows an error and also leaves this form for the created-communities list.
     */
    public void loadPlaymates() {

        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("playmates_and_groups/", getDataManager().getCurrentUserId(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        playmates = result.getJSONObject("data").getJSONArray("playmates");
                        playgroups = result.getJSONObject("data").getJSONArray("playgroup_details");
                        int m = playmates.length();
                        // Starting fresh means states left by a cancelled earlier sheet are
                        // discarded. Playmates already in selectedIds are restored as "true".
                        playmateChecked = new JSONArray();
                        for (int i = 0; i < m; i++) {
                            // One state is appended per item ("true" if already invited, else ""),
                            // so state index i lines up with item i of the array just loaded.
                            playmateChecked.put(selectedIds.contains(playmates.getJSONObject(i).get("_id").toString()) ? "true" : "");
                        }
                        int g = playgroups.length();
                        playgroupChecked = new JSONArray();
                        // Group states always restart as "" because a checked group is expanded
                        // into member ids on OK. Groups themselves are never remembered between
                        // openings.
                        for (int i = 0; i < g; i++) {
                            playgroupChecked.put("");
                        }
                        showInvitePicker();
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String message) {
                    showRecheckInternetError();
                    hideProgressDialog();

                }
            });

        } else {
            showNoInternetError();
            showCreatedCommunities();
        }
    }

    /**
     * Builds a new sheet on each call and resets selectAllMode to false and selectionMode to 1, so
     * the sheet always opens on the playmates view.
     */
    private void showInvitePicker() {

        final BottomSheetDialog messageSheet = new BottomSheetDialog(getContext());
        final View sheetView = LayoutInflater.from(getActivity()).inflate(
                R.layout.event_invite, null);
        selectAllMode = false;
        selectionMode = 1;
        final LinearLayout ll = (LinearLayout) sheetView.findViewById(R.id.qq);
        final TextView tt = (TextView) sheetView.findViewById(R.id.bottom_sheet);
        final EditText edit_text_search = (EditText) sheetView.findViewById(R.id.edit_text_search);
        final ImageView clearloc = (ImageView) sheetView.findViewById(R.id.clearloc);
        ViewCompat.setElevation(ll, 5);
        selectAllCheckBox = (CheckBox) sheetView.findViewById(R.id.select_all);
        // The box starts checked and is cleared at the first state that is "false" or "". Example:
        // states ["true","","true"] clear it at index 1. All "true", or an empty list, leaves it
        // checked.
        selectAllCheckBox.setChecked(true);
        int x = playmateChecked.length();
        for (int i = 0; i < x; i++) {
            try {
                if (playmateChecked.getString(i).equals("false") || playmateChecked.getString(i).equals("")) {
                    selectAllCheckBox.setChecked(false);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        FrameLayout ok = (FrameLayout) sheetView.findViewById(R.id.ok);
        // Commits the playmate states. "true" adds an id that is not yet selected. "false" removes
        // an id that is selected. "" leaves membership unchanged. Example: an id is selected and
        // its state is "false", so it is removed from both lists at the same index.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int initialPlaymateAdded = playmateChecked.length();
                for (int i = 0; i < initialPlaymateAdded; i++) {
                    try {
                        if (playmateChecked.getString(i).equals("true")) {
                            if (!selectedIds.contains(playmates.getJSONObject(i).get("_id").toString())) {
                                selectedIds.add(playmates.getJSONObject(i).get("_id").toString());
                                invitedIds.put(playmates.getJSONObject(i).get("_id").toString());
                            }
                        } else if (playmateChecked.getString(i).equals("false")) {
                            if (selectedIds.contains(playmates.getJSONObject(i).get("_id").toString())) {
                                int index = selectedIds.indexOf(playmates.getJSONObject(i).get("_id").toString());
                                selectedIds.remove(index);
                                // Uses the index found in selectedIds, which is valid for
                                // invitedIds because the two lists are kept in step.
                                invitedIds.remove(index);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A checked group adds each member id that is not already selected, to both lists.
                // Unchecking a group removes nothing, so members added earlier stay invited.
                int initialPlaygroupAdded = playgroupChecked.length();
                for (int i = 0; i < initialPlaygroupAdded; i++) {
                    try {
                        if (playgroupChecked.getString(i).equals("true")) {
                            JSONArray memberIds;
                            memberIds = playgroups.getJSONObject(i).getJSONArray("playmates_id");
                            int pl = memberIds.length();
                            for (int j = 0; j < pl; j++) {
                                if (!selectedIds.contains(memberIds.get(j).toString())) {
                                    invitedIds.put(memberIds.get(j).toString());
                                    selectedIds.add(memberIds.get(j).toString());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Logger.logInfo("result_playmates", invitedIds.toString());
                // Only this path applies the states. The back button cancels the sheet without
                // touching selectedIds or invitedIds.
                messageSheet.dismiss();
            }
        });
        tt.setText("Invite Playmates");
        LinearLayoutManager mLinearLayoutManager;
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        playmatesRecycler = (RecyclerView) sheetView.findViewById(R.id.rvplaymates);
        playmatesRecycler.setLayoutManager(mLinearLayoutManager);
        playmatesRecycler.setHasFixedSize(true);
        // The first adapter is created with select-all off, so rows show their stored states
        // rather than being forced to "true".
        playmatesAdapter = new PlaymateAdapter(playmates, selectAllMode, selectionMode);
        playmatesRecycler.setAdapter(playmatesAdapter);
        final TextView msg = (TextView) sheetView.findViewById(R.id.msg);
        final RelativeLayout ctp = (RelativeLayout) sheetView.findViewById(R.id.selectall_layout);

        // Checking the box builds an adapter in select-all mode, and its constructor marks every
        // state "true". Unchecking first resets the current mode's states to "", then rebuilds
        // with select-all off. Each row then binds unchecked and writes "false". This first
        // listener always rebuilds over playmates; the groups tab installs its own.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllCheckBox.isChecked()) {
                    selectAllMode = true;
                    playmatesAdapter = new PlaymateAdapter(playmates, selectAllMode, selectionMode);
                    playmatesRecycler.setAdapter(playmatesAdapter);
                } else {
                    if (selectionMode == 1) {
                        int x = playmates.length();
                        for (int i = 0; i < x; i++) {
                            try {
                                playmateChecked.put(i, "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        int x = playgroups.length();
                        for (int i = 0; i < x; i++) {
                            try {
                                playgroupChecked.put(i, "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    selectAllMode = false;
                    playmatesAdapter = new PlaymateAdapter(playmates, selectAllMode, selectionMode);
                    playmatesRecycler.setAdapter(playmatesAdapter);
                }
            }
        });
        FrameLayout back = (FrameLayout) sheetView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageSheet.cancel();
            }
        });
        clearloc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening shows the search field in place of the title and focuses it. Closing
                // swaps the icon back, clears the text and restores the unfiltered list for the
                // current mode.
                if (!searchOpen) {
                    searchOpen = true;
                    edit_text_search.setVisibility(View.VISIBLE);
                    clearloc.setImageResource(R.mipmap.ic_clear_black_24dp);
                    tt.setVisibility(View.GONE);
                    edit_text_search.requestFocus();
                } else {
                    searchOpen = false;
                    clearloc.setImageResource(R.mipmap.ic_search_black_24dp);
                    // setText("") fires the watcher's empty-text branch, which already rebuilds
                    // the adapter. The branch below then replaces it again with the same
                    // arguments.
                    edit_text_search.setText("");

                    if (selectionMode == 1) {
                        playmatesAdapter = new PlaymateAdapter(playmates, selectAllMode, selectionMode);
                        playmatesRecycler.setAdapter(playmatesAdapter);
                    } else {
                        playmatesAdapter = new PlaymateAdapter(playgroups, selectAllMode, selectionMode);
                        playmatesRecycler.setAdapter(playmatesAdapter);
                    }
                    edit_text_search.setVisibility(View.GONE);
                    tt.setVisibility(View.VISIBLE);
                }
            }
        });
        // Non-empty text filters the current adapter in place, so its allItems, and therefore its
        // state indexes, are kept. Empty text builds a new unfiltered adapter for the current
        // mode.
        edit_text_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    ((PlaymateAdapter) playmatesAdapter).filter(s.toString());
                } else {
                    if (selectionMode == 1) {
                        playmatesAdapter = new PlaymateAdapter(playmates, selectAllMode, selectionMode);
                        playmatesRecycler.setAdapter(playmatesAdapter);
                    } else {
                        playmatesAdapter = new PlaymateAdapter(playgroups, selectAllMode, selectionMode);
                        playmatesRecycler.setAdapter(playmatesAdapter);
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        final RelativeLayout rlpm = (RelativeLayout) sheetView.findViewById(R.id.playmates);
        final RelativeLayout rlpg = (RelativeLayout) sheetView.findViewById(R.id.playgroups);
        // With no playmates, the message is shown and the select-all row is hidden, so select-all
        // cannot act on an empty list.
        if (playmates.length() == 0) {
            msg.setVisibility(View.VISIBLE);
            ctp.setVisibility(View.GONE);
        } else {
            msg.setVisibility(View.GONE);
            ctp.setVisibility(View.VISIBLE);
        }
        RelativeLayout playmateLayout = (RelativeLayout) sheetView.findViewById(R.id.playmate_layout);
        // Switches to the playmates view. It recomputes the select-all box from playmate states,
        // rebuilds the adapter, and re-installs a select-all listener, because the groups view may
        // have replaced it.
        playmateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionMode = 1;
                msg.setVisibility(View.GONE);
                tt.setText("Invite Playmates");
                rlpm.setBackgroundResource(R.color.colorAccent);
                rlpg.setBackgroundResource(R.color.colorPrimary);
                selectAllCheckBox.setChecked(true);
                int x = playmateChecked.length();
                for (int i = 0; i < x; i++) {
                    try {
                        if (playmateChecked.getString(i).equals("false") || playmateChecked.getString(i).equals("")) {
                            selectAllCheckBox.setChecked(false);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                playmatesRecycler.setLayoutManager(mLinearLayoutManager);
                playmatesRecycler.setHasFixedSize(true);
                playmatesAdapter = new PlaymateAdapter(playmates, selectAllMode, selectionMode);
                playmatesRecycler.setAdapter(playmatesAdapter);
                // These locals shadow the outer msg and ctp but find the same views in sheetView.
                final TextView msg = (TextView) sheetView.findViewById(R.id.msg);
                final RelativeLayout ctp = (RelativeLayout) sheetView.findViewById(R.id.selectall_layout);
                if (playmates.length() == 0) {
                    msg.setVisibility(View.VISIBLE);
                    ctp.setVisibility(View.GONE);
                } else {
                    msg.setVisibility(View.GONE);
                    ctp.setVisibility(View.VISIBLE);
                }
                selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectAllCheckBox.isChecked()) {
                            selectAllMode = true;
                            playmatesAdapter = new PlaymateAdapter(playmates, selectAllMode, selectionMode);
                            playmatesRecycler.setAdapter(playmatesAdapter);
                        } else {
                            if (selectionMode == 1) {
                                int x = playmates.length();
                                for (int i = 0; i < x; i++) {
                                    try {
                                        playmateChecked.put(i, "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                int x = playgroups.length();
                                for (int i = 0; i < x; i++) {
                                    try {
                                        playgroupChecked.put(i, "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            selectAllMode = false;
                            playmatesAdapter = new PlaymateAdapter(playmates, selectAllMode, selectionMode);
                            playmatesRecycler.setAdapter(playmatesAdapter);
                        }
                    }
                });
            }
        });
        RelativeLayout groupsLayout = (RelativeLayout) sheetView.findViewById(R.id.groups_layout);
        // Switches to the groups view. Select-all mode is turned off and the adapter is built over
        // playgroups with mode 2. The box is recomputed from group states, and a listener that
        // rebuilds over playgroups is installed.
        groupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlpm.setBackgroundResource(R.color.colorPrimary);
                rlpg.setBackgroundResource(R.color.colorAccent);
                selectAllMode = false;
                selectionMode = 2;
                msg.setVisibility(View.GONE);
                TextView tt = (TextView) sheetView.findViewById(R.id.bottom_sheet);
                tt.setText("Invite PlayGroups");
                LinearLayoutManager mLinearLayoutManager;
                mLinearLayoutManager = new LinearLayoutManager(getContext());
                playmatesRecycler.setLayoutManager(mLinearLayoutManager);
                playmatesRecycler.setHasFixedSize(true);
                playmatesAdapter = new PlaymateAdapter(playgroups, selectAllMode, selectionMode);
                playmatesRecycler.setAdapter(playmatesAdapter);
                final TextView msg = (TextView) sheetView.findViewById(R.id.msg);
                final RelativeLayout ctp = (RelativeLayout) sheetView.findViewById(R.id.selectall_layout);
                if (playgroups.length() == 0) {
                    msg.setVisibility(View.VISIBLE);
                    ctp.setVisibility(View.GONE);
                } else {
                    msg.setVisibility(View.GONE);
                    ctp.setVisibility(View.VISIBLE);
                }
                selectAllCheckBox.setChecked(true);
                // Same rule as for playmates: any "false" or "" group state leaves the box
                // unchecked. An empty group list leaves it checked, though its row is hidden by
                // the check above.
                int x = playgroupChecked.length();
                for (int i = 0; i < x; i++) {
                    try {
                        if (playgroupChecked.getString(i).equals("false") || playgroupChecked.getString(i).equals("")) {
                            selectAllCheckBox.setChecked(false);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectAllCheckBox.isChecked()) {
                            selectAllMode = true;
                            playmatesAdapter = new PlaymateAdapter(playgroups, selectAllMode, selectionMode);
                            playmatesRecycler.setAdapter(playmatesAdapter);
                        } else {
                            if (selectionMode == 1) {
                                int x = playmates.length();
                                for (int i = 0; i < x; i++) {
                                    try {
                                        playmateChecked.put(i, "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                int x = playgroups.length();
                                for (int i = 0; i < x; i++) {
                                    try {
                                        playgroupChecked.put(i, "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            selectAllMode = false;
                            playmatesAdapter = new PlaymateAdapter(playgroups, selectAllMode, selectionMode);
                            playmatesRecycler.setAdapter(playmatesAdapter);
                        }
                    }
                });
            }
        });

        // The sheet cannot be dismissed by outside taps, so it closes only through OK (dismiss) or
        // back (cancel).
        messageSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        messageSheet.setCancelable(false);
        messageSheet.contentView(sheetView).show();
    }

    /**
     * RecyclerView adapter for either list. Mode 1 shows playmates by "name" with an avatar; mode
     * 2 shows groups by "groupname" with a letter icon. Selection state lives in the fragment's
     * state arrays, indexed by position in the unfiltered array, so it survives filtering and
     * adapter rebuilds.
     */
    public class PlaymateAdapter extends RecyclerView.Adapter {
        private JSONArray items;
        int mode;
        boolean selectAll;
        JSONArray allItems;

        PlaymateAdapter(JSONArray items, boolean selectAll, int mode) {
            this.selectAll = selectAll;
            this.mode = mode;
            this.items = items;
            // allItems keeps the array passed in. filter only replaces items, so allItems stays
            // the reference for state indexes.
            allItems = this.items;
            // In select-all mode, every index of the chosen mode's state array is set to "true"
            // before any row binds.
            if (selectAll) {
                for (int i = 0; i < allItems.length(); i++) {
                    try {
                        (mode == 1 ? playmateChecked : playgroupChecked).put(i, "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPlaymateHolder(parent, viewType);
        }

        public void filter(String charText) {
            // The query is lowercased and all whitespace is removed. A query of only spaces
            // becomes empty, and the full list comes back.
            charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            items = new JSONArray();
            if (charText.length() == 0) {
                items = allItems;
            } else {
                for (int i = 0; i < allItems.length(); i++) {
                    try {
                        JSONObject item = allItems.getJSONObject(i);
                        // Names and the query are lowercased and stripped of whitespace before matching. For
                        // example "Ravi Kumar" becomes "ravikumar", so the queries "vik" and "ravi k" match it.
                        if (item.get(mode == 2 ? "groupname" : "name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {
                            items.put(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            // The whole list is redrawn, and each visible row rebinds through stateIndex.
            notifyDataSetChanged();
        }

        public PlaymateViewHolder createPlaymateHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.event_playmate, parent, false);
            return new PlaymateViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPlaymate((PlaymateViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.length();
        }

        /**
         * Maps a filtered position back to its index in allItems by reference equality. This works
         * because filter copies the same JSONObject references. Example: allItems [A,B,C] filtered
         * to [C] maps position 0 to index 2. If nothing matches, position itself is used.
         */
        private int stateIndex(int position) {
            Object item = items.opt(position);
            for (int i = 0; i < allItems.length(); i++) {
                if (allItems.opt(i) == item) {
                    return i;
                }
            }
            return position;
        }

        /**
         * Mode 1 loads the avatar from "profile_pic" and "gender" and hides the icon text. Mode 2
         * hides the avatar and shows the first character of the group name after whitespace is
         * removed. Example: "Net Side" becomes "NetSide", which shows "N".
         */
        public void bindPlaymate(PlaymateViewHolder holder, int position) {
            String name = null;
            try {
                if (mode == 1) {
                    name = items.getJSONObject(position).get("name").toString();
                    holder.iconText.setVisibility(View.GONE);
                    ProfileImageLoader.loadCircleImage(getActivity(),
                            holder.avatar, items.getJSONObject(position).getString("profile_pic"),
                            items.getJSONObject(position).getString("gender"));
                } else if (mode == 2) {
                    name = items.getJSONObject(position).get("groupname").toString();
                    String s = items.getJSONObject(position).getString("groupname").replaceAll("\\s+", "");
                    holder.iconText.setText(s.substring(0, 1));
                    holder.avatar.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.nameText.setText(name);
            // Final so the click listener below writes to the same state slot that this bind used.
            final int index = stateIndex(position);
            try {
                // Binding also writes the state. A row shown checked, because select-all is on or
                // its state is "true", stores "true". Every other bound row stores "false", which
                // turns "" into "false". Only rows actually bound get this write; rows never
                // scrolled into view keep their earlier state.
                if ((selectAll || (playmateChecked.length() > index && playmateChecked.getString(index).equals("true"))) && mode == 1) {
                    holder.selectCheckBox.setChecked(true);
                    playmateChecked.put(index, "true");
                } else if ((selectAll || (playgroupChecked.length() > index && playgroupChecked.getString(index).equals("true"))) && mode == 2) {
                    holder.selectCheckBox.setChecked(true);
                    playgroupChecked.put(index, "true");
                } else {
                    holder.selectCheckBox.setChecked(false);
                    try {
                        if (mode == 1) {
                            playmateChecked.put(index, "false");
                        } else if (mode == 2) {
                            playgroupChecked.put(index, "false");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A click writes the row's new state to its unfiltered index. Unchecking a row also
            // unchecks the select-all box. setChecked does not fire that box's OnClickListener, so
            // its reset branch does not run here.
            holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox temp = (CheckBox) v;
                    if (temp.isChecked()) {
                        try {
                            if (mode == 1) {
                                playmateChecked.put(index, "true");
                            } else if (mode == 2) {
                                playgroupChecked.put(index, "true");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (!temp.isChecked()) {
                        selectAllCheckBox.setChecked(false);
                        try {
                            if (mode == 1) {
                                playmateChecked.put(index, "false");
                            } else if (mode == 2) {
                                playgroupChecked.put(index, "false");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Holds the row's checkbox, name, letter icon and avatar, found once per inflated row.
         * bindPlaymate hides either the avatar or the icon depending on mode.
         */
        public class PlaymateViewHolder extends RecyclerView.ViewHolder {
            public CheckBox selectCheckBox;
            public TextView nameText;
            public TextView iconText;
            CircleImageView avatar;

            public PlaymateViewHolder(View view) {
                super(view);
                avatar = (CircleImageView) view.findViewById(R.id.profile_image);
                nameText = (TextView) view.findViewById(R.id.player_name);
                iconText = (TextView) view.findViewById(R.id.icon);
                selectCheckBox = (CheckBox) view.findViewById(R.id.playmate_select);
            }
        }
    }
}
