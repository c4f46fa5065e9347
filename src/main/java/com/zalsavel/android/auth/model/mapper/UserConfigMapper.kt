/*
 * Converts the user configuration between its wire DTOs and the model, in both directions, as one
 * Mapper for the whole tree. map fills in defaults for missing wire values and keeps only enum
 * names that match a constant exactly. inverseMap writes every model value back, so a round trip
 * turns missing flags into explicit false and loses the names that were dropped. Six of the
 * optional organization settings sections go to sub-mappers that the constructor takes with
 * default instances; the seventh is converted inline.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.AccessDto
import com.zalsavel.android.auth.dto.OrganizationSettingsDto
import com.zalsavel.android.auth.dto.TaxCodeDto
import com.zalsavel.android.auth.dto.TransactionConfigDto
import com.zalsavel.android.auth.dto.TransactionConfigEntryDto
import com.zalsavel.android.auth.dto.UserConfigDto
import com.zalsavel.android.auth.dto.UserInfoDto
import com.zalsavel.android.auth.dto.VenmoQrcSettingsDto
import com.zalsavel.android.auth.model.AccessImpl
import com.zalsavel.android.auth.model.CashRegisterSettingsImpl
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.auth.model.CustomersSettingsImpl
import com.zalsavel.android.auth.model.GiftCardSettingsImpl
import com.zalsavel.android.auth.model.InvoiceSettingsImpl
import com.zalsavel.android.auth.model.KeyInSettingsImpl
import com.zalsavel.android.auth.model.KlarnaInStoreSettingsImpl
import com.zalsavel.android.auth.model.OrganizationSettingsImpl
import com.zalsavel.android.auth.model.PaymentType
import com.zalsavel.android.auth.model.TaxCodeImpl
import com.zalsavel.android.auth.model.TransactionConfigEntryImpl
import com.zalsavel.android.auth.model.TransactionConfigImpl
import com.zalsavel.android.auth.model.UserConfigImpl
import com.zalsavel.android.auth.model.UserInfoImpl
import com.zalsavel.android.auth.model.VenmoQrcSettingsImpl

/**
 * Wire form and model of the user configuration. Missing flags read as false, missing lists as
 * empty; enum names this build does not know are dropped.
 */
