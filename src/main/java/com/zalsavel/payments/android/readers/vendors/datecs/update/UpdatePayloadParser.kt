/*
 * Parses the payload of an update response into an UpdatePayload. The protocol state is required,
 * commands are gathered from an EMV_COMMANDS array and then from a single EMV_COMMAND if present,
 * and the conversation context is optional. JSON errors are rethrown as IOException, so callers
 * handle one exception type.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.network.Response
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class UpdatePayloadParser : Response.Parser<UpdatePayload> {

  @Throws(IOException::class)
  override fun parse(json: JSONObject): UpdatePayload {

    return try {
      // A missing or JSON-null state throws IOException directly, so it does not pass through the
      // JSONException wrapper.
      val protocolState =
        if (json.has("EMV_PROTOCOL_STATE") && !json.isNull("EMV_PROTOCOL_STATE")) json.getString(
          "EMV_PROTOCOL_STATE"
        )
        else throw IOException("EMV_PROTOCOL_STATE field is missed or null")

      val commands = mutableListOf<ParametrisedCommand>()

      // Array entries keep their order and the single command is appended after them, so a payload
      // with both yields the array length plus one; with neither, the list is empty.
      if (json.has("EMV_COMMANDS") && !json.isNull("EMV_COMMANDS")) {
        val array = json.getJSONArray("EMV_COMMANDS")
        (0 until array.length())
          .map { array.getString(it) }
          .apply { commands.addAll(this.map { com.zalsavel.payments.android.readers.core.ParametrisedCommand.parse(it) }) }
      }

      if (json.has("EMV_COMMAND") && !json.isNull("EMV_COMMAND")) {
        commands.add(ParametrisedCommand.parse(json.getString("EMV_COMMAND")))
      }

      val context =
        if (json.has("CONVERSATION_CONTEXT") && !json.isNull("CONVERSATION_CONTEXT")) json.getString(
          "CONVERSATION_CONTEXT"
        )
        else null

      UpdatePayload(
        commands,
        protocolState,
        context
      )
    } catch (e: JSONException) {
      throw IOException("Syntax error", e)
    }

  }
}
