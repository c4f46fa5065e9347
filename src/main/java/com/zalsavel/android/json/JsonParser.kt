/*
 * Scans a JSON string one character at a time, passing each character and its index to a
 * ParserState built with the given Callbacks, and calls finish once the input ends.
 */
package com.zalsavel.android.json

internal class JsonParser {

    companion object {
        /**
         * Numbers here are digits with an optional minus sign, fraction and signed exponent.
         */
        val literalPattern = "(-?[0-9]+(\\.[0-9]+)?([eE][+-]?[0-9]+)?)|null|true|false".toRegex()
    }

    fun parse(json: String, callbacks: Callbacks) {
        val state = ParserState(callbacks, json)

        for (i in json.indices) {
            state.accept(this, json[i], i)
        }

        state.finish()
    }

    interface Callbacks {

        fun onString(value: String)
        fun onObjectStart()
        fun onKey(key: String)
        fun onObjectEnd()
        fun onArrayStart()
        fun onArrayEnd()
    }
}
