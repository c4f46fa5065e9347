/*
 * TextView subclass with no behaviour of its own; its three constructors forward unchanged to
 * TextView, for creation in code, from layout XML, and with a default style attribute.
 */
package com.altavo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view of the app's screens (titles, dialog texts). */
public class MTextView extends TextView {

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
