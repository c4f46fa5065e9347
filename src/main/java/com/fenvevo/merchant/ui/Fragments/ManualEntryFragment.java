/*
 * Turns a typed card number into a paid transaction with two server calls. onButton encrypts the
 * digits first, so a missing or bad key stops before any transaction exists. It then posts the
 * checkout request. Only when that succeeds are the transaction ids stored and the manual entry
 * request sent, with the encrypted number and the checkout response. PaymentResponseHandler
 * completes or fails the transaction from the gateway's answer, and a failed checkout fails it as
 * well.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.util.Base64;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendManualEntryRequestEvent;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.util.Utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * A card number typed in: the checkout makes the transaction, then the gateway is paid with the
 * number, encrypted with the gateway's RSA key (the screen's encryption_key, X.509 in Base64).
 */
public class ManualEntryFragment extends InformationFragment {

    public static ManualEntryFragment newInstance(Screen screenData) {
        return withScreen(new ManualEntryFragment(), screenData);
    }

    @Override
    protected boolean hasInput() {
        return true;
    }

    @Override
    protected void onButton(ButtonData button) {
        final String encryptedPan;
        try {
            // Keeps only digits, so "4111 1111-1111 1111" becomes "4111111111111111"; Base64
            // decoding of a malformed key throws IllegalArgumentException, hence the second catch.
            encryptedPan = encrypt(getInput().replaceAll("[^0-9]", ""));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Utils.showMessage(getActivity(), getString(R.string.sumup_manual_entry_unavailable));
            return;
        }
        CoreState.getBus().post(new SendCheckoutRequestEvent(button.getDirective(),
                new RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout>(
                        ProgressDialogHelper.getProcessingDialog(getActivity())) {
                    @Override
                    public void onSuccess(rpcEventCheckout event) {
                        // Runs before the second request is posted, so the ids are stored whatever
                        // the gateway answers.
                        TransactionHelper.storeTransactionIdsForOrder(event);
                        CoreState.getBus().post(new SendManualEntryRequestEvent(
                                Directive.createForApiCall(Directive.Api.TXGW_MANUAL_ENTRY, Directive.Method.CHECKOUT),
                                new PaymentResponseHandler(), encryptedPan, event.getCheckoutResponseData()));
                    }

                    @Override
                    public void onError(rpcEvent event) {
                        TransactionHelper.failTransaction(event);
                    }
                }, null));
    }

    private String encrypt(String pan) throws GeneralSecurityException {
        String key = mScreenData.getSuppInfo("encryption_key", String.class);
        // An absent key is treated as a security failure, which onButton turns into the
        // unavailable message.
        if (key == null) {
            throw new GeneralSecurityException("No encryption key");
        }
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        // PKCS#1 v1.5 padding allows at most the key size in bytes less 11, which is 245 bytes
        // with a 2048-bit key and far above a card number's 19 ASCII digits; a longer input makes
        // doFinal throw, and onButton catches that.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // NO_WRAP keeps the Base64 text on one line, without the line breaks that DEFAULT would
        // add.
        return Base64.encodeToString(cipher.doFinal(pan.getBytes(StandardCharsets.US_ASCII)), Base64.NO_WRAP);
    }

    /** The gateway ended the payment. */
    static class PaymentResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventEmvServerResponse> {

        @Override
        public void onSuccess(rpcEventEmvServerResponse event) {
            TransactionHelper.completeTransaction(event);
        }

        @Override
        public void onError(rpcEvent event) {
            TransactionHelper.failTransaction(event);
        }
    }
}
