package com.fenvevo.merchant.ui.Adapters;

import com.f.a.b.d_2;

import toothpick.Scope;
import toothpick.e_2;

/**
 * Sets the adapter's image loader from the scope.
 */
public final class PaymentSettingAdapter$$MemberInjector implements e_2<com.fenvevo.merchant.ui.Adapters.PaymentSettingAdapter> {

  @Override public final void inject(com.fenvevo.merchant.ui.Adapters.PaymentSettingAdapter target, Scope scope) {
    target.mImageLoader = scope.a(d_2.class);
  }
}
