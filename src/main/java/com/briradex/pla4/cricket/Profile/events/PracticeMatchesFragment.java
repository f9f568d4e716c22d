/*
 * Loads the profile user's practice matches from the server and shows them as cards in a
 * RecyclerView, with a search bar that narrows the list as the user types. onCreateView wires the
 * toolbar, search and back controls, then calls loadPracticeMatches, which stores the returned
 * array in the data manager and builds a PracticeMatchAdapter over it. The search text watcher
 * reaches the list only through the shared adapter field, so filtering does nothing until a
 * response has arrived. The adapter keeps the full array and a filtered view of it, and each card
 * click saves that match's JSON and opens MatchCardActivity with its ids.
 */
package com.briradex.pla4.cricket.Profile.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.Profile.SportCenterFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.network.ApiClient;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeMatchesFragment extends BaseFragment {
    /**
     * Shown when the server returns no matches; hidden again once a non-empty list is bound.
     */
    LinearLayout emptyMessageLayout;
    RecyclerView matchList;

    /**
     * Stays null until the first successful response, so the text watcher checks it before
     * filtering; typed as the base Adapter, so callers cast it to PracticeMatchAdapter to reach
     * filterMatches.
     */
    private RecyclerView.Adapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practice_matches, container, false);
        emptyMessageLayout = (LinearLayout) view.findViewById(R.id.msg);

        matchList = (RecyclerView) view.findViewById(R.id.joined);
        // Each card is inflated from the same fixed layout, so item changes never resize the
        // RecyclerView itself.
        matchList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getHostActivity());
        matchList.setLayoutManager(llm);

        final EditText searchInput = (EditText) view.findViewById(R.id.search);
        final FrameLayout clearButton = (FrameLayout) view.findViewById(R.id.search_clear);
        final RelativeLayout toolbar = (RelativeLayout) view.findViewById(R.id.toolbar);
        final LinearLayout searchCard = (LinearLayout) view.findViewById(R.id.card_search);
        // The search card starts hidden and takes the toolbar's place only after the search icon
        // is tapped; the back and icon handlers below swap the two.
        searchCard.setVisibility(View.GONE);

        ((FrameLayout) view.findViewById(R.id.search_back))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchCard.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                        // Closing the search card leaves the typed text and the current filter in
                        // place; only the clear button resets them.
                        hideKeyboard();
                    }
                });
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides the clear button again and
                // restores the full list through filterMatches.
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });

        ((FrameLayout) view.findViewById(R.id.search_icon))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchCard.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.GONE);
                        searchInput.requestFocus();

                        // Posting defers the keyboard request to a later pass of the UI thread,
                        // after the card has been made visible and given focus in this click, so
                        // the input method has a shown, focused view to attach to.
                        searchInput.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                //noinspection ConstantConditions
                                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible exactly while the box holds text, including text
                // typed after the clear button was pressed.
                if (s.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Every keystroke refilters from the full list, not from the previous result, so
                // deleting characters widens the list again.
                if (adapter != null) {
                    ((PracticeMatchAdapter) adapter).filterMatches(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });


        // Records this screen's name with the shared data manager.
        getDataManager().setCurrentScreen("PracticeMatches");

        ((FrameLayout) view.findViewById(R.id.back))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                });

        loadPracticeMatches();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Hidden before the view is torn down so a keyboard opened for the search box does not
        // stay on screen after the fragment leaves.
        hideKeyboard();
        super.onDestroyView();
    }

    public void hideKeyboard() {
        // Uses the host activity's decor view token, so it closes the keyboard whichever view in
        // the window currently holds it.
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //noinspection ConstantConditions
        imm.hideSoftInputFromWindow(getHostActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void goBack() {
        // Replaces this fragment in the profile container with a new EventsFragment without adding
        // to the back stack, so the system back key does not return here.
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new EventsFragment()).commit();
    }

    /**
     * Runs only when a connection is available; otherwise it reports no internet and swaps the
     * container to SportCenterFragment instead of showing an empty list.
     */
    public void loadPracticeMatches() {
        if (isConnected()) {
            showProgressDialog();
            // The user id comes from the host cast to ProfileActivity, so this fragment must be
            // hosted by that activity; the progress dialog shown above is hidden on every outcome
            // of the callback.
            getConnectionTracker().get("get_practice_matches/", ((ProfileActivity) getHostActivity()).userId, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The full match array is handed to the data manager before any view work,
                        // so it is stored even when the list turns out empty.
                        getDataManager().setPracticeMatches(response.getJSONObject("data").getJSONArray("matches"));

                        // data.matches is read again for the size check; an empty array still gets
                        // an adapter so that later searches have a non-null adapter to filter.
                        if (response.optJSONObject("data").getJSONArray("matches").length()!=0) {
                            emptyMessageLayout.setVisibility(View.GONE);
                            adapter = new PracticeMatchAdapter(response.optJSONObject("data").getJSONArray("matches"));
                            matchList.setAdapter(adapter);
                        }else {
                            emptyMessageLayout.setVisibility(View.VISIBLE);
                            // On the empty path the list is hidden and the message shown; the
                            // non-empty path only hides the message.
                            matchList.setVisibility(View.GONE);
                            adapter = new PracticeMatchAdapter(new JSONArray());
                            matchList.setAdapter(adapter);
                        }
                        hideProgressDialog();
                    }catch (JSONException e){
                        e.printStackTrace();
                        hideProgressDialog();
                        showGenericError();
                    }

                }

                @Override
                public void onError(String responseText) {
                    // Server-side failures show the same generic error as a malformed response.
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
            // Leaves this screen immediately when offline, so the list and search controls are
            // never used without data.
            getFragmentManager().beginTransaction().replace(R.id.profile_container, new SportCenterFragment()).commit();
        }
    }

    /**
     * Binds one card per entry of filteredMatches; allMatches keeps every match from the server so
     * filterMatches can rebuild the visible subset from scratch on each search.
     */
    class PracticeMatchAdapter extends RecyclerView.Adapter {
        /**
         * Holds the views of one match card, looked up once when the card is inflated and reused
         * each time the card is recycled for another row.
         */
        class MatchViewHolder extends RecyclerView.ViewHolder {
            LinearLayout editClick;
            TextView groupNum;
            TextView edit;
            TextView suspend;
            View locLine;
            View dateLine;
            LinearLayout timeDate;
            RelativeLayout locationLayout;
            RelativeLayout draftLayout;
            TextView team1Text;
            TextView team2Text;
            TextView roundNum;
            CircleImageView team2Image;
            CircleImageView team1Image;
            TextView matchNum;
            TextView team1Color;
            TextView team2Color;
            TextView matchStatus;
            TextView date;
            TextView location;
            TextView time;
            TextView schedule;
            TextView format;
            ImageView winner2;
            ImageView winner1;

            MatchViewHolder(View view) {
                super(view);
                editClick = (LinearLayout) view.findViewById(R.id.edit_click);
                groupNum = (TextView) view.findViewById(R.id.group_num);
                edit = (TextView) view.findViewById(R.id.edit);
                suspend = (TextView) view.findViewById(R.id.suspend);
                locLine = view.findViewById(R.id.loc_line);
                dateLine = view.findViewById(R.id.date_line);
                timeDate = (LinearLayout) view.findViewById(R.id.time_date);

                locationLayout = (RelativeLayout) view.findViewById(R.id.location_layout);
                draftLayout = (RelativeLayout) view.findViewById(R.id.draftlayout);
                team1Text = (TextView) view.findViewById(R.id.t1);
                team2Text = (TextView) view.findViewById(R.id.t2);
                roundNum = (TextView) view.findViewById(R.id.round_num);
                team2Image = (CircleImageView) view.findViewById(R.id.t2_image);
                team1Image = (CircleImageView) view.findViewById(R.id.t1_image);
                matchNum = (TextView) view.findViewById(R.id.match_num);
                team1Color = (TextView) view.findViewById(R.id.t1_color);
                team2Color = (TextView) view.findViewById(R.id.t2_color);
                matchStatus = (TextView) view.findViewById(R.id.match_status);
                date = (TextView) view.findViewById(R.id.date);
                location = (TextView) view.findViewById(R.id.location);
                time = (TextView) view.findViewById(R.id.time);
                schedule = (TextView) view.findViewById(R.id.schedule);
                format = (TextView) view.findViewById(R.id.format);
                winner2 = (ImageView) view.findViewById(R.id.winner2);
                winner1 = (ImageView) view.findViewById(R.id.winner1);
            }
        }

        private JSONArray allMatches;
        JSONArray filteredMatches;

        /**
         * Both fields start as the same array; filterMatches only reassigns filteredMatches and
         * never adds to or removes from allMatches, so the full list survives any number of
         * searches.
         */
        PracticeMatchAdapter(JSONArray matchList) {
            filteredMatches = matchList;
            allMatches = this.filteredMatches;
        }

        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses one layout, so viewType is ignored.
            return new MatchViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.match_list_match_manage, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMatch((MatchViewHolder) holder, position);
        }

        /**
         * Fills one card from filteredMatches at index j; because cards are recycled, every view
         * that can vary is set or hidden here. A JSONException on any field stops binding at that
         * point, and views not yet reached keep whatever the previous row left in them.
         */
        public void bindMatch(MatchViewHolder holder, final int j) {
            try {
                holder.draftLayout.setVisibility(View.GONE);

                final String team1 = filteredMatches.getJSONObject(j).getString("team1num");
                final String team2 = filteredMatches.getJSONObject(j).getString("team2num");
                String team1name = filteredMatches.getJSONObject(j).getString("team1name");
                String team2name = filteredMatches.getJSONObject(j).getString("team2name");

                // i holds the stage as a number; stage strings other than "1" to "4" leave it at
                // 0, and then neither switch below sets the round label.
                int i = 0;
                // A group of "0" or an empty string means the match has no group, so the label
                // omits it; for stage "2", round "4" it reads "(Stage-2,Round-4)".
                if (filteredMatches.getJSONObject(j).getString("group").equals("0")||filteredMatches.getJSONObject(j).getString("group").equals("")) {
                    switch (filteredMatches.getJSONObject(j).getString("stage")) {
                        case "1":
                            i = 1;
                            break;

                        case "2":
                            i = 2;
                            break;

                        case "3":
                            i = 3;
                            break;

                        case "4":
                            i = 4;
                            break;
                    }
                    switch (i) {
                        case 1:
                            holder.roundNum.setText("(Stage-1" +
                                    ",Round-" + filteredMatches.getJSONObject(j).getString("round") + ")");
                            break;

                        case 2:
                            holder.roundNum.setText("(Stage-2" +
                                    ",Round-" + filteredMatches.getJSONObject(j).getString("round") + ")");
                            break;

                        case 3:
                            holder.roundNum.setText("(Stage-3" + ",Round-" +
                                    filteredMatches.getJSONObject(j).getString("round") + ")");
                            break;

                        case 4:
                            holder.roundNum.setText("(Stage-4" + ",Round-" +
                                    filteredMatches.getJSONObject(j).getString("round") + ")");
                            break;
                    }
                } else {
                    // With a real group the label gains a group part, so group "A", stage "2",
                    // round "4" gives "(Stage-2,Group-A,Round-4)".
                    switch (filteredMatches.getJSONObject(j).getString("stage")) {
                        case "1":
                            i = 1;
                            break;

                        case "2":
                            i = 2;
                            break;

                        case "3":
                            i = 3;
                            break;

                        case "4":
                            i = 4;
                            break;
                    }
                    switch (i) {
                        case 1:
                            holder.roundNum.setText("(Stage-1" +
                                    ",Group-" + filteredMatches.getJSONObject(j).getString("group") +
                                    ",Round-" + filteredMatches.getJSONObject(j).getString("round") + ")");
                            break;

                        case 2:
                            holder.roundNum.setText("(Stage-2" +
                                    ",Group-" + filteredMatches.getJSONObject(j).getString("group") +
                                    ",Round-" + filteredMatches.getJSONObject(j).getString("round") + ")");
                            break;

                        case 3:
                            holder.roundNum.setText("(Stage-3" + ",Group-" +
                                    filteredMatches.getJSONObject(j).getString("group") +
                                    ",Round-" + filteredMatches.getJSONObject(j).getString("round") + ")");
                            break;

                        case 4:
                            holder.roundNum.setText("(Stage-4" + ",Group-" +
                                    filteredMatches.getJSONObject(j).getString("group") +
                                    ",Round-" + filteredMatches.getJSONObject(j).getString("round") + ")");
                            break;
                    }
                }
                // Every card in this list carries the same fixed heading rather than a per-match
                // number.
                holder.matchNum.setText("Practice Match");

                String status = filteredMatches.getJSONObject(j).getString("status");
                // A walkover is shown with the same COMPLETED badge; the difference appears only
                // in the winner icon below.
                if (status.equals("COMPLETED") || status.equals("WALKOVER")) {
                    holder.matchStatus.setText("COMPLETED");
                    holder.matchStatus.setBackgroundResource(R.drawable.completed);
                } else {
                    // For unfinished matches the toss field decides the badge: any value other
                    // than "not_started" means LIVE, and "not_started" means UPCOMING.
                    if (!filteredMatches.getJSONObject(j).getString("toss").equals("not_started")) {
                        holder.matchStatus.setText("LIVE");
                        holder.matchStatus.setBackgroundResource(R.drawable.upcoming);
                    } else if (filteredMatches.getJSONObject(j).getString("toss").equals("not_started")) {
                        holder.matchStatus.setText("UPCOMING");
                        holder.matchStatus.setBackgroundResource(R.drawable.live);
                    }
                }

                holder.suspend.setVisibility(View.GONE);

                String overs = filteredMatches.getJSONObject(j).getString("overs");
                holder.format.setText(overs + " Overs");


                // The winner id is compared with the team numbers, not the names; when it matches
                // neither, for example before the result is in, both winner icons are hidden.
                if (filteredMatches.getJSONObject(j).getString("winnerofmatch_id").equals(team1)) {
                    holder.winner1.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER")) {
                        holder.winner1.setImageResource(R.drawable.walkover);
                    } else {
                        holder.winner1.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    holder.winner2.setVisibility(View.GONE);
                } else if (filteredMatches.getJSONObject(j).getString("winnerofmatch_id").equals(team2)) {
                    holder.winner2.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER")) {
                        holder.winner2.setImageResource(R.drawable.walkover);
                    } else {
                        holder.winner2.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    holder.winner1.setVisibility(View.GONE);
                } else {
                    holder.winner1.setVisibility(View.GONE);
                    holder.winner2.setVisibility(View.GONE);
                }

                // Team numbers containing "-" stand for the winner or loser of an earlier match
                if (team1.contains("-")) {
                    // The number after the dash may be one, two or three digits; the code tests
                    // whether the dash sits second or third from the end and copies the characters
                    // after it. "W-5" has '-' second from the end and gives "WM 5"; "L-12" has '1'
                    // there, then '-' third from the end, and gives "LM 12"; a string with neither
                    // reads the last three characters.
                    String lastChar = String.valueOf(team1.charAt(team1.length() - 2));
                    if (lastChar.equals("-")) {
                        // LM or WM is chosen by whether an "L" appears anywhere in the team
                        // number, not only in its first character.
                        if (team1.contains("L")) {
                            holder.team1Text.setText("LM " + team1.charAt(team1.length() - 1));
                        } else {
                            holder.team1Text.setText("WM " + team1.charAt(team1.length() - 1));
                        }
                    } else {
                        String lastCharOfL = String.valueOf(team1.charAt(team1.length() - 3));
                        if (lastCharOfL.equals("-")) {
                            if (team1.contains("L")) {
                                holder.team1Text.setText("LM " + team1.charAt(team1.length() - 2) + team1.charAt(team1.length() - 1));
                            } else {
                                holder.team1Text.setText("WM " + team1.charAt(team1.length() - 2) + team1.charAt(team1.length() - 1));
                            }
                        } else {
                            if (team1.contains("L")) {
                                holder.team1Text.setText("LM " + team1.charAt(team1.length() - 3) + team1.charAt(team1.length() - 2) + team1.charAt(team1.length() - 1));
                            } else {
                                holder.team1Text.setText("WM " + team1.charAt(team1.length() - 3) + team1.charAt(team1.length() - 2) + team1.charAt(team1.length() - 1));
                            }
                        }
                    }
                    // Placeholder teams have no name, so the initials badge is hidden instead of
                    // showing initials of an empty name.
                    holder.team1Color.setVisibility(View.GONE);
                } else {
                    // Real teams show the name in capitalised words plus an initials badge built
                    // from the same name.
                    holder.team1Text.setText(FormatUtil.capitalizeWords(team1name));
                    holder.team1Color.setText(FormatUtil.initials(team1name));
                    holder.team1Color.setVisibility(View.VISIBLE);
                }

                if (team2.contains("-")) {
                    // Same parsing as for team1: "W-7" becomes "WM 7" and "L-10" becomes "LM 10".
                    String lastChar = String.valueOf(team2.charAt(team2.length() - 2));
                    if (lastChar.equals("-")) {
                        if (team2.contains("L")) {
                            holder.team2Text.setText("LM " + team2.charAt(team2.length() - 1));
                        } else {
                            holder.team2Text.setText("WM " + team2.charAt(team2.length() - 1));
                        }
                    } else {
                        String lastCharOfL = String.valueOf(team2.charAt(team2.length() - 3));
                        if (lastCharOfL.equals("-")) {
                            if (team2.contains("L")) {
                                holder.team2Text.setText("LM " + team2.charAt(team2.length() - 2) + team2.charAt(team2.length() - 1));
                            } else {
                                holder.team2Text.setText("WM " + team2.charAt(team2.length() - 2) + team2.charAt(team2.length() - 1));
                            }
                        } else {
                            if (team2.contains("L")) {
                                holder.team2Text.setText("LM " + team2.charAt(team2.length() - 3) + team2.charAt(team2.length() - 2) + team2.charAt(team2.length() - 1));
                            } else {
                                holder.team2Text.setText("WM " + team2.charAt(team2.length() - 3) + team2.charAt(team2.length() - 2) + team2.charAt(team2.length() - 1));
                            }
                        }
                    }
                    holder.team2Color.setVisibility(View.GONE);
                } else {
                    holder.team2Text.setText(FormatUtil.capitalizeWords(team2name));
                    holder.team2Color.setText(FormatUtil.initials(team2name));
                    holder.team2Color.setVisibility(View.VISIBLE);
                }

                // Editing, date, time, location and schedule parts of the shared card layout are
                // hidden for every practice match, leaving teams, stage label, status, overs and
                // winner visible.
                holder.editClick.setVisibility(View.GONE);
                holder.dateLine.setVisibility(View.GONE);
                holder.locLine.setVisibility(View.GONE);
                holder.timeDate.setVisibility(View.GONE);

                holder.locationLayout.setVisibility(View.GONE);

                holder.schedule.setVisibility(View.GONE);
                holder.date.setVisibility(View.GONE);
                holder.location.setText("N/A");

                // The listener captures j and reads filteredMatches when tapped, after a filter
                // this index refers to the filtered array the card was bound from, since filtering
                // triggers a full rebind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The whole match object is saved in the data manager before the
                            // activity starts, so MatchCardActivity can read the match it was
                            // asked to show; the extras carry only the event and match ids and the
                            // origin strings.
                            getDataManager().saveMatchJson(filteredMatches.getJSONObject(j));
                            Intent in = new Intent(getHostActivity(), MatchCardActivity.class);
                            in.putExtra("event_id", filteredMatches.getJSONObject(j).getString("event_id"));
                            in.putExtra("fromwhere", "practice_matches");
                            in.putExtra("wheretogo", "");
                            in.putExtra("where", "org");
                            in.putExtra("match_id", filteredMatches.getJSONObject(j).getString("_id"));
                            getHostActivity().startActivity(in);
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
            // The list length follows the current filter, so a search with no hits shows zero
            // cards without touching allMatches.
            return filteredMatches.length();
        }

        public void filterMatches(String searchString) {
            // Both the query and each compared field are lowercased with the device locale and
            // stripped of all whitespace, so "new york" also matches "NewYork".
            String match = searchString.toLowerCase(Locale.getDefault()).replaceAll("\\s","");
            filteredMatches = new JSONArray();
            // An empty or whitespace-only query restores the full array instead of keeping the new
            // empty one.
            if (match.length() == 0) {
                filteredMatches = this.allMatches;
            } else {
                for (int i = 0; i < allMatches.length(); i++) {
                    try {
                        JSONObject object =  this.allMatches.getJSONObject(i);
                        // A match is added at most once: team1 name is checked first, then team2
                        // name, then the match number; the else-if chain stops at the first hit.
                        if (object.get("team1name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s","").contains(match)) {
                            filteredMatches.put(object);
                        }  else if (object.get("team2name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s","").contains(match)) {
                            filteredMatches.put(object);
                        } else if (("Match\t" + object.get("matchwisenum")).toString().toLowerCase(Locale.getDefault()).replaceAll("\\s","").contains(match)) {
                            filteredMatches.put(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Rebinds every visible card, since the whole array may have changed rather than
            // single items.
            notifyDataSetChanged();
        }
    }
}
