/*
 * Caches the merchant's account details from the back end and derives the answers the SDK needs:
 * feature settings, the selected checkout preference, country, support number, merchant code and
 * reader credentials. Details arrive only through postForDetails, which stores a successful answer
 * before passing the event on, so the handler already sees the new values. Every getter copes with
 * missing details by falling back to empty settings or user objects, an empty list, an empty
 * string or null. The affiliate key lives in the stored preferences, and APIInformation holds the
 * receipt contacts of a checkout an app requested.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.adyen.AdyenCredentials;
import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.di.IdentityModuleInjectionManager;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcActions.rpcActionGetDetails;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateSettings;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDetails;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.managers.UserPreferencesManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The logged-in merchant as the SDK knows it: the account details the back end last sent
 * (UserDetails), and the affiliate key the host app logged in with. One instance lives in
 * CoreState's scope.
 */
public class UserModel {

    private static final String AFFILIATE_KEY = "affiliate_key";

    private final UserPreferencesManager mPreferences;
    private final APIInformation mApiInformation = new APIInformation();
    /**
     * Null until the first successful answer. A failed answer leaves the previous details in
     * place.
     */
    private UserDetails mUserDetails;

    public UserModel(UserPreferencesManager preferences) {
        mPreferences = preferences;
    }

    /** A session of the identity module, the one SumUpAPI reports. */
    public boolean isLoggedIn() {
        IdentityModuleInjectionManager identity = IdentityModuleInjectionManager.getInstance();
        // False when the identity module was never set up, instead of failing.
        return identity != null && identity.get(AuthManager.class).isAuthenticated();
    }

    /** The number the merchant calls for support (digits only), or null before the details arrive. */
    public String getSupportPhoneNumber() {
        UserDetails.Data data = mUserDetails == null ? null : mUserDetails.getData();
        UserDetails.SupportPhone phone = data == null ? null : data.getSupportPhone();
        return phone == null ? null : phone.getUnformatted();
    }

    /** The host app's affiliate key given at the last login; kept across starts of the app. */
    public String getAffiliateKey() {
        // Null when no key was ever stored.
        return mPreferences.getKV(AFFILIATE_KEY, null);
    }

    public void setAffiliateKey(String affiliateKey) {
        mPreferences.setKV(AFFILIATE_KEY, affiliateKey);
    }

    /** What the app that called the SDK's checkout asked for; not populated outside such a call. */
    public APIInformation APIInformation() {
        return mApiInformation;
    }

    /** The running checkout is one that an app asked for through the SDK's API. */
    public boolean isAffiliateTransaction() {
        // True from populate until clear on the shared APIInformation.
        return mApiInformation.isApiInformationPopulated();
    }

    /** Asks the back end for the merchant's details; they are kept before the handler hears of them. */
    public void loadUserDetails(RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetDetails> handler) {
        postForDetails(new rpcActionGetDetails(), handler);
    }

    /** Sends a change of the settings; the back end answers with the details as they now are. */
    public void sendUserSettingsUpdate(rpcActionUpdateSettings action,
                                       RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetDetails> handler) {
        postForDetails(action, handler);
    }

    private void postForDetails(rpcAction action,
                                final RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetDetails> handler) {
        rpcManager.Instance().postAction(action, new RpcEventProgressHelper.RpcEventHandler() {
            @Override
            public void onResponse(rpcEvent event) {
                // On success the event is read as rpcEventGetDetails, the answer type both the
                // details request and the settings update share here. The handler is called either
                // way.
                if (event.isSuccessful()) {
                    // Stored before handler.onResponse, so anything the handler reads through this
                    // model sees the new details.
                    mUserDetails = ((rpcEventGetDetails) event).getUserDetails();
                }
                handler.onResponse(event);
            }
        });
    }

    public FeatureSetting getCashPaymentFeatureSetting() {
        return getSettings().getCashPayment();
    }

    public FeatureSetting getMobilePaymentFeatureSetting() {
        return getSettings().getMobilePayment();
    }

    public FeatureSetting getReaderPaymentFeatureSetting() {
        return getSettings().getReaderPayment();
    }

