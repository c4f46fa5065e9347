/*
 * Fills the three injected fields of a CheckoutFlowController by asking the given Toothpick scope
 * for an instance of each field's class.
 */
package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class CheckoutFlowController$$MemberInjector implements MemberInjector<CheckoutFlowController> {
  /**
   * Assigns the fields directly from another class, so they cannot be private.
   */
  @Override public final void inject(CheckoutFlowController target, Scope scope) {
    target.mTracker = scope.getInstance(EventTracker.class);
    target.mUserModel = scope.getInstance(UserModel.class);
    target.mLocationManager = scope.getInstance(LocationManager.class);
  }
}
