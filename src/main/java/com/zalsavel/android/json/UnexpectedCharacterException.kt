/*
 * Runtime error raised when the input breaks the expected grammar.
 */
package com.zalsavel.android.json

import java.io.IOException

class UnexpectedCharacterException : RuntimeException {

    constructor(message: String) : super(message)

    /**
     * Adds the allowed characters to the message only when some are given, for example "Unexpected
     * character (x) at index 3, expected one of :, }."
     */
    @Throws(IOException::class)
    constructor(c: Char, index: Int, vararg allowedChars: Char) : this(
        "Unexpected character ($c) at index $index${if (allowedChars.isNotEmpty()) ", expected one of ${allowedChars.joinToString(", ")}." else ""}")
}
