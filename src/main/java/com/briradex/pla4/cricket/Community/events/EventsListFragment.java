/*
 * Sets the title from the "from" argument. When the data manager's events list parses to a
 * non-empty array, it adds an EventsMapFragment as a child fragment with "fromwhere" and "where"
 * arguments; otherwise it shows a toast. The back button returns to the organizing, invited or
 * joined events screen named by "from".
 */
package com.briradex.pla4.cricket.Community.events;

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

/**
 * Sets the title from the "from" argument, reads the events array from getEventsList(), and
 * embeds EventsMapFragment in R.id.mainl when that array is non-empty.
 */
public class EventsListFragment extends BaseFragment {
    /**
     * Stays null when no arguments were given or the stored list does not parse, and the check
     * below treats that like an empty list.
     */
    JSONArray events = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_in_map, container, false);
        setElevation(view.findViewById(R.id.topbar));

        TextView textView = (TextView) view.findViewById(R.id.title);
        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        // Defaults to empty so the title switch falls through to its default when there are no
        // arguments.
        String from = "";
        if (getArguments() != null) {
            from = getArguments().getString("from");
            try {
                events = new JSONArray(getDataManager().getEventsList());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        switch (from) {
            case "org":
                textView.setText("Organizing Events");
                break;
            case "invite":
                textView.setText("Invited EventsLanding");
                break;
            case "join":
                textView.setText("Joined EventsLanding");
                break;
            case "public":
                textView.setText("Public EventsLanding");
                break;
            default:
                break;
        }

        if (events != null && events.length() != 0) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            String where = from;
            // "invite" and "public" share the "where" value "inpub", while other values pass
            // through unchanged. For example, from "join" gives where "join" and from "public"
            // gives "inpub". "fromwhere" always keeps the original value.
            if (from.equals("invite") || from.equals("public")) {
                where = "inpub";
            }
            args.putString("fromwhere", from);
            args.putString("where", where);
            EventsMapFragment mapFragment = new EventsMapFragment();
            mapFragment.setArguments(args);
            ft.add(R.id.mainl, mapFragment);
            ft.commit();
            try {
                // Map initialization errors are ignored; the map fragment has already been
                // committed.
                com.google.android.gms.maps.MapsInitializer.initialize(getActivity());
            } catch (Exception ignored) {
            }
        } else {
            Toast.makeText(getActivity(), "No events to show", Toast.LENGTH_LONG).show();
        }
        // Records this screen's name as the back screen in the data manager.
        getDataManager().setBackScreen("EventsInMapCom");
        return view;
    }

    public void navigateBack() {
        String from = getArguments().getString("from");
        // Only "org", "invite" and "join" have a target. For "public" or any other value, the back
        // button does nothing.
        switch (from) {
            case "org":
                getFragmentManager().beginTransaction().replace(R.id.community_container, new OrganizingEventsFragment()).commit();
                break;
            case "invite":
                getFragmentManager().beginTransaction().replace(R.id.community_container, new InvitedEventsFragment()).commit();
                break;
            case "join":
                getFragmentManager().beginTransaction().replace(R.id.community_container, new JoinedEventsFragment()).commit();
                break;
            default:
                break;
        }
    }


}
