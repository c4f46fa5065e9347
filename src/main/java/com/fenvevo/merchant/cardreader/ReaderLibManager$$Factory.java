/*
 * Builds a ReaderLibManager for the Toothpick injector. It takes the Context from the given scope,
 * passes it to the constructor, and then fills the injected field through the member injector. No
 * scope annotations are reported and the scope passed in is used as is, so createInstance builds a
 * new manager on every call.
 */
package com.fenvevo.merchant.cardreader;

import android.content.Context;

import toothpick.Scope;
import toothpick.Factory;
import toothpick.MemberInjector;

public final class ReaderLibManager$$Factory implements Factory<ReaderLibManager> {
  private MemberInjector<ReaderLibManager> memberInjector;

  public ReaderLibManager$$Factory() {
    memberInjector = new ReaderLibManager$$MemberInjector();
  }

  @Override public ReaderLibManager createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    Context applicationContext = targetScope.getInstance(Context.class);
    ReaderLibManager readerLibManager = new ReaderLibManager(applicationContext);
    memberInjector.inject(readerLibManager, targetScope);
    return readerLibManager;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

}
