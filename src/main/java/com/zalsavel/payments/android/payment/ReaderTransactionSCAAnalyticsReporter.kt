/*
 * Tracks each registered reader's transactions through a small state machine and sends analytics
 * events when a transaction enters an SCA challenge, completes one or fails one. The manager keeps
 * one observer per tag under a lock: register creates the observer and subscribes it on the events
 * loop, and forget removes it and unsubscribes it. Each observer folds incoming reader states into
 * a State through the reduce overloads. mutate, handed to MutableState.create, gets the old and
 * new State and decides which event, if any, to dispatch.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager

import org.json.JSONObject

class ReaderTransactionSCAAnalyticsReporter(private val analytics: Analytics, private val eventsLoop: EventsLoop) : ReaderStateManager {

    /**
     * Keyed by tag and only touched inside synchronized(this) in register and forget.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // The check and the insert share the lock, so two registrations with one tag cannot both
        // pass; a duplicate throws AssertionError and keeps the existing observer. Subscribing
        // happens outside the lock.
        val observer = synchronized(this) {
            if (observers.containsKey(tag))
                throw AssertionError("Reader with tag '$tag' already registered")

            ReaderStateObserver(reader, analytics).also { observers[tag] = it }
        }
        observer.register(eventsLoop)
    }

    /**
     * Removal happens under the lock and unsubscribing outside it; an unknown tag yields null, so
     * nothing happens.
     */
    override fun forget(tag: String) {
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }

    internal class ReaderStateObserver(private val reader: Reader, private val analytics: Analytics) {

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // InTransaction keeps the current State, so tracking survives intermediate reader
                // progress; any reader state not listed resets tracking to Initial.
                this@ReaderStateObserver.state.update { oldState ->
                    when (state) {
                        is TransactionsInitializer.State.Initialized -> reduce(oldState, state)
                        is TransactionReaderStates.Approved -> reduce(oldState, state)
                        is TransactionReaderStates.Declined -> reduce(oldState, state)
                        is ReaderState.InTransaction -> oldState
                        else -> State.Initial
                    }
                }
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        /**
         * onNext reads this only when a state arrives, which is after construction, because
         * register is called on a built observer.
         */
        private val state = MutableState.create<State>(State.Initial, this::mutate)

        /**
         * Approval only counts for a transaction whose card entry was an SCA challenge; otherwise
         * the State is unchanged.
         */
        fun reduce(current: State, state: TransactionReaderStates.Approved): State {
            return when {
                state.transaction.cardEntryStatus == CardEntryStatus.ScaChallenge -> State.TransactionWithExtraVerificationApproved(state.transaction)
                else -> current
            }
        }

        /**
         * From Initial, a declined SCA transaction goes straight to Declined, but mutate reports a
         * failure only from TransactionWithExtraVerificationInitiated, so no event is sent in that
         * case.
         */
        fun reduce(current: State, state: TransactionReaderStates.Declined): State {
            return when {
                current is State.Initial -> when {
                    state.transaction.cardEntryStatus == CardEntryStatus.ScaChallenge -> State.TransactionWithExtraVerificationDeclined(state.transaction, state.reason)
                    else -> current
                }
                current is State.TransactionWithExtraVerificationInitiated -> State.TransactionWithExtraVerificationDeclined(state.transaction, state.reason)
                // A plain initiated transaction that is declined stays initiated, so a retry with an
                // SCA challenge under the same id can still be tracked.
                current is State.TransactionInitiated -> current
                else -> current
            }
        }

        /**
         * From Initial the card entry status picks plain or SCA initiation, a plain initiation can
         * later be upgraded to SCA, and an Approved or Declined State resets to Initial.
         */
        fun reduce(current: State, state: TransactionsInitializer.State.Initialized): State {
            return when {
                current is State.Initial -> when {
                    state.transaction.cardEntryStatus == CardEntryStatus.ScaChallenge -> State.TransactionWithExtraVerificationInitiated(state.transaction)
                    else -> State.TransactionInitiated(state.transaction)
                }
                current is State.TransactionInitiated -> when {
                    state.transaction.cardEntryStatus == CardEntryStatus.ScaChallenge -> State.TransactionWithExtraVerificationInitiated(state.transaction)
                    else -> current
                }
                current is State.TransactionWithExtraVerificationInitiated -> current
                else -> State.Initial
            }
        }

        // Reports SCA analytics events on the relevant state transitions
        internal fun mutate(old: State, state: State) {
            // Example: TransactionInitiated for id 7, then Initialized with ScaChallenge for id 7,
            // sends InitiatedSCATransaction with paymentSessionId 7. A transaction that is an SCA
            // challenge from the start sends no initiated event.
            if(old is State.TransactionInitiated &&
                    state is State.TransactionWithExtraVerificationInitiated &&
                    old.transaction.id == state.transaction.id) {
                dispatch(ACTION_INITIATED_SCA_TRANSACTION, JSONObject().apply {
                    put(KEY_PAYMENT_LOCAL_ID, state.transaction.id)
                })
            }

            // The failure reason is turned into text with toReasonDescription before it is sent.
            if(old is State.TransactionWithExtraVerificationInitiated &&
                    state is State.TransactionWithExtraVerificationDeclined) {
                dispatch(ACTION_FAILED_SCA_TRANSACTION, JSONObject().apply {
                    put(KEY_PAYMENT_LOCAL_ID, state.transaction.id)
                    put(KEY_FAILURE_REASON, state.reason.toReasonDescription())
                })
            }

            if(old is State.TransactionWithExtraVerificationInitiated &&
                    state is State.TransactionWithExtraVerificationApproved) {
                dispatch(ACTION_COMPLETED_SCA_TRANSACTION, JSONObject().apply {
                    put(KEY_PAYMENT_LOCAL_ID, state.transaction.id)
                })
            }
        }

        /**
         * Changes the given payload in place, adding the SDK version to every event.
         */
        private fun dispatch(action: String, payload: JSONObject) {
            payload.put(KEY_SDK_VERSION, "1.14.15")
            analytics.dispatch(Gdp.Event(DOMAIN, SUBDOMAIN, PAGE, action, payload))
        }
    }

    /**
     * These are not data classes, so two States are equal only if they are the same object; mutate
     * compares transaction ids itself.
     */
    internal sealed class State {

        object Initial : State()

        class TransactionInitiated(val transaction: TransactionInfo): State()
        class TransactionWithExtraVerificationInitiated(val transaction: TransactionInfo) : State()
        class TransactionWithExtraVerificationApproved(val transaction: TransactionInfo) : State()
        class TransactionWithExtraVerificationDeclined(val transaction: TransactionInfo, val reason: TransactionFailureReason) : State()
    }
}

/**
 * DOMAIN, SUBDOMAIN and PAGE are the same for every Gdp.Event this reporter sends.
 */
private const val DOMAIN = "Payments"

private const val SUBDOMAIN = "SCA"

private const val PAGE = "Background"

private const val ACTION_INITIATED_SCA_TRANSACTION = "InitiatedSCATransaction"

private const val ACTION_COMPLETED_SCA_TRANSACTION = "CompletedSCATransaction"

private const val ACTION_FAILED_SCA_TRANSACTION = "FailedSCATransaction"

private const val KEY_SDK_VERSION = "sdkVersion"

/**
 * Holds the transaction id in every event payload.
 */
private const val KEY_PAYMENT_LOCAL_ID = "paymentSessionId"

private const val KEY_FAILURE_REASON = "reason"
