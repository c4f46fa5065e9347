/*
 * Checks the credentials and answers on the calling thread, calling the listener exactly once:
 * onSuccess when nothing is missing, otherwise onError with one plain String per missing item.
 */
package com.fenvevo.merchant;

import com.fenvevo.adyen.AdyenCredentials;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs the merchant into the Adyen acquirer's reader library for the Miura reader. The Adyen
 * library is not part of this build: the login checks that the merchant's credentials from the
 * back end are complete, and fails naming what is missing.
 */
public class AdyenLibManager {

    public interface LoginCompleteListener {
        void onSuccess();

        void onError(List<Object> errors);
    }

    public void login(AdyenCredentials credentials, LoginCompleteListener listener) {
        List<Object> errors = new ArrayList<Object>();
        // Null credentials give the single error "no Adyen credentials" and skip the field checks,
        // while an empty username and password give two errors.
        if (credentials == null) {
            errors.add("no Adyen credentials");
        } else {
            if (isEmpty(credentials.getUsername())) {
                errors.add("no username");
            }
            if (isEmpty(credentials.getPassword())) {
                errors.add("no password");
            }
            if (isEmpty(credentials.getMerchantAccount())) {
                errors.add("no merchant account");
            }
        }
        if (errors.isEmpty()) {
            // The listener is called directly, so it must not be null.
            listener.onSuccess();
        } else {
            listener.onError(errors);
        }
    }

    private static boolean isEmpty(String text) {
        // Text made only of spaces counts as present.
        return text == null || text.isEmpty();
    }
}
