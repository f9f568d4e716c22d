/*
 * Lists the event's matches as award cards ordered by matchwisenum and routes a tap on a finished
 * match to AddAwardsFragment. onCreateView parses the match list from the data manager and passes
 * it to loadMatches, whose deferred observable runs sortMatchesByNumber through RequestManager.
 * onSuccess takes the sorted "result" array, stores it in matches and sets an AwardAdapter on it.
 * The adapter fills each row with match number, a status badge, winner icons, team labels and
 * award state, and its click listener reads the same array at tap time.
 */
package com.briradex.pla4.cricket.ManageEvent.awards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

/**
 * Needs an arguments bundle: onCreateView reads "what" from getArguments() without a null check,
 * and ManageAwardsFragment always supplies one.
 */
public class OneStageAwardsFragment extends BaseFragment {

    /**
     * Holds the parsed match list, which onSuccess then replaces with the sorted array; the
     * adapter holds that same reference.
     */
    JSONArray matches = null;
    /**
     * Either manage or view as passed by ManageAwardsFragment; it is sent on to AddAwardsFragment
     * as "what".
     */
    String mode = "";
    RecyclerView awardsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.simple_recycle, container, false);

        ViewCompat.setElevation(rootView.findViewById(R.id.topbar), 5.0F);

        // Records this screen name under both the manage and the joinee keys.
        getDataManager().setManageScreen("OneStageAwardlist");
        getDataManager().setJoineeScreen("OneStageAwardlist");

        awardsList = (RecyclerView) rootView.findViewById(R.id.list);
        awardsList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getHostActivity());
        awardsList.setLayoutManager(llm);
        Bundle bundle = getArguments();
        mode = bundle.getString("what");
        EventData eventData = getDataManager().getMatch();
        try {
            matches = new JSONArray(eventData.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorting happens asynchronously through the request manager, so the list has no adapter
        // until onSuccess runs.
        loadMatches(matches);

        // Handle Back via Arrow
        FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBack();
            }
        });

        return rootView;
    }

    /**
     * Always returns to ManageAwardsFragment, which rebuilds and recounts in its own onCreateView.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageAwardsFragment()).commit();
    }

    /**
     * items is final so the anonymous Callable can capture it. The observable is deferred, so
     * sorting runs only when RequestManager subscribes. The dialog shown here is hidden in both
     * onSuccess and onError.
     */
    public void loadMatches(final JSONArray items) {
        showProgressDialog();

        RequestManager.JsonCallback callback = new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // obj is the object built by sortMatchesByNumber. If it lacks "result", the
                    // catch leaves matches as the unsorted array and the adapter is still built.
                    matches = obj.getJSONArray("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                awardsList.setAdapter(new AwardAdapter(matches));
                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return sortObservable();
                    }

                    public ObservableSource<? extends JSONObject> sortObservable() {
                        return Observable.just(sortMatchesByNumber(items));
                    }
                });
            }
        };

        getRequestManager().subscribeJson(callback);

    }

    // Repeatedly takes the remaining match with the lowest matchwisenum
    private JSONObject sortMatchesByNumber(JSONArray mArray){
        // Selection sort over a JsonList copy parsed from the array's text, so the input JSONArray
        // is left unchanged. Each of matchCount passes scans the remaining entries, keeps the
        // index of the smallest matchwisenum in jCount, appends that entry to newArray and removes
        // it from the list. Example: numbers 3, 1, 2 give picks 1 (index 1), then 2 (index 1 of
        // [3, 2]), then 3. The strict comparison keeps equal numbers in input order, and the cost
        // grows with the square of the match count.
        int matchCount = mArray.length();
        JsonList mJson = JsonParser.parse(mArray.toString());
        JSONArray newArray = new JSONArray();
        int i = 0;
        int jCount = 0;
        while (i < matchCount) {
            int j;
            try {
                // Each pass restarts the minimum at this bound, so the first parsed matchwisenum
                // below it becomes the candidate.
                Integer num = 1000000000;
                for (j=0; j<mJson.size(); j++) {
                    JsonDocument match = mJson.getDocument(j);
                    // Reading through get and toString lets parseInt accept matchwisenum whether
                    // the JSON holds it as a number or as a string.
                    if (num > Integer.parseInt(match.get("matchwisenum").toString())) {
                        num = Integer.parseInt(match.get("matchwisenum").toString());
                        jCount = j;
                    }
                }
                // Converting back through toString yields an org.json object for newArray.
                // Removing the picked entry keeps the next pass from choosing it again.
                newArray.put(new JSONObject(mJson.get(jCount).toString()));
                mJson.remove(jCount);
                i++;
            } catch (JSONException e1) {
                e1.printStackTrace();
                break;
            }
        }
        // Wrapped under "result" because onSuccess reads that key.
        JSONObject matchesObj = new JSONObject();
        try {
            matchesObj.put("result",newArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return matchesObj;
    }

    /**
     * Binds one awarding_layout row per entry of the array it was built with; getItemCount follows
     * that array's length.
     */
    class AwardAdapter extends RecyclerView.Adapter<AwardAdapter.MatchViewHolder> {

        private JSONArray matches;


        AwardAdapter(JSONArray matches) {
            this.matches = matches;
        }

        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MatchViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.awarding_layout, viewGroup, false));
        }

        /**
         * Caches the row's views once, so binding only sets text, images and visibility.
         */
        class MatchViewHolder extends RecyclerView.ViewHolder {

            TextView matchNum;
            TextView roundNum;
            TextView groupNum;
            ImageView winner1Image;
            TextView matchStatus;
            TextView team1Color;
            TextView team1Label;
            TextView team2Label;
            TextView team2Color;
            ImageView winner2Image;
            TextView winLabel;

            MatchViewHolder(View awardView) {
                super(awardView);
                matchNum = (TextView)awardView.findViewById(R.id.match_num);
                roundNum = (TextView)awardView.findViewById(R.id.round_num);
                groupNum = (TextView)awardView.findViewById(R.id.group_num);
                winner1Image = (ImageView)awardView.findViewById(R.id.winner1);
                matchStatus = (TextView)awardView.findViewById(R.id.match_status);
                team1Color = (TextView)awardView.findViewById(R.id.t1_color);
                team1Label = (TextView)awardView.findViewById(R.id.t1);
                team2Label = (TextView)awardView.findViewById(R.id.t2);
                team2Color = (TextView)awardView.findViewById(R.id.t2_color);
                winner2Image = (ImageView)awardView.findViewById(R.id.winner2);
                winLabel = (TextView)awardView.findViewById(R.id.win_txt);
            }
        }

        /**
         * Scratch values overwritten on every bind. The click listener does not read them; it
         * rereads the match JSON by position.
         */
        String team1Num;
        String team2Num;
        String team1Name;
        String team2Name;

        @Override
        public void onBindViewHolder(AwardAdapter.MatchViewHolder awardHolder, final int i) {
            try {
                awardHolder.matchNum.setText("Match-" + matches.getJSONObject(i).get("matchwisenum").toString());
                team1Num = matches.getJSONObject(i).getString("team1num");
                team2Num = matches.getJSONObject(i).getString("team2num");
                team1Name = matches.getJSONObject(i).getString("team1name");
                team2Name = matches.getJSONObject(i).getString("team2name");
                // An award_status of COMPLETED hides the note, WALKOVER shows "(Walkover)", and
                // any other value shows "(Not Awarded)".
                if (matches.getJSONObject(i).getString("award_status").equals("COMPLETED")||matches.getJSONObject(i).getString("award_status").equals("WALKOVER")) {
                    awardHolder.winLabel.setVisibility(View.GONE);
                    if (matches.getJSONObject(i).getString("award_status").equals("WALKOVER")) {
                        awardHolder.winLabel.setText("(Walkover)");
                        awardHolder.winLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    awardHolder.winLabel.setText("(Not Awarded)");
                    awardHolder.winLabel.setVisibility(View.VISIBLE);
                }
                // Status badge: COMPLETED and WALKOVER show as they are, and any status containing
                // D/L shows as COMPLETED, all with the completed background. Other matches show
                // LIVE when toss is anything but not_started, and UPCOMING otherwise.
                if (matches.getJSONObject(i).getString("status").equals("COMPLETED")||matches.getJSONObject(i).getString("status").equals("WALKOVER")||matches.getJSONObject(i).getString("status").contains("D/L")) {
                    if (matches.getJSONObject(i).getString("status").contains("D/L")) {
                        awardHolder.matchStatus.setText("COMPLETED");
                    } else {
                        awardHolder.matchStatus.setText(matches.getJSONObject(i).getString("status"));
                    }
                    awardHolder.matchStatus.setBackgroundResource(R.drawable.completed);
                } else {
                    if (!matches.getJSONObject(i).getString("toss").equals("not_started")) {
                        awardHolder.matchStatus.setText("LIVE");
                        awardHolder.matchStatus.setBackgroundResource(R.drawable.live);
                    } else if (matches.getJSONObject(i).getString("toss").equals("not_started")) {
                        awardHolder.matchStatus.setText("UPCOMING");
                        awardHolder.matchStatus.setBackgroundResource(R.drawable.upcoming);
                    }
                }
                // An empty winnerofmatch_id hides both icons. Otherwise the side whose team1num
                // matches gets the winner cup; on a walkover that side gets the walkover icon and
                // the other side gets the loser cup. Any winner id not equal to team1num is
                // treated as team2.
                if (matches.getJSONObject(i).getString("winnerofmatch_id").equals("")) {
                    awardHolder.winner1Image.setVisibility(View.GONE);
                    awardHolder.winner2Image.setVisibility(View.GONE);
                } else {
                    if (matches.getJSONObject(i).getString("winnerofmatch_id").equals(matches.getJSONObject(i).getString("team1num"))) {
                        awardHolder.winner1Image.setVisibility(View.VISIBLE);
                        awardHolder.winner2Image.setVisibility(View.GONE);
                        if (matches.getJSONObject(i).getString("status").equals("WALKOVER")) {
                            awardHolder.winner1Image.setImageResource(R.drawable.walkover);
                            awardHolder.winner2Image.setVisibility(View.VISIBLE);
                            awardHolder.winner2Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                        } else {
                            awardHolder.winner1Image.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                            awardHolder.winner2Image.setVisibility(View.GONE);
                        }
                    } else {
                        awardHolder.winner1Image.setVisibility(View.GONE);
                        awardHolder.winner2Image.setVisibility(View.VISIBLE);
                        if (matches.getJSONObject(i).getString("status").equals("WALKOVER")) {
                            awardHolder.winner2Image.setImageResource(R.drawable.walkover);
                            awardHolder.winner1Image.setVisibility(View.VISIBLE);
                            awardHolder.winner1Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                        } else {
                            awardHolder.winner2Image.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                            awardHolder.winner1Image.setVisibility(View.GONE);
                        }
                    }
                }
                // A team number containing a hyphen is shown as a label instead of a name. The
                // label starts "LM " if the number contains L anywhere, else "WM ", followed by
                // the characters after a hyphen found two or three places from the end, or else by
                // the last three characters. Examples: "A-7" gives "WM 7", "L-12" gives "LM 12"
                // and "W-123" gives "WM 123". The initials badge is hidden in this case.
                if (team1Num.contains("-")) {
                    if ((String.valueOf(team1Num.charAt(team1Num.length() - 2))).equals("-")) {
                        if (team1Num.contains("L")) {
                            awardHolder.team1Label.setText("LM " + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            awardHolder.team1Label.setText("WM " + team1Num.charAt(team1Num.length() - 1));
                        }
                    } else if ((String.valueOf(team1Num.charAt(team1Num.length() - 3))).equals("-")) {
                        if (team1Num.contains("L")) {
                            awardHolder.team1Label.setText("LM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            awardHolder.team1Label.setText("WM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        }
                    } else {
                        if (team1Num.contains("L")) {
                            awardHolder.team1Label.setText("LM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            awardHolder.team1Label.setText("WM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        }
                    }
                    awardHolder.team1Color.setVisibility(View.GONE);
                } else {
                    // Otherwise the team name is shown, with FormatUtil.initials of that name in
                    // the color badge.
                    awardHolder.team1Label.setText(team1Name);
                    awardHolder.team1Color.setText(FormatUtil.initials(team1Name));
                    awardHolder.team1Color.setVisibility(View.VISIBLE);
                }
                // Applies the same label rules as for team1 to team2num and team2name.
                if (team2Num.contains("-")) {
                    if ((String.valueOf(team2Num.charAt(team2Num.length() - 2))).equals("-")) {
                        if (team2Num.contains("L")) {
                            awardHolder.team2Label.setText("LM " + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            awardHolder.team2Label.setText("WM " + team2Num.charAt(team2Num.length() - 1));
                        }
                    } else if ((String.valueOf(team2Num.charAt(team2Num.length() - 3))).equals("-")) {
                        if (team2Num.contains("L")) {
                            awardHolder.team2Label.setText("LM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            awardHolder.team2Label.setText("WM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        }
                    } else {
                        if (team2Num.contains("L")) {
                            awardHolder.team2Label.setText("LM " + team2Num.charAt(team2Num.length() - 3) + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            awardHolder.team2Label.setText("WM " + team2Num.charAt(team2Num.length() - 3) + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        }
                    }
                    awardHolder.team2Color.setVisibility(View.GONE);
                } else {
                    awardHolder.team2Label.setText(team2Name);
                    awardHolder.team2Color.setText(FormatUtil.initials(team2Name));
                    awardHolder.team2Color.setVisibility(View.VISIBLE);
                }
                // The listener captures the final position i and reads the adapter's array at that
                // position when tapped.
                awardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // A walkover, or COMPLETED with no winner (no result), only shows a
                            // message. Only COMPLETED with a winner, or a D/L match, opens awards.
                            if (matches.getJSONObject(i).getString("status").equals("WALKOVER")) {
                                Toast.makeText(getHostActivity(), "This Match is a walkover", Toast.LENGTH_SHORT).show();
                            } else if (matches.getJSONObject(i).getString("status").equals("COMPLETED") && (matches.getJSONObject(i).getString("winnerofmatch_id").equals(""))) {
                                Toast.makeText(getHostActivity(), "This Match is a No Result", Toast.LENGTH_SHORT).show();
                            } else if (matches.getJSONObject(i).getString("status").equals("COMPLETED") || matches.getJSONObject(i).getString("status").contains("D/L")) {
                                // The match JSON, its list position, mode, and the back and tabs
                                // values go into the arguments for AddAwardsFragment.
                                Fragment analyticsFragment = new AddAwardsFragment();
                                Bundle bundle = new Bundle();
                                try {
                                    bundle.putString("match", matches.getJSONObject(i).toString());
                                    bundle.putInt("position", i);
                                    bundle.putString("what",mode);
                                    bundle.putString("back", "single");
                                    bundle.putString("tabs", "0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                analyticsFragment.setArguments(bundle);
                                getFragmentManager().beginTransaction().replace(R.id.manage_container, analyticsFragment).commit();
                            } else {
                                // Live or upcoming matches: the roles join, public and invted get
                                // the organizer message, and every other role is asked to complete
                                // the match.
                                String userRole = getDataManager().getEventMode();
                                if (userRole.equals("join") || userRole.equals("public") || userRole.equals("invted")) {
                                    Toast.makeText(getHostActivity(), "This Match is not yet completed by Organizer", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getHostActivity(), "Please Complete The Match", Toast.LENGTH_SHORT).show();
                                }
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
            return matches.length();
        }
    }
}
