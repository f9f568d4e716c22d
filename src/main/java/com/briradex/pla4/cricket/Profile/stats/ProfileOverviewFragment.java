/*
 * Builds one overview page from data held by the parent profile fragment and the data manager.
 * onCreateView reads the parent's event arrays and count strings, fills the created and joined
 * lists, draws a two-slice percentage pie chart, and then sets up two snapping horizontal strips.
 * The two event adapters bind identical rows from the events layout. The sponsor and community
 * adapters share the sponsors_list layout and size each card from the screen width. An empty array
 * hides its section or shows its message. A JSONException during setup or binding is logged, and
 * that step is skipped.
 */
package com.briradex.pla4.cricket.Profile.stats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Overview tab of a playmate profile: created and joined event lists, a pie chart of the two
 * counts, and horizontal sponsor and community strips. Every data read casts getParentFragment() to
 * PlaymateProfileFragment, so any other type there throws ClassCastException.
 */
public class ProfileOverviewFragment extends BaseFragment {

    /**
     * Each list gets an adapter and setExpanded(true) only when its array is non-empty. Otherwise
     * it stays without an adapter.
     */
    ExpandableHeightRecycleview createdEventsList;
    ExpandableHeightRecycleview joinedEventsList;

    public ProfileOverviewFragment() {
    }

