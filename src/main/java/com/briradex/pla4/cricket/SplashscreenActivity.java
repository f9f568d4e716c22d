/*
 * Runs the app's launch sequence. It loads any stored user session, checks connectivity and asks
 * the server for a version code and a key, then either offers an update or checks a license with
 * that key. If no profile is stored, a licensed start goes to registration after one second. If
 * one is stored, the app asks for location permission, reverse-geocodes a GPS fix, saves the
 * address and then resolves any pending Firebase dynamic link, routing event, community or profile
 * links to their screens. The fields userJson, profileCount, latitude and longitude are set by
 * early steps and read by later ones, so the callback chain depends on this order.
 */
package com.briradex.pla4.cricket;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.LoginRegistration.RegistrationActivity;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseActivity;
import com.briradex.pla4.cricket.SpecialUtil.GpsTracker;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.LicenseHelper;
import com.briradex.pla4.cricket.Util.PermissionChecker;
import com.briradex.pla4.cricket.Util.TokenStore;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

/**
 * The helpers used throughout are inherited from BaseActivity or its ancestors: getDataManager,
 * getConnectionTracker, getSettings, isConnected, and the progress, toast and error helpers. Every
 * step is reached from onCreate through a chain of callbacks. Each route that succeeds ends by
 * starting another activity and calling finish, so this screen never stays under the next one.
 */
