/*
 * Writes the tracker straight into the field, which therefore cannot be private, and the scope
 * must be able to supply an EventTracker.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Sets the client's tracker from the scope (JsonRpcHttpClient$$Factory calls it).
 */
public final class JsonRpcHttpClient$$MemberInjector implements MemberInjector<JsonRpcHttpClient> {

  @Override public final void inject(JsonRpcHttpClient target, Scope scope) {
    target.mTracker = scope.getInstance(EventTracker.class);
  }
}
