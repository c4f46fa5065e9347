/*
 * Base for the screens of a checkout flow. On resume it sets the activity title when a subclass
 * supplies one. Once the activity is created, it makes the order total bar visible unless a
 * subclass opts out. It tracks one dialog, so showing a new one dismisses the old, and stopping
 * the fragment dismisses it. Subclasses also get helpers to load a screen image by type, clear the
 * order and close the activity, and send a result code and message back through
 * LoadSumUpPaymentsActivity.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.util.BitmapUtils;
import com.fenvevo.merchant.util.KeyboardUtils;

import java.util.Map;

public abstract class CheckoutFragment extends SumUpBaseFragment {

    /**
     * The last dialog passed to showDialog; it is not cleared after dismissal.
     */
    private Dialog mDialog;

    public abstract String getTitle();

    /**
     * Empty hooks that subclasses override to react to the host activity's resume and pause.
     */
    public void handleActivityOnResume() {
    }

    public void handleActivityOnPause() {
    }

    /**
     * @return true if consumed, false otherwise.
     */
    public boolean handleOnBackPressed() {
        // By default the activity handles back itself.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getTitle is called twice, so an override must return the same value both times.
        if (getTitle() != null)
            getActivity().setTitle(getTitle());
    }

    @Override
    public void onStop() {
        // Dismissed before super.onStop so a dialog does not outlive the stopped fragment.
        dismissDialog();
        super.onStop();
    }

    protected void setUpImageView(Screen screenData, ImageLoader imageLoader, ImageView imageView, String type) {
        // Expects the "images" entry to map each type to a per-configuration URL map. Without it,
        // nothing loads and the view keeps its current image.
        Map suppInfo = screenData.getSuppInfo("images", Map.class);
        if (suppInfo == null) {
            return;
        }

        String imageUrl = null;
        Map<String, String> images = (Map<String, String>) suppInfo.get(type);

        if (images != null)
            imageUrl = BitmapUtils.getImageUrlForScreenConfiguration(getActivity(), images);

        // A missing URL, or one not starting with "http", leaves the image view unchanged.
        if (imageUrl != null && imageUrl.startsWith("http")) {
            imageLoader.displayImage(imageUrl, imageView);
        }
    }

    /**
     * Needs an attached activity, since both later steps use getActivity.
     */
    protected void cleanOrderTransactionDataAndFinish() {
        OrderModel.Instance().clearOrderPad();
        KeyboardUtils.hideKeyboard(getActivity());
        getActivity().finish();
    }

    public void showConfirmCancelPayment(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        String title = getString(R.string.L10N_PaymentConfirmation_title_PaymentPending);
        String message = getString(R.string.L10N_PaymentConfirmation_CancelCheckoutQuestion);

        // Not cancelable, so only yes or no closes it. Going through showDialog means it is also
        // dismissed on stop.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.sumup_btn_yes, positiveListener)
                .setNegativeButton(R.string.sumup_btn_no, negativeListener)
                .create();
        showDialog(dialog);
    }

    public void showDialog(Dialog dialog) {
        // Any earlier dialog is dismissed first, so only the latest one is showing.
        dismissDialog();
        mDialog = dialog;
        mDialog.show();
    }

    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Subclasses return false to leave the total bar's visibility untouched.
     */
    protected boolean shouldShowTotalBar() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shouldShowTotalBar()) {
            showTotalBar();
        }
    }

    private void showTotalBar() {
        View totalBar = getActivity().findViewById(R.id.order_total_bar);
        // Activities whose layout has no total bar are skipped.
        if (totalBar != null) {
            totalBar.setVisibility(View.VISIBLE);
        }
    }

    protected void sendAffiliateResponseError(int result, String lastError) {
        // Errors pass false as the last argument, like the success-without-receipt case; only
        // sendAffiliateResponseSuccessWithReceipt passes true.
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(), result, lastError, false);
    }

    protected void sendAffiliateResponseSuccessWithReceipt() {
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(),
                LoadSumUpPaymentsActivity.RESULT_CODE_SUCCESSFUL, "Transaction successful.", true);
    }

    protected void sendAffiliateResponseSuccessWithoutReceipt() {
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(),
                LoadSumUpPaymentsActivity.RESULT_CODE_SUCCESSFUL, "Transaction successful.", false);
    }
}
