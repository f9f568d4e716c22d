package com.briradex.pla4.cricket.Community.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaFragment extends BaseFragment {

    JSONObject community;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_media_com, container,
                false);

        setElevation(view.findViewById(R.id.topbar));

        EditText facebook = (EditText) view.findViewById(R.id.facebook);
        EditText twitter = (EditText) view.findViewById(R.id.twitter);
        EditText youtube = (EditText) view.findViewById(R.id.you_tube);
        EditText instagram = (EditText) view.findViewById(R.id.instagram);

        // The save handler is attached inside this try, so a missing social_media object or a
        // missing key among the four leaves the button with no listener.
        try {
            community = getDataManager().getCommunity();
            final JSONObject socialmedia = community.getJSONObject("social_media");

            // A stored empty string is not copied in, so that field keeps its layout's initial
            // content.
            if(!socialmedia.get("facebook").toString().equals("")){
                facebook.setText(socialmedia.get("facebook").toString());
            }

            if(!socialmedia.get("twitter").toString().equals("")){
                twitter.setText(socialmedia.get("twitter").toString());
            }

            if(!socialmedia.get("youtube").toString().equals("")){
                youtube.setText(socialmedia.get("youtube").toString());
            }

            if(!socialmedia.get("instagram").toString().equals("")){
                instagram.setText(socialmedia.get("instagram").toString());
            }

            view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(facebook.getText().toString().length() == 0 || facebook.getText().toString().contains("https://")){
                            if(twitter.getText().toString().length() == 0 || twitter.getText().toString().contains("https://")){
                                if(youtube.getText().toString().length() == 0 || youtube.getText().toString().contains("https://")){
                                    if(instagram.getText().toString().length() == 0 || instagram.getText().toString().contains("https://")){
                                        // Both branches store the text as typed, so an empty field
                                        // is saved as an empty string and clears the old link.
                                        if(!facebook.getText().toString().equals("")){
                                            socialmedia.put("facebook", facebook.getText().toString());
                                        }else{
                                            socialmedia.put("facebook", "");
                                        }
                                        if(!twitter.getText().toString().equals("")){
                                            socialmedia.put("twitter", twitter.getText().toString());
                                        }else{
                                            socialmedia.put("twitter","");
                                        }
                                        if(!youtube.getText().toString().equals("")){
                                            socialmedia.put("youtube", youtube.getText().toString());
                                        }else{
                                            socialmedia.put("youtube","");
                                        }
                                        if (!instagram.getText().toString().equals("")){
                                            socialmedia.put("instagram", instagram.getText().toString());
                                        }else{
                                            socialmedia.put("instagram","");
                                        }


                                        // social_media was read from community, and this put
                                        // stores that same object again before the whole community
                                        // is posted.
                                        community.put("social_media", socialmedia);
                                        saveSocialMedia();
                                    }else{
                                        showToast("Please Enter valid url");
                                    }
                                }else{
                                    showToast("Please Enter valid url");
                                }
                            }else{
                                showToast("Please Enter valid url");
                            }
                        }else{
                            showToast("Please Enter valid url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


        FrameLayout backBtn = (FrameLayout) view.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommunityHome();
            }
        });


        getDataManager().setBackScreen("ComSocialMediaEvent");
        return view;
    }

    public void showCommunityHome() {
        getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
    }

    /**
     * Posts the full community. Success stores the returned community and goes back to the tabs,
     * an error shows the generic message, and with no connection it shows the no-internet error
     * without posting.
     */
    private void saveSocialMedia(){
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_community", community, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        getDataManager().setCommunity(result.getJSONObject("data").getJSONObject("community"));

                        showCommunityHome();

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
}
