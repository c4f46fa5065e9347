/*
 * Sets the fragment's mUserModel field from a Toothpick scope; the field is assigned directly, so
 * it can't be private.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.Models.UserModel;

import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Sets the fragment's user model from the scope.
 */
public final class PinPlusErrorFragment$$MemberInjector implements MemberInjector<PinPlusErrorFragment> {
  @Override public final void inject(PinPlusErrorFragment target, Scope scope) {
    target.mUserModel = scope.getInstance(UserModel.class);
  }
}
