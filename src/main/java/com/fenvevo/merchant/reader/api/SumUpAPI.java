/*
 * Host-app entry points: login state and logout go through the identity module's AuthManager, and
 * login, checkout and payment settings open SDK activities whose results return to the caller's
 * onActivityResult under the given request code.
 */
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.di.IdentityModuleInjectionManager;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.api.SumUpPayment;
import com.fenvevo.merchant.ui.Activities.LoginActivity;
import com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity;

/**
 * The SDK's entry for the host app. The session is the identity module's, in the scope that
 * IdentityModuleInjectionManager opens; until that scope is open nobody is logged in.
 */
public class SumUpAPI {

    public static boolean isLoggedIn() {
        // Null until the identity module's scope is open, which counts as logged out.
        IdentityModuleInjectionManager identity = IdentityModuleInjectionManager.getInstance();
        return identity != null && identity.get(AuthManager.class).isAuthenticated();
    }

    public static void logout() {
        IdentityModuleInjectionManager identity = IdentityModuleInjectionManager.getInstance();
        if (identity != null) {
            // Nothing is cleared when the identity scope was never opened, so logout is then a
            // no-op.
            identity.get(AuthManager.class).clear();
        }
    }

    /**
     * The login keeps the host app's affiliate key for the SDK's later calls. The result comes back
     * to the activity's onActivityResult with the extras LoginActivity.EXTRA_RESULT_CODE and
     * LoginActivity.EXTRA_MESSAGE.
     */
    public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
        // login must not be null; its affiliate key travels as EXTRA_AFFILIATE_KEY.
        activity.startActivityForResult(new Intent(activity, LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_AFFILIATE_KEY, login.getAffiliateKey()), requestCode);
    }

    /**
     * Starts the SDK's checkout of the payment. The result comes back to the activity's
     * onActivityResult under requestCode, RESULT_OK for a successful payment, with the extras
     * LoadSumUpPaymentsActivity.EXTRA_RESULT_CODE (1 successful, 2 failed, 3 no position) and
     * EXTRA_MESSAGE, and for a transaction its code (EXTRA_TX_CODE) and details (EXTRA_TX_INFO).
     */
    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        // The intent for the payment comes from LoadSumUpPaymentsActivity.getIntent.
        activity.startActivityForResult(LoadSumUpPaymentsActivity.getIntent(activity, payment), requestCode);
    }

    public static void openPaymentSettingsActivity(Activity activity, int requestCode) {
        // Results come back under requestCode; no extras are added here.
        activity.startActivityForResult(new Intent(activity, PaymentSettingsActivity.class), requestCode);
    }
}
