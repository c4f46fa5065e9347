/*
 * Captures finger strokes on an Android view and keeps each one twice: as integer points with
 * event times for the stored signature, and as smoothed, variable-width ink painted into an
 * offscreen bitmap. Touch events go from onTouchEvent down two paths. addPointToCurrentStroke
 * thins the raw samples, while StrokeRenderer fits cubic Bezier segments through the latest
 * samples and hands interpolated dots to DrawingCanvas, which paints them and adds up the drawn
 * length. That length decides emptiness, and the listener hears about it whenever the list of
 * finished strokes changes size. Public accessors must run on the main thread.
 */
package com.zalsavel.payments.android.models.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.zalsavel.payments.android.payment.Signature
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * STEPS_PER_DRAW is the base number of interpolation steps per Bezier segment, and
 * NEW_VELOCITY_WEIGHT blends the new velocity with the previous smoothed value in equal halves.
 */
private const val STEPS_PER_DRAW = 20
private const val NEW_VELOCITY_WEIGHT = 0.5
private const val DEFAULT_COLOR = 0xFF2265A9.toInt()
private const val DEFAULT_STROKE_WIDTH = 3f
private const val MIN_AMOUNT_POINTS_DP = 5f
private const val DEFAULT_VELOCITY = 3f
private const val PREDICTED_MAX_VELOCITY = 5f

/**
 * SignatureView is a subclass of [android.view.View] which allows for user drawing on the view.
 * When the user chooses to start drawing, it captures the stroke in as array of points.
 */
