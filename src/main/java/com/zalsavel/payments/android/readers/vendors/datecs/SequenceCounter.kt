/*
 * Atomic counter contract that SequenceNumberImpl uses to increment values and reset them when
 * they wrap.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

interface SequenceCounter {

    fun compareAndSet(expect: Int, update: Int): Boolean

    fun incrementAndGet(): Int
}
