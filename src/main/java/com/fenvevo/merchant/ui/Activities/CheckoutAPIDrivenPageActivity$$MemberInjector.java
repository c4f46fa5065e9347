/*
 * Fills the activity's four injected fields from the given Toothpick scope, each with the instance
 * that the scope holds for its type.
 */
package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

/* The member injector Toothpick's processor generates for the @Inject fields of CheckoutAPIDrivenPageActivity. */
public final class CheckoutAPIDrivenPageActivity$$MemberInjector implements MemberInjector<CheckoutAPIDrivenPageActivity> {
  /**
   * Must run before the activity uses these fields, which are null until then; they are assigned
   * directly, so they cannot be private.
   */
  @Override public final void inject(CheckoutAPIDrivenPageActivity target, Scope scope) {
    target.mLocationManager = scope.getInstance(LocationManager.class);
    target.mReaderLibManager = scope.getInstance(ReaderLibManager.class);
    target.mTracker = scope.getInstance(EventTracker.class);
    target.mUserModel = scope.getInstance(UserModel.class);
  }
}
