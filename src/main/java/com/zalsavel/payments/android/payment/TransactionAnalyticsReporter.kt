/*
 * Maps payment, reader and error values to the strings used for analytics.
 * TransactionAnalyticsReporter receives old and new Transaction.State pairs. Its companion acts as
 * a factory that builds TransactionAnalyticsReporterImpl from an Analytics instance. The private
 * constants hold the domain, event keys, pages, action names, entry modes and card types. The
 * extension functions turn enums and sealed reasons into fixed description strings.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError

/**
 * Receives every transaction state change as an old and new pair.
 */
interface TransactionAnalyticsReporter {

    fun report(old: Transaction.State, new: Transaction.State)

    /**
     * Because the companion is a function type, callers can write
     * TransactionAnalyticsReporter(analytics) to get the implementation.
     */
    companion object : (Analytics) -> TransactionAnalyticsReporter {
        override fun invoke(analytics: Analytics): TransactionAnalyticsReporter =
            TransactionAnalyticsReporterImpl(analytics)
    }
}

/**
 * Domain and subdomain grouping for the card payment events.
 */
private const val DOMAIN = "Payments"

private const val SUBDOMAIN = "Card"

/**
 * Event property keys. KEY_GRATUITY_ERROR and KEY_UPDATE_ERROR share the same key string.
 */
private const val KEY_PAYMENT_LOCAL_ID = "paymentSessionId"

private const val KEY_PAYMENT_REMOTE_ID = "paymentUuid"

private const val KEY_PAYMENT_AMOUNT = "amount"

private const val KEY_PAYMENT_METHOD = "entryMode"

private const val KEY_PAYMENT_REFERENCE = "reference"

private const val KEY_INSTALLMENTS = "installments"

private const val KEY_INSTALLMENTS_ACCOUNT_TYPE = "type"

private const val KEY_FAILURE_REASON = "reason"

private const val KEY_GRATUITY_ERROR = "error"

private const val KEY_READER_IDENTIFIER = "readerType"

private const val KEY_READER_SERIAL_NUMBER = "serialNumber"

private const val KEY_READER_SOFTWARE_VERSION = "readerVersion"

private const val KEY_SDK_VERSION = "sdkVersion"

private const val KEY_UPDATE_ERROR = "error"

/**
 * Page names used to group the actions below.
 */
private const val PAGE_READER = "Reader"

private const val PAGE_CARD = "Card"

private const val PAGE_BACKGROUND = "Background"

/**
 * Action names; each string is used exactly as written.
 */
private const val ACTION_CLICKED_PIN_CLEAR = "ClickedPinClear"

private const val ACTION_VIEWED_PRESENT_CARD = "ViewedPresentCard"

private const val ACTION_VIEWED_REMOVE_CARD = "ViewedRemoveCard"

private const val ACTION_VIEWED_UPDATE_FAILED = "ViewedReaderUpdateFailed"

private const val ACTION_VIEWED_INSTALLMENTS = "ViewedInstallments"

private const val ACTION_VIEWED_REQUEST_GRATUITY = "ViewedRequestGratuity"

private const val ACTION_VIEWED_GRATUITY_ERROR = "ViewedRequestGratuityError"

private const val ACTION_VIEWED_SIGNATURE = "ViewedSignature"

private const val ACTION_VIEWED_AUTHORIZING = "ViewedAuthorzing"

private const val ACTION_VIEWED_POWER_ON_READER = "ViewedPowerOnReader"

private const val ACTION_VIEWED_CONNECT_READER = "ViewedConnectReader"

private const val ACTION_VIEWED_CONNECTING_TO_READER = "ViewedConnectingToReader"

private const val ACTION_VIEWED_PAYMENT_STARTING = "ViewedPaymentStarting"

private const val ACTION_VIEWED_READER_REBOOTING = "ViewedReaderRebooting"

private const val ACTION_VIEWED_READER_UPDATING = "ViewedReaderUpdating"

private const val ACTION_VIEWED_INITIALIZING_PAYMENT = "ViewedInitializingTransaction"

private const val ACTION_PRESENTED_CARD = "PresentedCard"

private const val ACTION_VIEWED_PIN_ENTRY = "ViewedPinEntry"

private const val ACTION_CLICKED_PIN_DIGIT = "ClickedPinDigit"

private const val ACTION_CLICKED_PIN_CONFIRM = "ClickedPinConfirm"

private const val ACTION_CLICKED_CONFIRM_SIGNATURE = "ClickedConfirmSignature"

private const val ACTION_REMOVED_CARD = "RemovedCard"

private const val ACTION_FINALIZED_PAYMENT = "FinalizedPayment"

private const val ACTION_STARTED_UPLOADING_SIGNATURE = "StartedUploadingSignature"

private const val ACTION_STARTED_WAKING_UP_READER = "StartedWakingUpReader"

private const val ACTION_CANCELLED_SIGNATURE = "CancelledSignature"

private const val ACTION_CANCELLED_BY_USER = "CancelledByUser"

private const val ACTION_CLICKED_INSTALLMENTS = "ClickedInstallments"

private const val ACTION_ABORTED_PAYMENT = "AbortedPayment"

private const val ACTION_AMOUNT_BELOW_MINIMUM = "AmountBelowMinimum"

private const val ACTION_AMOUNT_ABOVE_MAXIMUM = "AmountAboveMaximum"

/**
 * Entry mode strings returned by toEntryDescription.
 */
