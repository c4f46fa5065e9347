/*
 * Fills PinPlusBtToggleFragment's Bluetooth helper, user model and event tracker fields with the
 * instances that the given Toothpick scope returns for those three types, and the fragment reads
 * these fields after injection.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.Scope;
import toothpick.MemberInjector;

public final class PinPlusBtToggleFragment$$MemberInjector implements MemberInjector<PinPlusBtToggleFragment> {
  @Override public final void inject(PinPlusBtToggleFragment target, Scope scope) {
    
    target.mBluetoothHelper = scope.getInstance(BluetoothHelper.class);
    target.mUserModel = scope.getInstance(UserModel.class);
    target.mTracker = scope.getInstance(EventTracker.class);
  }
}
