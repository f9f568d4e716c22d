/*
 * Wraps Play's in-app billing service behind asynchronous calls that report through listener
 * interfaces. startSetup binds the service, and service stays null until onServiceConnected runs,
 * so queries, purchases and consumes must wait until setup has reported success. At most one
 * operation runs at a time: flagStartAsync records its name and throws IabAsyncInProgressException
 * for a second one, and flagEndAsync clears it. Inventory queries and consumes run on a new thread
 * and post their results to the main thread, which clears the flag and calls the listener unless
 * dispose has run. The purchase flow keeps the flag set until the activity passes Play's answer to
 * handleActivityResult.
 */
package com.briradex.pla4.cricket.BillingUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing v3 over the Play Store's IInAppBillingService (the "TrivialDrive" helper): binds
 * the service, lists SKU details and owned purchases, runs the purchase flow and consumes. Purchases
 * are accepted only when their data verifies (SHA1withRSA) against the app's base64 public key.
 * Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Zero and positive codes come from Play and are described from PLAY_CODES; the negative ones
     * are the helper's own and are described from HELPER_CODES.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    /**
     * Every service call passes this type, so only in-app items are listed, bought or consumed.
     */
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Each entry has the form "code:text", and getResponseDesc returns the whole entry, prefix
     * included: 7 gives "7:Item Already Owned".
     */
    private static final String[] PLAY_CODES = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
            + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
    private static final String[] HELPER_CODES = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
            + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
            + "-1006:Unknown purchase response").split("/");

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase info);
    }

    /**
     * Takes the purchase first and the result second, the reverse of PurchaseListener's order.
     */
    public interface ConsumeListener {
        void onConsumeFinished(BillingPurchase purchase, BillingResult result);
    }

    /** Another asynchronous operation (query, purchase, consume) has not finished yet. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Holds the application context rather than the caller's context, so the helper keeps no
     * Activity alive.
     */
    private final Context context;
    /**
     * Base64 X.509 public key; verifyPurchase decodes it again on every call.
     */
    private final String signatureBase64;
    /**
     * Worker threads post through this handler, so inventory and consume listeners run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null before onServiceConnected and again after a disconnect or dispose; every query,
     * purchase and consume call uses it directly.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean debugLogging;
    /**
     * Once set, a late service connection and posted inventory or consume results no longer reach
     * their listeners.
     */
    private boolean disposed;
    /**
     * Name of the operation in progress, or null; read and written only inside the synchronized
     * flag methods.
     */
    private String asyncOperation;
    /**
     * Set only while a purchase screen is outstanding; handleActivityResult clears it, so Play's
     * answer is handled once.
     */
    private PurchaseListener purchaseListener;
    private int requestCode;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Chooses the table by the code's sign, then matches the "code:" prefix: -1003 gives
     * "-1003:Purchase signature verification failed", and 9, which has no entry, gives
     * "9:Unknown".
     */
    public static String getResponseDesc(int code) {
        for (String entry : code >= 0 ? PLAY_CODES : HELPER_CODES) {
            if (entry.startsWith(code + ":")) {
                return entry;
            }
        }
        return code + ":Unknown";
    }

    /** Binds the Play billing service and checks that it supports in-app items. */
    public void startSetup(final SetupListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is never
                // called.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                BillingResult result;
                try {
                    // Asks for API version 3 with "inapp" items; 0 means supported, and any other
                    // code is passed to the listener unchanged.
                    int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    result = new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // Runs on the main thread, where Android delivers ServiceConnection callbacks.
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Drops the interface, but the binding stays and serviceConnection is kept.
                service = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits the binding to the Play Store app's billing service.
        serviceIntent.setPackage("com.android.vending");
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // When binding cannot start, the listener hears at once, on the caller's thread, with
            // Play's code 3, Billing Unavailable.
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Set first, so results already posted by worker threads are dropped when they run.
        disposed = true;
        // Unbinds only when a service connected; after a failed bind or a disconnect, service is
        // null and unbindService is not called.
        if (serviceConnection != null && service != null) {
            context.unbindService(serviceConnection);
        }
        service = null;
        serviceConnection = null;
        purchaseListener = null;
    }

    /** Reads the owned purchases and, when querySkuDetails, the details of moreSkus, on a worker thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final InventoryListener listener) throws IabAsyncInProgressException {
        // Throws before any thread starts when another operation is running; from here on, only
        // the posted runnable clears the flag.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                // Starts as success and is replaced by the first failing step.
                BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    int response = queryPurchases(inventory);
                    // SKU details are requested only when owned purchases came back OK and
                    // querySkuDetails is true; in that case moreSkus must be non-null, because
                    // querySkuDetails copies it into a new list.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inventory, moreSkus);
                    }
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
                    }
                } catch (RemoteException e) {
                    result = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new BillingResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final BillingResult done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared even after dispose, so a later operation can still
                        // start; only the listener call is skipped.
                        flagEndAsync();
                        // The listener gets the inventory even on failure, holding whatever was
                        // added before the failing step.
                        if (!disposed) listener.onQueryInventoryFinished(done, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Follows INAPP_CONTINUATION_TOKEN page by page until it is null or empty. One unverified
     * purchase stops the whole query with IABHELPER_VERIFICATION_FAILED, and purchases from
     * earlier pages stay in the inventory.
     */
    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The purchase data and signature lists are paired by index.
            for (int i = 0; i < data.size(); i++) {
                if (!verifyPurchase(data.get(i), signatures.get(i))) return IABHELPER_VERIFICATION_FAILED;
                inventory.addPurchase(new BillingPurchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
        // A reply without DETAILS_LIST passes a non-zero RESPONSE_CODE through. A zero or absent
        // code (Bundle.getInt gives 0) becomes IABHELPER_BAD_RESPONSE, because success without
        // details cannot be used.
        if (!details.containsKey("DETAILS_LIST")) {
            int response = details.getInt("RESPONSE_CODE");
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** Asks Play for the buy screen of sku; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // From here on, every failure path clears the flag below; on success it stays set until
        // handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        BillingResult result;
        try {
            // extraData is sent as the developer payload, which comes back as "developerPayload"
            // in the purchase data.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new BillingResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before the screen starts, so handleActivityResult can recognise the
                // answer by its request code.
                this.requestCode = requestCode;
                purchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns with the flag still set and the listener kept; the outcome arrives later
                // through the activity's result.
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new BillingResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        flagEndAsync();
        // On failure the listener is called synchronously on the caller's thread, with a null
        // purchase.
        listener.onPurchaseFinished(result, null);
    }

    /** Handles the Play buy screen's answer; false when requestCode is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for any other request code, or when no purchase is outstanding, so the
        // activity can handle the result itself.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        PurchaseListener listener = purchaseListener;
        // Cleared before any listener call, so a second result with the same code returns false.
        purchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK. RESULT_OK with 0 goes on to verification, and
        // RESULT_OK with a non-zero code passes Play's code through. Any other resultCode, such as
        // RESULT_CANCELED, is reported as IABHELPER_USER_CANCELLED whatever the extra says.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new BillingResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
            } else if (!verifyPurchase(purchaseData, signature)) {
                listener.onPurchaseFinished(new BillingResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
            } else {
                try {
                    listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                            new BillingPurchase(ITEM_TYPE_INAPP, purchaseData, signature));
                } catch (JSONException e) {
                    listener.onPurchaseFinished(new BillingResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchashing item."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    /** Consumes purchase on a worker thread, so it can be bought again. */
    public void consumeAsync(final BillingPurchase purchase, final ConsumeListener listener) throws IabAsyncInProgressException {
        // Uses the same single-operation flag as the queries and the purchase flow, so consuming
        // during an inventory refresh throws.
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                    result = new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming");
                }
                final BillingResult done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        // As with inventory queries, the flag is cleared even after dispose, and
                        // only the listener call is skipped.
                        if (!disposed) listener.onConsumeFinished(purchase, done);
                    }
                });
            }
        }).start();
    }

    /** True when signature is the app key's SHA1withRSA signature of signedData. */
    boolean verifyPurchase(String signedData, String signature) {
        // Decodes and parses the key on every call. Any exception, whether from bad base64, a bad
        // key or a malformed signature, returns false, the same answer as a signature that does
        // not match.
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Synchronized so the null check and the assignment happen as one step across threads. For
     * example, calling consumeAsync while "refresh inventory" runs throws with both names in the
     * message.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
    }
}
