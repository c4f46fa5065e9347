/*
 * Builds the receipt request: the screen's directive parameters are copied, the transaction code
 * and any contact details are added on top, and the back end's answer is reduced to a plain
 * success event that carries no data.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventRequestReceipt;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the back end to send the receipt of a transaction to the customer's e-mail address and
 * phone, with the parameters of the screen's directive.
 */
public class rpcActionRequestReceipt extends rpcAction {

    private final Map<String, Object> mDirectiveParams;
    private final String mTransactionCode;
    private final String mEmail;
    private final String mPhone;

    /**
     * directiveParams may be null; email and phone may be null, but not both if a receipt is to
     * reach anyone.
     */
    public rpcActionRequestReceipt(Map<String, Object> directiveParams, String transactionCode, String email, String phone) {
        super(rpcActionCheckout.CHECKOUT_API, "request_receipt");
        mDirectiveParams = directiveParams;
        mTransactionCode = transactionCode;
        mEmail = email;
        mPhone = phone;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // A copy is made, so the caller's map is never changed by the keys added below.
        JSONObject params = mDirectiveParams == null ? new JSONObject() : new JSONObject(mDirectiveParams);
        return params.put("transaction_code", mTransactionCode)
                .putOpt("customer_email_address", mEmail)
                .putOpt("customer_mobile_phone", mPhone);
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        // The response body is ignored: reaching this point means the call did not fail.
        return new rpcEventRequestReceipt();
    }
}
