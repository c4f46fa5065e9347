/*
 * Runs an ECDH pairing handshake with a Datecs unit and derives a 256-bit AES key from it. A P-256
 * key pair is made on first use. The unit's point goes into remotePublicKey, which computes the
 * shared secret and keeps the unit's key bytes. confirmValue and nonce then give our commitment,
 * remoteConfirmValue plus validate check the unit's, and confirmCode turns both nonces into a
 * six-digit number. secret and secretKCV expand the shared secret with HKDF, and most calls made
 * before remotePublicKey throw IllegalStateException.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Security
import javax.crypto.KeyAgreement
import org.spongycastle.crypto.digests.SHA256Digest
import org.spongycastle.crypto.engines.AESEngine
import org.spongycastle.crypto.generators.HKDFBytesGenerator
import org.spongycastle.crypto.macs.CMac
import org.spongycastle.crypto.params.HKDFParameters
import org.spongycastle.crypto.params.KeyParameter
import org.spongycastle.jce.ECNamedCurveTable
import org.spongycastle.jce.interfaces.ECPublicKey
import org.spongycastle.jce.provider.BouncyCastleProvider
import org.spongycastle.jce.spec.ECPublicKeySpec

internal class DatecsSecretGeneratorImpl : DatecsSecretGenerator {

    /**
     * Position 1 lets the provider-less KeyAgreement.getInstance("ECDH") below resolve to it too.
     */
    init {
        // Register the SpongyCastle provider with the highest priority
        Security.insertProviderAt(BouncyCastleProvider(), 1)
    }

    /**
     * The unit's key without its first byte; its presence gates confirmValue, validate, nonce and
     * confirmCode.
     */
    private var remotePublicKey: ByteArray? = null

    private var secret: ByteArray? = null

    private val keyPair: Lazy<KeyPair> = lazy {
        try {
            val parameterSpec =
                ECNamedCurveTable.getParameterSpec("prime256v1")
            val keyPairGenerator =
                KeyPairGenerator.getInstance("ECDH", "SC")
            keyPairGenerator.initialize(parameterSpec)
            keyPairGenerator.generateKeyPair()
        } catch (e: ClassCastException) {
            throw AssertionError("Unexpected public key type")
        }
    }

    override val publicKey: ByteArray get() {
        val ourPublicKey = keyPair.value.public as ECPublicKey
        val ecPoint = ourPublicKey.q

        // A 33-byte compressed point: the prefix is 0x03 for odd Y and 0x02 for even Y, taken from
        // the low bit of Y's last byte (a negative byte leaves -1, still odd), followed by the
        // 32-byte X.
        return ByteArray(33).also {
            it[0] = if (ecPoint.affineYCoord.encoded.last() % 2 != 0) {
                0x03
            } else {
                0x02
            }

            var index = 1
            for (byte in ecPoint.affineXCoord.encoded) {
                it[index++] = byte
            }
        }
    }

    /**
     * The secret is computed before the key is stored, so an undecodable point returns false and
     * leaves both fields as they were.
     */
    override fun remotePublicKey(publicKey: ByteArray): Boolean {
        return try {
            secret = createSharedSecret(publicKey)

            // drop the leading point format byte
            remotePublicKey = publicKey.drop(1).toByteArray()

            true
        } catch (ex: IllegalArgumentException) {
            Log.datecsReaderV2.e("Invalid public key from the unit", ex)
            false
        }
    }

    private var remoteConfirmValue: ByteArray? = null

    override fun remoteConfirmValue(value: ByteArray) {
        remoteConfirmValue = value
    }

    /**
     * Sixteen random bytes made once per instance; they are also the AES-128 key for the CMACs in
     * confirmValue and confirmCode.
     */
    private val ourNonce = lazy {
        val nonce = ByteArray(16)
        SecureRandom().nextBytes(nonce)
        nonce
    }

    /**
     * A CMAC keyed by our nonce over our X, then the unit's key bytes, then one zero byte.
     */
    override fun confirmValue(): ByteArray {
        val ourPublicKey = keyPair.value.public as ECPublicKey
        val ourPublicKeyX = ourPublicKey.q.rawXCoord.encoded
        val remotePublicKey = remotePublicKey ?: throw IllegalStateException("Remote public key value must be specified first")
        return computeConfirmCmac(ourPublicKeyX, remotePublicKey, ourNonce.value)
    }

    private var remoteNonce: ByteArray? = null

    /**
     * Rebuilds what the unit should have sent, with the roles swapped: a CMAC keyed by pairNonce
     * over its key bytes, then our X. It returns false if no value was stored or the values
     * differ, and only a match keeps pairNonce for confirmCode.
     */
    override fun validate(pairNonce: ByteArray): Boolean {
        val remotePublicKey = remotePublicKey ?: throw IllegalStateException("Remote public key value must be specified first")

        val ourPublicKey = keyPair.value.public as ECPublicKey
        val ourPublicKeyX = ourPublicKey.q.rawXCoord.encoded

        val confirmValue = computeConfirmCmac(remotePublicKey, ourPublicKeyX, pairNonce)

        val remoteConfirmValue = remoteConfirmValue ?: return false
        return if (remoteConfirmValue.contentEquals(confirmValue)) {
            remoteNonce = pairNonce
            true
        } else {
            false
        }
    }

    override val nonce: ByteArray get() {
        if (remotePublicKey == null) {
            throw IllegalStateException("Pair public key value must be specified first")
        }
        return ourNonce.value
    }

    /**
     * The four CMAC bytes are cut to six decimal digits: for example, last bytes 00 0F 42 41 give
     * 1000001, and 1000001 % 1000000 = 1.
     */
    override fun confirmCode(): Int {
        val ourPublicKey = keyPair.value.public as ECPublicKey
        val ourPublicKeyX = ourPublicKey.q.rawXCoord.encoded

        val remotePublicKey = remotePublicKey ?: throw IllegalStateException("Remote public key value must be specified first")
        val remoteNonce = remoteNonce ?: throw IllegalStateException("Remote nonce value must be specified first")

        val confirmCode = computeConfirmCode(ourPublicKeyX, remotePublicKey, ourNonce.value, remoteNonce)
        return (confirmCode % 1000000).toInt()
    }

    override fun secretKCV() = kcv(aesKey.value)

    /**
     * Encrypts the one block KCV_INPUT with AES-256 and keeps three bytes, rejecting any key that
     * is not 32 bytes long.
     */
    fun kcv(key: ByteArray): ByteArray {
        if (key.size != 32) {
            throw IllegalArgumentException("Invalid key size. Must be 256 bits")
        }

        val output = ByteArray(16)
        AESEngine().apply {
            init(true, KeyParameter(key))
            processBlock(KCV_INPUT, 0, output, 0)
        }

        // take first 3 bytes
        return output.take(3).toByteArray()
    }

    /**
     * HKDF-SHA256 with an empty salt and the info "ENC". It is cached after the first success, so
     * a later remotePublicKey call does not change it, while a throw on a null secret lets the
     * next access try again.
     */
    private val aesKey = lazy {
        val input = secret ?: throw IllegalStateException("Secret must be generated first")
        val output = ByteArray(32)

        val hkdf = HKDFBytesGenerator(SHA256Digest())
        hkdf.init(HKDFParameters(input, ByteArray(0), "ENC".toByteArray()))
        hkdf.generateBytes(output, 0, output.size)

        output
    }

    override fun secret() = aesKey.value

    /**
     * Decodes the point on P-256 and runs ECDH against our private key, and an invalid encoding
     * throws IllegalArgumentException, which remotePublicKey catches.
     */
    private fun createSharedSecret(publicKey: ByteArray): ByteArray {
        val parameterSpec = ECNamedCurveTable.getParameterSpec("prime256v1")

        val ecPoint = parameterSpec.curve.decodePoint(publicKey)
        val publicSpec = ECPublicKeySpec(ecPoint, parameterSpec)
        val keyFactory = KeyFactory.getInstance("ECDH", "SC")

        val keyAgreement = KeyAgreement.getInstance("ECDH")
        keyAgreement.init(keyPair.value.private)
        keyAgreement.doPhase(keyFactory.generatePublic(publicSpec), true)

        return keyAgreement.generateSecret()
    }

    /**
     * The nonce must be a valid AES key length of 16, 24 or 32 bytes.
     */
    private fun computeConfirmCmac(pkA: ByteArray, pkB: ByteArray, nonce: ByteArray): ByteArray {
        val cmac = CMac(AESEngine())

        cmac.init(KeyParameter(nonce))
        cmac.update(pkA, 0, pkA.size)
        cmac.update(pkB, 0, pkB.size)
        cmac.update(0)

        return ByteArray(16).also {
            cmac.doFinal(it, 0)
        }
    }

    /**
     * Returns the last four CMAC bytes as an unsigned big-endian number from 0 to 4294967295.
     */
    private fun computeConfirmCode(pkA: ByteArray, pkB: ByteArray, nA: ByteArray, nB: ByteArray): Long {
        val cmac = CMac(AESEngine())

        cmac.init(KeyParameter(nA))
        cmac.update(pkA, 0, pkA.size)
        cmac.update(pkB, 0, pkB.size)
        cmac.update(nB, 0, nB.size)

        val output = ByteArray(16).also {
            cmac.doFinal(it, 0)
        }

        return ((output[12].toLong() and 0xfF) shl 24) or
            ((output[13].toLong() and 0xfF) shl 16) or
            ((output[14].toLong() and 0xfF) shl 8) or
            (output[15].toLong() and 0xfF)
    }
}
