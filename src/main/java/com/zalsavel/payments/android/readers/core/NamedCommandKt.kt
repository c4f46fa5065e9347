/*
 * Turns hex text into bytes, two characters per byte with the high nibble first, and accepts both
 * letter cases.
 */
package com.zalsavel.payments.android.readers.core

import java.io.IOException

/**
 * offset and length pick a slice of value. An odd length throws IOException before any parsing. A
 * bad digit's NumberFormatException is rethrown as IOException that names the whole string.
 */
internal fun parseByteArrayString(value: String, offset: Int = 0, length: Int = value.length): ByteArray {
    return if (length % 2 != 0) {
        throw IOException("Wrong amount of chars in command [$value]")
    } else {
        try {
            IntArray(length / 2) {
                // For example, "1F" gives 1*16 + 15 = 31, and "A7" gives 167, which toByte wraps
                // to -89.
                toNumber(value[offset + 2 * it]) * 16 + toNumber(value[offset + 2 * it + 1])
            }.map(Int::toByte).toByteArray()
        } catch (e: NumberFormatException) {
            throw IOException("Command [$value] contains invalid character", e)
        }
    }
}

private const val COMMAND_PARSER_STATE_BYTE: Int = 0
private const val COMMAND_PARSER_STATE_PARAMETER: Int = 1
private const val COMMAND_BLOCK_TAG_HEX: Int = 1
private const val COMMAND_BLOCK_TAG_PARAMETER: Int = 2
private const val COMMAND_PARAM_LENGTH: String = "FIXED_LENGTH"
private const val COMMAND_HEX: String = "HEX"
private const val COMMAND_PARAMETERS: String = "PARAMETERS"
private const val COMMAND_HAS_CHECKSUM: String = "HAS_CHECKSUM"

/**
 * Maps a single hex digit to 0..15 and throws for any other character.
 */
private fun toNumber(c: Char): Int = when (c) {
    in '0'..'9' -> c - '0'
    in 'A'..'F' -> c - 'A' + 0xA
    in 'a'..'f' -> c - 'a' + 0xa
    else -> throw NumberFormatException("Character $c is not a HEX digit")
}
