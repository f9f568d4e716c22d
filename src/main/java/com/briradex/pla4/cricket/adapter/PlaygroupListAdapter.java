/*
 * Lists playgroups from a JSONArray. Each row shows the capitalised group name and a round 50x50
 * text avatar built from the name's initials and the group's colour value. filter replaces the
 * displayed array with matches taken from allGroups, the constructor's full array, then calls
 * notifyDataSetChanged so the rows rebind. Row taps go to a static listener that all instances
 * share.
 */
package com.briradex.pla4.cricket.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Views.CircleImageView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaygroupListAdapter extends RecyclerView.Adapter<PlaygroupListAdapter.PlaygroupViewHolder> {
    /**
     * groups is what the rows show and is replaced by filter. allGroups is never reassigned, so
     * every filter call searches the full original set.
     */
    private JSONArray groups;
    private JSONArray allGroups;
    Fragment fragment;

    private Context context;


    private static PlaygroupClickListener listener;
    private static String tag = "MyRecyclerViewAdapter";


    public PlaygroupListAdapter(Context context, JSONArray groups, Fragment fragment) {
        this.groups = groups;
        this.allGroups = groups;
        this.context = context;
        this.fragment = fragment;
    }

    // 1. inflate a brand new card (ViewHolder) when the RecyclerView
    // (or rather, RecyclerViewAdapter) needs a brand new card to represent
    // a data item
    @Override
    public PlaygroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.playgroup_list, viewGroup, false);
        return new PlaygroupViewHolder(itemView);
    }

    // 2. bind data from an Object at a particular position to a View (ViewHolder)
    @Override
    public void onBindViewHolder(PlaygroupViewHolder holder, int position) {
        try {
            holder.groupName.setText(FormatUtil.capitalizeWords(groups.getJSONObject(position).get("groupname").toString()));

            // 50x50 text drawable built from the group's initials and colour
            com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder()
                    .beginConfig()
                    .width(50)
                    .height(50)
                    .endConfig()
                    .buildRound(FormatUtil.initials(groups.getJSONObject(position).get("groupname").toString()), Integer.parseInt(groups.getJSONObject(position).get("colour").toString()));
            // The drawable takes its colour from Integer.parseInt on the colour field, so that
            // field must hold a decimal integer string. A NumberFormatException is not a
            // JSONException and is not caught here.
            holder.avatar.setImageDrawable(drawable);

            // Compares with the current groups length, so after filtering five groups down to two,
            // the row at position 1 hides its divider.
            if(position == groups.length() - 1){
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 3. Method which decides how many items should be shown
    @Override
    public int getItemCount() {
        return groups.length();
    }

    public static class PlaygroupViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        CircleImageView avatar;
        TextView groupName;
        View divider;

        public PlaygroupViewHolder(View itemView) {
            super(itemView);

            // get references to the view data items
            avatar = itemView.findViewById(R.id.profile_image);
            groupName = itemView.findViewById(R.id.group_name);
            divider = itemView.findViewById(R.id.line);

            // implement onClickListener on the whole itemView
            itemView.setOnClickListener(this);
        }

        // implementation of the onClickListener
        @Override
        public void onClick(View v) {
            // Forwards the holder's current adapter position and the tapped view to the static
            // listener.
            listener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface PlaygroupClickListener {
        void onItemClick(int position, View v);
    }

    public void setListener(PlaygroupClickListener listener) {
        this.listener = listener;
    }

    // filter
    public void filter(String keyword) {
        // Lowercases with the default locale and strips all whitespace, so "Blue St" becomes
        // "bluest".
        keyword = keyword.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
        // A fresh array on each call, so matches from an earlier keyword do not carry over.
        groups = new JSONArray();

        if (keyword.length() == 0)
        {
            // An empty keyword, or one of only whitespace, restores the full array reference.
            groups = allGroups;
        }
        else
        {
            for (int i = 0; i < allGroups.length(); i++)
            {
                try {
                    JSONObject obj = allGroups.getJSONObject(i);
                    // The name gets the same normalisation, so "bluest" matches "Blue Stars"
                    // ("bluestars"). The match is a substring check anywhere in the name.
                    if ((obj.get("groupname").toString()).toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(keyword))
                    {
                        groups.put(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Rebinds every row, which also recomputes which row hides its divider.
        notifyDataSetChanged();
    }

}
