/*
 * Turns checkout-related bus events into RPC calls. Each handler subscribes on the main thread,
 * builds an rpcAction from the event's data and the shared OrderModel singleton, and passes it to
 * sendRpcRequest. That method points the action at the event's directive when there is one, then
 * posts it through rpcManager with the event's handler. The checkout-flow request takes its own
 * path: it checks location services first and only then posts its action, otherwise showing an
 * error. setApi chooses the API used when a checkout event arrives without its own directive.
 */
package com.fenvevo.merchant.controllers;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCancelCheckout;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckout;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckoutFlow;
import com.fenvevo.merchant.Network.rpcActions.rpcActionConfirmCheckout;
import com.fenvevo.merchant.Network.rpcActions.rpcActionGetTransactionStatus;
import com.fenvevo.merchant.Network.rpcActions.rpcActionManualEntryCheckout;
import com.fenvevo.merchant.Network.rpcActions.rpcActionRequestReceipt;
import com.fenvevo.merchant.Network.rpcActions.rpcActionTxGwCancelStoneCheckoutRequest;
import com.fenvevo.merchant.Network.rpcActions.rpcActionTxGwStartAdyenCheckout;
import com.fenvevo.merchant.Network.rpcActions.rpcActionTxGwStartEcomCheckout;
import com.fenvevo.merchant.Network.rpcActions.rpcActionTxGwStartStoneCheckout;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateMerchantTutorial;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.events.ConfirmCheckoutRequestEvent;
import com.fenvevo.merchant.events.DynamicCheckoutEvent;
import com.fenvevo.merchant.events.SendCancelCheckoutRequest;
import com.fenvevo.merchant.events.SendCheckoutFlowRequestEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendEcomTxGwStartRequestEvent;
import com.fenvevo.merchant.events.SendGetTransactionStatusRequest;
import com.fenvevo.merchant.events.SendManualEntryRequestEvent;
import com.fenvevo.merchant.events.SendMerchantTutorialUpdateEvent;
import com.fenvevo.merchant.events.SendRequestReceiptEvent;
import com.fenvevo.merchant.events.SendTxGwAdyenStartRequestEvent;
import com.fenvevo.merchant.events.SendTxGwStoneCancelCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendTxGwStoneStartRequestEvent;
import com.fenvevo.merchant.helpers.EndpointResolver;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.Utils;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CheckoutFlowController {
    @Inject
    UserModel mUserModel;
    @Inject
    EventTracker mTracker;
    @Inject
    LocationManager mLocationManager;

    /**
     * Null until setApi runs; sendCheckoutRequest passes whatever is stored here when it has to
     * build a default directive, so setApi should be called before checkout events arrive.
     */
    private Directive.Api mApi;

    /**
     * Registers on the event bus and then injects the tracker, user model and location manager.
     */
    public CheckoutFlowController() {
        CoreState.getBus().register(this);
        CoreState.Instance().inject(this);
    }

    /**
     * A null argument also lands on TXGW, since only an exact TRIANGLE match keeps TRIANGLE.
     */
    public void setApi(Directive.Api api) {
        this.mApi = api == Directive.Api.TRIANGLE ? Directive.Api.TRIANGLE : Directive.Api.TXGW;    //Anything other than TRIANGLE goes to the TXGW api
    }

    /**
     * Starts the full-checkout timer before the location check, so the measured time includes
     * waiting for the location status; a retry from the error dialog calls this again and restarts
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCheckoutScreens(final SendCheckoutFlowRequestEvent event) {
        mTracker.startFullCheckoutTiming();
        mLocationManager.areLocationServicesEnabled(new LocationManager.LocationStatusListener() {
            @Override
            public void onStatus(boolean status, boolean showDialog) {
                handleLocationStatus(event, status, showDialog);
            }
        }, event.getActivity());
    }

    /**
     * Acts on the location result: if location is enabled it posts the checkout-flow action;
     * otherwise it cancels the progress dialog and tells the user in one of two ways, or not at
     * all.
     */
    public void handleLocationStatus(final SendCheckoutFlowRequestEvent event, boolean locationEnabled, boolean showError) {
        if (locationEnabled) {
            // Clears card and customer data from the previous order before the new flow is
            // fetched.
            OrderModel.Instance().clearCardAndCustomerData();
            RpcEventProgressHelper.ResponseProgressHandler handler = event.getHandler();
            // Posted straight to rpcManager rather than through sendRpcRequest, so no directive
            // URL is applied and the boolean flag is false where every other request here passes
            // true.
            rpcManager.Instance().postAction(new rpcActionCheckoutFlow(), false, null, handler);
        } else {
            mTracker.checkoutEvent("positioning_unavailable", "location_error");
            event.cancelProgressDialog();
            // With API information populated the user gets a choice: cancel reports the failure
            // back to the calling activity with code 3 and closes it, while retry runs the whole
            // location check again with the same event.
            if(mUserModel.APIInformation().isApiInformationPopulated()) {
                new AlertDialog.Builder(event.getActivity()).setTitle(event.getActivity().getString(R.string.sumup_geolocation_unavailable_title))
                        .setMessage(event.getActivity().getString(R.string.Err_NoRecentGeoLocationReceived))
                        .setNegativeButton(R.string.sumup_btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //send the activity result and close the activity
                                final String errorMessage = CoreState.Instance().getContext()
                                        .getString(R.string.sumup_geolocation_unavailable_title);
                                LoadSumUpPaymentsActivity.sendAffiliateResponse(event.getActivity(), 3, errorMessage, false);
                                event.getActivity().finish();
                            }
                        })
                        .setPositiveButton(R.string.sumup_button_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                getCheckoutScreens(event);
                            }
                        })
                        .show();

            } else if(showError){
                // Without API information an error is shown only if the location callback asked
                // for it; when showError is false nothing is shown beyond cancelling the progress
                // dialog.
                String errMessage = event.getActivity().getString(R.string.Err_NoRecentGeoLocationReceived);
                String errTitle = event.getActivity().getString(R.string.sumup_geolocation_unavailable_title);
                Utils.showMessage(event.getActivity(), errMessage, errTitle);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendMerchantTutorialUpdate(SendMerchantTutorialUpdateEvent event) {
        Params updateParams = event.getParams();
        sendRpcRequest(new rpcActionUpdateMerchantTutorial(updateParams), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTransactionStatus(SendGetTransactionStatusRequest event) {
        String clientUniqueTransactionId = OrderModel.Instance().getClientUniqueTransactionId();
        // The default directive here is always TRIANGLE, whatever setApi chose.
        if (event.getDirective() == null) {
            event.setDirective(Directive.createForApiCall(Directive.Api.TRIANGLE, Directive.Method.GET_TRANSACTION_STATUS));
        }
        sendRpcRequest(new rpcActionGetTransactionStatus(clientUniqueTransactionId), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendCheckoutRequest(SendCheckoutRequestEvent event) {
        OrderModel model = OrderModel.Instance();
        final Params checkoutParams = event.getParams();
        // preparePhoneNumber returns null for null params, so it can run before the null check
        // below.
        String phone = preparePhoneNumber(checkoutParams);
        if (checkoutParams != null) {
            if (checkoutParams.hasKey(Params.Key.PAYMENT_TYPE)) {
                // The value must be a Double; it is truncated to an int, e.g. 2.0 gives payment
                // type 2 and 2.7 would also give 2.
                model.setPaymentType(((Double) checkoutParams.get(Params.Key.PAYMENT_TYPE)).intValue());
            }
            if (checkoutParams.hasKey(Params.Key.SIGNATURE)) {
                // The signature must already be a JSONObject; it is stored on the OrderModel,
                // which is then handed to the checkout action.
                model.setSignature((JSONObject) checkoutParams.get(Params.Key.SIGNATURE));
            }
        }
        if (event.getDirective() == null) {
            // Events without a directive get a CHECKOUT directive for the API chosen by setApi.
            event.setDirective(Directive.createForApiCall(mApi, Directive.Method.CHECKOUT));
        }
        // With device info the phone number is not passed; without it the phone from the params is
        // used, possibly null.
        sendRpcRequest(event.hasDeviceInfo() ? new rpcActionCheckout(event.getDeviceInfo(), checkoutParams, model) : new rpcActionCheckout(checkoutParams, model, phone), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendReceiptRequest(SendRequestReceiptEvent event) {
        // Expects non-null params and a non-null directive: the transaction code and the
        // directive's params are read without checks, while phone and email may each be null.
        final Params params = event.getParams();
        String phone = preparePhoneNumber(params);
        String email = prepareEmailAddress(params);
        Directive directive = event.getDirective();
        String transactionCode = (String) event.getParams().get(Params.Key.TRANSACTION_CODE);
        rpcAction action = new rpcActionRequestReceipt(directive.getParams(), transactionCode, email, phone);
        sendRpcRequest(action, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendCancelCheckout(SendCancelCheckoutRequest event) {
        // Takes the transaction id currently held by OrderModel and converts it to an int for the
        // cancel action.
        int transactionId = Integer.valueOf(OrderModel.Instance().getTransactionId());
        sendRpcRequest(new rpcActionCancelCheckout(transactionId), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendConfirmCheckout(ConfirmCheckoutRequestEvent event) {
        sendRpcRequest(new rpcActionConfirmCheckout(event.getTransactionId(), event.getStatus()), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendManualEntryRequest(SendManualEntryRequestEvent event) {
        sendRpcRequest(new rpcActionManualEntryCheckout(event.getEncryptedPan(), event.getCheckoutResponseData()), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendEcomChipStartRequest(SendEcomTxGwStartRequestEvent event) {
        sendRpcRequest(new rpcActionTxGwStartEcomCheckout(event.getCheckoutResponseData()
                , event.getReaderType()
                , event.getCardData()), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendAdyenStartRequest(SendTxGwAdyenStartRequestEvent event) {
        sendRpcRequest(new rpcActionTxGwStartAdyenCheckout(event.getCheckoutResponseData()), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendStoneStartRequest(SendTxGwStoneStartRequestEvent event) {
        sendRpcRequest(new rpcActionTxGwStartStoneCheckout(event.getCheckoutResponseData()), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendStoneCancelRequest(SendTxGwStoneCancelCheckoutRequestEvent event) {
        sendRpcRequest(new rpcActionTxGwCancelStoneCheckoutRequest(), event);
    }

    /**
     * Returns the customer mobile phone, or null when params is null or lacks the key; the value
     * is cast to String.
     */
    private String preparePhoneNumber(Params params) {
        return (params != null && params.hasKey(Params.Key.CUSTOMER_MOBILE_PHONE)) ? (String) params.get(Params.Key.CUSTOMER_MOBILE_PHONE) : null;
    }

    private String prepareEmailAddress(Params params) {
        return (params != null && params.hasKey(Params.Key.CUSTOMER_EMAIL_ADDRESS)) ? (String) params.get(Params.Key.CUSTOMER_EMAIL_ADDRESS) : null;
    }

    /**
     * Shared sender for every subscriber here: the event supplies both the directive and the
     * progress handler.
     */
    private void sendRpcRequest(rpcAction action, DynamicCheckoutEvent event) {
        Directive directive = event.getDirective();
        RpcEventProgressHelper.RpcEventHandler handler = event.getHandler();

        // Without a directive the action keeps whatever URL it was built with.
        if (directive != null) {
            EndpointResolver.setActionUrlForDirective(action, directive);
        }
        rpcManager.Instance().postAction(action, true, null, handler);
    }
}
