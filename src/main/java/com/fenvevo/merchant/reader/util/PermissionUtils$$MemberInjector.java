/*
 * Fills the two injected fields of a PermissionUtils object by looking each type up in the given
 * Toothpick scope. The factory calls this right after construction, so both fields stay null until
 * then.
 */
package com.fenvevo.merchant.reader.util;

import com.fenvevo.merchant.reader.helpers.PermissionDialogHelper;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginFeatureFlag;

import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Members injector for "com.fenvevo.merchant.reader.util.PermissionUtils".
 */
public final class PermissionUtils$$MemberInjector implements MemberInjector<PermissionUtils> {
  @Override
  public final void inject(PermissionUtils target, Scope scope) {
    target.mPermissionDialogHelper = scope.getInstance(PermissionDialogHelper.class);

    target.mIdentityAuthLoginFeatureFlag = scope.getInstance(IdentityAuthLoginFeatureFlag.class);
  }
}
