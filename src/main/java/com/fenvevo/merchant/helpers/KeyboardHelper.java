/*
 * Registers itself as a global layout listener on construction, then on every layout pass compares
 * the window's visible frame with the root view's height. Only a change in the computed state
 * fires a callback, and exactly one per change. Call onDestroy to remove the listener; otherwise
 * it stays attached to the view tree.
 */
package com.fenvevo.merchant.helpers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

/**
 * Tells when the soft keyboard comes up over a screen and goes again, judged from how much of the
 * root view the window still shows while one of the fields has the focus.
 */
public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /** The keyboard takes more than this share of the root view's height. */
    private static final float KEYBOARD_SHARE = 0.15f;

    private final View mRootView;
    private final KeyboardListener mListener;
    private final EditText[] mFields;
    /**
     * Last reported state. It starts false, so a first layout with the keyboard already up fires
     * onKeyboardShown, and a hidden keyboard fires nothing.
     */
    private boolean mShown;

    public KeyboardHelper(View rootView, KeyboardListener listener, EditText... fields) {
        mRootView = rootView;
        mListener = listener;
        mFields = fields;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int height = mRootView.getRootView().getHeight();
        // Example: a root height of 2000 and a visible height of 1200 leave 800 covered, more than
        // 300 (15%), so the keyboard counts as shown if a field has focus. A height of 0 before
        // the first layout never counts.
        boolean shown = height > 0 && height - visible.height() > height * KEYBOARD_SHARE && hasFocusedField();
        if (shown != mShown) {
            mShown = shown;
            if (shown) {
                mListener.onKeyboardShown();
            } else {
                mListener.onKeyboardHidden();
            }
        }
    }

    private boolean hasFocusedField() {
        for (EditText field : mFields) {
            if (field.hasFocus()) {
                return true;
            }
        }
        return false;
    }

    public void onDestroy() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
