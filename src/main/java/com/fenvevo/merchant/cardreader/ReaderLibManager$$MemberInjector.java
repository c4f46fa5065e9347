package com.fenvevo.merchant.cardreader;

import com.fenvevo.merchant.helpers.BluetoothHelper;

import toothpick.Scope;
import toothpick.e_2;

public final class ReaderLibManager$$MemberInjector implements e_2<ReaderLibManager> {

  @Override public void inject(ReaderLibManager target, Scope scope) {
    // Fills the only @Inject field, resolved from the given scope.
    target.mBluetoothHelper = scope.a(BluetoothHelper.class);
  }
}
