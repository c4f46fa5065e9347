/*
 * Defines the callback for the result of an RPC action and a base class that turns each result
 * into one of two calls. The flow on every response is fixed: the progress dialog closes first,
 * then a success goes to onSuccess cast to T. A failure is logged, shown when a dialog exists, and
 * then passed to onError.
 */
package com.fenvevo.merchant.helpers;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.R;

/**
 * Handlers of the outcome of an rpcAction (rpcManager.postAction).
 */
public class RpcEventProgressHelper {

    public interface RpcEventHandler {
        /** Called on the main thread with the outcome of the action. */
        void onResponse(rpcEvent event);
    }

    /**
     * Closes the progress dialog shown while the action ran, then hands a success to onSuccess as
     * the action's event type; an error is shown to the user (showErrorMessage) and handed to
     * onError.
     */
    public abstract static class ResponseProgressHandler<T extends rpcEvent> implements RpcEventHandler {

        /**
         * Optional; it is null when built with the no-argument constructor, in which case
         * dismissing does nothing and errors are only logged.
         */
        private final Dialog mProgressDialog;

        public ResponseProgressHandler() {
            this(null);
        }

        public ResponseProgressHandler(Dialog progressDialog) {
            mProgressDialog = progressDialog;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void onResponse(rpcEvent event) {
            dismissProgressDialog();
            if (event.isSuccessful()) {
                // The cast is unchecked. If the event is not really a T, the ClassCastException is
                // raised not at this line but when the subclass's onSuccess is entered.
                onSuccess((T) event);
            } else {
                showErrorMessage(event);
                onError(event);
            }
        }

        public void dismissProgressDialog() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        /** An alert over the screen of the progress dialog; without one the error is only logged. */
        public void showErrorMessage(rpcEvent event) {
            Log.e("Call failed", event.getTechnicalErrorMessage());
            if (mProgressDialog != null) {
                new AlertDialog.Builder(mProgressDialog.getContext())
                        .setMessage(event.getPrintableErrorMessage())
                        .setPositiveButton(R.string.sumup_btn_ok, null)
                        .show();
            }
        }

        public abstract void onSuccess(T event);

        public abstract void onError(rpcEvent event);
    }
}
