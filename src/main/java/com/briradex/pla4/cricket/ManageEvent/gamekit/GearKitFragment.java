/*
 * Lists the entries of the parent GameKitFragment's gearKit array, one row per JSON object, or
 * shows a message when the array is empty. onCreateView sets up a vertical RecyclerView with
 * divider margins, takes the array from the parent, and then either installs a GearAdapter or
 * swaps the list card for the message. GearAdapter binds each row from the object's gear,
 * mandatory and provided values and colours the last two according to their exact text.
 */
package com.briradex.pla4.cricket.ManageEvent.gamekit;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.DividerDecoration;

import org.json.JSONArray;
import org.json.JSONException;

public class GearKitFragment extends BaseFragment {


    private RecyclerView gearList;
    private RecyclerView.Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_jgearkit, container, false);

        gearList = (RecyclerView) view.findViewById(R.id.gearkit);
        gearList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        gearList.setLayoutManager(layoutManager);

        DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(30, 30)
                .build();
        gearList.addItemDecoration(divider);

        // The cast requires getParentFragment() to return a GameKitFragment. Any other fragment throws
        // ClassCastException here.
        JSONArray gears = ((GameKitFragment)getParentFragment()).gearKit;

        CardView added = (CardView) view.findViewById(R.id.addedgears);
        TextView message = (TextView) view.findViewById(R.id.message);

        // With zero entries no adapter is set. The addedgears card is set to GONE so it takes no
        // space, and the message view is made visible.
        if(gears.length()!=0) {
            adapter = new GearAdapter(gears);
            gearList.setAdapter(adapter);
        }else {
            added.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Keeps the array reference it is given, so getItemCount and each bind read the parent's array
     * itself rather than a snapshot.
     */
    class GearAdapter extends RecyclerView.Adapter<GearAdapter.GearViewHolder> {

        private JSONArray gears;

        // Constructor
        GearAdapter(JSONArray gears) {
            this.gears = gears;
        }

        @Override
        public GearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params and leaves attaching it to RecyclerView.
            View v = inflater.inflate(R.layout.gearkit_tem, parent, false);

            return new GearViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final GearAdapter.GearViewHolder holder, final int position) {
            try {
                // INVISIBLE hides the more button but keeps its space, so every row keeps the same
                // layout.
                holder.moreButton.setVisibility(View.INVISIBLE);
                // get(...).toString() accepts non-string values, so a number 3 shows as 3. The
                // text then passes through FormatUtil.capitalizeWords and Html.fromHtml, so markup
                // in the name is rendered.
                holder.gearName.setText(Html.fromHtml(FormatUtil.capitalizeWords(gears.getJSONObject(position).get("gear").toString())));

                holder.mandatoryText.setText(gears.getJSONObject(position).get("mandatory").toString());
                holder.providedText.setText(gears.getJSONObject(position).get("provided").toString());

                // The comparison is exact and case-sensitive: "yes" gets #339966, while "Yes",
                // "no" or any other value gets Color.RED. Both branches set a colour, which
                // matters because a recycled holder otherwise keeps its last colour.
                if(gears.getJSONObject(position).get("mandatory").toString().equals("yes")){
                    holder.mandatoryText.setTextColor(Color.parseColor("#339966"));
                }else{
                    holder.mandatoryText.setTextColor(Color.RED);
                }

                // The same rule applies to provided: only the exact text "free" gets #339966, and
                // any other value, such as "paid", is red.
                if(gears.getJSONObject(position).get("provided").toString().equals("free")){
                    holder.providedText.setTextColor(Color.parseColor("#339966"));
                }else{
                    holder.providedText.setTextColor(Color.RED);
                }


                switch (gears.getJSONObject(position).get("gear").toString()) {


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {

            return gears.length();
        }

        /**
         * Looks up each row view once when the holder is created, so binding only sets values.
         */
        class GearViewHolder extends RecyclerView.ViewHolder {
            TextView gearName,mandatoryText,providedText;
            ImageView gearImage;
            FrameLayout moreButton;

            GearViewHolder(View itemView) {
                super(itemView);
                gearName = (TextView) itemView.findViewById(R.id.gear);
                mandatoryText = (TextView) itemView.findViewById(R.id.mandatory);
                providedText = (TextView) itemView.findViewById(R.id.provided);
                moreButton = (FrameLayout) itemView.findViewById(R.id.more);
                gearImage = (ImageView) itemView.findViewById(R.id.pic);
            }
        }

    }

}
