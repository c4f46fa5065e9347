/*
 * The hashes come from upper-case JSON keys; the response wraps them under payload, which
 * RevisitResponsePayload models.
 */
package com.zalsavel.android.auth.dto

import com.zalsavel.android.annotations.ParameterName

/**
 * The hashes of the configuration the server holds now, to tell whether the cached one is stale.
 */
class RevisitDto(
    @ParameterName(name = "USER_INFO_HASH") val userInfoHash: String?,
    @ParameterName(name = "TRANSACTION_CONFIG_HASH") val transactionConfigHash: String?
)

class RevisitResponsePayload(@ParameterName(name = "payload") val payload: RevisitDto?)
