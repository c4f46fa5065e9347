/*
 * Ways a card can be read: contactless, chip, or magstripe.
 */
package com.zalsavel.payments.android.payment

enum class CardEntryMode {
    Contactless,

    Chip,

    Magstripe,
}
