/*
 * Shows the verification step for one refund, chosen by the id in the launch intent. It watches
 * the refunds manager for that refund among the active ones and attaches one observer to the
 * refund's state. On Verifying it runs auth verification and reports the outcome to the refund
 * before finishing. Any other state, or the refund leaving the active list, also finishes the
 * activity. Subclasses supply the manager.
 */
package com.zalsavel.payments.android.payment.refunds

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.readers.core.network.toAuthScopes
import java.util.UUID

abstract class RefundVerifyActivity : Activity() {

    /**
     * Read from the intent on every access; the launcher must put a UUID under KEY_REFUND_ID,
     * since the non-null cast fails otherwise.
     */
    private val refundId
        get() = intent.getSerializableExtra(KEY_REFUND_ID) as UUID

    private val toolbarColor
        get() = intent.getIntExtra(KEY_TOOLBAR_COLOR, Color.WHITE)

    private val refundsManagerObserver = object: StateObserver<RefundsManager.State> {
        override fun onNext(state: RefundsManager.State) {
            // Empty is handled as an empty active list, so onRefunds finishes the activity.
            when (state) {
                is RefundsManager.State.Empty -> onRefunds(listOf())
                is RefundsManager.State.HasRefunds -> onRefunds(state.active)
            }
        }
    }

    abstract val refundsManager: RefundsManager

    private var observedRefund: Refund? = null

    private var refundStateObserver: RefundStateObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is added here and removed in onDestroy.
        refundsManager.state.addObserver(refundsManagerObserver)
    }

    override fun onDestroy() {
        refundsManager.state.removeObserver(refundsManagerObserver)
        // The refund observer is removed from the refund it was attached to, kept in
        // observedRefund, before both references are cleared.
        refundStateObserver?.let { observedRefund?.state?.removeObserver(it) }
        refundStateObserver = null
        observedRefund = null
        super.onDestroy()
    }

    private fun onRefunds(active: List<Refund>) {
        // Only active refunds are searched, so a refund that has moved to finished or was never
        // scheduled closes the screen.
        val refund = active.firstOrNull { it.id == refundId }

        if (refund == null) {
            finish()
        } else if (refundStateObserver == null) {
            // One observer is added for the refund; later manager updates do not add more.
            val observer = RefundStateObserver(refund)
            observedRefund = refund
            refundStateObserver = observer
            refund.state.addObserver(observer)
        }
    }

    private fun onComplete(refund: Refund) {
        refund.action(Refund.Action.Internal.VerificationComplete)
        finish()
    }

    private fun onFailed(refund: Refund) {
        refund.action(Refund.Action.Internal.VerificationFailed)
        finish()
    }

    private inner class RefundStateObserver(private val refund: Refund): StateObserver<Refund.State> {
        override fun onNext(state: Refund.State) = when (state) {
            is Refund.State.Verifying -> {
                val scopes = Scope.Refund.toAuthScopes()
                state.auth.verify(this@RefundVerifyActivity, toolbarColor, scopes) {
                    // If onFailed throws, the exception is turned into a Failure as well, so the
                    // second block never calls onComplete for that outcome.
                    val result: Result<AuthData> = try {
                        when (it) {
                            is Result.Success -> it
                            is Result.Failure -> {
                                onFailed(refund)
                                it
                            }
                        }
                    } catch (ex: Exception) {
                        Result.Failure(throwable = ex)
                    }

                    // Only a Success reaches onComplete; a Failure was already reported above, and
                    // exceptions from onComplete are caught inside the callback.
                    try {
                        when (result) {
                            is Result.Success -> onComplete(refund)
                            is Result.Failure -> Unit
                        }
                    } catch (ex: Exception) {
                        Result.Failure(throwable = ex)
                    }
                }
            }

            else -> {
                // Any state other than Verifying ends the screen without sending an action to the
                // refund.
                finish()
            }
        }
    }
}
