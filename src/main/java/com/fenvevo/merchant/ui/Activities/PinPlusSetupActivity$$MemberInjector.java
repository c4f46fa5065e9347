/*
 * Fills the six injected fields of a PinPlusSetupActivity from a Toothpick scope, with one scope
 * lookup for each field's type.
 */
package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController;
import com.fenvevo.merchant.controllers.PinPlusSetupController;
import com.fenvevo.merchant.controllers.SpeedNegotiationController;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.Scope;
import toothpick.MemberInjector;

public final class PinPlusSetupActivity$$MemberInjector implements MemberInjector<com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity> {

  /**
   * Each field is set from scope.getInstance for its declared type. Whether a shared or a new
   * instance comes back depends on the scope's binding, and nothing is checked here.
   */
  @Override public final void inject(com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity target, Scope scope) {
    target.mBluetoothHelper = scope.getInstance(BluetoothHelper.class);
    target.mSetupController = scope.getInstance(PinPlusSetupController.class);
    target.mPinPlusFirmwareUpdateController = scope.getInstance(PinPlusFirmwareUpdateController.class);
    target.mSpeedNegotiationController = scope.getInstance(SpeedNegotiationController.class);
    target.mTracker = scope.getInstance(EventTracker.class);
    target.mReaderLibManager = scope.getInstance(ReaderLibManager.class);
  }
}
