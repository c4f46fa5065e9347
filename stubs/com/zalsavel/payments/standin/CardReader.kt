/*
 * Stand-in for a Datecs V2 card reader (a Bluetooth LE device that can't be had here), and the
 * payment card a customer presents to it. It is the device side of what the card-payment SDK
 * talks to: it advertises, offers its GATT service (power, wake-up, data in and out), answers the
 * SDK's frames in their containers, pairs by the ECDH numeric comparison the SDK runs, then speaks
 * AES over the paired key, sleeps and wakes up on the key's answer to its challenge, keeps the
 * configuration the back end writes, and runs a transaction with the card: amount, tip, online
 * authorisation request, the issuer's answer, completion. The host (a test) carries its
 * notifications to the phone's GATT client and plays the customer and the merchant at the reader.
 */
package com.zalsavel.payments.standin

import org.spongycastle.crypto.digests.SHA256Digest
import org.spongycastle.crypto.engines.AESEngine
import org.spongycastle.crypto.generators.HKDFBytesGenerator
import org.spongycastle.crypto.macs.CMac
import org.spongycastle.crypto.params.HKDFParameters
import org.spongycastle.crypto.params.KeyParameter
import org.spongycastle.jce.ECNamedCurveTable
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A payment card: what its chip tells a reader. */
class Card(
    val pan: String = "5413330089010434",
    val expiry: String = "281231",
    val holder: String = "A. CUSTOMER",
    val aid: String = "A0000000041010",
    val label: String = "MASTERCARD"
) {
    /** The application transaction counter, one up for each transaction the card takes part in. */
    internal var atc = 0
}

