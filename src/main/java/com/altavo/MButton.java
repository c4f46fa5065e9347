/*
 * Button subclass with no behaviour of its own; both constructors pass straight to Button.
 */
package com.altavo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The button of the app's screens. */
public class MButton extends Button {

    public MButton(Context context) {
        super(context);
    }

    public MButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
