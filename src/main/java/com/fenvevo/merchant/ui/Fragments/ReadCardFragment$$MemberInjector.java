package com.fenvevo.merchant.ui.Fragments;

import com.f.a.b.d_2;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.Scope;
import toothpick.e_2;

/**
 * Sets the three injected fields of ReadCardFragment from the scope, including the d_2 instance
 * assigned to mImageLoader.
 */
public final class ReadCardFragment$$MemberInjector implements e_2<ReadCardFragment> {
  @Override public final void inject(ReadCardFragment target, Scope scope) {
    
    ((ReadCardFragment) target).mTracker = (EventTracker)scope.a(EventTracker.class);
    ((ReadCardFragment) target).mImageLoader = (d_2)scope.a(d_2.class);
    ((ReadCardFragment) target).mUserModel = (UserModel)scope.a(UserModel.class);
  }
}
