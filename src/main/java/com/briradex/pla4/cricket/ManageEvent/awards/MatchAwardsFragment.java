/*
 * Lists the event's stage "2" matches in ascending match-number order, showing each match's
 * number, match status, award status, winner cups and team names, and opens an award editor when a
 * finished match is tapped. onCreateView builds the RecyclerView, parses the event's match JSON
 * into the shared matches field and then calls loadMatches. loadMatches hands the request manager
 * a deferred observable that runs sortMatchesByNumber over that field. Its success callback
 * replaces matches with the filtered, sorted array and gives it to a new AwardsAdapter. The
 * progress dialog is shown before the request and hidden in both the success and the error
 * callback.
 */
package com.briradex.pla4.cricket.ManageEvent.awards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager.JsonCallback;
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

public class MatchAwardsFragment extends BaseFragment {

    RecyclerView recyclerView;
    /**
     * Holds the event's full match list after onCreateView, then the filtered and sorted list
     * after a successful load; sortMatchesByNumber reads whatever it holds when the observable
     * runs.
     */
    JSONArray matches;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qualifying_awads_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        EventData eventData=getDataManager().getMatch();


        try {
            // Must run before loadMatches, because the sort reads matches; on a parse failure the
            // stack trace is printed and matches keeps the value it had before.
            matches=new JSONArray(eventData.getMatches());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadMatches();
        return view;
    }

