/*
 * Turns reader state changes into gratuity commands for each registered card reader.
 * GratuityManagerImpl keeps one ReaderStateObserver per tag, and each observer subscribes to its
 * reader's state. When a transaction starts, the observer either asks the reader to capture a
 * gratuity or passes the transaction on unchanged. It then checks the entered value against the
 * configured maximum percentage and sends SetGratuityValue, Failed or ShowErrorMessage. After an
 * error is shown, a retry is scheduled on the events loop under a per-reader task tag, and that
 * pending retry is cancelled when the transaction completes.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.NumericSequence
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class GratuityManagerImpl(private val translations: Translations, private val eventsLoop: EventsLoop) : GratuityManager {

    /**
     * Maps each tag to its observer, and every access happens under the lock on this instance.
     */
    private val observers = LinkedHashMap<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // The map is checked and updated under the lock, but it.register() runs after the lock is
        // released. Registering the same tag twice throws AssertionError and leaves the first
        // observer in place.
        synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            val observer = ReaderStateObserver(tag, reader, eventsLoop, translations)
            observers[tag] = observer
            observer
        }.also { it.register() }
    }

    override fun forget(tag: String) {
        // The observer is removed under the lock and unsubscribed outside it, and an unknown tag
        // is a no-op.
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.unregister()
    }

    class ReaderStateObserver(tag: String,
                              private val reader: Reader,
                              private val eventsLoop: EventsLoop,
                              private val translations: Translations) {

        /**
         * The task tag is unique per reader tag, so cancel and schedule only touch this reader's
         * pending retry.
         */
        private val messageTaskTag = "GRATUITY_MANAGER_$tag"

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Only these four state types are handled, and any other state is ignored.
                when (state) {
                    is TransactionReaderStates.TransactionStarted -> onTransactionStarted(state)
                    is GratuityManager.State.GratuityProvided -> onGratuityProvided(state)
                    is GratuityManager.State.ShowingError -> onShowingError(state)
                    is TransactionReaderStates.Completed -> onTransactionCompleted()
                }
            }
        }

        fun register() {
            // Subscribes readerStateObserver to the reader's state, passing eventsLoop; unregister
            // must be given the same observer instance.
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        private fun onTransactionStarted(readerState: TransactionReaderStates.TransactionStarted) {
            with(readerState) {
                // A gratuity is requested only when the transaction asks for one and the reader
                // reports gratuity support; otherwise the transaction goes on as it is.
                if (transaction.gratuity is GratuityInfo.Requested && info.capabilities.hasGratuitySupport) {
                    requestGratuity(info, configuration, transaction)
                } else {
                    reader.command(GratuityManager.Command.SetGratuityValue(transaction))
                }
            }
        }

        private fun onGratuityProvided(readerState: GratuityManager.State.GratuityProvided) {

            // A negative gratuity throws before any command is sent. The status checks come before
            // the configuration check, so Timeout and GeneralError fail the transaction even when
            // no gratuity configuration exists.
            if (readerState.gratuity < 0) {
                throw AssertionError()
            }
            if (readerState.status == GratuityManager.GratuityStatus.Timeout) {
                reader.command(GratuityManager.Command.Failed(readerState.transaction.id, TransactionFailureReason.GratuityTimeout(translations)))
                return
            }
            if (readerState.status == GratuityManager.GratuityStatus.GeneralError) {
                reader.command(GratuityManager.Command.Failed(readerState.transaction.id, TransactionFailureReason.GratuityError(translations)))
                return
            }

            val gratuityConfiguration = readerState.transaction.paymentConfiguration.gratuityConfiguration
            if (gratuityConfiguration == null) {
                reader.command(GratuityManager.Command.Failed(readerState.transaction.id, TransactionFailureReason.GratuityError(translations)))
                return
            }

            // Extra means the entered value is the tip itself, and Total means it is the new full
            // amount.
            when (readerState.requestType) {
                GratuityRequestType.Extra -> onExtraGratuityProvided(gratuityConfiguration, readerState.transaction, readerState.gratuity, readerState.status)
                GratuityRequestType.Total -> onTotalGratuityProvided(gratuityConfiguration, readerState.transaction, readerState.gratuity, readerState.status)
            }
        }

        private fun onTotalGratuityProvided(gratuityConfig: PaymentConfiguration.Gratuity,
                                            transaction: TransactionInfo,
                                            gratuity: Long,
                                            status: GratuityManager.GratuityStatus) {
            when {
                // In total mode a cancel fails the transaction, whereas extra mode treats a cancel
                // as a zero tip.
                status == GratuityManager.GratuityStatus.Canceled ->
                    reader.command(GratuityManager.Command.Failed(transaction.id, TransactionFailureReason.GratuityCanceledByReader(translations)))

                // A total of 0 is taken as "no tip", and the original amount is kept with a tip of
                // 0.
                gratuity == 0L ->
                    reader.command(GratuityManager.Command.SetGratuityValue(transaction.mutate(transaction.amount, GratuityInfo.Value(0L))))

                // A total below the original amount is rejected with TooLow and is not treated as
                // a negative tip.
                gratuity < transaction.amount -> {
                    val message = translations.translate(Translations.LocaleSource.Account, R.string.gratuity_under_limit_title)
                    reader.command(GratuityManager.Command.ShowErrorMessage(transaction.id, message, GratuityValueError.TooLow(translations)))
                }

                (gratuity - transaction.amount) * 10000 / transaction.amount > gratuityConfig.maxPercentage * 100 -> {
                    val message = translations.translate(Translations.LocaleSource.Account, R.string.gratuity_over_limit_title)
                    reader.command(GratuityManager.Command.ShowErrorMessage(transaction.id, message, GratuityValueError.TooHigh(translations, R.string.gratuity_total_over_limit_body)))
                }

                else ->
                    reader.command(GratuityManager.Command.SetGratuityValue(transaction.mutate(gratuity, GratuityInfo.Value(gratuity - transaction.amount))))
            }
        }

        private fun onExtraGratuityProvided(gratuityConfig: PaymentConfiguration.Gratuity,
                                            transaction: TransactionInfo,
                                            gratuity: Long,
                                            status: GratuityManager.GratuityStatus) {
            when {
                // In extra mode both a cancel and a zero tip keep the original amount.
                status == GratuityManager.GratuityStatus.Canceled || gratuity == 0L ->
                    reader.command(GratuityManager.Command.SetGratuityValue(transaction.mutate(transaction.amount, GratuityInfo.Value(0L))))

                // For example, amount 1000, tip 100 and max 10 give 10000 * 100 / 1000 = 1000,
                // which is not greater than 1000, so the tip is accepted and the new amount is
                // 1100.
                10000 * gratuity / transaction.amount > gratuityConfig.maxPercentage * 100 -> {
                    val message = translations.translate(Translations.LocaleSource.Account, R.string.gratuity_over_limit_title)
                    reader.command(GratuityManager.Command.ShowErrorMessage(transaction.id, message, GratuityValueError.TooHigh(translations, R.string.gratuity_extra_over_limit_body)))
                }

                else ->
                    reader.command(GratuityManager.Command.SetGratuityValue(transaction.mutate(transaction.amount + gratuity, GratuityInfo.Value(gratuity))))
            }
        }

        private fun onShowingError(state: GratuityManager.State.ShowingError) {
            // Cancelling first leaves at most one pending retry per reader. After 3 seconds the
            // gratuity is requested again with the info, configuration and transaction carried by
            // the error state.
            eventsLoop.cancel(messageTaskTag)
            eventsLoop.schedule(messageTaskTag, 3L, TimeUnit.SECONDS) {
                requestGratuity(state.info, state.configuration, state.transaction)
            }
        }

        private fun requestGratuity(readerInfo: CardReaderInfo,
                                    configuration: ReaderConfiguration,
                                    transaction: TransactionInfo) {
            val gratuityConfiguration = transaction.paymentConfiguration.gratuityConfiguration
            if (gratuityConfiguration == null) {
                // Without a gratuity configuration the transaction goes ahead with the gratuity
                // marked NotRequested, not as a failure.
                reader.command(GratuityManager.Command.SetGratuityValue(transaction.mutate(transaction.amount, GratuityInfo.NotRequested)))
                return
            }
            // Both sides are compared as packed integers from toVersion, so a reader whose version
            // is lower than minimumVersion fails with OutdatedSoftware.
            if (readerInfo.software.softwareVersionCode < toVersion(gratuityConfiguration.minimumVersion)) {
                reader.command(GratuityManager.Command.Failed(transaction.id, TransactionFailureReason.OutdatedSoftware(translations)))
                return
            }
            val captureNamedCommands = configuration.namedCommands["CAPTURE_GRATUITY"]
            // A missing "CAPTURE_GRATUITY" entry and an empty command list both fail the
            // transaction.
            if (captureNamedCommands?.commands.isNullOrEmpty()) {
                reader.command(GratuityManager.Command.Failed(transaction.id, TransactionFailureReason.NoCaptureGratuityCommand(translations)))
                return
            }
            // Only the first command is used, and the cast throws if it is not a
            // ParametrisedCommand. The builder gets a TIMEOUT of 180 and the original amount, then
            // goes to the reader inside RequestGratuity together with the configured style.
            with(captureNamedCommands!!.commands[0] as ParametrisedCommand) {
                val builder = builder()
                builder.param("TIMEOUT", 180)
                builder.param("AMOUNT", NumericSequence.of(transaction.amount))
                reader.command(GratuityManager.Command.RequestGratuity(transaction, gratuityConfiguration.style, builder))
            }
        }

        private fun onTransactionCompleted() {
            // Stops a retry that was scheduled by onShowingError from firing after the transaction
            // ends.
            eventsLoop.cancel(messageTaskTag)
        }

        // Packs a dotted version into one number, two decimal digits per part ("1.2.3" -> 10203)
        private fun toVersion(version: String): Int = version.split(".").map { it.toInt() }.fold(0) { acc, v -> acc * 100 + v }

    }
}
