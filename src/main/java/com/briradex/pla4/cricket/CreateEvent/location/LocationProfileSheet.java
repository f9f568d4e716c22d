/*
 * Builds and shows a bottom sheet that describes one ground from a JSON object. showProfile
 * inflates the profile layout and fills the name, address, landmark and station texts. It shows or
 * hides one row for each facility, each security and parking option, and each ground type. Four
 * boolean fields record whether each section found at least one item, and at the end each section
 * shows either its content or its error view. Every call builds a new dialog and view, but the
 * flags live on the instance.
 */
package com.briradex.pla4.cricket.CreateEvent.location;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationProfileSheet {
    /**
     * Used both to build the dialog and to inflate its layout.
     */
    public Context context;
    private BottomSheetDialog profileSheet;
    private RelativeLayout plainSurfaceLayout,redSoilLayout;
    private TextView nameText,addressText,landmarkText,busStationText,railwayStationText,netsText,pitchText;
    private RelativeLayout gatesLayout,seatingLayout,foodCourtLayout,restroomLayout,lockerLayout,showerLayout,dressingRoomLayout,wheelchairLayout;
    private RelativeLayout securityLayout,cctvLayout,carParkingLayout,bikeParkingLayout;
    private RelativeLayout grassSurfaceLayout,hardSurfaceLayout;
    /**
     * Set to true by showProfile when a section has at least one item; read after all keys are
     * processed to pick the content or error view for each section.
     */
    boolean hasFacilities=false;
    boolean hasSecurity=false;
    boolean hasStations=false;
    boolean hasGround=false;
    public LocationProfileSheet(Context context)
    {
        this.context=context;
    }

    public void  showProfile(JSONObject data) {
        // A new dialog is created on every call, so earlier sheets are not reused.
        profileSheet = new BottomSheetDialog(context, R.style.Material_App_BottomSheetDialog);
        View profileSheetView = LayoutInflater.from(context).inflate(R.layout.location_profile_view, null);
        ViewCompat.setElevation(profileSheetView.findViewById(R.id.topbar), 5);
        RelativeLayout relativeLayout = (RelativeLayout) profileSheetView.findViewById(R.id.topbar);
        // On API 21 and above, the elevation is also set directly on the top bar view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            relativeLayout.setElevation(5);
        }
        pitchText = (TextView) profileSheetView.findViewById(R.id.pitch);
        netsText = (TextView) profileSheetView.findViewById(R.id.nets);
        nameText = (TextView) profileSheetView.findViewById(R.id.name);
        landmarkText = (TextView) profileSheetView.findViewById(R.id.landmark);
        addressText = (TextView) profileSheetView.findViewById(R.id.address);
        busStationText = (TextView) profileSheetView.findViewById(R.id.busstation);
        railwayStationText = (TextView) profileSheetView.findViewById(R.id.railwaystation);
        gatesLayout = (RelativeLayout) profileSheetView.findViewById(R.id.gatesr);
        seatingLayout = (RelativeLayout) profileSheetView.findViewById(R.id.seatingr);
        foodCourtLayout = (RelativeLayout) profileSheetView.findViewById(R.id.foodcourtr);
        restroomLayout = (RelativeLayout) profileSheetView.findViewById(R.id.restroomr);
        lockerLayout = (RelativeLayout) profileSheetView.findViewById(R.id.lockerr);
        showerLayout = (RelativeLayout) profileSheetView.findViewById(R.id.showerr);
        dressingRoomLayout = (RelativeLayout) profileSheetView.findViewById(R.id.dressingroomr);
        wheelchairLayout = (RelativeLayout) profileSheetView.findViewById(R.id.wheelchairr);
        securityLayout = (RelativeLayout) profileSheetView.findViewById(R.id.securityr);
        cctvLayout = (RelativeLayout) profileSheetView.findViewById(R.id.cctvr);
        carParkingLayout = (RelativeLayout) profileSheetView.findViewById(R.id.carparkingr);
        bikeParkingLayout = (RelativeLayout) profileSheetView.findViewById(R.id.bikeparkingr);
        grassSurfaceLayout = (RelativeLayout) profileSheetView.findViewById(R.id.grasssurfacer);
        hardSurfaceLayout = (RelativeLayout) profileSheetView.findViewById(R.id.hardsurfacer);
        redSoilLayout = (RelativeLayout) profileSheetView.findViewById(R.id.redsoilr);
        plainSurfaceLayout = (RelativeLayout) profileSheetView.findViewById(R.id.plainsurfacer);
        FrameLayout back = (FrameLayout) profileSheetView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet from its back button.
                profileSheet.cancel();
            }
        });
        // Every key read below must exist, or a JSONException jumps to the catch. That skips every
        // later step in the block, including the section visibility, yet the sheet is still shown
        // after the catch.
        try {
            // An empty name or address leaves the layout's default text, while an empty landmark
            // is shown as "N/A".
            if(!data.get("name").toString().equals("")){
                nameText.setText(FormatUtil.capitalize(data.get("name").toString()));
            }
            if(!data.get("address").toString().equals("")){
                addressText.setText(FormatUtil.capitalize(data.get("address").toString()));
            }
            if(!data.get("landmark").toString().equals("")){
                landmarkText.setText(FormatUtil.capitalize(data.get("landmark").toString()));
            }else{
                landmarkText.setText("N/A");
            }
            //check for facilities
            if(data.getJSONObject("facilities").get("gates").toString().equals("yes")){
                // Each facility row appears only when its key equals exactly "yes", lowercase. Any
                // other value hides the row, and a single "yes" among the eight keys is enough to
                // set hasFacilities.
                gatesLayout.setVisibility(View.VISIBLE);
                hasFacilities=true;
            }else{
                gatesLayout.setVisibility(View.GONE);
            }
            if(data.getJSONObject("facilities").get("seating").toString().equals("yes")){
                seatingLayout.setVisibility(View.VISIBLE);
                hasFacilities=true;
            }else{
                seatingLayout.setVisibility(View.GONE);
            }
            if(data.getJSONObject("facilities").get("foodcourt").toString().equals("yes")){
                foodCourtLayout.setVisibility(View.VISIBLE);
                hasFacilities=true;
            }else{
                foodCourtLayout.setVisibility(View.GONE);
            }
            if(data.getJSONObject("facilities").get("restroom").toString().equals("yes")){
                restroomLayout.setVisibility(View.VISIBLE);
                hasFacilities=true;
            }else{
                restroomLayout.setVisibility(View.GONE);
            }
            if(data.getJSONObject("facilities").get("locker").toString().equals("yes")){
                lockerLayout.setVisibility(View.VISIBLE);
                hasFacilities=true;
            }else{
                lockerLayout.setVisibility(View.GONE);
            }
            if(data.getJSONObject("facilities").get("shower").toString().equals("yes")){
                showerLayout.setVisibility(View.VISIBLE);
                hasFacilities=true;
            }else{
                showerLayout.setVisibility(View.GONE);
            }
            if(data.getJSONObject("facilities").get("dressingroom").toString().equals("yes")){
                dressingRoomLayout.setVisibility(View.VISIBLE);
                hasFacilities=true;
            }else{
                dressingRoomLayout.setVisibility(View.GONE);
            }
            if(data.getJSONObject("facilities").get("wheelchair").toString().equals("yes")){
                wheelchairLayout.setVisibility(View.VISIBLE);
                hasFacilities=true;
            }else{
                wheelchairLayout.setVisibility(View.GONE);
            }
            //check for security and parking
            if(data.getJSONObject("security").get("security").toString().equals("yes")){
                // The "security" object also holds the two parking keys, so parking alone can mark
                // this section as present.
                securityLayout.setVisibility(View.VISIBLE);
                hasSecurity=true;
            }else{
                securityLayout.setVisibility(View.GONE);
            }
            if(data.getJSONObject("security").get("cctv").toString().equals("yes")){
                cctvLayout.setVisibility(View.VISIBLE);
                hasSecurity=true;
            }else{
                cctvLayout.setVisibility(View.GONE);
            }
            if(data.getJSONObject("security").get("carparking").toString().equals("yes")){
                carParkingLayout.setVisibility(View.VISIBLE);
                hasSecurity=true;
            }else{
                carParkingLayout.setVisibility(View.GONE);
            }
            if(data.getJSONObject("security").get("bikeparking").toString().equals("yes")){
                bikeParkingLayout.setVisibility(View.VISIBLE);
                hasSecurity=true;
            }else{
                bikeParkingLayout.setVisibility(View.GONE);
            }
            //check for ground
            if(data.get("groundtype").toString().equals("grasssurface")){
                // groundtype is a single string compared against four values, so at most one of
                // these rows stays visible. For example, "redsoil" shows only the red-soil row,
                // and an unknown value hides all four.
                grassSurfaceLayout.setVisibility(View.VISIBLE);
                hasGround=true;
            }else{
                grassSurfaceLayout.setVisibility(View.GONE);
            }
            if(data.get("groundtype").toString().equals("hardsurface")){
                hardSurfaceLayout.setVisibility(View.VISIBLE);
                hasGround=true;
            }else{
                hardSurfaceLayout.setVisibility(View.GONE);
            }
            if(data.get("groundtype").toString().equals("redsoil")){
                redSoilLayout.setVisibility(View.VISIBLE);
                hasGround=true;
            }else{
                redSoilLayout.setVisibility(View.GONE);
            }
            if(data.get("groundtype").toString().equals("plainsurface")){
                plainSurfaceLayout.setVisibility(View.VISIBLE);
                hasGround=true;
            }else{
                plainSurfaceLayout.setVisibility(View.GONE);
            }
            if(data.get("pitch").toString().equals("CURED")){
                // Only the exact uppercase "CURED" matches; any other value shows "UN-CURED". A
                // cured pitch also sets hasGround, so the ground section can show even when the
                // ground type is unknown.
                pitchText.setText("CURED");
                hasGround=true;
            }else{
                pitchText.setText("UN-CURED");
            }
            if(data.get("practicenets").toString().equals("YES")){
                // Compared with uppercase "YES", unlike the lowercase "yes" used for facilities
                // and security.
                netsText.setText("YES");
                hasGround=true;
            }else{
                netsText.setText("NO");
            }
            if(!data.get("railwaystation").toString().equals("")){
                hasStations=true;
                railwayStationText.setText(data.get("railwaystation").toString());
            }else{
                // The railway check sets hasStations either way, and the bus check can only set it
                // to true. The section therefore shows if either station is present; for example,
                // an empty railway with bus "Central" still shows it.
                hasStations=false;
                railwayStationText.setText("N/A");
            }
            if(!data.get("busstation").toString().equals("")){
                hasStations=true;
                busStationText.setText(data.get("busstation").toString());
            }else{
                busStationText.setText("N/A");
            }
            // The section containers are looked up here; each is paired with an error view, and
            // exactly one of each pair ends up visible.
            LinearLayout facilities = (LinearLayout) profileSheetView.findViewById(R.id.facilities_layout);
            RelativeLayout facilitiesError = (RelativeLayout) profileSheetView.findViewById(R.id.facilities_error);
            LinearLayout security = (LinearLayout) profileSheetView.findViewById(R.id.security_parking_layout);
            RelativeLayout securityError = (RelativeLayout) profileSheetView.findViewById(R.id.security_parking_error);
            LinearLayout station = (LinearLayout) profileSheetView.findViewById(R.id.station_layout);
            RelativeLayout stationError = (RelativeLayout) profileSheetView.findViewById(R.id.stations_error);
            LinearLayout ground = (LinearLayout) profileSheetView.findViewById(R.id.ground);
            RelativeLayout groundError = (RelativeLayout) profileSheetView.findViewById(R.id.ground_error);
            // A section with nothing found shows its error view instead of an empty block.
            if(hasFacilities){
                facilities.setVisibility(View.VISIBLE);
                facilitiesError.setVisibility(View.GONE);
            }else{
                facilities.setVisibility(View.GONE);
                facilitiesError.setVisibility(View.VISIBLE);
            }
            if(hasSecurity){
                security.setVisibility(View.VISIBLE);
                securityError.setVisibility(View.GONE);
            }else{
                security.setVisibility(View.GONE);
                securityError.setVisibility(View.VISIBLE);
            }
            if(hasStations){
                station.setVisibility(View.VISIBLE);
                stationError.setVisibility(View.GONE);
            }else{
                station.setVisibility(View.GONE);
                stationError.setVisibility(View.VISIBLE);
            }
            if(hasGround){
                ground.setVisibility(View.VISIBLE);
                groundError.setVisibility(View.GONE);
            }else{
                ground.setVisibility(View.GONE);
                groundError.setVisibility(View.VISIBLE);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Makes the sheet fill the full height. The content must be attached before show is
        // called.
        profileSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        profileSheet.contentView(profileSheetView).show();
    }
}