    // piechart
    PieChart eventsChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cstat_overview, container, false);

        // Both lists use vertical LinearLayoutManagers with fixed size.
        createdEventsList = (ExpandableHeightRecycleview) v.findViewById(R.id.created_events);
        createdEventsList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManagerd = new LinearLayoutManager(getActivity());
        createdEventsList.setLayoutManager(mLayoutManagerd);

        joinedEventsList = (ExpandableHeightRecycleview) v.findViewById(R.id.joined_events);
        joinedEventsList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManagerj = new LinearLayoutManager(getActivity());
        joinedEventsList.setLayoutManager(mLayoutManagerj);

        TextView nameActivity=(TextView)v.findViewById(R.id.name_activity);

        try {
            // If the friend JSON has no "name", the exception is logged and the heading keeps its
            // layout text.
            nameActivity.setText(((PlaymateProfileFragment)getParentFragment()).friend.get("name").toString()+"'s Recent Activity");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // piechart
        eventsChart = (PieChart) v.findViewById(R.id.events_chart);

        // Both arrays must be non-null by the time this view is created, because length() is
        // called on them without a check.
        JSONArray createdEvents=((PlaymateProfileFragment)getParentFragment()).createdEvents;
        JSONArray joinedEvents=((PlaymateProfileFragment)getParentFragment()).joinedEvents;

        // With no events at all, the whole layout is swapped for a single message. The pie chart
        // below is still configured either way.
        if((createdEvents.length()==0) && (joinedEvents.length()==0)){
            v.findViewById(R.id.whole_layout).setVisibility(View.GONE);
            v.findViewById(R.id.whole_msg).setVisibility(View.VISIBLE);
        }
        else{
            v.findViewById(R.id.whole_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.whole_msg).setVisibility(View.GONE);
            // When only one list is empty, the whole layout stays and that list shows its own
            // message instead.
            if(createdEvents.length()!=0){
                // This passes the same parent field read into createdEvents above. Joined events
                // do the same.
                CreatedEventAdapter adapterc = new CreatedEventAdapter(getActivity(), ((PlaymateProfileFragment)getParentFragment()).createdEvents);
                createdEventsList.setAdapter(adapterc);
                createdEventsList.setExpanded(true);

                v.findViewById(R.id.created_msg).setVisibility(View.GONE);
            }else {
                v.findViewById(R.id.created_msg).setVisibility(View.VISIBLE);
            }
            if(joinedEvents.length()!=0){
                JoinedEventAdapter adapterj=new JoinedEventAdapter(getActivity(),((PlaymateProfileFragment)getParentFragment()).joinedEvents);
                joinedEventsList.setAdapter(adapterj);
                joinedEventsList.setExpanded(true);

                v.findViewById(R.id.joine_msg).setVisibility(View.GONE);
            }else {
                v.findViewById(R.id.joine_msg).setVisibility(View.VISIBLE);
            }
        }

        // piechart
        eventsChart.setUsePercentValues(true);
        // The legend and description are turned off, so the entry labels "Events Created" and
        // "Events Joined" name the slices.
        eventsChart.getLegend().setEnabled(false);
        eventsChart.getDescription().setEnabled(false);

        // Extra offsets are in left, top, right, bottom order, with 10 on the top and 5 on the
        // other sides.
        eventsChart.setExtraOffsets(5, 10, 5, 5);

        eventsChart.setDragDecelerationFrictionCoef(0.95f);

        eventsChart.setDrawHoleEnabled(true);
        eventsChart.setHoleColor(Color.WHITE);

        // The hole is 48% of the radius and the transparent circle is 51%, leaving a thin
        // translucent ring around the hole.
        eventsChart.setHoleRadius(48f);
        eventsChart.setTransparentCircleRadius(51f);
        eventsChart.setDrawCenterText(true);
        eventsChart.setRotationAngle(0);
        eventsChart.setRotationEnabled(true);
        eventsChart.setHighlightPerTapEnabled(true);

        eventsChart.setEntryLabelColor(Color.DKGRAY);

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // The counts are strings on the parent and parsed here without a catch. A null or
        // non-numeric value throws out of onCreateView. With percent values on, 3 created and 1
        // joined are drawn as 75% and 25%.
        entries.add(new PieEntry(Float.parseFloat(((PlaymateProfileFragment)getParentFragment()).noOfOrganizedEvents), "Events Created"));
        entries.add(new PieEntry(Float.parseFloat(((PlaymateProfileFragment)getParentFragment()).noOfJoineeEvents), "Events Joined"));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new com.github.mikephil.charting.utils.MPPointF(0f, 40f));

        dataSet.setSelectionShift(5f);

        // Colours are applied in entry order, so the first goes to "Events Created" and the second
        // to "Events Joined".
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#dd574c"));
        colors.add(Color.parseColor("#339999"));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);

        // PercentFormatter turns the percentage values into labelled text on each slice.
        data.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.DKGRAY);

        eventsChart.setData(data);

        // undo all highlights
        eventsChart.highlightValues(null);
        // The redraw is requested before the animation starts. animateY then grows the slices over
        // 1400 ms with ease-in-out.
        eventsChart.invalidate();
        eventsChart.animateY(1400, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuad);

        RecyclerView sponsorsList=(RecyclerView)v.findViewById(R.id.sponsors);

        sponsorsList.setHasFixedSize(true);

        // A horizontal LinearLayoutManager combined with PagerSnapHelper makes scrolling settle on
        // one card at a time.
        sponsorsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        new PagerSnapHelper().attachToRecyclerView(sponsorsList);


        // A JSONException in either block below skips the rest of that block only. A friend without
        // "sponsors" still gets the communities list set up.
        try {
            // Sponsors come from the viewed friend's JSON. A missing key leaves the section
            // visible but without an adapter.
            JSONArray sponsors=((PlaymateProfileFragment)getParentFragment()).friend.getJSONArray("sponsors");
            if(sponsors.length()!=0){
                SponsorAdapter adapterp=new SponsorAdapter(sponsors);
                sponsorsList.setAdapter(adapterp);

            }else {
                // Only an empty array hides the sponsors section.
                v.findViewById(R.id.sponsors_layout).setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {


            // All setup for this strip sits inside the try, so a missing "communities" key leaves
            // it with a layout manager and snap helper but no adapter.
            RecyclerView communitiesList=(RecyclerView)v.findViewById(R.id.communities);

            communitiesList.setHasFixedSize(true);

            communitiesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

            new PagerSnapHelper().attachToRecyclerView(communitiesList);

            // Communities come from getPlaymateProfile(), not from the viewed friend's JSON as
            // sponsors do.
            JSONArray communities=getDataManager().getPlaymateProfile().getJSONArray("communities");
            if(communities.length()!=0){
                CommunityAdapter communityAdapter=new CommunityAdapter(communities);
                communitiesList.setAdapter(communityAdapter);

            }else {
                // An empty communities array hides the whole communities section.
                v.findViewById(R.id.communities_layout).setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Renders sponsor cards for the horizontal strip. The card width is computed once from the
     * display in the constructor and applied at every bind.
     */
    class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.SponsorHolder> {

        private JSONArray sponsors;

        int itemWidth;
        ViewGroup.LayoutParams layoutParams;

        SponsorAdapter(JSONArray sponsors) {
            this.sponsors = sponsors;


            // getSize reports the display size in pixels, so 40 pixels are taken off, not dp. A
            // 1080-pixel-wide screen gives cards 1040 pixels wide.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            itemWidth=size.x-40;
        }

        @Override
        public SponsorHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsors_list, parent, false);

            return new SponsorHolder(view);
        }

        @Override
        public void onBindViewHolder(SponsorHolder holder, final int position) {

            try {

                // The layout params are read from the holder's own view each time, so the shared
                // field only holds the last bound item's params. The inflated width is overridden
                // on every bind.
                layoutParams= holder.itemView.getLayoutParams();
                layoutParams.width=itemWidth;
                holder.itemView.setLayoutParams(layoutParams);


                // R.drawable.eventimg is passed to the loader as the fallback image for the
                // "sponsor_pic" URL.
                ProfileImageLoader.loadImageWithFallback(
                        getActivity(),
                        holder.picture,
                        sponsors.getJSONObject(position).getString("sponsor_pic"),
                        R.drawable.eventimg
                );

                // A row without "sponsor_name" or "sponsor_pic" throws, and the rest of that row's
                // binding is skipped.
                holder.nameView.setText(FormatUtil.capitalizeWords(sponsors.getJSONObject(position).get("sponsor_name").toString()));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The size equals the array length, so an empty array shows no cards. onCreateView
            // hides the section in that case.
            return sponsors.length();
        }

        /**
         * The field initialisers run after super(itemView) returns, so itemView is already set
         * when findViewById is called.
         */
        class SponsorHolder extends RecyclerView.ViewHolder {

            ImageView picture = (ImageView) itemView.findViewById(R.id.sponsors_pic);
            TextView nameView = (TextView) itemView.findViewById(R.id.sponsors_name);

            SponsorHolder(View itemView) {
                super(itemView);

            }
        }


    }

    /**
     * Mirrors SponsorAdapter for communities, using the same card layout and width rule. It reads
     * the "pic" and "name" keys instead.
     */
    class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.CommunityHolder> {

    private JSONArray communities;

    int itemWidth;
    ViewGroup.LayoutParams layoutParams;

    CommunityAdapter(JSONArray communities) {
        this.communities = communities;


        // The width is measured the same way as the sponsor cards: display pixels minus 40.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        itemWidth=size.x-40;
    }

    @Override
    public CommunityHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the sponsor card layout, so the holder looks up the sponsors_pic and sponsors_name
        // ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsors_list, parent, false);

        return new CommunityHolder(view);
    }

    @Override
    public void onBindViewHolder(CommunityHolder holder, final int position) {

        try {

            // The width is forced on every bind because recycled views keep whatever params they
            // had before.
            layoutParams= holder.itemView.getLayoutParams();
            layoutParams.width=itemWidth;
            holder.itemView.setLayoutParams(layoutParams);


            ProfileImageLoader.loadImageWithFallback(
                    getActivity(),
                    holder.picture,
                    communities.getJSONObject(position).getString("pic"),
                    R.drawable.eventimg
            );

            holder.nameView.setText(FormatUtil.capitalizeWords(communities.getJSONObject(position).get("name").toString()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return communities.length();
    }

    /**
     * Like SponsorHolder, the view lookups run in field initialisers after the super call has set
     * itemView.
     */
    class CommunityHolder extends RecyclerView.ViewHolder {

        ImageView picture = (ImageView) itemView.findViewById(R.id.sponsors_pic);
        TextView nameView = (TextView) itemView.findViewById(R.id.sponsors_name);

        CommunityHolder(View itemView) {
            super(itemView);

        }
    }


}


    /**
     * Binds created events into the shared events row layout. The context passed in is used for
     * loading organiser images.
     */
    class CreatedEventAdapter extends RecyclerView.Adapter<CreatedEventAdapter.CreatedEventHolder> {

        private JSONArray events;
        Context context;

        CreatedEventAdapter(Context context, JSONArray events) {
            this.context = context;
            this.events = events;
        }

        @Override
        public CreatedEventHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.events, parent, false);

            return new CreatedEventHolder(view);
        }

        @Override
        public void onBindViewHolder(CreatedEventHolder holder, final int position) {

            try {

                // Every field is read from the event object at the same position. The first
                // missing key aborts the rest of this row's binding.
                holder.eventName.setText(FormatUtil.capitalizeWords(events.getJSONObject(position).get("name").toString()));

                String status=events.getJSONObject(position).getString("completed_status");
                // String switch matching is exact and case-sensitive. Only "cancelled" in
                // lowercase maps to CANCELED, and any value not listed, including other spellings,
                // shows UPCOMING.
                switch (status) {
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
                // The organiser's gender is passed to the loader along with the picture URL.
                ProfileImageLoader.loadCircleImage(
                        context,
                        holder.profileImage,
                        events.getJSONObject(position).get("organizer_pic").toString(),
                        events.getJSONObject(position).get("organizer_gender").toString()
                );
                // An empty "sdate" shows N/A. A missing "string_data" or "sdate" throws instead.
                if(events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString().equals(""))
                    holder.date.setText("N/A");
                else
                    holder.date.setText(events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString());


                // Only the address of the first location is shown. An empty "locations" array
                // shows N/A.
                if(events.getJSONObject(position).getJSONArray("locations").length()!=0){
                    holder.location.setText(events.getJSONObject(position).getJSONArray("locations").getJSONObject(0).getString("address"));
                }else {
                    holder.location.setText("N/A");
                }

                // Only the exact values "public" and "private" get their own badges. Anything else
                // gets the invite-friends icon.
                if(events.getJSONObject(position).get("event_type").toString().equals("public"))
                    holder.badge.setImageResource(R.drawable.pla4_icon_event_public);
                else if(events.getJSONObject(position).get("event_type").toString().equals("private"))
                    holder.badge.setImageResource(R.drawable.pla4_icon_event_private);
                else
                    holder.badge.setImageResource(R.drawable.pla4_icon_invite_friends);

                // The start time comes from string_data.d_begins, and an empty value is shown as
                // N/A.
                String time=events.getJSONObject(position).getJSONObject("string_data").get("d_begins").toString();

                if (!time.equals(""))
                    holder.time.setText(time);
                else
                    holder.time.setText("N/A");

                holder.format.setText(FormatUtil.capitalize(events.getJSONObject(position).getString("match_type")));


            } catch (JSONException e) {
                // After an exception, the fields that were not yet set keep whatever the recycled
                // holder last showed.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count is the array length. onCreateView only attaches this adapter when the
            // array is non-empty.
            return events.length();
        }

        /**
         * Holds the view lookups for one event row. They run in field initialisers after
         * super(itemView).
         */
        class CreatedEventHolder extends RecyclerView.ViewHolder {

            CircleImageView profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
            TextView eventName = (TextView) itemView.findViewById(R.id.event_name);
            TextView organizerName = (TextView) itemView.findViewById(R.id.p_profile);
            TextView date = (TextView) itemView.findViewById(R.id.date);
            TextView location = (TextView) itemView.findViewById(R.id.location);
            ImageView badge= (ImageView) itemView.findViewById(R.id.badge);
            TextView time=(TextView) itemView.findViewById(R.id.time);
            TextView format=(TextView) itemView.findViewById(R.id.format);
            TextView status=(TextView) itemView.findViewById(R.id.status);

            LinearLayout mainLayout=(LinearLayout) itemView.findViewById(R.id.main_layout);

            CreatedEventHolder(View itemView) {
                super(itemView);

            }
        }


    }

    /**
     * Binds joined events with exactly the same rules as CreatedEventAdapter. A change to one
     * adapter's binding needs the same change in the other to keep the two lists consistent.
     */
    class JoinedEventAdapter extends RecyclerView.Adapter<JoinedEventAdapter.JoinedEventHolder> {

        private JSONArray events;
        Context context;

        JoinedEventAdapter(Context context, JSONArray events) {
            this.context = context;
            this.events = events;
        }

        @Override
        public JoinedEventHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.events, parent, false);

            return new JoinedEventHolder(view);
        }

        @Override
        public void onBindViewHolder(JoinedEventHolder holder, final int position) {

            try {

                holder.eventName.setText(FormatUtil.capitalizeWords(events.getJSONObject(position).get("name").toString()));

                String status=events.getJSONObject(position).getString("completed_status");
                // The status mapping is the same as in the created list: exact, case-sensitive
                // matches, with UPCOMING as the default.
                switch (status) {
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
                ProfileImageLoader.loadCircleImage(
                        context,
                        holder.profileImage,
                        events.getJSONObject(position).get("organizer_pic").toString(),
                        events.getJSONObject(position).get("organizer_gender").toString()
                );
                if(events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString().equals(""))
                    holder.date.setText("N/A");
                else
                    holder.date.setText(events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString());


                // As in the created list, only the first location's address is shown, and N/A
                // appears when there are no locations.
                if(events.getJSONObject(position).getJSONArray("locations").length()!=0){
                    holder.location.setText(events.getJSONObject(position).getJSONArray("locations").getJSONObject(0).getString("address"));
                }else {
                    holder.location.setText("N/A");
                }

                if(events.getJSONObject(position).get("event_type").toString().equals("public"))
                    holder.badge.setImageResource(R.drawable.pla4_icon_event_public);
                else if(events.getJSONObject(position).get("event_type").toString().equals("private"))
                    holder.badge.setImageResource(R.drawable.pla4_icon_event_private);
                else
                    holder.badge.setImageResource(R.drawable.pla4_icon_invite_friends);

                String time=events.getJSONObject(position).getJSONObject("string_data").get("d_begins").toString();

                if (!time.equals(""))
                    holder.time.setText(time);
                else
                    holder.time.setText("N/A");

                holder.format.setText(FormatUtil.capitalize(events.getJSONObject(position).getString("match_type")));


            } catch (JSONException e) {
                // A missing key leaves the rest of this row unbound. Earlier fields keep their new
                // values, and later ones keep the recycled holder's old values.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return events.length();
        }

        /**
         * The view lookups happen in field initialisers after the super constructor has set
         * itemView.
         */
        class JoinedEventHolder extends RecyclerView.ViewHolder {

            CircleImageView profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
            TextView eventName = (TextView) itemView.findViewById(R.id.event_name);
            TextView organizerName = (TextView) itemView.findViewById(R.id.p_profile);
            TextView date = (TextView) itemView.findViewById(R.id.date);
            TextView location = (TextView) itemView.findViewById(R.id.location);
            ImageView badge= (ImageView) itemView.findViewById(R.id.badge);
            TextView time=(TextView) itemView.findViewById(R.id.time);
            TextView format=(TextView) itemView.findViewById(R.id.format);
            TextView status=(TextView) itemView.findViewById(R.id.status);

            LinearLayout mainLayout=(LinearLayout) itemView.findViewById(R.id.main_layout);
            JoinedEventHolder(View itemView) {
                super(itemView);

            }
        }


    }

}
