/*
 * Acts as the drawer-based shell for the profile area, where one view, profile_container, shows
 * the current fragment. That fragment is chosen from the intent's "fragment" extra at start, from
 * drawer menu taps, and on back presses. onCreate parses the stored user JSON into profileJson and
 * userId, passes starting values to the data manager's updateAppConfig, and fills the drawer
 * header. It also registers a connectivity receiver, which onDestroy unregisters. Back handling
 * reads the current screen name from the data manager and asks the fragment in profile_container
 * to navigate itself. Logout posts to the server and clears stored data only when the server call
 * succeeds.
 */
package com.briradex.pla4.cricket.Profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.Calendar.CalendarActivity;
import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.Handlers.ConnectivityReceiver;
import com.briradex.pla4.cricket.Profile.events.DraftsFragment;
import com.briradex.pla4.cricket.Profile.events.EventsFragment;
import com.briradex.pla4.cricket.Profile.events.EventsInMapFragment;
import com.briradex.pla4.cricket.Profile.events.InvitedEventsFragment;
import com.briradex.pla4.cricket.Profile.events.JoinedEventsFragment;
import com.briradex.pla4.cricket.Profile.events.OrganizingEventsFragment;
import com.briradex.pla4.cricket.Profile.events.PracticeMatchesFragment;
import com.briradex.pla4.cricket.Profile.events.PublicEventsFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.AddSponsorsFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.EditProfileFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.FindFriendFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.FriendSearchFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.OtpFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.PhoneNumberFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.PlaymateLandingFragment;
import com.briradex.pla4.cricket.Profile.group.manage.AddPlaymatesFragment;
import com.briradex.pla4.cricket.Profile.group.manage.CreatePlaygroupFragment;
import com.briradex.pla4.cricket.Profile.group.manage.GroupProfileFragment;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.Profile.settings.AboutFragment;
import com.briradex.pla4.cricket.Profile.settings.NotificationSettingsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SplashscreenActivity;
import com.briradex.pla4.cricket.SpecialUtil.BaseActivity;
import com.briradex.pla4.cricket.Util.Pla4;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Wallet.WalletActivity;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppLandingFragment casts its host to this class to call setDrawerEnabled, so that fragment only
 * works when placed in this activity.
 */
public class ProfileActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,ConnectivityReceiver.ConnectivityListener
{
    RelativeLayout contentLayout;
    CircleImageView profileImage;
    TextView nameView,emailView;
    ConnectivityReceiver connectivityReceiver;
    /**
     * userId is filled from the profile's "_id" in onCreate. It is the id sent with the logout
     * request and stored as the profile id when the drawer's own-profile item is tapped.
     */
    public String userId,landingScreen = "landing";
    /**
     * The parsed stored user record; showProfile reads profile_pic, gender, name and email from
     * it.
     */
    public JSONObject profileJson;
    /**
     * Assigned in onCreate, before any of openDrawer, closeDrawer, setDrawerEnabled or
     * onBackPressed can use it.
     */
    private DrawerLayout drawerLayout;
    RelativeLayout toolbarLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        contentLayout = (RelativeLayout)findViewById(R.id.layout);
        toolbarLayout = (RelativeLayout)findViewById(R.id.toolbar);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

