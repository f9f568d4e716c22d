/*
 * Builds a community's tab screen from the community JSON held by the data manager: title, rating,
 * type badge, bottom navigation, and back and share buttons. The layout depends on whether the
 * user is an additional admin. Stats and event selections replace the community container, while
 * info and more store the tab section and replace the outer container. On creation the stored tab
 * section picks the matching tab, and back steps to the info tab first before leaving it.
 */
package com.briradex.pla4.cricket.Community.landing;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.CommunityListFragment;
import com.briradex.pla4.cricket.Community.stats.CommunityStatsFragment;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Util.BottomNavHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityTabsFragment extends BaseFragment {

    JSONObject communityInfo;
    BottomNavigationView bottomNav;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // v is returned as it stands if a JSONException cuts setup short, which is null if the
        // throw comes before inflation.
        View v = null;

        try {
            communityInfo = getDataManager().getCommunity();

            // Admins get fragment_com_tabs and everyone else gets the joinee layout, and every id
            // looked up below is used without a null check.
            if (getDataManager().isAdditionalAdmin())
                v = inflater.inflate(R.layout.fragment_com_tabs, container, false);
            else
                v = inflater.inflate(R.layout.fragment_com_tabs_joinee, container, false);

            // raise the top bar
            ViewCompat.setElevation(v.findViewById(R.id.topbar), 5.0f);
            TextView title = (TextView) v.findViewById(R.id.title);
            ImageView image = (ImageView) v.findViewById(R.id.badge);
            RatingBar ratingBar = (RatingBar) v.findViewById(R.id.rating);

            // The rating goes through toString and then parseFloat, so a JSON value of 4 becomes
            // "4" and then 4.0f.
            ratingBar.setRating(Float.parseFloat(communityInfo.get("rating").toString()));
            title.setText(FormatUtil.capitalizeWords(communityInfo.get("name").toString()));

            // Any type other than these three leaves the badge showing the layout's default image.
            switch (communityInfo.get("type").toString()) {
                case "public":
                    image.setImageResource(R.drawable.pla4_icon_event_public);
                    break;
                case "private":
                    image.setImageResource(R.drawable.pla4_icon_event_private);
                    break;
                case "friends":
                    image.setImageResource(R.drawable.pla4_icon_invite_friends);
                    break;
            }

            bottomNav = (BottomNavigationView) v.findViewById(R.id.bottom_navigation);
            BottomNavHelper.disableShiftMode(bottomNav);
            bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.stats:
                            getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityStatsFragment()).commit();
                            break;

                        case R.id.event:
                            getFragmentManager().beginTransaction().replace(R.id.community_container, new EventLandingFragment()).commit();
                            break;

                        // Only info and more write the tab section here, and they replace
                        // R.id.container rather than community_container.
                        case R.id.info:
                            getDataManager().setTabSection("info");
                            getFragmentManager().beginTransaction().replace(R.id.container, new CommunityLandingFragment()).commit();
                            break;

                        case R.id.more:
                            getDataManager().setTabSection("more");
                            getFragmentManager().beginTransaction().replace(R.id.container, new MoreOptionsFragment()).commit();
                            break;
                    }

                    // Returning true lets the tapped item show as selected.
                    return true;
                }
            });


            // setSelectedItemId behaves like a tap, so the listener above runs and loads that
            // tab's content. An unmatched section leaves the default item selected with no tab
            // content loaded.
            String currentTabSection = getDataManager().getTabSection();
            switch (currentTabSection) {
                case "info":
                    bottomNav.setSelectedItemId(R.id.info);
                    break;
                case "more":
                    bottomNav.setSelectedItemId(R.id.more);
                    break;
                case "event":
                    bottomNav.setSelectedItemId(R.id.event);
                    break;
                case "stats":
                    bottomNav.setSelectedItemId(R.id.stats);
                    break;
            }

            ((FrameLayout) v.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });

            ((FrameLayout) v.findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareCommunity();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getDataManager().setBackScreen("ComTabs");
        return v;
    }

    public void handleBack() {
        if (bottomNav.getSelectedItemId() == R.id.info) {
            // When the activity was started with a "from" extra, back opens ProfileActivity on
            // notifications and finishes this activity. Otherwise it shows the community list.
            if (getActivity().getIntent().getExtras().containsKey("from")) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("fragment", "notifications");
                startActivity(intent);
                getActivity().finish();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.community_container, new CommunityListFragment()).commit();
            }
        } else {
            // For example, pressing back on stats selects info, which loads
            // CommunityLandingFragment, and a second back then leaves the tabs.
            bottomNav.setSelectedItemId(R.id.info);
        }
    }

    private void shareCommunity() {
        try {
            // A community named "Kings" produces "Join Kings", a newline, and then its link.
            String message = "Join " + communityInfo.get("name").toString() + "\n" +
                    communityInfo.get("link").toString();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");

            ExcelShareHelper excelShareHelper = new ExcelShareHelper(getActivity());
            excelShareHelper.showShareDialog(intent, "text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
