/*
 * Keeps active and finished refunds as observable state and looks up card payments before a
 * refund. Each action is reduced inside state.update. A ScheduleRefund with a new id builds the
 * refund through refundFactory, attaches refundObserver and starts it. When the refund reports
 * Completed or Failed, the observer dispatches RefundFinished, which moves it into a capped
 * finished list. Retrieval first loads the user config to get a currency, then queries the read
 * endpoint, and hands checkRefundable, which calls the refundable endpoint by payment UUID, to the
 * response callback.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.network.CardPaymentPayloadParser
import com.zalsavel.payments.android.payment.refunds.RefundsManager.State.HasRefunds
import com.zalsavel.payments.android.readers.core.Translations
import java.net.URLEncoder
import java.util.Currency
import java.util.UUID
import kotlin.math.max

/**
 * eventsLoop defaults to the loop shared with TransactionsManager and is used only to wrap
 * retrieval callbacks.
 */
class RefundsManagerImpl internal constructor(
    private val auth: ZalsaVelAuth,
    private val network: Network,
    private val translations: Translations,
    private val refundFactory: (RefundInfo) -> Refund,
    private val eventsLoop: EventsLoop = TransactionsManager.eventsLoop
) : RefundsManager {

    /**
     * Starts Empty and becomes HasRefunds on the first scheduled refund. No reducer returns Empty
     * from HasRefunds, so it stays HasRefunds even when both lists are empty.
     */
    override val state: MutableState<RefundsManager.State> =
        MutableState.create(RefundsManager.State.Empty)

    override fun retrieveCardPayment(
        referenceId: String,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        // Every outcome below, including the empty-id failure, goes through this wrapper rather
        // than the raw callback.
        val callbackWrapper = CallbackWrapper(eventsLoop, callback)

        // An empty reference fails as NotFound with no auth or network call.
        if (referenceId.isEmpty()) {
            callbackWrapper.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
            return
        }

        auth.getUserConfigAsync { userConfigResult ->
            var result = userConfigResult
            // An exception while handling the user config is reported as a failure below
            try {
                // A success with a resolvable currency starts the lookup, and one without a
                // currency fails as NotAuthorized. An auth failure is left to the second block.
                when (result) {
                    is Result.Success -> result.data.toCurrency()?.let { currency ->
                        doRetrieve(referenceId, currency, callbackWrapper)
                    } ?: run {
                        callbackWrapper.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
                    }
                    is Result.Failure -> Unit
                }
            } catch (e: Exception) {
                // This routes the exception to the second block, so the caller sees it as
                // NotAuthorized, not TechnicalError.
                result = Result.Failure(throwable = e)
            }
            try {
                when (result) {
                    is Result.Success -> Unit
                    is Result.Failure -> {
                        result.throwable
                        callbackWrapper.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
                    }
                }
            } catch (e: Exception) {
                // Exceptions while reporting the failure are ignored
            }
        }
    }

    override fun action(action: RefundsManager.Action) {
        // Because the reducer runs inside update, scheduling a refund creates and starts it during
        // the update.
        state.update { current ->
            val next = reduce(current, action)
            Log.refundsManager.d("State $current -> $next. Action: $action")
            next
        }
    }

    /**
     * The smart cast in each branch selects the matching private overload.
     */
    internal fun reduce(current: RefundsManager.State, action: RefundsManager.Action): RefundsManager.State =
        when (current) {
            is RefundsManager.State.Empty -> reduce(current, action)
            is RefundsManager.State.HasRefunds -> reduce(current, action)
        }

    private fun reduce(
        current: RefundsManager.State.Empty,
        action: RefundsManager.Action
    ): RefundsManager.State =
        when (action) {
            is RefundsManager.Action.ScheduleRefund -> {
                // From Empty there is nothing to compare against, so no duplicate check is needed.
                HasRefunds(active = listOf(createAndStartRefund(action)), finished = emptyList())
            }
            is RefundsManager.Action.Internal -> when (action) {
                is RefundsManager.Action.Internal.RefundFinished -> {
                    // A finish while Empty has no refund to move.
                    current
                }
            }
        }

    private fun reduce(
        current: HasRefunds,
        action: RefundsManager.Action
    ): RefundsManager.State =
        when (action) {
            is RefundsManager.Action.ScheduleRefund -> {
                current.run {
                    val refundId = action.refundInfo.id
                    // Ids are checked against both lists, so rescheduling a running or still-kept
                    // finished id is ignored. An id already dropped from finished can be scheduled
                    // again.
                    if (active.none { it.id == refundId } && finished.none { it.id == refundId }) {
                        HasRefunds(
                            finished = finished,
                            active = active + createAndStartRefund(action)
                        )
                    } else {
                        this
                    }
                }
            }
            is RefundsManager.Action.Internal -> when (action) {
                is RefundsManager.Action.Internal.RefundFinished -> {
                    onRefundFinished(current, action.id)
                }
            }
        }

    private fun onRefundFinished(current: HasRefunds, id: UUID): RefundsManager.State {
        // An id not in active, such as a repeated finish, leaves the state unchanged. The observer
        // is detached so later states of this refund send no actions.
        return current.active.find { it.id == id }?.let { refund ->
            refund.state.removeObserver(refundObserver)
            // Keeps the newest MAX_FINISHED_REFUNDS entries by dropping size - MAX + 1 old ones
            // before appending. With MAX = 1 and one finished entry, drop(1) discards it and the
            // new refund replaces it.
            HasRefunds(
                active = current.active - refund,
                finished = current.finished.asSequence()
                    .drop(max(0, current.finished.size - MAX_FINISHED_REFUNDS + 1))
                    .plus(refund)
                    .toList()
            )
        } ?: current
    }

    private fun doRetrieve(
        referenceId: String,
        currency: Currency,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        val parameters = mapOf("apiReference" to referenceId)
        val parser = CardPaymentPayloadParser(currency, referenceId)
        Log.refundsManager.d("App -> Backend [RetrieveCardPayment:$referenceId]")
        // checkRefundable is passed as a function reference, the only place this class hands it
        // on.
        network.sun(Scope.Refund)
            .request(
                path = URL_SUN_READ_CARD_PAYMENT,
                parameters = parameters,
                callback = RetrieveCardPaymentResponseCallback(
                    referenceId,
                    translations,
                    callback,
                    parser,
                    ::checkRefundable
                )
            )
    }

    internal fun checkRefundable(
        cardPaymentPayload: CardPaymentPayload,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        // The UUID is URL-encoded with UTF-8 and appended as the last path segment. A plain UUID
        // of hex digits and hyphens stays unchanged.
        val path = "$URL_SUN_CHECK_REFUNDABLE_CARD_PAYMENT/${
            URLEncoder.encode(
                cardPaymentPayload.cardPaymentUUID,
                Charsets.UTF_8.name()
            )
        }"
        Log.refundsManager.d("App -> Backend [CheckRefundable:${cardPaymentPayload.cardPaymentUUID}]")
        network.sun(Scope.Refund)
            .request(
                path = path,
                parameters = mapOf(),
                callback = CheckRefundableResponseCallback(
                    cardPaymentPayload, translations, callback
                )
            )
    }

    /**
     * Only the terminal states Completed and Failed end a refund, reported by its id. All other
     * states are ignored.
     */
    private val refundObserver = object : StateObserver<Refund.State> {
        override fun onNext(state: Refund.State) {
            when (state) {
                is Refund.State.Completed ->
                    action(RefundsManager.Action.Internal.RefundFinished(state.refundInfo.id))
                is Refund.State.Failed ->
                    action(RefundsManager.Action.Internal.RefundFinished(state.refundInfo.id))
                else -> Unit
            }
        }
    }

    private fun createAndStartRefund(action: RefundsManager.Action.ScheduleRefund): Refund {
        return refundFactory.invoke(
            action.refundInfo
        ).also {
            // The observer is attached before Start so state changes caused by starting are seen.
            it.state.addObserver(refundObserver)
            it.action(Refund.Action.Start)
        }
    }

    private fun UserConfig.toCurrency(): Currency? {
        return try {
            // Currency.getInstance accepts ISO 4217 codes such as "EUR". An unknown name throws
            // IllegalArgumentException, which is logged and becomes null, so retrieval fails as
            // NotAuthorized.
            Currency.getInstance(userInfo.currency.name)
        } catch (e: IllegalArgumentException) {
            Log.refundsManager.e("Can't get currency from name '${userInfo.currency}'", e)
            null
        }
    }
}
