/*
 * Models the reasons a refund can fail as a closed set of Parcelable subtypes, each holding one
 * localized description string. Every subtype can be built from a raw string, from a string
 * resource id plus Translations, or from Translations alone, which picks that subtype's default
 * resource and resolves it with the device locale. Parceling writes only the description, and each
 * companion CREATOR reads it back into its own subtype, so which subtype comes back depends on the
 * creator used, not on the parcel data. toString returns the subtype name, so the localized text
 * stays out of logs.
 */
package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.payment.R
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.Translations.LocaleSource

/**
 * Sealed, so a when over a reason can cover every subtype without an else branch; being Parcelable
 * lets a reason travel in a Bundle or Intent.
 */
sealed class RefundFailureReason : Parcelable {

    /**
     * Already translated text, fixed at construction; it is not translated again if the device
     * locale changes later.
     */
    abstract val description: String

    /**
     * Generic failure. Failed(translations) passes the generic resource id to the Int constructor,
     * which calls translate with LocaleSource.Device and hands the resulting String to the primary
     * constructor.
     */
    internal class Failed(override val description : String) : RefundFailureReason() {

        /**
         * Accepts any resource id, not only this subtype's default; the description is whatever
         * translate returns for that id.
         */
        constructor(description : Int, translations: Translations) : this(translations.translate(LocaleSource.Device, description))

        constructor(translations: Translations) : this(description = R.string.refunds_failure_generic, translations = translations)

        /**
         * A null destination writes nothing. Otherwise exactly one string goes into the parcel,
         * with no type marker.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(description)
        }

        /**
         * Zero because the parcel holds no file descriptors.
         */
        override fun describeContents() = 0

        /**
         * Gives the subtype name rather than the description, so two instances with different
         * texts print the same.
         */
        override fun toString(): String = "Failed"

        /**
         * Named CREATOR so the Android framework finds it as the static creator field. Reading
         * must use the creator of the same subtype that wrote the parcel, since the data alone
         * cannot tell them apart.
         */
        companion object CREATOR : Parcelable.Creator<Failed> {
            /**
             * Yields null instead of an instance when the parcel is null or readString returns
             * null, so the inferred return type is a nullable Failed.
             */
            override fun createFromParcel(parcel: Parcel?) = parcel?.readString()?.let { Failed(description = it) }
            /**
             * Every slot starts as null and is filled by the caller.
             */
            override fun newArray(size: Int): Array<Failed?> = arrayOfNulls(size)
        }
    }

    /**
     * Same structure as Failed: string, resource and Translations-only constructors, a one-string
     * parcel format and its own creator.
     */
    internal class NotAuthorized(override val description : String) : RefundFailureReason() {

        constructor(description : Int, translations: Translations) : this(translations.translate(LocaleSource.Device, description))

        /**
         * Default text comes from refunds_failure_not_authorized, resolved for the device locale.
         */
        constructor(translations: Translations) : this(description = R.string.refunds_failure_not_authorized, translations = translations)

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(description)
        }

        override fun describeContents() = 0

        override fun toString(): String = "NotAuthorized"

