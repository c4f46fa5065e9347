/*
 * Turns reader commands into Miura request frames and parses Miura TLV responses into device info
 * and capabilities. toMiuraContainer builds a class/instruction/parameter command and packs it, or
 * repacks prebuilt backend bytes; DisplayText text first passes through prepareTextForDisplay,
 * which wraps and centres it for a 20-column, three-line screen. Both parsers require a root tag
 * of 1 and walk its children with generateSequence, which stops at the first null from the TLV
 * reader.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader
import com.zalsavel.payments.android.readers.vendors.miura.keyinject.MiuraKeyInjector
import java.io.IOException
import java.nio.charset.Charset

private const val COMMAND_SOFT_RESET = 0

/**
 * Displays text message on pinpad's screen.
 */
private const val COMMAND_DISPLAY_TEXT = 1

/**
 * Fetches hardware info from the reader.
 */
private const val COMMAND_GET_INFO = 2

private const val COMMAND_CLASS_DEVICE = 0xD0

private const val COMMAND_CLASS_DISPLAY = 0xd2
private const val COMMAND_CLASS_P2P = 0xEE

private const val COMMAND_GET_KEY_STATUS = 0xE0

private const val COMMAND_GET_CARD_STATUS = 0x60
private const val COMMAND_BATTERY_INFO = 0x62

private const val COMMAND_ABORT_TRANSACTION = 0xFF

private const val INFO_KEY_CONTACTLES = "Contactless"
private const val INFO_KEY_MAGSTRIPE = "Mag"
private const val INFO_KEY_SUFFIX_APP = "-MPI"
private const val INFO_KEY_SUFFIX_FW = "-OS"
private const val INFO_KEY_SUFFIX_TEST_FW = "-TESTOS"

private const val MAX_CHARS_IN_LINE = 20

private val CHARSET = Charset.forName("US-ASCII")

/**
 * A command without payload becomes five bytes ending in a zero length byte; DisplayText appends
 * its CP1252 text after a length byte, and BatchCommand bytes are trimmed and packed as they are.
 * Any other command type throws IllegalArgumentException.
 */
internal fun ReaderCommand.toMiuraContainer(): RequestContainer {
    return when (this) {
        is MiuraReader.Command.GetHardwareInfo -> Command.create(COMMAND_CLASS_DEVICE, COMMAND_GET_INFO).packToContainer()
        is ManagerReaderCommand.GetInfo -> Command.create(COMMAND_CLASS_DEVICE, COMMAND_SOFT_RESET).packToContainer()
        is MiuraKeyInjector.Command.FetchKeyState -> Command.create(COMMAND_CLASS_P2P, COMMAND_GET_KEY_STATUS).packToContainer()
        is ReaderConfigurator.Command.BatchCommand -> RequestContainer.repackFromBackendCommand(this.command.build())
        is MiuraReader.Command.GetBatteryInfo -> Command.create(COMMAND_CLASS_DEVICE, COMMAND_BATTERY_INFO).packToContainer()
        is MiuraReader.Command.GetCardStatus -> Command.create(COMMAND_CLASS_DEVICE, COMMAND_GET_CARD_STATUS, 0x09, 0x00).packToContainer()
        is MiuraReader.Command.DisplayText -> Command.create(COMMAND_CLASS_DISPLAY, COMMAND_DISPLAY_TEXT, 0x01, 0x00, prepareTextForDisplay(message).toByteArray(MESSAGE_CHARSET)).packToContainer()
        is MiuraReader.Command.AbortTransaction -> Command.create(COMMAND_CLASS_DEVICE, COMMAND_ABORT_TRANSACTION).packToContainer()
        else -> throw IllegalArgumentException("Unsupported command ${this::class.java.simpleName}")
    }
}

/**
 * The serial comes from tag 0x1E, and versions come from 0x0F entries holding a name (0x0D) and a
 * value (0x7F); later matching entries overwrite earlier ones.
 */
internal fun TlvTag.toDeviceInfo(): DeviceInfo {
    if (tag != 1L) {
        throw AssertionError("Invalid root tag")
    }

    var serial: String? = null
    var appVersion: String? = null
    var fwVersion: String? = null

    val reader = read()
    generateSequence { reader.next() }.forEach {
        if (it.tag == 0x1E.toLong()) {
            // 30 -1E
            serial = it.valueAsString(CHARSET)
        } else if (it.tag == 0x0F.toLong()) {
            // 15 -0F
            var key: String? = null
            var value: String? = null
            val keyValueReader = it.read()
            // Stops pulling children once both key and value are set, so any further children of
            // the entry stay unread.
            generateSequence { if (key == null || value == null) keyValueReader.next() else null }.forEach {
                when (it.tag) {
                    0x0D.toLong() -> {
                        // 13 -0D
                        key = it.valueAsString(CHARSET)
                    }
                    0x7F.toLong() -> {
                        // 127 -7f
                        value = it.valueAsString(CHARSET)
                    }
                }

            }

            // A name ending in -MPI gives the app version, and -OS or -TESTOS gives the firmware
            // version; other names are ignored.
            key?.let {
                when {
                    it.endsWith(INFO_KEY_SUFFIX_APP) -> appVersion = value
                    it.endsWith(INFO_KEY_SUFFIX_FW) -> fwVersion = value
                    it.endsWith(INFO_KEY_SUFFIX_TEST_FW) -> fwVersion = value
                }
            }
        }
    }

    // Software info is built only when both versions were found; otherwise it is null while the
    // serial is still returned.
    val info = if (appVersion == null || fwVersion == null)
        null
    else
        ReaderSoftwareInfo(buildVersionCode(appVersion!!), appVersion!!, fwVersion!!)

    return DeviceInfo(serial, info)
}

