/*
 * Turns payment events from the app's event bus into RPC actions and sends them to the backend.
 * The constructor registers the instance on the bus, so every handler below runs on the main
 * thread whenever a matching event is posted. Each handler builds one action from the event's data
 * and hands it to sendPaymentAction. That method picks the endpoint API from the currently
 * selected card reader, falling back to mApi, and posts the action with the event's own progress
 * handler. Constructing a second instance registers a second subscriber, so each event would then
 * be sent twice.
 */
package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Network.rpcActions.emv.rpcActionAppSelection;
import com.fenvevo.merchant.Network.rpcActions.emv.rpcActionCancelPayment;
import com.fenvevo.merchant.Network.rpcActions.emv.rpcActionReaderResponses;
import com.fenvevo.merchant.Network.rpcActions.emv.rpcActionSendAdyenResponse;
import com.fenvevo.merchant.Network.rpcActions.emv.rpcActionSendSignature;
import com.fenvevo.merchant.Network.rpcActions.emv.rpcActionSendStoneResponse;
import com.fenvevo.merchant.Network.rpcActions.emv.rpcActionStartEmvFlow;
import com.fenvevo.merchant.Network.rpcActions.pinplus.rpcActionDeviceInfo;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.events.DeviceInfoEvent;
import com.fenvevo.merchant.events.PaymentEvent;
import com.fenvevo.merchant.events.SendAdyenResponseEvent;
import com.fenvevo.merchant.events.SendAppSelectionEvent;
import com.fenvevo.merchant.events.SendCancelPaymentEvent;
import com.fenvevo.merchant.events.SendReaderResponseEvent;
import com.fenvevo.merchant.events.SendSignatureEvent;
import com.fenvevo.merchant.events.SendStartEmvFlowEvent;
import com.fenvevo.merchant.events.SendStoneResponseEvent;
import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.helpers.EndpointResolver;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ReaderResponse;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class PaymentController {

    /**
     * Endpoint API used only when none of the three reader checks in sendPaymentAction matches; it
     * defaults to TXGW and can be changed through setApi.
     */
    private Directive.Api mApi = Directive.Api.TXGW;

    public PaymentController() {
        CoreState.getBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendReaderResponse(SendReaderResponseEvent event) {
        new StringBuilder().append("sendReaderResponse: event: ").append(event);
        String transactionId = event.getTransactionId();
        List<ReaderResponse> responses = event.getReaderResponses();
        Integer forcedResult = event.getProcessingResult();
        rpcActionReaderResponses action;
        // A responses list takes precedence over a forced processing result. An event that carries
        // both is sent with the responses only, and one that carries neither throws before
        // anything is posted.
        if (responses != null) {
            action = new rpcActionReaderResponses(transactionId, responses);
        } else if (forcedResult != null) {
            action = new rpcActionReaderResponses(transactionId, forcedResult);
        } else {
            throw new IllegalStateException("Invalid SendReaderResponse event: responses list or processing result required!");
        }

        sendPaymentAction(action, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendSignature(SendSignatureEvent event) {
        String url = event.getTransactionId();
        // The signature parameter must be a JSONObject, or this cast throws ClassCastException. A
        // missing key yields null, which is passed on unchanged.
        JSONObject signature = (JSONObject) event.getParams().get(Params.Key.SIGNATURE);

        rpcActionSendSignature action = new rpcActionSendSignature(url, signature);
        sendPaymentAction(action, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendAdyenResponse(SendAdyenResponseEvent event) {
        rpcAction action = new rpcActionSendAdyenResponse(event);
        sendPaymentAction(action, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendStoneResponse(SendStoneResponseEvent event) {
        rpcAction action = new rpcActionSendStoneResponse(event);
        sendPaymentAction(action, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendStartEmvFlow(SendStartEmvFlowEvent event) {
        ReaderResponse readerResponse = event.getReaderResponse();
        CheckoutResponseData responseData = event.getCheckoutData();
        CardReaderDeviceInfo deviceInfo = event.getDeviceInfo();

        // The action is built from the event's checkout data, reader response and device info, in
        // that argument order.
        rpcActionStartEmvFlow action = new rpcActionStartEmvFlow(responseData, readerResponse, deviceInfo);
        sendPaymentAction(action, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendDeviceInfo(DeviceInfoEvent event) {
        ReaderResponse readerResponse = event.getReaderResponse();
        CheckoutResponseData responseData = event.getCheckoutData();
        // Same as the EMV start handler, but the action is built without device info.
        rpcActionDeviceInfo action = new rpcActionDeviceInfo(responseData, readerResponse);
        sendPaymentAction(action, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendAppSelection(SendAppSelectionEvent event) {
        String url = event.getTransactionId();
        Map<String, Object> selectedApp = event.getReaderParams();
        rpcActionAppSelection action = new rpcActionAppSelection(url, selectedApp);
        sendPaymentAction(action, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendCancel(SendCancelPaymentEvent event) {
        String url = event.getTransactionId();
        EmvCancelReason reason = event.getReason();
        List<ReaderResponse> responses = event.getReaderResponses();

        // The cancel reason and any reader responses gathered so far travel in the same action, so
        // the backend gets both in one request.
        rpcActionCancelPayment action = new rpcActionCancelPayment(url, reason, responses);
        sendPaymentAction(action, event);
    }

    /**
     * Shared by all handlers, so the endpoint choice and the posting arguments live only here. The
     * event's handler is passed through, so progress and results are reported to whoever posted
     * the event, not to this controller.
     */
    private void sendPaymentAction(rpcAction action, PaymentEvent event) {
        RpcEventProgressHelper.RpcEventHandler handler = event.getHandler();
        // The checks run in a fixed order: PinPlus first, then the two other reader types. If more
        // than one selection flag were true, the first match would win.
        if (CoreState.isPinPlusSelected()) {
            EndpointResolver.setActionUrlForApi(action, Directive.Api.TXGW_PINPLUS_READER);
        } else if(CoreState.isMiuraReaderSelected()) {
            EndpointResolver.setActionUrlForApi(action, Directive.Api.TXGW_ADYEN_PAYMENT);
        } else if (CoreState.isStoneReaderSelected()) {
            EndpointResolver.setActionUrlForApi(action, Directive.Api.TXGW_STONE_PAYMENT);
        } else {
            EndpointResolver.setActionUrlForApi(action, mApi);
        }
        // The action is posted with true and a null third argument; only the event's handler
        // receives the outcome.
        rpcManager.Instance().postAction(action, true, null, handler);
    }

    public Directive.Api getApi() {
        return mApi;
    }

    public void setApi(Directive.Api api) {
        this.mApi = api;
    }

}
