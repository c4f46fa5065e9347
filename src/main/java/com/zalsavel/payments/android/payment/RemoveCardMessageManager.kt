/*
 * Runs the card-removal step after an approved payment. Each reader tag gets a ReaderStateObserver
 * that reacts to reader states on the events loop. When the approval message is shown, a chip
 * payment asks for card status, and any other method marks the card removed at once. A status that
 * reports the card still inserted shows a removal message. Once that message is shown, the card is
 * marked removed as soon as the presence state is no longer CardInserted.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations

internal class RemoveCardMessageManager(
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {
    /**
     * Reader tag to observer; changed only while holding the lock on this instance.
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    /**
     * A duplicate tag throws AssertionError. The observer attaches to the reader state after the
     * lock is released.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val readerStateObserver = synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            val observer = ReaderStateObserver(reader, translations)
            observers[tag] = observer
            observer
        }
        readerStateObserver.register(eventsLoop)
    }

    /**
     * Forgetting an unknown tag does nothing.
     */
    override fun forget(tag: String) {
        val readerStateObserver = synchronized(this) {
            observers.remove(tag)
        }
        readerStateObserver?.unregister()
    }

    class ReaderStateObserver(
        private val reader: Reader,
        private val translations: Translations
    ) {
        private val readerStateObserver: StateObserver<ReaderState> = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // States not listed here are ignored, because this `when` is a statement with no
                // else branch.
                when (state) {
                    is TransactionApprovedMessageState.ApprovedMessageShown -> onApprovedMessageShown(
                        state
                    )

                    is RemoveCardState.CardStatus -> onCardStatus(state)
                    is RemoveCardState.RemoveCardMessageShown -> onRemoveCardMessageShown(state)
                }
            }
        }

        private fun onRemoveCardMessageShown(state: RemoveCardState.RemoveCardMessageShown) {
            // Runs each time the reader emits this state, and acts once the card is no longer
            // inserted.
            if (state.stats.cardPresenceState != CardPresenceState.CardInserted) {
                reader.command(RemoveCardCommand.SetCardIsRemoved(state.transaction.id))
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(
                readerStateObserver,
                eventsLoop
            )
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        private fun onApprovedMessageShown(state: TransactionApprovedMessageState.ApprovedMessageShown) {
            // A state that is already WaitingCardStatus has requested card status, so a second
            // GetCardStatus is not sent.
            if (state is RemoveCardState.WaitingCardStatus) {
                return
            }

            // Only a chip payment can leave the card in the reader. Other methods skip the status
            // query.
            if (state.transactionConfig.method == PaymentMethod.Chip) {
                reader.command(RemoveCardCommand.GetCardStatus(state.transaction.id))
            } else {
                reader.command(RemoveCardCommand.SetCardIsRemoved(state.transaction.id))
            }
        }

        private fun onCardStatus(state: RemoveCardState.CardStatus) {
            if (state.stats.cardPresenceState == CardPresenceState.CardInserted) {
                // The message uses the account locale, not the device locale.
                val message =
                    translations.translate(
                        Translations.LocaleSource.Account,
                        R.string.reader_display_purchase_approved
                    )
                reader.command(RemoveCardCommand.ShowRemoveCardMessage(state.transaction.id, message))
            } else {
                reader.command(RemoveCardCommand.SetCardIsRemoved(state.transaction.id))
            }
        }
    }
}
