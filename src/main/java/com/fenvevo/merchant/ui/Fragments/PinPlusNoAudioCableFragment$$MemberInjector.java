package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.helpers.BluetoothHelper;

import toothpick.Scope;
import toothpick.e_2;

/**
 * Sets mBluetoothHelper from the scope's BluetoothHelper binding.
 */
public final class PinPlusNoAudioCableFragment$$MemberInjector implements e_2<PinPlusNoAudioCableFragment> {
  @Override public final void inject(PinPlusNoAudioCableFragment target, Scope scope) {
    
    ((PinPlusNoAudioCableFragment) target).mBluetoothHelper = (BluetoothHelper)scope.a(BluetoothHelper.class);
  }
}
