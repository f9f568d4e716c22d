/*
 * Shows the event's wear items as a list, built from a JSON array passed as text in the fragment
 * arguments under the key "gear". onCreateView parses it and attaches a WearAdapter when it has
 * entries; when it is empty, it hides the card and shows the message view. WearAdapter fills each
 * row from an entry's "wear", "mandatory" and "provided" fields, colours the two status texts and
 * picks an icon from the wear name. Rows reuse the gearkit_tem layout.
 */
package com.briradex.pla4.cricket.ManageEvent.kit;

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
    private RecyclerView.Adapter wearAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_jwearkit,container,false);

        wearList = (RecyclerView)v.findViewById(R.id.wearkit);
        wearList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        wearList.setLayoutManager(linearLayoutManager);
        DividerDecoration div = new DividerDecoration.Builder(getActivity()).setConstantMargins(30, 30).build();
        wearList.addItemDecoration(div);


        // Stays empty when getArguments() is null or the text does not parse, so the message is shown.
        JSONArray wears = new JSONArray();
        if(getArguments() != null) {
            try {
                wears = new JSONArray(getArguments().get("gear").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CardView addedWearsCard = (CardView)v.findViewById(R.id.addedwears);
        TextView message = (TextView) v.findViewById(R.id.message);

        // A non-empty array gets the adapter. An empty one leaves the list without an adapter and
        // swaps the card for the message.
        if(wears.length() != 0)
        {
            wearAdapter = new WearAdapter( wears);
            wearList.setAdapter(wearAdapter);
        }
        else
        {
            addedWearsCard.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
        }



        return v;
    }

    /**
     * Holds the parsed array directly and reads it again on every count and bind call.
     */
    class WearAdapter extends RecyclerView.Adapter<WearAdapter.WearViewHolder>
    {
        private JSONArray wearItems;

        WearAdapter(JSONArray data) {
            wearItems = data;
        }

        @Override
        public WearViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(WearViewHolder viewHolder, int i) {

            bindHolder(viewHolder, i);
        }

        public WearViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // This is the same row layout the gear list uses, so the holder looks up the gear
            // list's view ids.
            return new WearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gearkit_tem, parent,false ));
        }

        public void bindHolder(WearViewHolder holder, int i) {

            try
            {
                // INVISIBLE hides the more area but keeps its space in the row.
                holder.moreLayout.setVisibility(View.INVISIBLE);
                // The name goes to Html.fromHtml unchanged, so markup in it is rendered, and the
                // raw string is also what picks the icon below.
                holder.wearName.setText(Html.fromHtml(wearItems.getJSONObject(i).get("wear").toString()));
                // A missing key or a non-object entry throws JSONException. The catch then stops
                // binding, so the fields not yet set keep what the recycled holder last showed.
                holder.mandatoryText.setText(wearItems.getJSONObject(i).get("mandatory").toString());
                holder.providedText.setText(wearItems.getJSONObject(i).get("provided").toString());

                // Only the exact strings "yes" and "free" get the #339966 colour; any other value,
                // including a different case, is shown in red.
                if(wearItems.getJSONObject(i).get("mandatory").toString().equals("yes"))
                {
                    holder.mandatoryText.setTextColor(Color.parseColor("#339966"));
                }
                else
                {
                    holder.mandatoryText.setTextColor(Color.RED);
                }
                if(wearItems.getJSONObject(i).get("provided").toString().equals("free"))
                {
                    holder.providedText.setTextColor(Color.parseColor("#339966"));
                }
                else
                {
                    holder.providedText.setTextColor(Color.RED);
                }


                // map the wear name to its icon index
                int viewType;
                // Matching is exact and case-sensitive. For example, "t-shirt" gives 0 and the
                // t-shirt icon, and "pant" gives 1, while "T-shirt" or "pants" get -1.
                String gear = wearItems.getJSONObject(i).get("wear").toString();
                switch (gear)
                {
                    case "t-shirt":
                        viewType=0;
                        break;
                    case "pant":
                        viewType=1;
                        break;
                    default:
                        viewType=-1;
                }


                // For -1 the image is cleared, so the row shows no icon.
                switch (viewType) {
                    case 0:
                        holder.wearPic.setImageResource(R.drawable.pla4_icon_cricket_t_shirt1);
                        break;
                    case 1:
                        holder.wearPic.setImageResource(R.drawable.pla4_icon_track_pant1);
                        break;
                    default:
                        holder.wearPic.setImageDrawable(null);
                        break;
                }


            }
            catch (JSONException js)
            {
                js.printStackTrace();
            };
        }

        @Override
        public int getItemCount() {
            // The count is the full array length, including any entry that fails to bind.
            return wearItems.length();
        }

        /**
         * wearName is bound to R.id.gear because the row layout is shared with the gear list.
         */
        class  WearViewHolder extends RecyclerView.ViewHolder
        {
            TextView wearName;
            TextView mandatoryText;
            TextView providedText;
            ImageView wearPic;
            FrameLayout moreLayout;

            WearViewHolder(View view) {
                super(view);
                wearName = (TextView) view.findViewById(R.id.gear);
                mandatoryText = (TextView) view.findViewById(R.id.mandatory);
                providedText = (TextView) view.findViewById(R.id.provided);
                wearPic = (ImageView) view.findViewById(R.id.pic);
                moreLayout = (FrameLayout) view.findViewById(R.id.more);
            }
        }
    }
}
