/*
 * Custom view that draws a circular progress indicator. setProgress clamps and stores the value,
 * then invalidates. onDraw paints a full grey track, a blue arc over it and the centred percentage
 * text, all inside the largest square at the view's top-left.
 */
package com.fenvevo.merchant.ui.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenvevo.merchant.R;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100), the percentage in its
 * middle.
 */
public class CircleProgress extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp converted to pixels; track and arc share the width, so the arc covers the track
        // exactly.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.sumup_grey_light));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.sumup_blue));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.sumup_black));
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 150 draws 100% and -5 draws 0%.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the thick line stays inside the view rather than being
        // clipped at its edges.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        // The smaller side keeps the ring round; in a 300x200 view it takes the left 200x200
        // square.
        float size = Math.min(getWidth(), getHeight());
        mOval.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // -90 degrees starts at twelve o'clock; a progress of 25 sweeps 90 degrees clockwise to
        // three o'clock.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mProgressPaint);
        // Ascent is negative, so shifting the baseline down by half of descent plus ascent centres
        // the text vertically in the ring.
        canvas.drawText(mProgress + "%", size / 2, size / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
