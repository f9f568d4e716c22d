/*
 * Renders the sports-centre landing screen: a list of public events fetched from the server, or a
 * banner slider with page dots when that list is empty. loadPublicEvents runs on each view
 * creation. Its reply decides whether the events layout or the slider card is visible, and it
 * starts auto-scrolling when it shows the slider. onStart restarts auto-scrolling only if the
 * slider is visible, and onStop always stops it. slideLayouts drives the pager's page count and
 * the number of dots updateDots draws. The page-change listener redraws the dots for the selected
 * page. The remaining listeners navigate: notifications and find-event replace the profile
 * container's fragment, menu opens the host's drawer, and create-event starts a new activity and
 * finishes this one.
 */
package com.briradex.pla4.cricket.Profile;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.CreateEvent.CreateEventActivity;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.Profile.events.EventsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.AutoScrollViewPager;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportCenterFragment extends BaseFragment
{
    private LinearLayout dotsLayout;
    /**
     * Layout ids of the banner pages; its length sets both the pager's page count and the number
     * of dots.
     */
    private int[] slideLayouts;
    private AutoScrollViewPager bannerPager;
    CardView sliderCard;
    ExpandableHeightRecycleview  publicEventsList;
    LinearLayout publicEventsLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sportcenter,container,false);
        setElevation(view.findViewById(R.id.topbar));
        sliderCard = (CardView)view.findViewById(R.id.slider);
        //Public Events Listing
        publicEventsList = (ExpandableHeightRecycleview)view.findViewById(R.id.public_events);
        // setHasFixedSize tells the RecyclerView that adapter changes will not resize it, so it
        // can skip layout passes.
        publicEventsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        publicEventsList.setLayoutManager(layoutManager);
        publicEventsLayout = (LinearLayout)view.findViewById(R.id.pub_layout);
        //slider
        bannerPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) view.findViewById(R.id.layoutDots);

        // layouts of all welcome sliders
        slideLayouts = new int[]{
                R.layout.welcome_landing_slide1,
                R.layout.welcome_landing_slide2,
                R.layout.welcome_landing_slide3,
                R.layout.welcome_landing_slide4,
                R.layout.welcome_landing_slide5};

        // Must run after slideLayouts and dotsLayout are assigned, since updateDots reads both;
        // page 0 is drawn as active before the pager exists.
        updateDots(0);
        BannerPagerAdapter myViewPagerAdapter = new BannerPagerAdapter();
        bannerPager.setAdapter(myViewPagerAdapter);
        bannerPager.addOnPageChangeListener(pageChangeListener);
        // Auto-scroll settings are only configured here; scrolling itself starts in
        // loadPublicEvents or onStart.
        bannerPager.setInterval(5000);
        bannerPager.setAutoScrollDurationFactor(2);
        bannerPager.setBorderAnimation(false);

        ImageView redDot = (ImageView)view.findViewById(R.id.red_dot);
        // The red dot starts hidden; the && short-circuits, so getFirstMessage is only called when
        // at least one message exists, and the dot shows only if that message's status is
        // "not_viewed".
        redDot.setVisibility(View.GONE);
        if((getDataManager().countMessages() != 0) && (getDataManager().getFirstMessage().getStatus().equals("not_viewed")))
            redDot.setVisibility(View.VISIBLE);


        RelativeLayout notification = (RelativeLayout)view.findViewById(R.id.notification);

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getHostActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.profile_container,new NotificationsFragment()).commit();
            }
        });

        FrameLayout menu = (FrameLayout)view.findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProfileActivity)getActivity()).openDrawer();
            }
        });

        View createEvent = view.findViewById(R.id.create_event);
        createEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The landing type is recorded before leaving, and finish() removes this activity
                // so back does not return to it.
                getDataManager().setLandingType("app_landing");
                Intent intent = new Intent(getActivity(), CreateEventActivity.class);
                intent.putExtra("type","new");
                startActivity(intent);
                getActivity().finish();
            }
        });

        View findEvent = view.findViewById(R.id.join_event);
        findEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getHostActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.profile_container,new EventsFragment()).commit();
            }
        });
        getDataManager().setCurrentScreen("Sportcenter");
        // Each view creation triggers a fresh fetch, so returning to this fragment reloads the
        // events.
        loadPublicEvents();
        return view;
    }

    public void loadPublicEvents()
    {
        if(isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("landing_public_events/", new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            // The dialog is hidden before parsing, so a malformed reply does not
                            // leave it on screen.
                            hideProgressDialog();
                            try {
                                // A non-empty "data" array shows the event list and hides the
                                // slider; an empty one does the reverse and starts the banner
                                // moving. A missing "data" key changes neither.
                                if(result.getJSONArray("data").length() != 0) {
                                    publicEventsLayout.setVisibility(View.VISIBLE);
                                    EventListAdapter eventListAdapter = new EventListAdapter(getActivity(), result.getJSONArray("data"));
                                    publicEventsList.setAdapter(eventListAdapter);
                                    publicEventsList.setExpanded(true);
                                    sliderCard.setVisibility(View.GONE);
                                } else {
                                    publicEventsLayout.setVisibility(View.GONE);
                                    sliderCard.setVisibility(View.VISIBLE);
                                    // One of only two places auto-scroll is started; the other is
                                    // onStart when the slider is already visible.
                                    bannerPager.startAutoScroll();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String reason) {
                            showRecheckInternetError();
                            hideProgressDialog();
                        }
                    });
        }
        else {
            showNoInternetError();
        }
    }
    /**
     * Only page selection matters; each selected page redraws all dots with that page's colours.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    };

    /**
     * Binds each JSON event object to a row by position; it holds the array given at construction,
     * and its length is the item count.
     */
    class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventViewHolder> {
        Context context;
        private JSONArray events;

        EventListAdapter(Context context, JSONArray events) {
            this.context = context;
            this.events = events;
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.events, parent, false);
            return new EventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EventViewHolder holder, final int position) {
            try {
                // Every field is read from the JSON at bind time, and the first missing key ends
                // binding for this row at that point.
                holder.eventName.setText(FormatUtil.capitalizeWords(events.getJSONObject(position).get("name").toString()));
                //status
                switch (events.getJSONObject(position).getString("completed_status")) {
                    case "COMPLETED":
                        holder.statusText.setText("COMPLETED");
                        holder.statusText.setBackgroundResource(R.drawable.completed);
                        break;
                    case "STARTED":
                        holder.statusText.setText("LIVE");
                        holder.statusText.setBackgroundResource(R.drawable.live);
                        break;
                    case "cancelled":
                        holder.statusText.setText("CANCELED");
                        holder.statusText.setBackgroundResource(R.drawable.canceled);
                        break;
                    default:
                        holder.statusText.setText("UPCOMING");
                        holder.statusText.setBackgroundResource(R.drawable.upcoming);
                        break;
                }
                holder.organizerName.setText(events.getJSONObject(position).get("organizer_name").toString());
                ProfileImageLoader.loadCircleImage(context, holder.organizerImage, events.getJSONObject(position).get("organizer_pic").toString(), events.getJSONObject(position).get("organizer_gender").toString());
                // An empty "sdate" string in string_data shows "N/A" instead of a blank date.
                if (events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString().equals("")) {
                    holder.dateText.setText("N/A");
                } else {
                    holder.dateText.setText(events.getJSONObject(position).getJSONObject("string_data").get("sdate").toString());
                }
                // Only the first location's address is shown; an empty locations array shows
                // "N/A".
                if (events.getJSONObject(position).getJSONArray("locations").length() != 0) {
                    holder.locationText.setText(events.getJSONObject(position).getJSONArray("locations").getJSONObject(0).getString("address"));
                } else {
                    holder.locationText.setText("N/A");
                }
                // "public" and "private" get their own badges; any other event_type gets the
                // invite-friends icon.
                if (events.getJSONObject(position).get("event_type").toString().equals("public")) {
                    holder.badgeImage.setImageResource(R.drawable.pla4_icon_event_public);
                } else if (events.getJSONObject(position).get("event_type").toString().equals("private")) {
                    holder.badgeImage.setImageResource(R.drawable.pla4_icon_event_private);
                } else {
                    holder.badgeImage.setImageResource(R.drawable.pla4_icon_invite_friends);
                }
                String time = events.getJSONObject(position).getJSONObject("string_data").get("d_begins").toString();
                if (!time.equals("")) {
                    holder.timeText.setText(time);
                } else {
                    holder.timeText.setText("N/A");
                }
                holder.formatText.setText(FormatUtil.capitalize(events.getJSONObject(position).getString("match_type")));
                // The listener captures this bind's position; cancelled events only toast, and
                // others open EventManagement on the info tab with the event id and finish this
                // activity.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!events.getJSONObject(position).get("completed_status").toString().equals("cancelled")) {
                                getDataManager().setLandingType("app_landing");
                                Intent intent = new Intent(getActivity(), EventManagement.class);
                                intent.putExtra("where", "inpub");
                                intent.putExtra("fromwhere", "public");
                                intent.putExtra("tab", "info");
                                try {
                                    // If "_id" is missing, the activity is still started, just
                                    // without an id extra.
                                    intent.putExtra("id", events.getJSONObject(position).get("_id").toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                Toast.makeText(getActivity(), "This event is cancelled", Toast.LENGTH_SHORT).show();
                            }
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
            return events.length();
        }

        /**
         * Caches the row's child views once per inflated row so binding avoids repeated lookups.
         */
        class EventViewHolder extends RecyclerView.ViewHolder {
            CircleImageView organizerImage;
            TextView eventName;
            TextView organizerName;
            TextView dateText;
            TextView locationText;
            ImageView badgeImage;
            TextView timeText;
            TextView formatText;
            TextView statusText;
            LinearLayout mainLayout;
            EventViewHolder(View itemView) {
                super(itemView);
                organizerImage = (CircleImageView) this.itemView.findViewById(R.id.profile_image);
                eventName = (TextView) this.itemView.findViewById(R.id.event_name);
                organizerName = (TextView) this.itemView.findViewById(R.id.p_profile);
                dateText = (TextView) this.itemView.findViewById(R.id.date);
                locationText = (TextView) this.itemView.findViewById(R.id.location);
                badgeImage = (ImageView) this.itemView.findViewById(R.id.badge);
                timeText = (TextView) this.itemView.findViewById(R.id.time);
                formatText = (TextView) this.itemView.findViewById(R.id.format);
                statusText = (TextView) this.itemView.findViewById(R.id.status);
                mainLayout = (LinearLayout) this.itemView.findViewById(R.id.main_layout);
            }
        }
    }

    /**
     * Rebuilds the dot row from scratch on each call: every dot gets inactiveColors[currentPage],
     * then the current dot gets activeColors[currentPage]. For page 2, all dots take inactive
     * colour 2 and dot 2 takes active colour 2, so both arrays need an entry for every page.
     */
    private void updateDots(int currentPage) {
        TextView[] dots = new TextView[slideLayouts.length];

        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
            // one-argument form for the same entity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            }
            else {
                dots[i].setText(Html.fromHtml("&#8226;"));
            }
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveColors[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards against an empty slideLayouts, where there would be no dot to highlight.
        if (dots.length > 0)
            dots[currentPage].setTextColor(activeColors[currentPage]);
    }
    /**
     * Creates one page per entry in slideLayouts, using the inflated view itself as the page key,
     * so isViewFromObject is an identity check and destroyItem simply detaches it.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public BannerPagerAdapter() {

        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched from the activity on each instantiation, so this requires
            // the fragment to be attached.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);
            return view;
        }
        @Override
        public int getCount() {
            return slideLayouts.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Resumes the banner only when the slider is showing, so a screen listing events never
        // auto-scrolls its hidden pager.
        if (sliderCard.getVisibility() == View.VISIBLE)
            bannerPager.startAutoScroll();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops unconditionally; stopping a pager that never started is part of the same path.
        bannerPager.stopAutoScroll();
    }
}
