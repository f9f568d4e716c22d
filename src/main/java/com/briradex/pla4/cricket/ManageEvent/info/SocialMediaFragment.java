/*
 * Edits an event's Facebook, Twitter and YouTube links. It loads the event JSON from the cached
 * event data and prefills the inputs from its "social_media" object. On save it checks each
 * non-empty input, writes the values back into that object and posts the whole event JSON to
 * update_basic_data. It then stores the returned "basic_data" and goes back to EventMoreFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;
import com.briradex.pla4.cricket.data.model.EventData;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaFragment extends BaseFragment {
    /**
     * Holds the whole event JSON. Saving posts all of it, so fields other than social_media go
     * back to the server as they were loaded.
     */
    JSONObject basicData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_media, container, false);
        setElevation(view.findViewById(R.id.topbar));

        final EditText facebookInput = (EditText)view.findViewById(R.id.facebook);
        final EditText twitterInput = (EditText)view.findViewById(R.id.twitter);
        final EditText youtubeInput = (EditText)view.findViewById(R.id.you_tube);

        EventData eventData = this.getDataManager().getMatch();
        try {
            basicData  = new JSONObject(eventData.getEventJson());
            // "social_media" must contain all three keys. A missing one throws before the save
            // button below is wired, while the back button after the catch is still set.
            final JSONObject socialMedia = basicData.getJSONObject("social_media");
            // An empty stored value leaves the field as the layout defines it.
            if(!socialMedia.get("facebook").toString().equals("")){
                facebookInput.setText(socialMedia.get("facebook").toString());
            }

            if(!socialMedia.get("twitter").toString().equals("")){
                twitterInput.setText(socialMedia.get("twitter").toString());
            }

            if(!socialMedia.get("youtube").toString().equals("")){
                youtubeInput.setText(socialMedia.get("youtube").toString());
            }


            view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(!(facebookInput.getText().toString().length()==0)&&!facebookInput.getText().toString().contains("https://")){
                            showToast("Please Enter valid url");
                        }else if(!(twitterInput.getText().toString().length()==0)&&!twitterInput.getText().toString().contains("https://")){
                            showToast("Please Enter valid url");
                        }else if(!(youtubeInput.getText().toString().length()==0)&&!youtubeInput.getText().toString().contains("https://")){
                            showToast("Please Enter valid url");
                        }else{
                            // An empty field stores "" so clearing an input removes that link on
                            // the server.
                            if(!facebookInput.getText().toString().equals("")){
                                socialMedia.put("facebook", facebookInput.getText().toString());
                            }else{
                                socialMedia.put("facebook",  "");
                            }

                            if(!twitterInput.getText().toString().equals("")){
                                socialMedia.put("twitter", twitterInput.getText().toString());
                            }else{
                                socialMedia.put("twitter",  "");
                            }

                            if(!youtubeInput.getText().toString().equals("")){
                                socialMedia.put("youtube", youtubeInput.getText().toString());
                            }else{
                                socialMedia.put("youtube",  "");
                            }

                            // socialMedia was taken from basicData, so this puts the same edited
                            // object back under its key before posting.
                            basicData.put("social_media", socialMedia);
                            saveBasicData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }


        ((FrameLayout) view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        getDataManager().setManageScreen("SocialMediaEvent");

        return view;
    }
    /**
     * Returns to EventMoreFragment in the same manage container. It runs after a successful save
     * as well as from the back button.
     */
    public void goBack(){
        this.getFragmentManager().beginTransaction().replace(R.id.manage_container, new EventMoreFragment()).commit();
    }


    private void saveBasicData() {
        if (this.isConnected()) {
            this.showProgressDialog();
            this.getConnectionTracker().post("update_basic_data", basicData, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Stores the server's "basic_data" as a string. If "data" or "basic_data"
                        // is missing, the exception skips hiding the dialog and going back, so the
                        // progress dialog stays open.
                        getDataManager().saveBasicData(response.getJSONObject("data").getJSONObject("basic_data").toString());
                        hideProgressDialog();
                        goBack();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String error) {
                    showGenericError();
                    hideProgressDialog();
                }
            });

        } else {
            this.showNoInternetError();

        }
    }
}
