/*
 * Battery conditions a reader can report: charging, not charging, or low level.
 */
package com.zalsavel.payments.android.payment

enum class BatteryStatus {
    Charging,

    NotCharging,

    LowLevel,
}
