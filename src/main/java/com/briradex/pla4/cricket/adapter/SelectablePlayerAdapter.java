/*
 * Lists player JSON objects and offers a selection mode in which each row shows a checkbox tied to
 * an array of player ids. Outside that mode the boxes are hidden and unticked. setSelectionMode
 * switches the mode, empties the selection and redraws every row. Ticks add or remove the row's
 * "_id", and getSelectedPlayers returns the current array to the caller. Taps and long presses go
 * to two static listeners that every instance of the class shares.
 */
package com.briradex.pla4.cricket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class SelectablePlayerAdapter extends RecyclerView.Adapter<SelectablePlayerAdapter.SelectablePlayerViewHolder> {
    private static String logTag = "MyRecyclerViewAdapter";
    /**
     * Always the constructor's array. This class has no filter, so players and allPlayers stay the
     * same object.
     */
    private JSONArray players;
    /**
     * Controls whether binding shows the checkbox and reads its tick from selectedIds.
     */
    boolean selectionMode = false;
    String location;
    /**
     * Ids of ticked players. An untick replaces it with a new array, and setSelectionMode resets
     * it to an empty one.
     */
    JSONArray selectedIds = new JSONArray();
    private JSONArray allPlayers;
    private Context context;
    /**
     * Static, as is checkClickListener, so setting either one on an instance sets it for every
     * SelectablePlayerAdapter.
     */
    private static SelectItemClickListener itemClickListener;
    private static CheckClickListener checkClickListener;

    public SelectablePlayerAdapter(Context context, JSONArray players) {
        this.players = players;
        allPlayers = this.players;
        selectedIds = allPlayers;
        this.context = context;
    }

    @Override
    public SelectablePlayerAdapter.SelectablePlayerViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                 int viewType) {
        return createPlayerViewHolder(parent, viewType);
    }

    public void setCheckClickListener(CheckClickListener clickListener) {
        SelectablePlayerAdapter.checkClickListener = clickListener;
    }

    public void setItemClickListener(SelectItemClickListener clickListener) {
        SelectablePlayerAdapter.itemClickListener = clickListener;
    }

    public SelectablePlayerAdapter.SelectablePlayerViewHolder createPlayerViewHolder(ViewGroup parent,
                                                                                     int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_playmate, parent, false);
        return new SelectablePlayerAdapter.SelectablePlayerViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final SelectablePlayerAdapter.SelectablePlayerViewHolder holder, final int position) {
        bindPlayer(holder, position);
    }

    public void bindPlayer(final SelectablePlayerAdapter.SelectablePlayerViewHolder holder, final int position) {
        try {
            // Detach the old listener so recycled rows don't fire it while being reset
            holder.checkBox.setOnCheckedChangeListener(null);
            // getString throws JSONException when a key is absent. The outer catch then ends the
            // bind before the tick state and listeners are set, though the old listener has
            // already been detached above.
            ProfileImageLoader.loadCircleImage(context,holder.profileImage,players.getJSONObject(position).getString("profile_pic").toString(),players.getJSONObject(position).getString("gender").toString());
            holder.nameText.setText(players.getJSONObject(position).get("name").toString());
            // City and country are each passed through FormatUtil.capitalizeWords and joined with
            // ", ".
            location =  FormatUtil.capitalizeWords(players.getJSONObject(position).get("city").toString())+ ", "+ FormatUtil.capitalizeWords(players.getJSONObject(position).get("country").toString());
            holder.locationText.setText(location);
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The id array is serialised and parsed into a JsonList for indexOf. A
                // non-negative index ticks the box.
                holder.checkBox.setChecked(((JsonList) JsonParser.parse(selectedIds.toString())).indexOf(players.getJSONObject(position).get("_id").toString()) >= 0);
            }
            else {
                holder.checkBox.setVisibility(View.GONE);
                // Clearing the tick while the box is hidden keeps a recycled holder from carrying
                // an old tick into the next mode change.
                holder.checkBox.setChecked(false);
            }
            // The listener is attached even when the box is hidden. Since setChecked above ran
            // with no listener, it only fires on later changes.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            selectedIds.put(players.getJSONObject(position).get("_id").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            // Removes the first matching id from a parsed copy and makes the copy
                            // the new selectedIds array. A missing id leaves the contents
                            // unchanged.
                            JsonList selectedIdSList = JsonParser.parse(selectedIds.toString());
                            int index = selectedIdSList.indexOf(players.getJSONObject(position).get("_id").toString());
                            if (index >= 0) selectedIdSList.remove(index);
                            selectedIds = new JSONArray(selectedIdSList.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new ProfileImageLoader().showProfileDialog(context,players.getJSONObject(position).get("profile_pic").toString(),players.getJSONObject(position).get("gender").toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return players.length();
    }

    /**
     * Returns the current array object. Because an untick or setSelectionMode swaps in a new
     * array, a reference kept by the caller stops tracking later changes.
     */
    public JSONArray getSelectedPlayers() {
        return selectedIds;
    }

    public static class SelectablePlayerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        CircleImageView profileImage;
        TextView nameText;
        TextView locationText;
        CheckBox checkBox;

        public SelectablePlayerViewHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
            nameText = (TextView) itemView.findViewById(R.id.player_invite_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.add_frnd);
            locationText = (TextView) itemView.findViewById(R.id.tag_line);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's index in players, which is also its index in the
            // constructor's array.
            itemClickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            checkClickListener.onCheckClick(getAdapterPosition(), v);
            // Returning false reports the long press as not consumed.
            return false;
        }

    }

    public void setSelectionMode(boolean enable) {
        // The selection is emptied before the mode flag changes, so entering or leaving the mode
        // always starts with no ticks.
        selectedIds = new JSONArray();
        this.selectionMode = enable;
        // Redraws every row so each checkbox shows or hides to match the new mode.
        notifyDataSetChanged();
    }

    public interface SelectItemClickListener {
        void onItemClick(int position, View v);

    }

    public interface CheckClickListener {
        void onCheckClick(int position, View v);

    }
}
