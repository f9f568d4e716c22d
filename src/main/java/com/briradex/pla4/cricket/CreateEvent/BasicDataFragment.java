/*
 * Drives the basic-data step of creating an event. It loads the stored basic data and plan data
 * from the data manager, shows dates, daily times, holidays, locations and ball type, and lets the
 * user change them through date, time and holiday pickers. Each edit updates shared fields (the
 * millis values, the days array, the counts, ballType) and the on-screen labels. A label that
 * still reads DD MM'YY or H:MM:SS counts as unset. Saves go through RequestManager.subscribeJson
 * with a deferred observable: its fill method copies a snapshot of the labels and the shared
 * fields into eventData, and for some paths days into eventDetails. The success callback then
 * stores both objects back and moves on. populateFields must run after every view is bound, and a
 * start date must be picked before an end date, because the day list is built from startDate up to
 * the chosen end.
 */
package com.briradex.pla4.cricket.CreateEvent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.CreateEvent.awards.AwardsFragment;
import com.briradex.pla4.cricket.CreateEvent.gearkit.GameKitFragment;
import com.briradex.pla4.cricket.CreateEvent.location.LocationProfileSheet;
import com.briradex.pla4.cricket.CreateEvent.location.MapLocationFragment;
import com.briradex.pla4.cricket.CreateEvent.schedule.BestOfCaseFragment;
import com.briradex.pla4.cricket.CreateEvent.schedule.OneStageMatchListFragment;
import com.briradex.pla4.cricket.CreateEvent.schedule.ScheduleListFragment;
import com.briradex.pla4.cricket.CreateEvent.stage.BestOfCaseStageFragment;
import com.briradex.pla4.cricket.CreateEvent.stage.TournamentDefineFragment;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.SnackbarHelper;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CustomTextView;
import com.briradex.pla4.cricket.Views.ExpandableHeightGridView;
import com.briradex.pla4.cricket.Views.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

/**
 * Relies on helpers it inherits rather than defines: getDataManager hands out and takes back the
 * event objects, getRequestManager runs each save job, and the progress, toast and error helpers
 * wrap those jobs.
 */
public class BasicDataFragment extends BaseFragment {

