/*
 * Shows a month calendar of the user's events and opens a chosen event's matches. onCreate reads
 * the user's _id from the stored profile JSON, then loadEvents fetches organised and joined
 * events. filterJoinedEvents appends joined events organised by others to the same
 * organisingevents array, and only then does setupCalendar read that array, so the fetch and the
 * filter must finish before the calendar is built. Tapping a day collects the events whose
 * start_date equals that day's local midnight in milliseconds and lists them in a bottom sheet
 * through EventsAdapter. Tapping a listed event fetches its details, saves them through the data
 * manager and shows CalendarMatchListFragment in the calendar container.
 */
package com.briradex.pla4.cricket.Calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import calendarview.CalendarListener;
import calendarview.CustomCalendarView;

import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseActivity;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends BaseActivity {
    /**
     * Set once in onCreate from the profile's _id and stays null if that JSON cannot be parsed; it
     * is compared with organizer_id both to filter joined events and to pick the role passed to
     * openEvent.
     */
    String user_id;
    /**
     * setEventDates replaces this list rather than appending to it, each time setupCalendar runs;
     * being static, it keeps the last list across instances of this activity.
     */
    public static List eventdates = new ArrayList<>();
    FrameLayout calendar_container;
    /**
     * Shared event list for the calendar: replaced by the server's organizing_events, then
     * extended with joined events from other organisers; day lookups and sheet rows both read from
     * it.
     */
    JSONArray organisingevents = new JSONArray();

    /**
     * Kept in a field so a tapped row can close the sheet before opening the event; it is
     * overwritten each time a day with events is selected.
     */
    BottomSheetDialog bottomSheet;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_calendar);
        UserSession userSession = getDataManager().getProfile();
        // Hosts CalendarMatchListFragment; openEvent makes it visible and replaces its content.
        calendar_container = findViewById(R.id.caldendar_container);

        try {
            // The profile is stored as a JSON string, and only its _id is needed here.
            user_id = new JSONObject(userSession.getUserJson()).get("_id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });

        // Events load as soon as the screen is created; the calendar itself is only configured
        // after both event lists arrive.
        loadEvents();
    }

    /**
     * Returns to ProfileActivity with the sportcenter fragment extra, and finish() removes this
     * screen from the back stack.
     */
    public void openProfile() {
        Intent profile = new Intent(CalendarActivity.this, ProfileActivity.class);
        profile.putExtra("fragment", "sportcenter");
        startActivity(profile);
        finish();
    }

    @Override
    public void onBackPressed() {
      // System back takes the same path as the on-screen back button instead of the default
      // behaviour.
      openProfile();
    }


    /**
     * A connection is required before anything starts; offline, only the no-internet message
     * appears and no progress dialog is opened.
     */
    public void loadEvents() {
        if (isConnected()) {
            showProgressDialog();
            // Requests get_org_joined/ with the user id; the response's data object must hold both
            // the organizing_events and the joined_events arrays.
            getConnectionTracker().get("get_org_joined/", user_id, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // This must be assigned before showJoinedEvents runs, because filtering
                        // appends joined events to this same array; in the reverse order,
                        // replacing the field would discard them.
                        organisingevents = jsonObject.getJSONObject("data").getJSONArray("organizing_events");
                        // The progress dialog stays open here; showJoinedEvents closes it on
                        // either outcome.
                        showJoinedEvents(jsonObject.getJSONObject("data").getJSONArray("joined_events"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String s) {
                    showNetworkError();
                     hideProgressDialog();
                }
            });
        } else showNoInternetError();
    }



    /**
     * Runs the joined-event filter through the request manager, so setupCalendar and the dialog
     * dismissal happen in its success callback, after filtering is done.
     */
    public void showJoinedEvents(final JSONArray joined_events) {
        getRequestManager().subscribeJson(
                new RequestManager.JsonCallback() {
                                              @Override
                                              public void onSuccess(JSONObject data) {
                                                  setupCalendar();
                                                  hideProgressDialog();
                                              }

                                              @Override
                                              public void onError(String message) {
                                                  showGenericError();
                                                  hideProgressDialog();
                                              }

                                              @Override
                                              public Observable<JSONObject> getObservable()  {
                                                  // defer delays filterJoinedEvents until the
                                                  // observable is subscribed to, instead of running it
                                                  // when getObservable is called; Observable.just
                                                  // alone would evaluate its argument at once.
                                                  return Observable.defer(
                                                          new Callable<ObservableSource<? extends JSONObject>>() {
                                                              @Override
                                                              public ObservableSource<? extends JSONObject> call() {
                                                                  return buildObservable();
                                                              }

                                                              ObservableSource<? extends JSONObject> buildObservable() {
                                                                  // The emitted JSONObject is always empty; the
                                                                  // emission only signals that organisingevents now
                                                                  // holds both lists.
                                                                  return (Observable.just(filterJoinedEvents(joined_events)));
                                                              }
                                                          });
                                              }
                                          }
        );
    }

    public void setEventDates(List date) {
        eventdates = date;
    }

    /**
     * Builds the date list and the tap handler from organisingevents, so it must run after
     * filterJoinedEvents has appended the joined events.
     */
    public void setupCalendar() {
        List<String> date = new ArrayList<>();
        // length is captured once here, and the tap handler below loops only up to this count.
        int length = organisingevents.length();
        for (int i = 0; i < length; i++) {
            try {
                // start_date is copied as text; an entry without it is skipped by the catch and
                // the loop goes on.
                date.add(organisingevents.getJSONObject(i).get("start_date").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setEventDates(date);
        final CustomCalendarView calendarView =  findViewById(R.id.calendar_view);
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        // Dates outside the shown month are hidden, and the view opens on the current month in the
        // default locale.
        calendarView.setShowOverflowDate(false);
        calendarView.displayMonth(currentCalendar);
        // A single Calendar instance is reused on every tap to turn the chosen Date into a
        // midnight timestamp.
        final Calendar calendar = Calendar.getInstance();
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                JSONArray events = new JSONArray();
                try {
                    calendar.setTimeInMillis(date.getTime());
                    // HOUR and HOUR_OF_DAY are both zeroed along with minute, second and
                    // millisecond, which gives local midnight of the chosen day in milliseconds.
                    calendar.set(Calendar.HOUR, 0);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    for (int i = 0; i < length; i++) {
                        try {
                            // Only exact equality matches: start_date must be the
                            // epoch-millisecond value of local midnight. A value one millisecond
                            // later, or a midnight in another time zone, does not match.
                            if (Long.parseLong(organisingevents.getJSONObject(i).optString("start_date")) == calendar.getTimeInMillis()) {
                                events.put(organisingevents.getJSONObject(i));
                            }
                        } catch (NumberFormatException e) {
                            // A non-numeric start_date skips only that event, while a
                            // JSONException from getJSONObject is not caught here; it ends the
                            // whole loop at the outer catch, so no sheet opens.
                            e.printStackTrace();
                        }
                    }

                    // A day without events does nothing, so a tap never opens an empty sheet.
                    if (events.length() > 0) {
                        showEventsSheet(events,date);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMonthChanged(Date date) {
            }
        });
    }

    /**
     * Builds a full-height bottom sheet for one day: a title from the date, one row per event, and
     * a back button that cancels the sheet.
     */
    public void showEventsSheet(JSONArray events, Date date) {
        bottomSheet = new BottomSheetDialog(CalendarActivity.this,R.style.Material_App_BottomSheetDialog);
        View bottomView = LayoutInflater.from(this).inflate(R.layout.calendersheet, null);
        setElevation(bottomView.findViewById(R.id.topbar));
        TextView textView = bottomView.findViewById(R.id.title);

        // Day, month and year come from the default time zone, the same zone used for the midnight
        // that selected these events.
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(date.getTime());
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        int month = mCal.get(Calendar.MONTH);
        int year = mCal.get(Calendar.YEAR);
        setTitleDate(day, month, year,textView);

        RecyclerView rv = bottomView.findViewById(R.id.events);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Callers pass non-empty arrays; an empty one still gets an adapter over a fresh empty
        // array, which shows no rows.
        if (events.length()!= 0) rv.setAdapter(new EventsAdapter(events, date));
        else rv.setAdapter(new EventsAdapter(new JSONArray(), date));
        bottomView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            bottomSheet.cancel();
         }
      });
        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(bottomView).show();
    }


    // Joined events that this user does not organise are added to the calendar's event list
    private JSONObject filterJoinedEvents(JSONArray joinedevents) {
        // An entry without organizer_id throws and stops the loop, so no later joined events are
        // appended; the returned JSONObject is empty in every case.
        try {
            int length = joinedevents.length();
            for (int i = 0; i < length; i++) {
                // Because matching is on organizer_id, an event the user organises is never added
                // from this list, even when it is absent from organizing_events.
                if (!joinedevents.getJSONObject(i).get("organizer_id").toString().equals(user_id))
                    organisingevents.put(joinedevents.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }


    /**
     * Fetches event/ for the given id, stores its details through the data manager, then shows its
     * matches in CalendarMatchListFragment; role is org or join, as chosen by the tapped row.
     */
    public void openEvent(final String event_id, final Date date, final String role) {
        showProgressDialog();
        getConnectionTracker().get("event/", event_id, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String basic_info = jsonObject.getJSONObject("data").get("basicdata").toString();
                    String plan_info = jsonObject.getJSONObject("data").get("plangame").toString();

                    String teamsData = jsonObject.getJSONObject("data").get("teams").toString();
                    String playersData = jsonObject.getJSONObject("data").get("players").toString();
                    // This same empty JSON array string fills three of the updateMatch arguments,
                    // and an empty string fills one more.
                    String emptyArray = new JSONArray().toString();
                    String comments = jsonObject.getJSONObject("data").get("comments").toString();

                    getDataManager().updateMatch(basic_info, plan_info, playersData, teamsData, "", emptyArray,  emptyArray,emptyArray, comments);

                    hideProgressDialog();
                    setContainerVisible(true);
                    Fragment calendarMatchListFragment = new CalendarMatchListFragment();
                    Bundle bundle = new Bundle();
                    // All fragment arguments are strings: the matches as JSON text, the date as
                    // epoch milliseconds, the event id, and the role under the key where.
                    bundle.putString("matches", jsonObject.getJSONObject("data").getJSONArray("matches").toString());
                    bundle.putString("date", String.valueOf(date.getTime()));
                    bundle.putString("event_id", event_id);
                    bundle.putString("where", role);
                    calendarMatchListFragment.setArguments(bundle);
                    // replace drops any fragment already in the container, so opening another
                    // event shows only that event's matches.
                    getSupportFragmentManager().beginTransaction().replace(R.id.caldendar_container, calendarMatchListFragment).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                showNetworkError();
                hideProgressDialog();
            }
        });
    }


    /**
     * GONE rather than INVISIBLE, so the hidden container takes no layout space.
     */
    public void setContainerVisible(boolean status) {
        if (status) calendar_container.setVisibility(View.VISIBLE);
        else calendar_container.setVisibility(View.GONE);
    }

    public String setTitleDate( int day, int month,int year,TextView textView) {
        String yearString = String.valueOf(year);
        // Keeps the year's last two digits, so 2024 gives 24; Math.max prevents a negative index
        // for a one-digit year, so year 7 stays 7.
        yearString = yearString.substring(Math.max(yearString.length() - 2, 0));
        String format = null;
        // month is the zero-based Calendar constant. Any other value leaves the TextView unchanged
        // and returns null. For example, day 5 with MARCH in 2024 gives "EventsLanding on 5
        // MAR'24", where &nbsp; keeps "on" and the day on one line.
        switch (month) {
            case Calendar.JANUARY:
                format = "<html>EventsLanding on&nbsp;" + day + " JAN'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;

            case Calendar.FEBRUARY:
                format = "<html>EventsLanding on&nbsp;" + day + " FEB'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;

            case Calendar.MARCH:
                format = "<html>EventsLanding on&nbsp;" + day + " MAR'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;

            case Calendar.APRIL:
                format = "<html>EventsLanding on&nbsp;" + day + " APR'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;

            case Calendar.MAY:
                format = "<html>EventsLanding on&nbsp;" + day + " MAY'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;

            case Calendar.JUNE:
                format = "<html>EventsLanding on&nbsp;" + day + " JUN'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;


            case Calendar.JULY:
                format = "<html>EventsLanding on&nbsp;" + day + " JUL'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;



            case Calendar.AUGUST:
                format = "<html>EventsLanding on&nbsp;" + day + " AUG'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;

            case  Calendar.SEPTEMBER:
                format = "<html>EventsLanding on&nbsp;" + day + " SEP'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;


            case  Calendar.OCTOBER:
                format = "<html>EventsLanding on&nbsp;" + day + " OCT'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;


            case Calendar.NOVEMBER:
                format = "<html>EventsLanding on&nbsp;" + day + " NOV'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;


            case Calendar.DECEMBER:
                format = "<html>EventsLanding on&nbsp;" + day + " DEC'" + yearString + "</html>";
                textView.setText(FormatUtil.fromHtml(format));
                break;
        }
        return format;
    }



    /**
     * Lists one day's events in the sheet; the Date is kept only to pass to openEvent when a row
     * is tapped.
     */
    class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public JSONArray events;
        Date date;

        EventsAdapter(JSONArray events, Date date) {
            this.events = events;
            this.date = date;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list, parent, false));
        }

        @Override
        public int getItemCount() {
            return events.length();
        }

        /**
         * onCreateViewHolder always returns an EventViewHolder, so the cast in bind holds for
         * every row.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((EventViewHolder) holder).bind(position);
        }

        /**
         * Holds the row's views; its date field shadows the adapter's Date, so the click handler
         * reaches the Date through EventsAdapter.this.
         */
        class EventViewHolder extends RecyclerView.ViewHolder {
            CircleImageView circleImageView;
            TextView event_name;
            TextView organizer_name;
            TextView date;
            TextView location;
            ImageView eventBadge;
            TextView time;
            TextView format;
            TextView status;

            EventViewHolder(View view) {
                super(view);
                // After super(view), view and itemView are the same object, so every lookup
                // searches the same row.
                circleImageView = view.findViewById(R.id.profile_image);
                event_name = itemView.findViewById(R.id.event_name);
                organizer_name = itemView.findViewById(R.id.p_profile);
                date = itemView.findViewById(R.id.date);
                location = itemView.findViewById(R.id.location);
                eventBadge = itemView.findViewById(R.id.badge);
                time = itemView.findViewById(R.id.time);
                format = itemView.findViewById(R.id.format);
                status = itemView.findViewById(R.id.status);

            }

            void bind(final int position) {
                try {
                    String eventName = events.getJSONObject(position).get("name").toString();
                    // Uppercases only the first character, so "friday league" becomes "Friday
                    // league".
                    String mEvent = eventName.substring(0, 1).toUpperCase() + eventName.substring(1, eventName.length());
                    event_name.setText(mEvent);

                    // COMPLETED, STARTED and cancelled each get their own label and background,
                    // and any other value shows UPCOMING; the first two checks match upper case
                    // and the third matches lower case, all case-sensitive.
                    if (events.getJSONObject(position).getString("completed_status").equals("COMPLETED")) {
                        status.setText("COMPLETED");
                        status.setBackgroundResource(R.drawable.completed);
                    } else if (events.getJSONObject(position).getString("completed_status").equals("STARTED")) {
                        status.setText("LIVE");
                        status.setBackgroundResource(R.drawable.live);
                    } else if ((events.getJSONObject(position).get("completed_status").toString().equals("cancelled"))) {
                        status.setText("CANCELED");
                        status.setBackgroundResource(R.drawable.canceled);
                    } else {
                        status.setText("UPCOMING");
                        status.setBackgroundResource(R.drawable.upcoming);

                    }

                    organizer_name.setText(events.getJSONObject(position).get("organizer_name").toString());
                    ProfileImageLoader.loadCircleImage(CalendarActivity.this, circleImageView,  events.getJSONObject(position).get("organizer_pic").toString(),events.getJSONObject(position).getString("organizer_gender"));
                    String sdate = events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString();
                    // The date is shown only when it differs from the previous event's date
                    if (position != 0 && position != (events.length() - 1)) {
                        // For a middle row only the previous sdate decides: if equal, it shows
                        // N/A, otherwise sdate as HTML, whatever the next sdate is. The sdates A,
                        // A, B show as A, N/A, B.
                        if (events.getJSONObject(position - 1).getJSONObject("string_data").get("sdate").toString().equals(sdate) && events.getJSONObject(position + 1).getJSONObject("string_data").get("sdate").toString().equals(sdate)) {
                            date.setText("N/A");
                        } else if (events.getJSONObject(position - 1).getJSONObject("string_data").get("sdate").toString().equals(sdate)) {
                            if (events.getJSONObject(position + 1).getJSONObject("string_data").get("sdate").toString().equals(sdate)) {
                                date.setText("N/A");
                            } else {
                                date.setText("N/A");
                            }
                        } else {
                            if (!events.getJSONObject(position + 1).getJSONObject("string_data").get("sdate").toString().equals(sdate)) {
                                date.setText(FormatUtil.fromHtml(sdate));
                            } else {
                                date.setText(FormatUtil.fromHtml(sdate));
                            }
                        }
                    } else if (position == 0) {
                        // The first row always shows its date.
                        date.setText(FormatUtil.fromHtml(sdate));
                    } else if (position == (events.length() - 1)) {
                        if (events.getJSONObject(position - 1).getJSONObject("string_data").get("sdate").toString().equals(sdate)) {
                            date.setText("N/A");
                        } else {
                            date.setText(FormatUtil.fromHtml(sdate));
                        }
                    }

                    // Only the first location's address is shown, and an empty locations array
                    // shows N/A.
                    if (events.getJSONObject(position).getJSONArray("locations").length() != 0) {
                        location.setText(events.getJSONObject(position).getJSONArray("locations").getJSONObject(0).getString("address"));
                    } else {
                        location.setText("N/A");
                    }

                    // public and private each pick their own icon; any other event_type gets the
                    // invite icon.
                    if (events.getJSONObject(position).get("event_type").toString().equals("public")) {
                        eventBadge.setImageResource(R.drawable.pla4_icon_event_public);
                    } else if (events.getJSONObject(position).get("event_type").toString().equals("private")) {
                        eventBadge.setImageResource(R.drawable.pla4_icon_event_private);
                    } else {
                        eventBadge.setImageResource(R.drawable.pla4_icon_invite_friends);
                    }

                    String begins = events.getJSONObject(position).getJSONObject("string_data").get("d_begins").toString();
                    String mTime = "";
                    if (!begins.equals("")) {
                        // Inserts a space before the last three characters, so a seven-character
                        // value becomes its first four characters, a space and its last three; an
                        // empty d_begins shows N/A instead.
                        mTime = begins.substring(0, begins.length() - 3) + " " + begins.substring(begins.length() - 3, begins.length());
                        time.setText(mTime);
                    } else {
                        time.setText("N/A");
                    }
                    String match_type = events.getJSONObject(position).getString("match_type");
                    format.setText(FormatUtil.capitalize(match_type));

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                // Tapping a cancelled event does nothing. Any other event first
                                // closes the sheet, then loads with role org when the user
                                // organises it and join otherwise.
                                if (!(events.getJSONObject(position).get("completed_status").toString().equals("cancelled"))) {
                                    String role = events.getJSONObject(position).get("organizer_id").toString().equals(user_id) ? "org" : "join";
                                    bottomSheet.cancel();
                                    openEvent(events.getJSONObject(position).get("_id").toString(), EventsAdapter.this.date, role);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A missing key stops binding at that point, so the row's remaining views keep
                    // whatever text a recycled holder showed before.
                    e.printStackTrace();
                }
            }
        }
    }
}
