/*
 * Toothpick factory that builds the controller with the ReaderLibManager held by the requesting
 * scope. Because it declares no scope annotation, every request gets a new instance.
 */
package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.cardreader.ReaderLibManager;

import toothpick.Factory;
import toothpick.Scope;

/**
 * Builds PinPlusFirmwareUpdateController for injection, a new one for each request.
 */
public final class PinPlusFirmwareUpdateController$$Factory implements Factory<PinPlusFirmwareUpdateController> {

  @Override public PinPlusFirmwareUpdateController createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    // getTargetScope returns the scope it is given, so the manager is looked up right there.
    return new PinPlusFirmwareUpdateController(targetScope.getInstance(ReaderLibManager.class));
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
