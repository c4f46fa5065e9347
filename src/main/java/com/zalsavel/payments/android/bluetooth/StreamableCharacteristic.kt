/*
 * Marks a readable characteristic as streamable and adds no members of its own.
 */
package com.zalsavel.payments.android.bluetooth

interface StreamableCharacteristic : ReadableCharacteristic {
}
