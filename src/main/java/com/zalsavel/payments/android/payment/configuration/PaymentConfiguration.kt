/*
 * Holds a payment configuration and writes it to, or reads it from, a binary stream through
 * DataOutputStream and DataInputStream. The configuration is a currency, a list of per-method
 * configs, an account-type flag, and optional installment and gratuity sections. serialize and the
 * companion deserialize must mirror each other field by field: currency code, then the list count
 * followed by each entry, then the flag, then a presence boolean before each optional section.
 * Installments and Gratuity follow the same write/read pairing. Changing the order, or a field on
 * one side only, shifts every later read.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.PaymentMethodConfiguration
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.Currency

class PaymentConfiguration(val currency: Currency, val configs: List<PaymentMethodConfiguration>,
                           val accountTypeSelectionEnabled: Boolean,
                           val installmentConfig: Installments?,
                           val gratuityConfiguration: Gratuity?) {

    @Throws(IOException::class)
    fun serialize(out: DataOutputStream) {
        // Only the ISO code is stored; deserialize rebuilds the Currency from it.
        out.writeUTF(currency.currencyCode)
        // The count prefix tells deserialize how many entries to read; an empty list writes 0 and
        // reads back empty.
        out.writeInt(configs.size)
        for (configuration in configs) {
            configuration.serialize(out)
        }
        out.writeBoolean(accountTypeSelectionEnabled)

        // The leading boolean marks whether the section follows, so a null section costs one byte
        // and deserialize knows whether to read it.
        if (installmentConfig != null) {
            out.writeBoolean(true)
            installmentConfig.serialize(out)
        } else {
            out.writeBoolean(false)
        }

        if (gratuityConfiguration != null) {
            out.writeBoolean(true)
            gratuityConfiguration.serialize(out)
        } else {
            out.writeBoolean(false)
        }
    }

    /**
     * Minimum amount plus the allowed installment counts, stored as a long followed by a
     * length-prefixed int list.
     */
    class Installments(val minimum:Long, val options:IntArray) {

        @Throws(IOException::class)
        fun serialize(out: DataOutputStream) {
            out.writeLong(minimum)
            out.writeInt(options.size)
            for (o in options)
                out.writeInt(o)
        }

        companion object {

            @Throws(IOException::class)
            fun deserialize(inp: DataInputStream):Installments{
                val minimum=inp.readLong()
                val size=inp.readInt()
                val options= IntArray(size)
                for (i in 0 until size)
                    options[i]=inp.readInt()
                return Installments(minimum,options)
            }
        }

    }

    class Gratuity(val style: GratuityRequestType, val minimumVersion:String, val maxPercentage: Int) {

        @Throws(IOException::class)
        fun serialize(out: DataOutputStream) {
            // A fixed int code is written instead of the enum ordinal, so the stored bytes do not
            // depend on the enum's declaration order.
            val v=when(style){
                GratuityRequestType.Extra -> {
                    TYPE_EXTRA
                }
                GratuityRequestType.Total -> {
                    TYPE_TOTAL
                }
            }
            out.writeInt(v)
            out.writeUTF(minimumVersion)
            out.writeInt(maxPercentage)
        }

        companion object {
            // Serialized codes of the gratuity request styles
            private const val TYPE_EXTRA = 1
            private const val TYPE_TOTAL = 2

            @Throws(IOException::class)
            fun deserialize(inp: DataInputStream): Gratuity {
                val style = inp.readInt()
                val s = when (style) {
                    TYPE_EXTRA -> {
                        GratuityRequestType.Extra
                    }
                    TYPE_TOTAL -> {
                        GratuityRequestType.Total
                    }
                    else -> {
                        // An unrecognised code fails like any other corrupt stream, so callers
                        // handle it through IOException.
                        throw IOException("Unknown gratuity type $style")
                    }
                }
                // Kotlin evaluates arguments left to right, so readUTF runs before readInt,
                // matching the write order of minimumVersion then maxPercentage.
                return Gratuity(s, inp.readUTF(), inp.readInt())
            }
        }

    }

    companion object {

        @Throws(IOException::class)
        fun deserialize(inp: DataInputStream):PaymentConfiguration{
            // Currency.getInstance throws IllegalArgumentException for a code it does not know,
            // not an IOException.
            val currency=Currency.getInstance (inp.readUTF())
            val size=inp.readInt()
            val configs = (0 until size).map {
                PaymentMethodConfiguration.deserialize(inp)
            }
            val atSelection=inp.readBoolean()
            val config=if(inp.readBoolean()) Installments.deserialize(inp) else null
            val gratuity=if (inp.readBoolean()) Gratuity.deserialize(inp) else null
            return PaymentConfiguration(currency, configs, atSelection,config,gratuity)
        }
    }
}
