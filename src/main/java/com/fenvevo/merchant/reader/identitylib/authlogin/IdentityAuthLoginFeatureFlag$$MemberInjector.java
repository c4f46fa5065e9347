/*
 * Fills the remote configuration field of IdentityAuthLoginFeatureFlag with the RemoteConfig
 * instance that the given scope provides.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import com.fenvevo.analyticskit.RemoteConfig;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class IdentityAuthLoginFeatureFlag$$MemberInjector implements MemberInjector<IdentityAuthLoginFeatureFlag> {
  @Override public final void inject(IdentityAuthLoginFeatureFlag target, Scope scope) {
    target.mRemoteConfiguration = scope.getInstance(RemoteConfig.class);
  }
}
