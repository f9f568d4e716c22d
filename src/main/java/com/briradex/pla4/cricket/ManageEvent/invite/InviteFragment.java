/*
 * Lets an organizer invite people to the current event in several ways: server-side playmates and
 * playgroups (or community members), phone contacts matched by the server, Google App Invites, a
 * Facebook app invite dialog, and a plain-text share sheet. Playmate and group rows load into JSON
 * arrays, each with a parallel check array holding "", "true" or "false" per row. PlaymateAdapter
 * writes those marks as rows are bound and clicked, and collectSelections turns them into player
 * ids that postInvites sends to invitemore. The contacts path reads the phone book, posts the
 * numbers to get_contacts, and lets the user tick the matches in a second sheet backed by
 * JoineeAdapter. Permission requests resume through onRequestPermissionsResult, which picks the
 * path by request code.
 */
package com.briradex.pla4.cricket.ManageEvent.invite;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;

/**
 * Extends BaseFragment, whose helpers supply the event and profile (getDataManager), network calls
 * (getConnectionTracker, getRequestManager) and the progress, toast and error dialogs used
 * throughout.
 */
public class InviteFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener {

    UserSession userInfo;
    JSONObject eventJson;
    RecyclerView playmateList;
    RecyclerView.Adapter adapter;
    /**
     * Rows of the playmate tab. Each load replaces the whole array, and playmateChecks is rebuilt
     * to stay index-aligned with it.
     */
    public JSONArray playmates = new JSONArray();
    public JSONArray invitedPlayers = new JSONArray();
    /**
     * One mark per playmates row at the same index: "" after a load, then "true" or "false" once
     * the row is bound or clicked. collectSelections counts only "true".
     */
    public JSONArray playmateChecks = new JSONArray();
    public JSONArray pendingPlayers = new JSONArray();
    /**
     * Group rows, each read for "groupname" (display and filter) and "playmates_id" (member ids
     * sent when the group is ticked). playgroupChecks marks them the same way playmateChecks marks
     * playmates.
     */
    public JSONArray playgroups = new JSONArray();
    public JSONArray playgroupChecks = new JSONArray();
    JSONObject profile = new JSONObject();
    TextView messageView;
    RecyclerView joineeList;
    JoineeAdapter joineeAdapter;
    /**
     * Ids ticked in the contact picker. JoineeAdapter adds and removes ids as checkboxes change,
     * and the picker's done button posts this list.
     */
    JsonList selectedJoinees;
    JsonList selectionSet = new JsonList();
    CheckBox selectAllBox;
    /**
     * Ids picked in the current submitInvites, so nobody is listed twice in one post.
     */
    ArrayList<String> invitedIds = new ArrayList<>();
    /**
     * Key read from each playmate row to get the id that is posted.
     */
    String idKey;
    /**
     * True while select-all is on for the current tab. Each new PlaymateAdapter copies it and
     * shows every row ticked while it holds.
     */
    boolean selectAll = false;
    /**
     * 1 for the playmates tab, 2 for the playgroups tab. It chooses both the rows shown and which
     * check array gets written.
     */
    int selectedTab = 1;
    private final int initialTab = 0;
    private GoogleApiClient googleApiClient = null;
    public String logTag = "InviteFragment";
    /**
     * Request code for the accounts permission. onRequestPermissionsResult matches it to resume
     * the Google invite, while the contacts permission uses code 2.
     */
    int accountsRequestCode = 9;
    /**
     * Ids that collectSelections skips when it expands a ticked group into its members.
     */
    List<String> excludedIds = new ArrayList<>();
    /**
     * Whether the invite sheet's search field is open. The search icon flips it and swaps its own
     * image between search and clear.
     */
    boolean searchVisible = false;
    /**
     * Holds the contact-picker sheet so postInvites can close it after a successful post. The
     * playmate sheet uses a local dialog instead, so postInvites does not close that one.
     */
    private BottomSheetDialog dialog = null;

    public InviteFragment() {
        super();
        // collectSelections reads this key, "_id", from each playmate row.
        idKey = "_id";
    }

