/*
 * Takes a payment request from another app and prepares it: the intent's extras are read into the
 * order and the receipt contact details, then the merchant's details are loaded, and once they
 * arrive a request for the checkout flow is posted on the bus. When the flow's screens come back,
 * the checkout screen is started with the result forwarded to it and this screen finishes. On any
 * failure this screen itself gives the app a failed result, and the static sendAffiliateResponse
 * lets later screens give the one answer the request expects.
 */
package com.fenvevo.merchant.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionInfo;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDetails;
import com.fenvevo.merchant.events.SendCheckoutFlowRequestEvent;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity;
import com.fenvevo.merchant.util.BigDecimalUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Where an app's payment request enters the SDK (started for a result): it takes the payment's
 * parameters (ApiParameter) as the order, loads the merchant's details, asks the back end for the
 * checkout's screens and hands over to the checkout screen, which answers the app in its place.
 * The answer to the app (sendAffiliateResponse) is the result's extras: EXTRA_RESULT_CODE (1
 * successful, 2 failed, 3 no position), EXTRA_MESSAGE, and for a transaction EXTRA_TX_CODE,
 * EXTRA_TX_INFO and EXTRA_RECEIPT_SENT.
 */
public class LoadSumUpPaymentsActivity extends AppCompatActivity {

    /**
     * Keys of the result extras the calling app reads; changing them breaks that app's side of the
     * exchange.
     */
    public static final String EXTRA_RESULT_CODE = "smp-result-code";
    public static final String EXTRA_MESSAGE = "smp-message";
    public static final String EXTRA_TX_CODE = "smp-tx-code";
    public static final String EXTRA_TX_INFO = "smp-tx-info";
    public static final String EXTRA_RECEIPT_SENT = "smp-receipt-sent";

    public static final int RESULT_CODE_SUCCESSFUL = 1;
    public static final int RESULT_CODE_FAILED = 2;

    /**
     * Passed to the parameter reader along with the intent, which ApiUtils uses when it collects
     * the parameters.
     */
    private static final String CALLBACK_ACTIVITY_FOR_RESULT = "activity_for_result";

