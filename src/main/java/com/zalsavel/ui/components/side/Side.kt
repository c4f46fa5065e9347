/*
 * Names two sides, START and END, each paired with an integer value.
 */
package com.zalsavel.ui.components.side

enum class Side(private val value: Int) {
    START(0),
    END(1);

    companion object
}