public class SplashscreenActivity extends BaseActivity {
    /**
     * Tag for the dynamic-link failure log and the registration-id messages in getRegistrationId.
     */
    private String logTag = "SplashscreenActivity";
    /**
     * The stored session user as JSON. Its "_id" is compared with the user id in a dynamic link,
     * sent as friend_id to the deep-link endpoints, looked up in the server's invited and joined
     * lists, and posted as user_id by registerDevice.
     */
    JSONObject userJson;
    /**
     * Read once in onCreate. A non-zero count sends openNextScreen down the location and deep-link
     * path and lets handleDynamicLink route links instead of only reporting the login.
     */
    long profileCount;
    /**
     * Coordinates kept as text. They stay "0" until fetchLocation stores a GPS fix, and
     * registerDevice sends them in the login report.
     */
    String latitude = "0";
    String longitude = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout and the database reads, so failures in the
        // rest of start-up are covered.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        profileCount = getDataManager().countProfiles();
        // A profile count of 0 means no session. userJson then stays null, and it also stays null
        // if the stored JSON fails to parse.
        if (profileCount != 0) {
            UserSession userSession = getDataManager().getProfile();
            try {
                userJson = new JSONObject(userSession.getUserJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The rest of start-up is asynchronous, and onCreate returns before the first network
        // reply arrives.
        checkConnectivityAndStart();
    }


    /**
     * Uses only the local connectivity check. The offline dialog has one button, and it finishes
     * the activity, so the app closes instead of retrying.
     */
    public void checkConnectivityAndStart() {
        if (isConnected()) {
            fetchBaseKey();
        } else {
            getSettings().showConfirmDialog(SplashscreenActivity.this, "Alert", "No Internet found", "OK", false, new AlertDialogHelper.ActionCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        }
    }

    /**
     * Fetches the start-up record from "get_basekey" with no parameter. Its "data" object carries
     * both the version code and the license key. On a network error the no-internet message is
     * shown and the splash stays, with no retry.
     */
    private void fetchBaseKey() {
        getConnectionTracker().get("get_basekey", (String) null, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                try {
                    // The server's version code is compared with 64. For example, "65" shows the
                    // update dialog and stops here, because that branch never calls verifyKey,
                    // while "64" or lower goes on to the license check. A value that is not an
                    // integer makes parseInt throw NumberFormatException, which the JSONException
                    // catch below does not handle.
                    if (64 < Integer.parseInt(jsonResponse.getJSONObject("data").get("version_code").toString())) {
                        getSettings().showConfirmDialog(
                                SplashscreenActivity.this,
                                "Update Available",
                                "There is a new version of this application available.",
                                "Update",
                                false,
                                new AlertDialogHelper.ActionCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // Confirming opens the store listing for this package name
                                        // through ACTION_VIEW. Nothing else happens on this screen
                                        // afterwards.
                                        startActivity(new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id="
                                                        + getPackageName())));
                                    }
                                });
                    } else {
                        // This branch is the only way the start-up continues past the version
                        // check.
                        verifyKey(jsonResponse.getJSONObject("data").get("key").toString());
                    }
                } catch (JSONException e) {
                    // If "data", "version_code" or "key" is missing, the chain ends here with only
                    // a stack trace, and the splash stays.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                showNoInternetError();
            }
        });

    }

    /**
     * LicenseHelper makes the decision using the server key. Only a positive result moves on to
     * openNextScreen. A negative result leaves the splash showing with no message.
     */
    public void verifyKey(String key) {
        LicenseHelper checker = new LicenseHelper(this);
        checker.checkLicense(key, new LicenseHelper.LicenseCallback() {
            @Override
            public void onLicenseResult(boolean isLicensed) {
                if (isLicensed) {
                    openNextScreen();
                }
            }
        });
    }

    private void openNextScreen() {
        // A non-zero profile count means a stored session. Only then are location and deep links
        // processed. With no session the user goes to registration after one second.
        if (profileCount != 0) {
           // The "not authorised" dialogs in the deep-link handlers also call openNextScreen. With
           // a stored profile, that re-runs the permission, location and link steps from the
           // start.
           requestLocationPermission();
        } else {
            // The task runs once, after 1000 ms, on the Timer's own thread rather than the main
            // thread, and starts registration from there.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    Intent i = new Intent(SplashscreenActivity.this, RegistrationActivity.class);
                    startActivity(i);
                    // close this activity
                    finish();
                }
            }, 1000);
        }
    }

    private void handleDynamicLink() {
        // Reads a pending link from the launch intent. Both listeners are bound to this activity,
        // so the Tasks API removes them when it stops. With no link, a failed lookup, or a link
        // type not listed below, the flow falls through to registerDevice.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        try {
                            if (pendingDynamicLinkData != null) {
                                // Only the last three segments after splitting on "/" are used: a
                                // type, an id and a user id. For example, a link ending in
                                // event_invite/E1/U7 gives type "event_invite", event_id "E1" and
                                // user_id "U7".
                                String url = pendingDynamicLinkData.getLink().toString();
                                String urlArray[] = url.split("/");
                                if (profileCount != 0) {
                                    if (urlArray[urlArray.length - 3].equals("event_invite")) {
                                        String event_id = urlArray[urlArray.length - 2];
                                        String user_id = urlArray[urlArray.length - 1];
                                        // If the user id in the link is the viewer's own, the
                                        // event opens in organiser mode ("org") with no server
                                        // call. Anyone else goes through the invite endpoint,
                                        // whose reply decides access.
                                        if (userJson.get("_id").toString().equals(user_id)) {
                                            Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                                            intent.putExtra("where", "org");
                                            intent.putExtra("fromwhere", "org");
                                            intent.putExtra("tab", "info");
                                            intent.putExtra("id", event_id);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            JSONObject eventInviteObject = new JSONObject();
                                            eventInviteObject.put("event_id", event_id);
                                            // friend_id is the viewer from the stored session, not
                                            // the user named in the link.
                                            eventInviteObject.put("friend_id", userJson.getString("_id"));
                                            handleEventInviteDeeplink(eventInviteObject);
                                        }
                                    } else if (urlArray[urlArray.length - 3].equals("community_invite")) {
                                        String community_id = urlArray[urlArray.length - 2];
                                        String user_id = urlArray[urlArray.length - 1];
                                        if (userJson.get("_id").toString().equals(user_id)) {
                                            // The user id in the link matches the viewer, so the
                                            // community is fetched by id and opened as "created"
                                            // without checking the invite lists.
                                            openCreatedCommunity(community_id);
                                        } else {
                                            JSONObject communityInviteObject = new JSONObject();
                                            // The community id is sent under the key "event_id",
                                            // and friend_id is the viewer.
                                            communityInviteObject.put("event_id", community_id);
                                            communityInviteObject.put("friend_id", userJson.getString("_id"));
                                            handleCommunityInviteDeeplink(communityInviteObject);
                                        }
                                    } else if (urlArray[urlArray.length - 3].equals("profile")) {
                                        Intent intent = new Intent(SplashscreenActivity.this, ProfileActivity.class);
                                        intent.putExtra("fragment", "profile");
                                        // For profile links only the last segment is used, as the
                                        // friend whose profile opens. The id segment before it is
                                        // ignored.
                                        intent.putExtra("friendid", urlArray[urlArray.length - 1]);
                                        startActivity(intent);
                                        finish();
                                    } else if (urlArray[urlArray.length - 3].equals("event")) {
                                        // Plain event links follow the same own-id rule as
                                        // invites, but non-owners go to handleEventDeeplink
                                        // instead.
                                        String event_id = urlArray[urlArray.length - 2];
                                        String user_id = urlArray[urlArray.length - 1];
                                        if (userJson.get("_id").toString().equals(user_id)) {
                                            Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                                            intent.putExtra("where", "org");
                                            intent.putExtra("fromwhere", "org");
                                            intent.putExtra("tab", "info");
                                            intent.putExtra("id", event_id);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            JSONObject eventObject = new JSONObject();
                                            eventObject.put("event_id", event_id);
                                            eventObject.put("friend_id", userJson.getString("_id"));
                                            handleEventDeeplink(eventObject);
                                        }
                                    } else if (urlArray[urlArray.length - 3].equals("community")) {
                                        String community_id = urlArray[urlArray.length - 2];
                                        String user_id = urlArray[urlArray.length - 1];
                                        if (userJson.get("_id").toString().equals(user_id)) {
                                            openCreatedCommunity(community_id);
                                        } else {
                                            JSONObject communityObject = new JSONObject();
                                            communityObject.put("event_id", community_id);
                                            communityObject.put("friend_id", userJson.getString("_id"));
                                            handleCommunityDeeplink(communityObject);
                                        }
                                    } else {
                                        // Any other link type is ignored, and the normal login
                                        // report runs.
                                        registerDevice();
                                    }
                                } else {
                                    registerDevice();
                                }
                            } else {
                                registerDevice();
                            }
                        } catch (JSONException e) {
                            // A JSONException while reading userJson or building a request ends
                            // the flow here, with no screen change.
                            e.printStackTrace();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(logTag, "getDynamicLink:onFailure", e);
                        // A failed lookup is only logged. Start-up then continues as if there were
                        // no link.
                        registerDevice();
                    }
                });

    }

    /**
     * Posts the community id and the viewer's id. The reply's "data" holds "invitedevents" and
     * "joinedevents", the user-id lists tested against the viewer, plus "community", the record,
     * and "friends" for friends-only checks. The community is saved through the data manager
     * before any routing, including a refusal.
     */
    public void handleCommunityDeeplink(JSONObject deeplinkObject) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("communtiy_deeplink", deeplinkObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    try {
                        hideProgressDialog();
                        JsonList invitedFriends = JsonParser.parse(jsonResponse.getJSONObject("data").getJSONArray("invitedevents").toString());
                        JsonList joinedFriends = JsonParser.parse(jsonResponse.getJSONObject("data").getJSONArray("joinedevents").toString());
                        JSONObject communityJson = jsonResponse.getJSONObject("data").getJSONObject("community");
                        String type = communityJson.get("type").toString();
                        getDataManager().setCommunity(communityJson);
                        // Access is granted if the community is public or the viewer is in either
                        // list. Invited but not joined gives "invited". Joined gives "joined",
                        // whether or not also invited. Public with the viewer in neither list
                        // gives "public". For example, a viewer only in invitedevents of a private
                        // community gets "invited".
                        if (type.equals("public") || invitedFriends.contains(userJson.get("_id").toString()) || joinedFriends.contains(userJson.get("_id").toString())) {
                            if (invitedFriends.contains(userJson.get("_id").toString()) && !joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, CommunityActivity.class);
                                intent.putExtra("type", "invited");
                                intent.putExtra("fragment", "community_profile");
                                startActivity(intent);
                                finish();
                            } else if (invitedFriends.contains(userJson.get("_id").toString()) && joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, CommunityActivity.class);
                                intent.putExtra("fragment", "community_profile");
                                intent.putExtra("type", "joined");
                                startActivity(intent);
                                finish();
                            } else if (joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, CommunityActivity.class);
                                intent.putExtra("fragment", "community_profile");
                                intent.putExtra("type", "joined");
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashscreenActivity.this, CommunityActivity.class);
                                intent.putExtra("fragment", "community_profile");
                                intent.putExtra("type", "public");
                                startActivity(intent);
                                finish();
                            }
                        } else if (type.equals("friends") && jsonResponse.getJSONObject("data").getJSONArray("friends").length() > 0) {
                            Intent intent = new Intent(SplashscreenActivity.this, CommunityActivity.class);
                            intent.putExtra("fragment", "community_profile");
                            intent.putExtra("type", "public");
                            startActivity(intent);
                            finish();
                        } else {
                            // Every other case is refused. Pressing OK calls openNextScreen, which
                            // restarts the location and link steps.
                            getSettings().showConfirmDialog(SplashscreenActivity.this, "Alert", "You are not authorised to view this community.", "OK", false, new AlertDialogHelper.ActionCallback() {
                                @Override
                                public void onConfirm() {
                                    openNextScreen();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // The progress dialog is hidden before the error is shown, so the error is not
                    // covered.
                    hideProgressDialog();
                    showGenericError();
                }
            });
        } else {
            // When offline, only the no-internet message is shown, and the splash stays.
            showNoInternetError();
        }
    }

    /**
     * Makes the same access decision as handleCommunityDeeplink, but the type comes from
     * "data.event_type" and nothing is saved. The choice travels in EventManagement extras:
     * "where" is "inpub" for the invited-only and public cases and "join" for joined cases,
     * "fromwhere" names the viewer's role, and "id" is the event id taken from the request object,
     * not the reply.
     */
    public void handleEventDeeplink(JSONObject deeplinkObject) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("event_deeplink/", deeplinkObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    try {
                        hideProgressDialog();
                        JsonList invitedFriends = JsonParser.parse(jsonResponse.getJSONObject("data").getJSONArray("invitedevents").toString());
                        JsonList joinedFriends = JsonParser.parse(jsonResponse.getJSONObject("data").getJSONArray("joinedevents").toString());
                        String type = jsonResponse.getJSONObject("data").get("event_type").toString();
                        if (type.equals("public") || invitedFriends.contains(userJson.get("_id").toString()) || joinedFriends.contains(userJson.get("_id").toString())) {
                            if (invitedFriends.contains(userJson.get("_id").toString()) && !joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                                intent.putExtra("where", "inpub");
                                intent.putExtra("tab", "info");
                                intent.putExtra("fromwhere", "invited");
                                intent.putExtra("id", deeplinkObject.getString("event_id"));
                                startActivity(intent);
                                finish();
                            } else if (invitedFriends.contains(userJson.get("_id").toString()) && joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                                intent.putExtra("where", "join");
                                intent.putExtra("tab", "info");
                                intent.putExtra("fromwhere", "join");
                                intent.putExtra("id", deeplinkObject.getString("event_id"));
                                startActivity(intent);
                                finish();
                            } else if (joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                                intent.putExtra("where", "join");
                                intent.putExtra("tab", "info");
                                intent.putExtra("fromwhere", "join");
                                intent.putExtra("id", deeplinkObject.getString("event_id"));
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                                intent.putExtra("where", "inpub");
                                intent.putExtra("tab", "info");
                                intent.putExtra("fromwhere", "public");
                                intent.putExtra("id", deeplinkObject.getString("event_id"));
                                startActivity(intent);
                                finish();
                            }
                        } else if (type.equals("friends") && jsonResponse.getJSONObject("data").getJSONArray("friends").length() > 0) {
                            Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                            intent.putExtra("where", "inpub");
                            intent.putExtra("tab", "info");
                            intent.putExtra("fromwhere", "public");
                            intent.putExtra("id", deeplinkObject.getString("event_id"));
                            startActivity(intent);
                            finish();
                        } else {
                            // A refused viewer sees the alert, and OK re-runs openNextScreen from
                            // the permission step.
                            getSettings().showConfirmDialog(SplashscreenActivity.this, "Alert", "You are not authorised to view this event.", "OK", false, new AlertDialogHelper.ActionCallback() {
                                @Override
                                public void onConfirm() {
                                    openNextScreen();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // On failure the error is shown and the progress dialog hidden. On success the
                    // dialog is hidden before parsing, so a JSONException does not leave it up.
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Same rules as handleCommunityDeeplink. The community is saved before routing, since
     * CommunityActivity reads the saved copy, not the "community_obj" extra.
     */
    public void handleCommunityInviteDeeplink(JSONObject communityObject) {
        // Differs from handleCommunityDeeplink only in its endpoint and in also passing the record
        // as the "community_obj" extra on every route.
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("community_invite_deeplink", communityObject, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    try {
                        hideProgressDialog();
                        JsonList invitedFriends = JsonParser.parse(jsonResponse.getJSONObject("data").getJSONArray("invitedevents").toString());
                        JsonList joinedFriends = JsonParser.parse(jsonResponse.getJSONObject("data").getJSONArray("joinedevents").toString());
                        JSONObject communityJson = jsonResponse.getJSONObject("data").getJSONObject("community");
                        String type = communityJson.get("type").toString();
                        getDataManager().setCommunity(communityJson);
                        // Uses the same order of checks: public or listed first, then
                        // invited-only, then joined, then public. The saved record above is in
                        // place before any of these starts.
                        if (type.equals("public") || invitedFriends.contains(userJson.get("_id").toString()) || joinedFriends.contains(userJson.get("_id").toString())) {
                            if (invitedFriends.contains(userJson.get("_id").toString()) && !joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, CommunityActivity.class);
                                intent.putExtra("fragment", "community_profile");
                                intent.putExtra("type", "invited");
                                intent.putExtra("community_obj", communityJson.toString());
                                startActivity(intent);
                                finish();
                            } else if (invitedFriends.contains(userJson.get("_id").toString()) && joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, CommunityActivity.class);
                                intent.putExtra("fragment", "community_profile");
                                intent.putExtra("type", "joined");
                                intent.putExtra("community_obj", communityJson.toString());
                                startActivity(intent);
                                finish();
                            } else if (joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, CommunityActivity.class);
                                intent.putExtra("fragment", "community_profile");
                                intent.putExtra("type", "joined");
                                intent.putExtra("community_obj", communityJson.toString());
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashscreenActivity.this, CommunityActivity.class);
                                intent.putExtra("fragment", "community_profile");
                                intent.putExtra("type", "public");
                                intent.putExtra("community_obj", communityJson.toString());
                                startActivity(intent);
                                finish();
                            }
                        } else if (type.equals("friends") && jsonResponse.getJSONObject("data").getJSONArray("friends").length() > 0) {
                            Intent intent = new Intent(SplashscreenActivity.this, CommunityActivity.class);
                            intent.putExtra("fragment", "community_profile");
                            intent.putExtra("type", "public");
                            intent.putExtra("community_obj", communityJson.toString());
                            startActivity(intent);
                            finish();
                        } else {
                            getSettings().showConfirmDialog(SplashscreenActivity.this, "Alert", "You are not authorised to view this community.", "OK", false, new AlertDialogHelper.ActionCallback() {
                                @Override
                                public void onConfirm() {
                                    openNextScreen();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Routes exactly like handleEventDeeplink, but posts to "event_invite_deeplink". The reply has
     * the same shape, and the event id for the extras comes from the request object.
     */
    public void handleEventInviteDeeplink(JSONObject eventObject) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("event_invite_deeplink", eventObject, new ApiClient.ApiCallback() {
                @Override
                public void onError(String errorMessage) {
                    showGenericError();
                    hideProgressDialog();
                }

                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    try {
                        hideProgressDialog();
                        // Both lists are compared with the viewer's "_id" as strings.
                        JsonList invitedFriends = JsonParser.parse(jsonResponse.getJSONObject("data").getJSONArray("invitedevents").toString());
                        JsonList joinedFriends = JsonParser.parse(jsonResponse.getJSONObject("data").getJSONArray("joinedevents").toString());
                        String type = jsonResponse.getJSONObject("data").get("event_type").toString();
                        if (type.equals("public") || invitedFriends.contains(userJson.get("_id").toString()) || joinedFriends.contains(userJson.get("_id").toString())) {
                            if (invitedFriends.contains(userJson.get("_id").toString()) && !joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                                intent.putExtra("where", "inpub");
                                intent.putExtra("tab", "info");
                                intent.putExtra("fromwhere", "invited");
                                intent.putExtra("id", eventObject.getString("event_id"));
                                startActivity(intent);
                                finish();
                            } else if (invitedFriends.contains(userJson.get("_id").toString()) && joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                                intent.putExtra("where", "join");
                                intent.putExtra("tab", "info");
                                intent.putExtra("fromwhere", "join");
                                intent.putExtra("id", eventObject.getString("event_id"));
                                startActivity(intent);
                                finish();
                            } else if (joinedFriends.contains(userJson.get("_id").toString())) {
                                Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                                intent.putExtra("where", "join");
                                intent.putExtra("tab", "info");
                                intent.putExtra("fromwhere", "join");
                                intent.putExtra("id", eventObject.getString("event_id"));
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                                intent.putExtra("where", "inpub");
                                intent.putExtra("tab", "info");
                                intent.putExtra("fromwhere", "public");
                                intent.putExtra("id", eventObject.getString("event_id"));
                                startActivity(intent);
                                finish();
                            }
                        } else if (type.equals("friends") && jsonResponse.getJSONObject("data").getJSONArray("friends").length() > 0) {
                            Intent intent = new Intent(SplashscreenActivity.this, EventManagement.class);
                            intent.putExtra("where", "inpub");
                            intent.putExtra("tab", "info");
                            intent.putExtra("fromwhere", "public");
                            intent.putExtra("id", eventObject.getString("event_id"));
                            startActivity(intent);
                            finish();
                        } else {
                            getSettings().showConfirmDialog(SplashscreenActivity.this, "Alert", "You are not authorised to view this event.", "OK", false, new AlertDialogHelper.ActionCallback() {
                                @Override
                                public void onConfirm() {
                                    openNextScreen();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Used when the user id in a community link is the viewer's own. It fetches "community/" with
     * the id and opens the result as "created". Offline there is no else branch, so nothing is
     * shown and the splash stays.
     */
    private void openCreatedCommunity(String community_id) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("community/", community_id, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    hideProgressDialog();
                    Intent intent = new Intent(SplashscreenActivity.this, CommunityActivity.class);
                    intent.putExtra("type", "created");
                    intent.putExtra("fragment", "community_profile");
                    try {
                        // CommunityActivity reads the saved community. If "data" is missing, the
                        // activity still starts, with whatever community was saved before.
                        getDataManager().setCommunity(jsonResponse.getJSONObject("data"));
                        intent.putExtra("community_obj", jsonResponse.getJSONObject("data").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(String errorMessage) {
                    // A failed fetch shows the no-internet message, whatever the cause, and leaves
                    // the splash in place.
                    showNoInternetError();
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Reports this login to "logged_in", and the reply chooses the next screen. It is reached from
     * handleDynamicLink when no link route applies, after fetchLocation has stored the GPS fix in
     * latitude and longitude.
     */
    public void registerDevice() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray deviceIds = new JSONArray();
            // getRegistrationId returns an empty string when nothing usable is stored, and the
            // array then holds one empty entry.
            deviceIds.put(getRegistrationId(SplashscreenActivity.this));
            jsonObject.put("device_ids_cricket", deviceIds);
            // Milliseconds since the epoch, from the device clock.
            jsonObject.put("loggedin_time", System.currentTimeMillis());
            jsonObject.put("user_id", userJson.getString("_id"));
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("device_token_cricket", TokenStore.getToken(this));
        } catch (JSONException e) {
            // A JSONException at any put stops the filling, and the object built so far is still
            // posted below.
            e.printStackTrace();
        }


        getConnectionTracker().post("logged_in", jsonObject, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                try {
                    // Only two reply types change the screen: "expired_device" opens the
                    // new-device warning, and "normal_device" saves the profile id and opens the
                    // "sportcenter" fragment. Any other type leaves the splash showing.
                    if (jsonResponse.get("type").toString().equals("expired_device")) {
                        Intent intent = new Intent(SplashscreenActivity.this, NewDeviceWarning.class);
                        startActivity(intent);
                        finish();
                    } else if (jsonResponse.get("type").toString().equals("normal_device")) {
                        // "data" is rebuilt from its text form, so this works whether the reply
                        // holds a nested object or a JSON string.
                        JSONObject jsonObject = new JSONObject(jsonResponse.get("data").toString());
                        String profile_id = jsonObject.get("profile").toString();
                        getDataManager().saveProfile(profile_id);

                        Intent intent = new Intent(SplashscreenActivity.this, ProfileActivity.class);
                        intent.putExtra("fragment", "sportcenter");
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Any request failure is reported as a missing connection, and the start-up stops
                // here.
                showNoInternetError();
            }
        });

    }

    /**
     * Reads "registration_id" from this package's private preferences. The id is returned only
     * when the "appVersion" stored beside it equals the running versionCode; otherwise the result
     * is "".
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Logger.logInfo(logTag, "Registration not found.");
            return "";
        }
        // Ignore an ID stored by another app version
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            Logger.logInfo(logTag, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Looks up this app's own package. NameNotFoundException is rethrown as an unchecked
     * RuntimeException that carries the cause's text.
     */
    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    private SharedPreferences getPreferences(Context context) {
        // Uses a preferences file named after the package and private to this app.
        // getRegistrationId reads "registration_id" and "appVersion" from it.
        return getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }


    /**
     * Only coarse location is checked, but coarse and fine are requested together under request
     * code 1, and the answer arrives in onRequestPermissionsResult. If coarse is already granted,
     * the flow goes straight to fetchLocation, which checks fine on its own.
     */
    public void requestLocationPermission() {
        int hasPermission = ActivityCompat.checkSelfPermission(SplashscreenActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SplashscreenActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            fetchLocation();
        }
    }

    // This method is invoked after user clicking allow or deny button
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request above. Both of the two results must be granted. If the dialog
        // is dismissed, grantResults is empty and the toast is shown. Either way there is no
        // second request.
        if (requestCode == 1) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                showToast("Please grant location permission");
            }
        }
    }

    /**
     * Needs fine location. With a fix, it stores the coordinates in the fields as text and starts
     * the reverse geocode. Without a fix, it shows a dialog that cannot be cancelled, whose OK
     * calls fetchLocation again, so the user is asked until a fix is available. Without fine
     * permission the flow ends at a toast.
     */
    public void fetchLocation() {
        PermissionChecker permissionChecker = new PermissionChecker(SplashscreenActivity.this);
        if (permissionChecker.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            GpsTracker gps = new GpsTracker(SplashscreenActivity.this);
            // check if GPS enabled
            if (gps.isLocationAvailable()) {
                // These strings are what registerDevice later sends. The geocode below gets the
                // numeric values.
                latitude = String.valueOf(gps.getLatitude());
                longitude = String.valueOf(gps.getLongitude());
                fetchAddressFromLocation(gps.getLatitude(), gps.getLongitude());
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashscreenActivity.this);
                alertDialog.setTitle("GPS is not enabled");
                alertDialog.setMessage("This app won't function with out your location,we will get your near by events using location");
                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fetchLocation();
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        } else {
            showToast("Please grant permission to access location");
        }
    }

    /**
     * Reverse-geocodes the coordinates through the connection tracker and builds a location
     * record. It saves the record and then moves on to handleDynamicLink. The parameters shadow
     * the latitude and longitude fields, so a retry with a newer fix does not change what
     * registerDevice sends.
     */
    public void fetchAddressFromLocation(final double latitude, final double longitude) {
        if (isConnected()) {
            // Doubles are turned into text with Java's default format, so 18.5 and 73.8 become
            // latlng=18.5,73.8 in the query.
            getConnectionTracker().get("maps/api/geocode/json?latlng=" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "&sensor=true&key=YOUR_GOOGLE_MAPS_API_KEY", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    String state = "";
                    JSONObject addressResponse = null;
                    try {
                        int countOfResults = jsonResponse.getJSONArray("results").length();
                        // No geocode results leads to another try only when a fresh GPS fix has
                        // moved; with the same fix the "GPS is not enabled" dialog is shown.
                        if (jsonResponse.getJSONArray("results").length() != 0) {
                            // Only the first result feeds the address fields. Each component is
                            // matched on the first entry of its "types" array only, and a later
                            // component of the same type overwrites an earlier one.
                            addressResponse = jsonResponse.getJSONArray("results").getJSONObject(0);
                            int addressComponentsCount = addressResponse.getJSONArray("address_components").length();
                            int j = 0;
                            String country = "";
                            String pincode = "";
                            String city_third = "";
                            for (j = 0; j < addressComponentsCount; j++) {
                                if (addressResponse.getJSONArray("address_components").getJSONObject(j).getJSONArray("types").get(0).toString().equals("locality")) {
                                    city_third = addressResponse.getJSONArray("address_components").getJSONObject(j).get("long_name").toString();
                                }
                                if (addressResponse.getJSONArray("address_components").getJSONObject(j).getJSONArray("types").get(0).toString().equals("administrative_area_level_1")) {
                                    state = addressResponse.getJSONArray("address_components").getJSONObject(j).get("long_name").toString();
                                }
                                if (addressResponse.getJSONArray("address_components").getJSONObject(j).getJSONArray("types").get(0).toString().equals("postal_code")) {
                                    pincode = addressResponse.getJSONArray("address_components").getJSONObject(j).get("long_name").toString();
                                }
                                if (addressResponse.getJSONArray("address_components").getJSONObject(j).getJSONArray("types").get(0).toString().equals("country")) {
                                    country = addressResponse.getJSONArray("address_components").getJSONObject(j).get("long_name").toString();
                                }

                            }
                            // The state falls back to the locality, and the city falls back to the
                            // state, so either value alone fills both. For example, locality "X"
                            // with no administrative_area_level_1 gives city "X" and state "X". If
                            // neither is found, both stay empty.
                            if (state.equals("") || state == null) {
                                state = city_third;
                            }
                            String city = "";
                            if (city_third.equals("") || city_third == null) {
                                city = state;
                            } else {
                                city = city_third;
                            }
                            JSONObject location = new JSONObject();
                            // formatted_address is required, and a result without it ends in the
                            // JSONException catch with nothing saved.
                            location.put("address", addressResponse.get("formatted_address").toString());
                            location.put("latitude", latitude);
                            location.put("longitude", longitude);
                            location.put("city", city);
                            location.put("state", state);
                            location.put("pincode", pincode);
                            location.put("country_txt", country);
                            // typesList gathers types across every result scanned so far. The loop
                            // stops at the first result whose types include "sublocality_level_1",
                            // and "area" is that result's first component long_name. If no result
                            // has that type, "area" is left out.
                            List<String> typesList = new ArrayList<>();
                            for (int i = 0; i < countOfResults; i++) {
                                int cityCount = jsonResponse.getJSONArray("results").getJSONObject(i).getJSONArray("types").length();
                                for (int j1 = 0; j1 < cityCount; j1++) {
                                    typesList.add(jsonResponse.getJSONArray("results").getJSONObject(i).getJSONArray("types").getString(j1));
                                }
                                if (typesList.contains("sublocality_level_1")) {
                                    location.put("area", jsonResponse.getJSONArray("results").getJSONObject(i).getJSONArray("address_components").getJSONObject(0).getString("long_name"));
                                    break;
                                }
                            }
                            // The record is saved before handleDynamicLink, so link handling and
                            // the login report run only after a geocode that returned results.
                            getDataManager().saveLocation(location.toString());
                            handleDynamicLink();
                        } else {
                            GpsTracker gps = new GpsTracker(SplashscreenActivity.this);
                            // check if GPS enabled and the fix differs from the one just asked
                            if (gps.isLocationAvailable() && (gps.getLatitude() != latitude || gps.getLongitude() != longitude)) {
                                // The recursive call carries the new fix in its parameters. The
                                // fields keep the fix from fetchLocation.
                                fetchAddressFromLocation(gps.getLatitude(), gps.getLongitude());
                            } else {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashscreenActivity.this);
                                alertDialog.setTitle("GPS is not enabled");
                                alertDialog.setMessage("This app won't function with out your location,we will get your near by events using location");
                                alertDialog.setCancelable(false);
                                alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK restarts from fetchLocation, which takes a new fix
                                        // and geocodes again.
                                        fetchLocation();
                                        dialog.cancel();
                                    }
                                });
                                alertDialog.show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // A failed geocode request shows a network error and stops the chain. No link
                    // handling or login report follows.
                    showNetworkError();
                }
            });
        } else {
            // Offline, a toast is the only feedback, and start-up does not continue.
            showToast("No Internet Connection");
        }
    }
}
