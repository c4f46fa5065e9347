/*
 * Toothpick factory that builds a BluetoothHelper from the Context found in the requesting scope.
 */
package com.fenvevo.merchant.helpers;

import android.content.Context;

import toothpick.Scope;
import toothpick.Factory;

public final class BluetoothHelper$$Factory implements Factory<com.fenvevo.merchant.helpers.BluetoothHelper>
{
	@Override
	public final boolean hasProvidesSingletonInScopeAnnotation()
	{
		// Reports that the class has neither a singleton nor a scope annotation.
		return false;
	}

	@Override
	public final boolean hasScopeAnnotation()
	{
		return false;
	}

	@Override
	public final Scope getTargetScope(final Scope scope)
	{
		// With no scope annotation, the factory uses the scope it is given as is.
		return scope;
	}

	@Override
	public final com.fenvevo.merchant.helpers.BluetoothHelper createInstance(final Scope scope)
	{
		final Scope targetScope = getTargetScope(scope);

		// A Context binding must be reachable from this scope, or creating the helper fails.
		final android.content.Context context = targetScope.getInstance(android.content.Context.class);

		return new com.fenvevo.merchant.helpers.BluetoothHelper(
				context
		);
	}
}
