/*
 * Declares typed lookups of remotely fetched values by identifier, plus fetch, which takes a cache
 * lifetime in seconds. The boolean lookup returns a primitive, while the number, string and
 * configuration lookups may return null, so callers must check those.
 */
package com.fenvevo.analyticskit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration;

/**
 * Remote feature flags and values by identifier; fetch refreshes them.
 */
public interface RemoteConfig {

    /**
     * Told when fetched values change.
     */
    interface Notifier {
    }

    @Nullable
    Notifier getNotifier();

    /**
     * The notifier must not be null; NoopNotifier fills in when no one should be told.
     */
    void setNotifier(@NonNull Notifier notifier);

    boolean boolForIdentifier(@NonNull String identifier);

    @Nullable
    Long longForIdentifier(@NonNull String identifier);

    @Nullable
    Double doubleForIdentifier(@NonNull String identifier);

    @Nullable
    String stringForIdentifier(@NonNull String identifier);

    @Nullable
    RemoteFeatureConfiguration remoteFeatureConfigurationForIdentifier(@NonNull String identifier)
        throws IllegalStateException;

    void fetch(long cacheExpirationInSeconds);
}
