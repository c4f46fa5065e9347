/*
 * Creates IdentityAuthLoginFeatureFlag in the given scope. The constructor first runs the module's
 * own injection, then this factory's member injector sets the remote config field from the scope.
 * It sets neither the scope flag nor the singleton flag.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class IdentityAuthLoginFeatureFlag$$Factory implements Factory<IdentityAuthLoginFeatureFlag> {
  private MemberInjector<IdentityAuthLoginFeatureFlag> memberInjector = new IdentityAuthLoginFeatureFlag$$MemberInjector();

  @Override public final IdentityAuthLoginFeatureFlag createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    IdentityAuthLoginFeatureFlag target = new IdentityAuthLoginFeatureFlag();
    memberInjector.inject(target, targetScope);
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
