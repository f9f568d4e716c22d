/*
 * Shows the signed-in user's profile as read-only fields, and lets each one be changed through its
 * own bottom sheet, a date picker, a separate phone-number screen or a photo flow. onCreateView
 * parses the cached user JSON into profileJson. Each editor writes its result into a display field
 * or into the style strings, then calls updateProfile, which copies them back into profileJson;
 * saveProfile posts the result under "profile", and the server's copy then replaces both the cache
 * and profileJson. After a crop, photoChanged makes updateProfile upload to S3 first, and the
 * profile is saved only when the transfer reports COMPLETED.
 */
package com.briradex.pla4.cricket.Profile.friendsearch;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.LoginRegistration.CountryDataLoader;
import com.briradex.pla4.cricket.Profile.AppLandingFragment;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.CropImage.CropImage;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.Util.InternalStorageContentProvider;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;
import com.briradex.pla4.cricket.data.model.UserSession;

import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers such as getDataManager, getConnectionTracker, showProgressDialog and the error toasts
 * are not declared here, so they come from BaseFragment.
 */
public class EditProfileFragment extends BaseFragment {

    /**
     * onCreateView makes these fields display-only. Their text is also what updateProfile reads
     * back, so whatever a field shows is what gets saved.
     */
    EditText nameField, passwordField, mobileField, dobField, playingStyleField, cityField, countryField;
    ImageView changePicButton;
    CircleImageView profileImage;
    ExpandableHeightRecycleview sponsorsList;
    LinearLayout createdMsgLayout;

    private RecyclerView countriesList;
    private RecyclerView.Adapter countriesAdapter;
    private RecyclerView.LayoutManager countriesLayoutManager;

    /**
     * Holds the bottom sheet opened last. Every show*Dialog method overwrites it, so a successful
     * save closes only the most recent sheet.
     */
    private BottomSheetDialog dialog = null;
    /**
     * Set only when a crop returns a path, and cleared when the upload completes. While it is
     * true, updateProfile uploads instead of posting.
     */
    boolean photoChanged = false;
    /**
     * Starts as the parsed cached profile and is replaced by the server's profile after each
     * successful save. Editors write into it before it is posted.
     */
    JSONObject profileJson;
    /**
     * Falls back to "N/A" when the profile has no style. For example, batting "Left handed" with
     * an empty bowling style gives bowlingStyle "N/A", and the next save sends bowling_style
     * "N/A".
     */
    String battingStyle = "", bowlingStyle = "";

    /**
     * s3Client and transferUtility are built at the end of onCreateView. croppedFile points at the
     * temp photo once a crop succeeds.
     */
    AmazonS3 s3Client;
    TransferUtility transferUtility;
    File croppedFile;

    /**
     * Reassigned each time showPasswordDialog runs. The validate*Password methods read these, so
     * they are only meaningful while that sheet exists.
     */
    EditText oldPasswordField, newPasswordField, repeatPasswordField;
    TextInputLayout oldPasswordLayout, newPasswordLayout, repeatPasswordLayout;

    /**
     * Seed values for the date picker. The month is 0-based, as Calendar uses it.
     */
    private int dobYear;
    private int dobMonth;
    private int dobDay;

