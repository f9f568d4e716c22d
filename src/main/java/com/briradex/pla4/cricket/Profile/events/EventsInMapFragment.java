/*
 * Shows the events of one profile event list on a map, with the list chosen by the "from"
 * argument. It reads the events list JSON from the data manager and titles the screen by origin.
 * If there is at least one event, it adds an EventMapFragment as a child into mainl. The back
 * button returns to the list fragment that matches "from".
 */
package com.briradex.pla4.cricket.Profile.events;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class EventsInMapFragment extends BaseFragment {
    JSONArray events = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events_in_map, container, false);
        setElevation(rootView.findViewById(R.id.topbar));
        TextView title = (TextView) rootView.findViewById(R.id.title);
        FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventsInMapFragment.this.openOriginScreen();
            }
        });
        // Without arguments, where stays "" and events stays null, so no title is set and the "No
        // events to show" toast appears.
        String where = "";
        if (this.getArguments() != null) {
            where = this.getArguments().getString("from");
            try {
                this.events = new JSONArray(this.getDataManager().getEventsList());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only these four values set the title. Any other value keeps the layout's own title.
        switch (where) {
            case "join":
                title.setText("Joined EventsLanding");
                break;
            case "public":
                title.setText("Public EventsLanding");
                break;
            case "invite":
                title.setText("Invited EventsLanding");
                break;
            case "org":
                title.setText("Organizing Events");
                break;
            default:
                break;
        }
        if (this.events != null && this.events.length() != 0) {
            Bundle bData = new Bundle();
            String mergedWhere = where;
            // Invited and public events share one map mode. For example, "invite" gives where
            // "inpub" and fromwhere "invite", while "org" gives "org" for both.
            if (where.equals("invite") ||where.equals("public")) {
                mergedWhere = "inpub";
            }
            bData.putString("fromwhere", where);
            bData.putString("where", mergedWhere);
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            com.google.android.gms.maps.SupportMapFragment eventMapFragment = new EventMapFragment();
            eventMapFragment.setArguments(bData);
            transaction.add(R.id.mainl, eventMapFragment);
            transaction.commit();
            try {
                com.google.android.gms.maps.MapsInitializer.initialize(this.getActivity());
            } catch (Exception e) {
                // map initialisation failures are ignored
            }
        } else {
            Toast.makeText(this.getActivity(), "No events to show", Toast.LENGTH_LONG).show();
        }
        this.getDataManager().setCurrentScreen("EventsInMap");
        return rootView;
    }

    public void openOriginScreen() {
        // Only "org", "join" and "invite" lead back to a list. For "public" or any other value,
        // the back button leaves this screen showing.
        String where = this.getArguments().getString("from");
        switch (where) {
            case "org":
                this.getFragmentManager().beginTransaction().replace(R.id.profile_container, new OrganizingEventsFragment()).commit();
                break;
            case "join":
                this.getFragmentManager().beginTransaction().replace(R.id.profile_container, new JoinedEventsFragment()).commit();
                break;
            case "invite":
                this.getFragmentManager().beginTransaction().replace(R.id.profile_container, new InvitedEventsFragment()).commit();
                break;
            default:
                break;
        }
    }
}
