/*
 * Lets the user add a new sponsor or edit an existing one in their cached profile, with a name and
 * an optional image cropped to 5:2. A camera shot or gallery pick lands in one temp file and goes
 * through the crop activity. On save, the cropped file is uploaded to S3 under a key built from
 * the sponsor id. Once the transfer completes, the sponsor entry is written into the profile's
 * sponsors array and the whole profile is posted to update_profile. Without a new image, save
 * skips the upload and posts directly. A successful response replaces the stored profile and
 * returns to EditProfileFragment.
 */
package com.briradex.pla4.cricket.Profile.friendsearch;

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
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Util.CropImage.CropImage;
import com.briradex.pla4.cricket.Util.InternalStorageContentProvider;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSponsorsFragment extends BaseFragment {
    ImageView eventImage;
    EditText nameEdit;
    /**
     * Set only after a successful crop, and it names the same path as tempPhotoFile, so a later
     * capture or pick overwrites the contents it points to.
     */
    File imageFile;
    /**
     * For an existing sponsor this is its stored sponsor_id, and for a new one a random UUID.
     * Either way it forms the S3 key sponsors/<id>.jpg, so re-uploading an edited sponsor's image
     * writes over the same object.
     */
    String sponsorId;
    JSONObject sponsor;
    JSONObject profile;
    /**
     * Index into the profile's sponsors array, taken from the "position" argument. It stays
     * negative for a new sponsor until saveSponsor appends the entry.
     */
    int position;
    /**
     * Decides whether save uploads first. It becomes true only when a crop result carries an image
     * path.
     */
    boolean imageSelected = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_sponsors, container, false);
        setElevation(view.findViewById(R.id.topbar));
        eventImage = view.findViewById(R.id.event_img);
        nameEdit = view.findViewById(R.id.name);
        try {
            UserSession userData = getDataManager().getProfile();
            // The profile parsed here is changed in place by saveSponsor and posted whole, so the
            // request carries every other sponsor and profile field as they are.
            profile = new JSONObject(userData.getUserJson());
            position = getArguments().getInt("position");
            // A negative position means a new sponsor is being added
            if (position >= 0) {
                // If the sponsors array or the entry at this index is missing, the JSONException
                // is only printed and the fields below are not filled.
                sponsor = profile.getJSONArray("sponsors").getJSONObject(getArguments().getInt("position"));
                sponsorId = sponsor.getString("sponsor_id");
                nameEdit.setText(sponsor.getString("sponsor_name"));
                ProfileImageLoader.loadImageWithFallback(getActivity(), eventImage, sponsor.getString("sponsor_pic"), R.drawable.eventimg);
            } else {
                sponsorId = UUID.randomUUID().toString();
                sponsor = new JSONObject();
                // These blank values are overwritten at save time. sponsor_pic stays an empty
                // string if no image is ever chosen.
                sponsor.put("sponsor_id", "");
                sponsor.put("sponsor_name", "");
                sponsor.put("sponsor_pic", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImageView editEvent = view.findViewById(R.id.edit_event);
        editEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog();
            }
        });

        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageSelected) {
                    uploadImage();
                } else {
                    try {
                        sponsor.put("sponsor_id", sponsorId);
                        sponsor.put("sponsor_name", nameEdit.getText().toString());
                        // Re-puts the current picture URL, or an empty string for a new sponsor,
                        // so a name-only edit keeps the old image.
                        sponsor.put("sponsor_pic", sponsor.optString("sponsor_pic"));
                        saveSponsor();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // The camera and the gallery copy both write to this file, so the crop step always reads
        // one fixed path. External storage is used when it is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            tempPhotoFile = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        FrameLayout backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToProfile();
            }
        });

        // The S3 client must exist before the transfer utility is built from it, so these two
        // calls keep this order.
        initCredentials();
        initTransferUtility();
        getDataManager().setCurrentScreen("AddSponsors");
        return view;
    }
    public void returnToProfile() {
        EditProfileFragment fragment = new EditProfileFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.profile_container, fragment)
                .commit();
    }
    private File tempPhotoFile;
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mImageCaptureUri;

        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mImageCaptureUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", tempPhotoFile);
                } else {
                    mImageCaptureUri = Uri.fromFile(tempPhotoFile);
                }

            } else {
                // Without external storage the camera writes through the app's own content
                // provider instead of a file URI.
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            // Request code 2 marks a camera result in onActivityResult.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException ex) {
            Logger.logInfo("AddSponsors", "cannot take picture" + ex);
        }
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/jpg");
        // Request code 1 marks a gallery pick.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results are dropped before any request code is looked at.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 1:
                InputStream is;
                try {
                    is = getActivity().getContentResolver().openInputStream(intent.getData());
                    OutputStream os;

                    try {
                        os = new FileOutputStream(tempPhotoFile);
                        try {
                            copyStream(is, os);
                        } finally {
                            os.close();
                        }
                    } finally {
                        is.close();
                    }
                    cropImage();
                } catch (Exception e) {
                    Log.e("AddSponsors", "Error while creating temp file", e);
                }
                break;
            case 2:
                // The camera already wrote into tempPhotoFile through EXTRA_OUTPUT, so it goes
                // straight to crop.
                cropImage();
                break;
            case 3:
                String fileName = intent.getStringExtra("image-path");
                // A crop result without an image path leaves the previous selection unchanged and
                // returns before the super call.
                if (fileName == null) return;
                imageSelected = true;
                imageFile = new File(tempPhotoFile.getPath());
                // The cropped image is read back from tempPhotoFile's path, not from the returned
                // file name.
                Bitmap bitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                eventImage.setImageBitmap(bitmap);
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void cropImage() {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", tempPhotoFile.getPath());
        intent.putExtra("scale", true);
        // Asks for a crop 5 wide by 2 high. The result comes back under request code 3.
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 2);
        startActivityForResult(intent, 3);
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in chunks of up to 1024 bytes until read returns -1. For a 2500-byte stream that
        // is typically 1024, 1024 and 452. Neither stream is closed here.
        byte[] buffer = new byte[1024];
        int bytesRead;

        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public void showPhotoDialog() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Change Avatar");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Matches on the chosen label, not the index, so the option text and these checks
                // must change together.
                if (options[which].equals("Take Photo")) {
                    takePhoto();
                } else if (options[which].equals("Choose from Gallery")) {
                    pickImage();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Reopens the photo dialog only when exactly two results arrive for request code 1 and
            // both are granted.
            if (grantResults.length == 2 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showPhotoDialog();
            } else {
                Toast.makeText(getActivity(), "Sorry We are unable to open Camera", Toast.LENGTH_LONG).show();
            }
        }
    }
    AmazonS3 s3Client;
    TransferUtility transferUtility;

    public void initCredentials() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getActivity().getApplicationContext(),"us-east-1:YOUR-IDENTITY-POOL-ID", Regions.US_EAST_1);
        createS3Client(credentialsProvider);
    }

    public void createS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        s3Client = new AmazonS3Client(credentialsProvider);
        // The client targets AP_SOUTH_1, the region in the URL host built in observeUpload.
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
    }
    public void initTransferUtility() {
        transferUtility = TransferUtility.builder().s3Client(s3Client)
                .context(getActivity().getApplicationContext())
                .build();
    }

    public void uploadImage() {
        // The dialog opened here is closed by saveSponsor's callbacks or by the transfer's
        // onError.
        showProgressDialog();
        String objectKey = "sponsors/" + sponsorId + ".jpg";
        TransferObserver uploadObserver =
                transferUtility.upload("sample-bucket",objectKey,imageFile);
        observeUpload(uploadObserver);
    }

    public void observeUpload(TransferObserver uploadObserver) {
        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("statechange", state + "");

                // Other states are only logged. The progress dialog stays open until the save
                // responds or finds no connection, or onError runs.
                if (state.toString().equals("COMPLETED")) {
                    // The public URL repeats the bucket and key used in uploadImage, so a change
                    // to either must be made here too.
                    String url = "https://s3.ap-south-1.amazonaws.com/sample-bucket/sponsors/" + sponsorId + ".jpg";
                    try {
                        sponsor.put("sponsor_id", sponsorId);
                        sponsor.put("sponsor_name", nameEdit.getText().toString());
                        sponsor.put("sponsor_pic", url);
                        saveSponsor();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            @Override
            public void onProgressChanged(int id, long current, long total) {
                // Converts bytes done into a whole percent: 512 of 2048 gives 0.25 * 100 = 25.
                // With both current and total at 0 the division is NaN, which the int cast turns
                // into 0.
                int done = (int) (((double) current / total) * 100.0);
                Log.e("percentage",done +"");
            }
            @Override
            public void onError(int id, Exception ex) {
                hideProgressDialog();
                showGenericError();
                Log.e("error","error");
            }
        });
    }
    private void saveSponsor() {
        JSONObject body = new JSONObject();
        try {
            // An edit replaces the entry at its index, while a new sponsor is appended to the end
            // and from then on saved at that index, so a second save after a failed one does not
            // append it again.
            if (position >= 0) {
                profile.getJSONArray("sponsors").put(position, sponsor);
            } else {
                profile.getJSONArray("sponsors").put(sponsor);
                position = profile.getJSONArray("sponsors").length() - 1;
            }
            body.put("profile", profile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both branches close the progress dialog, even on the direct-save path where none was
        // opened.
        if (isConnected()) {
            getConnectionTracker().post("update_profile", body, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject responseBody) {
                    try {
                        // The profile returned by the server, not the local copy, becomes the
                        // stored profile before leaving the screen.
                        getDataManager().saveProfile(responseBody.getJSONObject("data").getJSONObject("profile").toString());
                        hideProgressDialog();
                        returnToProfile();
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
        } else {
            showNoInternetError();
            hideProgressDialog();
        }
    }
}
