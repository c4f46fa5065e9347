/*
 * When the screen's button is pressed, it logs into StoneLibManager with the user's Stone
 * credentials and then posts a checkout with the button's directive. When the checkout succeeds,
 * the transaction ids are stored and a Stone payment start is sent to the gateway with the
 * checkout data; ManualEntryFragment.PaymentResponseHandler takes its reply. A failed login only
 * shows a message and leaves the screen open for another tap, while a failed checkout fails the
 * transaction.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.StoneLibManager;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendTxGwStoneStartRequestEvent;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.util.Utils;

/**
 * The payment with the PAX reader of the Stone acquirer: the merchant logs into Stone's library
 * with the credentials from the back end, the checkout makes the transaction, and the gateway
 * starts Stone's payment of it.
 */
public class StoneCheckoutFragment extends InformationFragment {

    public static StoneCheckoutFragment newInstance(Screen screenData, FlowState flowState) {
        return withScreen(new StoneCheckoutFragment(), screenData);
    }

    @Override
    protected void onButton(final ButtonData button) {
        String credentials = CoreState.Instance().get(UserModel.class).getStoneCredentials();
        // The checkout waits for the login's success callback, so no transaction is made before
        // the Stone login has succeeded.
        new StoneLibManager().login(credentials, false, new StoneLibManager.OnTaskCompleteListener() {
            @Override
            public void onSuccess() {
                // The button is final so that the callback can pass on its directive.
                checkout(button.getDirective());
            }

            @Override
            public void onError() {
                // No checkout is made after a failed login; the merchant can press the button
                // again.
                Utils.showMessage(getActivity(), getString(R.string.sumup_stone_login_failed));
            }
        });
    }

    private void checkout(Directive directive) {
        // The button's directive drives the checkout, and no params are sent.
        CoreState.getBus().post(new SendCheckoutRequestEvent(directive,
                new RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout>(
                        ProgressDialogHelper.getProcessingDialog(getActivity())) {
                    @Override
                    public void onSuccess(rpcEventCheckout event) {
                        // The ids are stored first, so the gateway reply handled by
                        // PaymentResponseHandler matches the order.
                        TransactionHelper.storeTransactionIdsForOrder(event);
                        // The Stone start always uses the fixed directive TXGW_STONE_PAYMENT with
                        // CHECKOUT, not one from the screen, and carries the checkout's response
                        // data.
                        CoreState.getBus().post(new SendTxGwStoneStartRequestEvent(
                                Directive.createForApiCall(Directive.Api.TXGW_STONE_PAYMENT, Directive.Method.CHECKOUT),
                                new ManualEntryFragment.PaymentResponseHandler(), event.getCheckoutResponseData()));
                    }

                    @Override
                    public void onError(rpcEvent event) {
                        TransactionHelper.failTransaction(event);
                    }
                }, null));
    }
}
