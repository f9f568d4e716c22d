/*
 * Shows a bottom navigation bar whose home tab loads SportCenterFragment into this fragment's own
 * container. The events and playmates tabs replace this fragment in the host's profile_container,
 * and the communities tab opens CommunityActivity and finishes the host. The host must be
 * ProfileActivity, because both onCreateView and onDestroy cast getActivity() to it to lock or
 * unlock the side drawer.
 */
package com.briradex.pla4.cricket.Profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.Profile.events.EventsFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.PlaymateLandingFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.BottomNavHelper;

public class AppLandingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_landing,container,false);
        ((ProfileActivity)getActivity()).setDrawerEnabled(true);
        BottomNavigationView navigationView = (BottomNavigationView)view.findViewById(R.id.home_landing);
        BottomNavHelper.disableShiftMode(navigationView);
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.home:
                        // The child fragment manager puts SportCenterFragment inside this
                        // fragment's R.id.container, so the bottom bar stays on screen. The events
                        // and playmates cases use the parent manager and replace this whole
                        // fragment in profile_container instead.
                        getChildFragmentManager().beginTransaction().replace(R.id.container,new SportCenterFragment()).commit();
                        break;
                    case R.id.events:
                        getFragmentManager().beginTransaction().replace(R.id.profile_container,new EventsFragment()).commit();
                        break;
                    case R.id.playmates:
                        getFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaymateLandingFragment()).commit();
                        break;
                    case R.id.communities:
                        Intent intent=new Intent(getActivity(), CommunityActivity.class);
                        intent.putExtra("fragment", "landing");
                        startActivity(intent);
                        // Finishing the host removes it from the back stack, so pressing back in
                        // CommunityActivity does not return here.
                        getActivity().finish();
                        break;
                }
                return true;
            }
        });
        // Selecting home in code runs the listener above, so the first render already shows
        // SportCenterFragment without a tap.
        navigationView.setSelectedItemId(R.id.home);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ProfileActivity)getActivity()).setDrawerEnabled(false);
    }
}
