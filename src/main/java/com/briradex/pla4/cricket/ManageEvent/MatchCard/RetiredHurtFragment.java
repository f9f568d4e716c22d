/*
 * Records a retirement during an innings: either a batsman retires hurt and someone replaces him,
 * or the bowler is replaced. On creation it takes the striker, runner, batsmen and bowlers from
 * the InningsFragment in the parent's fragment manager, and the match length in overs from the
 * stored event JSON. It then shows the two current batsmen and the current bowler. Two nested
 * adapters fill bottom sheets, one for the incoming batsman and one for a new bowler with an over
 * cap. The rows, the sheets' Done buttons and the main Done button all read and write the shared
 * selection fields, and the main Done button passes them to InningsFragment.applyRetirement. An
 * asynchronous check sets noBatsmanLeft, which turns the batsman button into an end-innings
 * confirmation.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetiredHurtFragment extends BaseFragment {

    /**
     * Adapter of the most recently opened batsman sheet; each call to showBatsmanDialog replaces
     * it.
     */
    BaseAdapter adapter;
    /**
     * List inside whichever bottom sheet was opened last; it is reassigned every time a sheet is
     * built.
     */
    ListView playerListView;
    /**
     * Supplies every player array and index used here and receives the final applyRetirement call;
     * it stays null when the container holds no fragment.
     */
    InningsFragment inningsFragment;
    /**
     * Row index in batsmen of the incoming batsman, or -1 when none is chosen. RetiredTabsFragment
     * rows set it, and both the sheet's Done and the main Done refuse to proceed while it is -1.
     */
    int selectedBatsman = -1;
    /**
     * Index in batsmen of the batsman who retires, always copied from batsman1Index or
     * batsman2Index. It is passed to markBatting and applyRetirement.
     */
    int selectedSide = -1;
    /**
     * Row index in bowlers of the replacement bowler, or -1 when none is chosen.
     */
    int selectedBowler = -1;
    /**
     * Striker index in batsmen. It is read once at creation and compared with row positions to
     * mark the batsmen who are already at the crease.
     */
    int batsman1Index;
    /**
     * Runner index in batsmen. It is read once at creation and used like batsman1Index.
     */
    int batsman2Index;
    /**
     * Slot of the retiring batsman: 0 for the first, 1 for the second, -1 until a slot is tapped.
     * In the batsman flow the striker question overwrites it: 0 on Yes, 1 on No.
     */
    int retiredPosition = -1;


    /**
     * The innings fragment's batsmen and bowlers arrays. Adapters index into them by row position,
     * so a row number equals an array index.
     */
    JSONArray batsmen;
    JSONArray bowlers;
    JSONObject matchInfo;

    /**
     * Chooses which branch the main Done button runs. Opening the batsman sheet or checking the
     * bat radio sets it true; the bowler button or the bowler radio sets it false.
     */
    boolean isBatsmanMode = false;

    /**
     * Result of checkNoBatsmanLeft. It stays false until the response arrives, so early taps open
     * the batsman sheet.
     */
    boolean noBatsmanLeft = false;

    CircleImageView batsman1Pic;
    CircleImageView batsman2Pic;
    TextView batsman1Name;
    TextView batsman2Name;
    /**
     * Match length from the event's "overs" key. It stays 0 when that key cannot be read.
     */
    int overs;

    CircleImageView bowlerPic;
    TextView bowlerName;

    /**
     * Index in bowlers of the bowler currently shown in the top card.
     */
    int bowlerIndex;

    /**
     * The main Done button, kept as a field so the end-innings path can hide it.
     */
    Button confirmButton;

    /**
     * Bowler who may not be picked in the bowler sheet because he bowled the previous over.
     */
    int lastBowlerIndex;
    /**
     * The sheet opened last; its Done and back handlers cancel it.
     */
    private BottomSheetDialog bottomSheet;



    /**
     * Builds the screen, fills the batsman and bowler cards, starts the no-batsman check and wires
     * every button. All choices stay in fields until the main Done button hands them to the
     * innings fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View test = inflater.inflate(R.layout.fragment_retired_h, container, false);

        // The cast throws ClassCastException if the container holds another fragment type. The
        // exception is only logged, so the indices keep their defaults and batsmen stays null.
        try {
            // The innings fragment is looked up by container id in the parent's own fragment
            // manager, so it sits beside the parent rather than inside it.
            inningsFragment = (InningsFragment) getParentFragment().getFragmentManager().findFragmentById(R.id.match_container);
            if (inningsFragment != null) {
                batsman1Index = inningsFragment.getStrikerIndex();
                batsman2Index = inningsFragment.getRunnerIndex();
                batsmen = inningsFragment.getBatsmen();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        // If the event JSON cannot be parsed, matchInfo stays null before overs is read.
        EventData eventData = getDataManager().getMatch();
        try {
            matchInfo = new JSONObject(eventData.getEventJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            overs = matchInfo.getInt("overs");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One try wraps the whole top section. A JSONException for any player, from a missing key
        // or an index beyond the array, skips the remaining cards and the slot click listeners.
        try {
            batsman1Pic = (CircleImageView) test.findViewById(R.id.bp1_pic);
            ProfileImageLoader.loadImageWithFallback(getActivity(),batsman1Pic,batsmen.getJSONObject(batsman1Index).get("profile_pic").toString(), R.drawable.male);

            batsman1Name = (TextView) test.findViewById(R.id.bp1_name);
            batsman1Name.setText(batsmen.getJSONObject(batsman1Index).get("name").toString());

            final RelativeLayout p1Layout = (RelativeLayout) test.findViewById(R.id.p1);
            final RelativeLayout p2Layout = (RelativeLayout) test.findViewById(R.id.p2);


            // The first slot starts highlighted so the display agrees with the default
            // selectedSide set below.
            p1Layout.setBackgroundResource(R.drawable.line_selector);

            batsman2Pic = (CircleImageView) test.findViewById(R.id.bp2_pic);
            ProfileImageLoader.loadImageWithFallback(getActivity(),batsman2Pic,batsmen.getJSONObject(batsman2Index).get("profile_pic").toString(), R.drawable.male);

            batsman2Name = (TextView) test.findViewById(R.id.bp2_name);
            batsman2Name.setText(batsmen.getJSONObject(batsman2Index).get("name").toString());

            selectedSide = batsman1Index;                               // by default 1st side wicket


            lastBowlerIndex = inningsFragment.getPendingIndex();        // index of last bowler
            // Uses the current bowler when there is no pending index. For example, pending 3
            // blocks bowler 3; pending -1 with current bowler 5 blocks bowler 5.
            if (lastBowlerIndex == -1) lastBowlerIndex = inningsFragment.getBowlerIndex();

            bowlerIndex = inningsFragment.getBowlerIndex();

            bowlers = inningsFragment.getBowlers();
            // This inner try keeps a failure in the bowler card from skipping the slot listeners
            // that follow.
            try {
                bowlerPic = (CircleImageView) test.findViewById(R.id.bop1_pic);
                ProfileImageLoader.loadImageWithFallback(getActivity(),bowlerPic,bowlers.getJSONObject(bowlerIndex).get("profile_pic").toString(), R.drawable.male);

                bowlerName = (TextView) test.findViewById(R.id.bop1_name);
                bowlerName.setText(bowlers.getJSONObject(bowlerIndex).get("name").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            p1Layout.setOnClickListener(new View.OnClickListener() {                                    // player 1 retires
                @Override
                public void onClick(View v) {
                    // Tapping a slot stores that batsman's array index as the retiring side and
                    // moves the highlight. For example, a striker index of 2 gives selectedSide 2
                    // and retiredPosition 0.
                    selectedSide = batsman1Index;
                    retiredPosition = 0;
                    p1Layout.setBackgroundResource(R.drawable.line_selector);
                    p2Layout.setBackground(null);
                    Logger.logInfo("retired_hurt_pos",String.valueOf(selectedSide));
                }
            });

            p2Layout.setOnClickListener(new View.OnClickListener() {                            // player 2 retires
                @Override
                public void onClick(View v) {
                    selectedSide = batsman2Index;
                    retiredPosition = 1;
                    p2Layout.setBackgroundResource(R.drawable.line_selector);
                    p1Layout.setBackground(null);
                    Logger.logInfo("retired_hurt_pos",String.valueOf(selectedSide));
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Starts the asynchronous count before the buttons are wired. Until it answers,
        // noBatsmanLeft stays false.
        checkNoBatsmanLeft();

        Button changeBats = (Button) test.findViewById(R.id.select_batman);

        changeBats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When every possible replacement is already out, the main Done button is hidden
                // and the user confirms ending the innings. Yes passes "yes" as the last argument,
                // along with whatever selectedBatsman holds, which is -1 unless a sheet choice was
                // made earlier.
                if (noBatsmanLeft) {
                    confirmButton.setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Confirmation");
                    builder.setMessage("There is no batsman left to be chosen in place of retired hurt." + "Do you want to end the innings?");

                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    inningsFragment.applyRetirement("batsmen", selectedBatsman, selectedSide, retiredPosition,"yes");
                                }
                            });

                    builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // The sheet is shown before the mode flag is set, but the flag is only read
                    // later by the main Done button.
                    showBatsmanDialog();
                    isBatsmanMode = true;
                }
            }
        });

        Button changeBow = (Button) test.findViewById(R.id.select_bowler);

        changeBow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the bowler button alone switches the main Done button to the bowler
                // branch, whatever the radios show.
                isBatsmanMode = false;
                showBowlerDialog();
            }
        });

        Button done = (Button) test.findViewById(R.id.done);
        confirmButton = done;

        // The main Done button branches on isBatsmanMode. Each branch needs its own selection and
        // shows a toast if it is missing.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBatsmanMode) {
                    if (selectedBatsman != -1) {
                        // The answer to this question decides the slot. Yes calls markBatting on
                        // the retiring side and then sends position 0; No sends position 1 without
                        // markBatting. Either way the slot chosen with the slot taps is
                        // overwritten.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Confirmation");
                        builder.setMessage("will Selected batsman be a Striker ");

                        builder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        inningsFragment.markBatting(selectedSide);
                                        retiredPosition = 0;
                                        inningsFragment.applyRetirement("batsmen", selectedBatsman, selectedSide, retiredPosition,"no");
                                    }
                                });

                        builder.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        retiredPosition = 1;
                                        inningsFragment.applyRetirement("batsmen", selectedBatsman, selectedSide, retiredPosition,"no");
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        Toast.makeText(getActivity(), "select batsman", Toast.LENGTH_LONG).show();
                    }

                } else {
                    if (selectedBowler != -1 ) {
                        // The bowler is marked active before the retirement is applied. The slot
                        // argument is fixed at -1 and selectedSide is still passed as the side.
                        inningsFragment.markBowlerActive();
                        inningsFragment.applyRetirement("bowler", selectedBowler, selectedSide, -1,"no");
                    } else {
                        Toast.makeText(getActivity(), "select bowler", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        final RadioButton batRadio = (RadioButton) test.findViewById(R.id.change_bat);
        final RadioButton bowRadio = (RadioButton) test.findViewById(R.id.change_bow);
        final LinearLayout batsmenLayout = (LinearLayout) test.findViewById(R.id.barsmen_layout);
        final LinearLayout bowlerLayout = (LinearLayout) test.findViewById(R.id.bowler_layout);

        // The two radios are kept exclusive by hand: checking one unchecks the other, swaps the
        // visible layout and sets the mode. Callbacks for unchecking do nothing.
        batRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bowRadio.setChecked(false);
                    batsmenLayout.setVisibility(View.VISIBLE);
                    bowlerLayout.setVisibility(View.GONE);
                    isBatsmanMode = true;
                }
            }
        });

        bowRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    batRadio.setChecked(false);
                    batsmenLayout.setVisibility(View.GONE);
                    bowlerLayout.setVisibility(View.VISIBLE);
                    isBatsmanMode = false;
                }
            }
        });


        return test;
    }

    /**
     * Adapter for the bowler sheet. Each row shows a bowler with his overs bowled and role icons,
     * and a tap writes the choice into the outer selectedBowler.
     */
    public class ChangePlayerFragment extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        private JSONArray players;


        ChangePlayerFragment(Context newContext, JSONArray batsmen) {
            context = newContext;
            inflater = LayoutInflater.from(context);
            this.players = batsmen;
        }

        @Override
        public int getCount() {
            return players.length();
        }

        /**
         * Rows are addressed only by position; getItem and getItemId return 0 for every row.
         */
        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BowlerHolder clickHolder;

            // View-holder pattern: a new row is inflated and its holder kept as the view's tag,
            // and a recycled row reuses that holder instead of calling findViewById again.
            if (convertView == null) {
                clickHolder = new BowlerHolder();

                convertView = inflater.inflate(R.layout.next_bowler_layout, null);
                convertView.setTag(clickHolder);

                clickHolder.profileImage = (CircleImageView) convertView.findViewById(R.id.profile_image);
                clickHolder.bowledCount = (TextView) convertView.findViewById(R.id.bowled_count);
                clickHolder.nameText = (TextView) convertView.findViewById(R.id.player_invite_name);
                clickHolder.selectImage = (ImageView) convertView.findViewById(R.id.select);
                clickHolder.teamRoleImage = (ImageView) convertView.findViewById(R.id.team_role);
                clickHolder.playerRoleImage = (ImageView) convertView.findViewById(R.id.player_role);

            } else {
                clickHolder = (BowlerHolder) convertView.getTag();
            }

            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(),clickHolder.profileImage,players.getJSONObject(position).get("profile_pic").toString(), R.drawable.male);

                clickHolder.nameText.setText(players.getJSONObject(position).get("name").toString());

                // Icon and tag are reset from selectedBowler on every bind, so recycled rows show
                // the correct state. The click listener reads the tag, not the icon, to decide
                // whether to select or deselect.
                if (selectedBowler == position) {
                    clickHolder.selectImage.setTag("lebroz");
                    clickHolder.selectImage.setImageResource(R.drawable.radi_button_checked);
                } else {
                    clickHolder.selectImage.setTag("zorbel");
                    clickHolder.selectImage.setImageResource(R.drawable.radio_button_unchecked);
                }

                // replaced by the listener with the over limit checks set below
                final BowlerHolder finalClickHolder = clickHolder;
                clickHolder.selectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (finalClickHolder.selectImage.getTag().equals("zorbel")){
                            selectedBowler = position;
                            finalClickHolder.selectImage.setImageResource(R.drawable.radi_button_checked);
                            finalClickHolder.selectImage.setTag("lebroz");
                            // Redrawing the list clears the mark from the previously chosen row,
                            // which keeps the selection to a single row.
                            notifyDataSetChanged();
                        } else if (finalClickHolder.selectImage.getTag().equals("lebroz")){
                            selectedBowler = -1;
                            finalClickHolder.selectImage.setImageResource(R.drawable.radio_button_unchecked);;
                            finalClickHolder.selectImage.setTag("zorbel");
                        }
                    }
                });


                // getString throws when "team_role" is missing. That jumps to the catch and skips
                // the rest of this row's binding, including the overs count.
                boolean o = players.getJSONObject(position).getString("team_role").equals("");

                if (!o) {
                    clickHolder.teamRoleImage.setVisibility(View.VISIBLE);
                    String role = players.getJSONObject(position).get("team_role").toString();
                    // Role strings other than the three listed set no image while the icon stays
                    // visible.
                    switch (role) {
                        case "captain":
                            clickHolder.teamRoleImage.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            clickHolder.teamRoleImage.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            clickHolder.teamRoleImage.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else {
                    clickHolder.teamRoleImage.setVisibility(View.GONE);
                }

                o = players.getJSONObject(position).getString("player_role").equals("");

                if (!o) {
                    clickHolder.playerRoleImage.setVisibility(View.VISIBLE);
                    String role = players.getJSONObject(position).get("player_role").toString();
                    switch (role) {
                        case "wicket_Keeper":
                            clickHolder.playerRoleImage.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "batsman":
                            clickHolder.playerRoleImage.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            clickHolder.playerRoleImage.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            clickHolder.playerRoleImage.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                } else {
                    clickHolder.playerRoleImage.setVisibility(View.GONE);
                }

                final BowlerHolder finalClickHolder1 = clickHolder;
                // This listener replaces the one set above, so selecting a row requires passing
                // two checks: the over cap, then not being the previous over's bowler. For
                // example, with lastBowlerIndex 2, a tap on row 2 only shows a toast. Deselecting
                // changes this row alone, without a redraw.
                clickHolder.selectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (finalClickHolder1.selectImage.getTag().equals("zorbel")){
                                // The cap depends on the match length in overs: above 20 overs a
                                // bowler may bowl at most 10, otherwise at most 4. For example, a
                                // 50-over match rejects a bowler with 10 overs, and a 20-over
                                // match rejects one with 4. If "overs" could not be read it stays
                                // 0, so the 4-over cap applies.
                                if ((overs > 20 && players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_overs") >= 10) || (overs <= 20 && players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_overs") >= 4)) {
                                    Toast.makeText(getActivity(), "Bowler has already bowled his maximum overs", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (lastBowlerIndex == position) {
                                        Toast.makeText(getActivity(), "Bowler has just completed the previous over", Toast.LENGTH_SHORT).show();
                                    } else {
                                        selectedBowler = position;
                                        finalClickHolder1.selectImage.setImageResource(R.drawable.radi_button_checked);
                                        finalClickHolder1.selectImage.setTag("lebroz");
                                        notifyDataSetChanged();
                                    }
                                }
                            } else if (finalClickHolder1.selectImage.getTag().equals("lebroz")){
                                selectedBowler = -1;
                                finalClickHolder1.selectImage.setImageResource(R.drawable.radio_button_unchecked);;
                                finalClickHolder1.selectImage.setTag("zorbel");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The count column shows p_bowling.no_of_overs, the same value the over cap
                // checks.
                clickHolder.bowledCount.setText(players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_overs").toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

        /**
         * Child views of one bowler row, cached in the row's tag.
         */
        public class BowlerHolder {
            CircleImageView profileImage;
            TextView nameText;
            TextView bowledCount;
            ImageView  selectImage;
            ImageView teamRoleImage;
            ImageView playerRoleImage;
        }
    }


    /**
     * Adapter for the batsman sheet. It marks who is not out, who is out and who may come in, and
     * a tap writes the choice into the outer selectedBatsman.
     */
    public class RetiredTabsFragment extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        private JSONArray players;


        RetiredTabsFragment(Context newContext, JSONArray batsmen) {
            context = newContext;
            inflater = LayoutInflater.from(context);
            this.players = batsmen;
        }

        @Override
        public int getCount() {
            return players.length();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            BatsmanHolder clickHolder;
            // New rows start with the status text visible; the status block below sets the real
            // visibility on every bind.
            if (convertView == null) {

                clickHolder = new BatsmanHolder();
                convertView = inflater.inflate(R.layout.retired_hurt_item, null);
                convertView.setTag(clickHolder);

                clickHolder.profileImage = (CircleImageView) convertView.findViewById(R.id.profile_image);
                clickHolder.playerName = (TextView) convertView.findViewById(R.id.player);
                clickHolder.teamRoleImage = (ImageView) convertView.findViewById(R.id.team_role);
                clickHolder.playerRoleImage = (ImageView) convertView.findViewById(R.id.player_role);

                clickHolder.selectImage = (ImageView) convertView.findViewById(R.id.select);
                clickHolder.outText = (TextView) convertView.findViewById(R.id.out);
                clickHolder.outText.setVisibility(View.VISIBLE);
            } else {
                clickHolder = (BatsmanHolder) convertView.getTag();
            }

            try {
                ProfileImageLoader.loadImageWithFallback(getActivity(),clickHolder.profileImage,players.getJSONObject(position).get("profile_pic").toString(), R.drawable.male);

                clickHolder.playerName.setText(players.getJSONObject(position).get("name").toString());

                // Only players not yet batting and not out can be picked. For example, with
                // striker 0 and runner 1, rows 0 and 1 read NOT OUT, a row with out "yes" reads
                // OUT, and a row with both "innings" and "out" not "yes" shows the selector.
                if (players.getJSONObject(position).getJSONObject("p_batting").get("innings").toString().equals("yes") || position == batsman2Index || position == batsman1Index) {
                    clickHolder.selectImage.setVisibility(View.GONE);
                    clickHolder.outText.setVisibility(View.VISIBLE);
                    clickHolder.outText.setText("NOT OUT");
                } else {
                    if (players.getJSONObject(position).getJSONObject("p_batting").get("out").toString().equals("yes")) {
                        clickHolder.selectImage.setVisibility(View.GONE);
                        clickHolder.outText.setVisibility(View.VISIBLE);
                        clickHolder.outText.setText("OUT");
                    } else {
                        clickHolder.selectImage.setVisibility(View.VISIBLE);
                        clickHolder.outText.setVisibility(View.GONE);
                    }
                }

                boolean o = players.getJSONObject(position).getString("team_role").equals("");

                if (!o) {
                    clickHolder.teamRoleImage.setVisibility(View.VISIBLE);
                    String role = players.getJSONObject(position).get("team_role").toString();
                    switch (role) {
                        case "captain":
                            clickHolder.teamRoleImage.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            clickHolder.teamRoleImage.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            clickHolder.teamRoleImage.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else {
                    clickHolder.teamRoleImage.setVisibility(View.GONE);
                }

                o = players.getJSONObject(position).getString("player_role").equals("");

                if (!o) {
                    clickHolder.playerRoleImage.setVisibility(View.VISIBLE);
                    String role = players.getJSONObject(position).get("player_role").toString();
                    switch (role) {
                        case "wicket_Keeper":
                            clickHolder.playerRoleImage.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "batsman":
                            clickHolder.playerRoleImage.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            clickHolder.playerRoleImage.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            clickHolder.playerRoleImage.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                } else {
                    clickHolder.playerRoleImage.setVisibility(View.GONE);
                }

                // Same single-selection scheme as the bowler list: tag and icon come from
                // selectedBatsman on each bind, and selecting triggers a redraw that clears any
                // other mark.
                if (selectedBatsman == position) {
                    clickHolder.selectImage.setTag("lebroz");
                    clickHolder.selectImage.setImageResource(R.drawable.radi_button_checked);
                } else {
                    clickHolder.selectImage.setTag("zorbel");
                    clickHolder.selectImage.setImageResource(R.drawable.radio_button_unchecked);
                }

                final BatsmanHolder finalClickHolder = clickHolder;
                clickHolder.selectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalClickHolder.selectImage.getTag().equals("zorbel")){
                            finalClickHolder.selectImage.setTag("lebroz");
                            finalClickHolder.selectImage.setImageResource(R.drawable.radi_button_checked);
                            selectedBatsman = position;
                            notifyDataSetChanged();
                        } else if (finalClickHolder.selectImage.getTag().equals("lebroz")){
                            finalClickHolder.selectImage.setTag("zorbel");
                            finalClickHolder.selectImage.setImageResource(R.drawable.radio_button_unchecked);
                            selectedBatsman = -1;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Child views of one batsman row, cached in the row's tag.
         */
        public class BatsmanHolder {
            CircleImageView profileImage;
            TextView playerName;
            ImageView teamRoleImage;
            ImageView playerRoleImage;
            ImageView selectImage;
            TextView outText;
        }
    }


    /**
     * Builds a new sheet and adapter on each call. Choices live in the outer fields, so reopening
     * the sheet shows the earlier pick as checked.
     */
    public void showBatsmanDialog() {
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.batsmen, null);
        playerListView = (ListView) sheetView.findViewById(R.id.select_players);
        adapter = new RetiredTabsFragment(getActivity(), batsmen);
        playerListView.setAdapter(adapter);

        TextView title = (TextView) sheetView.findViewById(R.id.title);
        title.setText("Select Batsman");
        Button done = (Button) sheetView.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Done copies the incoming batsman's name and picture into whichever top slot
                // matches selectedSide; it does not touch the innings fragment, which only the
                // main Done button does. If selectedSide matches neither index, the slot stays as
                // it was and the sheet just closes.
                if (selectedBatsman != -1) {
                    try {
                        if (selectedSide == batsman1Index) {
                            batsman1Name.setText(batsmen.getJSONObject(selectedBatsman).get("name").toString());
                            ProfileImageLoader.loadImageWithFallback(getActivity(),batsman1Pic,batsmen.getJSONObject(selectedBatsman).get("profile_pic").toString(), R.drawable.male);
                        } else if (selectedSide == batsman2Index) {
                            batsman2Name.setText(batsmen.getJSONObject(selectedBatsman).get("name").toString());
                            ProfileImageLoader.loadImageWithFallback(getActivity(),batsman2Pic,batsmen.getJSONObject(selectedBatsman).get("profile_pic").toString(), R.drawable.male);
                        }
                        bottomSheet.cancel();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getActivity(), "select bastmen", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Back closes the sheet without clearing selectedBatsman.
        FrameLayout back = (FrameLayout) sheetView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.cancel();
            }
        });
        // Full-height sheet so long squads stay scrollable inside the list.
        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(sheetView).show();
    }

    /**
     * Same structure as the batsman sheet, reusing its layout but filled by the bowler adapter.
     */
    public void showBowlerDialog() {
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.batsmen, null);
        playerListView = (ListView) sheetView.findViewById(R.id.select_players);

        ChangePlayerFragment changePlayerFragment = new ChangePlayerFragment(getActivity(), bowlers);

        playerListView.setAdapter(changePlayerFragment);

        TextView title = (TextView) sheetView.findViewById(R.id.title);
        title.setText("Select Bowler");
        Button done = (Button) sheetView.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done replaces the bowler card with the chosen bowler. The sheet is cancelled
                // outside the try, so it closes even when reading that bowler fails.
                if (selectedBowler != -1) {
                    try {
                        ProfileImageLoader.loadImageWithFallback(getActivity(),bowlerPic,bowlers.getJSONObject(selectedBowler).get("profile_pic").toString(), R.drawable.male);
                        bowlerName.setText(bowlers.getJSONObject(selectedBowler).get("name").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bottomSheet.cancel();
                } else {
                    Toast.makeText(getActivity(), "select bowler", Toast.LENGTH_LONG).show();
                }
            }
        });

        FrameLayout back = (FrameLayout) sheetView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.cancel();
            }
        });
        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(sheetView).show();
    }

    /**
     * Squad size read from the match plan by checkNoBatsmanLeft. It stays 0 when the plan cannot
     * be read.
     */
    int playersPerTeam = 0;

    /**
     * Reads the squad size and then runs buildNoBatsmanResult through the request manager, showing
     * a progress dialog until success or error hides it. Only a successful response changes
     * noBatsmanLeft.
     */
    private void checkNoBatsmanLeft() {

        try {
            EventData eventData = getDataManager().getMatch();
            playersPerTeam = Integer.parseInt(new JSONObject(eventData.getPlan()).get("players_per_team").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The "result" key is the one buildNoBatsmanResult writes; if it is missing
                    // the flag keeps its previous value.
                    noBatsmanLeft = response.getBoolean("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones building the result until subscription, so the count reflects
                // the batsmen at that moment rather than when getObservable was called.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(buildNoBatsmanResult());
                    }
                });
            }
        });
    }

    /**
     * Counts batsmen whose p_batting.out is "yes" and reports true only when that count equals
     * playersPerTeam − 1. For example, with 11 players, 10 out gives true and 9 out gives false;
     * with playersPerTeam 0 it is never true.
     */
    private JSONObject buildNoBatsmanResult() {
        boolean result = false;
        try {
            // The innings fragment is looked up again here instead of using the field. When none
            // is found the empty array gives an out count of 0.
            InningsFragment inningsFragment = (InningsFragment) getParentFragment().getFragmentManager().findFragmentById(R.id.match_container);
            JSONArray batsmen = new JSONArray();
            if (inningsFragment != null) {
                batsmen = inningsFragment.getBatsmen();
            }
            int out = 0;
            for (int i = 0; i < batsmen.length(); i++) {
                JSONObject batsman = batsmen.getJSONObject(i);
                if (batsman.getJSONObject("p_batting").get("out").toString().equals("yes")) {
                    out++;
                }
            }
            if (out == (playersPerTeam - 1)) {
                result = true;
            } else {
                result = false;
            }

        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The boolean is wrapped under "result" because onSuccess in checkNoBatsmanLeft reads
        // exactly that key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