internal class UserConfigMapper(
    private val cashRegisterSettingsMapper: CashRegisterSettingsMapper = CashRegisterSettingsMapper(),
    private val customerSettingsMapper: CustomerSettingsMapper = CustomerSettingsMapper(),
    private val giftCardSettingsMapper: GiftCardSettingsMapper = GiftCardSettingsMapper(),
    private val invoiceSettingsMapper: InvoiceSettingsMapper = InvoiceSettingsMapper(),
    private val keyInSettingsMapper: KeyInSettingsMapper = KeyInSettingsMapper(),
    private val klarnaInStoreSettingsMapper: KlarnaInStoreSettingsMapper = KlarnaInStoreSettingsMapper()
) : Mapper<UserConfigDto, UserConfigImpl> {

    /**
     * Missing hashes become empty strings. A user info without a currency makes the whole mapping
     * throw, in UserInfoDto.toModel.
     */
    override fun map(from: UserConfigDto) = UserConfigImpl(
        userInfo = from.userInfo.toModel(),
        userInfoHash = from.userInfoHash.orEmpty(),
        transactionConfigHash = from.transactionConfigHash.orEmpty(),
        transactionConfig = from.transactionConfig.toModel()
    )

    /**
     * Currency keys go out as enum names, the same strings toModel matches on, so known currencies
     * come back unchanged. A reader whose entry is null keeps its null, as it does in toModel.
     */
    override fun inverseMap(from: UserConfigImpl) = UserConfigDto(
        userInfo = from.userInfo.toDto(),
        userInfoHash = from.userInfoHash,
        transactionConfigHash = from.transactionConfigHash,
        transactionConfig = TransactionConfigDto(
            from.transactionConfig.getConfigByCurrency().entries.associate { (currency, readers) ->
                currency.name to readers.mapValues { (_, e) ->
                    e?.let { TransactionConfigEntryDto(it.minTransactionAmount, it.maxTransactionAmount, it.cardHolderEntryPanRegex) }
                }
            },
            from.transactionConfig.paymentSessionMaxIdleTimeMs,
            from.transactionConfig.supportedReaders
        )
    )

    /**
     * Declared on a nullable receiver, so a missing transaction config gives an empty currency
     * map, idle time 0 and no readers. Each currency key must equal a CurrencyId name exactly,
     * letter case included. An unknown key is dropped together with all its reader entries, while
     * a reader whose entry is null is kept with a null value. The keys are distinct strings and
     * each matches at most one constant, so toMap has no collisions.
     */
    private fun TransactionConfigDto?.toModel() = TransactionConfigImpl(
        configByCurrency = this?.configByCurrency.orEmpty().entries.mapNotNull { (currency, readers) ->
            CurrencyId.values().firstOrNull { it.name == currency }?.let { id ->
                id to readers.mapValues { (_, e) ->
                    e?.let { TransactionConfigEntryImpl(it.minTransactionAmount, it.maxTransactionAmount, it.cardHolderEntryPanRegex) }
                }
            }
        }.toMap(),
        paymentSessionMaxIdleTimeMs = this?.paymentSessionMaxIdleTimeMs ?: 0L,
        supportedReaders = this?.supportedReaders.orEmpty()
    )

    /**
     * currency is the only required field: requireNotNull throws IllegalArgumentException with the
     * given message. Unknown names are handled two ways: an unknown countryId becomes null, while
     * unknown payment types are left out of the list. Null items are removed before the sets are
     * built, so duplicates collapse; for example, features ["a", null, "a"] gives {"a"}. A null
     * manualAppEvents stays null rather than empty, and entries whose key or value is null are
     * dropped.
     */
    private fun UserInfoDto.toModel() = UserInfoImpl(
        publicName = publicName,
        username = username,
        isOwnerAccount = isOwnerAccount ?: false,
        timeZoneId = timeZoneId,
        cashDenominators = cashDenominators.orEmpty(),
        currency = requireNotNull(currency) { "The user info has no currency" },
        isCashRegisterOpen = isCashRegisterOpen ?: false,
        hasCashRegister = hasCashRegister ?: false,
        isCashRegisterAdmin = isCashRegisterAdmin ?: false,
        emailAddress = emailAddress,
        imageUrlTemplate = imageUrlTemplate,
        isUsesVat = isUsesVat ?: false,
        defaultVatPercentage = defaultVatPercentage,
        allowedVATPercentages = allowedVATPercentages.orEmpty(),
        availableTaxCodes = availableTaxCodes.orEmpty().filterNotNull().map { TaxCodeImpl(it.code, it.label) },
        defaultTaxCode = defaultTaxCode,
        vatNumber = vatNumber,
        cashDenominatorRoundingHint = cashDenominatorRoundingHint ?: 0L,
        countryCallingCode = countryCallingCode ?: 0,
        terminalLocaleString = terminalLocale.orEmpty(),
        countryId = CountryId.values().firstOrNull { it.name == countryId },
        betaFeatures = betaFeatures.orEmpty().filterNotNull().toSet(),
        features = features.orEmpty().filterNotNull().toSet(),
        access = access?.let { AccessImpl(it.permissions.orEmpty()) },
        organizationSettings = organizationSettings?.toModel(),
        userUUID = userUUID,
        organizationUUID = organizationUUID.orEmpty(),
        isNeedKyc = isNeedKyc ?: false,
        isNeedDocUpload = isNeedDocUpload ?: false,
        isShowAdvance = isShowAdvance ?: false,
        enabledPaymentTypes = enabledPaymentTypes.orEmpty().mapNotNull { name -> PaymentType.values().firstOrNull { it.name == name } },
        isGetStartedList = isGetStartedList ?: false,
        gratuityAmountMaxPercentage = gratuityAmountMaxPercentage,
        manualAppEvents = manualAppEvents?.entries?.mapNotNull { (k, v) -> if (k != null && v != null) k to v else null }?.toMap(),
        taxationMode = taxationMode,
        taxationType = taxationType
    )

    /**
     * The arguments are positional, so they must follow the order of UserInfoDto's constructor
     * exactly. If that order changed, neighbouring parameters of the same type, such as the
     * booleans, would be swapped without a compile error. Enums go out as their names, and a null
     * countryId stays null.
     */
    private fun UserInfoImpl.toDto() = UserInfoDto(
        publicName, username, isOwnerAccount, timeZoneId, cashDenominators, currency, isCashRegisterOpen,
        hasCashRegister, isCashRegisterAdmin, emailAddress, imageUrlTemplate, isUsesVat, defaultVatPercentage,
        allowedVATPercentages, availableTaxCodes.map { TaxCodeDto(it.code, it.label) }, defaultTaxCode, vatNumber,
        cashDenominatorRoundingHint, countryCallingCode, terminalLocaleString, countryId?.name, betaFeatures, features,
        access?.let { AccessDto(it.permissions) }, organizationSettings?.toDto(), userUUID, organizationUUID,
        isNeedKyc, isNeedDocUpload, isShowAdvance, enabledPaymentTypes.map { it.name }, isGetStartedList,
        gratuityAmountMaxPercentage, manualAppEvents?.toMap(), taxationMode, taxationType
    )

    /**
     * Each section is mapped only when it is present and is null otherwise. The inline section
     * reads its missing flags as false.
     */
    private fun OrganizationSettingsDto.toModel() = OrganizationSettingsImpl(
        cashRegisterSettings = cashRegister?.let(cashRegisterSettingsMapper::map),
        customersSettings = customers?.let(customerSettingsMapper::map),
        giftCardSettings = giftCard?.let(giftCardSettingsMapper::map),
        invoiceSettings = invoice?.let(invoiceSettingsMapper::map),
        keyInSettings = keyIn?.let(keyInSettingsMapper::map),
        klarnaInStoreSettings = klarnaInStore?.let(klarnaInStoreSettingsMapper::map),
        venmoQrcSettings = venmoQrc?.let { VenmoQrcSettingsImpl(it.isEnabled ?: false, it.isCheckoutEnabled ?: false) }
    )

    /**
     * A section is converted only when it is the concrete Impl class that its sub-mapper accepts.
     * Any other implementation is written as null, and so is a missing section.
     */
    private fun OrganizationSettingsImpl.toDto() = OrganizationSettingsDto(
        cashRegister = (cashRegisterSettings as? CashRegisterSettingsImpl)?.let(cashRegisterSettingsMapper::inverseMap),
        customers = (customersSettings as? CustomersSettingsImpl)?.let(customerSettingsMapper::inverseMap),
        giftCard = (giftCardSettings as? GiftCardSettingsImpl)?.let(giftCardSettingsMapper::inverseMap),
        invoice = (invoiceSettings as? InvoiceSettingsImpl)?.let(invoiceSettingsMapper::inverseMap),
        keyIn = (keyInSettings as? KeyInSettingsImpl)?.let(keyInSettingsMapper::inverseMap),
        klarnaInStore = (klarnaInStoreSettings as? KlarnaInStoreSettingsImpl)?.let(klarnaInStoreSettingsMapper::inverseMap),
        venmoQrc = venmoQrcSettings?.let { VenmoQrcSettingsDto(it.isEnabled, it.isCheckoutEnabled) }
    )
}
