/*
 * Builds AppAuthRepository for Toothpick: createInstance resolves ConfigurationClient and
 * IdentityStorage from getTargetScope, which is the requesting scope itself, and passes them to
 * the constructor.
 */
package com.fenvevo.identity.auth.data

import com.fenvevo.identity.auth.data.network.ConfigurationClient
import com.fenvevo.identity.auth.data.storage.IdentityStorage
import toothpick.Factory
import toothpick.Scope

class `AppAuthRepository$$Factory` : Factory<AppAuthRepository> {
  override fun createInstance(scope: Scope): AppAuthRepository {
    val targetScope = getTargetScope(scope)
    val configurationClient = targetScope.getInstance(ConfigurationClient::class.java)
    val prefManager = targetScope.getInstance(IdentityStorage::class.java)
    return AppAuthRepository(configurationClient, prefManager)
  }
  override fun getTargetScope(scope: Scope): Scope {
    return scope
  }
  /**
   * Both flags being false marks the class unscoped, so any single instance comes from the
   * module's singletonInScope binding.
   */
  override fun hasProvidesSingletonInScopeAnnotation(): Boolean {
    return false
  }
  override fun hasScopeAnnotation(): Boolean {
    return false
  }
}
