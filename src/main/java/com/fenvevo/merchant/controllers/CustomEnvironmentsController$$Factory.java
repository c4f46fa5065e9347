/*
 * Builds CustomEnvironmentsController instances for Toothpick through the no-argument constructor,
 * keeping them in the scope the lookup came from.
 */
package com.fenvevo.merchant.controllers;

import toothpick.Factory;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class CustomEnvironmentsController$$Factory implements Factory<CustomEnvironmentsController> {
  @Override public final CustomEnvironmentsController createInstance(Scope scope) {
    return new CustomEnvironmentsController();
  }

  @Override public final Scope getTargetScope(Scope scope) {
    return scope;
  }

  /**
   * Both flags are false, matching the controller class, which carries no scope or singleton
   * annotation.
   */
  @Override public final boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override public final boolean hasScopeAnnotation() {
    return false;
  }
}