        companion object CREATOR : Parcelable.Creator<NotAuthorized> {
            override fun createFromParcel(parcel: Parcel?) = parcel?.readString()?.let { NotAuthorized(description = it) }
            override fun newArray(size: Int): Array<NotAuthorized?> = arrayOfNulls(size)
        }
    }

    internal class NotFound(override val description : String) : RefundFailureReason() {

        constructor(description : Int, translations: Translations) : this(translations.translate(LocaleSource.Device, description))

        /**
         * Default text comes from refunds_failure_not_found.
         */
        constructor(translations: Translations) : this(description = R.string.refunds_failure_not_found, translations = translations)

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(description)
        }

        override fun describeContents() = 0

        override fun toString(): String = "NotFound"

        companion object CREATOR : Parcelable.Creator<NotFound> {
            override fun createFromParcel(parcel: Parcel?) = parcel?.readString()?.let { NotFound(description = it) }
            override fun newArray(size: Int): Array<NotFound?> = arrayOfNulls(size)
        }
    }


    /**
     * Its default resource is the same generic one Failed uses, so the two show identical text and
     * differ only by type and toString.
     */
    internal class NotRefundable(override val description : String) : RefundFailureReason() {

        constructor(description : Int, translations: Translations) : this(translations.translate(LocaleSource.Device, description))

        constructor(translations: Translations) : this(description = R.string.refunds_failure_generic, translations = translations)

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(description)
        }

        override fun describeContents() = 0

        override fun toString(): String = "NotRefundable"

        companion object CREATOR : Parcelable.Creator<NotRefundable> {
            override fun createFromParcel(parcel: Parcel?) = parcel?.readString()?.let { NotRefundable(description = it) }
            override fun newArray(size: Int): Array<NotRefundable?> = arrayOfNulls(size)
        }
    }

    internal class PartialRefundNotSupported(override val description : String) : RefundFailureReason() {

        constructor(description : Int, translations: Translations) : this(translations.translate(LocaleSource.Device, description))

        /**
         * Default text comes from refunds_failure_partial_not_supported.
         */
        constructor(translations: Translations) : this(description = R.string.refunds_failure_partial_not_supported, translations = translations)

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(description)
        }

        override fun describeContents() = 0

        override fun toString(): String = "PartialRefundNotSupported"

        companion object CREATOR : Parcelable.Creator<PartialRefundNotSupported> {
            /**
             * Reads the single string back into a PartialRefundNotSupported; a null parcel or null
             * string gives null.
             */
            override fun createFromParcel(parcel: Parcel?) = parcel?.readString()?.let {PartialRefundNotSupported(description = it)}
            override fun newArray(size: Int): Array<PartialRefundNotSupported?> = arrayOfNulls(size)
        }
    }

    internal class AlreadyRefunded(override val description : String) : RefundFailureReason() {

        constructor(description : Int, translations: Translations) : this(translations.translate(LocaleSource.Device, description))

        /**
         * Default text comes from refunds_failure_already_refunded.
         */
        constructor(translations: Translations) : this(description = R.string.refunds_failure_already_refunded, translations = translations)

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(description)
        }

        override fun describeContents() = 0

        override fun toString(): String = "AlreadyRefunded"

        companion object CREATOR : Parcelable.Creator<AlreadyRefunded> {
            override fun createFromParcel(parcel: Parcel?) = parcel?.readString()?.let { AlreadyRefunded(description = it) }
            override fun newArray(size: Int): Array<AlreadyRefunded?> = arrayOfNulls(size)
        }
    }

    internal class AmountTooHigh(override val description : String) : RefundFailureReason() {

        constructor(description : Int, translations: Translations) : this(translations.translate(LocaleSource.Device, description))

        /**
         * Default text comes from refunds_failure_amount_too_high.
         */
        constructor(translations: Translations) : this(description = R.string.refunds_failure_amount_too_high, translations = translations)

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(description)
        }

        override fun describeContents() = 0

        override fun toString(): String = "AmountTooHigh"

        companion object CREATOR : Parcelable.Creator<AmountTooHigh> {
            override fun createFromParcel(parcel: Parcel?) = parcel?.readString()?.let { AmountTooHigh(description = it)}
            override fun newArray(size: Int): Array<AmountTooHigh?> = arrayOfNulls(size)
        }
    }

    internal class InsufficientFunds(override val description : String) : RefundFailureReason() {

        constructor(description : Int, translations: Translations) : this(translations.translate(LocaleSource.Device, description))

        /**
         * Default text comes from refunds_failure_insufficient_funds.
         */
        constructor(translations: Translations) : this(description = R.string.refunds_failure_insufficient_funds, translations = translations)

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(description)
        }

        override fun describeContents() = 0

        override fun toString(): String = "InsufficientFunds"

        companion object CREATOR : Parcelable.Creator<InsufficientFunds> {
            override fun createFromParcel(parcel: Parcel?) = parcel?.readString()?.let {InsufficientFunds(description = it) }
            override fun newArray(size: Int): Array<InsufficientFunds?> = arrayOfNulls(size)
        }
    }

    /**
     * Unlike the internal subtypes above, this one and the two after it are public, so code
     * outside the module can construct them directly.
     */
    class RefundExpired(override val description : String) : RefundFailureReason() {

        constructor(description : Int, translations: Translations) : this(translations.translate(LocaleSource.Device, description))

        /**
         * Default text comes from refunds_failure_expired.
         */
        constructor(translations: Translations) : this(description = R.string.refunds_failure_expired, translations = translations)

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(description)
        }

        override fun describeContents() = 0

        override fun toString(): String = "RefundExpired"

        companion object CREATOR : Parcelable.Creator<RefundExpired> {
            override fun createFromParcel(parcel: Parcel?) = parcel?.readString()?.let { RefundExpired(description = it) }
            override fun newArray(size: Int): Array<RefundExpired?> = arrayOfNulls(size)
        }

    }

    /**
     * Covers failures that are not a refund rule or a connectivity problem.
     */
    class TechnicalError(override val description : String) : RefundFailureReason() {

        constructor(description : Int, translations: Translations) : this(translations.translate(LocaleSource.Device, description))

        /**
         * Defaults to the technical error abort title resource, a string not specific to refunds.
         */
        constructor(translations: Translations) : this(description = R.string.technical_error_abort_title, translations = translations)

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(description)
        }

        override fun describeContents() = 0

        override fun toString(): String = "TechnicalError"

        companion object CREATOR : Parcelable.Creator<TechnicalError> {
            override fun createFromParcel(parcel: Parcel?) = parcel?.readString()?.let { TechnicalError(description = it) }
            override fun newArray(size: Int): Array<TechnicalError?> = arrayOfNulls(size)
        }

    }

    /**
     * Covers a lost or missing connection; the same one-string parcel format applies.
     */
    class NetworkError(override val description : String) : RefundFailureReason() {

        constructor(description : Int, translations: Translations) : this(translations.translate(LocaleSource.Device, description))

        /**
         * Defaults to the no-internet-connection message resource, resolved for the device locale
         * like every other default.
         */
        constructor(translations: Translations) : this(description = R.string.no_internet_connection_error, translations = translations)

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(description)
        }

        override fun describeContents() = 0

        override fun toString(): String = "NetworkError"

        companion object CREATOR : Parcelable.Creator<NetworkError> {
            /**
             * Returns null when the parcel or its string is null, the same as every other creator.
             */
            override fun createFromParcel(parcel: Parcel?) = parcel?.readString()?.let { NetworkError(description = it) }
            override fun newArray(size: Int): Array<NetworkError?> = arrayOfNulls(size)
        }
    }

}
