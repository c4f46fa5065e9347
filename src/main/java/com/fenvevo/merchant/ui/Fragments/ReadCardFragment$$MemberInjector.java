package com.fenvevo.merchant.ui.Fragments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.Scope;
import toothpick.MemberInjector;

/**
 * Sets the three injected fields of ReadCardFragment from the scope, including the ImageLoader instance
 * assigned to mImageLoader.
 */
public final class ReadCardFragment$$MemberInjector implements MemberInjector<ReadCardFragment> {
  @Override public final void inject(ReadCardFragment target, Scope scope) {
    
    target.mTracker = scope.getInstance(EventTracker.class);
    target.mImageLoader = scope.getInstance(ImageLoader.class);
    target.mUserModel = scope.getInstance(UserModel.class);
  }
}
