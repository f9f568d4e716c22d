/*
 * Lists the entries of the parent GameKitFragment's wearKit array, one row per JSON object, or
 * shows a message when the array is empty. onCreateView builds a vertical RecyclerView with
 * divider margins, reads the array from the parent, and then either installs a WearAdapter or
 * hides the list card. WearAdapter reuses the gear row layout and fills it from each object's
 * wear, mandatory and provided values, colouring the last two according to their text.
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
import com.briradex.pla4.cricket.Util.DividerDecoration;

import org.json.JSONArray;
import org.json.JSONException;

public class WearKitFragment extends BaseFragment {


    private RecyclerView wearList;
    private RecyclerView.Adapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_jwearkit, container, false);

        wearList = (RecyclerView) view.findViewById(R.id.wearkit);
        wearList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        wearList.setLayoutManager(layoutManager);

        DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(30, 30)
                .build();
        wearList.addItemDecoration(divider);


        // The cast requires getParentFragment() to return a GameKitFragment. Any other fragment throws
        // ClassCastException here.
        JSONArray wears = ((GameKitFragment)getParentFragment()).wearKit;

        CardView added = (CardView) view.findViewById(R.id.addedwears);
        TextView message = (TextView) view.findViewById(R.id.message);

        // An empty array sets no adapter. Instead the addedwears card is set to GONE, so it takes
        // no space, and the message view is shown.
        if(wears.length()!=0) {
            adapter = new WearAdapter(wears);
            wearList.setAdapter(adapter);
        }else {
            added.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Holds the array reference it is given, so the row count and every bind use the parent's
     * array directly.
     */
    class WearAdapter extends RecyclerView.Adapter<WearAdapter.WearViewHolder> {
        private JSONArray wears;

        WearAdapter(JSONArray wears) {
            this.wears = wears;
        }

        @Override
        public WearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Uses the same gearkit_tem row layout as the gear list. attachToRoot false leaves
            // attaching the row to RecyclerView.
            View v = inflater.inflate(R.layout.gearkit_tem, parent, false);

            return new WearViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final WearAdapter.WearViewHolder holder, final int position) {
            try {

                // INVISIBLE rather than GONE keeps the more button's space, so row widths stay
                // aligned.
                holder.moreButton.setVisibility(View.INVISIBLE);
                // Unlike the gear list, the name is not passed through FormatUtil.capitalizeWords.
                // It goes straight to Html.fromHtml, so any markup in it is rendered.
                holder.wearName.setText(Html.fromHtml(wears.getJSONObject(position).get("wear").toString()));

                holder.mandatoryText.setText(wears.getJSONObject(position).get("mandatory").toString());
                holder.providedText.setText(wears.getJSONObject(position).get("provided").toString());

                // Only the exact, case-sensitive text "yes" gets #339966, and every other value is
                // red. Setting a colour in both branches resets colours left on recycled holders.
                if(wears.getJSONObject(position).get("mandatory").toString().equals("yes")){
                    holder.mandatoryText.setTextColor(Color.parseColor("#339966"));
                }else{
                    holder.mandatoryText.setTextColor(Color.RED);
                }

                // Only the exact text "free" gets #339966. A value such as "paid" or "Free" is
                // shown in Color.RED.
                if(wears.getJSONObject(position).get("provided").toString().equals("free")){
                    holder.providedText.setTextColor(Color.parseColor("#339966"));
                }else{
                    holder.providedText.setTextColor(Color.RED);
                }

                switch (wears.getJSONObject(position).get("wear").toString()) {


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return wears.length();
        }

        /**
         * Looks up the row views once per holder. The name goes into the view with id gear because
         * the row layout is shared with the gear list.
         */
        class WearViewHolder extends RecyclerView.ViewHolder {
            TextView wearName,mandatoryText,providedText;
            ImageView wearImage;
            FrameLayout moreButton;

            WearViewHolder(View itemView) {
                super(itemView);
                wearName = (TextView) itemView.findViewById(R.id.gear);
                mandatoryText = (TextView) itemView.findViewById(R.id.mandatory);
                providedText = (TextView) itemView.findViewById(R.id.provided);
                wearImage = (ImageView) itemView.findViewById(R.id.pic);
                moreButton = (FrameLayout) itemView.findViewById(R.id.more);
            }
        }
    }


}
