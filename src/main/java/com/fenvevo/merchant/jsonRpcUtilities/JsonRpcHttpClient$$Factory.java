/*
 * Toothpick factory that creates a JsonRpcHttpClient. It fetches an OkHttpClient from the given
 * scope, passes it to the constructor, and then injects the remaining annotated fields through the
 * member injector. The target scope is the caller's scope itself and no singleton or scope
 * annotation applies, so each createInstance call builds a new client.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

import okhttp3.OkHttpClient;

import toothpick.Scope;
import toothpick.Factory;
import toothpick.MemberInjector;

public final class JsonRpcHttpClient$$Factory implements Factory<JsonRpcHttpClient> {
  private MemberInjector<JsonRpcHttpClient> memberInjector = new JsonRpcHttpClient$$MemberInjector();

  @Override
  public final JsonRpcHttpClient createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    OkHttpClient httpClient = targetScope.getInstance(OkHttpClient.class);
    JsonRpcHttpClient jsonRpcHttpClient = new JsonRpcHttpClient(httpClient);
    // Fields are injected only after construction, so the constructor cannot use them.
    memberInjector.inject(jsonRpcHttpClient, targetScope);
    return jsonRpcHttpClient;
  }

  @Override
  public final Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public final boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override
  public final boolean hasScopeAnnotation() {
    return false;
  }
}
