/*
 * Declares a Parcelable contract for a user and organization profile, so implementations can be
 * passed between Android components. Only terminalLocale has a default body, derived from
 * terminalLocaleString.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable
import java.math.BigDecimal
import java.util.Locale

interface UserInfo : Parcelable {

    val userUUID: String
    val organizationUUID: String
    val username: String?
    val publicName: String?
    val timeZoneId: TimeZoneId
    val emailAddress: String?
    val defaultVatPercentage: BigDecimal?
    val currency: CurrencyId
    val vatNumber: String?
    val terminalLocaleString: String
    val countryId: CountryId?
    val countryCallingCode: Int
    val allowedVATPercentages: List<BigDecimal>

    val isUsesVat: Boolean
    val hasCashRegister: Boolean
    val isCashRegisterOpen: Boolean
    val isCashRegisterAdmin: Boolean
    val isGetStartedList: Boolean

    /**
     * These two flags are the only mutable members, so holders of a UserInfo can change them after
     * it is created.
     */
    var isNeedDocUpload: Boolean
    var isNeedKyc: Boolean

    val isOwnerAccount: Boolean
    val isShowAdvance: Boolean

    val access: Access?
    val taxationType: TaxationType?
    val taxationMode: TaxationMode?

    val enabledPaymentTypes: List<PaymentType>
    val imageUrlTemplate: String?
    val gratuityAmountMaxPercentage: String?
    val defaultTaxCode: String?
    val availableTaxCodes: List<TaxCode>

    val manualAppEvents: Map<String, String>?
    val betaFeatures: Set<String>
    val features: Set<String>

    val cashDenominators: List<Long>
    val cashDenominatorRoundingHint: Long

    val organizationSettings: OrganizationSettings?


    // Builds the locale from a "language_country" string
    val terminalLocale: Locale get() {
        // For "en_US" this gives ["en", "US"]; dropLastWhile removes only trailing empty pieces,
        // so "en_US_" also yields two elements.
        val strings = terminalLocaleString.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Needs at least two pieces: a string without an underscore leaves strings[1] out of range
        // and throws.
        return Locale(strings[0], strings[1])
    }
}
