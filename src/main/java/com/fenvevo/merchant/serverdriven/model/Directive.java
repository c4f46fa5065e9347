/*
 * Describes one step of a checkout flow, either parsed from the back end's JSON through the enums'
 * serialized names or built in code by createForApiCall. The action decides which other fields
 * matter: a screen ref when a screen is opened, or api, method, endpoint and parameters when an
 * API is called. getParamsAsBundle turns the loosely typed parameter map into Android extras for
 * the screen the directive opens.
 */
package com.fenvevo.merchant.serverdriven.model;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * What a checkout step does next, as the back end or the SDK says it: open one of the flow's
 * screens, open a static screen of the SDK, or call an API (which server, at which endpoint,
 * with which parameters). Parameters passed through are kept on the order for later calls.
 */
public class Directive implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Action {
        @SerializedName("open_screen") OPEN_SCREEN,
        @SerializedName("open_static_screen") OPEN_STATIC_SCREEN,
        @SerializedName("api_call") API_CALL
    }

    /** The servers a call goes to (EndpointResolver). */
    public enum Api {
        /**
         * Each constant matches the string the back end writes for it; a constant can be renamed
         * in code as long as its annotation stays the same.
         */
        @SerializedName("triangle") TRIANGLE,
        @SerializedName("txgw") TXGW,
        @SerializedName("txgw_reader_fw") TXGW_READER_FW,
        @SerializedName("txgw_ecom_reader") TXGW_ECOM_READER,
        @SerializedName("txgw_pinplus_reader") TXGW_PINPLUS_READER,
        @SerializedName("txgw_manual_entry") TXGW_MANUAL_ENTRY,
        @SerializedName("txgw_adyen_payment") TXGW_ADYEN_PAYMENT,
        @SerializedName("txgw_stone_payment") TXGW_STONE_PAYMENT
    }

    public enum Method {
        @SerializedName("checkout") CHECKOUT,
        @SerializedName("start_ecom") START_ECOM,
        @SerializedName("get_transaction_status") GET_TRANSACTION_STATUS,
        @SerializedName("request_receipt") REQUEST_RECEIPT
    }

    /** The ecom reader's checkout, the first of its two gateway steps (DatecsReaderHelper). */
    public static final Directive SEND_TXGW_CHECKOUT = createForApiCall(Api.TXGW_ECOM_READER, Method.CHECKOUT);
    /** The ecom reader's second step, which hands the card to the gateway. */
    public static final Directive SEND_ECOM_TXGW_REQUEST = createForApiCall(Api.TXGW_ECOM_READER, Method.START_ECOM);

    /**
     * Tells a consumer which of the fields below to read; createForApiCall always sets it to
     * API_CALL.
     */
    Action mAction;
    String mScreenRef;
    Api mApi;
    Method mMethod;
    String mEndpoint;
    Map<String, Object> mParams;
    Map<String, Object> mPassThroughParams;

    /**
     * Only action, api and method are set; the screen ref, the endpoint and both parameter maps
     * stay null, so such a directive carries no parameters.
     */
    public static Directive createForApiCall(Api api, Method method) {
        Directive directive = new Directive();
        directive.mAction = Action.API_CALL;
        directive.mApi = api;
        directive.mMethod = method;
        return directive;
    }

    public Action getAction() {
        return mAction;
    }

    public String getScreenRef() {
        return mScreenRef;
    }

    public Api getApi() {
        return mApi;
    }

    public Method getMethod() {
        return mMethod;
    }

    /** The path on the API's server; null for the API's own. */
    public String getEndpoint() {
        return mEndpoint;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public Map<String, Object> getPassThroughParams() {
        return mPassThroughParams;
    }

    /** The parameters as the extras of the screen they open (texts, numbers and flags). */
    public Bundle getParamsAsBundle() {
        Bundle bundle = new Bundle();
        if (mParams != null) {
            for (Map.Entry<String, Object> param : mParams.entrySet()) {
                Object value = param.getValue();
                if (value instanceof Boolean) {
                    bundle.putBoolean(param.getKey(), (Boolean) value);
                } else if (value instanceof Number) {
                    // Every number becomes a double, so an integer 3 arrives as 3.0 and the screen
                    // must read it with getDouble.
                    bundle.putDouble(param.getKey(), ((Number) value).doubleValue());
                } else if (value != null) {
                    bundle.putString(param.getKey(), value.toString());
                }
            }
        }
        return bundle;
    }
}