    public List<CheckoutPreference> getCheckoutPreferences() {
        return mUserDetails == null ? Collections.<CheckoutPreference>emptyList() : mUserDetails.getCheckoutPreferences();
    }

    /** -1 while the merchant has chosen none. */
    public int getSelectedCheckoutPreferenceId() {
        Integer id = getSettings().getCheckoutPreferenceId();
        // A settings object without an id, including the empty fallback used before details
        // arrive, gives -1.
        return id == null ? -1 : id;
    }

    /** The chosen preference, or null while none is chosen. */
    public CheckoutPreference getSelectedCheckoutPreference() {
        int id = getSelectedCheckoutPreferenceId();
        // Returns the first preference with a matching id, so with duplicate ids the earliest in
        // the list wins. No match gives null.
        for (CheckoutPreference preference : getCheckoutPreferences()) {
            if (preference.getId() == id) {
                return preference;
            }
        }
        return null;
    }

    public boolean isPrintingUnavailable() {
        return getSettings().isPrintersUnavailable();
    }

    /** The ISO code of the business's country; empty before the details arrive. */
    public String getBusinessCountryCode() {
        UserDetails.Business business = mUserDetails == null ? null : mUserDetails.getBusiness();
        if (business == null || business.getCountry() == null || business.getCountry().getIsoCode() == null) {
            // Empty rather than null, so getLocalisedBusinessCountryName can always build a
            // Locale.
            return "";
        }
        return business.getCountry().getIsoCode();
    }

    /** The business's country in the device's language. */
    public String getLocalisedBusinessCountryName() {
        // An empty code gives a Locale with no country, whose display name is an empty string.
        return new Locale("", getBusinessCountryCode()).getDisplayCountry();
    }

    /** The merchant's support line as shown to the user; null when the back end gave none. */
    public String getUserVisibleSupportPhoneNumber() {
        UserDetails.Data data = mUserDetails == null ? null : mUserDetails.getData();
        return data == null || data.getSupportPhone() == null ? null : data.getSupportPhone().getFormatted();
    }

    public String getMerchantCode() {
        UserDetails.Business business = mUserDetails == null ? null : mUserDetails.getBusiness();
        return business == null ? null : business.getMerchantCode();
    }

    public AdyenCredentials getAdyenCredentials() {
        return getUser().getAdyenCredentials();
    }

    public String getStoneCredentials() {
        return getUser().getStoneCredentials();
    }

    /** Before the details arrive every feature reads as unavailable. */
    private UserDetails.Settings getSettings() {
        if (mUserDetails == null || mUserDetails.getSettings() == null) {
            // A new default object on every call, never stored, so anything set on it is lost.
            return new UserDetails.Settings();
        }
        return mUserDetails.getSettings();
    }

    private UserDetails.User getUser() {
        if (mUserDetails == null || mUserDetails.getUser() == null) {
            // The same fallback for the user part, so the credential getters return what an empty
            // User holds instead of throwing.
            return new UserDetails.User();
        }
        return mUserDetails.getUser();
    }

    /**
     * The payment an app asked for through the SDK's API (LoadSumUpPaymentsActivity): the
     * customer's contacts for the receipt, kept while the call runs; the answer to the app ends it.
     */
    public static class APIInformation {

        /**
         * Kept apart from the contacts, so a call that brings neither email nor phone still counts
         * as populated.
         */
        private boolean mPopulated;
        private String mReceiptEmailAddress;
        private String mReceiptPhoneNumber;

        public boolean isApiInformationPopulated() {
            return mPopulated;
        }

        public void populate(String receiptEmailAddress, String receiptPhoneNumber) {
            mPopulated = true;
            mReceiptEmailAddress = receiptEmailAddress;
            mReceiptPhoneNumber = receiptPhoneNumber;
        }

        public void clear() {
            // Resets all three together, so isAffiliateTransaction turns false.
            mPopulated = false;
            mReceiptEmailAddress = null;
            mReceiptPhoneNumber = null;
        }

        public String getReceiptEmailAddress() {
            return mReceiptEmailAddress;
        }

        public String getReceiptPhoneNumber() {
            return mReceiptPhoneNumber;
        }
    }
}
