/*
 * Toothpick factory for PinPlusNoAudioCableFragment. Each createInstance call builds a new
 * fragment with the no-argument constructor and lets the member injector fill its fields from the
 * scope it was given. No scope or singleton annotation is reported, so the instances are not bound
 * to a scope.
 */
package com.fenvevo.merchant.ui.Fragments;

import toothpick.Scope;
import toothpick.Factory;
import toothpick.MemberInjector;

public final class PinPlusNoAudioCableFragment$$Factory implements Factory<PinPlusNoAudioCableFragment> {
  private MemberInjector<PinPlusNoAudioCableFragment> memberInjector = new PinPlusNoAudioCableFragment$$MemberInjector();

  @Override public PinPlusNoAudioCableFragment createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    PinPlusNoAudioCableFragment pinPlusNoAudioCableFragment = new PinPlusNoAudioCableFragment();
    memberInjector.inject(pinPlusNoAudioCableFragment, targetScope);
    return pinPlusNoAudioCableFragment;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }
}
