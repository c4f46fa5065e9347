package com.fenvevo.merchant.mvp.base;

/**
 * A screen that a presenter (BasePresenter) drives: an activity or a fragment.
 */
public interface BaseView {
}
