/*
 * Checks the rules that SDK checkout depends on, each against the real classes. EndpointResolver's
 * settings are checked on one rpcAction, with each directive overwriting what the last one set.
 * ApiUtils is checked both on an app's extras and on a callback URL's query. FlowState is checked
 * on a checkout answer that has no screens.
 */
package com.fenvevo.merchant.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckout;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckoutFlow;
import com.fenvevo.merchant.helpers.EndpointResolver;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.Directive;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the SDK's checkout rests on: where a call goes (EndpointResolver, from the back end's
 * directives), how an app's payment request is read (ApiUtils), and a checkout answer without
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    @Test
    public void aCallGoesWhereItsDirectiveSays() throws Exception {
        // One action is reused, so each assertion checks only what the latest directive set.
        rpcAction action = new rpcActionCheckoutFlow();
        // A triangle directive without an endpoint still leaves the action on the plain API base
        // URL with the checkout path.
        EndpointResolver.setActionUrlForDirective(action, directive("{\"api\": \"triangle\"}"));
        assertEquals(CoreState.getApiBaseUrl(), action.getBaseUrl());
        assertEquals(rpcActionCheckout.CHECKOUT_API, action.getTargetApi());

        // Once the directive names an endpoint, the base URL switches to the triangle URL and the
        // path is that endpoint.
        EndpointResolver.setActionUrlForDirective(action, directive("{\"api\": \"triangle\", \"endpoint\": \"api/v2/checkout\"}"));
        assertEquals(CoreState.getApiTriangleUrl(), action.getBaseUrl());
        assertEquals("api/v2/checkout", action.getTargetApi());

        // An API picked without a directive brings its own base URL and a fixed chip-and-sign
        // path.
        EndpointResolver.setActionUrlForApi(action, Directive.Api.TXGW);
        assertEquals(CoreState.getApiTransactionGatewayUrl(), action.getBaseUrl());
        assertEquals("api/payment/chipnsign_pos/v0", action.getTargetApi());

        // The reader API takes its path from the directive's endpoint.
        EndpointResolver.setActionUrlForDirective(action, directive("{\"api\": \"txgw_pinplus_reader\", \"endpoint\": \"api/payment/pinplus/v1\"}"));
        assertEquals("api/payment/pinplus/v1", action.getTargetApi());

        // the acquirers' paths are fixed
        EndpointResolver.setActionUrlForDirective(action, directive("{\"api\": \"txgw_adyen_payment\", \"endpoint\": \"elsewhere\"}"));
        assertEquals("api/payment/miura-adyen/v0", action.getTargetApi());
    }

    @Test
    public void aPaymentRequestIsReadByNameInAnyCaseAndTyped() {
        // The keys mix case and separators, and include a null value and a name that is not a
        // request parameter.
        Bundle extras = new Bundle();
        extras.putString("TOTAL", "12.50");
        extras.putString("foreign_tx_id", "trip-17");
        extras.putString("skip-screen-success", "true");
        extras.putString("title", null);
        extras.putString("colour", "blue");

        // The test expects the following. TOTAL becomes "total" as a BigDecimal, and foreign_tx_id
        // becomes "foreign-tx-id". The text "true" becomes a boolean. The null title and the
        // unknown colour are dropped, so 3 keys remain.
        Bundle params = ApiUtils.getNormalisedParameters(extras);

        assertEquals(new BigDecimal("12.50"), params.getSerializable("total"));
        assertEquals("trip-17", params.getString("foreign-tx-id"));
        assertTrue(params.getBoolean("skip-screen-success"));
        assertFalse(params.containsKey("title"));
        assertEquals(3, params.size());
    }

    @Test
    public void aCallbackUrlCarriesItsParametersAsText() {
        // The request's parameters travel as the query of a VIEW intent's data URI, as text only.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sumupmerchant://pay/1.0?total=9.90&currency=CHF"));

        // The query's strings go through the same normalising as extras, so "9.90" comes back as a
        // BigDecimal.
        Bundle params = ApiUtils.getNormalisedParameters(ApiUtils.getParametersFromIntent(intent, "callback_url"));

        assertEquals(new BigDecimal("9.90"), params.getSerializable("total"));
        assertEquals("CHF", params.getString("currency"));
        // A name other than "callback_url" finds nothing and gives null rather than an empty
        // Bundle.
        assertNull(ApiUtils.getParametersFromIntent(intent, "callback_unknown"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aRequestWithoutParametersIsRefused() {
        // Null extras are refused with IllegalArgumentException, not read as an empty request.
        ApiUtils.getNormalisedParameters(null);
    }

    @Test(expected = JsonParsingException.class)
    public void aCheckoutAnswerWithoutScreensCantStartTheFlow() throws Exception {
        // An answer that has only a transaction_id lacks screens, so createScreens throws
        // JsonParsingException.
        new FlowState().createScreens("{\"transaction_id\": \"7\"}");
    }

    /**
     * Parses the JSON with the same parser the app uses; a parse failure propagates out of the
     * test.
     */
    private static Directive directive(String json) throws JsonParsingException {
        return JsonHelperFactory.getParser().parseModel(json, Directive.class);
    }
}
