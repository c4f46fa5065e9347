/*
 * Implements RemoteConfig with fixed empty answers: every lookup returns false or null whatever
 * the identifier, and fetch and setNotifier do nothing, so no value ever changes.
 */
package com.fenvevo.analyticskit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration;

public class NoopRemoteConfig implements RemoteConfig {

    @NonNull
    @Override
    public RemoteConfig.Notifier getNotifier() {
        // A new NoopNotifier is built on each call, so two calls never return the same object, and
        // a notifier passed to setNotifier is not kept.
        return new NoopNotifier();
    }

    @Override
    public void setNotifier(@NonNull RemoteConfig.Notifier notifier) {
        // no-op
    }

    @Override
    public boolean boolForIdentifier(@NonNull String identifier) {
        // False is the answer for any identifier, so flags read through this class stay off.
        return false;
    }

    @Nullable
    @Override
    public Long longForIdentifier(@NonNull String identifier) {
        return null;
    }

    @Nullable
    @Override
    public Double doubleForIdentifier(@NonNull String identifier) {
        return null;
    }

    @Nullable
    @Override
    public String stringForIdentifier(@NonNull String identifier) {
        return null;
    }

    @Nullable
    @Override
    public RemoteFeatureConfiguration remoteFeatureConfigurationForIdentifier(
        @NonNull String identifier) throws IllegalStateException {
        return null;
    }

    @Override
    public void fetch(long cacheExpirationInSeconds) {
        // no-op
    }
}
