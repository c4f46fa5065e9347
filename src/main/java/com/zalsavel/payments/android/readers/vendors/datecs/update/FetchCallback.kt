/*
 * Turns the backend's answer to an update fetch into either an Update or an UpdateReaderError. The
 * checks run in a fixed order: HTTP success, a non-empty body, an envelope status of 200, a
 * payload, protocol state ISSUE_READER_COMMAND, non-empty commands and a non-empty context. The
 * first check that fails calls onFailed once and returns. Only when all of them pass is onFetched
 * called, with the context, the commands and the readersHash given at construction.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.storage.Update
import java.io.IOException

internal class FetchCallback(private val logger: Log,
                             private val onFetched: (Update) -> Unit,
                             private val onFailed: (error: UpdateReaderError) -> Unit,
                             private val readersHash: String,
                             private val responseParser: ResponseParser = ResponseParser.create()) :
    NetworkClient.Callback {

    /**
     * Transport failures and IOExceptions raised while processing a response both map to
     * NetworkError.
     */
    override fun onFailure(e: IOException) {
        logger.e("Request failed", e)
        onFailed(UpdateReaderError.NetworkError)
    }

    override fun onResponse(response: NetworkClient.Response) {
        try {
            if (!response.isSuccessful) {
                logger.d("App <- Backend http code: ${response.code}")
                onFailed(UpdateReaderError.BackendError)
                return
            }

            val body = response.body()

            if (body.isNullOrEmpty()) {
                logger.d("Response has no body")
                onFailed(UpdateReaderError.EmptyResponse)
                return
            }

            // Parse errors surface as IOException and are caught below.
            val modelResponse = responseParser.parse(body)

            if (modelResponse.status != 200) {
                logger.d("Response status: ${modelResponse.status}")
                onFailed(UpdateReaderError.BackendError)
                return
            }

            if (!modelResponse.hasPayload) {
                logger.d("Response has no payload")
                onFailed(UpdateReaderError.EmptyPayload)
                return
            }

            val updates =
                modelResponse.payload(UpdatePayloadParser())

            // Any other protocol state is treated as a conversation this flow cannot continue.
            if (updates.state != "ISSUE_READER_COMMAND") {
                logger.d("Protocol state not supported: ${updates.state}")
                onFailed(UpdateReaderError.UnsupportedConversation)
                return
            }

            val commands = updates.commands;

            if (commands.isEmpty()) {
                logger.d("Update commands empty ")
                onFailed(UpdateReaderError.EmptyCommands)
                return
            }

            val context = updates.context;

            // Null and "" both fail here, and the check smart-casts context to a non-null String
            // for Update.
            if (context.isNullOrEmpty()) {
                logger.d("Update context empty ")
                onFailed(UpdateReaderError.EmptyContext)
                return
            }

            val update = Update(
                context,
                commands,
                readersHash
            )

            onFetched(update)

        } catch (e: IOException) {
            // Only IOException is caught, so any other exception thrown during processing
            // propagates to the network client.
            logger.e("Response processing failed", e)
            onFailed(UpdateReaderError.NetworkError)
        }
    }
}
