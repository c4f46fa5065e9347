/*
 * Toothpick factory that passes the scope's Android Context to the constructor; the reader
 * manager, user model and tracker come from SpeedNegotiationController$$MemberInjector, not from
 * here.
 */
package com.fenvevo.merchant.controllers;

import android.content.Context;

import toothpick.Factory;
import toothpick.Scope;

/**
 * Builds SpeedNegotiationController for injection, a new one for each request; its constructor
 * injects its own fields.
 */
public final class SpeedNegotiationController$$Factory implements Factory<SpeedNegotiationController> {

  @Override public SpeedNegotiationController createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    return new SpeedNegotiationController(targetScope.getInstance(Context.class));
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
