/*
 * Sets PinPlusNoAudioCableFragment's Bluetooth helper field to the instance that the given
 * Toothpick scope returns for BluetoothHelper.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.helpers.BluetoothHelper;

import toothpick.Scope;
import toothpick.MemberInjector;

public final class PinPlusNoAudioCableFragment$$MemberInjector implements MemberInjector<PinPlusNoAudioCableFragment> {
  @Override public final void inject(PinPlusNoAudioCableFragment target, Scope scope) {
    
    target.mBluetoothHelper = scope.getInstance(BluetoothHelper.class);
  }
}
