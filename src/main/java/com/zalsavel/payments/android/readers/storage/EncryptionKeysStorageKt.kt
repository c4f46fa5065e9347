/*
 * Shared constants for key storage and the AES channel cipher.
 */
@file:JvmName("EncryptionKeysStorageKt")

package com.zalsavel.payments.android.readers.storage

import javax.crypto.spec.IvParameterSpec

private const val ALIAS_SUFFIX = ":KEY"

private const val KEYCHAIN_FILE_NAME = "datecs-reader.keychain"

private const val AES_BLOCK_SIZE = 16

internal val KCV_INPUT = ByteArray(AES_BLOCK_SIZE)

/**
 * The same IV is used for every encrypt and decrypt, so both sides must use the identical spec.
 */
internal val IV_PARAMETER_SPEC = IvParameterSpec(ByteArray(AES_BLOCK_SIZE))
