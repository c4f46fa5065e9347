/*
 * Stand-in for the Play Store's in-app billing service (a host that is not here), answering
 * IInAppBillingService calls as a store that takes no payment would: the product details of its
 * catalogue (none unless a run offers some), no purchase possible (no buy intent), and no purchases
 * owned (none to list, none to consume). Only a test's own call (pay) lets the customer pay for a
 * product: the next buy of it then answers the store's purchase screen as a PendingIntent whose
 * intent holds that screen's result (RESPONSE_CODE, INAPP_PURCHASE_DATA), and the purchase is owned
 * until it is consumed. A test binds it for InApp's intent (action
 * com.android.vending.billing.InAppBillingService.BIND, package com.android.vending) with
 * Robolectric's ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The catalogue: product details by product id. */
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** The order ids of the payments a run set up, by product id, and the context the store's screen is in. */
    private final Map<String, String> payments = new LinkedHashMap<>();
    private Context store;
    /** The purchases owned and not consumed (purchase data) by purchase token. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();

    /** The store sells this product at this price. */
    public synchronized void offer(String productId, String price, String description) {
        catalogue.put(productId, json("productId", productId, "type", "inapp", "price", price, "description", description));
    }

    /** The customer pays for the next buy of this product; the store's order gets this id. */
    public synchronized void pay(Context store, String productId, String orderId) {
        this.store = store;
        payments.put(productId, orderId);
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = reply(apiVersion, type);
        if (reply.getInt("RESPONSE_CODE") == RESULT_OK) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (catalogue.containsKey(sku)) details.add(catalogue.get(sku).toString());
            }
            reply.putStringArrayList("DETAILS_LIST", details);
        }
        return reply;
    }

    /** A buy starts only when a run set up its payment, and not while the product is owned. */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = reply(apiVersion, type);
        for (JSONObject purchase : owned.values()) {
            if (purchase.optString("productId").equals(sku)) reply.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        }
        String orderId = payments.remove(sku);
        if (reply.getInt("RESPONSE_CODE") != RESULT_OK || orderId == null || !catalogue.containsKey(sku)) {
            // The real store answers a product it doesn't sell with ITEM_UNAVAILABLE (4); here
            // that case gives BILLING_UNAVAILABLE, the same as a buy for which no payment was set
            // up.
            if (reply.getInt("RESPONSE_CODE") == RESULT_OK) reply.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return reply;
        }
        String token = packageName + "." + sku + "." + orderId;
        // In the real store's purchase data, purchaseTime and purchaseState are JSON numbers, not
        // the strings that are put here.
        JSONObject purchase = json("orderId", orderId, "packageName", packageName, "productId", sku,
                "purchaseTime", String.valueOf(System.currentTimeMillis()), "purchaseState", "0",
                "developerPayload", developerPayload, "purchaseToken", token);
        // The purchase counts as owned from the moment its buy intent is made, before the screen
        // is shown; the real store owns it only once the customer completes the payment.
        owned.put(token, purchase);
        // The real store's result also holds INAPP_DATA_SIGNATURE, which this intent lacks.
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(store, owned.size(), screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = reply(apiVersion, type);
        if (reply.getInt("RESPONSE_CODE") == RESULT_OK) {
            ArrayList<String> purchases = new ArrayList<>();
            for (JSONObject purchase : owned.values()) purchases.add(purchase.toString());
            // The real store also returns INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST
            // alongside this list.
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        }
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /** Billing version 3 of one-time products ("inapp") is served; anything else is not. */
    private static Bundle reply(int apiVersion, String type) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
        return reply;
    }

    /** A JSON object of these names and values. */
    private static JSONObject json(String... namesAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) o.put(namesAndValues[i], namesAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
