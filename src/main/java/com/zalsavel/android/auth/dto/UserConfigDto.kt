/*
 * Response classes for the user configuration: user info and transaction config, each with its
 * hash, wrapped under payload by UserConfigResponsePayload.
 */
package com.zalsavel.android.auth.dto

import com.zalsavel.android.annotations.ParameterName

/**
 * The user configuration as the API sends it and as it is cached on the device.
 */
class UserConfigDto(
    @ParameterName(name = "USER_INFO") val userInfo: UserInfoDto,
    @ParameterName(name = "USER_INFO_HASH") val userInfoHash: String?,
    @ParameterName(name = "TRANSACTION_CONFIG_HASH") val transactionConfigHash: String?,
    @ParameterName(name = "TRANSACTION_CONFIG") val transactionConfig: TransactionConfigDto?
)

/**
 * CONFIG_BY_CURRENCY is keyed twice by string; the whole map and single entries may be null, the
 * inner maps may not.
 */
class TransactionConfigDto(
    @ParameterName(name = "CONFIG_BY_CURRENCY") val configByCurrency: Map<String, Map<String, TransactionConfigEntryDto?>>?,
    @ParameterName(name = "PAYMENT_SESSION_MAX_IDLE_TIME_MS") val paymentSessionMaxIdleTimeMs: Long?,
    @ParameterName(name = "SUPPORTED_READERS") val supportedReaders: Set<String>?
)

/**
 * Amount limits are Long values and the PAN pattern is kept as text; each may be missing.
 */
class TransactionConfigEntryDto(
    @ParameterName(name = "MIN_TRANSACTION_AMOUNT") val minTransactionAmount: Long?,
    @ParameterName(name = "MAX_TRANSACTION_AMOUNT") val maxTransactionAmount: Long?,
    @ParameterName(name = "CARD_HOLDER_ENTRY_PAN_REGEX") val cardHolderEntryPanRegex: String?
)

class UserConfigResponsePayload(@ParameterName(name = "payload") val payload: UserConfigDto?)
