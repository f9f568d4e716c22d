/*
 * Lets the organiser list, add, update and delete an event's sponsors, which live in the sponsors
 * array of the event's basic data JSON. Adding or updating opens a bottom sheet with a name field
 * and an optional image, taken by camera or gallery, copied to a temp file and then cropped. If a
 * new image was cropped, it is uploaded to S3 under a key built from the sponsor id, and its URL
 * goes into the sponsor before the whole basic data is posted to the server; otherwise the sponsor
 * is written and posted at once. Each successful post replaces the local basic data with the
 * server's copy and rebuilds the list. editIndex, sponsor, sponsorId and imageChanged are shared
 * by the sheet, the activity results and the upload listener, so they are set when or before each
 * sheet opens.
 */
package com.briradex.pla4.cricket.ManageEvent.info;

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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.CropImage.CropImage;
import com.briradex.pla4.cricket.Util.InternalStorageContentProvider;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSponsorsFragment extends BaseFragment {

    RecyclerView sponsorsList;
    /**
     * Parsed from the stored event JSON, then replaced by the basic_data of each successful server
     * response; its sponsors array is what the list shows and what syncSponsors posts.
     */
    JSONObject basicData;
    LinearLayout emptyView;
    ImageView eventImage;
    EditText nameInput;
    /**
     * Sponsor in the open sheet. On update it is the same object held in basicData's sponsors
     * array; on add it is a fresh object that is appended on save.
     */
    JSONObject sponsor;
    BottomSheetDialog bottomSheet;
    /**
     * One scratch path shared by camera output, the gallery copy and the crop input. It is chosen
     * again each time the sheet opens.
     */
    private File tempPhotoFile;
    /**
     * Set only when the crop screen returns a path; save reads it to decide whether to upload an
     * image first.
     */
    boolean imageChanged = false;
    /**
     * Index in the sponsors array of the sponsor being updated, or -1 when adding. Callers set it
     * before calling showSponsorSheet.
     */
    int editIndex;
    /**
     * The adapter's switch compares against these exact strings, so a label changed here must also
     * change there.
     */
    final CharSequence[] sponsorOptions = {"Update Sponsor", "Delete Sponsor"};
    /**
     * Also names the upload key and the stored URL, so a new image for an existing sponsor reuses
     * the same key.
     */
    String sponsorId;
    /**
     * Image to upload; it points at tempPhotoFile's path after a crop.
     */
    File imageFile;
    TransferUtility transferUtility;
    AmazonS3 s3Client;

    public AddSponsorsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_event_sponsors, container, false);

        sponsorsList = (RecyclerView) v.findViewById(R.id.sponsorsslist);
        sponsorsList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        sponsorsList.setLayoutManager(llm);

        emptyView = (LinearLayout) v.findViewById(R.id.no_playmtes);

        EventData eventData = getDataManager().getMatch();
        try {
            basicData = new JSONObject(eventData.getEventJson());
            // Only a non-empty array gets an adapter. An empty array hides the list and shows the
            // empty view. A missing sponsors key throws, and the exception is only printed.
            if(basicData.getJSONArray("sponsors").length() != 0){
                sponsorsList.setAdapter(new SponsorsAdapter(basicData.getJSONArray("sponsors")));
                emptyView.setVisibility(View.GONE);
            }else {
                sponsorsList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FloatingActionButton add  = (FloatingActionButton) v.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 makes showSponsorSheet prepare a new sponsor instead of loading one.
                editIndex = -1;
                showSponsorSheet();
            }
        });

        FrameLayout backBtn = (FrameLayout) v.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEventMenu();
            }
        });

        getDataManager().setManageScreen("AddEventSponsors");
        return v;
    }

    /**
     * The change is already in basicData when this runs; the whole object is posted, not just the
     * sponsor. Offline, nothing is sent, but basicData keeps the change.
     */
    private void syncSponsors(){
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_basic_data", basicData, new ApiCallback() {


                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // From here on basicData holds the server's objects, so sponsor and the
                        // old adapter array no longer point into it.
                        basicData = result.getJSONObject("data").getJSONObject("basic_data");
                        getDataManager().saveBasicData(basicData.toString());
                        hideProgressDialog();
                        // the sheet was never opened when a sponsor is deleted straight from the list
                        if (bottomSheet != null) {
                            bottomSheet.cancel();
                        }
                        if(basicData.getJSONArray("sponsors").length() != 0){
                            sponsorsList.setAdapter(new SponsorsAdapter(basicData.getJSONArray("sponsors")));
                            emptyView.setVisibility(View.GONE);
                            // Needed because the list is hidden while it is empty and must be
                            // shown again once sponsors exist.
                            sponsorsList.setVisibility(View.VISIBLE);
                        }else {
                            sponsorsList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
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
        }
    }

    /**
     * Replaces the manage container's fragment with the event menu.
     */
    public void showEventMenu()
    {
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new EventMoreFragment()).commit();
    }

    /**
     * Builds a new sheet on each call. editIndex decides whether an existing sponsor is loaded or
     * a new one is prepared.
     */
    private void showSponsorSheet(){
        // Reset so an image cropped for an earlier sheet is not uploaded with this one.
        imageChanged = false;
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_add_sponsors, null);
        setElevation(sheetView.findViewById(R.id.topbar));

        eventImage = (ImageView) sheetView.findViewById(R.id.event_img);
        eventImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermissionAndPick();
            }
        });

        nameInput = (EditText) sheetView.findViewById(R.id.name);

        try {
            if(editIndex >= 0){
                // This is the array's own instance, so the puts on save change basicData directly.
                sponsor = basicData.getJSONArray("sponsors").getJSONObject(editIndex);
                sponsorId = sponsor.getString("sponsor_id");
                nameInput.setText(sponsor.getString("sponsor_name"));
                ProfileImageLoader.loadImageWithFallback(getActivity(), eventImage, sponsor.getString("sponsor_pic"), R.drawable.eventimg);
            }else {
                // A new sponsor gets its id now, so the upload key can use it before the sponsor
                // is saved.
                sponsorId = String.valueOf(UUID.randomUUID());
                sponsor = new JSONObject();
                // The fields stay empty until save copies sponsorId and the typed name into them.
                sponsor.put("sponsor_id","");
                sponsor.put("sponsor_name","");
                sponsor.put("sponsor_pic","");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        final ImageView pick_image= (ImageView) sheetView.findViewById(R.id.edit_event);
        pick_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarChooser();
            }
        });

        View saveBtn = sheetView.findViewById(R.id.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a new image, an edited sponsor keeps its picture and a new one gets an
                // empty sponsor_pic.
                if (imageChanged){
                    uploadSponsorImage();
                }   else {
                    try {
                        if(editIndex >= 0){
                            sponsor.put("sponsor_id", sponsorId);
                            sponsor.put("sponsor_name", nameInput.getText().toString());
                            // Writes back the existing picture; optString gives an empty string if
                            // the key is absent.
                            sponsor.put("sponsor_pic", sponsor.optString("sponsor_pic"));
                            // Overwrites the same slot, so editIndex must still be a valid
                            // position in the array.
                            basicData.getJSONArray("sponsors").put(editIndex, sponsor);
                        }else {
                            sponsor.put("sponsor_id", sponsorId);
                            sponsor.put("sponsor_name", nameInput.getText().toString());
                            sponsor.put("sponsor_pic", "");
                            // A new sponsor is appended at the end of the array.
                            basicData.getJSONArray("sponsors").put(sponsor);
                        }
                        syncSponsors();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // The storage state checked here also decides which URI takePicture hands to the camera.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else{
            tempPhotoFile = new File(getActivity().getFilesDir(), "temp_photo.jpg");
        }

        // Order matters: initTransferUtility builds on the s3Client that initCredentials creates.
        initCredentials();
        initTransferUtility();


        FrameLayout backBtn = (FrameLayout) sheetView.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.cancel();
            }
        });

        // Makes the sheet full height.
        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(sheetView).show();

    }

    /**
     * takePicture Using Intent
     */
    public void takePicture() {
        // From Android N on, the external temp file is shared through a FileProvider content URI
        // with authority "<package>.provider". Older versions use a plain file URI. Without
        // mounted storage, the internal content provider's URI is used.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri values;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    values = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", tempPhotoFile);
                } else {
                    values = Uri.fromFile(tempPhotoFile);
                }
            } else{
                values = InternalStorageContentProvider.CONTENT_URI;
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, values);
            takePictureIntent.putExtra("return-data", true);
            // Request code 2; its result goes straight to cropping, which reads tempPhotoFile.
            startActivityForResult(takePictureIntent, 2);
        } catch (ActivityNotFoundException e) {
            Logger.logInfo("AddEventSponsors", "cannot take picture" + e);
        }
    }

    /**
     * browse media gallery for pictures
     */
    public void pickImage(){
        // Request code 1; the chosen image is copied into tempPhotoFile before cropping.
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
        pickImageIntent.setType("image/jpg");
        startActivityForResult(pickImageIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // Any non-OK result returns here, before the super call.
        if (resultCode != activity.RESULT_OK) return;
        switch(requestCode) {
            case 1:
                InputStream is = null;
                try {
                    is = getActivity().getContentResolver().openInputStream(data.getData());
                    try {
                        FileOutputStream fos = new FileOutputStream(tempPhotoFile);
                        try {
                            copyStream(is, fos);
                        } finally {
                            fos.close();
                        }
                    } finally {
                        is.close();
                    }
                    startCrop();
                } catch (Exception e) {
                    Log.e("AddEventSponsors", "Error while creating temp file", e);
                }
                break;
            case 2:
                startCrop();
                break;
            case 3:
                String imgPath = data.getStringExtra("image-path");
                // No path means the crop produced nothing, so the image is not marked as changed.
                if (imgPath == null) return;
                imageChanged = true;
                imageFile = new File(tempPhotoFile.getPath());
                // The preview is decoded from tempPhotoFile, the same path that was passed to the
                // crop screen.
                Bitmap myBitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                eventImage.setImageBitmap(myBitmap);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startCrop(){
        Intent cropIntent = new Intent(getActivity(), CropImage.class);
        cropIntent.putExtra("image-path", tempPhotoFile.getPath());
        cropIntent.putExtra("scale", true);
        // Aspect 5 to 2, so the crop is 2.5 times as wide as it is high, for example 500 by 200.
        // Request code 3.
        cropIntent.putExtra("aspectX", 5);
        cropIntent.putExtra("aspectY", 2);
        startActivityForResult(cropIntent, 3);
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        // read returns -1 at end of stream. Writing only bytesRead bytes keeps the last partial
        // buffer exact: 2500 bytes are written as 1024, 1024 and 452.
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * show profile picture chooser
     */
    public void showAvatarChooser(){
        final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Change Avatar");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Branches on the label text, so it must match the strings in options.
                if (options[item].equals("Take Photo")) {
                    takePicture();
                } else if (options[item].equals("Choose from Gallery")) {
                    pickImage();
                }
            }
        });
        builder.show();
    }

    /**
     * checks camera and storage permissions before showing the picture chooser
     */
    public void checkCameraPermissionAndPick(){
        // Needs both camera and external-storage write. If either is missing, both are requested
        // under code 1, which onRequestPermissionsResult answers.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            showAvatarChooser();
        } else{
            String[] permissions = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestCameraPermissions(permissions, 1);
        }
    }

    private void requestCameraPermissions(String[] permissions, int PERMISSION_REQUEST_CODE) {
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Requires exactly two results, both granted. An interrupted request gives empty
                // arrays and ends in the toast.
                if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    showAvatarChooser();
                } else {
                    Toast.makeText(getActivity(), "Sorry We are unable to open Camera", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void initCredentials(){
        // The Cognito caching provider is set to US_EAST_1, while createS3Client sets the S3
        // client's own region to AP_SOUTH_1.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getActivity().getApplicationContext(), "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_EAST_1);
        createS3Client(credentialsProvider);
    }
    public void createS3Client(CognitoCachingCredentialsProvider credentialsProvider){
        s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
    }

    public void initTransferUtility(){
        transferUtility = TransferUtility.builder().s3Client(s3Client).context(getActivity().getApplicationContext()).build();
    }
    public void uploadSponsorImage(){
        showProgressDialog();
        // Uploads imageFile to bucket "example-images" under key sponsors/<sponsorId>.jpg. The
        // progress dialog stays up until the listener hides it.
        TransferObserver transferObserver = transferUtility.upload("example-images", "sponsors/" + sponsorId + ".jpg", imageFile);
        observeUpload(transferObserver);
    }
    public void observeUpload(TransferObserver observer){
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int i, TransferState transferState) {
                Log.e("statechange", transferState+"");
                // Any of the three final states hides the dialog, but only COMPLETED goes on to
                // store the sponsor.
                if (transferState.toString().matches("COMPLETED|FAILED|CANCELED")) {
                    hideProgressDialog();
                }
                if(transferState.toString().equals("COMPLETED")){
                    // Built from the same region, bucket and key as the upload; sponsorId "abc"
                    // gives .../example-images/sponsors/abc.jpg.
                    String image_url = "https://s3.ap-south-1.amazonaws.com/example-images/sponsors/" + sponsorId + ".jpg";
                    try {
                        // The same write as a save without an image, except that sponsor_pic takes
                        // the new URL.
                        if(editIndex >= 0){
                            sponsor.put("sponsor_id", sponsorId);
                            sponsor.put("sponsor_name", nameInput.getText().toString());
                            sponsor.put("sponsor_pic", image_url);
                            basicData.getJSONArray("sponsors").put(editIndex, sponsor);
                        }else {
                            sponsor.put("sponsor_id", sponsorId);
                            sponsor.put("sponsor_name", nameInput.getText().toString());
                            sponsor.put("sponsor_pic", image_url);
                            basicData.getJSONArray("sponsors").put(sponsor);
                        }
                        syncSponsors();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressChanged(int i, long l, long l1) {
                // l bytes are done out of l1 in total; multiplying in long before dividing gives
                // 512 of 2048 as 25.
                int percentage = (int) (l * 100L / l1);
                Log.e("percentage",percentage +"");
            }

            @Override
            public void onError(int i, Exception e) {
                hideProgressDialog();
                showGenericError();
                Log.e("error","error");
            }
        });
    }

    /**
     * Shows one row per sponsor object in the array it is given, which is the array stored in
     * basicData. Each row opens an update or delete menu.
     */
    class SponsorsAdapter extends RecyclerView.Adapter<SponsorsAdapter.SponsorViewHolder> {

        private JSONArray sponsors;

        SponsorsAdapter(JSONArray sponsors){
            this.sponsors = sponsors;
        }

        @Override
        public SponsorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sponsors, viewGroup, false);
            return new SponsorViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SponsorViewHolder personViewHolder, final int i) {
            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), personViewHolder.profileImage, sponsors.getJSONObject(i).getString("sponsor_pic"), R.drawable.eventimg);
                personViewHolder.nameText.setText(sponsors.getJSONObject(i).get("sponsor_name").toString());

                personViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setItems(sponsorOptions, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String s = sponsorOptions[which].toString();
                                switch (s){
                                    case "Update Sponsor":
                                        dialog.dismiss();
                                        // The bound position becomes the index that the sheet and
                                        // the save code use.
                                        editIndex = i;
                                        showSponsorSheet();
                                        break;
                                    case "Delete Sponsor":
                                        // Removes from the array that basicData holds; the put
                                        // below sets it again before posting.
                                        sponsors.remove(i);
                                        try {
                                            basicData.put("sponsors", sponsors);
                                            syncSponsors();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Refreshes the list right away instead of waiting for the
                                        // server reply.
                                        notifyDataSetChanged();
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                        builder.show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return sponsors.length();
        }

        class SponsorViewHolder extends RecyclerView.ViewHolder {
            CircleImageView profileImage;
            TextView nameText;
            View divider;
            FrameLayout moreButton;

            SponsorViewHolder(View itemView) {
                super(itemView);
                profileImage = (CircleImageView) this.itemView.findViewById(R.id.profile_image);
                nameText = (TextView) this.itemView.findViewById(R.id.player_invite_name);
                divider   = this.itemView.findViewById(R.id.line);
                moreButton = (FrameLayout) this.itemView.findViewById(R.id.more);
            }
        }

    }
}
