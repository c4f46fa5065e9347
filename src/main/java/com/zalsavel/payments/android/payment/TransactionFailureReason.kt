/*
 * Lists every way a transaction can end without approval, each as a subclass holding a ready title
 * and description. Most cases have two constructors: one takes the texts directly, the other takes
 * Translations and looks up a fixed pair of string resources. Several cases share a pair, so code
 * that must tell them apart has to check the class, not the text. Texts are resolved once, when
 * the reason is built, so a later locale change doesn't alter an existing reason.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.Translations.LocaleSource
import java.util.Currency

/**
 * Why a transaction failed or was canceled. Each case carries its title and description already
 * translated; the cases built from [Translations] take their texts from the SDK's strings in the
 * device locale, the backend cases take the texts the backend sent.
 */
sealed class TransactionFailureReason(val title: String, val description: String) {

    /**
     * Logs and string templates print the reason's toReasonDescription() instead of the default
     * class name and hash.
     */
    override fun toString(): String = toReasonDescription()

    /** The transaction was started with arguments it can't use. */
    class InvalidArguments(title: String, description: String) : TransactionFailureReason(title, description) {
        // Uses the technical_error_abort title and message, the generic pair shared by seven other
        // setup and configuration cases.
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_title),
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_message)
        )
    }

    /** The backend sent no command to start the transaction on the reader. */
    class NoInitTransactionCommand(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Same generic technical-error pair as InvalidArguments; only the class shows that the
         * init command was absent.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_title),
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_message)
        )
    }

    /** The reader was disconnected during the transaction. */
    class ReaderDisconnected(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Uses the card_payment_try_again pair, which invites a retry, unlike the abort texts of
         * most other reader failures.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.card_payment_try_again_title),
            translations.translate(LocaleSource.Device, R.string.card_payment_try_again_text)
        )
    }

    /** The backend sent no command to ask for a gratuity on the reader. */
    class NoCaptureGratuityCommand(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Generic technical-error pair, the same texts as NoInitTransactionCommand.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_title),
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_message)
        )
    }

    /** The payment descriptors could not be fetched to the reader. */
    class CantFetchDescriptors(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Generic technical-error pair; on screen this reads the same as InitializationFailed.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_title),
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_message)
        )
    }

    /** The reader reported a card event without card data. */
    class EmptyCardEvent(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Keeps the try-again title of ReaderDisconnected but uses card_not_read_text as the
         * description.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.card_payment_try_again_title),
            translations.translate(LocaleSource.Device, R.string.card_not_read_text)
        )
    }

    /** No gratuity was entered in time. */
    class GratuityTimeout(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Uses the purchase_canceled pair, shared by every timeout and cancellation case:
         * gratuity, PIN, signature, user and reader alike.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.purchase_canceled),
            translations.translate(LocaleSource.Device, R.string.purchase_canceled_description)
        )
    }

    /** The gratuity entry was canceled on the reader. */
    class GratuityCanceledByReader(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * purchase_canceled pair, with the same texts as GratuityTimeout.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.purchase_canceled),
            translations.translate(LocaleSource.Device, R.string.purchase_canceled_description)
        )
    }

    /** The reader could not start the transaction. */
    class InitializationFailed(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Generic technical-error pair; the case holds only the two texts, so no reader detail
         * about the failed start is kept.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_title),
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_message)
        )
    }

    /** The PIN entry was canceled on the reader. */
    class PinEntranceCanceled(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * purchase_canceled pair; only the class names the PIN step.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.purchase_canceled),
            translations.translate(LocaleSource.Device, R.string.purchase_canceled_description)
        )
    }

    /** The backend answered with an empty response. */
    class EmptyResponse(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Uses the payment_processing_error pair, shared by every case where the backend's answer
         * could not be used.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.payment_processing_error_title),
            translations.translate(LocaleSource.Device, R.string.payment_processing_error_text)
        )
    }

    /** The backend answered without a conversation context. */
    class EmptyContext(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * payment_processing_error pair, with the same texts as EmptyResponse.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.payment_processing_error_title),
            translations.translate(LocaleSource.Device, R.string.payment_processing_error_text)
        )
    }

    /** The backend answered without a payload. */
    class EmptyPayload(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * payment_processing_error pair, with the same texts as EmptyResponse.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.payment_processing_error_title),
            translations.translate(LocaleSource.Device, R.string.payment_processing_error_text)
        )
    }

    /** The backend answered with a protocol state this SDK doesn't support. */
    class UnsupportedConversation(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * payment_processing_error pair; the unsupported state itself is not stored in this case.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.payment_processing_error_title),
            translations.translate(LocaleSource.Device, R.string.payment_processing_error_text)
        )
    }

    /** The backend couldn't be reached. */
    class NetworkError(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Keeps the payment_processing_error title but uses no_internet_connection_error as the
         * description, so this is the only backend case with its own text.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.payment_processing_error_title),
            translations.translate(LocaleSource.Device, R.string.no_internet_connection_error)
        )
    }

    /** The transaction was canceled by the user. */
    class CanceledByUser(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * purchase_canceled pair, the same texts as CanceledByReader; only the class tells which
         * side canceled.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.purchase_canceled),
            translations.translate(LocaleSource.Device, R.string.purchase_canceled_description)
        )
    }

    /** The transaction was canceled on the reader. */
    class CanceledByReader(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * purchase_canceled pair, the same texts as CanceledByUser.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.purchase_canceled),
            translations.translate(LocaleSource.Device, R.string.purchase_canceled_description)
        )
    }

    /** No signature was collected in time. */
    class SignatureTimeout(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * purchase_canceled pair, the same texts as the gratuity timeout.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.purchase_canceled),
            translations.translate(LocaleSource.Device, R.string.purchase_canceled_description)
        )
    }

    /** The signature was canceled. */
    class SignatureCanceled(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * purchase_canceled pair, the same texts as SignatureTimeout.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.purchase_canceled),
            translations.translate(LocaleSource.Device, R.string.purchase_canceled_description)
        )
    }

    /** The account has no card payment limit until its bank account is verified. */
    class RequireBankVerification(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * The only case that uses the verify_your_bank_account title with
         * verify_your_account_message.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.verify_your_bank_account_title),
            translations.translate(LocaleSource.Device, R.string.verify_your_account_message)
        )
    }

    /** The account has no card payment configuration. */
    class EmptyConfiguration(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Generic technical-error pair.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_title),
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_message)
        )
    }

    /** The card payment configuration has no minimum amount. */
    class EmptyMinimumAmount(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Generic technical-error pair; unlike BellowMinimum, it has no amount or currency to
         * show.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_title),
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_message)
        )
    }

    /** The account doesn't accept this payment method. */
    class PaymentMethodNotSupported(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Uses the payment_not_accepted pair, which is shared with CurrencyNotSupported.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.payment_not_accepted_title),
            translations.translate(LocaleSource.Device, R.string.payment_not_accepted_text)
        )
    }

    /** The account doesn't accept this currency. */
    class CurrencyNotSupported(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * payment_not_accepted pair, the same texts as PaymentMethodNotSupported, so refusals of
         * method and currency read alike.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.payment_not_accepted_title),
            translations.translate(LocaleSource.Device, R.string.payment_not_accepted_text)
        )
    }

    /** The magnetic stripe data could not be read. */
    class InvalidSwipeData(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * The only case that uses the erroneous_swipe_data pair.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.erroneous_swipe_data_title),
            translations.translate(LocaleSource.Device, R.string.erroneous_swipe_data_text)
        )
    }

    /** The merchant is not logged in. */
    class AuthRequired(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Uses the technical_error_abort title with technical_error_abort_description rather than
         * the _message string the other abort cases take.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_title),
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_description)
        )
    }

    /** The gratuity could not be taken. */
    class GratuityError(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Generic technical-error pair.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_title),
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_message)
        )
    }

    /** The reader software must be updated before it can take payments. */
    class OutdatedSoftware(title: String, description: String) : TransactionFailureReason(title, description) {
        /**
         * Keeps the technical-error title and uses payment_unsupported_reader_software as the
         * description.
         */
        constructor(translations: Translations) : this(
            translations.translate(LocaleSource.Device, R.string.technical_error_abort_title),
            translations.translate(LocaleSource.Device, R.string.payment_unsupported_reader_software)
        )
    }

    /** The backend failed the transaction; [error] is its conversation result, if it sent one. */
    class BackendError(title: String, description: String, val error: String?) : TransactionFailureReason(title, description) {
        /**
         * payment_processing_error pair. The error is kept as given, null included, and is not
         * part of either text.
         */
        constructor(translations: Translations, error: String?) : this(
            translations.translate(LocaleSource.Device, R.string.payment_processing_error_title),
            translations.translate(LocaleSource.Device, R.string.payment_processing_error_text),
            error
        )
    }

    /** The backend ended the conversation of a transaction that was being canceled. */
    class CanceledByBackend(title: String, description: String, val error: String?) : TransactionFailureReason(title, description)

    /** The amount is above the account's maximum for card payments. */
    class AboveMaximum(title: String, description: String, val maxAmount: Long, val currency: Currency) : TransactionFailureReason(title, description)

    /** The amount is below the account's minimum for card payments; the description holds "%@" for it. */
    class BellowMinimum(title: String, description: String, val minAmount: Long, val currency: Currency) : TransactionFailureReason(title, description)
}
