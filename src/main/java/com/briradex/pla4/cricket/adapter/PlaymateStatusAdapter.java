/*
 * Lists players with an avatar, the name and an optional status line, reusing the playmate layout,
 * with the status text placed in the view the layout names tag_line. Binding reads the object at
 * each position. The gender key here is profile_gender, and the status view is hidden when the
 * status is empty. Avatar taps open a profile dialog, and other row taps go to the static listener
 * that all instances share. filter narrows players by whitespace-free lowercase name matches
 * against allPlayers and then rebinds.
 */
package com.briradex.pla4.cricket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaymateStatusAdapter extends RecyclerView.Adapter<PlaymateStatusAdapter.PlaymateStatusViewHolder> {
    /**
     * Public and replaced by filter. Binding and the avatar click handler both read it.
     */
    public JSONArray players;
    private JSONArray allPlayers;
    private Context context;
    /**
     * Set once from the initial array length, so 6 players give 5, and an empty array gives -1,
     * which never matches. filter leaves it as it is.
     */
    int lastPosition = 0;

    private static PlaymateStatusClickListener listener;
    private static String tag = "MyRecyclerViewAdapter";


    public PlaymateStatusAdapter(Context context, JSONArray players) {
        this.players = players;
        this.allPlayers = players;
        this.context = context;
        lastPosition = players.length() - 1;
    }

    // 1. inflate a brand new card (ViewHolder) when the RecyclerView
    // (or rather, RecyclerViewAdapter) needs a brand new card to represent
    // a data item
    @Override
    public PlaymateStatusAdapter.PlaymateStatusViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.playmate, viewGroup, false);
        return new PlaymateStatusAdapter.PlaymateStatusViewHolder(itemView);
    }

    // 2. bind data from an Object at a particular position to a View (ViewHolder)
    @Override
    public void onBindViewHolder(PlaymateStatusViewHolder holder, final int position) {
        try {
            ProfileImageLoader.loadCircleImage(context, holder.avatar, players.getJSONObject(position).getString("profile_pic"),
                    players.getJSONObject(position).getString("profile_gender"));
            holder.playerName.setText(players.getJSONObject(position).get("name").toString());

            // An empty status hides the line. The else branch makes it visible again, because a
            // reused holder may have been hidden by an earlier row.
            if (players.getJSONObject(position).get("status").toString().equals("")) {
                holder.statusText.setVisibility(View.GONE);
            } else {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(players.getJSONObject(position).get("status").toString());
            }

            // Each bind attaches a fresh handler that captures the position and reads players only
            // when tapped.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new ProfileImageLoader().showProfileDialog(context, players.getJSONObject(position).get("profile_pic").toString(),
                                players.getJSONObject(position).getString("profile_gender"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Uses the constructor-time lastPosition, not players.length() - 1, so after filtering
            // the hidden divider follows the original last index.
            if (position == lastPosition) {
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
        return players.length();
    }

    /**
     * Finds the row's child views once and registers itself as the click handler for the whole
     * row.
     */
    public static class PlaymateStatusViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        CircleImageView avatar;
        TextView playerName;
        TextView statusText;
        View divider;

        public PlaymateStatusViewHolder(View itemView) {
            super(itemView);

            // get references to the view data items
            avatar = itemView.findViewById(R.id.profile_image);
            playerName = itemView.findViewById(R.id.player_invite_name);
            divider = itemView.findViewById(R.id.line);
            statusText = itemView.findViewById(R.id.tag_line);

            // implement onClickListener on the whole itemView
            itemView.setOnClickListener(this);
        }

        // implementation of the onClickListener
        @Override
        public void onClick(View v) {
            // Sends the current adapter position to the static listener set through setListener.
            listener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface PlaymateStatusClickListener {
        void onItemClick(int position, View v);
    }

    public void setListener(PlaymateStatusClickListener listener) {
        // Writes the static field, so the listener applies to every PlaymateStatusAdapter.
        this.listener = listener;
    }

    // filter
    public void filter(String keyword) {
        // Lowercases with the default locale and strips whitespace, so " Sam " becomes "sam".
        keyword = keyword.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
        // A fresh array per call, so matches never pile up across calls.
        players = new JSONArray();

        if (keyword.length() == 0) {
            // A blank keyword puts back the full original array.
            players = allPlayers;
        } else {
            for (int i = 0; i < allPlayers.length(); i++) {
                try {
                    JSONObject obj = allPlayers.getJSONObject(i);
                    // Substring match on the normalised name, so "sam" matches "Samuel".
                    if ((obj.get("name").toString()).toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(keyword)) {
                        players.put(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Rebinds every row for the new array.
        notifyDataSetChanged();
    }



}
