/*
 * Stand-in for the Play Store's in-app billing service (a host that is not here), answering
 * IInAppBillingService calls as a store with nothing to sell would: no product details, no
 * purchase possible (no buy intent), and no purchases owned (none to list, none to consume).
 * A test binds it for InApp's intent (action com.android.vending.billing.InAppBillingService.BIND,
 * package com.android.vending) with Robolectric's
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = reply(apiVersion, type);
        if (reply.getInt("RESPONSE_CODE") == RESULT_OK) {
            reply.putStringArrayList("DETAILS_LIST", new ArrayList<>()); // no product is on sale
        }
        return reply;
    }

    /** There is no store to pay at: no purchase can be started. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = reply(apiVersion, type);
        if (reply.getInt("RESPONSE_CODE") == RESULT_OK) {
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>()); // nothing was bought
        }
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    /** Billing version 3 of one-time products ("inapp") is served; anything else is not. */
    private static Bundle reply(int apiVersion, String type) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
        return reply;
    }
}
