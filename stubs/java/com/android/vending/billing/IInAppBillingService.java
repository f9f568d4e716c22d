// Stand-in for com.android.vending.billing.IInAppBillingService, the in-app billing v3 service of the
// Google Play Store app (its AIDL interface). The Play Store app is not on this machine, so a binding
// to its billing service that brings no binder of this interface reaches the stand-in service here,
// which answers as Play does for a user who has paid for nothing: billing is supported, no product
// is on sale (no SKU details), nothing is owned, and a purchase is refused with
// BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, so no payment is ever taken.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj instanceof IInAppBillingService) {
                return (IInAppBillingService) obj;
            }
            return new Unpaid();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The billing service of a Play Store where this user has paid for nothing. */
    final class Unpaid extends Stub {
        private static final int RESULT_OK = 0;
        private static final int RESULT_BILLING_UNAVAILABLE = 3;
        private static final int RESULT_ITEM_NOT_OWNED = 8;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
