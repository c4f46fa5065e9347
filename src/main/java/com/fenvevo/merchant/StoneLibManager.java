/*
 * Stands in for the acquirer's login: the listener is called once, on the caller's thread, with
 * success when credentials were given and with an error when they are null or empty.
 */
package com.fenvevo.merchant;

/**
 * Logs the merchant into the Stone acquirer's library for the PAX reader. The Stone library is not
 * part of this build: the login succeeds when the back end gave the merchant Stone credentials and
 * fails without.
 */
public class StoneLibManager {

    public interface OnTaskCompleteListener {
        void onSuccess();

        void onError();
    }

    /** isRetry: whether an earlier login is being repeated; the outcome is the same. */
    public void login(String stoneCredentials, boolean isRetry, OnTaskCompleteListener listener) {
        // An empty string fails just like null, so "" never counts as credentials.
        if (stoneCredentials == null || stoneCredentials.isEmpty()) {
            listener.onError();
        } else {
            listener.onSuccess();
        }
    }
}
