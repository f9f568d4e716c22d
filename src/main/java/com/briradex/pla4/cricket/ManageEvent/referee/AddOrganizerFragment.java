/*
 * Shows umpire and scorer assignment totals for the current event's matches and links to the
 * scorer and umpire assignment screens. onCreateView parses the match list and shows its length.
 * loadStats then counts the matches that lack umpires or scorers inside a deferred observable run
 * by the request manager, and the success callback turns those counts into assigned and unassigned
 * figures. The counts live in fields shared by countUnassigned and the callback, and they are only
 * correct once countUnassigned has run. The back button and both assign buttons replace the manage
 * container's content.
 */
package com.briradex.pla4.cricket.ManageEvent.referee;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrganizerFragment extends BaseFragment {
    /**
     * rootView is kept as a field because the loadStats callback looks up views after onCreateView
     * has returned.
     */
    View rootView;
    JSONArray matches;
    /**
     * matchCount is set once from the parsed list; both unassigned counters start at zero and only
     * countUnassigned increments them.
     */
    int matchCount=0;
    int unassignedUmpires=0;
    int unassignedScorers=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_additionalorganizer, container, false);

        setElevation((RelativeLayout) rootView.findViewById(R.id.topbar));


        // Starting with an empty array means a parse failure still leaves a usable list, so
        // matchCount becomes 0.
        matches = new JSONArray();

        EventData  eventData = getDataManager().getMatch();
        try{
            matches = new JSONArray(eventData.getMatches());
        }catch (JSONException e){
            e.printStackTrace();
        }

        matchCount = matches.length();

        TextView matchesTotalmatch=rootView.findViewById(R.id.match_tottal);
        TextView matchesTotalTotal=rootView.findViewById(R.id.matches_total);

        // The match label and the total label both show the full match count.
        matchesTotalmatch.setText(""+matchCount);
        matchesTotalTotal.setText(""+matchCount);

        // loadStats depends on matches and matchCount, which are set above.
        loadStats();

        FrameLayout back=rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrganizerMenu();
            }
        });

        Button assign_scorer = rootView.findViewById(R.id.assign_scorer);
        assign_scorer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.manage_container, new AssignScorerFragment())
                        .commit();
            }
        });

        Button assign_umpire = rootView.findViewById(R.id.assign_umpire);
        assign_umpire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.manage_container, new RefereeAssignFragment())
                        .commit();
            }
        });

        getDataManager().setManageScreen("addorganizer");

        TextView tv1=rootView.findViewById(R.id.sollu);
        String text1="<html><b>Assign Referee to matches:</b>Referee thus assigned will see their matches for which they have been assigned as a Referee in the additional organizer button visible in their Event card";
        // Html.fromHtml renders the leading <b> part in bold.
        tv1.setText(Html.fromHtml(text1));

        TextView tv2=rootView.findViewById(R.id.sollu1);
        String text2="<html><b>Assign Scorer to matches:</b>All scorers thus assigned will get to the scorer the Match! Scorer thus assigned will need to open Event card to additional organizer and see the match listed for them to start scoring";
        tv2.setText(Html.fromHtml(text2));


        return rootView;
    }

    public void loadStats(){
        showProgressDialog();

        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                TextView matchesAssignedU=rootView.findViewById(R.id.matches_assigned_u);
                TextView matchesUnassignedU=rootView.findViewById(R.id.matches_unassigned_u);

                // Assigned is derived as total minus unassigned. For example, 10 matches with 3
                // lacking both umpires show 7 assigned and 3 unassigned.
                matchesAssignedU.setText(""+(matchCount-unassignedUmpires));
                matchesUnassignedU.setText(""+unassignedUmpires);

                TextView matchesAssignedS=rootView.findViewById(R.id.matches_assigned_s);
                TextView matchesUnassignedS=rootView.findViewById(R.id.matches_unassigned_s);

                matchesAssignedS.setText(""+(matchCount-unassignedScorers));
                matchesUnassignedS.setText(""+unassignedScorers);

                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {

                // defer runs countUnassigned at subscription, so the counters are filled before
                // onSuccess reads them. The emitted object is empty.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        return Observable.just(countUnassigned());
                    }
                });

            }
        });

    }

    // A match counts as unassigned for umpires only when both umpire slots are empty.
    public JSONObject countUnassigned(){
        // Each match has its own try block, so a missing key skips only the rest of that match's
        // checks. If umpire1_id is missing, that match is left out of both counts, and the loop
        // goes on to the next match.
        for(int i=0;i<matchCount;i++){
            try {
                    if ((matches.getJSONObject(i).get("umpire1_id").toString().equals("") && matches.getJSONObject(i).get("umpire2_id").toString().equals(""))) {
                        unassignedUmpires++;
                    }

                    // A match counts as unassigned for scorers when its single scorer_id slot is
                    // empty.
                    if (matches.getJSONObject(i).get("scorer_id").toString().equals("")) {
                        unassignedScorers++;
                    }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return new JSONObject();
    }

    /**
     * Replaces the manage container's content with the invite options screen without adding to the
     * back stack.
     */
    public void showOrganizerMenu(){
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new InviteOptionsFragment())
                .commit();
    }
}
