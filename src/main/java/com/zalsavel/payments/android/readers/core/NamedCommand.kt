/*
 * Interface for a list of parametrised commands with an optional context string, which is written
 * with serialize and read back through the companion's deserialize.
 */
package com.zalsavel.payments.android.readers.core

import java.io.DataInputStream
import java.io.DataOutputStream

interface NamedCommand {
    companion object {
        fun create(commands: List<ParametrisedCommand>, context: String? = null): NamedCommand {
            return NamedCommandImpl(commands, context)
        }

        /**
         * Reads fields in the same order that serialize writes them.
         */
        fun deserialize(input: DataInputStream): NamedCommand {
            return NamedCommandImpl.deserialize(input)
        }
    }

    val commands: List<ParametrisedCommand>
    val context: String?

    fun serialize(out: DataOutputStream)
}
