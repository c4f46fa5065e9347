/*
 * Declares BufferReader, a marker interface with no members.
 */
package com.zalsavel.payments.android.bluetooth

interface BufferReader
