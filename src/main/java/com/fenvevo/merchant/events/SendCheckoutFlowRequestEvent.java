/*
 * Pairs the starting Activity with the handler that owns the progress dialog. cancelProgressDialog
 * lets whoever drops the request close that dialog without any response arriving.
 */
package com.fenvevo.merchant.events;

import android.app.Activity;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;

/**
 * Asks the back end for the screens of a new checkout, from the screen that starts it; the
 * handler's progress dialog shows while the request runs.
 */
public class SendCheckoutFlowRequestEvent {

    private final Activity mActivity;
    private final RpcEventProgressHelper.ResponseProgressHandler mHandler;

    public SendCheckoutFlowRequestEvent(Activity activity, RpcEventProgressHelper.ResponseProgressHandler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public RpcEventProgressHelper.ResponseProgressHandler getHandler() {
        return mHandler;
    }

    /** The request is not made: its progress dialog goes. */
    public void cancelProgressDialog() {
        // Goes through the handler's dismissProgressDialog, which does nothing when the handler
        // has no dialog or the dialog is already hidden.
        mHandler.dismissProgressDialog();
    }
}