    LinearLayout ballTypeLayout;
    ImageView stageIcon;
    TextView stageTitle;
    LinearLayout startDateLayout,endDateLayout,lastDateLayout,dayBeginLayout,dayEndLayout;
    TextView noOfDaysText,startDateText,endDateText,dayTypeText,holidaysCountText,activeDaysText,lastDateText,holidaysLayout,totalTimeText;
    TextView holidaysText;
    ExpandableHeightListView locationsList;
    LinearLayout daysLayout,locationListLayout;
    Button addLocationButton;
    TextView moreText,locationCountText,nextText,groundTypeText,firstLocationText,dayBeginText,dayEndText;
    ImageView dayBeginIcon,dayEndIcon;
    LinearLayout awardsLayout,gamekitLayout,entryFeeLayout;
    /**
     * eventData is the basic-data object: plan_type, dates, times, locations, ball_type, breaks
     * and a string_data block of display copies. eventDetails is the plan data, which holds days
     * and participants. Both come from the data manager on create and go back through the matching
     * setters after each save.
     */
    JSONObject eventData,eventDetails;
    private BottomSheetDialog bottomSheet;
    private ExpandableHeightGridView holidaysGrid;
    /**
     * days holds one object per event day, as built by generateDays, and is edited through the
     * holiday sheet and written into eventDetails. locations is read from eventData by
     * populateFields and is what validateInputs and the more toggle consult.
     */
    JSONArray days,locations;
    /**
     * Filled with the strings 0 to 9 in onCreateView. A minute whose text is in this list gets a
     * leading zero, so minute 5 shows as 05 while 15 stays 15.
     */
    List minuteOptions;
    CardView lastDateCard;
    /**
     * Date values are local midnights in milliseconds, and 0 means not picked, which pickLastDate
     * tests on startDateMillis. The begin and end values are full instants. When picked on this
     * screen, both carry the date on which the begin time was picked.
     */
    long startDateMillis,endDateMillis,lastDateMillis,dayBeginMillis,dayEndMillis;
    int totalDays,participants;
    /**
     * Start of the range that generateDays walks. It is set when a start date is accepted or
     * loaded from a stored start_date, and it has to be set before an end date is picked.
     */
    Date startDate;
    /**
     * Set to today's year, zero-based month and day right before each date picker opens, so every
     * picker starts on today rather than on the value already chosen.
     */
    int pickerYear,pickerMonth,pickerDay;
    /**
     * ballType is loaded from the stored ball_type in populateFields, or set when a ball is picked
     * or preselected in the dialog, and every save writes it into ball_type as it stands.
     */
    String validationMessage,mode,ballType="";
    RelativeLayout whiteBallLayout,redBallLayout,tennisBallLayout;
    /**
     * True while the location list shows the two-item preview, meaning the next tap on more lists
     * every location. False while the full list is shown.
     */
    boolean showingAll = true;
    /**
     * Number of days whose holiday field is yes. It is recounted from days by recalculateDays,
     * countHolidays and the sheet's done button, and saved under string_data holidays.
     */
    int holidayCount=0;
    /**
     * Replaced from the data manager's breaks whenever a day end is accepted. The fill methods
     * copy it into eventData breaks and its size into string_data breaks_count.
     */
    JsonList breaks = new JsonList();
    /**
     * Created only by showHolidaysSheet. countHolidays casts it to HolidayAdapter, so the holiday
     * count can only be refreshed once the sheet has been opened.
     */
    private BaseAdapter holidaysAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_data,container,false);
        RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.app_bar);
        setElevation(titleLayout);
        // Edits on this screen go into these two objects, and each save passes them back to the
        // matching setter.
        eventData = getDataManager().getScorecardBasicData();
        eventDetails = getDataManager().getScorecardPlanGame();
        ((CreateEventActivity)getActivity()).setMaxProgress(1);
        EventTypeTiles.bindTiles(getActivity(), getFragmentManager(), "basic_data", view.findViewById(R.id.create_tabs),getDataManager(),eventData);

        // Opens the summary with eventData and eventDetails as this fragment holds them at the
        // moment of the tap.
        view.findViewById(R.id.show_tournament_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SummaryDialog.show(getActivity(), eventData, eventDetails);
            }
        });
        // participants comes from plan data. A missing key is caught and leaves it at 0, but
        // non-numeric text throws NumberFormatException, which this catch does not take.
        try {
            participants = Integer.parseInt(eventDetails.get("participants").toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Every view that opens a picker, sheet or dialog shares clickListener, which dispatches
        // on the view id.
        lastDateCard = (CardView) view.findViewById(R.id.last_date_layout);
        ballTypeLayout = (LinearLayout) view.findViewById(R.id.ball_type);
        ballTypeLayout.setOnClickListener(clickListener);
        stageIcon = (ImageView) view.findViewById(R.id.stage_icon);
        stageTitle = (TextView) view.findViewById(R.id.stage_title);
        startDateLayout = (LinearLayout) view.findViewById(R.id.start_date);
        startDateLayout.setOnClickListener(clickListener);
        endDateLayout = (LinearLayout) view.findViewById(R.id.end_date);
        endDateLayout.setOnClickListener(clickListener);
        lastDateLayout = (LinearLayout) view.findViewById(R.id.last_date);
        lastDateLayout.setOnClickListener(clickListener);
        startDateText = (TextView) view.findViewById(R.id.sdate);
        endDateText = (TextView) view.findViewById(R.id.edate);
        noOfDaysText = (TextView) view.findViewById(R.id.noofdays);
        dayTypeText = (TextView) view.findViewById(R.id.day_type);
        holidaysCountText = (TextView) view.findViewById(R.id.noofholidays);
        holidaysLayout = (TextView) view.findViewById(R.id.holidays_layout);
        holidaysLayout.setOnClickListener(clickListener);
        activeDaysText = (TextView) view.findViewById(R.id.activedays);
        lastDateText = (TextView) view.findViewById(R.id.ldate);
        locationsList = (ExpandableHeightListView) view.findViewById(R.id.locations_list);
        daysLayout = (LinearLayout) view.findViewById(R.id.days_layout);
        daysLayout = (LinearLayout) view.findViewById(R.id.days_layout);
        locationListLayout = (LinearLayout) view.findViewById(R.id.location_list_layout);
        // Starts as an empty array, so validateInputs and the more toggle have something to read
        // even if populateFields stops before it loads the locations from eventData.
        locations = new JSONArray();
        nextText = (TextView) view.findViewById(R.id.next_text);
        dayBeginText = (TextView) view.findViewById(R.id.d_begins) ;
        dayEndText = (TextView) view.findViewById(R.id.d_ends);
        totalTimeText = (TextView) view.findViewById(R.id.totaltime);
        dayBeginLayout = (LinearLayout) view.findViewById(R.id.day_begin) ;
        dayBeginLayout.setOnClickListener(clickListener);
        dayEndLayout = (LinearLayout) view.findViewById(R.id.day_end) ;
        dayEndLayout.setOnClickListener(clickListener);
        dayBeginIcon = (ImageView) view.findViewById(R.id.db_img);
        dayEndIcon = (ImageView) view.findViewById(R.id.de_img);
        addLocationButton = (Button) view.findViewById(R.id.add_location);
        addLocationButton.setOnClickListener(clickListener);
        firstLocationText = (TextView) view.findViewById(R.id.first_location);
        moreText = (TextView) view.findViewById(R.id.more);
        moreText.setOnClickListener(clickListener);
        locationCountText = (TextView) view.findViewById(R.id.noofloc);
        groundTypeText = (TextView) view.findViewById(R.id.ground_type);
        gamekitLayout = (LinearLayout) view.findViewById(R.id.gamekit);
        gamekitLayout.setOnClickListener(clickListener);
        entryFeeLayout = (LinearLayout) view.findViewById(R.id.entry_fee);
        entryFeeLayout.setOnClickListener(clickListener);
        awardsLayout = (LinearLayout) view.findViewById(R.id.awards);
        awardsLayout.setOnClickListener(clickListener);
        FrameLayout backButton = (FrameLayout) view.findViewById(R.id.back);
        // Back leaves the screen through goBack without saving anything first.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        RelativeLayout continueButton = (RelativeLayout) view.findViewById(R.id.continue_next);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInputs returns true when a check fails, and validationMessage then holds
                // the first failure. Only a clean result saves and moves on to the schedule
                // screens.
                if(validateInputs()){
                    new SnackbarHelper(getView(),validationMessage);
                }else{
                    saveAndNavigate("next");
                }
            }
        });

        final FrameLayout draftLayout = (FrameLayout) view.findViewById(R.id.draft);
        // The draft button appears only when the notes value is neither upgrade nor manage.
        if (getDataManager().getScorecardNotes().equals("upgrade") || getDataManager().getScorecardNotes().equals("manage")) {
            draftLayout.setVisibility(View.GONE);
        }
        draftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog uses the shared custom layout, is sized to full width
                // and centred, and cannot be cancelled, so only its two buttons close it. Yes
                // starts saveDraft and closes at once, while the save continues under its own
                // progress dialog.
                final Dialog dialog = new Dialog(getActivity());
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.cusom_dialog, null);
                TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title);
                TextView dialogMsg = (TextView) dialogView.findViewById(R.id.dialog_msg);
                CustomTextView cancelButton = (CustomTextView) dialogView.findViewById(R.id.cancel);
                CustomTextView yesButton = (CustomTextView) dialogView.findViewById(R.id.yes);
                dialogTitle.setText("Alert");
                dialogMsg.setText("Do you want save this event as draft!");
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDraft();
                        dialog.cancel();
                    }
                });
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(params);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        getDataManager().setCurrentPage("BasicData");
        minuteOptions = new ArrayList();
        minuteOptions.add("0");
        minuteOptions.add("1");
        minuteOptions.add("2");
        minuteOptions.add("3");
        minuteOptions.add("4");
        minuteOptions.add("5");
        minuteOptions.add("6");
        minuteOptions.add("7");
        minuteOptions.add("8");
        minuteOptions.add("9");
        // Runs after all views are bound, since it sets their texts and visibility and also loads
        // days, the times and the ball type.
        populateFields();
        return view;
    }
    /**
     * Reloads the begin and end labels and icons from eventData and shows or hides the total time.
     * A stored "0" for a time leaves the matching millis field and label as they were.
     */
    public void refreshTimeViews(){
        try {
            if (!eventData.get("start_time").toString().equals("0")) {
                dayBeginMillis = Long.parseLong(eventData.get("start_time").toString());
                dayBeginText.setText(eventData.getJSONObject("string_data").get("d_begins").toString());
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dayBeginMillis);
                // Calendar.HOUR runs from 0 to 11, so the sun shows from 6:00 AM to 5:59 PM and
                // the moon otherwise. For example 05:30 is AM hour 5 (moon), 12:30 is PM hour 0
                // (sun) and 18:00 is PM hour 6 (moon). The drawable id is also stored in the
                // view's tag.
                if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                    if (cal.get(Calendar.HOUR) >= 6) {
                        dayBeginIcon.setImageResource(R.drawable.icon_sun);
                        dayBeginIcon.setTag(R.drawable.icon_sun);
                    } else {
                        dayBeginIcon.setImageResource(R.drawable.icon_moon);
                        dayBeginIcon.setTag(R.drawable.icon_moon);
                    }
                } else if (cal.get(Calendar.AM_PM) == Calendar.PM) {
                    if (cal.get(Calendar.HOUR) >= 6) {
                        dayBeginIcon.setImageResource(R.drawable.icon_moon);
                        dayBeginIcon.setTag(R.drawable.icon_moon);
                    } else {
                        dayBeginIcon.setImageResource(R.drawable.icon_sun);
                        dayBeginIcon.setTag(R.drawable.icon_sun);
                    }
                }

            }
            // Same sun and moon rule for the end time, with the label taken from string_data
            // d_ends.
            if (!eventData.get("end_time").toString().equals("0")) {
                dayEndMillis = Long.parseLong(eventData.get("end_time").toString());
                dayEndText.setText(eventData.getJSONObject("string_data").get("d_ends").toString());
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dayEndMillis);
                if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                    if (cal.get(Calendar.HOUR) >= 6) {
                        dayEndIcon.setImageResource(R.drawable.icon_sun);
                        dayEndIcon.setTag(R.drawable.icon_sun);
                    } else {
                        dayEndIcon.setImageResource(R.drawable.icon_moon);
                        dayEndIcon.setTag(R.drawable.icon_moon);
                    }
                } else if (cal.get(Calendar.AM_PM) == Calendar.PM) {
                    if (cal.get(Calendar.HOUR) >= 6) {
                        dayEndIcon.setImageResource(R.drawable.icon_moon);
                        dayEndIcon.setTag(R.drawable.icon_moon);
                    } else {
                        dayEndIcon.setImageResource(R.drawable.icon_sun);
                        dayEndIcon.setTag(R.drawable.icon_sun);
                    }
                }
            }
            // totaltime holds the label text saved earlier, and an empty value hides the label. On
            // Android N and later fromHtml takes the legacy mode flag; older versions use the
            // one-argument form.
            if (!eventData.getJSONObject("string_data").get("totaltime").toString().equals("")) {
                totalTimeText.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    totalTimeText.setText(Html.fromHtml((eventData.getJSONObject("string_data").get("totaltime").toString()),Html.FROM_HTML_MODE_LEGACY));
                }else{
                    totalTimeText.setText(Html.fromHtml((eventData.getJSONObject("string_data").get("totaltime").toString())));
                }
            } else {
                totalTimeText.setVisibility(View.GONE);
            }
            if (!eventData.getJSONObject("string_data").get("breaks_count").toString().equals("0")) {
                int i =0;
                int count = breaks.size();
                for(;i<count;i++) {
                    JsonDocument document = breaks.getDocument(i);
                    long endTime = Long.parseLong(document.get("end_time").toString());
                    long startTime = Long.parseLong(document.get("start_time").toString());
                }
            }
        }catch (JSONException e){
            // Reached when a key such as start_time, end_time or string_data is missing.
            // Everything set before the failing read stays in place.
            e.printStackTrace();
        }
    }

    /**
     * Saves the screen into eventData and eventDetails, then replaces this fragment according to
     * target: next, awards, gamekit, fee or back. Any other target only saves.
     */
    public void saveAndNavigate(final String target){
        showProgressDialog();
        // The label texts are read here, before the job starts, into a fixed-order array that
        // fillEventData unpacks by index: start date, end date, last date, begin, end, day type,
        // active days, location count, ground type, total time.
        String startDateString = startDateText.getText().toString();
        String endDateString = endDateText.getText().toString();
        String lastDateString = lastDateText.getText().toString();
        String dayBeginString = dayBeginText.getText().toString();
        String dayEndString = dayEndText.getText().toString();
        String dayTypeString = dayTypeText.getText().toString();
        String activeDaysString = activeDaysText.getText().toString();
        String locationCountString = locationCountText.getText().toString();
        String eventGroundTypeString = groundTypeText.getText().toString();
        String totalTimeString = totalTimeText.getText().toString();
        final String[] values = new String[]{startDateString,endDateString,lastDateString,dayBeginString,dayEndString,dayTypeString,activeDaysString,
                locationCountString,eventGroundTypeString,totalTimeString};
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Both objects are stored before the switch, so every target sees the saved state.
                // For next, schedule_status is set afterwards and eventData is stored a second
                // time so the new status also reaches the data manager.
                try{
                    (getDataManager()).setScorecardPlanGame(eventDetails);
                    getDataManager().setScorecardBasicData(eventData);
                    hideProgressDialog();
                        switch (target) {
                            case "next":
                                eventData.put("schedule_status", "un_scheduled");
                                getDataManager().setScorecardBasicData(eventData);
                                // The schedule screen is chosen by plan_type: bestofcase_stage and
                                // one_stage each have their own list, and every other plan type
                                // gets ScheduleListFragment.
                                if (eventData.get("plan_type").toString().equals("bestofcase_stage")) {
                                    getFragmentManager().beginTransaction().replace(R.id.create_container, new BestOfCaseFragment()).commit();
                                } else if (eventData.get("plan_type").toString().equals("one_stage")) {
                                    getFragmentManager().beginTransaction().replace(R.id.create_container, new OneStageMatchListFragment()).commit();
                                } else {
                                    getFragmentManager().beginTransaction().replace(R.id.create_container, new ScheduleListFragment()).commit();
                                }
                                break;
                            case "awards":
                                getFragmentManager().beginTransaction().replace(R.id.create_container, new AwardsFragment()).commit();
                                break;
                            case "gamekit":
                                getFragmentManager().beginTransaction().replace(R.id.create_container, new GameKitFragment()).commit();
                                break;
                            case "fee":
                                getFragmentManager().beginTransaction().replace(R.id.create_container, new EventFeeFragment()).commit();
                                break;
                            // back saves first and then runs goBack, which picks the previous
                            // screen or activity.
                            case "back":
                                goBack();
                                break;
                        }
                }catch (JSONException e){
                    // A missing plan_type or a failed put ends here with the data already stored
                    // and the progress dialog closed, but with no navigation.
                    e.printStackTrace();
                }
            }

            // On failure the setters are not called and the screen stays where it is.
            @Override
            public void onError(String error) {
                hideProgressDialog();
                showGenericError();

            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer runs fillEventData only when the request manager subscribes, and just
                // emits the single object it returns, which onSuccess does not read. The useful
                // output is the change made to eventData.
                Observable<JSONObject> observable = Observable
                        .defer(new Callable<ObservableSource<? extends JSONObject>>() {
                            @Override
                            public ObservableSource<? extends JSONObject> call() {
                                Logger.logInfo("ContentValues", "observe");
                                return Observable.just(fillEventData(values));
                            }
                        });
                return observable;
            }
        });
    }
    /**
     * Copies the label snapshot and the shared fields into eventData. Each date or time is written
     * only when its label no longer shows the unset text, both as millis at top level and as
     * display text under string_data, so an unset field keeps whatever eventData already held.
     */
    private JSONObject fillEventData(String[] strings){
        try{
            String startDateString = strings[0];
            String endDateString = strings[1];
            String lastDateString = strings[2];
            String dayBeginString = strings[3];
            String dayEndString = strings[4];
            String dayTypeString = strings[5];
            String activeDaysString = strings[6];
            String locationCountString = strings[7];
            String eventGroundTypeString = strings[8];
            String totalTimeString = strings[9];


            // For example, with the start label still reading DD MM'YY, start_date and sdate keep
            // their stored values, while a picked start writes startDateMillis and the label text.
            if(!startDateString.equals("DD MM'YY") ) {
                eventData.put("start_date", startDateMillis);
                eventData.getJSONObject("string_data").put("sdate", startDateString);
            }

            if(!endDateString.equals("DD MM'YY") ) {
                eventData.put("end_date", endDateMillis);
                eventData.getJSONObject("string_data").put("edate", endDateString);
            }
            if(!lastDateString.equals("DD MM'YY") ) {
                eventData.put("last_date", lastDateMillis);
                eventData.getJSONObject("string_data").put("last_date_entries", lastDateString);
            }
            if(!dayBeginString.equals("H:MM:SS") ) {
                eventData.put("start_time", dayBeginMillis);
                eventData.getJSONObject("string_data").put("d_begins", dayBeginString);
            }

            if(!dayEndString.equals("H:MM:SS") ) {
                eventData.put("end_time",dayEndMillis);
                eventData.getJSONObject("string_data").put("d_ends", dayEndString);
            }
            // breaks is copied through its string form into a new JSONArray. The counts, ball type
            // and label texts below are written on every save, even when empty.
            eventData.put("breaks",new JSONArray(breaks.toString()));
            eventData.getJSONObject("string_data").put("totaldays", totalDays);
            eventData.getJSONObject("string_data").put("event_day_type", dayTypeString);
            eventData.getJSONObject("string_data").put("holidays", holidayCount);
            eventData.getJSONObject("string_data").put("activedays", activeDaysString);
            eventData.getJSONObject("string_data").put("location_count", locationCountString);
            eventData.getJSONObject("string_data").put("event_ground_type", eventGroundTypeString);
            eventData.getJSONObject("string_data").put("breaks_count", breaks.size());
            eventData.getJSONObject("string_data").put("totaltime", totalTimeString);
            eventData.put("ball_type",ballType);

        }catch (JSONException e){
            e.printStackTrace();
        }
        return new JSONObject();
    }
    /**
     * Saves like saveAndNavigate but also writes days into eventDetails, then hands over to
     * FeeSaver and stays on this screen. A toast reports when FeeSaver calls onSaved.
     */
    public void saveDraft() {
        String startDateString = startDateText.getText().toString();
        String endDateString = endDateText.getText().toString();
        String lastDateString = lastDateText.getText().toString();
        String dayBeginString = dayBeginText.getText().toString();
        String dayEndString = dayEndText.getText().toString();
        String dayTypeString = dayTypeText.getText().toString();
        String activeDaysString = activeDaysText.getText().toString();
        String locationCountString = locationCountText.getText().toString();
        String eventGroundTypeString = groundTypeText.getText().toString();
        String totalTimeString = totalTimeText.getText().toString();
        final String[] values = new String[]{startDateString,endDateString,lastDateString,dayBeginString,dayEndString,dayTypeString,activeDaysString,
                locationCountString,eventGroundTypeString,totalTimeString};
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                    (getDataManager()).setScorecardPlanGame(eventDetails);
                    getDataManager().setScorecardBasicData(eventData);
                    FeeSaver feeSaver = new FeeSaver(getActivity());
                    feeSaver.save(new FeeSaver.SaveCallback() {
                        @Override
                        public void onSaved() {
                            Toast.makeText(getActivity(), "Event has been saved", Toast.LENGTH_SHORT).show();
                        }
                    });
                   // The progress dialog closes right after FeeSaver.save is started, without
                   // waiting for onSaved.
                   hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                // On failure nothing is stored and no FeeSaver call is made.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                Observable<JSONObject> observable = Observable
                        .defer(new Callable<ObservableSource<? extends JSONObject>>() {
                            @Override
                            public ObservableSource<? extends JSONObject> call() {
                                Logger.logInfo("ContentValues", "observe");
                                return Observable.just(fillEventDataWithDays(values));
                            }
                        });
                return observable;
            }
        });
    }
    /**
     * Performs the same writes as fillEventData, then puts days into eventDetails under days, so
     * the plan data carries the current day list when it is stored.
     */
    private JSONObject fillEventDataWithDays(String[] strings){
        try{
            String startDateString = strings[0];
            String endDateString = strings[1];
            String lastDateString = strings[2];
            String dayBeginString = strings[3];
            String dayEndString = strings[4];
            String dayTypeString = strings[5];
            String activeDaysString = strings[6];
            String locationCountString = strings[7];
            String eventGroundTypeString = strings[8];
            String totalTimeString = strings[9];

            if(!startDateString.equals("DD MM'YY") ) {
                eventData.put("start_date", startDateMillis);
                eventData.getJSONObject("string_data").put("sdate", startDateString);
            }

            if(!endDateString.equals("DD MM'YY") ) {
                eventData.put("end_date", endDateMillis);
                eventData.getJSONObject("string_data").put("edate", endDateString);
            }
            if(!lastDateString.equals("DD MM'YY") ) {
                eventData.put("last_date", lastDateMillis);
                eventData.getJSONObject("string_data").put("last_date_entries", lastDateString);
            }
            if(!dayBeginString.equals("H:MM:SS") ) {
                eventData.put("start_time", dayBeginMillis);
                eventData.getJSONObject("string_data").put("d_begins", dayBeginString);
            }

            if(!dayEndString.equals("H:MM:SS") ) {
                eventData.put("end_time",dayEndMillis);
                eventData.getJSONObject("string_data").put("d_ends", dayEndString);
            }
            eventData.put("breaks",new JSONArray(breaks.toString()));
            eventData.getJSONObject("string_data").put("totaldays", totalDays);
            eventData.getJSONObject("string_data").put("event_day_type", dayTypeString);
            eventData.getJSONObject("string_data").put("holidays", holidayCount);
            eventData.getJSONObject("string_data").put("activedays", activeDaysString);
            eventData.getJSONObject("string_data").put("location_count", locationCountString);
            eventData.getJSONObject("string_data").put("event_ground_type", eventGroundTypeString);
            eventData.getJSONObject("string_data").put("breaks_count", breaks.size());
            eventData.getJSONObject("string_data").put("totaltime", totalTimeString);
            eventData.put("ball_type",ballType);
            eventDetails.put("days",days);

        }catch (JSONException e){
            e.printStackTrace();
        }
        return new JSONObject();
    }
    /**
     * Used by the add-location button. It saves with days, stores both objects and opens
     * MapLocationFragment; the caller has already told the data manager to return to basicdata.
     */
    private void saveAndOpenNext(final String[] values) {
        showProgressDialog();
            getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    getDataManager().setScorecardPlanGame(eventDetails);
                    getDataManager().setScorecardBasicData(eventData);
                    hideProgressDialog();
                    // The map screen opens only after a successful save. On error the screen stays
                    // and a generic error is shown.
                    getFragmentManager().beginTransaction().replace(R.id.create_container, new MapLocationFragment()).commit();
                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    showGenericError();
                }

                @Override
                public Observable<JSONObject> getObservable() {
                    Observable<JSONObject> observable = Observable
                            .defer(new Callable<ObservableSource<? extends JSONObject>>() {
                                @Override
                                public ObservableSource<? extends JSONObject> call() {
                                    Logger.logInfo("ContentValues", "observe");
                                    return Observable.just(fillEventDataForNext(values));
                                }
                            });
                    return observable;
                }
            });
    }

    /**
     * Has the same effect as fillEventDataWithDays and serves as the fill step for
     * saveAndOpenNext.
     */
    private JSONObject fillEventDataForNext(String[] strings){
        try{
            String startDateString = strings[0];
            String endDateString = strings[1];
            String lastDateString = strings[2];
            String dayBeginString = strings[3];
            String dayEndString = strings[4];
            String dayTypeString = strings[5];
            String activeDaysString = strings[6];
            String locationCountString = strings[7];
            String eventGroundTypeString = strings[8];
            String totalTimeString = strings[9];

            if(!startDateString.equals("DD MM'YY") ) {
                eventData.put("start_date", startDateMillis);
                eventData.getJSONObject("string_data").put("sdate", startDateString);
            }

            if(!endDateString.equals("DD MM'YY") ) {
                eventData.put("end_date", endDateMillis);
                eventData.getJSONObject("string_data").put("edate", endDateString);
            }
            if(!lastDateString.equals("DD MM'YY") ) {
                eventData.put("last_date", lastDateMillis);
                eventData.getJSONObject("string_data").put("last_date_entries", lastDateString);
            }
            if(!dayBeginString.equals("H:MM:SS") ) {
                eventData.put("start_time", dayBeginMillis);
                eventData.getJSONObject("string_data").put("d_begins", dayBeginString);
            }

            if(!dayEndString.equals("H:MM:SS") ) {
                eventData.put("end_time",dayEndMillis);
                eventData.getJSONObject("string_data").put("d_ends", dayEndString);
            }
            eventData.put("breaks",new JSONArray(breaks.toString()));
            eventData.getJSONObject("string_data").put("totaldays", totalDays);
            eventData.getJSONObject("string_data").put("event_day_type", dayTypeString);
            eventData.getJSONObject("string_data").put("holidays", holidayCount);
            eventData.getJSONObject("string_data").put("activedays", activeDaysString);
            eventData.getJSONObject("string_data").put("location_count", locationCountString);
            eventData.getJSONObject("string_data").put("event_ground_type", eventGroundTypeString);
            eventData.getJSONObject("string_data").put("breaks_count", breaks.size());
            eventData.getJSONObject("string_data").put("totaltime", totalTimeString);
            eventData.put("ball_type",ballType);
            eventDetails.put("days",days);

        }catch (JSONException e){
            e.printStackTrace();
        }
        return new JSONObject();
    }
    /**
     * Fills the screen from eventData and eventDetails in a fixed order. A single JSONException
     * stops everything after it, so, for example, a missing locations array also leaves days, mode
     * and the time labels unloaded.
     */
    public void populateFields(){
        try{
            // optString falls back to the current ballType, which is empty at first, when
            // ball_type is absent.
            ballType = eventData.optString("ball_type", ballType);
            // Stored dates use "0" for not set. A set start also rebuilds startDate, so that
            // generateDays can begin from it after an end date is picked again.
            if(!eventData.get("start_date").toString().equals("0")){
                startDateMillis = Long.parseLong(eventData.get("start_date").toString());
                startDateText.setText(eventData.getJSONObject("string_data").get("sdate").toString());
                startDate = new Date(startDateMillis);
            }
            if(!eventData.get("end_date").toString().equals("0")){
                endDateMillis = Long.parseLong(eventData.get("end_date").toString());
                endDateText.setText(eventData.getJSONObject("string_data").get("edate").toString());
            }else{
                // With no stored end date there is no day list yet, so the block with the day
                // summary is hidden.
                daysLayout.setVisibility(View.GONE);
            }
            // bestofcase_stage plans have no last date for entries: the card is hidden, the stored
            // value is skipped, and validateInputs does not ask for it.
            if(eventData.get("plan_type").toString().equals("bestofcase_stage")){
                lastDateCard.setVisibility(View.GONE);
            }else {
                if (!eventData.get("last_date").toString().equals("0")) {
                    lastDateMillis = Long.parseLong(eventData.get("last_date").toString());
                    lastDateText.setText(eventData.getJSONObject("string_data").get("last_date_entries").toString());
                }
            }
            // totaldays and holidays must be numeric text. Non-numeric values throw
            // NumberFormatException, which the JSONException catch does not handle.
            totalDays = Integer.parseInt(eventData.getJSONObject("string_data").get("totaldays").toString());
            noOfDaysText.setText(eventData.getJSONObject("string_data").get("totaldays").toString());
            holidayCount = Integer.parseInt(eventData.getJSONObject("string_data").get("holidays").toString());
            holidaysCountText.setText(eventData.getJSONObject("string_data").get("holidays").toString());
            activeDaysText.setText(eventData.getJSONObject("string_data").get("activedays").toString());

            // A plan type not listed here leaves the icon and title as the layout defines them.
            switch(eventData.getString("plan_type")){
                case "one_stage":
                    stageIcon.setImageResource(R.drawable.stage_1);
                    stageTitle.setText("ONE STAGE TOURNAMENT");
                    break;
                case "two_stage":
                    stageIcon.setImageResource(R.drawable.stage_2);
                    stageTitle.setText("TWO STAGE TOURNAMENT");
                    break;
                case "three_stage":
                    stageIcon.setImageResource(R.drawable.stage_3);
                    stageTitle.setText("THREE STAGE TOURNAMENT");
                    break;
                case "four_stage":
                    stageIcon.setImageResource(R.drawable.stage_4);
                    stageTitle.setText("FOUR STAGE TOURNAMENT");
                    break;
                case "bestofcase_stage":
                    stageIcon.setImageResource(R.drawable.standard);
                    stageTitle.setText("TWO TEAM TOURNAMENT");
                    break;
            }

            locations = eventData.getJSONArray("locations");
            int len = locations.length();
            // Only exactly one day reads Single Day; zero and anything above one read Multiple
            // Day. Likewise only one location reads Single Ground, so zero locations read Multiple
            // Ground.
            if(totalDays == 1){
                dayTypeText.setText("Single Day");
            }else{
                dayTypeText.setText("Multiple Day");
            }
            if(len == 1){
                groundTypeText.setText("Single Ground");
            }else{
                groundTypeText.setText("Multiple Ground");
            }
            // The preview shows at most two locations. With one or exactly two, the more link is
            // hidden; with three or more it keeps its layout visibility for the toggle in
            // clickListener. With none, the whole list block is hidden and the count label is left
            // unchanged.
            if(len==1){
                JSONArray previewLocations = new JSONArray();
                previewLocations.put(locations.getJSONObject(0));
                locationsList.setAdapter(new LocationAdapter(previewLocations));
                locationsList.setExpanded(true);
                locationListLayout.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.GONE);
                locationCountText.setText(String.valueOf(eventData.getJSONArray("locations").length()));
            }else if(len>=2){
                JSONArray previewLocations = new JSONArray();
                previewLocations.put(locations.getJSONObject(0));
                previewLocations.put(locations.getJSONObject(1));
                locationsList.setAdapter(new LocationAdapter(previewLocations));
                locationsList.setExpanded(true);
                locationListLayout.setVisibility(View.VISIBLE);
                if(len==2){
                    moreText.setVisibility(View.GONE);
                }
                locationCountText.setText(String.valueOf(eventData.getJSONArray("locations").length()));
            }else if(len == 0){
                locationListLayout.setVisibility(View.GONE);
            }
            Logger.logInfo("plangame",eventDetails.toString());
            // days must exist in the plan data. It backs the holiday sheet and is rebuilt whenever
            // an end date is accepted.
            days = eventDetails.getJSONArray("days");
            mode = getDataManager().getScorecardNotes();
            // Outside manage mode, bestofcase_stage plans relabel the continue text to Next.
            if(!mode.equals("manage")){
                if(eventData.get("plan_type").equals("bestofcase_stage")){
                    nextText.setText("Next");
                }
            }
            // Times are loaded last, after days and locations, from the same eventData.
            refreshTimeViews();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Shows the three ball choices; a tap sets ballType and highlights only that choice. Opening
     * the dialog also resets ballType to the stored ball_type when that value is one of the three,
     * so a choice tapped earlier but not yet saved is replaced by the stored one.
     */
    public void showBallTypeDialog(){
        final Dialog dialog = new Dialog(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.ball_types, null);
        whiteBallLayout = (RelativeLayout) dialogView.findViewById(R.id.white_ball);
        redBallLayout = (RelativeLayout) dialogView.findViewById(R.id.red_ball);
        tennisBallLayout = (RelativeLayout) dialogView.findViewById(R.id.tennis_ball);
        whiteBallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ballType = "white_ball";
                tennisBallLayout.setBackgroundResource(android.R.color.transparent);
                redBallLayout.setBackgroundResource(android.R.color.transparent);
                whiteBallLayout.setBackgroundResource(R.drawable.circle_accent_border);
            }
        });
        redBallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ballType = "red_ball";
                redBallLayout.setBackgroundResource(R.drawable.circle_accent_border);
                whiteBallLayout.setBackgroundResource(android.R.color.transparent);
                tennisBallLayout.setBackgroundResource(android.R.color.transparent);
            }
        });
        tennisBallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ballType = "tennis_ball";
                tennisBallLayout.setBackgroundResource(R.drawable.circle_accent_border);
                redBallLayout.setBackgroundResource(android.R.color.transparent);
                whiteBallLayout.setBackgroundResource(android.R.color.transparent);
            }
        });
        try{
            if(eventData.get("ball_type").toString().equals("white_ball")){
                ballType = "white_ball";
                tennisBallLayout.setBackgroundResource(android.R.color.transparent);
                redBallLayout.setBackgroundResource(android.R.color.transparent);
                whiteBallLayout.setBackgroundResource(R.drawable.circle_accent_border);
            }else if(eventData.get("ball_type").toString().equals("red_ball")){
                ballType = "red_ball";
                redBallLayout.setBackgroundResource(R.drawable.circle_accent_border);
                whiteBallLayout.setBackgroundResource(android.R.color.transparent);
                tennisBallLayout.setBackgroundResource(android.R.color.transparent);
            }else if(eventData.get("ball_type").toString().equals("tennis_ball")){
                ballType = "tennis_ball";
                tennisBallLayout.setBackgroundResource(R.drawable.circle_accent_border);
                redBallLayout.setBackgroundResource(android.R.color.transparent);
                whiteBallLayout.setBackgroundResource(android.R.color.transparent);
            }
            // OK stores eventData as it stands. The chosen ballType reaches eventData ball_type
            // only when one of the fill methods runs. Cancel just closes and leaves ballType at
            // the last tapped choice.
            TextView okButton = (TextView) dialogView.findViewById(R.id.ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDataManager().setScorecardBasicData(eventData);
                    dialog.cancel();
                }
            });
            TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }


        // Full width, content height and centred. Unlike the draft dialog, this one is cancelable,
        // so the back key also closes it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * With no start date yet, opens a picker at today. With one set, it asks for confirmation
     * instead; confirmStartDateChange clears everything and calls back here, and this time the
     * label holds the unset text, so the picker opens.
     */
    public void pickStartDate(){
        if(startDateText.getText().toString().equals("DD MM'YY")){
            Calendar now = Calendar.getInstance();
            pickerYear = now.get(Calendar.YEAR);
            pickerMonth = now.get(Calendar.MONTH); // Note: zero based!
            pickerDay = now.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // The set callback acts only while the picker's view is shown.
                    if (view.isShown()) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(Calendar.YEAR, year);
                        newDate.set(Calendar.MONTH, monthOfYear);
                        newDate.set(Calendar.DATE, dayOfMonth);
                        // HOUR, HOUR_OF_DAY, minutes, seconds and millis are all zeroed, so the
                        // value is local midnight of the picked day and compares directly with
                        // todayMillis.
                        newDate.set(Calendar.HOUR,0);
                        newDate.set(Calendar.HOUR_OF_DAY,0);
                        newDate.set(Calendar.MINUTE,0);
                        newDate.set(Calendar.SECOND,0);
                        newDate.set(Calendar.MILLISECOND,0);
                        startDateMillis = newDate.getTimeInMillis();
                        // Any new start clears the last and end date millis, whether or not the
                        // start is then accepted.
                        lastDateMillis=0;
                        endDateMillis=0;
                        String today = todayMillis();
                        // Today is allowed, because its midnight equals todayMillis. An earlier
                        // day is refused and the label goes back to DD MM'YY.
                        if (startDateMillis < Long.parseLong(today)) {
                                new SnackbarHelper(getView(), "Start Date can't be less then Current date");
                                startDateText.setText("DD MM'YY");
                        } else {
                                // Accepting also clears the end label, so the day list has to be
                                // rebuilt by picking an end date again. startDate is what
                                // generateDays starts from.
                                setDateText(dayOfMonth, monthOfYear, year, startDateText);
                                endDateText.setText("DD MM'YY");
                                startDate = newDate.getTime();
                           }
                     }
                }
            }, pickerYear, pickerMonth, pickerDay);
            dpd.show();
        }else{
            confirmStartDateChange();
        }
    }
    /**
     * Mirrors pickStartDate: with no end yet it opens a picker at today; otherwise
     * confirmEndDateChange resets the end and calls back here to open the picker.
     */
    public void pickEndDate(){
        if(endDateText.getText().toString().equals("DD MM'YY")){
            final Calendar now = Calendar.getInstance();
            pickerYear = now.get(Calendar.YEAR);
            pickerMonth = now.get(Calendar.MONTH); // Note: zero based!
            pickerDay = now.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    if (view.isShown()) {
                        if(startDateText.getText().equals("DD MM'YY")){
                            new SnackbarHelper(getView(),"Select Start date first");
                        }else {
                            Calendar newDate = Calendar.getInstance();
                            newDate.set(Calendar.YEAR, year);
                            newDate.set(Calendar.MONTH, monthOfYear);
                            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            newDate.set(Calendar.HOUR,0);
                            newDate.set(Calendar.HOUR_OF_DAY,0);
                            newDate.set(Calendar.MINUTE,0);
                            newDate.set(Calendar.SECOND,0);
                            newDate.set(Calendar.MILLISECOND,0);
                            endDateMillis = newDate.getTimeInMillis();
                            // An end equal to the start is accepted and gives a single day. An
                            // earlier end is refused, and its label is left unchanged.
                            if(endDateMillis<startDateMillis){
                                new SnackbarHelper(getView(),"End date can't be less then Start date");
                            }else{
                                setDateText(dayOfMonth, monthOfYear, year, endDateText);
                                // Accepting rebuilds the day list from startDate through this
                                // date.
                                recalculateDays(newDate.getTime());
                            }
                        }
                    }
                }
            }, pickerYear, pickerMonth, pickerDay);
            dpd.show();
        }else{
            confirmEndDateChange();
        }
    }
    /**
     * Rebuilds days in a deferred job through buildDays. It then recounts totals and holidays,
     * updates the summary labels, shows the days block and stores days in the plan data.
     */
    public void recalculateDays(final Date endDate){
        showProgressDialog();
        final JSONArray holidays = getDataManager().getBreaks();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Days straight from generateDays all carry holiday no, so the count comes out 0
                // here and active days equal total days. For a three-day range the labels read 3
                // days, 3 active and 0 holidays.
                holidayCount = 0;
                totalDays = days.length();
                int count = days.length();
                for(int i=0;i<count;i++){
                    try{
                        if(days.getJSONObject(i).getString("holiday").equals("yes")){
                            holidayCount++;
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                   }
                }
                noOfDaysText.setText(String.valueOf(totalDays));
                activeDaysText.setText(String.valueOf(totalDays-holidayCount));
                holidaysCountText.setText(String.valueOf(holidayCount));
                    if(totalDays>1){
                        dayTypeText.setText("Multiple Day");
                    }else{
                        dayTypeText.setText("Single Day");
                    }
                // The time labels are reloaded from eventData once the day labels are set.
                refreshTimeViews();
                daysLayout.setVisibility(View.VISIBLE);
                try{
                    eventDetails.put("days",days);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                (getDataManager()).setScorecardPlanGame(eventDetails);
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                showGenericError();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                Observable<JSONObject> observable = Observable
                        .defer(new Callable<ObservableSource<? extends JSONObject>>() {
                            @Override
                            public ObservableSource<? extends JSONObject> call() {
                                Logger.logInfo("ContentValues", "observe");
                                return Observable.just(buildDays(endDate,holidays));
                            }
                        });
                return observable;
            }
        });
    }
    /**
     * Replaces days with a freshly generated list, so holidays marked earlier are dropped.
     * startDate must already be set, since generateDays reads it.
     */
    public JSONObject buildDays(Date endDate,JSONArray holidays){
        days = generateDays(startDate, endDate,holidays);
        return new JSONObject();
    }
    /**
     * Writes the day, a three-letter month and a two-digit year into textView as HTML, and returns
     * that HTML string. The year keeps its last two characters, and a shorter year stays whole.
     * For example, day 5 with monthOfYear 2 renders as 5 MAR' followed by the two year digits. A
     * month outside 0 to 11 sets nothing and returns null.
     */
    public String setDateText(int dayOfMonth,int monthOfYear,int year,TextView textView){
        String shortYear = String.valueOf(year).substring(Math.max(String.valueOf(year).length() - 2, 0));
        String dateString = null;
        switch(monthOfYear){
            case 0:
                dateString = "<html>"+dayOfMonth+" JAN'"+shortYear+"</html>";
                // On N and later fromHtml takes the legacy mode flag; older versions use the
                // one-argument form. Every month case repeats this pattern.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
            case 1:
                dateString = "<html>"+dayOfMonth+" FEB'"+shortYear+"</html>";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
            case 2:
                dateString = "<html>"+dayOfMonth+" MAR'"+shortYear+"</html>";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
            case 3:
                dateString = "<html>"+dayOfMonth+" APR'"+shortYear+"</html>";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
            case 4:
                dateString = "<html>"+dayOfMonth+" MAY'"+shortYear+"</html>";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
            case 5:
                dateString = "<html>"+dayOfMonth+" JUN'"+shortYear+"</html>";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
            case 6:
                dateString = "<html>"+dayOfMonth+" JUL'"+shortYear+"</html>";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
            case 7:
                dateString = "<html>"+dayOfMonth+" AUG'"+shortYear+"</html>";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
            case 8:
                dateString = "<html>"+dayOfMonth+" SEP'"+shortYear+"</html>";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
            case 9:
                dateString = "<html>"+dayOfMonth+" OCT'"+shortYear+"</html>";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
            case 10:
                dateString = "<html>"+dayOfMonth+" NOV'"+shortYear+"</html>";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
            case 11:
                dateString = "<html>"+dayOfMonth+" DEC'"+shortYear+"</html>";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(dateString,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView.setText(Html.fromHtml(dateString));
                }
                break;
        }
        return dateString;
    }
    /**
     * Returns one object per calendar day from startDate through endDate inclusive. Each day is
     * marked not a holiday and available, has an empty locations array, and carries the event's
     * match duration copied from eventData.
     */
    public JSONArray generateDays(Date startDate, Date endDate,JSONArray holidays) {
        Calendar start = new GregorianCalendar();
        start.setTime(startDate);
        Calendar end = new GregorianCalendar();
        end.setTime(endDate);
        // end is moved to midnight after endDate, so the loop's before test still includes endDate
        // itself. A start and end on the same day give one entry; a range of days D to D plus two
        // gives three.
        end.add(Calendar.DAY_OF_YEAR, 1);
        end.set(Calendar.HOUR,0);
        end.set(Calendar.HOUR_OF_DAY,0);
        end.set(Calendar.MINUTE,0);
        end.set(Calendar.SECOND,0);
        end.set(Calendar.MILLISECOND,0);
        JSONArray dates = new JSONArray();
        // date_milli starts at startDate's millis and grows by a fixed 86,400,000 per entry, while
        // date follows the calendar's day-by-day step.
        long dateInMillis = startDate.getTime();
        try{
            JsonList holidaysList = new JsonList();
            JSONArray holidaysJson = days;
            for (Date date = start.getTime(); start.getTime().before(end.getTime()); start.add(
                    Calendar.DATE, 1), date = start.getTime()) {
                JSONObject json = new JSONObject();
                // date is Date.toString text, which HolidayAdapter later slices by character
                // position.
                json.put("date", date.toString());
                json.put("date_milli", dateInMillis);
                json.put("holiday", "no");
                json.put("holiday_name", "");
                json.put("availability", "yes");
                json.put("no_availability_name","");
                // match_duration must exist both at top level and in string_data. A missing key
                // sends control to the catch, and the days built so far are returned.
                json.put("match_duration", eventData.get("match_duration").toString());
                json.put("match_duration_txt", eventData.getJSONObject("string_data").get("match_duration").toString());
                json.put("locations",new JSONArray());
                dates.put(json);
                dateInMillis += 86400000;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return dates;
    }

    /**
     * Local midnight of the current day, as decimal text that callers parse back with
     * Long.parseLong.
     */
    public String todayMillis(){
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR,0);
        today.set(Calendar.HOUR_OF_DAY,0);
        today.set(Calendar.MINUTE,0);
        today.set(Calendar.SECOND,0);
        today.set(Calendar.MILLISECOND,0);
        return String.valueOf(today.getTimeInMillis());
    }
    /**
     * Always opens at today. A start date must be set first. The last date for entries is accepted
     * only from today up to the start date, with both ends included.
     */
    public void pickLastDate(){
        final Calendar now = Calendar.getInstance();
        pickerYear = now.get(Calendar.YEAR);
        pickerMonth = now.get(Calendar.MONTH); // Note: zero based!
        pickerDay = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                if (view.isShown()) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    newDate.set(Calendar.HOUR,0);
                    newDate.set(Calendar.HOUR_OF_DAY,0);
                    newDate.set(Calendar.MINUTE,0);
                    newDate.set(Calendar.SECOND,0);
                    newDate.set(Calendar.MILLISECOND,0);
                    long pickedLastMillis = newDate.getTimeInMillis();
                    if(startDateMillis!=0){
                        String today = todayMillis();
                        // For example, with the start at midnight of day D, picking D is accepted
                        // and D plus one is refused. A day before today is refused as well.
                        if(pickedLastMillis<=startDateMillis && pickedLastMillis>=Long.parseLong(today)){
                            lastDateMillis = pickedLastMillis;
                            setDateText(dayOfMonth,monthOfYear,year,lastDateText);
                        }else{
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setTitle("Info");
                            alert.setIcon(R.mipmap.ic_launcher);
                            alert.setMessage("Last date for entries can't be greater then Start Date of Event or lesser than current date");
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alert.create().show();
                        }
                    }else{
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("Info");
                        alert.setIcon(R.mipmap.ic_launcher);
                        alert.setMessage("Please enter start date");
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.create().show();
                    }

                }
            }
        }, pickerYear, pickerMonth, pickerDay);
        dpd.show();
    }

    /**
     * Opens a full-height sheet that lists days in a grid. Tapping a day lets it be named and
     * marked as a holiday, or unmarked. holidaysAdapter is created here, and refreshHolidayCount
     * and countHolidays depend on it.
     */
    public void showHolidaysSheet(){
        // The count restarts at 0 and is refilled by refreshHolidayCount below, which also
        // re-reads days from the new adapter.
        holidayCount = 0;
        bottomSheet = new BottomSheetDialog(getActivity(),R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.set_holidays,null);
        holidaysGrid = (ExpandableHeightGridView) sheetView.findViewById(R.id.holidays_view);
        holidaysAdapter = new HolidayAdapter(days);
        holidaysGrid.setAdapter(holidaysAdapter);
        holidaysGrid.setExpanded(true);
        TextView dateText = (TextView) sheetView.findViewById(R.id.noofdays1);
        dateText.setText(String.valueOf(totalDays));
        TextView dayTypeText = (TextView) sheetView.findViewById(R.id.day_type1);
        // The sheet header shows totalDays, and reads Single Day only for exactly one day.
        if(totalDays == 1){
            dayTypeText.setText("Single Day - ");
        }else {
            dayTypeText.setText("Multiple Day - ");
        }
        holidaysText = (TextView) sheetView.findViewById(R.id.holidays);
        refreshHolidayCount();
        FrameLayout backButton = (FrameLayout) sheetView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.cancel();
            }
        });

        RelativeLayout doneButton = (RelativeLayout) sheetView.findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                // The adapter swaps in a new array on every edit, so days is read back from it
                // before counting. The main screen's holiday and active-day labels update only
                // here, not when the sheet is closed with back.
                days = ((HolidayAdapter)holidaysAdapter).getHolidays();
                totalDays = days.length();
                holidayCount = 0;
                int count = totalDays;
                for(int i=0;i<count;i++){
                    try{
                        if(days.getJSONObject(i).getString("holiday").equals("yes")){
                            holidayCount++;
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                   }
                }
                holidaysCountText.setText(String.valueOf(holidayCount));
                activeDaysText.setText(String.valueOf(totalDays-holidayCount));
                hideProgressDialog();
                bottomSheet.cancel();
            }
        });
        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(sheetView).show();
    }
    /**
     * Counts holidays in a deferred job through countHolidays, then shows holidayCount in the
     * sheet's label. It needs holidaysText and holidaysAdapter from an open sheet.
     */
    private void refreshHolidayCount(){
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Runs after countHolidays has finished, so the sheet label shows the fresh count.
                holidaysText.setText(String.valueOf(holidayCount));
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                Observable<JSONObject> observable = Observable
                        .defer(new Callable<ObservableSource<? extends JSONObject>>() {
                            @Override
                            public ObservableSource<? extends JSONObject> call() {
                                return Observable.just(countHolidays());
                            }
                        });
                return observable;
            }
        });

    }
    /**
     * Also sets days and totalDays from the adapter, so every edit made in the sheet is already in
     * days even if the sheet is then closed with back.
     */
    private JSONObject countHolidays(){
        holidayCount = 0;
        days = ((HolidayAdapter)holidaysAdapter).getHolidays();
        totalDays = days.length();
        int count = totalDays;
        for(int i=0;i<count;i++){
            try{
                if(days.getJSONObject(i).getString("holiday").equals("yes")){
                    holidayCount++;
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
    /**
     * In manage mode on the basicdata step, returns to EventManagement for this event and finishes
     * the activity. Otherwise it swaps in the stage screen that matches plan_type.
     */
    public void goBack(){
        try{
            if(getDataManager().getScorecardNotes().equals("manage")){
                if(getDataManager().getEventStep().equals("basicdata")){
                    Intent intent = new Intent(getActivity(), EventManagement.class);
                    intent.putExtra("where","org");
                    intent.putExtra("tab","manage");
                    intent.putExtra("fromwhere","org");
                    try{
                        // A missing _id still launches EventManagement, just without the id extra.
                        intent.putExtra("id",eventData.get("_id").toString());
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    startActivity(intent);
                    (getActivity()).finish();
                }else{
                    if(eventData.get("plan_type").toString().equals("bestofcase_stage")){
                        getFragmentManager().beginTransaction().replace(R.id.create_container, new BestOfCaseStageFragment()).commit();
                    }else{
                        getFragmentManager().beginTransaction().replace(R.id.create_container, new TournamentDefineFragment()).commit();
                    }
                }
            }else{
                if(eventData.get("plan_type").toString().equals("bestofcase_stage")){
                    getFragmentManager().beginTransaction().replace(R.id.create_container, new BestOfCaseStageFragment()).commit();
                }else{
                    getFragmentManager().beginTransaction().replace(R.id.create_container, new TournamentDefineFragment()).commit();
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * OK clears the last date and the end label and sets the data manager's dates and locations
     * flags to false. It then calls pickEndDate, which now sees the unset text and opens the
     * picker. Cancel keeps everything as it was.
     */
    public void confirmEndDateChange(){
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setIcon(R.mipmap.ic_launcher);
        alert.setMessage("if you change End date now it will erase all date and location settings you made before");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                lastDateText.setText("DD MM'YY");
                lastDateMillis = 0;
                getDataManager().setDatesConfigured(false);
                getDataManager().setLocationsConfigured(false);
                endDateText.setText("DD MM'YY");
                pickEndDate();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }
    /**
     * OK clears more than the end-date version does: the day count, holidays, the days array and
     * both date labels, and it hides the days block. pickStartDate then opens the picker because
     * its label reads the unset text again.
     */
    public void confirmStartDateChange(){
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setMessage("if you change Start date now it will erase all date and location settings you made before");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                noOfDaysText.setText("0");
                daysLayout.setVisibility(View.GONE);
                holidayCount = 0;
                holidaysCountText.setText("0");
                lastDateText.setText("DD MM'YY");
                lastDateMillis = 0;
                days = new JSONArray();
                getDataManager().setDatesConfigured(false);
                getDataManager().setLocationsConfigured(false);
                endDateText.setText("DD MM'YY");
                startDateText.setText("DD MM'YY");
                pickStartDate();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    /**
     * Returns true when something is missing, and sets validationMessage to the first failure in
     * this order: start date, end date, last date (skipped for bestofcase_stage), locations, then
     * begin and end times. The checks compare labels against their unset text, so a value counts
     * as soon as its label changes.
     */
    public boolean validateInputs(){
        boolean hasErrors =  false;
        String dateError ="Please give ";
        try{
            if(eventData.get("plan_type").toString().equals("bestofcase_stage")){
                if(startDateText.getText().toString().equals("DD MM'YY")){
                    validationMessage = dateError+"Start date of event";
                    hasErrors = true;
                }else if (endDateText.getText().toString().equals("DD MM'YY")){
                    validationMessage = dateError+"End date of event";
                    hasErrors = true;
                }else if(locations.length() == 0){
                    validationMessage = "Please give locations";
                    hasErrors = true;
                }else if(dayBeginText.getText().toString().equals("H:MM:SS") || dayEndText.getText().toString().equals("H:MM:SS")){
                    validationMessage = "Please give start time and end time";
                    hasErrors = true;
                }
            }else {
                if (startDateText.getText().toString().equals("DD MM'YY")) {
                    validationMessage = dateError + "Start date of event";
                    hasErrors = true;
                } else if (endDateText.getText().toString().equals("DD MM'YY")) {
                    validationMessage = dateError + "End date of event";
                    hasErrors = true;
                } else if (lastDateText.getText().toString().equals("DD MM'YY")) {
                    validationMessage = dateError + "Last date of entries";
                    hasErrors = true;
                } else if (locations.length() == 0) {
                    validationMessage = "Please give locations";
                    hasErrors = true;
                } else if (dayBeginText.getText().toString().equals("H:MM:SS") || dayEndText.getText().toString().equals("H:MM:SS")) {
                    validationMessage = "Please give start time and end time";
                    hasErrors = true;
                }
            }
        }catch (JSONException e){
            // If plan_type is missing, no check runs and false is returned.
            e.printStackTrace();
        }
        return hasErrors;
    }
    /**
     * A single listener for every tappable part of the screen, dispatched on view id. Several
     * cases save first and then navigate.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.holidays_layout:
                    // Any total other than exactly one opens the sheet, including 0.
                    if(totalDays!=1){
                        showHolidaysSheet();
                     }else{
                        showToast("Holidays can be given only if the Total Event Days is more than one");
                    }
                    break;
                case R.id.start_date:
                    pickStartDate();
                    break;
                case R.id.end_date:
                    pickEndDate();
                    break;
                case R.id.last_date:
                    pickLastDate();
                    break;
                case R.id.day_begin:
                    pickDayBegin();
                    break;
                case R.id.day_end:
                    pickDayEnd();
                    break;
                // Takes a snapshot of the labels in the order the fill methods expect and saves
                // before the map screen opens; that screen is told to come back to basicdata.
                case R.id.add_location:
                    getDataManager().setLocationReturnScreen("basicdata");
                    String startDateString = startDateText.getText().toString();
                    String endDateString = endDateText.getText().toString();
                    String lastDateString = lastDateText.getText().toString();
                    String dayBeginString = dayBeginText.getText().toString();
                    String dayEndString = dayEndText.getText().toString();
                    String dayTypeString = dayTypeText.getText().toString();
                    String activeDaysString = activeDaysText.getText().toString();
                    String locationCountString = locationCountText.getText().toString();
                    String eventGroundTypeString = groundTypeText.getText().toString();
                    String totalTimeString = totalTimeText.getText().toString();
                    String[] values = new String[]{startDateString,endDateString,lastDateString,dayBeginString,dayEndString,dayTypeString,activeDaysString,
                            locationCountString,eventGroundTypeString,totalTimeString};
                    saveAndOpenNext(values);
                    break;
                case R.id.awards:
                    saveAndNavigate("awards");
                    break;
                case R.id.gamekit:
                    saveAndNavigate("gamekit");
                    break;
                case R.id.entry_fee:
                    saveAndNavigate("fee");
                    break;
                case R.id.ball_type:
                    showBallTypeDialog();
                    break;
                // While showingAll is true, a tap lists every location and flips the flag; the
                // next tap goes back to the first two. populateFields hides this link for one or
                // two locations, so indexes 0 and 1 exist whenever it is tapped.
                case R.id.more:
                    if(showingAll) {
                        locationsList.setAdapter(new LocationAdapter(locations));
                        locationsList.setExpanded(true);
                        moreText.setText("show less");
                        showingAll = false;
                    }else{
                        try{
                            JSONArray jj = new JSONArray();
                            jj.put(locations.getJSONObject(0));
                            jj.put(locations.getJSONObject(1));
                            locationsList.setAdapter(new LocationAdapter(jj));
                            locationsList.setExpanded(true);
                            moreText.setText("show more");
                            showingAll = true;
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Lists the given locations as numbered address rows. Tapping a row opens LocationProfileSheet
     * for that location.
     */
    public class LocationAdapter extends BaseAdapter{
        LayoutInflater inflater;
        private JSONArray locations;
        String itemLabel;

        public LocationAdapter(JSONArray hello){
            locations = hello;
            inflater = LayoutInflater.from(getActivity());
        }
        @Override
        public int getCount() {
            return locations.length();
        }

        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View conV, ViewGroup viewGroup) {
            LocationViewHolder holder;
            // Rows are reused through a holder kept in the view's tag, so findViewById runs only
            // when a row is first inflated.
            if(conV==null){
                holder = new LocationViewHolder();
                conV = inflater.inflate(R.layout.location_item_in_basicdata,null);
                conV.setTag(holder);
                holder.firstLocationText = (TextView) conV.findViewById(R.id.first_location);
            }else{
                holder = (LocationViewHolder) conV.getTag();
            }
            try {
                // Numbering starts at 1, so index 0 shows as "1." followed by two spaces and the
                // address.
                itemLabel = String.valueOf((i + 1)) + ".  " + locations.getJSONObject(i).get("address").toString();
                holder.firstLocationText.setText(itemLabel);
                conV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            LocationProfileSheet locationProfileSheet = new LocationProfileSheet(getActivity());
                            locationProfileSheet.showProfile(locations.getJSONObject(i));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
            return conV;
        }
        public class LocationViewHolder {
            TextView firstLocationText;
        }
    }


    /**
     * Grid over the day list. Every edit builds a new array and swaps it into holidays, so callers
     * must read the result back through getHolidays instead of keeping the array they passed in.
     */
    public class HolidayAdapter extends BaseAdapter{
        LayoutInflater inflater;
        private JSONArray holidays;

        HolidayAdapter(JSONArray hello){
            holidays = hello;
            inflater = LayoutInflater.from(getActivity());
        }

        public JSONArray getHolidays(){
            return holidays;
        }

        @Override
        public int getCount() {
            return holidays.length();
        }

        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View conV, ViewGroup viewGroup) {
            final HolidayViewHolder holder;
            if(conV==null){
                holder = new HolidayViewHolder();
                conV = inflater.inflate(R.layout.holiday_item,null);
                conV.setTag(holder);
                holder.weekNameText = (TextView) conV.findViewById(R.id.week_name);
                holder.dateText = (TextView) conV.findViewById(R.id.date);
                holder.monthYearText = (TextView) conV.findViewById(R.id.month_year);
                holder.holidayNameText = (TextView) conV.findViewById(R.id.holiday_name);
                holder.colorLayout = (RelativeLayout) conV.findViewById(R.id.color_layout);
            }else{
                holder = (HolidayViewHolder) conV.getTag();
            }
            try{
                // date must be the Date.toString text that generateDays writes. A shorter string
                // throws StringIndexOutOfBoundsException, which the JSONException catch does not
                // take.
                String longDate = this.holidays.getJSONObject(i).get("date").toString();
                final  String weekName = longDate.substring(0,3);
                holder.weekNameText.setText(weekName);
                final String dateValue = longDate.substring(8,10);
                holder.dateText.setText(dateValue);
                // Slices the text Date.toString produced for "date" in generateDays: weekday at
                // 0-3, month at 4-7, day of month at 8-10, and the year as the last four
                // characters, whatever the length of the zone text before it.
                final String monthYear = longDate.substring(4,7)+" "+longDate.substring(longDate.length()-4);
                holder.monthYearText.setText(monthYear);
                holder.holidayNameText.setText(holidays.getJSONObject(i).get("holiday_name").toString());
                // Days marked yes get the holiday background. The text fields show the weekday,
                // the day number, month with year, and the holiday name.
                if(holidays.getJSONObject(i).getString("holiday").equals("yes")){
                    holder.colorLayout.setBackgroundResource(R.drawable.rectangle_holiday);
                }
                // Tapping a day opens a naming dialog titled with its day and month-year, with any
                // existing name already filled in.
                conV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LayoutInflater dialogInflater = LayoutInflater.from(getActivity());
                        View dialogView = dialogInflater.inflate(R.layout.rename_group, null);
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setView(dialogView);
                        alert.setTitle(dateValue+" "+monthYear);
                        final EditText nameInput = (EditText) dialogView.findViewById(R.id.groupname);
                        nameInput.setHint("Enter Holiday Name");
                        try{
                            if(!holidays.getJSONObject(i).getString("holiday_name").equals("")){
                                nameInput.setText(holidays.getJSONObject(i).getString("holiday_name"));
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        alert.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK marks the day yes with the typed name, even when the name is
                                // empty. The array is parsed into a JsonList, entry i is replaced,
                                // and the list is turned back into a new JSONArray before the grid
                                // refreshes and the count is redone.
                                try{
                                    holder.colorLayout.setBackgroundResource(R.drawable.rectangle_holiday);
                                    JsonList todayHoliday = JsonParser.parse(holidays.toString());
                                    JsonDocument document = todayHoliday.getDocument(i);
                                    document.put("holiday", "yes");
                                    document.put("holiday_name", nameInput.getText().toString());
                                    todayHoliday.set(i, document);
                                    holidays = new JSONArray(todayHoliday.toString());
                                    notifyDataSetChanged();
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                               refreshHolidayCount();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });

                        try{
                            if(holidays.getJSONObject(i).getString("holiday").equals("yes")){
                                // Remove appears only for a day that is already marked when the
                                // dialog opens. It sets holiday to no, clears the name and
                                // recounts.
                                alert.setNeutralButton("Remove", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        holder.colorLayout.setBackgroundResource(R.drawable.rectangle);
                                        JsonList todayHoliday = JsonParser.parse(holidays.toString());
                                        JsonDocument document = todayHoliday.getDocument(i);
                                        document.put("holiday", "no");
                                        document.put("holiday_name", "");
                                        todayHoliday.set(i, document);
                                        try {
                                            holidays = new JSONArray(todayHoliday.toString());
                                            notifyDataSetChanged();
                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                        notifyDataSetChanged();

                                        refreshHolidayCount();
                                    }
                                });
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        alert.create().show();
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
            return conV;
        }

        public class HolidayViewHolder {
            TextView weekNameText;
            TextView dateText;
            TextView monthYearText;
            TextView holidayNameText;
            RelativeLayout colorLayout;
        }
    }
    /**
     * Milliseconds since local midnight from hours and minutes only, with seconds dropped. At
     * 14:35 this is 14×3,600,000 + 35×60,000 = 52,500,000.
     */
    public String currentMillisOfDay(){
        Calendar cal = Calendar.getInstance();
        long millisOfDay = cal.get(Calendar.HOUR_OF_DAY)*3600*1000+cal.get(Calendar.MINUTE)*60*1000;
        return String.valueOf(millisOfDay);
    }
    /**
     * Last millisecond of today, 23:59:59.999 local time. Together with todayMillis it brackets
     * today for the check in pickDayBegin.
     */
    public String endOfDayMillis(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return String.valueOf(cal.getTimeInMillis());
    }

    /**
     * Opens a 12-hour picker at the current time. The result keeps today's date and the current
     * seconds, with the picked hour and minute. Accepting a begin always clears the end time, so
     * the end must be picked after the begin.
     */
    public void pickDayBegin(){
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                if (timePicker.isShown()) {
                    String meridiem = "";
                    Calendar datex = Calendar.getInstance();
                    datex.set(Calendar.HOUR_OF_DAY, selectedHour);
                    datex.set(Calendar.MINUTE, selectedMinute);
                    long minuteInt = datex.get(Calendar.MINUTE);
                    dayBeginMillis = datex.getTimeInMillis();
                    String today = todayMillis();
                    String endOfDay = endOfDayMillis();
                    // An event starting today can't begin before the current time of day
                    if (startDateMillis >= Long.parseLong(today) && startDateMillis<Long.parseLong(endOfDay)) {
                        // Compared as milliseconds since midnight: picking 13:00 when it is 14:35
                        // gives 46,800,000, which is below 52,500,000, so the pick is refused.
                        long pickedMillisOfDay = selectedHour*3600000L+selectedMinute*60000L;
                        if(pickedMillisOfDay<Long.parseLong(currentMillisOfDay())){
                            showToast("DayBegin can't be less than Current time");
                            dayBeginText.setText("H:MM:SS");
                        }else{
                            // This is the start-today branch after the time check has passed. The
                            // else branch below formats the label in the same way without any
                            // check.
                            if(datex.get(Calendar.AM_PM) == Calendar.AM){
                                meridiem = "AM";
                                if(datex.get(Calendar.HOUR)>=6){
                                    dayBeginIcon.setImageResource(R.drawable.icon_sun);
                                    dayBeginIcon.setTag(R.drawable.icon_sun);
                                }else{
                                    dayBeginIcon.setImageResource(R.drawable.icon_moon);
                                    dayBeginIcon.setTag(R.drawable.icon_moon);
                                }
                            }else if(datex.get(Calendar.AM_PM) == Calendar.PM){
                                meridiem = "PM";
                                if(datex.get(Calendar.HOUR)>=6){
                                    dayBeginIcon.setImageResource(R.drawable.icon_moon);
                                    dayBeginIcon.setTag(R.drawable.icon_moon);
                                }else{
                                    dayBeginIcon.setImageResource(R.drawable.icon_sun);
                                    dayBeginIcon.setTag(R.drawable.icon_sun);
                                }
                            }
                            // HOUR runs from 0 to 11, so noon and midnight show as 12. For example
                            // 21:05 gives HOUR 9 and PM, the moon icon, minute 5 padded to 05, and
                            // the label 9:05 PM.
                            String hoursInt = String.valueOf(datex.get(Calendar.HOUR));
                            if(hoursInt.equals("0")){
                                hoursInt = "12";
                            }
                            String minuteAppend;
                            if(minuteOptions.contains(String.valueOf(minuteInt))){
                                minuteAppend = "0"+String.valueOf(minuteInt);
                            }else{
                                minuteAppend = String.valueOf(minuteInt);
                            }
                            dayBeginText.setText(Html.fromHtml(" "+hoursInt+":"+minuteAppend+" "+meridiem));
                            dayEndMillis = 0;
                            dayEndText.setText("H:MM:SS");
                        }
                    }else{
                        if (datex.get(Calendar.AM_PM) == Calendar.AM) {
                            meridiem = "AM";
                            if (datex.get(Calendar.HOUR) >= 6) {
                                dayBeginIcon.setImageResource(R.drawable.icon_sun);
                                dayBeginIcon.setTag(R.drawable.icon_sun);
                            } else {
                                dayBeginIcon.setImageResource(R.drawable.icon_moon);
                                dayBeginIcon.setTag(R.drawable.icon_moon);
                            }
                        } else if (datex.get(Calendar.AM_PM) == Calendar.PM) {
                            meridiem = "PM";
                            if (datex.get(Calendar.HOUR) >= 6) {
                                dayBeginIcon.setImageResource(R.drawable.icon_moon);
                                dayBeginIcon.setTag(R.drawable.icon_moon);
                            } else {
                                dayBeginIcon.setImageResource(R.drawable.icon_sun);
                                dayBeginIcon.setTag(R.drawable.icon_sun);
                            }
                        }
                        String hoursInt = String.valueOf(datex.get(Calendar.HOUR));
                        if (hoursInt.equals("0")) {
                            hoursInt = "12";
                        }
                        String minuteAppend;
                        if (minuteOptions.contains(String.valueOf(minuteInt))) {
                            minuteAppend = "0" + String.valueOf(minuteInt);
                        } else {
                            minuteAppend = String.valueOf(minuteInt);
                        }
                        dayBeginText.setText(Html.fromHtml(" " + hoursInt + ":" + minuteAppend + " " + meridiem));
                        dayEndMillis = 0;
                        dayBeginText.setText(Html.fromHtml(" " + hoursInt + ":" + minuteAppend + " " + meridiem));
                        dayEndText.setText("H:MM:SS");
                    }
                }
            }
        }, hour, minute, false);
        mTimePicker.show();
    }
    /**
     * Needs a begin time. The picked hour and minute are placed on the begin's date, the
     * total-time label is set from the difference, breaks are reloaded from the data manager, and
     * the times are saved at once.
     */
    public void pickDayEnd() {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                if (timePicker.isShown()) {
                    if(dayBeginText.getText().equals("H:MM:SS")){
                        new SnackbarHelper(getView(),"Select Day begin first");
                    }else{
                        String meridiem = "";
                        Calendar datex = Calendar.getInstance();
                        datex.setTimeInMillis(dayBeginMillis);
                        datex.set(Calendar.HOUR_OF_DAY, selectedHour);
                        datex.set(Calendar.MINUTE, selectedMinute);
                        long minuteInt = datex.get(Calendar.MINUTE);
                        long pickedEndMillis = datex.getTimeInMillis();
                        // Both instants share the begin's date, with the picked hour and minute. An end
                        // earlier in the day than the begin is refused, and an equal one is
                        // refused separately.
                        if (pickedEndMillis < dayBeginMillis) {
                            showToast("Day end can't be less then Day begin");
                        }else if (pickedEndMillis == dayBeginMillis) {
                            showToast("Day end and Day begin can't be same");
                        }else {
                            dayEndMillis = pickedEndMillis;
                            if(datex.get(Calendar.AM_PM) == Calendar.AM){
                                meridiem = "AM";
                                if(datex.get(Calendar.HOUR)>=6){
                                    dayEndIcon.setImageResource(R.drawable.icon_sun);
                                    dayEndIcon.setTag(R.drawable.icon_sun);
                                }else{
                                    dayEndIcon.setImageResource(R.drawable.icon_moon);
                                    dayEndIcon.setTag(R.drawable.icon_moon);
                                }
                            }else if(datex.get(Calendar.AM_PM) == Calendar.PM){
                                meridiem = "PM";
                                if(datex.get(Calendar.HOUR)>=6){
                                    dayEndIcon.setImageResource(R.drawable.icon_moon);
                                    dayEndIcon.setTag(R.drawable.icon_moon);
                                }else{
                                    dayEndIcon.setImageResource(R.drawable.icon_sun);
                                    dayEndIcon.setTag(R.drawable.icon_sun);
                                }

                            }
                            String hoursInt = String.valueOf(datex.get(Calendar.HOUR));
                            if(hoursInt.equals("0")){
                                hoursInt = "12";
                            }
                            String minuteAppend;
                            if(minuteOptions.contains(String.valueOf(minuteInt))){
                                minuteAppend = "0"+String.valueOf(minuteInt);
                            }else{
                                minuteAppend = String.valueOf(minuteInt);
                            }
                            dayEndText.setText(Html.fromHtml(" " + hoursInt + ":" + minuteAppend + " " + meridiem));
                            // For a 9:00 begin and a 17:30 end the label reads 8h:30m.
                            totalTimeText.setText(Html.fromHtml(formatDuration(dayBeginMillis, dayEndMillis)));
                            totalTimeText.setVisibility(View.VISIBLE);
                            // Replaced on every accepted end. Its size becomes breaks_count the
                            // next time a fill method runs.
                            breaks = JsonParser.parse(getDataManager().getBreaks().toString());
                            saveTimes();
                     }
                    }

                }
            }
        }, hour, minute, false);
        mTimePicker.show();
    }
    /**
     * Writes only the time fields into eventData, through updateTimesInJson in a deferred job,
     * then stores both objects.
     */
    private void saveTimes(){
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The setters run only after the deferred write into eventData has finished.
                getDataManager().setScorecardBasicData(eventData);
                getDataManager().setScorecardPlanGame(eventDetails);
                checkBreaks();
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                Observable<JSONObject> observable = Observable
                        .defer(new Callable<ObservableSource<? extends JSONObject>>() {
                            @Override
                            public ObservableSource<? extends JSONObject> call() {
                                Logger.logInfo("ContentValues", "observe");
                                return Observable.just(saveTimesJson());
                            }
                        });
                return observable;
            }
        });
    }
    private JSONObject saveTimesJson(){
        updateTimesInJson();
        return new JSONObject();
    }
    private void checkBreaks(){
        int i =0;
        int count = breaks.size();
        for(;i<count;i++) {
            JsonDocument document = breaks.getDocument(i);
            long endTime = Long.parseLong(document.get("end_time").toString());
            long startTime = Long.parseLong(document.get("start_time").toString());
        }
    }
    /**
     * Applies the same unset-text rule as the fill methods to begin and end. totaltime is always
     * written, as the rendered label text rather than the HTML that formatDuration returned.
     */
    public void updateTimesInJson(){
        try {
            if (!dayBeginText.getText().toString().equals("H:MM:SS")) {
                eventData.put("start_time", dayBeginMillis);
                eventData.getJSONObject("string_data").put("d_begins", dayBeginText.getText().toString());
            }
            if (!dayEndText.getText().toString().equals("H:MM:SS")) {
                eventData.put("end_time", dayEndMillis);
                eventData.getJSONObject("string_data").put("d_ends", dayEndText.getText().toString());
            }
            eventData.getJSONObject("string_data").put("totaltime", totalTimeText.getText().toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Splits the gap between two instants into whole hours and leftover minutes, dropping seconds.
     * For example 30,600,000 ms gives 8h:30m and 28,800,000 ms gives 8h. The leading html tag is
     * there for Html.fromHtml in pickDayEnd.
     */
    public String formatDuration(long millis1, long millis2) {

        long millis = (millis2 - millis1);
        long hours = millis / (1000 * 60 * 60);
        long mins = (millis / (1000 * 60)) % 60;

        // Exact hours leave out the minutes part.
        if(mins==0){
            return "<html>"+String.valueOf(hours)+"h";
        }else{
            return "<html>"+String.valueOf(hours)+"h:"+String.valueOf(mins)+"m";
        }
    }
}