    /**
     * Inflates the screen, makes every field display-only, fills it from the cached profile, wires
     * the click handlers and prepares the photo file and S3 objects.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.fragment_edit_profile, viewGroup, false);

        setElevation(view.findViewById(R.id.topbar));

        nameField = (EditText) view.findViewById(R.id.name);
        // With no key listener and a hidden cursor, the field cannot be typed into. Changes go
        // through the row click handlers instead.
        nameField.setKeyListener(null);
        nameField.setCursorVisible(false);

        passwordField = (EditText) view.findViewById(R.id.password);
        passwordField.setKeyListener(null);
        passwordField.setCursorVisible(false);

        mobileField = (EditText) view.findViewById(R.id.mobile);
        mobileField.setKeyListener(null);
        mobileField.setCursorVisible(false);


        dobField = (EditText) view.findViewById(R.id.dob);
        dobField.setKeyListener(null);
        dobField.setCursorVisible(false);

        playingStyleField = (EditText) view.findViewById(R.id.playing_style);
        playingStyleField.setCursorVisible(false);
        playingStyleField.setKeyListener(null);

        cityField = (EditText) view.findViewById(R.id.city);
        cityField.setKeyListener(null);
        cityField.setCursorVisible(false);

        countryField = (EditText) view.findViewById(R.id.country);
        countryField.setKeyListener(null);
        countryField.setCursorVisible(false);

        changePicButton = (ImageView) view.findViewById(R.id.change_pic);
        // The camera icon goes through the shared clickListener, which checks permissions before
        // offering photo sources.
        changePicButton.setOnClickListener(clickListener);

        profileImage = (CircleImageView)view.findViewById(R.id.profile_image);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads profileJson when clicked, so after a save the dialog shows the updated
                    // picture. If a key is missing, the JSONException is printed and no dialog
                    // appears.
                    new ProfileImageLoader().showProfileDialog(getActivity(),profileJson.get("profile_pic").toString(),profileJson.get("gender").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        sponsorsList = (ExpandableHeightRecycleview) view.findViewById(R.id.sponsors_list);
        // Fixed size plus setExpanded(true) below lets the list show every sponsor inside the
        // scrolling page.
        sponsorsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        sponsorsList.setLayoutManager(layoutManager);

        createdMsgLayout = (LinearLayout)view.findViewById(R.id.created_msg);

        ((RelativeLayout) view.findViewById(R.id.n)).setOnClickListener(clickListener);
        ((RelativeLayout) view.findViewById(R.id.d)).setOnClickListener(clickListener);

        // Kept in a variable because it is hidden further down when the stored password is empty.
        RelativeLayout passwordWrapper = (RelativeLayout)view.findViewById(R.id.pas);
        passwordWrapper.setOnClickListener(clickListener);

        ((RelativeLayout) view.findViewById(R.id.m)).setOnClickListener(clickListener);
        ((RelativeLayout) view.findViewById(R.id.c)).setOnClickListener(clickListener);
        ((RelativeLayout) view.findViewById(R.id.cou)).setOnClickListener(clickListener);
        ((RelativeLayout) view.findViewById(R.id.playing_style_ll)).setOnClickListener(clickListener);

        // Opens AddSponsorsFragment with position -1. The edit menu in SponsorAdapter passes the
        // row index instead.
        FrameLayout add = (FrameLayout) view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new AddSponsorsFragment();
                Bundle args = new Bundle();
                args.putInt("position",-1);
                fragment.setArguments(args);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.profile_container, fragment)
                        .commit();
            }
        });

        // getUserJson supplies the JSON string parsed below.
        UserSession user =  getDataManager().getProfile();

        // Set to an empty object first. If parsing fails, profileJson stays empty and every field
        // stays blank.
        profileJson = new JSONObject();
            try {

                profileJson = new JSONObject(user.getUserJson());

                // A missing "sponsors" key throws here and skips the rest of this block, including
                // the style fields and the link buttons.
                if(profileJson.getJSONArray("sponsors").length()!=0){
                    SponsorAdapter sponsorAdapter = new SponsorAdapter(profileJson.getJSONArray("sponsors"));
                    sponsorsList.setAdapter(sponsorAdapter);
                    sponsorsList.setExpanded(true);
                    createdMsgLayout.setVisibility(View.GONE);
                }else {
                    sponsorsList.setVisibility(View.GONE);
                    createdMsgLayout.setVisibility(View.VISIBLE);

                }

                // Only an empty string hides the password row; any other value keeps it visible.
                if(profileJson.get("password").toString().equals("") ){
                    passwordWrapper.setVisibility(View.GONE);
                }

                nameField.setText(profileJson.get("name").toString());
                passwordField.setText(profileJson.get("password").toString());
                mobileField.setText(profileJson.get("phone_number").toString());

                // Picks the display from the two styles. Both set gives "Right handed , Left armed
                // medium". Only one set shows that one and stores "N/A" for the other. Neither set
                // shows "N/A".
                if(!profileJson.getString("batting_style").equals("")){
                    if(!profileJson.getString("bowling_style").equals("")) {
                        battingStyle = profileJson.getString("batting_style");
                        bowlingStyle = profileJson.getString("bowling_style");
                        playingStyleField.setText(profileJson.getString("batting_style") + " , " + profileJson.getString("bowling_style"));
                    }else {
                        playingStyleField.setText(profileJson.getString("batting_style"));
                        battingStyle = profileJson.getString("batting_style");
                        bowlingStyle = "N/A";
                    }
                }else if(!profileJson.getString("bowling_style").equals("")){
                    playingStyleField.setText(profileJson.getString("bowling_style"));
                    bowlingStyle = profileJson.getString("bowling_style");
                    battingStyle = "N/A";
                }else {
                    playingStyleField.setText("N/A");
                    battingStyle = "N/A";
                    bowlingStyle = "N/A";
                }

                // Shown exactly as stored. showDatePicker later expects it in day/month/year form.
                dobField.setText(profileJson.getString("dob"));

                String cityString = profileJson.get("city").toString();
                String countryString = profileJson.get("country").toString();

                // The capitalized text is what updateProfile later reads back, so the next save
                // stores the capitalized form.
                cityField.setText(FormatUtil.capitalize(cityString));
                countryField.setText(FormatUtil.capitalize(countryString));

                ProfileImageLoader.loadCircleImage(getActivity(),profileImage,profileJson.get("profile_pic").toString(),profileJson.get("gender").toString());


                // The update button opens the social-media sheet.
                view.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSocialMediaDialog();
                    }
                });

                // Captured once, so the three link buttons below keep reading this same object
                // even after a save replaces profileJson.
                final JSONObject socialMedia = profileJson.getJSONObject("social_media");

                view.findViewById(R.id.facebook_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // An empty link gives a toast; any other value is opened with
                            // ACTION_VIEW.
                            if(!socialMedia.get("facebook").toString().equals("")) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.get("facebook").toString()));
                                startActivity(browserIntent);
                            }else {
                                showToast("No link available");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                view.findViewById(R.id.twitter_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if(!socialMedia.get("twitter").toString().equals("")) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(socialMedia.get("twitter").toString()));
                                startActivity(browserIntent);
                            }else {
                                showToast("No link available");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // This button opens the value stored under "instagram", the same key the you_tube
                // input in showSocialMediaDialog writes.
                view.findViewById(R.id.you_tube_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(!socialMedia.get("instagram").toString().equals("")) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(socialMedia.get("instagram").toString()));
                                startActivity(browserIntent);
                            }else {
                                showToast("No link available");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });



            } catch (JSONException e) {
                e.printStackTrace();
            }

        // Leaves the screen through goBack, which picks the fragment to return to.
        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();

            }
        });

        // The temp photo goes in the external storage root when it is mounted, otherwise in the
        // app's files directory. takePhoto uses the same mounted check to choose its URI.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            tempPhotoFile = new File(android.os.Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            tempPhotoFile = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        // The order matters: initCredentials sets s3Client, which initTransferUtility then hands
        // to the builder.
        initCredentials();
        initTransferUtility();

        getDataManager().setCurrentScreen("EditProfile");

        return view;
    }

    /**
     * Requires the host to be ProfileActivity. If its landingScreen is "landing", the screen
     * returns to AppLandingFragment; any other value returns to PlaymateProfileFragment.
     */
    public void goBack() {
        if(((ProfileActivity)getActivity()).landingScreen.equals("landing")) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.profile_container, new AppLandingFragment())
                    .commit();
        }else {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.profile_container, new PlaymateProfileFragment())
                    .commit();
        }
    }

    /**
     * One listener for every row registered in onCreateView, dispatched by view id. The R.id.m row
     * replaces the whole fragment instead of opening a sheet.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.n:
                    showNameDialog();
                    break;
                case R.id.d:
                    showDatePicker();
                    break;
                case R.id.pas:
                    showPasswordDialog();
                    break;
                case R.id.m:
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.profile_container, new PhoneNumberFragment())
                            .commit();

                    break;
                case R.id.playing_style_ll:
                    showPlayingStyleDialog();
                    break;
                case R.id.c:
                    showCityDialog();
                    break;
                case R.id.cou:
                    showCountryDialog();
                    break;
                case R.id.change_pic:
                    checkCameraPermissions();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Seeds the picker from the current field text and, on a valid past date, writes it back and
     * saves.
     */
    public void showDatePicker(){

        // The date of birth is shown as day/month/year with a 1-based month
        String[] parts = dobField.getText().toString().split("/");

        try {
            // "15/8/1990" splits into day 15, month 7 (0-based) and year 1990. Text with fewer
            // than three parts, or non-numeric text, falls to today's date below.
            dobYear = Integer.parseInt(parts[2]);
            dobMonth = Integer.parseInt(parts[1]) - 1;
            dobDay = Integer.parseInt(parts[0]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Calendar today = Calendar.getInstance();
            dobYear = today.get(Calendar.YEAR);
            dobMonth = today.get(Calendar.MONTH);
            dobDay = today.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dialog = new DatePickerDialog(
                getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,int month, int day) {

                        // The callback does nothing unless the picker view is still on screen.
                        if (view.isShown()) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH,day);
                            // Both hour fields are cleared along with the minutes, seconds and
                            // milliseconds, so the chosen day is compared at midnight. Today is
                            // then earlier than now and accepted; tomorrow is not.
                            calendar.set(Calendar.HOUR, 0);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);

                            if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {

                                Toast.makeText(getActivity(), "Date of Birth can not be greater than current date", Toast.LENGTH_LONG).show();
                            } else {

                                // Converts the month back to 1-based without padding, e.g. 5 March
                                // 2001 becomes "5/3/2001", the same form the parse above reads.
                                dobField.setText(day + "/" + (month+1) + "/" + year);

                                // Must come after setText, because updateProfile reads dob from
                                // dobField.
                                updateProfile();
                            }

                        }
                    }
                }, dobYear, dobMonth, dobDay);
        dialog.show();
    }

    /**
     * Lists the profile's sponsors from a JSONArray and offers edit and delete for each row.
     */
    class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.SponsorViewHolder> {

        private JSONArray sponsors;

        SponsorAdapter(JSONArray sponsors) {
            this.sponsors = sponsors;
        }

        @Override
        public int getItemCount() {
            return sponsors.length();
        }

        @Override
        public SponsorViewHolder onCreateViewHolder(ViewGroup v, int i) {

            return new SponsorViewHolder(LayoutInflater.from(v.getContext())
                    .inflate(R.layout.sponsors, v, false));
        }

        @Override
        public void onBindViewHolder(final SponsorViewHolder sponsorViewHolder, final int i) {

            try {

                // Passes R.drawable.eventimg as the fallback image for the sponsor picture.
                ProfileImageLoader.loadImageWithFallback(getActivity(),sponsorViewHolder.profileImage,sponsors.getJSONObject(i).getString("sponsor_pic"),R.drawable.eventimg);

                sponsorViewHolder.nameText.setText(sponsors.getJSONObject(i).get("sponsor_name").toString());

                sponsorViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The popup uses the awards_options menu resource for its edit and delete
                        // items.
                        final PopupMenu popup = new PopupMenu(getActivity(), sponsorViewHolder.moreButton);

                        popup.getMenuInflater().inflate(R.menu.awards_options, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                switch (item.getItemId()) {
                                    case R.id.edit:
                                        popup.dismiss();
                                        Fragment fragment = new AddSponsorsFragment();
                                        Bundle args = new Bundle();
                                        // The row index tells AddSponsorsFragment which sponsor to
                                        // edit.
                                        args.putInt("position",i);
                                        fragment.setArguments(args);
                                        getFragmentManager()
                                                .beginTransaction()
                                                .replace(R.id.profile_container, fragment)
                                                .commit();
                                        break;
                                    case R.id.delete:
                                        popup.dismiss();
                                        // Removes the entry locally first, then puts the array
                                        // back into profileJson and posts the whole profile. The
                                        // list refreshes whether or not the request succeeds.
                                        sponsors.remove(i);
                                        try {
                                            profileJson.put("sponsors",sponsors);

                                            JSONObject json = new JSONObject();
                                            json.put("profile", profileJson);

                                            updateSponsors(json);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Rebinds every row, so each captured index matches the
                                        // shortened array.
                                        notifyDataSetChanged();
                                        break;

                                }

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

        /**
         * Holds the views of one sponsor row, looked up once per inflated item.
         */
        class SponsorViewHolder extends RecyclerView.ViewHolder {

            CircleImageView profileImage;
            TextView nameText;
            View divider;
            FrameLayout moreButton;

            SponsorViewHolder(View view) {
                super(view);

                profileImage = (CircleImageView)view.findViewById(R.id.profile_image);
                nameText = (TextView) view.findViewById(R.id.player_invite_name);
                divider = view.findViewById(R.id.line);
                moreButton = (FrameLayout)view.findViewById(R.id.more);
            }
        }
    }

    /**
     * Either uploads a changed photo or copies the screen's values into profileJson and posts
     * them.
     */
    private void updateProfile(){

        if(photoChanged){
            try {
                // The object is named after the profile's _id. The field values are collected only
                // after the upload reports COMPLETED.
                uploadProfileImage(profileJson.get("_id").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            try {
                // Every field and both style strings are copied on each save, so the whole profile
                // is sent, not just the edited value.
                profileJson.put("name", nameField.getText().toString());
                profileJson.put("password", passwordField.getText().toString());
                profileJson.put("phone_number", mobileField.getText().toString());
                profileJson.put("city", cityField.getText().toString());
                profileJson.put("country", countryField.getText().toString());
                profileJson.put("bowling_style",bowlingStyle)  ;
                profileJson.put("batting_style",battingStyle);
                profileJson.put("dob", dobField.getText().toString());

                JSONObject json = new JSONObject();
                json.put("profile", profileJson);

                // The progress dialog shown here is hidden by saveProfile's callbacks.
                showProgressDialog();
                saveProfile(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the profile to update_profile. On success it caches and adopts the returned
     * data.profile and closes the current sheet.
     */
    public void saveProfile(JSONObject user) {

        if (isConnected()) {

            getConnectionTracker().post("update_profile", user, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {

                    try {
                        // The cache is written before profileJson is replaced, so both hold the
                        // server's version.
                        getDataManager().saveProfile(result.getJSONObject("data").getJSONObject("profile").toString());

                        // Later edits start from the server's copy rather than the one sent.
                        profileJson = result.getJSONObject("data").getJSONObject("profile");

                        ProfileImageLoader.refreshProfileCache(getActivity());

                        ((ProfileActivity)getActivity()).showProfile(result.getJSONObject("data").getJSONObject("profile"));

                        // Same style selection as in onCreateView, rerun so the strings match what
                        // the server returned.
                        if(!profileJson.getString("batting_style").equals("")){
                            if(!profileJson.getString("bowling_style").equals("")) {
                                battingStyle = profileJson.getString("batting_style");
                                bowlingStyle = profileJson.getString("bowling_style");
                                playingStyleField.setText(profileJson.getString("batting_style") + " , " + profileJson.getString("bowling_style"));
                            }else {
                                playingStyleField.setText(profileJson.getString("batting_style"));
                                battingStyle = profileJson.getString("batting_style");
                                bowlingStyle = "N/A";
                            }
                        }else if(!profileJson.getString("bowling_style").equals("")){
                            playingStyleField.setText(profileJson.getString("bowling_style"));
                            bowlingStyle = profileJson.getString("bowling_style");
                            battingStyle = "N/A";
                        }else {
                            playingStyleField.setText("N/A");
                            battingStyle = "N/A";
                            bowlingStyle = "N/A";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after the try block, so the progress dialog goes away even if the
                    // response lacks the expected keys.
                    hideProgressDialog();

                    // Closes the sheet that started the save. The null and isShowing checks cover
                    // saves started from the date picker or photo flow, when no sheet is open.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Posts to the same endpoint as saveProfile, but only caches the result. profileJson is not
     * replaced and no sheet is closed.
     */
    private void updateSponsors(JSONObject user) {

        if (isConnected()) {

            getConnectionTracker().post("update_profile", user, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {

                    try {
                        getDataManager().saveProfile(result.getJSONObject("data").getJSONObject("profile").toString());

                        // Checks the local profileJson, already shortened by the delete, and swaps
                        // the empty list for the message when the last sponsor is gone.
                        if(profileJson.getJSONArray("sponsors").length()==0){
                            sponsorsList.setVisibility(View.GONE);
                            createdMsgLayout.setVisibility(View.VISIBLE);
                        }

                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * The name sheet is prefilled from profileJson rather than the field. It stays open until
     * saveProfile succeeds and closes it.
     */
    private void showNameDialog(){

        dialog = new BottomSheetDialog(
                getActivity(), R.style.Material_App_BottomSheetDialog);

        View view =LayoutInflater.from(getActivity()).inflate(R.layout.name_change, null);


        final EditText nameInput = (EditText) view.findViewById(R.id.name);

        try {
            nameInput.setText(profileJson.get("name").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout save = (FrameLayout) view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty name is rejected; a name of spaces passes.
                if(nameInput.getText().toString().equals("")){
                    Toast.makeText(getActivity(),"Enter name", Toast.LENGTH_LONG).show();
                }else {
                    nameField.setText(nameInput.getText().toString());
                    updateProfile();
                }
            }
        });

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);

        // MATCH_PARENT makes the sheet fill the screen height.
        dialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.contentView(view).show();

        // Cancels through the dialog field, which still points at this sheet unless another one
        // was opened since.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Builds the password sheet. The fields and layouts it assigns are the ones the three
     * validators use.
     */
    private void showPasswordDialog(){

        dialog = new BottomSheetDialog(
                getActivity(), R.style.Material_App_BottomSheetDialog);

        View view =LayoutInflater.from(getActivity()).inflate(R.layout.password_change, null);

        oldPasswordField = (EditText) view.findViewById(R.id.oldpassword);
        newPasswordField = (EditText) view.findViewById(R.id.password);
        repeatPasswordField = (EditText) view.findViewById(R.id.rpassword);

        oldPasswordLayout = (TextInputLayout) view.findViewById(R.id.passwordoldlayout);
        newPasswordLayout = (TextInputLayout) view.findViewById(R.id.passwordlayout);
        repeatPasswordLayout = (TextInputLayout) view.findViewById(R.id.rpasswordlayout);
        FrameLayout save = (FrameLayout) view.findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: old, then new, then repeat. The first failure shows its
                // toast and stops the rest. Each validator also marks its own field and focuses
                // it.
                if(validateOldPassword()) {
                    if (validateNewPassword()) {
                        if (validateRepeatPassword()) {
                            // The new password goes into passwordField, which updateProfile copies
                            // into profileJson.
                            passwordField.setText(newPasswordField.getText().toString());
                            updateProfile();
                        } else {
                            Toast.makeText(getActivity(), "Repeat password should with match new", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getActivity(),"Password should be minimum 6 characters",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getActivity(),"Invalid old password",Toast.LENGTH_LONG).show();
                }
            }
        });

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);

        dialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.contentView(view).show();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Each pick updates battingStyle or bowlingStyle at once, even if the sheet is closed without
     * saving. The next updateProfile from any editor sends the new values.
     */
    private void showPlayingStyleDialog() {

        dialog = new BottomSheetDialog(
                getActivity(), R.style.Material_App_BottomSheetDialog);

        View view =LayoutInflater.from(getActivity()).inflate(R.layout.status_update, null);
        setElevation(view.findViewById(R.id.app_bar));

        final TextView battingText = (TextView)view.findViewById(R.id.bating_style);
        final TextView bowlingText = (TextView)view.findViewById(R.id.bowing_style);

        battingText.setText(battingStyle);
        bowlingText.setText(bowlingStyle);

        view.findViewById(R.id.batting_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each case stores the same text as the label picked, so the label itself becomes
                // the saved style.
                final CharSequence[] items = {"Right handed", "Left handed"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select Bating Style");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        switch (items[item].toString()) {
                            case "Right handed":
                                battingStyle = "Right handed";
                                battingText.setText(battingStyle);
                                break;
                            case "Left handed":
                                battingStyle = "Left handed";
                                battingText.setText(battingStyle);
                            default:

                        }
                    }
                });
                builder.show();
            }
        });

        view.findViewById(R.id.bowling_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ten bowling options; as above, the label picked is stored as-is.
                final CharSequence[] items = {"Right armed fast", "Left armed fast","Right armed fast medium",
                        "Left armed fast medium", "Right armed medium", "Left armed medium","Right armed finger spinner",
                        "Left armed finger spinner", "Right armed wrist spinner", "Left armed wrist spinner"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select BowlingStat Style");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        switch (items[item].toString()) {
                            case "Right armed fast":
                                bowlingStyle = "Right armed fast";
                                bowlingText.setText(bowlingStyle);
                                break;
                            case "Left armed fast":
                                bowlingStyle = "Left armed fast";
                                bowlingText.setText(bowlingStyle);
                                break;
                            case "Right armed fast medium":
                                bowlingStyle = "Right armed fast medium";
                                bowlingText.setText(bowlingStyle);
                                break;
                            case "Left armed fast medium":
                                bowlingStyle = "Left armed fast medium";
                                bowlingText.setText(bowlingStyle);
                                break;
                            case "Right armed medium":
                                bowlingStyle = "Right armed medium";
                                bowlingText.setText(bowlingStyle);
                                break;
                            case "Left armed medium":
                                bowlingStyle = "Left armed medium";
                                bowlingText.setText(bowlingStyle);
                                break;
                            case "Right armed finger spinner":
                                bowlingStyle = "Right armed finger spinner";
                                bowlingText.setText(bowlingStyle);
                                break;
                            case "Left armed finger spinner":
                                bowlingStyle = "Left armed finger spinner";
                                bowlingText.setText(bowlingStyle);
                                break;
                            case "Right armed wrist spinner":
                                bowlingStyle = "Right armed wrist spinner";
                                bowlingText.setText(bowlingStyle);
                                break;
                            case "Left armed wrist spinner":
                                bowlingStyle = "Left armed wrist spinner";
                                bowlingText.setText(bowlingStyle);
                                break;
                            default:

                        }
                    }
                });
                builder.show();
            }
        });

        FrameLayout save = (FrameLayout) view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves the whole profile, so both style strings go out with the rest of the
                // fields.
                updateProfile();
            }
        });

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);


        dialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.contentView(view).show();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * The city sheet is prefilled with the raw stored city, not the capitalized text shown on
     * screen.
     */
    private void showCityDialog(){

        dialog = new BottomSheetDialog(
                getActivity(), R.style.Material_App_BottomSheetDialog);

        View view =LayoutInflater.from(getActivity()).inflate(R.layout.city_change, null);


        final EditText cityInput = (EditText) view.findViewById(R.id.city);

        try {
            cityInput.setText(profileJson.get("city").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout save = (FrameLayout) view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty city is rejected.
                if(cityInput.getText().toString().equals("")){
                    Toast.makeText(getActivity(),"Enter city",Toast.LENGTH_LONG).show();
                }else {
                    cityField.setText(cityInput.getText().toString());
                    updateProfile();
                }
            }
        });

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);

        dialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.contentView(view).show();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Opens a searchable country list. Tapping a row sets countryField and saves straight away;
     * this sheet has no save button.
     */
    private void showCountryDialog(){

        dialog = new BottomSheetDialog(
                getActivity(), R.style.Material_App_BottomSheetDialog);

        View view =LayoutInflater.from(getActivity()).inflate(R.layout.country, null);

        setElevation(view.findViewById(R.id.topbar));

        final EditText searchInput = (EditText) view.findViewById(R.id.search);
        final FrameLayout clearButton = (FrameLayout) view.findViewById(R.id.search_clear);

        clearButton.setVisibility(View.GONE);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button is visible only while the search text is non-empty.
                if(s.length() != 0){
                    clearButton.setVisibility(View.VISIBLE);
                }else {
                    clearButton.setVisibility(View.GONE);
                }

                ((CountryAdapter)countriesAdapter).filterCountries(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Kept in fields so the search watcher above can reach the adapter through
        // countriesAdapter.
        countriesList = (RecyclerView)view.findViewById(R.id.counries);

        countriesList.setHasFixedSize(true);
        countriesLayoutManager = new LinearLayoutManager(getActivity());
        countriesList.setLayoutManager(countriesLayoutManager);
        // Draws item dividers with 30 as both constant margins.
        DividerDecoration itemDecoration = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(30,30)
                .build();
        countriesList.addItemDecoration(itemDecoration);
        // A new adapter is built each time the sheet opens, so an earlier search does not carry
        // over.
        countriesAdapter = new CountryAdapter(new CountryDataLoader().loadCountries(getActivity()));
        countriesList.setAdapter(countriesAdapter);

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.contentView(view).show();
    }

    /**
     * Edits the three social links and saves them with a basic https check.
     */
    private void showSocialMediaDialog(){

        dialog = new BottomSheetDialog(
                getActivity(), R.style.Material_App_BottomSheetDialog);

        View view =LayoutInflater.from(getActivity()).inflate(R.layout.profile_social_media, null);
        setElevation(view.findViewById(R.id.topbar));

        final EditText facebookInput = (EditText) view.findViewById(R.id.facebook);
        final EditText twitterInput = (EditText) view.findViewById(R.id.twitter);
        final EditText youtubeInput = (EditText) view.findViewById(R.id.you_tube);

        try {

            // Prefills only links that are non-empty. If "social_media" is missing, the save
            // listener is never registered.
            final JSONObject socialMedia = profileJson.getJSONObject("social_media");

            if(!socialMedia.get("facebook").toString().equals("")) {
                facebookInput.setText(socialMedia.get("facebook").toString());
            }

            if(!socialMedia.get("twitter").toString().equals("")){
                twitterInput.setText(socialMedia.get("twitter").toString());
            }

            if(!socialMedia.get("instagram").toString().equals("")) {
                youtubeInput.setText(socialMedia.get("instagram").toString());
            }

            view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        if(facebookInput.getText().toString().length() != 0 && !facebookInput.getText().toString().contains("https://")){
                            showToast("Please Enter valid url");
                        }else if(twitterInput.getText().toString().length() != 0 && !twitterInput.getText().toString().contains("https://")){
                            showToast("Please Enter valid url");
                        }else if(youtubeInput.getText().toString().length() != 0 && !youtubeInput.getText().toString().contains("https://")){
                            showToast("Please Enter valid url");
                        }else {
                            // Both branches store the input text; an empty input becomes "".
                            if (!facebookInput.getText().toString().equals("")) {
                                socialMedia.put("facebook", facebookInput.getText().toString());
                            } else {
                                socialMedia.put("facebook", "");
                            }

                            if (!twitterInput.getText().toString().equals("")) {
                                socialMedia.put("twitter", twitterInput.getText().toString());
                            } else {
                                socialMedia.put("twitter", "");
                            }

                            if (!youtubeInput.getText().toString().equals("")) {
                                socialMedia.put("instagram", youtubeInput.getText().toString());
                            } else {
                                socialMedia.put("instagram", "");
                            }

                            // Posts profileJson directly rather than through updateProfile. On
                            // this path, field values and style strings are not copied in, and a
                            // pending photo is not uploaded.
                            profileJson.put("social_media", socialMedia);

                            JSONObject json = new JSONObject();
                            json.put("profile", profileJson);

                            showProgressDialog();
                            saveProfile(json);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        dialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.contentView(view).show();
    }

    /**
     * EditText.length() counts characters, so "12345" fails and "123456" passes. Passing also
     * clears the earlier error.
     */
    private boolean validateNewPassword() {
        if (newPasswordField.length() < 6) {
            newPasswordLayout.setError("Minimum 6 character");
            focusAndShowKeyboard(newPasswordField);
            return false;
        } else {
            newPasswordLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Requires exact string equality with the new password. Passing clears the error.
     */
    private boolean validateRepeatPassword() {
        if (!repeatPasswordField.getText().toString().equals(newPasswordField.getText().toString())) {
            repeatPasswordLayout.setError("Password doesn't match");
            focusAndShowKeyboard(repeatPasswordField);
            return false;
        } else {
            repeatPasswordLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Compares the typed text with the password held in profileJson. A missing key counts as a
     * failure.
     */
    private boolean validateOldPassword() {
        try {
            if (!oldPasswordField.getText().toString().equals(profileJson.get("password").toString())) {
                oldPasswordLayout.setError("Password doesn't match");
                focusAndShowKeyboard(oldPasswordField);
                return false;
            } else {
                oldPasswordLayout.setErrorEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Soft input is set to always visible on the activity window only when the view takes focus,
     * and it stays that way for the window.
     */
    private void focusAndShowKeyboard(View v) {

        if (v.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Distinct request codes let onActivityResult tell the gallery, camera and crop results apart.
     */
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int REQUEST_CODE_PICK_FROM_GALLERY = 1;
    private static final int REQUEST_CODE_TAKE_FROM_CAMERA = 2;
    private static final int REQUEST_CODE_CROP_IMAGE = 3;

    /**
     * One file shared by the camera output, the gallery copy, the crop input and the upload.
     */
    private File tempPhotoFile;

    /**
     * The camera writes into tempPhotoFile. With storage mounted, Android N and later get a
     * FileProvider URI under the package name plus ".provider", because file URIs cannot be shared
     * from N onward; older versions get a file URI. Without mounted storage,
     * InternalStorageContentProvider.CONTENT_URI is used.
     */
    private void takePhoto() {

        Intent imageCaptureIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            imageCaptureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                    android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) ? (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) ?
                            FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", tempPhotoFile) : Uri.fromFile(tempPhotoFile)
                            : InternalStorageContentProvider.CONTENT_URI);
            imageCaptureIntent.putExtra("return-data", true);
            // If no camera app exists, the failure is only logged.
            startActivityForResult(imageCaptureIntent, REQUEST_CODE_TAKE_FROM_CAMERA);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.logInfo("EditPorfile", "cannot take picture" + e);
        }
    }

    /**
     * Asks for an image through ACTION_PICK with the image/jpg type; the result comes back with
     * request code 1.
     */
    private void pickFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/jpg");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_PICK_FROM_GALLERY);
    }

    /**
     * Any result other than RESULT_OK is ignored, and in that case super is not called.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent imageReturnedIntent) {

        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        java.io.InputStream imageStream;
        switch (requestCode) {
            // The picked image is copied into tempPhotoFile so the crop screen gets a file path.
            // The explicit closes finish the copy before cropping; the finally block closes again
            // in case an exception cut the copy short.
            case REQUEST_CODE_PICK_FROM_GALLERY:
                imageStream = null;
                java.io.FileOutputStream out = null;
                try {
                    imageStream = getActivity().getContentResolver().openInputStream(
                            imageReturnedIntent.getData());
                    out = new java.io.FileOutputStream(tempPhotoFile);
                    copyStream(imageStream, out);
                    out.close();
                    imageStream.close();
                    startCropImage();
                } catch (Exception e) {
                    Log.e("EditPorfile", "Error while creating temp file", e);
                } finally {
                    closeQuietly(out);
                    closeQuietly(imageStream);
                }

                break;
            // The camera already wrote into tempPhotoFile through EXTRA_OUTPUT, so cropping starts
            // at once.
            case REQUEST_CODE_TAKE_FROM_CAMERA:
                startCropImage();
                break;
            case REQUEST_CODE_CROP_IMAGE:

                // The returned path is only checked for null. The preview and the upload both read
                // tempPhotoFile's path.
                String path = imageReturnedIntent.getStringExtra("image-path");
                if (path == null) {
                    return;
                }

                photoChanged = true;

                croppedFile = new File(tempPhotoFile.getPath());

                Bitmap bitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                profileImage.setImageBitmap(bitmap);

                // photoChanged is now true, so this call uploads the photo rather than saving
                // directly.
                updateProfile();

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Crops tempPhotoFile in place, with aspectX and aspectY both 2, which makes the crop square.
     */
    private void startCropImage() {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", tempPhotoFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Accepts null and ignores close errors, so it can run in finally blocks after a partial copy.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It closes neither stream; the caller does
     * that.
     */
    private static void copyStream(java.io.InputStream input, OutputStream output)
            throws java.io.IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Routes the choice by comparing label text, so the labels here must match the strings checked
     * in onClick.
     */
    private void showAvatarOptions() {

        final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Change Avatar");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    takePhoto();
                } else if (options[item].equals("Choose from Gallery")) {
                    pickFromGallery();
                }
            }
        });
        builder.show();

    }

    /**
     * Both camera and storage-write permission are needed. If either is missing, both are
     * requested with code 1.
     */
    public void checkCameraPermissions(){

        if(ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED){
            showAvatarOptions();
        }else {
            askPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Fragment.requestPermissions delivers the answer to this fragment's
     * onRequestPermissionsResult.
     */
    private void askPermissions(String[] permissions, int i) {
        requestPermissions(permissions, i);
    }

    /**
     * Proceeds only when exactly two results come back and both are granted. A cancelled request
     * returns an empty array and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1){
            if (grantResults.length == 2 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                showAvatarOptions();
            }else {
                Toast.makeText(getActivity(),"Sorry We are unable to open Camera",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The Cognito credentials provider uses Regions.US_EAST_1, while initS3Client then sets the S3
     * client to Regions.AP_SOUTH_1.
     */
    private void initCredentials() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider
                (getActivity().getApplicationContext(),"YOUR_IDENTITY_POOL_ID", Regions.US_EAST_1);
        initS3Client(credentialsProvider);
    }

    private void initS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
    }

    /**
     * Uses the application context, and must run after initCredentials has set s3Client.
     */
    private void initTransferUtility() {
        transferUtility = TransferUtility.builder()
                .s3Client(s3Client)
                .context(getActivity().getApplicationContext())
                .build();
    }

    /**
     * The key profiles/<_id>.jpg is the same on every upload, so a new photo replaces the previous
     * object. The progress dialog shown here is hidden by saveProfile's callbacks or by onError.
     */
    private void uploadProfileImage(String id) {

        showProgressDialog();

        TransferObserver observer = transferUtility.upload("sample-bucket","profiles/"+id+".jpg",croppedFile);
        observeUpload(observer);

    }

    /**
     * Reacts to the upload state by its name. Only COMPLETED leads to a save.
     */
    private void observeUpload(TransferObserver observer) {
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState transferState) {
                Log.e("statechange", "" + transferState);
                if (transferState.toString().equals("COMPLETED")) {
                    // Cleared first, so later updateProfile calls save directly instead of
                    // uploading the same file again.
                    photoChanged = false;

                    // Point the profile picture at the uploaded object and save the profile
                    try {

                        // Builds the object's public address from the AP_SOUTH_1 endpoint, the
                        // bucket and the key used by uploadProfileImage.
                        String img_url = "https://s3.ap-south-1.amazonaws.com/sample-bucket/profiles/"+profileJson.get("_id").toString()+".jpg";

                        try {

                            // Copies the same values as updateProfile and adds profile_pic, so the
                            // whole profile is saved together with the new picture.
                            profileJson.put("name", nameField.getText().toString());
                            profileJson.put("password", passwordField.getText().toString());
                            profileJson.put("phone_number", mobileField.getText().toString());
                            profileJson.put("city", cityField.getText().toString());
                            profileJson.put("country", countryField.getText().toString());
                            profileJson.put("bowling_style", bowlingStyle);
                            profileJson.put("batting_style", battingStyle);
                            profileJson.put("dob", dobField.getText().toString());
                            profileJson.put("profile_pic", img_url);

                            JSONObject json = new JSONObject();
                            json.put("profile", profileJson);

                            // No new progress dialog is shown; the one from uploadProfileImage
                            // stays up until saveProfile's callbacks hide it.
                            saveProfile(json);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Multiplies as long before dividing, so large files do not overflow int; 512 of
                // 2048 bytes gives 51200 / 2048 = 25.
                int percentage = (int) (bytesCurrent * 100L / bytesTotal);
                Log.e("percentage", "" + percentage);
            }

            @Override
            public void onError(int id, Exception e) {
                // photoChanged stays true, so the next updateProfile tries the upload again.
                hideProgressDialog();
                Log.e("error", "error");
            }
        });
    }

    /**
     * Keeps the full country list alongside a filtered view. Both start as the same array, and
     * getItemCount and binding use the filtered one.
     */
    class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

        private JSONArray filteredCountries;
        private JSONArray allCountries;

        CountryAdapter(JSONArray countries) {
            this.filteredCountries = countries;
            this.allCountries = filteredCountries;
        }

        @Override
        public int getItemCount() {
            return filteredCountries.length();
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup v, int i) {

            return new CountryViewHolder(LayoutInflater.from(v.getContext())
                    .inflate(R.layout.dial_codes, v, false));
        }

        @Override
        public void onBindViewHolder(final CountryViewHolder countryViewHolder, final int i) {

            try {
                // Shows only the name and flag; the dial code text is hidden. The "flag" value is
                // used as a drawable resource id.
                String country_name = filteredCountries.getJSONObject(i).get("country").toString();
                countryViewHolder.nameText.setText(country_name);
                countryViewHolder.codeText.setVisibility(View.GONE);
                countryViewHolder.flagImage.setImageResource(filteredCountries.getJSONObject(i).getInt("flag"));

                countryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Reads the filtered list at click time, so the country taken is the
                            // one at that position in the current filter.
                            String country_name = filteredCountries.getJSONObject(i).get("country").toString();
                            countryField.setText(country_name);
                            updateProfile();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures are logged to Crashlytics as well as printed.
                            Crashlytics.log(Log.ERROR, "", "JSON caught");
                            Crashlytics.logException(e);

                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "", "JSON caught");
                Crashlytics.logException(e);

            }
        }

        /**
         * Holds the name, code and flag views of one country row.
         */
        class CountryViewHolder extends RecyclerView.ViewHolder {
            ImageView flagImage;
            TextView nameText, codeText;

            CountryViewHolder(final View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.name);
                codeText = (TextView) view.findViewById(R.id.code);
                flagImage = (ImageView) view.findViewById(R.id.flag);
            }
        }

        /**
         * Lowercases with the default locale and removes all whitespace from the query and from
         * each name, so "new zea" becomes "newzea" and matches "New Zealand". An empty query
         * restores the full list. Entries that fail to parse are skipped.
         */
        public void filterCountries(String query) {

            query = query.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");

            filteredCountries = new JSONArray();

            if (query.length() == 0) {
                filteredCountries = allCountries;
            } else {
                for (int i = 0; i < allCountries.length(); i++) {
                    try {
                        JSONObject country = allCountries.getJSONObject(i);
                        String contryName = country.get("country").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "");

                        if (contryName.contains(query)) {
                            filteredCountries.put(country);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Refreshes the list after each keystroke, since the search watcher calls this method
            // on every text change.
            CountryAdapter.this.notifyDataSetChanged();

        }
    }

}
