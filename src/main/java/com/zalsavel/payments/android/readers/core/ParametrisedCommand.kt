/*
 * Command template that can be parsed from JSON or hex text and serialized to a stream. It is
 * filled in through a builder whose named parameters produce the final command bytes.
 */
package com.zalsavel.payments.android.readers.core

import org.json.JSONObject
import java.io.DataInputStream
import java.io.DataOutputStream

interface ParametrisedCommand {

    companion object {
        fun parse(command: JSONObject): ParametrisedCommand {
            return ParametrisedCommandImpl.parse(command)
        }

        /**
         * hasChecksum is true unless the caller passes false.
         */
        fun parse(hex: String, hasChecksum: Boolean = true): ParametrisedCommand {
            return ParametrisedCommandImpl.parse(hex, hasChecksum)
        }

        fun deserialize(input: DataInputStream): ParametrisedCommand {
            return ParametrisedCommandImpl.deserialize(input)
        }
    }

    fun builder(): Builder

    val hasChecksum: Boolean

    fun serialize(out: DataOutputStream)

    interface Builder {
        // Each param overload returns a Builder, so values can be chained before build.
        fun param(name: String, value: Byte): Builder

        fun param(name: String, value: Int): Builder

        fun param(name: String, value: Long): Builder

        fun param(name: String, value: NumericSequence): Builder

        fun build(): ByteArray

        val hasChecksum: Boolean
    }
}
