/*
 * Watches Datecs card readers and answers their states with reader commands, one observer per
 * registered tag. register builds a ReaderStateObserver under this instance's lock, stores it by
 * tag, and then subscribes it to the reader state and the user profile on the events loop; forget
 * removes it and unsubscribes it. When a reader reports descriptors, the observer picks a named
 * init command, fills in the date, time, timeout, amount and type parameters, and sends it.
 * Confirmed or canceled transactions become auth or validation requests, and failures become
 * Failed commands. Profile updates set the debit/credit flag that the next command choice reads.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import androidx.annotation.VisibleForTesting
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.payment.HHMMSS
import com.zalsavel.payments.android.payment.YYMMDD
import com.zalsavel.payments.android.payment.hasBetaFeature
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.NumericSequence
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations

import java.util.Calendar

internal class DatecsTransactionsInitializerImpl(
    private val network: Network,
    private val calendarFactory: () -> Calendar,
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
    private val profile: com.zalsavel.android.commons.state.State<UserConfig?>
) : DatecsTransactionsInitializer {
    /**
     * Maps each tag to its observer; it is read and written only inside synchronized blocks on
     * this instance.
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        when (model) {
            // Only these three models get an observer; register ignores any other model.
            ReaderModel.DatecsV1, ReaderModel.DatecsV2, ReaderModel.DatecsTouchV1 -> {
                // The duplicate check and the insert share one lock, so two concurrent
                // registrations of the same tag cannot both succeed.
                val observer = synchronized(this@DatecsTransactionsInitializerImpl) {
                    if (tag in observers) {
                        // A second registration of a tag throws and leaves the existing observer
                        // in place.
                        throw AssertionError("Reader with tag '$tag' already registered")
                    }
                    // Transaction timeout in seconds
                    ReaderStateObserver(
                        network, calendarFactory, reader, translations, 60, profile
                    ).also { observers[tag] = it }
                }
                // Subscribing happens after the lock is released, so observer callbacks never run
                // while the map lock is held.
                observer.register(eventsLoop)
            }
            else -> Unit
        }
    }

    override fun forget(tag: String) {
        // The removal runs under the lock and the unsubscribe runs outside it; for an unknown tag
        // remove returns null, so nothing is unregistered.
        synchronized(this@DatecsTransactionsInitializerImpl) { observers.remove(tag) }?.unregister()
    }

    internal class ReaderStateObserver(
        private val network: Network,
        private val calendarFactory: () -> Calendar,
        private val reader: Reader,
        private val translations: Translations,
        private val timeoutSec: Int,
        private val profile: com.zalsavel.android.commons.state.State<UserConfig?>
    ) {
        /**
         * Routes each reader state to its handler; states not listed here are ignored.
         */
        private val readerStateObserver: StateObserver<ReaderState> = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                when (state) {
                    is TransactionReaderStates.HasDescriptors -> onHasDescriptors(state)
                    is DatecsTransactionsInitializer.State.TransactionConfirmed -> onTransactionConfirmed(state)
                    is DatecsTransactionsInitializer.State.TransactionCanceled -> onTransactionCanceled(state)
                    is TransactionsInitializer.State.InitializationFailed -> onInitializationFailed()
                }
            }
        }

        private val profileObserver: StateObserver<UserConfig?> = object : StateObserver<UserConfig?> {
            override fun onNext(state: UserConfig?) {
                // A null profile, or one without the beta feature, yields Disabled.
                featureCreditOrDebit = state?.let {
                    if (it.hasBetaFeature("Android-debit-credit")) FeatureCreditOrDebit.Enabled
                    else FeatureCreditOrDebit.Disabled
                } ?: FeatureCreditOrDebit.Disabled
            }
        }

        sealed class FeatureCreditOrDebit {
            object Enabled : FeatureCreditOrDebit()
            object Disabled : FeatureCreditOrDebit()
        }

        /**
         * Starts as Disabled, so until the profile observer delivers a value, only
         * INIT_TRANSACTION is chosen.
         */
        @VisibleForTesting
        internal var featureCreditOrDebit: FeatureCreditOrDebit = FeatureCreditOrDebit.Disabled

        /**
         * Both observers run on the same events loop; unregister must be called to detach both.
         */
        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
            profile.addObserver(profileObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
            profile.removeObserver(profileObserver)
        }

        private fun onHasDescriptors(state: TransactionReaderStates.HasDescriptors) {
            val cardType = state.transaction.installmentOption?.cardType
            val command = command(cardType, state.configuration.namedCommands)
            // A missing command, or one with an empty command list, ends the transaction with
            // NoInitTransactionCommand.
            if (command == null || command.commands.isEmpty()) {
                reader.command(DatecsTransactionsInitializer.Command.Failed(TransactionFailureReason.NoInitTransactionCommand(translations)))
                return
            }

            // If the command has no context, the Failed command is sent and the let block returns
            // from the method.
            val context = command.context
                ?: reader.command(DatecsTransactionsInitializer.Command.Failed(TransactionFailureReason.EmptyContext(translations)))
                    .let { return }

            // Amounts above 2147483647 fail with InvalidArguments before any parameters are built;
            // for example, 2147483648 is rejected.
            if (state.transaction.amount > Int.MAX_VALUE) {
                reader.command(DatecsTransactionsInitializer.Command.Failed(TransactionFailureReason.InvalidArguments(translations)))
                return
            }
            val calendar = calendarFactory()
            // Only the first command is used, and it must be a ParametrisedCommand; the cast
            // throws for any other type.
            val completedCommand = (command.commands[0] as ParametrisedCommand).builder().apply {
                param("YYMMDD", calendar.YYMMDD)
                param("HHMMSS", calendar.HHMMSS)
                // This is the timeoutSec value from the constructor, which register sets to 60.
                param("TIMEOUT", timeoutSec)
                param("AMOUNT", NumericSequence.of(state.transaction.amount))
                // Transaction type: 1 with SCA challenge, 0 without
                param(
                    "TYPE",
                    when (state.transaction.cardEntryStatus) {
                        CardEntryStatus.ScaChallenge -> 1
                        else -> 0
                    }
                )
            }
            // The filled command is sent together with the named command's context.
            reader.command(DatecsTransactionsInitializer.Command.RunCommand(completedCommand, context))
        }

        /**
         * Chooses by flag: when the feature is Disabled, the card type is ignored and
         * INIT_TRANSACTION is returned, which may be null.
         */
        @VisibleForTesting
        internal fun command(cardType: CardType?, namedCommands: Map<String, NamedCommand>): NamedCommand? = when (featureCreditOrDebit) {
            is FeatureCreditOrDebit.Enabled -> transactionCommand(cardType, namedCommands)
            is FeatureCreditOrDebit.Disabled -> namedCommands["INIT_TRANSACTION"]
        }

        @VisibleForTesting
        internal fun transactionCommand(cardType: CardType?, namedCommands: Map<String, NamedCommand>): NamedCommand? {
            // For example, Credit looks up INIT_TRANSACTION_CREDIT_SELECTED; a null card type or
            // any other type skips the lookup.
            val nameCommand = when (cardType) {
                CardType.Debit -> namedCommands["INIT_TRANSACTION_DEBIT_SELECTED"]
                CardType.Credit -> namedCommands["INIT_TRANSACTION_CREDIT_SELECTED"]
                else -> null
            }

            // A missing card-specific entry falls back to INIT_TRANSACTION, so Debit without
            // INIT_TRANSACTION_DEBIT_SELECTED still gets the generic command.
            return nameCommand ?: namedCommands["INIT_TRANSACTION"]
        }

        private fun onInitializationFailed() {
            reader.command(DatecsTransactionsInitializer.Command.Failed(TransactionFailureReason.InitializationFailed(translations)))
        }

        private fun onTransactionConfirmed(state: DatecsTransactionsInitializer.State.TransactionConfirmed) {
            // Both outcomes build the same config with the current network.planet(); a
            // confirmation leads to RequestAuth and a cancellation to RequestValidation.
            val config = TransactionConfig(state.context, state.descriptors, state.method, network.planet())
            reader.command(DatecsTransactionsInitializer.Command.RequestAuth(state.transaction.id, config, state.response))
        }

        private fun onTransactionCanceled(state: DatecsTransactionsInitializer.State.TransactionCanceled) {
            val config = TransactionConfig(state.context, state.descriptors, state.method, network.planet())
            reader.command(DatecsTransactionsInitializer.Command.RequestValidation(state.transaction.id, config, state.response))
        }
    }
}
