/*
 * Shows a checkout failure built from one of three argument sets: a server-driven Screen, or a
 * message with status and error code, or the connection-lost case. onCreate reduces the arguments
 * once to mScreenData and mMessage. onCreateView and getTitle only read those fields, so they rely
 * on onCreate having run first. The close button reports the failure to the calling app and then
 * clears the order and transaction data. sendGetTransactionStatusRequestEvent is called from
 * outside to recheck the outcome over the event bus.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.events.SendGetTransactionStatusRequest;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The checkout failed: the back end's failure screen (its message_text), or the SDK's own with
 * the error the back end gave, or the lost connection's. Close answers the app that asked for the
 * payment with the failure and its message, and ends the checkout.
 */
public class TxFailedFragment extends CheckoutFragment {

    /**
     * Bundle keys shared by the factory methods and onCreate; a factory writes either the screen
     * key or the message, status and error code keys, never both sets.
     */
    private static final String ARG_SCREEN = "screen";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_STATUS = "status";
    private static final String ARG_ERROR_CODE = "error_code";

    /**
     * Set only by the screen factory; null means the SDK's own layout texts and no image.
     */
    private Screen mScreenData;
    /**
     * Resolved once in onCreate, then shown, and sent back with the failure on Close.
     */
    private String mMessage;

    public static TxFailedFragment newInstance(Screen screenData) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCREEN, screenData);
        return withArguments(args);
    }

    public static TxFailedFragment newInstance(String errorMessage, TransactionStatus status, int errorCode) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, errorMessage);
        args.putSerializable(ARG_STATUS, status);
        args.putInt(ARG_ERROR_CODE, errorCode);
        return withArguments(args);
    }

    /** The connection to the back end broke while the transaction's outcome was not known. */
    public static TxFailedFragment newInstanceForConnectionLost() {
        // A null message with UNKNOWN makes onCreate fall through to the connection-lost string.
        return newInstance(null, TransactionStatus.UNKNOWN, 0);
    }

    private static TxFailedFragment withArguments(Bundle args) {
        TxFailedFragment fragment = new TxFailedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen argument wins, a message argument comes next, and with neither the status
        // picks the text: UNKNOWN gives the connection-lost string, any other status the generic
        // failure text.
        mScreenData = (Screen) getArguments().getSerializable(ARG_SCREEN);
        if (mScreenData != null) {
            mMessage = mScreenData.getSuppInfo("message_text", String.class);
        } else if (getArguments().getString(ARG_MESSAGE) != null) {
            mMessage = getArguments().getString(ARG_MESSAGE);
        } else {
            mMessage = getString(getArguments().getSerializable(ARG_STATUS) == TransactionStatus.UNKNOWN
                    ? R.string.sumup_tx_failed_connection_lost : R.string.sumup_tx_failed);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tx_failed, container, false);
        ((TextView) view.findViewById(R.id.tx_failed_message)).setText(mMessage);
        // Only a screen supplies an image; the two other factories leave the image view as the
        // layout defines it.
        if (mScreenData != null) {
            setUpImageView(mScreenData, CoreState.Instance().get(ImageLoader.class),
                    (ImageView) view.findViewById(R.id.tx_failed_image), "failed");
        }
        Button close = view.findViewById(R.id.tx_failed_close);
        // The first server button only renames Close; whatever it carries, the click always does
        // the same thing.
        if (mScreenData != null && !mScreenData.getButtons().isEmpty()) {
            close.setText(mScreenData.getButtons().get(0).getName());
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure is reported before the clean-up and finish, so the calling app
                // receives the result and its message while this screen still holds them.
                sendAffiliateResponseError(LoadSumUpPaymentsActivity.RESULT_CODE_FAILED, mMessage);
                cleanOrderTransactionDataAndFinish();
            }
        });
        return view;
    }

    @Override
    public String getTitle() {
        // The title follows the same source as the message: the screen's own title, else the SDK's
        // failure title.
        return mScreenData != null ? mScreenData.getTitle() : getString(R.string.sumup_tx_failed_title);
    }

    /**
     * Asks the back end how the transaction ended after all (the app was away while it ran); a
     * known outcome replaces this screen.
     */
    public void sendGetTransactionStatusRequestEvent() {
        // The processing dialog is built from getActivity(), so call this while the fragment is
        // attached to its activity.
        CoreState.getBus().post(new SendGetTransactionStatusRequest(null,
                new RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout>(
                        ProgressDialogHelper.getProcessingDialog(getActivity())) {
                    @Override
                    public void onSuccess(rpcEventCheckout event) {
                        // An outcome still UNKNOWN leaves this screen in place; a known one,
                        // success or failure, is handed to TransactionHelper.completeTransaction.
                        if (event.getTransactionStatus() != TransactionStatus.UNKNOWN) {
                            TransactionHelper.completeTransaction(event);
                        }
                    }

                    @Override
                    public void onError(rpcEvent event) {
                    }
                }));
    }
}
