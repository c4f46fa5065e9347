/*
 * Carries account, cash register, tax, feature and organization values as one object, each
 * constructor property tagged with a ParameterName annotation that holds an upper-case key. Only
 * timeZoneId and userUUID are non-null; every other property accepts null. equals and hashCode are
 * written by hand, so two instances with the same contents compare equal. The two var flags,
 * isNeedKyc and isNeedDocUpload, take part in both.
 */
package com.zalsavel.android.auth.dto

import com.zalsavel.android.annotations.ParameterName
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.auth.model.TaxationMode
import com.zalsavel.android.auth.model.TaxationType
import com.zalsavel.android.auth.model.TimeZoneId
import java.math.BigDecimal

/**
 * The constructor properties are all the class stores. isNeedKyc and isNeedDocUpload can be
 * reassigned after construction, and doing so changes both the equals and hashCode results. An
 * instance held in a HashSet or used as a HashMap key should keep those flags unchanged while it
 * is there.
 */
class UserInfoDto constructor(
    @ParameterName(name = "PUBLIC_NAME") val publicName: String?,
    @ParameterName(name = "USER_FULL_NAME") val username: String?,
    @ParameterName(name = "IS_OWNER_ACCOUNT") val isOwnerAccount: Boolean?,
    @ParameterName(name = "TIME_ZONE_ID") val timeZoneId: TimeZoneId,
    @ParameterName(name = "CASH_DENOMINATORS") val cashDenominators: List<Long>?,
    @ParameterName(name = "CURRENCY") val currency: CurrencyId?,
    @ParameterName(name = "IS_CASH_REGISTER_OPEN") val isCashRegisterOpen: Boolean?,
    @ParameterName(name = "HAS_CASH_REGISTER") val hasCashRegister: Boolean?,
    @ParameterName(name = "IS_CASH_REGISTER_ADMIN") val isCashRegisterAdmin: Boolean?,
    @ParameterName(name = "EMAIL_ADDRESS") val emailAddress: String?,
    @ParameterName(name = "IMAGE_URL_TEMPLATE") val imageUrlTemplate: String?,
    @ParameterName(name = "USES_VAT") val isUsesVat: Boolean?,
    @ParameterName(name = "DEFAULT_VAT_PERCENTAGE") val defaultVatPercentage: BigDecimal?,
    @ParameterName(name = "ALLOWED_VAT_PERCENTAGES") val allowedVATPercentages: List<BigDecimal>?,
    @ParameterName(name = "TAX_CODES") val availableTaxCodes: List<TaxCodeDto?>?,
    @ParameterName(name = "DEFAULT_TAX_CODE") val defaultTaxCode: String?,
    @ParameterName(name = "VAT_NUMBER") val vatNumber: String?,
    @ParameterName(name = "CASH_DENOMINATOR_ROUNDING_HINT") val cashDenominatorRoundingHint: Long?,
    @ParameterName(name = "COUNTRY_CALLING_CODE") val countryCallingCode: Int?,
    @ParameterName(name = "TERMINAL_LOCALE") val terminalLocale: String?,
    @ParameterName(name = "COUNTRY_ID") val countryId: String?,
    @ParameterName(name = "BETA_FEATURES") val betaFeatures: Set<String?>?,
    @ParameterName(name = "FEATURES") val features: Set<String?>?,
    @ParameterName(name = "ACCESS") val access: AccessDto?,
    @ParameterName(name = "ORGANIZATION_SETTINGS") val organizationSettings: OrganizationSettingsDto?,
    @ParameterName(name = "USER_UUID") val userUUID: String,
    @ParameterName(name = "ORGANIZATION_UUID") val organizationUUID: String?,
    @ParameterName(name = "NEED_KYC") var isNeedKyc: Boolean?,
    @ParameterName(name = "NEEDS_DOC_UPLOAD") var isNeedDocUpload: Boolean?,
    @ParameterName(name = "SHOW_ADVANCE") val isShowAdvance: Boolean?,
    @ParameterName(name = "ENABLED_PAYMENT_TYPES") val enabledPaymentTypes: List<String?>?,
    @ParameterName(name = "HAS_GET_STARTED_LIST") val isGetStartedList: Boolean?,
    @ParameterName(name = "GRATUITY_AMOUNT_MAX_PERCENTAGE") val gratuityAmountMaxPercentage: String?,
    @ParameterName(name = "MANUAL_APP_EVENTS") val manualAppEvents: Map<String?, String?>?,
    @ParameterName(name = "TAXATION_MODE") val taxationMode: TaxationMode?,
    @ParameterName(name = "TAXATION_TYPE") val taxationType: TaxationType?
) {

    // Compares every constructor property with ==, so null matches only null and nested DTOs use
    // their own equals; a null or non-UserInfoDto argument gives false. BigDecimal equality counts
    // scale, so a defaultVatPercentage of 20.0 differs from 20.00. List properties such as
    // cashDenominators are order-sensitive ([1, 5] differs from [5, 1]), while the Set properties
    // betaFeatures and features match in any order.
    override fun equals(other: Any?): Boolean {
        if (other !is UserInfoDto) return false

        // The chain stops at the first mismatch, so later properties, including the nested access
        // and organizationSettings comparisons, are not evaluated once an earlier one differs.
        return other.publicName == publicName
                && other.username == username
                && other.isOwnerAccount == isOwnerAccount
                && other.timeZoneId == timeZoneId
                && other.cashDenominators == cashDenominators
                && other.currency == currency
                && other.isCashRegisterOpen == isCashRegisterOpen
                && other.hasCashRegister == hasCashRegister
                && other.isCashRegisterAdmin == isCashRegisterAdmin
                && other.emailAddress == emailAddress
                && other.imageUrlTemplate == imageUrlTemplate
                && other.isUsesVat == isUsesVat
                && other.defaultVatPercentage == defaultVatPercentage
                && other.allowedVATPercentages == allowedVATPercentages
                && other.availableTaxCodes == availableTaxCodes
                && other.defaultTaxCode == defaultTaxCode
                && other.vatNumber == vatNumber
                && other.cashDenominatorRoundingHint == cashDenominatorRoundingHint
                && other.countryCallingCode == countryCallingCode
                && other.terminalLocale == terminalLocale
                && other.countryId == countryId
                && other.betaFeatures == betaFeatures
                && other.features == features
                && other.access == access
                && other.organizationSettings == organizationSettings
                && other.userUUID == userUUID
                && other.organizationUUID == organizationUUID
                && other.isNeedKyc == isNeedKyc
                && other.isNeedDocUpload == isNeedDocUpload
                && other.isShowAdvance == isShowAdvance
                && other.enabledPaymentTypes == enabledPaymentTypes
                && other.isGetStartedList == isGetStartedList
                && other.gratuityAmountMaxPercentage == gratuityAmountMaxPercentage
                && other.manualAppEvents == manualAppEvents
                && other.taxationMode == taxationMode
                && other.taxationType == taxationType
    }

    // Hashes every property except username through Objects.hash, which starts at 1 and folds each
    // value as 31 * running + element hash, with null counting as 0. Leaving username out stays
    // consistent with equals: equal objects still share a hash, and two instances that differ only
    // in username collide but equals still tells them apart.
    override fun hashCode(): Int {
        return java.util.Objects.hash(
            publicName,
            timeZoneId,
            cashDenominators,
            currency,
            isCashRegisterOpen,
            hasCashRegister,
            isCashRegisterAdmin,
            emailAddress,
            imageUrlTemplate,
            isUsesVat,
            defaultVatPercentage,
            allowedVATPercentages,
            availableTaxCodes,
            defaultTaxCode,
            vatNumber,
            cashDenominatorRoundingHint,
            countryCallingCode,
            terminalLocale,
            countryId,
            betaFeatures,
            features,
            access,
            organizationSettings,
            userUUID,
            organizationUUID,
            isNeedKyc,
            isNeedDocUpload,
            isShowAdvance,
            enabledPaymentTypes,
            isGetStartedList,
            gratuityAmountMaxPercentage,
            manualAppEvents,
            taxationMode,
            taxationType
        )
    }

}
