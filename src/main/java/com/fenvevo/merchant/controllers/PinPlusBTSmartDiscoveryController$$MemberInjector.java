package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.Scope;
import toothpick.e_2;

public final class PinPlusBTSmartDiscoveryController$$MemberInjector implements e_2<PinPlusBTSmartDiscoveryController> {

  @Override public final void inject(PinPlusBTSmartDiscoveryController target, Scope scope) {
    // Looks up each injected field in the given scope.
    target.mBluetoothHelper = scope.a(BluetoothHelper.class);
    target.mReaderLibManager = scope.a(ReaderLibManager.class);
    target.mTracker = scope.a(EventTracker.class);
  }
}
