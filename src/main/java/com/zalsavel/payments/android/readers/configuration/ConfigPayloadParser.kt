/*
 * Turns a configuration JSON response into a ConfigPayload, requiring EMV_PROTOCOL_STATE and
 * treating every other field as optional. Flags map to fixed values, top-level commands go into
 * one list, and named blocks go into an insertion-ordered map. Any JSONException raised while
 * reading is rethrown as IOException, so callers only need to handle IOException for bad input.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.network.Response
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class ConfigPayloadParser : Response.Parser<ConfigPayload> {
    
    override fun parse(json: JSONObject): ConfigPayload {
        // The catch covers every getter below, so a wrong type anywhere, such as an array where an
        // object is expected, surfaces as IOException("Syntax error").
        try {
            if (!json.has("EMV_PROTOCOL_STATE") || json.isNull("EMV_PROTOCOL_STATE")) {
                throw IOException("EMV_PROTOCOL_STATE field is missed or null")
            }
            
            val state = json.getString("EMV_PROTOCOL_STATE")
            val commands = ArrayList<ParametrisedCommand>()
            val namedCommands = LinkedHashMap<String, NamedCommand>()
            
            // A missing READER_SOFTWARE_UPDATE makes optString return null, which maps to
            // UpToDate. Any present value other than AVAILABLE or NECESSARY maps to Unknown.
            val softwareUpdate = when (json.optString("READER_SOFTWARE_UPDATE", null)) {
                "AVAILABLE" -> ReaderSoftwareUpdate.Available
                "NECESSARY" -> ReaderSoftwareUpdate.Necessary
                null -> ReaderSoftwareUpdate.UpToDate
                else -> ReaderSoftwareUpdate.Unknown
            }
            
            // An absent field means Unknown, and true or false map directly. A present value that
            // is not a boolean makes getBoolean throw, which ends the whole parse.
            val pinByPassSupport = if (json.has("SUPPORTS_PIN_BYPASS")) {
                when (json.getBoolean("SUPPORTS_PIN_BYPASS")) {
                    true -> PinByPassSupported.Supported
                    false -> PinByPassSupported.NotSupported
                }
            } else {
                PinByPassSupported.Unknown
            }
            
            val conversationContext = if (json.has("CONVERSATION_CONTEXT") &&
                                          !json.isNull("CONVERSATION_CONTEXT")) {
                json.getString("CONVERSATION_CONTEXT")
            } else {
                null
            }
            
            // Array entries are parsed in index order, and a single EMV_COMMAND, if present, is
            // then appended after them, so both fields can feed one list.
            if (json.has("EMV_COMMANDS") && !json.isNull("EMV_COMMANDS")) {
                val allCommands = json.getJSONArray("EMV_COMMANDS")
                (0 until allCommands.length())
                    .map { allCommands.getString(it) }
                    .mapTo(commands) { ParametrisedCommand.parse(it) }
            }
            if (json.has("EMV_COMMAND") && !json.isNull("EMV_COMMAND")) {
                commands.add(ParametrisedCommand.parse(json.getString("EMV_COMMAND")))
            }
            if (json.has("NAMED_COMMAND_BLOCKS") && !json.isNull("NAMED_COMMAND_BLOCKS")) {
                val namedCommandBlocks = json.getJSONObject("NAMED_COMMAND_BLOCKS")
                // Each block needs a COMMANDS array of objects, and one block without it aborts
                // the whole parse. Entries are inserted in key iteration order, and a block's own
                // CONVERSATION_CONTEXT is passed as null when absent.
                namedCommandBlocks.keys().asSequence()
                    .map { key -> key to namedCommandBlocks.getJSONObject(key) }
                    .map { (name, block) ->
                        if (!block.has("COMMANDS") || block.isNull("COMMANDS")) {
                            throw IOException("Commands are missed in named command " + name + " block")
                        }
                        
                        val blockCommands = ArrayList<ParametrisedCommand>()
                        val allCommandBlocks = block.getJSONArray("COMMANDS")
                        (0 until allCommandBlocks.length())
                            .map { allCommandBlocks.getJSONObject(it) }
                            .mapTo(blockCommands) { ParametrisedCommand.parse(it) }
                        name to NamedCommand.create(blockCommands, block.optString("CONVERSATION_CONTEXT", null))
                    }
                    .forEach { namedCommands[it.first] = it.second }
            }
            return ConfigPayload(commands, namedCommands, state, conversationContext, softwareUpdate, pinByPassSupport)
        } catch (exc: JSONException) {
            throw IOException("Syntax error", exc)
        }
    }
    
    
}
