/*
 * Turns an amount in a currency's minor units into locale-formatted money, and gives the single
 * card glyph used for every brand. formatCurrency sets both fraction digit bounds to the
 * currency's own count, so the output never rounds away or pads minor units.
 */
@file:JvmName("FormatKt")

package com.zalsavel.payments.android.ui.util

import androidx.annotation.DrawableRes
import com.zalsavel.payments.android.ui.R
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency

/**
 * [amount] in minor units of [currency] (cents for EUR), written the way the device's locale
 * writes money: formatCurrency(EUR, 1250) gives "€12.50" in English.
 */
fun formatCurrency(currency: Currency, amount: Long): String {
    val format = NumberFormat.getCurrencyInstance()
    format.currency = currency
    // defaultFractionDigits is -1 for currencies with no minor unit defined, which counts as zero
    // digits here.
    val digits = currency.defaultFractionDigits.coerceAtLeast(0)
    format.minimumFractionDigits = digits
    format.maximumFractionDigits = digits
    // valueOf(1250, 2) is 12.50; a currency with zero digits gives 1250 unchanged.
    return format.format(BigDecimal.valueOf(amount, digits))
}

/**
 * The glyph shown next to a card of this brand. There is one card glyph for every brand.
 */
@DrawableRes
fun String?.getDingbatForCardType(): Int = R.drawable.dingbatz_card_black_24dp
