/*
 * Copies four dependencies from a Toothpick scope into a PaymentSettingsFragment's fields, using
 * one scope lookup per field.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.StoneLibManager;
import com.fenvevo.merchant.cardreader.ReaderLibManager;

import toothpick.Scope;
import toothpick.MemberInjector;

public final class PaymentSettingsFragment$$MemberInjector implements MemberInjector<PaymentSettingsFragment> {
  @Override public final void inject(PaymentSettingsFragment target, Scope scope) {
    // The target's fields have no access modifier, so this class in the same package can assign
    // them directly.
    target.mUserModel = scope.getInstance(UserModel.class);
    target.mReaderLibManager = scope.getInstance(ReaderLibManager.class);
    target.mAdyenLibManager = scope.getInstance(AdyenLibManager.class);
    target.mStoneLibManager = scope.getInstance(StoneLibManager.class);
  }
}
