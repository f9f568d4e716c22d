/*
 * Lists player JSON objects with a photo, name, location, divider and checkbox, starting from a
 * caller-supplied array of selected player ids. The selection is kept twice: selectedPlayers is
 * the JSON array handed to CreatePlaygroupFragment, and selectedIds is a string list used for
 * membership checks while binding. refreshSelectedIds has to run after every change to
 * selectedPlayers to keep the two equal. Ticking or unticking a row updates both and tells the
 * fragment in the profile container, with a flag saying whether the change was an addition. filter
 * narrows the shown players by name without changing the selection.
 */
package com.briradex.pla4.cricket.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Profile.group.manage.CreatePlaygroupFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class PlayerSelectionAdapter extends RecyclerView.Adapter<PlayerSelectionAdapter.PlayerSelectionViewHolder> {
    private static String logTag = "MyRecyclerViewAdapter";
    /**
     * The array currently shown. filter replaces it, while allPlayers keeps the constructor's
     * array.
     */
    public JSONArray players;
    String location;
    private JSONArray allPlayers;
    private Context context;
    /**
     * Ids of selected players. On a tick it is the caller's own array object, and put changes it
     * in place. On an untick it is replaced by a new array.
     */
    JSONArray selectedPlayers;
    /**
     * Lookup copy of selectedPlayers as strings. It is rebuilt wholesale by refreshSelectedIds,
     * never edited item by item.
     */
    List<String> selectedIds = new ArrayList<>();
    /**
     * Static, so one listener serves every PlayerSelectionAdapter. A holder skips the call while
     * it is null.
     */
    private static PlayerSelectionClickListener clickListener;
    FragmentManager fragmentManager;

    public PlayerSelectionAdapter(Context context, JSONArray players, JSONArray selectedPlayers, FragmentManager fragmentManager) {
        this.players = players;

        allPlayers = this.players;
        this.context = context;
        this.selectedPlayers = selectedPlayers;
        // Must come after selectedPlayers is assigned, because refreshSelectedIds reads it to
        // build the lookup list.
        refreshSelectedIds();
        this.fragmentManager = fragmentManager;
    }

    @Override
    public PlayerSelectionAdapter.PlayerSelectionViewHolder onCreateViewHolder(ViewGroup parent,
                                                                               int viewType) {
        return createPlayerViewHolder(parent, viewType);
    }

    public PlayerSelectionAdapter.PlayerSelectionViewHolder createPlayerViewHolder(ViewGroup parent,
                                                                                   int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_playmate, parent, false);
        return new PlayerSelectionAdapter.PlayerSelectionViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final PlayerSelectionAdapter.PlayerSelectionViewHolder holder, final int position) {
        bindPlayer(holder, position);
    }

    public void bindPlayer(final PlayerSelectionAdapter.PlayerSelectionViewHolder holder, final int position) {
        try {
            // A missing key throws JSONException. The outer catch then stops the bind, so the
            // later divider, tick and listener steps keep the recycled holder's old state.
            holder.nameText.setText(players.getJSONObject(position).get("name").toString());
            // City and country are each passed through FormatUtil.capitalizeWords and joined with
            // ", ".
            location = FormatUtil.capitalizeWords(players.getJSONObject(position).get("city").toString()) + ", " + FormatUtil.capitalizeWords(players.getJSONObject(position).get("country").toString());
            holder.locationText.setText(location);
            ProfileImageLoader.loadCircleImage(context, holder.profileImage, players.getJSONObject(position).getString("profile_pic").toString(), players.getJSONObject(position).getString("gender").toString());
            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new ProfileImageLoader().showProfileDialog(context, players.getJSONObject(position).get("profile_pic").toString(), players.getJSONObject(position).getString("gender").toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Hides the divider only under the last shown row. With 5 players, position 4 gets
            // GONE and positions 0 to 3 get VISIBLE. Both branches are needed because holders are
            // recycled.
            if (position == players.length() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // The checked state is restored from the selection, because a recycled holder still
            // carries the previous row's state. The old listener is detached first, so it does not
            // fire for the previous row's position.
            holder.checkBox.setOnCheckedChangeListener(null);
            // Checks the selection through the string list rather than the JSON array, since
            // List.contains needs no parsing.
            if (selectedIds.contains(players.getJSONObject(position).get("_id").toString())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            // Appends the id, then rebuilds the lookup list so the next bind sees
                            // it.
                            selectedPlayers.put(players.getJSONObject(position).get("_id").toString());
                            refreshSelectedIds();
                            try {
                                // When the container holds some other fragment, the cast throws
                                // ClassCastException, which is caught and logged. A null fragment
                                // means nothing is shown there, and the update is skipped.
                                CreatePlaygroupFragment fragment = (CreatePlaygroupFragment) fragmentManager.findFragmentById(R.id.profile_container);
                                if (fragment != null) {
                                    // The array is passed together with true, which marks the
                                    // change as an addition.
                                    fragment.setSelectedPlaymates(selectedPlayers, true);
                                }
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                                Logger.logInfo("applog", "fragment not active");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Works on a parsed copy: the first matching id is removed, and the
                            // copy becomes a new selectedPlayers array. The lookup list is then
                            // refreshed from it.
                            JsonList selectedIdSList = JsonParser.parse(selectedPlayers.toString());
                            int index = selectedIdSList.indexOf(players.getJSONObject(position).get("_id").toString());
                            if (index >= 0) selectedIdSList.remove(index);
                            selectedPlayers = new JSONArray(selectedIdSList.toString());
                            refreshSelectedIds();
                            Logger.logInfo("length", String.valueOf(selectedPlayers.length()));
                            try {
                                CreatePlaygroupFragment fragment = (CreatePlaygroupFragment) fragmentManager.findFragmentById(R.id.profile_container);
                                if (fragment != null) {
                                    // The array is passed together with false, which marks the
                                    // change as a removal.
                                    fragment.setSelectedPlaymates(selectedPlayers, false);
                                }
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                                Logger.logInfo("applog", "fragment not active");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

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


    // Matches players whose name, lowercased and without whitespace, contains the query
    public void filter(String charText) {
        // The query is lowercased and stripped of whitespace, as the names are.
        charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
        // Matches go into a fresh array so allPlayers is not changed. An empty query makes players
        // the full array again.
        players = new JSONArray();
        if (charText.length() == 0) {
            players = allPlayers;
        } else {
            for (int i = 0; i < allPlayers.length(); i++) {
                try {
                    JSONObject player = allPlayers.getJSONObject(i);
                    if (player.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {

                        players.put(player);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Rebinds every row. The divider then moves to the new last row, and ticks are read again
        // from selectedIds.
        notifyDataSetChanged();
    }

    // Rebuilds the id lookup list from the selected players array
    public void refreshSelectedIds() {
        // A new list replaces the old one, so removals are reflected. Each element becomes its
        // string form, so ids compare the same way the bind code builds them.
        selectedIds = new ArrayList<>();
        int length = selectedPlayers.length();
        for (int i = 0; i < length; i++) {
            try {
                selectedIds.add(selectedPlayers.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class PlayerSelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView profileImage;
        TextView nameText;
        TextView locationText;
        View divider;
        CheckBox checkBox;

        public PlayerSelectionViewHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
            nameText = (TextView) itemView.findViewById(R.id.player_invite_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.add_frnd);
            divider = itemView.findViewById(R.id.line);
            locationText = (TextView) itemView.findViewById(R.id.tag_line);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is the index in the current, filtered players array.
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public interface PlayerSelectionClickListener {
        void onItemClick(int position, View v);

    }
}
