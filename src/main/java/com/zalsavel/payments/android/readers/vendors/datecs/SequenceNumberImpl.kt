package com.zalsavel.payments.android.readers.vendors.datecs

/**
 * Crone sequence number
 *
 * @constructor
 *
 * @param minValue minimal value of the sequence number
 * @param maxValue maximum value of the sequence number
 * @param sequence optional sequence counter
 */
class SequenceNumberImpl(
    private val minValue: Int = MIN_SEQUENCE_NUMBER,
    private val maxValue: Int = MAX_SEQUENCE_NUMBER,
    private val sequence: SequenceCounter = AtomicSequenceCounter(minValue),
) : SequenceNumber {

    /**
     * Returns a value from the sequence
     */
    override fun nextValue(): Short {
        // Wraps on reaching maxValue: with defaults, 1 through 127 are returned and 128 becomes 1
        // again.
        var next: Int = sequence.incrementAndGet()
        while (next >= maxValue) {
            // Only one caller resets the counter; one that loses the race increments again and
            // rechecks the bound.
            if (sequence.compareAndSet(next, minValue)) {
                return minValue.toShort()
            } else {
                next = sequence.incrementAndGet()
            }
        }
        // Safe to narrow to Short because next is below maxValue here.
        return next.toShort()
    }
}
