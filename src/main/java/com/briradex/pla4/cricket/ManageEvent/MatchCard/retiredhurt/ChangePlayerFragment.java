/*
 * Lets the scorer pick a replacement for one of the two batsmen at the crease or for the current
 * bowler, starting from the state of the InningsFragment in the parent's fragment manager.
 * onCreateView copies the striker, runner and bowler positions, the player arrays and the ball
 * number from that fragment, reads the match's over count from the stored event JSON, then shows
 * one of three layouts. A bottom-sheet list (BatsmanAdapter or BowlerAdapter) writes the chosen
 * array position into this fragment's fields, the sheet's done button refreshes the name and
 * picture on screen, and the fragment's own done button hands the choice back through
 * setCurrentPlayer. The inner adapters read and write the enclosing fragment's fields, so
 * selection state is shared between the sheet and the main screen.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.retiredhurt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePlayerFragment extends BaseFragment {
    /**
     * selectedBatsman and selectedBowler are positions in the batsmen and bowlers arrays, with -1
     * meaning nothing is chosen. selectedPlayerIndex is the batsmen-array position of the batsman
     * at the crease who is being replaced. selectedSide is 0 for the first row and 1 for the
     * second.
     */
    int selectedBatsman = -1, selectedBowler = -1,selectedSide=-1,selectedPlayerIndex=-1;
    CircleImageView batsman1Pic;
    TextView  batsman1Name,batsman2Name;
    CircleImageView batsman2Pic, bowlerPic;
    TextView bowlerName;
    boolean canChangeBatsman;
    JSONObject matchInfo;
    BaseAdapter playerAdapter;
    ListView playerList;
    /**
     * batsman1Index and batsman2Index are the striker's and runner's positions in batsmen, and
     * bowlerIndex is the current bowler's position in bowlers. changeMode holds the ball number.
     * lastBowlerIndex is the bowler BowlerAdapter refuses to select.
     */
    int batsman1Index,batsman2Index,bowlerIndex, changeMode,lastBowlerIndex;
    JSONArray batsmen, bowlers;
    boolean isBatsmanMode = false;
    LinearLayout helpLayout;
    /**
     * Total overs in the match, read from the event JSON; BowlerAdapter uses it to choose the
     * per-bowler over cap.
     */
    int overs;
    RelativeLayout changeLayout;
    private BottomSheetDialog sheetDialog;
    InningsFragment matchCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change, container, false);
        bowlerPic = (CircleImageView) view.findViewById(R.id.bowler_pic);
        bowlerName = (TextView) view.findViewById(R.id.bowler_name);
        Button selectBatsmanButton = (Button) view.findViewById(R.id.select_batsman);
        Button selectBowlerButton = (Button) view.findViewById(R.id.select_bowler);
        changeLayout = (RelativeLayout) view.findViewById(R.id.changel);
        RelativeLayout batsmanCard = (RelativeLayout) view.findViewById(R.id.batsman_card);
        RelativeLayout bowlerCard = (RelativeLayout) view.findViewById(R.id.bowler_card);
        helpLayout = (LinearLayout) view.findViewById(R.id.help_l);
        try {
            // The scoring fragment is looked up in the parent's fragment manager rather than
            // passed in. A wrong type is caught as ClassCastException. If the lookup fails, the
            // index fields keep their default of 0 and the arrays stay null.
            matchCallback = (InningsFragment) getParentFragment().getFragmentManager().findFragmentById(R.id.match_container);
            if (matchCallback != null) {
                batsman1Index = matchCallback.getStrikerIndex();
                batsman2Index = matchCallback.getRunnerIndex();
                lastBowlerIndex = matchCallback.getPendingIndex();
                // A pending index of -1 means no pending bowler, so the current bowler becomes the
                // one who cannot be picked. For example, with pending -1 and bowler 3, bowler 3 is
                // refused.
                if (lastBowlerIndex == -1) {
                    lastBowlerIndex = matchCallback.getBowlerIndex();
                }
                bowlerIndex = matchCallback.getBowlerIndex();
                batsmen = matchCallback.getBatsmen();
                // The ball number drives the layout below: a value of 1 gives the bowler-only
                // screen.
                changeMode = matchCallback.getBallNumber();
                bowlers = matchCallback.getBowlers();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        try {
            EventData data = getDataManager().getMatch();
            try {
                // The event is stored as a JSON string and parsed here so that "overs" can be read
                // from it.
                matchInfo = new JSONObject(data.getEventJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            overs = matchInfo.getInt("overs");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final RadioButton batsmanRadio = (RadioButton) view.findViewById(R.id.change_bat);
        final RadioButton bowlerRadio = (RadioButton) view.findViewById(R.id.change_bow);
        final LinearLayout batsmenLayout = (LinearLayout) view.findViewById(R.id.barsmen_layout);
        final LinearLayout bowlerLayout = (LinearLayout) view.findViewById(R.id.bowler_layout);
        Button doneButton = (Button) view.findViewById(R.id.done);
        try {
            batsman1Pic = (CircleImageView) view.findViewById(R.id.bp1_pic);
            batsman1Name = (TextView) view.findViewById(R.id.bp1_name);
            // The two batsmen at the crease are shown first; their rows are the targets a new
            // batsman can replace.
            batsman1Name.setText(batsmen.getJSONObject(batsman1Index).get("name").toString());
            ProfileImageLoader.loadImageWithFallback(getActivity(), batsman1Pic, batsmen.getJSONObject(batsman1Index).get("profile_pic").toString(),R.drawable.male);
            batsman2Pic = (CircleImageView) view.findViewById(R.id.bp2_pic);
            ProfileImageLoader.loadImageWithFallback(getActivity(), batsman2Pic, batsmen.getJSONObject(batsman2Index).get("profile_pic").toString(),R.drawable.male);
            batsman2Name = (TextView) view.findViewById(R.id.bp2_name);
            batsman2Name.setText(batsmen.getJSONObject(batsman2Index).get("name").toString());
            final RelativeLayout batsman1Row = (RelativeLayout) view.findViewById(R.id.p1);
           final RelativeLayout batsman2Row = (RelativeLayout) view.findViewById(R.id.p2);
            // The striker starts highlighted and chosen as the batsman to replace, so pressing
            // done without tapping a row targets batsman1Index.
            batsman1Row.setBackgroundResource(R.drawable.line_selector);
            selectedPlayerIndex =batsman1Index;
            float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
            RelativeLayout.LayoutParams pixelText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // 40 dp is converted to pixels by the screen density, for example 120 px at a density
            // of 3.0.
            RelativeLayout.LayoutParams pixelLinePlus = new RelativeLayout.LayoutParams((int) (40 * scale),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView helpText = (TextView) view.findViewById(R.id.help_text);
            // Tapping a row moves both the highlight and the replacement target to that batsman
            // and clears the other row's background. This keeps exactly one row marked.
            batsman1Row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPlayerIndex =batsman1Index;
                    selectedSide = 0;
                    batsman1Row.setBackgroundResource(R.drawable.line_selector);
                    batsman2Row.setBackground(null);
                }
            });
            batsman2Row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPlayerIndex =batsman2Index;
                    selectedSide=1;
                    batsman2Row.setBackgroundResource(R.drawable.line_selector);
                    batsman1Row.setBackground(null);
                }
            });
            // The current bowler's name and picture are shown from the bowlers array at
            // bowlerIndex.
            bowlerName.setText(bowlers.getJSONObject(bowlerIndex).get("name").toString());
            ProfileImageLoader.loadImageWithFallback(getActivity(), bowlerPic, bowlers.getJSONObject(bowlerIndex).get("profile_pic").toString(),R.drawable.male);
            if (matchCallback != null) {
                // The pending flag from the scoring fragment decides whether the batsman picker is
                // offered when the ball number is not 1.
                canChangeBatsman = matchCallback.isPending();
            }
            // There are three screens. With ball number 1, only the bowler picker is shown.
            // Otherwise, if the pending flag is set, only the batsman picker is shown. In every
            // other case the help panel is shown and done is hidden, so nothing can be committed.
            if (changeMode == 1) {//Switch to bowler
                helpLayout.setVisibility(View.GONE);
                changeLayout.setVisibility(View.GONE);
                selectBatsmanButton.setVisibility(View.GONE);
                batsmanCard.setVisibility(View.GONE);
                bowlerCard.setVisibility(View.GONE);
                batsmenLayout.setVisibility(View.GONE);
                bowlerLayout.setVisibility(View.VISIBLE);
                isBatsmanMode = false;
                // The row listeners are removed so the replacement target stays on the striker
                // while a bowler is being chosen.
                batsman1Row.setOnClickListener(null);
                batsman2Row.setOnClickListener(null);
                selectBowlerButton.setVisibility(View.VISIBLE);
                // The bowler sheet is opened from here. isBatsmanMode is reset first because done
                // reads it to decide which choice to commit.
                selectBowlerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isBatsmanMode = false;
                        showBowlerDialog();
                    }
                });
            } else {
                if (canChangeBatsman) {
                    //Switch to Batsman
                    helpLayout.setVisibility(View.GONE);
                    changeLayout.setVisibility(View.GONE);
                    selectBatsmanButton.setVisibility(View.VISIBLE);
                    selectBowlerButton.setVisibility(View.GONE);
                    batsmanCard.setVisibility(View.GONE);
                    bowlerCard.setVisibility(View.GONE);
                    batsmenLayout.setVisibility(View.VISIBLE);
                    bowlerLayout.setVisibility(View.GONE);
                    isBatsmanMode = true;
                    // In this layout the button opens the batsman sheet, and isBatsmanMode makes
                    // done commit a batsman.
                    selectBatsmanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isBatsmanMode = true;
                            showBatsmanDialog();
                        }
                    });
                } else {
                    // Here neither picker button is visible and done is hidden. The row listeners
                    // are cleared, so the screen only shows the help and change panels.
                    helpLayout.setVisibility(View.VISIBLE);
                    changeLayout.setVisibility(View.VISIBLE);
                    batsman1Row.setOnClickListener(null);
                    batsman2Row.setOnClickListener(null);
                    selectBatsmanButton.setVisibility(View.GONE);
                    selectBowlerButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Commits the choice to the scoring fragment. In batsman mode it passes the batsman being
        // replaced and the new batsman's position. In bowler mode it passes selectedPlayerIndex,
        // which is still the batsman position set earlier, and the new bowler's position. With
        // nothing chosen, a toast is shown and nothing is passed.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBatsmanMode) {
                    if (selectedBatsman != -1) {

                        matchCallback.setCurrentPlayer(selectedPlayerIndex,selectedBatsman, "batsman");
                    } else {
                        Toast.makeText(getActivity(), "select batsman", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (selectedBowler != -1) {
                        matchCallback.setCurrentPlayer(selectedPlayerIndex,selectedBowler, "bowler");
                    } else {
                        Toast.makeText(getActivity(), "select bowler", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // The two radio buttons are kept exclusive by hand: checking one unchecks the other, swaps
        // the visible layout and sets isBatsmanMode. Unchecking fires the other listener with
        // isChecked false, which does nothing, so the handlers do not loop.
        RadioButton.OnCheckedChangeListener changeCheck = new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bowlerRadio.setChecked(false);
                    batsmenLayout.setVisibility(View.VISIBLE);
                    bowlerLayout.setVisibility(View.GONE);
                    isBatsmanMode = true;

                }
            }
        };
        batsmanRadio.setOnCheckedChangeListener(changeCheck);
        bowlerRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    batsmanRadio.setChecked(false);
                    batsmenLayout.setVisibility(View.GONE);
                    bowlerLayout.setVisibility(View.VISIBLE);
                    isBatsmanMode = false;
                }
            }
        });
        return view;
    }

    /**
     * Builds a fresh bottom sheet on every call and replaces sheetDialog, so the back and done
     * handlers close the newest sheet. selectedBatsman is not reset here, so a choice from an
     * earlier opening shows as checked again. The sheet's done only updates the display; the
     * fragment's done button commits the choice.
     */
    public void showBatsmanDialog() {
        sheetDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetlayout = LayoutInflater.from(getActivity()).inflate(R.layout.batsmen, null);
        playerList = (ListView) sheetlayout.findViewById(R.id.select_players);
        playerAdapter = new BatsmanAdapter(getActivity(), batsmen);
        playerList.setAdapter(playerAdapter);
        ((TextView) sheetlayout.findViewById(R.id.title)).setText("Select Batsman");

        ((Button) sheetlayout.findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBatsman != -1) {
                    try {
                        // Only the on-screen slot whose position matches the replacement target is
                        // redrawn with the chosen player's name and picture.
                        if (selectedPlayerIndex == batsman1Index) {
                            batsman1Name.setText(batsmen.getJSONObject(selectedBatsman).get("name").toString());
                            ProfileImageLoader.loadImageWithFallback(getActivity(), batsman1Pic, batsmen.getJSONObject(selectedBatsman).get("profile_pic").toString(),R.drawable.male);
                        } else if (selectedPlayerIndex == batsman2Index) {
                            batsman2Name.setText(batsmen.getJSONObject(selectedBatsman).get("name").toString());
                            ProfileImageLoader.loadImageWithFallback(getActivity(), batsman2Pic, batsmen.getJSONObject(selectedBatsman).get("profile_pic").toString(),R.drawable.male);
                        }
                        // The sheet is closed only after both views are updated. If reading the
                        // JSON throws, the sheet stays open.
                        sheetDialog.cancel();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "select batsman", Toast.LENGTH_LONG).show();
                }
            }
        });
        FrameLayout backButton = (FrameLayout) sheetlayout.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.cancel();
            }
        });
        // The sheet is given full height so the whole squad list has room.
        sheetDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        sheetDialog.contentView(sheetlayout).show();
    }

    public void showBowlerDialog() {
        sheetDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetlayout = LayoutInflater.from(getActivity()).inflate(R.layout.batsmen, null);
        // The bowler choice is cleared on every opening, so done in the sheet shows its toast
        // until a row is picked again.
        selectedBowler = -1;
        playerList = (ListView) sheetlayout.findViewById(R.id.select_players);
        playerList.setAdapter(new BowlerAdapter(getActivity(), bowlers));
        ((TextView) sheetlayout.findViewById(R.id.title)).setText("Select Bowler");
        ((Button) sheetlayout.findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBowler != -1) {
                    try {
                        bowlerName.setText(bowlers.getJSONObject(selectedBowler).get("name").toString());
                        ProfileImageLoader.loadImageWithFallback(getActivity(), bowlerPic, bowlers.getJSONObject(selectedBowler).get("profile_pic").toString(),R.drawable.male);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The sheet is closed outside the try, so it closes even if reading the chosen
                    // bowler's JSON fails.
                    sheetDialog.cancel();
                } else {
                    Toast.makeText(getActivity(), "select bowler", Toast.LENGTH_LONG).show();
                }
            }
        });
        FrameLayout backButton = (FrameLayout) sheetlayout.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.cancel();
            }
        });
        sheetDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        sheetDialog.contentView(sheetlayout).show();
    }

    /**
     * Lists the batting side from the JSONArray it is given, addressing rows by position only;
     * getItem and getItemId are not used to find players. Each row shows the player's batting
     * status and role icons. A select toggle is offered only to players who can still come in, and
     * it writes into the fragment's selectedBatsman.
     */
    public class BatsmanAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        private JSONArray players;
        BatsmanAdapter(Context context, JSONArray players) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.players = players;

        }
        @Override
        public int getCount() {
            return players.length();
        }
        @Override
        public Object getItem(int i) {
            return 0;
        }
        @Override
        public long getItemId(int i) {

            return 0;
        }
        /**
         * Caches the row's child views, stored as the row's tag, so recycled rows skip
         * findViewById.
         */
        public class BatsmanViewHolder {
            CircleImageView pic;
            TextView name;
            TextView outLabel;
            ImageView selectButton;
            ImageView teamRoleIcon,playerRoleIcon;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BatsmanAdapter.BatsmanViewHolder holder = null;
            View rowView = convertView;
            // A null convertView means a new row must be inflated. Otherwise the recycled row's
            // holder is reused and every field is rebound below.
            if (convertView == null) {
                holder = new BatsmanAdapter.BatsmanViewHolder();
                rowView = inflater.inflate(R.layout.checkin_layout, null);
                rowView.setTag(holder);
                holder.pic = (CircleImageView) rowView.findViewById(R.id.profile_image);

                holder.name = (TextView) rowView.findViewById(R.id.player);
                holder.teamRoleIcon = (ImageView) rowView.findViewById(R.id.team_role);
                holder.playerRoleIcon = (ImageView) rowView.findViewById(R.id.player_role);
                holder.selectButton = (ImageView) rowView.findViewById(R.id.select);
                holder.outLabel = (TextView) rowView.findViewById(R.id.out);
                // The label is made visible at inflation, and the status check below sets it again
                // for each position.
                holder.outLabel.setVisibility(View.VISIBLE);
            } else {
                holder = (BatsmanAdapter.BatsmanViewHolder)convertView.getTag();
                rowView = convertView;
            }
            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.pic, players.getJSONObject(position).get("profile_pic").toString(),R.drawable.male);
                holder.name.setText(players.getJSONObject(position).get("name").toString());
                // A player is selectable only if p_batting.innings is not "yes", p_batting.out is
                // not "yes", and the player is neither of the two at the crease. A player at the
                // crease shows NOT OUT even when innings is "no". A player with innings "no" and
                // out "yes" shows OUT.
                if (!players.getJSONObject(position).getJSONObject("p_batting").get("innings").toString().equals("yes") && (position != batsman2Index) && (position != batsman1Index)) {
                    //Not been batted
                    if (players.getJSONObject(position).getJSONObject("p_batting").get("out").toString().equals("yes")) {
                        //Out batsman
                        holder.selectButton.setVisibility(View.GONE);
                        holder.outLabel.setVisibility(View.VISIBLE);
                        holder.outLabel.setText("OUT");
                    } else {
                        //Yet to bat
                        holder.selectButton.setVisibility(View.VISIBLE);
                        holder.outLabel.setVisibility(View.GONE);
                    }
                } else {
                    //Been batted
                    holder.selectButton.setVisibility(View.GONE);
                    holder.outLabel.setVisibility(View.VISIBLE);
                    holder.outLabel.setText("NOT OUT");
                }
                // An empty team_role hides the icon. A missing key throws JSONException, which is
                // caught below and leaves the rest of the row unbound.
                if(!players.getJSONObject(position).getString("team_role").equals("")) {
                    holder.teamRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("team_role").toString()) {
                        case "captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            holder.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                }
                else{
                    holder.teamRoleIcon.setVisibility(View.GONE);
                }
                // The player role is handled the same way; the matches are case-sensitive, for
                // example "wicket_Keeper" and "all_Rounder".
                if(!players.getJSONObject(position).getString("player_role").equals("")) {
                    holder.playerRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("player_role").toString()) {
                        case "wicket_Keeper":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "batsman":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            holder.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                }
                else{
                    holder.playerRoleIcon.setVisibility(View.GONE);
                }
                // The tag string records whether this row's button is checked, and the click
                // handler reads it. It is set from selectedBatsman on every bind because recycled
                // views keep the previous row's tag.
                if (selectedBatsman == position) {
                    holder.selectButton.setTag("amles");
                    holder.selectButton.setImageResource(R.drawable.radi_button_checked);
                } else  {
                    holder.selectButton.setTag("selma");
                    holder.selectButton.setImageResource(R.drawable.radio_button_unchecked);
                }
                // Copied into a final local so the anonymous click listener can reach this row's
                // views.
                final BatsmanViewHolder currentHolder = holder;
                holder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checking a row stores its position and calls notifyDataSetChanged, so
                        // the previously checked row is redrawn unchecked and only one stays
                        // selected. Unchecking sets -1 and changes only this row, so no refresh is
                        // needed.
                        if (currentHolder.selectButton.getTag().equals("selma")) {
                            currentHolder.selectButton.setTag("amles");
                            currentHolder.selectButton.setImageResource(R.drawable.radi_button_checked);
                            selectedBatsman = position;
                            notifyDataSetChanged();
                        } else if (currentHolder.selectButton.getTag().equals("amles")) {
                            currentHolder.selectButton.setTag("selma");
                            currentHolder.selectButton.setImageResource(R.drawable.radio_button_unchecked);
                            selectedBatsman = -1;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rowView;
        }
    }
    /**
     * Lists the bowling side with each player's overs bowled. It lets a bowler be selected only if
     * he is under the over cap and did not just bowl; the result goes into the fragment's
     * selectedBowler.
     */
    public class BowlerAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        private JSONArray players;

        BowlerAdapter(Context context, JSONArray players) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.players = players;

        }

        @Override
        public int getCount() {
            return players.length();
        }
        @Override
        public Object getItem(int i) {
            return 0;
        }
        @Override
        public long getItemId(int i) {

            return 0;
        }

        public class BowlerViewHolder {
            CircleImageView pic;
            TextView overs;
            TextView name;
            ImageView selectButton;
            ImageView teamRoleIcon,playerRoleIcon;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BowlerViewHolder holder = null;
            View rowView = convertView;
            // Same recycling as the batsman list, using the next-bowler row layout, which adds an
            // overs count.
            if (convertView == null) {
                holder = new BowlerViewHolder();
                rowView = inflater.inflate(R.layout.next_bowler_layout, null);
                rowView.setTag(holder);
                holder.pic = (CircleImageView) rowView.findViewById(R.id.profile_image);
                holder.overs = (TextView) rowView.findViewById(R.id.bowled_count);
                holder.name = (TextView) rowView.findViewById(R.id.player_invite_name);
                holder.selectButton = (ImageView) rowView.findViewById(R.id.select);
                holder.teamRoleIcon = (ImageView) rowView.findViewById(R.id.team_role);
                holder.playerRoleIcon = (ImageView) rowView.findViewById(R.id.player_role);
            } else {
                holder = (BowlerViewHolder) convertView.getTag();
                rowView = convertView;
            }
            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.pic, players.getJSONObject(position).get("profile_pic").toString(),R.drawable.male);
                holder.name.setText(players.getJSONObject(position).get("name").toString());
                // The checked state is restored from selectedBowler on each bind, using the same
                // tag strings as the batsman list.
                if (selectedBowler == position) {
                    holder.selectButton.setTag("amles");
                    holder.selectButton.setImageResource(R.drawable.radi_button_checked);
                } else {
                    holder.selectButton.setTag("selma");
                    holder.selectButton.setImageResource(R.drawable.radio_button_unchecked);
                }
                // The role icons follow the same rules as in the batsman list; an empty string
                // hides the icon.
                if(players.getJSONObject(position).getString("team_role").equals("")==false) {
                    holder.teamRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("team_role").toString()) {
                        case "captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            holder.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            holder.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                }
                else{
                    holder.teamRoleIcon.setVisibility(View.GONE);
                }
                if(players.getJSONObject(position).getString("player_role").equals("")==false) {
                    holder.playerRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("player_role").toString()) {
                        case "wicket_Keeper":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "batsman":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            holder.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            holder.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                }
                else{
                    holder.playerRoleIcon.setVisibility(View.GONE);
                }
                final BowlerViewHolder currentHolder = holder;
                // The listener reads p_bowling when the row is tapped, not when it is bound, so
                // the JSON is wrapped in its own try.
                holder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (currentHolder.selectButton.getTag().equals("selma")) {
                                // Per-bowler over cap depends on match length. Over 20 overs the
                                // cap is 10, otherwise it is 4. In a 20-over match a bowler with 3
                                // overs can be picked but one with 4 cannot. In a 50-over match 9
                                // is allowed and 10 is refused.
                                if (((overs > 20) && (players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_overs") < 10))
                                        || ((overs <= 20) && (players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_overs") < 4))) {
                                    // The bowler in lastBowlerIndex cannot start the next over.
                                    // For example, if lastBowlerIndex is 2, tapping row 2 only
                                    // shows the toast, even when he is under his cap.
                                    if (lastBowlerIndex == position) {
                                        Toast.makeText(getActivity(), "Bowler has just completed the previous over", Toast.LENGTH_SHORT).show();
                                    } else {
                                        selectedBowler = position;
                                        currentHolder.selectButton.setImageResource(R.drawable.radi_button_checked);
                                        currentHolder.selectButton.setTag("amles");
                                        // The refresh redraws every row from selectedBowler,
                                        // unchecking any bowler picked before.
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Bowler has already bowled his maximum overs", Toast.LENGTH_SHORT).show();
                                }
                            } else if (currentHolder.selectButton.getTag().equals("amles")) {
                                // Tapping a checked row clears the choice, and done then refuses
                                // until another bowler is picked.
                                selectedBowler = -1;
                                currentHolder.selectButton.setImageResource(R.drawable.radio_button_unchecked);
                                currentHolder.selectButton.setTag("selma");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The overs count is bound after the listener. If an earlier JSON read in this row
                // throws, this text keeps the recycled row's value.
                holder.overs.setText(players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_overs").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rowView;
        }
    }
}
