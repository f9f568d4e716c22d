/*
 * Collects the remaining registration details (name, birth date, gender, city, state and country)
 * and prefills the address fields from the device location. On creation it reads the shared user
 * profile from RegistrationActivity and prefills the name. It then asks for location permission;
 * once permission is granted, fetchLocation reads a GPS fix and fetchAddressFromLocation
 * reverse-geocodes it into the city, state and country fields. On submit it validates the fields,
 * writes them back into the same profile object, builds a registration payload with a credit
 * transaction, and moves to ReferralCodeFragment. submitRegistration posts such a payload, seeds
 * local storage and restarts the app at the splash screen.
 */
package com.briradex.pla4.cricket.LoginRegistration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SplashscreenActivity;
import com.briradex.pla4.cricket.Util.PermissionChecker;
import com.briradex.pla4.cricket.Util.TokenStore;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityCountryFragment extends BaseFragment{

    /**
     * Same JSONObject instance that RegistrationActivity returns from getUserData, so every put on
     * it also changes the activity's copy. It is read again later for the email-based name
     * fallback.
     */
    JSONObject userProfile;
    EditText nameEdit,cityEdit,stateEdit;
    /**
     * Refilled with today's date each time the picker opens, so the dialog always starts on the
     * current day.
     */
    private int dobYear,dobMonth,dobDay;
    EditText dobEdit;
    TextView countryText;
    /**
     * Decimal strings of the last GPS fix; both stay null until fetchLocation finds a location.
     * Putting null into a JSONObject removes the key, so without a fix the profile carries no
     * coordinates.
     */
    String latitude;
    String longitude;
    /**
     * Default used when the gender radio group is never touched.
     */
    String gender="male";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_city_country, container, false);
        setElevation(v.findViewById(R.id.topbar));
        ((RegistrationActivity)getActivity()).setCurrentPage("CityCountry");
        nameEdit=v.findViewById(R.id.name);
        cityEdit=v.findViewById(R.id.city);
        stateEdit=v.findViewById(R.id.state);
        dobEdit=v.findViewById(R.id.dob);
        countryText=v.findViewById(R.id.country_txt);

        dobEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        // getUserData's profile must already hold "name"; if it does not, get throws
        // JSONException, which is caught so the rest of the view still builds.
        try {
            userProfile=((RegistrationActivity)getActivity()).getUserData();
            nameEdit.setText(userProfile.get("name").toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Button submit=v.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Country is not part of this check because the user never types it; only the
                    // geocoding result fills it.
                    if(nameEdit.getText().toString().length()==0||dobEdit.getText().toString().length()==0||cityEdit.getText().toString().length()==0||stateEdit.getText().length()==0){
                        Toast.makeText(getActivity(), "Fill all fields", Toast.LENGTH_LONG).show();
                    }else{
                        // Whitespace is stripped and the text lowercased before storing, so "New
                        // Delhi" is sent as "newdelhi"; state and country are treated the same
                        // way.
                        String city=cityEdit.getText().toString().replaceAll("\\s","").toLowerCase();
                        String country=countryText.getText().toString().replaceAll("\\s","").toLowerCase();
                        String state=stateEdit.getText().toString().replaceAll("\\s","").toLowerCase();
                        // The name and date of birth are stored exactly as shown, unlike the
                        // normalised location fields.
                        userProfile.put("gender",gender);
                        userProfile.put("dob",dobEdit.getText().toString());
                        userProfile.put("name",nameEdit.getText().toString());
                        userProfile.put("city",city);
                        userProfile.put("state",state);
                        userProfile.put("country",country);
                        userProfile.put("latitude",latitude);
                        userProfile.put("longitude",longitude);
                        // Epoch milliseconds as a string, taken from currentTimestamp.
                        userProfile.put("loggedin_time",currentTimestamp());

                        try {
                            userProfile.put("device_ids_cricket",((RegistrationActivity)getActivity()).getDeviceIds());
                            // A single random UUID supplies both the order id (with a fixed
                            // prefix) and the purchase token, so the two always carry the same
                            // value.
                            UUID uuid=UUID.randomUUID();
                            String orderId="sportsapp."+uuid;
                            String purchaseToken=String.valueOf(uuid);
                            JSONObject transaction_details=new JSONObject();
                            transaction_details.put("user_id","");
                            transaction_details.put("transaction_type","credit");
                            // The registration credit is a fixed 100 points, recorded as a
                            // "credit" transaction whose user_id is left blank.
                            transaction_details.put("points_used","100");

                            Calendar mcurrentDate=Calendar.getInstance();
                            int day=mcurrentDate.get(Calendar.DAY_OF_MONTH);
                            int month=mcurrentDate.get(Calendar.MONTH);
                            int year=mcurrentDate.get(Calendar.YEAR);
                            int hours=mcurrentDate.get(Calendar.HOUR_OF_DAY);
                            int minutes=mcurrentDate.get(Calendar.MINUTE);

                            // Calendar.MONTH is zero-based, hence month+1. Fields are not
                            // zero-padded, so day 5, month index 2 at 09:07 gives "5/3/" then the
                            // year, then " 9:7".
                            transaction_details.put("transaction_date",String.valueOf(day)+"/"+String.valueOf(month+1)+"/"+String.valueOf(year)+" "+String.valueOf(hours)+":"+String.valueOf(minutes));
                            transaction_details.put("transaction_via","sku_new_registration");

                            JSONObject credited_to=new JSONObject();
                            credited_to.put("id","sportsapp_cricket");
                            credited_to.put("name","Sportsapp cricket");
                            credited_to.put("profile_pic","n/a");
                            transaction_details.put("credited_to",credited_to);

                            JSONObject purchase_info=new JSONObject();
                            purchase_info.put("orderId",orderId);
                            purchase_info.put("packageName",getActivity().getPackageName());
                            purchase_info.put("productId","sku_new_registration");
                            // Uses the same Calendar instance as transaction_date, so both
                            // describe the same moment.
                            purchase_info.put("purchaseTime",String.valueOf(mcurrentDate.getTimeInMillis()));
                            purchase_info.put("purchaseState","0");
                            purchase_info.put("developerPayload","");
                            purchase_info.put("purchaseToken",purchaseToken);

                            transaction_details.put("purchase_info",purchase_info);

                            // The request body combines the profile, an empty referral, the
                            // transaction and the sport.
                            JSONObject postData=new JSONObject();
                            postData.put("profile",userProfile);
                            postData.put("referral","");
                            postData.put("transaction_details",transaction_details);
                            postData.put("sport","cricket");

                            // Replaces this screen inside register_container; the profile edits
                            // made above are already visible to the activity through the shared
                            // object.
                            getFragmentManager().beginTransaction().replace(R.id.register_container, new ReferralCodeFragment()).commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        RadioGroup genderGroup=v.findViewById(R.id.gander);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Maps the checked radio id to the stored string; any other id leaves the previous
                // value in place.
                switch (i){
                    case R.id.male:
                        gender="male";
                        break;
                    case R.id.female:
                        gender="female";
                        break;
                    case R.id.other:
                        gender="other";
                        break;
                }
            }
        });

        FrameLayout back=v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        TextView termsAndCondition=v.findViewById(R.id.termsandcondition);
        // Span offsets below are character indices into this exact sentence, so any change to the
        // wording needs new offsets.
        SpannableString ss = new SpannableString("By continuing, I confirm that I have read and agree to the Terms & Conditions and Privacy Policy");
        ClickableSpan clickableSpan1=new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent termsPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sportsapp.example/terms_and_conditions.html"));
                startActivity(termsPage);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour from the base span but removes the default underline.
                ds.setUnderlineText(false);
            }
        };
        // End offsets are exclusive, so 59 to 77 covers exactly "Terms & Conditions". The second
        // span, 81 to 96, reaches the last character of the 96-character string.
        ss.setSpan(clickableSpan1,59,77,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2=new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent privacyPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sportsapp.example/privacy_policy.html"));
                startActivity(privacyPage);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan2,81,96,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndCondition.setText(ss);
        // Without LinkMovementMethod, the TextView would not dispatch taps to the ClickableSpans.
        termsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());

        // Runs last, after the edit fields are bound, because the location path writes into them.
        requestLocationPermission();
        return v;
    }

    /**
     * Checks only coarse location, but when that is missing it requests both coarse and fine under
     * request code 1. If coarse is already granted, it goes straight to fetchLocation.
     */
    public void requestLocationPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            };
            requestPermissions(permissions, 1);
        }else{
            fetchLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Proceeds only when both requested permissions come back granted; any denial
                // shows the toast instead.
                if (grantResults.length==2&&grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                }else {
                    showToast("Please grant location permission");
                }
                return;
            }
        }
    }

    /**
     * Requires fine location, checked through PermissionChecker. With GPS available, it stores the
     * coordinates and starts the reverse-geocode lookup; otherwise it shows a non-cancelable
     * dialog.
     */
    public void fetchLocation(){
        PermissionChecker permissionChecker = new PermissionChecker(getActivity());

        if (permissionChecker.isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            com.briradex.pla4.cricket.SpecialUtil.GpsTracker gpsTracker = new com.briradex.pla4.cricket.SpecialUtil.GpsTracker(getActivity());
            if(gpsTracker.isLocationAvailable()){

                latitude=String.valueOf(gpsTracker.getLatitude());
                longitude=String.valueOf(gpsTracker.getLongitude());

                // fetchAddressFromLocation also shows the progress dialog; both paths end with
                // hideProgressDialog in the callback or the offline branch.
                showProgressDialog();
                fetchAddressFromLocation(gpsTracker.getLatitude(),gpsTracker.getLongitude());
            }else{
                // Tapping OK calls fetchLocation again, so the dialog keeps reappearing until a
                // location becomes available.
                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                builder.setTitle("GPS is not enabled");
                builder.setMessage("This app won't function with out your location,we will get your near by events using location");
                builder.setCancelable(false);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        fetchLocation();
                        dialogInterface.cancel();
                    }
                });
                builder.show();
            }
        } else {
            showToast("Please grant permission to access location");
        }
    }


    /**
     * Sends a reverse-geocoding GET with the coordinates through the base fragment's connection
     * tracker. Only the first result is used, and the address fields are filled only if results is
     * non-empty.
     */
    public void fetchAddressFromLocation(double latitude, double longitude){

        if(isConnected()){
            showProgressDialog();
            getConnectionTracker().get("maps/api/geocode/json?latlng="+String.valueOf(latitude)+","+String.valueOf(longitude)+"&sensor=true&key=YOUR_GOOGLE_MAPS_API_KEY",new ApiCallback() {
                @Override
                public void onSuccess(JSONObject responce) {
                    hideProgressDialog();

                    try {
                        // An empty results array goes to the else branch, which tells a lookup
                        // miss apart from GPS being off.
                        if(responce.getJSONArray("results").length()!=0){
                            String city="",country="",state="";
                            JSONObject results=responce.getJSONArray("results").getJSONObject(0);

                            // Pick city, state and country from the first geocoding result
                            for(int i=0;i<results.getJSONArray("address_components").length();i++){
                                // Compares only the first entry of each component's "types" array.
                                // If several components match, the last one wins.
                                if(results.getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equals("locality")){
                                    city=results.getJSONArray("address_components").getJSONObject(i).get("long_name").toString();
                                }
                                if(results.getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equals("administrative_area_level_1")){
                                    state=results.getJSONArray("address_components").getJSONObject(i).get("long_name").toString();
                                }
                                if(results.getJSONArray("address_components").getJSONObject(i).getJSONArray("types").get(0).toString().equals("country")){
                                    country=results.getJSONArray("address_components").getJSONObject(i).get("long_name").toString();
                                }
                            }

                            // Each missing value borrows the other. For example, only a locality
                            // of "Pune" gives state "Pune" too; if both are empty, both stay
                            // empty.
                            if(state.equals("")||state==null){
                                state=city;
                            }
                            if(city.equals("")||city==null){
                                city=state;
                            }
                            cityEdit.setText(city);
                            stateEdit.setText(state);
                            countryText.setText(country);
                            // If the name is still blank, uses the part of the profile email
                            // before the first "@". A missing "email" key throws JSONException,
                            // which is caught below.
                            if(nameEdit.getText().toString().length()==0){
                                String[] parts = userProfile.get("email").toString().split("@");
                                nameEdit.setText(parts[0]);
                            }
                        }

                        else{
                            // A new tracker is created here to re-check whether location is
                            // currently available before choosing between a toast and the GPS
                            // dialog.
                            final com.briradex.pla4.cricket.SpecialUtil.GpsTracker gpsTracker = new com.briradex.pla4.cricket.SpecialUtil.GpsTracker(getActivity());
                            if(gpsTracker.isLocationAvailable()){
                                showToast("Unable to find address for your location");
                            }else{
                                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                                builder.setTitle("GPS is not enabled");
                                builder.setMessage("This app won't function with out your location,we will get your near by events using location");
                                builder.setCancelable(false);
                                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        fetchLocation();
                                        dialogInterface.cancel();
                                    }
                                });
                                builder.show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorString) {
                    // Network failures show the recheck-internet message and clear the progress
                    // dialog; the fields keep whatever they held before.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }else{
            hideProgressDialog();
            showToast("No Internet Connection");
        }
    }


    /**
     * Posts the payload to "registration". Only a "validreferral" response finishes signup;
     * "invalidreferral" shows a toast, and any other type only hides the progress dialog.
     */
    public void submitRegistration(JSONObject postData){
        if(isConnected()){
            showProgressDialog();
            getConnectionTracker().post("registration",postData,new ApiCallback() {
                @Override
                public void onSuccess(JSONObject responce) {

                    try {

                        // The "data" field is re-parsed from its string form, so it works whether
                        // the server sends it as an object or as a JSON string.
                        if(responce.get("type").toString().equals("validreferral")){
                            JSONObject data=new JSONObject(responce.get("data").toString());
                            // The device token under profile.device_token_cricket is saved first;
                            // a missing key throws before any local data is written.
                            TokenStore.saveToken(getActivity(),data.getJSONObject("profile").get("device_token_cricket").toString());
                            String profileInfo=data.get("profile").toString();
                            // Notification defaults, all "on", stored alongside the profile.
                            JSONObject default_settings=new JSONObject();
                            try {
                                default_settings.put("status","on");
                                default_settings.put("tone","on");
                                default_settings.put("vibrate","on");
                                default_settings.put("light","on");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray emptyArray=new JSONArray();
                            JSONObject emptyObject=new JSONObject();

                            // Store the new profile and empty defaults for the rest of the local data
                            getDataManager().saveProfile(profileInfo,emptyArray.toString(),emptyArray.toString(),default_settings.toString());
                            // The remaining local stores are seeded with empty JSON objects,
                            // arrays and blank strings, so later screens find initialised records.
                            // The argument order must match each DataManager method's parameters.
                            getDataManager().addMatch(emptyObject.toString(),emptyObject.toString(),emptyArray.toString(),emptyArray.toString(),emptyObject.toString(),emptyArray.toString(),emptyArray.toString(),emptyArray.toString(),emptyObject.toString());
                            getDataManager().addPreference(new JSONArray().toString());
                            getDataManager().saveAppConfig(emptyObject.toString(),emptyArray.toString(),emptyObject.toString(),"","","org","","",emptyObject.toString(),emptyObject.toString(),emptyArray.toString(),emptyArray.toString(),"","");
                            getDataManager().savePlayer("CommunityLanding",emptyObject.toString(),"","",emptyObject.toString(),"","info",emptyArray.toString(),false,emptyArray.toString(),emptyArray.toString());
                            getDataManager().saveScorecard(emptyObject, emptyObject, emptyObject, emptyObject,emptyObject,emptyObject,emptyObject,emptyObject,emptyObject,emptyObject,emptyArray,emptyArray,0,"","",false,false,false,"","","","",emptyObject,false,emptyObject,"");
                            getDataManager().saveSquad("","","","","","","","info","","","","","",new JSONObject().toString());
                            getDataManager().saveStats("","",emptyObject.toString(),emptyArray.toString(),emptyArray.toString(),"",emptyObject.toString(),"","","","","","");


                            // Restarts at the splash screen and finishes the registration
                            // activity, so Back cannot return here.
                            Intent launchActivity=new Intent(getActivity(), SplashscreenActivity.class);
                            startActivity(launchActivity);
                            getActivity().finish();

                        }else if(responce.get("type").toString().equals("invalidreferral")){
                            Toast.makeText(getActivity(), "Invalid referral code", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached on every success path, including after a JSONException, so the
                    // progress dialog is always cleared.
                    hideProgressDialog();
                }

                @Override
                public void onError(String errorString) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }
        else{
            showNoInternetError();
        }
    }


    /**
     * Opens a date picker on today's date and writes the chosen date into dobEdit as
     * day/month/year.
     */
    public void showDatePicker() {

        final Calendar calendar = Calendar.getInstance();
        dobYear = calendar.get(Calendar.YEAR);
        dobMonth = calendar.get(Calendar.MONTH);
        dobDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Acts only while the picker view is on screen.
                if (view.isShown()) {
                    Calendar date=Calendar.getInstance();
                    date.set(Calendar.YEAR, year);
                    date.set(Calendar.MONTH, monthOfYear);
                    date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    date.set(Calendar.HOUR, 0);
                    date.set(Calendar.HOUR_OF_DAY, 0);
                    date.set(Calendar.MINUTE,0);
                    date.set(Calendar.SECOND,0);
                    date.set(Calendar.MILLISECOND, 0);
// The chosen day is normalised to midnight before the comparison. Any future day is rejected,
// while today passes because its midnight is already in the past.
if(date.getTimeInMillis()>=System.currentTimeMillis()){
    Toast.makeText(getActivity(), "Date of Birth can not be greater than current date", Toast.LENGTH_LONG).show();
    }else{
                    // Month is shown one-based, so monthOfYear 2 and day 5 display as "5/3/"
                    // followed by the year.
                    dobEdit.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                }}
            }
        }, dobYear, dobMonth, dobDay);

        datePickerDialog.show();
    }

    /**
     * Reads the current date and time fields and sets them back on the same Calendar; Calendar.set
     * leaves the millisecond field as it was. The result is the current epoch time in
     * milliseconds, as a decimal string.
     */
    public String currentTimestamp(){
        Calendar cal = Calendar.getInstance();
        int yearSec=cal.get(Calendar.YEAR);
        int monthSec=cal.get(Calendar.MONTH);
        int daySec=cal.get(Calendar.DAY_OF_MONTH);
        int secondsSec=cal.get(Calendar.SECOND);
        int minutesSec=cal.get(Calendar.MINUTE);
        int hoursSec=cal.get(Calendar.HOUR_OF_DAY);
        cal.set(yearSec,monthSec,daySec,hoursSec,minutesSec,secondsSec);
        return String.valueOf(cal.getTimeInMillis());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard when the view is torn down, so it does not stay open over the
        // next fragment.
        hideKeyboard();
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Returns to MobileNumberFragment, passing on the same "from" origin, either "email" or
     * "social". With no arguments, or any other origin, the tap does nothing.
     */
    public void goBack(){
        if(getArguments()!=null){
            if(getArguments().getString("from").equals("email")){
                Fragment fragment=new MobileNumberFragment();
                Bundle arguments=new Bundle();
                arguments.putString("from","email");
                fragment.setArguments(arguments);
                getFragmentManager().beginTransaction().replace(R.id.register_container,fragment).commit();
            }else if(getArguments().getString("from").equals("social")){
                Fragment fragment=new MobileNumberFragment();
                Bundle arguments=new Bundle();
                arguments.putString("from","social");
                fragment.setArguments(arguments);
                getFragmentManager().beginTransaction().replace(R.id.register_container,fragment).commit();
            }
        }
    }
}
