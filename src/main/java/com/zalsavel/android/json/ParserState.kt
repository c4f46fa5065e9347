/*
 * Runs a character-driven state machine over JSON text. accept takes each character with its index
 * and, depending on the mode, gathers string or literal text or handles a structural character. A
 * stack of open containers decides what may follow a value and which closing bracket is legal.
 * Completed tokens go straight to the callbacks. finish must be called after the last character,
 * to flush a trailing literal and to check that the text was complete.
 */
package com.zalsavel.android.json

/**
 * The parser's position in the text: it takes one character at a time and reports strings,
 * literals, keys and the bounds of objects and arrays to the callbacks. A literal null is reported
 * as nothing at all, so a key without a value reads as null.
 */
internal class ParserState(private val callbacks: JsonParser.Callbacks, private val json: String) {

    /**
     * Value and Key expect an item; their OrEnd forms also accept a closing bracket and are used
     * only right after an opening one, so [] and {} pass but a trailing comma does not. Text,
     * Escape, Unicode and Literal gather a token, and Done follows the top-level value.
     */
    private enum class Mode { Value, ValueOrEnd, Key, KeyOrEnd, Colon, Comma, Text, Escape, Unicode, Literal, Done }

    private var mode = Mode.Value
    /** '{' or '[' for each open container, innermost last. */
    private val containers = ArrayDeque<Char>()
    /**
     * Characters of the current string or literal.
     */
    private val token = StringBuilder()
    /**
     * Set when a string opens, so endText reports a key instead of a value.
     */
    private var textIsKey = false
    private var unicode = StringBuilder()

    fun accept(parser: JsonParser, c: Char, index: Int) {
        when (mode) {
            Mode.Text -> when (c) {
                '"' -> endText()
                '\\' -> mode = Mode.Escape
                else -> token.append(c)
            }
            Mode.Escape -> {
                mode = Mode.Text
                when (c) {
                    '"', '\\', '/' -> token.append(c)
                    'b' -> token.append('\b')
                    'f' -> token.append('\u000c')
                    'n' -> token.append('\n')
                    'r' -> token.append('\r')
                    't' -> token.append('\t')
                    'u' -> { unicode = StringBuilder(); mode = Mode.Unicode }
                    else -> throw UnexpectedCharacterException(c, index, '"', '\\', '/', 'b', 'f', 'n', 'r', 't', 'u')
                }
            }
            // Collects four characters and reads them as one hexadecimal UTF-16 code unit, e.g.
            // 00e9 gives é.
            Mode.Unicode -> {
                if (!c.isLetterOrDigit()) throw UnexpectedCharacterException(c, index)
                unicode.append(c)
                if (unicode.length == 4) {
                    token.append(unicode.toString().toInt(16).toChar())
                    mode = Mode.Text
                }
            }
            // A literal ends at the first character that cannot belong to it, and that character
            // is then fed through accept again, so in [12] the ] both ends 12 and closes the
            // array.
            Mode.Literal -> when {
                c.isLetterOrDigit() || c == '.' || c == '-' || c == '+' -> token.append(c)
                else -> {
                    endLiteral(index)
                    accept(parser, c, index)
                }
            }
            else -> if (!c.isWhitespace()) structural(c, index)
        }
    }

    private fun structural(c: Char, index: Int) {
        when (mode) {
            Mode.Value, Mode.ValueOrEnd -> when {
                c == ']' && mode == Mode.ValueOrEnd -> close(']')
                c == '{' -> { containers.addLast('{'); callbacks.onObjectStart(); mode = Mode.KeyOrEnd }
                c == '[' -> { containers.addLast('['); callbacks.onArrayStart(); mode = Mode.ValueOrEnd }
                c == '"' -> { token.setLength(0); textIsKey = false; mode = Mode.Text }
                // Literals such as true, false, null and numbers start with a letter, digit or
                // minus, and are checked only when they end.
                c.isLetterOrDigit() || c == '-' -> { token.setLength(0); token.append(c); mode = Mode.Literal }
                else -> throw UnexpectedCharacterException(c, index, '{', '[', '"')
            }
            Mode.Key, Mode.KeyOrEnd -> when {
                c == '}' && mode == Mode.KeyOrEnd -> close('}')
                c == '"' -> { token.setLength(0); textIsKey = true; mode = Mode.Text }
                else -> throw UnexpectedCharacterException(c, index, '"')
            }
            Mode.Colon -> if (c == ':') mode = Mode.Value else throw UnexpectedCharacterException(c, index, ':')
            // A comma leads to a key inside an object and to a value inside an array; a closing
            // bracket must match the innermost container.
            Mode.Comma -> when (c) {
                ',' -> mode = if (containers.last() == '{') Mode.Key else Mode.Value
                '}', ']' -> if (containers.last() == (if (c == '}') '{' else '[')) close(c) else throw UnexpectedCharacterException(c, index, if (containers.last() == '{') '}' else ']')
                else -> throw UnexpectedCharacterException(c, index, ',', if (containers.last() == '{') '}' else ']')
            }
            // Any non-space character after the top-level value is an error.
            Mode.Done -> throw UnexpectedCharacterException(c, index)
            else -> throw IllegalStateException("$mode")
        }
    }

    /**
     * The callback fires before the mode moves on, so the built container reaches its parent
     * before the next key or value.
     */
    private fun close(c: Char) {
        containers.removeLast()
        if (c == '}') callbacks.onObjectEnd() else callbacks.onArrayEnd()
        afterValue()
    }

    private fun endText() {
        if (textIsKey) {
            callbacks.onKey(token.toString())
            mode = Mode.Colon
        } else {
            callbacks.onString(token.toString())
            afterValue()
        }
    }

    /**
     * Checked against JsonParser.literalPattern; the error index is the literal's start, found by
     * subtracting its length from the index where it ended.
     */
    private fun endLiteral(index: Int) {
        val literal = token.toString()
        if (!JsonParser.literalPattern.matches(literal)) throw JsonException("Invalid literal $literal at index ${index - literal.length}")
        // null raises no callback, so in an object its key never gets a value and
        // DeserializingCallbacks reads that key as missing.
        if (literal != "null") callbacks.onString(literal)
        afterValue()
    }

    private fun afterValue() {
        // At top level the document is complete; inside a container a comma or a close must come
        // next.
        mode = if (containers.isEmpty()) Mode.Done else Mode.Comma
    }

    fun finish() {
        // A top-level literal such as 42 has no character after it, so it is ended here with the
        // text length as its end index; any other mode except Done means the text stopped early.
        if (mode == Mode.Literal) endLiteral(json.length)
        if (mode != Mode.Done) throw JsonException("Unexpected end of JSON input")
    }
}
