/*
 * Shows the events landing screen: counts of organized, joined, invited and draft events, plus a
 * list of public events. onCreateView wires navigation tiles that swap sub-fragments into
 * profile_container. It then builds a request from the stored user id, the profile's city and the
 * current time, and passes it to loadEvents. loadEvents posts the request to "sport" and, on
 * success, hands the array and counts to showEvents, which fills the counters, attaches an
 * EventsAdapter and removes the white cover. The adapter binds one event JSON object per row and
 * opens EventManagement for any tapped event that is not cancelled.
 */
package com.briradex.pla4.cricket.Profile.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.CreateEvent.CreateEventActivity;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.Profile.AppLandingFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends BaseFragment {
    /**
     * Counter labels, each set by showEvents to "<n> Events".
     */
    TextView invitedCount, organizedCount, joinedCount, draftsCount;
    ExpandableHeightRecycleview publicEventsList;
    LinearLayout messageLayout;
    FrameLayout whiteScreen;
    /**
     * Replaced with a new adapter each time showEvents runs; it is never updated in place.
     */
    private RecyclerView.Adapter eventsAdapter = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        setElevation(rootView.findViewById(R.id.topbar));

// Initializing the views from layout file
        messageLayout = (LinearLayout) rootView.findViewById(R.id.msg);
        publicEventsList = (ExpandableHeightRecycleview) rootView.findViewById(R.id.pubilc_events);
        // Tells RecyclerView that adapter changes do not resize the list view itself, so it can
        // skip a layout pass.
        publicEventsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        publicEventsList.setLayoutManager(layoutManager);
        whiteScreen = (FrameLayout) rootView.findViewById(R.id.white_screen);
        organizedCount = (TextView) rootView.findViewById(R.id.organizingevents);
        joinedCount = (TextView) rootView.findViewById(R.id.joineeevents);
        invitedCount = (TextView) rootView.findViewById(R.id.invites);
        draftsCount = (TextView) rootView.findViewById(R.id.drafts_count);

        // Each tile replaces the whole content of profile_container with its sub-fragment; none of
        // these transactions is added to the back stack.
        rootView.findViewById(R.id.created).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new OrganizingEventsFragment()).commit();
            }
        });
        rootView.findViewById(R.id.joined).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new JoinedEventsFragment()).commit();
            }
        });
        rootView.findViewById(R.id.invited).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFragmentManager().beginTransaction().replace(R.id.profile_container, new InvitedEventsFragment()).commit();
            }
        });
        rootView.findViewById(R.id.search_events).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new PublicEventsFragment()).commit();
            }
        });

        rootView.findViewById(R.id.drafts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new DraftsFragment()).commit();

            }
        });

        rootView.findViewById(R.id.practice_matches).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.profile_container, new PracticeMatchesFragment()).commit();

            }
        });

        // The top bar's back control replaces this screen with AppLandingFragment rather than
        // popping a back stack.
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfile();
            }
        });

        // The white screen covers the layout until showEvents finishes. If the request or
        // response fails, showEvents never runs and the cover stays up.
        whiteScreen.setVisibility(View.VISIBLE);
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.add);
        // Records "event_landing" as the landing type, then opens CreateEventActivity for a new
        // event and finishes the host activity; list rows set the same landing type before opening
        // an event.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataManager().setLandingType("event_landing");

                Intent intent = new Intent(getHostActivity(), CreateEventActivity.class);
                intent.putExtra("type", "new");
                startActivity(intent);
                getHostActivity().finish();


            }
        });
        getDataManager().setCurrentScreen("EventsLanding");

        // The request carries user_id from the app config, the city from the stored user JSON and
        // the current epoch milliseconds. If the user JSON cannot be parsed or lacks "city", no
        // request is sent: the cover is removed and a toast is shown instead.
        try {
            JSONObject profile=new JSONObject(getDataManager().getUserJson());
            JSONObject data=new JSONObject();
            data.put("user_id" ,getDataManager().getAppConfigUserId());
            data.put("city" ,profile.get("city").toString());
            data.put("milliseconds" ,System.currentTimeMillis());
            loadEvents(data);
        } catch (JSONException e) {
            e.printStackTrace();
            whiteScreen.setVisibility(View.GONE);
            showToast("Unable to load events");
        }




        return rootView;
    }

    /**
     * Sends the request only when connected. The progress dialog is hidden on success and on
     * error. Without a connection the user sees a toast and the screen is replaced with the
     * profile landing.
     */
    public void loadEvents(JSONObject info) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("sport", info, new ApiClient.ApiCallback() {

                @Override
                public void onSuccess(JSONObject data) {
                    hideProgressDialog();
                    try {
                        // The response needs a "data" object with a public_events array and the
                        // integer counts invitedevents, organizedevents and joineeevents.
                        JSONObject eObj = data.getJSONObject("data");
                        showEvents(eObj.getJSONArray("public_events"), eObj.getInt("invitedevents"), eObj.getInt("organizedevents"), eObj.getInt("joineeevents"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String errorMessage) {
                    // An error response only shows the recheck message; the screen keeps its
                    // current state.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });

        } else {
            hideProgressDialog();
            showToast("No Internet Connection");
            showProfile();
        }
    }



    /**
     * Fills the counters and the list, then removes the white cover. For organized = 3, the label
     * reads "3 Events".
     */
    private void showEvents(JSONArray eventsList, int invites, int organized, int joineeEvents) {
        organizedCount.setText(String.valueOf(organized) + " Events");
        joinedCount.setText(String.valueOf(joineeEvents) + " Events");
        invitedCount.setText(String.valueOf(invites) + " Events");
        UserSession session = getDataManager().getProfile();
        try {
            // The drafts count is the length of the session's stored draft-events JSON array, not
            // a value from the response. If that string is not a JSON array, the label keeps its
            // layout text.
            JSONArray eventsArray = new JSONArray(session.getDraftEvents());
            draftsCount.setText(String.valueOf(eventsArray.length()) + " Events");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty public_events array shows the message layout and hides the list. An adapter
        // over an empty array is still attached, so getItemCount returns 0.
        if (eventsList.length() != 0) {
            messageLayout.setVisibility(View.GONE);
            eventsAdapter = new EventsAdapter(getHostActivity(), eventsList);
            publicEventsList.setAdapter(eventsAdapter);
            publicEventsList.setExpanded(true);


        } else {
            messageLayout.setVisibility(View.VISIBLE);
            publicEventsList.setVisibility(View.GONE);
            eventsAdapter = new EventsAdapter(getHostActivity(), new JSONArray());
            publicEventsList.setAdapter(eventsAdapter);


        }
        whiteScreen.setVisibility(View.GONE);
    }

    public void showProfile() {
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new AppLandingFragment()).commit();
    }


    /**
     * The events array is set only in the constructor and never changed here, so the position
     * captured by each row's click listener keeps pointing at the same event.
     */
    class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {

        Context context;
        private JSONArray events;

        EventsAdapter(Context context, JSONArray events) {
            this.context = context;
            this.events = events;
        }

        @Override
        public EventsAdapter.EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with attachToRoot false, because RecyclerView adds the row to the parent
            // itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.events, parent, false);
            return new EventViewHolder(v);
        }

        @Override
        public void onBindViewHolder(EventsAdapter.EventViewHolder holder, final int position) {

            try {
                // Rows use the same display rules as EventMapFragment.showEventSheet: status
                // words, "N/A" for an empty sdate, d_begins or locations array, and a badge chosen
                // by event_type.
                holder.eventName.setText(FormatUtil.capitalizeWords(events.getJSONObject(position).get("name").toString()));
                String status = events.getJSONObject(position).getString("completed_status");
                // A String switch compares with equals, so "cancelled" must be lowercase;
                // "Cancelled" falls through to UPCOMING.
                switch (status) {
                    case "COMPLETED":
                        holder.statusText.setText("COMPLETED");
                        holder.statusText.setBackgroundResource(R.drawable.completed);
                        break;
                    case "STARTED":
                        holder.statusText.setText("LIVE");
                        holder.statusText.setBackgroundResource(R.drawable.live);
                        break;
                    case "cancelled":
                        holder.statusText.setText("CANCELED");
                        holder.statusText.setBackgroundResource(R.drawable.canceled);
                        break;
                    default:
                        holder.statusText.setText("UPCOMING");
                        holder.statusText.setBackgroundResource(R.drawable.upcoming);
                        break;
                }

                holder.organizerName.setText(events.getJSONObject(position).get("organizer_name").toString());
                ProfileImageLoader.loadCircleImage(context, holder.profileImage, events.getJSONObject(position).get("organizer_pic").toString(), events.getJSONObject(position).get("organizer_gender").toString());
                if (!events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString().equals("")) {
                    holder.dateText.setText(events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString());
                } else {
                    holder.dateText.setText("N/A");
                }

                if (events.getJSONObject(position).getJSONArray("locations").length() != 0) {
                    holder.locationText.setText(events.getJSONObject(position).getJSONArray("locations").getJSONObject(0).getString("address"));
                } else {
                    holder.locationText.setText("N/A");
                }
                if (events.getJSONObject(position).get("event_type").toString().equals("public")) {
                    holder.badgeImage.setImageResource(R.drawable.pla4_icon_event_public);
                } else if (events.getJSONObject(position).get("event_type").toString().equals("private")) {
                    holder.badgeImage.setImageResource(R.drawable.pla4_icon_event_private);
                } else {
                    holder.badgeImage.setImageResource(R.drawable.pla4_icon_invite_friends);
                }
                String time = events.getJSONObject(position).getJSONObject("string_data").get("d_begins").toString();
                if (!time.equals("")) {
                    holder.timeText.setText(time);
                } else {
                    holder.timeText.setText("N/A");
                }
                holder.formatText.setText(FormatUtil.capitalize(events.getJSONObject(position).getString("match_type")));
                // Unlike the map sheet, the row passes the fixed values "inpub" and "public" for
                // "where" and "fromwhere". It also records "event_landing" before opening
                // EventManagement, and cancelled events get a toast instead.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (!events.getJSONObject(position).get("completed_status").toString().equals("cancelled")) {
                                getDataManager().setLandingType("event_landing");
                                Intent intent = new Intent(getHostActivity(), EventManagement.class);
                                intent.putExtra("where","inpub");
                                intent.putExtra("fromwhere","public");
                                intent.putExtra("tab", "info");
                                try {
                                    intent.putExtra("id", events.getJSONObject(position).get("_id").toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The host activity is finished once EventManagement has been
                                // started.
                                startActivity(intent);
                                getHostActivity().finish();
                            } else {
                                Toast.makeText(getHostActivity(), "This event is cancelled", Toast.LENGTH_SHORT).show();
                            }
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


            // Follows the array length, so the empty-list adapter built by showEvents yields no
            // rows.
            return events.length();


        }


        /**
         * Looks up the row views once per holder, so binding a recycled row does not search the
         * view tree again.
         */
        class EventViewHolder extends RecyclerView.ViewHolder {
            CircleImageView profileImage;
            TextView eventName, organizerName, dateText, locationText, timeText, formatText, statusText;
            ImageView badgeImage;

            LinearLayout mainLayout;

            EventViewHolder(View itemView) {
                super(itemView);
                profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
                eventName = (TextView) itemView.findViewById(R.id.event_name);
                organizerName = (TextView) itemView.findViewById(R.id.p_profile);
                dateText = (TextView) itemView.findViewById(R.id.date);
                locationText = (TextView) itemView.findViewById(R.id.location);
                badgeImage = (ImageView) itemView.findViewById(R.id.badge);
                timeText = (TextView) itemView.findViewById(R.id.time);
                formatText = (TextView) itemView.findViewById(R.id.format);
                statusText = (TextView) itemView.findViewById(R.id.status);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);

            }
        }
    }
}
