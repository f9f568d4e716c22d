/*
 * Lists player JSON objects with a photo, name, location and checkbox, and keeps a JSON array of
 * the ids whose boxes are ticked. Binding fills a recycled row from the players array, sets the
 * tick from that id array, and attaches a listener that adds or removes the row's "_id". After
 * each change, the whole id array is pushed to the AddPlaymatesFragment in the profile container,
 * if that fragment is there. filter narrows the shown players by name but leaves the selection
 * alone, so ticks survive a search.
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
import com.briradex.pla4.cricket.Profile.group.manage.AddPlaymatesFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class PlayerInviteAdapter extends RecyclerView.Adapter<PlayerInviteAdapter.PlayerInviteViewHolder> {
    private static String logTag = "MyRecyclerViewAdapter";
    /**
     * The array currently shown. filter replaces it, while allPlayers keeps the constructor's
     * array as the source for every search.
     */
    public JSONArray players;
    /**
     * Scratch field, overwritten on each bind and read only right after it is set.
     */
    String location;
    private JSONArray allPlayers;
    private Context context;
    /**
     * Static, so one listener serves every PlayerInviteAdapter. A holder skips the call while it
     * is null.
     */
    private static PlayerInviteClickListener clickListener;
    /**
     * Id strings of ticked players, in tick order. It starts empty and is replaced by a new array
     * on each untick, so the fragment is given the new reference every time.
     */
    JSONArray selectedIds;
    FragmentManager fragmentManager;

    public PlayerInviteAdapter(Context context, JSONArray players,FragmentManager fragmentManager) {
        this.players = players;

        allPlayers = this.players;
        this.context = context;
        selectedIds = new JSONArray();
        this.fragmentManager = fragmentManager;
    }

    @Override
    public PlayerInviteAdapter.PlayerInviteViewHolder onCreateViewHolder(ViewGroup parent,
                                                                         int viewType) {
        return createPlayerViewHolder(parent, viewType);
    }
    public PlayerInviteAdapter.PlayerInviteViewHolder createPlayerViewHolder(ViewGroup parent,
                                                                          int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_playmate, parent, false);
        return new PlayerInviteAdapter.PlayerInviteViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final PlayerInviteAdapter.PlayerInviteViewHolder holder, final int position) {
        bindPlayer(holder, position);
    }
    public void bindPlayer(final PlayerInviteAdapter.PlayerInviteViewHolder holder, final int position) {
        try {
            // getString throws JSONException when a key is absent. The outer catch then ends the
            // whole bind, so the name, location, tick state and listeners set later in this method
            // are left as they were on the recycled holder.
            ProfileImageLoader.loadCircleImage(context,holder.profileImage,players.getJSONObject(position).getString("profile_pic").toString(),players.getJSONObject(position).getString("gender").toString());
            holder.nameText.setText(players.getJSONObject(position).get("name").toString());
            // Joins the city and the country, each passed through FormatUtil.capitalizeWords, with
            // ", " between them.
            location =  FormatUtil.capitalizeWords(players.getJSONObject(position).get("city").toString())+ ", "+ FormatUtil.capitalizeWords(players.getJSONObject(position).get("country").toString());
            holder.locationText.setText(location);
            // The click listener captures position and looks up the players entry only when
            // tapped, so it uses whatever array is current at that moment.
            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new ProfileImageLoader().showProfileDialog(context,players.getJSONObject(position).get("profile_pic").toString(),players.getJSONObject(position).getString("gender").toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // A recycled holder still shows the previous row's tick, so the tick is set from the
            // selection with the old listener detached.
            holder.checkBox.setOnCheckedChangeListener(null);
            // The id array is serialised and parsed into a JsonList so that indexOf can search it.
            // A non-negative index means the row's id is selected.
            holder.checkBox.setChecked(((JsonList) JsonParser.parse(selectedIds.toString())).indexOf(players.getJSONObject(position).get("_id").toString()) >= 0);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            // Appends the id. The box only fires here when the user changes it,
                            // because the bind detaches the listener before setting the tick.
                            selectedIds.put(players.getJSONObject(position).get("_id").toString());
                            try {
                                // The container may hold some other fragment. In that case the
                                // cast throws ClassCastException, which is caught and logged, and
                                // the selection is kept only here. A null result means the
                                // container is empty, and the push is skipped.
                                AddPlaymatesFragment fragment = (AddPlaymatesFragment) fragmentManager.findFragmentById(R.id.profile_container);
                                if (fragment !=null) {
                                    fragment.setSelectedIds(selectedIds);
                                }
                                }
                                catch (ClassCastException e){
                                e.printStackTrace();
                                Logger.logInfo("applog","fragment not active");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Removing works on a parsed copy: the first match is removed, and the
                        // copy is turned back into a new JSONArray. If the id is not found, the
                        // list is rebuilt unchanged.
                        JsonList selectedIdSList = JsonParser.parse(selectedIds.toString());
                        try {
                            int index = selectedIdSList.indexOf(players.getJSONObject(position).get("_id").toString());
                            if (index >= 0) selectedIdSList.remove(index);
                            selectedIds = new JSONArray(selectedIdSList.toString());
                            try {
                                AddPlaymatesFragment fragment = (AddPlaymatesFragment) fragmentManager.findFragmentById(R.id.profile_container);
                                if (fragment !=null) {
                                    fragment.setSelectedIds(selectedIds);
                                }
                            }
                            catch (ClassCastException e){
                                e.printStackTrace();
                                Logger.logInfo("applog","fragment not active");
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
        // The query is lowercased and loses all whitespace here, as names do before matching.
        charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
        // Starts a fresh array so the matches never go into allPlayers. An empty query then points
        // players back at allPlayers itself.
        players = new JSONArray();
        if (charText.length() == 0) {
            players = allPlayers;
        } else {
            for (int i = 0 ; i< allPlayers.length();i++ ) {
                try {
                    JSONObject player = allPlayers.getJSONObject(i);
                    if (player.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {

                        players.put(player);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Rebinds every row. Because each bind reads the tick from selectedIds, ticks stay correct
        // for the newly shown players.
        notifyDataSetChanged();
    }
    public static class PlayerInviteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView profileImage;
        TextView nameText;
        TextView locationText;
        CheckBox checkBox;
        public PlayerInviteViewHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
            nameText = (TextView) itemView.findViewById(R.id.player_invite_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.add_frnd);
            locationText = (TextView) itemView.findViewById(R.id.tag_line);

            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition is the index in the current, filtered players array.
                clickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }
    public interface PlayerInviteClickListener {
        void onItemClick(int position, View v);

    }
}
