/*
 * Shows an event's details to a user who may take part, and drives the join, request and ignore
 * actions. onCreateView parses the stored event, plan, teams, players and matches JSON, fills the
 * detail views, wires the click handlers and then calls loadEventData. loadEventData runs
 * resolvePlayerStatus, which fills playerIds, isPlayer and teamName, and only after that calls
 * loadJoinedEvents, whose server reply feeds bindJoinState; bindJoinState reads those three
 * fields, so this order must be kept. bindJoinState picks the action label and status text from
 * the event mode and the joined and requested lists, while updateLastDateText decides from the
 * start date whether join actions can be shown. Join and ignore clicks fill the shared
 * relationJson field and post it through sendRelation, which stores the returned profile and then
 * either goes back or reloads the invite.
 */
package com.briradex.pla4.cricket.ManageEvent.additionalmatches;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.organizer.AdditionalOrganizerFragment;
import com.briradex.pla4.cricket.ManageEvent.gamekit.GameKitFragment;
import com.briradex.pla4.cricket.ManageEvent.fragments.LocationListFragment;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Wallet.WalletActivity;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted by an EventManagement activity: several places cast getActivity() to it for
 * remainingSlots, organizerId and loadInvite, and every navigation replaces the
 * R.id.manage_container view with another fragment.
 */
public class JoineeInfoFragment extends BaseFragment {
 TextView organizerNameText,daysText,amPmText,startDurationText,currencyText,
         amountText,ageShortText,overText,lastDateText,spotsFreeText,noAgeLimitText,
         freeEntryText,statusText,perEventText,actionText;
 /**
  * eventMode is set by bindJoinState; relationship holds the kind of the last relation sent, so
  * the success callback in sendRelation can choose between going back (IGNORED) and reloading the
  * invite.
  */
 String eventMode = "",eventId = "",eventCategory = "",relationship = "";
 ImageView alertIcon,genderIcon;
 LinearLayout awardsLayout,ageLimitLayout,joinLayout,amountLayout,ignoreLayout;
 RelativeLayout rootLayout;
    LinearLayout requestCondLayout,joinActionLayout;
    //org ui
    RatingBar ratingBar;
    CircleImageView profileImage;
    /**
     * relationJson is created once and reused by both the join and ignore handlers: each click
     * overwrites the same keys with put, so it carries the latest relationship and timestamp.
     * eventJson is reassigned later in onCreateView, and planJson supplies only the over count.
     */
    JSONObject eventJson,planJson,userJson,relationJson = new JSONObject();
    /**
     * Parsed from EventData in onCreateView; players and teams are scanned by resolvePlayerStatus.
     */
    JSONArray players, teams, schedules;
    /**
     * Event ids the user has joined or requested, set in loadJoinedEvents and checked by
     * bindJoinState against the event's _id.
     */
    scionoftech.json.JsonList joinedEvents, requestedEvents;

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     View view = inflater.inflate(R.layout.fragment_joinee_info, container, false);
     //init
     profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
     organizerNameText =  (TextView) view.findViewById(R.id.playmate_name);
     daysText = (TextView) view.findViewById(R.id.days);
     amPmText = (TextView) view.findViewById(R.id.start_duration_ampm);
     startDurationText = (TextView) view.findViewById(R.id.start_duration);
     currencyText = (TextView) view.findViewById(R.id.currency_icon);
     amountText = (TextView) view.findViewById(R.id.amount);
     alertIcon = (ImageView) view.findViewById(R.id.alert);
     ageShortText = (TextView) view.findViewById(R.id.age);
     overText = (TextView) view.findViewById(R.id.over);
     lastDateText = (TextView) view.findViewById(R.id.last_date_alert);
        requestCondLayout = (LinearLayout) view.findViewById(R.id.requestcond);
     spotsFreeText = (TextView) view.findViewById(R.id.spotsfree);
     rootLayout = (RelativeLayout) view.findViewById(R.id.layout);
     ratingBar = (RatingBar) view.findViewById(R.id.rating);
     noAgeLimitText = (TextView) view.findViewById(R.id.age_text);
     joinLayout = (LinearLayout) view.findViewById(R.id.join);
     joinActionLayout = (LinearLayout) view.findViewById(R.id.join_action);
     actionText = (TextView) view.findViewById(R.id.temp1);
     ignoreLayout = (LinearLayout) view.findViewById(R.id.ignore);
     freeEntryText = (TextView) view.findViewById(R.id.amount_text);
     genderIcon = (ImageView) view.findViewById(R.id.gender);
     statusText = (TextView) view.findViewById(R.id.status);
     awardsLayout = (LinearLayout) view.findViewById(R.id.awards);
     amountLayout = (LinearLayout) view.findViewById(R.id.amount_layout);
     ageLimitLayout = (LinearLayout) view.findViewById(R.id.age_limit);
     perEventText = (TextView) view.findViewById(R.id.per_event);
        //end init
        //retrieve event category
        eventCategory = getDataManager().getEventMode();
        eventId = getDataManager().getEventId();
        userJson = getDataManager().getUserProfile();

