/*
 * Builds the header and bottom navigation of the event-management screen. It parses the cached
 * event, team and plan JSON from the data manager, fills the title, rating and type badge, and
 * swaps a child fragment in when a navigation item is selected. The starting tab comes from the
 * stored manage tab, and the listener is registered before that selection so the tab's fragment
 * gets loaded. Back from a sub-tab returns to info. Back from info launches ProfileActivity or
 * CommunityActivity, chosen from the stored origin and the event's community_event flag, then
 * finishes the current activity. Share sends a plain-text invitation built from the event JSON.
 */
package com.briradex.pla4.cricket.ManageEvent.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.ManageEvent.fragments.CommentsFragment;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.Util.BottomNavHelper;
import com.briradex.pla4.cricket.data.model.EventData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageTabsFragment extends BaseFragment {

    /**
     * Where the event screen was opened from, read in onCreateView; goBack switches on it and does
     * nothing for values other than its five cases.
     */
    String origin = "";
    String eventId = "";
    BottomNavigationView bottomNavigation;
    JSONArray teams;
    JSONObject eventSettings;
    JSONObject eventInfo;

    /**
     * Kept as a field so setTopBarElevated can change its elevation after the view is built.
     */
    RelativeLayout topBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_tabs, container, false);
        topBar = view.findViewById(R.id.topbar);
        ViewCompat.setElevation(topBar, 5);

        TextView title = view.findViewById(R.id.title);
        ImageView badge = view.findViewById(R.id.badge);
        TextView rating = view.findViewById(R.id.event_rating);

        // The returned EventData holds the event, teams and plan as JSON strings, which are parsed
        // into the fields below.
        EventData eventData = getDataManager().getMatch();

        // Parsing stops at the first bad string, so fields before it are set while later ones keep
        // their earlier values.
        try {
            eventInfo = new JSONObject(eventData.getEventJson());
            teams = new JSONArray(eventData.getTeams());
            eventSettings = new JSONObject(eventData.getPlan());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            title.setText(eventInfo.get("name").toString());
            rating.setText(eventInfo.get("event_rating").toString());
            LinearLayout ratingLayout = view.findViewById(R.id.org_rating_layout);
            // The rating text is set first, but a rating of "0" hides its whole layout; "4.5"
            // would stay visible.
            if(eventInfo.get("event_rating").toString().equals("0"))
            {
                ratingLayout.setVisibility(View.GONE);
            }

            // An event_type other than these three sets no image, so the badge keeps whatever the
            // layout gives it.
            switch (eventInfo.get("event_type").toString()) {
                case "private":
                    badge.setImageResource(R.drawable.pla4_icon_event_private);
                    break;
                case "public":
                    badge.setImageResource(R.drawable.pla4_icon_event_public);
                    break;
                case "friends":
                    badge.setImageResource(R.drawable.pla4_icon_invite_friends);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        origin = getDataManager().getFromWhere();
        eventId = getDataManager().getEventId();

        bottomNavigation = view.findViewById(R.id.bottom_navigation);
        BottomNavHelper.disableShiftMode(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                     @Override
                     public boolean onNavigationItemSelected(MenuItem item) {
                         // Each item replaces the current child fragment with a new instance.
                         // Returning true for every id lets the view mark the tapped item as
                         // selected.
                         switch (item.getItemId()) {
                             case R.id.info:
                                 getFragmentManager().beginTransaction().replace(R.id.container, new EventInfoFragment()).commit();
                                 break;
                             case R.id.players:
                                 getFragmentManager().beginTransaction().replace(R.id.manage_container, new InviteOptionsFragment()).commit();
                                 break;
                             case R.id.matches:
                                 getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchesFragment()).commit();
                                 break;
                             case R.id.more:
                                 getFragmentManager().beginTransaction().replace(R.id.manage_container, new EventMoreFragment()).commit();
                                 break;
                         }
                         return true;
                     }
                 }
                );

        // Selecting the item fires the listener above and loads that tab's fragment. A stored
        // value outside these four selects nothing, so no tab fragment is loaded here.
        switch (getDataManager().getManageTab()) {
            case "info":
                bottomNavigation.setSelectedItemId(R.id.info);
                break;
            case "players":
                bottomNavigation.setSelectedItemId(R.id.players);
                break;
            case "matches":
                bottomNavigation.setSelectedItemId(R.id.matches);
                break;
            case "more":
                bottomNavigation.setSelectedItemId(R.id.more);
                break;
        }

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEvent();
            }
        });

        view.findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "info" as the manage tab, the value onCreateView reads to choose its
                // starting tab.
                getDataManager().setManageTab("info");
                getFragmentManager().beginTransaction().replace(R.id.manage_container, new CommentsFragment()).commit();
            }
        });
        getDataManager().setManageScreen("managetabs");
        getDataManager().setManageScreen("managetabs");
        return view;
    }

    /**
     * True restores the raised elevation of 5 used at creation; false flattens the bar to 0.
     */
    public void setTopBarElevated(boolean tru) {
        if(tru) {
            ViewCompat.setElevation(topBar, 5);
        } else {
            ViewCompat.setElevation(topBar, 0);
        }
    }

    /**
     * For name "Cup", sdate "10 May" and link L, the text is "Join Cup which starts on 10 May L".
     * If any of the three keys is missing, a JSONException skips the share entirely.
     */
    private void shareEvent() {
        try {
            String message = "Join " + eventInfo.get("name").toString() + " which starts on "
                    + eventInfo.getJSONObject("string_data").get("sdate").toString()
                    + " " + eventInfo.get("link").toString();
            Intent intent    = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");
            // The send intent is handed to the share helper with the "text" kind rather than
            // started directly.
            new ExcelShareHelper(getActivity()).showShareDialog(intent,"text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three of the five origin cases check the event's community_event flag, and "yes" sends the
     * user to CommunityActivity, while calendar and notifications always go to ProfileActivity. If
     * community_event is missing, getString throws, the exception is logged to Crashlytics, and no
     * navigation happens.
     */
    public void goBack() {
        try {
            switch (bottomNavigation.getSelectedItemId()) {
                case R.id.info:
                    // Leave the event and return to the screen it was opened from
                    Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                    Intent communityIntent = new Intent(getActivity(), CommunityActivity.class);
                    switch (origin) {
                        case "join":
                            if(eventInfo.getString("community_event").equals("yes")) {
                                communityIntent.putExtra("fragment","joined_events");
                                startActivity(communityIntent);
                                getActivity().finish();
                            } else {
                                profileIntent.putExtra("fragment", "join");
                                startActivity(profileIntent);
                                getActivity().finish();
                            }
                            break;
                        case "org":
                            if(eventInfo.getString("community_event").equals("yes")) {
                                communityIntent.putExtra("fragment","created_events");
                                startActivity(communityIntent);
                                getActivity().finish();
                            } else {
                                // The organiser's non-community path also sets the events view
                                // type to "list" and adds a where_event extra before opening the
                                // event list.
                                getDataManager().setEventsType("list");
                                profileIntent.putExtra("fragment", "evelist");
                                profileIntent.putExtra("where_event", "org");
                                startActivity(profileIntent);
                                getActivity().finish();
                            }
                            break;
                        case "calendar":
                            profileIntent.putExtra("fragment", "calendar");
                            startActivity(profileIntent);
                            getActivity().finish();
                            break;
                        case "inpub":
                            if(eventInfo.getString("community_event").equals("yes")) {
                                communityIntent.putExtra("fragment","inpub_events");
                                startActivity(communityIntent);
                                getActivity().finish();
                            } else {
                                profileIntent.putExtra("fragment", "inpub");
                                // The from-where value is read again from the data manager at the
                                // time back is pressed, not taken from the origin field.
                                profileIntent.putExtra("fromwhere", getDataManager().getFromWhere());
                                startActivity(profileIntent);
                                getActivity().finish();
                            }
                            break;
                        case "notifications":
                            profileIntent.putExtra("fragment", "notifications");
                            startActivity(profileIntent);
                            getActivity().finish();
                            break;
                    }
                    break;
                case R.id.players:
                    // From any tab other than info, back only switches the selection to info,
                    // which reloads the info fragment through the listener.
                    bottomNavigation.setSelectedItemId(R.id.info);
                    break;
                case R.id.matches:
                    bottomNavigation.setSelectedItemId(R.id.info);
                    break;
                case R.id.more:
                    bottomNavigation.setSelectedItemId(R.id.info);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
