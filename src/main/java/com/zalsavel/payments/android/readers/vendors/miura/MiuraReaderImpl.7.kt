package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.*
import com.zalsavel.payments.android.readers.vendors.miura.command.Response

// Turns each reader response into the next reader state, one onResponse overload per state.
class MiuraReaderImpl constructor(
    private val state: com.zalsavel.android.commons.state.State<ReaderState>
) : MiuraReader {

    private fun onResponse(current: ConfigurationStarting,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Unsolicited reports are ignored until the configuration start is acknowledged; a failed
        // acknowledgement disconnects.
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                ConfigurationStarted(current.info, current.configurationContext)
            }
        }
    }

    private fun onResponse(current: ConfigurationFailing,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // The stored error moves on into ConfigurationFailed, and the reply itself is not kept.
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                ConfigurationFailed(current.info, current.error)
            }
        }
    }

    private fun onResponse(current: ConfigurationBatch,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            // A failed reply is appended like a successful one, so results keeps one packed entry
            // per solicited reply; commands is carried over as it is.
            ConfigurationBatch(
                current.info,
                current.configurationContext,
                current.commands,
                current.context,
                current.results + response.packToBackendCommand())
        }
    }

    private fun onResponse(current: FetchingBatteryInfo,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            // A missing response tag disconnects, since card-state fetching cannot start without
            // battery data.
            when {
                response.isFailure -> Disconnecting
                else -> response.tlvReader().withResponseTag(FetchingCardStateMapper(current))
                    ?: Disconnecting
            }
        }
    }

    /**
     * This state only accepts an unsolicited report; a solicited reply, a failure, a missing 0x08
     * entry or an unmapped presence all disconnect.
     */
    private fun onResponse(current: FetchingCardState,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        if (!isUnsolicited) return Disconnecting
        if (response.isFailure) return Disconnecting
        return response.tlvReader().toMap()[0x08L]?.let {
            val cardPresenceState = it.toCardPresenceState()
            return cardPresenceState?.let {
                Configured(current.info, CardReaderStats.create(it, current.batteryState), current.configuration)
            } ?: Disconnecting
        } ?: Disconnecting
    }

    private fun onResponse(current: SwitchingToReady,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // The card event is carried over so that a swipe seen before the switch is not lost.
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                Ready(current.info, current.stats, current.configuration, current.cardEvent)
            }
        }
    }

    private fun onResponse(current: SwitchingToWaitingForAmount,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // As with SwitchingToReady, stats and card event pass through unchanged.
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                WaitingForAmount(current.info, current.stats, current.configuration, current.cardEvent)
            }
        }
    }

    private fun onResponse(current: Ready,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Solicited and failed replies never change Ready; only an unsolicited presence report
        // does.
        return if (!isUnsolicited || response.isFailure) {
            current
        } else {
            val nextCardPresenceState = response.tlvReader().toMap()[0x08L]?.let {
                it.toCardPresenceState()
            } ?: return current
            val nextStats = current.stats.copy(nextCardPresenceState)
            // The event is set only on a swipe and is otherwise null, so each new report clears a
            // previous swipe event.
            val event = if (nextStats.cardPresenceState == CardPresenceState.CardSwiped) response.packToBackendCommand() else null
            Ready(current.info, nextStats, current.configuration, event)
        }
    }

    private fun onResponse(current: WaitingForAmount,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Unlike Ready, isFailure is not checked, so an unsolicited failed reply that still holds
        // a 0x08 entry updates the stats.
        return if (!isUnsolicited) {
            current
        } else {
            val nextCardPresenceState = response.tlvReader().toMap()[0x08L]?.let {
                it.toCardPresenceState()
            } ?: return current
            val nextStats = current.stats.copy(nextCardPresenceState)
            val event = if (nextStats.cardPresenceState == CardPresenceState.CardSwiped) response.packToBackendCommand() else null
            WaitingForAmount(current.info, nextStats, current.configuration, event)
        }
    }

    private fun onResponse(current: SendingRequestCardCommand,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            // Only a presented card counts; a report of any other presence, or no 0x08 entry,
            // leaves the state unchanged.
            val cardPresenceState = response.tlvReader()
                .toMap()[0x08L]
                ?.let {
                    val cardPresenceState = it.toCardPresenceState()
                    cardPresenceState?.let {
                        if (!cardPresenceState.isCardPresented) return@let null
                        cardPresenceState
                    }
                } ?: return current
            TransactionCardPresented(
                current.info,
                current.stats.copy(cardPresenceState),
                current.configuration,
                current.transaction,
                response.packToBackendCommand())
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                // A successful solicited reply only confirms the request, so the card has not been
                // seen yet and the state waits for it.
                TransactionWaitingForCard(current.info, current.stats, current.configuration, current.transaction)
            }
        }
    }

    private fun onResponse(current: TransactionWaitingForCard,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            val nextStats = response.tlvReader().withResponseTag(CardPresenceStatsMapper(current)) ?: current.stats
            // A status-tag event takes precedence over card presence; when the mapper yields a
            // state, it is returned before the presence check below.
            response.tlvReader().withStatusTag(CtlsPinEventMapper(current, nextStats))?.let {
                return it
            }
            if (nextStats.cardPresenceState.isCardPresented) {
                TransactionCardPresented(current.info, nextStats, current.configuration, current.transaction, response.packToBackendCommand())
            } else {
                current
            }
        } else {
            // A solicited reply without the response tag is taken to mean a contactless card was
            // read, so the stats show CtlsCardRead rather than the previous presence.
            val nextStats = response.tlvReader().withResponseTag(CardPresenceStatsMapper(current)) ?: current.stats.copy(
                CardPresenceState.CtlsCardRead)
            if (response.isFailure) {
                // The failure keeps the SW2 byte and the packed reply for later handling; the last
                // field always starts as null here.
                DescriptorsFetchingFailed(current.info, nextStats, current.configuration, current.transaction, response.sw2, response.packToBackendCommand(), null)
            } else {
                TransactionCardPresented(current.info, nextStats, current.configuration, current.transaction, response.packToBackendCommand())
            }
        }
    }

    private fun onResponse(current: CtlsPinEntrance,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            // Mirrors TransactionWaitingForCard, but uses the CtlsPin mappers so the
            // CtlsPinEntrance fields carry over.
            val nextStats = response.tlvReader().withResponseTag(CtlsPinCardStatsMapper(current)) ?: current.stats
            response.tlvReader().withStatusTag(CtlsPinEventUpdater(current, nextStats))?.let {
                return it
            }
            if (nextStats.cardPresenceState.isCardPresented) {
                TransactionCardPresented(current.info, nextStats, current.configuration, current.transaction, response.packToBackendCommand())
            } else {
                current
            }
        } else {
            // With no response tag, CtlsCardRead is assumed, as in TransactionWaitingForCard.
            val nextStats = response.tlvReader().withResponseTag(CtlsPinCardStatsMapper(current)) ?: current.stats.copy(
                CardPresenceState.CtlsCardRead)
            if (response.isFailure) {
                DescriptorsFetchingFailed(current.info, nextStats, current.configuration, current.transaction, response.sw2, response.packToBackendCommand(), null)
            } else {
                TransactionCardPresented(current.info, nextStats, current.configuration, current.transaction, response.packToBackendCommand())
            }
        }
    }

    private fun onResponse(current: DescriptorsFetchingFailed,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            // Solicited replies are ignored; an unsolicited presence report records the new stats
            // and its own packed reply.
            return response.tlvReader().toMap()[0x08L]?.let {
                it.toCardPresenceState()?.let {
                    DescriptorsFetchingFailedStatsUpdate(
                        current.info,
                        current.stats.copy(it),
                        current.configuration,
                        current.transaction,
                        response.packToBackendCommand())
                }
            } ?: current
        } else {
            current
        }
    }

    private fun onResponse(current: DescriptorsFetchingFailedStatsUpdate,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            // Each later report replaces the packed reply rather than appending to it, so only the
            // latest is kept.
            return response.tlvReader().toMap()[0x08L]?.let {
                it.toCardPresenceState()?.let {
                    DescriptorsFetchingFailedStatsUpdate(
                        current.info,
                        current.stats.copy(it),
                        current.configuration,
                        current.transaction,
                        response.packToBackendCommand())
                }
            } ?: current
        } else {
            current
        }
    }

    private fun onResponse(current: ShowingReadingCardMessage,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            // The transaction and card event pass on unchanged into ReadingCard.
            if (response.isFailure) {
                Disconnecting
            } else {
                ReadingCard(current.info, current.stats, current.configuration, current.transaction, current.cardEvent)
            }
        }
    }

    private fun onResponse(current: TransactionDoingSoftReset,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                // The reply is packed and carried alongside the events gathered earlier, not
                // appended to them.
                TransactionSoftwareInfo(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.events,
                    response.packToBackendCommand())
            }
        }
    }

    private fun onResponse(current: TransactionFetchingHardwareInfo,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                // Same shape as the soft-reset step; the hardware reply is kept next to the
                // existing events.
                TransactionHardwareInfo(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.events,
                    response.packToBackendCommand())
            }
        }
    }

    private fun onResponse(current: TransactionFetchingBatteryInfo,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                // The mapper gets the reply as well as the state; if the response tag is missing,
                // the result is Disconnecting.
                response.tlvReader().withResponseTag(BatteryInfoMapper(current, response)) ?: Disconnecting
            }
        }
    }

    private fun onResponse(current: StartingEmvTransaction,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            // Unsolicited replies only matter when their status tag maps to a PIN state; otherwise
            // the state is unchanged.
            return response.tlvReader().withStatusTag(PinEntranceMapper(current)) ?: current
        } else {
            // Only an SW2 of 0x41 changes the transaction; any other failed reply still moves on
            // to the authorizing message rather than Disconnecting.
            val transaction = if (response.isFailure && response.sw2 == 0x41) {
                // SW2: 0x41 means transaction was canceled
                current.transaction.markCanceled()
            } else {
                current.transaction
            }
            TransactionShowingAuthorizingMessage(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = transaction,
                transactionConfig = current.transactionConfig,
                response = current.events + response.packToBackendCommand(),
                message = current.message
            )
        }
    }

    private fun onResponse(current: StartingSwipeTransaction,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Neither isUnsolicited nor isFailure is checked, so the first reply of any kind moves on
        // to SwipeTransactionStarted with only that one reply packed.
        return SwipeTransactionStarted(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            response = response.packToBackendCommand())
    }

    private fun onResponse(current: PinEntrance,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            return response.tlvReader().withStatusTag(PinEntranceUpdater(current)) ?: current
        } else {
            // As with StartingEmvTransaction, a failure other than SW2 0x41 still moves on with
            // the transaction unchanged, and the reply is appended to the responses gathered so
            // far.
            val transaction = if (response.isFailure && response.sw2 == 0x41) {
                // SW2: 0x41 means transaction was canceled
                current.transaction.markCanceled()
            } else {
                current.transaction
            }
            TransactionShowingAuthorizingMessage(
                current.info,
                current.stats,
                current.configuration,
                transaction,
                current.transactionConfig,
                current.response + response.packToBackendCommand(),
                current.message)
        }
    }

    private fun onResponse(current: TransactionShowingAuthorizingMessage,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                // The gathered responses pass into TransactionAuthRequired; this acknowledgement
                // itself is not packed.
                TransactionAuthRequired(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.response)
            }
        }
    }

    private fun onResponse(current: TransactionAuthBatchWaiting,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Every reply, solicited, unsolicited or failed, is appended to results; commands is
        // passed on unchanged.
        return TransactionAuthBatch(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.commands,
            current.results + response.packToBackendCommand())
    }

    private fun onResponse(current: WaitingOnlinePinCommand,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            // An unsolicited status can move this state on through WaitingOnlinePinMapper;
            // anything it does not map is ignored.
            return response.tlvReader().withStatusTag(WaitingOnlinePinMapper(current)) ?: current
        } else {
            // Any solicited reply moves on to OnlinePinResponse, failed or not, so the packed
            // reply itself has to carry the outcome.
            OnlinePinResponse(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.digits,
                current.commands,
                current.responses,
                response.packToBackendCommand())
        }
    }

    private fun onResponse(current: SignatureCollecting,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // A successful solicited reply does not end signature collection; only a failure
        // disconnects.
        if (isUnsolicited) return current
        if (response.isFailure) return Disconnecting
        return current
    }

    private fun onResponse(current: WaitingCardStatus,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Like FetchingCardState, a solicited reply disconnects, but a missing 0x08 entry or an
        // unmapped presence keeps the current state instead of disconnecting.
        if (!isUnsolicited) return Disconnecting
        if (response.isFailure) return Disconnecting
        return response.tlvReader().toMap()[0x08L]?.let {
            val cardPresenceState = it.toCardPresenceState()
            return cardPresenceState?.let {
                CardPresentStatus(
                    current.info,
                    current.stats.copy(it),
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload)
            } ?: current
        } ?: current
    }

    private fun onResponse(current: CardPresentStatus,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Solicited replies are ignored here, while an unsolicited failure disconnects; each new
        // presence report rebuilds the state with updated stats.
        if (!isUnsolicited) return current
        if (response.isFailure) return Disconnecting
        return response.tlvReader().toMap()[0x08L]?.let {
            val cardPresenceState = it.toCardPresenceState()
            return cardPresenceState?.let {
                CardPresentStatus(
                    current.info,
                    current.stats.copy(it),
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload)
            } ?: current
        } ?: current
    }

    private fun onResponse(current: DisplayApprovedMessage,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            // The payload passes through unchanged to ShowingApprovedMessage.
            if (response.isFailure) {
                Disconnecting
            } else {
                ShowingApprovedMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload)
            }
        }
    }

}
