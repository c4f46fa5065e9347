/*
 * Turns Miura reader states into descriptor-fetching commands, keeping one state observer per
 * registered reader tag. The outer class holds the tag-to-observer map under its own lock and
 * hands each observer the shared calendar factory, translations and events loop. Each observer
 * reacts to three states. A final amount starts a card request, a presented card yields
 * descriptors or a failure, and a reported failure is mapped by status code to waiting,
 * descriptors or a failure. Every outcome is sent back as a command to the same reader, and the
 * insert-or-swipe path also schedules a timeout task.
 */
package com.zalsavel.payments.android.payment.vendors.miura

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.HHMMSS
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.YYMMDD
import com.zalsavel.payments.android.payment.vendors.miura.MiuraDescriptorsFetcher.Commands
import com.zalsavel.payments.android.payment.vendors.miura.MiuraDescriptorsFetcher.State
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.NumericSequence
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

internal class MiuraDescriptorsFetcherImpl(
    private val calendarFactory: () -> Calendar,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : MiuraDescriptorsFetcher {
    /**
     * Keyed by registration tag and only touched inside synchronized(this), so register and forget
     * calls cannot interleave their map updates.
     */
    private val observers: LinkedHashMap<String, ReaderStateObserver> = LinkedHashMap()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Other reader models are ignored, so no observer is created and a later forget for their
        // tag finds nothing.
        if (model != ReaderModel.Miura &&
            model != ReaderModel.MiuraContactless
        ) return

        val observer = synchronized(this) {
            // A second register for the same tag without a forget in between throws AssertionError
            // before any new observer is built, leaving the existing one in place.
            if (observers.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderStateObserver(
                tag = tag,
                reader = reader,
                eventsLoop = eventsLoop,
                calendarFactory = calendarFactory,
                translations = translations
            ).also { observers[tag] = it }
        }
        // Attaching to the reader's state happens after the lock is released, so the reader's
        // observer list is not touched while the map lock is held.
        observer.register()
    }

    override fun forget(tag: String) {
        val observer = synchronized(this) {
            observers.remove(tag)
        }
        // An unknown or already-forgotten tag gives null and nothing is detached; otherwise the
        // removed observer stops listening to its reader.
        observer?.unregister()
    }

    /**
     * Per-reader handler: it only issues commands to its own reader and holds the tag just to
     * build a per-reader timeout task tag.
     */
    private class ReaderStateObserver(
        private val tag: String,
        private val reader: Reader,
        private val eventsLoop: EventsLoop,
        private val calendarFactory: () -> Calendar,
        private val translations: Translations
    ) {

        /**
         * Registered together with the events loop in register. The when checks HasFinalAmount,
         * then CardPresented, then Failed, so a state matching several is handled by the first,
         * and any other state is ignored.
         */
        private val readerStateObserver = object :
            StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                when (state) {
                    is TransactionReaderStates.HasFinalAmount -> onHasFinalAmount(state)
                    is State.CardPresented -> onCardPresented(state)
                    is State.Failed -> onFailure(state)
                    else -> Unit
                }
            }
        }

        fun register() {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        private fun onHasFinalAmount(state: TransactionReaderStates.HasFinalAmount) {
            // The capabilities in the transaction info pick the path: contactless-capable readers
            // get the configured contactless start command, others get insert-or-swipe with a
            // timeout.
            if (state.info.capabilities.hasContactless) {
                requestContactlessCard(state.configuration, state.transaction)
            } else {
                requestNotContactlessCard(state.configuration, state.transaction)
            }
        }

        private fun onCardPresented(state: State.CardPresented) {
            // Only swipe, insert and contactless-read presence states are accepted; any other
            // value throws AssertionError from the observer callback.
            when (state.stats.cardPresenceState) {
                CardPresenceState.CardSwiped -> onSwipeCardPresented(state)
                CardPresenceState.CardInserted -> onChipCardPresented(state)
                CardPresenceState.CtlsCardRead -> onCtlsCardPresented(state)
                else -> throw AssertionError("Not allowed in this state")
            }
        }

        // Status codes reported by the reader decide whether to wait, proceed or fail
        private fun onFailure(state: State.Failed) {
            // For example, status 67 or 68 asks the reader to keep waiting for a card, and 194 or
            // 195 forwards the raw response as the only descriptor. Status 65 fails as canceled by
            // the reader, and any other value, such as 70, fails as descriptors not fetchable.
            when (state.status) {
                67,
                68 -> {
                    reader.command(Commands.WaitForCard(state.transaction.id))
                }
                194,
                195 -> {
                    reader.command(Commands.SetHasDescriptors(state.transaction.id, listOf(state.response)))
                }
                else -> {
                    reader.command(
                        Commands.Failed(
                            transactionId = state.transaction.id,
                            reason = if (state.status == 65) {
                                TransactionFailureReason.CanceledByReader(translations)
                            } else {
                                TransactionFailureReason.CantFetchDescriptors(translations)
                            }
                        )
                    )
                }
            }
        }

        /**
         * Builds the contactless start command from the configuration entry
         * START_CONTACTLESS_TRANSACTION and asks the reader to send it; configuration problems
         * become Failed commands instead.
         */
        private fun requestContactlessCard(
            configuration: ReaderConfiguration,
            transaction: TransactionInfo
        ) {
            val namedCommand =
                configuration.namedCommands["START_CONTACTLESS_TRANSACTION"]
            val context = namedCommand?.context
            // Only the first command of the entry is used, and it must be a ParametrisedCommand
            // for the cast. A missing entry or empty list makes command null and fails with
            // NoInitTransactionCommand.
            val command = namedCommand?.commands?.firstOrNull() as ParametrisedCommand?

            if (namedCommand == null || command == null) {
                reader.command(
                    Commands.Failed(
                        transactionId = transaction.id,
                        reason = TransactionFailureReason.NoInitTransactionCommand(translations)
                    )
                )
                return
            }

            // The context must be present but is not otherwise read here; a null context fails
            // with EmptyContext.
            if (context == null) {
                reader.command(
                    Commands.Failed(
                        transactionId = transaction.id,
                        reason = TransactionFailureReason.EmptyContext(translations)
                    )
                )
                return
            }

            // A fresh Calendar is taken from the factory for each request, so the YYMMDD and
            // HHMMSS parameters come from the Calendar built for this request rather than a shared
            // one.
            val calendar = calendarFactory()

            val commandBuilder = command.builder().also {
                it.param("YYMMDD", calendar.YYMMDD)
                it.param("HHMMSS", calendar.HHMMSS)
                it.param(
                    "AMOUNT",
                    NumericSequence.of(transaction.amount)
                )
            }

            // Sent with noResponse = true, unlike the insert-or-swipe request, and no timeout is
            // scheduled on this path.
            reader.command(
                Commands.RequestCard(
                    transactionId = transaction.id,
                    command = commandBuilder,
                    noResponse = true
                )
            )
        }

        private fun requestNotContactlessCard(
            configuration: ReaderConfiguration,
            transaction: TransactionInfo
        ) {
            // A missing INSERT_OR_SWIPE_CARD entry or an empty command list fails with
            // CantFetchDescriptors, not NoInitTransactionCommand as on the contactless path; the
            // command is used without a cast.
            val command =
                configuration.namedCommands["INSERT_OR_SWIPE_CARD"]
                    ?.commands
                    ?.firstOrNull()

            if (command == null) {
                reader.command(
                    Commands.Failed(
                        transactionId = transaction.id,
                        reason = TransactionFailureReason.CantFetchDescriptors(translations)
                    )
                )
                return
            }

            reader.command(
                Commands.RequestCard(
                    transactionId = transaction.id,
                    command = command.builder(),
                    noResponse = false
                )
            )

            // Two minutes after the request the reader receives a Timeout with CanceledByReader.
            // The task tag joins the prefix with this reader's tag, e.g. tag r1 gives
            // MIURA_DESCRIPTORS_TIMEOUT_r1, so tasks of different readers get distinct tags.
            eventsLoop.schedule(
                tag = TIMEOUT_TASK_TAG + tag,
                delay = CARD_PRESENCE_TIMEOUT_MIN,
                unit = TimeUnit.MINUTES
            ) {
                reader.command(
                    Commands.Timeout(
                        transactionId = transaction.id,
                        reason = TransactionFailureReason.CanceledByReader(translations)
                    )
                )
            }
        }

        /**
         * A swipe must carry a non-empty card event, which becomes the single descriptor; an empty
         * one fails with EmptyCardEvent.
         */
        private fun onSwipeCardPresented(state: State.CardPresented) {
            if (state.cardEvent.isEmpty()) {
                reader.command(
                    Commands.Failed(
                        state.transaction.id,
                        reason = TransactionFailureReason.EmptyCardEvent(translations)
                    )
                )
                return
            }

            reader.command(
                Commands.SetHasDescriptors(
                    state.transaction.id,
                    descriptors = listOf(state.cardEvent)
                )
            )
        }

        /**
         * A chip insertion reports descriptors present with an empty list, so nothing from the
         * card event is forwarded.
         */
        private fun onChipCardPresented(state: State.CardPresented) {
            reader.command(Commands.SetHasDescriptors(state.transaction.id, emptyList()))
        }


        /**
         * Handled exactly like a swipe: the non-empty card event is the only descriptor, and an
         * empty event fails with EmptyCardEvent.
         */
        private fun onCtlsCardPresented(state: State.CardPresented) {
            if (state.cardEvent.isEmpty()) {
                reader.command(
                    Commands.Failed(
                        state.transaction.id,
                        reason = TransactionFailureReason.EmptyCardEvent(translations)
                    )
                )
                return
            }

            reader.command(
                Commands.SetHasDescriptors(
                    state.transaction.id,
                    descriptors = listOf(state.cardEvent)
                )
            )
        }
    }
}