/**
 * Digits are appended in base ten, each hyphen appends a zero, letters are skipped and any other
 * character throws IOException; "1-2-3" goes 1, 10, 102, 1020, 10203, while "1.2" throws at the
 * dot.
 */
private fun buildVersionCode(version: String): Long {
    var code = 0L
    version.forEach { char ->
        code = when (char.toInt()) {
            '-'.toInt() -> code * 10
            in '0'.toInt()..'9'.toInt() -> code * 10 + (char.toInt() - '0'.toInt())
            in 'a'.toInt()..'z'.toInt() -> code // skip
            in 'A'.toInt()..'Z'.toInt() -> code // skip
            else -> throw IOException("Invalid app version value: " + version)
        }
    }

    return code
}

/**
 * Returns null for tags other than 0x0D or when no name child is found; the value may stay null,
 * and reading stops once both are set.
 */
private fun TlvTag.parseNamePair(): Pair<String, String?>? {
    if (tag != 0x0D.toLong()) return null

    var key: String? = null
    var value: String? = null

    val reader = read()
    generateSequence { if (key == null || value == null) reader.next() else null }.forEach {
        when (it.tag) {
            0x0D.toLong() -> key = it.valueAsString(CHARSET)
            0x7F.toLong() -> value = it.valueAsString(CHARSET)
        }
    }

    return key?.let { Pair<String, String?>(it, value) }
}

internal fun TlvTag.toHardwareCapabilities(): ReaderCapabilities {
    if (tag != 1L) {
        throw AssertionError("Invalid root tag")
    }

    val reader = read()
    // Only 0x0D children count, and with duplicate names toMap keeps the last. Capabilities rest
    // only on the exact names Mag and Contactless being present; the other three flags are always
    // false.
    val tags = generateSequence { reader.next() }.mapNotNull { it.parseNamePair() }.toMap()
    return ReaderCapabilities(
            tags.containsKey(INFO_KEY_MAGSTRIPE),
            tags.containsKey(INFO_KEY_CONTACTLES),
            false,
            false,
            false
    )
}

private val MESSAGE_CHARSET = Charset.forName("CP1252")

/**
 * Wraps each newline-separated line into chunks of at most 20 characters, centres each with
 * leading spaces and a trailing newline, then prepends blank lines to centre up to three lines
 * vertically.
 */
internal fun prepareTextForDisplay(input: String): String {
    fun commonIndentationFor(length: Int): Int {
        return kotlin.math.ceil((MAX_CHARS_IN_LINE - length) / 2.0).toInt()
    }

    // Last space in (start, position], or start when there is none
    fun calculateOptimalSplitPosition(line: String, start: Int, position: Int): Int {
        var index = position
        while (index > start) {
            if (line[index] == ' ') {
                return index
            }
            index--
        }

        return start
    }

    val lines: MutableList<String> = ArrayList(3)
    val buffer = StringBuilder()
    var index: Int
    input.split('\n').forEach { textLine ->
        index = 0
        // Only lines longer than 20 characters are split here; the last piece, possibly the whole
        // line, is added after the loop.
        while (index + MAX_CHARS_IN_LINE < textLine.length) {
            val position = index + MAX_CHARS_IN_LINE
            var splitPosition = calculateOptimalSplitPosition(textLine, index, position)
            // With no space after the chunk start the word is cut hard at 20 characters. For
            // "Hello world this is long" the space at 19 gives the chunk "Hello world this is".
            if (splitPosition == index) {
                splitPosition = position
            }

            val indentation = commonIndentationFor(splitPosition - index)
            for (i in 0 until indentation) {
                buffer.append(' ')
            }
            buffer.append(textLine.subSequence(index, splitPosition)).append('\n')

            lines.add(buffer.toString())
            buffer.setLength(0)

            // Spaces at the split are skipped so the next chunk does not start with them; in the
            // example the rest is "long", padded by 8.
            index = splitPosition
            while (index < textLine.length && textLine[index] == ' ') {
                index++
            }
        }

        val indentation = commonIndentationFor(textLine.length - index)
        for (i in 0 until indentation) {
            buffer.append(' ')
        }
        buffer.append(textLine.subSequence(index, textLine.length)).append('\n')
        lines.add(buffer.toString())
        buffer.setLength(0)
    }

    // (3 - n) / 2 gives 1 for one line and 0 for two or three; for four or more it is zero or
    // negative and repeat adds nothing.
    val offset = (3 - lines.size) / 2
    repeat(offset) { lines.add(0, "\n") }
    lines.forEach {
        buffer.append(it)
    }

    return buffer.toString()
}

/**
 * repackFromBackendCommand drops the first four bytes and the last byte of the built command.
 */
internal fun ParametrisedCommand.Builder.toRequestContainer(): RequestContainer {
    var buildResult = build()
    // Without a checksum the build output gets one zero byte appended, so the dropped trailing
    // byte is this padding rather than payload.
    if (!this.hasChecksum) {
        val extendedResult = ByteArray(buildResult.size + 1)
        System.arraycopy(buildResult, 0, extendedResult, 0, buildResult.size)
        buildResult = extendedResult
    }
    return RequestContainer.repackFromBackendCommand(buildResult)
}
