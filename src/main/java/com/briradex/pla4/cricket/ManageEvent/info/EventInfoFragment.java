/*
 * Shows one event's details in the manage screen and lets the user replace the event's banner
 * picture. onCreateView reads the current event from the data manager, parses its JSON strings
 * into fields, and fills the views: dates, start time, duration, fee, age band, overs, gender and
 * free slots. Menu rows either swap another fragment into manage_container or open a bottom sheet.
 * Tapping the banner runs a chain: permission check, chooser dialog, camera or gallery, the crop
 * activity, then an S3 upload whose completion writes the new picture URL into eventData and posts
 * it with "update_event". Request codes 1, 2 and 3 link these steps through onActivityResult, and
 * each step writes or reads the shared tempPhotoFile.
 */
package com.briradex.pla4.cricket.ManageEvent.info;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.fragments.LocationListFragment;
import com.briradex.pla4.cricket.ManageEvent.fragments.FeeFragment;
import com.briradex.pla4.cricket.ManageEvent.kit.KitTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.CropImage.CropImage;
import com.briradex.pla4.cricket.Util.InternalStorageContentProvider;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are bound once in onCreateView; the four JSON fields hold the parsed event and are
 * read later by the menu actions and by the upload callback.
 */
public class EventInfoFragment extends BaseFragment {
    CircleImageView profileImage;
    TextView amountText;
    TextView ageText;
    TextView spotsFreeText;
    TextView oversText;
    ImageView genderIcon;
    LinearLayout amountLayout;
    LinearLayout ageLimitLayout;
    RelativeLayout infoLayout;
    TextView countText;
    RatingBar ratingBar;
    AmazonS3 s3Client;
    TransferUtility transferUtility;
    /**
     * File that is uploaded to S3; it is set only after a successful crop, so uploadEventImage
     * must not run before that point.
     */
    File imageFile;
    ImageView eventImage;
    /**
     * Scratch image shared by the camera, the gallery copy and the crop step; onCreateView picks
     * its location.
     */
    private File tempPhotoFile;
    TextView organizerName;
    TextView eventType;
    TextView daysText;
    TextView startAmPm;
    TextView perEventText;
    TextView startDuration;
    TextView amountLabel;
    TextView currencyIcon;
    String eventName = "";
    /**
     * Starts empty rather than null, so a failed parse makes later get() calls throw
     * JSONException, which the surrounding catches handle.
     */
    JSONObject eventData = new JSONObject();
    JSONObject eventDetails = new JSONObject();
    JSONArray playerList = new JSONArray();
    JSONArray matchList = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info, container, false);
        profileImage = (CircleImageView) v.findViewById(R.id.profile_image);
        organizerName = (TextView) v.findViewById(R.id.playmate_name);
        daysText = (TextView) v.findViewById(R.id.days);
        startAmPm = (TextView) v.findViewById(R.id.start_duration_ampm);
        startDuration = (TextView) v.findViewById(R.id.start_duration);
        currencyIcon = (TextView) v.findViewById(R.id.currency_icon);
        amountText = (TextView) v.findViewById(R.id.amount);
        ageText = (TextView) v.findViewById(R.id.age);
        oversText = (TextView) v.findViewById(R.id.over);
        eventType = (TextView) v.findViewById(R.id.type);
        spotsFreeText = (TextView) v.findViewById(R.id.spotsfree);
        infoLayout = (RelativeLayout) v.findViewById(R.id.layout);
        amountLabel = (TextView) v.findViewById(R.id.amount_text);
        genderIcon = (ImageView) v.findViewById(R.id.gender);
        amountLayout = (LinearLayout) v.findViewById(R.id.amount_layout);
        // The fee row opens the players' fee list
        amountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.manage_container, new FeeFragment()).commit();
            }
        });
        ageLimitLayout = (LinearLayout) v.findViewById(R.id.age_limit);
        perEventText = (TextView) v.findViewById(R.id.per_event);
        eventName = getDataManager().getEventName();
        ratingBar = (RatingBar) v.findViewById(R.id.rating);
        countText = (TextView) v.findViewById(R.id.count);
        eventImage = (ImageView) v.findViewById(R.id.event_img);
        // The event arrives as raw JSON strings; all four parses share one try, so the first one
        // that fails skips the rest, and those fields keep their empty defaults.
        EventData eventDataClass = getDataManager().getMatch();
        eventData = new JSONObject();
        try {
            eventData = new JSONObject(eventDataClass.getEventJson());
            eventDetails = new JSONObject(eventDataClass.getPlan());
            playerList = new JSONArray(eventDataClass.getPlayers());
            matchList = new JSONArray(eventDataClass.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A single try covers all view filling, so the first missing key stops every later
        // assignment, and those views keep their layout defaults.
        try {
            TextView textView = (TextView) v.findViewById(R.id.scroll_txt);
            textView.setText("* Find out your Events, Matches and Scores at www.cricketevents.example ");
            textView.setSelected(true);

            // Falls back to the eventimg drawable for the banner; the organizer picture is loaded
            // as a circle, with the gender passed to the loader.
            ProfileImageLoader.loadImageWithFallback(getHostActivity(), eventImage, eventData.get("event_pic").toString(), R.drawable.eventimg);
            ProfileImageLoader.loadCircleImage(getHostActivity(), profileImage, eventData.get("organizer_pic").toString(), eventData.get("organizer_gender").toString());

            organizerName.setText(eventData.get("organizer_name").toString());
            ratingBar.setRating(Float.parseFloat(eventData.get("organizer_rating").toString()));
            // totaldays is nested under string_data, not at the top level of the event.
            daysText.setText(eventData.getJSONObject("string_data").get("totaldays").toString() + " Days");


            // start_date and end_date are epoch milliseconds stored as strings; Calendar turns
            // them into fields in the device's default time zone.
            long start_date = Long.parseLong(eventData.get("start_date").toString());
            long end_date = Long.parseLong(eventData.get("end_date").toString());
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(start_date);
            TextView startWeekText = (TextView) v.findViewById(R.id.start_week);
            TextView startdateText = (TextView) v.findViewById(R.id.startdate);
            // Pads single-digit days to two characters: day 7 shows "07", while day 15 shows
            // unchanged.
            if (String.valueOf(cal.get(Calendar.DAY_OF_MONTH)).length() == 1) {
                startdateText.setText("0" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            } else {
                startdateText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            }
            TextView startMonthYearText = (TextView) v.findViewById(R.id.start_monthyear);
            // The month and year string carries html tags and is passed through Html.fromHtml,
            // which renders it as plain text such as "Mar'" followed by the year's last two
            // digits.
            String startMonthYear = formatMonthYear(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
            String startWeek = formatWeekday(cal.get(Calendar.DAY_OF_WEEK));
            startWeekText.setText(startWeek);
            startMonthYearText.setText(Html.fromHtml(startMonthYear));

            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(end_date);
            TextView endWeekText = (TextView) v.findViewById(R.id.end_week);
            TextView enddateText = (TextView) v.findViewById(R.id.enddate);
            if (String.valueOf(cal2.get(Calendar.DAY_OF_MONTH)).length() == 1) {
                enddateText.setText("0" + String.valueOf(cal2.get(Calendar.DAY_OF_MONTH)));
            } else {
                enddateText.setText(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH)));
            }
            TextView endMonthYearText = (TextView) v.findViewById(R.id.end_monthyear);
            String endWeek = formatWeekday(cal2.get(Calendar.DAY_OF_WEEK));
            String endMonthYear = formatMonthYear(cal2.get(Calendar.MONTH), cal2.get(Calendar.YEAR));
            endWeekText.setText(endWeek);
            endMonthYearText.setText(Html.fromHtml(endMonthYear));

            // "AM" is tested before "PM". A d_begins value containing neither shows "--".
            if (eventData.getJSONObject("string_data").get("d_begins").toString().contains("AM")) {
                startAmPm.setText("AM");
            } else if (eventData.getJSONObject("string_data").get("d_begins").toString().contains("PM")) {
                startAmPm.setText("PM");
            } else {
                startAmPm.setText("--");
            }

            TextView lastDate = (TextView) v.findViewById(R.id.lastdate);
            lastDate.setText("Last Date of Entry " + eventData.getJSONObject("string_data").get("last_date_entries").toString());

            // The last three characters of d_begins are dropped, so a value like "10:30 AM" (8
            // characters) becomes substring(0, 5) = "10:30". An empty value shows "00:00".
            String time = eventData.getJSONObject("string_data").get("d_begins").toString();
            if (time.equals("")) {
                startDuration.setText("00:00");
            } else {
                startDuration.setText(time.substring(0, time.length() - 3));
            }
            TextView spotsText = (TextView) v.findViewById(R.id.time);
            // start_time and end_time are milliseconds; formatDuration turns their difference into
            // text such as "2:30", and " Hours" is appended.
            spotsText.setText(formatDuration(Long.parseLong(eventData.get("start_time").toString()), Long.parseLong(eventData.get("end_time").toString())) + " Hours");
            String currency = eventData.getJSONObject("fee").get("currency").toString();
            String amount = eventData.getJSONObject("fee").get("amount").toString();
            String per = eventData.getJSONObject("fee").get("per").toString();

            // A fee status of exactly "no" shows the "Free entry" label and hides the clickable
            // fee row. Any other status shows the currency, the abbreviated amount and "Per " plus
            // the per value.
            if (eventData.getJSONObject("fee").get("status").toString().equals("no")) {
                amountLabel.setVisibility(View.VISIBLE);
                amountLayout.setVisibility(View.GONE);
                amountLabel.setText("Free entry");
            } else {
                amountLabel.setVisibility(View.GONE);
                amountLayout.setVisibility(View.VISIBLE);
                currencyIcon.setText(currency);
                amountText.setText(FormatUtil.abbreviateCount(amount));
                perEventText.setText("Per " + per);
            }
            TextView ageDescText = (TextView) v.findViewById(R.id.age_description);
            // Only these five age codes change the views; any other value leaves the age views as
            // laid out. "all" also hides the years label and the short code.
            switch (eventData.get("age").toString()) {

                case "all":
                    v.findViewById(R.id.years).setVisibility(View.GONE);
                    ageDescText.setText("No age limit");
                    ageText.setVisibility(View.GONE);
                    break;
                case "under12":
                    ageDescText.setText("Under 12");
                    ageText.setText("U-12");
                    break;
                case "under16":
                    ageDescText.setText("Under 16");
                    ageText.setText("U-16");
                    break;
                case "under19":
                    ageDescText.setText("Under 19");
                    ageText.setText("U-19");
                    break;
                case "twenty":
                    ageDescText.setText("20+");
                    ageText.setText("A-20");
                    break;
            }
            oversText.setText(eventData.getString("overs"));

            // An unlisted participants value leaves the gender icon at its layout default.
            switch (eventData.get("participants").toString()) {
                case "male":
                    genderIcon.setImageResource(R.drawable.pla4_male_icon);
                    break;
                case "female":
                    genderIcon.setImageResource(R.drawable.pla4_female_icon);
                    break;
                case "both":
                    genderIcon.setImageResource(R.drawable.pla4_gender_icon);
                    break;
            }
            // Casts the host to EventManagement, so this fragment must be hosted by that activity.
            // A count of exactly "0" is shown in red.
            String slotsFreeCount = ((EventManagement) getHostActivity()).remainingSlots;
            if (slotsFreeCount.equals("0")) {
                spotsFreeText.setTextColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), android.R.color.holo_red_light));
            }
            spotsFreeText.setText(slotsFreeCount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When external storage is mounted the scratch file sits at the external storage root,
        // otherwise in the app's files directory; openCamera makes the same mounted check when
        // choosing its output URI.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getHostActivity().getFilesDir(), "temp_photo.jpg");
        }
        // Order matters: initCredentials creates s3Client, and initTransferUtility builds on that
        // client, so swapping these calls would hand the builder a null client.
        initCredentials();
        initTransferUtility();
        eventImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick();
            }
        });
        // The four menu rows share one listener that dispatches on the clicked view's id.
        RelativeLayout gameKitLayout = (RelativeLayout) v.findViewById(R.id.gamekit);
        gameKitLayout.setOnClickListener(menuClickListener);
        RelativeLayout tournamentRulesLayout = (RelativeLayout) v.findViewById(R.id.event_rules);
        tournamentRulesLayout.setOnClickListener(menuClickListener);
        RelativeLayout rulesLayout = (RelativeLayout) v.findViewById(R.id.rules);
        rulesLayout.setOnClickListener(menuClickListener);
        RelativeLayout locationsLayout = (RelativeLayout) v.findViewById(R.id.locations);
        locationsLayout.setOnClickListener(menuClickListener);

        return v;
    }

    /**
     * Shows fee.terms_and_conditions in a bottom sheet, or a toast when it is empty. A missing fee
     * or terms key throws JSONException, which is caught, so neither the sheet nor the toast
     * appears.
     */
    private void showTermsAndConditions() {
        try {
            if (!eventData.getJSONObject("fee").get("terms_and_conditions").toString().equals("")) {
                // Reuses the event_rules layout, whose own title is left as is here, unlike
                // showDescription, which sets it.
                final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getHostActivity(), R.style.Material_App_BottomSheetDialog);
                View rulesView = LayoutInflater.from(getHostActivity()).inflate(R.layout.event_rules, null);
                TextView rulesDesc = (TextView) rulesView.findViewById(R.id.rules);
                rulesDesc.setText(eventData.getJSONObject("fee").get("terms_and_conditions").toString());
                FrameLayout backLayout = (FrameLayout) rulesView.findViewById(R.id.back);
                backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomSheetDialog.cancel();
                    }
                });
                // -1 is the value Android uses for MATCH_PARENT.
                mBottomSheetDialog.heightParam(-1);
                mBottomSheetDialog.contentView(rulesView).show();
            } else {
                showToast("Tournament Rules not available");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public so the rows wired in onCreateView can share it. Ids not listed fall to the default
     * and do nothing.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.rules:
                    showDescription();
                    break;
                case R.id.gamekit:
                    KitTabsFragment kitTabsFragment = new KitTabsFragment();
                    // Each navigation replaces the contents of manage_container without adding to
                    // the back stack.
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, kitTabsFragment).commit();
                    break;
                case R.id.event_rules:
                    showTermsAndConditions();
                    break;
                case R.id.locations:
                    Fragment locationListFragment = new LocationListFragment();
                    Bundle bundle = new Bundle();
                    // The locations screen receives the whole event as a JSON string under the key
                    // "basicdata".
                    bundle.putString("basicdata", eventData.toString());
                    locationListFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, locationListFragment).commit();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Same bottom-sheet pattern as showTermsAndConditions, but it reads the top-level description
     * and sets the sheet title.
     */
    private void showDescription() {
        try {
            if (!eventData.get("description").toString().equals("")) {
                final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getHostActivity(), R.style.Material_App_BottomSheetDialog);
                View descView = LayoutInflater.from(getHostActivity()).inflate(R.layout.event_rules, null);
                TextView descTitle = (TextView) descView.findViewById(R.id.title);
                TextView descContent = (TextView) descView.findViewById(R.id.rules);
                descTitle.setText("About Tournament");
                descContent.setText(eventData.get("description").toString());
                FrameLayout backLayout = (FrameLayout) descView.findViewById(R.id.back);
                backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomSheetDialog.cancel();
                    }
                });
                mBottomSheetDialog.heightParam(-1);
                mBottomSheetDialog.contentView(descView).show();
            } else {
                showToast("Tournament description not available");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera with request code 2. The photo's target depends on storage state: when
     * storage is mounted, Android N and later get a FileProvider content URI with authority
     * packageName + ".provider", because file URIs shared with other apps throw on those versions,
     * and older versions get a plain file URI. When storage is not mounted, the camera is given
     * InternalStorageContentProvider.CONTENT_URI.
     */
    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    ? FileProvider.getUriForFile(getHostActivity(), getHostActivity().getApplicationContext().getPackageName() + ".provider", tempPhotoFile) : Uri.fromFile(tempPhotoFile)) : InternalStorageContentProvider.CONTENT_URI);
            cameraIntent.putExtra("return-data", true);
            // If no camera app can handle the intent, the failure is only logged and the user sees
            // nothing.
            startActivityForResult(cameraIntent, 2);
        } catch (ActivityNotFoundException e) {
            Logger.logInfo("EditPorfile", "cannot take picture" + e);
        }
    }

    /**
     * Request code 1 sends the picked image through the copy-then-crop branch of onActivityResult.
     */
    public void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/jpg");
        startActivityForResult(photoPickerIntent, 1);
    }

    /**
     * Drives the image chain: 1 is a gallery pick, 2 a camera capture, 3 a finished crop. Any
     * result other than RESULT_OK returns before anything else, including the super call.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent imageReturnedIntent) {
        getHostActivity();

        switch (resultCode) {

            case Activity.RESULT_OK:
                break;
            case Activity.RESULT_CANCELED:
                return;
            default:
                return;
        }

        switch (requestCode) {
            // The gallery returns a content URI, so its bytes are copied into tempPhotoFile,
            // because the crop step works on that path. The nested finally blocks close the output
            // first, then the input. Any exception is logged and the crop does not start.
            case 1:
                try {
                    InputStream inputStream = getHostActivity().getContentResolver().openInputStream(imageReturnedIntent.getData());
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoFile);
                        try {
                            copyStream(inputStream, fileOutputStream);
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                    startCrop();
                } catch (Exception e) {
                    Log.e("EditPorfile", "Error while creating temp file", e);
                }
                break;
            // The camera has already written to the EXTRA_OUTPUT target, so the crop starts
            // directly.
            case 2:
                startCrop();
                break;
            // The crop result must carry "image-path"; when it is null nothing is shown or
            // uploaded. The bitmap shown and the file uploaded are both taken from tempPhotoFile's
            // path, and realPath is only checked for null.
            case 3:
                String realPath = imageReturnedIntent.getStringExtra("image-path");
                if (realPath == null) {
                    return;
                }
                imageFile = new File(tempPhotoFile.getPath());
                Bitmap photo = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                eventImage.setImageBitmap(photo);
                try {
                    // The event's _id becomes the S3 key; a missing _id skips the upload after the
                    // preview is already shown.
                    uploadEventImage(eventData.get("_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    // Crops the picked photo to a 5:2 banner
    private void startCrop() {
        Intent cropIntent = new Intent(getHostActivity(), CropImage.class);
        cropIntent.putExtra("image-path", tempPhotoFile.getPath());
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("aspectX", 5);
        cropIntent.putExtra("aspectY", 2);
        startActivityForResult(cropIntent, 3);

    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It does not close either stream, so the
     * caller must close both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Picks the action by comparing the tapped label's text, so these strings and the comparisons
     * below must change together.
     */
    public void showAvatarDialog() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getHostActivity());
        builder.setTitle("Change Avatar");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    openCamera();
                } else if (options[item].equals("Choose from Gallery")) {
                    openGallery();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted before the chooser opens. Otherwise
     * both are requested with code 1, and the flow continues in onRequestPermissionsResult.
     */
    public void onAvatarClick() {
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && android.support.v4.app.ActivityCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showAvatarDialog();
        } else {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            askPermissions(permissions, 1);
        }
    }

    private void askPermissions(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    /**
     * Needs exactly two results, both granted, in the order requested. A denial, or an interrupted
     * request that returns an empty array, shows the toast instead of the chooser.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showAvatarDialog();
                } else {
                    Toast.makeText(getHostActivity(), "Sorry We are unable to open Camera", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Builds a caching Cognito credentials provider in US_EAST_1, then the S3 client from it. The
     * client itself is pointed at AP_SOUTH_1, which is where the uploads go.
     */
    public void initCredentials() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getHostActivity().getApplicationContext(),
                "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                Regions.US_EAST_1
        );
        initS3Client(credentialsProvider);
    }

    public void initS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
    }

    /**
     * Requires s3Client to be set already, and takes the application context rather than the
     * activity.
     */
    public void initTransferUtility() {
        transferUtility = TransferUtility.builder().s3Client(s3Client).context(getHostActivity().getApplicationContext()).build();
    }

    /**
     * The object key is "events/<id>.jpg", so uploading again for the same event writes the same
     * key and replaces the earlier picture. imageFile must be set before this call.
     */
    public void uploadEventImage(String eventId) {
        showProgressDialog();
        String uploadPath = "events/" + eventId + ".jpg";
        TransferObserver transferObserver = transferUtility.upload("example-images", uploadPath, imageFile);
        observeUpload(transferObserver);
    }

    /**
     * Any terminal state (COMPLETED, FAILED or CANCELED) closes the progress dialog opened in
     * uploadEventImage. Only COMPLETED goes on to save the URL.
     */
    public void observeUpload(TransferObserver observer) {
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("statechange", state + "");
                if (state.toString().matches("COMPLETED|FAILED|CANCELED")) {
                    hideProgressDialog();
                }
                if (state.toString().equals("COMPLETED")) {
                    try {
                        // The public URL is built from the same bucket path and _id used as the
                        // upload key, so the two must stay in step.
                        String imagePath = "https://s3.ap-south-1.amazonaws.com/example-images/events/" + eventData.get("_id").toString() + ".jpg";

                        try {
                            // eventData is changed in place before the post, so the fragment keeps
                            // the new picture URL even if updateEvent then fails or there is no
                            // connection.
                            eventData.put("event_pic", imagePath);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "basicgame");
                            jsonObject.put("basic_data", eventData);
                            updateEvent(jsonObject);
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
                // Integer percent of bytes sent; for example, 512 of 2048 bytes gives 25.
                int percentage = (int) (bytesCurrent * 100 / bytesTotal);
                Log.e("percentage", percentage + "");
            }

            @Override
            public void onError(int id, Exception ex) {
                hideProgressDialog();
                Log.e("error", "error");

            }

        });
    }

    /**
     * Posts the update only when connected. Both callbacks close the progress dialog, and an error
     * response also shows the generic error. When offline, it shows the no-internet error and
     * sends nothing.
     */
    private void updateEvent(JSONObject dataObject) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_event", dataObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    hideProgressDialog();
                }

                @Override
                public void onError(String response) {
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Turns a millisecond span into hours with optional minutes. For example, 9,000,000 ms gives
     * hours 2 and minutes 30, so the result is "2:30", and 2 hours 5 minutes gives "2:05". An
     * exact 3 hours gives "3", and a zero span gives "", so the label reads just " Hours".
     */
    public String formatDuration(long start, long end) {
        long totalDuration = (end - start);
        long hours = totalDuration / (60 * 60 * 1000);
        long minutes = (totalDuration / (60 * 1000)) % 60;

        String duration = String.valueOf(hours);
        if (minutes != 0) {
            duration = duration + ":" + (minutes < 10 ? "0" : "") + String.valueOf(minutes);
        }
        // This check comes last, so a zero span gives "" instead of the "0" built above.
        if (totalDuration == 0) {
            duration = "";
        }
        return duration;
    }

    /**
     * Every month case builds the same shape: a three-letter name, an apostrophe and the year's
     * last two digits. Math.max keeps substring valid for years shorter than two digits, so year 5
     * gives "5". A month outside Calendar.JANUARY through DECEMBER returns null.
     */
    public String formatMonthYear(int month, int year) {
        String formatStr = null;
        switch (month) {
            case Calendar.JANUARY:
                formatStr = "<html>Jan'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

            case Calendar.FEBRUARY:
                formatStr = "<html>Feb'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

            case Calendar.MARCH:
                formatStr = "<html>Mar'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

            case Calendar.APRIL:
                formatStr = "<html>Apr'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

            case Calendar.MAY:
                formatStr = "<html>May'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

            case Calendar.JUNE:
                formatStr = "<html>Jun'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

            case Calendar.JULY:
                formatStr = "<html>Jul'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

            case Calendar.AUGUST:
                formatStr = "<html>Aug'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

            case Calendar.SEPTEMBER:
                formatStr = "<html>Sep'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

            case Calendar.OCTOBER:
                formatStr = "<html>Oct'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

            case Calendar.NOVEMBER:
                formatStr = "<html>Nov'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

            case Calendar.DECEMBER:
                formatStr = "<html>Dec'" + String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0)) + "</html>";
                break;

        }
        return formatStr;
    }

    /**
     * Maps Calendar's day constants, SUNDAY through SATURDAY, to three-letter names; any other
     * value returns "".
     */
    public String formatWeekday(int day) {
        String weekday = "";
        switch (day) {
            case Calendar.SUNDAY:
                weekday = "Sun";
                break;
            case Calendar.MONDAY:
                weekday = "Mon";
                break;
            case Calendar.TUESDAY:
                weekday = "Tue";
                break;
            case Calendar.WEDNESDAY:
                weekday = "Wed";
                break;
            case Calendar.THURSDAY:
                weekday = "Thu";
                break;
            case Calendar.FRIDAY:
                weekday = "Fri";
                break;
            case Calendar.SATURDAY:
                weekday = "Sat";
                break;
        }
        return weekday;
    }
}
