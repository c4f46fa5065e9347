package com.zalsavel.payments.android.readers.core

/**
 * Reader has a rechargeable battery which can be in either charging or discharging state.
 * This sealed class holds data of discharging/charging level, if available.
 */
sealed class ReaderBatteryState {
	class NotCharging(val level: Int) : ReaderBatteryState()
	class Charging(val level: Int) : ReaderBatteryState()
	object Unknown : ReaderBatteryState()

	companion object {
		fun create(isCharging: Boolean, level: Int) : ReaderBatteryState {
			return when {
				// Only 0..100 counts as a level; any value outside it maps to Unknown whatever the
				// charging flag says.
				level in 0..100 && isCharging -> Charging(level)
				level in 0..100 && !isCharging -> NotCharging(level)
				else -> Unknown
			}
		}
	}
}
