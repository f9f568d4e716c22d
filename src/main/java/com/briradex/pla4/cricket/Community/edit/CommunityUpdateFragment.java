/*
 * Lets the user edit an existing community. The form is filled from the community JSON held by the
 * data manager, and the user can replace the picture through camera or gallery followed by a crop
 * step. Saving checks the fields in a fixed order, then either uploads the cropped image to S3 and
 * posts the update once the upload completes, or posts the update at once. The shared
 * communityJson is read by populateFields, overwritten by collectFormData and the upload listener,
 * and sent by updateCommunity. onCreateView must build the S3 client before the transfer utility
 * that wraps it.
 */
package com.briradex.pla4.cricket.Community.edit;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.Community.location.LocationPickerFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.CropImage.CropImage;
import com.briradex.pla4.cricket.Util.InternalStorageContentProvider;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.network.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that edits the current community and writes the result back to the data manager. On a
 * successful save, or when the user goes back, it returns to the community tabs.
 */
public class CommunityUpdateFragment extends BaseFragment {
    ImageView communityImage;
    EditText nameEdit;
    EditText descriptionEdit;
    EditText phoneEdit;
    EditText emailEdit;
    TextView locationText;
    RelativeLayout locationLayout;
    Button addLocationButton;
    RadioButton associationRadio;
    RadioButton academyRadio;
    RadioButton clubRadio;
    RadioButton corporatesRadio;
    RadioButton schoolRadio;
    RadioButton publicRadio;
    RadioButton privateRadio;
    RadioButton friendsRadio;
    /**
     * Working copy of the community, taken from the data manager in populateFields. Form values
     * are written into it before each save or location pick, so it is both the source and the
     * request body.
     */
    JSONObject communityJson;
    /**
     * Set only after a crop returns a path. It makes Save upload the image before posting the
     * update.
     */
    boolean hasNewPicture = false;
    /**
     * One of "public", "private" or "friends". It is set by populateFields and visibilityListener,
     * and copied into "type" by collectFormData.
     */
    String visibilityType = "private";
    /**
     * Single working file shared by camera capture, gallery copy, crop and upload. Every step
     * reads or writes this one path.
     */
    private File tempPhotoFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community_update, container, false);
        setElevation(v.findViewById(R.id.topbar));

        communityImage = (ImageView) v.findViewById(R.id.community_img);
        nameEdit = (EditText) v.findViewById(R.id.name);
        descriptionEdit = (EditText) v.findViewById(R.id.description);
        phoneEdit = (EditText) v.findViewById(R.id.phonenumber);
        emailEdit = (EditText) v.findViewById(R.id.email);
        locationLayout = (RelativeLayout) v.findViewById(R.id.loc_details);
        locationText = (TextView) v.findViewById(R.id.first_location);
        publicRadio = (RadioButton) v.findViewById(R.id.public_type);
        // The three visibility radios share one listener, which unchecks the other two by hand.
        publicRadio.setOnCheckedChangeListener(visibilityListener);
        privateRadio = (RadioButton) v.findViewById(R.id.private_type);
        privateRadio.setOnCheckedChangeListener(visibilityListener);
        friendsRadio = (RadioButton) v.findViewById(R.id.friends_type);
        friendsRadio.setOnCheckedChangeListener(visibilityListener);
        associationRadio = (RadioButton) v.findViewById(R.id.associations);
        // The five registration radios share one listener that keeps only the tapped one checked.
        associationRadio.setOnCheckedChangeListener(registrationListener);
        academyRadio = (RadioButton) v.findViewById(R.id.academy);
        academyRadio.setOnCheckedChangeListener(registrationListener);
        clubRadio = (RadioButton) v.findViewById(R.id.club);
        clubRadio.setOnCheckedChangeListener(registrationListener);
        corporatesRadio = (RadioButton) v.findViewById(R.id.corporates);
        corporatesRadio.setOnCheckedChangeListener(registrationListener);
        schoolRadio = (RadioButton) v.findViewById(R.id.school);
        schoolRadio.setOnCheckedChangeListener(registrationListener);
        addLocationButton = (Button) v.findViewById(R.id.add_location);
        addLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Form edits are written into communityJson and stored in the data manager before
                // leaving. populateFields reads them back when this screen is rebuilt after the
                // picker.
                collectFormData();
                getDataManager().setCommunity(communityJson);
                ((CommunityActivity)getActivity()).currentTab = "update";
                // replace() drops this fragment, so the unsaved state survives only through the
                // data manager copy stored above.
                getFragmentManager().beginTransaction().replace(R.id.community_container, new LocationPickerFragment()).commit();
            }
        });

        // Checks run in order and only the first failing one shows a toast. For example, an empty
        // name and an empty email report only the name.
        v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (nameEdit.getText().toString().equals("")){
                        showToast("Please Enter Name");
                    } else if (descriptionEdit.getText().toString().equals("")) {
                        showToast("Please Enter Description");
                    } else if (locationLayout.getVisibility() == View.GONE){
                        showToast("Please give location");
                    } else if (emailEdit.getText().toString().equals("")){
                        showToast("Please Enter Email");
                    } else if (phoneEdit.getText().toString().equals("")){
                        showToast("Please Enter Phone Number");
                    } else if (hasNewPicture) {
                        uploadImage(communityJson.get("_id").toString());
                    } else {
                        collectFormData();
                        updateCommunity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        communityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionsAndPickImage();
            }
        });

        // Chooses external storage when it is mounted and the app's private files dir otherwise.
        // openCamera uses the same check to choose a matching output URI.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getActivity().getFilesDir(), "temp_photo.jpg");
        }

        // Order matters: initTransferUtility wraps s3Client, which initS3Credentials creates
        // through initS3Client.
        initS3Credentials();
        initTransferUtility();
        FrameLayout back = (FrameLayout) v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Runs after every view and listener is bound, because it toggles listeners while checking
        // radios.
        populateFields();

        // Records this screen's name with the data manager as the current back screen.
        getDataManager().setBackScreen("CommunityUpdate");
        return v;
    }

    /**
     * Copies communityJson into the form. Any missing key throws JSONException, which stops
     * filling the remaining fields, since every step shares one try block.
     */
    private void populateFields() {
        try {
            communityJson = getDataManager().getCommunity();
            // The image is loaded from the "pic" URL, with the default drawable as fallback.
            ProfileImageLoader.loadImageWithFallback(getActivity(), communityImage, communityJson.get("pic").toString(), R.drawable.defualit_evet_pic);
            if (!communityJson.get("name").toString().equals("")) {
                nameEdit.setText(communityJson.get("name").toString());
            }
            if (!communityJson.get("description").toString().equals("")){
                descriptionEdit.setText(communityJson.get("description").toString());
            }
            // Each case detaches the listener before checking, so the programmatic check does not
            // run registrationListener. A value outside these five leaves every radio unchecked.
            switch (communityJson.get("registered_as").toString()) {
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
            // Any stored type other than "public" or "friends" is shown as private.
            if (communityJson.get("type").toString().equals("public")) {
                // Setting the radio does not fire visibilityListener, so visibilityType is set
                // here by hand to stay in step with the checked radio.
                visibilityType = "public";
                publicRadio.setOnCheckedChangeListener(null);
                publicRadio.setChecked(true);
                publicRadio.setOnCheckedChangeListener(visibilityListener);
            } else if (communityJson.get("type").toString().equals("friends")) {
                visibilityType = "friends";
                friendsRadio.setOnCheckedChangeListener(null);
                friendsRadio.setChecked(true);
                friendsRadio.setOnCheckedChangeListener(visibilityListener);
            } else {
                visibilityType = "private";
                privateRadio.setOnCheckedChangeListener(null);
                privateRadio.setChecked(true);
                privateRadio.setOnCheckedChangeListener(visibilityListener);
            }
            // Only the first location is shown. A non-empty array also changes the button label to
            // "Change Location".
            if (communityJson.getJSONArray("locations").length() != 0) {
                addLocationButton.setText("Change Location");
                locationLayout.setVisibility(View.VISIBLE);
                locationText.setText(communityJson.getJSONArray("locations").getJSONObject(0).get("address").toString());
            } else {
                locationLayout.setVisibility(View.GONE);
            }
            if (!communityJson.get("email").toString().equals("")){
                emailEdit.setText(communityJson.get("email").toString());
            }
            if (!communityJson.get("phone_number").toString().equals("")){
                phoneEdit.setText(communityJson.get("phone_number").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emulates a radio group for the five registration buttons. It runs on any change of the
     * tapped button without looking at isChecked, which is enough because tapping a checked
     * RadioButton does not uncheck it.
     */
    private CompoundButton.OnCheckedChangeListener registrationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.associations:
                    // Listeners are removed while the others are unchecked. Otherwise each
                    // setChecked(false) would re-enter this listener under that button's id and
                    // uncheck the rest, including the one just chosen.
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

    /**
     * Overwrites communityJson's editable keys with the current form values. Any other keys, such
     * as "_id" and "locations", are left as they are.
     */
    private void collectFormData() {
        try {
            communityJson.put("name", nameEdit.getText().toString());
            communityJson.put("description", descriptionEdit.getText().toString());
            // "pic" is always cleared here. The upload path sets the new URL after this call, so
            // this call must come first there.
            communityJson.put("pic", "");
            communityJson.put("rating", "0");
            communityJson.put("type", visibilityType);
            // If no registration radio is checked, "registered_as" keeps whatever value
            // communityJson already had.
            if (associationRadio.isChecked()){
                communityJson.put("registered_as", "association");
            } else if (academyRadio.isChecked()){
                communityJson.put("registered_as", "academy");
            } else if (clubRadio.isChecked()){
                communityJson.put("registered_as", "club");
            } else if (corporatesRadio.isChecked()){
                communityJson.put("registered_as", "corporates");
            } else if (schoolRadio.isChecked()){
                communityJson.put("registered_as", "school");
            }
            communityJson.put("email", emailEdit.getText().toString());
            communityJson.put("phone_number", phoneEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves without saving. Edits reach the data manager only through the location button or a
     * successful update.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
    }

    /**
     * Same detach-uncheck-reattach pattern as registrationListener, applied to the three
     * visibility radios. It also records the chosen value in visibilityType.
     */
    public CompoundButton.OnCheckedChangeListener visibilityListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()){
                case R.id.public_type:
                    visibilityType = "public";
                    privateRadio.setOnCheckedChangeListener(null);
                    friendsRadio.setOnCheckedChangeListener(null);
                    privateRadio.setChecked(false);
                    friendsRadio.setChecked(false);
                    privateRadio.setOnCheckedChangeListener(visibilityListener);
                    friendsRadio.setOnCheckedChangeListener(visibilityListener);
                    break;
                case R.id.private_type:
                    visibilityType = "private";
                    publicRadio.setOnCheckedChangeListener(null);
                    friendsRadio.setOnCheckedChangeListener(null);
                    publicRadio.setChecked(false);
                    friendsRadio.setChecked(false);
                    publicRadio.setOnCheckedChangeListener(visibilityListener);
                    friendsRadio.setOnCheckedChangeListener(visibilityListener);
                    break;
                case R.id.friends_type:
                    visibilityType = "friends";
                    publicRadio.setOnCheckedChangeListener(null);
                    privateRadio.setOnCheckedChangeListener(null);
                    publicRadio.setChecked(false);
                    privateRadio.setChecked(false);
                    publicRadio.setOnCheckedChangeListener(visibilityListener);
                    privateRadio.setOnCheckedChangeListener(visibilityListener);
                    break;
            }
        }
    };

    /**
     * Asks a camera app to write the photo to a URI backed by tempPhotoFile. The result comes back
     * to onActivityResult with request code 2.
     */
    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // place where to store camera taken picture
            Uri tempPhotoFileUri;
            if("mounted".equals(Environment.getExternalStorageState())){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tempPhotoFileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", tempPhotoFile);
                } else {
                    tempPhotoFileUri = Uri.fromFile(tempPhotoFile);
                }
            }else{
                // Without external storage, the camera writes through the app's own content
                // provider instead of a file URI.
                tempPhotoFileUri = InternalStorageContentProvider.CONTENT_URI;
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoFileUri);
            cameraIntent.putExtra("return-data", true);
            startActivityForResult(cameraIntent, 2);
        } catch (ActivityNotFoundException e) {
            Logger.logInfo("CommunityUpdate", "cannot take picture"+ e);
        }
    }

    /**
     * The picked image returns with request code 1. It is then copied into tempPhotoFile before
     * cropping.
     */
    public void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/jpg");
        startActivityForResult(photoPickerIntent, 1);
    }

    /**
     * Request codes are 1 for gallery, 2 for camera and 3 for crop. A cancelled or failed result
     * returns early, before super is called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        InputStream inputStream = null;
        switch (requestCode) {
            case 1:
                try {

                    // The gallery result is a content URI, so its bytes are copied into
                    // tempPhotoFile to give the cropper a plain file path.
                    inputStream = getActivity().getContentResolver().openInputStream(
                            data.getData());
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                tempPhotoFile);
                        try {
                            copyStream(inputStream, fileOutputStream);
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                    // Crop starts only when the copy succeeds. Any exception is logged and the
                    // flow stops without a crop.
                    cropImage();
                } catch (Exception e) {
                    Log.e("CommunityUpdate", "Error while creating temp file", e);
                }

                break;
            // The camera has already written into tempPhotoFile through EXTRA_OUTPUT, so the crop
            // can start at once.
            case 2:
                cropImage();
                break;

            case 3:
                String path = data.getStringExtra("image-path");
                // A crop result without a path is ignored, which leaves hasNewPicture unchanged.
                if (path == null) {

                    return;
                }

                // The upload reads croppedFile, which points at the same path as tempPhotoFile.
                // The preview is decoded from that path too.
                croppedFile = new File(tempPhotoFile.getPath());

                Bitmap bitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                communityImage.setImageBitmap(bitmap);
                hasNewPicture = true;
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Opens the crop screen on tempPhotoFile with scaling on.
     */
    private void cropImage() {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", tempPhotoFile.getPath());
        intent.putExtra("scale", true);
        // Crop ratio is 5:2, so a 500-pixel-wide selection is 200 pixels high.
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 2);
        startActivityForResult(intent, 3);

    }
    /**
     * Copies the input to the output until end of stream, writing only the bytes each read
     * returned. For 2500 bytes the writes are 1024, 1024 and 452. Neither stream is closed here;
     * onActivityResult closes both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Actions are chosen by comparing the tapped label text, so renaming an option requires
     * changing the matching comparison.
     */
    public void showImageSourceDialog() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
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
     * Both camera and storage permission are needed, because the camera writes to tempPhotoFile.
     * If either is missing, both are requested under code 1.
     */
    public void checkPermissionsAndPickImage() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        } else {
            askPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }
    private void askPermissions(String[] strings, int requestCodeImageFromCameraPermission) {
        requestPermissions(strings, requestCodeImageFromCameraPermission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // The dialog opens only if both requested permissions come back granted, in the same
            // order they were asked. Any denial shows a toast.
            if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showImageSourceDialog();
            }else{
                Toast.makeText(getActivity(), "Sorry We are unable to open Camera", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The S3 client and transfer utility are built once in onCreateView. croppedFile is set after
     * a successful crop.
     */
    AmazonS3 s3Client;
    TransferUtility transferUtility;
    File croppedFile;


    /*
        Start of AWS code
     */
    public void initS3Credentials(){
        // Cognito credentials come from an identity pool in us-east-1. The bucket itself is
        // reached through the region set in initS3Client.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getActivity().getApplicationContext(),
                "us-east-1:IDENTITY_POOL_ID_PLACEHOLDER",
                Regions.US_EAST_1
        );
        initS3Client(credentialsProvider);
    }

    public void initS3Client(CognitoCachingCredentialsProvider credentialsProvider){
        // The client signs requests with the Cognito credentials, while its region is set
        // separately to AP_SOUTH_1 for the bucket.
        s3Client = new AmazonS3Client(credentialsProvider);
        // Set the region of your S3 bucket
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
    }

    /**
     * Needs s3Client to be set already, so it must run after initS3Credentials.
     */
    public void initTransferUtility(){
        transferUtility = new TransferUtility(s3Client, getActivity().getApplicationContext());
    }

    /**
     * Uploads croppedFile under the key community/<imgName>.jpg, where imgName is the community's
     * "_id". The listener added in trackUpload later rebuilds the public URL from that same id.
     */
    public void uploadImage(String imgName){

        showProgressDialog();
        // The object key here and the URL built in trackUpload must change together, or the saved
        // "pic" would point at a different object.
        TransferObserver uploadObserver =
                transferUtility.upload("sample-bucket", "community/" + imgName + ".jpg", croppedFile);
        // Attach a listener to the observer to get state update and progress notifications
        trackUpload(uploadObserver);
    }

    public void trackUpload(TransferObserver uploadObserver){
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("statechange", state+"");
                // The progress dialog is hidden on any terminal state, but only COMPLETED goes on
                // to save.
                if (state.toString().matches("COMPLETED|FAILED|CANCELED")) {
                    hideProgressDialog();
                }
                if (state.toString().equals("COMPLETED")){

                    try {
                        // Builds the public URL from the bucket, the community prefix and "_id",
                        // matching the key used in uploadImage.
                        String imgUrl = "https://s3.ap-south-1.amazonaws.com/sample-bucket/community/" + communityJson.get("_id").toString() + ".jpg";
                        try {
                            // collectFormData clears "pic", so the URL has to be written after it
                            // and before updateCommunity.
                            collectFormData();
                            communityJson.put("pic", imgUrl);
                            updateCommunity();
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
                // Converts bytes sent to a whole percentage, for example 512 of 2048 gives 25.
                int percentage = (int) (bytesCurrent * 100 / bytesTotal);
                Log.e("percentage",percentage +"");
            }

            @Override
            public void onError(int id, Exception ex) {
                // An error hides the dialog and saves nothing, so the form stays as edited.
                hideProgressDialog();
                Log.e("error", "error");
            }

        });
    }

    /*
        End of AWS Code
     */

    /*
        API CALLERS
     */
    private void updateCommunity() {
        // With no connection, nothing is posted and only an error is shown. On the upload path the
        // image has already been uploaded by then.
        if(isConnected()){
            showProgressDialog();
            // Posts the whole communityJson to "update_community".
            getConnectionTracker().post("update_community", communityJson, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The server's copy in data.community replaces the data manager's
                        // community, so the tabs screen shows the saved values.
                        getDataManager().setCommunity(response.getJSONObject("data").getJSONObject("community"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                    // Navigation runs even when reading the response fails, so the stored
                    // community may then still be the old one.
                    getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
                }

                @Override
                public void onError(String errorMsg) {
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            // Nothing is saved offline, and the form keeps its values so the user can retry.
            showNoInternetError();
        }
    }
    /*
        END OF API CALLERS
     */
}
