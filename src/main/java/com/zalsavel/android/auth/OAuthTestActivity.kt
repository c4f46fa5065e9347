/*
 * Test screen with two buttons that drive the auth service obtained from the service locator.
 * Login is handed to LoginClickListener with the base scopes, and verify asks for the base scopes
 * plus two refund scopes. Each flow's result only makes its own success or failure view visible;
 * neither hides the other view.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.zalsavel.android.auth.model.AuthData

class OAuthTestActivity : Activity() {

    /**
     * Resolved from ServiceLocator on every read, because the delegate's getValue calls locate
     * each time, so nothing is cached in this field.
     */
    internal val zalsaVelAuth: ZalsaVelAuthInternal by serviceLocator()

    internal val baseScopes = arrayOf(
            "READ:PURCHASE", "WRITE:PURCHASE", "READ:PRODUCT", "WRITE:PRODUCT", "READ:FINANCE", "WRITE:FINANCE",
            "READ:USERINFO", "WRITE:USERINFO", "READ:ONLINEPAYMENT", "WRITE:ONLINEPAYMENT", "READ:PAYMENT", "WRITE:PAYMENT",
            "ALL:INTERNAL"
    )

    /**
     * The array plus operator builds a new array of the 13 base scopes followed by the 2 refund
     * scopes, 15 in all.
     */
    private val verifyScopes = baseScopes + arrayOf(
            "WRITE:REFUND",
            "WRITE:REFUND2"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oauth_test)

        findViewById<Button>(R.id.login)
                .setOnClickListener(LoginClickListener(this))

        findViewById<Button>(R.id.verify)
                .setOnClickListener {
                    // The verify request reuses Color.GREEN as its toolbar colour, the same value
                    // login passes, so both flows look alike.
                    zalsaVelAuth.verify(
                            activity = this,
                            toolbarColor = Color.GREEN,
                            scopes = verifyScopes,
                            onResult = ::handleVerifyResult
                    )
                }
    }

    private fun handleVerifyResult(result: Result<AuthData>) {
        result.onSuccess {
            findViewById<View>(R.id.verifySuccess).visibility = View.VISIBLE
        }.onFailure {
            findViewById<View>(R.id.verifyFail).visibility = View.VISIBLE
        }
    }

}
