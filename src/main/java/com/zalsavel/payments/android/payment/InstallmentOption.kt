/*
 * Pairs a card type with an installment count under a UUID. The short constructor draws a random
 * id, and toString leaves the id out.
 */
package com.zalsavel.payments.android.payment

import java.util.UUID

class InstallmentOption(val id: UUID, val cardType: CardType, val installments: Int) {
    constructor(cardType: CardType, installments: Int) : this(UUID.randomUUID(), cardType, installments)

    override fun toString() = "InstallmentOption($cardType, $installments)"
}