class CardReader(
    val address: String = "C0:FF:EE:00:2A:01",
    private val serial: String = "DV2A0001",
    private val softwareVersionCode: Long = 0x01000801,
    private val softwareName: String = "1.0.8.1",
    private val firmware: String = "3.4.0",
    /** Colour code of its casing as the advertisement carries it (0 white, 1 black, 2 ocean). */
    private val color: Int = 1
) {

    /** The connection to the phone: how the reader's notifications reach it, and how it ends. */
    interface Link {
        fun notify(characteristic: UUID, value: ByteArray)

        fun drop()
    }

    val name: String = "zalsaVel " + serial.takeLast(4)

    /** What the reader's screen shows. */
    @Volatile
    var display: String = ""
        private set

    @Volatile
    var isAsleep = false
        private set

    /** The card in the chip slot. */
    @Volatile
    var insertedCard: Card? = null
        private set

    /** The configuration id the back end last wrote; null until it has configured the reader. */
    private var configurationId: String? = null

    private val cpu = Executors.newSingleThreadScheduledExecutor { Thread(it, "card-reader-$address").apply { isDaemon = true } }
    private val random = SecureRandom()
    private var link: Link? = null
    private val inbound = ByteArrayOutputStream()

    /** The key agreed at pairing; the session key is it once the phone has proved it holds it. */
    private var pairingKey: ByteArray? = null
    private var sessionKey: ByteArray? = null
    private var encryptedSession = false
    private var challenge = ByteArray(16).also(random::nextBytes)
    private var pairing: Pairing? = null
    private var terminal = mapOf<Int, ByteArray>()
    private var transactions = 0
    private var transaction: Transaction? = null
    private var tip: TipRequest? = null

    private class Pairing(val privateKey: BigInteger, val publicX: ByteArray, val remoteX: ByteArray, val secret: ByteArray) {
        val nonce = ByteArray(16).also(SecureRandom()::nextBytes)
        var remoteConfirm: ByteArray? = null
        var remoteNonce: ByteArray? = null
        var confirmed = false
    }

    private class Transaction(val amount: Long, val date: ByteArray, val time: ByteArray) {
        var card: Card? = null
        var method = 0
        var authorised = false
    }

    private class TipRequest(val sequence: Int, val amount: Long)

    /** Manufacturer data of its advertisement (id [MANUFACTURER_ID]): power state and colour. */
    fun advertisement(): ByteArray = byteArrayOf(((if (isAsleep) 0 else 1) shl 5 or (color and 0x1F)).toByte())

    // ---------------------------------------------------------------------------------------------
    // The GATT side
    // ---------------------------------------------------------------------------------------------

    fun connected(link: Link) = run { this.link = link; sessionKey = null; encryptedSession = false }

    fun disconnected() = run {
        link = null
        sessionKey = null
        pairing = null
        synchronized(inbound) { inbound.reset() }
        transaction = null
        tip = null
    }

    /** The current value of a characteristic that the phone reads. */
    fun read(characteristic: UUID): ByteArray = when (characteristic) {
        POWER -> byteArrayOf(if (isAsleep) POWER_OFF else POWER_ON)
        CHALLENGE -> challenge.copyOf()
        else -> ByteArray(0)
    }

    /** A value the phone wrote: a piece of a container on [TX], a wake-up answer on [CHALLENGE]. */
    fun write(characteristic: UUID, value: ByteArray) {
        when (characteristic) {
            TX -> {
                val containers = synchronized(inbound) {
                    inbound.write(value)
                    takeContainers()
                }
                containers.forEach { cpu.execute { onContainer(it) } }
            }
            CHALLENGE -> cpu.execute { onWakeUp(value) }
        }
    }

    private fun takeContainers(): List<ByteArray> {
        val result = mutableListOf<ByteArray>()
        var bytes = inbound.toByteArray()
        while (bytes.size >= 6) {
            val total = 6 + ((bytes[4].toInt() and 0xFF) shl 8 or (bytes[5].toInt() and 0xFF)) + 1
            if (bytes.size < total) break
            result += bytes.copyOfRange(0, total)
            bytes = bytes.copyOfRange(total, bytes.size)
        }
        inbound.reset()
        inbound.write(bytes)
        return result
    }

    // ---------------------------------------------------------------------------------------------
    // What the people at the reader do
    // ---------------------------------------------------------------------------------------------

    /** The merchant presses OK: the pairing code on the screen is the one the phone shows. */
    fun pressOk() = cpu.execute {
        val pairing = pairing ?: return@execute
        if (pairing.remoteNonce != null) {
            pairing.confirmed = true
            event(PAIRING_CONFIRMED, 0, ByteArray(0))
        }
    }

    /** The merchant presses the reject key: the pairing code on the screen is not the one the phone shows. */
    fun pressReject() = cpu.execute {
        if (pairing?.remoteNonce != null) {
            pairing = null
            event(PAIRING_CONFIRMED, STATUS_CANCELED, ByteArray(0))
        }
    }

    /**
     * The reader is left alone until it falls asleep: its power goes off, a new challenge is set,
     * and deep asleep it ends the connection (a phone that connects again finds it asleep).
     */
    fun sleep() = cpu.execute {
        isAsleep = true
        sessionKey = null
        challenge = ByteArray(16).also(random::nextBytes)
        display = ""
        val asleep = link ?: return@execute
        asleep.notify(POWER, byteArrayOf(POWER_OFF))
        cpu.schedule({
            if (link === asleep) {
                disconnected()
                asleep.drop()
            }
        }, DEEP_SLEEP_MILLIS, TimeUnit.MILLISECONDS)
    }

    /** The customer inserts [card] into the chip slot. */
    fun insert(card: Card) = cpu.execute {
        if (insertedCard != null) return@execute
        insertedCard = card
        event(CARD_INSERTED, 0, ByteArray(0))
        transaction?.takeIf { it.card == null }?.let { readCard(it, card, ENTRY_CHIP) }
    }

    /** The customer holds [card] to the contactless field. */
    fun tap(card: Card) = cpu.execute {
        val transaction = transaction?.takeIf { it.card == null } ?: return@execute
        event(CARD_READ_CONTACTLESS, 0, ByteArray(0))
        readCard(transaction, card, ENTRY_CONTACTLESS)
    }

    /** The customer takes the card out of the slot. */
    fun removeCard() = cpu.execute {
        if (insertedCard != null) {
            insertedCard = null
            event(CARD_REMOVED, 0, ByteArray(0))
        }
    }

    /** The customer keys in a tip of [amount] minor units on the tip screen. */
    fun enterTip(amount: Long) = cpu.execute {
        val request = tip ?: return@execute
        tip = null
        respond(request.sequence, CAPTURE_GRATUITY, 0, ByteBuffer.allocate(4).putInt(amount.toInt()).array())
    }

    // ---------------------------------------------------------------------------------------------
    // Frames
    // ---------------------------------------------------------------------------------------------

    private fun onContainer(container: ByteArray) {
        val encrypted = container[1].toInt() and 0x80 != 0
        encryptedSession = encrypted
        val frame = if (encrypted) {
            val key = sessionKey ?: return
            openEncrypted(container, key) ?: return
        } else {
            container.copyOfRange(6, container.size - 1)
        }
        if (frame.size < 7 || xor(frame, frame.size - 1) != frame.last()) return
        val sequence = frame[0].toInt() and 0xFF
        val command = (frame[1].toInt() and 0xFF) shl 8 or (frame[2].toInt() and 0xFF)
        val length = (frame[4].toInt() and 0xFF) shl 8 or (frame[5].toInt() and 0xFF)
        execute(sequence, command, frame.copyOfRange(6, 6 + length))
    }

    private fun execute(sequence: Int, command: Int, data: ByteArray) {
        when (command) {
            GET_INFO -> respond(sequence, command, 0, info())
            CARD_STATUS -> respond(sequence, command, 0, byteArrayOf(if (insertedCard != null) 1 else 0))
            DISPLAY_TEXT -> {
                display = if (data.isEmpty()) "" else String(data, 1, data.size - 1, DISPLAY_CHARSET)
                respond(sequence, command, 0, ByteArray(0))
            }
            START_PAIRING -> if (data.size == 3) verifyKey(sequence, data) else startPairing(sequence, data)
            SHARE_CONFIRM -> shareConfirm(sequence, data)
            SHARE_NONCE -> shareNonce(sequence, data)
            DISPLAY_CHECK_VALUE -> displayCheckValue(sequence)
            FINALIZE_BONDING -> finalizeBonding(sequence, data)
            READ_CONFIGURATION -> respond(sequence, command, 0, configurationId?.let { Tlv.of(TAG_CONFIGURATION_ID, it.toByteArray()) } ?: ByteArray(0))
            WRITE_CONFIGURATION -> {
                val values = Tlv.parse(data)
                val id = values[TAG_CONFIGURATION_ID]
                if (id == null || values[TAG_CURRENCY] == null) return respond(sequence, command, STATUS_REJECTED, ByteArray(0))
                terminal = values
                configurationId = String(id)
                respond(sequence, command, 0, Tlv.of(TAG_CONFIGURATION_ID, id))
            }
            READ_DESCRIPTORS -> respond(sequence, command, 0, Tlv.of(TAG_SERIAL, serial.toByteArray()) +
                Tlv.of(TAG_CONFIGURATION_ID, (configurationId ?: "").toByteArray()) +
                Tlv.of(TAG_TRANSACTION_COUNTER, byteArrayOf((transactions shr 8).toByte(), transactions.toByte())))
            INIT_TRANSACTION -> initTransaction(sequence, data)
            CANCEL_TRANSACTION -> {
                respond(sequence, command, 0, ByteArray(0))
                transaction?.let {
                    transaction = null
                    event(TRANSACTION_COMPLETED, STATUS_ABORTED, Tlv.of(TAG_ENTRY_MODE, byteArrayOf(it.method.toByte())))
                }
            }
            CAPTURE_GRATUITY -> if (data.size == 7 && configurationId != null) {
                val amount = bcd(data, 1, 6)
                tip = TipRequest(sequence, amount)
                display = "TIP?\n" + money(amount)
            } else respond(sequence, command, STATUS_REJECTED, ByteArray(0))
            CANCEL_GRATUITY -> {
                respond(sequence, command, 0, ByteArray(0))
                tip?.let { tip = null; respond(it.sequence, CAPTURE_GRATUITY, STATUS_CANCELED, ByteArray(0)) }
            }
            COMPLETE_ONLINE -> completeOnline(sequence, data)
            else -> respond(sequence, command, STATUS_UNKNOWN_COMMAND, ByteArray(0))
        }
    }

    private fun info(): ByteArray = Tlv.of(TAG_SERIAL, serial.toByteArray()) +
        Tlv.of(TAG_CAPABILITIES, byteArrayOf((CAPABILITY_MAGSTRIPE or CAPABILITY_CONTACTLESS or CAPABILITY_GRATUITY).toByte())) +
        Tlv.of(TAG_SOFTWARE_CODE, BigInteger.valueOf(softwareVersionCode).toByteArray()) +
        Tlv.of(TAG_SOFTWARE_NAME, softwareName.toByteArray()) +
        Tlv.of(TAG_FIRMWARE, firmware.toByteArray()) +
        Tlv.of(TAG_BLUETOOTH, "5.0".toByteArray()) +
        Tlv.of(TAG_BATTERY, byteArrayOf(87)) +
        Tlv.of(TAG_CHARGING, byteArrayOf(0))

    // ---------------------------------------------------------------------------------------------
    // Pairing: ECDH on P-256 with a numeric comparison, then the channel key derived from it
    // ---------------------------------------------------------------------------------------------

    private fun startPairing(sequence: Int, appKey: ByteArray) {
        val spec = ECNamedCurveTable.getParameterSpec("prime256v1")
        val remote = try {
            spec.curve.decodePoint(appKey)
        } catch (e: IllegalArgumentException) {
            return respond(sequence, START_PAIRING, STATUS_REJECTED, ByteArray(0))
        }
        var privateKey: BigInteger
        do privateKey = BigInteger(256, random) while (privateKey.signum() == 0 || privateKey >= spec.n)
        val public = spec.g.multiply(privateKey).normalize()
        val secret = remote.multiply(privateKey).normalize().affineXCoord.encoded
        pairing = Pairing(privateKey, public.affineXCoord.encoded, appKey.copyOfRange(1, appKey.size), secret)
        display = "PAIRING"
        val key = public.getEncoded(true)
        respond(sequence, START_PAIRING, 0, byteArrayOf(KEY_TYPE_P256, key.size.toByte()) + key)
    }

    private fun shareConfirm(sequence: Int, confirm: ByteArray) {
        val pairing = pairing ?: return respond(sequence, SHARE_CONFIRM, STATUS_REJECTED, ByteArray(0))
        pairing.remoteConfirm = confirm
        respond(sequence, SHARE_CONFIRM, 0, cmac(pairing.nonce, pairing.publicX, pairing.remoteX, byteArrayOf(0)))
    }

    private fun shareNonce(sequence: Int, nonce: ByteArray) {
        val pairing = pairing ?: return respond(sequence, SHARE_NONCE, STATUS_REJECTED, ByteArray(0))
        if (!cmac(nonce, pairing.remoteX, pairing.publicX, byteArrayOf(0)).contentEquals(pairing.remoteConfirm)) {
            this.pairing = null
            return respond(sequence, SHARE_NONCE, STATUS_REJECTED, ByteArray(0))
        }
        pairing.remoteNonce = nonce
        respond(sequence, SHARE_NONCE, 0, pairing.nonce)
    }

    private fun displayCheckValue(sequence: Int) {
        val pairing = pairing?.takeIf { it.remoteNonce != null } ?: return respond(sequence, DISPLAY_CHECK_VALUE, STATUS_REJECTED, ByteArray(0))
        val mac = cmac(pairing.remoteNonce!!, pairing.remoteX, pairing.publicX, pairing.nonce)
        val code = (BigInteger(1, mac.copyOfRange(12, 16)).toLong() % 1_000_000).toString().padStart(6, '0')
        display = code.substring(0, 3) + " " + code.substring(3)
        respond(sequence, DISPLAY_CHECK_VALUE, 0, ByteArray(0))
    }

    private fun finalizeBonding(sequence: Int, data: ByteArray) {
        val pairing = pairing?.takeIf { it.confirmed } ?: return respond(sequence, FINALIZE_BONDING, STATUS_REJECTED, ByteArray(0))
        this.pairing = null
        val key = ByteArray(32)
        HKDFBytesGenerator(SHA256Digest()).apply { init(HKDFParameters(pairing.secret, ByteArray(0), "ENC".toByteArray())) }
            .generateBytes(key, 0, key.size)
        if (data.isEmpty() || data[0].toInt() != 1 || !kcv(key).contentEquals(data.copyOfRange(1, data.size))) {
            display = "PAIRING FAILED"
            return respond(sequence, FINALIZE_BONDING, STATUS_REJECTED, ByteArray(0))
        }
        pairingKey = key
        sessionKey = key
        display = "PAIRED"
        respond(sequence, FINALIZE_BONDING, 0, ByteArray(0))
    }

    private fun verifyKey(sequence: Int, kcv: ByteArray) {
        val key = pairingKey
        if (key == null || !kcv(key).contentEquals(kcv)) return respond(sequence, START_PAIRING, STATUS_REJECTED, ByteArray(0))
        sessionKey = key
        respond(sequence, START_PAIRING, 0, ByteArray(0))
    }

    private fun onWakeUp(answer: ByteArray) {
        val key = pairingKey ?: return
        if (!isAsleep || !aes(Cipher.ENCRYPT_MODE, key, challenge).contentEquals(answer)) return
        // It takes a moment to power up before it tells so.
        cpu.schedule({
            isAsleep = false
            link?.notify(POWER, byteArrayOf(POWER_ON))
        }, WAKE_UP_MILLIS, TimeUnit.MILLISECONDS)
    }

    // ---------------------------------------------------------------------------------------------
    // Transactions
    // ---------------------------------------------------------------------------------------------

    private fun initTransaction(sequence: Int, data: ByteArray) {
        if (data.size < 13 || configurationId == null || transaction != null) {
            return respond(sequence, INIT_TRANSACTION, STATUS_REJECTED, ByteArray(0))
        }
        val started = Transaction(bcd(data, 7, 6), data.copyOfRange(0, 3), data.copyOfRange(3, 6))
        transaction = started
        transactions++
        display = money(started.amount) + "\nPRESENT CARD"
        respond(sequence, INIT_TRANSACTION, 0, ByteArray(0))
        insertedCard?.let { readCard(started, it, ENTRY_CHIP) }
    }

    /** The card's application is selected and read; the transaction goes online for authorisation. */
    private fun readCard(transaction: Transaction, card: Card, method: Int) {
        card.atc++
        transaction.card = card
        transaction.method = method
        display = "PROCESSING"
        event(ONLINE_AUTH_REQUIRED, 0, cardData(transaction, card) +
            Tlv.of(TAG_CRYPTOGRAM_TYPE, byteArrayOf(CRYPTOGRAM_ARQC)) +
            Tlv.of(TAG_CRYPTOGRAM, cryptogram(card, transaction, CRYPTOGRAM_ARQC)))
    }

    /** The issuer's answer reaches the card: it approves with a TC or declines with an AAC. */
    private fun completeOnline(sequence: Int, data: ByteArray) {
        val transaction = transaction
        val card = transaction?.card ?: return respond(sequence, COMPLETE_ONLINE, STATUS_REJECTED, ByteArray(0))
        val answer = Tlv.parse(data)
        val responseCode = answer[TAG_RESPONSE_CODE]?.let { String(it) } ?: return respond(sequence, COMPLETE_ONLINE, STATUS_REJECTED, ByteArray(0))
        respond(sequence, COMPLETE_ONLINE, 0, ByteArray(0))
        val approved = responseCode == "00"
        val type = if (approved) CRYPTOGRAM_TC else CRYPTOGRAM_AAC
        transaction.authorised = approved
        this.transaction = null
        display = if (approved) "APPROVED" else "DECLINED"
        event(TRANSACTION_COMPLETED, 0, cardData(transaction, card) +
            Tlv.of(TAG_RESPONSE_CODE, responseCode.toByteArray()) +
            (answer[TAG_AUTHORISATION_CODE]?.let { Tlv.of(TAG_AUTHORISATION_CODE, it) } ?: ByteArray(0)) +
            Tlv.of(TAG_CRYPTOGRAM_TYPE, byteArrayOf(type)) +
            Tlv.of(TAG_CRYPTOGRAM, cryptogram(card, transaction, type)))
    }

    private fun cardData(transaction: Transaction, card: Card): ByteArray =
        Tlv.of(TAG_ENTRY_MODE, byteArrayOf(transaction.method.toByte())) +
            Tlv.of(TAG_PAN, card.pan.toByteArray()) +
            Tlv.of(TAG_EXPIRY, card.expiry.toByteArray()) +
            Tlv.of(TAG_HOLDER, card.holder.toByteArray()) +
            Tlv.of(TAG_AID, card.aid.toByteArray()) +
            Tlv.of(TAG_LABEL, card.label.toByteArray()) +
            Tlv.of(TAG_AMOUNT, bcd(transaction.amount, 6)) +
            Tlv.of(TAG_DATE, transaction.date) +
            Tlv.of(TAG_TIME, transaction.time) +
            Tlv.of(TAG_ATC, byteArrayOf((card.atc shr 8).toByte(), card.atc.toByte())) +
            Tlv.of(TAG_SERIAL, serial.toByteArray())

    /** The card's cryptogram over the amount, date, counter and its type. */
    private fun cryptogram(card: Card, transaction: Transaction, type: Byte): ByteArray =
        MessageDigest.getInstance("SHA-256").run {
            // This cryptogram is the first 8 bytes of a plain SHA-256 over the PAN, the amount,
            // the date, the counter and the type, with no key. A real EMV card instead computes
            // its application cryptogram as a MAC under a session key derived from a key that only
            // the card and its issuer hold, so only the issuer can check it.
            update(card.pan.toByteArray())
            update(bcd(transaction.amount, 6))
            update(transaction.date)
            update(byteArrayOf((card.atc shr 8).toByte(), card.atc.toByte(), type))
            digest().copyOf(8)
        }

    // ---------------------------------------------------------------------------------------------
    // Sending
    // ---------------------------------------------------------------------------------------------

    private fun event(command: Int, status: Int, data: ByteArray) = respond(0, command, status, data)

    private fun respond(sequence: Int, command: Int, status: Int, data: ByteArray) {
        val link = link ?: return
        val frame = ByteArray(7 + data.size)
        frame[0] = sequence.toByte()
        frame[1] = (command shr 8).toByte()
        frame[2] = command.toByte()
        frame[3] = status.toByte()
        frame[4] = (data.size shr 8).toByte()
        frame[5] = data.size.toByte()
        data.copyInto(frame, 6)
        frame[frame.lastIndex] = xor(frame, frame.lastIndex)
        val key = sessionKey
        val container = if (key != null && encryptedSession) sealEncrypted(frame, sequence, key) else sealPlain(frame)
        container.toList().chunked(MTU).forEach { link.notify(RX, it.toByteArray()) }
    }

    private fun sealPlain(frame: ByteArray): ByteArray {
        val container = ByteArray(6 + frame.size + 1)
        container[0] = CONTAINER_START
        container[4] = (frame.size shr 8).toByte()
        container[5] = frame.size.toByte()
        frame.copyInto(container, 6)
        container[container.lastIndex] = xor(container, container.lastIndex)
        return container
    }

    /** Sequence, session and length, the frame, padding and a SHA-256 of all before, in AES-CBC. */
    private fun sealEncrypted(frame: ByteArray, sequence: Int, key: ByteArray): ByteArray {
        val body = 8 + frame.size + 32
        val size = body + (16 - body % 16)
        val container = ByteArray(6 + size + 1).also(random::nextBytes)
        container[0] = CONTAINER_START
        container[1] = FLAG_ENCRYPTED
        container[2] = 0
        container[3] = 0
        container[4] = (size shr 8).toByte()
        container[5] = size.toByte()
        container[6] = (sequence shr 8).toByte()
        container[7] = sequence.toByte()
        container.fill(0, 8, 12)
        container[12] = (frame.size shr 8).toByte()
        container[13] = frame.size.toByte()
        frame.copyInto(container, 14)
        MessageDigest.getInstance("SHA-256").digest(container.copyOfRange(0, container.lastIndex - 32)).copyInto(container, container.lastIndex - 32)
        aes(Cipher.ENCRYPT_MODE, key, container.copyOfRange(6, 6 + size)).copyInto(container, 6)
        container[container.lastIndex] = xor(container, container.lastIndex)
        return container
    }

    private fun openEncrypted(container: ByteArray, key: ByteArray): ByteArray? {
        val size = container.size - 7
        if (size <= 40 || size % 16 != 0) return null
        val plain = container.copyOf()
        aes(Cipher.DECRYPT_MODE, key, container.copyOfRange(6, 6 + size)).copyInto(plain, 6)
        val digest = MessageDigest.getInstance("SHA-256").digest(plain.copyOfRange(0, plain.lastIndex - 32))
        if (!digest.contentEquals(plain.copyOfRange(plain.lastIndex - 32, plain.lastIndex))) return null
        val length = (plain[12].toInt() and 0xFF) shl 8 or (plain[13].toInt() and 0xFF)
        return plain.copyOfRange(14, 14 + length)
    }

    companion object {
        const val MANUFACTURER_ID = 0x59
        val SERVICE: UUID = UUID.fromString("45839c65-9f4d-6a5f-2a43-a45b9532aab1")
        val POWER: UUID = UUID.fromString("5aaa36f3-663e-55dd-fe3b-eea441abf1ae")
        val RX: UUID = UUID.fromString("1fc1aa53-c454-cc24-2a76-e654afec4d9e")
        val TX: UUID = UUID.fromString("c20de3bd-f3ef-40aa-314e-fab34daba1d4")
        val CHALLENGE: UUID = UUID.fromString("5e5314e2-2f7d-e430-550a-ff025e54feae")

        // Frames the phone sends and the reader answers under the same code
        const val GET_INFO = 0x0101
        private const val CARD_STATUS = 0x0102
        const val READ_CONFIGURATION = 0x0301
        const val WRITE_CONFIGURATION = 0x0302
        const val READ_DESCRIPTORS = 0x0303
        const val INIT_TRANSACTION = 0x0401
        private const val CANCEL_TRANSACTION = 0x0403
        const val CAPTURE_GRATUITY = 0x0405
        private const val CANCEL_GRATUITY = 0x0406
        const val COMPLETE_ONLINE = 0x0483
        private const val DISPLAY_TEXT = 0x0501
        private const val START_PAIRING = 0x0801
        private const val SHARE_CONFIRM = 0x0802
        private const val SHARE_NONCE = 0x0803
        private const val DISPLAY_CHECK_VALUE = 0x0804
        private const val FINALIZE_BONDING = 0x0805

        // Events the reader sends on its own
        const val ONLINE_AUTH_REQUIRED = 0x0481
        const val TRANSACTION_COMPLETED = 0x0482
        private const val PAIRING_CONFIRMED = 0x80A4
        private const val CARD_INSERTED = 0x8193
        private const val CARD_REMOVED = 0x8194
        private const val CARD_READ_CONTACTLESS = 0x8196

        private const val STATUS_ABORTED = 0x01
        private const val STATUS_UNKNOWN_COMMAND = 0x02
        private const val STATUS_CANCELED = 0x12
        private const val STATUS_REJECTED = 0x13

        // Tags of the reader's TLV data
        private const val TAG_SERIAL = 0x01
        private const val TAG_CAPABILITIES = 0x02
        private const val TAG_SOFTWARE_CODE = 0x03
        private const val TAG_SOFTWARE_NAME = 0x04
        private const val TAG_FIRMWARE = 0x05
        private const val TAG_BLUETOOTH = 0x06
        private const val TAG_BATTERY = 0x07
        private const val TAG_CHARGING = 0x08
        private const val TAG_ENTRY_MODE = 0x14
        const val TAG_AID = 0x4F
        const val TAG_LABEL = 0x50
        const val TAG_PAN = 0x5A
        const val TAG_AUTHORISATION_CODE = 0x89
        const val TAG_RESPONSE_CODE = 0x8A
        private const val TAG_DATE = 0x9A
        const val TAG_HOLDER = 0x5F20
        private const val TAG_EXPIRY = 0x5F24
        const val TAG_AMOUNT = 0x9F02
        private const val TAG_TIME = 0x9F21
        private const val TAG_CRYPTOGRAM = 0x9F26
        const val TAG_CRYPTOGRAM_TYPE = 0x9F27
        private const val TAG_ATC = 0x9F36
        const val TAG_CONFIGURATION_ID = 0xC1
        const val TAG_CURRENCY = 0xC2
        const val TAG_COUNTRY = 0xC3
        private const val TAG_TRANSACTION_COUNTER = 0xC6

        private const val ENTRY_CHIP = 0x05
        private const val ENTRY_CONTACTLESS = 0x07
        private const val CRYPTOGRAM_AAC: Byte = 0x00
        const val CRYPTOGRAM_TC: Byte = 0x40
        private const val CRYPTOGRAM_ARQC: Byte = 0x80.toByte()

        private const val CAPABILITY_MAGSTRIPE = 1
        private const val CAPABILITY_CONTACTLESS = 2
        private const val CAPABILITY_GRATUITY = 4
        private const val KEY_TYPE_P256: Byte = 1
        private const val POWER_ON: Byte = 0x31
        private const val POWER_OFF: Byte = 0x30
        private const val CONTAINER_START: Byte = 0x11
        private const val FLAG_ENCRYPTED: Byte = 0x80.toByte()
        private const val MTU = 20
        private const val WAKE_UP_MILLIS = 300L
        private const val DEEP_SLEEP_MILLIS = 500L
        private val DISPLAY_CHARSET: Charset = Charset.forName("CP1252")

        private fun xor(bytes: ByteArray, length: Int): Byte = bytes.take(length).fold(0) { x, b -> x xor (b.toInt() and 0xFF) }.toByte()

        /** [value] as packed BCD in [size] bytes. */
        fun bcd(value: Long, size: Int): ByteArray = ByteArray(size).also {
            var rest = value
            for (i in size - 1 downTo 0) {
                it[i] = ((rest / 10 % 10) shl 4 or (rest % 10)).toByte()
                rest /= 100
            }
        }

        fun bcd(bytes: ByteArray, offset: Int, size: Int): Long =
            (offset until offset + size).fold(0L) { value, i -> value * 100 + (bytes[i].toInt() shr 4 and 0xF) * 10 + (bytes[i].toInt() and 0xF) }

        private fun money(amount: Long) = "%d.%02d".format(amount / 100, amount % 100)

        private fun cmac(key: ByteArray, vararg parts: ByteArray): ByteArray = CMac(AESEngine()).run {
            init(KeyParameter(key))
            parts.forEach { update(it, 0, it.size) }
            ByteArray(16).also { doFinal(it, 0) }
        }

        private fun kcv(key: ByteArray): ByteArray = aes(Cipher.ENCRYPT_MODE, key, ByteArray(16)).copyOf(3)

        private fun aes(mode: Int, key: ByteArray, data: ByteArray): ByteArray =
            Cipher.getInstance("AES/CBC/NoPadding").run {
                init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16)))
                doFinal(data)
            }
    }
}

