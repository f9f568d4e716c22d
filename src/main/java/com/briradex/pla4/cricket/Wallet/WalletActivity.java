/*
 * Runs a wallet screen on top of an in-app billing helper and the app's API client. onCreate
 * parses the saved user profile, then loadWallet fetches a billing key, setupBilling starts the
 * helper and queries the inventory, and inventoryListener consumes leftover purchases that carry
 * this user's id and records SKU prices before loadPoints fetches the point table and shows the
 * landing fragment. Purchases started through buyPlan, buyPlanRetry or buyConsumable come back
 * through purchaseListener, go to consumeListener, and are turned into a credit record that
 * updateWallet posts. All billing callbacks share billingHelper, which onDestroy disposes and
 * nulls, so each callback returns early once it is null.
 */
package com.briradex.pla4.cricket.Wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.BillingUtil.BillingPurchase;
import com.briradex.pla4.cricket.BillingUtil.BillingResult;
import com.briradex.pla4.cricket.BillingUtil.IabHelper;
import com.briradex.pla4.cricket.BillingUtil.Inventory;
import com.briradex.pla4.cricket.BillingUtil.SkuDetails;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseActivity;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RetryHelper;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.briradex.pla4.cricket.network.ApiClient;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity {
    /**
     * Called once the inventory query started in setupBilling finishes; it settles this user's
     * unconsumed purchases, fills skuDetails, and then hands over to loadPoints.
     */
    IabHelper.InventoryListener inventoryListener = new IabHelper.InventoryListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // On failure the method returns before loadPoints, so the landing fragment is not
                // shown and the wallet screen stays as it was.
                showError("Failed to query inventory: " + result);
                return;
            }

            Logger.logInfo("wallet payment", "Query inventory was successful.");

            // A purchase is consumed only when it exists and isOwnPurchase matches its developer
            // payload to the profile id; other purchases in the inventory are left untouched.
            BillingPurchase consumableOne = inventory.getPurchase("");
            if (consumableOne != null && isOwnPurchase(consumableOne)) {
                Logger.logInfo("consumableone_data", consumableOne.getPurchaseData().toString());
                try {
                    // consumeAsync reports back through consumeListener, which builds and posts
                    // the wallet credit; if the helper reports that another async operation is
                    // running, this consumption is skipped and only logged.
                    billingHelper.consumeAsync(inventory.getPurchase(""), consumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }

            BillingPurchase consumableTwo = inventory.getPurchase("");
            if (consumableTwo != null && isOwnPurchase(consumableTwo)) {
                Logger.logInfo("consumableone_data", consumableTwo.getPurchaseData().toString());
                try {
                    billingHelper.consumeAsync(inventory.getPurchase(""), consumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }

            // This block applies the same ownership check and consume step to the third SKU as the
            // two blocks above.
            BillingPurchase consumableThree = inventory.getPurchase("sku_three");
            if (consumableThree != null && isOwnPurchase(consumableThree)) {
                Logger.logInfo("consumableone_data", consumableThree.getPurchaseData().toString());

                try {
                    billingHelper.consumeAsync(inventory.getPurchase("sku_three"), consumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }


            // One try covers all three lookups, so a JSONException from an earlier put skips the
            // later SKUs, but loadPoints below still runs.
            try {
                SkuDetails skuDetailsOne = inventory.getSkuDetails("");
                if (skuDetailsOne != null) {
                    // Each entry in skuDetails maps a SKU to an object holding only its price
                    // string, for example "sku_three" -> {"price": <price>}.
                    skuDetails.put("", new JSONObject().put("price", skuDetailsOne.getPrice()));
                    Logger.logInfo("inventory_sku_det_year", skuDetailsOne.toString());
                }


                SkuDetails skuDetailsTwo = inventory.getSkuDetails("");
                if (skuDetailsTwo != null) {
                    skuDetails.put("", new JSONObject().put("price", skuDetailsTwo.getPrice()));
                    Logger.logInfo("inventory_sku_life_time", skuDetailsTwo.toString());
                }

                SkuDetails skuDetailsThree = inventory.getSkuDetails("sku_three");
                if (skuDetailsThree != null) {
                    skuDetails.put("sku_three", new JSONObject().put("price", skuDetailsThree.getPrice()));
                    Logger.logInfo("inventory_consumable", skuDetailsThree.toString());
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Points load only after the inventory has been handled, so the landing fragment
            // appears only after billing setup and the inventory query have both succeeded.
            loadPoints();

        }


    };
    /**
     * Price table keyed by SKU, written only by inventoryListener; it stays empty until that
     * listener has run.
     */
    JSONObject skuDetails = new JSONObject();
    /**
     * Chosen by the fragments through setBackTarget and read by onBackPressed to pick what the
     * back key does.
     */
    private String backTarget = "";
    /**
     * Created in setupBilling and set to null in onDestroy; every billing callback checks for null
     * so that none of them works on a disposed helper.
     */
    private IabHelper billingHelper;
    /**
     * Parsed in onCreate; its "_id" value is both the purchase payload sent with every purchase
     * and the user_id in wallet records.
     */
    public JSONObject userProfile;
    /**
     * Filled by loadPoints from the server's "points" object and read by consumeListener to find
     * the points amount for each SKU.
     */
    JSONObject pointsJson = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        // Initializes the mobile ads SDK before the wallet data is requested.
        MobileAds.initialize(this, "");

        UserSession userSession = getDataManager().getProfile();

        try {
            // If the stored profile JSON does not parse, userProfile stays null, and later reads
            // of "_id" in isOwnPurchase, consumeListener and the buy methods depend on it being
            // set.
            userProfile = new JSONObject(userSession.getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadWallet();
    }

    /**
     * Starts the whole loading chain; without a connection it shows the retry view, whose retry
     * calls this method again.
     */
    public void loadWallet() {
        if (isConnected()) {
            showProgressDialog();
            // The progress dialog shown above stays up through billing setup and is hidden only by
            // loadPoints' callbacks or by this request's onError.
            getConnectionTracker().get("get_basekey", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject object) {

                    try {
                        JSONObject data = object.getJSONObject("data");
                        final String key = data.get("key").toString();

                        // The key from the server's "data.key" field is passed to the billing
                        // helper's constructor.
                        setupBilling(key);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String failed_resp) {
                    showNetworkError();
                    hideProgressDialog();
                }

            });
        } else {
            // The retry view is swapped in for the wallet container, so no billing or points work
            // starts until a retry succeeds.
            getRetryHelper().showErrorWithRetry(findViewById(R.id.waller_container),
                    findViewById(R.id.no_internet), new RetryHelper.RetryListener() {
                        @Override
                        public void onRetry() {
                            loadWallet();
                        }
                    });
        }
    }

    /**
     * The three SKUs listed here are the ones whose purchases and details inventoryListener reads
     * back.
     */
    private void setupBilling(String key) {
        final List<String> skus = new ArrayList<>();
        skus.add("");
        skus.add("");
        skus.add("sku_three");

        // Assigning the field before startSetup lets the setup callback detect a dispose through
        // the null check below.
        billingHelper = new IabHelper(this, key);
        billingHelper.enableDebugLogging(true);
        billingHelper.startSetup(new IabHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {

                if(!result.isSuccess()) { // Oh noes, there was a problem.
                    showError("Error: Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if(billingHelper == null) return;

                // Our call to query the inventory.
                try {
                    // The true flag asks the query to return details, so the inventory carries the
                    // SkuDetails that inventoryListener reads; any failure is reported to
                    // inventoryListener rather than thrown.
                    billingHelper.queryInventoryAsync(true, skus, inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {


                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Final step of the loading chain: it stores the point table and shows WalletLandingFragment
     * in the container.
     */
    public void loadPoints() {
        if (isConnected()) {
            getConnectionTracker().get("get_points", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject object) {

                    try {
                        JSONObject data = object.getJSONObject("data");
                        // If "data" or "points" is missing, pointsJson keeps its previous value
                        // (an empty object on the first load), but the fragment is still shown
                        // below.
                        pointsJson = data.getJSONObject("points");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                    // replace() swaps out whatever fragment is in the container, so every call,
                    // including repeated loads, ends on a new landing fragment.
                    WalletLandingFragment walletLandingFragment = new WalletLandingFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.waller_container, walletLandingFragment).commit();
                }

                @Override
                public void onError(String failed_resp) {
                    showNetworkError();
                    hideProgressDialog();
                }

            });
        } else {
            showNoInternetError();
        }
    }

    String pendingKey;

    /**
     * Receives the result of launchPurchaseFlow from the buy methods; a successful purchase is
     * passed to consumeListener after the same ownership check that the inventory path uses.
     */
    IabHelper.PurchaseListener purchaseListener = new IabHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, BillingPurchase info) {

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isFailure()) {
                // Results whose text contains "-1005" return without any dialog; every other
                // failure is shown to the user.
                if (!result.toString().contains("-1005")) {
                    showError("Error purchasing: " + result);
                }
                return;
            }

            Logger.logInfo("wallet payment", "Purchase successful.");

            // Only purchases whose payload matches this user's id are consumed, so no wallet
            // credit is built for any other purchase.
            if (info != null && isOwnPurchase(info)) {
                Logger.logInfo("purchase_info", info.getPurchaseData().toString());

                try {
                    billingHelper.consumeAsync(info, consumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns true only when the purchase's developer payload equals the profile's "_id" as a
     * string; a profile without "_id" gives false.
     */
    boolean isOwnPurchase(BillingPurchase p) {
        // The purchase belongs to this user when its payload matches the profile value
        String keyval = p.getDeveloperPayload();

        try {
            // The payload compared here is the "_id" string that the buy methods pass to
            // launchPurchaseFlow.
            if (keyval.equals(userProfile.get("_id").toString())) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Besides the stack trace, the missing-id case is logged with priority 6 and the
            // exception is sent to crash reporting.
            Crashlytics.log(6, "wallet payment", "JSON caught");
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Shows the message in a simple alert with a single neutral button that has no click listener,
     * so tapping it just closes the dialog.
     */
    private void showError(String meassage) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(meassage);
        dialogBuilder.setNeutralButton("", null);
        dialogBuilder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper == null) return;

        // The helper checks the result against its own pending purchase flow; results it does not
        // claim go on to the normal activity handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger.logInfo("wallet payment", "onActivityResult handled by mHelper.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.logInfo("wallet payment", "Destroying helper.");

        // After dispose the field is nulled, which is what the null checks in every billing
        // callback look for.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;

        }
    }

    /**
     * Turns a consumed purchase into a credit record for updateWallet; a failed consume shows an
     * error and sends nothing to the server.
     */
    IabHelper.ConsumeListener consumeListener = new IabHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(BillingPurchase purchase, BillingResult result) {

            // This log runs before the disposal check, so it is written even when the helper has
            // already been disposed.
            Logger.logInfo("Billing", "Consumption finished. Purchase: " + purchase.toString() + ", result: " + result.toString());

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isSuccess()) {
                try {
                    JSONObject data = new JSONObject();
                    String sku = purchase.getSku();
                    // Sku is matched by its hash code first, then by its value
                    int skuIndex = -1;
                    // The hash only narrows the candidates; the equals check that follows confirms
                    // the SKU, so a different SKU with the same hash still leaves skuIndex at -1.
                    int skuHash = sku.hashCode();
                    if (skuHash != -2136947644) {
                        if (skuHash != -2136942550) {
                            if (skuHash == -607863812 && sku.equals("sku_three")) {
                                skuIndex = 2;
                            }
                        } else if (sku.equals("")) {
                            skuIndex = 1;
                        }
                    } else if (sku.equals("")) {
                        skuIndex = 0;
                    }
                    // All three cases build the same record fields and differ only in which
                    // pointsJson key supplies points_used; with -1 the default case leaves data as
                    // an empty object, and updateWallet is still called with it.
                    switch (skuIndex) {
                        case 0:
                            data = new JSONObject();
                            data.put("user_id", userProfile.get("_id").toString());
                            data.put("transaction_type", "credit");
                            // A key missing from pointsJson, for example before loadPoints has
                            // stored the point table, throws JSONException, and the catch below
                            // skips updateWallet for this purchase.
                            data.put("points_used", pointsJson.get("").toString());


                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(purchase.getPurchaseTime());

                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            int hours = calendar.get(Calendar.HOUR_OF_DAY);
                            int minutes = calendar.get(Calendar.MINUTE);


                            // Calendar.MONTH is zero-based, hence month + 1: MONTH 2 is written as
                            // 3, and hour 9 with minute 7 becomes "9:7", because no field is
                            // zero-padded.
                            data.put("transaction_date", String.valueOf(day) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year) + " " + String.valueOf(hours) + ":" + String.valueOf(minutes));
                            data.put("transaction_via", "");
                            JSONObject creditedTo = new JSONObject();
                            creditedTo.put("", "pla4_cricket");
                            creditedTo.put("name", "Pla4 cricket");
                            creditedTo.put("profile_pic", "");
                            data.put("credited_to", creditedTo);
                            data.put("purchase_info", purchase.getPurchaseData());
                            break;

                        case 1:
                            data = new JSONObject();
                            data.put("user_id", userProfile.get("_id").toString());
                            data.put("transaction_type", "credit");
                            data.put("points_used", pointsJson.get("").toString());


                            Calendar calendar2 = Calendar.getInstance();
                            calendar2.setTimeInMillis(purchase.getPurchaseTime());

                            int year2 = calendar2.get(Calendar.YEAR);
                            int month2 = calendar2.get(Calendar.MONTH);
                            int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
                            int hours2 = calendar2.get(Calendar.HOUR_OF_DAY);
                            int minutes2 = calendar2.get(Calendar.MINUTE);


                            data.put("transaction_date", String.valueOf(day2) + "/" + String.valueOf(month2 + 1) + "/" + String.valueOf(year2) + " " + String.valueOf(hours2) + ":" + String.valueOf(minutes2));
                            data.put("transaction_via", "");
                            JSONObject creditedTo2 = new JSONObject();
                            creditedTo2.put("", "pla4_cricket");
                            creditedTo2.put("name", "Pla4 cricket");
                            creditedTo2.put("profile_pic", "");
                            data.put("credited_to", creditedTo2);
                            data.put("purchase_info", purchase.getPurchaseData());

                            break;
                        case 2:
                            data = new JSONObject();
                            data.put("user_id", userProfile.get("_id").toString());
                            data.put("transaction_type", "credit");
                            data.put("points_used", pointsJson.get("sku_three").toString());
                            Calendar calendar3 = Calendar.getInstance();
                            calendar3.setTimeInMillis(purchase.getPurchaseTime());

                            int year3 = calendar3.get(Calendar.YEAR);
                            int month3 = calendar3.get(Calendar.MONTH);
                            int day3 = calendar3.get(Calendar.DAY_OF_MONTH);
                            int hours3 = calendar3.get(Calendar.HOUR_OF_DAY);
                            int minutes3 = calendar3.get(Calendar.MINUTE);


                            data.put("transaction_date", String.valueOf(day3) + "/" + String.valueOf(month3 + 1) + "/" + String.valueOf(year3) + " " + String.valueOf(hours3) + ":" + String.valueOf(minutes3));
                            data.put("transaction_via", "");

                            JSONObject creditedTo3 = new JSONObject();
                            creditedTo3.put("", "pla4_cricket");
                            creditedTo3.put("name", "Pla4 cricket");
                            creditedTo3.put("profile_pic", "");
                            data.put("credited_to", creditedTo3);
                            data.put("purchase_info", purchase.getPurchaseData());
                            break;
                        default:
                            break;
                    }
                    // The record is posted once per consumed purchase; any JSONException raised
                    // while building it skips this call.
                    updateWallet(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showError("Error while consuming: " + result);
            }

        }
    };

    public void buyPlan() {
        try {
            // Requires billingHelper to have been created by setupBilling; the profile "_id" goes
            // as the developer payload that isOwnPurchase checks later.
            billingHelper.launchPurchaseFlow(this, "", 10001, purchaseListener, userProfile.get("_id").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    public void buyPlanRetry() {
        try {
            billingHelper.launchPurchaseFlow(this, "", 10001, purchaseListener, userProfile.get("_id").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same purchase flow for "sku_three"; the result arrives in purchaseListener and, once
     * consumed, becomes case 2 of consumeListener.
     */
    public void buyConsumable() {
        try {
            billingHelper.launchPurchaseFlow(this, "sku_three", 10001, purchaseListener, userProfile.get("_id").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a credit record built by consumeListener; the server's reply holds the updated
     * profile.
     */
    public void updateWallet(JSONObject data) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("update_wallet", data, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject object) {

                    try {
                        JSONObject data = object.getJSONObject("data");
                        JSONObject profile = data.getJSONObject("profile");
                        // Only the stored profile is updated here; the userProfile and pointsJson
                        // fields of this activity keep their earlier values.
                        getDataManager().saveProfile(profile.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(String failed_resp) {
                    showNetworkError();
                    hideProgressDialog();
                }

            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Fragments call this to change what onBackPressed does while they are shown.
     */
    public void setBackTarget(String backTarget) {
        this.backTarget = backTarget;
    }

    @Override
    public void onBackPressed() {
        // backTarget's initial value matches the first case, so the normal back behavior runs
        // until a fragment sets another target; a value that matches no case leaves back presses
        // with no effect.
        switch (this.backTarget) {
            case "":
                super.onBackPressed();
                break;
            case "LandingScreen":
                try {
                    // Each named case expects the matching fragment type in the container; if
                    // another fragment is there, the ClassCastException is caught and the back
                    // press does nothing.
                    WalletLandingFragment landingFragment = (WalletLandingFragment) getSupportFragmentManager().findFragmentById(R.id.waller_container);
                    if (landingFragment != null) {
                        landingFragment.openProfile();
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            case "PaymentOptions":
                try {
                    PaymentOptionsFragment paymentOptionsFragment = (PaymentOptionsFragment) getSupportFragmentManager().findFragmentById(R.id.waller_container);
                    if (paymentOptionsFragment != null) {
                        paymentOptionsFragment.returnToWallet();
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            case "SendPoints":
                try {
                    SendPointsFragment sendPointsFragment = (SendPointsFragment) getSupportFragmentManager().findFragmentById(R.id.waller_container);
                    if (sendPointsFragment != null) {
                        sendPointsFragment.goBack();
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
        }

    }
}
