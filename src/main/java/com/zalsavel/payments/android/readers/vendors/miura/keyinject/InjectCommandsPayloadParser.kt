/*
 * Turns a backend JSON reply into an InjectCommandsPayload, and rethrows any JSONException as an
 * IOException that keeps the original cause.
 */
package com.zalsavel.payments.android.readers.vendors.miura.keyinject

import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.network.Response

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class InjectCommandsPayloadParser : Response.Parser<InjectCommandsPayload> {
    override fun parse(json: JSONObject): InjectCommandsPayload =
            try {
                // An EMV_COMMANDS array takes priority, and each of its strings is parsed in
                // order. An empty array gives an empty list. EMV_COMMAND is used only when the
                // array lookup yields null, and its command is wrapped as a one-item list.
                val commands = json.getArrayOrNull("EMV_COMMANDS")
                        ?.let { arr ->
                            (0 until arr.length())
                                    .map { arr.getString(it) }
                                    .map { ParametrisedCommand.parse(it) }
                                    .toList()
                        }
                        ?: json.getStringOrNull("EMV_COMMAND")
                                ?.let {
                                    val apduCommand = ParametrisedCommand.parse(it)
                                    apduCommand?.let { command -> listOf(command) }
                                }

                // A missing state fails with IOException, while absent commands or context simply
                // stay null.
                val state = json.getStringOrNull("EMV_PROTOCOL_STATE")
                        ?: throw IOException("EMV_PROTOCOL_STATE field is missed or null")

                val context = json.getStringOrNull("CONVERSATION_CONTEXT")

                InjectCommandsPayload(
                        state = state,
                        commands = commands,
                        context = context
                )
            } catch (e: JSONException) {
                throw IOException("Syntax error", e)
            }
}
