/*
 * Shows the wear items of a game kit as a list read from the "wear_kit" array of the scorecard
 * basic data, and lets the user add or delete items. loadWearKit fills wearList and the two name
 * lists savedWears and selectedWears, then sets the adapter. showWearKitDialog opens a bottom
 * sheet where the t-shirt and pant options toggle names in selectedWears, and two radio groups set
 * mandatoryChoice and providedChoice. Its add button appends a JSON entry to wearList for each
 * selected name that savedWears lacks, and WearAdapter's delete menu removes an entry from the
 * array and from both name lists.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wear Kit Fragment
 */

public class WearKitFragment extends BaseFragment {

    /**
     * Holds the names that already have an entry in wearList; the add button checks it so a name
     * is never appended twice.
     */
    List<String> savedWears = new ArrayList<>();          // wears already in the list
    /**
     * Starts as a copy of the saved names, so options already in the list open highlighted; the
     * dialog toggles names in and out of it.
     */
    List<String> selectedWears = new ArrayList<>();          // selected wears
    /**
     * Each entry is an object with "wear", "mandatory" and "provided" strings; the dialog, the
     * adapter and getWearKit all work on this array, and it stays null until loadWearKit reads it.
     */
    JSONArray wearList;

    TextView messageView;
    CardView addedWearsCard;
    private RecyclerView wearRecyclerView;
    private RecyclerView.Adapter wearAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private BottomSheetDialog bottomSheet;  // bottom sheet

    /**
     * Each option's tag holds its current background colour string; "#e7e7e7" marks the option as
     * selected, "#ffffff" as not.
     */
    RelativeLayout tShirtLayout, pantLayout;       // wear option layouts

    List<View> optionViews; // option views

