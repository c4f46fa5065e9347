/*
 * Statuses raised during card entry, with None as the neutral value.
 */
package com.zalsavel.payments.android.payment

enum class CardEntryStatus {
    None,

    TryAnotherCard,

    PresentChip,

    ScaChallenge,

    OnDeviceCVMRequired,
}
