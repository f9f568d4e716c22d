/*
 * Shows the stage 3 matches of the current event as a list sorted by match number, and lets the
 * user open the awards screen for a finished match. onCreateView parses the event's stored matches
 * JSON into the matches field and then calls loadMatches. loadMatches runs buildSortedResult
 * through the request manager's callback. On success, the field is replaced by the sorted "result"
 * array and handed to a new MatchAdapter. The adapter shows each row's number, award state, match
 * status, winner icons and team labels, and its click listener opens AddAwardsFragment only for
 * completed or D/L matches.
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

public class AwardsListFragment3 extends BaseFragment {

    /**
     * Holds the event's full match list after onCreateView, then the sorted stage 3 list once
     * onSuccess runs. buildSortedResult reads it, so it must be set before loadMatches is called.
     */
    JSONArray matches;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qualifying_awads_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The stored event holds its matches as a JSON string, which is parsed here rather than
        // fetched again.
        EventData data = getDataManager().getMatch();
        try {
            matches = new JSONArray(data.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the parse because buildSortedResult filters and sorts the matches field.
        loadMatches();
        return view;
    }

    /**
     * The progress dialog opened here is closed in both onSuccess and onError, so each outcome of
     * the request dismisses it.
     */
    public void loadMatches() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable(){
                // defer means buildSortedResult runs only when the request manager subscribes, not
                // when getObservable is called.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call(){
                        return createSource();
                    }

                    private ObservableSource<? extends JSONObject> createSource() {
                        return Observable.just(buildSortedResult());
                    }
                });
            }


            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // If the result has no "result" key, for example after buildSortedResult
                    // caught a JSONException, this throws and is printed, so matches keeps the
                    // unsorted full list and the adapter shows that instead.
                    matches = jsonObject.getJSONArray("result");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // A new adapter is built on each success, so the list always reflects the array
                // just assigned.
                recyclerView.setAdapter(new MatchAdapter(matches));
                hideProgressDialog();
            }

            @Override
            public void onError(String s) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }

    // Collects the stage 3 matches and orders them by match number
    public JSONObject buildSortedResult(){
        // Reads the fragment field, which at this point still holds every match of the event.
        int len = matches.length();
        JSONObject object  = new JSONObject();
        try {
            // Keeps only entries whose "stage" string equals "3". A numeric stage value of 3 would
            // fail getString's equality test only if it does not print as "3".
            JSONArray stage1 = new JSONArray();
            for(int i = 0; i < len; i++){
                if(matches.getJSONObject(i).getString("stage").equals("3"))
                    stage1.put(matches.getJSONObject(i));
            }
            // Copies the filtered array into a JsonList because the sort below removes entries as
            // it picks them.
            JsonList jsonList = JsonParser.parse(stage1.toString());
            JSONArray array = new JSONArray();
            int len1 = stage1.length();
            // Sentinel above any match number, so the first entry scanned always becomes the
            // current minimum.
            int minimum = 1000000000;
            int index = 0;

            // Selection sort: each of the len1 passes finds the smallest remaining matchwisenum,
            // appends it and removes it. For numbers 7, 3, 5, pass one takes 3 at index 1, pass
            // two takes 5 and pass three takes 7, giving 3, 5, 7.
            for(int i = 0; i < len1; i++){
                // Reset on each pass; without it a later pass would compare against the previous
                // minimum and find nothing smaller.
                minimum = 1000000000;
                for(int k = 0; k<jsonList.size(); k++){
                    JsonDocument slot = jsonList.getDocument(k);

                    // Strict comparison keeps the first of equal match numbers, so ties stay in
                    // their filtered order.
                    if(minimum > Integer.parseInt(slot.get("matchwisenum").toString())){
                        minimum = Integer.parseInt(slot.get("matchwisenum").toString());
                        index = k;
                    }
                }
                // The chosen JsonDocument is turned back into an org.json object through its
                // string form so the result stays a plain JSONArray.
                array.put(new JSONObject(jsonList.get(index).toString()));
                jsonList.remove(index);
            }
            // On success the result always has a "result" key. On a JSONException the object
            // returned below is empty.
            object.put("result", array);
            return object;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return object;
    }


    /**
     * Binds rows from the sorted array passed in. Its own matches field hides the fragment's field
     * of the same name.
     */
    class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder>{
        private JSONArray matches;
        /**
         * Overwritten on every bind and read only within that same bind.
         */
        String team1Num, team2Num, team1Name, team2Name;

        MatchAdapter(JSONArray matches){
            this.matches = matches;
        }

        @Override
        public MatchAdapter.MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MatchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.awarding_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(MatchAdapter.MatchViewHolder holder, final int position) {
            try {
                // Shows the match number, so matchwisenum 4 reads "Match-4".
                holder.matchNumText.setText("Match-" + matches.getJSONObject(position).get("matchwisenum").toString());
                team1Num = matches.getJSONObject(position).getString("team1num");
                team2Num = matches.getJSONObject(position).getString("team2num");
                team1Name = matches.getJSONObject(position).getString("team1name");
                team2Name = matches.getJSONObject(position).getString("team2name");
                // COMPLETED hides winText and WALKOVER shows "(Walkover)". Any other award_status
                // shows "(Not Awarded)".
                if(matches.getJSONObject(position).getString("award_status").equals("COMPLETED") || matches.getJSONObject(position).getString("award_status").equals("WALKOVER")) {
                    // Hidden first so that COMPLETED leaves it hidden and only WALKOVER turns it
                    // back on below.
                    holder.winText.setVisibility(View.GONE);
                    if(matches.getJSONObject(position).getString("award_status").equals("WALKOVER")){
                        holder.winText.setText("(Walkover)");
                        holder.winText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    holder.winText.setText("(Not Awarded)");
                    holder.winText.setVisibility(View.VISIBLE);
                }

                // COMPLETED, WALKOVER or any status containing "D/L" gets the completed badge. A
                // D/L status is shown as "COMPLETED", and the other two show their own text.
                if (matches.getJSONObject(position).getString("status").equals("COMPLETED") || matches.getJSONObject(position).getString("status").equals("WALKOVER") || matches.getJSONObject(position).getString("status").contains("D/L")) {
                    if(matches.getJSONObject(position).getString("status").contains("D/L"))
                        holder.statusText.setText("COMPLETED");
                    else
                        holder.statusText.setText(matches.getJSONObject(position).getString("status"));
                    holder.statusText.setBackgroundResource(R.drawable.completed);
                } else if (!matches.getJSONObject(position).getString("toss").equals("not_started")) {
                    holder.statusText.setText("LIVE");
                    holder.statusText.setBackgroundResource(R.drawable.live);
                } else if (matches.getJSONObject(position).getString("toss").equals("not_started")) {
                    holder.statusText.setText("UPCOMING");
                    holder.statusText.setBackgroundResource(R.drawable.upcoming);
                }
                // An empty winner id hides both cup icons. Otherwise the winner is team1 only when
                // the id equals team1num, and every other id is treated as team2.
                if(!matches.getJSONObject(position).getString("winnerofmatch_id").equals("")){
                    if(matches.getJSONObject(position).getString("winnerofmatch_id").equals(matches.getJSONObject(position).getString("team1num"))) {
                        holder.winner1Image.setVisibility(View.VISIBLE);
                        holder.winner2Image.setVisibility(View.GONE);
                        // In a walkover the winner's side shows the walkover icon and the other
                        // side shows the loser cup. Otherwise only the winner's cup is shown.
                        if(matches.getJSONObject(position).getString("status").equals("WALKOVER")) {
                            holder.winner1Image.setImageResource(R.drawable.walkover);
                            holder.winner2Image.setVisibility(View.VISIBLE);
                            holder.winner2Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                        }
                        else {
                            holder.winner1Image.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                            holder.winner2Image.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // Mirror of the team1 branch with the two sides swapped.
                        holder.winner1Image.setVisibility(View.GONE);
                        holder.winner2Image.setVisibility(View.VISIBLE);
                        if(matches.getJSONObject(position).getString("status").equals("WALKOVER")) {
                            holder.winner2Image.setImageResource(R.drawable.walkover);
                            holder.winner1Image.setVisibility(View.VISIBLE);
                            holder.winner1Image.setImageResource(R.drawable.pla4_icon_loser_cup);
                        }
                        else {
                            holder.winner2Image.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                            holder.winner1Image.setVisibility(View.GONE);
                        }
                    }
                }else{
                    holder.winner1Image.setVisibility(View.GONE);
                    holder.winner2Image.setVisibility(View.GONE);
                }

                // A team number containing "-" stands for the result of an earlier match. The
                // digits after the hyphen (one to three characters) become the label, with "LM" if
                // the string contains "L" anywhere and "WM" otherwise. "L-5" becomes "LM 5",
                // "L-12" becomes "LM 12" and "L-123" becomes "LM 123".
                if(team1Num.contains("-")){
                    if(String.valueOf(team1Num.charAt(team1Num.length() - 2)).equals("-")){
                        if(team1Num.contains("L"))
                            holder.team1Text.setText("LM " + team1Num.charAt(team1Num.length()-1));
                        else
                            holder.team1Text.setText("WM " + team1Num.charAt(team1Num.length()-1));
                    }
                    else if(String.valueOf(team1Num.charAt(team1Num.length() - 3)).equals("-")){
                        if(team1Num.contains("L"))
                            holder.team1Text.setText("LM " + team1Num.charAt(team1Num.length()-2)+team1Num.charAt(team1Num.length()-1));
                        else
                            holder.team1Text.setText("WM " + team1Num.charAt(team1Num.length()-2)+team1Num.charAt(team1Num.length()-1));
                    }
                    else{
                        if(team1Num.contains("L"))
                            holder.team1Text.setText("LM " + team1Num.charAt(team1Num.length()-3)+team1Num.charAt(team1Num.length()-2)+team1Num.charAt(team1Num.length()-1));
                        else
                            holder.team1Text.setText("WM " + team1Num.charAt(team1Num.length()-3)+team1Num.charAt(team1Num.length()-2)+team1Num.charAt(team1Num.length()-1));
                    }

                    // These labels have no team name, so the initials badge is hidden.
                    holder.team1ColorView.setVisibility(View.GONE);
                }else{
                    // A real team shows its name, and its initials from FormatUtil in the colour
                    // badge.
                    holder.team1Text.setText(team1Name);
                    holder.team1ColorView.setText(FormatUtil.initials(team1Name));
                    holder.team1ColorView.setVisibility(View.VISIBLE);
                }

                // Same hyphen rules as team1, applied to team2.
                if(team2Num.contains("-")){
                    if(String.valueOf(team2Num.charAt(team2Num.length() - 2)).equals("-")){
                        if(team2Num.contains("L"))
                            holder.team2Text.setText("LM " + team2Num.charAt(team2Num.length()-1));
                        else
                            holder.team2Text.setText("WM " + team2Num.charAt(team2Num.length()-1));
                    }
                    else if(String.valueOf(team2Num.charAt(team2Num.length() - 3)).equals("-")){
                        if(team2Num.contains("L"))
                            holder.team2Text.setText("LM " + team2Num.charAt(team2Num.length()-2)+team2Num.charAt(team2Num.length()-1));
                        else
                            holder.team2Text.setText("WM " + team2Num.charAt(team2Num.length()-2)+team2Num.charAt(team2Num.length()-1));
                    }
                    else{
                        if(team2Num.contains("L"))
                            holder.team2Text.setText("LM " + team2Num.charAt(team2Num.length()-3)+team2Num.charAt(team2Num.length()-2)+team2Num.charAt(team2Num.length()-1));
                        else
                            holder.team2Text.setText("WM " + team2Num.charAt(team2Num.length()-3)+team2Num.charAt(team2Num.length()-2)+team2Num.charAt(team2Num.length()-1));
                    }

                    holder.team2ColorView.setVisibility(View.GONE);
                }else{
                    holder.team2Text.setText(team2Name);
                    holder.team2ColorView.setText(FormatUtil.initials(team2Name));
                    holder.team2ColorView.setVisibility(View.VISIBLE);
                }

                // The listener keeps the position from this bind and reads that row when clicked.
                // The checks run in a fixed order. WALKOVER comes first. Next, COMPLETED with no
                // winner counts as a No Result. Only a COMPLETED match that has a winner, or a D/L
                // match, reaches the awards screen.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(matches.getJSONObject(position).getString("status").equals("WALKOVER")){
                                Toast.makeText(getActivity(), "This Match is a walkover",Toast.LENGTH_SHORT).show();
                            }
                            else if(matches.getJSONObject(position).getString("status").equals("COMPLETED") && matches.getJSONObject(position).getString("winnerofmatch_id").equals("")){
                                Toast.makeText(getActivity(), "This Match is a No Result", Toast.LENGTH_SHORT).show();
                            }
                            else if(matches.getJSONObject(position).getString("status").equals("COMPLETED") || matches.getJSONObject(position).getString("status").contains("D/L")) {
                                // Each argument is a string or an int from this row. "what" comes
                                // from the parent fragment and "back"/"tabs" are fixed values.
                                Fragment fragment = new AddAwardsFragment();
                                Bundle bundle = new Bundle();
                                try {
                                    bundle.putString("match", matches.getJSONObject(position).toString());
                                    bundle.putInt("position", position);
                                    // Casts the parent, so this fragment must be hosted inside an
                                    // AwardsListFragment or the click throws ClassCastException.
                                    bundle.putString("what", ((AwardsListFragment) getParentFragment()).category);
                                    bundle.putString("back", "tabs");
                                    bundle.putString("tabs", "0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                fragment.setArguments(bundle);
                                // Replaces the parent's content in manage_container using the
                                // parent's fragment manager, so the whole tab host is swapped out,
                                // not just this list.
                                getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();
                            }else{
                                // Modes "join", "public" and "invted" get the organizer message,
                                // and any other mode gets "Please Complete The Match".
                                String eventState = getDataManager().getEventMode();
                                if(eventState.equals("join") || eventState.equals("public") || eventState.equals("invted"))
                                    Toast.makeText(getActivity(), "This Match is not yet completed by Organizer", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getActivity(), "Please Complete The Match", Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException e){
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
            // Counts the adapter's own array, which is the one passed in at construction.
            return matches.length();
        }

        /**
         * Caches every row view once on creation so that binds only set text, images and
         * visibility.
         */
        class MatchViewHolder extends RecyclerView.ViewHolder{

            TextView matchNumText, roundNumText, groupNumText, team1Text, team2Text, statusText, team2ColorView, team1ColorView, winText;
            ImageView winner1Image, winner2Image;
            MatchViewHolder(View itemView){
                super(itemView);
                matchNumText = (TextView) itemView.findViewById(R.id.match_num);
                roundNumText = (TextView) itemView.findViewById(R.id.round_num);
                groupNumText = (TextView) itemView.findViewById(R.id.group_num);
                winner1Image = (ImageView) itemView.findViewById(R.id.winner1);
                statusText = (TextView) itemView.findViewById(R.id.match_status);
                team1ColorView = (TextView) itemView.findViewById(R.id.t1_color);
                team1Text = (TextView) itemView.findViewById(R.id.t1);
                team2Text = (TextView) itemView.findViewById(R.id.t2);
                team2ColorView = (TextView) itemView.findViewById(R.id.t2_color);
                winner2Image = (ImageView) itemView.findViewById(R.id.winner2);
                winText = (TextView) itemView.findViewById(R.id.win_txt);
            }
        }
    }
}
