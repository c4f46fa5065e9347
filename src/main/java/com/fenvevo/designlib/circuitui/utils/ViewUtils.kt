@file:JvmName("ViewUtils")

package com.fenvevo.designlib.circuitui.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

fun pxToSp(resources: Resources, px: Float): Float {
    return px / scaledDensity(resources)
}

private fun scaledDensity(resources: Resources): Float {
    val scaledDensity = resources.displayMetrics.scaledDensity
    // A zero scaledDensity would make pxToSp divide by zero, so it is treated as 1 and pixels pass
    // through unchanged.
    return if (scaledDensity != 0f) scaledDensity else 1f
}

/**
 * Retrieve a drawable with a wrapped [DrawableCompat]
 *
 * @param context
 * @param drawableRes
 * @return Drawable wrapped with [DrawableCompat]
 */
fun getDrawable(context: Context, @DrawableRes drawableRes: Int): Drawable {
    // A missing resource fails fast with IllegalStateException rather than returning null to
    // callers.
    val drawable = ContextCompat.getDrawable(context, drawableRes)
        ?: error("Unable to resolve drawable")
    return DrawableCompat.wrap(drawable)
}

/**
 * Retrieve a drawable that features a [ColorStateList]
 *
 * @param context
 * @param drawableResId Resource id of the drawable to be retrieved
 * @param colorResId    Resource id of a [ColorStateList]
 * @return Drawable with a [ColorStateList] tint
 */
fun getDrawableWithColorStateList(context: Context, @DrawableRes drawableResId: Int, @ColorRes colorResId: Int): Drawable {
    // Only vector drawables resolve here; VectorDrawableCompat.create returns null for other
    // resource types, which then throws.
    val drawable = VectorDrawableCompat.create(context.resources, drawableResId, null)
        ?: error("Unable to resolve vector drawable")
    return applyColorStateListOnDrawable(context, drawable, colorResId)
}

/**
 * A null drawable yields null; otherwise the tinted wrapper is returned.
 */
fun getDrawableWithColorStateList(context: Context, drawable: Drawable?, @ColorRes colorResId: Int): Drawable? {
    return drawable?.let {
        return applyColorStateListOnDrawable(context, it, colorResId)
    }
}

fun applyColorStateListOnDrawable(context: Context, drawable: Drawable, @ColorRes colorResId: Int): Drawable {
    // mutate() gives this drawable its own state, so the tint does not spread to other drawables
    // loaded from the same resource.
    return DrawableCompat.wrap(drawable).mutate().apply {
        DrawableCompat.setTintList(this, ContextCompat.getColorStateList(context, colorResId))
    }
}
