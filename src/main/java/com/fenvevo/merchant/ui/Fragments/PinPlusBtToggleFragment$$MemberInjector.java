package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.Scope;
import toothpick.e_2;

/**
 * Sets the three injected fields of PinPlusBtToggleFragment from the given scope, one lookup per
 * field type.
 */
public final class PinPlusBtToggleFragment$$MemberInjector implements e_2<PinPlusBtToggleFragment> {
  @Override public final void inject(PinPlusBtToggleFragment target, Scope scope) {
    
    ((PinPlusBtToggleFragment) target).mBluetoothHelper = (BluetoothHelper)scope.a(BluetoothHelper.class);
    ((PinPlusBtToggleFragment) target).mUserModel = (UserModel)scope.a(UserModel.class);
    ((PinPlusBtToggleFragment) target).mTracker = (EventTracker)scope.a(EventTracker.class);
  }
}
