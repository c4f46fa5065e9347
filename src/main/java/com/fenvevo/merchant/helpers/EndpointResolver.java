/*
 * Points an rpcAction at the right server by setting its base URL and, for most APIs, its target
 * path. setActionUrlForDirective passes the directive's own API and endpoint, while the public
 * setActionUrlForApi overload passes a null endpoint so that the built-in default paths apply.
 * Every TXGW-family API uses CoreState's getApiTransactionGatewayUrl.
 */
package com.fenvevo.merchant.helpers;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.serverdriven.model.Directive;

public class EndpointResolver {

    private static final String TX_CHIPSIG_ENDPOINT = "api/payment/chipnsign_pos/v0";
    private static final String TX_ECOM_CHIP_ENDPOINT = "api/payment/ecom/v0";
    private static final String TX_PINPLUS_PAYMENT_ENDPOINT = "api/payment/pinplus/v0";
    private static final String TX_READER_FW_ENDPOINT = "api/reader/get_fw_update/v1";
    private static final String TX_ADYEN_ENDPOINT = "api/payment/miura-adyen/v0";
    private static final String TX_MANUAL_ENTRY_ENDPOINT = "api/payment/manual_entry/v0";
    private static final String TX_STONE_ENDPOINT = "api/payment/pax-stone/v0";

    /**
     * The directive must be non-null; its getApi value picks the branch and its getEndpoint value,
     * if non-null, replaces the default path.
     */
    public static void setActionUrlForDirective(rpcAction action, Directive directive) {
        setActionUrlForApi(action, directive.getApi(), directive.getEndpoint());
    }

    private static void setActionUrlForApi(rpcAction action,
                                          Directive.Api api,
                                          String endpoint) {
        // A null api throws a NullPointerException from the switch itself, and any API without a
        // case throws a RuntimeException naming it.
        switch (api) {
            case TRIANGLE:
                // With no endpoint, only the base URL changes and the action's target is left as
                // it was; with an endpoint, the triangle URL and that path are used.
                if (endpoint == null) {
                    action.setBaseUrl(CoreState.getApiBaseUrl());
                } else {
                    action.setBaseUrl(CoreState.getApiTriangleUrl());
                    action.setTargetApi(endpoint);
                }
                break;
            case TXGW:
                action.setBaseUrl(CoreState.getApiTransactionGatewayUrl());
                action.setTargetApi(endpoint == null ? TX_CHIPSIG_ENDPOINT : endpoint);
                break;
            case TXGW_READER_FW:
                action.setBaseUrl(CoreState.getApiTransactionGatewayUrl());
                action.setTargetApi(endpoint == null ? TX_READER_FW_ENDPOINT : endpoint);
                break;
            case TXGW_ECOM_READER:
                action.setBaseUrl(CoreState.getApiTransactionGatewayUrl());
                action.setTargetApi(endpoint == null ? TX_ECOM_CHIP_ENDPOINT : endpoint);
                break;
            case TXGW_PINPLUS_READER:
                action.setBaseUrl(CoreState.getApiTransactionGatewayUrl());
                action.setTargetApi(endpoint == null ? TX_PINPLUS_PAYMENT_ENDPOINT : endpoint);
                break;
            case TXGW_MANUAL_ENTRY:
                action.setBaseUrl(CoreState.getApiTransactionGatewayUrl());
                action.setTargetApi(endpoint == null ? TX_MANUAL_ENTRY_ENDPOINT : endpoint);
                break;
            // These two cases ignore any endpoint passed in and always use their fixed paths.
            case TXGW_ADYEN_PAYMENT:
                action.setBaseUrl(CoreState.getApiTransactionGatewayUrl());
                action.setTargetApi(TX_ADYEN_ENDPOINT);
                break;
            case TXGW_STONE_PAYMENT:
                action.setBaseUrl(CoreState.getApiTransactionGatewayUrl());
                action.setTargetApi(TX_STONE_ENDPOINT);
                break;
            default:
                throw new RuntimeException(String.format("Unknown API endpoint: %s", api));
        }
    }

    /**
     * Example: called with TXGW_READER_FW, the action gets the gateway base URL and the path
     * "api/reader/get_fw_update/v1".
     */
    public static void setActionUrlForApi(rpcAction action, Directive.Api api) {
        setActionUrlForApi(action, api, null);
    }

}
