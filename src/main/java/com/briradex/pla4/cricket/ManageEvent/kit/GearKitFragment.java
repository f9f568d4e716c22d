/*
 * Shows a list of cricket gear items taken from a JSON array passed as text in the fragment
 * arguments under the key "gear". onCreateView parses that text and either hands the array to
 * GearAdapter or, when it is empty, hides the card and shows the message view instead. GearAdapter
 * binds each entry's "gear", "mandatory" and "provided" strings to one row and colours the two
 * status texts. It picks the row's icon in two steps: the exact gear name maps to an index, and
 * the index maps to a drawable.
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
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.DividerDecoration;

import org.json.JSONArray;
import org.json.JSONException;

public class GearKitFragment extends BaseFragment {
    private RecyclerView gearList;
    private RecyclerView.Adapter gearAdapter;

    JSONArray gearKits = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v= inflater.inflate(R.layout.fragment_jgearkit,container,false);

        gearList = (RecyclerView)v.findViewById(R.id.gearkit);
        // Fixed size tells RecyclerView that adapter changes do not alter its own size, so it can
        // skip relayout of itself; the list here is set once.
        gearList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        gearList.setLayoutManager(linearLayoutManager);
        DividerDecoration div = new DividerDecoration.Builder(getActivity()).setConstantMargins(30, 30).build();
        gearList.addItemDecoration(div);


        // Starts empty, so a null getArguments(), a missing key or unparsable text all reach the empty-list
        // branch below.
        JSONArray gears = new JSONArray();
        if(getArguments() != null) {
            try {
                // String.valueOf turns a missing key's null into the text "null". The JSONArray
                // constructor rejects that text with JSONException, so this path ends in the catch
                // with gears still empty rather than throwing a NullPointerException.
                gears = new JSONArray(String.valueOf(getArguments().get("gear")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CardView addedGearsCard = (CardView)v.findViewById(R.id.addedgears);
        TextView message = (TextView) v.findViewById(R.id.message);
        // The adapter is attached only when there is at least one entry. Otherwise the
        // RecyclerView has no adapter and shows nothing, and its card is removed from layout with
        // GONE.
        if(gears.length() != 0 )
        {
            gearAdapter = new GearAdapter(gears);
            gearList.setAdapter(gearAdapter);
        }
        else
        {
            addedGearsCard.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Keeps the parsed array as it is; the row count and each row's content are read from
     * gearItems on every call.
     */
    class GearAdapter extends RecyclerView.Adapter<GearAdapter.GearViewHolder>
    {
        private JSONArray gearItems;

        GearAdapter(JSONArray data) {
            gearItems= data;
        }

        @Override
        public GearViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // viewType is passed along but inflateHolder ignores it, so every row uses the same
            // layout.
            return inflateHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(GearViewHolder viewHolder, int i) {

            bindHolder(viewHolder, i);
        }

        public GearViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to the list itself.
            return new GearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gearkit_tem, parent,false ));
        }

        public void bindHolder(GearViewHolder holder, int i) {

            try
            {
                // INVISIBLE hides the more area but keeps its space in the row, unlike GONE.
                holder.moreLayout.setVisibility(View.INVISIBLE);
                // Each getJSONObject(i) or get call throws JSONException when entry i is not an
                // object or a key is absent. The catch then ends binding: fields set before the
                // failure keep their new values, and later ones keep whatever the recycled holder
                // last showed.
                holder.gearName.setText(Html.fromHtml(FormatUtil.capitalizeWords(gearItems.getJSONObject(i).get("gear").toString())));
                holder.mandatoryText.setText(gearItems.getJSONObject(i).get("mandatory").toString());
                holder.providedText.setText(gearItems.getJSONObject(i).get("provided").toString());

                // Only the exact lowercase string "yes" gets the #339966 colour; "Yes", "no" or
                // any other value is shown in red. The "provided" check below works the same way
                // with "free".
                if(gearItems.getJSONObject(i).get("mandatory").toString().equals("yes"))
                {
                    holder.mandatoryText.setTextColor(Color.parseColor("#339966"));
                }
                else
                {
                    holder.mandatoryText.setTextColor(Color.RED);
                }
                if(gearItems.getJSONObject(i).get("provided").toString().equals("free"))
                {
                    holder.providedText.setTextColor(Color.parseColor("#339966"));
                }
                else
                {
                    holder.providedText.setTextColor(Color.RED);
                }

                // map the gear name to its icon index
                int viewType;
                // This is the raw name, not the reformatted text shown in gearName, so matching is
                // exact and case-sensitive. For example, "Leg Pads" gives 6 and the leg pads
                // drawable, while "leg pads" falls to the default.
                String gear = gearItems.getJSONObject(i).get("gear").toString();
                switch (gear)
                {
                    case "Ab Guard":
                        viewType=0;
                        break;
                    case "Arm Guard":
                        viewType=1;
                        break;
                    case "Batsman Gloves":
                        viewType=2;
                        break;
                    case "Ball":
                        viewType=3;
                        break;
                    case "Bat":
                        viewType=4;
                        break;
                    case "Helmet":
                        viewType=5;
                        break;
                    case "Leg Pads":
                        viewType=6;
                        break;
                    case "Canvas Shoes":
                        viewType=7;
                        break;
                    case "Inner Gloves":
                        viewType=8;
                        break;
                    case "Keeper Gloves":
                        viewType=9;
                        break;
                    case "Thigh Pads":
                        viewType=10;
                        break;
                    case "Wickets":
                        viewType=11;
                        break;
                    default:
                        // An unlisted name gets -1, for which the image is cleared below.
                        viewType =-1;
                }


                // Holders are recycled, so every branch sets the image, including the default,
                // which clears it; otherwise a row could keep an earlier row's icon.
                switch (viewType) {
                    case 0:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_ab_guard1);
                        break;
                    case 1:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_arm_gaurd1);
                        break;
                    case 2:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_batsman_gloves1);
                        break;
                    case 3:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_cricket_ball1);
                        break;
                    case 4:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_cricket_bat1);
                        break;
                    case 5:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_cricket_bat1);
                        break;
                    case 6:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_cricket_leg_pads1);
                        break;
                    case 7:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_cricket_shoe1);
                        break;
                    case 8:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_inner_gloves1);
                        break;
                    case 9:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_keeper_gloves1);
                        break;
                    case 10:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_thigh_pads1);
                        break;
                    case 11:
                        holder.gearPic.setImageResource(R.drawable.pla4_icon_wicket1);
                        break;
                    default:
                        holder.gearPic.setImageDrawable(null);
                        break;
                }

            }
            catch (JSONException js)
            {
                // Errors are only logged, and the list still shows the row in whatever state
                // binding reached.
                js.printStackTrace();
            };
        }

        @Override
        public int getItemCount() {
            // The count is the full array length, including any entry that fails to bind.
            return gearItems.length();
        }

        /**
         * Looks up the row's views once per holder, so binding does not repeat findViewById for
         * every row it fills.
         */
        class  GearViewHolder extends RecyclerView.ViewHolder
        {
            TextView gearName;
            TextView mandatoryText;
            TextView providedText;
            ImageView gearPic;
            FrameLayout moreLayout;

            GearViewHolder(View view) {
                super(view);
                gearName = (TextView) view.findViewById(R.id.gear);
                mandatoryText = (TextView) view.findViewById(R.id.mandatory);
                providedText = (TextView) view.findViewById(R.id.provided);
                moreLayout = (FrameLayout) view.findViewById(R.id.more);
                gearPic = (ImageView) view.findViewById(R.id.pic);
            }
        }
    }
}
