/*
 * Runs one refund as a state machine. action() reduces each action against the current state
 * inside MutableState.update. The mutate handler reacts to entering Verifying or Refunding by
 * opening the verification activity or by sending the refund request. Network results never set
 * state directly. They post Internal actions through the events loop, so every transition goes
 * through reduce. Actions that don't match the current state are ignored, so a late or repeated
 * result does not change a finished refund.
 */
package com.zalsavel.payments.android.payment.refunds

import android.content.Intent
import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.network.RefundRequest
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import java.io.IOException
import java.net.HttpURLConnection
import java.util.UUID

/**
 * Path of the refund on the card-payment backend. The same path also appears in the request log
 * line.
 */
private const val URL_PLANET_REFUND = "cardpayment/refund"

/**
 * A refund runs WaitingConfirmation -> Verifying -> Refunding -> Completed, or ends Failed: when
 * the merchant cancels, the verification fails or the backend refuses. The verification runs in
 * [refundActivity]; the refund request goes to the card-payment backend with refund scope.
 */
internal class RefundImpl(
    private val refundActivity: Class<out RefundVerifyActivity>,
    private val auth: ZalsaVelAuth,
    private val network: Network,
    private val translations: Translations,
    private val refundInfo: RefundInfo,
    private val appInfo: AppInfo,
    private val platformInfo: PlatformInfo,
    private val locationInfo: LocationInfo,
    private val eventsLoop: EventsLoop = TransactionsManager.eventsLoop,
    private val responseParser: ResponseParser = ResponseParser.create()
) : Refund {

    override val id: UUID
        get() = refundInfo.id

    /**
     * Starts in WaitingConfirmation. mutate is passed as the change handler, taking the old and
     * new state.
     */
    private val _state = MutableState.create<Refund.State>(Refund.State.WaitingConfirmation(refundInfo), ::mutate)

    /**
     * Exposed as the read-only State type, so callers can observe it but not set it.
     */
    override val state: com.zalsavel.android.commons.state.State<Refund.State> = _state

    /**
     * Logger tagged with the refund id, so lines from different refunds can be told apart.
     */
    private val logger = Log.refundsManager[refundInfo.id.toString()]

    /** Confirm opens the verification screen; it needs the host from the action. */
    private var pendingConfirm: Refund.Action.Confirm? = null

    /**
     * Computes the next state from the current one inside update. It logs every action, including
     * no-op ones where the next state equals the current one.
     */
    override fun action(action: Refund.Action) {
        _state.update { current ->
            val next = reduce(current, action)
            logger.d("State $current -> $next. Action: $action")
            next
        }
    }

    /**
     * A transition table that is pure apart from storing pendingConfirm. Each Internal action
     * applies only in its own state: Refunded while Verifying returns Verifying unchanged. Start
     * never changes anything, and Cancel works only before confirmation.
     */
    private fun reduce(current: Refund.State, action: Refund.Action): Refund.State = when (action) {
        is Refund.Action.Start -> current
        is Refund.Action.Cancel -> when (current) {
            is Refund.State.WaitingConfirmation -> Refund.State.Failed(refundInfo, RefundFailureReason.Failed(translations))
            else -> current
        }
        is Refund.Action.Confirm -> when (current) {
            is Refund.State.WaitingConfirmation -> {
                // Stored before the state changes, because startVerification reads the host
                // activity from it when mutate sees Verifying entered.
                pendingConfirm = action
                Refund.State.Verifying(refundInfo, auth)
            }
            else -> current
        }
        is Refund.Action.Internal.VerificationComplete -> when (current) {
            is Refund.State.Verifying -> Refund.State.Refunding(refundInfo)
            else -> current
        }
        is Refund.Action.Internal.VerificationFailed -> when (current) {
            is Refund.State.Verifying -> Refund.State.Failed(refundInfo, RefundFailureReason.NotAuthorized(translations))
            else -> current
        }
        is Refund.Action.Internal.Refunded -> when (current) {
            is Refund.State.Refunding -> Refund.State.Completed(refundInfo, action.payload)
            else -> current
        }
        is Refund.Action.Internal.RefundFailed -> when (current) {
            is Refund.State.Refunding -> Refund.State.Failed(refundInfo, action.reason)
            else -> current
        }
    }

    /**
     * Side effects fire only when a state is entered, not while it is kept. A repeated no-op
     * action does not reopen the screen or resend the request.
     */
    private fun mutate(old: Refund.State, new: Refund.State) {
        when {
            new is Refund.State.Verifying && old !is Refund.State.Verifying -> startVerification()
            new is Refund.State.Refunding && old !is Refund.State.Refunding -> sendRefund()
        }
    }

    private fun startVerification() {
        // Without a stored Confirm there is no host activity, so nothing opens. Clearing the field
        // makes each Confirm single-use.
        val confirm = pendingConfirm ?: return
        pendingConfirm = null
        // The activity receives the refund id under KEY_REFUND_ID. The toolbar color is added only
        // when Confirm carried one.
        val intent = Intent(confirm.host, refundActivity)
            .putExtra(KEY_REFUND_ID, refundInfo.id)
        confirm.toolbarColor?.let { intent.putExtra(KEY_TOOLBAR_COLOR, it) }
        // Started from the host activity the app passed in Confirm.
        confirm.host.startActivity(intent)
    }

    private fun sendRefund() {
        // The body is built from refundInfo, namely the amount, the card payment id and the app's
        // reference, plus app and platform info and the last known location.
        val body = RefundRequest.create(appInfo, platformInfo, locationInfo.lastKnown)
            .amount(refundInfo.amount)
            .cardPaymentUuid(refundInfo.cardPayment.cardPaymentUUID)
            .reference(refundInfo.reference)
            .build()
        logger.d("App -> Backend [$URL_PLANET_REFUND] $body")
        // Sent through the planet client with refund scope. RefundCallback turns the answer into
        // an Internal action.
        network.planet(Scope.Refund).request(URL_PLANET_REFUND, body, RefundCallback())
    }

    /**
     * Callback results go through the events loop instead of calling action() directly.
     */
    private fun post(action: Refund.Action) = eventsLoop.post { action(action) }

    /**
     * The backend answers with the refund's id, or with a result code (such as
     * "#AlreadyRefunded") that names why it refused.
     */
    private inner class RefundCallback : NetworkClient.Callback {

        override fun onFailure(e: IOException) {
            logger.e("Refund request failed", e)
            // A transport failure becomes NetworkError, which moves Refunding to Failed.
            post(Refund.Action.Internal.RefundFailed(RefundFailureReason.NetworkError(translations)))
        }

        override fun onResponse(response: NetworkClient.Response) {
            // Every path yields a failure reason, except a successful refund. That path posts
            // Refunded and returns early, skipping the RefundFailed post below.
            val reason = try {
                when {
                    // Only 401 gives NotAuthorized here. A 403 falls to the non-success branch as
                    // TechnicalError.
                    response.code == HttpURLConnection.HTTP_UNAUTHORIZED ->
                        RefundFailureReason.NotAuthorized(translations)
                    !response.isSuccessful -> RefundFailureReason.TechnicalError(translations)
                    else -> {
                        val body = response.body()
                        logger.d("App <- Backend $body")
                        // A null or empty body is not parsed and counts as a technical error, as
                        // does a parsed response without a payload.
                        val parsed = if (body.isNullOrEmpty()) null else responseParser.parse(body)
                        when {
                            parsed == null || !parsed.hasPayload -> RefundFailureReason.TechnicalError(translations)
                            else -> {
                                val payload = parsed.payload(RefundPayloadParser(refundInfo))
                                // Success needs both a parsed status of 200 and a refund object. A
                                // status of 200 with only a resultCode still fails. Otherwise the
                                // resultCode, such as "#AlreadyRefunded", is mapped to a failure
                                // reason.
                                if (parsed.status == 200 && payload.refund != null) {
                                    post(Refund.Action.Internal.Refunded(payload.refund))
                                    return
                                }
                                (payload.resultCode ?: "").toRefundFailureReason(translations)
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                // An IOException from parsing the body or the payload is logged and becomes
                // TechnicalError.
                logger.e("Refund response processing failed", e)
                RefundFailureReason.TechnicalError(translations)
            }
            // Reached for every outcome except a successful refund.
            post(Refund.Action.Internal.RefundFailed(reason))
        }
    }
}
