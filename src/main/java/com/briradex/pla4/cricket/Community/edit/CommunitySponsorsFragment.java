/*
 * Lets a user list, add, edit and delete the sponsors kept in the community JSON held by the data
 * manager, then sends the whole community to the server. A bottom sheet collects a sponsor's name
 * and an optional picture. The picture comes from the camera or the gallery, is placed in
 * tempPhotoFile, is cropped to 5:2 through CropImage, and is uploaded to S3 under the sponsor's
 * id. The edit state lives in fields (editIndex, sponsor, sponsorId, imageSelected, imageFile).
 * showSponsorDialog sets them, and the save handler or the upload listener reads them later, so a
 * sheet must be open before any pick or upload. Each successful update_community reply replaces
 * both the stored community and the list adapter.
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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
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
import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.CropImage.CropImage;
import com.briradex.pla4.cricket.Util.InternalStorageContentProvider;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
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

public class CommunitySponsorsFragment extends BaseFragment{

    RecyclerView sponsorsList;
    LinearLayout noPlaymatesLayout;
    JSONObject community;
    BottomSheetDialog sheetDialog;
    EditText nameInput;
    ImageView eventImage;
    /**
     * Cleared each time the sheet opens and set only when the crop screen returns a path; it
     * decides whether saving uploads a picture first or saves the sponsor straight away.
     */
    boolean imageSelected = false;

    /**
     * Scratch file shared by camera output, gallery copies and the crop result; it sits on
     * external storage when that is mounted and in the app's files directory otherwise.
     */
    private File tempPhotoFile;

    AmazonS3 s3Client;
    TransferUtility transferUtility;

    File imageFile;
    String sponsorId;
    JSONObject sponsor;
    /**
     * -1 means the sheet adds a new sponsor; zero or more is the index in the community's sponsors
     * array that the save replaces.
     */
    int editIndex;

    /**
     * Labels for a row's menu; the adapter switches on these exact strings, so changing a label
     * means changing its case as well.
     */
    final CharSequence[] sponsorOptions = {"Update Sponsor", "Delete Sponsor"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_event_sponsors, container,
                false);

        sponsorsList = (RecyclerView) view.findViewById(R.id.sponsorsslist);
        sponsorsList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        sponsorsList.setLayoutManager(layoutManager);

        noPlaymatesLayout = (LinearLayout) view.findViewById(R.id.no_playmtes);

        // A community with no sponsors shows the empty-state layout instead of the list; if the
        // sponsors key is missing, the JSONException leaves the list without an adapter.
        try {
            community = getDataManager().getCommunity();
            if(community.getJSONArray("sponsors").length() != 0){
                sponsorsList.setAdapter(new SponsorsAdapter(community.getJSONArray("sponsors")));
                noPlaymatesLayout.setVisibility(View.GONE);
            }else{
                sponsorsList.setVisibility(View.GONE);
                noPlaymatesLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        FloatingActionButton addSponsors = (FloatingActionButton)view.findViewById(R.id.add);
        addSponsors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 makes showSponsorDialog start a blank sponsor instead of loading an existing
                // one.
                editIndex = -1;
                showSponsorDialog();
            }
        });

        FrameLayout backBtn = (FrameLayout) view.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommunityHome();
            }
        });


        getDataManager().setBackScreen("AddComSponsors");
        return view;
    }

    /**
     * Posts the entire community object rather than one sponsor, so the edits already made in
     * place to its sponsors array are what gets saved.
     */
    private void saveSponsors(){
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_community", community, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        getDataManager().setCommunity(result.getJSONObject("data").getJSONObject("community"));
                        community = result.getJSONObject("data").getJSONObject("community");
                        if(community.getJSONArray("sponsors").length() != 0){
                            sponsorsList.setAdapter(new SponsorsAdapter(community.getJSONArray("sponsors")));
                            noPlaymatesLayout.setVisibility(View.GONE);
                            // Shown again because onCreateView hides the list when the community
                            // started with no sponsors.
                            sponsorsList.setVisibility(View.VISIBLE);
                        }else{
                            sponsorsList.setVisibility(View.GONE);
                            noPlaymatesLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try, so the progress dialog closes even when the reply lacks
                    // data.community.
                    hideProgressDialog();
                }

                @Override
                public void onError(String msg) {
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    public void showCommunityHome() {
        getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
    }

    /**
     * Opens the add/edit sheet and resets the per-sheet state. imageSelected is cleared, sponsor
     * and sponsorId come from the array at editIndex or from a fresh UUID, and tempPhotoFile, the
     * S3 client and the transfer utility are rebuilt on each opening.
     */
    private void showSponsorDialog(){
        imageSelected = false;
        sheetDialog = new BottomSheetDialog(getActivity(),
                R.style.Material_App_BottomSheetDialog);

        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_add_sponsors, null);
        setElevation(sheetView.findViewById(R.id.topbar));

        eventImage = (ImageView) sheetView.findViewById(R.id.event_img);

        eventImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionsAndPick();
            }
        });

        nameInput = (EditText) sheetView.findViewById(R.id.name);

        try {
            if(editIndex >= 0){
                sponsor = community.getJSONArray("sponsors").getJSONObject(editIndex);
                sponsorId = sponsor.getString("sponsor_id");
                nameInput.setText(sponsor.getString("sponsor_name"));
                ProfileImageLoader.loadImageWithFallback(getActivity(), eventImage, sponsor.getString("sponsor_pic"), R.drawable.eventimg);
            }else{
                // A new sponsor gets a random UUID up front because the same id names both its S3
                // key (sponsors/<uuid>.jpg) and its saved record.
                sponsorId = String.valueOf(UUID.randomUUID());

                sponsor = new JSONObject();

                // Placeholder values; every save path overwrites all three fields before the
                // object goes into the array.
                sponsor.put("sponsor_id","");
                sponsor.put("sponsor_name","");
                sponsor.put("sponsor_pic","");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImageView editBtn = (ImageView) sheetView.findViewById(R.id.edit_event);

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePicker();
            }
        });

        View saveButton = sheetView.findViewById(R.id.save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes before saving, but nameInput and sponsor are still held in
                // fields, and the upload listener reads them later.
                sheetDialog.cancel();
                // With a cropped picture, the sponsor is recorded only after the S3 upload
                // completes; without one, it is recorded and saved now.
                if (imageSelected){
                    uploadImage();
                } else {
                    try {
                        if (editIndex >= 0) {
                            sponsor.put("sponsor_id", sponsorId);
                            sponsor.put("sponsor_name", nameInput.getText().toString());
                            // Editing without a new picture keeps the sponsor's existing
                            // sponsor_pic URL.
                            sponsor.put("sponsor_pic", sponsor.optString("sponsor_pic"));

                            // JSONArray.put with an index replaces the entry at editIndex instead
                            // of appending.
                            community.getJSONArray("sponsors").put(editIndex, sponsor);
                        } else {
                            sponsor.put("sponsor_id", sponsorId);
                            sponsor.put("sponsor_name", nameInput.getText().toString());
                            sponsor.put("sponsor_pic", "");

                            // A new sponsor is appended to the end of the sponsors array.
                            community.getJSONArray("sponsors").put(sponsor);
                        }

                        saveSponsors();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Same storage test that openCamera uses to choose its output Uri, so the camera writes
        // where this file points.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getActivity().getFilesDir(), "temp_photo.jpg");
        }

        // The S3 client must exist before createTransferUtility runs, because the utility is built
        // on s3Client.
        setupS3Credentials();
        createTransferUtility();

        FrameLayout backBtn = (FrameLayout) sheetView.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.cancel();
            }
        });

        sheetDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        sheetDialog.contentView(sheetView).show();
    }

    /**
     * Starts the camera with request code 2 and tells it to write into tempPhotoFile. On mounted
     * storage, Android N or later gets a FileProvider Uri with authority packageName + ".provider"
     * and older versions get a file Uri; unmounted storage uses the internal content provider's
     * Uri. A device with no camera app only logs the failure.
     */
    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(getActivity(),getActivity()
                            .getApplicationContext().getPackageName() +".provider", tempPhotoFile) : Uri.fromFile(tempPhotoFile) : InternalStorageContentProvider.CONTENT_URI);
            cameraIntent.putExtra("return-data", true);
            startActivityForResult(cameraIntent, 2);
        } catch (ActivityNotFoundException e) {
            Logger.logInfo("AddComSponsors", "cannot take picture" + e);
        }
    }

    /**
     * Request code 1; onActivityResult copies the picked content into tempPhotoFile before
     * cropping.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/jpg");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {

            // photo taken with the camera
            case 2:
                cropImage();
                break;

            // photo picked from the gallery
            case 1:
                try {

                    // Nested finally blocks close the output stream and then the input stream even
                    // if the copy throws; any error is logged and cropping is skipped.
                    InputStream inputStream = getActivity().getContentResolver()
                            .openInputStream(data.getData());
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

                    cropImage();

                } catch (Exception e) {
                    Log.e("AddComSponsors", "Error while creating temp file", e);
                }

                break;

            // result of the crop screen
            case 3:
                // The returned path is only checked for null; the bitmap itself is read from
                // tempPhotoFile, the same path handed to CropImage.
                String path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }

                imageSelected = true;

                // uploadImage sends imageFile, so this must be set before save is pressed with
                // imageSelected true.
                imageFile = new File(tempPhotoFile.getPath());

                Bitmap imageBitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath());

                eventImage.setImageBitmap(imageBitmap);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Opens CropImage on tempPhotoFile with a 5:2 aspect ratio, for example 500 by 200 pixels,
     * under request code 3.
     */
    private void cropImage() {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", tempPhotoFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 2);

        startActivityForResult(intent, 3);
    }

    /**
     * Copies in chunks of 1024 bytes until read returns -1; a 2500-byte image takes three reads of
     * 1024, 1024 and 452 bytes. Neither stream is closed here; the caller closes both.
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
     * The choice is matched by label text, so the labels and the comparisons must stay in step.
     */
    public void showImagePicker() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Change Avatar");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    openCamera();
                } else if (options[item].equals("Choose from Gallery")) {
                    openGallery();
                }
            }
        });
        builder.show();
    }

    /**
     * Requests camera and storage permission together under request code 1 if either one is
     * missing; otherwise it shows the picker straight away.
     */
    public void checkPermissionsAndPick() {
        if(ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ){
            askForPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }else{
            showImagePicker();
        }
    }

    private void askForPermissions(String[] permissions, int requestCode) {

        requestPermissions(
                permissions,
                requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Both results must be granted. A denial of either one, or an empty result array, shows
        // the toast instead of the picker.
        if (requestCode == 1) {
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    ) {
                showImagePicker();
            } else {
                Toast.makeText(getActivity(), "Sorry We are unable to open Camera",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds Cognito caching credentials and passes them to createS3Client; showSponsorDialog runs
     * this before createTransferUtility.
     */
    public void setupS3Credentials() {

        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getActivity().getApplicationContext(),
                "us-east-1:YOUR_IDENTITY_POOL_ID", // Identity Pool ID
                Regions.US_EAST_1 // Region
        );
        createS3Client(credentialsProvider);
    }

    public void createS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        // Create an S3 client
        s3Client = new AmazonS3Client(credentialsProvider);
        // Sets the bucket region to AP_SOUTH_1, which is the same host used in the sponsor_pic URL
        // built after an upload.
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
    }

    public void createTransferUtility() {
        transferUtility = TransferUtility.builder()
                .s3Client(s3Client)
                .context(getActivity().getApplicationContext())
                .build();
    }

    /**
     * Uploads imageFile to sample-bucket under sponsors/<sponsorId>.jpg. Editing an existing
     * sponsor reuses its id, so the new picture goes to the same key. The progress dialog opened
     * here is closed by the listener.
     */
    public void uploadImage() {
        showProgressDialog();

        TransferObserver uploadObserver;

        uploadObserver = transferUtility.upload("sample-bucket", "sponsors/" + sponsorId + ".jpg", imageFile);

        // Attach a listener to the observer to get state update and progress notifications
        attachTransferListener(uploadObserver);

    }

    public void attachTransferListener(TransferObserver observerLocal) {
        observerLocal.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("statechange", state+"");
                if (state.toString().matches("COMPLETED|FAILED|CANCELED")) {
                    hideProgressDialog();
                }
                // Only the completed state saves the sponsor.
                if (state.toString().equals("COMPLETED")){
                    // Built from the same bucket, region and key as the upload; for example,
                    // sponsorId abc gives .../sample-bucket/sponsors/abc.jpg.
                    String sponsorUrl = "https://s3.ap-south-1.amazonaws.com/sample-bucket/sponsors/" + sponsorId + ".jpg";
                    try {
                        if (editIndex >= 0) {
                            sponsor.put("sponsor_id", sponsorId);
                            sponsor.put("sponsor_name", nameInput.getText().toString());
                            sponsor.put("sponsor_pic", sponsorUrl);

                            community.getJSONArray("sponsors").put(editIndex, sponsor);
                        } else {
                            sponsor.put("sponsor_id", sponsorId);
                            sponsor.put("sponsor_name", nameInput.getText().toString());
                            sponsor.put("sponsor_pic", sponsorUrl);

                            community.getJSONArray("sponsors").put(sponsor);
                        }

                        saveSponsors();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                // 51200 / 2048 = 25, whereas 512 / 2048 * 100 would give 0.
                int percentage = (int) (bytesCurrent * 100 / bytesTotal);
                Log.e("percentage",percentage +"");

            }

            @Override
            public void onError(int id, Exception ex) {

                // Closes the progress dialog and shows the generic error; the sponsor is not added
                // and nothing is posted.
                hideProgressDialog();
                showGenericError();
                Log.e("error","error");

            }

        });
    }

    /**
     * Shows one row per sponsor from the JSONArray it is given. In this fragment that is the array
     * obtained from community, so removing entries here also changes community.
     */
    class SponsorsAdapter extends RecyclerView.Adapter{

        private JSONArray sponsors;

        SponsorsAdapter(JSONArray sponsors){
            this.sponsors = sponsors;
        }

        @Override
        public SponsorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSponsorHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSponsor((SponsorViewHolder) holder, position);

        }

        public SponsorViewHolder createSponsorHolder(ViewGroup parent, int viewType){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsors, parent, false);
            return new SponsorViewHolder(itemView);
        }

        public void bindSponsor(SponsorViewHolder vh, final int position){
            try {
                // The loader shows the eventimg drawable in place of the sponsor's picture when
                // that picture can't be used.
                ProfileImageLoader.loadImageWithFallback(getActivity(), vh.profileImage, sponsors.getJSONObject(position).getString("sponsor_pic"), R.drawable.eventimg);
                vh.nameText.setText(sponsors.getJSONObject(position).get("sponsor_name").toString());

                vh.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        builder.setItems(sponsorOptions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (sponsorOptions[which].toString()) {
                                    case "Update Sponsor":
                                        dialog.dismiss();
                                        // position is the index captured when this row was bound;
                                        // it becomes the entry that showSponsorDialog loads and
                                        // that the save handler replaces.
                                        editIndex = position;
                                        showSponsorDialog();

                                        break;
                                    case "Delete Sponsor":
                                        // Removes the entry from the array, stores the array back
                                        // in community and posts it. notifyDataSetChanged redraws
                                        // the list right away, and a successful save then swaps in
                                        // a new adapter.
                                        sponsors.remove(position);
                                        try {
                                            community.put("sponsors",sponsors);
                                        saveSponsors();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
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

                profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
                nameText = (TextView) itemView.findViewById(R.id.player_invite_name);
                divider = itemView.findViewById(R.id.line);
                moreButton = (FrameLayout) itemView.findViewById(R.id.more);
            }
        }
    }
}
