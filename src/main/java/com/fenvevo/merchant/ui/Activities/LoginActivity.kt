/*
 * Runs a login through the identity module's AuthManager and finishes with a result that the
 * caller reads from two extras. onCreate starts the authorization once. Its answer comes back
 * through onActivityResult under AuthManager.RC_AUTH, where finalizeAuthorization decides between
 * success and failure. Every path ends in finishWithResult, which sets the activity result and
 * closes the screen.
 */
package com.fenvevo.merchant.ui.Activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.AuthManager
import com.fenvevo.identity.di.IdentityModuleInjectionManager
import com.fenvevo.merchant.CoreState
import com.fenvevo.merchant.Models.UserModel
import com.fenvevo.merchant.R
import kotlinx.coroutines.launch

/**
 * The SDK's login: the identity module's authorization against the server named by the
 * string sumup_url_live_auth, answered to the caller with a result code and message. A successful
 * login keeps the host app's affiliate key (EXTRA_AFFILIATE_KEY) in the SDK's UserModel.
 */
class LoginActivity : AppCompatActivity() {

    companion object {
        /**
         * The extras and codes the caller reads; these codes are separate from the activity's own
         * RESULT_OK and RESULT_CANCELED.
         */
        const val EXTRA_RESULT_CODE = "smp-result-code"
        const val EXTRA_MESSAGE = "smp-message"
        const val EXTRA_AFFILIATE_KEY = "affiliate-key"
        const val RESULT_CODE_SUCCESS = 1
        const val RESULT_CODE_FAILED = 2
    }

    private lateinit var authManager: AuthManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the identity module's existing injection manager, or builds one from this activity
        // when there is none.
        val identity = IdentityModuleInjectionManager.getInstance()
            ?: IdentityModuleInjectionManager(this)
        authManager = identity.get(AuthManager::class.java)
        // A recreated screen is still waiting for the authorization it started before.
        if (savedInstanceState == null) {
            // The coroutine belongs to this activity's lifecycle scope and is cancelled when the
            // activity is destroyed.
            lifecycleScope.launch {
                try {
                    authManager.showAuthorization(this@LoginActivity, getString(R.string.sumup_url_live_auth))
                } catch (e: Throwable) {
                    Log.e("Login could not start", e)
                    finishWithResult(RESULT_CODE_FAILED, "Login failed.")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of other requests are ignored.
        if (requestCode != AuthManager.RC_AUTH) {
            return
        }
        // No data means there is nothing to finalize, which is reported as a failure.
        if (data == null) {
            finishWithResult(RESULT_CODE_FAILED, "Login failed.")
            return
        }
        authManager.finalizeAuthorization(data, object : AuthManager.AuthorizationCallback {
            override fun onSuccess(accessToken: String) {
                // The key is read from the intent that started this activity at the moment of
                // success, not in onCreate.
                CoreState.Instance().get(UserModel::class.java)
                    .setAffiliateKey(intent.getStringExtra(EXTRA_AFFILIATE_KEY))
                finishWithResult(RESULT_CODE_SUCCESS, "Login successful.")
            }

            override fun onError() {
                finishWithResult(RESULT_CODE_FAILED, "Login failed.")
            }
        })
    }

    private fun finishWithResult(resultCode: Int, message: String) {
        val data = Intent()
            .putExtra(EXTRA_RESULT_CODE, resultCode)
            .putExtra(EXTRA_MESSAGE, message)
        // Success maps to RESULT_OK and anything else to RESULT_CANCELED; the detailed code still
        // travels in the extras.
        setResult(if (resultCode == RESULT_CODE_SUCCESS) RESULT_OK else RESULT_CANCELED, data)
        finish()
    }
}
