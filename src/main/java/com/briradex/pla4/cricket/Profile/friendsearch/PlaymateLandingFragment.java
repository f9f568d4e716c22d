/*
 * Landing screen for finding playmates. It shows received playmate requests, city-based
 * suggestions, and entry points that collect friend identifiers from Facebook, Google contacts or
 * the phone's address book. onCreateView reads the stored user JSON and sets up both lists, then
 * calls loadSuggestions. That call fetches the playmate data, renders the requests and then
 * requests suggestions, after which the white overlay is removed. Each friend source builds a JSON
 * payload and posts it through searchPlaymates or uploadContacts. A non-empty server answer is
 * stored as "friends" in the playmate data and FindFriendFragment replaces this screen.
 * loginSource decides whether onActivityResult feeds the Facebook callback manager or the Google
 * sign-in and consent branch.
 */
package com.briradex.pla4.cricket.Profile.friendsearch;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.Profile.AppLandingFragment;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Profile.group.manage.PlaygroupsFragment;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.Profile.stats.PlaymatesFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.people.v1.model.EmailAddress;
import com.google.api.services.people.v1.model.ListConnectionsResponse;
import com.google.api.services.people.v1.model.Person;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient connection callbacks so the client built in onCreateView reports
 * to this fragment. onConnected does nothing, so sign-in starts only when the user taps the Google
 * row.
 */
