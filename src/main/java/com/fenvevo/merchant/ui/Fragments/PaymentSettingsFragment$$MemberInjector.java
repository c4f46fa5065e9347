package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.StoneLibManager;
import com.fenvevo.merchant.cardreader.ReaderLibManager;

import toothpick.Scope;
import toothpick.e_2;

public final class PaymentSettingsFragment$$MemberInjector implements e_2<PaymentSettingsFragment> {
  @Override public final void inject(PaymentSettingsFragment target, Scope scope) {
    // Each field gets the binding the scope holds for the field's class.
    target.mUserModel = scope.a(UserModel.class);
    target.mReaderLibManager = scope.a(ReaderLibManager.class);
    target.mAdyenLibManager = scope.a(AdyenLibManager.class);
    target.mStoneLibManager = scope.a(StoneLibManager.class);
  }
}
