/*
 * Runs one card payment on a single screen. On the first resume a checkout request is posted; when
 * it succeeds, the transaction ids are stored and the reader is used at once or detected first,
 * and once the reader is ready it waits for a card. The card's result starts the EMV flow, later
 * reader responses are forwarded, and each gateway reply either feeds messages back to the reader
 * or completes the transaction. mCheckoutData and mReading gate the bus callbacks, so reader
 * events that arrive before the checkout or after the end change nothing.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.UnsupportedReaderOperationException;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.cardreader.events.WaitForCardResultEvent;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.PaymentEvent;
import com.fenvevo.merchant.events.SendCancelPaymentEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendReaderResponseEvent;
import com.fenvevo.merchant.events.SendStartEmvFlowEvent;
import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;
import com.nostra13.universalimageloader.core.ImageLoader;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The card payment with the merchant's reader: the checkout of the order makes the transaction,
 * the reader (connected if it isn't) waits for the card, and the card's EMV dialogue runs between
 * the reader and the transaction gateway (PaymentController) until the gateway ends the payment;
 * the checkout then shows what the gateway's answer names. Back while the card is read asks
 * whether to cancel the payment.
 */
public class ReadCardFragment extends CheckoutFragment {

    private static final String ARG_SCREEN = "screen";
    private static final String ARG_ORDER_TOTAL = "order_total";

    @Inject EventTracker mTracker;
    @Inject ImageLoader mImageLoader;
    @Inject UserModel mUserModel;

    /**
     * Looked up in the constructor, so it is set before any lifecycle callback or bus event uses
     * it.
     */
    private final ReaderLibManager mReaderLibManager;
    private Screen mScreenData;
    private TextView mMessage;
    /**
     * Null until the checkout succeeds. Reader-ready and not-found events are ignored while it is
     * null, so a reader that connects earlier does not start a read without a transaction.
     */
    private CheckoutResponseData mCheckoutData;
    /**
     * Limits the checkout request to the first onResume; later resumes only register for bus
     * events again.
     */
    private boolean mStarted;
    /**
     * True from the moment the reader accepts waitForCard until the payment completes or fails.
     * Card results, reader responses, reader errors and the back key act only while it is set.
     */
    private boolean mReading;

    public ReadCardFragment() {
        // Fills the @Inject fields as soon as the fragment is constructed, before onCreate runs.
        CoreState.Instance().inject(this);
        mReaderLibManager = CoreState.Instance().get(ReaderLibManager.class);
    }

