/*
 * Fills both @Inject fields of a GoogleLocationServicesManager, RemoteConfig and
 * LocationServicesHealthTracker, from the given Toothpick scope. areLocationServicesEnabled reads
 * both of them.
 */
package com.fenvevo.merchant.reader.location;

import com.fenvevo.analyticskit.RemoteConfig;

import toothpick.MemberInjector;
import toothpick.Scope;

@SuppressWarnings({"unchecked", "checked", "RedundantCast"})
public final class GoogleLocationServicesManager$$MemberInjector implements MemberInjector<GoogleLocationServicesManager>  {

  @Override public final void inject(GoogleLocationServicesManager target, Scope scope) {
    target.mRemoteConfiguration = scope.getInstance(RemoteConfig.class);
    target.mLocationServicesHealthTracker = scope.getInstance(LocationServicesHealthTracker.class);
  }
}
