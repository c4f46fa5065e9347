/*
 * Runs the card-reader checkout for e-commerce payments and records its outcome. doEcomCheckout
 * settles which API applies, then either shows a signature screen or posts a checkout request. A
 * successful checkout chains into sendEcomTxGwStartRequest, and a successful start posts a
 * SUCCESSFUL CompleteTransactionEvent; an error at either step posts a FAILED one. Card info and
 * the transaction id live in the shared OrderModel singleton, which the static and instance
 * accessors both read and write. All requests and screens go out as events on CoreState's bus,
 * with a processing dialog handed to each response handler.
 */
package com.fenvevo.merchant.helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendEcomTxGwStartRequestEvent;
import com.fenvevo.merchant.events.ShowCheckoutStaticScreenEvent;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.CardScheme;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Reader;
import com.fenvevo.merchant.serverdriven.model.SignatureData;
import com.fenvevo.merchant.validators.ValidationUtils;
import com.fenvevo.readerlib.Devices.CardReaderDevice;

import java.util.Calendar;

public class DatecsReaderHelper {
    public DatecsReaderHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the Calendar captured when this helper was built, not the current time, so a
     * long-lived helper judges expiry against its creation moment; being protected, a subclass can
     * supply another date.
     */
    protected Calendar getToday() {
        return mToday;
    }

    private final Context mContext;
    private final Calendar mToday = Calendar.getInstance();

    /**
     * True once card info has been stored in OrderModel, whether by setCardInfo or by any other
     * writer of that singleton.
     */
    public static boolean haveCardInfo() {
        return getCardInfo() != null;
    }

    public static CardReaderDevice.CardInfo getCardInfo() {
        return OrderModel.Instance().getCardInfo();
    }

    /**
     * Writes to the same OrderModel singleton that the static getCardInfo reads, so this instance
     * method and the static accessors share one value.
     */
    public void setCardInfo(CardReaderDevice.CardInfo cardInfo) {
        OrderModel.Instance().setCardInfo(cardInfo);
    }

    /**
     * Delegates to ValidationUtils with the stored "today" and the card's month and year; cardInfo
     * must be non-null, since calling its getters on null throws.
     */
    public boolean isCardExpired(CardReaderDevice.CardInfo cardInfo) {
        return ValidationUtils.isExpired(
                getToday(), cardInfo.getMonth(), cardInfo.getYear());
    }

    /**
     * Reads card info from OrderModel at call time, so it must already be stored; the device type
     * is always TYPE_ECOM here, and the reply goes to a new EcomTxGwStartResponseHandler.
     */
    public void sendEcomTxGwStartRequest(final CheckoutResponseData checkoutResponseData) {
        Directive directive = Directive.SEND_ECOM_TXGW_REQUEST;

        EcomTxGwStartResponseHandler resHandler = new EcomTxGwStartResponseHandler(
                ProgressDialogHelper.getProcessingDialog(mContext));

        CardReaderDevice.CardInfo cardInfo = OrderModel.Instance().getCardInfo();

        CoreState.getBus().post(new SendEcomTxGwStartRequestEvent(
                directive, resHandler, checkoutResponseData, CardReaderDevice.DeviceType.TYPE_ECOM, cardInfo));
    }

    /**
     * Uses whatever transaction id OrderModel holds now, which may have been replaced by a
     * successful start response.
     */
    private void failTransaction() {
        // mark current transaction as failed
        CoreState.getBus().post(new CompleteTransactionEvent(OrderModel.Instance().getTransactionId(),
                TransactionStatus.FAILED));
    }

    private class EcomTxGwStartResponseHandler
            extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventEmvServerResponse> {
        private EcomTxGwStartResponseHandler(Dialog progressDialog) {
            super(progressDialog);
        }

        @Override
        public void onError(rpcEvent event) {
            failTransaction();
        }

        @Override
        public void onSuccess(rpcEventEmvServerResponse event) {
            // The txId is copied only when present, so a missing value keeps the id already held
            // in OrderModel.
            if (event.getTxId() != null) {
                OrderModel.Instance().setTransactionId(event.getTxId());
            }

            // Transaction info is stored before the completion event is posted.
            TransactionHelper.storeTransactionInfo(event);
            String transactionId = event.getTransactionId();
            String resultString = event.getResultString();
            String errorMessage = event.getPrintableErrorMessage();
            int errorCode = event.getErrorCode();
            // The event carries getTransactionId from the response, which is a separate getter
            // from the getTxId copied above.
            CoreState.getBus().post(new CompleteTransactionEvent(
                    transactionId,
                    TransactionStatus.SUCCESSFUL,
                    resultString,
                    errorMessage,
                    errorCode));
        }
    }

    /**
     * Handles the first step of the e-commerce flow: a successful checkout reply feeds its
     * response data straight into the start request.
     */
    private class EcomTxGwCheckoutResponseHandler
            extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {
        private EcomTxGwCheckoutResponseHandler(Dialog progressDialog) {
            super(progressDialog);
        }

        @Override
        public void onError(rpcEvent event) {
            failTransaction();
        }

        @Override
        public void onSuccess(rpcEventCheckout event) {
            sendEcomTxGwStartRequest(event.getCheckoutResponseData());
        }
    }

    public void doEcomCheckout(Reader reader, CardScheme cardScheme,
                                               CardReaderDevice.CardInfo cardInfo) {

        Directive.Api api = reader.getApi();

        Directive.Api cardApi = cardScheme.getApi();
        // The card scheme's API wins over the reader's and is also pushed into the checkout flow
        // and payment controllers, so later steps use it too.
        if (cardApi != null) {
            // the card scheme api overrides the reader api
            api = cardApi;
            CoreState.Instance().getCheckoutFlowController().setApi(api);
            CoreState.Instance().getPaymentController().setApi(api);
        }

        // Example: a reader API of TXGW with a scheme API of null goes to the signature screen; a
        // scheme API of TXGW_ECOM_READER posts the checkout request instead.
        if (api == Directive.Api.TXGW_ECOM_READER) {
            Directive data = Directive.SEND_TXGW_CHECKOUT;
            CoreState.getBus().post(new SendCheckoutRequestEvent(data,
                    new EcomTxGwCheckoutResponseHandler(
                            ProgressDialogHelper.getProcessingDialog(mContext)), null));
        } else {
            showSignatureScreen(cardInfo, cardScheme);
        }

    }

    private void showSignatureScreen(CardReaderDevice.CardInfo cardInfo, CardScheme cardScheme) {
        SignatureData signatureData = new SignatureData();

        signatureData.setCardNumber(cardInfo.getCard());
        signatureData.setCardholderName(cardInfo.getHolder());
        signatureData.setType(cardScheme.getSignatureScreenType());

        signatureData.setCardSchemeLogo(cardScheme.getIconUrl(mContext));

        Bundle args = new Bundle();
        // The screen receiving this event must read its data under the "signature_screen" key.
        args.putSerializable("signature_screen", signatureData);

        CoreState.getBus().post(
                new ShowCheckoutStaticScreenEvent(FlowState.StaticScreen.SIGNATURE_SCREEN, args));

    }


}
