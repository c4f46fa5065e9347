package com.zalsavel.payments.android.bluetooth

/**
 * Results for [Bluetooth.bondWith]
 */
enum class BondResult {
    /** Failed. */
    Failed,

    /** Already bonded. */
    AlreadyBonded,

    /** Successfully bonded. */
    Bonded
}
