/*
 * Holds the username, password and merchant account as package-visible strings behind public
 * getters. Nothing here checks them; AdyenLibManager treats null and empty alike as missing.
 */
package com.fenvevo.adyen;

/**
 * The merchant's account with the Adyen acquirer, as the back end sends it with the user details;
 * AdyenLibManager logs the Miura reader library in with it.
 */
public class AdyenCredentials {

    String mUsername;
    String mPassword;
    String mMerchantAccount;

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getMerchantAccount() {
        return mMerchantAccount;
    }
}
