/*
 * Fills the fragment's injected fields from a Toothpick scope with the EventTracker and UserModel
 * instances it provides; the fields are assigned directly, so they can't be private.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Sets the fragment's tracker and user model from the scope.
 */
public final class PinPlusBtMoreHelpFragment$$MemberInjector implements MemberInjector<PinPlusBtMoreHelpFragment> {
  @Override public final void inject(PinPlusBtMoreHelpFragment target, Scope scope) {
    target.mTracker = scope.getInstance(EventTracker.class);
    target.mUserModel = scope.getInstance(UserModel.class);
  }
}
