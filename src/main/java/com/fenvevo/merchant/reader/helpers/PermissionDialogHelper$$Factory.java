/*
 * Creates PermissionDialogHelper through its no-argument constructor with no member injection,
 * keeps the requested scope, and reports neither a scope annotation nor a singleton binding.
 */
package com.fenvevo.merchant.reader.helpers;

import toothpick.Factory;
import toothpick.Scope;

public final class PermissionDialogHelper$$Factory implements Factory<PermissionDialogHelper> {
  @Override public final PermissionDialogHelper createInstance(Scope scope) {
    final PermissionDialogHelper target = new PermissionDialogHelper();
    return target;
  }

  @Override public final Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public final boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override public final boolean hasScopeAnnotation() {
    return false;
  }
}
