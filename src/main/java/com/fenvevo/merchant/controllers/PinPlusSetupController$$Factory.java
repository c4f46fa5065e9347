/*
 * Toothpick factory that resolves nothing from the scope: createInstance calls the no-argument
 * constructor, and getTargetScope returns the scope it is given.
 */
package com.fenvevo.merchant.controllers;

import toothpick.Factory;
import toothpick.Scope;

/**
 * Builds PinPlusSetupController for injection, a new one for each request; its constructor
 * injects its own fields.
 */
public final class PinPlusSetupController$$Factory implements Factory<PinPlusSetupController> {

  @Override public PinPlusSetupController createInstance(Scope scope) {
    return new PinPlusSetupController();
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
