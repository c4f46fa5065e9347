/*
 * The app-side form of the settings: one nullable section per feature, each an interface, so
 * sections travel as Parcelable values. The Impl data class holds them with value equality, so two
 * settings with equal sections compare equal.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The account's settings for each feature of the point of sale.
 */
interface OrganizationSettings : Parcelable {
    val cashRegisterSettings: CashRegisterSettings?
    val customersSettings: CustomersSettings?
    val giftCardSettings: GiftCardSettings?
    val invoiceSettings: InvoiceSettings?
    val keyInSettings: KeyInSettings?
    val klarnaInStoreSettings: KlarnaInStoreSettings?
    val venmoQrcSettings: VenmoQrcSettings?
}

@Parcelize
data class OrganizationSettingsImpl(
    override val cashRegisterSettings: CashRegisterSettings?,
    override val customersSettings: CustomersSettings?,
    override val giftCardSettings: GiftCardSettings?,
    override val invoiceSettings: InvoiceSettings?,
    override val keyInSettings: KeyInSettings?,
    override val klarnaInStoreSettings: KlarnaInStoreSettings?,
    override val venmoQrcSettings: VenmoQrcSettings?
) : OrganizationSettings
