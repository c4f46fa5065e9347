package com.zalsavel.payments.android.payment

private const val MAX_API_REFERENCE_SIZE = 128

private const val MAX_REFERENCE_SIZE = 4096

/**
 * Keys the payment flow fills in itself.
 */
internal val RESERVED_KEYS = arrayOf(
    "gratuityAmount",
    "localUUID",
    "readerSwVersion",
    "apiReference",
    "magnesPaypalClientMetaDataId",
)

/**
 * A reference the app may hand in: an api reference of at most 128 characters, no reserved key,
 * and at most 4096 characters in all once packed. Throws IllegalArgumentException otherwise.
 */
internal fun checkReference(id: String?, metadata: Map<String, String>) {
    require(id == null || id.length <= MAX_API_REFERENCE_SIZE) { "Reference id is longer than $MAX_API_REFERENCE_SIZE" }
    metadata.keys.firstOrNull { it in RESERVED_KEYS }?.let {
        throw IllegalArgumentException("Key '$it' is reserved")
    }
    val size = (id?.length ?: 0) + metadata.entries.sumOf { it.key.length + it.value.length }
    require(size <= MAX_REFERENCE_SIZE) { "Reference is longer than $MAX_REFERENCE_SIZE" }
}
