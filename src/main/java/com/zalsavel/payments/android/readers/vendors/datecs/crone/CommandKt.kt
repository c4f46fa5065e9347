package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.payment.CardPaymentApp
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.calculateXorChecksum
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher
import java.io.IOException
import java.nio.charset.Charset

/**
 * Size of command header
 *
 */
private const val HEADER_SIZE = 6

// Command codes the SDK sends; the reader answers with the same code.
private const val COMMAND_GET_INFO = 0x0101
private const val COMMAND_SELECT_APP = 0x0407
private const val COMMAND_DISPLAY_TEXT = 0x0501
private const val COMMAND_ENABLE_BARCODE_SCANNER = 0x0504
private const val COMMAND_START_PAIRING = 0x0801
private const val COMMAND_SHARE_CONFIRM = 0x0802
private const val COMMAND_SHARE_NONCE = 0x0803
private const val COMMAND_DISPLAY_CHECK_VALUE = 0x0804
private const val COMMAND_FINALIZE_BONDING = 0x0805

// Tags of the device info answer
private const val TAG_SERIAL = 0x01L
private const val TAG_CAPABILITIES = 0x02L
private const val TAG_SOFTWARE_CODE = 0x03L
private const val TAG_SOFTWARE_NAME = 0x04L
private const val TAG_FIRMWARE = 0x05L
private const val TAG_BLUETOOTH = 0x06L
private const val TAG_BATTERY_LEVEL = 0x07L
private const val TAG_CHARGING = 0x08L

// Tags of a card application in the application list: a 0x6F template holding a 0xA5 template
// with the label and the application's number
private const val TAG_APP_LABEL = 0x50L
private const val TAG_APP_PRIORITY = 0x87L

// EMV point-of-service entry modes carried by the reader's transaction events
private const val ENTRY_MODE_CHIP = 0x05
private const val ENTRY_MODE_CONTACTLESS = 0x07
private const val ENTRY_MODE_SWIPE = 0x90

private val DISPLAY_CHARSET = Charset.forName("CP1252")
private val INFO_CHARSET = Charset.forName("US-ASCII")

/**
 * The frame that sends this command to a Datecs reader under [sequence]. Commands carrying a
 * backend command send that command's bytes.
 */
internal fun ReaderCommand.toCroneCommand(sequence: Short): CroneCommand = when (this) {
    is ManagerReaderCommand.GetInfo -> CommandBuilder(sequence, COMMAND_GET_INFO).build()
    is DatecsReaderCommand.StartPairing -> CommandBuilder(sequence, COMMAND_START_PAIRING).data(key).build()
    // The key check answers like a pairing start: the reader knows the key or refuses it.
    is DatecsReaderCommand.VerifyKey -> CommandBuilder(sequence, COMMAND_START_PAIRING).data(kcv).build()
    is DatecsReaderCommand.ShareConfirm -> CommandBuilder(sequence, COMMAND_SHARE_CONFIRM).data(confirm).build()
    is DatecsReaderCommand.ShareNonce -> CommandBuilder(sequence, COMMAND_SHARE_NONCE).data(nonce).build()
    is DatecsReaderCommand.DisplayCheckValue -> CommandBuilder(sequence, COMMAND_DISPLAY_CHECK_VALUE).build()
    is DatecsReaderCommand.FinalizeBonding ->
        CommandBuilder(sequence, COMMAND_FINALIZE_BONDING).data(byteArrayOf(if (isConfirmed) 1 else 0) + kcv).build()
    is DatecsReaderCommand.EnableBarcodeScanner -> CommandBuilder(sequence, COMMAND_ENABLE_BARCODE_SCANNER).build()
    is RemoveCardCommand.ShowRemoveCardMessage -> CommandBuilder(sequence, COMMAND_DISPLAY_TEXT).data(buildDisplayTextPayload(message, screen = 3)).build()
    is TransactionsInitializer.Command.SelectExtApp -> CommandBuilder(sequence, COMMAND_SELECT_APP).data(byteArrayOf(appId.toByte())).build()
    is ReaderConfigurator.Command.BatchCommand -> command.toCroneCommand(sequence)
    is DatecsUpdateDescriptorsFetcher.Command.RunCommand -> command.toCroneCommand(sequence)
    is DatecsDescriptorsFetcherCommands.RunCommand -> command.toCroneCommand(sequence)
    else -> throw IllegalArgumentException("Unsupported command ${this::class.java.simpleName}")
}

/**
 * A backend command is a whole frame whose sequence byte is a placeholder: it gets [sequence],
 * and its checksum is computed again (appended when the backend sent none).
 */
internal fun ParametrisedCommand.Builder.toCroneCommand(sequence: Short): CroneCommand {
    val bytes = build()
    val frame = if (hasChecksum) bytes.copyOf() else bytes.copyOf(bytes.size + 1)
    if (frame.size < HEADER_SIZE + 1) throw IllegalArgumentException("Command is shorter than a frame header")
    frame[0] = sequence.toByte()
    frame[frame.lastIndex] = frame.calculateXorChecksum(0, frame.lastIndex)
    return CroneCommand.wrap(frame)
}

