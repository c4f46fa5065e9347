/*
 * Converts a dimension resource to pixels, truncating any fraction toward zero.
 */
package com.fenvevo.designlib.circuitui.extensions

import android.content.Context
import androidx.annotation.DimenRes

fun Context.getDimensionAsInt(@DimenRes dimenRes: Int): Int {
    return this.resources.getDimension(dimenRes).toInt()
}
