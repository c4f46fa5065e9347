/*
 * Defines why a card payment could not be retrieved, each reason carrying user-facing description
 * text. Every subclass can be built from a ready string, from a string resource translated through
 * Translations, or from Translations alone with its own default resource. The secondary
 * constructors chain down to the primary one. Only description is a primary-constructor property,
 * so it is what Parcelize writes and restores. toString returns a fixed name instead of the text.
 */
package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.zalsavel.payments.android.payment.R
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.Translations.LocaleSource
import kotlinx.android.parcel.Parcelize

/**
 * Reason why a payment could not be retrieved.
 *
 * @see RefundsManager.retrieveCardPayment
 */
sealed class RetrieveCardPaymentFailureReason : Parcelable {
    /**
     * Already-localized text; translation happens once, at construction.
     */
    abstract val description: String
    /**
     * Payment could not be found
     */
    @Parcelize
    class NotFound @Keep constructor(
        override val description: String
    ) : RetrieveCardPaymentFailureReason() {
        @Keep
        constructor(
            @StringRes description: Int,
            translations: Translations
        ) : this(
            translations.translate(
                source = LocaleSource.Device,
                key = description
            )
        )

        /**
         * RefundsManagerImpl uses this form for an empty reference id.
         */
        @Keep
        constructor(
            translations: Translations
        ) : this(
            description = R.string.refunds_failure_not_found,
            translations = translations
        )

        /**
         * A fixed name, so the string is the same in every language.
         */
        override fun toString() = "NotFound"
    }

    /**
     * User is not authorized to get the payment data.
     */
    @Parcelize
    class NotAuthorized @Keep constructor(
        override val description: String
    ) : RetrieveCardPaymentFailureReason() {
        @Keep
        constructor(
            @StringRes description: Int,
            translations: Translations
        ) : this(
            translations.translate(
                source = LocaleSource.Device,
                key = description
            )
        )

        /**
         * RefundsManagerImpl uses this form for an unresolvable currency and for auth errors or
         * exceptions.
         */
        @Keep
        constructor(
            translations: Translations
        ) : this(
            description = R.string.refunds_failure_not_authorized,
            translations = translations
        )

        override fun toString() = "NotAuthorized"
    }

    /**
     * Something isn't working.
     */
    @Parcelize
    class TechnicalError @Keep constructor(
        override val description: String
    ) : RetrieveCardPaymentFailureReason() {
        @Keep
        constructor(
            @StringRes description: Int,
            translations: Translations
        ) : this(
            translations.translate(
                source = LocaleSource.Device,
                key = description
            )
        )

        /**
         * The default text is the shared technical-error abort title.
         */
        @Keep
        constructor(
            translations: Translations
        ) : this(
            description = R.string.technical_error_abort_title,
            translations = translations
        )

        override fun toString() = "TechnicalError"
    }

    /**
     * Network connection is either not established
     * or has failed while fetching the payment data.
     */
    @Parcelize
    class NetworkError @Keep constructor(
        override val description: String
    ) : RetrieveCardPaymentFailureReason() {
        @Keep
        constructor(
            @StringRes description: Int,
            translations: Translations
        ) : this(
            translations.translate(
                source = LocaleSource.Device,
                key = description
            )
        )

        /**
         * The default text is the generic no-connection message.
         */
        @Keep
        constructor(
            translations: Translations
        ) : this(
            description = R.string.no_internet_connection_error,
            translations = translations
        )

        override fun toString() = "NetworkError"
    }
}
