/*
 * Builds the checkout call's params once, in the constructor, from the order and an optional
 * customer phone; getParams returns that same object on every call. orderParams turns the order's
 * computed amounts into the back end's format and is reused by rpcActionCheckoutFlow. The reply
 * becomes an rpcEventCheckout.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.util.BackendMoneyFormatUtils;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checkout of the order: the back end makes the transaction of its amounts, with the
 * step's values (payment type, signature, the customer's phone) and what the back end passed
 * through; a card reader's checkout goes without the phone.
 */
public class rpcActionCheckout extends rpcAction {

    /**
     * Path of the checkout API, shared by every checkout and EMV action.
     */
    public static final String CHECKOUT_API = "api/checkout";

    private final JSONObject mParams;

    public rpcActionCheckout(CardReaderDeviceInfo deviceInfo, Params params, OrderModel order) {
        // The card-reader form passes a null phone, so customer_mobile_phone is left out of its
        // params.
        this(params, order, null);
    }

    public rpcActionCheckout(Params params, OrderModel order, String customerPhone) {
        super(CHECKOUT_API, "checkout");
        try {
            // putOpt skips null values, so signature, phone, foreign id and additional info appear
            // only when set; payment_type and pass_through_params use put and always go out.
            mParams = orderParams(order)
                    .put("payment_type", order.getPaymentType())
                    .putOpt("signature", order.getSignature())
                    .putOpt("customer_mobile_phone", customerPhone)
                    .putOpt("foreign_transaction_id", order.getForeignTransactionId())
                    .putOpt("additional_info", order.getAdditionalInfo() == null ? null : new JSONObject(order.getAdditionalInfo()))
                    .put("pass_through_params", new JSONObject(order.getPassThroughParams()));
        } catch (JSONException e) {
            // A JSONException surfaces as an unchecked IllegalStateException, so code that builds
            // the action doesn't have to handle it.
            throw new IllegalStateException(e);
        }
    }

    /** The order's amounts as the back end takes them. */
    static JSONObject orderParams(OrderModel order) throws JSONException {
        // calculateAmounts runs at each call, so the amounts reflect the order at the moment the
        // params are built.
        OrderModel.Amounts amounts = order.calculateAmounts();
        // Totals are converted to double and formatted by BackendMoneyFormatUtils; currency and
        // title are left out when null.
        return new JSONObject()
                .put("amount", BackendMoneyFormatUtils.formatAmount(amounts.totalAmount().doubleValue()))
                .put("tip_amount", BackendMoneyFormatUtils.formatAmount(amounts.tipAmount().doubleValue()))
                .putOpt("currency", order.getCurrency())
                .putOpt("title", order.getTitle());
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // Returns the field itself, not a copy, so changes a caller makes to it stay for later
        // sends.
        return mParams;
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventCheckout(response);
    }
}
