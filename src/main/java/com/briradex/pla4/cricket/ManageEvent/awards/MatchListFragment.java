/*
 * Shows the stage-1 matches of the current event as a list, from which a completed match can be
 * opened to give its awards. onCreateView parses the stored event's matches into the shared
 * matches field, then loadMatches hands a deferred observable to the request manager; when it is
 * subscribed, sortMatchesByNumber filters and orders that field. onSuccess swaps the field for the
 * sorted array and builds a MatchAdapter over it. Each row shows the match and award status,
 * winner icons and team labels, and tapping a completed match replaces the parent's container with
 * AddAwardsFragment.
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

public class MatchListFragment extends BaseFragment {

    /**
     * Created in onCreateView and given its adapter only when loadMatches succeeds, so the list
     * stays empty until then.
     */
    RecyclerView recyclerView;
    /**
     * Holds the event's full match array after onCreateView, then the sorted stage-1 array after
     * onSuccess; sortMatchesByNumber reads it, so it must be filled before loadMatches runs.
     */
    JSONArray matches;

    public MatchListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_qualifying_awads_list, container, false);


        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Matches come from the locally held event data, not from a network call; the request
        // manager here only wraps the local sort.
        EventData eventData = getDataManager().getMatch();
        try {
            // If parsing fails, the exception is only printed and matches keeps whatever it held
            // before, which loadMatches then sorts.
            matches = new JSONArray(eventData.getMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadMatches();

        return view;
    }

    /**
     * Shows the progress dialog first; both onSuccess and onError hide it, so exactly one of them
     * has to be reached for the dialog to close.
     */
    public void loadMatches() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones sortMatchesByNumber until the request manager subscribes, so the
                // sort reads matches as it is at that moment rather than when getObservable is
                // called.
                return Observable
                        .defer(new Callable<ObservableSource<? extends JSONObject>>() {
                            @Override
                            public ObservableSource<? extends JSONObject> call() {
                                return buildSortedObservable();
                            }

                            public ObservableSource<? extends JSONObject> buildSortedObservable() {
                                return Observable.just(sortMatchesByNumber());
                            }

                        });
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Replaces matches with the sorted stage-1 array, so the adapter and its click
                    // handlers see only those. If "result" is missing, matches keeps its previous
                    // unsorted contents and those are shown instead.
                    matches = jsonObject.getJSONArray("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is created on every successful load rather than updating an
                // existing one.
                recyclerView.setAdapter(new MatchAdapter(matches));
                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }

    // Keeps the stage-1 matches and orders them by ascending match number.
    public JSONObject sortMatchesByNumber() {
        // If a JSONException occurs, this object is returned without "result", which makes
        // onSuccess fall back to the old array.
        JSONObject jsonObject = new JSONObject();
        int size = matches.length();
        JSONArray sortedMatches = new JSONArray();
        try {
            JSONArray jsonArray = new JSONArray();
            // Only entries whose "stage" string equals "1" are kept. With no such entries the
            // loops below do nothing and "result" is an empty array.
            for (int i = 0; i < size; i++) {
                if (matches.getJSONObject(i).getString("stage").equals("1")) {
                    jsonArray.put(matches.getJSONObject(i));
                }
            }

            // The filtered array is re-parsed into a JsonList so that each chosen entry can be
            // removed once it has been moved to the output.
            JsonList remaining = JsonParser.parse(jsonArray.toString());
            int length = jsonArray.length();
            int index = 0;
            // Selection sort: each pass finds the smallest numeric matchwisenum among the entries
            // still left, appends it and removes it. For numbers 3, 1, 2 the first pass picks 1 at
            // index 1, the second picks 2, and the third picks 3, giving 1, 2, 3.
            for (int i = 0; i < length; i++) {
                int minMatch = 1000000000;
                for (int j = 0; j < remaining.size(); j++) {
                    JsonDocument document = remaining.getDocument(j);
                    // The strict comparison keeps the first entry found among equal numbers, so
                    // ties stay in their filtered order.
                    if (minMatch > Integer.parseInt(document.get("matchwisenum").toString())) {
                        minMatch = Integer.parseInt(document.get("matchwisenum").toString());
                        index = j;
                    }
                }
                // The chosen document is turned back into a JSONObject through its string form so
                // the output stays a plain JSONArray.
                sortedMatches.put(new JSONObject(remaining.get(index).toString()));
                remaining.remove(index);
            }
            jsonObject.put("result", sortedMatches);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Binds one row per entry of the array passed to its constructor, which is the array set in
     * onSuccess.
     */
    class MatchAdapter extends RecyclerView.Adapter {
        /**
         * Overwritten on every bind and used only within that bind; the click handler reads from
         * matches, not from these.
         */
        String team1Num;
        String team2Num;
        String team1Name;
        String team2Name;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createMatchHolder is the only source of holders for this
            // adapter.
            bindMatch((MatchViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMatchHolder(parent, viewType);
        }

        private JSONArray matches;

        MatchAdapter(JSONArray arrayList) {
            matches = arrayList;
        }


        public MatchAdapter.MatchViewHolder createMatchHolder(ViewGroup parent, int viewType) {
            return new MatchAdapter.MatchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.awarding_layout, parent, false));
        }

        public void bindMatch(MatchAdapter.MatchViewHolder holder, final int position) {
            try {
                // Every branch below sets both text and visibility, because recycled rows
                // otherwise keep the state left by an earlier match.
                holder.matchNum.setText("Match-" + matches.getJSONObject(position).get("matchwisenum").toString());
                team1Num = matches.getJSONObject(position).getString("team1num");
                team2Num = matches.getJSONObject(position).getString("team2num");
                team1Name = matches.getJSONObject(position).getString("team1name");
                team2Name = matches.getJSONObject(position).getString("team2name");
                // Award status COMPLETED hides the note, WALKOVER shows "(Walkover)", and any
                // other value, including a missing award, shows "(Not Awarded)".
                if (matches.getJSONObject(position).getString("award_status").equals("COMPLETED") || matches.getJSONObject(position).getString("award_status").equals("WALKOVER")) {
                    holder.winTextView.setVisibility(View.GONE);
                    if (matches.getJSONObject(position).getString("award_status").equals("WALKOVER")) {
                        holder.winTextView.setText("(Walkover)");
                        holder.winTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.winTextView.setText("(Not Awarded)");
                    holder.winTextView.setVisibility(View.VISIBLE);
                }

                // A status containing "D/L" is treated as completed and displayed as plain
                // "COMPLETED". Matches that are not completed are UPCOMING while "toss" is
                // "not_started" and LIVE for any other toss value.
                if (matches.getJSONObject(position).getString("status").equals("COMPLETED") || matches.getJSONObject(position).getString("status").equals("WALKOVER") || matches.getJSONObject(position).getString("status").contains("D/L")) {
                    if (matches.getJSONObject(position).getString("status").contains("D/L")) {
                        holder.statusView.setText("COMPLETED");
                    }
                    else {
                        holder.statusView.setText(matches.getJSONObject(position).getString("status"));
                    }
                    holder.statusView.setBackgroundResource(R.drawable.completed);
                } else {
                    if (!matches.getJSONObject(position).getString("toss").equals("not_started")) {
                        holder.statusView.setText("LIVE");
                        holder.statusView.setBackgroundResource(R.drawable.live);
                    } else if (matches.getJSONObject(position).getString("toss").equals("not_started")) {
                        holder.statusView.setText("UPCOMING");
                        holder.statusView.setBackgroundResource(R.drawable.upcoming);
                    }
                }

                // An empty winner id hides both icons. An id equal to team1num marks team 1, and
                // any other non-empty id marks team 2. For a walkover the winner gets the walkover
                // icon and the other side the loser cup.
                if (matches.getJSONObject(position).getString("winnerofmatch_id").equals("")) {
                    holder.winner1Icon.setVisibility(View.GONE);
                    holder.winner2Icon.setVisibility(View.GONE);
                } else if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(matches.getJSONObject(position).getString("team1num"))) {
                    holder.winner1Icon.setVisibility(View.VISIBLE);
                    holder.winner2Icon.setVisibility(View.GONE);
                    if (matches.getJSONObject(position).getString("status").equals("WALKOVER")) {
                        holder.winner1Icon.setImageResource(R.drawable.walkover);
                        holder.winner2Icon.setVisibility(View.VISIBLE);
                        holder.winner2Icon.setImageResource(R.drawable.pla4_icon_loser_cup);
                    } else {
                        holder.winner1Icon.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                        holder.winner2Icon.setVisibility(View.GONE);
                    }
                } else {
                    holder.winner1Icon.setVisibility(View.GONE);
                    holder.winner2Icon.setVisibility(View.VISIBLE);
                    if (matches.getJSONObject(position).getString("status").equals("WALKOVER")) {
                        holder.winner2Icon.setImageResource(R.drawable.walkover);
                        holder.winner1Icon.setVisibility(View.VISIBLE);
                        holder.winner1Icon.setImageResource(R.drawable.pla4_icon_loser_cup);
                    } else {
                        holder.winner2Icon.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                        holder.winner1Icon.setVisibility(View.GONE);
                    }
                }

                // A team id containing "-" refers to the winner ("WM") or loser ("LM") of an earlier match,
                // whose number follows the last "-".
                if (team1Num.contains("-")) {
                    // The position of the last "-" decides how many digits follow it. For an id
                    // such as "X-12" the character two from the end is '1', not '-', while the one
                    // three from the end is '-', so two digits are read and the label becomes "WM
                    // 12", or "LM 12" if an "L" appears anywhere in the id.
                    if (String.valueOf(team1Num.charAt(team1Num.length() - 2)).equals("-")) {
                        if (team1Num.contains("L")) {
                            holder.team1NameView.setText("LM " + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            holder.team1NameView.setText("WM " + team1Num.charAt(team1Num.length() - 1));
                        }

                    } else if (String.valueOf(team1Num.charAt(team1Num.length() - 3)).equals("-")) {
                        if (team1Num.contains("L")) {
                            holder.team1NameView.setText("LM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            holder.team1NameView.setText("WM " + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        }

                    } else {
                        // Here neither of the two positions checked holds "-", so the last three
                        // characters are taken as the match number.
                        if(team1Num.contains("L")) {
                            holder.team1NameView.setText("LM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        } else {
                            holder.team1NameView.setText("WM " + team1Num.charAt(team1Num.length() - 3) + team1Num.charAt(team1Num.length() - 2) + team1Num.charAt(team1Num.length() - 1));
                        }
                    }
                    // Placeholder teams have no initials badge. Real teams show their name and the
                    // initials produced by FormatUtil.
                    holder.team1ColorView.setVisibility(View.GONE);
                } else {
                    holder.team1NameView.setText(team1Name);
                    holder.team1ColorView.setText(FormatUtil.initials(team1Name));
                    holder.team1ColorView.setVisibility(View.VISIBLE);
                }

                // Applies the same placeholder decoding as team 1, to the team 2 id and views.
                if (team2Num.contains("-")) {
                    if (String.valueOf(team2Num.charAt(team2Num.length() - 2)).equals("-")) {
                        if (team2Num.contains("L")) {
                            holder.team2NameView.setText("LM " + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            holder.team2NameView.setText("WM " + team2Num.charAt(team2Num.length() - 1));
                        }
                    } else if (String.valueOf(team2Num.charAt(team2Num.length() - 3)).equals("-")) {
                        if (team2Num.contains("L")) {
                            holder.team2NameView.setText("LM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            holder.team2NameView.setText("WM " + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        }
                    } else {
                        if (team2Num.contains("L")) {
                            holder.team2NameView.setText("LM " + team2Num.charAt(team2Num.length() - 3) + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        } else {
                            holder.team2NameView.setText("WM " + team2Num.charAt(team2Num.length() - 3) + team2Num.charAt(team2Num.length() - 2) + team2Num.charAt(team2Num.length() - 1));
                        }
                    }
                    holder.team2ColorView.setVisibility(View.GONE);
                } else {
                    holder.team2NameView.setText(team2Name);
                    holder.team2ColorView.setText(FormatUtil.initials(team2Name));
                    holder.team2ColorView.setVisibility(View.VISIBLE);
                }

                // The listener captures the bound position and looks the entry up again on each
                // tap. Checks run in order: walkover, then a completed match with no winner (No
                // Result), then a completed or D/L match, which opens the award form.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(matches.getJSONObject(position).getString("status").equals("WALKOVER"))
                            {
                                Toast.makeText(getActivity(),"This Match is a walkover",Toast.LENGTH_SHORT).show();
                            }
                            else  if ((matches.getJSONObject(position).getString("status").equals("COMPLETED")) && (matches.getJSONObject(position).getString("winnerofmatch_id").equals(""))){
                                Toast.makeText(getActivity(),"This Match is a No Result",Toast.LENGTH_SHORT).show();
                            }
                            else if (matches.getJSONObject(position).getString("status").equals("COMPLETED") || matches.getJSONObject(position).getString("status").contains("D/L")) {
                                Fragment fragment = new AddAwardsFragment();
                                Bundle bundle = new Bundle();
                                try {
                                    bundle.putString("match", matches.getJSONObject(position).toString());
                                    bundle.putInt("position", position);
                                    // The parent fragment must be an AwardsListFragment, because
                                    // its category is copied into the form's arguments.
                                    bundle.putString("what", ((AwardsListFragment) MatchListFragment.this.getParentFragment()).category);
                                    bundle.putString("back", "tabs");
                                    bundle.putString("tabs", "0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                fragment.setArguments(bundle);
                                // The transaction goes through the parent's fragment manager, so
                                // the whole parent view in manage_container is replaced, not only
                                // this list.
                                MatchListFragment.this.getParentFragment().getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();
                            } else {

                                // Users in the join, public or "invted" modes are told the
                                // organizer has not completed the match. Any other mode is asked
                                // to complete it.
                                String eventID = getDataManager().getEventMode();
                                if (eventID.equals("join") || eventID.equals("public") || eventID.equals("invted")) {
                                    Toast.makeText(getActivity(),"This Match is not yet completed by Organizer",Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "Please Complete The Match", Toast.LENGTH_SHORT).show();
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
            // Counts every entry of the adapter's array, which after a successful load holds only
            // stage-1 matches.
            return matches.length();
        }

        class MatchViewHolder extends RecyclerView.ViewHolder {

            TextView matchNum, statusView, team1NameView, team2NameView,
                    team1ColorView, team2ColorView, groupNum, roundNum,winTextView;
            ImageView winner1Icon, winner2Icon;

            /**
             * Looks up each row's views once, when the holder is created, so bindMatch only sets
             * their content.
             */
            MatchViewHolder(View itemView) {
                super(itemView);
                matchNum = (TextView) itemView.findViewById(R.id.match_num);
                roundNum = (TextView) itemView.findViewById(R.id.round_num);
                groupNum = (TextView) itemView.findViewById(R.id.group_num);
                winner1Icon = (ImageView) itemView.findViewById(R.id.winner1);
                statusView = (TextView) itemView.findViewById(R.id.match_status);
                team1ColorView = (TextView) itemView.findViewById(R.id.t1_color);
                team1NameView = (TextView) itemView.findViewById(R.id.t1);
                team2NameView = (TextView) itemView.findViewById(R.id.t2);
                team2ColorView = (TextView) itemView.findViewById(R.id.t2_color);
                winner2Icon = (ImageView) itemView.findViewById(R.id.winner2);
                winTextView = (TextView) itemView.findViewById(R.id.win_txt);

            }
        }
    }
}
