/*
 * Binds a JSONArray of event objects to RecyclerView cards, one card per array element, inflated
 * from the event_list layout. onBindViewHolder reads the object at the bound position and fills
 * the card's fields, mapping the status, badge and match type to labels and drawables and showing
 * "N/A" for empty dates and times or an empty location list. Taps on a card go to the static
 * listener, so setListener must be called before the first tap. That listener field is shared by
 * every instance of this adapter.
 */
package com.briradex.pla4.cricket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one card per event object in events. events and allEvents start as the same array, and getItemCount()
 * counts whatever events holds when it is called.
 */
public class EventListAdapter  extends RecyclerView.Adapter<EventListAdapter.EventViewHolder> {
    /**
     * Public and read on every bind and count, so code holding the adapter can swap the array; the
     * rows change once the RecyclerView rebinds.
     */
    public JSONArray events;
    private JSONArray allEvents;
    Context context;


    /**
     * Static, so one listener serves all EventListAdapter instances, and the latest setListener
     * call on any of them replaces it for all.
     */
    private static EventClickListener listener;
    private static String tag = "MyRecyclerViewAdapter";


    public EventListAdapter(Context context, JSONArray events) {
        this.context = context;
        this.events = events;
        // Both fields hold the same array reference, not a copy.
        this.allEvents = events;
    }

    // 1. inflate a brand new card (ViewHolder) when the RecyclerView
    // (or rather, RecyclerViewAdapter) needs a brand new card to represent
    // a data item
    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.event_list, viewGroup, false);
        return new EventViewHolder(itemView);
    }

    // 2. bind data from an Object at a particular position to a View (ViewHolder)
    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        try {
            holder.eventName.setText(FormatUtil.capitalizeWords(events.getJSONObject(position).get("name").toString()));

            // String switches are case-sensitive: "COMPLETED" shows COMPLETED, "STARTED" shows
            // LIVE, lowercase "cancelled" shows CANCELED, and any other value, such as
            // "CANCELLED", falls to UPCOMING. A missing key throws JSONException instead.
            switch (events.getJSONObject(position).getString("completed_status")) {
                case "COMPLETED":
                    holder.status.setText("COMPLETED");
                    holder.status.setBackgroundResource(R.drawable.completed);
                    break;
                case "STARTED":
                    holder.status.setText("LIVE");
                    holder.status.setBackgroundResource(R.drawable.live);
                    break;
                case "cancelled":
                    holder.status.setText("CANCELED");
                    holder.status.setBackgroundResource(R.drawable.canceled);
                    break;
                default:
                    holder.status.setText("UPCOMING");
                    holder.status.setBackgroundResource(R.drawable.upcoming);
                    break;
            }
            holder.organizerName.setText(events.getJSONObject(position).get("organizer_name").toString());
            ProfileImageLoader.loadCircleImage(context, holder.avatar, events.getJSONObject(position).get("organizer_pic").toString(), events.getJSONObject(position).get("organizer_gender").toString());

            // An empty sdate shows "N/A". A missing string_data object throws and ends the bind
            // early.
            if (events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString().equals("")) {
                holder.date.setText("N/A");
            } else {
                holder.date.setText(events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString());
            }

            // Only the first location's address is shown. An empty locations array shows "N/A"
            // rather than failing on index 0.
            if (events.getJSONObject(position).getJSONArray("locations").length() != 0) {
                holder.location.setText(events.getJSONObject(position).getJSONArray("locations").getJSONObject(0).getString("address"));
            } else {
                holder.location.setText("N/A");
            }

            // "public" and "private" get their own icons, and every other event_type gets the
            // invite-friends icon.
            if (events.getJSONObject(position).get("event_type").toString().equals("public")) {
                holder.badge.setImageResource(R.drawable.pla4_icon_event_public);
            } else if (events.getJSONObject(position).get("event_type").toString().equals("private")) {
                holder.badge.setImageResource(R.drawable.pla4_icon_event_private);
            } else {
                holder.badge.setImageResource(R.drawable.pla4_icon_invite_friends);
            }

            String event_time = events.getJSONObject(position).getJSONObject("string_data").get("d_begins").toString();
            if (!event_time.equals("")) {
                holder.time.setText(event_time);
            } else {
                holder.time.setText("N/A");
            }

            // "t20" gives "20 Overs", "odi" gives "50 Overs", and "custom" appends the overs
            // field, so overs "12" shows "12 Overs". Any other match_type leaves the format text
            // untouched.
            switch (events.getJSONObject(position).get("match_type").toString()) {
                case "t20":
                    holder.format.setText("20 Overs");
                    break;
                case "odi":
                    holder.format.setText("50 Overs");
                    break;
                case "custom":
                    holder.format.setText(events.getJSONObject(position).getString("overs") + " Overs");
                    break;
                default:
                    break;
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    // 3. Method which decides how many items should be shown
    @Override
    public int getItemCount() {
        // Counts the array held in events at the moment of the call.
        return events.length();
    }

    /**
     * Looks up each child view once per inflated card and registers itself as the click handler
     * for the whole card.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        CircleImageView avatar;
        TextView eventName;
        TextView organizerName;
        TextView date;
        TextView location;
        TextView time;
        TextView format;
        TextView status;
        ImageView badge;



        public EventViewHolder(View itemView) {
            super(itemView);

            // get references to the view data items
            avatar = itemView.findViewById(R.id.profile_image);
            eventName = itemView.findViewById(R.id.event_name);
            organizerName = itemView.findViewById(R.id.p_profile);
            date = itemView.findViewById(R.id.date);
            location = itemView.findViewById(R.id.location);
            time = itemView.findViewById(R.id.time);
            badge = itemView.findViewById(R.id.badge);
            format = itemView.findViewById(R.id.format);
            status = itemView.findViewById(R.id.status);

            // implement onClickListener on the whole itemView
            itemView.setOnClickListener(this);
        }

        // implementation of the onClickListener
        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current adapter position, which can differ
            // from the position it was bound at after data changes.
            listener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface EventClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * The instance reference writes the static field, so this replaces the listener for every
     * adapter of this class.
     */
    public void setListener(EventClickListener listener) {
        this.listener = listener;
    }


}
