// Stand-in for the Play Store's in-app billing interface (version 3), written for this project's
// build and tests; it is not the Play Store's code. Only a billing object in the same process is
// supported: there is no remote proxy.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Play Store's billing service as the app sees it once bound.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * Purchases the user owns. The Bundle holds RESPONSE_CODE (0 = OK), INAPP_PURCHASE_ITEM_LIST
     * and INAPP_PURCHASE_DATA_LIST (ArrayList&lt;String&gt;, same order) and
     * INAPP_CONTINUATION_TOKEN.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * Starts buying a product. The Bundle holds RESPONSE_CODE (0 = OK) and BUY_INTENT, a
     * PendingIntent to start for result.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /**
     * Base of a billing object living in this process; it attaches itself to its Binder, so
     * asInterface(binder) gives it back.
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The billing object behind a binder: null for null, the local object for a Stub's
         * binder, and null for any other binder (no remote calls in this stand-in).
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // A binder from another process gives null here, unlike the AIDL-generated Stub, which
            // wraps such a binder in a Proxy that makes remote calls.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