    /**
     * The current radio choices are applied to every item added in one press of the add button,
     * then reset to "no" afterwards.
     */
    String mandatoryChoice = "no";
    String providedChoice = "no";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_wear_kit,
                container, false);
        addedWearsCard = (CardView) rootView.findViewById(R.id.addedwears);
        wearRecyclerView = (RecyclerView) rootView.findViewById(R.id.wearkit);
        wearRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        wearRecyclerView.setLayoutManager(layoutManager);
        // Rows are separated by a divider with constant margins of 30 on each side.
        DividerDecoration decoration = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(30, 30)
                .build();
        wearRecyclerView.addItemDecoration(decoration);
        FloatingActionButton add = (FloatingActionButton) rootView.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showWearKitDialog();
            }
        });
        messageView = (TextView) rootView.findViewById(R.id.message);
        // Loads the data so either the list card or the message shows; the next line then casts
        // the parent to GameKitFragment, so this fragment must be nested in one.
        loadWearKit();
        ((GameKitFragment) getParentFragment()).setWearTag(getTag());

        return rootView;
    }


    /*
     * load wear kit
     */
    public void loadWearKit() {
        JSONObject gameDetails = getDataManager().getScorecardBasicData();
        try {
            // A missing "wear_kit" key throws here, before the lists are cleared, so the catch
            // leaves the fields and views as they were.
            wearList = gameDetails.getJSONArray("wear_kit");
            selectedWears.clear();
            savedWears.clear();
            // With an empty array only the message is shown, and the previous adapter is kept.
            if (wearList.length() != 0) {
                int length = wearList.length();
                // Both lists are cleared first, so each call rebuilds the names from wearList.
                for (int i = 0; i < length; i++) {
                    // Both lists get the same names, for example [{wear:"pant"}] gives ["pant"] in
                    // each.
                    selectedWears.add(wearList.getJSONObject(i).getString("wear"));
                    savedWears.add(wearList.getJSONObject(i).getString("wear"));
                }
                wearAdapter = new WearAdapter(wearList);
                wearRecyclerView.setAdapter(wearAdapter);
                addedWearsCard.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
            } else {
                addedWearsCard.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*
    * return wear list
    * */
    public JSONArray getWearKit() {
        // Returns the live array that the dialog and adapter modify, not a snapshot.
        return wearList;
    }

    /**
     * Dialog to choose wear kit
     */

    public void showWearKitDialog() {
        // A new sheet and layout are built on every call, so the option views and listeners below
        // belong to this opening only.
        bottomSheet = new BottomSheetDialog(getActivity(),
                R.style.Material_App_BottomSheetDialog);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.wearkit_layout, null);

        tShirtLayout = (RelativeLayout) view.findViewById(R.id.t_shirt);
        // Pre-highlights options already selected and sets the tag the click listener reads.
        if (selectedWears.contains("t-shirt")) {
            tShirtLayout.setTag("#e7e7e7");
            tShirtLayout.setBackgroundColor(Color.parseColor("#e7e7e7"));

        }
        pantLayout = (RelativeLayout) view.findViewById(R.id.pant);
        if (selectedWears.contains("pant")) {
            pantLayout.setTag("#e7e7e7");
            pantLayout.setBackgroundColor(Color.parseColor("#e7e7e7"));
        }
        tShirtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A highlighted option is cleared and its name removed; otherwise the name is
                // added and the option highlighted, so each click flips the state.
                if (tShirtLayout.getTag() == "#e7e7e7") {
                    tShirtLayout.setTag("#ffffff");
                    selectedWears.remove(selectedWears.indexOf("t-shirt"));
                    tShirtLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    selectedWears.add("t-shirt");
                    tShirtLayout.setTag("#e7e7e7");
                    tShirtLayout.setBackgroundColor(Color.parseColor("#e7e7e7"));
                }
            }
        });

        pantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pantLayout.getTag() == "#e7e7e7") {
                    pantLayout.setTag("#ffffff");
                    selectedWears.remove(selectedWears.indexOf("pant"));
                    pantLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    selectedWears.add("pant");
                    pantLayout.setTag("#e7e7e7");
                    pantLayout.setBackgroundColor(Color.parseColor("#e7e7e7"));

                }
            }
        });
        optionViews = new ArrayList<>();
        optionViews.add(tShirtLayout);
        optionViews.add(pantLayout);
        final RadioGroup mandatoryGroup = (RadioGroup) view.findViewById(R.id.mandatory);
        // The "yes" button sets "yes"; any other checked id, including the one reported when the
        // group is cleared, gives "no".
        mandatoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.myes:
                        mandatoryChoice = "yes";
                        break;
                    default:
                        mandatoryChoice = "no";
                        break;
                }

            }
        });
        final RadioGroup providedGroup = (RadioGroup) view.findViewById(R.id.provided);
        // Only the three known ids change the choice; any other id leaves the previous value.
        providedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.pfree:
                        providedChoice = "free";
                        break;
                    case R.id.pno:
                        providedChoice = "no";
                        break;
                    case R.id.ppaid:
                        providedChoice = "paid";
                        break;


                }

            }
        });


        RelativeLayout addToList = (RelativeLayout) view.findViewById(R.id.add);
        addToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected a toast is shown and the sheet stays open.
                if (selectedWears.size() != 0) {
                    // Walks the selected names and appends only the new ones; for example
                    // savedWears [t-shirt], selectedWears [t-shirt, pant], mandatory "yes",
                    // provided "paid" appends one entry {wear:pant, mandatory:yes, provided:paid}.
                    int oldLength = selectedWears.size();
                    for (int i = 0; i < oldLength; i++) {
                        if (!savedWears.contains(selectedWears.get(i).toString())) {
                            try {
                                JSONObject gear = new JSONObject();
                                gear.put("wear", selectedWears.get(i).toString());
                                gear.put("mandatory", mandatoryChoice);
                                gear.put("provided", providedChoice);
                                wearList.put(gear);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Rebuilds selectedWears from the array so it matches the saved entries, and
                    // adds each new name to savedWears without duplicates.
                    selectedWears = new ArrayList<>();
                    // A fresh adapter over the same array makes the appended rows appear.
                    wearAdapter = new WearAdapter(wearList);
                    wearRecyclerView.setAdapter(wearAdapter);
                    int length = wearList.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            selectedWears.add(wearList.getJSONObject(i).getString("wear"));
                            if(!savedWears.contains(wearList.getJSONObject(i).getString("wear"))){
                                savedWears.add(wearList.getJSONObject(i).getString("wear"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    addedWearsCard.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.GONE);
                    // Checking the "no" buttons fires the group listeners; the fields are also
                    // reset directly below, so the next opening starts from "no".
                    providedGroup.check(R.id.pno);
                    mandatoryGroup.check(R.id.mno);

                    mandatoryChoice = "no";
                    providedChoice = "no";
                    // The sheet closes only after a successful add.
                    bottomSheet.cancel();

                } else {
                    Toast.makeText(getActivity(), "select wear", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The list is re-bound each time the dialog opens, so rows reflect any deletions made
        // since.
        wearAdapter = new WearAdapter(wearList);
        wearRecyclerView.setAdapter(wearAdapter);
        FrameLayout backButton = (FrameLayout) view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.cancel();
            }
        });
        // The sheet fills the screen height.
        bottomSheet.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.contentView(view).show();
    }

    /**
     * Recycler view adapter for wear view
     */

    class WearAdapter extends RecyclerView.Adapter<WearAdapter.WearViewHolder> {

        /**
         * Shares the array passed in, so deletions here change the data other methods read.
         */
        private JSONArray wears;

        WearAdapter(JSONArray wears) {
            this.wears = wears;
        }


        @Override
        public WearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WearViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.gearkit_tem, parent, false));
        }

        @Override
        public void onBindViewHolder(final WearViewHolder holder, final int position) {

            try {
                holder.gearName.setText(wears.getJSONObject(position).get("wear").toString());
                holder.mandatoryView.setText(wears.getJSONObject(position).get("mandatory").toString());
                // Only "no" gets a right padding of 30.
                if (wears.getJSONObject(position).get("provided").toString().equals("no")) {
                    holder.providedView.setPadding(0, 0, 30, 0);
                }
                holder.providedView.setText(wears.getJSONObject(position).get("provided").toString());
                // "yes" is drawn green and anything else red; below, "free" is green and anything
                // else red.
                if (wears.getJSONObject(position).get("mandatory").toString().equals("yes")) {
                    holder.mandatoryView.setTextColor(Color.parseColor("#339966"));
                } else {
                    holder.mandatoryView.setTextColor(Color.RED);
                }
                if (wears.getJSONObject(position).get("provided").toString().equals("free")) {
                    holder.providedView.setTextColor(Color.parseColor("#339966"));
                } else {
                    holder.providedView.setTextColor(Color.RED);

                }

                // Only "t-shirt" and "pant" set an icon; other names leave the image view as
                // inflated or as last bound.
                switch (wears.getJSONObject(position).get("wear").toString()) {
                    case "t-shirt":
                        holder.picView.setImageResource(R.drawable.pla4_icon_cricket_t_shirt1);
                        break;

                    case "pant":
                        holder.picView.setImageResource(R.drawable.pla4_icon_track_pant1);
                        break;
                }



                // Each bind installs a new listener on this row's button, capturing the position
                // at bind time.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final PopupMenu popupMenu = new PopupMenu(getActivity(), holder.moreButton);
                        popupMenu.getMenuInflater().inflate(R.menu.delete, popupMenu.getMenu());
                        popupMenu.setGravity(Gravity.FILL_HORIZONTAL);

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getItemId() == R.id.delete) {
                                    try {
                                        // read the name before the entry is removed
                                        String wear = wears.getJSONObject(position).getString("wear");
                                        // Removes the entry at the bound position; the name read
                                        // just before is used to update both name lists.
                                        wears.remove(position);
                                        // Removes the name as an object, so a name missing from
                                        // selectedWears is simply left alone.
                                        selectedWears.remove(wear);
                                        savedWears.remove(savedWears.indexOf(wear));
                                        // Keeps the fragment's field pointing at the array this
                                        // adapter just changed.
                                        wearList = wears;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Rebinding every row refreshes the captured positions after
                                    // the shift caused by the removal.
                                    notifyDataSetChanged();
                                    popupMenu.dismiss();
                                }
                                // Returns true for any menu item, marking the click as handled.
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the array, so appended or removed entries change it directly.
            return wears.length();
        }

        class WearViewHolder extends RecyclerView.ViewHolder {


            TextView gearName;                          // gear name view
            TextView mandatoryView, providedView;      // provided and mandatory view
            FrameLayout moreButton;
            ImageView picView;

            /**
             * Looks the row's views up once so binding can reuse them.
             */
            WearViewHolder(View v) {
                super(v);
                gearName = (TextView) v.findViewById(R.id.gear);
                mandatoryView = (TextView) v.findViewById(R.id.mandatory);
                providedView = (TextView) v.findViewById(R.id.provided);
                moreButton = (FrameLayout) v.findViewById(R.id.more);
                picView = (ImageView)v.findViewById(R.id.pic);

            }
        }
    }

}
