/*
 * Packs five reader feature flags into one bit each of a Long and unpacks them again, so
 * encodeToLong and decodeFromInt round-trip the same capabilities.
 */
package com.zalsavel.payments.android.readers.core

/**
 * This class holds individual reader features
 */
class ReaderCapabilities(
	val hasMagstripe : Boolean,
	val hasContactless : Boolean,
	val hasGratuitySupport : Boolean,
	val isIntegratedReader : Boolean,
	val hasBarcodeScanner : Boolean
) {
	fun encodeToLong() : Long {
		// Magstripe plus contactless gives 1 or 2 = 3; each feature owns one bit, so the result
		// stays within 0..31.
		var value = if (hasMagstripe) FLAG_MAGSTRIPE else 0L
		if (hasContactless)			value = value or FLAG_CONTACTLESS
		if (hasGratuitySupport)		value = value or FLAG_HAS_GRATUITY_SUPPORT
		if (isIntegratedReader)		value = value or FLAG_INTEGRATED_READER
		if (hasBarcodeScanner)		value = value or FLAG_BARCODE_SCANNER

		return value
	}

	companion object {
		private const val FLAG_MAGSTRIPE : Long = 1
		private const val FLAG_CONTACTLESS : Long = 1 shl 1
		private const val FLAG_HAS_GRATUITY_SUPPORT : Long = 1 shl 2
		private const val FLAG_INTEGRATED_READER : Long = 1 shl 3
		private const val FLAG_BARCODE_SCANNER : Long = 1 shl 4

		@JvmStatic
		fun decodeFromInt(flag: Long) : ReaderCapabilities {
			// Each flag is true when its bit is set; bits above the fifth are ignored.
			return ReaderCapabilities(
				hasMagstripe 			= FLAG_MAGSTRIPE and flag != 0L,
				hasContactless 			= FLAG_CONTACTLESS and flag != 0L,
				hasGratuitySupport 		= FLAG_HAS_GRATUITY_SUPPORT and flag != 0L,
				isIntegratedReader 		= FLAG_INTEGRATED_READER and flag != 0L,
				hasBarcodeScanner 		= FLAG_BARCODE_SCANNER and flag != 0L
			)
		}
	}
}
