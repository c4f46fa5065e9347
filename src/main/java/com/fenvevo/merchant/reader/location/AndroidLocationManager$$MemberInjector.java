/*
 * Assigns the @Inject RemoteConfig field of an AndroidLocationManager by looking up RemoteConfig
 * in the given Toothpick scope.
 */
package com.fenvevo.merchant.reader.location;

import com.fenvevo.analyticskit.RemoteConfig;

import toothpick.MemberInjector;
import toothpick.Scope;

@SuppressWarnings({"unchecked", "checked", "RedundantCast"})
public final class AndroidLocationManager$$MemberInjector implements MemberInjector<AndroidLocationManager>  {

  @Override public final void inject(AndroidLocationManager target, Scope scope) {
    target.mRemoteConfiguration = scope.getInstance(RemoteConfig.class);
  }
}
