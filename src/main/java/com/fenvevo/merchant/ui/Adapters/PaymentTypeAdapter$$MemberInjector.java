/*
 * Gives a PaymentTypeAdapter its ImageLoader by looking the type up in a Toothpick scope; rows
 * need it before any remote image loads.
 */
package com.fenvevo.merchant.ui.Adapters;

import com.nostra13.universalimageloader.core.ImageLoader;

import toothpick.Scope;
import toothpick.MemberInjector;

public final class PaymentTypeAdapter$$MemberInjector implements MemberInjector<com.fenvevo.merchant.ui.Adapters.PaymentTypeAdapter> {

  @Override public final void inject(com.fenvevo.merchant.ui.Adapters.PaymentTypeAdapter target, Scope scope) {
    target.mImageLoader = scope.getInstance(ImageLoader.class);
  }
}