    public void loadMatches() {
        showProgressDialog();
        getRequestManager().subscribeJson(new JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones sortMatchesByNumber until subscription, so the filtering and
                // sorting happen when subscribeJson subscribes, not when getObservable is called.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        JSONObject jsonObject= sortMatchesByNumber();
                        return Observable.just(jsonObject);
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // If "result" is absent, for example because sortMatchesByNumber caught an
                    // exception and returned an empty object, getJSONArray throws and matches
                    // stays the unfiltered list from onCreateView.
                    matches=data.getJSONArray("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is built on every success and keeps a reference to the same array
                // this fragment now holds.
                recyclerView.setAdapter(new AwardsAdapter(matches));
                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                // The error path hides the dialog too, so no path leaves the progress dialog open.
                showGenericError();
                hideProgressDialog();
            }
        });

    }

    // Keeps only stage "2" matches and orders them by ascending match number.
    public  JSONObject sortMatchesByNumber() {
        // The length of the unfiltered list bounds the filter loop, not the number of matches that
        // are kept.
        int size=matches.length();
        JSONObject result=new JSONObject();
        try {
            JSONArray jsonArray=new JSONArray();

            for (int k=0;k<size;k++){
                JSONObject match=matches.getJSONObject(k);
                // A match without a "stage" key throws JSONException, which abandons the whole
                // sort and leaves result empty.
                String stage= match.getString("stage");
                if (stage.equals("2")){
                    jsonArray.put(matches.getJSONObject(k));
                }
            }

            // The filtered array is reparsed into a JsonList so each sort pass can remove the
            // match it has taken from the pool being searched.
            JsonList remaining = JsonParser.parse(jsonArray.toString());
            JSONArray sortedMatches = new JSONArray();

            // The pass count is fixed at the filtered count, while remaining.size() shrinks by one
            // per pass.
            int siz=jsonArray.length();

            // location is not reset between passes; each pass overwrites it as soon as a
            // document's number is below min.
            int location = 0;
            // Selection sort. Each pass takes the smallest remaining matchwisenum, appends it and
            // removes it from remaining, so the loop runs once per filtered match. Example: numbers
            // 5, 2, 9 come out as 2, 5, 9.
            for (int j = 0; j < siz; j++) {

                // Any matchwisenum below this starting value replaces it on the first comparison.
                // Because the test is strict, equal numbers keep their filtered order: two matches
                // numbered 3 come out in the order they were found.
                int min = 1000000000;
                for (int i = 0; i < remaining.size(); i++) {
                    JsonDocument document = remaining.getDocument(i);

                    // matchwisenum must parse as an int; parseInt throws NumberFormatException,
                    // which is not a JSONException and so is not handled by the catch below.
                    if (min>Integer.parseInt(document.get("matchwisenum").toString())){
                        min=Integer.parseInt(document.get("matchwisenum").toString());
                        location = i;
                    }
                }

                // Each picked document is turned back into an org.json JSONObject through its
                // string form, so sortedMatches holds only standard JSON objects.
                sortedMatches.put(new JSONObject(remaining.get(location).toString()));
                remaining.remove(location);
            }


            // Only reached when every step succeeded; on any JSONException the method returns the
            // still-empty result.
            result.put("result",sortedMatches);
    }
    catch (JSONException e){
        e.printStackTrace();
    }
        return  result;

}

    /**
     * Binds one match per row from the array it was given; row index equals the array index.
     */
    class AwardsAdapter extends RecyclerView.Adapter<AwardsAdapter.AwardsViewHolder> {

        private JSONArray matches;
        /**
         * These fields hold the values of the row bound most recently and are only read inside
         * onBindViewHolder.
         */
        String team1Num, team2Num;
        String team1Name,team2Name;

        AwardsAdapter(JSONArray matches) {
            this.matches = matches;
        }

        @Override
        public AwardsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AwardsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.awarding_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(AwardsViewHolder holder, int position) {
            try {
                // For example, a matchwisenum of 7 is shown as "Match-7".
                holder.matchNumText.setText("Match-"+matches.getJSONObject(position).get("matchwisenum").toString());
                team1Num=matches.getJSONObject(position).getString("team1num");
                team2Num=matches.getJSONObject(position).getString("team2num");
                team1Name=matches.getJSONObject(position).getString("team1name");
                team2Name=matches.getJSONObject(position).getString("team2name");

                  //Awarding status
                if (matches.getJSONObject(position).getString("award_status").equals("COMPLETED")||matches.getJSONObject(position).getString("award_status").equals("WALKOVER")) {
                    // winText is hidden for a COMPLETED award status and shows "(Walkover)" for a
                    // WALKOVER one.
                    holder.winText.setVisibility(View.GONE);
                    if (matches.getJSONObject(position).getString("award_status").equals("WALKOVER")) {
                        holder.winText.setText("(Walkover)");
                        holder.winText.setVisibility(View.VISIBLE);
                    }
                }else {
                    // Any award status other than COMPLETED or WALKOVER, including an empty one,
                    // is shown as not awarded.
                    holder.winText.setText("(Not Awarded)");
                    holder.winText.setVisibility(View.VISIBLE);
                }

                //Match status
                if (matches.getJSONObject(position).getString("status").equals("COMPLETED")||matches.getJSONObject(position).getString("status").equals("WALKOVER")||matches.getJSONObject(position).getString("status").contains("D/L")) {
                    // Statuses containing "D/L" are displayed as plain COMPLETED but use the same
                    // completed background.
                    if( matches.getJSONObject(position).getString("status").contains("D/L")){
                        holder.statusText.setText("COMPLETED");
                    }else {
                        holder.statusText.setText(matches.getJSONObject(position).getString("status"));
                    }
                    holder.statusText.setBackgroundResource(R.drawable.completed);

                } else {
                    // A match that is not finished counts as live once its toss value is anything
                    // other than "not_started". The else-if below always holds when reached, so
                    // one of the two labels is always set.
                    if (!matches.getJSONObject(position).getString("toss").equals("not_started")) {
                        holder.statusText.setText("LIVE");
                        holder.statusText.setBackgroundResource(R.drawable.live);
                    } else if (matches.getJSONObject(position).getString("toss").equals("not_started")) {
                        holder.statusText.setText("UPCOMING");
                        holder.statusText.setBackgroundResource(R.drawable.upcoming);
                    }

                }

                //Winner status
                if (!matches.getJSONObject(position).getString("winnerofmatch_id").equals("")){
                    // Only an exact match with team1num gives team 1 the cup; any other non-empty
                    // id gives it to team 2. In a walkover the winner shows the walkover image and
                    // the other side a loser cup, so both images are visible.
                    if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(matches.getJSONObject(position).getString("team1num"))){
                        holder.winner1Image.setVisibility(View.VISIBLE);
                        holder.winner2Image.setVisibility(View.GONE);
                        if (matches.getJSONObject(position).getString("status").equals("WALKOVER")) {
                            holder.winner1Image.setImageResource(R.drawable.walkover);
                            holder.winner2Image.setVisibility(View.VISIBLE);
                            holder.winner2Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                        }else {
                            holder.winner1Image.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                            holder.winner2Image.setVisibility(View.GONE);
                        }
                    }else {
                        holder.winner1Image.setVisibility(View.GONE);
                        holder.winner2Image.setVisibility(View.VISIBLE);
                        if (matches.getJSONObject(position).getString("status").equals("WALKOVER")) {
                            holder.winner2Image.setImageResource(R.drawable.walkover);
                            holder.winner1Image.setVisibility(View.VISIBLE);
                            holder.winner1Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                        }else {
                            holder.winner2Image.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                            holder.winner1Image.setVisibility(View.GONE);
                        }
                    }
                }else {
                    holder.winner1Image.setVisibility(View.GONE);
                    holder.winner2Image.setVisibility(View.GONE);
                }

                // Team ids containing "-" are placeholders, shown as "LM"/"WM" plus the trailing match number
                if (team1Num.contains("-")) {
                    // The position of the last "-" picks how many trailing characters form the
                    // number. For example, "L-7" has "-" second from the end and shows "LM 7",
                    // "W-12" has it third from the end and shows "WM 12", and any other layout
                    // takes the last three characters. The "L" test looks at the whole id, not
                    // only its first character.
                    if (String.valueOf(team1Num.charAt(team1Num.length() - 2)).equals("-")) {
                        if (team1Num.contains("L")){
                            holder.team1Text.setText("LM "+team1Num.charAt(team1Num.length() - 1));
                        }else {
                            holder.team1Text.setText("WM "+team1Num.charAt(team1Num.length() - 1));
                        }
                    } else if (String.valueOf(team1Num.charAt(team1Num.length() - 3)).equals("-")) {
                        if (team1Num.contains("L")){
                            holder.team1Text.setText("LM " +team1Num.charAt(team1Num.length() - 2)+team1Num.charAt(team1Num.length() - 1));
                        }else {
                            holder.team1Text.setText("WM " +team1Num.charAt(team1Num.length() - 2)+team1Num.charAt(team1Num.length() - 1));
                        }
                    } else {
                        if (team1Num.contains("L")){
                            holder.team1Text.setText("LM " +team1Num.charAt(team1Num.length() - 3)+team1Num.charAt(team1Num.length() - 2)+team1Num.charAt(team1Num.length() - 1));
                        }else {
                            holder.team1Text.setText("WM " +team1Num.charAt(team1Num.length() - 3)+team1Num.charAt(team1Num.length() - 2)+team1Num.charAt(team1Num.length() - 1));
                        }
                    }
                    // Placeholder teams have no name, so the initials badge is hidden.
                    holder.team1ColorText.setVisibility(View.GONE);
                }else {
                    holder.team1Text.setText(team1Name);
                    // Real teams show their name plus a badge with the initials that
                    // FormatUtil.initials produces from it.
                    holder.team1ColorText.setText(FormatUtil.initials(team1Name));
                    holder.team1ColorText.setVisibility(View.VISIBLE);
                }

                // Team 2 follows the same placeholder rules as team 1.
                if (team2Num.contains("-")) {
                    if (String.valueOf(team2Num.charAt(team2Num.length() - 2)).equals("-")) {
                        if (team2Num.contains("L")) {
                            holder.team2Text.setText("LM "+team2Num.charAt(team2Num.length() - 1));
                        } else {
                            holder.team2Text.setText("WM "+team2Num.charAt(team2Num.length() - 1));
                        }
                    } else if (String.valueOf(team2Num.charAt(team2Num.length() - 3)).equals("-")) {
                        if (team2Num.contains("L")) {
                            holder.team2Text.setText("LM " +team2Num.charAt(team2Num.length() - 2)+team2Num.charAt(team2Num.length() - 1));
                        } else {
                            holder.team2Text.setText("WM " +team2Num.charAt(team2Num.length() - 2)+team2Num.charAt(team2Num.length() - 1));
                        }
                    } else {
                        if (team2Num.contains("L")) {
                            holder.team2Text.setText("LM " +team2Num.charAt(team2Num.length() - 3)+team2Num.charAt(team2Num.length() - 2)+team2Num.charAt(team2Num.length() - 1));
                        } else {
                            holder.team2Text.setText("WM " +team2Num.charAt(team2Num.length() - 3)+team2Num.charAt(team2Num.length() - 2)+team2Num.charAt(team2Num.length() - 1));
                        }
                    }
                    holder.team2ColorText.setVisibility(View.GONE);
                }else {
                    holder.team2Text.setText(team2Name);
                    holder.team2ColorText.setText(FormatUtil.initials(team2Name));
                    holder.team2ColorText.setVisibility(View.VISIBLE);
                }


                // The order of checks matters. WALKOVER comes first. Then COMPLETED with an empty
                // winner id counts as no result. Only a COMPLETED match with a winner, or a D/L
                // match, opens AddAwardsFragment.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (matches.getJSONObject(position).getString("status").equals("WALKOVER")){
                                Toast.makeText(getActivity(), "This Match is a walkover", Toast.LENGTH_SHORT).show();
                            }else  if (matches.getJSONObject(position).getString("status").equals("COMPLETED")&&(matches.getJSONObject(position).getString("winnerofmatch_id").equals(""))){
                                Toast.makeText(getActivity(),"This Match is a No Result",Toast.LENGTH_SHORT).show();
                            }else if (matches.getJSONObject(position).getString("status").equals("COMPLETED")||matches.getJSONObject(position).getString("status").contains("D/L")){
                                Fragment fragment = new AddAwardsFragment();
                                Bundle bundle = new Bundle();
                                try {
                                    // The tapped match is passed as its JSON string together with
                                    // its list position.
                                    bundle.putString("match", matches.getJSONObject(position).toString());
                                    bundle.putInt("position", position);
                                    // getParentFragment() must return an AwardsListFragment here, or the cast
                                    // throws ClassCastException.
                                    bundle.putString("what", ((AwardsListFragment) getParentFragment()).category);
                                    // The "back" and "tabs" entries are given to AddAwardsFragment
                                    // as fixed values from this screen.
                                    bundle.putString("back","tabs");
                                    bundle.putString("tabs","0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                fragment.setArguments(bundle);
                                // Replaces the content of manage_container through the parent
                                // fragment's manager; commit schedules the change and does not run
                                // it at once.
                                getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();
                            }else {
                                // Unfinished matches give a different message depending on the
                                // event mode. The modes "join", "public" and "invted" get the
                                // organizer message, and every other mode is asked to complete the
                                // match.
                                String userType = getDataManager().getEventMode();

                                if (userType.equals("join") || userType.equals("public") || userType.equals("invted")) {
                                    Toast.makeText(getActivity(),"This Match is not yet completed by Organizer",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(getActivity(),"Please Complete The Match",Toast.LENGTH_SHORT).show();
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
            // The count follows the array given to the constructor, so the list length equals the
            // number of filtered matches.
            return matches.length();
        }

        /**
         * Looks up every row view once when the row is created, so binding only sets text, images
         * and visibility.
         */
        class AwardsViewHolder extends RecyclerView.ViewHolder {
            TextView matchNumText,roundNumText,groupNumText;
            TextView winText,statusText;
            ImageView winner1Image,winner2Image;
            TextView team1ColorText,team1Text;
            TextView team2ColorText,team2Text;

            AwardsViewHolder(View view) {
                super(view);
                matchNumText = (TextView) view.findViewById(R.id.match_num);
                roundNumText= (TextView) view.findViewById(R.id.round_num);
                groupNumText= (TextView) view.findViewById(R.id.group_num);
                winner1Image= (ImageView) view.findViewById(R.id.winner1);
                statusText = (TextView) view.findViewById(R.id.match_status);
                team1ColorText= (TextView) view.findViewById(R.id.t1_color);
                team1Text = (TextView) view.findViewById(R.id.t1);
                team2Text = (TextView) view.findViewById(R.id.t2);
                team2ColorText= (TextView) view.findViewById(R.id.t2_color);
                winner2Image= (ImageView) view.findViewById(R.id.winner2);
                winText = (TextView) view.findViewById(R.id.win_txt);
            }
        }
    }

}
