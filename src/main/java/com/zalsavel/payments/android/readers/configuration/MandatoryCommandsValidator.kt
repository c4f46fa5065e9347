/*
 * Accepts a payload only when its named commands include every required command name, and an empty
 * requirement set accepts any payload.
 */
package com.zalsavel.payments.android.readers.configuration

internal class MandatoryCommandsValidator(private val mandatoryCommands: Set<String>) : ConfigurationValidator {

    override fun isValid(payload: ConfigPayload): Boolean {
        return mandatoryCommands.isEmpty() || mandatoryCommands.all {
            payload.namedCommands.containsKey(it)
        }
    }
}
