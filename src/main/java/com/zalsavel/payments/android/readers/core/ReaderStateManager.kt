/*
 * Registers a reader and its model under a tag, and forgets it by that tag.
 */
package com.zalsavel.payments.android.readers.core

interface ReaderStateManager {

    fun register(tag: String, model: ReaderModel, reader: Reader)

    fun forget(tag: String)
}