    public static ReadCardFragment newInstance(Screen screenData, FlowState flowState) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCREEN, screenData);
        // Only the order total's text is taken from FlowState; the screen itself travels
        // serialized.
        args.putString(ARG_ORDER_TOTAL, flowState.getOrderTotal());
        ReadCardFragment fragment = new ReadCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenData = (Screen) getArguments().getSerializable(ARG_SCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_card, container, false);
        mMessage = view.findViewById(R.id.read_card_message);
        ((TextView) view.findViewById(R.id.read_card_amount)).setText(getArguments().getString(ARG_ORDER_TOTAL));
        setUpImageView(mScreenData, mImageLoader, (ImageView) view.findViewById(R.id.read_card_image), "read_card");
        // Starts at the connecting message; readCard's path later replaces it with the insert or
        // processing text.
        showMessage(R.string.sumup_read_card_connecting);
        return view;
    }

    @Override
    public String getTitle() {
        return mScreenData != null ? mScreenData.getTitle() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events reach this fragment only between onResume and onPause.
        CoreState.getBus().register(this);
        // A resume after a pause must not start a second checkout for the same order.
        if (!mStarted) {
            mStarted = true;
            // Posted with no directive and no params, together with the current reader's device
            // info; the answer arrives in CheckoutResponseHandler.
            CoreState.getBus().post(new SendCheckoutRequestEvent(null, new CheckoutResponseHandler(), null,
                    mReaderLibManager.getCurrentDeviceInfo()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CoreState.getBus().unregister(this);
    }

    /** The checkout made the transaction: the reader reads the card. */
    private void readCard() {
        // An already connected reader is used at once. Otherwise a detection is started, and
        // onReaderReady or onReaderNotFound continue the flow once it has a result.
        if (mReaderLibManager.isReadyToTransmit()) {
            waitForCard();
            return;
        }
        ReaderType readerType = CoreState.getReaderType();
        // Without a configured reader type there is nothing to detect, so the payment fails
        // immediately with the no-reader message.
        if (readerType == null) {
            failPayment(getString(R.string.sumup_read_card_no_reader));
            return;
        }
        // PINPLUS_AIR uses its own saved connection mode; every other reader type uses the GMX
        // preference.
        ConnectionMode connectionMode = readerType == ReaderType.PINPLUS_AIR
                ? CoreState.Instance().getUserPreferences().getPinPlusAirConnectionMode()
                : CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode();
        mReaderLibManager.detectCardReader(readerType, connectionMode);
    }

    private void waitForCard() {
        try {
            // Both callers run it only while mReading is false. If the reader throws, mReading
            // stays false and the payment is failed below.
            mReading = mReaderLibManager.waitForCard();
        } catch (UnsupportedReaderOperationException e) {
            Log.e("The reader can't take card payments", e);
        }
        // A reader that declines to wait (false) is treated the same as a missing reader.
        if (mReading) {
            showMessage(R.string.sumup_read_card_insert);
        } else {
            failPayment(getString(R.string.sumup_read_card_no_reader));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReaderReady(CardReaderReadyEvent event) {
        // Ignored before the checkout's data exists and once reading has begun, so a repeated
        // ready event does not restart waitForCard.
        if (mCheckoutData != null && !mReading) {
            waitForCard();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReaderNotFound(CardReaderNotFoundEvent event) {
        // A detection failure ends the payment only during this payment's setup; after reading has
        // begun it is ignored.
        if (mCheckoutData != null && !mReading) {
            failPayment(getString(R.string.sumup_read_card_no_reader));
        }
    }

    /** The card is in: its EMV dialogue with the gateway begins. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardRead(WaitForCardResultEvent event) {
        // Card results that come outside an active read are dropped.
        if (!mReading) {
            return;
        }
        // The reader timing starts when the card is in, not when the screen opened.
        mTracker.startCheckoutReaderTiming();
        showMessage(R.string.sumup_read_card_processing);
        // The first reader response opens the EMV flow together with the checkout data; later
        // responses go through onReaderResponses with the transaction id instead.
        sendPaymentEvent(new SendStartEmvFlowEvent(new EmvResponseHandler(), event.getReaderResponse(), mCheckoutData,
                mReaderLibManager.getCurrentDeviceInfo()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReaderResponses(CardReaderResponseEvent event) {
        if (mReading) {
            // Uses the transaction id stored in OrderModel, which the checkout set and
            // EmvResponseHandler may replace from each gateway reply.
            sendPaymentEvent(new SendReaderResponseEvent(new EmvResponseHandler(), OrderModel.Instance().getTransactionId(),
                    event.getReaderResponses()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReaderError(CardReaderErrorEvent event) {
        // A reader error during a read cancels at the gateway and passes the reader's responses
        // along; the gateway's reply then ends the payment through EmvResponseHandler.
        if (mReading) {
            cancelPayment(EmvCancelReason.READER_ERROR, event);
        }
    }

    @Override
    public boolean handleOnBackPressed() {
        // Outside a read, false leaves the back key to the default handling. During a read the key
        // is consumed, and only the confirm choice of the dialog cancels.
        if (!mReading) {
            return false;
        }
        showConfirmCancelPayment((dialog, which) -> cancelPayment(EmvCancelReason.USER_CANCELLED, null), null);
        return true;
    }

    /**
     * Reader responses are attached only when a reader error event is given; a user cancel or an
     * unprocessable gateway message sends null.
     */
    private void cancelPayment(EmvCancelReason reason, CardReaderErrorEvent error) {
        sendPaymentEvent(new SendCancelPaymentEvent(new EmvResponseHandler(), OrderModel.Instance().getTransactionId(),
                reason, error == null ? null : error.getReaderResponses()));
    }

    private void sendPaymentEvent(PaymentEvent event) {
        // The controller's result is discarded; it is obtained before the payment event is posted,
        // in the same way SignatureFragment does before its SendSignatureEvent.
        CoreState.Instance().getPaymentController();
        CoreState.getBus().post(event);
    }

    private void failPayment(String message) {
        // Cleared first so that late reader events and the back key no longer act on this payment.
        mReading = false;
        // Reports a FAILED transaction for the stored id, with the message as the text shown.
        CoreState.getBus().post(new CompleteTransactionEvent(OrderModel.Instance().getTransactionId(),
                TransactionStatus.FAILED, null, message, 0));
    }

    private void showMessage(int message) {
        String text = mScreenData == null ? null : mScreenData.getSuppInfo("message_text", String.class);
        // The screen's optional message_text replaces only the insert-card prompt. For example,
        // with message_text set, the insert message shows that text, while the processing message
        // still shows the app string.
        mMessage.setText(text != null && message == R.string.sumup_read_card_insert ? text : getString(message));
    }

    private class CheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        CheckoutResponseHandler() {
            // Unlike EmvResponseHandler, the checkout shows the processing dialog while it runs.
            super(ProgressDialogHelper.getProcessingDialog(getActivity()));
        }

        @Override
        public void onSuccess(rpcEventCheckout event) {
            // The ids are stored before the card is read, because every later gateway call takes
            // the transaction id from OrderModel.
            TransactionHelper.storeTransactionIdsForOrder(event);
            mCheckoutData = event.getCheckoutResponseData();
            // The checkout data must be set before readCard, since the reader-ready path checks
            // mCheckoutData.
            readCard();
        }

        /**
         * Left empty so that no error message is shown from here; onError hands the failure to
         * TransactionHelper.
         */
        @Override
        public void showErrorMessage(rpcEvent event) {
        }

        @Override
        public void onError(rpcEvent event) {
            TransactionHelper.failTransaction(event);
        }
    }

    /** The gateway's next messages for the reader, or the end of the payment. */
    private class EmvResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventEmvServerResponse> {

        /**
         * A new transaction id in a reply replaces the stored one. A reply with messages keeps the
         * payment running, and a reply without messages ends it.
         */
        @Override
        public void onSuccess(rpcEventEmvServerResponse event) {
            if (event.getTxId() != null) {
                OrderModel.Instance().setTransactionId(event.getTxId());
            }
            if (event.hasMessages()) {
                try {
                    // The gateway's messages and their timeouts go to the reader; its answers come
                    // back as CardReaderResponseEvent.
                    mReaderLibManager.processMessages(event.getMessages(), event.getTimeouts());
                } catch (UnsupportedReaderOperationException e) {
                    Log.e("The reader can't take the gateway's messages", e);
                    // A reader that cannot take the messages leads to a cancel as a reader error,
                    // with no reader responses attached.
                    cancelPayment(EmvCancelReason.READER_ERROR, null);
                }
                // Returning here keeps mReading set, so the reader's answers go on to the gateway
                // through onReaderResponses.
                return;
            }
            // Cleared before completion so that no late reader event sends more to the gateway.
            mReading = false;
            TransactionHelper.completeTransaction(event);
        }

        @Override
        public void onError(rpcEvent event) {
            // A gateway error also ends the read, so later reader events are ignored.
            mReading = false;
            TransactionHelper.failTransaction(event);
        }
    }
}
