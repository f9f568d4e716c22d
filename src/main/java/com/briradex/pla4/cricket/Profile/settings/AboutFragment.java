/*
 * Shows the About screen. A back button returns to AppLandingFragment inside profile_container.
 * Two text items open the privacy policy and terms pages through ACTION_VIEW intents, and a fixed
 * version label is shown. The screen is also recorded as current in the data manager.
 */
package com.briradex.pla4.cricket.Profile.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.Profile.AppLandingFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_about, container, false);
        setElevation(v.findViewById(R.id.topbar));
        FrameLayout back = v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfile();
            }
        });
        // Each link is handed to whatever app handles ACTION_VIEW for that URI; startActivity
        // throws ActivityNotFoundException if no app can handle it.
        TextView privacypolicy = v.findViewById(R.id.privacy_policy_layout);
        privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/privacy_policy.html"));
                startActivity(browserIntent);
            }
        });
        TextView termsAndConditions = v.findViewById(R.id.terms_and_conditions);
        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/terms_and_conditions.html"));
                startActivity(browserIntent);
            }
        });
        TextView version = v.findViewById(R.id.version);
        // The label is a literal string and is not read from package info, so it has to be updated
        // by hand.
        version.setText("1.1.5.7_allrounder");
        getDataManager().setCurrentScreen("About");
        return v;

    }

    public void showProfile() {
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new AppLandingFragment()).commit();
    }
}
