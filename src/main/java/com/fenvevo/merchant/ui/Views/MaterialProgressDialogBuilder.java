/*
 * Fluent builder that collects message, style, cancelability and cancel listener. Only create()
 * inflates the chosen layout and wraps it in an AppCompat AlertDialog. The setters just store
 * values, so their order does not matter, and each create() call builds a separate dialog.
 */
package com.fenvevo.merchant.ui.Views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.R;

/**
 * Builds the SDK's progress dialogs: a message beside a spinning wheel, or above a bar with the
 * percentage done (setHorizontal; its views R.id.progress_bar and R.id.tv_progress).
 */
public class MaterialProgressDialogBuilder {

    private final Context mContext;
    private CharSequence mMessage;
    private boolean mHorizontal;
    /**
     * Defaults to false, so a dialog built without setCancelable cannot be dismissed by back or
     * outside taps.
     */
    private boolean mCancelable;
    private DialogInterface.OnCancelListener mOnCancelListener;

    public MaterialProgressDialogBuilder(Context context) {
        mContext = context;
    }

    public MaterialProgressDialogBuilder setMessage(int messageId) {
        return setMessage(mContext.getString(messageId));
    }

    public MaterialProgressDialogBuilder setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public MaterialProgressDialogBuilder setHorizontal(boolean horizontal) {
        mHorizontal = horizontal;
        return this;
    }

    public MaterialProgressDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public MaterialProgressDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        return this;
    }

    public AlertDialog create() {
        // Both layouts must contain R.id.progress_message, since its text is set whatever the
        // style.
        View view = LayoutInflater.from(mContext).inflate(
                mHorizontal ? R.layout.dialog_progress_horizontal : R.layout.dialog_progress, (ViewGroup) null);
        ((TextView) view.findViewById(R.id.progress_message)).setText(mMessage);
        // The dialog is created but not shown; the caller shows and dismisses it.
        return new AlertDialog.Builder(mContext)
                .setView(view)
                .setCancelable(mCancelable)
                .setOnCancelListener(mOnCancelListener)
                .create();
    }
}