class SignatureView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Each finished stroke is kept as (x, y, eventTime) triples. Any size change calls the
     * listener, which then reports emptiness based on drawnLength rather than on the stroke count.
     */
    private val strokes = ObservableList<List<Triple<Int, Int, Long>>> { listener?.onChanged(isSignatureEmpty()) }
    private val currentStroke = mutableListOf<Triple<Int, Int, Long>>()
    private val drawingCanvas = DrawingCanvas()
    private val renderer = StrokeRenderer()

    private val paint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        isAntiAlias = true
        isFilterBitmap = true
        isDither = true
        color = DEFAULT_COLOR
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = DEFAULT_STROKE_WIDTH
    }
    /**
     * scaledTouchSlop in pixels divided by density. For example, 16 px at density 2 gives 8, the
     * minimum distance a new sample must be from the last kept point.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop / context.resources.displayMetrics.density
    private var listener: OnContentChangedListener? = null

    var color: Int
        get() {
            assertMainThread()
            return paint.color
        }
        set(value) {
            assertMainThread()
            paint.color = value
        }

    /**
     * Each call wraps a fresh copy of the finished strokes, so later drawing does not change a
     * Signature already returned. A stroke still in progress is not included.
     */
    val signature: Signature
        get() {
            assertMainThread()
            return Signature(strokes.toList())
        }

    fun clear() {
        assertMainThread()
        // The canvas is cleared first so drawnLength is already 0 when strokes.clear() fires the
        // listener, which then reports empty. If no strokes exist, strokes.clear() sends no
        // notification.
        drawingCanvas.clear()
        strokes.clear()
        currentStroke.clear()
        invalidate()
    }

    fun setOnContentChangedListener(listener: OnContentChangedListener?) {
        assertMainThread()
        // Passing the same instance again returns without a callback. The lambda overload below
        // always builds a new wrapper, so it always notifies.
        if (this.listener == listener) {
            return
        }
        this.listener = listener
        listener?.onChanged(isSignatureEmpty())
    }

    fun setOnContentChangedListener(listener: (isEmpty: Boolean) -> Unit) {
        assertMainThread()
        this.listener = object: OnContentChangedListener {
            override fun onChanged(isEmpty: Boolean) {
                listener.invoke(isEmpty)
            }
        }
        this.listener?.onChanged(isSignatureEmpty())
    }

    private fun isSignatureEmpty(): Boolean {
        // Empty means fewer than 5 dp of ink in pixels. At density 2 that is 10 px of summed
        // segment lengths.
        return drawingCanvas.drawnLength < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_AMOUNT_POINTS_DP, resources.displayMetrics)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The base handler runs only for a null event or a disabled view. Every other event
        // returns true below, even for unhandled actions, so the view keeps receiving the rest of
        // the gesture.
        if (event == null || !isEnabled) {
            return super.onTouchEvent(event)
        }

        val handled = when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                addPointToCurrentStroke(event.x, event.y, event.eventTime)
                renderer.beginStroke(event.x, event.y, event.eventTime)
                true
            }
            // Batched historical samples are replayed oldest first before the current position, so
            // both the stored stroke and the renderer get points in time order.
            MotionEvent.ACTION_MOVE -> {
                (0 until event.historySize)
                        .map { index -> Triple(event.getHistoricalX(index), event.getHistoricalY(index), event.getHistoricalEventTime(index)) }
                        .forEach {
                            val (x, y, time) = it
                            addPointToCurrentStroke(x, y, time)
                            renderer.addPoint(x, y, time, drawingCanvas, paint)
                        }

                addPointToCurrentStroke(event.x, event.y, event.eventTime)
                renderer.addPoint(event.x, event.y, event.eventTime, drawingCanvas, paint)
                true
            }
            MotionEvent.ACTION_UP -> {
                // currentStroke always holds at least this final point when it is committed, so UP
                // always adds a stroke and triggers the listener.
                addPointToCurrentStroke(event.x, event.y, event.eventTime)
                strokes.add(currentStroke.toList())
                currentStroke.clear()
                renderer.reset()
                true
            }
            MotionEvent.ACTION_CANCEL -> {
                // Cancel keeps whatever part of the stroke was recorded, but only if something was
                // recorded.
                if (currentStroke.isNotEmpty()) strokes.add(currentStroke.toList())
                currentStroke.clear()
                renderer.reset()
                true
            }
            else -> false
        }

        if (handled) {
            invalidate()
        }
        return true
    }

    private fun addPointToCurrentStroke(x: Float, y: Float, timestamp: Long) {
        // Distance is measured from the last kept point, not the last sample. This means slow
        // movement still records a point once it adds up past touchSlop.
        val dist = currentStroke.lastOrNull()?.let { sqrt(((x - it.first) * (x - it.first) + (y - it.second) * (y - it.second)).toDouble()) }
        if (dist == null || dist > touchSlop) {
            // Coordinates are truncated to Int, so 12.9 becomes 12.
            currentStroke.add(Triple(x.toInt(), y.toInt(), timestamp))
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Each size change gives a blank bitmap, either by erasing it or by replacing it, so ink
        // drawn earlier disappears.
        drawingCanvas.resize(w, h)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Nothing is painted until onSizeChanged has made a bitmap, or after onDetachedFromWindow
        // has released it.
        if (canvas == null || isInEditMode || !drawingCanvas.isReady) {
            return
        }
        drawingCanvas.drawTo(canvas, 0f, 0f, paint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        drawingCanvas.release()
    }

    private fun assertMainThread() {
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            throw IllegalStateException("Must be called from main thread")
        }
    }

    private class DrawingCanvas {
        private var bitmap: Bitmap? = null
        private var canvas: Canvas? = null
        /**
         * Ready only while a canvas exists and its bitmap has not been recycled.
         */
        val isReady: Boolean get() = canvas != null && bitmap?.isRecycled == false
        val bitmapWidth: Int get() = bitmap?.width ?: 0
        val bitmapHeight: Int get() = bitmap?.height ?: 0
        var drawnLength: Int = 0
            private set

        fun drawTo(canvas: Canvas, x: Float, y: Float, paint: Paint) {
            bitmap?.let { bitmap -> canvas.drawBitmap(bitmap, x, y, paint) }
        }

        /**
         * Each point is drawn as a round dot using its own width, which leaves the paint's
         * strokeWidth set to the last point's width. The lazy sequence is forced by sum(), which
         * adds the distances between neighbouring dots to drawnLength.
         */
        fun drawStroke(points: List<DrawPoint>, paint: Paint) {
            canvas?.let { canvas ->
                drawnLength += points.asSequence().map {
                    paint.strokeWidth = it.stroke
                    canvas.drawPoint(it.x, it.y, paint)
                    it
                }.zipWithNext { a, b -> distanceBetween(this, a, b) }.sum()
            }
        }

        fun resize(width: Int, height: Int) {
            // When both width and height match, the bitmap is only erased; otherwise it is
            // replaced.
            if (bitmap?.width == width && bitmap?.height == height) {
                when {
                    bitmap?.width == width && bitmap?.height == height -> bitmap?.let { clearBitmap(it) }
                    else -> Unit
                }
                return
            }

            bitmap?.recycle()
            bitmap = null
            canvas = null
            // ARGB_8888 keeps an alpha channel, so eraseColor(0) makes the bitmap transparent.
            val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) ?: throw IllegalStateException()
            bitmap = newBitmap
            canvas = Canvas(newBitmap)
        }

        fun clear() {
            drawnLength = 0
            bitmap?.let { clearBitmap(it) }
        }

        /**
         * After release, isReady is false and drawStroke does nothing until the next resize.
         */
        fun release() {
            bitmap?.recycle()
            bitmap = null
            canvas = null
        }

        private fun clearBitmap(bitmap: Bitmap) {
            bitmap.eraseColor(0)
        }

        companion object {
            /**
             * Coordinates are floored before hypot and the result truncated. For example, (0.9, 0)
             * to (3.1, 4) becomes (0, 0) to (3, 4), giving 5.
             */
            fun distanceBetween(canvas: DrawingCanvas, a: DrawPoint, b: DrawPoint): Int = canvas.run {
                hypot(
                        abs(floor(a.x.toDouble()) - floor(b.x.toDouble())),
                        abs(floor(a.y.toDouble()) - floor(b.y.toDouble()))
                ).toInt()
            }
        }

        internal class DrawPoint(val x: Float, val y: Float, val stroke: Float)
    }

    /**
     * Tracks the last two raw samples and the end of the previous curve, so a segment can be drawn
     * only from the second addPoint after beginStroke onward.
     */
    private class StrokeRenderer {
        private var latestPoint: Point? = null
        private var previousPoint: Point? = null
        private var previousCurveEnd: Point? = null
        private var smoothedWidth: Float = DEFAULT_STROKE_WIDTH
        private var lastWidth: Float = DEFAULT_STROKE_WIDTH

        fun beginStroke(x: Float, y: Float, timestamp: Long) {
            Point(x, y, timestamp).also {
                previousCurveEnd = it
                latestPoint = it
            }
        }

        fun addPoint(x: Float, y: Float, timestamp: Long, canvas: DrawingCanvas, paint: Paint) {
            val point = Point(x, y, timestamp)
            val prev1 = previousPoint
            val prev2 = latestPoint
            val prev3 = previousCurveEnd

            if (prev1 != null && prev2 != null && prev3 != null) {
                // bn is the new point, bnMinus1 is the latest point and bnMinus2 is the one before
                // it. The wall-clock time only stamps the derived control points.
                val curve = BezierCurve(point, prev2, prev1, System.currentTimeMillis())
                // A zero time gap yields -1, so smoothedWidth is used instead. Velocity is in
                // pixels per millisecond of event time.
                val velocity = point.velocityFrom(prev1).takeIf { it >= 0 } ?: smoothedWidth
                val computedWidth = (velocity * NEW_VELOCITY_WEIGHT + smoothedWidth * NEW_VELOCITY_WEIGHT).toFloat()
                // Only the product of width and height matters to CanvasSize.from, so the argument
                // order makes no difference.
                val canvasSize = CanvasSize.from(canvas.bitmapWidth, canvas.bitmapHeight)
                val width = canvasSize.strokeWidthFor(computedWidth)
                val widthDelta = width - lastWidth
                // Fast segments get more steps so the dots stay close together. A curve velocity
                // of 2 px/ms gives 20 × 4 = 80, which produces 81 dots for t from 0 to 80.
                val drawSteps = STEPS_PER_DRAW * max(1f, abs(curve.velocity) * 2)

                (0..drawSteps.toInt())
                        .map { t ->
                            val tt = t / drawSteps
                            val ttt = tt * tt * tt
                            val uu = (1 - tt) * (1 - tt)
                            val uuu = uu * (1 - tt)
                            // This is the cubic Bezier formula from the previous curve end through
                            // startControl and endControl to midAnchor, so consecutive segments
                            // join at their anchors.
                            val x1 = uuu * prev3.x + 3 * uu * tt * curve.startControl.x + 3 * (1 - tt) * tt * tt * curve.endControl.x + ttt * curve.midAnchor.x
                            val y1 = uuu * prev3.y + 3 * uu * tt * curve.startControl.y + 3 * (1 - tt) * tt * tt * curve.endControl.y + ttt * curve.midAnchor.y

                            // The width grows with the cube of t, from width at t=0 to width +
                            // widthDelta at t=1.
                            DrawingCanvas.DrawPoint(x1, y1, width + widthDelta * ttt)
                        }
                        .let { canvas.drawStroke(it, paint) }

                lastWidth = width
                smoothedWidth = computedWidth
                previousCurveEnd = curve.midAnchor
            }

            previousPoint = prev2
            latestPoint = point
        }

        /**
         * All fields go back to their start values between strokes, so the first segment of the
         * next stroke does not inherit width or points.
         */
        fun reset() {
            latestPoint = null
            previousPoint = null
            previousCurveEnd = null
            smoothedWidth = DEFAULT_STROKE_WIDTH
            lastWidth = DEFAULT_STROKE_WIDTH
        }

    }

    private enum class CanvasSize(
            private val velocityCompensation: Float,
            private val maxStrokeWidth: Float,
            private val minStrokeWidth: Float,
            private val threshold: Float
    ) {
        /**
         * from() picks the last size whose threshold the area exceeds. For example, 500×400 =
         * 200000 gives Medium, and 1080×600 = 648000 gives Xlarge. Small is the fallback.
         */
        Small(0.1f, 4f, 1f, threshold = 0f),
        Medium(0.2f, 5f, 2f, threshold = 95000f),
        Large(1.3f, 8f, 2f, threshold = 250000f),
        Xlarge(2.8f, 11f, 3f, threshold = 600000f);

        /**
         * This simplifies to 2·√(8/v) − (v/5)^9 with v = velocity / compensation, clamped to [min,
         * max]. For Medium, velocity 0.4 gives v = 2, about 4.0. Velocity 1 gives v = 5, about
         * 1.53, which is clamped to 2.
         */
        fun strokeWidthFor(velocity: Float): Float {
            var w = maxStrokeWidth
            if (velocity != 0f) {
                val v = (velocity / velocityCompensation).toDouble()
                w = (2 * sqrt(8 * v / v.pow(2)) - (v / 5).pow(9)).toFloat()
            }
            return max(min(w, maxStrokeWidth), minStrokeWidth)
        }

        companion object {
            fun from(height: Int, width: Int): CanvasSize {
                return values().reduce { a, b ->
                    if (height * width > b.threshold) b else a
                }
            }
        }
    }

    /**
     * startControl and endControl divide the segment from bnMinus1 to bnMinus2 into thirds, and
     * endAnchorControl lies a third of the way from bnMinus1 toward bn. midAnchor is the point
     * halfway between endControl and endAnchorControl.
     */
    private data class BezierCurve(val bn: Point, val bnMinus1: Point, val bnMinus2: Point, val timestamp: Long) {
        private val curveStart = bnMinus1
        private val curveEnd = bnMinus2

        val startControl: Point = bnMinus1.firstControlTowards(bnMinus2, timestamp)
        val endControl: Point = bnMinus1.secondControlTowards(bnMinus2, timestamp)
        private val startAnchor = bnMinus1
        private val endAnchor = bn
        private val endAnchorControl =  bnMinus1.firstControlTowards(bn,  timestamp)

        val midAnchor: Point = endControl.midpointTo(endAnchorControl, timestamp)

        /**
         * This is -1 when the two samples share a timestamp. abs() in drawSteps then treats it as
         * 1 px/ms, which gives 40 steps.
         */
        val velocity: Float = bn.velocityFrom(bnMinus1)
    }

    private data class Point(val x: Float, val y: Float, val timestamp: Long) {
        /**
         * The result lies one third of the way from this point toward other.
         */
        fun firstControlTowards(other: Point, timestamp: Long): Point = Point(
                x * (2f / 3f) + other.x * (1f / 3f),
                y * (2f / 3f) + other.y * (1f / 3f),
                timestamp)
        fun secondControlTowards(other: Point, timestamp: Long): Point = Point(
                x * (1f / 3f) + other.x * (2f / 3f),
                y * (1f / 3f) + other.y * (2f / 3f),
                timestamp)
        fun midpointTo(other: Point, timestamp: Long): Point = Point(
                x * 0.5f + other.x * 0.5f,
                y * 0.5f + other.y * 0.5f,
                timestamp)
        private fun distanceTo(other: Point): Float {
            return Math.sqrt(((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y)).toDouble()).toFloat()
        }
        // Returns -1 when both points share the same timestamp
        fun velocityFrom(prev1: Point): Float = if (0L != (timestamp - prev1.timestamp))
            distanceTo(prev1) / (timestamp - prev1.timestamp) else -1f
    }

    /**
     * Listeners are called only when the size actually changes. add always changes it, while clear
     * changes it only when the list holds items.
     */
    private class ObservableList<T>(private val onChange: () -> Unit) {
        private val items = mutableListOf<T>()

        fun add(t: T) {
            val hasChanged = items.size
            items.add(t)
            if (hasChanged != items.size) {
                onChange()
            }
        }

        fun clear() {
            val hasChanged = items.size
            items.clear()
            if (hasChanged != items.size) {
                onChange()
            }
        }

        fun toList(): List<T> = items.toList()
    }

    interface OnContentChangedListener {
        fun onChanged(isEmpty: Boolean)
    }
}