private const val ENTRY_MODE_EMV = "EMV"

private const val ENTRY_MODE_MAGSTRIPE = "MAGSTRIPE"

private const val ENTRY_MODE_CONTACTLESS = "CONTACTLESS_EMV"

/**
 * Card type strings returned by CardType.toDescription.
 */
private const val CARD_TYPE_DEBIT = "debit"

private const val CARD_TYPE_CREDIT = "credit"

private const val CARD_TYPE_ANY = "any"

/**
 * An exhaustive `when` with no else branch, so a new CardEntryMode will not compile until it gets
 * a mapping.
 */
internal fun CardEntryMode.toEntryDescription() = when (this) {
    CardEntryMode.Magstripe   -> ENTRY_MODE_MAGSTRIPE
    CardEntryMode.Chip        -> ENTRY_MODE_EMV
    CardEntryMode.Contactless -> ENTRY_MODE_CONTACTLESS
}

/**
 * Each error maps to a string equal to its own name. The `when` is exhaustive, so a new error must
 * be added here before the code compiles.
 */
internal fun UpdateReaderError.toDescription(): String {
    val description = when (this) {
        UpdateReaderError.EmptyDescriptor -> "EmptyDescriptor"
        UpdateReaderError.EmptyResponse -> "EmptyResponse"
        UpdateReaderError.BackendError -> "BackendError"
        UpdateReaderError.EmptyContext -> "EmptyContext"
        UpdateReaderError.EmptyPayload -> "EmptyPayload"
        UpdateReaderError.EmptyCommands -> "EmptyCommands"
        UpdateReaderError.UnsupportedConversation -> "UnsupportedConversation"
        UpdateReaderError.NetworkError -> "NetworkError"
        UpdateReaderError.AuthRequired -> "AuthRequired"
    }
    return description
}

/**
 * Each failure reason maps to a fixed string equal to its subtype's name. With no else branch, a
 * new reason must be added here before the code compiles.
 */
fun TransactionFailureReason.toReasonDescription() = when (this) {
    is TransactionFailureReason.InvalidArguments         -> "InvalidArguments"
    is TransactionFailureReason.NoInitTransactionCommand -> "NoInitTransactionCommand"
    is TransactionFailureReason.ReaderDisconnected       -> "ReaderDisconnected"
    is TransactionFailureReason.NoCaptureGratuityCommand -> "NoCaptureGratuityCommand"
    is TransactionFailureReason.CantFetchDescriptors     -> "CantFetchDescriptors"
    is TransactionFailureReason.EmptyCardEvent           -> "EmptyCardEvent"
    is TransactionFailureReason.GratuityTimeout          -> "GratuityTimeout"
    is TransactionFailureReason.GratuityCanceledByReader -> "GratuityCanceledByReader"
    is TransactionFailureReason.InitializationFailed     -> "InitializationFailed"
    is TransactionFailureReason.PinEntranceCanceled      -> "PinEntranceCanceled"
    is TransactionFailureReason.EmptyResponse            -> "EmptyResponse"
    is TransactionFailureReason.BackendError             -> "BackendError"
    is TransactionFailureReason.CanceledByBackend        -> "CanceledByBackend"
    is TransactionFailureReason.EmptyContext             -> "EmptyContext"
    is TransactionFailureReason.EmptyPayload             -> "EmptyPayload"
    is TransactionFailureReason.UnsupportedConversation  -> "UnsupportedConversation"
    is TransactionFailureReason.NetworkError             -> "NetworkError"
    is TransactionFailureReason.CanceledByUser           -> "CanceledByUser"
    is TransactionFailureReason.CanceledByReader         -> "CanceledByReader"
    is TransactionFailureReason.SignatureTimeout         -> "SignatureTimeout"
    is TransactionFailureReason.SignatureCanceled        -> "SignatureCanceled"
    is TransactionFailureReason.AboveMaximum             -> "AboveMaximum"
    is TransactionFailureReason.BellowMinimum            -> "BellowMinimum"
    is TransactionFailureReason.RequireBankVerification  -> "RequireBankVerification"
    is TransactionFailureReason.EmptyConfiguration       -> "EmptyConfiguration"
    is TransactionFailureReason.EmptyMinimumAmount       -> "EmptyMinimumAmount"
    is TransactionFailureReason.PaymentMethodNotSupported-> "PaymentMethodNotSupported"
    is TransactionFailureReason.CurrencyNotSupported     -> "CurrencyNotSupported"
    is TransactionFailureReason.InvalidSwipeData         -> "InvalidSwipeData"
    is TransactionFailureReason.AuthRequired             -> "AuthRequired"
    is TransactionFailureReason.GratuityError            -> "GratuityError"
    is TransactionFailureReason.OutdatedSoftware         -> "OutdatedSoftware"
}

/**
 * Maps each card type to a lowercase description string.
 */
internal fun CardType.toDescription() = when (this) {
    CardType.Debit  -> CARD_TYPE_DEBIT
    CardType.Credit -> CARD_TYPE_CREDIT
    CardType.Any    -> CARD_TYPE_ANY
}

/**
 * Only TooLow and TooHigh exist to map, and a new subtype needs a branch here.
 */
internal fun GratuityValueError.toErrorDescription() = when (this) {
    is GratuityValueError.TooLow  -> "TooLow"
    is GratuityValueError.TooHigh -> "TooHigh"
}
