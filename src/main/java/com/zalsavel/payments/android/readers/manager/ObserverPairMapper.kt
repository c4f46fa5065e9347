/*
 * Turns a tag into a (tag, observer) pair from the map; a tag with no entry throws AssertionError.
 */
package com.zalsavel.payments.android.readers.manager

internal class ObserverPairMapper(
    private val map: Map<String, CardReaderStateObserver>
) : (String) -> Pair<String, CardReaderStateObserver> {

    override fun invoke(tag: String): Pair<String, CardReaderStateObserver> {
        return tag to (map[tag] ?: throw AssertionError())
    }
}
