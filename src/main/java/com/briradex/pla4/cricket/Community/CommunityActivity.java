/*
 * Hosts the community screens in one fragment container, picking the first screen from the
 * "fragment" extra of the launching intent and swapping screens from the navigation drawer. For a
 * notification, onCreate stores the session user's id and calls openDeepLink. openDeepLink posts
 * to the server, works out the user's relation to the community, and stores the community, its
 * members, the community type and an additional-admin flag before showing a profile or tabs
 * fragment. Back presses are routed by a back-screen key that the shown fragment stores in the
 * data manager. Each case calls that fragment's own back method. All state shared with the
 * fragments goes through getDataManager(), so the current user id has to be stored before a
 * deep-link response is handled.
 */
package com.briradex.pla4.cricket.Community;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.briradex.pla4.cricket.Community.events.DraftsFragment;
import com.briradex.pla4.cricket.Community.events.EventsListFragment;
import com.briradex.pla4.cricket.Community.events.InvitedEventsFragment;
import com.briradex.pla4.cricket.Community.events.JoinedEventsFragment;
import com.briradex.pla4.cricket.Community.events.OrganizingEventsFragment;
import com.briradex.pla4.cricket.Community.events.PracticeMatchesFragment;
import com.briradex.pla4.cricket.Community.invite.ManageInviteFragment;
import com.briradex.pla4.cricket.Community.landing.AcceptedMembersFragment;
import com.briradex.pla4.cricket.Community.landing.CommunityProfileFragment;
import com.briradex.pla4.cricket.Community.landing.CommunityTabsFragment;
import com.briradex.pla4.cricket.Community.landing.EventLandingFragment;
import com.briradex.pla4.cricket.Community.edit.CommunitySponsorsFragment;
import com.briradex.pla4.cricket.Community.edit.CommunityUpdateFragment;
import com.briradex.pla4.cricket.Community.edit.ManageMembersFragment;
import com.briradex.pla4.cricket.Community.edit.SocialMediaFragment;
import com.briradex.pla4.cricket.Community.location.LocationListFragment;
import com.briradex.pla4.cricket.Community.location.LocationPickerFragment;
import com.briradex.pla4.cricket.Community.location.LocationProfileFragment;
import com.briradex.pla4.cricket.Community.location.StoredLocationListFragment;
import com.briradex.pla4.cricket.Community.stats.CommunityStatsFragment;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseActivity;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityActivity extends  BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    public String currentTab="";
    /**
     * Looked up in onCreate; closeDrawer uses it, so drawer callbacks rely on onCreate having run
     * first.
     */
    private DrawerLayout drawerLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar itself, which
        // setStatusBarColor needs in order to show. The transparent colour is set only from API
        // 23, where the getColor(int, Theme) overload exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow(); // in Activity's onCreate() for instance
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                w.setStatusBarColor(getResources().getColor(android.R.color.transparent,null));
            }
        }


        // The "fragment" extra picks the first screen. A value that matches no case leaves the
        // container empty, because the switch has no default branch.
        Bundle bundle = getIntent().getExtras();
        switch (bundle.getString("fragment")) {
            case "landing":
                JSONObject backData=new JSONObject();

                // Both data arguments are the text "{}", since backData has no keys.
                getDataManager().updatePlayer("CommunityLanding", backData.toString(), "", "", backData.toString(), "", "info");
                UserSession session = getDataManager().getProfile();
                JSONObject currUser;
                try {
                    // The session's user JSON supplies _id as the current user id. If parsing
                    // fails, the stored id is left as it was, and the landing fragment is still
                    // committed because the commit sits outside the try.
                    currUser = new JSONObject(session.getUserJson());
                    getDataManager().setCurrentUserId(currUser.getString("_id"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityLandingFragment()).commit();
                break;
            case "community_profile":
               // A notification resolves the community through the server instead of using a
               // stored type. The extra "id" is sent as event_id and the session user's _id as
               // friend_id. The current user id is stored first because openDeepLink's response
               // handler compares against getCurrentUserId.
               if(bundle.getString("type").equals("notifications")){
                   JSONObject backDataNotification=new JSONObject();
                   getDataManager().updatePlayer("CommunityLanding", backDataNotification.toString(), "", "", backDataNotification.toString(), "", "info");
                   UserSession sessionNotify = getDataManager().getProfile();
                   JSONObject currUserNotify;
                   try {
                       currUserNotify = new JSONObject(sessionNotify.getUserJson());
                       getDataManager().setCurrentUserId(currUserNotify.getString("_id"));


                       JSONObject jsonObject = new JSONObject();
                       jsonObject.put("event_id", bundle.getString("id"));
                       jsonObject.put("friend_id", currUserNotify.getString("_id"));
                       openDeepLink(jsonObject);

                   } catch (JSONException e) {
                       e.printStackTrace();
                   }


               }else {
                   // For any other type, the extra is stored directly as the community type and
                   // the tabs fragment opens without a server call.
                   getDataManager().setCommunityType(bundle.getString("type"));
                   getSupportFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
               }
                break;
            // The remaining cases open an event list fragment straight away and store no extra
            // state.
            case "created_events":
                getSupportFragmentManager().beginTransaction().replace(R.id.community_container, new OrganizingEventsFragment()).commit();
                break;
            case "practice_matches":
                getSupportFragmentManager().beginTransaction().replace(R.id.community_container, new PracticeMatchesFragment()).commit();
                break;
            case "joined_events":
                getSupportFragmentManager().beginTransaction().replace(R.id.community_container, new JoinedEventsFragment()).commit();
                break;
            case "inpub_events":
                getSupportFragmentManager().beginTransaction().replace(R.id.community_container, new InvitedEventsFragment()).commit();
                break;

        }
    }


    /**
     * Closes the drawer attached to the start edge of drawerLayout.
     */
    private void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer is closed for every item, but only R.id.home swaps the fragment; other items
        // just close the drawer.
        closeDrawer();
        switch (menuItem.getItemId()) {
            case R.id.home:
                getSupportFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityLandingFragment()).commit();

                break;


        }

        // Returning false tells NavigationView not to mark the item as selected.
        return false;
    }

    /**
     * Needs the current user id to be stored already. Offline, it shows the no-internet error and
     * sends nothing. Online, it shows a progress dialog, posts jsonObject, and on success stores
     * community, type, members and admin flag in that order before choosing a fragment.
     */
    public void openDeepLink(JSONObject jsonObject) {
        if (this.isConnected()) {

            String url = "communtiy_deeplink";
            showProgressDialog();
            this.getConnectionTracker().post(url, jsonObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        hideProgressDialog();
                        // The invited and joined arrays are parsed into JsonList only so the user
                        // id can be looked up with contains.
                        scionoftech.json.JsonList invitedevents = scionoftech.json.JsonParser.parse(response.getJSONObject("data").getJSONArray("invitedevents").toString());
                        scionoftech.json.JsonList joinedevents = scionoftech.json.JsonParser.parse(response.getJSONObject("data").getJSONArray("joinedevents").toString());
                        JSONObject community = response.getJSONObject("data").getJSONObject("community");
                        String type = community.get("type").toString();
                        // The community is stored before the type decision, so it stays stored
                        // even when the branch below shows an error and returns.
                        getDataManager().setCommunity(community);
                        String event_userId = getDataManager().getCurrentUserId();
                        // Decide which view of the community the current user gets
                        if (community.getString("admin_id").equals(event_userId)) {
                            getDataManager().setCommunityType("created");
                        } else if (type.equals("public") || invitedevents.contains(event_userId) || joinedevents.contains(event_userId)) {
                            if (invitedevents.contains(event_userId) && !(joinedevents.contains(event_userId))) {
                                getDataManager().setCommunityType("invited");
                            } else if (invitedevents.contains(event_userId) && joinedevents.contains(event_userId)) {
                                getDataManager().setCommunityType("joined");
                            } else if (joinedevents.contains(event_userId)) {
                                getDataManager().setCommunityType("joined");
                            } else {
                                getDataManager().setCommunityType("public");
                            }
                        } else if (type.equals("friends") && response.getJSONObject("data").getJSONArray("friends").length() > 0) {

                            getDataManager().setCommunityType("public");
                        } else {
                            // Returning here leaves members, the additional-admin flag and the
                            // shown fragment unchanged.
                            showGenericError();
                            return;
                        }
                        // Members are stored as a JSON array string, not as a JSONArray.
                        getDataManager().setCommunityMembers(response.getJSONObject("data").getJSONArray("members").toString());
                        UserSession session = getDataManager().getProfile();
                        JSONObject currUser = new JSONObject(session.getUserJson());

                        // isAdditionalAdmin is true only when the session user's _id equals some
                        // additional_admins[i].admin_id. An empty array leaves it false.
                        boolean isAdditionalAdmin=false;
                        // A missing additional_admins key throws JSONException, which ends the
                        // handler after the type and members are already stored.
                        JSONArray jsonArray = community.getJSONArray("additional_admins");
                        int length=jsonArray.length();
                        for (int i=0;i<length;i++){
                            String id = jsonArray.getJSONObject(i).get("admin_id").toString();
                            if(id.equals(currUser.get("_id").toString())){
                                isAdditionalAdmin=true;
                                break;
                            }

                        }

                        // Stored for the fragments opened next, so it must be written before
                        // either commit below.
                        getDataManager().setAdditionalAdmin(isAdditionalAdmin);


                        // "public" and "invited" users get the community profile fragment;
                        // "created" and "joined" users get the tabs fragment.
                        if(getDataManager().getCommunityType().equals("public")||getDataManager().getCommunityType().equals("invited")){
                            getSupportFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityProfileFragment()).commit();

                        }else {
                            getSupportFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityTabsFragment()).commit();
                        }





                    } catch (JSONException e) {
                        // Any missing key stops the handler here with no fragment change. The
                        // progress dialog was already hidden at the top of the try, so it does not
                        // stay on screen.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // Hides the dialog and shows a generic error; no community data is stored and
                    // the screen is left as it was.
                    hideProgressDialog();
                    showGenericError();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    @Override
    public void onBackPressed() {
        // Hand the back press to the fragment of the screen last recorded
        String backTo=getDataManager().getBackScreen();
        // An empty key does nothing. Because super.onBackPressed is never called, the default
        // finishing of the activity never runs from here; leaving the activity depends on a
        // fragment's own back method.
        if(!backTo.equals("")){
            // Each case casts the container's current fragment to the class that stores that key.
            // A different fragment raises ClassCastException, which is caught and printed. An
            // empty container gives null and is skipped. A key that matches no case does nothing.
            switch (backTo){
                case "RegisterCommunity":
                    try{
                        // "RegisterCommunity" maps to CreateCommunityFragment, whose
                        // showCreatedCommunities handles the back step.
                        CreateCommunityFragment createCommunityFragment=(CreateCommunityFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=createCommunityFragment){
                            createCommunityFragment.showCreatedCommunities();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();
                    }
                    break;
                case "Communitylist":
                    try{
                        CommunityListFragment communityListFragment=(CommunityListFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=communityListFragment){
                            communityListFragment.goBack();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();
                    }
                    break;
                case "CommunityLanding":
                    try{
                        // CommunityLandingFragment.onBackClicked starts ProfileActivity and
                        // finishes this activity, so this is the path that leaves the community
                        // screens.
                        CommunityLandingFragment landingFragment=(CommunityLandingFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=landingFragment){
                            landingFragment.onBackClicked();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();
                    }
                    break;

                case "CommunityProfileOpen":
                    try{
                        CommunityProfileFragment profileFragment=(CommunityProfileFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=profileFragment){
                            profileFragment.goBack();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();
                    }
                    break;
                case "EventsInMapCom":
                    try{
                        // "EventsInMapCom" is stored by the events list fragment, which walks back
                        // with navigateBack.
                        EventsListFragment eventsListFragment=(EventsListFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=eventsListFragment){
                            eventsListFragment.navigateBack();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();
                    }
                    break;

                case "ComEventLanding":
                    try{
                        EventLandingFragment eventLandingFragment=(EventLandingFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=eventLandingFragment){
                            // From an event landing screen, back returns to the community tabs.
                            eventLandingFragment.backToTabs();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();
                    }
                    break;
                case "ComSocialMediaEvent":
                    try{
                        SocialMediaFragment socialMediaFragment=(SocialMediaFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=socialMediaFragment){
                            // The social-media and sponsor editors both return to the community
                            // home through showCommunityHome.
                            socialMediaFragment.showCommunityHome();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();
                    }
                    break;
                case "AddComSponsors":
                    try{
                        CommunitySponsorsFragment communitySponsorsFragment=(CommunitySponsorsFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=communitySponsorsFragment){
                            communitySponsorsFragment.showCommunityHome();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "ManageInviteTabsComminity":
                    try{
                        ManageInviteFragment manageInviteFragment=(ManageInviteFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=manageInviteFragment){
                            // openFromSource lets the invite manager decide which screen it was
                            // opened from.
                            manageInviteFragment.openFromSource();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "ManageMembers":
                    try{
                        ManageMembersFragment manageMembersFragmen=(ManageMembersFragment )getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=manageMembersFragmen){
                            manageMembersFragmen.goBack();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "CommunityUpdate":
                    try{
                        CommunityUpdateFragment communityUpdateFragment=(CommunityUpdateFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=communityUpdateFragment){
                            communityUpdateFragment.goBack();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "CommunityStats":
                    try{
                        CommunityStatsFragment communityStatsFragment=(CommunityStatsFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=communityStatsFragment){
                            communityStatsFragment.openCommunityTabs();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;

                case "PlaymateProfile":
                    try{
                        // PlaymateProfileFragment comes from the Profile package but is shown in
                        // this container, so its key is handled here too.
                        PlaymateProfileFragment playmateProfileFragment=(PlaymateProfileFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=playmateProfileFragment){
                            playmateProfileFragment.goBack();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "PracticeMatchesCom":
                    try{
                        PracticeMatchesFragment practiceMatchesFragmentgFragment=(PracticeMatchesFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=practiceMatchesFragmentgFragment){
                            // Each event list fragment (practice, joined, organizing, invited,
                            // drafts) has its own key and its own method back to the community.
                            practiceMatchesFragmentgFragment.openCommunityHome();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "JoinedEventsCom":
                    try{
                        JoinedEventsFragment joinedEventsFragment=(JoinedEventsFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=joinedEventsFragment){
                            joinedEventsFragment.openCommunity();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "OrganizingEventsCom":
                    try{
                        OrganizingEventsFragment organizingEventsFragment=(OrganizingEventsFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=organizingEventsFragment){
                            organizingEventsFragment.openCommunity();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "InvitedCommunityEvents":
                    try{
                        InvitedEventsFragment invitedEventsFragment=(InvitedEventsFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=invitedEventsFragment){
                            invitedEventsFragment.openCommunity();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "DraftsCommunity":
                    try{
                        DraftsFragment draftsFragment=(DraftsFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=draftsFragment){
                            draftsFragment.openCommunity();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "MapFragmentCom":
                    try{
                        // The location picker, location profile, added-locations list and
                        // recent-locations list each store a separate key.
                        LocationPickerFragment locationPickerFragment=(LocationPickerFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=locationPickerFragment){
                            locationPickerFragment.goBack();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "LocationProfileCom":
                    try{
                        LocationProfileFragment locationProfileFragment=(LocationProfileFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=locationProfileFragment){
                            locationProfileFragment.navigateBack();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "ShowAddedLocationsCom":
                    try{
                        LocationListFragment locationListFragment=(LocationListFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=locationListFragment){
                            locationListFragment.goBack();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "ShowRecentLocationsCom":
                    try{
                        StoredLocationListFragment storedLocationListFragment=(StoredLocationListFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=storedLocationListFragment){
                            storedLocationListFragment.goBack();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "ComTabs":
                    try{
                        CommunityTabsFragment communityTabs=(CommunityTabsFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=communityTabs){
                            // The tabs fragment handles its own back step through handleBack
                            // rather than through a fixed target.
                            communityTabs.handleBack();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;
                case "AcceptedMembers":
                    try{
                        AcceptedMembersFragment acceptedMembersFragment=(AcceptedMembersFragment)getSupportFragmentManager().findFragmentById(R.id.community_container);
                        if(null !=acceptedMembersFragment){
                            // The accepted-members list returns to the community tabs.
                            acceptedMembersFragment.backToTabs();
                        }
                    }catch (ClassCastException ex){
                        ex.printStackTrace();

                    }
                    break;

            }
        }
    }
}
