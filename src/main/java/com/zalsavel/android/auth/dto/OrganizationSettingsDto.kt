/*
 * Response shapes for the organization settings: one top-level class with a nullable section per
 * feature, and small classes for the sections shown here. Each field is read from the JSON key in
 * its ParameterName, so the Kotlin name can differ, as with enabled mapped to isEnabled.
 */
package com.zalsavel.android.auth.dto

import com.zalsavel.android.annotations.ParameterName
import com.zalsavel.android.auth.model.TssOptInOut

/**
 * Every section is nullable, so the type allows any of them to be absent.
 */
class OrganizationSettingsDto(
    @ParameterName(name = "cashRegister") val cashRegister: CashRegisterSettingsDto?,
    @ParameterName(name = "customers") val customers: CustomersSettingsDto?,
    @ParameterName(name = "giftCard") val giftCard: GiftCardSettingsDto?,
    @ParameterName(name = "invoice") val invoice: InvoiceSettingsDto?,
    @ParameterName(name = "keyIn") val keyIn: KeyInSettingsDto?,
    @ParameterName(name = "klarnaInStore") val klarnaInStore: KlarnaInStoreSettingsDto?,
    @ParameterName(name = "venmoQrc") val venmoQrc: VenmoQrcSettingsDto?
)

class CashRegisterSettingsDto(@ParameterName(name = "tss") val tss: TssOptInOut?)

class CustomersSettingsDto(@ParameterName(name = "enabled") val isEnabled: Boolean?)

class GiftCardSettingsDto(
    @ParameterName(name = "enabled") val isEnabled: Boolean?,
    @ParameterName(name = "checkoutEnabled") val isCheckoutEnabled: Boolean?
)

class InvoiceSettingsDto(
    @ParameterName(name = "enabled") val isEnabled: Boolean?,
    @ParameterName(name = "checkoutEnabled") val isCheckoutEnabled: Boolean?
)

/**
 * This section and the next add an activated flag to enabled and checkoutEnabled; all three flags
 * are nullable.
 */
class KeyInSettingsDto(
    @ParameterName(name = "enabled") val isEnabled: Boolean?,
    @ParameterName(name = "checkoutEnabled") val isCheckoutEnabled: Boolean?,
    @ParameterName(name = "activated") val isActivated: Boolean?
)

class KlarnaInStoreSettingsDto(
    @ParameterName(name = "enabled") val isEnabled: Boolean?,
    @ParameterName(name = "checkoutEnabled") val isCheckoutEnabled: Boolean?,
    @ParameterName(name = "activated") val isActivated: Boolean?
)
