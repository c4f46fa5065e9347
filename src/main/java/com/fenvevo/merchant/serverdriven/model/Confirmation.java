/*
 * Holds a confirmation question's flag, text and two button labels; ButtonData reads it to decide
 * whether and how to ask.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * A question put to the user before a directive runs: whether to ask it, its title and message,
 * and the texts of its two buttons.
 */
public class Confirmation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * When false, ButtonData.hasValidConfirmation treats the whole confirmation as absent.
     */
    boolean mShow;
    Notification mNotification;
    String mOkText;
    String mCancelText;

    public boolean isShow() {
        return mShow;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public String getOkText() {
        return mOkText;
    }

    public String getCancelText() {
        return mCancelText;
    }

    /**
     * The question's title and message; a confirmation without one is not shown.
     */
    public static class Notification implements Serializable {

        private static final long serialVersionUID = 1L;

        String mTitle;
        String mMessage;

        public String getTitle() {
            return mTitle;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
