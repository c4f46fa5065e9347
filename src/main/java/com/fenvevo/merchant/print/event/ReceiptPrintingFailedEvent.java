/*
 * Bus event for a receipt that was not printed; its Reason carries the string resource that tells
 * the user why.
 */
package com.fenvevo.merchant.print.event;

import com.fenvevo.merchant.R;

/**
 * The receipt was not printed, and why.
 */
public class ReceiptPrintingFailedEvent {

    public enum Reason {
        NO_PRINTER(R.string.L10N_Print_Failed_NoPrinter),
        /**
         * Used when no receipt address is at hand, such as a null URL map or a bare transaction
         * code.
         */
        NO_RECEIPT(R.string.L10N_Print_Failed_ImageUnavailable);

        private final int mMessageId;

        Reason(int messageId) {
            mMessageId = messageId;
        }

        /** The text that tells the user. */
        public int getMessageId() {
            return mMessageId;
        }
    }

    private final Reason mReason;

    public ReceiptPrintingFailedEvent(Reason reason) {
        mReason = reason;
    }

    public Reason getReason() {
        return mReason;
    }
}
