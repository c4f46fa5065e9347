/*
 * Fills the four injected fields of a PinPlusSetupController from a Toothpick scope, looking up
 * each dependency by its class when Toothpick injects members into that controller.
 */
package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.location.LocationManager;

import toothpick.Scope;
import toothpick.MemberInjector;

public final class PinPlusSetupController$$MemberInjector implements MemberInjector<PinPlusSetupController> {

    @Override
    public final void inject(PinPlusSetupController target, Scope scope) {
        // The fields are assigned directly, so they must stay non-private in the controller, and a
        // scope that lacks any of these bindings fails here.
        target.mBluetoothHelper = scope.getInstance(BluetoothHelper.class);
        target.mReaderLibManager = scope.getInstance(ReaderLibManager.class);
        target.mQualityEventHandler = scope.getInstance(ReaderQualityIndicatorEventHandler.class);
        target.mLocationManager = scope.getInstance(LocationManager.class);
    }
}
