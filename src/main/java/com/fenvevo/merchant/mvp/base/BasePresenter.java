/*
 * Keeps only a weak reference to its view and hands the view back only while it is still usable,
 * so a presenter neither holds a dead screen in memory nor updates it.
 */
package com.fenvevo.merchant.mvp.base;

import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public class BasePresenter<ViewType extends BaseView> {

    private WeakReference<ViewType> mViewReference;

    /**
     * attach must be called first, since mViewReference is null until then. Returns null when the
     * view was collected, an Activity is finishing or destroyed, or a Fragment is not added.
     */
    public ViewType getActiveView() {
        ViewType view = mViewReference.get();
        if (view == null) {
            return null;
        }

        if (view instanceof Activity) {
            if (((Activity) view).isFinishing()) {
                String.format("Activity %s is finishing.",
                    ((Activity) view).getClass().getCanonicalName());
                return null;
            }
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions skip this
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && ((Activity) view).isDestroyed()) {
                String.format("Activity %s is destroyed.",
                    ((Activity) view).getClass().getCanonicalName());
                return null;
            }
        }
        if (view instanceof Fragment && !((Fragment) view).isAdded()) {
            String.format("Fragment %s is not added.",
                view.getClass().getCanonicalName());
            return null;
        }

        return view;
    }

    public void attach(ViewType view) {
        mViewReference = new WeakReference<>(view);
    }

}