/**
 * Display text payload: the [screen] layout byte, then the text, one line per '\n'.
 */
internal fun buildDisplayTextPayload(message: String, screen: Int): ByteArray =
    byteArrayOf(screen.toByte()) + message.toByteArray(DISPLAY_CHARSET)

/**
 * The device info answer: tags for the serial, the capability flags, the software version (code,
 * name), firmware and Bluetooth versions and the battery. A missing tag leaves its field null;
 * the software info needs the code, the name and the firmware version.
 */
internal fun CroneCommand.toDeviceInfo(): DatecsDeviceInfo {
    var serial: String? = null
    var capabilities: ReaderCapabilities? = null
    var softwareCode: Long? = null
    var softwareName: String? = null
    var firmware: String? = null
    var bluetooth: String? = null
    var batteryLevel = -1
    var charging = false
    val reader = tlvReader()
    generateSequence { reader.next() }.forEach { tag ->
        when (tag.tag) {
            TAG_SERIAL -> serial = tag.valueAsString(INFO_CHARSET)
            TAG_CAPABILITIES -> capabilities = ReaderCapabilities.decodeFromInt(tag.toUnsignedLong())
            TAG_SOFTWARE_CODE -> softwareCode = tag.toUnsignedLong()
            TAG_SOFTWARE_NAME -> softwareName = tag.valueAsString(INFO_CHARSET)
            TAG_FIRMWARE -> firmware = tag.valueAsString(INFO_CHARSET)
            TAG_BLUETOOTH -> bluetooth = tag.valueAsString(INFO_CHARSET)
            TAG_BATTERY_LEVEL -> batteryLevel = tag.toUnsignedLong().toInt()
            TAG_CHARGING -> charging = tag.toUnsignedLong() != 0L
        }
    }
    val code = softwareCode
    val name = softwareName
    val fw = firmware
    val software = if (code != null && name != null && fw != null) ReaderSoftwareInfo(code, name, fw, bluetooth) else null
    return DatecsDeviceInfo(serial, capabilities, software, ReaderBatteryState.create(charging, batteryLevel))
}

/**
 * How the card was read, from the entry mode tag (0x14) of a transaction event; [default] stands
 * in for an event that carries none.
 */
internal fun CroneCommand.toPaymentMethod(default: PaymentMethod? = null): PaymentMethod {
    val reader = tlvReader()
    val entryMode = generateSequence { reader.next() }.firstOrNull(Tag20Check)
        ?: return default ?: throw IOException("Entry mode is missing in $this")
    return when (entryMode.toUnsignedLong().toInt()) {
        ENTRY_MODE_CHIP -> PaymentMethod.Chip
        ENTRY_MODE_CONTACTLESS -> PaymentMethod.Contactless
        ENTRY_MODE_SWIPE -> PaymentMethod.Swipe
        else -> throw IOException("Unknown entry mode in $this")
    }
}

/**
 * The amount the customer entered, in minor units: the data as a big-endian number.
 */
internal fun CroneCommand.toGratuityAmount(): Long =
    asSequence().fold(0L) { amount, byte -> (amount shl 8) or (byte.toLong() and 0xFF) }

/**
 * The card's applications to choose from, in the order the card lists them.
 */
internal fun CroneCommand.toExtAppsList(): List<CardPaymentApp> {
    val reader = tlvReader()
    return generateSequence { reader.next() }.filter(FullTag111Check).mapIndexedNotNull { index, template ->
        val fciReader = template.read()
        val proprietary = generateSequence { fciReader.next() }.firstOrNull(FullTag165Check) ?: return@mapIndexedNotNull null
        var label: String? = null
        var id = index
        val appReader = proprietary.read()
        generateSequence { appReader.next() }.forEach {
            when (it.tag) {
                TAG_APP_LABEL -> label = it.valueAsString(INFO_CHARSET)
                TAG_APP_PRIORITY -> id = it.toUnsignedLong().toInt()
            }
        }
        label?.let { DatecsCardPaymentApp(id, it) }
    }.toList()
}

/**
 * Which PIN attempt the reader asks for, from the first tag of the event.
 */
internal fun CroneCommand.toPinAttemptInfo(): PinAttemptInfo =
    tlvReader().next()?.let(PinAttemptInfoMapper) ?: PinAttemptInfo.None

/**
 * The scanned barcode: one character a byte.
 */
internal fun CroneCommand.toBarcode(): String = asSequence().joinToString("") { ByteToCharString(it) }

private fun TlvTag.toUnsignedLong(): Long = fold(0L) { value, byte -> (value shl 8) or (byte.toLong() and 0xFF) }

private class DatecsCardPaymentApp(override val id: Int, override val name: String) : CardPaymentApp {
    override fun toString(): String = "CardPaymentApp[$id]"
}