public class PlaymateLandingFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Receives activity results for Facebook login while loginSource is 0. It is created in
     * onCreate and created again in onCreateView, and loginWithFacebook registers facebookCallback
     * on whichever instance is current.
     */
    private CallbackManager callbackManager;
    /**
     * Vertical list of received requests. showPlaymateRequests attaches a new FriendRequestAdapter
     * to it, or hides it when nothing remains after the blocked filter.
     */
    private ExpandableHeightRecycleview playmateRequestsView;

    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Parsed from the session's user JSON in onCreateView. Its "referral.code", "_id" and
     * "phone_number" fields are read by the share row, the userId assignment and
     * readPhoneContacts.
     */
    private JSONObject userJson;

    /**
     * Shared by every instance together with jsonFactory to build the People service client in
     * getGoogleContacts.
     */
    private static HttpTransport httpTransport = com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport();
    /**
     * The user's "_id" from userJson, sent as "user_id" in the Facebook, Google and suggestion
     * payloads. The request adapter instead takes the id from ProfileActivity.userId.
     */
    String userId;
    private static final com.google.api.client.json.JsonFactory jsonFactory = com.google.api.client.json.jackson2.JacksonFactory.getDefaultInstance();

    /**
     * Array of request objects from playmate_requests.requests_received. loadSuggestions and
     * updateRelationship assign it, showPlaymateRequests removes blocked senders from it in place,
     * and FriendRequestAdapter wraps this same object.
     */
    JSONArray requestsReceived;

    private RecyclerView.Adapter requestsAdapter;
    private RecyclerView suggestionsView;
    private RecyclerView.Adapter suggestionsAdapter;

    /**
     * Shown instead of the requests list when no request survives filtering.
     */
    LinearLayout noPlaymatesView;
    LinearLayout noSuggestionsView;
    /**
     * Overlay made visible in onCreateView and hidden once suggestions are rendered, or when the
     * suggestions request cannot be built.
     */
    FrameLayout whiteScreen;


    /**
     * 9 and 2 are the permission request codes matched in onRequestPermissionsResult. loginSource
     * is 0 for Facebook and 1 for Google, and is set by the row taps and by facebookCallback.
     */
    int accountsRequestCode = 9, contactsRequestCode = 2, loginSource = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Trackers and the callback manager exist before the view does, so onStop and onDestroy
        // always have non-null trackers to stop.
        callbackManager = CallbackManager.Factory.create();
        initFacebookTracker();
        initProfileTracker();
        accessTokenTracker.startTracking();
        profileTracker.startTracking();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playmate_landing, container, false);

        setElevation(view.findViewById(R.id.topbar));
        whiteScreen = view.findViewById(R.id.white_screen);
        // Covers the content while the request and suggestion calls run.
        whiteScreen.setVisibility(View.VISIBLE);

        noPlaymatesView = (LinearLayout) view.findViewById(R.id.no_playmates);
        noSuggestionsView = (LinearLayout) view.findViewById(R.id.no_suggestions);

        // Each of these navigation rows swaps the whole profile_container, so this fragment is
        // replaced rather than stacked.
        view.findViewById(R.id.playmates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.profile_container,new PlaymatesFragment()).commit();
            }
        });

        view.findViewById(R.id.playgroups).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.profile_container,new PlaygroupsFragment()).commit();
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

        RelativeLayout contacts = (RelativeLayout) view.findViewById(R.id.contacts);
        RelativeLayout playNetwork = (RelativeLayout) view.findViewById(R.id.play_network);
        RelativeLayout google = (RelativeLayout) view.findViewById(R.id.google);
        RelativeLayout facebook = (RelativeLayout) view.findViewById(R.id.facebook);
        // The five source rows: address-book contacts, in-app search, Google contacts, Facebook
        // friends, and a generic share.
        RelativeLayout other = (RelativeLayout) view.findViewById(R.id.other);

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });

        playNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFragmentManager().beginTransaction().replace(R.id.profile_container,new FriendSearchFragment()).commit();

            }
        });

        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for READ_CONTACTS first if needed. Otherwise it reads the address book
                // directly.
                loadContactsOrRequestPermission();
            }
        });

        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks Google as the login source before sign-in, so the result intent is routed
                // to the Google branch of onActivityResult.
                loginSource = 1;
                requestGoogleSignIn();
            }
        });

        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Needs "referral" with a "code" inside the user JSON. If either key is
                    // missing, the JSONException below is caught and nothing is shared.
                    String referralCode = userJson.getJSONObject("referral").get("code").toString();

                    // Plain-text share message that embeds the user's referral code.
                    String shareText = "Get Pla4 cricket from Google Play\nhttps://share.example/app\nUse "+referralCode+" Referral Code to get Points.";
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.setType("text/plain");
                    // The send intent is handed to ExcelShareHelper.showShareDialog with the
                    // "text" kind rather than started directly.
                    ExcelShareHelper excelShareHelper = new ExcelShareHelper(getActivity());
                    excelShareHelper.showShareDialog(intent,"text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // These assignments replace the CallbackManager and tracker instances created in
        // onCreate(bundle). From here on, the stopTracking() calls in onStop() and onDestroy() act on these new objects.
        accessTokenTracker.stopTracking();
        // Stops the listeners from onCreate before replacing them. Without this, the old instances
        // would keep tracking after the fields point elsewhere.
        profileTracker.stopTracking();
        callbackManager = CallbackManager.Factory.create();
        initFacebookTracker();
        initProfileTracker();

        // Asks for the email and the read-only contacts scope at sign-in. getGoogleContacts builds
        // its credential with that same scope string.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/contacts.readonly"))
                .build();

        // enableAutoManage binds this client to the hosting activity with this fragment as the
        // failure listener. stopAutoManage in onStop and onDestroy releases that binding, so the
        // next onCreateView can register a client again.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(this)
                .build();

        googleApiClient.connect();

        UserSession userSession = getDataManager().getProfile();


        try {
            // Fields of the stored profile are read from this JSON throughout the fragment. A
            // parse failure is only printed.
            userJson = new JSONObject(userSession.getUserJson());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // Taken as a string whatever type "_id" has in the JSON.
            userId = userJson.get("_id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /******************   PLAY MATE REQUESTS    *****************/

        playmateRequestsView = (ExpandableHeightRecycleview) view.findViewById(R.id.playmaterequests);
        // A fixed-size hint for the RecyclerView. Row count changes are handled by replacing the
        // adapter in showPlaymateRequests.
        playmateRequestsView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        playmateRequestsView.setLayoutManager(layoutManager);

        // Divider between request rows with the same margin of 30 on both sides.
        DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(30, 30)
                .build();
        playmateRequestsView.addItemDecoration(divider);


        /******************   SUGGESTIONS    *****************/

        suggestionsView = (RecyclerView) view.findViewById(R.id.suggestions);
        suggestionsView.setHasFixedSize(true);
        // Suggestions scroll horizontally, unlike the vertical requests list.
        LinearLayoutManager suggestionsLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        suggestionsView.setLayoutManager(suggestionsLayoutManager);

        getDataManager().setCurrentScreen("PlaymateLanding");

        // Starts the network chain that fills both lists and finally hides whiteScreen.
        loadSuggestions();

        return view;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginSource == 0) {
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            // GET_TOKEN is handled in the Google branch. Request code 101, used in
            // getGoogleContacts for the consent screen, retries the contacts fetch. GET_TOKEN
            // is also the code passed to startResolutionForResult, so a resolution result lands
            // here too.
            if (requestCode == GET_TOKEN) {
                Logger.logInfo("connections", "sign in result");
                // Extracts the sign-in outcome from the returned intent. On success the chosen
                // Android account is used for the contacts fetch.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    Logger.logInfo("connections", "onActivityResult:GET_TOKEN:success:" + result.getStatus().isSuccess());
                    syncGoogleContacts(acct.getAccount());

                } else {
                    // A failed or cancelled sign-in only logs the status code and message. No
                    // dialog is shown.
                    Logger.logInfo("connections", result.getStatus().toString() + "\nmsg: " + result.getStatus().getStatusMessage());
                }
            } else if (requestCode == 101) {
                // The account saved when consent was required is cleared before the retry. A later
                // consent result therefore cannot reuse a stale account.
                Account account = pendingContactsAccount;
                pendingContactsAccount = null;
                // The fetch is retried only if the user approved the consent screen and an account
                // was actually pending.
                if (resultCode == Activity.RESULT_OK && account != null) {
                    syncGoogleContacts(account);
                }
            }
        }
    }

    /**
     * Recreates the access-token listener. It only logs the new token and does not drive login.
     */
    private void initFacebookTracker() {
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                       AccessToken currentAccessToken) {
                Logger.logInfo("devlog", "" + currentAccessToken);
            }
        };
    }

    /**
     * Recreates the Facebook profile listener, which only logs the current profile.
     */
    private void initProfileTracker() {
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile,
                                                   Profile currentProfile) {
                Logger.logInfo("devlog", "" + currentProfile);
            }
        };
    }

    /**
     * Handles a completed Facebook login by asking the Graph API for the user's friends and
     * posting them as a "social" search. onCancel and onError only log.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Keeps later activity results routed to the Facebook callback manager.
            loginSource = 0;
            // newMyFriendsRequest lists the logged-in user's friends as a JSON array. The array is
            // null when the request fails, which leads to the toast below.
            GraphRequest request = GraphRequest.newMyFriendsRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray jsonArray,
                                        GraphResponse response) {
                    try {

                        if (jsonArray != null) {

                            Logger.logInfo("jsonArray", jsonArray.toString());

                            // Payload shape {"type":"social","friends":[{id..}],"user_id":...},
                            // the form searchPlaymates posts to "search_playmate".
                            JSONObject data = new JSONObject();
                            data.put("type", "social");
                            data.put("friends", jsonArray);
                            data.put("user_id", userId);
                            // Opened here and closed in the searchPlaymates callbacks.
                            showProgressDialog();


                            searchPlaymates(data);

                        } else {
                            showToast("Unable to retrieve your friend list from facebook");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            Bundle parameters = new Bundle();
            // Restricts each friend object to its "id" field.
            parameters.putString("fields", "id");
            request.setParameters(parameters);
            // Runs off the calling thread, and the callback above receives the result.
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            Logger.logInfo("devlog", "onCancel");
        }

        @Override
        public void onError(FacebookException e) {
            Logger.logInfo("devlog", "onError " + e);
        }
    };

    /**
     * Registers facebookCallback on the current callbackManager, then starts the read-permission
     * login from this fragment. The result comes back through onActivityResult with loginSource 0.
     */
    private void loginWithFacebook() {
        loginSource = 0;
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile, email, user_birthday, user_friends"));

    }

    @Override
    public void onDestroy() {
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
        LoginManager.getInstance().logOut();

        if (googleApiClient.isConnected()) googleApiClient.disconnect();
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(getActivity());
        }

        super.onDestroy();
    }


    @Override
    public void onStop() {
        super.onStop();
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
        LoginManager.getInstance().logOut();

        if (googleApiClient != null && googleApiClient.isConnected()) googleApiClient.disconnect();
        if (googleApiClient != null) {
            // Same release as in onDestroy(). Both methods may run, and stopAutoManage is guarded by the
            // null check each time.
            googleApiClient.stopAutoManage(getActivity());
        }
    }

    /**
     * Request code shared by the Google sign-in intent and the connection-failure resolution. Both
     * results enter the GET_TOKEN branch of onActivityResult.
     */
    private static final int GET_TOKEN = 0;
    private GoogleApiClient googleApiClient;
    /**
     * Prevents a second resolution activity from starting while one is already in progress.
     */
    private boolean isResolvingError = false;
    /**
     * Set by getGoogleContacts when Google demands extra consent, and read by
     * syncGoogleContacts.onSuccess and onActivityResult. It is volatile because the write happens
     * inside the deferred observable, which may run on another thread than the readers.
     */
    private volatile Account pendingContactsAccount;

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        if (!isResolvingError) {
            if (result.hasResolution()) {
                try {
                    isResolvingError = true;
                    result.startResolutionForResult(getActivity(), GET_TOKEN);
                } catch (IntentSender.SendIntentException e) {
                    // Resolution could not be started; reconnect
                    isResolvingError = false;
                    googleApiClient.connect();
                }
            }
        }
        Log.e("Devlog", "User is onConnectionFailed!");
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.e("Devlog", "User is onConnectionSuspended!");
    }

    /**
     * Defers getGoogleContacts inside the observable, so the People API call runs only when
     * RequestManager subscribes, on whatever scheduler it uses. onSuccess turns the returned
     * {"result":[emails]} into an "email" search.
     */
    private void syncGoogleContacts(final Account selectedAccount) {

        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {

                        return Observable.just(getGoogleContacts(selectedAccount));
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject result) {

                // A non-null pending account means the consent screen was launched and the result
                // holds no emails. The dialog is closed and the retry from request code 101 does
                // the work instead.
                if (pendingContactsAccount != null) {
                    hideProgressDialog();
                    return;
                }

                if (googleApiClient != null && googleApiClient.isConnected()) {
                    // Signs the Google account out of this client once the emails are in hand, so
                    // the next Google tap goes through sign-in again.
                    Auth.GoogleSignInApi.signOut(googleApiClient);
                }

                // Payload {"type":"email","friends":[emails],"user_id":...} for searchPlaymates,
                // which also closes the progress dialog.
                JSONObject data = new JSONObject();
                try {
                    data.put("type", "email");
                    data.put("friends", result.getJSONArray("result"));
                    data.put("user_id", userId);
                    searchPlaymates(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                showGenericError();
                hideProgressDialog();
            }
        });

    }

    /**
     * Lists the signed-in account's connections through the People API and collects every email
     * address, returning {"result":[...]}. For example, one contact with two addresses and one
     * with none gives a two-element array. Duplicate addresses across contacts are kept.
     */
    private JSONObject getGoogleContacts(Account selectedAccount) {
        JSONArray triggerEmails = new JSONArray();

        try {
            // Credential limited to read-only contacts and bound to the account chosen at sign-in.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getActivity(), Collections.singleton("https://www.googleapis.com/auth/contacts.readonly"));
            credential.setSelectedAccount(selectedAccount);

            // Reads the "people/me" connections with names, emails and phone numbers in the mask.
            // Only emails are used below.
            ListConnectionsResponse response = new com.google.api.services.people.v1.PeopleService.Builder(httpTransport, jsonFactory, credential)
                    .setApplicationName("Pla4 Cricket")
                    .build().people()
                    .connections()
                    .list("people/me")
                    .setRequestMaskIncludeField("person.names,person.emailAddresses,person.phoneNumbers")
                    .execute();


            List<Person> connections = response.getConnections();
            for (Person person : connections) {
                // Person is a JSON map, so isEmpty is true for a connection returned with no
                // fields. Such entries are skipped.
                if(!person.isEmpty()){
                    List<EmailAddress> emails = person.getEmailAddresses();

                    if(emails != null) {
                        for (EmailAddress email : emails) {
                            triggerEmails.put(email.getValue());
                            Logger.logInfo("as", "email: " + email.getValue());
                        }
                    }
                }
            }
        }catch (UserRecoverableAuthIOException e) {
            Logger.logInfo("error",e.toString());
            // The account is remembered before the consent intent is launched with request code
            // 101. The empty result still returns, and onSuccess sees the pending account and
            // stops there.
            pendingContactsAccount = selectedAccount;
            startActivityForResult(e.getIntent(), 101);
        } catch (IOException ex) {
            // Other I/O failures fall through with whatever emails were gathered, possibly none,
            // and that list is still searched.
            Logger.logInfo("error",ex.toString());
        }

        JSONObject data = new JSONObject();
        try {
            // Wrapped under "result", the key syncGoogleContacts.onSuccess reads.
            data.put("result", triggerEmails);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;


    }


    /**
     * On Android 6.0 and later, sign-in starts only if GET_ACCOUNTS is already granted. Otherwise
     * permission is requested, and a later grant only reconnects the client, so the user has to
     * tap Google again to open the sign-in screen.
     */
    public void requestGoogleSignIn() {



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestAccountsPermission();

            } else{
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), GET_TOKEN);



            }

        } else {
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), GET_TOKEN);
        }


    }

    /**
     * Shows an explanatory dialog first when the system says a rationale is due, otherwise
     * requests GET_ACCOUNTS at once. Both paths use accountsRequestCode and go through
     * ActivityCompat with the activity.
     */
    private void requestAccountsPermission() {

        String[] permissions = new String[]{Manifest.permission.GET_ACCOUNTS};


        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.GET_ACCOUNTS)) {

            // Builds and shows the dialog on the UI thread through the activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    // set title
                    alertDialogBuilder.setTitle("Grant Permission");
                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher);

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Pla4 need your current google account to get playamtes")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    // The permission request fires only from the positive button.
                                    // The negative button just closes the dialog.
                                    ActivityCompat.requestPermissions(getActivity(), permissions, accountsRequestCode);

                                    dialog.cancel();

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
            });


        } else {
            ActivityCompat.requestPermissions(getActivity(), permissions, accountsRequestCode);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == contactsRequestCode) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                fetchPhoneContacts();
            } else {
                Toast.makeText(getActivity(), "you can't read contacts+", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == accountsRequestCode) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Access to accounts leads to a client reconnect, not to the sign-in intent
                // itself.
                googleApiClient.connect();
            } else {
                Toast.makeText(getActivity(), "you can't login with Google+", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses the fragment's own requestPermissions, so the result for code 2 comes back to
     * onRequestPermissionsResult here. Once granted, contacts are read without asking again.
     */
    public void loadContactsOrRequestPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, contactsRequestCode);
        } else {
            fetchPhoneContacts();
        }
    }

    /**
     * Reads the address book inside a deferred observable and uploads the numbers as
     * {"id":configUserId,"type":"playmates","contacts":[...]}. Errors while reading close the
     * progress dialog with a generic message.
     */
    public void fetchPhoneContacts() {

        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {

                        return Observable.just(readPhoneContacts());
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject result) {

                JSONObject data = new JSONObject();

                try {
                    // Identifies the uploader by the app-config user id, not by the userId field
                    // used in the search payloads.
                    data.put("id", getDataManager().getAppConfigUserId());
                    data.put("type", "playmates");
                    data.put("contacts", result.getJSONArray("data"));
                    uploadContacts(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                showGenericError();
                hideProgressDialog();
            }
        });


    }

    /**
     * Walks every phone row of the contacts provider and returns {"data":[numbers]} with the
     * user's own number left out. A number seen on several rows is added once per row.
     */
    public JSONObject readPhoneContacts() {

        // Stays null when "phone_number" is missing, and then no contact number equals it, so none
        // is excluded.
        String userPhoneNumber = null;
        try {
            userPhoneNumber = userJson.get("phone_number").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        JSONArray contacts = new JSONArray();

        // An empty cursor skips the loop and yields an empty "data" array.
        if (phones.getCount() != 0 && phones.moveToFirst()) {
            do {
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                try {

                    // Numbers containing "*" are dropped entirely.
                    if(!phoneNumber.contains("*")){
                        if(phoneNumber.contains("+")){
                            // With region "", a number without a leading "+" cannot be parsed, so
                            // the "+" check above is what lets parse succeed. Only the national
                            // part is stored, for example 9876543210 for a country code followed
                            // by those digits.
                            Phonenumber.PhoneNumber phonenumber = PhoneNumberUtil.getInstance()
                                    .parse(phoneNumber, "");
                            // Numbers containing "+" go through PhoneNumberUtil with region "",
                            // and the value from getNationalNumber() is stored instead of the raw string. The
                            // user's own number is skipped only if its "phone_number" string
                            // equals that value exactly.
                            if(!String.valueOf(phonenumber.getNationalNumber()).equals(userPhoneNumber))
                                contacts.put(String.valueOf(phonenumber.getNationalNumber()));
                        }else{
                                // Numbers without "+" keep only their digits, for example "(555)
                                // 010-9999" becomes "5550109999".
                                phoneNumber = normalizePhoneNumber(phoneNumber);
                                if(!phoneNumber.equals(userPhoneNumber))
                                    contacts.put(phoneNumber);
                        }
                    }

                } catch (NumberParseException e) {
                    // An unparsable "+" number is reported and skipped, and the loop goes on to
                    // the next row.
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }
            }
            while (phones.moveToNext());
        }

        // Closes the cursor after the loop, including when it held no rows.
        phones.close();

        JSONObject data = new JSONObject();
        try {
            data.put("data", contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Removes non-word characters, then everything that is not a digit. The second pass alone
     * decides the result: "555-0100 ext 2" becomes "55501002".
     */
    private String normalizePhoneNumber(String phoneNumber) {
        phoneNumber = phoneNumber.replaceAll("[^\\w]", "");
        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
        return phoneNumber;
    }

    /******************   FRIEND REQUESTS    *****************/

    public void showPlaymateRequests(){
        List<String> blockedlist = new ArrayList<String>();
        JSONObject requests = new JSONObject();

        UserSession userSession = getDataManager().getProfile();

        JSONObject accountJson = null;
        try {
            accountJson = new JSONObject(userSession.getUserJson());


            // A missing "blockedlist" key throws here, and the catch leaves both views as they
            // were.
            int blockedLength = accountJson.getJSONArray("blockedlist").length();

            if (blockedLength != 0) {
                for (int i = 0; i < blockedLength; i++) {
                    blockedlist.add(accountJson.getJSONArray("blockedlist").getJSONObject(i).get("block_id").toString());
                }
            } else {
                blockedlist = new ArrayList<String>();
            }

            int requestCount = requestsReceived.length();

            // Walk backwards so removals do not shift the entries still to be checked
            for (int i = requestCount - 1; i >= 0; i--) {
                if(blockedlist.contains(requestsReceived.getJSONObject(i).getString("_id"))){
                    // Removes in place, so the adapter built below wraps the already filtered
                    // array.
                    requestsReceived.remove(i);
                }
            }

            if(requestsReceived.length() == 0){
                playmateRequestsView.setVisibility(View.GONE);
                noPlaymatesView.setVisibility(View.VISIBLE);
            }else {
                playmateRequestsView.setVisibility(View.VISIBLE);
                noPlaymatesView.setVisibility(View.GONE);
                // A new adapter each time, built on the same requestsReceived object.
                requestsAdapter = new FriendRequestAdapter(getActivity(), requestsReceived);
                playmateRequestsView.setAdapter(requestsAdapter);
                playmateRequestsView.setExpanded(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /******************   API CALLS    *****************/

    public void searchPlaymates(final JSONObject data) {

        if (isConnected()) {

            getConnectionTracker().post("search_playmate", data, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {

                        // Starts from the JSON stored by loadSuggestions, so only "friends"
                        // changes.
                        JSONObject allData = new JSONObject(getDataManager().getPlaymateData());
                        allData.put("friends", response.getJSONArray("data"));

                        getDataManager().setPlaymateData(allData.toString());

                        hideProgressDialog();

                        // Replaces this screen with FindFriendFragment once the results are saved.
                        getFragmentManager().beginTransaction().replace(R.id.profile_container,new FindFriendFragment()).commit();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();

                }
            });

        } else {
            showNoInternetError();
        }
    }

    /**
     * Posts the phone numbers to "get_contacts". If data.playmates is non-empty, it is saved as
     * "friends" and FindFriendFragment opens. If it is empty, a toast says none are available and
     * the user stays here.
     */
    public void uploadContacts(final JSONObject data) {

        if (isConnected()) {

            getConnectionTracker().post("get_contacts", data, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        // A response without data.playmates throws, and the outer catch prints it.
                        if (response.getJSONObject("data").getJSONArray("playmates").length()
                                != 0) {

                            try {
                                JSONObject allData = new JSONObject(getDataManager().getPlaymateData());
                                allData.put("friends", response.getJSONObject("data").getJSONArray("playmates"));

                                getDataManager().setPlaymateData(allData.toString());

                                hideProgressDialog();


                                getFragmentManager().beginTransaction().replace(R.id.profile_container,new FindFriendFragment()).commit();


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            hideProgressDialog();
                            showToast("No Playmates Available");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String error) {
                    showGenericError();
                    hideProgressDialog();


                }
            });


        } else {
            showNoInternetError();

        }
    }

    /**
     * Fetches the playmate data for the activity's userId and saves playmates, playgroups and a
     * fresh {"friends":{}, "playmate_requests":...} object. It then renders requests and asks for
     * suggestions in the user's city. Offline, it shows an error and goes back to the app landing
     * screen.
     */
    public void loadSuggestions() {

        if(isConnected()){


            // This progress dialog is hidden in the loadSuggestedUsers callbacks or in the error
            // paths below.
            showProgressDialog();

            // Uses ProfileActivity.userId as the path id, so this fragment must be hosted by
            // ProfileActivity.
            getConnectionTracker().get("playmate_requests_sent/", ((ProfileActivity) getActivity()).userId, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        getDataManager().setPlaymates(response.getJSONObject("data").getJSONArray("playmates").toString());
                        getDataManager().setPlaygroups(response.getJSONObject("data").getJSONArray("playgroup_details").toString());
                        JSONObject playmateData = new JSONObject();
                        // "friends" starts as an empty object. searchPlaymates and uploadContacts
                        // later overwrite it with an array.
                        playmateData.put("friends", new JSONObject());
                        playmateData.put("playmate_requests", response.getJSONObject("data").getJSONObject("playmate_requests"));
                        getDataManager().setPlaymateData(playmateData.toString());
                        requestsReceived = response.getJSONObject("data").getJSONObject("playmate_requests").getJSONArray("requests_received");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even if parsing above failed, in which case requestsReceived keeps its
                    // earlier value.
                    showPlaymateRequests();

                    JSONObject data = new JSONObject();

                    String city = null;
                    try {
                        JSONObject user = new JSONObject(getDataManager().getUserJson());
                        // City is compacted before it is sent, for example "New Delhi" becomes
                        // "newdelhi".
                        city = user.get("city").toString().replaceAll("\\s", "").toLowerCase();
                        data.put("user_id",userId);
                        // An empty name, so the "users" query is driven by user_id and city.
                        data.put("name","");
                        data.put("city",city);
                        loadSuggestedUsers(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Without a city, the empty-suggestions view is shown and the screen is
                        // uncovered here, since loadSuggestedUsers is never reached.
                        noSuggestionsView.setVisibility(View.VISIBLE);
                        suggestionsView.setVisibility(View.GONE);
                        hideProgressDialog();
                        whiteScreen.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();


                }
            });

        }else {
            showNoInternetError();
            openProfile();
        }
    }

    /**
     * Posts to "users" and either attaches a SuggestionAdapter for a non-empty "data" array or
     * shows the empty-suggestions view. On success it closes the progress dialog opened in
     * loadSuggestions.
     */
    public void loadSuggestedUsers(final JSONObject data){
        if (isConnected()) {
            getConnectionTracker().post("users",data,new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                        try {
                            // Switches between the adapter and the empty view by the length of the
                            // "data" array in the response.
                            if(response.getJSONArray("data").length() != 0){
                                suggestionsAdapter = new SuggestionAdapter(response.getJSONArray("data"));
                                suggestionsView.setAdapter(suggestionsAdapter);
                            }else{
                                noSuggestionsView.setVisibility(View.VISIBLE);
                                suggestionsView.setVisibility(View.GONE);
                            }
                            hideProgressDialog();
                            // The white overlay shown in onCreateView is hidden here, after a
                            // suggestions response parsed without error, or in loadSuggestions when
                            // the request cannot be built. The error path hides the
                            // progress dialog but leaves the overlay.
                            whiteScreen.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();

                }
            });
        }else {
            showNoInternetError();
        }
    }

    /**
     * Posts an accept or cancel for one request. It refreshes the saved playmates, the received
     * requests and the stored playmate data from the response, then re-renders the list. The
     * progress dialog closes after success or error.
     */
    public void updateRelationship(final JSONObject data){
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_relationship", data, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        // The saved playmates list is replaced only when the server reports type
                        // "accept" or "cancel".
                        if (response.get("type").toString().equals("accept") || response.get("type").toString().equals("cancel")) {
                            getDataManager().setPlaymates(response.getJSONObject("data").getJSONArray("playmates").toString());
                        }
                        // Replaced with the server's list, then filtered again by
                        // showPlaymateRequests, which builds a fresh adapter for it.
                        requestsReceived = response.getJSONObject("data").getJSONObject("playmate_requests").getJSONArray("requests_received");
                        JSONObject playmateData = new JSONObject(getDataManager().getPlaymateData());
                        // The whole response "data" object is stored under "playmate_data" as a
                        // string, not as a nested object.
                        playmateData.put("playmate_data", response.getJSONObject("data").toString());
                        getDataManager().setPlaymateData(playmateData.toString());
                        showPlaymateRequests();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(String error) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });

        } else {
            showNoInternetError();
        }

    }

        /**
         * Binds each received request to a row with picture, name and location, plus accept,
         * cancel and profile actions. "requests" and "requestsData" both reference the array
         * passed in, which is the fragment's requestsReceived.
         */
        class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.RequestHolder> {

            /**
             * Scratch value rebuilt on every bind and shared across rows.
             */
            String location;
            private JSONArray requests, requestsData;
            private Context context;



            FriendRequestAdapter(Context context, JSONArray requests) {
                this.requests = requests;
                this.requestsData = requests;
                this.context = context;
            }


            @Override
            public RequestHolder onCreateViewHolder(@NonNull ViewGroup viewgroup, int i) {
                return new RequestHolder(LayoutInflater.from(viewgroup.getContext())
                        .inflate(R.layout.friendrequest, viewgroup, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RequestHolder requestsHolder, final int position) {
                try {
                    // The gender field is passed to the image loader together with the picture
                    // URL.
                    ProfileImageLoader.loadCircleImage(context, requestsHolder.profileImage, requests.getJSONObject(position).getString("profile_pic").toString(), requests.getJSONObject(position).getString("gender").toString());
                    requestsHolder.nameText.setText(requests.getJSONObject(position).get("name").toString());
                    // Tagline reads "<city>, <country>", each part passed through
                    // FormatUtil.capitalizeWords.
                    location = (FormatUtil.capitalizeWords(requests.getJSONObject(position).get("city").toString())) + ", " + FormatUtil.capitalizeWords(requests.getJSONObject(position).get("country").toString());
                    requestsHolder.taglineText.setText(location);
                    requestsHolder.acceptButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Takes the user id from the hosting ProfileActivity, so rows only
                            // work while ProfileActivity hosts this fragment.
                            String userId = ((ProfileActivity) getActivity()).userId;
                            JSONObject data = new JSONObject();
                            try {
                                data.put("relationship", "accept");
                                data.put("user_id", userId);
                                // The request's "_id" identifies the other user for
                                // update_relationship.
                                data.put("friend_id", requests.getJSONObject(position).get("_id").toString());
                                updateRelationship(data);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    });
                    requestsHolder.cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            String userId = ((ProfileActivity) getActivity()).userId;
                            JSONObject data = new JSONObject();
                            try {
                                data.put("relationship", "cancel");
                                data.put("user_id", userId);
                                data.put("friend_id", requests.getJSONObject(position).get("_id").toString());
                                updateRelationship(data);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    requestsHolder.profileImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try {
                                // Opens a dialog with the full profile picture.
                                new ProfileImageLoader().showProfileDialog(context, requests.getJSONObject(position).get("profile_pic").toString(), requests.getJSONObject(position).get("gender").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    requestsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Reads requestsReceived rather than "requests". These match
                                // because showPlaymateRequests builds a new adapter on that array
                                // every time the field is replaced and a list is shown.
                                getDataManager().setProfileId(requestsReceived.getJSONObject(position).get("_id").toString());
                                // The profile screen is told it was opened from this landing
                                // screen.
                                getDataManager().setProfileSource("PlaymateLanding");
                                getFragmentManager().beginTransaction().replace(R.id.profile_container,new PlaymateProfileFragment()).commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int getItemCount() {
                return requests.length();
            }


            class RequestHolder extends RecyclerView.ViewHolder {

                /**
                 * Field initializers run after super(v) has set itemView, so these lookups find
                 * the inflated row's views.
                 */
                CircleImageView profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
                TextView nameText = (TextView) itemView.findViewById(R.id.player_invite_name);
                RelativeLayout acceptButton = (RelativeLayout) itemView.findViewById(R.id.accept);
                RelativeLayout cancelButton = (RelativeLayout) itemView.findViewById(R.id.cancel);
                TextView taglineText = (TextView) itemView.findViewById(R.id.tag_line);


                RequestHolder(View v) {
                    super(v);
                }
            }
        }

    /**
     * Horizontal row of suggested users. Tapping one stores its "_id" and opens
     * PlaymateProfileFragment with "PlaymateLanding" as the source.
     */
    class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionHolder>{

        private JSONArray suggestions;

        SuggestionAdapter(JSONArray suggestions){
            this.suggestions = suggestions;
        }

        @NonNull
        @Override
        public SuggestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SuggestionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_laytout,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull SuggestionHolder holder, final int position) {
            try {
                // Loads the circular picture with the suggestion's gender, as the request rows do.
                ProfileImageLoader.loadCircleImage(getActivity(),holder.profileImage,suggestions.getJSONObject(position).getString("profile_pic"),suggestions.getJSONObject(position).getString("gender"));
                holder.nameText.setText(suggestions.getJSONObject(position).get("name").toString());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Sets the profile id and source before the replace, since
                            // PlaymateProfileFragment is created right after.
                            getDataManager().setProfileId(suggestions.getJSONObject(position).get("_id").toString());
                            getDataManager().setProfileSource("PlaymateLanding");
                            getFragmentManager().beginTransaction().replace(R.id.profile_container,new PlaymateProfileFragment()).commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return suggestions.length();
        }

        class SuggestionHolder extends RecyclerView.ViewHolder{
            /**
             * Looked up from itemView in field initializers, which run after the super constructor
             * has set it.
             */
            CircleImageView profileImage = itemView.findViewById(R.id.profile_image);
            TextView nameText = itemView.findViewById(R.id.player_invite_name);

            public SuggestionHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Returns to AppLandingFragment. Used by the back button and when loadSuggestions finds no
     * connection.
     */
    public void openProfile(){
        getFragmentManager().beginTransaction().replace(R.id.profile_container,new AppLandingFragment()).commit();
    }

}