    /** The request of a payment, as SumUpAPI.checkout starts it. */
    public static Intent getIntent(Context context, SumUpPayment payment) {
        // Every extra is put even when its value is null; only the currency needs a check, since
        // its ISO code is read from a currency object.
        Intent intent = new Intent(context, LoadSumUpPaymentsActivity.class)
                .putExtra(ApiParameter.AFFILIATE_KEY.canonicalName(), payment.getAffiliateKey())
                .putExtra(ApiParameter.TOTAL.canonicalName(), payment.getTotal())
                .putExtra(ApiParameter.TIP.canonicalName(), payment.getTip())
                .putExtra(ApiParameter.TITLE.canonicalName(), payment.getTitle())
                .putExtra(ApiParameter.FOREIGN_TX_ID.canonicalName(), payment.getForeignTransactionId())
                .putExtra(ApiParameter.RECEIPT_EMAIL.canonicalName(), payment.getReceiptEmailAddress())
                .putExtra(ApiParameter.RECEIPT_MOBILE_PHONE.canonicalName(), payment.getReceiptPhoneNumber())
                .putExtra(ApiParameter.ADDITIONAL_INFO.canonicalName(), payment.getAdditionalInfo())
                .putExtra(ApiParameter.SKIP_SUCCESS_SCREEN.canonicalName(), payment.isSkipSuccess());
        if (payment.getCurrency() != null) {
            // Stored as the ISO code string, which onCreate reads back with getString.
            intent.putExtra(ApiParameter.CURRENCY.canonicalName(), payment.getCurrency().getIsoCode());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a recreated screen is still waiting for what it asked before
        if (savedInstanceState != null) {
            // Returning here leaves the order and the pending call as they were, so nothing is
            // started twice.
            return;
        }
        final UserModel userModel = CoreState.Instance().get(UserModel.class);
        if (!userModel.isLoggedIn()) {
            // answer is called directly because the receipt contact details are not filled in yet,
            // so sendAffiliateResponse would return without setting any result.
            answer(this, RESULT_CODE_FAILED, "Not logged in.", false);
            finish();
            return;
        }
        Bundle params = ApiUtils.getNormalisedParameters(ApiUtils.getParametersFromIntent(getIntent(), CALLBACK_ACTIVITY_FOR_RESULT));
        // The amounts come in as Serializable and are turned into BigDecimal; a boolean that is
        // missing reads as false, so the success screen is shown by default.
        OrderModel.Instance().setOrder(
                BigDecimalUtils.getBigDecimal(params.getSerializable(ApiParameter.TOTAL.canonicalName())),
                BigDecimalUtils.getBigDecimal(params.getSerializable(ApiParameter.TIP.canonicalName())),
                params.getString(ApiParameter.CURRENCY.canonicalName()),
                params.getString(ApiParameter.TITLE.canonicalName()),
                params.getString(ApiParameter.FOREIGN_TX_ID.canonicalName()),
                additionalInfo(params.getSerializable(ApiParameter.ADDITIONAL_INFO.canonicalName())),
                params.getBoolean(ApiParameter.SKIP_SUCCESS_SCREEN.canonicalName()));
        // Filled in before the details are loaded, so sendAffiliateResponse can answer the app if
        // that call fails.
        userModel.APIInformation().populate(params.getString(ApiParameter.RECEIPT_EMAIL.canonicalName()),
                params.getString(ApiParameter.RECEIPT_MOBILE_PHONE.canonicalName()));

        // the merchant's checkout preference (its reader) comes with the details
        userModel.loadUserDetails(new RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetDetails>(
                ProgressDialogHelper.getProcessingDialog(this)) {
            @Override
            public void onSuccess(rpcEventGetDetails event) {
                // Called for its side effect before the flow request is posted; the returned
                // controller is not used here.
                CoreState.Instance().getCheckoutFlowController();
                CoreState.getBus().post(new SendCheckoutFlowRequestEvent(LoadSumUpPaymentsActivity.this,
                        new CheckoutFlowResponseHandler()));
            }

            @Override
            public void showErrorMessage(rpcEvent event) {
            }

            @Override
            public void onError(rpcEvent event) {
                failed(event);
            }
        });
    }

    /**
     * The message for the user becomes the app's EXTRA_MESSAGE; the activity then finishes, which
     * delivers the result.
     */
    private void failed(rpcEvent event) {
        sendAffiliateResponse(this, RESULT_CODE_FAILED, event.getPrintableErrorMessage(), false);
        finish();
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> additionalInfo(Serializable value) {
        // Only a Map is copied into a new HashMap; any other value, or none, gives null. The cast
        // does not check that the entries are really strings.
        return value instanceof Map ? new HashMap<String, String>((Map<String, String>) value) : null;
    }

    /**
     * Answers the app that asked for the payment, once: the activity's result, which the checkout
     * screens hand on to the app. Nothing is answered outside such a request, nor a second time.
     */
    public static void sendAffiliateResponse(Activity activity, int resultCode, String message, boolean receiptSent) {
        UserModel userModel = CoreState.Instance().get(UserModel.class);
        // Unpopulated means no request is waiting for an answer, or it has already been answered.
        if (!userModel.APIInformation().isApiInformationPopulated()) {
            return;
        }
        // Cleared before answering, so a second call returns at the check above and a request gets
        // one answer only.
        userModel.APIInformation().clear();
        answer(activity, resultCode, message, receiptSent);
    }

    private static void answer(Activity activity, int resultCode, String message, boolean receiptSent) {
        Intent data = new Intent()
                .putExtra(EXTRA_RESULT_CODE, resultCode)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_RECEIPT_SENT, receiptSent);
        // The order's current transaction, if any, adds its code and details to the result.
        OrderModel.Transaction transaction = OrderModel.Instance().getTransaction();
        if (transaction != null) {
            data.putExtra(EXTRA_TX_CODE, transaction.getTxCode());
            TransactionInfo info = transaction.getTransactionInfo();
            if (info != null) {
                data.putExtra(EXTRA_TX_INFO, info);
            }
        }
        // Only RESULT_CODE_SUCCESSFUL maps to RESULT_OK; every other code is RESULT_CANCELED, with
        // the data still attached so the app can read why.
        activity.setResult(resultCode == RESULT_CODE_SUCCESSFUL ? RESULT_OK : RESULT_CANCELED, data);
    }

    /** The checkout's screens arrived: the checkout screen takes over, and the app's answer with it. */
    private class CheckoutFlowResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        CheckoutFlowResponseHandler() {
            super(ProgressDialogHelper.getProcessingDialog(LoadSumUpPaymentsActivity.this));
        }

        @Override
        public void onSuccess(rpcEventCheckout event) {
            startActivity(new Intent(LoadSumUpPaymentsActivity.this, CheckoutAPIDrivenPageActivity.class)
                    .putExtra(CheckoutAPIDrivenPageActivity.EXTRA_JSON_DATA, event.getResultString())
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            // Finishing right after the start removes this screen from the back stack; the
            // forwarded result no longer depends on it.
            finish();
        }

        @Override
        public void showErrorMessage(rpcEvent event) {
        }

        @Override
        public void onError(rpcEvent event) {
            failed(event);
        }
    }
}
