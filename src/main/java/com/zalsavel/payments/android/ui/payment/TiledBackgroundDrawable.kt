/*
 * Draws the tile once into a bitmap at construction and paints the drawable's bounds with a shader
 * that repeats that bitmap. Alpha and colour filter go to the shared paint and trigger a redraw.
 * Changes made to the tile after construction never show, since only its bitmap is kept.
 */
package com.zalsavel.payments.android.ui.payment

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Repeats [tile], at its intrinsic size, over the whole of its bounds in both directions with
 * [tileMode].
 */
internal class TiledBackgroundDrawable(tile: Drawable, tileMode: Shader.TileMode) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below 1, so
        // such a tile becomes a 1x1 bitmap.
        val width = tile.intrinsicWidth.coerceAtLeast(1)
        val height = tile.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The tile draws into its bounds, so they are set to the bitmap's full size before
        // drawing.
        tile.setBounds(0, 0, width, height)
        tile.draw(Canvas(bitmap))
        // A BitmapShader is laid out in canvas coordinates, so the repetition starts at the canvas
        // origin rather than at the bounds' corner.
        shader = BitmapShader(bitmap, tileMode, tileMode)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Always translucent, since the tile's pixels may hold transparency.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
