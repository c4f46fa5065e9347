/*
 * Each createInstance call builds a fresh handler with no members injected. Both annotation flags
 * are false and the target scope is simply the one passed in, so no instance is cached.
 */
package com.fenvevo.merchant.helpers;

import toothpick.Factory;
import toothpick.Scope;

/**
 * Builds ReaderQualityIndicatorEventHandler for injection, a new one for each request.
 */
public final class ReaderQualityIndicatorEventHandler$$Factory implements Factory<ReaderQualityIndicatorEventHandler> {

  @Override public ReaderQualityIndicatorEventHandler createInstance(Scope scope) {
    return new ReaderQualityIndicatorEventHandler();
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
