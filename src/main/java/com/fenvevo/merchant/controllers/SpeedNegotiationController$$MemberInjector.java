/*
 * Member injector that assigns three fields directly on the target, each resolved from the scope
 * passed in, so those fields must be visible to this package.
 */
package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Sets the controller's reader manager, user model and tracker from the scope.
 */
public final class SpeedNegotiationController$$MemberInjector implements MemberInjector<SpeedNegotiationController> {

  /**
   * Overwrites the fields on every call, so a second injection replaces the earlier instances.
   */
  @Override public final void inject(SpeedNegotiationController target, Scope scope) {
    target.mReaderLibManager = scope.getInstance(ReaderLibManager.class);
    target.mUserModel = scope.getInstance(UserModel.class);
    target.mTracker = scope.getInstance(EventTracker.class);
  }
}
