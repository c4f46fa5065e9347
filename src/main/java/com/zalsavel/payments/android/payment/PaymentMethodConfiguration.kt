/*
 * Describes the allowed amount range for one payment method type and currency, and writes or reads
 * it as a fixed-order binary record.
 */
package com.zalsavel.payments.android.payment

import java.io.DataInputStream
import java.io.DataOutputStream

class PaymentMethodConfiguration(
        val type: String,
        val currency: String,
        val minimum: Long,
        val maximum: Long) {

    companion object {

        fun deserialize(inp: DataInputStream) = PaymentMethodConfiguration(
                inp.readUTF(),
                inp.readUTF(),
                inp.readLong(),
                inp.readLong()
        )

    }

    /**
     * The field order must match deserialize exactly; writeUTF fails for strings over its
     * 65535-byte encoded limit.
     */
    fun serialize(out: DataOutputStream) {
        with(out) {
            writeUTF(type)
            writeUTF(currency)
            writeLong(minimum)
            writeLong(maximum)
        }
    }
}