         // Routes every drawer menu tap to onNavigationItemSelected below.
         navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // make fully Android Transparent Status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getResources().getColor(android.R.color.transparent, null));
            }
        }
        UserSession userSession=getDataManager().getProfile();
        // If the stored profile is not valid JSON or has no "_id", the exception is only printed.
        // profileJson or userId then stays null, and both are used below: userId in
        // updateAppConfig and profileJson in showProfile.
        try {
            profileJson=new JSONObject(userSession.getUserJson());
            userId=profileJson.get("_id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Registered here and unregistered in onDestroy, so the receiver spans the whole life of
        // the activity.
        toggleConnectivityReceiver(true);

        // getHeaderView(0) returns the drawer's first header. The three views found in it must be
        // set before showProfile runs at the end of onCreate.
        View headerView = navigationView.getHeaderView(0);
        profileImage = (CircleImageView)headerView.findViewById(R.id.profile_image);
        nameView = (TextView)headerView.findViewById(R.id.name);
        emailView = (TextView)headerView.findViewById(R.id.email);

        LinearLayout changeAccount = (LinearLayout)headerView.findViewById(R.id.change_account);
        changeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the change-account row shows EditProfileFragment in the main container
                // and then closes the drawer.
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new EditProfileFragment()).commit();
                closeDrawer();
            }
        });


        // Each JSON value built here is empty, so updateAppConfig receives only "{}" or "[]" for
        // them. The other arguments are blank strings, the requested fragment name, the literal
        // "org" and userId; jsonCalMatchList is passed three times.
        JSONArray jsonSportCenter,jsonCalendar,jsonUnreadChat;
        JSONObject jsonCalMatchList,jsonCreateGroup;
         jsonSportCenter = new JSONArray();
        jsonCalMatchList = new JSONObject();
        jsonCalendar = new JSONArray();
        jsonUnreadChat = new JSONArray();
        jsonCreateGroup = new JSONObject();

        getDataManager().updateAppConfig(jsonCalMatchList.toString(),jsonSportCenter.toString(),
                jsonCreateGroup.toString(),"",getIntent().getExtras().get("fragment").toString(),
                "org","",userId,
                jsonCalMatchList.toString(),jsonCalMatchList.toString(),jsonCalendar.toString()
                ,jsonUnreadChat.toString(),"");
        // Runs only after the header views above have been looked up.
        showProfile(profileJson);
        // The "fragment" extra picks the first screen. A value not listed here commits no fragment
        // from this activity.
        switch (getIntent().getExtras().get("fragment").toString()){
            case "sportcenter":
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new AppLandingFragment()).commit();
                break;
            // "evelist" defers to the stored landing type: "app_landing" gives AppLandingFragment,
            // "event_landing" gives EventsFragment and "list" gives OrganizingEventsFragment. Any
            // other value commits nothing.
            case "evelist":
                switch (getDataManager().getLandingType()){
                    case "app_landing":
                        getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new AppLandingFragment()).commit();
                        break;
                    case "event_landing":
                        getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new EventsFragment()).commit();
                        break;
                    case "list":
                        getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new OrganizingEventsFragment()).commit();
                        break;
                }
                break;
            // Hands off to CalendarActivity and finishes this one, so back from the calendar does
            // not come here.
            case "calendar":
                startActivity(new Intent(ProfileActivity.this, CalendarActivity.class));
                finish();
                break;
            // The friend id and the source "Notifications" are stored in the data manager before
            // the commit, so they are in place when PlaymateProfileFragment starts.
            case "profile":
                getDataManager().setProfileId(getIntent().getStringExtra("friendid"));
                getDataManager().setProfileSource("Notifications");
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new PlaymateProfileFragment()).commit();
                break;
            // The friend id goes through the data manager, while the "from" value "notifications"
            // travels as a fragment argument.
            case "chat":
                getDataManager().setProfileId(getIntent().getStringExtra("friendid"));
                Fragment fragment = new ChatFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", "notifications");
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, fragment).commit();
                break;
            case "practice_matches":
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new PracticeMatchesFragment()).commit();
                break;
            case "invited":
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new InvitedEventsFragment()).commit();
                break;
            case "join":
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new JoinedEventsFragment()).commit();
                break;
            // With landing type "app_landing", SportCenterFragment goes straight into
            // profile_container rather than as a child of AppLandingFragment; any other type shows
            // PublicEventsFragment.
            case "public":
                if (getDataManager().getLandingType().equals("app_landing")){
                    getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new SportCenterFragment()).commit();
                }else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new PublicEventsFragment()).commit();
                }
                break;
            // An events type of "invited" takes priority. Otherwise the landing type decides, and
            // unlike "evelist" it maps "search" to PublicEventsFragment and has no "list" case.
            // For example, events type "joined" with landing type "list" commits no fragment.
            case "inpub":
                if (getDataManager().getEventsType().equals("invited")){
                    getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new InvitedEventsFragment()).commit();
                }else {
                    switch (getDataManager().getLandingType()){
                        case "app_landing":
                            getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new AppLandingFragment()).commit();
                            break;
                        case "event_landing":
                            getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new EventsFragment()).commit();
                            break;
                        case "search":
                            getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new PublicEventsFragment()).commit();
                            break;
                    }
                }
                break;
            case "notifications":
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new NotificationsFragment()).commit();
                break;
            case "referral":
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new ReferralFragment()).commit();
                break;
        }
    }

    /**
     * Fills the drawer header from four keys. A missing key throws JSONException, which is printed
     * and skips the remaining steps; for example, a missing "name" leaves the image loaded but the
     * name and email untouched. An empty email hides emailView, and this method never makes it
     * visible again.
     */
    public void showProfile(JSONObject json){
        try {
            ProfileImageLoader.loadCircleImage(this, profileImage, json.get("profile_pic").toString(),
                    json.get("gender").toString());
            nameView.setText(json.get("name").toString());
            if (json.get("email").toString().equals("")) {
                emailView.setVisibility(View.GONE);
            }else {
                emailView.setText(json.get("email").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openDrawer(){
        drawerLayout.openDrawer(GravityCompat.START);
    }
    private void closeDrawer(){
        drawerLayout.closeDrawer(GravityCompat.START);
    }
    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut against user swipes, and LOCK_MODE_UNLOCKED
     * allows them again. AppLandingFragment unlocks it when created and locks it when destroyed.
     */
    public void setDrawerEnabled(boolean enabled) {
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED :
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawerLayout.setDrawerLockMode(lockMode);
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        closeDrawer();

        switch (menuItem.getItemId()) {
            // Follows the same data-manager hand-off as the notification path, but with the user's
            // own id and the source "AppLanding".
            case R.id.profile:
                getDataManager().setProfileId(userId);
                getDataManager().setProfileSource("AppLanding");
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new PlaymateProfileFragment()).commit();
                break;
            case R.id.calendar:
                startActivity(new Intent(ProfileActivity.this, CalendarActivity.class));
                finish();
                break;
            case R.id.home:
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new AppLandingFragment()).commit();
                break;
            case R.id.playmates:
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new PlaymateLandingFragment()).commit();
                break;
            case R.id.communities:
                Intent intent=new Intent(this, CommunityActivity.class);
                intent.putExtra("fragment", "landing");
                startActivity(intent);
                finish();
                break;
            case R.id.tournaments:
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new EventsFragment()).commit();
                break;

            case R.id.notifications:
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new NotificationsFragment()).commit();
                break;
            case R.id.refer:
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new ReferralFragment()).commit();
                break;
            case R.id.wallet:
                startActivity(new Intent(ProfileActivity.this, WalletActivity.class));
                finish();
                break;
            // Opens the store listing for this package through an ACTION_VIEW intent. This
            // activity stays open.
            case R.id.rating:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                break;
            case R.id.improve:
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new FeedbackFragment()).commit();
                break;
            case R.id.about:
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_container,new AboutFragment()).commit();
                break;
            // Asks for confirmation: "Yes" calls logout and "No" only cancels the dialog.
            case R.id.logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirmation");
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage("Are you sure you want to logout");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
        }

        // Returning false means the NavigationView does not mark the tapped item as checked.
        return false;
    }

    /**
     * Each enable creates a new receiver and overwrites the field, so a disable unregisters only
     * the latest one. Enable and disable calls must therefore alternate, and a disable with no
     * registered receiver makes unregisterReceiver throw IllegalArgumentException.
     */
    public void toggleConnectivityReceiver(boolean enable){
        if (enable){
            connectivityReceiver=new ConnectivityReceiver();
            registerReceiver(connectivityReceiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }else{
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver while the activity is still valid, before super.onDestroy runs.
        toggleConnectivityReceiver(false);
        super.onDestroy();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
    }
    @Override
    protected void onResume() {
        // Passes this activity to Pla4's setListener each time it returns to the foreground, not
        // just once in onCreate.
        Pla4.getInstance().setListener(ProfileActivity.this);
        super.onResume();
    }

    /**
     * An open drawer is closed first. Otherwise the screen name stored in the data manager picks a
     * case, which casts the fragment in profile_container to the expected class and calls that
     * fragment's own back method. If the name and the fragment disagree, the ClassCastException is
     * printed and back does nothing. A null fragment or an unlisted name also does nothing, so
     * only "Sportcenter" leaves the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                closeDrawer();
            } else {

                getDataManager().getCurrentScreen();
                switch (getDataManager().getCurrentScreen()) {
                    case "Sportcenter":
                        // super.onBackPressed and then finish close the activity from the home
                        // screen.
                        super.onBackPressed();
                        finish();
                        break;
                    // Returns from the calendar view to AppLandingFragment directly, without a
                    // back stack.
                    case "Viewcalendar":
                        getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, new AppLandingFragment()).commit();
                        break;
                    // For example, with the name "PlaymateProfile" and a PlaymateProfileFragment
                    // in the container, goBack runs. If the container holds EditProfileFragment
                    // instead, the cast throws and the press is ignored.
                    case "PlaymateProfile":
                        try {
                            PlaymateProfileFragment profile = (PlaymateProfileFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (profile != null) {
                                profile.goBack();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "GroupProfile":
                        try {
                            GroupProfileFragment profile = (GroupProfileFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (profile != null) {
                                profile.showPlaygroups();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "AddMoremates":
                        try {
                            AddPlaymatesFragment addPlaymates = (AddPlaymatesFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (addPlaymates != null) {
                                addPlaymates.goBack();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    // AddSponsorsFragment returns through returnToProfile rather than goBack.
                    case "AddSponsors":
                        try {
                            AddSponsorsFragment addSponsors = (AddSponsorsFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (addSponsors != null) {
                                addSponsors.returnToProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The friend search screen goes back via openProfile.
                    case "SearchFriend":
                        try {
                            FriendSearchFragment playmates = (FriendSearchFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (playmates != null) {
                                playmates.openProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The map view of events returns to whatever screen opened it, through
                    // openOriginScreen.
                    case "EventsInMap":
                        try {
                            EventsInMapFragment eventsInMap = (EventsInMapFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (eventsInMap != null) {
                                eventsInMap.openOriginScreen();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "ChatFragment":
                        try {
                            ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (chatFragment != null) {
                                chatFragment.goBack();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "FindFriend":
                        try {
                            FindFriendFragment findFriendFragment = (FindFriendFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (findFriendFragment != null) {
                                findFriendFragment.goToProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "Addplaygroups":
                        try {
                            CreatePlaygroupFragment createPlaygroup = (CreatePlaygroupFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (createPlaygroup != null) {
                                createPlaygroup.goBack();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "PlaymateLanding":
                        try {
                            PlaymateLandingFragment playmateLanding = (PlaymateLandingFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (playmateLanding != null) {
                                playmateLanding.openProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "EventsLanding":
                        try {
                            EventsFragment events = (EventsFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (events != null) {
                                events.showProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Drafts is the one event screen that uses navigateBack instead of
                    // showProfile.
                    case "Drafts":
                        try {
                            DraftsFragment drafts = (DraftsFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (drafts != null) {
                                drafts.navigateBack();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The joined, invited, organizing and public event lists, like EventsLanding,
                    // each go back by calling showProfile.
                    case "Joinedevents":
                        try {
                            JoinedEventsFragment joined = (JoinedEventsFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (joined != null) {
                                joined.showProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "InvitedEvents":
                        try {
                            InvitedEventsFragment invited = (InvitedEventsFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (invited != null) {
                                invited.showProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "OrganizingEvents":
                        try {
                            OrganizingEventsFragment organizing = (OrganizingEventsFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (organizing != null) {
                                organizing.showProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "PublicEvents":
                        try {
                            PublicEventsFragment publicEvents = (PublicEventsFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (publicEvents != null) {
                                publicEvents.showProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "EditProfile":
                        try {
                            EditProfileFragment editProfile = (EditProfileFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (editProfile != null) {
                                editProfile.goBack();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The two phone-change steps differ: PhoneNumberFragment goes back via
                    // goToProfile, and OtpFragment via goBack.
                    case "SendOtp_changeM":
                        try {
                            PhoneNumberFragment phoneNumber = (PhoneNumberFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (phoneNumber != null) {
                                phoneNumber.goToProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "VerifyOtp_changeM":
                        try {
                            OtpFragment otp = (OtpFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (otp != null) {
                                otp.goBack();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The notifications and notification settings screens each go back by calling
                    // showProfile.
                    case "Notifications":
                        try {
                            NotificationsFragment notifications = (NotificationsFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (notifications != null) {
                                notifications.showProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "NotificationSettings":
                        try {
                            NotificationSettingsFragment notificationSettings = (NotificationSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (notificationSettings != null) {
                                notificationSettings.showProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The stored name is spelled "ReferalStatus", and it maps to
                    // ReferralFragment.openProfile.
                    case "ReferalStatus":
                        try {
                            ReferralFragment referral = (ReferralFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (referral != null) {
                                referral.openProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "About":
                        try {
                            AboutFragment about = (AboutFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (about != null) {
                                about.showProfile();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "Improve":
                        try {
                            FeedbackFragment feedback = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (feedback != null) {
                                feedback.goBack();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "PracticeMatches":
                        try {
                            PracticeMatchesFragment practiceMatches = (PracticeMatchesFragment) getSupportFragmentManager().findFragmentById(R.id.profile_container);
                            if (practiceMatches != null) {
                                practiceMatches.goBack();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog and posts "logout" with userId. On success, stored data and
     * registration keys are cleared, the splash screen starts and this activity finishes, so back
     * cannot return to the signed-in screen. On error, a network error is shown and nothing is
     * cleared, so the user stays signed in.
     */
    public void logout(){
        showProgressDialog();
        getConnectionTracker().post("logout", userId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                getDataManager().clearProfile();
                getDataManager().clearMatches();
                getDataManager().clearPreferences();
                getDataManager().clearAppConfig();
                getDataManager().clearPlayer();
                getDataManager().clearScorecard();
                getDataManager().clearSquad();
                getDataManager().clearStats();
                // Runs after the data-manager clears and before the splash screen starts.
                clearRegistrationPrefs();
                Intent intent = new Intent(ProfileActivity.this, SplashscreenActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String msg) {
                showNetworkError();
                hideProgressDialog();
            }
        });
    }
    /**
     * Removes "registration_id" and "appVersion" from the package-named preferences. apply writes
     * them to disk in the background. The version code is read only for the log line.
     */
    private void clearRegistrationPrefs() {
        final SharedPreferences prefs = getAppPreferences(getApplicationContext());
        Log.i("MyFirebaseIIDService", "Saving regId on app version " + getAppVersion(getApplicationContext()));
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("registration_id");
        editor.remove("appVersion");
        editor.apply();
    }
    /**
     * The file is named after the package and opened in private mode. The argument only supplies
     * that name, because the preferences always come from the application context.
     */
    private SharedPreferences getAppPreferences(Context context) {
        return getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns this package's versionCode. A NameNotFoundException is logged to Crashlytics and
     * rethrown as a RuntimeException, which would also stop clearRegistrationPrefs and the rest of
     * the logout success path.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.log(Log.ERROR, "MyFirebaseIIDService", "NameNotFoundException caught");
            Crashlytics.logException(e);

            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
