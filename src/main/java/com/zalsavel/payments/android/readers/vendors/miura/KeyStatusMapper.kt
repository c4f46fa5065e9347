/*
 * Looks for nested tag 5889 in a response and turns its first byte, read unsigned, into an
 * InjectedKeyState that carries the fetching state's info. With no such tag it returns the Invalid
 * state.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvTag

internal class KeyStatusMapper(
    private val status: MiuraReader.State.FetchingKeyStatus
) : (TlvTag) -> MiuraReader.State {

    override fun invoke(tag: TlvTag): MiuraReader.State = toInjectedKeyState(tag)

    fun toInjectedKeyState(tag: TlvTag): MiuraReader.State {
        val buffer = tag.read()

        // Only the first matching tag is used; later repeats are ignored.
        val state = generateSequence { buffer.next() }
            .firstOrNull { it.tag == 5889L }
            ?.let {
                MiuraReader.State.InjectedKeyState(
                    status.info,
                    it[0].toInt() and 0xFF
                )
            }
            ?: return MiuraReader.State.Invalid

        return state
    }
}
