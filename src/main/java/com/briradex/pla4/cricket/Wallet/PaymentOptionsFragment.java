/*
 * Lets the user add wallet points either by buying one of three store packs or by watching a
 * rewarded video ad. Pack data comes from the hosting WalletActivity and is shown twice: in three
 * package rows, and in a three-page ViewPager of the pack fragments with dot indicators; every buy
 * action calls back into WalletActivity. The ad flow runs from the button to a confirm dialog,
 * then load, show, reward and close. Only a reward earned before the close builds a credit
 * transaction, which is posted to the server before the screen returns to WalletLandingFragment.
 */
package com.briradex.pla4.cricket.Wallet;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.network.ApiClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionsFragment extends BaseFragment
{
    /**
     * Attached activity kept from onAttach; submitRewardPoints and the network callback use it for
     * the user profile, the package name and the toast.
     */
    Activity activity2;
    private LinearLayout dotsLayout;
    private ViewPager viewPager;
    private RewardedVideoAd rewardedAd;
    /**
     * Amount from the last onRewarded call, sent as points_used in the credit transaction.
     */
    int rewardPoints = 0;
    /**
     * Set only in onRewarded and cleared each time an ad finishes loading; onRewardedVideoAdClosed
     * checks it to choose between crediting and a toast, so closing early credits nothing.
     */
    boolean rewardEarned = false;



    @Override
    public void onAttach(Context context)
    {
        // The cast assumes the host is an Activity; later code casts it further to WalletActivity.
        activity2 = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_payment_options, container, false);
        setElevation(view.findViewById(R.id.app_bar));

        // One rewarded ad instance per created view; the lifecycle methods below forward resume,
        // pause and destroy to it.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {
                Logger.logInfo("video_ad", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.logInfo("video_ad", "onRewardedVideoAdClosed");
                // Close fires whether or not the video finished; only a prior onRewarded leads to
                // the server credit.
                if(rewardEarned)
                {
                    submitRewardPoints();
                }
                else
                {
                    showToast("Please watch full video to get points");
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Logger.logInfo("video_ad", "onRewardedVideoAdFailedToLoad");
                // Hides the spinner shown in requestRewardedAd so the screen is usable again after
                // a failed load.
                hideProgressDialog();
                showToast("Something went wrong");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Logger.logInfo("video_ad", "onRewardedVideoAdLoaded");
                hideProgressDialog();
                // Reset before showing so a reward from an earlier ad cannot credit this one.
                rewardEarned = false;
                // Loads start only from the Watch dialog, so the ad is shown as soon as it
                // arrives.
                showRewardedAd();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.logInfo("video_ad", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Logger.logInfo("video_ad", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewarded(RewardItem reward) {
                Logger.logInfo("video_ad", " onRewarded! currency: %s amount: %d" + reward.getType()+ reward.getAmount());
                // Stored for submitRewardPoints, which runs later when the ad is closed.
                rewardPoints = reward.getAmount();
                rewardEarned = true;
            }
        });

        Button button = (Button)view.findViewById(R.id.watch_video);
        LinearLayout p1Layout = (LinearLayout)view.findViewById(R.id.package_one);
        LinearLayout p2Layout = (LinearLayout)view.findViewById(R.id.package_two);
        LinearLayout p3Layout = (LinearLayout)view.findViewById(R.id.package_three);
        TextView p1PointView = (TextView)view.findViewById(R.id.p1_points);
        TextView p2PointView = (TextView)view.findViewById(R.id.p2_points);
        TextView p3PointView = (TextView)view.findViewById(R.id.p3_points);
        TextView p1PriceView = (TextView)view.findViewById(R.id.p1_price);
        TextView p2PriceView = (TextView)view.findViewById(R.id.p2_price);
        TextView p3PriceView = (TextView)view.findViewById(R.id.p3_price);
        TextView balanceView = (TextView) view.findViewById(R.id.available_balance);

        try
        {
            // WalletLandingFragment sets pendingKey to the wallet_points string from its
            // get_wallet reply.
            balanceView.setText(((WalletActivity)getActivity()).pendingKey);
            JSONObject pointsJson = ((WalletActivity)getActivity()).pointsJson;
            JSONObject skuDetails = ((WalletActivity)getActivity()).skuDetails;

            // The package rows show bare numbers, unlike the pager pages, which append " Points";
            // a missing key stops the remaining rows from being filled.
            p1PointView.setText(pointsJson.get("sku_one").toString());
            p2PointView.setText(pointsJson.get("sku_two").toString());
            p3PointView.setText(pointsJson.get("sku_three").toString());
            p1PriceView.setText(skuDetails.getJSONObject("sku_one").get("price").toString());
            p2PriceView.setText(skuDetails.getJSONObject("sku_two").get("price").toString());
            p3PriceView.setText(skuDetails.getJSONObject("sku_three").get("price").toString());

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Confirmation dialog; only Watch starts loading an ad, and Cancel does nothing.
                getSettings().showTwoButtonDialog(getActivity(), "Get Points",
                        "After Watching Video Ad, you will get 5 points",
                        "Watch", "Cancel", false, new AlertDialogHelper.DualActionCallback() {
                            @Override
                            public void onPositive()
                            {
                                requestRewardedAd();
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            }
        });

        // Each row calls the same WalletActivity purchase method as its pager page: one calls
        // buyPlan, two calls buyPlanRetry and three calls buyConsumable.
        p1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ((WalletActivity)getActivity()).buyPlan();
            }
        });

        p2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ((WalletActivity)getActivity()).buyPlanRetry();
            }
        });

        p3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ((WalletActivity)getActivity()).buyConsumable();
            }
        });

        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        dotsLayout = (LinearLayout)view.findViewById(R.id.layoutDots);

        // Draws the dots for page 0 up front, because the page change listener fires only when the
        // selection changes.
        updateDots(0);
        setupPager(viewPager);


        ((FrameLayout)view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                returnToWallet();
            }
        });

        ((WalletActivity)getActivity()).setBackTarget("PaymentOptions");
        return view;
    }
    /**
     * Replaces this screen with a new WalletLandingFragment in the wallet container, which then
     * reloads the wallet from the server.
     */
    public void returnToWallet()
    {
        getFragmentManager().beginTransaction().replace(R.id.waller_container, new WalletLandingFragment()).commit();
    }

    // Builds a wallet credit transaction for the watched video ad and sends it to the server
    private void submitRewardPoints()
    {
        // The progress dialog stays up until the callback in sharePointsUpdate hides it.
        showProgressDialog();
        try
        {
            String userId = ((WalletActivity)activity2).userProfile.get("_id").toString();
            UUID uuid = UUID.randomUUID();
            // A random UUID gives each reward its own order id and purchase token; the token also
            // carries the user id after a hyphen.
            String orderId = "demo."+uuid;
            String purchaseToken =  uuid + "-" + userId;

            JSONObject updateTransaction = new JSONObject();
            updateTransaction.put("user_id", userId);
            updateTransaction.put("transaction_type", "credit");
            // Points are sent as a string, so a reward of 5 goes out as "5".
            updateTransaction.put("points_used", String.valueOf(rewardPoints));
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);

            // Calendar months are zero-based, hence the +1, and no field is zero-padded: day 5,
            // Calendar.MONTH 2, hour 9 and minute 7 give "5/3/Y 9:7", with the year at Y.
            updateTransaction.put("transaction_date", String.valueOf(day)+"/"
                    +String.valueOf(month+1)+"/"+String.valueOf(year)
                    +" "+String.valueOf(hours)+":"+String.valueOf(minutes));
            // WalletLandingFragment's history adapter matches this key to label the entry as a
            // video ad credit.
            updateTransaction.put("transaction_via", "sku_video_ad");

            JSONObject from = new JSONObject();
            from.put("id", "demo_app");
            from.put("name", "Demo App");
            from.put("profile_pic", "n/a");

            updateTransaction.put("credited_to", from);

            // purchase_info uses the field names of a Google Play purchase record, filled locally
            // for the ad; the history list shows its orderId.
            JSONObject purchaseInfo = new JSONObject();
            purchaseInfo.put("orderId", orderId);
            purchaseInfo.put("packageName", activity2.getPackageName());
            purchaseInfo.put("productId", "sku_video_ad");
            // Purchase time as epoch milliseconds in a string, from the same Calendar read used
            // for the date.
            purchaseInfo.put("purchaseTime", String.valueOf(calendar.getTimeInMillis()));
            purchaseInfo.put("purchaseState", "0");
            purchaseInfo.put("developerPayload", userId);
            purchaseInfo.put("purchaseToken", purchaseToken);

            updateTransaction.put("purchase_info", purchaseInfo);

            sharePointsUpdate(updateTransaction);


        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // The rewarded ad follows the host lifecycle: resume, pause and destroy are forwarded to
        // it before the superclass call.
        rewardedAd.resume(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        rewardedAd.pause(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        rewardedAd.destroy(getActivity());
        super.onDestroy();
    }




    private void requestRewardedAd() {
        // Does nothing when an ad is already loaded; otherwise it shows progress and starts a load
        // whose result arrives in the listener's loaded or failed callback.
        if (!rewardedAd.isLoaded()) {
            showProgressDialog();
            rewardedAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    new AdRequest.Builder().build());

        }
    }
    private void showRewardedAd() {
        // Prevents show from running on an ad that has not loaded.
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
    }

    public void sharePointsUpdate(JSONObject json)
    {
        // Posts the transaction to update_wallet; on success, the reply's data.profile replaces
        // the locally saved profile.
        getConnectionTracker().post("update_wallet", json, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response)
            {
                try
                {
                    getDataManager().saveProfile(response.getJSONObject("data").getJSONObject("profile").toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // The toast text is fixed. The progress hidden here was shown by
                // submitRewardPoints, and returning to the landing screen reloads the balance
                // shown there.
                Toast.makeText(activity2, "5 points added to your Wallet", Toast.LENGTH_LONG).show();
                hideProgressDialog();
                returnToWallet();
            }
            @Override
            public void onError(String error) {
                // Any error only reports connectivity and clears the progress; there is no retry
                // and the fragment stays open.
                showNoInternetError();
                hideProgressDialog();
            }
        });
    }


    // Redraws the page indicator dots, highlighting the selected page
    private void updateDots(int pos)
    {
        // Three dots, one per page added in setupPager; both color arrays are indexed by pos, so
        // each needs at least three entries.
        TextView[] dots = new TextView[3];
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++)
        {
            dots[i] = new TextView(getActivity());
            // Html.fromHtml with a mode flag exists from API 24 on; older releases use the
            // one-argument form. "&#8226;" is the HTML bullet entity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            } else
            {
                dots[i].setText(Html.fromHtml("&#8226;"));
            }

            dots[i].setTextSize(35);
            // Every dot first takes the inactive color at index pos, then the selected dot takes
            // the active color at that index: for pos 1, all three get colorsInactive[1] and dot 1
            // gets colorsActive[1].
            dots[i].setTextColor(colorsInactive[pos]);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[pos].setTextColor(colorsActive[pos]);
    }

    /**
     * Only onPageSelected acts; it redraws the dots for the newly selected page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }
        @Override
        public void onPageSelected(int position)
        {
            updateDots(position);
        }
        @Override
        public void onPageScrollStateChanged(int state) {}
    };


    private void setupPager(ViewPager viewPager)
    {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        PaymentPagerAdapter adapter = new PaymentPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new PackOneFragment(), "");
        adapter.addFragment(new PackTwoFragment(), "");
        adapter.addFragment(new PackThreeFragment(), "");

        viewPager.setAdapter(adapter);
        viewPager.setClipToPadding(false);
        // With clipToPadding off, the 20-pixel side padding and the -20 page margin let parts of
        // the neighbouring pages show beside the current one.
        viewPager.setPadding(20, 0, 20, 0);
        viewPager.setPageMargin(-20);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Pager adapter over fixed lists: fragments and titles are parallel lists filled together by
     * addFragment, so index i matches in both. getItem returns the instances created up front in
     * setupPager.
     */
    class PaymentPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PaymentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Every title added in setupPager is an empty string.
            return titles.get(position);
        }
    }
}
