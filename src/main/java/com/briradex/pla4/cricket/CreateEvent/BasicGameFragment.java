/*
 * Collects the basic details of a cricket event being created or edited: name, description,
 * participant gender, age group, visibility, overs format and match duration. onCreateView first
 * loads the shared event and plan JSON from the data manager, binds the widgets and attaches the
 * listeners, then calls populateFields to restore earlier choices into fields and widgets. The
 * listeners keep the choices in instance fields only. When Continue passes validateInput,
 * saveEvent copies the fields into both JSON objects and writes them back to the data manager. It
 * then replaces this screen with the next stage screen, chosen by plan_type. The back button uses
 * navigateBack, which either returns to event management or resets defaults and reopens the
 * template screen.
 */
package com.briradex.pla4.cricket.CreateEvent;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.CreateEvent.stage.BestOfCaseStageFragment;
import com.briradex.pla4.cricket.CreateEvent.stage.TournamentDefineFragment;
import com.briradex.pla4.cricket.CreateEvent.tournamentSetup.TemplateFragment;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most choices are held in string fields that the listeners update, and saveEvent copies those
 * fields. Only the name, the description and the over label are read straight from their widgets
 * at save time. Nothing typed or tapped reaches eventJson before saveEvent runs.
 */
public class BasicGameFragment extends BaseFragment {

    /**
     * One of "all", "under12", "under16", "under19" or "twenty", set by checkedChangeListener and
     * populateFields and saved as "age".
     */
    String ageGroup = "all";
    /**
     * matchDuration is the "HH:MM" text built by the seek bar listener; participants is "male",
     * "female" or "both"; overs is a whole number kept as text; matchType is "t10", "t20", "odi"
     * or "custom". onCreateView replaces the initial overs and matchType with "20" and "t20"
     * before populateFields runs.
     */
    String matchDuration = "",participants = "male",overs="10",matchType="t10";
    /**
     * showOversDialog switches on these label strings, not on their positions, so each label needs
     * an identical case there. "Cancel" is the last item and only dismisses the dialog.
     */
    final CharSequence[] overOptions = {"5 Overs", "15 Overs", "20 Overs", "25 Overs", "30 Overs",
            "35 Overs", "40 Overs","45 Overs", "50 Overs", "55 Overs", "60 Overs", "65 Overs",
            "70 Overs", "75 Overs", "80 Overs", "85 Overs", "90 Overs", "Cancel"};

    /**
     * Last seek bar position, 0 to 96, saved as seekbar_progress so populateFields can move the
     * thumb back.
     */
    int seekProgress;
    /**
     * Duration in milliseconds derived from the seek bar, for example progress 6 gives 1 h 30 min
     * = 5,400,000. Zero means no duration was chosen, and validateInput then blocks Continue.
     */
    long matchDurationMillis;
    /**
     * Written by validateInput and shown in a snackbar by the Continue branch of
     * buttonClickListener.
     */
    String errorMessage = "";
    /**
     * Set to true by the seek bar listener and cleared at the end of populateFields.
     */
    boolean durationSet = false;

    /**
     * Loaded in onCreateView from the data manager and edited in place by saveEvent before being
     * handed back with the setters.
     */
    JSONObject eventJson, planJson;
    /**
     * source is filled from getScorecardNotes in populateFields; eventId stays "" unless planJson
     * has an "_id".
     */
    String source,eventId = "";

    /**
     * One of "public", "private" or "friends"; stays "private" unless populateFields or a type
     * radio button changes it.
     */
    String eventType = "private";

    EditText eventName,eventDescription;
    TextView overText, nextText, stageTitle, timeShow,twentyOversText,tenOversText,odiText,customText;
    ImageView stageIcon, maleIcon, femaleIcon,bothIcon;
    RadioButton allAgeButton,under12Button,under16Button,under19Button,publicTypeButton,privateTypeButton,
            friendsTypeButton,twentyButton;
    SeekBar timeSeekBar;
    RelativeLayout continueLayout;

