package com.zalsavel.payments.android.readers.vendors.datecs.crone

import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Size of the container header
 *
 */
internal const val CONTAINER_HEADER_SIZE = 6

/**
 * The size of payload header
 *
 */
internal const val PAYLOAD_HEADER_SIZE = 8

/**
 * Container hash size in bytes
 *
 */
internal const val HASH_SIZE = 32

/**
 * Random source for containers
 *
 */
internal val random = SecureRandom()

/**
 * Sha 256 digest
 *
 */
internal val sha256 = ThreadLocal<MessageDigest>()