     ImageView eventImage = (ImageView) view.findViewById(R.id.event_img);
     EventData eventData = getDataManager().getMatch();
     eventJson = new JSONObject();
     // Each parse can throw; on failure the error is only logged, eventJson keeps the empty object
     // created above, and the fields not yet parsed keep their earlier values.
     try {
         eventJson = new JSONObject(eventData.getEventJson());
         planJson = new JSONObject(eventData.getPlan());
         teams = new JSONArray(eventData.getTeams());
         players = new JSONArray(eventData.getPlayers());
         schedules = new JSONArray(eventData.getMatches());
     } catch (JSONException e) {
         e.printStackTrace();
     }
     // Join actions start hidden; bindJoinState shows them again only after the joined and
     // requested lists have arrived.
     updateLastDateText(false);
     try {
         //join
         joinLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The join flow is confirm, check balance, then post. Nothing is sent if the user
                 // cancels this dialog.
                 getSettings().showTwoButtonDialog(getActivity(), "Payment Alert", "You will be charged 10 points from your wallet, press continue to proceed", "Continue", "Cancel", false, new AlertDialogHelper.DualActionCallback() {
                     @Override
                     public void onPositive() {
                         try {
                             // The balance comes from userJson; below 10 points the user is
                             // offered the wallet screen instead, and this activity is finished
                             // when they go there.
                             if (Integer.parseInt(userJson.get("wallet_points").toString()) < 10){
                                 //show alert no points available
                                 getSettings().showTwoButtonDialog(getActivity(), "Alert", "You don't have enough points to join event", "Go to Wallet", "Cancel", false, new AlertDialogHelper.DualActionCallback() {
                                     @Override
                                     public void onPositive() {
                                         startActivity(new Intent(getActivity(), WalletActivity.class));
                                         getActivity().finish();
                                     }

                                     @Override
                                     public void onNegative() {

                                     }
                                 });
                             }else{
                                 //make purchase
                                 try {
                                     //create relation
                                     relationJson.put("player_id", userJson.get("_id").toString());
                                     relationJson.put("user_id", userJson.get("_id").toString());
                                     relationJson.put("event_id", eventId);
                                     // actionText was set to REQUEST or JOIN by bindJoinState, so
                                     // the label on screen decides whether the relation is a
                                     // request or a direct join; any label other than REQUEST
                                     // falls to JOINEE.
                                     if (actionText.getText().equals("REQUEST")) {
                                         relationJson.put("relationship", "REQUESTED");
                                         // Stored on the field before posting so the sendRelation
                                         // callback can read which relation was sent.
                                         relationship = "REQUESTED";
                                     } else {
                                         //default join
                                         relationJson.put("relationship", "JOINEE");
                                         relationship = "JOINEE";
                                     }
                                     relationJson.put("milliseconds", System.currentTimeMillis());
                                     //make ui changes
                                     updateLastDateText(false);
                                     //make purchase
                                     String userId = getDataManager().getUserProfile().get("_id").toString();
                                     // One random UUID gives the debit both its order id (a fixed
                                     // prefix plus the UUID) and its purchase token (the UUID, a
                                     // dash, then the user id), so each join attempt is distinct.
                                     UUID orderId = UUID.randomUUID();
                                     String order = "wicketly." + orderId;
                                     String purchaseToken = orderId + "-" + userId;
                                     JSONObject purchaseObject = new JSONObject();
                                     purchaseObject.put("user_id", userId);
                                     purchaseObject.put("transaction_type", "debit");
                                     purchaseObject.put("points_used", "10");
                                     Calendar calendar = Calendar.getInstance();
                                     int day = calendar.get(Calendar.DAY_OF_MONTH);
                                     int month = calendar.get(Calendar.MONTH);
                                     int year = calendar.get(Calendar.YEAR);
                                     int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                     int minute = calendar.get(Calendar.MINUTE);
                                     // Calendar.MONTH is zero-based, hence month + 1; no field is
                                     // zero-padded, so day 5, MONTH 2, hour 9, minute 7 yields
                                     // "5/3/<year> 9:7".
                                     purchaseObject.put("transaction_date", String.valueOf(day) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year) + " " + String.valueOf(hour) + ":" + String.valueOf(minute));
                                     purchaseObject.put("transaction_via", "sku_join_event");
                                     JSONObject creditedToObject = new JSONObject();
                                     creditedToObject.put("id", "wicketly_cricket");
                                     creditedToObject.put("name", "Wicketly cricket");
                                     creditedToObject.put("profile_pic", "n/a");
                                     purchaseObject.put("credited_to", creditedToObject);
                                     // purchase_info is shaped like a store purchase record:
                                     // purchaseTime is epoch milliseconds from the same Calendar
                                     // instance, purchaseState is "0" and the user id serves as
                                     // developerPayload.
                                     JSONObject transactionObject = new JSONObject();
                                     transactionObject.put("orderId", order);
                                     transactionObject.put("packageName", getActivity().getPackageName());
                                     transactionObject.put("productId", "sku_join_event");
                                     transactionObject.put("purchaseTime", String.valueOf(calendar.getTimeInMillis()));
                                     transactionObject.put("purchaseState", "0");
                                     transactionObject.put("developerPayload", userId);
                                     transactionObject.put("purchaseToken", purchaseToken);
                                     purchaseObject.put("purchase_info", transactionObject);
                                     //append relation
                                     JSONObject finalObject = new JSONObject();
                                     finalObject.put("relation", relationJson);
                                     finalObject.put("transaction_details", purchaseObject);
                                     sendRelation(finalObject);
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }
                             }

                         } catch (JSONException e) {
                             e.printStackTrace();
                         }

                     }

                     @Override
                     public void onNegative() {
                         //no-operation
                     }
                 });
             }
         });
            // Ignoring sends only a relation, with no transaction, so no points are involved; on
            // success sendRelation goes back rather than reloading the invite.
            ignoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //create relation
                        relationJson.put("player_id", userJson.get("_id").toString());
                        relationJson.put("user_id", userJson.get("_id").toString());
                        relationJson.put("event_id", eventId);
                            relationJson.put("relationship", "IGNORED");
                        relationship = "IGNORED";

                        relationJson.put("milliseconds", System.currentTimeMillis());
                        updateLastDateText(false);

                        JSONObject object = new JSONObject();
                        object.put("relation",relationJson);

                        sendRelation(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

         //click listeners
            RelativeLayout gameKitLayout = (RelativeLayout) view.findViewById(R.id.gamekit);
            RelativeLayout eventRules = (RelativeLayout) view.findViewById(R.id.event_rules);
            RelativeLayout rules = (RelativeLayout) view.findViewById(R.id.rules);
            RelativeLayout locations = (RelativeLayout) view.findViewById(R.id.locations);
            RelativeLayout teamsLayout = (RelativeLayout) view.findViewById(R.id.teams);
            RelativeLayout playersLayout = (RelativeLayout) view.findViewById(R.id.players);
            gameKitLayout.setOnClickListener(menuClickListener);
            eventRules.setOnClickListener(menuClickListener);
            rules.setOnClickListener(menuClickListener);
            locations.setOnClickListener(menuClickListener);
            teamsLayout.setOnClickListener(menuClickListener);
            playersLayout.setOnClickListener(menuClickListener);
            // The comments screen replaces this fragment in manage_container; no back stack entry
            // is added.
            view.findViewById(R.id.rate_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new EventCommentsFragment()).commit();
                }
            });
            // From here on every get throws JSONException when its key is absent, which jumps to
            // the outer catch and leaves the remaining views unbound; loadEventData still runs
            // afterwards.
            ProfileImageLoader.loadImageWithFallback(getActivity(),eventImage,eventJson.get("event_pic").toString(),R.drawable.eventimg);
            //load organizer pic
            ProfileImageLoader.loadCircleImage(getActivity(),profileImage,eventJson.get("organizer_pic").toString(),eventJson.get("organizer_gender").toString());
            // organizer_rating must be numeric text; it is parsed as a float for the stars.
            ratingBar.setRating(Float.parseFloat(eventJson.get("organizer_rating").toString()));
            organizerNameText.setText(eventJson.get("organizer_name").toString());
            daysText.setText(eventJson.getJSONObject("string_data").get("totaldays").toString() + " Days");
            // start_date and end_date are epoch milliseconds stored as strings.
            long startTimeMillis = Long.parseLong(eventJson.get("start_date").toString());
            long endTimeMillis = Long.parseLong(eventJson.get("end_date").toString());
            //start date
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTimeMillis);
            TextView startWeekText = (TextView) view.findViewById(R.id.start_week);
            TextView startDateText = (TextView) view.findViewById(R.id.startdate);
            // Single-digit days are zero-padded, so day 7 shows as "07" while day 17 is unchanged;
            // the end date below uses the same rule.
            if (String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)).length() == 1) {
                startDateText.setText("0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            } else {
                startDateText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            }
            TextView scrollText = (TextView) view.findViewById(R.id.scroll_txt);
            scrollText.setText("* Find out your Events, Matches and Scores at www.wicketly.example ");
            scrollText.setSelected(true);
            TextView monthYearText = (TextView) view.findViewById(R.id.start_monthyear);
            // formatMonthYear returns text wrapped in html tags, hence Html.fromHtml; MONTH 0 with
            // year 2025 gives "Jan'25".
            String dateTxt = formatMonthYear(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
            startWeekText.setText(formatWeekday(calendar.get(Calendar.DAY_OF_WEEK)));
            monthYearText.setText(Html.fromHtml(dateTxt));
            //now for the end date
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(endTimeMillis);
            TextView endWeekText = (TextView) view.findViewById(R.id.end_week);
            TextView endtDateText = (TextView) view.findViewById(R.id.enddate);
            if (String.valueOf(calendar2.get(Calendar.DAY_OF_MONTH)).length() == 1) {
                endtDateText.setText("0" + String.valueOf(calendar2.get(Calendar.DAY_OF_MONTH)));
            } else {
                endtDateText.setText(String.valueOf(calendar2.get(Calendar.DAY_OF_MONTH)));
            }

            TextView endDateLabel = (TextView) view.findViewById(R.id.end_monthyear);
            endWeekText.setText(formatWeekday(calendar2.get(Calendar.DAY_OF_WEEK)));
            endDateLabel.setText(Html.fromHtml(formatMonthYear(calendar2.get(Calendar.MONTH), calendar2.get(Calendar.YEAR))));

            //begin times
            if (eventJson.getJSONObject("string_data").get("d_begins").toString().contains("AM")){
                amPmText.setText("AM");
            }else{
                amPmText.setText("PM");
            }
            TextView lastEntryDateText = (TextView) view.findViewById(R.id.lastdate);
            // last_date_entries is preferred; when it is empty the sdate text is shown instead.
            lastEntryDateText.setText(eventJson.getJSONObject("string_data").get("last_date_entries").toString().equals("") ? "Last Date of Entry " + eventJson.getJSONObject("string_data").get("sdate").toString() : "Last Date of Entry " + eventJson.getJSONObject("string_data").get("last_date_entries").toString());
            //manage org click
            RelativeLayout orgLayout = (RelativeLayout) view.findViewById(R.id.addorg);
            // Opens AdditionalOrganizerFragment in the same container the menu rows use.
            orgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new AdditionalOrganizerFragment();
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();
                }
            });
            String chkDBegins = eventJson.getJSONObject("string_data").get("d_begins").toString();
            // The last three characters are dropped from d_begins, so "10:30 AM" becomes "10:30";
            // empty text shows "00:00".
            if (chkDBegins.equals("")) {
                startDurationText.setText("00:00");
            } else {
                startDurationText.setText(chkDBegins.substring(0, chkDBegins.length() - 3));
            }
            TextView durationText = (TextView) view.findViewById(R.id.time);
            // start_time and end_time are milliseconds; formatDuration turns their difference into
            // an hours label.
            durationText.setText(formatDuration(Long.parseLong(eventJson.get("start_time").toString()),Long.parseLong(eventJson.get("end_time").toString())) + " Hours");
            TextView amountStatuText = (TextView) view.findViewById(R.id.amount_status);
            String currencyString = eventJson.getJSONObject("fee").get("currency").toString();
            String amountString = eventJson.getJSONObject("fee").get("amount").toString();
            String perString = eventJson.getJSONObject("fee").get("per").toString();
            // fee.status "no" means free entry; any other value shows the currency, the
            // abbreviated amount and the per unit. The same test below picks the UN-PAID or PAID
            // label.
            if (eventJson.getJSONObject("fee").get("status").toString().equals("no")) {
                freeEntryText.setVisibility(View.VISIBLE);
                amountLayout.setVisibility(View.GONE);
                freeEntryText.setText("Free entry");
            } else {
                freeEntryText.setVisibility(View.GONE);
                amountLayout.setVisibility(View.VISIBLE);
                currencyText.setText(currencyString);
                amountText.setText(FormatUtil.abbreviateCount(amountString));
                perEventText.setText("Per " + perString);
            }
            if (eventJson.getJSONObject("fee").get("status").toString().equals("no")) {
                amountStatuText.setText("UN-PAID");
            } else {
                amountStatuText.setText("PAID");
            }
            TextView ageDescText = (TextView) view.findViewById(R.id.age_description);
            //set age limit
            String ageString = eventJson.get("age").toString();
            // Values other than the five listed leave both age views as the layout set them.
            switch (ageString) {
                case "all":
                    ageLimitLayout.setVisibility(View.GONE);
                    noAgeLimitText.setVisibility(View.VISIBLE);
                    noAgeLimitText.setText("No age limit");
                    break;
                case "under12":
                    ageLimitLayout.setVisibility(View.VISIBLE);
                    noAgeLimitText.setVisibility(View.GONE);
                    ageDescText.setText("Under 12");
                    ageShortText.setText("U-12");
                    break;
                case "under16":
                    ageLimitLayout.setVisibility(View.VISIBLE);
                    noAgeLimitText.setVisibility(View.GONE);
                    ageDescText.setText("Under 16");
                    ageShortText.setText("U-16");
                    break;
                case "under19":
                    ageLimitLayout.setVisibility(View.VISIBLE);
                    noAgeLimitText.setVisibility(View.GONE);
                    ageDescText.setText("Under 19");
                    ageShortText.setText("U-19");
                    break;
                case "twenty":
                    ageLimitLayout.setVisibility(View.VISIBLE);
                    noAgeLimitText.setVisibility(View.GONE);
                    ageDescText.setText("20+");
                    ageShortText.setText("A-20");
                    break;
            }
            // The over count comes from the plan's first stage, not from eventJson.
            overText.setText(planJson.getJSONObject("plan").getJSONObject("stage_one").getString("no_of_overs"));
            String playersString = eventJson.get("participants").toString();
            // participants values outside the three cases keep the layout's default icon.
            switch (playersString) {
                case "male":
                    genderIcon.setImageResource(R.drawable.pla4_male_icon);
                    break;
                case "female":
                    genderIcon.setImageResource(R.drawable.pla4_female_icon);
                    break;
                case "both":
                    genderIcon.setImageResource(R.drawable.pla4_gender_icon);
                    break;
            }
            // remainingSlots is read from the host activity; exactly "0" turns the count red, and
            // no other value changes the colour.
            String remainingSlotsString = ((EventManagement) getActivity()).remainingSlots;
            if (remainingSlotsString.equals("0")) {
                spotsFreeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            }
            spotsFreeText.setText(remainingSlotsString);
            //sponsor list
            RecyclerView sponsorsList = (RecyclerView) view.findViewById(R.id.sponsors);
            sponsorsList.setHasFixedSize(true);
            // A horizontal list with PagerSnapHelper, so a fling settles on one sponsor at a time;
            // SponsorsAdapter sizes each item close to the screen width.
            sponsorsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            PagerSnapHelper itemSnapHelper = new PagerSnapHelper();
            itemSnapHelper.attachToRecyclerView(sponsorsList);
            JSONArray sponsors = eventJson.getJSONArray("sponsors");
            //check if sponsors available or not
            if (sponsors.length() != 0) {
                SponsorsAdapter sponsorsAdapter = new SponsorsAdapter(sponsors);
                sponsorsList.setAdapter(sponsorsAdapter);
            } else {
                //remove layout showing sponsors
                view.findViewById(R.id.sponsors_layout).setVisibility(View.GONE);
            }
            // eventJson is parsed again from the stored string, replacing the object used above;
            // the menu handlers and both bottom sheets read this new instance.
            eventJson = new JSONObject(eventData.getEventJson());
            // socialLink is captured by the three handlers below; each opens its URL with
            // ACTION_VIEW, or shows a toast when the stored value is empty.
            JSONObject socialLink = eventJson.getJSONObject("social_media");
            //link clicks
            View facebookLink = view.findViewById(R.id.facebook_link);
            View twitterLink = view.findViewById(R.id.twitter_link);
            View youTubeLink = view.findViewById(R.id.you_tube_link);
            facebookLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!socialLink.get("facebook").toString().equals(""))
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialLink.get("facebook").toString())));
                        else
                            showToast("No link available");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            twitterLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!socialLink.get("twitter").toString().equals(""))
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialLink.get("twitter").toString())));
                        else
                            showToast("No link available");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            youTubeLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!socialLink.get("youtube").toString().equals(""))
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialLink.get("youtube").toString())));
                        else
                            showToast("No link available");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
     } catch (JSONException e) {
         e.printStackTrace();
     }
     // Runs after the views are bound; it resolves player status first and then fetches the joined
     // and requested lists.
     loadEventData();
     return view;
 }
    /**
     * Shows the fee's terms_and_conditions in a bottom sheet built from the event_rules layout,
     * with a back area that cancels it; an empty value gives a toast instead. Reached from the
     * event_rules menu row.
     */
    private void showTermsDialog() {
        try {
            if (!eventJson.getJSONObject("fee").get("terms_and_conditions").toString().equals("")) {
                final BottomSheetDialog sheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.event_rules, null);
                TextView rulesText = (TextView) view.findViewById(R.id.rules);
                rulesText.setText(eventJson.getJSONObject("fee").get("terms_and_conditions").toString());
                FrameLayout backLayout = (FrameLayout) view.findViewById(R.id.back);
                backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheet.cancel();
                    }
                });
                sheet.heightParam(-1);
                sheet.contentView(view).show();
            } else {
                showToast("Tournament Rules not available");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Same sheet as showTermsDialog, with the title replaced and the event description as the
     * body; reached from the rules menu row.
     */
    private void showDescriptionDialog() {
        try {
            if (!eventJson.get("description").toString().equals("")) {
                final BottomSheetDialog sheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.event_rules, null);
                TextView titleText = (TextView) view.findViewById(R.id.title);
                TextView rulesText = (TextView) view.findViewById(R.id.rules);
                titleText.setText("About Tournament");
                rulesText.setText(eventJson.get("description").toString());
                FrameLayout backLayout = (FrameLayout) view.findViewById(R.id.back);
                backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheet.cancel();
                    }
                });
                sheet.heightParam(-1);
                sheet.contentView(view).show();
            } else {
                showToast("Tournament description not available");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Routes each menu row by id either to a fragment placed in manage_container or to one of the
     * two bottom sheets; unknown ids do nothing.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gamekit:
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new GameKitFragment()).commit();
                    break;
                case R.id.event_rules:
                    showTermsDialog();
                    break;
                case R.id.rules:
                    showDescriptionDialog();
                    break;
                case R.id.locations:
                    Fragment fragment = new LocationListFragment();
                    //send event data
                    Bundle bundle = new Bundle();
                    // LocationListFragment receives the whole event as JSON text under the
                    // basicdata key.
                    bundle.putString("basicdata",eventJson.toString());
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();


                    break;
                case R.id.teams:
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new TeamListFragment()).commit();

                    break;
                case R.id.players:
                    getFragmentManager().beginTransaction().replace(R.id.manage_container, new PlayerListFragment()).commit();
                    break;
                default:
                    break;
            }
        }
    };
    //send relations data
    private void sendRelation(JSONObject jsonObject){
      // Posts the relation body to update_event_relationship only when connected, otherwise shows
      // an error and sends nothing. On success the returned data.profile replaces the stored
      // profile before the UI reacts.
      if (isConnected()){
            showProgressDialog();
          getConnectionTracker().post("update_event_relationship", jsonObject, new ApiClient.ApiCallback() {
              @Override
              public void onSuccess(JSONObject object) {
                  try {
                      JSONObject data = new JSONObject(object.get("data").toString());
                      getDataManager().setUserProfile(data.get("profile").toString());
                      hideProgressDialog();
                      // For IGNORED the fragment currently in manage_container is treated as
                      // JoineeTabsFragment and told to go back; any other relationship asks the
                      // host activity to reload the invite for the current event id.
                      if (relationship.equals("IGNORED")){
                          //notify the fragment shown in the container
                          JoineeTabsFragment joineeTabsFragment = (JoineeTabsFragment)getFragmentManager().findFragmentById(R.id.manage_container);
                            if (joineeTabsFragment != null){
                                joineeTabsFragment.goBack();
                            }
                      }else{
                          ((EventManagement)getActivity()).loadInvite(getDataManager().getEventId());
                      }
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              }

              @Override
              public void onError(String string) {
                  showRecheckInternetError();
                  hideProgressDialog();
              }
          });
      }else{
          showNoInternetError();
      }
    }
    //resolves the user's player status in the background
    //and then loads joined events
    private void loadEventData(){
        // This progress dialog is hidden in onSuccess just before loadJoinedEvents shows its own.
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                //load event joined data
                loadJoinedEvents();
            }

            @Override
            public void onError(String string) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Observable.defer delays resolvePlayerStatus until subscription, so the players
                // and teams parsed in onCreateView are read then rather than when getObservable is
                // called.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        // onSuccess ignores the emitted object; only completion matters, because
                        // the results live in fields.
                        return Observable.just(resolvePlayerStatus());
                    }
                });
            }
        });
    }
    /**
     * Results of resolvePlayerStatus, read later by bindJoinState. playerIds is only appended to
     * here, so another run would add the same ids again, which contains still handles.
     */
    List<String> playerIds = new ArrayList<>();
    boolean isPlayer = false;
    String teamName = "";
    //determine whether user is player
    //and in which team, or a random joinee
    private JSONObject resolvePlayerStatus(){
        try {
            //first process all player ids in single array
            int playerCount = players.length();
            //loop players
            for (int i = 0;i<playerCount;i++){
                // Every player's _id is collected so bindJoinState can tell a player without a
                // team from a plain joinee.
                playerIds.add(players.getJSONObject(i).getString("_id"));
            }
            //now determine if user is present in teams or not
            int teamCount = teams.length();
            // The labelled break leaves both loops at the first team whose player_list holds the
            // user's _id, so if the user appears in two teams the earlier team's name wins.
            out: for (int i = 0;i<teamCount;i++){
                int playerListSize = teams.getJSONObject(i).getJSONArray("player_list").length();
                for (int j = 0;j<playerListSize;j++){
                    if (teams.getJSONObject(i).getJSONArray("player_list").getJSONObject(j).getString("_id").equals(userJson.getString("_id"))){
                        isPlayer = true;
                        teamName = teams.getJSONObject(i).getString("team_name");
                        break out;
                    }
                }
            }

        } catch (JSONException e) {
            // A missing key stops the scan where it failed; values already set stay as they are.
            e.printStackTrace();
        }
        // A constant {"result":0} is emitted so the observable has a value.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    //called after a join or request: reloads the join state
    public void refreshList(){
        // Only the joined and requested lists are fetched again; player status from
        // resolvePlayerStatus is not recomputed.
        loadJoinedEvents();
    }
    //loads joined and requested events of the user
    public void loadJoinedEvents(){
        // Fetches by the host activity's organizerId. The progress dialog shown here is hidden at
        // the end of bindJoinState, or in onError.
        if (isConnected()){
            showProgressDialog();
            getConnectionTracker().get("get_joined_requested/", ((EventManagement)getActivity()).organizerId, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        // Both arrays are parsed from their JSON text into JsonList values so
                        // bindJoinState can test membership by event id.
                        joinedEvents = scionoftech.json.JsonParser.parse(object.getJSONObject("data").getJSONArray("joined_events").toString());
                        requestedEvents = scionoftech.json.JsonParser.parse(object.getJSONObject("data").getJSONArray("requested_events").toString());
                        //Now that we have joined data
                        //we predecide whether to show
                        //join request ui
                        bindJoinState();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String string) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }else{
            showNoInternetError();
        }
    }
    //shows the last date for entries; join actions are shown only when isJoinEnabled
    private void updateLastDateText(boolean isJoinEnabled){
        // The entry cutoff is 23:59 on the start date's day, keeping that timestamp's seconds and
        // milliseconds; a start at 10:15 on some day stays open until 23:59 that day. The shown
        // date adds 1 to MONTH and is not zero-padded.
        try {
            //get start date
            //check if it is less than today
            if (isJoinEnabled){
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(eventJson.get("start_date").toString()));
                calendar.set(Calendar.HOUR_OF_DAY,23);
                calendar.set(Calendar.MINUTE,59);
                //compare
                if (calendar.getTimeInMillis() >= System.currentTimeMillis()){
                    lastDateText.setText("Last Date for entries is " + calendar.get(Calendar.DAY_OF_MONTH) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
                    joinActionLayout.setVisibility(View.VISIBLE);
                }else{
                    lastDateText.setText("Last Date for entries has ended");
                    //remove request layout
                    requestCondLayout.setVisibility(View.GONE);
                    joinActionLayout.setVisibility(View.GONE);
                }
            }else{
                joinActionLayout.setVisibility(View.GONE);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(eventJson.get("start_date").toString()));
                calendar.set(Calendar.HOUR_OF_DAY,23);
                calendar.set(Calendar.MINUTE,59);
                //compare
                if (calendar.getTimeInMillis() >= System.currentTimeMillis()){
                    lastDateText.setText("Last Date for entries is " + calendar.get(Calendar.DAY_OF_MONTH) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
                }else{
                    lastDateText.setText("Last Date for entries has ended");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Chooses between a status message and a join or request action from the event mode, the
     * joined and requested lists and the player fields. A mode other than inpub, org or join
     * changes nothing but still hides the progress dialog.
     */
    private void bindJoinState(){
        try {
            // Every status branch uses three levels in this order: assigned to a team (isPlayer,
            // with teamName), listed among players without a team, or only a joinee.
            switch (eventMode = getDataManager().getEventMode()){
                case "inpub":
                    //check if it is private or public event
                    if (getDataManager().getFromWhere().equals("public")){
                        if (requestedEvents.contains(eventJson.getString("_id"))){
                            requestCondLayout.setVisibility(View.VISIBLE);
                            updateLastDateText(false);
                        }else if (joinedEvents.contains(eventJson.getString("_id"))){
                            updateLastDateText(false);
                            if (isPlayer){
                                requestCondLayout.setVisibility(View.VISIBLE);
                                statusText.setText("You are a Player in this Event and have been assigned to " + teamName);
                            }else if (playerIds.contains(userJson.getString("_id"))){
                                statusText.setText("You are a Player in this Event.You haven't been assigned to any Team yet");
                                requestCondLayout.setVisibility(View.VISIBLE);
                            }else{
                                requestCondLayout.setVisibility(View.VISIBLE);
                                statusText.setText("You are a Joinee in this Event.You haven't been accepted as a player yet");
                            }
                            alertIcon.setImageResource(R.drawable.pla4_icon_alert4);
                        }else{
                            actionText.setText("REQUEST");
                            updateLastDateText(true);
                            requestCondLayout.setVisibility(View.GONE);
                        }
                    }else{
                        if (joinedEvents.contains(eventJson.getString("_id"))){
                            updateLastDateText(false);
                            if (isPlayer){
                                requestCondLayout.setVisibility(View.VISIBLE);
                                statusText.setText("You are a Player in this Event and have been assigned to " + teamName);
                            }else if (playerIds.contains(userJson.getString("_id"))){
                                requestCondLayout.setVisibility(View.VISIBLE);
                                statusText.setText("You are a Player in this Event.You haven't been assigned to any Team yet");
                            }else{
                                requestCondLayout.setVisibility(View.VISIBLE);
                                statusText.setText("You are a Joinee in this Event.You haven't been accepted as a player yet");
                            }
                            alertIcon.setImageResource(R.drawable.pla4_icon_alert4);
                        }else{
                            actionText.setText("JOIN");
                            updateLastDateText(true);
                            requestCondLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Organizer mode never offers joining; it always shows one of the three status
                // messages.
                case "org":
                    //keep join hidden
                    updateLastDateText(false);
                    if (isPlayer){
                        requestCondLayout.setVisibility(View.VISIBLE);
                        statusText.setText("You are a Player in this Event and have been assigned to " + teamName);
                    }else if (playerIds.contains(userJson.getString("_id"))){
                        requestCondLayout.setVisibility(View.VISIBLE);
                        statusText.setText("You are a Player in this Event.You haven't been assigned to any Team yet");
                    }else{
                        requestCondLayout.setVisibility(View.VISIBLE);
                        statusText.setText("You are a Joinee in this Event.You haven't been accepted as a player yet");
                    }
                    alertIcon.setImageResource(R.drawable.pla4_icon_alert4);

                    break;
                case "join":
                    //first check if user has joined or not
                    if (joinedEvents.contains(eventJson.getString("_id"))){
                        updateLastDateText(false);
                        if (isPlayer){
                            requestCondLayout.setVisibility(View.VISIBLE);
                            statusText.setText("You are a Player in this Event and have been assigned to " + teamName);
                        }else if (playerIds.contains(userJson.getString("_id"))){
                            requestCondLayout.setVisibility(View.VISIBLE);
                            statusText.setText("You are a Player in this Event.You haven't been assigned to any Team yet");
                        }else{
                            requestCondLayout.setVisibility(View.VISIBLE);
                            statusText.setText("You are a Joinee in this Event.You haven't been accepted as a player yet");
                        }
                        alertIcon.setImageResource(R.drawable.pla4_icon_alert4);
                    }else{
                        actionText.setText("JOIN");
                        updateLastDateText(true);
                        requestCondLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            // Reached only when no JSONException occurred; it closes the dialog opened in
            // loadJoinedEvents.
            hideProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the span between two millisecond times in hours, adding zero-padded minutes when not
     * whole: 7,200,000 ms gives "2", 9,000,000 gives "2:30", 7,500,000 gives "2:05", and a zero
     * span gives an empty string. Leftover seconds are dropped.
     */
    public String formatDuration(long milliseconds, long milliseconds2){
        long difference = milliseconds2 - milliseconds;
        long hours, minutes;
        String timeString;
        hours = difference/(60*60*1000);
        minutes = (difference/(1000*60))%60;

        if (minutes == 0){
            timeString  = String.valueOf(hours);
        }else{
            timeString = String.valueOf(hours) + ":" + (minutes < 10 ? "0" : "") + String.valueOf(minutes);
        }

        return (difference == 0) ? "" : timeString;
    }
    /**
     * Builds "Mon'yy" wrapped in html tags from a zero-based Calendar month, where yy is the last
     * two digits of the year; a month outside the twelve constants returns null.
     */
    public String formatMonthYear(int month,int year){
        String yyyy = String.valueOf(year);
        String yy = yyyy.substring(Math.max(yyyy.length() - 2, 0));
        String monthYear = null;
        switch (month){
            case Calendar.JANUARY:
                monthYear = "<html>" + "Jan" + "'" + yy + "</html>";
                break;
            case Calendar.FEBRUARY:
                monthYear = "<html>" + "Feb" + "'" + yy + "</html>";
                break;
            case Calendar.MARCH:
                monthYear = "<html>" + "Mar" + "'" + yy + "</html>";
                break;
            case Calendar.APRIL:
                monthYear = "<html>" + "Apr" + "'" + yy + "</html>";
                break;
            case Calendar.MAY:
                monthYear = "<html>" + "May" + "'" + yy + "</html>";
                break;
            case Calendar.JUNE:
                monthYear = "<html>" + "Jun" + "'" + yy + "</html>";
                break;
            case Calendar.JULY:
                monthYear = "<html>" + "Jul" + "'" + yy + "</html>";
                break;
            case Calendar.AUGUST:
                monthYear = "<html>" + "Aug" + "'" + yy + "</html>";
                break;
            case Calendar.SEPTEMBER:
                monthYear = "<html>" + "Sep" + "'" + yy + "</html>";
                break;
            case Calendar.OCTOBER:
                monthYear = "<html>" + "Oct" + "'" + yy + "</html>";
                break;
            case Calendar.NOVEMBER:
                monthYear = "<html>" + "Nov" + "'" + yy + "</html>";
                break;
            case Calendar.DECEMBER:
                monthYear = "<html>" + "Dec" + "'" + yy + "</html>";
                break;
        }
        return monthYear;
    }
    /**
     * Maps a Calendar DAY_OF_WEEK value to a three-letter name; any other value gives an empty
     * string.
     */
    public String formatWeekday(int day){
        String weekday = "";
        switch (day){
            case Calendar.SUNDAY:
                weekday = "Sun";
                break;
            case Calendar.MONDAY:
                weekday = "Mon";
                break;
            case Calendar.TUESDAY:
                weekday = "Tue";
                break;
            case Calendar.WEDNESDAY:
                weekday = "Wed";
                break;
            case Calendar.THURSDAY:
                weekday = "Thu";
                break;
            case Calendar.FRIDAY:
                weekday = "Fri";
                break;
            case Calendar.SATURDAY:
                weekday = "Sat";
                break;
        }
        return weekday;
    }
    //adapter for sponsors list
    class SponsorsAdapter extends RecyclerView.Adapter<SponsorsAdapter.SponsorViewHolder>{
        /**
         * Adapter over the event's sponsors array; each row shows the sponsor picture, falling
         * back to the event image, and the name with words capitalised.
         */
        private JSONArray sponsors;
        ViewGroup.LayoutParams layoutParams;
        int itemWidth;
        SponsorsAdapter(JSONArray sponsors){
            this.sponsors = sponsors;
            // Item width is the display width in pixels minus 40, computed once when the adapter
            // is built.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            this.itemWidth = size.x - 40;
        }
        @Override
        public SponsorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SponsorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsors_list,parent,false));
        }

        @Override
        public void onBindViewHolder(SponsorViewHolder holder, int position) {
            try {
                // Every bound row gets this fixed width, whatever width the sponsors_list layout
                // declares.
                layoutParams = holder.itemView.getLayoutParams();
                layoutParams.width = itemWidth;
                holder.itemView.setLayoutParams(layoutParams);
                //init
                ProfileImageLoader.loadImageWithFallback(getActivity(),holder.sponsorPic,sponsors.getJSONObject(position).getString("sponsor_pic"),R.drawable.eventimg);
                holder.sponsorName.setText(FormatUtil.capitalizeWords(sponsors.getJSONObject(position).get("sponsor_name").toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The list is attached only when the array is non-empty, so this is at least one
            // whenever it is asked.
            return sponsors.length();
        }
        class SponsorViewHolder extends RecyclerView.ViewHolder {
            ImageView sponsorPic;
            TextView sponsorName;
            SponsorViewHolder(View view) {
                super(view);
                sponsorPic = (ImageView) itemView.findViewById(R.id.sponsors_pic);
                sponsorName = (TextView) itemView.findViewById(R.id.sponsors_name);
            }
        }


    }


}
