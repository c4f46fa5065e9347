/*
 * Turns each InternalAnalyticsReporter event into one Gdp.Event and hands it to the injected
 * Analytics. report picks a private helper for each event type, and each helper fixes the domain,
 * sub domain, page and action strings. Reader, settings and help events go through dispatchEvent
 * under the CardReader domain, and the signature event goes through dispatchPaymentEvent under
 * Payments. Both dispatchers build a new JSONObject on each call, starting with the SDK version
 * and adding only the optional fields that were supplied.
 */
package com.zalsavel.payments.android.sdk.analytics

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.payment.CardEntryMode
import com.zalsavel.payments.android.payment.PurchaseInfo
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter.Event
import org.json.JSONObject

internal class InternalAnalyticsReporterImpl(
    private val analytics: Analytics
) : InternalAnalyticsReporter {
    /**
     * ClickedBuyReader and ClickedBuyReaderInHelpView send the same action and differ only by
     * page, Wizard versus HelpView.
     */
    override fun report(event: Event) {
        return when (event) {
            is Event.ClickedBuyReader -> reportBuyReaderClicked()
            is Event.ViewedReaderList -> reportReaderListViewed(event.states)
            is Event.ViewedReaderDetails -> reportReaderDetailsViewed(event.state)
            is Event.ViewedForgetPopup -> reportForgetPopupViewed(event.state)
            is Event.ClickedForgetReader -> reportForgetReaderClicked(event.state)
            is Event.ErasedSignature -> reportSignatureErased(event.info, event.readerInfo)
            Event.ClickedBuyReaderInHelpView -> reportHelpBuyReaderClicked()
            Event.ClickedContactSupport -> reportContactSupportClicked()
            else -> Unit
        }
    }

    private fun reportBuyReaderClicked() {
        dispatchEvent(
            subDomain = SUB_DOMAIN_PAIRING,
            page = PAGE_WIZARD,
            action = ACTION_CLICKED_BUY_READER
        )
    }

    private fun reportReaderListViewed(states: List<CardReaderState>) {
        // Sends only the list size, not the readers: three states give readersCount 3, and an
        // empty list still gives readersCount 0.
        dispatchEvent(
            subDomain = SUB_DOMAIN_SETTINGS,
            page = PAGE_READER_LIST,
            action = ACTION_VIEWED_READER_LIST,
            count = states.count()
        )
    }

    private fun reportReaderDetailsViewed(state: CardReaderState) {
        dispatchEvent(
            subDomain = SUB_DOMAIN_SETTINGS,
            page = PAGE_READER_DETAILS,
            action = ACTION_VIEWED_READER_DETAILS,
            state = state
        )
    }

    private fun reportForgetPopupViewed(state: CardReaderState) {
        dispatchEvent(
            subDomain = SUB_DOMAIN_SETTINGS,
            page = PAGE_FORGET_POPUP,
            action = ACTION_VIEWED_FORGET_POPUP,
            state = state
        )
    }

    /**
     * Shares its page with reportForgetPopupViewed, so the two events differ only in action.
     */
    private fun reportForgetReaderClicked(state: CardReaderState) {
        dispatchEvent(
            subDomain = SUB_DOMAIN_SETTINGS,
            page = PAGE_FORGET_POPUP,
            action = ACTION_CLICKED_FORGET_POPUP,
            state = state
        )
    }

    private fun reportSignatureErased(info: TransactionInfo, readerInfo: SelectedReaderInfo) {
        dispatchPaymentEvent(
            domain = DOMAIN_PAYMENTS,
            subDomain = SUB_DOMAIN_CARD,
            page = PAGE_CARD,
            action = ACTION_ERASED_SIGNATURE,
            info = info,
            readerInfo = readerInfo
        )
    }

    private fun reportHelpBuyReaderClicked() {
        dispatchEvent(
            page = PAGE_HELP_VIEW,
            subDomain = SUB_DOMAIN_PAIRING,
            action = ACTION_CLICKED_BUY_READER
        )
    }

    private fun reportContactSupportClicked() {
        dispatchEvent(
            page = PAGE_HELP_VIEW,
            subDomain = SUB_DOMAIN_PAIRING,
            action = ACTION_CLICKED_CONTACT_SUPPORT
        )
    }

    /**
     * domain defaults to CardReader, and state and count are nullable so each caller adds only the
     * fields its event has.
     */
    private fun dispatchEvent(
        domain: String = DOMAIN_CARD_READER,
        subDomain: String,
        page: String,
        action: String,
        state: CardReaderState? = null,
        count: Int? = null
    ) {
        val info = JSONObject()
            .put(KEY_SDK_VERSION, "1.14.15")
        // Reader analytic details
        if (state != null) {
            info.apply {
                // readerType is the model identifier resolved against the reader's capabilities.
                put(KEY_READER_TYPE, state.info.model.identifier(state.info.capabilities))
                put(KEY_SERIAL_NUMBER, state.info.serial)
                put(KEY_CONNECTION_STATE, connectionStateValue(state))
            }
        }
        // Reader count
        if (count != null) {
            // The check is against null rather than zero, so a zero count is still written.
            info.put(KEY_READER_COUNT, count)
        }

        analytics.dispatch(Gdp.Event(domain, subDomain, page, action, info))
    }

    private fun dispatchPaymentEvent(
        domain: String,
        subDomain: String,
        page: String,
        action: String,
        info: TransactionInfo,
        readerInfo: SelectedReaderInfo? = null,
        mode: CardEntryMode? = null
    ) {
        // TransactionInfo is passed where putPurchaseInfo takes PurchaseInfo, so it must be a
        // PurchaseInfo subtype.
        val json = JSONObject()
            .put(KEY_SDK_VERSION, "1.14.15")
            .apply { putPurchaseInfo(this, info) }

        if (readerInfo != null) {
            json.apply { putReaderInfo(this, readerInfo) }
        }

        if (mode != null) {
            json.put(KEY_PAYMENT_METHOD, entryModeValue(mode))
        }

        analytics.dispatch(Gdp.Event(domain, subDomain, page, action, json))
    }

    private fun putPurchaseInfo(json: JSONObject, info: PurchaseInfo) {
        json.run {
            put(KEY_PAYMENT_LOCAL_ID, info.id)
            // putOpt omits the reference key when the reference id is null, while the local id and
            // amount use put.
            putOpt(KEY_PAYMENT_REFERENCE, info.reference.id)
            put(KEY_PAYMENT_AMOUNT, info.amount)
        }
    }

    private fun putReaderInfo(json: JSONObject, info: SelectedReaderInfo) {
        json.run {
            // Writes under readerType and serialNumber, the same strings dispatchEvent uses for a
            // connected reader, plus the software version name.
            put(KEY_READER_IDENTIFIER, info.model.identifier(info.capabilities))
            put(KEY_READER_SOFTWARE_VERSION, info.software.softwareVersionName)
            put(KEY_READER_SERIAL_NUMBER, info.serial)
        }
    }

    /**
     * As a when expression with no else, this must cover every CardEntryMode, so a new mode fails
     * to compile until it is mapped here.
     */
    private fun entryModeValue(mode: CardEntryMode) = when (mode) {
        CardEntryMode.Chip -> ENTRY_MODE_EMV
        CardEntryMode.Magstripe -> ENTRY_MODE_MAGSTRIPE
        CardEntryMode.Contactless -> ENTRY_MODE_CONTACTLESS
    }

    /**
     * Like entryModeValue it has no else, so each CardReaderState subtype needs its own upper-case
     * string here.
     */
    private fun connectionStateValue(state: CardReaderState) = when (state) {
        is CardReaderState.Disconnected -> "DISCONNECTED"
        is CardReaderState.Sleeping -> "SLEEPING"
        is CardReaderState.Connected -> "CONNECTED"
    }
}