    /**
     * Parses the current event and the signed-in profile once, here. Every later method reads
     * eventJson and profile, so a parse failure leaves eventJson unset or profile empty for the
     * life of the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invite2, container, false);
        View toolbar = view.findViewById(R.id.app_bar);
        setElevation(toolbar);
        EventData event = getDataManager().getMatch();
        try {
            eventJson = new JSONObject(event.getEventJson());
            userInfo = getDataManager().getProfile();
            profile = new JSONObject(userInfo.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_msg);
        try {
            // The event name is shown in bold through Html.fromHtml. If "name" is missing, the
            // greeting is skipped and the rest of the view still builds.
            dialogMessage.setText(Html.fromHtml("<html>Congratulations <b>" + eventJson.get("name").toString() + "</b> is created successfully!<br>" + "Invite your friends to this event.</html>"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RelativeLayout playmates = (RelativeLayout) view.findViewById(R.id.pla4);
        RelativeLayout facebook = (RelativeLayout) view.findViewById(R.id.facebook);
        RelativeLayout google = (RelativeLayout) view.findViewById(R.id.google);
        RelativeLayout others = (RelativeLayout) view.findViewById(R.id.others);
        RelativeLayout contacts = (RelativeLayout) view.findViewById(R.id.contacts);

        playmates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An event whose "community_event" is "yes" lists its community members. Any
                    // other value lists the organizer's playmates and playgroups. If the key is
                    // missing, the call throws and nothing loads.
                    if (eventJson.getString("community_event").equals("yes")) {
                        loadCommunityMembers();
                    } else {
                        loadPlaymatesAndGroups();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaFacebook();
            }
        });

        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkGoogleInvitePermission();
            }
        });

        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkContactsPermission();
            }
        });

        RelativeLayout skip = (RelativeLayout) view.findViewById(R.id.skip);
        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareInviteText();
            }
        });

        LinearLayout hide = (LinearLayout) view.findViewById(R.id.hide);

        // With argument "frag" set to "invites", the congratulation block and the skip button are
        // hidden. goBack reads the same argument to choose where to return.
        if (getArguments() != null && getArguments().containsKey("frag") && getArguments().getString("frag").equals("invites")) {
            hide.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);
        }

        FrameLayout goBack = (FrameLayout) view.findViewById(R.id.back);

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        getDataManager().setManageScreen("InviteFragment");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        return view;
    }

    /**
     * Replaces the contents of manage_container with InviteTabsFragment when "frag" is "invites",
     * and with ManageTabsFragment otherwise. Both back and skip end here.
     */
    public void goBack() {

        if (getArguments() != null && getArguments().containsKey("frag") && getArguments().getString("frag").equals("invites")) {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new InviteTabsFragment()).commit();

        } else {
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageTabsFragment()).commit();

        }
    }


    /**
     * Fetches the event's community members with a GET on the path joined with the event id, and
     * stores them as the playmate rows. playgroups and playgroupChecks keep whatever they already
     * held. A network error shows the recheck message and hides progress.
     */
    public void loadCommunityMembers() {
        if (isConnected()) {
            showProgressDialog();
            String path = "get_community_members_event_sorted/";
            try {
                String id = eventJson.getString("_id");
                getConnectionTracker().get(path, id, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject output) {
                        try {
                            playmates = output.getJSONObject("data").getJSONArray("members");
                            // The marks are rebuilt rather than cleared, so marks from an earlier
                            // load never carry over. One "" per row keeps the indexes aligned with
                            // playmates.
                            playmateChecks = new JSONArray();
                            int playmateCount = playmates.length();
                            for (int i = 0; i < playmateCount; i++) {
                                playmateChecks.put("");
                            }
                            hideProgressDialog();
                            // With zero members the sheet is never opened; only a toast appears.
                            if (playmates.length() == 0) {
                                showToast("No Playmates left to be Invited");
                            } else {
                                showInviteSheet();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        showRecheckInternetError();
                        hideProgressDialog();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showNoInternetError();
        }
    }

    /**
     * Posts the profile and event ids and gets both playmates and playgroup_details back in one
     * reply. Both lists, and their marks, replace the earlier ones.
     */
    public void loadPlaymatesAndGroups() {
        if (isConnected()) {
            showProgressDialog();
            String path = "playmates_and_groups_events_sorted";
            try {
                JSONObject data = new JSONObject();
                data.put("profile_id", profile.getString("_id"));
                data.put("event_id", eventJson.getString("_id"));
                getConnectionTracker().post(path, data, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject output) {
                        try {
                            playmates = output.getJSONObject("data").getJSONArray("playmates");
                            playgroups = output.getJSONObject("data").getJSONArray("playgroup_details");
                            // Both check arrays get one "" per row. For example, 3 playmates and 2
                            // groups give ["","",""] and ["",""].
                            playmateChecks = new JSONArray();
                            playgroupChecks = new JSONArray();
                            int playmateCount = playmates.length();
                            for (int i = 0; i < playmateCount; i++) {
                                playmateChecks.put("");
                            }
                            int playgroupCount = playgroups.length();
                            for (int i = 0; i < playgroupCount; i++) {
                                playgroupChecks.put("");
                            }
                            hideProgressDialog();
                            // Only the playmate count decides here. With zero playmates the sheet
                            // stays closed even if groups came back.
                            if (playmates.length() == 0) {
                                showToast("No Playmates left to be Invited");
                            } else {
                                showInviteSheet();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        showRecheckInternetError();
                        hideProgressDialog();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showNoInternetError();
        }
    }

    /**
     * Builds the invite bottom sheet. Each tab switch, select-all change or cleared search creates
     * a fresh PlaymateAdapter. Because every adapter reads and writes the fragment's check arrays,
     * marks survive the swap.
     */
    private void showInviteSheet() {
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.event_invite, null);
        // Every opening starts on the playmates tab with select-all off.
        selectAll = false;
        selectedTab = 1;
        TextView bottomSheeTitle = (TextView) sheetView.findViewById(R.id.bottom_sheet);
        EditText searchEdit = (EditText) sheetView.findViewById(R.id.edit_text_search);
        ImageView search = (ImageView) sheetView.findViewById(R.id.clearloc);

        LinearLayout qq = (LinearLayout) sheetView.findViewById(R.id.qq);
        ViewCompat.setElevation(qq, 5);
        selectAllBox = (CheckBox) sheetView.findViewById(R.id.select_all);
        FrameLayout done = (FrameLayout) sheetView.findViewById(R.id.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitInvites captures the sheet first. The sheet then closes at once while
                // collection and posting continue behind the progress dialog.
                submitInvites(dialog);
                dialog.cancel();
            }
        });
        bottomSheeTitle.setText("Invite Playmates");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        playmateList = (RecyclerView) sheetView.findViewById(R.id.rvplaymates);
        playmateList.setLayoutManager(layoutManager);
        playmateList.setHasFixedSize(true);
        adapter = new PlaymateAdapter(playmates, selectAll, selectedTab);
        playmateList.setAdapter(adapter);
        TextView sheetMessage = (TextView) sheetView.findViewById(R.id.msg);
        RelativeLayout selectAllLayout = (RelativeLayout) sheetView.findViewById(R.id.selectall_layout);

        // Ticking rebuilds the adapter with selectAll true, and its constructor marks every
        // playmate "true". Unticking resets each mark to "" before rebuilding, so no row stays
        // ticked. This listener only covers playmates; the tab handlers below replace it.
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllBox.isChecked()) {
                    selectAll = true;
                    adapter = new PlaymateAdapter(playmates, selectAll, selectedTab);
                    playmateList.setAdapter(adapter);
                } else {
                    int playmateCount = playmates.length();
                    for (int i = 0; i < playmateCount; i++) {
                        try {
                            playmateChecks.put(i, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    selectAll = false;
                    adapter = new PlaymateAdapter(playmates, selectAll, selectedTab);
                    playmateList.setAdapter(adapter);
                }
            }
        });

        FrameLayout back = (FrameLayout) sheetView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the sheet without posting and drops the collected ids.
                invitedPlayers = new JSONArray();
                pendingPlayers = new JSONArray();
                dialog.cancel();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap shows the search field in place of the title. The second tap
                // empties the field, restores the current tab's full list with a fresh adapter,
                // and brings the title back.
                if (!searchVisible) {
                    searchVisible = true;
                    searchEdit.setVisibility(View.VISIBLE);
                    search.setImageResource(R.mipmap.ic_clear_black_24dp);
                    bottomSheeTitle.setVisibility(View.GONE);
                    searchEdit.requestFocus();
                } else {
                    searchVisible = false;
                    search.setImageResource(R.mipmap.ic_search_black_24dp);
                    searchEdit.setText("");
                    if (selectedTab == 1) {
                        adapter = new PlaymateAdapter(playmates, selectAll, selectedTab);
                        playmateList.setAdapter(adapter);
                    } else {
                        adapter = new PlaymateAdapter(playgroups, selectAll, selectedTab);
                        playmateList.setAdapter(adapter);
                    }
                    searchEdit.setVisibility(View.GONE);
                    bottomSheeTitle.setVisibility(View.VISIBLE);

                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty query filters the current adapter in place. Clearing the text
                // rebuilds the adapter for the current tab, and if selectAll is true that rebuild
                // marks every row "true" again.
                if (s.length() != 0) {
                    ((PlaymateAdapter) adapter).filterPlaymates(s.toString());
                } else {
                    if (selectedTab == 1) {
                        adapter = new PlaymateAdapter(playmates, selectAll, selectedTab);
                        playmateList.setAdapter(adapter);
                    } else {
                        adapter = new PlaymateAdapter(playgroups, selectAll, selectedTab);
                        playmateList.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        RelativeLayout playmatesTab = (RelativeLayout) sheetView.findViewById(R.id.playmates);
        RelativeLayout playgroupsTab = (RelativeLayout) sheetView.findViewById(R.id.playgroups);

        int playmatesSize = playmates.length();
        // The empty-list message and the select-all row are shown one at a time: zero playmates
        // shows the message and hides select-all.
        if (playmatesSize == 0) {
            sheetMessage.setVisibility(View.VISIBLE);
            selectAllLayout.setVisibility(View.GONE);
        } else {
            sheetMessage.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.VISIBLE);
        }

        RelativeLayout playmatesLayout = (RelativeLayout) sheetView.findViewById(R.id.playmate_layout);
        // Switching to playmates turns select-all off, recolors the tabs, rebuilds the adapter
        // over playmates, and rebinds select-all to playmateChecks.
        playmatesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll = false;
                selectedTab = 1;

                sheetMessage.setVisibility(View.GONE);
                bottomSheeTitle.setText("Invite Playmates");
                playmatesTab.setBackgroundResource(R.color.colorAccent);
                playgroupsTab.setBackgroundResource(R.color.colorPrimary);
                playmateList.setLayoutManager(layoutManager);
                playmateList.setHasFixedSize(true);
                adapter = new PlaymateAdapter(playmates, selectAll, selectedTab);
                playmateList.setAdapter(adapter);
                TextView messageView = (TextView) sheetView.findViewById(R.id.msg);
                RelativeLayout selectAllLayout = (RelativeLayout) sheetView.findViewById(R.id.selectall_layout);
                int playmatesSize = playmates.length();
                if (playmatesSize == 0) {
                    messageView.setVisibility(View.VISIBLE);
                    selectAllLayout.setVisibility(View.GONE);
                } else {
                    messageView.setVisibility(View.GONE);
                    selectAllLayout.setVisibility(View.VISIBLE);
                }
                // setChecked only resets the box. The listeners are click listeners, so this
                // changes no marks, and rows ticked earlier on this tab stay ticked.
                selectAllBox.setChecked(false);
                selectAllBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectAllBox.isChecked()) {
                            selectAll = true;
                            adapter = new PlaymateAdapter(playmates, selectAll, selectedTab);
                            playmateList.setAdapter(adapter);
                        } else {
                            // Every playmate mark goes back to "" before the rebuild, so the new
                            // adapter shows nothing ticked.
                            markAll(playmateChecks, playmates, "");
                            selectAll = false;
                            adapter = new PlaymateAdapter(playmates, selectAll, selectedTab);
                            playmateList.setAdapter(adapter);

                        }
                    }
                });

            }
        });

        RelativeLayout playgroupsLayout = (RelativeLayout) sheetView.findViewById(R.id.groups_layout);
        // Does for playgroups what the playmates tab does for playmates: a new layout manager, an
        // adapter with tab type 2, the empty message only when there are no groups, and select-all
        // bound to playgroupChecks.
        playgroupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playmatesTab.setBackgroundResource(R.color.colorPrimary);
                playgroupsTab.setBackgroundResource(R.color.colorAccent);
                // Switching to groups always starts with selectAll off.
                selectAll = false;
                selectedTab = 2;
                sheetMessage.setVisibility(View.GONE);
                TextView bottomSheeTitle = (TextView) sheetView.findViewById(R.id.bottom_sheet);
                bottomSheeTitle.setText("Invite PlayGroups");
                LinearLayoutManager playGroupsLayoutManager = new LinearLayoutManager(getContext());
                playmateList.setLayoutManager(playGroupsLayoutManager);
                playmateList.setHasFixedSize(true);
                adapter = new PlaymateAdapter(playgroups, selectAll, selectedTab);
                playmateList.setAdapter(adapter);
                TextView messageView = (TextView) sheetView.findViewById(R.id.msg);
                RelativeLayout selectAllLayout = (RelativeLayout) sheetView.findViewById(R.id.selectall_layout);
                int groupsSize = playgroups.length();
                if (groupsSize == 0) {
                    messageView.setVisibility(View.VISIBLE);
                    selectAllLayout.setVisibility(View.GONE);
                } else {
                    messageView.setVisibility(View.GONE);
                    selectAllLayout.setVisibility(View.VISIBLE);
                }
                selectAllBox.setChecked(false);
                selectAllBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectAllBox.isChecked()) {
                            selectAll = true;
                            adapter = new PlaymateAdapter(playgroups, selectAll, selectedTab);
                            playmateList.setAdapter(adapter);
                        } else {
                            markAll(playgroupChecks, playgroups, "");
                            selectAll = false;
                            adapter = new PlaymateAdapter(playgroups, selectAll, selectedTab);
                            playmateList.setAdapter(adapter);
                        }
                    }
                });
            }
        });

        dialog.heightParam(-1);
        dialog.setCancelable(false);
        dialog.contentView(sheetView).show();
    }

    /**
     * Writes value at every index from 0 to rows.length()-1 of checks. For example, 3 rows set
     * checks[0], checks[1] and checks[2]. Entries past the row count are left alone.
     */
    private void markAll(JSONArray checks, JSONArray rows, String value) {
        for (int i = 0; i < rows.length(); i++) {
            try {
                checks.put(i, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gathers the selection through the request manager. getObservable defers collectSelections
     * until subscription, and onSuccess then reads invitedPlayers, which collectSelections filled
     * as a side effect; the object it emits is empty and is ignored. The post carries players, the
     * organizer id from EventManagement and the event id.
     */
    private void submitInvites(final BottomSheetDialog dialog) {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject output) {
                try {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    JSONObject postData = new JSONObject();
                    // invitedPlayers has already been rebuilt by collectSelections by the time
                    // this runs, because the observable emits only after that method returns.
                    postData.put("players",invitedPlayers);
                    postData.put("organizer_id",((EventManagement)getActivity()).organizerId);
                    postData.put("event_id",getDataManager().getEventId());
                    postInvites(postData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer makes createSource, and so collectSelections, run when the observable is
                // subscribed, not when getObservable is called.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        return this.createSource();
                    }

                    public ObservableSource<? extends JSONObject> createSource() {
                        return Observable.just(collectSelections());
                    }
                });

            }
        });
    }

    /**
     * Turns the marks into invitedPlayers. First come the playmates marked "true", then the
     * members of each group marked "true", skipping ids already added or listed in excludedIds.
     * For example, a ticked playmate A and a ticked group with playmates_id [A, B] give players
     * [A, B].
     */
    private JSONObject collectSelections() {
        int checksSize = playmateChecks.length();
        JSONObject postObject = new JSONObject();
        invitedPlayers = new JSONArray();
        // invitedIds is rebuilt on each submit, so an id from an earlier (failed) submit is sent
        // again when it is ticked again.
        invitedIds.clear();
        // The loop runs over the marks: index i of playmateChecks stands for row i of playmates.
        for (int i = 0; i < checksSize; i++) {

            try {
                // Only "true" counts. Rows marked "" or "false" are skipped.
                if (playmateChecks.getString(i).equals("true")) {
                    if (!invitedIds.contains(playmates.getJSONObject(i).get(idKey).toString())) {
                        invitedIds.add(playmates.getJSONObject(i).get(idKey).toString());
                        invitedPlayers.put(playmates.getJSONObject(i).get(idKey).toString());
                    }
                }
            } catch (JSONException e) {
                // A row that fails to read is skipped, and the loop goes on with the next one.
                e.printStackTrace();
            }
        }

        int playgroupsSize = playgroupChecks.length();
        pendingPlayers = new JSONArray();
        for (int i = 0; i < playgroupsSize; i++) {
            try {
                if (playgroupChecks.getString(i).equals("true")) {

                    // A ticked group adds its members' ids from "playmates_id", not an id of the
                    // group itself.
                    JSONArray playgroupPlaymates = playgroups.getJSONObject(i).getJSONArray("playmates_id");
                    int playmatesIdSize = playgroupPlaymates.length();
                    for (int j = 0; j < playmatesIdSize; j++) {
                        if (!invitedIds.contains(playgroupPlaymates.get(j).toString()) && !excludedIds.contains(playgroupPlaymates.get(j).toString())) {
                            invitedPlayers.put(playgroupPlaymates.get(j).toString());
                            invitedIds.add(playgroupPlaymates.get(j).toString());
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return postObject;
    }

    /**
     * Posts the invitation to invitemore. On success it closes the contact-picker sheet if it is
     * showing, hides progress, and asks EventManagement to reload invites for the event. An error
     * shows the recheck message. When offline it hides progress and shows the no-internet message.
     */
    private void postInvites(final JSONObject postData) {
        if (isConnected()) {
            showProgressDialog();
            String path = "invitemore";
            getConnectionTracker().post(path, postData, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject output) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    hideProgressDialog();
                    ((EventManagement) getActivity()).loadInvite(getDataManager().getEventId());
                }

                @Override
                public void onError(String errorMsg) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            hideProgressDialog();
            showNoInternetError();
        }
    }

    /**
     * Builds "<organizer> has invited you to join the Event <name> which starts on <sdate> in
     * <city>", using the first location's city, and adds invite_link on a new line. It passes a
     * text/plain ACTION_SEND intent to ExcelShareHelper's dialog. A missing field, or an empty
     * locations array, throws and nothing is shared.
     */
    private void shareInviteText() {
        try {
            String eventMessage = eventJson.getString("organizer_name") + " has invited you to join the Event " + eventJson.get("name").toString() + " which starts on " + eventJson.getJSONObject("string_data").get("sdate").toString() + " in " + eventJson.getJSONArray("locations").getJSONObject(0).getString("city");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, eventMessage + "\n" + eventJson.getString("invite_link"));
            shareIntent.setType("text/plain");
            ExcelShareHelper helper = new ExcelShareHelper(getActivity());
            helper.showShareDialog(shareIntent, "text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Disconnects only a client that exists and is connected, and does so before the
        // superclass stops.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * The Google invite needs GET_ACCOUNTS. Without it, the permission is requested under
     * accountsRequestCode and the invite resumes in onRequestPermissionsResult; with it, the
     * invite starts at once.
     */
    public void checkGoogleInvitePermission() {
        final String[] PERMISSIONS = new String[]{Manifest.permission.GET_ACCOUNTS};
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(PERMISSIONS, accountsRequestCode);
        } else {
            sendGoogleAppInvite();
        }
    }

    /**
     * Connection failures are received here and not acted on.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Uses the same message text as shareInviteText. The image is the event's event_pic, or the
     * fallback logo URL when event_pic is empty.
     */
    public void sendGoogleAppInvite() {

        try {
            String eventMessage = eventJson.getString("organizer_name") + " has invited you to join the Event " + eventJson.get("name").toString() + " which starts on " + eventJson.getJSONObject("string_data").get("sdate").toString() + " in " + eventJson.getJSONArray("locations").getJSONObject(0).getString("city");
            String email = eventJson.getString("event_pic");
            if (email.equals("")) {
                email = "https://www.eventapp.example/logo.png";
            } else {
                email = eventJson.getString("event_pic");
            }

            // The %%APPINVITE_LINK_PLACEHOLDER%% token is left for the App Invite service to
            // replace with the invitation link. The picture and the message are placed inline in
            // the email HTML.
            final String HTML_MESSAGE_FORMAT = "<p><img src=\"" + email + "\" width=\"100\" height=\"100\"></img>\n<span>" + eventMessage + "</span></p><br><p>%%APPINVITE_LINK_PLACEHOLDER%%</p>";
            // The deep link carries the event id and the organizer id as two path segments after
            // event_invite.
            String deepLink = "https://eventapp.example/event_invite/" + eventJson.getString("_id") + "/" + eventJson.getString("organizer_id");
            Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                    .setMessage(getString(R.string.invitation_message))
                    .setEmailSubject("Invitation from " + eventJson.getString("organizer_name") + "to Join " + getString(R.string.app_name))
                    .setEmailHtmlContent(HTML_MESSAGE_FORMAT)
                    .setDeepLink(Uri.parse(deepLink))
                    .build();
            // Request code 0 is the code onActivityResult checks before logging the sent
            // invitation ids.
            startActivityForResult(intent, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The app link puts the event and organizer ids after event_invite in the query. The Facebook
     * dialog opens only when canShow returns true; otherwise the tap does nothing.
     */
    public void shareViaFacebook() {
        try {
            String email = eventJson.getString("event_pic");
            if (email.equals("")) {
                email = "https://www.eventapp.example/logo.png";
            } else {
                email = eventJson.getString("event_pic");
            }

            String linkUrl = "https://fb.me/YOUR_APP_LINK_ID?query=event_invite/"+eventJson.getString("_id") + "/" + eventJson.getString("organizer_id");
            if (com.facebook.share.widget.AppInviteDialog.canShow()) {
                com.facebook.share.model.AppInviteContent content = new com.facebook.share.model.AppInviteContent.Builder()
                        .setApplinkUrl(linkUrl)
                        .setPreviewImageUrl(email)
                        .build();
                com.facebook.share.widget.AppInviteDialog.show(getActivity(), content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code accountsRequestCode (9) resumes the Google invite and code 2 resumes the contacts load.
     * Each request asked for one permission, so exactly one grant result equal to
     * PERMISSION_GRANTED is needed; anything else shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == accountsRequestCode) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendGoogleAppInvite();
            } else {
                Toast.makeText(getActivity(), "we can't get friends with Google ", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 2) {

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                Toast.makeText(getActivity(), "This app won't function without your location", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sent ids are logged only for request 0 with RESULT_OK. A cancelled invite logs nothing.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // Log each invitation that was sent.
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    Logger.logInfo(logTag, "onActivityResult: sent invitation " + id);
                }
            }
        }
    }

    //Invite Playmates from Contacts

    public void checkContactsPermission() {
        // Code 2 below must match the branch in onRequestPermissionsResult that calls
        // loadContacts.
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            final String[] PERMISSIONS = new String[]{
                    Manifest.permission.READ_CONTACTS,
            };
            requestPermissions(PERMISSIONS, 2);
        } else {
            loadContacts();
        }
    }

    /**
     * The progress shown here stays up until sendContactsToServer hides it on the reply. The
     * deferred observable runs readPhoneContacts when subscribed. onSuccess wraps the numbers with
     * the event id and type "event" and posts them.
     */
    public void loadContacts() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject output) {
                JSONObject postData = new JSONObject();

                try {
                    postData.put("id", getDataManager().getEventId());
                    postData.put("type", "event");
                    postData.put("contacts", output.getJSONArray("data"));
                    sendContactsToServer(postData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return io.reactivex.Observable.defer(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        return this.createSource();
                    }

                    public ObservableSource<? extends JSONObject> createSource() {
                        return io.reactivex.Observable.just(readPhoneContacts());
                    }
                });
            }
        });
    }

    /**
     * Reads every phone row from the contacts provider and returns {"data": [numbers]}. A number
     * with "*" is skipped. A number with "+" is parsed by libphonenumber and reduced to its
     * national number, so "+44 20 7946 0000" gives "2079460000". Other numbers are stripped to
     * digits. A number equal to the profile's phone_number is left out.
     */
    public JSONObject readPhoneContacts() {
        JSONObject jsonObject = new JSONObject();
        String profileNumber = null;
        try {
            // If the profile has no phone_number, profileNumber stays null and equals(null) is
            // false, so no contact is filtered out.
            profileNumber = profile.get("phone_number").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        JSONArray contacts = new JSONArray();
        // An empty provider skips the loop and returns {"data": []}.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    try {
                        if (!phoneNumber.contains("*")) {
                            if (phoneNumber.contains("+")) {
                                // With an empty region, parse accepts only numbers in
                                // international form, which the "+" check above ensures. A number
                                // that still fails is logged and skipped.
                                Phonenumber.PhoneNumber extractPhone = PhoneNumberUtil.getInstance().parse(phoneNumber, "");
                                String pPhoneNumber = String.valueOf(extractPhone.getNationalNumber());
                                if (!pPhoneNumber.equals(profileNumber)) {
                                    contacts.put(String.valueOf(extractPhone.getNationalNumber()));
                                }
                            } else {
                                String pPhoneNumber = normalizePhone(phoneNumber);
                                if (!pPhoneNumber.equals(profileNumber)) {
                                    contacts.put(pPhoneNumber);
                                }
                            }
                        }
                    } catch (NumberParseException e) {
                        System.err.println("NumberParseException was thrown: " + e.toString());
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        try {
            jsonObject.put("data", contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Keeps only digits, so "(020) 7946-0000" becomes "02079460000". Unlike the "+" branch, a
     * leading trunk 0 is kept.
     */
    private String normalizePhone(String phoneNumber) {
        return phoneNumber.replaceAll("[^\\w]", "").replaceAll("[^0-9]", "");
    }

    /**
     * Posts the numbers to get_contacts. The reply's data.playmates lists the matched users: if
     * there are any, the picker opens; if none, a toast appears. Progress is hidden as soon as the
     * reply arrives.
     */
    public void sendContactsToServer(JSONObject postData) {
        if (isConnected()) {
            String path = "get_contacts";
            getConnectionTracker().post(path, postData, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject output) {
                    hideProgressDialog();
                    try {
                        if (output.getJSONObject("data").getJSONArray("playmates").length() != 0) {
                            showContactPicker(output.getJSONObject("data").getJSONArray("playmates"));
                        } else {
                            showToast("No Playmates Available");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Every opening starts with an empty selection. The sheet is stored in the dialog field so
     * postInvites can close it after a successful post. JoineeAdapter decides each row's check
     * from selectedJoinees.
     */
    private void showContactPicker(final JSONArray contacts) {

        selectionSet = new JsonList();
        dialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);

        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.joinee_show, null);

        View view = sheetView.findViewById(R.id.topbar);
        setElevation(view);

        selectedJoinees = new JsonList();

        joineeList = (RecyclerView) sheetView.findViewById(R.id.list);
        joineeList.setHasFixedSize(true);
        LinearLayout selectLayout = (LinearLayout) sheetView.findViewById(R.id.selectlayout);
        LinearLayoutManager joineeLayoutManager = new LinearLayoutManager(getActivity());
        joineeList.setLayoutManager(joineeLayoutManager);

        TextView joinees = (TextView) sheetView.findViewById(R.id.players_count);
        joinees.setVisibility(View.GONE);
        messageView = (TextView) sheetView.findViewById(R.id.msg);

        if (contacts.length() != 0) {
            selectLayout.setVisibility(View.VISIBLE);
            joineeAdapter = new JoineeAdapter(contacts);
            joineeList.setAdapter(joineeAdapter);
            messageView.setVisibility(View.GONE);
        } else {
            selectLayout.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        }

        TextView bottomSheeTitle = (TextView) sheetView.findViewById(R.id.title);
        bottomSheeTitle.setText("Playmates from Contacts");
        CheckBox selectAll = (CheckBox) sheetView.findViewById(R.id.select_all);
        // Checking adds each row's id that is not already present, so no id appears twice.
        // Unchecking replaces the list with an empty one. Both cases rebuild the adapter over all
        // contacts, which redraws the checks and drops any active filter.
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    int selectionSize = contacts.length();
                    if (isChecked) {
                        for (int i = 0; i < selectionSize; i++) {
                            if (selectedJoinees.indexOf(contacts.getJSONObject(i).getString("_id")) == -1)
                                selectedJoinees.add(contacts.getJSONObject(i).getString("_id"));
                        }
                        joineeAdapter = new JoineeAdapter(contacts);
                        joineeList.setAdapter(joineeAdapter);

                    } else {
                        selectedJoinees = new JsonList();
                        joineeAdapter = new JoineeAdapter(contacts);
                        joineeList.setAdapter(joineeAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        FrameLayout back = (FrameLayout) sheetView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back throws the selection away and closes without posting.
                selectedJoinees = new JsonList();
                dialog.cancel();
            }
        });

        FrameLayout done = (FrameLayout) sheetView.findViewById(R.id.done);
        // Done posts the ticked ids with the organizer and event ids. The sheet stays open until
        // postInvites succeeds and closes it.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject postData = new JSONObject();
                    // The players array is made by reparsing the string form of selectedJoinees.
                    postData.put("players", new JSONArray(selectedJoinees.toString()));
                    postData.put("organizer_id", ((EventManagement) getActivity()).organizerId);
                    postData.put("event_id", getDataManager().getEventId());
                    postInvites(postData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        EditText searchEdit = (EditText) sheetView.findViewById(R.id.search);
        FrameLayout clear = (FrameLayout) sheetView.findViewById(R.id.search_clear);
        RelativeLayout toolbar = (RelativeLayout) sheetView.findViewById(R.id.toolbar);
        LinearLayout search = (LinearLayout) sheetView.findViewById(R.id.card_search);
        // The search card starts hidden. The search icon shows it in place of the toolbar, and
        // search back swaps them back and hides the keyboard.
        search.setVisibility(View.GONE);
        FrameLayout searchBack = (FrameLayout) sheetView.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });

        clear.setVisibility(View.GONE);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                clear.setVisibility(View.GONE);
            }
        });

        FrameLayout searchButton = (FrameLayout) sheetView.findViewById(R.id.search_icon);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text. Every change, including
                // clearing, filters the list again.
                if (s.length() != 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
                joineeAdapter.filterJoinees(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.heightParam(-1);
        dialog.contentView(sheetView).show();

    }

    /**
     * Uses the token of the activity window's decor view, so the keyboard closes whichever view
     * has focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getActivity()
                        .getWindow().getDecorView().getWindowToken(),
                0);
    }

    /**
     * Lists the matched contacts from joinees, a view of allJoinees that filterJoinees narrows.
     * Each checkbox is set from selectedJoinees, so ticks survive filtering and view recycling.
     */
    class JoineeAdapter extends RecyclerView.Adapter<JoineeAdapter.JoineeHolder> {

        private JSONArray joinees;
        private JSONArray allJoinees;

        JoineeAdapter(JSONArray joinees) {
            this.joinees = joinees;
            allJoinees = this.joinees;
        }

        @Override
        public InviteFragment.JoineeAdapter.JoineeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.joinee_select, parent, false);
            return new JoineeHolder(v);
        }

        @Override
        public void onBindViewHolder(InviteFragment.JoineeAdapter.JoineeHolder holder, int position) {
            try {
                // The listener reads the id at this bind position in the current, possibly
                // filtered, joinees.
                CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            if (isChecked) {
                                selectedJoinees.add(joinees.getJSONObject(position).get("_id").toString());
                            } else {
                                selectedJoinees.remove(selectedJoinees.indexOf(joinees.getJSONObject(position).get("_id").toString()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.avatar, joinees.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.nameView.setText(joinees.getJSONObject(position).get("name").toString());
                if (selectedJoinees.indexOf(joinees.getJSONObject(position).get("_id").toString()) != -1) {
                    // The listener is taken off before setChecked and put back after it.
                    // Otherwise, setting a recycled row's box would add or remove the id of the
                    // row it showed before.
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setOnCheckedChangeListener(onCheckedListener);
                } else {
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setOnCheckedChangeListener(onCheckedListener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return joinees.length();
        }


        class JoineeHolder extends RecyclerView.ViewHolder {
            CircleImageView avatar;
            TextView nameView;
            CheckBox checkBox;

            JoineeHolder(View view) {
                super(view);
                avatar = (CircleImageView) view.findViewById(R.id.profile_image);
                nameView = (TextView) view.findViewById(R.id.player_name);
                checkBox = (CheckBox) view.findViewById(R.id.add_frnd);
            }
        }

        /**
         * Matches case-insensitively on "name" with all whitespace removed. For example, "an n"
         * matches "Ann Lee", because they reduce to "ann" and "annlee". An empty query restores
         * the full list.
         */
        public void filterJoinees(String filter) {
            String charText = filter.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            joinees = new JSONArray();
            if (charText.length() == 0) {
                joinees = allJoinees;
            } else {
                for (int i = 0; i < allJoinees.length(); i++) {
                    try {
                        JSONObject object = allJoinees.getJSONObject(i);
                        if (object.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {
                            joinees.put(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Shows playmates (tabType 1) or playgroups (tabType 2). shown is the filtered view of all.
     * Marks live in the fragment's check arrays, indexed by position in all, so they stay correct
     * while a filter is applied.
     */
    public class PlaymateAdapter extends RecyclerView.Adapter<PlaymateAdapter.PlaymateHolder> {

        JSONArray all;
        private JSONArray shown;
        boolean selectAll;
        int tabType;

        /**
         * With selectAll true, the constructor marks every row of the chosen tab "true" at once,
         * so collectSelections counts rows that were never scrolled into view.
         */
        PlaymateAdapter(JSONArray playmates, boolean selectAll, int tabType) {
            this.selectAll = selectAll;
            this.tabType = tabType;
            this.shown = playmates;
            all = shown;
            if (selectAll) {
                JSONArray checks = tabType == 1 ? playmateChecks : playgroupChecks;
                for (int i = 0; i < all.length(); i++) {
                    try {
                        checks.put(i, "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Filters on "name" for playmates and on "groupname" for groups, ignoring case and
         * whitespace. shown holds the same object references as all, and onBindViewHolder relies
         * on that.
         */
        public void filterPlaymates(String filter) {
            String charText = filter.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            shown = new JSONArray();
            if (charText.length() == 0) {
                shown = all;
            } else {
                for (int i = 0; i < all.length(); i++) {
                    try {
                        JSONObject object = all.getJSONObject(i);
                        if (object.get(tabType == 2 ? "groupname" : "name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {
                            shown.put(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public PlaymateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_playmate, parent, false);
            return new PlaymateAdapter.PlaymateHolder(v);
        }

        @Override
        public void onBindViewHolder(PlaymateHolder holder, final int position) {
            String fullname = null;
            int found = 0;
            while (all.opt(found) != shown.opt(position)) found++;
            // Finds the row's index in all by identity. With all = [A, B, C] and a filter showing
            // [C], position 0 steps past A and B and stops at 2, so the mark goes to index 2.
            final int index = found;
            try {
                if (tabType == 1) {
                    fullname = shown.getJSONObject(position).get("name").toString();
                    holder.subtitleView.setVisibility(View.GONE);
                    ProfileImageLoader.loadImageWithFallback(getActivity(), holder.avatar, shown.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                } else {
                    if (tabType == 2) {
                        fullname = shown.getJSONObject(position).get("groupname").toString();
                        String itemName = shown.getJSONObject(position).getString("groupname").replaceAll("\\s+", "");
                        // A group row shows the first character of its name with whitespace
                        // removed, so "Sunday XI" shows "S", and the avatar is hidden.
                        holder.subtitleView.setText(itemName.substring(0, 1));
                        holder.avatar.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.nameView.setText(fullname);

            try {
                // Each bind writes back the mark it shows. Rows ticked by selectAll or by an
                // existing "true" stay "true", and every other row becomes "false", so an
                // untouched "" turns into "false" once bound.
                if ((selectAll || (playmateChecks.length() > index && playmateChecks.getString(index).equals("true"))) && tabType == 1) {
                    holder.checkBox.setChecked(true);
                    playmateChecks.put(index, "true");

                } else if ((selectAll || (playgroupChecks.length() > index && playgroupChecks.getString(index).equals("true"))) && tabType == 2) {
                    holder.checkBox.setChecked(true);
                    playgroupChecks.put(index, "true");
                } else {
                    holder.checkBox.setChecked(false);
                    try {
                        if (tabType == 1) {
                            playmateChecks.put(index, "false");
                        } else if (tabType == 2) {
                            playgroupChecks.put(index, "false");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Ticking marks the row "true". Unticking marks it "false" and also turns off the
            // select-all box and both selectAll flags, so a later rebuild does not tick every row
            // again.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    if (checkBox.isChecked()) {
                        try {
                            if (tabType == 1) {
                                playmateChecks.put(index, "true");
                            } else if (tabType == 2) {
                                playgroupChecks.put(index, "true");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (!checkBox.isChecked()) {
                        selectAllBox.setChecked(false);
                        selectAll = false;
                        InviteFragment.this.selectAll = false;
                        try {
                            if (tabType == 1) {
                                playmateChecks.put(index, "false");
                            } else if (tabType == 2) {
                                playgroupChecks.put(index, "false");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return shown.length();
        }

        /**
         * Holds the row's views: the avatar for playmates, the subtitle initial for groups, the
         * name and the checkbox.
         */
        public class PlaymateHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView subtitleView;
            public CheckBox checkBox;
            CircleImageView avatar;

            public PlaymateHolder(View view) {
                super(view);
                avatar = (CircleImageView) view.findViewById(R.id.profile_image);
                nameView = (TextView) view.findViewById(R.id.player_name);
                subtitleView = (TextView) view.findViewById(R.id.icon);
                checkBox = (CheckBox) view.findViewById(R.id.playmate_select);
            }
        }
    }
}