    /**
     * Order matters here: the JSON is loaded before anything reads it, and every listener is
     * attached before populateFields runs. Restoring values through setChecked and setProgress
     * therefore goes through the same listeners as user input and updates the fields too.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_game, container, false);
        RelativeLayout appBar = (RelativeLayout) view.findViewById(R.id.app_bar);
        setElevation(appBar);

        // Both objects must be in place before bindTiles, the summary dialog and populateFields
        // read them.
        eventJson = getDataManager().getScorecardBasicData();
        planJson = getDataManager().getScorecardPlanGame();

        // An event without "_id" leaves eventId as ""; a JSONException is only printed.
        try {if (planJson.has("_id")) {eventId = planJson.getString("_id");}} catch (JSONException e) {e.printStackTrace();}

        // Passes the tab container, the data manager and the current eventJson to EventTypeTiles
        // with the "basic_game" tag.
        EventTypeTiles.bindTiles(getActivity(),getFragmentManager(),"basic_game",view.findViewById(R.id.create_tabs),getDataManager(),eventJson);

        view.findViewById(R.id.show_tournament_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The summary is built from the in-memory JSON, so edits made on this screen
                // appear in it only after saveEvent has written them.
                SummaryDialog.show(getActivity(), eventJson, planJson);
            }
        });

        eventName = (EditText) view.findViewById(R.id.name);
        stageIcon = (ImageView) view.findViewById(R.id.stage_icon);
        stageTitle = (TextView) view.findViewById(R.id.stage_title);
        eventDescription = (EditText) view.findViewById(R.id.description);
        nextText = (TextView) view.findViewById(R.id.next_txt);

        // The three gender icons form a single choice; buttonClickListener swaps their active and
        // inactive drawables and sets participants.
        maleIcon = (ImageView) view.findViewById(R.id.male);
        maleIcon.setOnClickListener(buttonClickListener);
        femaleIcon = (ImageView) view.findViewById(R.id.female);
        femaleIcon.setOnClickListener(buttonClickListener);
        bothIcon = (ImageView) view.findViewById(R.id.both);
        bothIcon.setOnClickListener(buttonClickListener);

        // The age radio buttons are kept exclusive by checkedChangeListener, which unchecks the
        // other four itself.
        allAgeButton = (RadioButton) view.findViewById(R.id.all);
        allAgeButton.setOnCheckedChangeListener(checkedChangeListener);
        under12Button = (RadioButton) view.findViewById(R.id.under12);
        under12Button.setOnCheckedChangeListener(checkedChangeListener);
        under16Button = (RadioButton) view.findViewById(R.id.under16);
        under16Button.setOnCheckedChangeListener(checkedChangeListener);
        under19Button = (RadioButton) view.findViewById(R.id.under19);
        under19Button.setOnCheckedChangeListener(checkedChangeListener);
        twentyButton = (RadioButton) view.findViewById(R.id.twenty);
        twentyButton.setOnCheckedChangeListener(checkedChangeListener);

        // Four format tiles; buttonClickListener highlights the chosen one and sets overs and
        // matchType, and the custom tile opens the overs dialog.
        twentyOversText = (TextView) view.findViewById(R.id.twenty_twenty);
        twentyOversText.setOnClickListener(buttonClickListener);
        tenOversText = (TextView) view.findViewById(R.id.ten_ten);
        tenOversText.setOnClickListener(buttonClickListener);
        odiText = (TextView) view.findViewById(R.id.odi);
        odiText.setOnClickListener(buttonClickListener);
        customText = (TextView) view.findViewById(R.id.custom);
        customText.setOnClickListener(buttonClickListener);
        overText = (TextView) view.findViewById(R.id.over_txt);
        // Default format of 20 overs, T20, replacing the field initializers. The tiles themselves
        // are only highlighted later, by populateFields, when the stored match_type is not empty.
        overs = "20";
        overText.setText("20 Overs");
        matchType = "t20";

        timeSeekBar = (SeekBar) view.findViewById(R.id.time);
        timeShow = (TextView) view.findViewById(R.id.time_show);

        continueLayout = (RelativeLayout) view.findViewById(R.id.continue_next);
        continueLayout.setOnClickListener(buttonClickListener);

        // each step of the seek bar is 15 minutes, up to 24 hours
        timeSeekBar.setMax(96);
        // Converts the thumb position into matchDuration, the timeShow label and
        // matchDurationMillis. For example progress 37 gives hours 9 and minutes 15, so
        // matchDuration is "09:15", the label shows 9h:15m and the millis are 33,300,000. It also
        // runs when populateFields calls setProgress with a different value.
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                seekProgress = progress;

                // Four steps per hour: progress 7 gives 7/4 = 1 hour and (7%4)*15 = 45 minutes.
                int hours = progress/4;
                int minutes = (progress%4)*15;
                String mins = String.valueOf(minutes);
                // A whole hour shows "00" minutes, so progress 8 reads 2h:00m and gives
                // matchDuration "02:00".
                if (minutes == 0){mins="00";}

                String strHrs = String.valueOf(hours);

                // Single-digit hours get a leading zero: progress 8 gives "02:00", while progress
                // 96 gives "24:00" without padding.
                if (strHrs.length()==1) {
                    if (String.valueOf(mins).length() == 1) {
                        matchDuration = "0" + hours + ":0" + mins;
                    } else {
                        matchDuration = "0" + hours + ":" + mins;
                    }
                }
                else {
                    if (String.valueOf(mins).length()==1) {
                        matchDuration = hours + ":0" + mins;
                    } else {
                        matchDuration = hours + ":"+ mins;
                    }
                }

                // Label in the form "9h:15m", passed through FormatUtil.fromHtml before display.
                String setText = "<html>"+hours+"h:"+mins+"m</html>";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    timeShow.setText(FormatUtil.fromHtml(String.valueOf(setText)));
                } else {
                    timeShow.setText(FormatUtil.fromHtml(String.valueOf(setText)));
                }

                // Int arithmetic is enough here: the largest value, 24 hours, is 86,400,000 ms.
                // Progress 0 yields 0, which validateInput rejects.
                matchDurationMillis = (hours*60*60*1000)+(minutes*60*1000);
                durationSet = true;
                // Any move of the thumb changes the bottom button label to "Continue".
                nextText.setText("Continue");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        // The toolbar back button and the navigateBack method share one path.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        // Visibility radio buttons, kept exclusive by checkedChangeListener separately from the
        // age group buttons.
        publicTypeButton = (RadioButton) view.findViewById(R.id.public_type);
        publicTypeButton.setOnCheckedChangeListener(checkedChangeListener);
        privateTypeButton = (RadioButton) view.findViewById(R.id.private_type);
        privateTypeButton.setOnCheckedChangeListener(checkedChangeListener);
        friendsTypeButton = (RadioButton) view.findViewById(R.id.friends_type);
        friendsTypeButton.setOnCheckedChangeListener(checkedChangeListener);


        // Runs last, so every widget field is already bound and every listener attached when
        // stored values are pushed in.
        populateFields();
        // Records this screen as the current page once it is fully populated.
        getDataManager().setCurrentPage("BasicGame");

        return view;
    }

    /**
     * Source "manage" returns to EventManagement for this event and finishes the host activity.
     * Any other source resets the defaults and goes back to the template screen. getScorecardNotes() must
     * not return null here.
     */
    public void navigateBack() {
        if (getDataManager().getScorecardNotes().equals("manage")) {
            Intent intent = new Intent(getActivity(), EventManagement.class);
            intent.putExtra("where","org");
            intent.putExtra("tab","manage");
            intent.putExtra("fromwhere", "org");
            try {
                // If eventJson has no "_id", the JSONException is printed and the activity is
                // still started, without the "id" extra.
                intent.putExtra("id", eventJson.get("_id").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(intent);
            getActivity().finish();
        } else {
            ((CreateEventActivity) getActivity()).populateEventDefaults();
            ((CreateEventActivity) getActivity()).populatePlanDefaults();
            // Reached after the host activity has reset the event and plan defaults. The cast
            // needs a CreateEventActivity host, and the template screen replaces this one in
            // create_container without a back-stack entry.
            getFragmentManager().beginTransaction().replace(R.id.create_container, new TemplateFragment()).commit();
        }
    }

    /**
     * One listener serves the gender icons, the four format tiles and the Continue button, and
     * routes on the clicked view's id.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.male:
                    maleIcon.setImageResource(R.drawable.male_active);
                    femaleIcon.setImageResource(R.drawable.female_inactive);
                    bothIcon.setImageResource(R.drawable.both_inactive);
                    participants = "male";
                    break;
                case R.id.female:
                    maleIcon.setImageResource(R.drawable.male_inactive);
                    femaleIcon.setImageResource(R.drawable.female_active);
                    bothIcon.setImageResource(R.drawable.both_inactive);
                    participants = "female";
                    break;
                case R.id.both:
                    maleIcon.setImageResource(R.drawable.male_inactive);
                    femaleIcon.setImageResource(R.drawable.female_inactive);
                    bothIcon.setImageResource(R.drawable.both_active);
                    participants = "both";
                    break;
                case R.id.continue_next:
                    // validateInput returns true when something is missing, so true means show
                    // errorMessage and stay on this screen.
                    if (validateInput()) {
                        showSnackbar(getView(),errorMessage);
                    } else {
                        saveEvent();
                    }
                    break;
                // Each preset tile sets overs, the over label and matchType, and restyles all four
                // tiles so that only the chosen one is orange with white text. The matching blocks
                // in populateFields must be kept the same.
                case R.id.twenty_twenty:
                    overs = "20";
                    overText.setText("20 Overs");
                    matchType = "t20";
                    twentyOversText.setBackgroundResource(R.drawable.rectangle_orange_filled);
                    tenOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    odiText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    customText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    twentyOversText.setTextColor(Color.WHITE);
                    tenOversText.setTextColor(Color.parseColor("#727272"));
                    odiText.setTextColor(Color.parseColor("#727272"));
                    customText.setTextColor(Color.parseColor("#727272"));
                    break;
                case R.id.ten_ten:
                    overs = "10";
                    overText.setText("10 Overs");
                    matchType = "t10";
                    tenOversText.setBackgroundResource(R.drawable.rectangle_orange_filled);
                    twentyOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    odiText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    customText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    tenOversText.setTextColor(Color.WHITE);
                    twentyOversText.setTextColor(Color.parseColor("#727272"));
                    odiText.setTextColor(Color.parseColor("#727272"));
                    customText.setTextColor(Color.parseColor("#727272"));
                    break;
                case R.id.odi:
                    overs = "50";
                    overText.setText("50 Overs");
                    matchType = "odi";
                    twentyOversText.setTextColor(Color.parseColor("#727272"));
                    tenOversText.setTextColor(Color.parseColor("#727272"));
                    odiText.setTextColor(Color.WHITE);
                    customText.setTextColor(Color.parseColor("#727272"));
                    tenOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    twentyOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    odiText.setBackgroundResource(R.drawable.rectangle_orange_filled);
                    customText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    break;
                // The custom tile is highlighted before the dialog opens. overs and matchType
                // change only if a number of overs is picked there; Cancel leaves their earlier
                // values.
                case R.id.custom:
                    tenOversText.setTextColor(Color.parseColor("#727272"));
                    twentyOversText.setTextColor(Color.parseColor("#727272"));
                    odiText.setTextColor(Color.parseColor("#727272"));
                    customText.setTextColor(Color.WHITE);
                    tenOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    twentyOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    odiText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                    customText.setBackgroundResource(R.drawable.rectangle_orange_filled);
                    showOversDialog();
                    break;
            }
        }
    };

    /**
     * Handles every age and visibility radio button and sets the value from the button's id
     * without testing isChecked. Unchecking a button by hand would call it again, so each case
     * detaches the listener from the buttons it clears.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.all:
                    ageGroup = "all";
                    // If the listener stayed attached, setChecked(false) would call back in with
                    // that button's id. That call would overwrite ageGroup and uncheck the button
                    // just chosen. Listeners are reattached right after the buttons are cleared.
                    under12Button.setOnCheckedChangeListener(null);
                    under16Button.setOnCheckedChangeListener(null);
                    under19Button.setOnCheckedChangeListener(null);
                    twentyButton.setOnCheckedChangeListener(null);

                    under12Button.setChecked(false);
                    under16Button.setChecked(false);
                    under19Button.setChecked(false);
                    twentyButton.setChecked(false);

                    under12Button.setOnCheckedChangeListener(checkedChangeListener);
                    under16Button.setOnCheckedChangeListener(checkedChangeListener);
                    under19Button.setOnCheckedChangeListener(checkedChangeListener);
                    twentyButton.setOnCheckedChangeListener(checkedChangeListener);
                    break;
                case R.id.under12:
                    ageGroup = "under12";
                    allAgeButton.setOnCheckedChangeListener(null);
                    under16Button.setOnCheckedChangeListener(null);
                    under19Button.setOnCheckedChangeListener(null);
                    twentyButton.setOnCheckedChangeListener(null);

                    allAgeButton.setChecked(false);
                    under16Button.setChecked(false);
                    under19Button.setChecked(false);
                    twentyButton.setChecked(false);

                    allAgeButton.setOnCheckedChangeListener(checkedChangeListener);
                    under16Button.setOnCheckedChangeListener(checkedChangeListener);
                    under19Button.setOnCheckedChangeListener(checkedChangeListener);
                    twentyButton.setOnCheckedChangeListener(checkedChangeListener);
                    break;
                case R.id.under16:
                    ageGroup = "under16";
                    allAgeButton.setOnCheckedChangeListener(null);
                    under12Button.setOnCheckedChangeListener(null);
                    under19Button.setOnCheckedChangeListener(null);
                    twentyButton.setOnCheckedChangeListener(null);

                    allAgeButton.setChecked(false);
                    under12Button.setChecked(false);
                    under19Button.setChecked(false);
                    twentyButton.setChecked(false);

                    allAgeButton.setOnCheckedChangeListener(checkedChangeListener);
                    under12Button.setOnCheckedChangeListener(checkedChangeListener);
                    under19Button.setOnCheckedChangeListener(checkedChangeListener);
                    twentyButton.setOnCheckedChangeListener(checkedChangeListener);
                    break;
                case R.id.under19:
                    ageGroup = "under19";
                    allAgeButton.setOnCheckedChangeListener(null);
                    under12Button.setOnCheckedChangeListener(null);
                    under16Button.setOnCheckedChangeListener(null);
                    twentyButton.setOnCheckedChangeListener(null);

                    allAgeButton.setChecked(false);
                    under12Button.setChecked(false);
                    under16Button.setChecked(false);
                    twentyButton.setChecked(false);

                    allAgeButton.setOnCheckedChangeListener(checkedChangeListener);
                    under12Button.setOnCheckedChangeListener(checkedChangeListener);
                    under16Button.setOnCheckedChangeListener(checkedChangeListener);
                    twentyButton.setOnCheckedChangeListener(checkedChangeListener);
                    break;
                case R.id.twenty:
                    ageGroup = "twenty";
                    allAgeButton.setOnCheckedChangeListener(null);
                    under12Button.setOnCheckedChangeListener(null);
                    under16Button.setOnCheckedChangeListener(null);
                    under19Button.setOnCheckedChangeListener(null);

                    allAgeButton.setChecked(false);
                    under12Button.setChecked(false);
                    under16Button.setChecked(false);
                    under19Button.setChecked(false);

                    allAgeButton.setOnCheckedChangeListener(checkedChangeListener);
                    under12Button.setOnCheckedChangeListener(checkedChangeListener);
                    under16Button.setOnCheckedChangeListener(checkedChangeListener);
                    under19Button.setOnCheckedChangeListener(checkedChangeListener);
                    break;
                // Visibility cases clear only the other two type buttons; the age group buttons
                // are untouched.
                case R.id.public_type:
                    eventType = "public";
                    privateTypeButton.setOnCheckedChangeListener(null);
                    friendsTypeButton.setOnCheckedChangeListener(null);

                    privateTypeButton.setChecked(false);
                    friendsTypeButton.setChecked(false);

                    privateTypeButton.setOnCheckedChangeListener(checkedChangeListener);
                    friendsTypeButton.setOnCheckedChangeListener(checkedChangeListener);
                    break;
                case R.id.private_type:
                    eventType = "private";
                    publicTypeButton.setOnCheckedChangeListener(null);
                    friendsTypeButton.setOnCheckedChangeListener(null);

                    publicTypeButton.setChecked(false);
                    friendsTypeButton.setChecked(false);

                    publicTypeButton.setOnCheckedChangeListener(checkedChangeListener);
                    friendsTypeButton.setOnCheckedChangeListener(checkedChangeListener);
                    break;
                case R.id.friends_type:
                    eventType = "friends";
                    publicTypeButton.setOnCheckedChangeListener(null);
                    privateTypeButton.setOnCheckedChangeListener(null);

                    publicTypeButton.setChecked(false);
                    privateTypeButton.setChecked(false);

                    publicTypeButton.setOnCheckedChangeListener(checkedChangeListener);
                    privateTypeButton.setOnCheckedChangeListener(checkedChangeListener);
                    break;
            }
        }
    };

    /**
     * Copies the current fields and widgets into eventJson and planJson, stores both in the data
     * manager, then moves to the next screen. eventJson must already hold "string_data" and
     * "plan_type". planJson needs a "plan" object containing all five stage objects. A missing key
     * throws JSONException and ends the method: puts already made stay in the objects, but the
     * setters may not run and no navigation happens.
     */
    public void saveEvent() {

        try {

            eventJson.put("name",eventName.getText().toString());
            eventJson.put("description",eventDescription.getText().toString());
            eventJson.put("participants",participants);
            eventJson.put("age",ageGroup);
            eventJson.put("event_type",eventType);
            // string_data keeps display state for restoring this screen: the over label text, the
            // "HH:MM" duration and the thumb position as text, for example "09:15" and "37".
            JSONObject stringSet = eventJson.getJSONObject("string_data");
            stringSet.put("over_txt",overText.getText().toString());
            stringSet.put("match_duration",matchDuration);
            stringSet.put("seekbar_progress",String.valueOf(seekProgress));
            eventJson.put("string_data",stringSet);
            eventJson.put("match_type",matchType);
            eventJson.put("overs",overs);
            // The top-level match_duration is the millisecond count as text, for example
            // "33300000"; populateFields reads it back with Integer.parseInt.
            eventJson.put("match_duration",String.valueOf(matchDurationMillis));
            // overs_type in the plan mirrors the event's matchType.
            planJson.put("overs_type",matchType);

            // All five stage entries receive the same overs count, whatever plan_type is. Each
            // stage object must exist even if the plan uses fewer stages.
            planJson.getJSONObject("plan").getJSONObject("stage_bestofcase").put("overs_status", "given");
            planJson.getJSONObject("plan").getJSONObject("stage_bestofcase").put("no_of_overs", overs);

            planJson.getJSONObject("plan").getJSONObject("stage_one").put("overs_status", "given");
            planJson.getJSONObject("plan").getJSONObject("stage_one").put("no_of_overs", overs);

            planJson.getJSONObject("plan").getJSONObject("stage_two").put("overs_status", "given");
            planJson.getJSONObject("plan").getJSONObject("stage_two").put("no_of_overs", overs);

            planJson.getJSONObject("plan").getJSONObject("stage_three").put("overs_status", "given");
            planJson.getJSONObject("plan").getJSONObject("stage_three").put("no_of_overs", overs);

            planJson.getJSONObject("plan").getJSONObject("stage_four").put("overs_status", "given");
            planJson.getJSONObject("plan").getJSONObject("stage_four").put("no_of_overs", overs);

            // Stored before navigating so the next fragment reads the updated data from the data
            // manager.
            getDataManager().setScorecardBasicData(eventJson);
            getDataManager().setScorecardPlanGame(planJson);

            // "bestofcase_stage" leads to BestOfCaseStageFragment; any other plan_type leads to
            // TournamentDefineFragment. Neither replacement adds a back-stack entry.
            if (eventJson.get("plan_type").toString().equals("bestofcase_stage")) {
                getFragmentManager().beginTransaction().replace(R.id.create_container, new BestOfCaseStageFragment()).commit();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.create_container, new TournamentDefineFragment()).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pushes stored event values into the fields and widgets. Everything runs in one try block, so
     * the first missing key throws JSONException and skips every later step, while earlier steps
     * keep their effect.
     */
    public void populateFields() {

        try {

            // An empty stored name or description leaves the field as inflated.
            if (!eventJson.get("name").toString().equals("")) {
                eventName.setText(eventJson.get("name").toString());
            }

            if (!eventJson.get("description").toString().equals("")) {
                eventDescription.setText(eventJson.get("description").toString());
            }

            // Sets the stage header from plan_type; an unknown value leaves the icon and title as
            // laid out.
            switch (eventJson.getString("plan_type")) {
                case "bestofcase_stage":
                    stageIcon.setImageResource(R.drawable.standard);
                    stageTitle.setText("TWO TEAM TOURNAMENT");
                    break;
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
            }

            // An empty or unknown value keeps participants at "male" and leaves the icons as laid
            // out.
            if (!eventJson.get("participants").toString().equals("")) {
                switch (eventJson.get("participants").toString()) {
                    case "male":
                        maleIcon.setImageResource(R.drawable.male_active);
                        femaleIcon.setImageResource(R.drawable.female_inactive);
                        bothIcon.setImageResource(R.drawable.both_inactive);
                        participants = "male";
                        break;
                    case "female":
                        maleIcon.setImageResource(R.drawable.male_inactive);
                        femaleIcon.setImageResource(R.drawable.female_active);
                        bothIcon.setImageResource(R.drawable.both_inactive);
                        participants = "female";
                        break;
                    case "both":
                        maleIcon.setImageResource(R.drawable.male_inactive);
                        femaleIcon.setImageResource(R.drawable.female_inactive);
                        bothIcon.setImageResource(R.drawable.both_active);
                        participants = "both";
                        break;
                }
            }

            // ageGroup takes the raw stored value even if no case matches it. For a matching
            // value, setChecked(true) also runs checkedChangeListener, which sets ageGroup again
            // and clears the other buttons.
            ageGroup = eventJson.get("age").toString();
            switch (eventJson.get("age").toString()) {
                case "all":
                    allAgeButton.setChecked(true);
                    under12Button.setChecked(false);
                    under16Button.setChecked(false);
                    under19Button.setChecked(false);
                    twentyButton.setChecked(false);
                    break;
                case "under12":
                    allAgeButton.setChecked(false);
                    under12Button.setChecked(true);
                    under16Button.setChecked(false);
                    under19Button.setChecked(false);
                    twentyButton.setChecked(false);
                    break;
                case "under16":
                    allAgeButton.setChecked(false);
                    under12Button.setChecked(false);
                    under16Button.setChecked(true);
                    under19Button.setChecked(false);
                    twentyButton.setChecked(false);
                    break;
                case "under19":
                    allAgeButton.setChecked(false);
                    under12Button.setChecked(false);
                    under16Button.setChecked(false);
                    under19Button.setChecked(true);
                    twentyButton.setChecked(false);
                    break;
                case "twenty":
                    allAgeButton.setChecked(false);
                    under12Button.setChecked(false);
                    under16Button.setChecked(false);
                    under19Button.setChecked(false);
                    twentyButton.setChecked(true);
                    break;
            }

            // "0" means no overs were stored, so overs keeps "20" from onCreateView.
            if (!eventJson.get("overs").toString().equals("0")) {
                overs = eventJson.get("overs").toString();
            }

            // A preset match_type overrides the stored overs: stored overs "35" with match_type
            // "t20" ends as overs "20". Only "custom" takes overs from the JSON and rebuilds the
            // label from it. An empty match_type keeps "t20" and the "20 Overs" label.
            if (!eventJson.get("match_type").toString().equals("")) {
                matchType = eventJson.get("match_type").toString();
                switch (matchType) {
                    case "t10":
                        overs = "10";
                        overText.setText("10 Overs");
                        matchType = "t10";
                        tenOversText.setBackgroundResource(R.drawable.rectangle_orange_filled);
                        twentyOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        odiText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        customText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        tenOversText.setTextColor(Color.WHITE);
                        twentyOversText.setTextColor(Color.parseColor("#727272"));
                        odiText.setTextColor(Color.parseColor("#727272"));
                        customText.setTextColor(Color.parseColor("#727272"));
                        break;
                    case "t20":
                        overs = "20";
                        overText.setText("20 Overs");
                        matchType = "t20";
                        tenOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        twentyOversText.setBackgroundResource(R.drawable.rectangle_orange_filled);
                        odiText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        customText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        twentyOversText.setTextColor(Color.WHITE);
                        tenOversText.setTextColor(Color.parseColor("#727272"));
                        odiText.setTextColor(Color.parseColor("#727272"));
                        customText.setTextColor(Color.parseColor("#727272"));
                        break;
                    case "odi":
                        overs = "50";
                        overText.setText("50 Overs");
                        matchType = "odi";
                        twentyOversText.setTextColor(Color.parseColor("#727272"));
                        tenOversText.setTextColor(Color.parseColor("#727272"));
                        odiText.setTextColor(Color.WHITE);
                        customText.setTextColor(Color.parseColor("#727272"));
                        tenOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        twentyOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        odiText.setBackgroundResource(R.drawable.rectangle_orange_filled);
                        customText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        break;
                    case "custom":
                        tenOversText.setTextColor(Color.parseColor("#727272"));
                        twentyOversText.setTextColor(Color.parseColor("#727272"));
                        odiText.setTextColor(Color.parseColor("#727272"));
                        customText.setTextColor(Color.WHITE);
                        tenOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        twentyOversText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        odiText.setBackgroundResource(R.drawable.rectangle_roundcurve);
                        customText.setBackgroundResource(R.drawable.rectangle_orange_filled);
                        overs = eventJson.get("overs").toString();
                        overText.setText(FormatUtil.fromHtml("<html>"+overs+" Overs</html>"));
                        break;
                }
            }

            // When string_data is not empty, both match_duration and seekbar_progress must be
            // present. If setProgress changes the position, the seek bar listener recomputes
            // matchDuration and matchDurationMillis and replaces the label just set: "37" ends as
            // 9h:15m. A non-numeric progress throws NumberFormatException, which the JSONException
            // handler does not catch.
            if (eventJson.getJSONObject("string_data").length() != 0){
                timeShow.setText(eventJson.getJSONObject("string_data").get("match_duration").toString());
                timeSeekBar.setProgress(Integer.parseInt(eventJson.getJSONObject("string_data").get("seekbar_progress").toString()));
            }

            // "0" keeps the value set by the seek bar listener; any other value must fit in an
            // int, and 24 hours is 86,400,000.
            if (!eventJson.get("match_duration").toString().equals("0")) {
                matchDurationMillis = Integer.parseInt(eventJson.get("match_duration").toString());
            }

            source = getDataManager().getScorecardNotes();

            // Restoring the seek bar above can set durationSet through the listener, so it is
            // cleared after the restore.
            durationSet = false;

            // setChecked(true) goes through checkedChangeListener, which also clears the other two
            // type buttons. An unknown value leaves the buttons and eventType unchanged.
            switch (eventJson.getString("event_type")) {
                case "public":
                    eventType = "public";
                    publicTypeButton.setChecked(true);
                    break;
                case "private":
                    eventType = "private";
                    privateTypeButton.setChecked(true);
                    break;
                case "friends":
                    eventType = "friends";
                    friendsTypeButton.setChecked(true);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Lists overOptions and maps the picked label to overs, the over label and matchType "custom".
     * Picking "20 Overs" or "50 Overs" here therefore saves as custom and is restored later
     * through the custom branch of populateFields.
     */
    private void showOversDialog() {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Select Overs");
        alertDialogBuilder.setItems(overOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (overOptions[which].toString()){
                    case "5 Overs":
                        overs = "5";
                        overText.setText("5 Overs");
                        matchType = "custom";
                        break;
                    case "15 Overs":
                        overs = "15";
                        overText.setText("15 Overs");
                        matchType = "custom";
                        break;
                    case "20 Overs":
                        overs = "20";
                        overText.setText("20 Overs");
                        matchType = "custom";
                        break;
                    case "25 Overs":
                        overs = "25";
                        overText.setText("25 Overs");
                        matchType = "custom";
                        break;
                    case "30 Overs":
                        overs = "30";
                        overText.setText("30 Overs");
                        matchType = "custom";
                        break;
                    case "35 Overs":
                        overs = "35";
                        overText.setText("35 Overs");
                        matchType = "custom";
                        break;
                    case "40 Overs":
                        overs = "40";
                        overText.setText("40 Overs");
                        matchType = "custom";
                        break;
                    case "45 Overs":
                        overs = "45";
                        overText.setText("45 Overs");
                        matchType = "custom";
                        break;
                    case "50 Overs":
                        overs = "50";
                        overText.setText("50 Overs");
                        matchType = "custom";
                        break;
                    case "55 Overs":
                        overs = "55";
                        overText.setText("55 Overs");
                        matchType = "custom";
                        break;
                    case "60 Overs":
                        overs = "60";
                        overText.setText("60 Overs");
                        matchType = "custom";
                        break;
                    case "65 Overs":
                        overs = "65";
                        overText.setText("65 Overs");
                        matchType = "custom";
                        break;
                    case "70 Overs":
                        overs = "70";
                        overText.setText("70 Overs");
                        matchType = "custom";
                        break;
                    case "75 Overs":
                        overs = "75";
                        overText.setText("75 Overs");
                        matchType = "custom";
                        break;
                    case "80 Overs":
                        overs = "80";
                        overText.setText("80 Overs");
                        matchType = "custom";
                        break;
                    case "85 Overs":
                        overs = "85";
                        overText.setText("85 Overs");
                        matchType = "custom";
                        break;
                    case "90 Overs":
                        overs = "90";
                        overText.setText("90 Overs");
                        matchType = "custom";
                        break;
                    // Only closes the dialog; the earlier overs and matchType stay in place.
                    case "Cancel":
                        dialog.dismiss();
                        break;
                }
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Returns true when input is missing, not when it is valid. Checks run in the order name,
     * description, duration, and only the first failure sets errorMessage. Only an empty string
     * fails, so a name of spaces passes. Progress 0 leaves matchDurationMillis at 0 and gives
     * "Please give match duration".
     */
    public boolean validateInput() {
        boolean wrong = true;
        if (eventName.getText().toString().equals("")){
            errorMessage = "Please enter event name";
        } else if (eventDescription.getText().toString().equals("")) {
            errorMessage = "Please enter event description";
        } else if (matchDurationMillis==0) {
            errorMessage = "Please give match duration";
        } else {
            wrong = false;
        }
        return wrong;
    }
}
