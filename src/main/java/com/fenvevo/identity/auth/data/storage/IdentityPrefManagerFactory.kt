/*
 * Toothpick factory that builds IdentityPrefManager from the Context bound in the requesting
 * scope; both annotation flags are false, so it is unscoped.
 */
package com.fenvevo.identity.auth.data.storage

import android.content.Context
import toothpick.Factory
import toothpick.Scope

class `IdentityPrefManager$$Factory` : Factory<IdentityPrefManager> {
  override fun createInstance(scope: Scope): IdentityPrefManager {
    val context = getTargetScope(scope).getInstance(Context::class.java)
    return IdentityPrefManager(context)
  }
  override fun getTargetScope(scope: Scope): Scope {
    return scope
  }
  override fun hasProvidesSingletonInScopeAnnotation(): Boolean {
    return false
  }
  override fun hasScopeAnnotation(): Boolean {
    return false
  }
}
