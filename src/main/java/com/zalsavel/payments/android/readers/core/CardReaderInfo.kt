/*
 * Immutable value that holds a reader's identity, capabilities and software details together.
 */
package com.zalsavel.payments.android.readers.core

data class CardReaderInfo(val model: ReaderModel, val name: String, val color: ReaderColor, val serial: String, val capabilities: ReaderCapabilities, val software: ReaderSoftwareInfo)
