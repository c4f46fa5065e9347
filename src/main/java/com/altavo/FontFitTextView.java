/*
 * Keeps a text view's font as large as possible while its text fits the available width, down to a
 * floor. The starting size is read once, at construction, and both text and width changes rerun
 * the shrink from that size.
 */
package com.altavo;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A one-line text view that shrinks its text until it fits its width. */
public class FontFitTextView extends TextView {

    private float maxSize;

    public FontFitTextView(Context context) {
        super(context);
        maxSize = getTextSize();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSize = getTextSize();
    }

    private void refit(String text, int width) {
        int avail = width - getPaddingLeft() - getPaddingRight();
        if (avail <= 0 || text.isEmpty()) return;
        // Measuring uses a copy of the paint, so the view's own paint changes only through the
        // final setTextSize.
        Paint p = new Paint(getPaint());
        float size = maxSize;
        p.setTextSize(size);
        // Shrinks by 1px at a time from maxSize, so a shorter text can grow back; e.g. from 30 it
        // tries 29, 28 and so on, stopping at the first fit or at 8.
        while (size > 8 && p.measureText(text) > avail) {
            size -= 1;
            p.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refit(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A height-only change leaves the fit as it is.
        if (w != oldw) refit(getText().toString(), w);
    }
}
