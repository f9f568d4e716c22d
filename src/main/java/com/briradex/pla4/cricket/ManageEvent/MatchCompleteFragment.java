/*
 * Shows a confirmation screen for completing an event. It reads the stored event JSON, fills in
 * the winner and loser names with initials badges, and hides the award sections. Tapping skip sets
 * completed_status to COMPLETED and posts the whole event object to event_complete. On success the
 * response data is saved and the screen switches to MatchesFragment, the same target the back
 * button uses. Having no connection, or getting a request error, shows the base fragment's error
 * messages instead.
 */
package com.briradex.pla4.cricket.ManageEvent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.info.MatchesFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.EventData;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchCompleteFragment extends BaseFragment {

    /**
     * Event JSON shared by onCreateView and the skip handler.
     */
    JSONObject eventData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        final View view = inflater.inflate(R.layout.fragment_match_complete, container, false);
        setElevation(view.findViewById(R.id.topbar));

        final TextView winnercircle = (TextView) view.findViewById(R.id.t1_color);
        final TextView loosercircle  = (TextView) view.findViewById(R.id.t1_color1);
        final TextView winnerName = (TextView) view.findViewById(R.id.team1_name);
        final TextView loserName = (TextView) view.findViewById(R.id.team1_name1);

        final EventData eventDataEntity = getDataManager().getMatch();

        // This empty object is the fallback if the stored JSON does not parse; getString below
        // then throws and the rest of the setup is skipped.
        eventData = new JSONObject();

        try  {
            eventData = new JSONObject(eventDataEntity.getEventJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing key throws and skips everything after it in this block, including the skip and
        // back listeners and setManageScreen.
        try  {
            String winner = eventData.getString("winnerofevent_name");
            // An empty winner name shows -- and hides the badge instead of showing empty initials;
            // the loser is handled the same way below.
            if(!winner.equals("")) {
                winnerName.setText(winner);
                winnercircle.setText(FormatUtil.initials(winner));
                winnercircle.setBackgroundResource(R.drawable.green_circle);
            } else {
                winnerName.setText("--");
                winnercircle.setVisibility(View.GONE);
            }
            String looser = eventData.getString("looserofevent_name");
            if(!looser.equals("")) {
                loserName.setText(looser);
                loosercircle.setText(FormatUtil.initials(looser));
                loosercircle.setBackgroundResource(R.drawable.yellow_circle);
            } else {
                loserName.setText("--");
                loosercircle.setVisibility(View.GONE);
            }

            RelativeLayout skip = (RelativeLayout)view.findViewById(R.id.skip);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Changes the shared eventData in place, so a repeated tap or a retry
                        // sends the same object with the flag already set.
                        eventData.put("completed_status", "COMPLETED");
                        completeEvent(eventData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            ((TextView)view.findViewById(R.id.skipto_invite)).setText("COMPLETE EVENT");
            ((TextView)view.findViewById(R.id.title)).setText("COMPLETE EVENT");
            // The match-complete layout's award parts stay unfilled for an event, so they are hidden.
            view.findViewById(R.id.award_part).setVisibility(View.GONE);
            view.findViewById(R.id.award_part1).setVisibility(View.GONE);

            FrameLayout back = (FrameLayout)view.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showManageEvent();
                }
            });
            // Records which manage screen is showing.
            getDataManager().setManageScreen("EventComplete");
        }catch (JSONException e)  {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Sends nothing without a connection; in that case only the no-internet error is shown.
     */
    private void completeEvent(JSONObject eventData) {
        if (isConnected()) {
            showProgressDialog();

            getConnectionTracker().post("event_complete", eventData,
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject responseObj) {
                            try {
                                // If the response lacks data, the exception skips saving and
                                // navigation, but the dialog is still hidden below.
                                getDataManager().saveBasicData(responseObj.get("data").toString());
                                showManageEvent();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            hideProgressDialog();
                        }

                        @Override
                        public void onError(String message) {
                            // Any request failure shows the recheck-internet message and stays on
                            // this screen.
                            showRecheckInternetError();
                            hideProgressDialog();
                        }
                    });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Used both after a successful completion and by the back button.
     */
    public void showManageEvent() {
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new MatchesFragment()).commit();
    }
}
