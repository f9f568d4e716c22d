/*
 * Edits the gear part of the event kit, held as a JSONArray of objects with the keys gear,
 * mandatory and provided, taken from gear_kit in the data manager's scorecard basic data.
 * loadGearKit fills that array and two name lists. A bottom-sheet dialog lets the user toggle
 * twelve gear rows and pick mandatory and provided values, and its add button appends objects for
 * names not yet in the array. A RecyclerView shows one row per object, with a delete menu that
 * removes the object from the same array. The parent GameKitFragment finds this fragment by the
 * tag registered in onCreateView and reads the array through getGearKit.
 */
package com.briradex.pla4.cricket.CreateEvent.gearkit;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 1. Whenever add the gear the tag is added
// 2. all the gear kit items are inside showGearDialog()
public class GearKitFragment extends BaseFragment {

    /**
     * Required by Android for recreating the fragment.
     */
    public GearKitFragment() {

    }

    // for gear kit list
    private ExpandableHeightRecycleview gearList;
    private RecyclerView.Adapter gearAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The gear_kit array itself. The dialog appends to it, row delete removes from it, and
     * getGearKit hands it to the parent. It is null until loadGearKit reads it.
     */
    JSONArray gearKit;

    //during add gear kit
    RelativeLayout keeperGloves, batsmenGloves, innerGloves, armGuard, canvasShoes, thighPads, abGuard, helmet;
    /**
     * The twelve row views of the dialog that is currently open, rebuilt each time showGearDialog
     * runs.
     */
    List<View> gearViews;
    private BottomSheetDialog bottomSheet;
    TextView message;
    CardView addedGears;
    RelativeLayout bat, ball, wickets, legPads;
    /**
     * Names already present in gearKit. The add button checks this list so a name is never
     * appended twice.
     */
    List<String> addedGearNames = new ArrayList<>();
    /**
     * Names highlighted in the dialog. It starts as every name in gearKit and grows or shrinks as
     * toggleGear runs.
     */
    List<String> selectedGears = new ArrayList<>();
    /**
     * These two values apply to every gear appended in one press of add, and are reset to "no"
     * afterwards.
     */
    String mandatory = "no";
    String provided = "no";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_gear_kit, container, false);

        //already added
        addedGears = (CardView) v.findViewById(R.id.addedgears);

        //gear kit list
        gearList = (ExpandableHeightRecycleview) v.findViewById(R.id.gearkit);
        gearList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        gearList.setLayoutManager(layoutManager);

        //adding line between each item
        DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(30, 30)
                .build();

        // Draws a separator between rows, with 30-unit margins on both sides.
        gearList.addItemDecoration(divider);


        // Final so the scroll callback below can hide and show it.
        final FloatingActionButton add = (FloatingActionButton) v.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //get dialog view
                showGearDialog();

            }
        });

        message = (TextView) v.findViewById(R.id.message);
        // Needs gearList, addedGears and message to be found first. The next line requires this
        // fragment to be a child of GameKitFragment, and gives it this fragment's pager-assigned
        // tag for the continue handler.
        loadGearKit();
        ((GameKitFragment)getParentFragment()).setGearTag(getTag());
        ObservableScrollView scrollView = (ObservableScrollView) v.findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                if (add == null) {
                    return;
                }

                // Scrolling up hides the add button and scrolling down shows it; each call changes
                // it only when its shown state differs.
                if (scrollState == ScrollState.UP) {

                    if (add.isShown()) {
                        add.hide();
                    }

                } else if (scrollState == ScrollState.DOWN) {
                    if (!add.isShown()) {
                        add.show();
                    }
                }
            }

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {

            }
        });

        return v;
    }

    //set the content for gear kit
    public void loadGearKit() {
        JSONObject data;

        data = getDataManager().getScorecardBasicData();

        //get gear kit
        try {
            // If gear_kit is missing or is not an array, this throws, the stack trace is printed,
            // and the lists and gearKit keep their earlier contents.
            gearKit = data.getJSONArray("gear_kit");
            // Cleared first so that reloading does not duplicate names.
            selectedGears.clear();
            addedGearNames.clear();
            if (gearKit.length() != 0) {

                // Example: [{"gear":"Bat",…},{"gear":"Helmet",…}] leaves both lists as
                // ["Bat","Helmet"].
                for (int i = 0, len = gearKit.length(); i < len; i++) {
                    selectedGears.add(gearKit.getJSONObject(i).getString("gear"));
                    addedGearNames.add(gearKit.getJSONObject(i).getString("gear"));
                }

                gearAdapter = new GearAdapter(gearKit);
                gearList.setAdapter(gearAdapter);
                gearList.setExpanded(true);
                addedGears.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);

            } else {
                // For an empty array no adapter is set, and the empty message shows in place of
                // the card.
                addedGears.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the live array itself, so later edits here are seen by whoever holds it.
     */
    public JSONArray getGearKit() {
        return gearKit;
    }

    public void showGearDialog() {
        // A new sheet and view are built on every call, so nothing in the dialog survives between
        // openings except the fields of this fragment.
        bottomSheet = new BottomSheetDialog(getActivity(),
                R.style.Material_App_BottomSheetDialog);
        View bottomSheetView = LayoutInflater.from(getActivity()).inflate(R.layout.gearkit_layout, null);

        //set the selected gear from previous selection
        bat = (RelativeLayout) bottomSheetView.findViewById(R.id.bat);
        // Tag and background "#e7e7e7" mark a row as selected. toggleGear reads that tag, so rows
        // for names already in selectedGears open highlighted and their next click deselects them.
        if (selectedGears.contains("Bat")) {
            bat.setTag("#e7e7e7");
            bat.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }

        //for adding the gear
        bat.setOnClickListener(gearClickListener);
        ball = (RelativeLayout) bottomSheetView.findViewById(R.id.ball);
        if (selectedGears.contains("Ball")) {
            ball.setTag("#e7e7e7");
            ball.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        ball.setOnClickListener(gearClickListener);
        wickets = (RelativeLayout) bottomSheetView.findViewById(R.id.wicket);
        if (selectedGears.contains("Wickets")) {
            wickets.setTag("#e7e7e7");
            wickets.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        wickets.setOnClickListener(gearClickListener);
        legPads = (RelativeLayout) bottomSheetView.findViewById(R.id.legpads);
        if (selectedGears.contains("Leg Pads")) {
            legPads.setTag("#e7e7e7");
            legPads.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        legPads.setOnClickListener(gearClickListener);
        keeperGloves = (RelativeLayout) bottomSheetView.findViewById(R.id.keeper_gloves);
        if (selectedGears.contains("Keeper Gloves")) {
            keeperGloves.setTag("#e7e7e7");
            keeperGloves.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        keeperGloves.setOnClickListener(gearClickListener);
        batsmenGloves = (RelativeLayout) bottomSheetView.findViewById(R.id.batsmen_gloves);
        if (selectedGears.contains("Batsman Gloves")) {
            batsmenGloves.setTag("#e7e7e7");
            batsmenGloves.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        batsmenGloves.setOnClickListener(gearClickListener);
        innerGloves = (RelativeLayout) bottomSheetView.findViewById(R.id.inner_gloves);
        if (selectedGears.contains("Inner Gloves")) {
            innerGloves.setTag("#e7e7e7");
            innerGloves.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        innerGloves.setOnClickListener(gearClickListener);
        armGuard = (RelativeLayout) bottomSheetView.findViewById(R.id.arm_guard);
        if (selectedGears.contains("Arm Guard")) {
            armGuard.setTag("#e7e7e7");
            armGuard.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        armGuard.setOnClickListener(gearClickListener);
        canvasShoes = (RelativeLayout) bottomSheetView.findViewById(R.id.canvas_shoes);
        if (selectedGears.contains("Canvas Shoes")) {
            canvasShoes.setTag("#e7e7e7");
            canvasShoes.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        canvasShoes.setOnClickListener(gearClickListener);
        thighPads = (RelativeLayout) bottomSheetView.findViewById(R.id.thigh_pads);
        if (selectedGears.contains("Thigh Pads")) {
            thighPads.setTag("#e7e7e7");
            thighPads.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        thighPads.setOnClickListener(gearClickListener);
        abGuard = (RelativeLayout) bottomSheetView.findViewById(R.id.ab_guard);
        if (selectedGears.contains("Ab Guard")) {
            abGuard.setTag("#e7e7e7");
            abGuard.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        abGuard.setOnClickListener(gearClickListener);
        helmet = (RelativeLayout) bottomSheetView.findViewById(R.id.helmet);
        if (selectedGears.contains("Helmet")) {
            helmet.setTag("#e7e7e7");
            helmet.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        helmet.setOnClickListener(gearClickListener);

        // Filled in the same order as the rows are found above.
        gearViews = new ArrayList<>();
        gearViews.add(bat);
        gearViews.add(ball);
        gearViews.add(wickets);
        gearViews.add(legPads);
        gearViews.add(keeperGloves);
        gearViews.add(batsmenGloves);
        gearViews.add(innerGloves);
        gearViews.add(armGuard);
        gearViews.add(canvasShoes);
        gearViews.add(thighPads);
        gearViews.add(abGuard);
        gearViews.add(helmet);

        RadioGroup mandatoryGroup = (RadioGroup) bottomSheetView.findViewById(R.id.mandatory);
        mandatoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The myes id gives "yes"; any other checked id gives "no".
                if (i == R.id.myes) mandatory = "yes";
                else mandatory = "no";
            }
        });

        final RadioGroup providedGroup = (RadioGroup) bottomSheetView.findViewById(R.id.provided);
        providedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Ids other than these three leave provided unchanged.
                switch (i) {
                    case R.id.pno:
                        provided = "no";
                        break;
                    case R.id.ppaid:
                        provided = "paid";
                        break;
                    case R.id.pfree:
                        provided = "free";
                        break;

                }
            }
        });
        RelativeLayout add = (RelativeLayout) bottomSheetView.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // selectedGears starts with the names already in the kit. So when the kit is not
                // empty, this check passes even if nothing new was picked, and the loop then
                // appends nothing.
                if (selectedGears.size() != 0) {

                    //json data for gear name, gear mandatory, gear provided
                    for (int i = 0, len = selectedGears.size(); i < len; i++) {

                        //if the select name already added to gear kit no need to add it to set
                        if (!addedGearNames.contains(selectedGears.get(i).toString())) {
                            JSONObject kitDetails = new JSONObject();
                            try {
                                kitDetails.put("gear", selectedGears.get(i).toString());
                                kitDetails.put("mandatory", mandatory);
                                kitDetails.put("provided", provided);

                                gearKit.put(kitDetails);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    // Rebuilt from gearKit, so selectedGears again equals the kit's names.
                    // Deselecting a gear that was already added therefore does not take it out of
                    // the kit; only the row's delete menu does.
                    selectedGears=new ArrayList<>();
                    // A new adapter over the same array makes the list show the appended objects.
                    gearAdapter = new GearAdapter(gearKit);
                    gearList.setAdapter(gearAdapter);
                    gearList.setExpanded(true);

                    for(int i=0,len=gearKit.length();i<len;i++){

                        try {
                            selectedGears.add(gearKit.getJSONObject(i).getString("gear"));

                            //if the select name already added to gear kit no need to add it to set
                            if (!addedGearNames.contains(gearKit.getJSONObject(i).getString("gear")))
                                addedGearNames.add(gearKit.getJSONObject(i).getString("gear"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    addedGears.setVisibility(View.VISIBLE);
                    message.setVisibility(View.GONE);
                    // check() fires the listeners above, which set the same "no" values written
                    // explicitly next.
                    providedGroup.check(R.id.pno);
                    mandatoryGroup.check(R.id.mno);
                    mandatory = "no";
                    provided = "no";

                    // Closes the sheet only after the kit and lists have been updated.
                    bottomSheet.cancel();
                } else {
                    // Shown only when no name at all is selected, which means the kit is empty and
                    // nothing has been toggled.
                    Toast.makeText(getActivity(), "select gear", Toast.LENGTH_SHORT).show();
                }
            }
        });

        FrameLayout back = (FrameLayout) bottomSheetView.findViewById(R.id.back);
        // Closes without appending. Names toggled so far stay in selectedGears, so they are
        // highlighted when the dialog opens again.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.cancel();
            }
        });


        // Rebinds the list to gearKit before the sheet opens, so the list behind it matches the
        // current array.
        gearAdapter = new GearAdapter(gearKit);
        gearList.setAdapter(gearAdapter);
        gearList.setExpanded(true);

        // Makes the bottom sheet fill the screen height.
        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(bottomSheetView).show();

    }

    /**
     * Maps each row id to its field and its gear name. The names must match the strings used in
     * showGearDialog's contains checks and in GearAdapter's icon switch, or highlighting and icons
     * will not line up.
     */
    public View.OnClickListener gearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bat:
                    toggleGear(bat, "Bat");
                    break;
                case R.id.ball:
                    toggleGear(ball, "Ball");
                    break;
                case R.id.wicket:
                    toggleGear(wickets, "Wickets");
                    break;
                case R.id.legpads:
                    toggleGear(legPads, "Leg Pads");
                    break;
                case R.id.keeper_gloves:
                    toggleGear(keeperGloves, "Keeper Gloves");
                    break;
                case R.id.batsmen_gloves:
                    toggleGear(batsmenGloves, "Batsman Gloves");
                    break;
                case R.id.inner_gloves:
                    toggleGear(innerGloves, "Inner Gloves");
                    break;
                case R.id.arm_guard:
                    toggleGear(armGuard, "Arm Guard");
                    break;
                case R.id.canvas_shoes:
                    toggleGear(canvasShoes, "Canvas Shoes");
                    break;
                case R.id.thigh_pads:
                    toggleGear(thighPads, "Thigh Pads");
                    break;
                case R.id.ab_guard:
                    toggleGear(abGuard, "Ab Guard");
                    break;
                case R.id.helmet:
                    toggleGear(helmet, "Helmet");
                    break;
            }
        }
    };

    /**
     * Flips a row between selected and unselected. Example: clicking an unhighlighted Ball adds
     * "Ball" and tags the row "#e7e7e7", and clicking it again sets "#ffffff" and removes "Ball".
     */
    public void toggleGear(View gearView, String gear) {
        // This is a reference comparison. It matches because every tag in this class is set from
        // the same string literal, and Java interns literals.
        if (gearView.getTag() == "#e7e7e7") {
            gearView.setTag("#ffffff");
            // Relies on a highlighted row's name being in selectedGears; indexOf returns -1
            // otherwise, and remove(-1) throws.
            selectedGears.remove(selectedGears.indexOf(gear));
            gearView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            selectedGears.add(gear);
            gearView.setTag("#e7e7e7");
            gearView.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }

    }

    //for each item in the gear kit
    class GearAdapter extends RecyclerView.Adapter<GearAdapter.GearViewHolder> {
        /**
         * Every adapter in this class is built from gearKit, so this is the same array object.
         */
        private JSONArray gearData;

        //gear kit
        class GearViewHolder extends RecyclerView.ViewHolder {
            TextView gearName;
            TextView mandatoryText;
            TextView providedText;
            FrameLayout moreButton;
            ImageView gearIcon;

            GearViewHolder(View itemView) {
                super(itemView);
                gearName = (TextView) itemView.findViewById(R.id.gear);
                mandatoryText = (TextView) itemView.findViewById(R.id.mandatory);
                providedText = (TextView) itemView.findViewById(R.id.provided);
                moreButton = (FrameLayout) itemView.findViewById(R.id.more);
                gearIcon = (ImageView) itemView.findViewById(R.id.pic);

            }


        }

        //gear kit data
        GearAdapter(JSONArray gearData) {

            this.gearData = gearData;
        }

        @Override
        public GearViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Passing the parent with false sizes the row from its layout params without attaching
            // it; the RecyclerView attaches it itself.
            return new GearAdapter.GearViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gearkit_tem, parent, false));

        }

        @Override
        public void onBindViewHolder(final GearAdapter.GearViewHolder holder, final int position) {

            try {
                //set gear name
                holder.gearName.setText(gearData.getJSONObject(position).get("gear").toString());
                //set mandatory text
                holder.mandatoryText.setText(gearData.getJSONObject(position).get("mandatory").toString());
                //set provide text
                if (gearData.getJSONObject(position).get("provided").toString().equals("no"))
                    holder.providedText.setPadding(0, 0, 30, 0);
                holder.providedText.setText(gearData.getJSONObject(position).get("provided").toString());

                //set icon for gear
                int logo=-1;
                switch (gearData.getJSONObject(position).get("gear").toString()) {
                    case "Bat":
                        logo=4;
                        break;

                    case "Ball":
                        logo=3;
                        break;

                    case "Leg Pads":
                        logo=6;
                        break;

                    case "Arm Guard":
                        logo=1;
                        break;

                    case "Batsman Gloves":
                        logo=2;
                        break;

                    case "Helmet":
                        logo=5;
                        break;

                    case "Thigh Pads":
                        logo=10;
                        break;

                    case "Keeper Gloves":
                        logo=9;
                        break;

                    case "Inner Gloves":
                        logo=8;
                        break;

                    case "Ab Guard":
                        logo=0;
                        break;

                    case "Canvas Shoes":
                        logo=7;
                        break;

                    case "Wickets":
                        logo=11;
                        break;
                }
                // The index chosen above selects the drawable set on the row's image view.
                switch (logo){
                    case 0:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_ab_guard1);
                        break;

                    case 1:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_arm_gaurd1);
                        break;

                    case 2:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_arm_gaurd1);
                        break;

                    case 3:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_batsman_gloves1);
                        break;

                    case 4:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_cricket_ball1);
                        break;

                    case 5:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_cricket_bat1);
                        break;

                    case 6:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_cricket_leg_pads1);
                        break;

                    case 7:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_cricket_shoe1);
                        break;

                    case 8:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_inner_gloves1);
                        break;

                    case 9:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_keeper_gloves1);
                        break;

                    case 10:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_thigh_pads1);
                        break;

                    case 11:
                        holder.gearIcon.setImageResource(R.drawable.pla4_icon_wicket1);
                        break;
                }

                //color for text
                if (gearData.getJSONObject(position).get("mandatory").toString().equals("yes"))
                    holder.mandatoryText.setTextColor(Color.parseColor("#339966"));
                else
                    holder.mandatoryText.setTextColor(Color.RED);

                // Only "free" shows in green; "paid" and "no" both show in red.
                if (gearData.getJSONObject(position).get("provided").toString().equals("free"))
                    holder.providedText.setTextColor(Color.parseColor("#339966"));
                else
                    holder.providedText.setTextColor(Color.RED);

                // A new listener is set on every bind, so it holds the position passed to this
                // bind.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final PopupMenu popup = new PopupMenu(getActivity(), holder.moreButton);
                        //Inflating the Popup using XML file
                        popup.getMenuInflater().inflate(R.menu.delete, popup.getMenu());

                        popup.setGravity(Gravity.FILL_HORIZONTAL);

                        //registering popup with OnMenuItemClickListener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.delete:
                                        try {
                                            // read the name before the item is removed
                                            String gear = gearData.getJSONObject(position).getString("gear");
                                            // JSONArray.remove(int) shifts the later objects down
                                            // by one index.
                                            gearData.remove(position);
                                            // The name is removed from both lists so the gear can
                                            // be picked and appended again.
                                            selectedGears.remove(gear);
                                            addedGearNames.remove(gear);
                                            // Keeps getGearKit pointing at the trimmed array the
                                            // adapter shows.
                                            gearKit = gearData;


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Rebinding every row gives each delete listener its new
                                        // position after the shift. Without it, later rows would
                                        // delete by stale indices.
                                        notifyDataSetChanged();
                                        popup.dismiss();
                                        break;

                                }
                                // Returns true for any menu item, so every click is treated as
                                // handled.
                                return true;
                            }
                        });

                        popup.show();

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the array, so appends and deletes change it directly.
            return gearData.length();
        }
    }
}
