/*
 * Shows the stored notification messages in a list, lets the user clear them, and opens the screen
 * each one points to when tapped. onCreateView loads the messages from the data manager, wires the
 * toolbar buttons and the search bar, and then either attaches a NotificationAdapter or shows the
 * empty-state layout. For each row the adapter parses the message JSON in bindNotification, turns
 * its type into a numeric code and hands off to bindDetails, which sets the icon, text, style and
 * time label and installs the tap listener. The two bind steps share the adapter's currentItem and
 * currentJson fields, so bindDetails relies on bindNotification having just filled them for the
 * same row. Tapping a row marks it viewed in a Realm transaction, then either starts an event,
 * match or community activity and finishes the host activity, or swaps a playmate profile into
 * profile_container.
 */
package com.briradex.pla4.cricket.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.Profile.settings.NotificationSettingsFragment;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.data.model.Message2;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends BaseFragment {

    /**
     * Empty-state view. It is made visible when there are no messages at creation time and again
     * after the user clears them; nothing here hides it again.
     */
    LinearLayout messageLayout;

    // single-digit minute values that need a leading zero
    List<String> digits;
    private RecyclerView notificationList;
    /**
     * Results from the data manager. The same object is handed to every NotificationAdapter built
     * here, so the fragment's size checks and the adapter read one collection.
     */
    RealmResults<Message2> notifications;

    /**
     * Replaced rather than updated: a new adapter is built both at creation and after clearing.
     */
    private RecyclerView.Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifications, container,
                false);
        setElevation(v.findViewById(R.id.appbar));
        messageLayout=(LinearLayout)v.findViewById(R.id.msg);
        // Filled with the strings "0" to "9", which are exactly what String.valueOf gives for
        // minutes 0 to 9. bindDetails uses it to pad those minutes, so 5 becomes "05" while 10 to
        // 59 stay as they are.
        digits=new ArrayList<>();
        digits.add("0");
        digits.add("1");
        digits.add("2");
        digits.add("3");
        digits.add("4");
        digits.add("5");
        digits.add("6");
        digits.add("7");
        digits.add("8");
        digits.add("9");
        notificationList=(RecyclerView)v.findViewById(R.id.notifications);
        notificationList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        notificationList.setLayoutManager(linearLayoutManager);
        // With reverseLayout the list lays positions out from the end of the view rather than from
        // the start.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);

        DividerDecoration dividerItemDecoration = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(0, 0)
                .build();
        notificationList.addItemDecoration(dividerItemDecoration);
        // Must run before the delete listener can fire and before the size check at the end of
        // this method, since both read this field.
        notifications=getDataManager().getMessages();

        getDataManager().setCurrentScreen("Notifications");

        FrameLayout back_main=(FrameLayout)v.findViewById(R.id.back);
        back_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            showProfile();
            }
        });

        FrameLayout settings = (FrameLayout) v.findViewById(R.id.settings_icon);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // replace is committed without addToBackStack, so this transaction puts no
                // back-stack entry for returning to the list.
                getFragmentManager().beginTransaction().replace(R.id.profile_container,new NotificationSettingsFragment()).commit();
            }
        });

        FrameLayout delete=(FrameLayout)v.findViewById(R.id.delete_icon);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog only appears when there is something to delete;
                // otherwise the user gets a toast and nothing changes.
                if (notifications.size()!=0) {
                    getSettings().showTwoButtonDialog(getActivity(), "Alert", "Are you sure, do you want delete notifications ?", "YES", "NO", false, new AlertDialogHelper.DualActionCallback() {
                        @Override
                        public void onPositive() {
                            // After clearing, a fresh adapter over the same results is attached
                            // and the empty-state layout is shown, matching the empty branch at
                            // the end of onCreateView.
                            getDataManager().clearMessages();
                            adapter = new NotificationAdapter(getActivity(), notifications, getFragmentManager());
                            notificationList.setAdapter(adapter);
                            messageLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
                }else {
                    showToast("You do not have any notifications");
                }
            }
        });

        final RelativeLayout toolbar = (RelativeLayout) v.findViewById(R.id.toolbar);

        final LinearLayout card_search = (LinearLayout) v.findViewById(R.id.card_search);
        // The search card starts hidden. search_icon, which is the only view here that shows it,
        // is also set GONE below.
        card_search.setVisibility(View.GONE);

        final EditText search= (EditText) v.findViewById(R.id.search);

        final FrameLayout search_clear = (FrameLayout) v.findViewById(R.id.search_clear);

        FrameLayout back=(FrameLayout)v.findViewById(R.id.search_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the search card restores the toolbar and hides the keyboard.
                card_search.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });

        search_clear.setVisibility(View.GONE);

        search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the TextWatcher, which hides the clear button
                // because the length is now 0.
                search.setText("");
                search_clear.setVisibility(View.GONE);
            }
        });



        FrameLayout search_icon = (FrameLayout) v.findViewById(R.id.search_icon);
        search_icon.setVisibility(View.GONE);
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card_search.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text only decides whether the clear button is visible; nothing in this
                // watcher filters the list.
                if (s.length()!=0){
                    search_clear.setVisibility(View.VISIBLE);
                }else {
                    search_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Picks the initial state: a list when there are messages, otherwise only the empty-state
        // layout, with no adapter attached.
        if (notifications.size()!=0){
            adapter = new NotificationAdapter(getActivity(), notifications, getFragmentManager());
            notificationList.setAdapter(adapter);
        }else {
            messageLayout.setVisibility(View.VISIBLE);
        }

        return v;
    }
    public void showProfile() {
        // Replaces this fragment in profile_container with AppLandingFragment, the same container
        // the settings button uses.
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new AppLandingFragment()).commit();
    }

    /**
     * Hides the soft keyboard before passing on to super.onDestroyView(), so the keyboard does not stay open
     * over the next screen.
     */
    @Override
    public void onDestroyView() {
        hideKeyboard();
        super.onDestroyView();
    }

    public void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard is hidden whichever view in the
        // window holds focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    private class NotificationAdapter extends RecyclerView.Adapter<NotificationsFragment.NotificationAdapter.NotificationViewHolder>
    {
        private RealmResults<Message2> items;
        /**
         * Set to the same reference as items in the constructor.
         */
        private RealmResults<Message2> originalItems;
        private Context context;
        /**
         * Shared by bindNotification, bindDetails and the click listener. Each new bind or tap
         * overwrites them, so they only describe the row currently being handled.
         */
        Message2 currentItem;
        JSONObject currentJson;
        FragmentManager fragmentManager;

        public NotificationAdapter(Context context, RealmResults<Message2> items, FragmentManager fragmentManager) {
            this.items = items;
            this.originalItems = items;
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        @Override
        public NotificationsFragment.NotificationAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications, parent, false);
            return new NotificationsFragment.NotificationAdapter.NotificationViewHolder(view);
        }

        /**
         * Wraps the stored message in {"message": <parsed message>, "status": <status>} and maps
         * its "type" to a code from 1 to 17. An unknown type clears the row's icon, time and
         * listener and shows only its text. A message that fails to parse is printed and the
         * row is left unbound.
         */
        private void bindNotification(final NotificationsFragment.NotificationAdapter.NotificationViewHolder holder, final int position) {
            // currentJson is a field rather than a local because bindDetails reads it instead of
            // parsing again. The two calls therefore have to stay back to back for the same
            // position.
            currentItem = items.get(position);
            try {
                currentJson=new JSONObject();
                JSONObject messageJson =new JSONObject(currentItem.getMessage());
                currentJson.put("message",messageJson);
                currentJson.put("status", currentItem.getStatus());

                // get("type") throws JSONException when the key is missing, so such a row drops
                // straight to the catch below, skipping the default branch.
                switch (currentJson.getJSONObject("message").get("type").toString()){

                    case "playmate_request":
                            bindDetails(holder,position,"Playmate Request",1);
                        break;

                    case "playmate_accept":
                            bindDetails(holder,position,"Playmate Accepted",2);
                        break;

                    case "event_accepted":
                        bindDetails(holder,position,"Event Accepted",3);
                        break;
                    case "event_request_accepted":
                        // event_request_accepted gets code 7, which opens the event as "join",
                        // whereas event_request gets code 6, which opens it as "org".
                        bindDetails(holder,position,"Event Request",7);
                        break;
                    case "event_invite":
                        bindDetails(holder,position,"Event Invite",4);
                        break;
                    case "event_update":
                        bindDetails(holder,position,"Event Update",5);
                        break;
                    case "event_request":
                        bindDetails(holder,position,"Event Request",6);
                        break;
                    case "event_complete":
                        bindDetails(holder,position,"Event Complete",8);
                        break;
                    case "match_complete":
                        bindDetails(holder,position,"Match Complete",9);
                        break;

                    case "seeding":
                        bindDetails(holder,position,"Seeding",10);
                        break;

                    case "assign_teams_groups":
                        bindDetails(holder,position,"Assign Teams To Groups",11);
                        break;

                    case "assign_players_teams":
                        bindDetails(holder,position,"Assign Players To Teams",12);
                        break;

                    case "match_assign":
                        bindDetails(holder,position,"Scorer or Umpire",13);
                        break;

                    case "frame_update":
                        bindDetails(holder,position,"Frame Update",14);
                        break;

                    case "toss":
                        bindDetails(holder,position,"Toss Update",15);
                        break;

                    case "match_awards":
                        bindDetails(holder,position,"Match Awards",16);
                        break;

                    // Reminders (ReminderBroadcastReceiver) open their event or match like the
                    // other event and match rows.
                    case "event":
                    case "after_event":
                        bindDetails(holder,position,"Event Reminder",5);
                        break;

                    case "match":
                    case "after_match":
                        bindDetails(holder,position,"Match Reminder",9);
                        break;

                    case "community_invite":
                    case "community_request":
                    case "community_accepted":
                    case "community_request_accepted":
                        bindDetails(holder,position,"Community",17);
                        break;

                    default:
                        // A recycled holder can still carry the icon, time and click listener of a
                        // row bound earlier, so all three are reset here. optString gives an empty
                        // string when "msg" is missing.
                        holder.icon.setImageDrawable(null);
                        holder.message.setText(FormatUtil.fromHtml(currentJson.getJSONObject("message").optString("msg")));
                        holder.time.setText("");
                        holder.actionLayout.setOnClickListener(null);
                        break;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Called only from bindNotification, with currentJson already built for this position.
         * Code 1 or 2 leads to a playmate profile and any higher code to an activity. A
         * JSONException anywhere stops the rest of the binding, so for example a missing "msg"
         * leaves the time and listener from an earlier row.
         */
        public void bindDetails(NotificationsFragment.NotificationAdapter.NotificationViewHolder holder, final int position, String title, final int type){
            try {
                switch (type){
                    case 1:
                        // Codes 1 and 2 use the player icon, 9 and 13 to 16 the match icon, and
                        // every other code the calendar icon. For example, a "toss" message (code
                        // 15) gets the match icon.
                        holder.icon.setImageResource(R.drawable.pla4_icon_cricket_player_tab);
                        break;
                    case 2:
                        holder.icon.setImageResource(R.drawable.pla4_icon_cricket_player_tab);
                        break;
                    case 3:
                        holder.icon.setImageResource(R.drawable.pla4_icon_event_calender_active);
                        break;
                    case 4:
                        holder.icon.setImageResource(R.drawable.pla4_icon_event_calender_active);
                        break;
                    case 5:
                        holder.icon.setImageResource(R.drawable.pla4_icon_event_calender_active);
                        break;
                    case 6:
                        holder.icon.setImageResource(R.drawable.pla4_icon_event_calender_active);
                        break;
                    case 7:
                        holder.icon.setImageResource(R.drawable.pla4_icon_event_calender_active);
                        break;
                    case 8:
                        holder.icon.setImageResource(R.drawable.pla4_icon_event_calender_active);
                        break;
                    case 9:
                        holder.icon.setImageResource(R.drawable.pla4_icon_matches_created);
                        break;
                    case 10:
                        holder.icon.setImageResource(R.drawable.pla4_icon_event_calender_active);
                        break;
                    case 11:
                        holder.icon.setImageResource(R.drawable.pla4_icon_event_calender_active);
                        break;
                    case 12:
                        holder.icon.setImageResource(R.drawable.pla4_icon_event_calender_active);
                        break;
                    case 13:
                        holder.icon.setImageResource(R.drawable.pla4_icon_matches_created);
                        break;
                    case 14:
                        holder.icon.setImageResource(R.drawable.pla4_icon_matches_created);
                        break;
                    case 15:
                        holder.icon.setImageResource(R.drawable.pla4_icon_matches_created);
                        break;
                    case 16:
                        holder.icon.setImageResource(R.drawable.pla4_icon_matches_created);
                        break;

                    case 17:
                        holder.icon.setImageResource(R.drawable.pla4_icon_event_calender_active);
                        break;
                }

                holder.message.setText(FormatUtil.fromHtml(currentJson.getJSONObject("message").get("msg").toString()));

                // Both branches set the typeface and the colour, so a recycled row does not keep
                // the bold style of an unread message. Any status other than "not_viewed" counts
                // as read.
                if (currentJson.get("status").toString().equals("not_viewed")){
                    holder.message.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.message.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
                }else {
                    holder.message.setTypeface(Typeface.DEFAULT);
                    holder.message.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_text));
                }

                // "time" is read through toString, so it can be stored either as a JSON number or
                // as a numeric string of epoch milliseconds.
                long milis=Long.parseLong(currentJson.getJSONObject("message").get("time").toString());
                Calendar cal=Calendar.getInstance();
                cal.setTimeInMillis(milis);
                // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. For example, 00:40 gives
                // HOUR 0, shown as "12:40 AM", and 12:40 gives HOUR 0 with AM_PM 1, shown as
                // "12:40 PM".
                long hour=cal.get(Calendar.HOUR);
                if (hour==0){
                    hour=12;
                }
                String minute=String.valueOf(cal.get(Calendar.MINUTE));
                long amorpm=cal.get(Calendar.AM_PM);

                String amorpm_str,time;

                // AM_PM is 0 for AM and 1 for PM.
                if (amorpm==0){
                    amorpm_str="AM";
                }else {
                    amorpm_str="PM";

                }
                if (digits.contains(minute)){
                    minute="0"+minute;
                }
                // For example, 15:05 gives HOUR 3, MINUTE "5" padded to "05", and AM_PM 1, so the
                // label is "3:05 PM".
                time=hour+":"+minute+" "+amorpm_str;

                long nowMillis=Long.parseLong(getNowMillis());
                long startofDay= Long.parseLong(getStartOfDayMillis());
                // The start of yesterday is one day of 86,400,000 ms before today's start.
                long yes_start=startofDay-(24*60*60*1000);

                // Both bounds are strict. A time exactly at the start of today, one exactly at the
                // start of yesterday, or one not earlier than now all fall through to the full
                // date form.
                if (milis<nowMillis && milis>startofDay){
                    holder.time.setText("Today "+time);
                }else if (milis<startofDay && milis>yes_start){
                    holder.time.setText("yesterday "+time);
                }else {
                    int year,month,day;
                    year=cal.get(Calendar.YEAR);

                    // Calendar.MONTH counts from 0, so 1 is added. The full form is day/month/year
                    // without zero padding, followed by the same clock label.
                    month=(cal.get(Calendar.MONTH))+1;
                    day=cal.get(Calendar.DAY_OF_MONTH);

                    holder.time.setText(String.valueOf(day)+"/"+String.valueOf(month)+"/"+String.valueOf(year)+" "+time);
                }

                // The listener captures the position this row had when it was bound, and looks the
                // item up again by that position when tapped.
                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reloaded here because the shared fields may by now hold whichever row
                        // was bound last, not the tapped one.
                        currentItem = items.get(position);
                        currentJson =new JSONObject();

                        // Realm changes must happen inside a transaction. currentJson is rebuilt
                        // inside it after the status change, so its "status" reads "viewed".
                        getDataManager().getRealm().executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                items.get(position).setStatus("viewed");
                                try {
                                    JSONObject messageJson =new JSONObject(currentItem.getMessage());
                                    currentJson.put("message",messageJson);
                                    currentJson.put("status", currentItem.getStatus());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Codes 1 and 2 (playmate request and accept) stay in this activity and
                        // show a profile. Every higher code opens another activity.
                        if (type>2) {
                            Intent i = null;
                            try {
                                switch (type){
                                    // Code 5 covers both event_update and the event reminders.
                                    // Their "data" is either a plain id string or an object with
                                    // "_id", and both forms are handled below.
                                    case 3:
                                    case 5:
                                    case 6:
                                        i=new Intent(context,EventManagement.class);
                                        i.putExtra("where","org");
                                        i.putExtra("fromwhere","notifications");
                                        i.putExtra("tab","info");
                                        // An after_event reminder's "data" is an object holding the event's "_id".
                                        i.putExtra("id",currentJson.getJSONObject("message").optJSONObject("data") != null
                                                ? currentJson.getJSONObject("message").getJSONObject("data").getString("_id")
                                                : currentJson.getJSONObject("message").getString("data"));
                                        break;

                                    case 4:
                                    case 7:
                                    case 8:
                                    case 10:
                                    case 11:
                                    case 12:
                                        // For these codes "data" must be the event id as a string,
                                        // and the event opens with where set to "join".
                                        i=new Intent(context,EventManagement.class);
                                        i.putExtra("where","join");
                                        i.putExtra("fromwhere","notifications");
                                        i.putExtra("tab","info");
                                        i.putExtra("id",currentJson.getJSONObject("message").getString("data"));
                                        break;

                                    case 9:
                                    case 14:
                                    case 15:
                                    case 16:
                                        // Match codes need "data" to be an object holding both
                                        // "_id" and "event_id"; a string there throws
                                        // JSONException.
                                        i=new Intent(context,MatchCardActivity.class);
                                        i.putExtra("match_id",currentJson.getJSONObject("message").getJSONObject("data").getString("_id"));
                                        i.putExtra("event_id",currentJson.getJSONObject("message").getJSONObject("data").getString("event_id"));
                                        i.putExtra("where","join");
                                        i.putExtra("fromwhere","notifications");
                                        i.putExtra("wheretogo","join");
                                        break;

                                    case 13:
                                        i=new Intent(context,MatchCardActivity.class);
                                        i.putExtra("match_id",currentJson.getJSONObject("message").getJSONObject("data").getString("_id"));
                                        i.putExtra("event_id",currentJson.getJSONObject("message").getJSONObject("data").getString("event_id"));
                                        // The role is read from the message text: a "msg"
                                        // containing "Scorer" opens the match as "org", anything
                                        // else as "join".
                                        if (currentJson.getJSONObject("message").getString("msg").contains("Scorer")) {
                                            i.putExtra("where", "org");
                                        }else {
                                            i.putExtra("where","join");
                                        }
                                        i.putExtra("fromwhere","notifications");
                                        i.putExtra("wheretogo","join");
                                        break;

                                    case 17:
                                        // Community messages carry the community id as the "data"
                                        // string and open that community's profile screen.
                                        i=new Intent(context,CommunityActivity.class);
                                        i.putExtra("id",currentJson.getJSONObject("message").getString("data"));
                                        i.putExtra("type","notifications");
                                        i.putExtra("fragment","community_profile");
                                        break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The host activity is finished after the new one starts. context is
                            // the activity passed in from onCreateView, which is what makes the
                            // cast work.
                            startActivity(i);
                            ((Activity)context).finish();
                        }else {
                            try {
                                // "data" is the playmate's profile id. The id and the source are
                                // stored in the data manager before PlaymateProfileFragment is
                                // swapped in.
                                getDataManager().setProfileId(currentJson.getJSONObject("message").get("data").toString());
                                getDataManager().setProfileSource("Notifications");
                                fragmentManager.beginTransaction().replace(R.id.profile_container,new PlaymateProfileFragment()).commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks up the row's icon, text, time and clickable layout once per inflated view, so
         * rebinding a recycled row reuses them.
         */
        public class NotificationViewHolder extends RecyclerView.ViewHolder
        {
            ImageView icon;
            TextView message;
            TextView time;
            RelativeLayout actionLayout;

            public NotificationViewHolder(View view) {
                super(view);
                icon=(ImageView)view.findViewById(R.id.pic);
                message=(TextView)view.findViewById(R.id.message);
                time=(TextView)view.findViewById(R.id.time);
                actionLayout=(RelativeLayout)view.findViewById(R.id.actionlayout);

            }
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int position) {
            // Every bind goes through bindNotification, which fills the shared JSON before
            // bindDetails runs.
            bindNotification(holder,position);
        }

        /**
         * Reads the year-to-second fields and sets them back; set leaves the millisecond field
         * alone, so the result is the current instant. It is returned as a String, and bindDetails
         * parses it back to a long.
         */
        public String getNowMillis(){
            Calendar cal=Calendar.getInstance();
            int year= cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int date= cal.get(Calendar.DAY_OF_MONTH);
            int second= cal.get(Calendar.SECOND);
            int minute= cal.get(Calendar.MINUTE);
            int hour= cal.get(Calendar.HOUR_OF_DAY);

            cal.set(year,month,date,hour,minute,second);
            return String.valueOf(cal.getTimeInMillis());
        }

        public String getStartOfDayMillis(){
            Calendar cal=Calendar.getInstance();
            int year= cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int date= cal.get(Calendar.DAY_OF_MONTH);
            // Clearing HOUR in a PM instant would leave 12:00. The final set below writes the hour
            // of day from the cleared HOUR value, which is 0, so the result is today's local
            // midnight with milliseconds at 0.
            cal.set(Calendar.HOUR,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            int hour= cal.get(Calendar.HOUR);
            int minute= cal.get(Calendar.MINUTE);
            int second= cal.get(Calendar.SECOND);

            cal.set(year,month,date,hour,minute,second);
            return String.valueOf(cal.getTimeInMillis());
        }
    }
}
