/*
 * Decides, once a gratuity value is known, whether the reader must offer installment or card-type
 * choices or can set the final amount right away. InstallmentManagerImpl keeps one observer per
 * tag under a lock, in the same way as the gratuity manager. Each observer reacts to
 * HasGratuityValue by sending WaitForInstallment or SetFinalAmount, and to InstallmentSelected by
 * applying the chosen option.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import java.util.LinkedHashMap

class InstallmentManagerImpl(private val translations: Translations, private val eventsLoop: EventsLoop) : InstallmentManager {

    private val observers = LinkedHashMap<String, ReaderStateObserver>()

    /**
     * A duplicate tag throws AssertionError, and subscription to the reader runs outside the lock.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            val observer = ReaderStateObserver(reader, eventsLoop, translations)
            observers[tag] = observer
            observer
        }.also { it.register() }
    }

    override fun forget(tag: String) {
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.unregister()
    }

    class ReaderStateObserver(private val reader: Reader,
                              private val eventsLoop: EventsLoop,
                              private val translations: Translations) {

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // All other reader states are ignored.
                when (state) {
                    is GratuityManager.State.HasGratuityValue -> onHasGratuityValue(state)
                    is InstallmentManager.State.InstallmentSelected -> onInstallmentSelected(state)
                }
            }
        }

        fun register() {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        private fun onHasGratuityValue(state: GratuityManager.State.HasGratuityValue) {
            val installmentConfig = state.transaction.paymentConfiguration.installmentConfig
            val accountTypeSelectionEnabled = state.transaction.paymentConfiguration.accountTypeSelectionEnabled

            // Elvis binds tighter than the comparison, so this reads as (option count or 0) > 1,
            // or account-type selection is enabled.
            if (installmentConfig?.options?.size ?: 0 > 1 || accountTypeSelectionEnabled) {

                val options =
                        when {
                            // This branch is reached only with account-type selection enabled, and
                            // it offers plain credit or debit.
                            installmentConfig == null ->
                                listOf(InstallmentOption(CardType.Credit, 1), InstallmentOption(CardType.Debit, 1))
                            // Below the minimum amount, or with installments disabled on the
                            // transaction, the offer falls back to credit/debit or to nothing.
                            state.transaction.amount < installmentConfig.minimum || !state.transaction.isInstalmentsEnabled ->
                                if (accountTypeSelectionEnabled) listOf(InstallmentOption(CardType.Credit, 1), InstallmentOption(CardType.Debit, 1)) else null
                            // For example, options [1, 3, 6] give credit ×1, ×3, ×6 plus a single
                            // debit ×1.
                            accountTypeSelectionEnabled ->
                                installmentConfig.options.map { InstallmentOption(CardType.Credit, it) } + InstallmentOption(CardType.Debit, 1)
                            else ->
                                installmentConfig.options.map { InstallmentOption(CardType.Any, it) }
                        }

                val command =
                        if (options == null) {
                            InstallmentManager.Command.SetFinalAmount(state.transaction)
                        } else {
                            val message = translations.translate(Translations.LocaleSource.Account, R.string.reader_display_reading_card)
                            InstallmentManager.Command.WaitForInstallment(state.transaction.id, options, message)
                        }
                reader.command(command)
            } else {
                // Nothing to choose from: set the final amount directly
                reader.command(InstallmentManager.Command.SetFinalAmount(state.transaction))
            }
        }

        private fun onInstallmentSelected(state: InstallmentManager.State.InstallmentSelected) {
            // The transaction is updated with the selected option before it becomes the final
            // amount.
            val transactionInfo = state.transaction.mutate(state.option)
            reader.command(InstallmentManager.Command.SetFinalAmount(transactionInfo))
        }

    }
}
