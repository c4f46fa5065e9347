/*
 * Drives a pulsing ring during a Bluetooth scan. init adds a transparent full-size view to a
 * container, startScanAnimation runs scale and fade animators on it endlessly, and
 * stopScanAnimation cancels them and hides the ring again. init must run before start, since the
 * animators target mPulse.
 */
package com.fenvevo.merchant.ui.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvevo.merchant.R;

/**
 * The Bluetooth scan's animation: a ring that grows from the middle of its container and fades,
 * over and over, as a radar's pulse.
 */
public class BtScanAnimationController {

    private static final long PULSE_MS = 1500;

    private View mPulse;
    private AnimatorSet mAnimation;

    /** Puts the ring into the container. */
    public void init(ViewGroup container) {
        mPulse = new View(container.getContext());
        mPulse.setBackgroundResource(R.drawable.sumup_scan_pulse);
        // Starts invisible so nothing shows until a scan starts; stopping returns it to this
        // state.
        mPulse.setAlpha(0f);
        container.addView(mPulse, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void startScanAnimation() {
        // Cancelling any running set first means repeated starts never stack two pulses on the
        // same view.
        stopScanAnimation();
        mAnimation = new AnimatorSet();
        // Each pulse grows from 10% to full size while fading from opaque to clear, over 1.5
        // seconds.
        mAnimation.playTogether(repeated(ObjectAnimator.ofFloat(mPulse, View.SCALE_X, 0.1f, 1f)),
                repeated(ObjectAnimator.ofFloat(mPulse, View.SCALE_Y, 0.1f, 1f)),
                repeated(ObjectAnimator.ofFloat(mPulse, View.ALPHA, 1f, 0f)));
        mAnimation.setDuration(PULSE_MS);
        mAnimation.start();
    }

    private static Animator repeated(ObjectAnimator animator) {
        // Repeat is set on each animator because AnimatorSet has no repeat count of its own; the
        // set's duration still applies to every child.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    public void stopScanAnimation() {
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
        if (mPulse != null) {
            mPulse.setAlpha(0f);
        }
    }
}
