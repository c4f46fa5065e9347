/*
 * Toothpick factory that builds ConfigurationClient with its no-argument constructor, ignoring the
 * scope; both annotation flags report it unscoped.
 */
package com.fenvevo.identity.auth.data.network

import toothpick.Factory
import toothpick.Scope

class `ConfigurationClient$$Factory` : Factory<ConfigurationClient> {
  override fun createInstance(scope: Scope): ConfigurationClient {
    return ConfigurationClient()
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