/** BER-TLV as the reader writes it: one- or two-byte tags, short or long lengths. */
object Tlv {

    fun of(tag: Int, value: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        if (tag > 0xFF) out.write(tag shr 8)
        out.write(tag and 0xFF)
        when {
            value.size < 0x80 -> out.write(value.size)
            value.size <= 0xFF -> { out.write(0x81); out.write(value.size) }
            else -> { out.write(0x82); out.write(value.size shr 8); out.write(value.size and 0xFF) }
        }
        out.write(value)
        return out.toByteArray()
    }

    /** The top-level tags of [data] and their values. */
    fun parse(data: ByteArray): Map<Int, ByteArray> {
        val values = LinkedHashMap<Int, ByteArray>()
        var i = 0
        while (i < data.size) {
            var tag = data[i++].toInt() and 0xFF
            if (tag and 0x1F == 0x1F) {
                do {
                    val next = data[i++].toInt() and 0xFF
                    tag = tag shl 8 or next
                } while (next and 0x80 != 0)
            }
            var length = data[i++].toInt() and 0xFF
            if (length and 0x80 != 0) {
                val count = length and 0x7F
                length = 0
                repeat(count) { length = length shl 8 or (data[i++].toInt() and 0xFF) }
            }
            values[tag] = data.copyOfRange(i, i + length)
            i += length
        }
        return values
    }
}
