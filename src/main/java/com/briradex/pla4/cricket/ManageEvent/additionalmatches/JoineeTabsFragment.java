/*
 * Runs the screen a joined player sees for one event. It parses the event and user JSON held by
 * the data manager, fills the top bar with the event's name, overs format, rating and visibility
 * badge, and hosts a bottom navigation that swaps child screens. The players and matches tabs
 * replace R.id.container at once. The leader board tab first fetches stats, stores the teams, then
 * picks a one-stage or tabbed board for R.id.manage_container. The parsed eventData is shared by
 * the header, sharing, back handling and the leader board choice. The selected tab name is saved
 * in the data manager so a rebuilt view can restore it.
 */
package com.briradex.pla4.cricket.ManageEvent.additionalmatches;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Util.BottomNavHelper;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.LeaderBoardTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.leaderboard.OneStageLeaderBoardFragment;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class JoineeTabsFragment extends BaseFragment {

    /**
     * Read by goBack to decide whether back switches tabs or leaves the screen; selecting an item
     * on it also fires the listener set below.
     */
    BottomNavigationView bottomNavigation;
    /**
     * Set in onCreateView; every later key read on it can throw JSONException, which each caller
     * catches.
     */
    private JSONObject eventData;
    /**
     * Filled from getFromWhere in onCreateView and matched by goBack to choose where back leads.
     */
    String source = "";
    String eventId = "";
    JSONObject userData = new JSONObject();
    /**
     * Looked up only inside the header try block, after the name, match_type and event_rating
     * reads succeed.
     */
    LinearLayout ratingLayout;
    TextView ratingText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_joineetabs, container, false);
        eventId = getDataManager().getEventId();
        setElevation(v.findViewById(R.id.topbar));
        TextView title = v.findViewById(R.id.title);
        TextView format = v.findViewById(R.id.format);
        FrameLayout back = v.findViewById(R.id.back);
        ImageView badge = v.findViewById(R.id.badge);
        ratingText = v.findViewById(R.id.event_rating);

        EventData dataHolder = getDataManager().getMatch();
        // Starting from an empty object means a parse failure makes later key reads throw
        // JSONException, which their catch blocks absorb, rather than failing on null.
        eventData = new JSONObject();
        try {
            eventData = new JSONObject(dataHolder.getEventJson());
            UserSession session = getDataManager().getProfile();
            // If the event JSON parsed but this fails, eventData keeps the parsed event and
            // userData keeps its previous value.
            userData = new JSONObject(session.getUserJson());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All header fields sit in one try, so the first missing key stops the rest; a missing
        // match_type, for example, leaves the format, rating and badge unset.
        try {
            title.setText(eventData.get("name").toString());
            // For example, t20 shows "20 Overs", odi shows "50 Overs", and custom with overs "12"
            // shows "12 Overs". Any other value leaves the layout's own text.
            switch (eventData.get("match_type").toString()) {
                case "t20":
                    format.setText("20 Overs");
                    break;
                case "odi":
                    format.setText("50 Overs");
                    break;
                case "custom":
                    format.setText(eventData.getString("overs") + " Overs");
                    break;
            }
            ratingText.setText(eventData.get("event_rating").toString());
            ratingLayout = v.findViewById(R.id.org_rating_layout);
            // The rating is compared as text, so only exactly "0" hides the row; showRating can
            // make it visible again later.
            if(eventData.get("event_rating").toString().equals("0")){
                ratingLayout.setVisibility(View.GONE);
            }
            // An unknown event_type hits the default case and keeps whatever image the layout
            // gives the badge.
            switch (eventData.get("event_type").toString()) {
                case "public":
                    badge.setImageResource(R.drawable.pla4_icon_event_public);
                    break;
                case "private":
                    badge.setImageResource(R.drawable.pla4_icon_event_private);
                    break;
                case "friends":
                    badge.setImageResource(R.drawable.pla4_icon_invite_friends);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        source = getDataManager().getFromWhere();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goBack();
            }
        });
        FrameLayout share = v.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareEvent();
            }
        });
        bottomNavigation = v.findViewById(R.id.bottom_navigation);
        // Called before the listener is attached, so the helper's changes are in place before any
        // item is selected.
        BottomNavHelper.disableShiftMode(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each branch saves the tab name first, so the check after this listener can
                // restore the tab when the view is rebuilt.
                switch (item.getItemId()) {
                    case R.id.players:
                        getDataManager().setSelectedTab("players");
                        getFragmentManager().beginTransaction().replace(R.id.container, new JoineeInfoFragment()).commit();
                        break;

                    case R.id.matches:

                        getDataManager().setSelectedTab("matches");
                        getFragmentManager().beginTransaction().replace(R.id.container, new EventHomeFragment()).commit();
                        break;

                    case R.id.leader_bord:

                        getDataManager().setSelectedTab("leader_bord");
                        // Unlike the other tabs, nothing is replaced here; the leader board
                        // appears only after the stats request succeeds.
                        loadStats();

                        break;
                }
                // Returning true marks the item as selected even when the leader board fetch is
                // skipped or fails.
                return true;
            }
        });

        // Only "matches" is restored. Any other saved tab, including "leader_bord", falls back to
        // players. Setting the item fires the listener, which loads the matching child fragment.
        if (getDataManager().getSelectedTab().equals("matches")) {
            bottomNavigation.setSelectedItemId(R.id.matches);
        } else {
            bottomNavigation.setSelectedItemId(R.id.players);
        }
        getDataManager().setJoineeScreen("JoineeTabs");
        return v;
    }

    /**
     * Shows the progress dialog before the request and hides it in both callbacks; without a
     * connection it only shows the no-internet error.
     */
    private void loadStats() {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("stats/", getDataManager().getEventId(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    hideProgressDialog();
                    try {
                        JSONObject rStats = jsonObject.getJSONObject("data");
                        // The teams array is stored as a string in the data manager before either
                        // leader board fragment is created.
                        getDataManager().setMatchTeams(rStats.getJSONArray("teams").toString());

                        try {
                            // Both "one_stage" and "bestofcase_stage" get the single board; any
                            // other plan_type gets the tabbed board. A missing plan_type shows the
                            // generic error and loads no board.
                            if (eventData.get("plan_type").toString().equals("one_stage") || eventData.get("plan_type").toString().equals("bestofcase_stage")) {
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new OneStageLeaderBoardFragment()).commit();

                            } else {
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, new LeaderBoardTabsFragment()).commit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showGenericError();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showGenericError();
                    }
                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    showGenericError();
                }
            });
        } else {
            showNoInternetError();
        }

    }

    /**
     * Makes the rating row visible even when it was hidden because the event's rating was "0", and
     * writes the new value.
     */
    public void showRating(String rating) {
       ratingLayout.setVisibility(View.VISIBLE);
       ratingText.setText(rating);

    }

    private void shareEvent() {
        try {
            // Builds text such as "Join <name> which starts on <sdate> <link>", with sdate read
            // from the nested string_data object; any missing key ends the method with no dialog.
            String share = "Join " + eventData.get("name").toString() + " which starts on " + eventData.getJSONObject("string_data").get("sdate").toString() + " " + eventData.get("link").toString();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, share);
            shareIntent.setType("text/plain");
            ExcelShareHelper excelShareHelper = new ExcelShareHelper(getActivity());
            excelShareHelper.showShareDialog(shareIntent, "text");
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }



    /**
     * From comments or matches, back switches to players, which loads JoineeInfoFragment through
     * the listener. From players, back leaves for another activity and finishes this one. Any
     * other item does nothing.
     */
    public void goBack() {
        try {
            int selected = bottomNavigation.getSelectedItemId();
            switch(selected) {
                case R.id.comments:
                    bottomNavigation.setSelectedItemId(R.id.players);
                    break;

                case R.id.players:
                    Intent i = new Intent(getActivity(), ProfileActivity.class);
                    Intent intent = new Intent(getActivity(), CommunityActivity.class);
                    // The invited, public and inpub sources share one branch. When community_event
                    // is "yes" it opens the community screen; otherwise it opens the profile
                    // screen with the saved fromwhere.
                    switch (source) {
                        case "invited":
                        case "public":
                        case "inpub":

                            if (eventData.getString("community_event").equals("yes")) {
                                intent.putExtra("fragment","inpub_events");
                                startActivity(intent);
                                getActivity().finish();

                            } else {
                                i.putExtra("fragment", "inpub");
                                i.putExtra("fromwhere", getDataManager().getFromWhere());
                                startActivity(i);
                                getActivity().finish();
                            }
                            break;

                        case "join":
                            if (eventData.getString("community_event").equals("yes")) {
                                intent.putExtra("fragment","joined_events");
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                i.putExtra("fragment", "join");
                                startActivity(i);
                                getActivity().finish();
                            }
                            break;

                        case "org":
                            if (eventData.getString("community_event").equals("yes")) {
                                intent.putExtra("fragment","created_events");
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                i.putExtra("fragment", "evelist");
                                i.putExtra("where_event", "org");
                                startActivity(i);
                                getActivity().finish();
                            }
                            break;

                        // Unlike the other sources, notifications does not read community_event; a
                        // source outside this switch makes back do nothing.
                        case "notifications":
                            i.putExtra("fragment", "notifications");
                            startActivity(i);
                            getActivity().finish();
                    }
                    break;

                case R.id.matches:
                    bottomNavigation.setSelectedItemId(R.id.players);
                    break;
            }

        } catch (JSONException e) {
            // A missing community_event is logged to Crashlytics, and back leaves the screen
            // unchanged.
            e.printStackTrace();
            Crashlytics.logException(e);

        }
    }

    /**
     * Asks the players list to reload when it is the fragment in R.id.container.
     */
    public void refreshContainer() {
        try {
            // While the matches tab shows EventHomeFragment, the cast throws and is only logged;
            // an empty container gives null and is skipped.
            JoineeInfoFragment fragmentToShow = (JoineeInfoFragment) getFragmentManager().findFragmentById(R.id.container);
            if(fragmentToShow != null) {
                fragmentToShow.refreshList();
            }

        } catch ( ClassCastException e ){
            Logger.logInfo("fragment not found","yes");
        }
    }


}
