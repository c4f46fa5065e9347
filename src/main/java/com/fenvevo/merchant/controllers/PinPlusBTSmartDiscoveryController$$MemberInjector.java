/*
 * Toothpick member injector that fills the three @Inject fields of the discovery controller from
 * the given scope. Those fields must therefore stay non-private and keep these types.
 */
package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.Scope;
import toothpick.MemberInjector;

public final class PinPlusBTSmartDiscoveryController$$MemberInjector implements MemberInjector<PinPlusBTSmartDiscoveryController> {

  @Override public final void inject(PinPlusBTSmartDiscoveryController target, Scope scope) {
    target.mBluetoothHelper = scope.getInstance(BluetoothHelper.class);
    target.mReaderLibManager = scope.getInstance(ReaderLibManager.class);
    target.mTracker = scope.getInstance(EventTracker.class);
  }
}
