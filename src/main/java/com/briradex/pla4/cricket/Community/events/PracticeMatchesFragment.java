/*
 * Shows the current user's practice matches as a searchable list and opens a match card when a row
 * is tapped. On creation, the fragment sets up the list, a search bar that swaps places with the
 * toolbar, and a back button, then requests the matches from the server. A successful response is
 * stored in the data manager and wrapped in the inner adapter. Each keystroke in the search field
 * calls the adapter's filter, which rebuilds the visible array from the full list it keeps. Until
 * the first response arrives there is no adapter, so typing only toggles the clear button.
 */
package com.briradex.pla4.cricket.Community.events;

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
     * Layout shown instead of rows when the server returns an empty match list.
     */
    LinearLayout emptyMessage;
    /**
     * Stays null until loadPracticeMatches gets a successful response, and the text watcher checks
     * this before filtering.
     */
    private RecyclerView.Adapter adapter = null;
    /**
     * Row list; it gets a new PracticeMatchAdapter on every successful load.
     */
    RecyclerView matchList;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_practice_matches_com,
                container, false);
        emptyMessage = (LinearLayout) rootView.findViewById(R.id.msg);
        matchList = (RecyclerView) rootView.findViewById(R.id.joined);
        matchList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        matchList.setLayoutManager(layoutManager);

        final EditText searchField = (EditText) rootView.findViewById(R.id.search);
        final FrameLayout clearButton = (FrameLayout) rootView.findViewById(R.id.search_clear);
        final RelativeLayout toolbar = (RelativeLayout) rootView.findViewById(R.id.toolbar);
        final LinearLayout cardSearch = (LinearLayout) rootView.findViewById(R.id.card_search);
        // The search card starts hidden, and the toolbar is shown in its place.
        cardSearch.setVisibility(View.GONE);

        FrameLayout search_back = (FrameLayout) rootView.findViewById(R.id.search_back);
        // Closing search brings back the toolbar and drops the keyboard, but leaves the typed text
        // and the current filter as they are.
        search_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cardSearch.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });

        clearButton.setVisibility(View.GONE);
        // Clearing the text fires onTextChanged with an empty string, which restores the full list
        // through the adapter's filter.
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                searchField.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        FrameLayout searchIcon = (FrameLayout) rootView.findViewById(R.id.search_icon);
        // Opening search hides the toolbar, shows the search card and focuses the field.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cardSearch.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                searchField.requestFocus();
                // Posting the call puts off the keyboard request until the newly shown field has
                // been processed in the view's queue; asking before the field is visible and
                // focused can be ignored.
                searchField.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
            }

            // The clear button is visible only while the field holds text, so "" hides it and "a"
            // shows it.
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
                if (c.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // The adapter only exists once the matches have been loaded
                if (adapter != null) {
                    ((PracticeMatchAdapter) adapter).filter(c.toString());
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });

        // Records this screen's key with the data manager.
        getDataManager().setBackScreen("PracticeMatchesCom");


        FrameLayout back_icon = (FrameLayout) rootView.findViewById(R.id.back);
        // The back button goes to the community landing screen, not the previous fragment.
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommunityHome();
            }
        });
        // The request starts on every creation of the view, so coming back to this fragment
        // reloads the list.
        loadPracticeMatches();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the keyboard before the view is torn down, while the host activity is still
        // reachable, so it does not stay open over the next screen.
        hideKeyboard();
        super.onDestroyView();
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view in the window
     * holds focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getHostActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Replaces the content of community_container without adding to the back stack.
     */
    public void openCommunityHome() {
        getFragmentManager().beginTransaction().
                replace(R.id.community_container, new com.briradex.pla4.cricket.Community.landing.EventLandingFragment()).commit();
    }

    /**
     * Fetches the current user's practice matches if a connection is available; otherwise it only
     * shows the no-internet error and sends no request.
     */
    public void loadPracticeMatches() {
        if (isConnected()) {
            // The progress dialog opened here is closed on each path of the callback: success, a
            // JSON parse failure and a server error.
            showProgressDialog();
            getConnectionTracker().get("get_practice_matches_community/", getDataManager().getCurrentUserId(),
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {

                                // Saves the raw matches array before it is checked. A missing
                                // "data" or "matches" key throws here and goes to the catch, which
                                // shows the recheck-internet error.
                                getDataManager().setPracticeMatches(response.getJSONObject("data").getJSONArray("matches"));
                                // An empty array shows the message in place of the list. An empty
                                // adapter is still set, so the search watcher finds an adapter and
                                // filtering gives no rows.
                                if (response.optJSONObject("data").getJSONArray("matches").length() != 0) {
                                    emptyMessage.setVisibility(View.GONE);
                                    adapter = new PracticeMatchAdapter(response.optJSONObject("data").getJSONArray("matches"));
                                    matchList.setAdapter(adapter);
                                } else {
                                    emptyMessage.setVisibility(View.VISIBLE);
                                    matchList.setVisibility(View.GONE);
                                    adapter = new PracticeMatchAdapter(new JSONArray());
                                    matchList.setAdapter(adapter);
                                }
                                hideProgressDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideProgressDialog();
                                showRecheckInternetError();
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            showRecheckInternetError();
                            hideProgressDialog();
                        }
                    }
            );
        } else {
            showNoInternetError();
        }
    }

    /**
     * Adapter over a JSON array of match objects. The array it displays can be narrowed by filter,
     * and it keeps the full array so that clearing the search restores every row.
     */
    class PracticeMatchAdapter extends RecyclerView.Adapter {
        /**
         * Array currently shown; filter replaces it and getItemCount reads it.
         */
        JSONArray matches;
        /**
         * Full list from the server. filter only reads it and always builds a new array for its
         * results, so this list stays whole.
         */
        private JSONArray allMatches;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindMatch((MatchViewHolder) viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        /**
         * Both fields start as the same array, so before any filtering every server match is
         * shown.
         */
        PracticeMatchAdapter(JSONArray c) {
            matches = c;
            allMatches = matches;
        }

        /**
         * Each row uses the same match-management layout. Parts not used for practice matches are
         * hidden in bindMatch.
         */
        public MatchViewHolder createHolder(ViewGroup parent, int viewType) {
            return new MatchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.match_list_match_manage, parent, false));

        }

        /**
         * Fills one recycled row from the match at this position. Any view it touches gets its
         * state set on every pass, because a holder may still show values from an earlier match. A
         * missing key throws JSONException, which stops binding at that point and only logs the
         * trace.
         */
        public void bindMatch(MatchViewHolder rowViewHolder, final int position) {
            try {
                rowViewHolder.draftLayout.setVisibility(View.GONE);
                final String teamnum1 = matches.getJSONObject(position).getString("team1num");
                final String teamnum2 = matches.getJSONObject(position).getString("team2num");
                final String teamname1 = matches.getJSONObject(position).getString("team1name");
                final String teamname2 = matches.getJSONObject(position).getString("team2name");

                // A group of "0" or empty means the match has no group, so the label shows only
                // stage and round. For example, stage "2", group "B", round "3" gives
                // "(Stage-2,Group-B,Round-3)", and with group "0" it gives "(Stage-2,Round-3)".
                // Only stages "1" to "4" set a label.
                if (matches.getJSONObject(position).getString("group").equals("0") || matches.getJSONObject(position).getString("group").equals("")) {
                    switch (matches.getJSONObject(position).getString("stage")) {
                        case "1":
                            rowViewHolder.roundNum.setText("(Stage-1,Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "2":
                            rowViewHolder.roundNum.setText("(Stage-2,Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "3":
                            rowViewHolder.roundNum.setText("(Stage-3,Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "4":
                            rowViewHolder.roundNum.setText("(Stage-4,Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                    }
                } else {

                    switch (matches.getJSONObject(position).getString("stage")) {
                        case "1":
                            rowViewHolder.roundNum.setText("(Stage-1,Group-" + matches.getJSONObject(position).getString("group") + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "2":
                            rowViewHolder.roundNum.setText("(Stage-2,Group-" + matches.getJSONObject(position).getString("group") + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "3":
                            rowViewHolder.roundNum.setText("(Stage-3,Group-" + matches.getJSONObject(position).getString("group") + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                        case "4":
                            rowViewHolder.roundNum.setText("(Stage-4,Group-" + matches.getJSONObject(position).getString("group") + ",Round-" + matches.getJSONObject(position).getString("round") + ")");
                            break;
                    }

                }
                rowViewHolder.matchNum.setText("Practice Match");
                // Status and toss together choose the badge: COMPLETED or WALKOVER show
                // "COMPLETED", a toss other than "not_started" shows "LIVE", and otherwise the
                // badge reads "UPCOMING".
                String status = matches.getJSONObject(position).getString("status");
                if (status.equals("COMPLETED") || status.equals("WALKOVER")) {
                    rowViewHolder.matchStatus.setText("COMPLETED");
                    rowViewHolder.matchStatus.setBackgroundResource(R.drawable.completed);
                } else {
                    if (!matches.getJSONObject(position).getString("toss").equals("not_started")) {
                        rowViewHolder.matchStatus.setText("LIVE");
                        rowViewHolder.matchStatus.setBackgroundResource(R.drawable.upcoming);
                    } else {
                        if (matches.getJSONObject(position).getString("toss").equals("not_started")) {
                            rowViewHolder.matchStatus.setText("UPCOMING");
                            rowViewHolder.matchStatus.setBackgroundResource(R.drawable.live);
                        }
                    }
                }
                rowViewHolder.suspendButton.setVisibility(View.GONE);

                // The overs value is shown as given with " Overs" appended, so "20" becomes "20
                // Overs".
                rowViewHolder.oversLabel.setText(matches.getJSONObject(position).getString("overs") + " Overs");


                // The winner id is compared with each team number. The winning side gets a
                // walkover icon if the status is WALKOVER and a cup icon otherwise, and the other
                // side's icon is hidden. If the id matches neither team, for example while a match
                // is not decided, both icons are hidden.
                if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(teamnum1)) {
                    rowViewHolder.team1Winner.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER")) {
                        rowViewHolder.team1Winner.setImageResource(R.drawable.walkover);
                    } else {
                        rowViewHolder.team1Winner.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    rowViewHolder.team2Winner.setVisibility(View.GONE);
                } else if (matches.getJSONObject(position).getString("winnerofmatch_id").equals(teamnum2)) {
                    rowViewHolder.team2Winner.setVisibility(View.VISIBLE);
                    if (status.equals("WALKOVER")) {
                        rowViewHolder.team2Winner.setImageResource(R.drawable.walkover);
                    } else {
                        rowViewHolder.team2Winner.setImageResource(R.drawable.pla4_icon_winner_cup);
                    }
                    rowViewHolder.team1Winner.setVisibility(View.GONE);
                } else {
                    rowViewHolder.team1Winner.setVisibility(View.GONE);
                    rowViewHolder.team2Winner.setVisibility(View.GONE);
                }


                // Team numbers containing "-" are shown as "LM"/"WM" followed by the trailing digits
                if (teamnum1.contains("-")) {
                    // The position of the dash decides how many trailing characters are kept.
                    // "L-5" has its dash second from the end and shows "LM 5". "W-12" has it third
                    // from the end and shows "WM 12". Otherwise the last three characters are
                    // used. An "L" anywhere in the number gives the "LM" prefix.
                    if (String.valueOf(teamnum1.charAt(teamnum1.length() - 2)).equals("-")) {
                        if (teamnum1.contains("L")) {
                            rowViewHolder.team1Code.setText("LM " + teamnum1.charAt(teamnum1.length() - 1));
                        } else {
                            rowViewHolder.team1Code.setText("WM " + teamnum1.charAt(teamnum1.length() - 1));
                        }
                    } else if (String.valueOf(teamnum1.charAt(teamnum1.length() - 3)).equals("-")) {
                        if (teamnum1.contains("L")) {
                            rowViewHolder.team1Code.setText("LM " + teamnum1.charAt(teamnum1.length() - 2) + teamnum1.charAt(teamnum1.length() - 1));
                        } else {
                            rowViewHolder.team1Code.setText("WM " + teamnum1.charAt(teamnum1.length() - 2) + teamnum1.charAt(teamnum1.length() - 1));
                        }
                    } else {
                        if (teamnum1.contains("L")) {
                            rowViewHolder.team1Code.setText("LM " + teamnum1.charAt(teamnum1.length() - 3) + teamnum1.charAt(teamnum1.length() - 2) + teamnum1.charAt(teamnum1.length() - 1));
                        } else {
                            rowViewHolder.team1Code.setText("WM " + teamnum1.charAt(teamnum1.length() - 3) + teamnum1.charAt(teamnum1.length() - 2) + teamnum1.charAt(teamnum1.length() - 1));

                        }
                    }
                    // Placeholder numbers have no team name to take initials from, so the coloured
                    // initials badge is hidden.
                    rowViewHolder.team1Color.setVisibility(View.GONE);
                } else {
                    // Real teams show the name with capitalised words, plus the name's initials in
                    // the colour badge.
                    rowViewHolder.team1Code.setText(FormatUtil.capitalizeWords(teamname1));
                    rowViewHolder.team1Color.setText(FormatUtil.initials(teamname1));
                    rowViewHolder.team1Color.setVisibility(View.VISIBLE);
                }
                // Same rules as for team 1: the dash position picks one, two or three trailing
                // characters, and an "L" picks "LM" over "WM".
                if (teamnum2.contains("-")) {

                    if (String.valueOf(teamnum2.charAt(teamnum2.length() - 2)).equals("-")) {
                        if (teamnum2.contains("L")) {
                            rowViewHolder.team2Code.setText("LM " + teamnum2.charAt(teamnum2.length() - 1));
                        } else {
                            rowViewHolder.team2Code.setText("WM " + teamnum2.charAt(teamnum2.length() - 1));
                        }
                    } else if (String.valueOf(teamnum2.charAt(teamnum2.length() - 3)).equals("-")) {
                        if (teamnum2.contains("L")) {
                            rowViewHolder.team2Code.setText("LM " + teamnum2.charAt(teamnum2.length() - 2) + teamnum2.charAt(teamnum2.length() - 1));
                        } else {
                            rowViewHolder.team2Code.setText("WM " + teamnum2.charAt(teamnum2.length() - 2) + teamnum2.charAt(teamnum2.length() - 1));
                        }
                    } else {
                        if (teamnum2.contains("L")) {
                            rowViewHolder.team2Code.setText("LM " + teamnum2.charAt(teamnum2.length() - 3) + teamnum2.charAt(teamnum2.length() - 2) + teamnum2.charAt(teamnum2.length() - 1));
                        } else {
                            rowViewHolder.team2Code.setText("WM " + teamnum2.charAt(teamnum2.length() - 3) + teamnum2.charAt(teamnum2.length() - 2) + teamnum2.charAt(teamnum2.length() - 1));
                        }
                    }
                    rowViewHolder.team2Color.setVisibility(View.GONE);
                } else {
                    rowViewHolder.team2Code.setText(FormatUtil.capitalizeWords(teamname2));
                    rowViewHolder.team2Color.setText(FormatUtil.initials(teamname2));
                    rowViewHolder.team2Color.setVisibility(View.VISIBLE);
                }


                // Editing, date, time and location parts of the shared layout are hidden for
                // practice matches. The location text is set to "N/A" even though its layout is
                // hidden.
                rowViewHolder.editClickLayout.setVisibility(View.GONE);
                rowViewHolder.dateLine.setVisibility(View.GONE);
                rowViewHolder.locationLine.setVisibility(View.GONE);

                rowViewHolder.dateTimeLayout.setVisibility(View.GONE);
                rowViewHolder.locationLayout.setVisibility(View.GONE);

                rowViewHolder.scheduleLabel.setVisibility(View.GONE);
                rowViewHolder.matchDate.setVisibility(View.GONE);
                rowViewHolder.matchLocation.setText("N/A");


                // The listener reads the matches field when the row is tapped, using the position
                // captured at bind time. notifyDataSetChanged in filter rebinds every row, which
                // keeps each position in line with the filtered array.
                rowViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The full match object is saved in the data manager before the
                            // activity starts, and only the event and match ids go into the
                            // intent.
                            getDataManager().saveMatchJson(matches.getJSONObject(position));
                            Intent intent = new Intent(getHostActivity(), MatchCardActivity.class);
                            intent.putExtra("event_id", matches.getJSONObject(position).getString("event_id"));
                            // These fixed extras tell the match card screen that it was opened
                            // from the practice match list.
                            intent.putExtra("fromwhere", "practice_matches");
                            intent.putExtra("wheretogo", "");
                            intent.putExtra("where", "org");
                            intent.putExtra("match_id", matches.getJSONObject(position).getString("_id"));
                            getHostActivity().startActivity(intent);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e1) {
                e1.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            // Counts the filtered array, so the row count shrinks and grows as the search text
            // changes.
            return matches.length();
        }

        /**
         * Lowercases the query and removes all whitespace, then keeps the matches whose team 1
         * name, team 2 name or "Match" plus tab plus match number contains it, after the same
         * lowercasing and whitespace removal. For example, "Match 3" becomes "match3", which
         * matches "Match\t3", "Match\t31" and a team named "Match 3 XI".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            matches = new JSONArray();
            // An empty query restores the full list without checking entries one by one.
            if (charText.length() == 0) {
                matches = allMatches;
            } else {
                for (int i = 0; i < allMatches.length(); i++) {
                    try {
                        // get throws if a key is missing, so such an entry is skipped and only its
                        // stack trace is logged.
                        JSONObject competition = allMatches.getJSONObject(i);
                        if (competition.get("team1name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)
                                || competition.get("team2name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)
                                || ("Match" + "\t" + competition.get("matchwisenum")).toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {
                            matches.put(competition);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Redraws every row at once, because the filtered array can differ from the old one at
            // any position.
            notifyDataSetChanged();
        }


        /**
         * Looks up each view of the row layout once, when the holder is created, so binding does
         * not search the view tree again. Some fields, such as the team images and match time, are
         * looked up here but not set in bindMatch.
         */
        class MatchViewHolder extends RecyclerView.ViewHolder {
            TextView team1Code, team2Code, matchNum, roundNum, team1Color, team2Color, matchStatus, scheduleLabel,
                    suspendButton, editButton, groupNum, matchDate, matchTime, oversLabel, matchLocation;
            LinearLayout editClickLayout, dateTimeLayout;
            RelativeLayout locationLayout, draftLayout;
            CircleImageView team1Image, team2Image;
            ImageView team1Winner, team2Winner;
            View locationLine, dateLine;

            MatchViewHolder(View v) {
                super(v);
                team1Code = (TextView) v.findViewById(R.id.t1);
                team2Code = (TextView) v.findViewById(R.id.t2);
                roundNum = (TextView) v.findViewById(R.id.round_num);
                editClickLayout = (LinearLayout) itemView.findViewById(R.id.edit_click);
                groupNum = (TextView) itemView.findViewById(R.id.group_num);
                editButton = (TextView) itemView.findViewById(R.id.edit);
                team1Image = (CircleImageView) itemView.findViewById(R.id.t1_image);
                team2Image = (CircleImageView) itemView.findViewById(R.id.t2_image);
                matchNum = (TextView) v.findViewById(R.id.match_num);
                team1Color = (TextView) v.findViewById(R.id.t1_color);
                team2Color = (TextView) v.findViewById(R.id.t2_color);
                matchStatus = (TextView) v.findViewById(R.id.match_status);
                suspendButton = (TextView) itemView.findViewById(R.id.suspend);
                matchDate = (TextView) v.findViewById(R.id.date);
                matchLocation = (TextView) v.findViewById(R.id.location);
                locationLine = itemView.findViewById(R.id.loc_line);
                dateLine = itemView.findViewById(R.id.date_line);
                matchTime = (TextView) v.findViewById(R.id.time);
                scheduleLabel = (TextView) v.findViewById(R.id.schedule);
                dateTimeLayout = (LinearLayout) itemView.findViewById(R.id.time_date);
                locationLayout = (RelativeLayout) itemView.findViewById(R.id.location_layout);
                oversLabel = (TextView) v.findViewById(R.id.format);
                team2Winner = (ImageView) v.findViewById(R.id.winner2);
                team1Winner = (ImageView) v.findViewById(R.id.winner1);
                draftLayout = (RelativeLayout) itemView.findViewById(R.id.draftlayout);
            }
        }

    }
}
