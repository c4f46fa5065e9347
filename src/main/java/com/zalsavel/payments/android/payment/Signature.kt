/*
 * Holds signature strokes, each a list of Int, Int, Long triples.
 */
package com.zalsavel.payments.android.payment

class Signature(points: List<List<Triple<Int, Int, Long>>>) {
    internal val points: List<List<Triple<Int, Int, Long>>>

    init {
        this.points = points
    }
}
