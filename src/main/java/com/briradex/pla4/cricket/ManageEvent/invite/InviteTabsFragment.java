/*
 * Shows an event's invitations and join requests as two pager tabs, with the plan's required
 * player count, the event's current player count and a badge for requests. onCreateView builds the
 * pager first, then reads the plan and the invite data, and attaches the tab layout before
 * updateTabBadges sets custom tab views. When accepted invites plus accepted requests reach
 * total_players, an alert suggests moving them to the final list. Child fragment tags stored
 * through the setters let refreshTabFragments find the two tabs later and have them recount.
 */
package com.briradex.pla4.cricket.ManageEvent.invite;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.info.InviteOptionsFragment;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.data.model.EventData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteTabsFragment extends BaseFragment{
    TabLayout tabLayout;
    /**
     * The six arrays start empty, so a parse failure leaves all counts and badges at zero.
     */
    JSONArray pendingInvites = new JSONArray();
    JSONArray ignoredInvites = new JSONArray();
    JSONArray acceptedInvites = new JSONArray();
    JSONArray pendingRequests = new JSONArray();
    JSONArray ignoredRequests = new JSONArray();
    JSONArray acceptedRequests = new JSONArray();
    String requestsTag="";
    String invitationsTag="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_invite_tab, container, false);
        ViewPager viewPager =(ViewPager)view.findViewById(R.id.viewpager);
        // Adapter must be set before setupWithViewPager so the tab layout can create one tab per
        // page.
        setupPager(viewPager);
        tabLayout = (TabLayout)view.findViewById(R.id.tabs);

        try {
            EventData eventData=getDataManager().getMatch();
            JSONObject eventDetails=new JSONObject(eventData.getPlan());
            TextView needed=(TextView)view.findViewById(R.id.players_needed);
            needed.setText(eventDetails.get("total_players").toString());

            JSONObject invitesRequests=getDataManager().getInviteData();
            // Each list is read from a fixed key; a missing key throws, and the lists read before
            // it keep their new values.
            pendingInvites=invitesRequests.getJSONObject("invites").getJSONArray("pendinginvites");
            ignoredInvites=invitesRequests.getJSONObject("invites").getJSONArray("ignoredinvites");
            acceptedInvites=invitesRequests.getJSONObject("invites").getJSONArray("acceptedinvites");
            pendingRequests= invitesRequests.getJSONObject("requests").getJSONArray("requestspending");
            ignoredRequests=invitesRequests.getJSONObject("requests").getJSONArray("requestsignored");
            acceptedRequests =invitesRequests.getJSONObject("requests").getJSONArray("requestsaccepted");

            TextView acceptedPlayers=(TextView)view.findViewById(R.id.total_accepted);
            JSONArray playersAccepted=new JSONArray(eventData.getPlayers());
            // Counts players already in the event, not accepted invites or requests.
            acceptedPlayers.setText(String.valueOf(playersAccepted.length()));

            // Compares against accepted invites plus accepted requests, e.g. 11 required with 6
            // accepted invites and 5 accepted requests gives 11<=11 and shows the dialog.
            if(Integer.parseInt(eventDetails.get("total_players").toString())<=acceptedInvites.length()+ acceptedRequests.length()){
                getSettings().showTwoButtonDialog(getActivity(), "Alert",
                        "You have required number of accepted plauyers, moveAccepted players to Final List to start Event", "Go to Final List", "Cancel",false, new AlertDialogHelper.DualActionCallback() {
                            @Override
                            public void onPositive() {

                            }

                            @Override
                            public void onNegative() {

                            }
                        });

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


       // Must come before updateTabBadges, which needs tabs 0 and 1 to exist.
       tabLayout.setupWithViewPager(viewPager);
        // Both totals add pending, ignored and accepted entries, e.g. 2 pending, 1 ignored and 0
        // accepted requests give "3".
        updateTabBadges(String.valueOf(pendingInvites.length()+ignoredInvites.length()+acceptedInvites.length()),String.valueOf((acceptedRequests.length()+ignoredRequests.length()+pendingRequests.length())));
        FrameLayout back =(FrameLayout)view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openFinalList();
            }
        });
        getDataManager().setManageScreen("invitetabs");
        return view;
    }
    /**
     * Inflates a custom view per tab; the invite badge is always hidden, and the request badge is
     * hidden only when its count string is exactly "0".
     */
    private void updateTabBadges(String invites,String requests) {
        View tabWiki = getActivity().getLayoutInflater().inflate(R.layout.request_tab1, null);
        View tabFeed = getActivity().getLayoutInflater().inflate(R.layout.request_tab2, null);


        TextView countInvites = (TextView) tabWiki.findViewById(R.id.count);
        TextView countRequests = (TextView) tabFeed.findViewById(R.id.count);

        countInvites.setVisibility(View.GONE);

        if (requests.equals("0")) {
            countRequests.setVisibility(View.GONE);
        }

        countRequests.setText(requests);


        tabLayout.getTabAt(0).setCustomView(tabWiki);
        tabLayout.getTabAt(1).setCustomView(tabFeed);
    }
    /**
     * Pages are fixed at two in this order: Invitations at 0, Requests at 1, which updateTabBadges
     * relies on.
     */
    private void setupPager(ViewPager viewPager) {
        InvitePagerAdapter pagerAdapter = new InvitePagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new InviteFragment2(), "Invitations");
        pagerAdapter.addFragment(new  RequestsStatusFragment(), "Requests");
        viewPager.setAdapter(pagerAdapter);
    }
    /**
     * Looks up each child by its stored tag and only recounts those currently found, so a tab not
     * yet created is skipped.
     */
    public  void refreshTabFragments(){
        RequestsStatusFragment requestsFragment = (RequestsStatusFragment) getChildFragmentManager().findFragmentByTag(getRequestsTag());
        if(requestsFragment!=null)
        requestsFragment.updateCounts();
        InviteFragment2  invitationsFragment = (InviteFragment2) getChildFragmentManager().findFragmentByTag(getInvitationsTag());
        if(invitationsFragment!=null)
        invitationsFragment.updateCounts();
    }
    public String getRequestsTag() {
        return requestsTag;
    }

    public void setRequestsTag(String requestsTag) {
        this.requestsTag = requestsTag;
    }
    public String getInvitationsTag() {
        return invitationsTag;
    }

    public void setInvitationsTag(String invitationsTag) {
        this.invitationsTag = invitationsTag;
    }
    /**
     * Replaces this screen with the invite options screen; the back button uses it.
     */
    public void  openFinalList(){
        getFragmentManager().beginTransaction()
                .replace(R.id.manage_container, new InviteOptionsFragment())
                .commit();
    }
   /**
    * Holds pre-built fragment instances; getItem returns the same instance for a position rather
    * than creating one.
    */
   class InvitePagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public InvitePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Adds to both lists together so a position gives the matching fragment and title.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }
}
