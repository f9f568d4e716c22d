/*
 * Adapts a JSON array of events to RecyclerView rows. Each row shows the name, organizer, status
 * badge, start date and time, first location, visibility icon and overs. Two references are kept:
 * allEvents, the full list, and events, the rows currently shown. filter rebuilds events from
 * allEvents, and both binding and getItemCount read only events. Row clicks go through one static
 * listener shared by every instance.
 */
package com.briradex.pla4.cricket.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListAdapter extends RecyclerView.Adapter {
    /**
     * Set once in the constructor and never changed; filter always reads from it.
     */
    private JSONArray allEvents;
    /**
     * Starts as the same array as allEvents. filter either points it back at that array or
     * replaces it with a new array of matches.
     */
    public  JSONArray events;
    /**
     * Static, so the last setOnItemClickListener call on any instance is the listener every holder
     * uses. It must be set before a row is clicked, because onClick calls it directly.
     */
    private static OnItemClickListener listener;
    Context context;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast to EventViewHolder always holds.
        bindHolder((EventViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Assigns the shared static field, not a per-instance one.
        this.listener = listener;
    }
    public EventListAdapter(Context ctx, JSONArray data){
        context = ctx;
        events = data;
        allEvents = data;
    }
    public static class EventViewHolder extends  RecyclerView.ViewHolder implements  View.OnClickListener{
        TextView eventName, organizerName, date, location, time, format, status;
        CircleImageView  profileImage;
        ImageView badge;
        LinearLayout mainLayout;

        public EventViewHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
            eventName = (TextView) itemView.findViewById(R.id.event_name);
            organizerName = (TextView) itemView.findViewById(R.id.p_profile);
            date = (TextView) itemView.findViewById(R.id.date);
            location = (TextView) itemView.findViewById(R.id.location);
            badge = (ImageView) itemView.findViewById(R.id.badge);
            time = (TextView) itemView.findViewById(R.id.time);
            format = (TextView) itemView.findViewById(R.id.format);
            status = (TextView) itemView.findViewById(R.id.status);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            // The listener is set on the whole row, so a tap anywhere on it counts.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition indexes into the current events array, filtered or not. It can be
            // RecyclerView.NO_POSITION (-1) while the data is being changed.
            listener.onItemClick(getAdapterPosition(), v);
        }
    }

    public EventViewHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list, parent, false);
        return new EventViewHolder(view);
    }

    public void bindHolder(EventViewHolder holder, int position){
        // A missing key throws partway through. The catch then leaves the remaining views of this
        // recycled holder showing the previous event's values.
        try {
            holder.eventName.setText(FormatUtil.capitalizeWords(events.getJSONObject(position).get("name").toString()));
            //status
            String sText = "";
            // The match is case-sensitive. "STARTED" shows LIVE, "COMPLETED" shows COMPLETED,
            // lowercase "cancelled" shows CANCELED, and any other value, including "CANCELLED",
            // shows UPCOMING.
            switch (events.getJSONObject(position).getString("completed_status")){
                case "STARTED":
                    sText = "LIVE";
                    holder.status.setText(sText);
                    holder.status.setBackgroundResource(R.drawable.live);
                    break;
                case "COMPLETED":
                    sText = "COMPLETED";
                    holder.status.setText(sText);
                    holder.status.setBackgroundResource(R.drawable.completed);
                    break;
                case "cancelled":
                    sText = "CANCELED";
                    holder.status.setText(sText);
                    holder.status.setBackgroundResource(R.drawable.canceled);
                    break;
                default:
                    sText = "UPCOMING";
                    holder.status.setText(sText);
                    holder.status.setBackgroundResource(R.drawable.upcoming);
            }

            holder.organizerName.setText(events.getJSONObject(position).get("organizer_name").toString());
            ProfileImageLoader.loadCircleImage(context, holder.profileImage, events.getJSONObject(position).get("organizer_pic").toString(), events.getJSONObject(position).get("organizer_gender").toString());
            // An empty sdate string shows "N/A"; a missing string_data or sdate throws instead.
            if(events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString().equals("")){
                holder.date.setText("N/A");
            }else{
                holder.date.setText(events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString());
            }
            // Only the first location's address is shown, however many the event has.
            if(events.getJSONObject(position).getJSONArray("locations").length() != 0){
                holder.location.setText(events.getJSONObject(position).getJSONArray("locations").getJSONObject(0).getString("address"));
            }else{
                holder.location.setText("N/A");
            }
            // "public" and "private" get their own icons; any other event_type gets the
            // invite-friends icon.
            if(events.getJSONObject(position).get("event_type").toString().equals("public")){
                holder.badge.setImageResource(R.drawable.pla4_icon_event_public);
            }else if(events.getJSONObject(position).get("event_type").toString().equals("private")){
                holder.badge.setImageResource(R.drawable.pla4_icon_event_private);
            }else{
                holder.badge.setImageResource(R.drawable.pla4_icon_invite_friends);
            }
            String t = events.getJSONObject(position).getJSONObject("string_data").get("d_begins").toString();
            if(!t.equals("")){
                holder.time.setText(t);
            }else{
                holder.time.setText("N/A");
            }
            // t10, t20 and odi map to fixed overs. For "custom", the event's "overs" value is
            // used, so "15" shows "15 Overs". Anything else shows "N/A".
            switch (events.getJSONObject(position).get("match_type").toString()){
                case "t10":
                    holder.format.setText("10 Overs");
                    break;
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
                    holder.format.setText("N/A");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public int getItemCount() {
        return events.length();
    }
    public void filter(String s){
        // Both the query and each name are lowercased in the default locale and stripped of all
        // whitespace. So "Day C" becomes "dayc" and matches "Sunday Cup".
        s = s.toLowerCase(Locale.getDefault()).replaceAll("\\s","");
        events = new JSONArray();
        if (s.length() == 0) {
            // An empty query, or one made only of whitespace, restores the full list by pointing
            // events back at allEvents.
            events = allEvents;
        } else{
            for(int i = 0; i < allEvents.length(); i++){
                try {
                    JSONObject event = allEvents.getJSONObject(i);
                    String ename = event.get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s","");
                    if(ename.contains(s)){
                        // Matches keep their original order. An entry that fails to read is left
                        // out, and the loop continues.
                        events.put(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Refreshes every row, since any number of rows may have changed.
        notifyDataSetChanged();
    }
}
