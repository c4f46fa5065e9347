/*
 * Builds PermissionUtils objects for the Toothpick dependency-injection library. createInstance
 * calls the no-argument constructor, then passes the new object to the paired member injector
 * together with the scope it was asked from, because getTargetScope returns that scope unchanged.
 */
package com.fenvevo.merchant.reader.util;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Factory for "com.fenvevo.merchant.reader.util.PermissionUtils".
 */
public final class PermissionUtils$$Factory implements Factory<PermissionUtils> {
  private MemberInjector<PermissionUtils> memberInjector = new PermissionUtils$$MemberInjector();

  @Override
  public final PermissionUtils createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    PermissionUtils permissionUtils = new PermissionUtils();
    memberInjector.inject(permissionUtils, targetScope);
    return permissionUtils;
  }

  /**
   * Both annotation checks return false, so the factory itself marks no scope or singleton for the
   * class.
   */
  @Override
  public final boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override
  public final boolean hasScopeAnnotation() {
    return false;
  }

  @Override
  public final Scope getTargetScope(Scope scope) {
    return scope;
  }
}
