package com.fenvevo.merchant.jsonRpcUtilities;

import c.x;

import toothpick.Scope;
import toothpick.a_2;
import toothpick.e_2;

/**
 * Creates JsonRpcHttpClient with its client dependency taken from the scope, then injects its
 * fields such as the tracker.
 */
public final class JsonRpcHttpClient$$Factory implements a_2<JsonRpcHttpClient> {
  private e_2<JsonRpcHttpClient> memberInjector = new JsonRpcHttpClient$$MemberInjector();

  @Override
  public final JsonRpcHttpClient createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    x httpClient = targetScope.a(x.class);
    JsonRpcHttpClient jsonRpcHttpClient = new JsonRpcHttpClient(httpClient);
    // Field injection runs after construction, so mTracker is null inside the constructor.
    memberInjector.inject(jsonRpcHttpClient, targetScope);
    return jsonRpcHttpClient;
  }

  @Override
  public final Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public final boolean hasProvidesSingletonInScopeAnnotation() {
    // Not a singleton and not scoped: every lookup builds a new instance.
    return false;
  }

  @Override
  public final boolean hasScopeAnnotation() {
    return false;
  }
}
